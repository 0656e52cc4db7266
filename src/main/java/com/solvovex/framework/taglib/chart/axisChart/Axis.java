/*
 * Describes one chart axis and renders it as a one-element JSON array built from a DataStore. The
 * axis type decides the shape. A category axis reads one label per row from a named column and
 * gets a fixed bold, rotated label style. Any other type is written as a value axis that carries a
 * name and a name location. Both shapes then receive show flags for the axis line, split line and
 * split area, and AxisChart keeps one instance per direction through the XAxis and YAxis
 * subclasses.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Axis {
    public static final String yAXIS_NAME_POSITION_TOP = "top";
    public static final String yAXIS_NAME_POSITION_BOTTOM = "bottom";
    public static final String xAXIS_NAME_POSITION_LEFT = "left";
    public static final String xAXIS_NAME_POSITION_RIGHT = "right";

    public static final String AXIS_TYPE_VALUE = "value";
    public static final String AXIS_TYPE_CATEGORY = "category";

    /**
     * Starts null, and toJSON calls equals on it, so a type must be set before rendering.
     */
    private String axistype;
    private boolean axisline = true;
    private boolean splitline = false;
    private boolean splitarea = false;
    /**
     * Suffix appended after the {value} placeholder in the label formatter; the empty default
     * leaves just {value}.
     */
    private String formatter="";

    private boolean boundarygap = false;

    private String axisname;
    private String nameloc;

    /**
     * Column read from the DataStore for category labels; only the category branch uses it.
     */
    private String columnname="";

    public JSONArray toJSON(DataStore ds) throws JSONException, AppException {
        JSONObject jAxisObj = new JSONObject();
        // Any type other than category, including an unrecognised string, takes the value branch
        // below.
        if(this.getAxisType().equals(AXIS_TYPE_CATEGORY)){
            JSONArray jsonarray = new JSONArray();
            // One label per DataStore row in row order, so the labels line up with series data
            // read from the same rows.
            for(int i = 0;i<ds.rowCount();i++){
                jsonarray.put(i,ds.getObject(i,this.getColumnName()));
            }
            jAxisObj.put("data",jsonarray);
            jAxisObj.put("boundaryGap",this.getBoundaryGap());
            jAxisObj.put("type",AXIS_TYPE_CATEGORY);
            JSONObject vformatter = new JSONObject();
            JSONObject textSet = new JSONObject();
            textSet.put("color","black");
            textSet.put("fontWeight","bold");
            textSet.put("fontSize","17");
            vformatter.put("textStyle",textSet);
            // With a formatter of "%", the label template becomes "{value}%".
            vformatter.put("formatter","{value}"+this.getFormatter());
            // Rotation, interval and the font sizes are written as strings, not numbers.
            vformatter.put("rotate","20");
            vformatter.put("interval","0");

            jAxisObj.put("axisLabel",vformatter);
        }else{
            // org.json drops a null axis name or name location from the object instead of writing
            // it as null.
            jAxisObj.put("name",this.getAxisName());
            jAxisObj.put("nameLocation",this.getNameLoc());
            jAxisObj.put("type",AXIS_TYPE_VALUE);
            JSONObject vformatter = new JSONObject();
            JSONObject textSet = new JSONObject();
            vformatter.put("formatter","{value}"+this.getFormatter());
            textSet.put("fontWeight","bold");
            textSet.put("fontSize","15");

            vformatter.put("textStyle",textSet);
            jAxisObj.put("axisLabel",vformatter);
        }
        JSONObject vaxisline = new JSONObject();
        JSONObject vsplitline = new JSONObject();
        JSONObject vsplitarea = new JSONObject();
        vaxisline.put("show",this.getAxisLine());
        vsplitline.put("show",this.getSplitLine());
        vsplitarea.put("show",this.getSplitArea());
        jAxisObj.put("axisLine",vaxisline);
        jAxisObj.put("splitLine",vsplitline);
        jAxisObj.put("splitArea",vsplitarea);
        // Returned as a single-element array rather than a bare object.
        JSONArray jAxisArray = new JSONArray();
        jAxisArray.put(jAxisObj);
        return jAxisArray;
    }
    public void setAxisType(String axistype){
        this.axistype = axistype;
    }
    public void setAxisLine(boolean st){
        this.axisline = st;
    }
    public void setSplitLine(boolean st){
        this.splitline = st;
    }
    public void setSplitArea(boolean st){
        this.splitarea = st;
    }
    public String getAxisType(){
        return axistype;
    }
    public boolean getAxisLine(){
        return axisline;
    }
    public boolean getSplitLine(){
        return splitline;
    }
    public boolean getSplitArea(){
        return splitarea;
    }
    public void setBoundaryGap(boolean st){
        this.boundarygap = st;
    }
    public boolean getBoundaryGap(){
        return boundarygap;
    }

    public void setAxisName(String axisname){
        this.axisname = axisname;
    }
    public void setNameLoc(String nameloc){
        this.nameloc = nameloc;
    }
    public String getAxisName(){
        return axisname;
    }

    public String getNameLoc(){
        return nameloc;
    }
    public void setColumnName(String columnname){
        this.columnname=columnname;
    }
    public String getColumnName(){
        return columnname;
    }

    public void setFormatter(String format){
        this.formatter=format;
    }
    public String getFormatter(){
        return formatter;
    }
}
