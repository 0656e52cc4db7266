/*
 * A SumCellElement variant with operator "max": its pick returns the larger of two values, and its
 * row error names the maximum.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

/**
 * <p>Description: 单元格最大值元素</p>
 */

public class MaxCellElement
    extends SumCellElement
{
    public MaxCellElement()
    {
    	operator="max";
    }

    protected double pick(double extreme, double v)
    {
        return Math.max(extreme, v);
    }

    protected String noLoopRowErrorMessage()
    {
        return "处理普通行求最大值时出错！";
    }
}
