/*
 * Renders a group of buttons. genHTML returns an empty string when there are no children;
 * otherwise it writes a hidden outer div around an aligned inner div holding the children's HTML.
 * genJS builds an immediately invoked function returning new MUTPButtons, taking this object's
 * JSON followed by each non-empty child's JS. Height, sum width and colspan behave as in the
 * container impl, and width is a fixed 300.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUTPButtonsTagImpl extends MAdjustableColspanContainerElement implements MFormElementImplI 
{

	private String align = null;;

	@Override
	public void init() throws JspException 
	{
		
	}

	public String genHTML()	throws JspException
	{
		// An empty group yields "", and the container's genHTML then skips it entirely.
		if(this.getChildren().size() == 0)
		{
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// The outer div uses the id plus "_container" and starts hidden with display:none; the
		// inner div carries the id and the alignment, for example style="text-align:center;".
		sb.append("<div id=\"" + domID + "_container\" style=\"display:none;\">");
		sb.append("\t\t<div id=\"" + domID + "\" name=\""+name+"\" class=\"dw-mutpbuttons\" style=\"text-align:" + align + ";\">");


		for(int i = 0; i < this.getChildren().size(); i++)
		{
			 String html = this.getChildren().get(i).genHTML();
			 if(html != null && !"".equals(html)){
				 sb.append(html);
			 }
		}
		sb.append("\t\t</div>");

		sb.append("</div>");

		return sb.toString();
	}

	public String genJS() throws JspException
	{
		try
        {
            // The cast requires getChildren to return an ArrayList; otherwise the exception is
            // wrapped below.
            ArrayList<MImpl> childTagList = (ArrayList<MImpl>)this.getChildren();

            StringBuffer sb = new StringBuffer();

            sb.append("(function(){");
            // Unlike genHTML, this runs even with no children and yields (function(){ return new
            // MUTPButtons({json}); }()).
            sb.append("\t\treturn new MUTPButtons(");



            sb.append(this.toJSON());
            //将子标签的JS代码作为构造参数追加
            for(int i = 0; i < childTagList.size(); i++)
            {
                String tagJS = childTagList.get(i).genJS();
                // Children with no JS are skipped so that the argument list stays free of empty
                // entries.
                if(tagJS == null || "".equals(tagJS))
                {
                    continue;
                }
                sb.append("," + tagJS);
            }
            sb.append("\t\t);");
            sb.append("}())");

            return sb.toString();

        }
        catch(Exception ex)
        {
            throw new JspException("生成标签【mbuttons:" + name + "】属性JSON数据时出错！", ex);
        }

	}

	public String toJSON() throws JspException
    {
        try
        {
        	String jsonStr = super.toJSON();
        	JSONObject jsonObject = new JSONObject(jsonStr);

            // Only align is added on top of the base class JSON.
            jsonObject.put("align", align);

            return jsonObject.toString();
        }
        catch(JSONException je)
        {
            throw new JspException(je);
        }
    }






	@Override
	public int getItemColspan() {
		return colspan;
	}

	@Override
	public boolean getNextFollowed() {
		return nextTagFollowed;
	}


	@Override
	public String getName() {
		return name;
	}


	@Override
	public void setValue(String str)
	{

	}

	public void setAlign(String align) {
		this.align = align;
	}

	@Override
	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	/**
	 * This delegates to calculateElementHeight, which returns 0 whether hidden or not.
	 */
	@Override
	public int calculateHeight() throws JspException 
	{
		//返回实际占用的高度
		return this.calculateElementHeight(this.getBoxWidth());
		
	}

	@Override
	public int calculateWidth()	throws JspException 
	{
		// 返回一个固定的宽度
		
		return 300;
	}



	/**
	 * Both branches return 0, so hiding the group does not change the result.
	 */
	public int calculateElementSumWidth() throws JspException 
	{
		if(this.isHidden()){//hidden return 0,for colspan is 0
			return 0;
		}
		return 0;
	}


	@Override
	public int calculateElementHeight(int width) throws JspException 
	{
		if(this.isHidden()){//hidden return 0
			return 0;
		}
		return 0;
	}



}
