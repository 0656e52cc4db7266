/*
 * Render model for a grid title that produces no HTML and describes itself to the client as a
 * JavaScript constructor call. toJSON extends the base MImpl JSON with the title's id, text and
 * style flags. genJS passes that object, followed by each child's script, as constructor
 * arguments. Layout queries return fixed values (height 0, width 10), init does nothing, and
 * deferred script is forwarded to the parent.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MGridTitleTagImpl extends MImpl
{
    private String value;
    private String fontColor;
    private String backgroundColor;
    private boolean bold;
    private boolean oblique;
    private String domID;
    public MGridTitleTagImpl()
    {
        super();
    }

        public String genJS() throws JspException
        {
            try
            {
                StringBuffer sb=new StringBuffer();
                sb.append("new MGridTitle(");
                sb.append(toJSON());
                
                // Children whose script is null or empty are skipped, so no stray commas appear.
                // For example, with children yielding "" and "new X({})", the result is new
                // MGridTitle({...},new X({})).
                for(int i=0;i<getChildren().size();i++)
                {
                    MImpl tag=getChildren().get(i);
                    String tagJS=tag.genJS();
                    if(tagJS!=null && !"".equals(tagJS))
                        sb.append(","+tag.genJS());
                }            
                sb.append(")");
                return sb.toString();
            }
            catch(JspException e)
            {
                // Child failures are wrapped in a new JspException with the original as its cause.
                throw new JspException(e);
            }
        }
            public String genHTML() throws JspException
            {
                return "";
            }
        public String toJSON() throws JspException
        {
            try
            {
                // The base JSON is parsed again and extended; org.json drops keys set to null, so
                // a missing fontColor leaves no "fontColor" key.
                String jsonStr=super.toJSON();
                JSONObject jsonObject = new JSONObject(jsonStr);
                jsonObject.put("domID",domID);
                jsonObject.put("value",value);
                jsonObject.put("fontColor",fontColor);
                jsonObject.put("backgroundColor",backgroundColor);
                jsonObject.put("bold",bold);
                jsonObject.put("oblique",oblique);
                return jsonObject.toString();
            }
            catch(JSONException e)
            {
                // JSON errors are converted to JspException so callers only handle one exception
                // type.
                throw new JspException(e);
            }
        }



    public void setFontColor(String fontColor)
    {
        this.fontColor=fontColor;
    }


    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor=backgroundColor;
    }


    public void setBold(boolean bold)
    {
        this.bold=bold;
    }


    public void setOblique(boolean oblique)
    {
        this.oblique=oblique;
    }
    public String getValue()
    {
        return value;
    }


    public void setValue(String value)
    {
        this.value=value;
    }


    public void init() throws JspException
    {
    }


    public int calculateHeight() throws JspException
    {
        return 0;
    }


    public int calculateWidth() throws JspException
    {
        // The same width of 10 is returned whatever the title's value.
        return 10;
    }


    public void setDomID(String domID)
    {
        this.domID=domID;
    }


    public void addAfterInitJS(String afterInitJS) throws JspException
    {
        // The title keeps no after-init script of its own and passes each fragment to its parent;
        // it throws when getParent returns null.
        MImpl parent=getParent();
        if(parent!=null)
            parent.addAfterInitJS(afterInitJS);
        else
        {
            throw   new JspException("解析【MGridTitleTagImpl】时，找不到父元素。");
        }
    }

}
