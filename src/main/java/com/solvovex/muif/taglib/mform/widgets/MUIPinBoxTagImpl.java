/*
 * Renders a six-cell PIN box as HTML and JavaScript from attribute values that MUIPinBoxTag pushes
 * in through the setters. genHTML emits a text input limited to six characters and six display
 * cells with indexes 0 to 5, all under ids derived from domID. genJS builds a MUIPinBox
 * constructor call. Its first argument is toJSON, and the scripts of any child impls follow it.
 * toJSON extends the JSON inherited from MUISImpl with this widget's fields, and the layout
 * methods report fixed sizes. The label, value and width-scale methods required by
 * MUIFormElementImplI have no effect.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIPinBoxTagImpl extends MUISImpl implements MUIFormElementImplI
{
    /**
     * Shared prefix for the element ids in genHTML. The tag sets it to a UUID-based value so that
     * several boxes on one page get distinct ids.
     */
    private String domID;
    private String name;
    private boolean masked;
    private String backgroundColor;
    private String onblur;
    private String onfocus;
    private String oncomplete;
    private boolean autofocus;

    /**
     * Empty, because all state arrives through setters before rendering.
     */
    public void init() throws JspException
    {

    }

    /**
     * For domID "d", the output is an outer div with id d, an input with id d_pinBox_input, and a
     * box div holding six item divs with itemIndex 0 through 5. Each item div contains an empty
     * content div.
     */
    public String genHTML() throws JspException
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<div id=\"" + this.domID + "\" class=\"dw-mui-mform-pinBox\">");
        sb.append("<div class=\"dw-mui-mform-pinBox-container\">");
        // The maxlength of 6 matches the six cells the loop below produces, so the two have to
        // change together.
        sb.append("<input class=\"dw-mui-mform-pinBox-container-input\" id=\""
                + this.domID + "_pinBox_input\"" + "type=\"text\"  name=\"" + this.name
                + "\" maxlength=\"6\"></input>");
        sb.append("<div class=\"dw-mui-mform-pinBox-container-box\">");
        for (int i = 0; i < 6; i++)
        {
            sb.append(
                    "<div class=\"dw-mui-mform-pinBox-container-box-item\" itemIndex=\""
                            + i + "\">");
            sb.append(
                    "<div class=\"dw-mui-mform-pinBox-container-box-item-content\"></div>");
            sb.append("</div>");
        }
        sb.append("</div>");
        sb.append("</div>");
        sb.append("</div>");

        return sb.toString();
    }

    /**
     * Output takes the form new MUIPinBox({json}), or new MUIPinBox({json},childJS1,childJS2) when
     * there are children. A child whose script is null or empty is left out.
     */
    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("new MUIPinBox(");
            sb.append(this.toJSON());
            for (int i = 0; i < this.getChildren().size(); i++)
            {
                MUISImpl tag = this.getChildren().get(i);
                String tagJS = tag.genJS();
                if (tagJS != null && !"".equals(tagJS))
                {
                    sb.append("," + tag.genJS());
                }
            }
            sb.append(")");
            return sb.toString();
        }
        catch (Exception e)
        {
            throw new JspException("生成标签【" + "MUIPinBox:" + this.name + "】属性JSON数据时出错！",
                    e);
        }
    }

    public void addAfterInitJS(String afterInitJS) throws JspException
    {
    }

    /**
     * Returns 0 for a non-positive width or a hidden box. Otherwise it returns a fixed 42 plus
     * margins, padding and borders. With the tag's margins of 3 and zero padding and borders, that
     * is 42 + 3 + 3 = 48.
     */
    public int calculateElementHeight(int width) throws JspException
    {
        if (width <= 0)
        {
            return 0;
        }
        if (this.isHidden())
        {
            return 0;
        }

        return 42 + this.getMarginTop() + this.getMarginBottom()
                + this.getPaddingBottom() + this.getPaddingTop() + this.getBorderBottom()
                + this.getBorderTop();
    }

    /**
     * Width 0 and height 48 are constants and do not depend on any attribute.
     */
    public int calculateWidth() throws JspException
    {
        return 0;
    }

    public int calculateHeight() throws JspException
    {
        return 48;
    }

    /**
     * Starts from the superclass's JSON string and adds this widget's keys, which replace any keys
     * of the same name. With org.json, put with a null value removes the key, so an unset string
     * such as onblur is absent rather than null.
     */
    public String toJSON() throws JspException
    {
        try
        {
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("domID", this.domID);
            jsonObject.put("name", this.name);
            jsonObject.put("masked", this.masked);
            jsonObject.put("backgroundColor", this.backgroundColor);
            jsonObject.put("onfocus", this.onfocus);
            jsonObject.put("onblur", this.onblur);
            jsonObject.put("oncomplete", this.oncomplete);
            jsonObject.put("autofocus", this.autofocus);
            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public String getDomID()
    {
        return this.domID;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void setMasked(boolean masked)
    {
        this.masked = masked;
    }

    public boolean isMasked()
    {
        return masked;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public String getOnblur()
    {
        return onblur;
    }

    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    public String getOnfocus()
    {
        return onfocus;
    }

    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
    }

    public String getOncomplete()
    {
        return oncomplete;
    }

    public void setOncomplete(String oncomplete)
    {
        this.oncomplete = oncomplete;
    }

    public void setAutofocus(boolean autofocus)
    {
        this.autofocus = autofocus;
    }

    public boolean isAutofocus()
    {
        return autofocus;
    }

    /**
     * The box takes no preset value. This method and the width-scale methods below satisfy
     * MUIFormElementImplI without storing anything, and the getters return null.
     */
    public void setValue(String value)
    {
        // NOP
    }

    public void setLabelWidthScale(String width)
    {

    }

    public String getLabelWidthScale()
    {
        return null;
    }

    public void setValueWidthScale(String width)
    {

    }

    public String getValueWidthScale()
    {
        return null;
    }

}
