/*
 * JSP tag handler for a grid column edited through a dropdown grid. doStartTag creates a new
 * GridDropdownGridTagImpl, rejects a missing name and resolves head through LabelValueUtil. The
 * body is then evaluated, and addPopMenu calls during it go to that impl, so the impl must exist
 * before the body runs. doEndTag copies every attribute onto the impl, registers it with the
 * enclosing GridColumnsTag, and calls release so the next use of this handler starts from the
 * defaults.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

public class GridDropdownGridTag extends GridTextElement
{

	private static final long serialVersionUID = 1L;
	private String fillMapping = null; // DropdownGrid填充数据的字段映射
	private String jsAfterFill = null; // gridDropdownGrid选择行填充数据后执行的事件

	private String ddgridDataName = null; // 取gridDropdownGrid数据集的一个名字
	private String visiableColNames = ""; // gridDropdownGrid显示列名字
	private String searchableColNames = ""; // gridDropdownGrid是否使用输入框的内容进行查询
	private String widthConfig = ""; // gridDropdownGrid显示列的宽度
	private String patentId = "";

	private String tabFn;
	private GridDropdownGridTagImpl impl = null;

	public GridDropdownGridTag()
	{
		super();
		tabFn = null;
	}

	public int doStartTag() throws JspException
	{

		try
		{
			impl = new GridDropdownGridTagImpl();

			// The JspException thrown here is caught by the catch below and wrapped again under
			// the message "doStartTag".
			if (name == null || "".equals(name))
			{
				throw new JspException("GridDropdown标签的name属性不能为空，请检查!");
			}

			// A null head becomes "" so the label lookup always receives a string.
			if (head == null)
			{
				head = "";
			}

			// 处理头标签
			head = LabelValueUtil.getLabelValue(head);

		} catch (Exception ex)
		{
			throw new JspException("doStartTag", ex);
		}

		// Including the body lets nested content call addPopMenu while impl is set. impl is null
		// before doStartTag and again after release.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * impl must already exist, so this depends on doStartTag having run on the same handler first.
	 */
	public int doEndTag() throws JspException
	{
		impl.setBodyAlign(bodyAlign);
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setName(name);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setBodyBold(bodyBold);
		impl.setBodyFontColor(bodyFontColor);
		impl.setBodyOblique(bodyOblique);
		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);
		impl.setBatchSet(batchSet);
		impl.setActionAfterBatchSet(actionAfterBatchSet);
		impl.setFillMapping(fillMapping);
		impl.setJsAfterFill(jsAfterFill);
		impl.setDdgridDataName(ddgridDataName);
		impl.setVisiableColNames(visiableColNames);
		impl.setSearchableColNames(searchableColNames);
		impl.setWidthConfig(widthConfig);
		impl.setPatentId(patentId);
		impl.setTabFn(tabFn);
		
		// Without a GridColumnsTag parent the impl is fully populated but never registered, and an
		// exception is raised instead.
		if (getParent() instanceof GridColumnsTag)
		{
			GridColumnsTag gt = (GridColumnsTag) getParent();
			gt.addColumn(impl);

			// The parent keeps its reference to impl with the copied values. release only clears
			// this handler's fields, including its own impl reference, before the superclass end
			// processing runs.
			this.release();
			return super.doEndTag();
		} else
		{
			throw new JspException("名称为【" + name + "】的【gridTextInput】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}

	}

	public void addPopMenu(GridPopMenuI popMenu)
	{
		impl.addPopMenu(popMenu);
	}

	/**
	 * Restores the same defaults as the field initializers and the constructor, so attributes from
	 * a previous use cannot leak into the next tag.
	 */
	public void release()
	{
		super.release();
		fillMapping = null; // DropdownGrid填充数据的字段映射
		jsAfterFill = null; // gridDropdownGrid选择行填充数据后执行的事件

		ddgridDataName = null; // 取gridDropdownGrid数据集的一个名字
		visiableColNames = ""; // gridDropdownGrid显示列名字
		searchableColNames = ""; // gridDropdownGrid是否使用输入框的内容进行查询
		widthConfig = ""; // gridDropdownGrid显示列的宽度
		patentId = "";

		impl = null;
		tabFn = null;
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
