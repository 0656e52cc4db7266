/*
 * JSP tag handler for a grid column shown as a code-list dropdown. doStartTag creates a
 * GridDropdownTagImpl, validates name and actionAfterBatchSet, and defaults head and tailAlign. It
 * may take customVal from the session user, then loads the option map and cascade map. doEndTag
 * copies everything onto the impl, registers it with the enclosing GridColumnsTag, and attaches
 * bizScene info read from this tag before release resets it.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.CustomApplicationUtil;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class GridDropdownTag extends GridSelectElement
{
	private static final long serialVersionUID = 1L;
	/**
	 * The pop-up box size defaults to 476 by 400. Both the constructor and release restore these
	 * values.
	 */
	private int selectBoxWidth;
	private int selectBoxHeight;
	private GridDropdownTagImpl impl = null;

	public GridDropdownTag()
	{
		super();
		this.selectBoxWidth = 476;
		this.selectBoxHeight = 400;
	}

	public int doStartTag() throws JspException
	{

		try
		{
			
			impl = new GridDropdownTagImpl();
			
			if (name == null || "".equals(name))
			{
				throw new JspException("GridDropdown标签的name属性不能为空，请检查!");
			}

			if (head == null)
			{
				head = "";
			}

			// When no tail alignment is given, the tail follows the body alignment.
			if (tailAlign == null)
			{
				tailAlign = bodyAlign;
			}

			// 是否添加客户化查询过滤条件
			if (CustomApplicationUtil.isCustomValid())
			{
				// 是否有客户化参数定义
				if (customVal == null || "".equalsIgnoreCase(customVal))
				{
					// This is reached only in custom mode with no customVal attribute. A non-empty
					// "customVal" stored on the session user then becomes the value.
					HttpServletRequest request = (HttpServletRequest) pageContext
							.getRequest();
					CurrentUser user = SessionUtil.getUser(request);
					if (user != null && user.getValue("customVal") != null
							&& !"".equalsIgnoreCase((String) user.getValue("customVal")))
					{
						customVal = (String) user.getValue("customVal");
					}
				}
			}

			try
			{
				// The first non-empty source wins: code, then dsCode, then arrayCode. If all three
				// are empty, codeMap keeps whatever value it already had.
				if (code != null && !"".equals(code))
				{
					codeMap = getDataSourceByCode();
				} else if (dsCode != null && !"".equals(dsCode))
				{
					codeMap = getDataSourceByDsCode();
				} else if (arrayCode != null && !"".equals(arrayCode))
				{
					codeMap = getDataSourceByArrayCode();
				}

				// The attribute must be a bare function name, so "refresh" passes and "refresh()"
				// is rejected.
				if (actionAfterBatchSet != null
						&& actionAfterBatchSet.indexOf("(") != -1)
				{
					throw new JspException(
							"gridDropdown标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
				}
			} catch (Exception e)
			{
				// The error is first passed to JspExceptionHandler with the page context, then
				// rethrown, and the outer catch wraps it once more.
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("解析标签时出现异常" + e.getMessage());
			}

			// Cascade data is loaded outside the inner try, so its failures skip
			// JspExceptionHandler and are only wrapped by the outer catch.
			cascadeCodeMap = getCascadeCodeMap();

			// 处理头标签
			head = LabelValueUtil.getLabelValue(head);

		} catch (Exception ex)
		{
			throw new JspException("doStartTag", ex);
		}

		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setAlign(bodyAlign);
		impl.setArrayCode(arrayCode);
		impl.setCascadeDataSource(cascadeDataSource);
		impl.setCascadeDependOnTagName(cascadeDependOnTagName);
		impl.setCode(code);
		impl.setDsCode(dsCode);
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setName(name);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setActionAfterBatchSet(actionAfterBatchSet);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setPrefix(prefix);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setCodeMap(codeMap);
		impl.setCascadeCodeMap(cascadeCodeMap);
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
		impl.setSelectBoxWidth(selectBoxWidth);
		impl.setSelectBoxHeight(selectBoxHeight);
		
		if (getParent() instanceof GridColumnsTag)
		{
			GridColumnsTag gt = (GridColumnsTag) getParent();
			gt.addColumn(impl);
			
			// attachBizSceneTagInfo reads this tag's attributes, so it must run before release
			// clears them.
			impl.attachBizSceneTagInfo(this);
			this.release();
			return super.doEndTag();
		} else
		{
			throw new JspException("名称为【" + name + "】的【gridDropdown】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}

	}

	public void addPopMenu(GridPopMenuI popMenu)
	{
		impl.addPopMenu(popMenu);
	}

	public void setSelectBoxWidth(int selectBoxWidth)
	{
		this.selectBoxWidth = selectBoxWidth;
	}

	public void setSelectBoxHeight(int selectBoxHeight)
	{
		this.selectBoxHeight = selectBoxHeight;
	}

	/**
	 * Clears the impl reference so addPopMenu cannot reach a column that is already registered.
	 * The box size returns to 476 by 400.
	 */
	public void release()
	{
		super.release();
		impl = null;
		selectBoxWidth = 476;
		selectBoxHeight = 400;
	}
}
