/*
 * Holds one badge's attributes and renders it as a fixed HTML skeleton plus a script that
 * constructs a MUIBadge from the attributes as JSON. The markup carries only the DOM id and name;
 * value, iconId, cornerTip, onclick and disabled reach the page solely through the JSON in genJS.
 * MUIBadgeGroupTagImpl reads the getters when it lists hidden badges in the more popup, and the
 * group sizes each badge itself, so this class reports zero width and height.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIBadgeTagImpl extends MUISImpl
{
    /**
     * 颗粒组件属性 组件NAME
     */
    private String name;
    /**
     * 颗粒组件属性 组件图标ID
     */
    private String iconId;
    /**
     * 颗粒组件属性 组件显示值
     */
    private String value;
    /**
     * 颗粒组件属性 组件角标值
     */
    private int cornerTip;
    /**
     * 颗粒组件属性 组件点击事件
     */
    private String onclick;
    /**
     * 颗粒组件属性 组件DOMID
     */
    private String domID;
    /**
     * 其它属性 设备状态-效果屏蔽
     */
    private boolean disabled;

    /**
     * <pre>描述：初始化方法在生成标签的HTML、JS前被调用
     * init()
     * @throws JspException
     * </pre>
     */
    @Override
    public void init() throws JspException
    {       
   
    }

    /**
     * <pre>描述：生成标签的HTML片段
     * genHTML()
     * </pre>
     */
    @Override
    public String genHTML() throws JspException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<div class=\"dw-mui-badge\" id=\"" + this.domID + "\" name=\"" + this.name + "\">");
        sb.append("<div class=\"dw-mui-badge-icon\">");
        /*pic + cornertip*/
        sb.append("<div class=\"dw-mui-badge-icon-content\" >");
        // The icon div, the corner tip span and the text slot below are left empty; only the 35 px
        // background size is fixed here.
        sb.append("<div class=\"dw-mui-badge-icon-content-icon\" style=\"background-size:35px auto !important;\" ></div>");
        sb.append("<span class=\"dw-mui-badge-icon-content-cornertip\"></span>");
        sb.append("</div>");
        /*pic class*/
        sb.append("</div>");
        sb.append("<div class=\"dw-mui-badge-text\">");
        sb.append("<div class=\"dw-mui-badge-text-content\"></div>");
        sb.append("</div>");
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * <pre>描述：生成标签的JS脚本
     * genJS()
     * </pre>
     */
    @Override
    public String genJS() throws JspException
    {
        StringBuffer sb = new StringBuffer();

        sb.append("(function(){");
        sb.append("		return new MUIBadge(");
        // The result has the form (function(){ return new MUIBadge({...}); }()), an expression
        // whose value is the created object.
        sb.append(toJSON());
        sb.append("		);");

        sb.append("}())");

        return sb.toString();
    }

    /**
     * <pre>描述：获取标签的JSON对象（属性）
     * toJSON()
     * </pre>
     */
    @Override
    public String toJSON() throws JspException
    {
        JSONObject jsonObject = null;
        try
        {
            // Builds on the superclass JSON; null String fields such as an unset iconId leave no
            // key, since JSONObject.put removes the key for a null value.
            jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("name", this.name);
            jsonObject.put("iconId", this.iconId);
            jsonObject.put("value", this.value);
            jsonObject.put("onclick", this.onclick);
            jsonObject.put("domID", this.domID);
            jsonObject.put("cornerTip", this.cornerTip);
            jsonObject.put("disabled", this.disabled);
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
        return jsonObject.toString();
    }

    /**
     * Scripts passed here are discarded; a badge does not forward them to its group.
     */
    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException
    {

    }

    @Override
    public int calculateHeight() throws JspException
    {
        // Zero because MUIBadgeGroupTagImpl accounts for badge height itself, at 80 px per row.
        return 0;
    }

    @Override
    public int calculateWidth() throws JspException
    {
        // Zero as well; the group sets each badge's width on its list item.
        return 0;
    }

    /**
     * 为name属性添加setter方法
     */
    public void setName(String name)
    {
        this.name = name;
    }
    /**
     * 为name属性添加getter方法
     */
    public String getName()
    {
        return this.name;
    }
    /**
     * 为iconId属性添加setter方法
     */
    public void setIconId(String iconId)
    {
        this.iconId = iconId;
    }
    /**
     * 为iconId属性添加getter方法
     */
    public String getIconId()
    {
        return this.iconId;
    }
    /**
     * 为value属性添加setter方法
     */
    public void setValue(String value) 
    {
        this.value = value;
    }
    /**
     * 为value属性添加getter方法 
     */
    public String getValue()
    {
        // Read by the group when building the more popup entries, together with getOnclick,
        // getIconId and getCornerTip.
        return this.value;
    }
    /**
     * 为onclick属性添加setter方法
     */
    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }
    /**
     * 为onclick属性添加getter方法
     */
    public String getOnclick()
    {
        return this.onclick;
    }
    /**
     * 为domID属性添加setter方法    
     */
    public void setDomID(String domID)
    {
       this.domID= domID;
    }
    /**
     * 为cornerTip属性添加setter方法    
     */
    public void setCornerTip(int cornerTip)
    {
       this.cornerTip= cornerTip;
    }
    /**
     * 为cornerTip属性添加getter方法
     */
    public int getCornerTip()
    {
        return this.cornerTip;
    }
    /**
     * 为domID属性添加getter方法
     */
    public String getDomID()
    {
        return this.domID;
    }
    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
