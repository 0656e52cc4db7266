/*
 * Holds the state of one tabula list and emits it as client script. genHTML gives no markup, and
 * genJS wraps toJSON and each child's own script into a constructor call. The tag sets the
 * attributes before init, and init then sets the display type of every child already added.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class MUIListTabulaTagImpl extends MUIListViewSImpl {
    private String height = null;

    private String width = null;
    private String onclick = null;

    private String domID = null;

    public MUIListTabulaTagImpl() {
    }

    public void init() throws JspException {
        for (int i = 0; i < getChildren().size(); i++) {
            getChildren().get(i).setDisplayType(0);
        }
    }

    public String genHTML() throws JspException {
        return "";
    }

    // Builds "(function(){\t\treturn new MUIListTabula(" + json + ",childJS…" + "\t\t);}())", an
    // immediately invoked function whose value is the new object; children whose script is null or
    // empty are left out, so no empty argument appears between commas.
    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("(function(){");
        sb.append("\t\treturn new MUIListTabula(");
        sb.append(toJSON());
        for (int i = 0; i < getChildren().size(); i++) {
            String tagJS = getChildren().get(i).genJS();
            if (tagJS != null && !"".equals(tagJS)) {
                sb.append("," + tagJS);
            }
        }

        sb.append("\t\t);");
        sb.append("}())");
        return sb.toString();
    }

    // Script to run after init is passed up the tree; with no parent a JspException is raised.
    public void addAfterInitJS(String afterInitJS) throws JspException {
        MUISImpl parent = getParent();
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            throw new JspException("解析【MUIListTabulaTagImpl】时，找不到父元素。");
        }
    }

    public String toJSON() throws JspException {
        try {
            // Starts from the parent's JSON, which adds name, and layers the tabula fields on top;
            // height and width go out as the attribute strings, e.g. "fit" or "120px".
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("domID", domID);
            jsonObject.put("height", height);
            jsonObject.put("width", width);
            jsonObject.put("onclick", onclick);
            return jsonObject.toString();
        } catch (JSONException ex) {
            throw new JspException(ex);
        }
    }

    // Returns 0 without looking at the children; width is assigned through
    // calculateListViewSImplWidth instead.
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
