/*
 * Holds the option settings shared by every chart (title, legend, tooltip trigger, calculable flag
 * and an embedded toolbox) and turns them into a JSON object of chart options. Setters fill fields
 * that already carry defaults. toJSON assembles the title, tooltip and legend objects, adds the
 * toolbox only when its view flag is on, and finishes with the calculable flag. AxisChart calls
 * toJSON first and then adds its own keys to the returned object.
 */
package com.solvovex.framework.taglib.chart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chart {
    //left/center/right,top/center/bottom
    //标题位置
    public static final String TITLE_X_POSITION_LEFT = "left";
    public static final String TITLE_X_POSITION_RIGHT = "right";
    public static final String TITLE_X_POSITION_CENTER = "center";
    public static final String TITLE_Y_POSITION_TOP = "top";
    public static final String TITLE_Y_POSITION_BOTTOM = "bottom";
    public static final String TITLE_Y_POSITION_CENTER = "center";
    //图例位置
    public static final String LEGEND_X_POSITION_LEFT = "left";
    public static final String LEGEND_X_POSITION_RIGHT = "right";
    public static final String LEGEND_X_POSITION_CENTER = "center";

    public static final String LEGEND_Y_POSITION_BOTTOM = "bottom";
    public static final String LEGEND_Y_POSITION_TOP = "top";
    public static final String LEGEND_Y_POSITION_CENTER = "center";

    //HORIZONTAL/VERTICAL
    //图例方向
    public static final String LEGEND_ORIENT_HORIZONTAL = "horizontal";
    public static final String LEGEND_ORIENT_VERTICAL = "vertical";

    //item/axis
    //提示框类型
    public static final String TRIGGER_TYPE_ITEM = "item";
    public static final String TRIGGER_TYPE_AXIS = "axis";

    /**
     * Title text and subtitle start as null, and org.json removes a key that is put with a null
     * value, so an unset title produces no text or subtext key.
     */
    private String text;
    private String subtext;
    private String title_x = TITLE_X_POSITION_LEFT;
    private String title_y = TITLE_Y_POSITION_TOP;

    private String legendorient = LEGEND_ORIENT_VERTICAL;
    private String legend_x = LEGEND_X_POSITION_CENTER;
    private String legend_y = LEGEND_Y_POSITION_TOP;

    /**
     * Legend entries, one for each setLegendData call, kept in call order.
     */
    private ArrayList<String> legenddata = new ArrayList<String>();

    private boolean calculable = false;
    private String trigger = TRIGGER_TYPE_ITEM;

    /**
     * The chart owns this toolbox, and its view flag starts false, so toJSON emits no toolbox key
     * until setToolBox copies in a toolbox whose view flag is true.
     */
    private ToolBox toolbox = new ToolBox();

    /**
     * Copies the five settings one field at a time into the chart's own toolbox instead of keeping
     * the caller's object, so later changes to the argument do not reach this chart.
     */
    public void setToolBox(ToolBox toolbox){
        this.toolbox.setToolBoxView(toolbox.getToolBoxView());
        this.toolbox.setToolBox_x(toolbox.getToolBox_x());
        this.toolbox.setToolBox_y(toolbox.getToolBox_y());
        this.toolbox.setMark(toolbox.getMark());
        this.toolbox.setRestore(toolbox.getRestore());
    }
    /**
     * Builds a fresh object on each call. The legend text style is fixed at normal weight, black
     * and size 16, and only the legend's orientation, position and entries come from fields.
     */
    public JSONObject toJSON( ) throws JSONException {
        //构造title
        JSONObject jTitleObject = new JSONObject();
        jTitleObject.put("x", this.getTitle_x());
        jTitleObject.put("y", this.getTitle_y());
        jTitleObject.put("text", this.getText());
        jTitleObject.put("subtext", this.getSubText());

        //构造legend
        JSONArray jLegendDataArray = new JSONArray();
        // Each index is set explicitly, so the array keeps the list order: entries A then B give
        // [A, B].
        for (int i = 0; i < legenddata.size(); i++) {
            jLegendDataArray.put(i, legenddata.get(i));
        }
        JSONObject jLegendObject = new JSONObject();
        JSONObject textStyle = new JSONObject();
        textStyle.put("fontWeight","normal");
        textStyle.put("color","black");
        textStyle.put("fontSize","16");
        jLegendObject.put("textStyle",textStyle);
        jLegendObject.put("orient", this.getLegendOrient());
        jLegendObject.put("x", this.getLegend_x());
        jLegendObject.put("y", this.getLegend_y());
        jLegendObject.put("data", jLegendDataArray);
        //构造tooltip
        JSONObject jToolTipObject = new JSONObject();
        jToolTipObject.put("trigger", this.getTrigger());

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", jTitleObject);
        jsonObject.put("tooltip", jToolTipObject);
        jsonObject.put("legend", jLegendObject);

        // With the default false view flag the toolbox key is left out entirely rather than sent
        // with show set to false.
        if(toolbox.getToolBoxView()){
            jsonObject.put("toolbox",toolbox.toJson());
        }
        jsonObject.put("calculable", this.getCalculable());
        return jsonObject;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubText(String subtext) {
        this.subtext = subtext;
    }

    public void setTitle_x(String x) {
        this.title_x = x;
    }

    public void setTitle_y(String y) {
        this.title_y = y;
    }

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subtext;
    }

    public String getTitle_x() {
        return title_x;
    }

    public String getTitle_y() {
        return title_y;
    }

    public void setLegendOrient(String orient) {
        this.legendorient = orient;
    }

    public void setLegend_x(String x) {
        this.legend_x = x;
    }

    public void setLegend_y(String y) {
        this.legend_y = y;
    }

    public String getLegendOrient() {
        return legendorient;
    }

    public String getLegend_x() {
        return legend_x;
    }

    public String getLegend_y() {
        return legend_y;
    }

    /**
     * Appends rather than replaces, despite the setter name, so calling it with A and then B
     * leaves two legend entries.
     */
    public void setLegendData(String legenddata) {
        this.legenddata.add(legenddata);
    }

    /**
     * Returns the live list, so entries added through it also appear in the next toJSON output.
     */
    public ArrayList<String> getLegendData() {
        return legenddata;
    }

    public void setCalculable(boolean st) {
        this.calculable = st;
    }

    public boolean getCalculable() {
        return calculable;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getTrigger() {
        return trigger;
    }

}
