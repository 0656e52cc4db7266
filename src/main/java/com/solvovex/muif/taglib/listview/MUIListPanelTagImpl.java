/*
 * Serialises a list panel and its columns into one client-side constructor call. toJSON adds the
 * panel's id, size and click handler to the base class's JSON. genJS passes that JSON as the first
 * argument to MUIListPanel, followed by the script of each child in insertion order. The tag class
 * fills the fields and adds the children, and after-init script is passed up to the parent.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 容器的属性：
 * 1.容器宽度
 * 2.容器高度
 * 3.onclick事件
 */
public class MUIListPanelTagImpl extends MUIListViewSImpl {
    // 页面初始化所需属性
    private String height;
    private String width;
    private String onclick;
    private String domID;

    @Override
    public void init() throws JspException {
    }

    @Override
    public String genHTML() throws JspException {
        return "";
    }

    @Override
    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();

        sb.append("(function(){");
        sb.append("		return new MUIListPanel(");
        sb.append(toJSON());

        // Children whose genJS is null or empty are skipped; with one image and one number column
        // the output reads new MUIListPanel({...},(function(){...}()),(function(){...}())).
        for (int i = 0; i < getChildren().size(); i++) {
            String tagJS = getChildren().get(i).genJS();
            if ((tagJS != null) && (!"".equals(tagJS))) {
                sb.append("," + tagJS);
            }
        }

        sb.append("		);");
        sb.append("}())");

        return sb.toString();
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {
        MUISImpl parent = getParent();
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            throw new JspException("解析【MUIListPanelTagImpl】时，找不到父元素。");
        }
    }

    @Override
    public String toJSON() throws JspException {

        try {
            // 构建json字符串的逻辑代码
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("domID", domID);

            // These are the raw attribute strings, so "200px" arrives with its unit even though
            // the tag also stores the parsed fixed size.
            jsonObject.put("height", height);
            jsonObject.put("width", width);
            jsonObject.put("onclick", onclick);
            return jsonObject.toString();
        } catch (JSONException ex) {
            throw new JspException(ex);
        }
    }

    @Override
    public int calculateHeight() throws JspException {
        return 0;
    }

    @Override
    public int calculateWidth() throws JspException {
        return 0;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getWidth() {
        return width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeight() {
        return height;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public String getDomID() {
        return domID;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getOnclick() {
        return onclick;
    }
}
