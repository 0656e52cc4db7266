/*
 * Holds a series name, chart type and data column, and renders only the name and type as JSON,
 * with no data or style. The name defaults to an empty string, while the type and column start
 * null.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class Series {

	private String seriesname = "";
	private String charttype;
	private String columnname;

	/**
	 * A null chart type leaves the type key out of the object, since org.json removes keys put
	 * with null.
	 */
	public JSONObject toJson() throws JSONException, AppException {
		JSONObject jsonObject = new JSONObject();
        jsonObject.put("name",this.getSeriesName());
        jsonObject.put("type",this.getChartType());
		return jsonObject;
	}

	public void setSeriesName(String seriesname) {
		this.seriesname = seriesname;
	}

	public void setChartType(String charttype) {
		this.charttype = charttype;
	}

	public String getSeriesName(){
		return seriesname;
	}

	public String getChartType(){
		return charttype;
	}
	public String getColumnName() {
		return columnname;
	}

	public void setColumnName(String columnname) {
		this.columnname = columnname;
	}

}
