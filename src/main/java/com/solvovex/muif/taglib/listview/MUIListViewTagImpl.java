/*
 * Models a list view as a layout component that renders an empty styled div and a JavaScript
 * expression constructing the client-side MUIListView. genJS passes the constructor this
 * component's JSON configuration followed by each child's generated JS. toJSON adds the DOM id,
 * height, onclick name, session key, the row count of the attached DataStore and cacheInView to
 * the parent JSON. For layout it reports its minimum height and a width of 0.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.DataStore;
import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIListViewTagImpl extends MUIListViewSImpl {
    //高度
    private String height;

    //数据源
    private String dataSource;

    //事件
    private String onclick;

    //控件在html中对应的dom元素id
    private String domID;

    //存放在session中的key，用来获取ListViewDataSource对象
    private String listViewSessionId;

    private boolean cacheInView;

    /**
     * toJSON calls rowCount on this store, so it must be set before JS is generated;
     * MUIListViewTag sets it in initDataSource.
     */
    private DataStore dataSourceDS;

    public void init() throws JspException {
    }

    public String genHTML() throws JspException {
        // The width is calculated from the box width before getContentWidth is read into the
        // inline style.
        calculateListViewSImplWidth(getBoxWidth());

        StringBuffer sb = new StringBuffer();
        sb.append("<div class=\"dw-mui-listview\"" +
                " id=\"" + domID + "\"" +
                " name=\"" + getName() + "\"" +
                " style=\"width:" + getContentWidth() + "px;" + " height:" + getContentHeight() + "px;" +
                "margin-top:" + getMarginTop() + "px;" +
                "margin-right:" + getMarginRight() + "px;" +
                "margin-bottom:" + getMarginBottom() + "px;" +
                "margin-left:" + getMarginLeft() + "px;" +
                ((this.getDisplayType() == 0) ? "display:inline-block;" + "*display:inline;" + "zoom:1;" + "vertical-align:bottom;" + "vertical-align:baseline\\0;"
                        : "") +
                ((this.isHidden() == true) ? "display:none;" : "") +
                "\">");
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Wraps the constructor call in an immediately invoked function. Children whose JS is null or
     * empty are skipped, so children producing "a" and "b" give "new MUIListView({...},a,b);".
     */
    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("(function(){");
        sb.append("\t\treturn new MUIListView(");

        sb.append(toJSON());

        for (int i = 0; i < this.getChildren().size(); i++) {
            MUISImpl child = this.getChildren().get(i);
            String tagJS = child.genJS();
            if (tagJS != null && !"".equals(tagJS)) {
                sb.append("," + tagJS);
            }
        }

        sb.append("\t\t" + ");");
        sb.append("}())");
        return sb.toString();
    }

    public String toJSON() throws JspException {
        try {
            // Starts from the parent's JSON string and adds this component's fields; a
            // JSONException is rethrown as a JspException.
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("domID", domID);
            jsonObject.put("height", height);
            jsonObject.put("onclick", onclick);
            jsonObject.put("listViewSessionId", listViewSessionId);
            jsonObject.put("rowCount", dataSourceDS.rowCount());
            jsonObject.put("cacheInView", cacheInView);

            return jsonObject.toString();
        } catch (JSONException ex) {
            throw new JspException(ex);
        }
    }

    @Override
    public int calculateHeight() throws JspException {
        // The tag sets the minimum height to 0 in auto-height mode, so in that case this reports
        // 0.
        return this.getMinHeight();
    }

    @Override
    public int calculateWidth() throws JspException {
        return 0;
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {
        // After-init JS is forwarded up to the parent; having no parent is an error.
        MUISImpl parent = getParent();
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            throw new JspException("解析【MUIDiyTagImpl】时，找不到父元素。");
        }
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getDomID() {
        return domID;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setListViewSessionId(String listViewSessionId) {
        this.listViewSessionId = listViewSessionId;
    }

    public String getListViewSessionId() {
        return listViewSessionId;
    }

    public void setDataSourceDS(DataStore dataSourceDS) {
        this.dataSourceDS = dataSourceDS;
    }

    public DataStore getDataSourceDS() {
        return dataSourceDS;
    }

    public void setCacheInView(boolean cacheInView) {
        this.cacheInView = cacheInView;
    }

    public boolean isCacheInView() {
        return cacheInView;
    }
}
