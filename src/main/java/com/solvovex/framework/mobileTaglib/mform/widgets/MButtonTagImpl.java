/*
 * Renders one mobile button. genHTML builds its markup, and toJSON extends the inherited button
 * JSON with the button-only settings and the HTML of its child elements. genJS wraps that JSON in
 * a new MButton(...) call. MButtonTag fills the fields through the setters before any of these
 * run.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.taglib.STagNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简述：移动端按钮标签的实现类。
 * <p/>
 * 详述：生成移动端按钮的HTML及JS代码。 <br/>
 */
public class MButtonTagImpl extends MAbstractButton implements
		MFormElementImplI
{

	private String assistIcon;
	private String assistTip;
	private String assistJSAction;
	private String metrialForPDID;

	private boolean widthFixed;

	private String value;
	
	private String backgroundColor; 
	private String fontColor; 

	public void init() throws JspException
	{
	};

	public String genHTML() throws JspException 
	{
		StringBuffer sb = new StringBuffer();

		// The outer span carries the DOM id; the anchor inside it carries the name, the two
		// colours and an href of ###.
		sb.append("<span id=\""+domID+"\" class=\"dw-mtextButton\">"); 
		
			sb.append("<a name=\""+name+"\" class='dw-mtextButton-text' " +
			"style=\"color:"+(fontColor!=null?fontColor:"")+"; "+
			    "background-color:"+(backgroundColor!=null?backgroundColor:"")+";\" " +
			    "href=\"###\"");
			// The tooltip falls back to the button text when no title is set, so value "Save"
			// gives title="Save".
			if(title!=null && !"".equals(title)){
				sb.append(" title=\""+title+"\" ");
			}else{
				sb.append(" title=\""+value+"\" ");
			}
			sb.append(">");
				sb.append(value);
			sb.append("</a>");
			
			
			// The assist anchor is emitted only when a JS action is set, or when material support
			// is on and metrialForPDID is set.
			if (this.assistJSAction != null
					|| (STagNames.PDID_MATERIAL_SUPPORTED&&this.metrialForPDID != null))// 可以接收到按钮相关的事件
			{
				sb.append("<a name=\"assistButton\" type=\"button\" class=\"dw-mtextButton-assistbtn\" href=\"###\" ");
				        
				        // disabled is written on the assist anchor only; the main anchor does not
				        // get the attribute.
				        if (disabled)
						{
							sb.append(" disabled ");
						}

						if (assistTip != null)
						{
							sb.append(" title=\"" + assistTip + "\" " 
									+ "\t\t");
						}
						
				sb.append(">");
				sb.append("</a>");
			}
			
		sb.append("</span>");


		return sb.toString();
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());

			jsonObject.put("widthFixed", widthFixed);
			jsonObject.put("value", value);
			jsonObject.put("assistJSAction", assistJSAction);
			jsonObject.put("assistIcon", assistIcon);
			jsonObject.put("assistTip", assistTip);
			jsonObject.put("metrialForPDID",metrialForPDID);
			jsonObject.put("disabled", disabled);

			// Each child adds its genHTML output, joined in order under the contextmenu key.
			StringBuffer ctxMenu = new StringBuffer();
			for (int i = 0; i < getChildren().size(); i++)
			{
				ctxMenu.append(getChildren().get(i).genHTML());
			}
			jsonObject.put("contextmenu", ctxMenu.toString());
			
			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// The output has the form new MButton({...}), holding the JSON from toJSON.
			sb.append("new MButton(");
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		} catch (Exception e)
		{
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	/**
	 * Layout hooks of the form element interface: a button reports no colspan, no following
	 * element and no height, and setItemColspan ignores its argument.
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
		return this.name;
	}

	public int calculateElementHeight(int width) throws JspException
	{
		return 0;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setAssistJSAction(String assistJSAction)
	{
		this.assistJSAction = assistJSAction;
	}

	public void setItemColspan(int colspan)
	{
	}

	public void setAssistIcon(String assistIcon)
	{
		this.assistIcon = assistIcon;
	}

	public void setAssistTip(String assistTip)
	{
		this.assistTip = assistTip;
	}

	public void setMetrialForPDID(String metrialForPDID)
	{
		this.metrialForPDID = metrialForPDID;
	}

	public String getValue()
	{
		return value;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public String getFontColor()
	{
		return fontColor;
	}
	
}
