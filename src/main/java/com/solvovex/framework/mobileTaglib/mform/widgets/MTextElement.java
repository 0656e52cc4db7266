/*
 * Base for text-like mobile form widgets. It stores styling, event-handler and validation
 * attributes through its setters and adds them to the parent's JSON in toJSON. Subclasses such as
 * MSearchLovInputTagImpl read these protected fields to render HTML and to extend the JSON
 * further. release puts the fields declared here back to their initial values.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MTextElement
  extends MAdjustableColspanSimpleElement
{
  protected String align = null;
  protected String fontColor = null;
  protected boolean bold = false;
  protected String backgroundColor = null;
  protected boolean underline = false;
  protected boolean oblique = false;
  /**
   * The only flag that starts as true; release restores it to true rather than false.
   */
  protected boolean border = true;
  protected String value = null;
  protected String onclick = null;
  protected String onkeydown = null;
  protected String onchange = null;
  protected String onblur = null;
  protected String onfocus = null;
  protected String ondblclick = null;
  protected String labelValue = null;
  protected String invalidMessage;
  protected boolean required = false;
  protected boolean readonly = false;
  
  public MTextElement()
  {
    this.invalidMessage = null;
  }
  
  @Override
  public String toJSON()
    throws JspException
  {
    JSONObject jsonObject = null;
    try
    {
      // The parent's JSON is parsed and then extended, so each key put below replaces a same-named
      // parent key. In org.json, putting a null value removes the key, so unset strings are absent
      // from the output, while the six boolean flags are always written.
      String jsonStr = super.toJSON();
      
      jsonObject = new JSONObject(jsonStr);
      jsonObject.put("align", this.align);
      jsonObject.put("fontColor", this.fontColor);
      jsonObject.put("bold", this.bold);
      jsonObject.put("backgroundColor", this.backgroundColor);
      jsonObject.put("underline", this.underline);
      jsonObject.put("oblique", this.oblique);
      jsonObject.put("border", this.border);
      jsonObject.put("value", this.value);
      jsonObject.put("onclick", this.onclick);
      jsonObject.put("onkeydown", this.onkeydown);
      jsonObject.put("onchange", this.onchange);
      jsonObject.put("onblur", this.onblur);
      jsonObject.put("onfocus", this.onfocus);
      jsonObject.put("ondblclick", this.ondblclick);
      jsonObject.put("labelValue", this.labelValue);
      jsonObject.put("required", this.required);
      jsonObject.put("readonly", this.readonly);
      jsonObject.put("invalidMessage", this.invalidMessage);
    }
    catch (JSONException e)
    {
      // JSON errors are wrapped with their cause, so callers only deal with the JSP exception
      // type.
      throw new JspException(e);
    }
    return jsonObject.toString();
  }
  
  /**
   * Resets each field declared in this class to its initial value, with border back to true. An
   * instance reused for another tag then starts without leftover attributes.
   */
  @Override
  public void release()
  {
    this.align = null;
    this.fontColor = null;
    this.bold = false;
    this.backgroundColor = null;
    this.underline = false;
    this.oblique = false;
    this.border = true;
    this.value = null;
    this.onclick = null;
    this.onkeydown = null;
    this.onchange = null;
    this.onblur = null;
    this.onfocus = null;
    this.ondblclick = null;
    this.labelValue = null;
    this.required = false;
    this.readonly = false;
    this.invalidMessage = null;
  }
  
  public void setAlign(String align)
  {
    this.align = align;
  }
  
  public void setFontColor(String fontColor)
  {
    this.fontColor = fontColor;
  }
  
  public void setBold(boolean bold)
  {
    this.bold = bold;
  }
  
  public void setBackgroundColor(String backgroundColor)
  {
    this.backgroundColor = backgroundColor;
  }
  
  public void setUnderline(boolean underline)
  {
    this.underline = underline;
  }
  
  public void setOblique(boolean oblique)
  {
    this.oblique = oblique;
  }
  
  public void setBorder(boolean border)
  {
    this.border = border;
  }
  
  public void setValue(String value)
  {
    this.value = value;
  }
  
  public void setOnclick(String onclick)
  {
    this.onclick = onclick;
  }
  
  public void setOnkeydown(String onkeydown)
  {
    this.onkeydown = onkeydown;
  }
  
  public void setOnchange(String onchange)
  {
    this.onchange = onchange;
  }
  
  public void setOnblur(String onblur)
  {
    this.onblur = onblur;
  }
  
  public void setOnfocus(String onfocus)
  {
    this.onfocus = onfocus;
  }
  
  public void setOndblclick(String ondblclick)
  {
    this.ondblclick = ondblclick;
  }
  
  public void setLabelValue(String labelValue)
  {
    this.labelValue = labelValue;
  }
  
  public void setRequired(boolean required)
  {
    this.required = required;
  }
  
  public void setReadonly(boolean readonly)
  {
    this.readonly = readonly;
  }
  
  public void setInvalidMessage(String invalidMessage)
  {
    this.invalidMessage = invalidMessage;
  }
}
