/*
 * Holds a chart tag's settings, builds the chart model from them and renders the chart as an HTML
 * placeholder plus a JavaScript constructor call. The tag calls the setters and then init, which
 * configures the AxisChart's title, legend, toolbox and axes and adds one series per child; the
 * children and the AxisChart must be in place before init runs. genHTML writes a sized div
 * carrying the DOM id, and genJS wraps toJSON in an expression that creates an AxisChart in the
 * browser. toJSON merges the base class JSON with these settings and with the chart options built
 * from the data store.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.chart.ToolBox;
import com.solvovex.framework.taglib.chart.axisChart.AxisChart;
import com.solvovex.framework.taglib.chart.axisChart.SeriesExtend;
import com.solvovex.framework.taglib.chart.axisChart.XAxis;
import com.solvovex.framework.taglib.chart.axisChart.YAxis;
import com.solvovex.framework.util.DataStore;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class AxisChartTagImpl extends SImpl{
	/**
	 * Must be set before init, which writes title, legend, toolbox, axes and series into it;
	 * toJSON reads it back together with the data store.
	 */
	private AxisChart axisChart;
	private String title;
	private String subTitle;
	private boolean showToolbox;
	private String legendOrient;
	private String xAxisDsColumnName;
	private boolean xAxisBoundarygap;
	private boolean xSplitLine;
	private boolean xSplitArea;
	private String xAxisFormatter;
	private boolean ySplitLine;
	private boolean ySplitArea;
	private String yAxisFormatter;
	private String yAxisName;
	private String dataSource;
	/**
	 * Passed to axisChart.toJSON when the chart options are built.
	 */
	private DataStore dataStore;
	private String domID;
	private String width;
	private String height;
	private String onclick;
	private boolean invertAxis;
	private String name;
	
	
	@Override
	public void init() throws JspException {
		// AppException from building the model is wrapped so callers only see JspException.
		try {
			initChartAttribute(axisChart);
		} catch (AppException e) {
			 throw new JspException(e);
		}
	}

	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		// frame_panel is written as a bare attribute with no value.
		sb.append("<div id=\"" + domID + "\" " + "frame_panel"+" name=\"" + name + "\"");
		
		// Sizes and margins come from the layout values in SImpl, all in pixels. With display type
		// 0 the div is inline-block, plus extra declarations that only older browsers read. If the
		// chart is hidden or its box height is 0, display:none is appended last and so wins over
		// any inline-block set before it.
		sb.append(" 	style=\"height:" + getContentHeight() + "px; "
				+ "width:"
				+ getContentWidth()
				+ "px; "
				+ "margin-top:"
				+ getMarginTop()
				+ "px; "
				+ "margin-right:"
				+ getMarginRight()
				+ "px; "
				+ "margin-bottom:"
				+ getMarginBottom()
				+ "px; "
				+ "margin-left:"
				+ getMarginLeft()
				+ "px;"
				+ (getDisplayType() == 0 ?
						"display:inline-block;*display:inline;zoom:1;"
						+"vertical-align:bottom;"
						+"vertical-align:baseline\\0;"
						: "")
				+ (isHidden() == true||getBoxHeight() == 0 ? "display:none" : "")
				+ "\"> ");
		// The div is left empty; this class writes nothing into it.
		sb.append("</div>");
		
		return sb.toString();
	}
	
	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb=new StringBuffer();
			// The immediately invoked function makes the output a single expression whose value is
			// the new AxisChart, e.g. (function(){ return new AxisChart({...}); }()).
			sb.append("(function(){");
			sb.append(		"\t\treturn new " + "AxisChart(");
			sb.append(            toJSON());
			sb.append(		"\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}
	
	/**
	 * Titles sit left-top, the legend center-top and the toolbox right-top, and the trigger is set
	 * to axis for either orientation.
	 */
	private void initChartAttribute(AxisChart axisChart) throws AppException, JspException {
    	axisChart.setText(this.title);
    	axisChart.setSubText(this.subTitle);
    	axisChart.setTitle_x("left");
    	axisChart.setTitle_y("top");
    	
    	axisChart.setLegendOrient(this.legendOrient);
    	axisChart.setLegend_x("center");
    	axisChart.setLegend_y("top");
    	
    	ToolBox toolbox=new ToolBox();
		toolbox.setToolBoxView(this.showToolbox);
    	toolbox.setToolBox_x("right");
    	toolbox.setToolBox_y("top");
    	axisChart.setToolBox(toolbox);
    	axisChart.setTrigger("axis");
    	// Without inversion x is the category axis fed by xAxisDsColumnName and y is the value
    	// axis named yAxisName at the top. With inversion the roles swap along with their
    	// settings: xAxisDsColumnName "month" and yAxisName "Sales" give a category y axis on
    	// column month and a value x axis named Sales at the right, carrying the y split and
    	// formatter settings. The boundary gap always goes to the category axis.
    	if(!this.invertAxis){
    		XAxis xaxis = new XAxis();
        	xaxis.setAxisType("category");
        	xaxis.setBoundaryGap(this.xAxisBoundarygap);
        	xaxis.setSplitArea(this.xSplitArea);
        	xaxis.setSplitLine(this.xSplitLine);
        	xaxis.setFormatter(this.xAxisFormatter);
        	xaxis.setColumnName(this.xAxisDsColumnName);
        	axisChart.setxAxis(xaxis);
        	
        	YAxis yaxis=new YAxis();
        	yaxis.setAxisType("value");
        	yaxis.setAxisName(this.yAxisName);
        	yaxis.setNameLoc("top");
        	yaxis.setSplitArea(this.ySplitArea);
        	yaxis.setSplitLine(this.ySplitLine);
        	yaxis.setFormatter(this.yAxisFormatter);
        	axisChart.setyAxis(yaxis);
    		
    	}else{
    		XAxis xaxis = new XAxis();
        	xaxis.setAxisType("value");
        	xaxis.setSplitArea(this.ySplitArea);
        	xaxis.setSplitLine(this.ySplitLine);
        	xaxis.setFormatter(this.yAxisFormatter);
        	xaxis.setAxisName(this.yAxisName);
        	xaxis.setNameLoc("right");
        	axisChart.setxAxis(xaxis);
        	
        	YAxis yaxis = new YAxis();
        	yaxis.setAxisType("category");
        	yaxis.setColumnName(this.xAxisDsColumnName);
        	yaxis.setSplitArea(this.xSplitArea);
        	yaxis.setSplitLine(this.xSplitLine);
        	yaxis.setBoundaryGap(this.xAxisBoundarygap);
        	yaxis.setFormatter(this.xAxisFormatter);
        	axisChart.setyAxis(yaxis);
    	}
    	 
    	// Each child must be a SeriesTagImpl, or the cast throws ClassCastException. Each one adds
    	// a series with its column, title and bar width, and its title is passed to setLegendData;
    	// with no children the chart gets no series.
    	List<SImpl> children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			SeriesTagImpl vjbfseries=(SeriesTagImpl)children.get(i);
			SeriesExtend series=new SeriesExtend();
			series.setColumnName(vjbfseries.getDsColumnName());
			series.setSeriesName(vjbfseries.getTitle());
			series.setBarWidth(vjbfseries.getBarWidth());
			axisChart.setLegendData(vjbfseries.getTitle());
			axisChart.addseries(series);
		}
	}
	
	public String toJSON() throws JspException {
		try {
			// Starts from the base class JSON so its layout keys are kept; a key set below with
			// the same name replaces the inherited one.
			String jsonStr=super.toJSON();
			JSONObject jsonObject=new JSONObject(jsonStr);
			jsonObject.put("title", title);
			jsonObject.put("subTitle", subTitle);
			jsonObject.put("showToolbox", showToolbox);
			jsonObject.put("legendOrient", legendOrient);
			jsonObject.put("xAxisDsColumnName", xAxisDsColumnName);
			jsonObject.put("xAxisBoundarygap", xAxisBoundarygap);
			jsonObject.put("xSplitLine", xSplitLine);
			jsonObject.put("xSplitArea", xSplitArea);
			jsonObject.put("xAxisFormatter", xAxisFormatter);
			jsonObject.put("ySplitLine", ySplitLine);
			jsonObject.put("ySplitArea", ySplitArea);
			jsonObject.put("yAxisFormatter", yAxisFormatter);
			jsonObject.put("yAxisName", yAxisName);
			jsonObject.put("dataSource", dataSource);
			jsonObject.put("domID", domID);
			jsonObject.put("width", width);
			jsonObject.put("height", height);
			jsonObject.put("onclick", onclick);
			jsonObject.put("invertAxis", invertAxis);
			jsonObject.put("name", name);

			jsonObject.put("domID", domID);
			// Parsed into a JSONObject so chartOpt nests as an object rather than a quoted string.
			jsonObject.put("chartOpt", new JSONObject(axisChart.toJSON(dataStore)));
			return jsonObject.toString();
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}

	
	public int calculateHeight() throws JspException {
		return 0;
	}
	public int calculateWidth() throws JspException {
		return 10;
	}

	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// Script added here is passed up to the parent; a chart without a parent raises
		// JspException.
		SImpl parent=getParent();
		if(parent!=null)
		{
			parent.addAfterInitJS(afterInitJS);
		}else{
			throw new JspException("解析【PanelTagImpl】时，找不到父元素。");
		}
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public boolean isShowToolbox() {
		return showToolbox;
	}

	public void setShowToolbox(boolean showToolbox) {
		this.showToolbox = showToolbox;
	}

	public String getLegendOrient() {
		return legendOrient;
	}

	public void setLegendOrient(String legendOrient) {
		this.legendOrient = legendOrient;
	}

	public String getxAxisDsColumnName() {
		return xAxisDsColumnName;
	}

	public void setxAxisDsColumnName(String xAxisDsColumnName) {
		this.xAxisDsColumnName = xAxisDsColumnName;
	}

	public boolean isxAxisBoundarygap() {
		return xAxisBoundarygap;
	}

	public void setxAxisBoundarygap(boolean xAxisBoundarygap) {
		this.xAxisBoundarygap = xAxisBoundarygap;
	}

	public boolean isxSplitLine() {
		return xSplitLine;
	}

	public void setxSplitLine(boolean xSplitLine) {
		this.xSplitLine = xSplitLine;
	}

	public boolean isxSplitArea() {
		return xSplitArea;
	}

	public void setxSplitArea(boolean xSplitArea) {
		this.xSplitArea = xSplitArea;
	}

	public String getxAxisFormatter() {
		return xAxisFormatter;
	}

	public void setxAxisFormatter(String xAxisFormatter) {
		this.xAxisFormatter = xAxisFormatter;
	}

	public boolean isySplitLine() {
		return ySplitLine;
	}

	public void setySplitLine(boolean ySplitLine) {
		this.ySplitLine = ySplitLine;
	}

	public boolean isySplitArea() {
		return ySplitArea;
	}

	public void setySplitArea(boolean ySplitArea) {
		this.ySplitArea = ySplitArea;
	}

	public String getyAxisFormatter() {
		return yAxisFormatter;
	}

	public void setyAxisFormatter(String yAxisFormatter) {
		this.yAxisFormatter = yAxisFormatter;
	}

	public String getyAxisName() {
		return yAxisName;
	}

	public void setyAxisName(String yAxisName) {
		this.yAxisName = yAxisName;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public void setDataStore(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public boolean isInvertAxis() {
		return invertAxis;
	}

	public void setInvertAxis(boolean invertAxis) {
		this.invertAxis = invertAxis;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AxisChart getAxisChart() {
		return axisChart;
	}

	public void setAxisChart(AxisChart axisChart) {
		this.axisChart = axisChart;
	}

	
}
