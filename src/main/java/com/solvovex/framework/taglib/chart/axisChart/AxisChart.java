/*
 * Extends the common chart options with an x axis, a y axis and a set of series, and renders them
 * against one DataStore into a JSON option string. Axes are configured by copying from caller
 * objects, and series are collected by name. toJSON(DataStore) merges the base options from Chart
 * with the axis arrays and the data column of each series. Set both axes before rendering, because
 * each axis needs its type.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.chart.Chart;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AxisChart extends Chart {

	private XAxis xaxis = new XAxis();
	private YAxis yaxis = new YAxis();
	/**
	 * Series are keyed by series name, and toJSON walks the keys in the order keySet returns them.
	 */
	private DataObject series = new DataObject();

	/**
	 * Copies only the fields that fit the axis type: a category axis takes the column name and
	 * boundary gap, and any other type takes the name and name location. This check tests for
	 * category while setyAxis tests for value, so an axis with a null type lands in the name
	 * branch here and in the column branch there.
	 */
	public void setxAxis(XAxis xaxis) {
		this.xaxis.setAxisType(xaxis.getAxisType());
		if("category".equals(xaxis.getAxisType())){
			this.xaxis.setColumnName(xaxis.getColumnName());
			this.xaxis.setBoundaryGap(xaxis.getBoundaryGap());
		}else{
			this.xaxis.setAxisName(xaxis.getAxisName());
			this.xaxis.setNameLoc(xaxis.getNameLoc());
		}

		this.xaxis.setFormatter(xaxis.getFormatter());
		this.xaxis.setAxisLine(xaxis.getAxisLine());
		this.xaxis.setSplitArea(xaxis.getSplitArea());
		this.xaxis.setSplitLine(xaxis.getSplitLine());
	}

	public void setyAxis(YAxis yaxis) {
		this.yaxis.setAxisType(yaxis.getAxisType());
		if("value".equals(yaxis.getAxisType())){
			this.yaxis.setAxisName(yaxis.getAxisName());
			this.yaxis.setNameLoc(yaxis.getNameLoc());
		}else{
			this.yaxis.setColumnName(yaxis.getColumnName());
			this.yaxis.setBoundaryGap(yaxis.getBoundaryGap());
		}
		this.yaxis.setAxisLine(yaxis.getAxisLine());
		this.yaxis.setSplitArea(yaxis.getSplitArea());
		this.yaxis.setSplitLine(yaxis.getSplitLine());
		this.yaxis.setFormatter(yaxis.getFormatter());
	}

	// 数据集
	public void addseries(SeriesExtend s) throws AppException {
        series.put(s.getSeriesName(), s);
	}

	// 返回图表选项的JSON字符串
	public String toJSON(DataStore vds) throws JSONException, AppException {
	    // Both axes and every series read the same DataStore, so a store of 3 rows gives 3
	    // category labels and 3 values per series, matched by row index.
	    JSONObject jsonObject = this.toJSON();
		//构造xAxis
        JSONArray xaxis = this.xaxis.toJSON(vds);
        jsonObject.put("xAxis", xaxis);
		//构造yAxis
        JSONArray yaxis = this.yaxis.toJSON(vds);
        jsonObject.put("yAxis", yaxis);
		//构造series
        JSONArray jsonrrary = new JSONArray();
        // The key position i also serves as the series index passed to toJson, which picks a color
        // only for indexes 0 and 1.
        Object[] keys = series.keySet().toArray();
        for(int i = 0;i<keys.length;i++){
            SeriesExtend s = (SeriesExtend) series.get(keys[i]);
            JSONArray datajsonarrary = new JSONArray();
            for(int j = 0;j<vds.rowCount();j++){
                datajsonarrary.put(j,vds.getObject(j,s.getColumnName()));
            }
            // toJson builds the name, type, bar width and style, and put then adds the data array
            // and returns that same object.
            jsonrrary.put(i,s.toJson(i).put("data",datajsonarrary));
        }
        jsonObject.put("series", jsonrrary);

        //生成显示内容
        return jsonObject.toString();
	}

}
