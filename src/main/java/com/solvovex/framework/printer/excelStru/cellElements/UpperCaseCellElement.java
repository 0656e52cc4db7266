/*
 * Upper-cases the function parameter after trimming it, using the default locale, so leading and
 * trailing spaces are dropped first; a missing parameter gives null.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

/**
 * <p>Description: 获取传入字符串的大写</p>
 */

public class UpperCaseCellElement
    extends FunctionCellElement
{
    public UpperCaseCellElement()
    {
        operator = "upperCase";
    }

    public String getFunctionResult(PrintInfo pi)
    {
        if (functionPara == null)
        {
            return null;
        }
        String content = functionPara.trim();

        return content.toUpperCase();
    }
}
