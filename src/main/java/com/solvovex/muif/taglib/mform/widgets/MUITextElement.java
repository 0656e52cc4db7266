/*
 * Base for text-style form widgets, adding event script strings, an invalid-input message and a
 * placeholder to the base element. toJSON starts from the superclass JSON and adds these keys, and
 * release clears them after the superclass has reset its own state.
 */
package com.solvovex.muif.taglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字类控件基类
 */
public class MUITextElement extends MUIBaseElement
{
    protected String onclick = null;
    protected String onchange = null;
    protected String onblur = null;
    protected String onfocus = null;
    protected String invalidMessage = null;
    protected String placeholder = null;

    /**
     * With org.json, putting a null value removes the key, so unset handlers and messages are left
     * out of the JSON rather than written as null.
     */
    public String toJSON() throws JspException
    {
        try
        {
            // 取得父类JSON属性值
            JSONObject jsonObject = new JSONObject(super.toJSON());

            // 添加自己的属性
            jsonObject.put("onclick", onclick);
            jsonObject.put("onchange", onchange);
            jsonObject.put("onblur", onblur);
            jsonObject.put("onfocus", onfocus);
            jsonObject.put("invalidMessage", invalidMessage);
            jsonObject.put("placeholder", placeholder);

            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    public void release()
    {
        // Chains to the base release first so both levels return to their defaults.
        super.release();
        onclick = null;
        onchange = null;
        onblur = null;
        onfocus = null;
        invalidMessage = null;
        placeholder = null;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
    }

    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    public void setInvalidMessage(String invalidMessage)
    {
        this.invalidMessage = invalidMessage;
    }

    public void setPlaceholder(String placeholder)
    {
        this.placeholder = placeholder;
    }

    public String getOnblur()
    {
        return onblur;
    }

    public String getOnfocus()
    {
        return onfocus;
    }

    public String getOnchange()
    {
        return onchange;
    }

    public String getOnclick()
    {
        return onclick;
    }

    public String getInvalidMessage()
    {
        return invalidMessage;
    }

    public String getPlaceholder()
    {
        return placeholder;
    }
}
