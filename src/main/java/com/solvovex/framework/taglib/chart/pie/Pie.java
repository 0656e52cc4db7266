/*
 * Builds the JSON option string for a pie chart. It creates one series whose data array holds a
 * value and name pair for each DataStore row, then merges that series and a tooltip into the base
 * chart JSON. setSeries copies the argument's fields into the series this chart holds, so later
 * changes to the argument do not reach this chart.
 */
package com.solvovex.framework.taglib.chart.pie;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.chart.Chart;
import com.solvovex.framework.util.DataStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pie extends Chart{
PieSeries series=new PieSeries();
	
	public void setSeries(PieSeries series){
		this.series.setInradius(series.getInradius());  //内半径
		this.series.setOutradius(series.getOutradius()); //外半径
		this.series.setCenter_x(series.getCenter_x());  
		this.series.setCenter_y(series.getCenter_y());
		this.series.setKeyDsColunmName(series.getKeyDsColunmName());
		this.series.setValueDsColunmName(series.getValueDsColunmName());
	}
	
	public String toJSON(DataStore ds) throws JSONException, AppException{
		
		JSONArray vjsonarray=new JSONArray();
		for(int i=0;i<ds.size();i++){
			JSONObject vjsonObject=new JSONObject();
			// Each row i becomes entry i of the data array, so slice order follows DataStore row
			// order and an empty store gives an empty array.
			vjsonObject.put("value", ds.getObject(i, series.getValueDsColunmName()));
			vjsonObject.put("name", ds.getObject(i, series.getKeyDsColunmName()));
			vjsonarray.put(i,vjsonObject);
		}
		
		JSONObject vseriesObject=series.toJson();
		vseriesObject.put("data", vjsonarray);
		JSONArray jsonarray=new JSONArray();
		jsonarray.put(vseriesObject);
		// The base fields come from the parent chart, and the series and tooltip keys put after
		// this call replace any same-named keys it set.
		JSONObject resultObj=super.toJSON();
		
		resultObj.put("series", jsonarray);
		
		JSONObject jToolTipObject=new JSONObject();
		jToolTipObject.put("trigger", super.getTrigger());
		jToolTipObject.put("formatter", "{b} : {c} ({d}%)");
		resultObj.put("tooltip", jToolTipObject);
		
		return resultObj.toString();
		
	}
}
