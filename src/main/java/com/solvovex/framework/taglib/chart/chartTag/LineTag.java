/*
 * A chart tag that installs a new Line as the chart model before running the shared start
 * handling.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.taglib.chart.axisChart.Line;

public class LineTag extends AxisChartTag {  
	private static final long serialVersionUID = 1L;

	public int doStartTag() {
		if(!isShowToolbox()){
			setShowToolbox(false);
		}		if(!isxAxisBoundarygap()){
			setxAxisBoundarygap(false);
		}
		if(!isxSplitLine()){
			setxSplitLine(false);
		}
		if(!isxSplitArea()){
			setxSplitArea(false);
		}
		if(!isySplitArea()){
			setySplitArea(false);
		}
		if(!isySplitLine()){
			setySplitLine(false);
		}
		if(!isInvertAxis()){
			setInvertAxis(false);
		}
		// Any legend orientation other than "horizontal", e.g. "vertical", is replaced by an empty
		// string.
		if(!getLegendOrient().equals("horizontal")){
			setLegendOrient("");
		}
		setAxisChart(new Line());
		return super.doStartTag();
	}
}
