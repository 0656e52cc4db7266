/*
 * Holds the pie chart settings copied from the tag and turns them into page output. init fills the
 * Pie model with the title, legend, toolbox and one series whose centre and radius strings are
 * normalised to integers. genHTML emits the placeholder div, and genJS wraps the JSON from toJSON
 * in a self-invoking function that constructs a PieChart. toJSON combines the base component JSON
 * with these fields and with the Pie model rendered against the data store. For the normalised
 * values to appear, init must run after setPie and before genJS.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.chart.ToolBox;
import com.solvovex.framework.taglib.chart.pie.Pie;
import com.solvovex.framework.taglib.chart.pie.PieSeries;
import com.solvovex.framework.util.DataStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class PieTagImpl extends SImpl {
	private String title;
	private String subTitle;
	private boolean showToolbox;
	private String legendOrient;//图列显示的位置
	private String width;
	private String height;
	private Pie pie;
    private String inRadius;
	private String outRadius;
	private String center_x;
	private String center_y;
	private String keyDsColunmName;

	private String valueDsColunmName;
	private String dataSource;
	private String onclick;
    private DataStore dataStore;
	private String name;
    private String domID;
    private boolean hidden;

	@Override
	public void init() throws JspException {
		// Both checked exceptions from filling the model are rewrapped as JspException; a
		// NumberFormatException from parseInt passes through unwrapped.
		try {
			initChartAttribute();
		} catch (AppException e) {
			throw new JspException(e);
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		// frame_panel is written as a bare attribute on the div, alongside the id and name.
		sb.append("<div id=\""+domID+"\" "+"frame_panel"+" name=\""+name+"\"");
		// Sizes and margins come from the base class; display type 0 adds inline-block styling,
		// and a hidden chart or a zero box height adds display:none.
		sb.append(" \tstyle=\"height:"+getContentHeight()+"px; width:"+getContentWidth()+"px; "
				+"margin-top:"+getMarginTop()+"px; "
				+"margin-right:"+getMarginRight()+"px; "
				+"margin-bottom:"+getMarginBottom()+"px; "
				+"margin-left:"+getMarginLeft()+"px;"+(getDisplayType() == 0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;"
						:"")+((isHidden() || getBoxHeight() == 0)?"display:none":"")+"\"> ");
		
		sb.append("</div>");
		return sb.toString();

	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb=new StringBuffer();
			// Produces (function(){ return new PieChart({...}); }()), so the expression evaluates
			// to the chart object.
			sb.append("(function(){");
			sb.append("\t\treturn new PieChart(");
			sb.append(toJSON());
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException(e);
		}
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
	}

	/**
	 * Both size calculations return 0 here.
	 */
	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	private void initChartAttribute() throws AppException, JSONException {
		// pie is used without a null check, so setPie must be called before init.
		pie.setText(title);
		pie.setSubText(subTitle);
		pie.setTitle_x("center");
		pie.setTitle_y("top");
		pie.setLegendOrient(legendOrient);
		pie.setLegend_x("left");
		pie.setLegend_y("top");

		// Legend entries come from the keyDsColunmName column. An empty DataStore gives no
		// entries, and non-String values are shown as their string form.
		for(int i=0;i<dataStore.size();i++){
			Object key = dataStore.getObject(i, keyDsColunmName);
			pie.setLegendData(key == null ? null : String.valueOf(key));
		}
		pie.setTrigger("item");
		ToolBox toolbox=new ToolBox();
		// Only the visibility flag varies; the toolbox is always placed at right, top.
		toolbox.setToolBoxView(this.showToolbox);
		toolbox.setToolBox_x("right");
		toolbox.setToolBox_y("top");
		pie.setToolBox(toolbox);
		
		PieSeries series = new PieSeries();
		// && binds tighter than ||, so the value is reset to "0" when it is neither "0" nor all
		// digits, or when it is empty; e.g. "-10" or "50%" become "0", while "120" is kept as 120.
		if(!"0".equals(center_x) && !isNumeric(center_x) || "".equals(center_x)) {
			center_x = "0";
		}
		// A digit string too long for an int, such as "99999999999", passes isNumeric but makes
		// parseInt throw NumberFormatException.
		series.setCenter_x(Integer.parseInt(center_x));
		if(!"0".equals(center_y) && !isNumeric(center_y) || "".equals(center_y)) {
			center_y = "0";
		}
		series.setCenter_y(Integer.parseInt(center_y));
		// The explicit empty check is needed because isNumeric accepts "".
		if(!isNumeric(inRadius) || "".equals(inRadius)) {
			inRadius = "0";
		}
		series.setInradius(Integer.parseInt(inRadius));
		// A missing or non-digit outer radius falls back to 100, e.g. "" or "80%" gives 100.
		if(!isNumeric(outRadius) || "".equals(outRadius)) {
			outRadius = "100";
		}
		series.setOutradius(Integer.parseInt(outRadius));
		series.setKeyDsColunmName(this.keyDsColunmName);
		series.setValueDsColunmName(this.valueDsColunmName);
		pie.setSeries(series);
	}
	
	@Override
	public String toJSON() throws JspException{
		try {
			// Starts from the base class JSON and adds the raw fields, so centre and radius appear
			// as strings, already normalised if init ran first.
			String json = super.toJSON();
			JSONObject jo = new JSONObject(json);
			jo.put("title", title);
			jo.put("subTitle", subTitle);
			jo.put("showToolbox", showToolbox);
			jo.put("legendOrient", legendOrient);
			jo.put("width", width);
			jo.put("height", height);
			jo.put("inRadius", inRadius);
			jo.put("outRadius", outRadius);
			jo.put("center_x", center_x);
			jo.put("center_y", center_y);
			jo.put("keyDsColunmName", keyDsColunmName);
			jo.put("valueDsColunmName", valueDsColunmName);
			jo.put("dataSource", dataSource);
			jo.put("onclick", onclick);
			jo.put("name", name);
			jo.put("domID", domID);
			jo.put("hidden", hidden);
			// chartOpt is the Pie model serialised with the data store and parsed back into a
			// JSONObject, so it nests as an object rather than as a quoted string.
			jo.put("chartOpt", new JSONObject(this.pie.toJSON(this.dataStore)));
			
			return jo.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		} catch (AppException e) {
			throw new JspException(e);
		}
	}

	private static boolean isNumeric(String str){ 
		// Using [0-9]* with matches() accepts only digits and also the empty string, so signs,
		// decimals and spaces are rejected; null input makes matcher throw NullPointerException.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
		   return false; 
		} 
		return true; 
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

	public Pie getPie() {
		return pie;
	}

	public void setPie(Pie pie) {
		this.pie = pie;
	}

    public String getInRadius(){
        return inRadius;
    }

    public void setInRadius(String inRadius){
        this.inRadius = inRadius;
    }

    public String getOutRadius(){
        return outRadius;
    }

    public void setOutRadius(String outRadius){
        this.outRadius = outRadius;
    }

	public String getCenter_x() {
		return center_x;
	}

	public void setCenter_x(String center_x) {
		this.center_x = center_x;
	}

	public String getCenter_y() {
		return center_y;
	}

	public void setCenter_y(String center_y) {
		this.center_y = center_y;
	}

	public String getKeyDsColunmName() {
		return keyDsColunmName;
	}

	public void setKeyDsColunmName(String keyDsColunmName) {
		this.keyDsColunmName = keyDsColunmName;
	}

	public String getValueDsColunmName() {
		return valueDsColunmName;
	}

	public void setValueDsColunmName(String valueDsColunmName) {
		this.valueDsColunmName = valueDsColunmName;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}


	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public void setDataStore(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getDomID(){
		return domID;
	}
	
	public void setDomID(String domID){
		this.domID=domID;
	}

	/**
	 * Overrides the base accessor; genHTML reads the hidden flag through isHidden.
	 */
	@Override
	public boolean isHidden() {
		return hidden;
	}
	
	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
