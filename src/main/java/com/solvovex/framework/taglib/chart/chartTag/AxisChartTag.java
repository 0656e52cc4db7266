/*
 * Turns an axis-chart JSP tag into an AxisChartTagImpl and attaches it to the enclosing tag's
 * tree. doStartTag creates a fresh impl, a new DOM id and a default name, then lets the body run
 * so nested tags can add their impls through addChild. doEndTag looks up the data store, copies
 * the attributes into the impl, derives its sizing modes, calls init, hands the impl to the parent
 * STagI and resets the fields. The chart model must be given through setAxisChart before doEndTag,
 * as BarTag and LineTag do in doStartTag, because release clears it after each use.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.chart.axisChart.AxisChart;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AxisChartTag  extends BodyTagSupport implements STagI{
	private static final long serialVersionUID = 1L;

	/**
	 * Chart model filled by the impl's init; stays null until something calls setAxisChart, and
	 * release sets it back to null.
	 */
	private AxisChart axisChart=null;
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
	private DataStore dataStore;
	private String domID;
	private String width;
	private String height;
	private String onclick;
	private boolean invertAxis;
	private String name;
	private boolean hidden;
	
	/**
	 * Created in doStartTag, receives nested children between start and end, and is handed to the
	 * parent in doEndTag; it is null outside that span.
	 */
	private AxisChartTagImpl impl=null;
	
	public AxisChartTag() {
		super();
		this.title = "";
		this.subTitle = "";
		this.showToolbox = false;
		this.legendOrient = "";
		this.xAxisDsColumnName = "";
		this.xAxisBoundarygap = false;
		this.xSplitLine = false;
		this.xSplitArea = false;
		this.xAxisFormatter = "";
		this.ySplitLine = false;
		this.ySplitArea = false;
		this.yAxisFormatter = "";
		this.yAxisName = "";
		this.dataSource = "";
		this.onclick="";
		this.dataStore = new DataStore();
		this.domID = "axischart_" + StringUtil.getUUID();
		this.height ="";
		this.width="";
		this.invertAxis = false;
		this.name = "";
		this.hidden=false;
	}

	public int doStartTag() {
		impl=new AxisChartTagImpl();
		// Each start draws a new UUID, so every chart on a page gets its own axischart_ id even
		// when the container reuses this tag instance.
		domID = "axischart_"+ StringUtil.getUUID();
		// An omitted or empty name falls back to the DOM id, so name becomes axischart_ followed
		// by the UUID.
		if (name == null || "".equals(name)) {
			name = domID;
		}
		// The body is written straight to the page, and its nested tags add their impls here
		// through addChild.
		return EVAL_BODY_INCLUDE;
	}
	
	public int doEndTag() throws JspException	{
		// Runs before the copying below so the impl receives the looked-up store rather than the
		// default empty one.
		initDataStore();
		impl.setAxisChart(axisChart);
		impl.setTitle(title);
		impl.setSubTitle(subTitle);
		impl.setShowToolbox(showToolbox);
		impl.setLegendOrient(legendOrient);
		impl.setxAxisDsColumnName(xAxisDsColumnName);
		impl.setxAxisBoundarygap(xAxisBoundarygap);
		impl.setxSplitLine(xSplitLine);
		impl.setxSplitArea(xSplitArea);
		impl.setxAxisFormatter(xAxisFormatter);
		impl.setySplitLine(ySplitLine);
		impl.setySplitArea(ySplitArea);
		impl.setyAxisFormatter(yAxisFormatter);
		impl.setyAxisName(yAxisName);
		impl.setDataSource(dataSource);
		impl.setOnclick(onclick);
		impl.setDataStore(dataStore);
		impl.setDomID(domID);
		impl.setHeight(height);
		impl.setWidth(width);
		impl.setInvertAxis(invertAxis);
		impl.setName(name);
		impl.setHidden(hidden);
		
		// Hidden charts get fixed mode 0 with zero height and width, so they take no space
		// whatever height holds.
		if(hidden==true){
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		}else{
			// Height "fit", null or empty selects mode 2; any other value is taken as a pixel
			// count for fixed mode 0.
			if ("fit".equals(height)) {
				impl.setHeightMode(2);
			} else {
				if(height==null||"".equals(height)){
					impl.setHeightMode(2);
				}else{
					// Drops the last two characters when "px" occurs anywhere, e.g. "300px"
					// becomes "300" and parses to 300; a leftover that is not an integer, such as
					// "50%", makes parseInt throw NumberFormatException.
					if (height.indexOf("px") > -1) {
						height = height.substring(0, height.length() - 2);
					}
					impl.setHeightMode(0);
					impl.setFixContentHeight(Integer.parseInt(height));
				}
			}
			// Width mode is 2 for any visible chart; the width string reaches the impl only
			// through setWidth.
			impl.setWidthMode(2);
		}
		
		impl.setTagType(1);

		// init needs the chart model and the children gathered from the body, so it has to follow
		// all the setters above.
		impl.init();
		
		// No enclosing tag raises the JspException below; an enclosing tag that does not implement
		// STagI fails this cast with ClassCastException.
		STagI parent=(STagI)this.getParent();
		if(parent==null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}

		parent.addChild(impl);
		
		// Resets the attributes and drops impl, which the parent now holds, so the next use of
		// this instance starts from defaults.
		this.release();
		return EVAL_PAGE;
	}

	private void initDataStore() {
		// findAttribute searches page, request, session and application scope in turn; a missing
		// name or an object of another type leaves dataStore unchanged.
		if(dataSource!=null && !dataSource.equals("")){
			Object o=pageContext.findAttribute(dataSource);
			if(o instanceof DataStore) dataStore=(DataStore)o;
		}
	}
	
	
	public void release()
	{
		super.release();
		
		axisChart=null;
		title = "";
		subTitle = "";
		showToolbox = false;
		legendOrient = "";
		xAxisDsColumnName = "";
		xAxisBoundarygap = false;
		xSplitLine = false;
		xSplitArea = false;
		xAxisFormatter = "";
		ySplitLine = false;
		ySplitArea = false;
		yAxisFormatter = "";
		yAxisName = "";
		dataSource = "";
		dataStore = new DataStore();
		domID = null;
		height = "";
		width = "";
		onclick="";
		name = "";
		hidden=false;
		
		impl=null;
	}
	
	/**
	 * Works only between doStartTag and the release in doEndTag, since impl is null outside that
	 * span.
	 */
	public void addChild(SImpl impl) throws JspException{
		this.impl.addChild(impl);
	}

	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
	
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setShowToolbox(boolean showToolbox) {
		this.showToolbox = showToolbox;
	}

	public void setLegendOrient(String legendOrient) {
		this.legendOrient = legendOrient;
	}

	public void setxAxisDsColumnName(String xAxisDsColumnName) {
		this.xAxisDsColumnName = xAxisDsColumnName;
	}

	public void setxAxisBoundarygap(boolean xAxisBoundarygap) {
		this.xAxisBoundarygap = xAxisBoundarygap;
	}

	public void setxSplitLine(boolean xSplitLine) {
		this.xSplitLine = xSplitLine;
	}

	public void setxSplitArea(boolean xSplitArea) {
		this.xSplitArea = xSplitArea;
	}

	public void setxAxisFormatter(String xAxisFormatter) {
		this.xAxisFormatter = xAxisFormatter;
	}

	public void setySplitLine(boolean ySplitLine) {
		this.ySplitLine = ySplitLine;
	}

	public void setySplitArea(boolean ySplitArea) {
		this.ySplitArea = ySplitArea;
	}

	public void setyAxisFormatter(String yAxisFormatter) {
		this.yAxisFormatter = yAxisFormatter;
	}

	public void setyAxisName(String yAxisName) {
		this.yAxisName = yAxisName;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setInvertAxis(boolean invertAxis) {
		this.invertAxis = invertAxis;
	}
	
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	public void setAxisChart(AxisChart axisChart) {
		this.axisChart = axisChart;
	}
	

	
	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public AxisChart getAxisChart()
	{
		return axisChart;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public boolean isShowToolbox() {
		return showToolbox;
	}

	public String getLegendOrient() {
		return legendOrient;
	}

	public String getxAxisDsColumnName() {
		return xAxisDsColumnName;
	}

	public boolean isxAxisBoundarygap() {
		return xAxisBoundarygap;
	}

	public boolean isxSplitLine() {
		return xSplitLine;
	}

	public boolean isxSplitArea() {
		return xSplitArea;
	}

	public String getxAxisFormatter() {
		return xAxisFormatter;
	}

	public boolean isySplitLine() {
		return ySplitLine;
	}

	public boolean isySplitArea() {
		return ySplitArea;
	}

	public String getyAxisFormatter() {
		return yAxisFormatter;
	}

	public String getyAxisName() {
		return yAxisName;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public String getDomID() {
		return domID;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getOnclick() {
		return onclick;
	}

	public boolean isInvertAxis() {
		return invertAxis;
	}

	public String getName() {
		return name;
	}

	public boolean isHidden() {
		return hidden;
	}

	public AxisChartTagImpl getImpl() {
		return impl;
	}

}
