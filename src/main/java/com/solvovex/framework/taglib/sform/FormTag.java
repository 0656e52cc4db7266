/*
 * JSP tag for an sform. doStartTag resolves defaults (id, name, margins, minimum width) and
 * creates the FormTagImpl that child tags add themselves to while the body runs. doEndTag copies
 * the attributes into that impl and hands it to the enclosing STagI parent. Under the ext theme it
 * first turns a leading form title into a surrounding fieldset with a legend and replaces the
 * other titles with line breaks. release resets the attributes so a reused tag instance starts
 * from the defaults.
 */
package com.solvovex.framework.taglib.sform;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.FieldSet.FieldSetTag;
import com.solvovex.framework.taglib.FieldSet.FieldSetTagImpl;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.taglib.sform.widgets.FormTitleTagImpl;
import com.solvovex.framework.taglib.sform.widgets.NextLineTagImpl;
import com.solvovex.framework.taglib.tab.TabPageTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * <p>描述：表单（SFORM）类，继承了BodyTagSupport，并且，它还实现了STagI接口。<br>
 * 
 * 在内部，表格体的实现均由FormTagImpl处理，FormTag是传递标签数据，所有的显示实现均由FormTagImpl实现， FormTagImpl中的属性及其含义与FormTag标签中的说明是完全一致的.<br>
 * 
 * @see com.solvovex.framework.taglib.STagI
 * @see com.solvovex.framework.taglib.sform.FormTagImpl
 * 
 */
