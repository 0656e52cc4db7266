/*
 * Render-side model of a picture button. genHTML writes an anchor placeholder with the id, the
 * name and an optional title. genJS emits a client constructor call whose argument is the parent's
 * JSON extended with disabled and iconId. The layout methods report zero colspan and height and
 * ignore value and colspan updates.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MPicButtonTagImpl extends MAbstractButton implements MFormElementImplI
{
    private String iconId;
    public void init() throws JspException
    {
    }

    public String genHTML() throws JspException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<a type=\"button\" id=\"" + domID + "\" class=\"dw-mpicButton\" name=\"" + name + "\" href=\"###\" ");
        if (disabled)
        {
            sb.append(" disabled ");
        }
        // The title attribute is written only when the title is non-empty.
        if (title != null && !"".equals(title))
        {
            sb.append(" title=\"" + title + "\"");
        }
        sb.append("></a>");
        return sb.toString();
    }

    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("new MPicButton(");
            sb.append(toJSON());
            sb.append(")");
            return sb.toString();
        }
        catch (Exception e)
        {
            throw new JspException("生成标签属性JSON数据时出错！", e);
        }
    }

    public String toJSON() throws JspException
    {
        try
        {
            // Starts from the parent's JSON so its fields are kept, then adds or overwrites
            // disabled and iconId; org.json removes the key when the value put is null, so a null
            // iconId leaves no iconId entry.
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("disabled", disabled);
            jsonObject.put("iconId", iconId);
            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    /**
     * Fixed layout answers: zero columns here, no follow-on element and zero height below, while
     * setValue and setItemColspan do nothing.
     */
    public int getItemColspan()
    {
        return 0;
    }

    public boolean getNextFollowed()
    {
        return false;
    }

    public String getName()
    {
        return name;
    }

    public void setValue(String value)
    {
    }

    public void setItemColspan(int colspan)
    {
    }

    public int calculateElementHeight(int width) throws JspException
    {
        return 0;
    }

    public String getIconId()
    {
        return iconId;
    }

    public void setIconId(String iconId)
    {
        this.iconId = iconId;
    }
}
