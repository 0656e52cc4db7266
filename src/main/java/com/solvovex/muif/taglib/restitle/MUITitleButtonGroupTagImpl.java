/*
 * Builds a container for title buttons, with markup and a script constructor whose output nests
 * inside a title bar's toolbar and its script. genHTML puts the children's HTML into a
 * right-floated div and wraps it in an outer div with display:none. genJS passes this object's
 * JSON and each child's script to new MUITitleButtonGroup inside an immediately invoked function.
 * The group reports zero height and width, which matches the zero sizes the tag sets, and it does
 * nothing with after-init scripts.
 */
package com.solvovex.muif.taglib.restitle;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUITitleButtonGroupTagImpl extends MUISImpl {
    private String name;
    private String domID;

    public void init() throws JspException {

    }

    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();
        // The outer wrapper is hidden, so the button markup is in the page but not displayed by
        // this block itself.
        sb.append("<div style=\"display:none;\">");
        sb.append("\t\t<div id=\"" + this.domID + "\" name=\"" + this.name
            + "\" class=\"dw-mui-suffix-container\" style=\"float:right;\">");
        //子button的html,包括text、值
        for (int i = 0; i < getChildren().size(); i++) {
            // The children are fetched again on every pass; a null or empty child HTML string is
            // skipped.
            String html = getChildren().get(i).genHTML();
            if (html != null && !"".equals(html)) {
                sb.append(html);
            }
        }
        sb.append("\t\t</div>");
        sb.append("</div>");
        return sb.toString();
    }

    /*
     * (非 Javadoc) 
     * 
     * <p>Title: genJS</p> <p>Description: </p>
     *
     * @return
     *
     * @throws JspException
     *
     * @see com.solvovex.muif.taglib.MUISImpl#genJS()
     */
    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("(function(){");
        // The arguments are the JSON config followed by a comma and each non-empty child script,
        // in list order.
        sb.append("\t\treturn new MUITitleButtonGroup(");
        sb.append(this.toJSON());

        //生成子元素的JS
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

    /* (非 Javadoc)
     * <p>Title: toJSON</p> <p>Description: 自己的json属性</p>
     *
     * @return
     *
     * @throws JspException
     *
     * @see com.solvovex.muif.taglib.MUISImpl#toJSON()
     */
    public String toJSON() throws JspException {
        try {
            // The base JSON gains domID and name, and an existing key with the same name is
            // overwritten.
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("domID", this.domID);
            jsonObject.put("name",this.name);
            return jsonObject.toString();
        } catch (JSONException e) {
            // A JSON error is rethrown as a JspException, so genJS passes it on unchanged.
            throw new JspException(e);
        }
    }
    /*
     * (非 Javadoc) <p>Title: addAfterInitJS</p> <p>Description: </p>
     *
     * @param afterInitJS
     *
     * @throws JspException
     *
     * @see com.solvovex.muif.taglib.MUISImpl#addAfterInitJS(java.lang.String)

    */
    public void addAfterInitJS(String afterInitJS) throws JspException {
    //不需要实现

    }

    /*
     * (非 Javadoc)
     * <p>Title: calculateHeight</p> <p>Description: 计算并返回此标签本身应该显示的高度（如果显示，即(super.hidden==false)）。
     * 对于固定高度的控件来说，一般就是相应的属性；（注意：对于布局控件，高度可能不固定）。</p>
     *
     * @return
     *
     * @throws JspException
     *
     * @see com.solvovex.muif.taglib.MUISImpl#calculateHeight()
     */
    public int calculateHeight() throws JspException {
        // A zero height lets the group take no layout space of its own.
        return 0;
    }
    /*
     * (非 Javadoc)
     * <p>Title: calculateWidth</p> <p>Description: 计算并返回此标签本身应该显示的宽度（如果显示，即(super.hidden==false)）。</p>
     *
     * @return
     *
     * @throws JspException
     *
     * @see com.solvovex.muif.taglib.MUISImpl#calculateWidth()
     */
    public int calculateWidth() throws JspException {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public String getDomID() {
        return this.domID;
    }
}
