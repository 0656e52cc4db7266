/*
 * Column model that GridDropdownGridTag fills and registers with the grid's column list. genJS
 * emits "new GridDropdownGrid(", this object's JSON, a ColMenu call holding the pop menus added
 * through addPopMenu in insertion order, and ")". toJSON extends the superclass's JSON with the
 * dropdown-grid options.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridDropdownGridTagImpl extends GridTextElement implements
		GridColumnI
{

	private static final long serialVersionUID = 1L;
	private String fillMapping; // DropdownGrid填充数据的字段映射
	private String jsAfterFill; // gridDropdownGrid选择行填充数据后执行的事件

	private String ddgridDataName; // 取gridDropdownGrid数据集的一个名字
	private String visiableColNames; // gridDropdownGrid显示列名字
	private String searchableColNames; // gridDropdownGrid是否使用输入框的内容进行查询
	private String widthConfig; // gridDropdownGrid显示列的宽度
	private String patentId;

	private String tabFn;
	/**
	 * codeMap is held and exposed through its accessors, but toJSON here does not serialize it.
	 */
	private LinkedHashMap codeMap;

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

			// gridPopMenu is created at declaration and never reassigned, so the ColMenu call is
			// always emitted. With no menus the output is "new GridDropdownGrid({...}\t\t, new
			// ColMenu( \t\t\t)\t\t)".
			sb.append("new GridDropdownGrid(" + this.toJSON());

			if (gridPopMenu != null)
			{
				sb.append("\t\t, new ColMenu( \t");
				for (int i = 0; i < gridPopMenu.size(); i++)
				{
					// Only the first menu has no leading separator, so two menus give "m1\t\t,m2"
					// inside ColMenu.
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
			// Any exception, including a JSON error from toJSON, is turned into a JspException
			// that keeps its message and cause.
			throw new JspException(ex.getMessage(), ex);
		}
	}

	public String toJSON() throws Exception
	{
		// The superclass output is parsed back into an object so that keys can be added. A key set
		// below replaces one of the same name, and a null value leaves the key out.
		String jsonStr = super.toJSON();

		JSONObject jsonObject = new JSONObject(jsonStr);

		jsonObject.put("fillMapping", fillMapping);
		jsonObject.put("jsAfterFill", jsAfterFill);
		jsonObject.put("ddgridDataName", ddgridDataName);
		jsonObject.put("visiableColNames", visiableColNames);
		jsonObject.put("searchableColNames", searchableColNames);
		jsonObject.put("widthConfig", widthConfig);
		jsonObject.put("patentId", patentId);
		jsonObject.put("tabFn", tabFn);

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
	 * The width string is parsed as an int. A null or non-numeric width raises
	 * NumberFormatException, which is unchecked, rather than JspException.
	 */
	public int getWidth() throws JspException
	{
		return Integer.parseInt(super.width);
	}

	public boolean getRequired() throws JspException
	{
		return super.required;
	}

	public String getFillMapping()
	{
		return fillMapping;
	}

	public void setFillMapping(String fillMapping)
	{
		this.fillMapping = fillMapping;
	}

	public String getJsAfterFill()
	{
		return jsAfterFill;
	}

	public void setJsAfterFill(String jsAfterFill)
	{
		this.jsAfterFill = jsAfterFill;
	}

	public String getDdgridDataName()
	{
		return ddgridDataName;
	}

	public void setDdgridDataName(String ddgridDataName)
	{
		this.ddgridDataName = ddgridDataName;
	}

	public String getVisiableColNames()
	{
		return visiableColNames;
	}

	public void setVisiableColNames(String visiableColNames)
	{
		this.visiableColNames = visiableColNames;
	}

	public String getSearchableColNames()
	{
		return searchableColNames;
	}

	public void setSearchableColNames(String searchableColNames)
	{
		this.searchableColNames = searchableColNames;
	}

	public String getWidthConfig()
	{
		return widthConfig;
	}

	public void setWidthConfig(String widthConfig)
	{
		this.widthConfig = widthConfig;
	}

	public String getPatentId()
	{
		return patentId;
	}

	public void setPatentId(String patentId)
	{
		this.patentId = patentId;
	}

	public String getTabFn()
	{
		return tabFn;
	}

	public void setTabFn(String tabFn)
	{
		this.tabFn = tabFn;
	}
}
