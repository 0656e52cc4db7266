/*
 * A bar chart marks each added series as type bar before storing it, which overwrites the type set
 * on the caller's series.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;

public class Bar extends AxisChart {
    @Override
    public void addseries(SeriesExtend s) throws AppException {
        s.setChartType("bar");
        super.addseries(s);
    }
}
