/*
 * Describes one data series of an axis chart: its name, chart type, source column and bar width.
 * AxisChart reads the column itself to fill the data array, then calls toJson with the series'
 * position to get the name, type, width and item color.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesExtend {
    private String seriesname = "";
    private String charttype;
    private String columnname;
    /**
     * Kept as a string and written unchanged into the series JSON.
     */
    private String barWidth;

    /**
     * Only positions 0 and 1 get a fixed color, so a series at position 2 or later gets an
     * itemStyle of {"normal":{}}. A null bar width leaves the barWidth key out.
     */
    public JSONObject toJson(int para) throws JSONException, AppException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name",this.getSeriesName());
        jsonObject.put("type",this.getChartType());
        jsonObject.put("barWidth",this.getBarWidth());
        JSONObject normal = new JSONObject();
        JSONObject itemStyle = new JSONObject();
        if(para == 0){
            normal.put("color", "#6495ED");
        }
        if(para == 1){
            normal.put("color", "#7cbef0");
        }
        itemStyle.put("normal",normal);
        jsonObject.put("itemStyle",itemStyle);
        return jsonObject;
    }

    public void setSeriesName(String seriesname) {
        this.seriesname = seriesname;
    }

    public void setChartType(String charttype) {
        this.charttype = charttype;
    }

    public String getSeriesName() {
        return seriesname;
    }

    public String getChartType() {
        return charttype;
    }

    public String getColumnName() {
        return columnname;
    }

    public void setColumnName(String columnname) {
        this.columnname = columnname;
    }
    public String getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }
}
