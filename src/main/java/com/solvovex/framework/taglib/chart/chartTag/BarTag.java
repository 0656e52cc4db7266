/*
 * A chart tag that installs a new Bar as the chart model, then runs the shared start handling.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.taglib.chart.axisChart.Bar;

public class BarTag extends AxisChartTag {
	private static final long serialVersionUID = 1L;
	public BarTag() {
		super();
	}
	
	public int doStartTag() {
		setAxisChart(new Bar());
		return super.doStartTag();
	}
}
