/*
 * Holds the result of a piece of work as a flag string plus free report text. ALLDONE ("1") and
 * NOTHINGDONE ("0") are the flag values the class defines, but setWorkFlag accepts any string, and
 * both fields stay null until set.
 */
package com.solvovex.framework.util;

public class PRBean
{
    public static String ALLDONE = "1";     // 所有工作已经成功完成

    public static String NOTHINGDONE = "0"; // 没有任何工作被成功执行

    private String workFlag;

    private String reportText;

    /**
     * @return 返回 workFlag。
     */
    public String getWorkFlag()
    {
        return workFlag;
    }

    /**
     * @param workFlag
     *            要设置的 workFlag。
     */
    public void setWorkFlag(String workFlag)
    {
        this.workFlag = workFlag;
    }

    /**
     * @return 返回 reportText。
     */
    public String getReportText()
    {
        return reportText;
    }

    /**
     * @param reportText
     *            要设置的 reportText。
     */
    public void setReportText(String reportText)
    {
        this.reportText = reportText;
    }

    public String toString()
    {
        return "PRBean [workFlag=" + workFlag + ", reportText=" + reportText + "]";
    }

}