public class FormTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private String dataSource = null;
	@BizSceneTagAttr
	private String action = null;
	@BizSceneTagAttr
	private int colCount = 6;
	@BizSceneTagAttr
	private boolean hidden = false;
	@BizSceneTagAttr
	private int margin = 0;
	/**
	 * A value of -1 means unset, and doStartTag then takes the value of margin instead; the other
	 * three sides work the same way.
	 */
	@BizSceneTagAttr
	private int marginTop = -1;
	@BizSceneTagAttr
	private int marginRight = 10;
	@BizSceneTagAttr
	private int marginBottom = -1;
	@BizSceneTagAttr
	private int marginLeft = 10;
	/**
	 * Generated on each start tag. It also serves as the name when none is given.
	 */
	private String domID = null;
	// 把本Tag生成的实际工作交给FormTagImpl，标签本身不做任何与实现相关的工作。
	private FormTagImpl impl = null;
	/**
	 * A value of -1 means unset and becomes 150 in doStartTag.
	 */
	@BizSceneTagAttr
	private int minWidth = -1;
	private boolean expandable = true;
	private String widthScale = "1:2";

	public FormTag()
	{
		super();

	}

	/**
	 * 描述：在标签开始，进行实例化impl操作，并在impl中设置部分属性。<br>
	 * 
	 * @return 标签返回值
	 * @throws JspException
	 */
	public int doStartTag() throws JspException
	{
		// A fresh UUID on each start tag gives every rendering its own id, prefixed with
		// __dw_sform_form_.
		domID = FormConstants.DOMID_PREFIX + "form_" + StringUtil.getUUID();
		if (name == null || "".equals(name))
		{
			name = domID;
		}
		if ("".equals(widthScale) || null == widthScale)
		{
			widthScale = "1:2";
		}
		// The impl must exist before the body runs, because child tags add themselves through
		// addChild, which forwards to it.
		impl = new FormTagImpl();

		// Each side left at -1 takes margin, or 0 if margin is also -1. With the defaults, top and
		// bottom become margin (0) while left and right keep 10. For example, margin=5 gives top
		// 5, bottom 5, left 10 and right 10.
		if (marginTop == -1)
		{
			if (margin == -1)
			{
				marginTop = 0;
			}
			else
			{
				marginTop = margin;
			}
		}

		if (marginRight == -1)
		{
			if (margin == -1)
			{
				marginRight = 0;
			}
			else
			{
				marginRight = margin;
			}
		}

		if (marginBottom == -1)
		{
			if (margin == -1)
			{
				marginBottom = 0;
			}
			else
			{
				marginBottom = margin;
			}
		}

		if (marginLeft == -1)
		{
			if (margin == -1)
			{
				marginLeft = 0;
			}
			else
			{
				marginLeft = margin;
			}
		}

		// This check runs after resolution, so a negative margin copied into a side also fails,
		// e.g. margin=-3 with marginTop unset.
		if ((marginLeft < 0) || (marginTop < 0) || (marginRight < 0) || (marginBottom < 0))
		{
			throw new JspException(
					"对名为【" + name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}

		if (minWidth == -1)
		{
			minWidth = 150;
		}

		// The body is processed directly without buffering, letting child tags register with impl
		// before doEndTag.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * 描述：做最后标签生命周期处理，在此把属性值传递给FormTagImpl进行业务实现逻辑操作。<br>
	 * 这其中调用了FormTagImpl中的属性设置操作+属性设置以及与其他相关组件建立关系的操作，最后调用parent的属性调整操作（addChild或者其他）。
	 */
	public int doEndTag() throws JspException
	{
		try
		{
			impl.setAction(this.action);
			impl.setColCount(this.colCount);
			impl.setDataSource(this.dataSource);
			impl.setDomID(this.domID);
			impl.setMarginBottom(this.marginBottom);
			impl.setMarginLeft(this.marginLeft);
			impl.setMarginRight(this.marginRight);
			impl.setMarginTop(this.marginTop);
			impl.setName(this.name);
			impl.setMinWidth(minWidth);
			// findAttribute searches the page, request, session and application scopes in that
			// order. If nothing is found, or the value found is not a DataStore, the data is set
			// to null.
			if ((dataSource != null) && (!"".equals(dataSource)))
			{
				DataStore vds = null;
				Object o = pageContext.findAttribute(dataSource);
				if (o instanceof DataStore)
				{
					vds = (DataStore) o;
				}
				impl.setData(vds);
			}
			impl.setHidden(this.hidden);
			// Hidden forms get a fixed width and height of zero so they take no space.
			if (hidden)
			{
				impl.setHeightMode(0);// vblank
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);// hblank
				impl.setFixContentWidth(0);
			}
			else
			{
				impl.setHeightMode(1);// vstretch
				impl.setWidthMode(2);// width stretch
			}
			impl.setTagType(1);
			impl.attachBizSceneTagInfo(this);

			// A null parent means the form is outside any enclosing tag. A parent that is not an
			// STagI fails the cast, and the catch block below reports it.
			STagI parent = (STagI) this.getParent();
			if (parent == null)
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			// The default theme adds the form as it is. With a theme value other than default or
			// ext, the impl is not added to the parent here.
			if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
			{
				parent.addChild(impl);
			}
			else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
			{
				// 当前Form第一个可用子项，默认设定为null。
				SImpl firstChild = null;
				// 检索子项中第一个非隐藏的项作为form的第一个可用子项，如果所有子项均为隐藏，则保持为null。
				for (int i = 0; i < impl.getChildren().size(); i++)
				{
					// Hidden children are skipped, so a title placed after hidden fields still
					// counts as first. A title found this way is removed from the children but
					// kept in firstChild for the legend.
					if (impl.getChildren().get(i).isHidden())
					{
						continue;
					}
					firstChild = impl.getChildren().get(i);
					// 如果第一个子项为formtitle即表单标题那么移除该表单标题。
					if (firstChild instanceof FormTitleTagImpl)
					{
						impl.getChildren().remove(i);
					}
					break;
				}
				// 向上查找最近的FieldSet、Panel或Body标签，取其层级作为parentLevel
				int parentLevel = 0;
				// These ancestor searches run only when the first visible child is a title;
				// otherwise parentLevel stays 0.
				Tag pTag = this.getParent();
				while (pTag != null && firstChild != null && firstChild instanceof FormTitleTagImpl)
				{
					if (pTag instanceof FieldSetTag)
					{
						parentLevel = ((FieldSetTag) pTag).getLevel();
						break;
					}
					else if (pTag instanceof PanelTag)
					{
						parentLevel = ((PanelTag) pTag).getLevel();
						break;
					}
					else if (pTag instanceof BodyTag)
					{
						parentLevel = ((BodyTag) pTag).getLevel();
						break;
					}
					pTag = pTag.getParent();
				}
				// 防止有的会话的根为TAB标签
				pTag = this.getParent();
				// If no FieldSet, Panel or Body level was found, a TabPageTag ancestor counts as
				// level 1, so the fieldset below gets level 2.
				if (parentLevel == 0)
				{
					while (pTag != null && firstChild != null && firstChild instanceof FormTitleTagImpl)
					{
						if (pTag instanceof TabPageTag)
						{
							parentLevel = 1;
							break;
						}
						pTag = pTag.getParent();
					}
				}

				// 如果第一个子项为formTitle表单标题，且父级层级不为2
				if (firstChild instanceof FormTitleTagImpl && parentLevel != 2)
				{
					// 把formTitle 标签显示成 带有Legend的Fieldset
					String labelValue = ((FormTitleTagImpl) firstChild).getValue();
					// 将其余的formtitle替换为换行
					for (int i = 0; i < impl.getChildren().size(); i++)
					{
						// Later titles become line breaks, since only the first one is shown as
						// the legend.
						if (impl.getChildren().get(i) instanceof FormTitleTagImpl)
						{// 将表单标题设置为换行，用于下方新创建的表单对象的第一个子项。
							NextLineTagImpl nextLine = new NextLineTagImpl();
							impl.getChildren().set(i, nextLine);
						}
					}
					// The wrapper sits one level below its container: a form directly in a level-1
					// panel yields a level-2 fieldset. It has border width 1 and margins of 10 on
					// all sides, and the title text becomes its legend.
					FieldSetTagImpl fieldSetImpl = new FieldSetTagImpl();
					String fieldSetImplDomID = "dw_fieldSet_" + StringUtil.getUUID();
					fieldSetImpl.setBorderLeft(1);
					fieldSetImpl.setBorderRight(1);
					fieldSetImpl.setBorderTop(1);
					fieldSetImpl.setBorderBottom(1);
					fieldSetImpl.setName(fieldSetImplDomID);
					fieldSetImpl.setDomID(fieldSetImplDomID);
					fieldSetImpl.setMarginBottom(10);
					fieldSetImpl.setMarginLeft(10);
					fieldSetImpl.setMarginRight(10);
					fieldSetImpl.setMarginTop(10);
					fieldSetImpl.setHidden(this.hidden);
					fieldSetImpl.setExpandable(this.expandable);
					fieldSetImpl.setLevel(parentLevel + 1);
					fieldSetImpl.setLabelValue(labelValue);
					fieldSetImpl.setMinHeight(62);
					fieldSetImpl.setHasTag(false);
					if (hidden)
					{
						fieldSetImpl.setHeightMode(0);// vblank
						fieldSetImpl.setFixContentHeight(0);
						fieldSetImpl.setWidthMode(0);// hblank
						fieldSetImpl.setFixContentWidth(0);
					}
					else
					{
						fieldSetImpl.setHeightMode(1);// vstretch
						fieldSetImpl.setWidthMode(2);// width stretch
					}
					// Only a direct TabPageTag parent removes the side margins.
					if (this.getParent() instanceof TabPageTag)
					{
						fieldSetImpl.setMarginLeft(0);
						fieldSetImpl.setMarginRight(0);
					}
					fieldSetImpl.setTagType(6);
					// The form goes inside the fieldset, and only the fieldset is attached to the
					// parent.
					fieldSetImpl.addChild(impl);
					parent.addChild(fieldSetImpl);
				}
				else
				// 没有作为标题处理的formTitle，EXT中 表单需要显示为换行的方式
				{
					// This branch runs when the first visible child is not a title, or when it is
					// a title and parentLevel is 2. In the second case the title was already
					// removed above and is not shown.
					for (int i = 0; i < impl.getChildren().size(); i++)
					{
						if (impl.getChildren().get(i) instanceof FormTitleTagImpl)
						{// 将表单标题设置为换行。
							NextLineTagImpl nextLine = new NextLineTagImpl();
							impl.getChildren().set(i, nextLine);
						}
					}
					parent.addChild(impl);
				}
			}

			// 销毁标签
			this.release();
			// release has already reset the attributes and cleared impl; the impl now lives only
			// among the parent's children.
			return super.doEndTag();
		}
		catch (Exception ex)
		{
			// Any failure, including a missing parent or a failed cast, goes to the page handler
			// first and is then rethrown wrapped in a JspException.
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}

	/**
	 * Restores every attribute to its field default so a reused tag instance carries no values
	 * from a previous use. It also drops impl, so addChild cannot work until the next doStartTag.
	 */
	@Override
	public void release()
	{
		this.name = null;
		this.dataSource = null;
		this.action = null;
		this.colCount = 6;
		this.marginLeft = 10;
		this.marginRight = 15;
		this.domID = null;
		this.impl = null;
		this.hidden = false;
		this.margin = 0;
		this.marginTop = -1;
		this.marginRight = 10;
		this.marginBottom = -1;
		this.marginLeft = 10;
		this.minWidth = -1;
		this.expandable = true;
		widthScale = "1:2";
	}

	/**
	 * Called by child tags during the body. It forwards to impl, which exists only between
	 * doStartTag and the release in doEndTag.
	 */
	public void addChild(SImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<SImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @param dataSource
	 *            The dataSource to set.
	 */
	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * @param action
	 *            The action to set.
	 */
	public void setAction(String action)
	{
		this.action = action;
	}

	/**
	 * @param colCount
	 *            The colCount to set.
	 */
	public void setColCount(int colCount)
	{
		this.colCount = colCount;
	}

	/**
	 * @return Returns the colCount.
	 */
	public int getColCount()
	{
		return colCount;
	}

	/**
	 * @return Returns the dataSource.
	 */
	public String getDataSource()
	{
		return dataSource;
	}

	/**
	 * @param hidden
	 *            The hidden to set.
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setMarginTop(int marginTop)
	{
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight)
	{
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom)
	{
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft)
	{
		this.marginLeft = marginLeft;
	}

	public void setMargin(int margin)
	{
		this.margin = margin;
	}

	public void setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
	}

	public int getMinWidth()
	{
		return minWidth;
	}

	public boolean isExpandable()
	{
		return expandable;
	}

	public void setExpandable(boolean expandable)
	{
		this.expandable = expandable;
	}

	public String getWidthScale()
	{
		return widthScale;
	}

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

}
