/*
 * A line chart marks each added series as type line before storing it, which overwrites the type
 * set on the caller's series.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;

public class Line extends AxisChart {
    @Override
    public void addseries(SeriesExtend s) throws AppException {
       s.setChartType("line");
        super.addseries(s);
    }
}
