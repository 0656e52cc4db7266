/*
 * X-axis type used by AxisChart; all behavior and state come from Axis.
 */
package com.solvovex.framework.taglib.chart.axisChart;

public class XAxis extends Axis {

}
