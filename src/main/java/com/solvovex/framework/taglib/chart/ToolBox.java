/*
 * Holds the toolbox options (position plus the mark and restore feature switches) and writes them
 * as a JSON object with show, x, y and a feature object. Chart copies these values into its own
 * instance and calls toJson only when the view flag is true.
 */
package com.solvovex.framework.taglib.chart;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolBox {
    //left/center/right,top/center/bottom

    public static final String TOOLBOX_X_POSITION_LEFT = "left";
    public static final String TOOLBOX_X_POSITION_RIGHT = "right";
    public static final String TOOLBOX_X_POSITION_CENTER = "center";
    public static final String TOOLBOX_Y_POSITION_TOP = "top";
    public static final String TOOLBOX_Y_POSITION_BOTTOM = "bottom";
    public static final String TOOLBOX_Y_POSITION_CENTER = "center";

    /**
     * By default the toolbox sits at the top right with both features on.
     */
    private String toolbox_x = TOOLBOX_X_POSITION_RIGHT;
    private String toolbox_y = TOOLBOX_Y_POSITION_TOP;

    private boolean mark = true;
    /**
     * Stays at the boolean default of false unless it is set, which keeps Chart from emitting the
     * toolbox.
     */
    private boolean toolboxview ;
    private boolean restore = true;

    /**
     * The feature object carries mark and restore as plain booleans, and show repeats the view
     * flag, so it is true whenever Chart calls this.
     */
    public JSONObject toJson() throws JSONException{
        JSONObject feature = new JSONObject();
        feature.put("mark",this.getMark());
        feature.put("restore",this.getRestore());

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("show",this.getToolBoxView());
        jsonObject.put("x",this.getToolBox_x());
        jsonObject.put("y",this.getToolBox_y());
        jsonObject.put("feature",feature);
        return jsonObject;
    }
    public void setToolBoxView(boolean toolboxview){
        this.toolboxview = toolboxview;
    }
    public boolean getToolBoxView(){
        return toolboxview;
    }
    public void setToolBox_x(String x){
        this.toolbox_x = x;
    }
    public void setToolBox_y(String y){
        this.toolbox_y = y;
    }

    public void setMark(boolean mark){
        this.mark = mark;
    }
    public void setRestore(boolean restore){
        this.restore = restore;
    }

    public String getToolBox_x(){
        return toolbox_x;
    }
    public String getToolBox_y(){
        return toolbox_y;
    }
    public boolean getMark(){
        return mark;
    }
    public boolean getRestore(){
        return restore;
    }
}
