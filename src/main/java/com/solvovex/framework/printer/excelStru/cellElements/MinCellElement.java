/*
 * A SumCellElement variant with operator "min": its pick returns the smaller of two values, and
 * its row error names the minimum.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

/**
 * <p>Description: 单元格最小值元素</p>
 */

public class MinCellElement
    extends SumCellElement
{
    public MinCellElement()
    {
    	operator="min";
    }

    protected double pick(double extreme, double v)
    {
        return Math.min(extreme, v);
    }

    protected String noLoopRowErrorMessage()
    {
        return "处理普通行求最小值时出错！";
    }
}
