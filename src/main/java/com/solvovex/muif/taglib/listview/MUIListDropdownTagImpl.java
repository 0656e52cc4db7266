/*
 * Holds the attributes of one dropdown column in a list view and turns them into client-side
 * script. The tag class fills it through its setters and adds it to a parent, then calls toJSON
 * through genJS. toJSON starts from the parent class's JSON and adds every attribute, a label and
 * value width split worked out from widthScale, and the options as an ordered array. No HTML is
 * produced, and this column reports no size of its own to the layout.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MUIListDropdownTagImpl extends MUIListViewSImpl implements MUIListViewColumnI
{
	private String	domID;

	private String	fontSize;		// 字体的大小
	private String	fontColor;		// 字体的颜色，如“red”
	private boolean	fontBold;		// 字体是否为加粗字体
	private boolean	fontOblique;	// 字体是否为倾斜字体
	private boolean	fontUnderline;	// 字体是否为下划线字体
	private String	align;			// 该列数据在列表中的对齐方式，默认居左
	private String	lineHeight;		// 每行文字的行高
	private int		maxRowspan;		// 设置这一列数据最多占几行
	/**
	 * Numeric size and height that the tag resolves from the fontSize and lineHeight keywords;
	 * both are sent alongside the keywords themselves.
	 */
	private int		finalFontSize;
	private int		finalLineHeight;

	private String	onclick;
	private String	onchange;
	private String	labelValue;
	private String	widthScale;
	private boolean	required;

	private String	code;
	private String	prefix;
	private String	dsCode;
	private String	arrayCode;

	/**
	 * Option key to display text, as built by the tag, and read in insertion order when the
	 * codeArray is built.
	 */
	private LinkedHashMap	codeMap;

	/**
	 * Written by calWidthScale on every toJSON call, so any earlier value is recomputed.
	 */
	private String labelWithScale;
	private String valueWidthScale;

	@Override
	public void init() throws JspException
	{
		return;
	}

	@Override
	public String genHTML() throws JspException
	{
		// Produces no markup: the column is created on the client by the script from genJS.
		return "";
	}

	@Override
	public String genJS() throws JspException
	{
		// Wraps the JSON in a function that is called at once, so the returned script is an
		// expression that evaluates to a new MUIListDropdown built from that object.
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MUIListDropdown(");
		sb.append(toJSON());
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	/**
	 * Splits the row width between the label and the value. If widthScale is empty, the split is
	 * 30% and 70%. Otherwise the label keeps widthScale as written and the value gets the rest,
	 * for example "40%" gives "60.0%".
	 */
	private void calWidthScale()
	{
		if(widthScale == null || widthScale.equals(""))
		{
			labelWithScale = "30%";
			valueWidthScale = "70%";
			return;
		}
		
		// The number before the first "%" is parsed, so widthScale must contain a percent sign. A
		// value without one makes substring throw an exception that this class does not catch.
		float labelScale = Float.parseFloat(widthScale.substring(0, widthScale.indexOf("%")));
		float valueScale = 100 - labelScale;
		
		labelWithScale = widthScale;
		valueWidthScale = Float.toString(valueScale) + "%";

	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// Must run before the puts below, because it sets labelWithScale and valueWidthScale.
			calWidthScale();
			
			// The parent class's JSON is parsed and extended, so any shared keys it sets can be
			// overwritten here. With org.json, putting a null value removes the key, so unset
			// strings such as onclick are left out.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("domID", domID);

			jsonObject.put("lineHeight", lineHeight);
			jsonObject.put("maxRowspan", maxRowspan);
			jsonObject.put("onclick", onclick);

			jsonObject.put("fontBold", fontBold);
			jsonObject.put("fontOblique", fontOblique);
			jsonObject.put("fontSize", fontSize);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("fontUnderline", fontUnderline);
			jsonObject.put("finalFontSize", finalFontSize);
			jsonObject.put("finalLineHeight", finalLineHeight);
			jsonObject.put("align", align);

			jsonObject.put("onchange", onchange);
			jsonObject.put("labelValue", labelValue);
			jsonObject.put("widthScale", widthScale);
			jsonObject.put("labelWithScale", labelWithScale);
			jsonObject.put("valueWidthScale", valueWidthScale);

			jsonObject.put("required", required);

			jsonObject.put("code", code);
			jsonObject.put("prefix", prefix);
			jsonObject.put("dsCode", dsCode);
			jsonObject.put("arrayCode", arrayCode);

			// Each option becomes its own single-key object, so the order survives in JSON. For
			// example, {1=Male, 2=Female} becomes [{"1":"Male"},{"2":"Female"}]. A null map gives
			// an empty array.
			JSONArray dpCodeArray = new JSONArray();
			JSONObject jObj = null;
			String key = "";
			Object value = "";
			// 下拉框的选项列表
			if (codeMap != null)
			{
				Iterator<String> iterator = codeMap.keySet().iterator();
				while (iterator.hasNext())
				{
					key = iterator.next();
					value = codeMap.get(key);
					jObj = new JSONObject();
					jObj.put(key, value);
					dpCodeArray.put(jObj);
				}
			}

			jsonObject.put("codeArray", dpCodeArray);
			return jsonObject.toString();
		}
		catch (JSONException ex)
		{
			throw new JspException(ex);
		}
	}

	@Override
	public int calculateHeight() throws JspException
	{
		// Both sizes are reported as zero.
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 0;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// The script is passed up to the parent to run after init; without a parent, an exception
		// is thrown.
		MUISImpl parent = this.getParent();
		if (parent != null)
		{
			parent.addAfterInitJS(afterInitJS);
		}
		else
		{
			throw new JspException("解析【MUIDiyTagImpl】时，找不到父元素。");
		}
	}

	public String getDomID()
	{
		return domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public LinkedHashMap getCodeMap()
	{
		return codeMap;
	}

	public void setCodeMap(LinkedHashMap codeMap)
	{
		this.codeMap = codeMap;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public String getOnclick()
	{
		return onclick;
	}

	public void setLineHeight(String lineHeight)
	{
		this.lineHeight = lineHeight;
	}

	public String getLineHeight()
	{
		return lineHeight;
	}

	public void setMaxRowspan(int maxRowspan)
	{
		this.maxRowspan = maxRowspan;
	}

	public int getMaxRowspan()
	{
		return maxRowspan;
	}

	public void setFontBold(boolean fontBold)
	{
		this.fontBold = fontBold;
	}

	public boolean isFontBold()
	{
		return fontBold;
	}

	public void setFontOblique(boolean fontOblique)
	{
		this.fontOblique = fontOblique;
	}

	public boolean isFontOblique()
	{
		return fontOblique;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public String getFontColor()
	{
		return fontColor;
	}

	public void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
	}

	public String getFontSize()
	{
		return fontSize;
	}

	public void setFontUnderline(boolean fontUnderline)
	{
		this.fontUnderline = fontUnderline;
	}

	public boolean isFontUnderline()
	{
		return fontUnderline;
	}

	public void setFinalFontSize(int finalFontSize)
	{
		this.finalFontSize = finalFontSize;
	}

	public int getFinalFontSize()
	{
		return finalFontSize;
	}

	public void setFinalLineHeight(int finalLineHeight)
	{
		this.finalLineHeight = finalLineHeight;
	}

	public int getFinalLineHeight()
	{
		return finalLineHeight;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public String getAlign()
	{
		return align;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public String getLabelValue()
	{
		return labelValue;
	}

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

	public String getWidthScale()
	{
		return widthScale;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public String getOnchange()
	{
		return onchange;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setDsCode(String dsCode)
	{
		this.dsCode = dsCode;
	}

	public String getDsCode()
	{
		return dsCode;
	}

	public void setArrayCode(String arrayCode)
	{
		this.arrayCode = arrayCode;
	}

	public String getArrayCode()
	{
		return arrayCode;
	}
}
