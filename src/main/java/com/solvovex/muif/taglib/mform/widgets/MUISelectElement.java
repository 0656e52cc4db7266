/*
 * Holds the option sources shared by selection widgets (dictionary code, dataset code, array
 * string, prefix, change handler and an ordered code-to-text map) and adds them to the JSON
 * produced by the base element. Subclasses such as the radio widget read codeMap directly to build
 * their markup, and release clears all of these fields after the parent's own cleanup.
 */
package com.solvovex.muif.taglib.mform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MUISelectElement extends MUIBaseElement
{
	protected String onchange=null;//改变事件，[选择组件]
	protected String code=null;//字典编码，[选择组件]
	protected String dsCode=null;//数据集编码，[选择组件]
	protected String prefix=null;//前缀
	protected String arrayCode=null;//数组字符串，[选择组件]
	/**
	 * Read in insertion order by toJSON and by subclasses, which treat its keys as Strings.
	 */
	protected LinkedHashMap codeMap=null;

	@Override
	public void release()
	{
		super.release();
		this.code=null;
		this.dsCode=null;
		this.prefix=null;
		this.arrayCode=null;
		this.onchange=null;
		this.codeMap=null;
	}
	
	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// Each entry becomes its own one-key object, such as {"1":"Yes"} then {"0":"No"}, so
			// the array keeps the map's order.
			JSONArray jCodeArray=new JSONArray();
			if(codeMap!=null)
			{
				Iterator <String> iterator=codeMap.keySet().iterator();
				while(iterator.hasNext())
				{
					String key=iterator.next();
					Object value=codeMap.get(key);
					JSONObject jObj=new JSONObject();
					jObj.put(key, value);
					jCodeArray.put(jObj);
				}
			}
			String jsonStr=super.toJSON();
			JSONObject jsonObject=new JSONObject(jsonStr);
			jsonObject.put("onchange", onchange);
			jsonObject.put("code", this.code);
			jsonObject.put("dsCode", this.dsCode);
			jsonObject.put("prefix", this.prefix);
			jsonObject.put("arrayCode", this.arrayCode);
			jsonObject.put("codeArray", jCodeArray);
			return jsonObject.toString();
		}
		catch(JSONException e)
		{	
			throw new JspException(e);
		}
	}

	public void setCode(String code)
	{
		this.code=code;
	}
	
	public void setDsCode(String dsCode)
	{
		this.dsCode=dsCode;
	}
	
	public void setArrayCode(String arrayCode)
	{
		this.arrayCode=arrayCode;
	}
	
	public void setOnchange(String onchange)
	{
		this.onchange=onchange;
	}
	
	public void setCodeMap(LinkedHashMap codeMap)
	{
		this.codeMap=codeMap;
	}
	
	public void setPrefix(String prefix)
	{
		this.prefix=prefix;
	}
}
