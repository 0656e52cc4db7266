/*
 * Column model that GridDropdownTag fills and registers with the grid's column list. genJS emits
 * "new GridDropdown(", this object's JSON, a ColMenu call with the pop menus in insertion order,
 * and ")". toJSON adds the option list and the pop-up box size to the superclass's JSON.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridDropdownTagImpl extends GridSelectElement implements
		GridColumnI
{
	private static final long serialVersionUID = 1L;
	private LinkedHashMap codeMap;
	private int selectBoxWidth;
	private int selectBoxHeight;
	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();

	public LinkedHashMap getCodeMap()
	{
		return codeMap;
	}

	public void setCodeMap(LinkedHashMap codeMap)
	{
		this.codeMap = codeMap;
	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();

			sb.append("new GridDropdown(" + this.toJSON());

			// gridPopMenu is never null, so ColMenu is always emitted, empty when no menu was
			// added. From the second menu on, each one is prefixed with "\t\t,".
			if (gridPopMenu != null)
			{
				sb.append("\t\t, new ColMenu( \t");
				for (int i = 0; i < gridPopMenu.size(); i++)
				{
					if (i == 0)
					{
						GridPopMenuI popMenuI = this.gridPopMenu.get(i);
						sb.append(popMenuI.genJS());
					} else
					{
						GridPopMenuI popMenuI = this.gridPopMenu.get(i);
						sb.append("\t\t," + popMenuI.genJS());
					}
				}
				sb.append("\t\t)\t\t");
			}

			sb.append(")");
			return sb.toString();
		} catch (Exception ex)
		{
			throw new JspException(ex.getMessage(), ex);
		}
	}

	public String toJSON() throws Exception
	{
		String jsonStr = super.toJSON();

		JSONObject jsonObject = new JSONObject(jsonStr);

		// Each map entry becomes its own single-key object in LinkedHashMap order, so
		// {"1":"Yes","2":"No"} turns into [{"1":"Yes"},{"2":"No"}]. A null codeMap still yields an
		// empty "codeArray". Keys are read as String.
		JSONArray dpCodeArray = new JSONArray();
		if (this.codeMap != null)
		{
			Iterator<String> iterator = this.codeMap.keySet().iterator();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				Object value = this.codeMap.get(key);

				JSONObject jObj = new JSONObject();
				jObj.put(key, value);

				dpCodeArray.put(jObj);
			}
		}

		jsonObject.put("codeArray", dpCodeArray);
		// Both sizes are ints and always written, so with the tag defaults they appear as 476 and
		// 400.
		jsonObject.put("selectBoxWidth", this.selectBoxWidth);
		jsonObject.put("selectBoxHeight", this.selectBoxHeight);

		return jsonObject.toString();
	}

	public void addPopMenu(GridPopMenuI popMenu)
	{
		gridPopMenu.add(popMenu);
	}

	public String getHead() throws JspException
	{
		return super.head;
	}

	public String getName() throws JspException
	{
		return super.name;
	}

	/**
	 * A null or non-numeric width raises NumberFormatException rather than JspException.
	 */
	public int getWidth() throws JspException
	{
		return Integer.parseInt(super.width);
	}

	public boolean getRequired() throws JspException
	{
		return super.required;
	}

	public void setSelectBoxWidth(int selectBoxWidth)
	{
		this.selectBoxWidth = selectBoxWidth;
	}

	public void setSelectBoxHeight(int selectBoxHeight)
	{
		this.selectBoxHeight = selectBoxHeight;
	}
}
