/*
 * Base of the render-model tree behind MUI tags: each node holds box-model sizes and layout modes,
 * links to its parent and children, and emits HTML and JS through subclass methods. Layout runs in
 * two top-down passes, handleWidth and then handleHeight, starting at the root with its box size.
 * Each pass stores the node's box size and hands sizes to children by tagType, asking them for
 * getNeedBoxWidth or getNeedBoxHeight, which recurse into children or call the subclass's
 * calculateWidth or calculateHeight. toJSON exports the resulting sizes for the front end.
 */
package com.solvovex.muif.taglib;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>描述：MUI标签实现类的父类
 * MUI标签（Tag）只负责收集属性，标签实现类（Impl）负责布局计算和页面展现。
 * 标签在doStartTag中创建实现类，在doEndTag中把实现类通过addChild加到外层标签的实现类中，
 * 顶层Body标签对整棵实现类树做宽度、高度计算，再生成HTML与JS。
 *
 * 盒子模型：盒子宽度 = 外边距 + 边框 + 内边距 + 内容宽度（高度同理）。
 * 宽度/高度模式：0 固定（fixContentWidth/fixContentHeight），1 按需（calculateWidth/calculateHeight），2 填充。
 * 标签类型：0 纵向容器（子元素上下排列），1 自身计算内容的标签，2 横向容器（子元素左右排列），4 页签容器（子元素叠放，各占满）。
 * 显示类型：0 行内（inline-block），1 块（默认）。
 * </pre>
 */
public abstract class MUISImpl
{
	/**
	 * Set only by the parent's addChild; stays null for the root.
	 */
	private MUISImpl parent = null;

	private List<MUISImpl> children = new ArrayList<MUISImpl>();

	private int marginTop = 0;
	private int marginRight = 0;
	private int marginBottom = 0;
	private int marginLeft = 0;

	private int borderTop = 0;
	private int borderRight = 0;
	private int borderBottom = 0;
	private int borderLeft = 0;

	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	private int paddingLeft = 0;

	/**
	 * By default width fills the space given and height follows the content.
	 */
	private int widthMode = 2;
	private int heightMode = 1;

	private int fixContentWidth = 0;
	private int fixContentHeight = 0;

	private int minWidth = 0;
	private int minHeight = 0;

	/**
	 * Results of layout, written by handleWidth and handleHeight; zero until those run.
	 */
	private int boxWidth = 0;
	private int boxHeight = 0;

	//分配给子元素的宽度
	private int dispatchWidth = 0;

	private boolean hidden = false;

	private int displayType = 1;

	/**
	 * Any value other than 0, 2 or 4 makes the height calculation treat the tag as sizing its own
	 * content.
	 */
	private int tagType = MUISTagConstants.NOT_SETTED;

	//业务场景还原信息
	private JSONObject bizSceneTagInfo = null;

	public abstract void init() throws JspException;

	public abstract String genHTML() throws JspException;

	public abstract String genJS() throws JspException;

	/**
	 * 按需模式下标签自身需要的高度
	 */
	public abstract int calculateHeight() throws JspException;

	/**
	 * 按需模式下标签自身需要的宽度
	 */
	public abstract int calculateWidth() throws JspException;

	/**
	 * 添加页面初始化完成后执行的JS片段，一般交给父元素，最终由顶层Body输出
	 */
	public abstract void addAfterInitJS(String afterInitJS) throws JspException;

	/**
	 * 布局属性转成JSON，子类在此基础上追加自己的属性
	 */
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("boxWidth", boxWidth);
			jsonObject.put("boxHeight", boxHeight);
			// Content sizes are box sizes minus margins, borders and paddings, so these values
			// mean something only after layout.
			jsonObject.put("contentWidth", getContentWidth());
			jsonObject.put("contentHeight", getContentHeight());
			jsonObject.put("marginTop", marginTop);
			jsonObject.put("marginRight", marginRight);
			jsonObject.put("marginBottom", marginBottom);
			jsonObject.put("marginLeft", marginLeft);
			jsonObject.put("widthMode", widthMode);
			jsonObject.put("heightMode", heightMode);
			jsonObject.put("hidden", hidden);
			jsonObject.put("tagType", tagType);
			jsonObject.put("displayType", displayType);
			if (bizSceneTagInfo != null)
			{
				jsonObject.put("bizSceneTagInfo", bizSceneTagInfo);
			}
			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void addChild(MUISImpl child)
	{
		// Overwrites the child's parent link; adding the same child twice lists it twice.
		child.parent = this;
		children.add(child);
	}

	public List<MUISImpl> getChildren()
	{
		// Returns the live list, so a caller that modifies it changes the tree directly.
		return children;
	}

	public MUISImpl getParent()
	{
		return parent;
	}

	/**
	 * 将标签中标注了@BizSceneTagAttr的属性附加到实现类，供业务场景还原使用
	 */
	public void attachBizSceneTagInfo(Tag tag)
	{
		try
		{
			JSONObject attrs = new JSONObject();
			Class<?> clazz = tag.getClass();
			// Walks from the tag's own class up to Object so inherited annotated fields count too;
			// a superclass field with the same name as a subclass field is put later and replaces
			// the subclass value.
			while (clazz != Object.class)
			{
				for (Field field : clazz.getDeclaredFields())
				{
					if (field.getAnnotation(BizSceneTagAttr.class) != null)
					{
						// Needed to read private tag fields.
						field.setAccessible(true);
						attrs.put(field.getName(), field.get(tag));
					}
				}
				clazz = clazz.getSuperclass();
			}
			JSONObject info = new JSONObject();
			info.put("bizSceneTagName", tag.getClass().getName());
			info.put("bizSceneTagAttrs", attrs);
			this.bizSceneTagInfo = info;
		} catch (Exception e)
		{
			// Any exception from reflection or JSON drops the whole info, so toJSON then leaves
			// out bizSceneTagInfo.
			this.bizSceneTagInfo = null;
		}
	}

	// ------------------------------------------------------------ 布局计算

	private int getHorizontalExtra()
	{
		return marginLeft + marginRight + borderLeft + borderRight + paddingLeft + paddingRight;
	}

	private int getVerticalExtra()
	{
		return marginTop + marginBottom + borderTop + borderBottom + paddingTop + paddingBottom;
	}

	/**
	 * 标签需要的盒子宽度：隐藏为0，固定模式取固定内容宽度，其它取按需宽度与最小宽度中的大者。
	 */
	public int getNeedBoxWidth() throws JspException
	{
		if (hidden)
			return 0;
		if (widthMode == 0)
			return fixContentWidth + getHorizontalExtra();
		// Fill mode (2) also comes here, so a filling tag's needed width is its content-based
		// width. Example: calculateWidth 80, minWidth 100, margins 5 and 5, borders 1 and 1,
		// paddings 4 and 4 give 100 + 20 = 120.
		int need = calculateWidth();
		return (need > minWidth ? need : minWidth) + getHorizontalExtra();
	}

	/**
	 * 标签需要的盒子高度：隐藏为0，固定模式取固定内容高度，填充模式取最小高度，
	 * 按需模式下纵向容器取子元素之和，横向及页签容器取子元素最大值，其它标签取calculateHeight。
	 */
	public int getNeedBoxHeight() throws JspException
	{
		if (hidden)
			return 0;
		if (heightMode == 0)
			return fixContentHeight + getVerticalExtra();
		// In fill mode (2) need stays 0, so the result is minHeight plus the vertical extras.
		int need = 0;
		if (heightMode == 1)
		{
			if (tagType == 0)
			{
				// Children stack, so their heights add up; hidden children add 0.
				for (MUISImpl child : children)
					need += child.getNeedBoxHeight();
			} else if (tagType == 2 || tagType == 4)
			{
				for (MUISImpl child : children)
				{
					// Side-by-side and tab children share the same rows, so the tallest one
					// decides.
					int childNeed = child.getNeedBoxHeight();
					need = childNeed > need ? childNeed : need;
				}
			} else
			{
				need = calculateHeight();
			}
		}
		return (need > minHeight ? need : minHeight) + getVerticalExtra();
	}

	/**
	 * 按分配到的盒子宽度计算本标签及其子元素的宽度（自上而下）
	 * @param boxWidth 分配给标签的盒子宽度
	 */
	public void handleWidth(int boxWidth) throws JspException
	{
		setBoxWidth(boxWidth);
		// Stored because subclasses read it later, as MUIFormTagImpl.calculateHeight does, which
		// is why handleHeight must follow handleWidth.
		setDispatchWidth(getContentWidth());
		if (tagType == 2)
		{
			// 横向排列：固定与按需子元素先取所需宽度，余下宽度平分给填充子元素
			List<MUISImpl> fillTags = new ArrayList<MUISImpl>();
			int widthRemain = dispatchWidth;
			for (MUISImpl child : children)
			{
				if (child.isHidden())
				{
					child.handleWidth(0);
				} else if (child.getWidthMode() == 2)
				{
					fillTags.add(child);
					// A fill child first reserves only its minimum width plus its extras; the rest
					// is shared out below.
					widthRemain -= child.getMinWidth() + child.getHorizontalExtra();
				} else
				{
					int need = child.getNeedBoxWidth();
					child.handleWidth(need);
					widthRemain -= need;
				}
			}
			// Example: dispatchWidth 600, one fixed child needing 200 and two fill children with
			// minWidth 50 and extras 10 leave 600 - 200 - 60 - 60 = 280, so each fill child gets
			// 60 + 140 = 200. Integer division drops any remainder, and when nothing remains the
			// fill children get just their minimum.
			int divideWidth = (widthRemain > 0 && fillTags.size() > 0) ? widthRemain / fillTags.size() : 0;
			for (MUISImpl child : fillTags)
			{
				child.handleWidth(child.getMinWidth() + child.getHorizontalExtra() + divideWidth);
			}
		} else
		{
			// In vertical, tab and self-sizing tags a filling child spans the whole content width
			// and any other child gets its needed width.
			for (MUISImpl child : children)
			{
				if (child.isHidden())
					child.handleWidth(0);
				else if (child.getWidthMode() == 2)
					child.handleWidth(dispatchWidth);
				else
					child.handleWidth(child.getNeedBoxWidth());
			}
		}
	}

	/**
	 * 按分配到的盒子高度计算本标签及其子元素的高度（自上而下），须在handleWidth之后调用。
	 * 标签类型1的标签自行排列子元素，不再向下分配。
	 * @param boxHeight 分配给标签的盒子高度
	 */
	public void handleHeight(int boxHeight) throws JspException
	{
		setBoxHeight(boxHeight);
		int contentHeight = getContentHeight();
		if (tagType == 0)
		{
			// 纵向排列：固定与按需子元素先取所需高度，余下高度平分给填充子元素
			List<MUISImpl> fillTags = new ArrayList<MUISImpl>();
			int heightRemain = contentHeight;
			for (MUISImpl child : children)
			{
				if (child.isHidden())
				{
					child.handleHeight(0);
				} else if (child.getHeightMode() == 2)
				{
					fillTags.add(child);
					// For a fill child getNeedBoxHeight is its minHeight plus vertical extras, so
					// this reserves that minimum.
					heightRemain -= child.getNeedBoxHeight();
				} else
				{
					int need = child.getNeedBoxHeight();
					child.handleHeight(need);
					heightRemain -= need;
				}
			}
			// Same sharing as for width: content height 500, fixed children needing 300 and two
			// fill children needing 40 each leave 120, so each fill child gets 40 + 60 = 100.
			int divideHeight = (heightRemain > 0 && fillTags.size() > 0) ? heightRemain / fillTags.size() : 0;
			for (MUISImpl child : fillTags)
			{
				child.handleHeight(child.getNeedBoxHeight() + divideHeight);
			}
		} else if (tagType == 2 || tagType == 4)
		{
			// Children sit side by side or stack as tabs, so a filling child takes the whole
			// content height.
			for (MUISImpl child : children)
			{
				if (child.isHidden())
					child.handleHeight(0);
				else if (child.getHeightMode() == 2)
					child.handleHeight(contentHeight);
				else
					child.handleHeight(child.getNeedBoxHeight());
			}
		}
	}

	public int getContentWidth()
	{
		// Clamped at 0, so a hidden tag with box width 0 but margins of 10 reports 0, not -10.
		int width = boxWidth - getHorizontalExtra();
		return width > 0 ? width : 0;
	}

	public int getContentHeight()
	{
		int height = boxHeight - getVerticalExtra();
		return height > 0 ? height : 0;
	}

	// ------------------------------------------------------------ 属性

	public int getMarginTop() { return marginTop; }
	public void setMarginTop(int marginTop) { this.marginTop = marginTop; }
	public int getMarginRight() { return marginRight; }
	public void setMarginRight(int marginRight) { this.marginRight = marginRight; }
	public int getMarginBottom() { return marginBottom; }
	public void setMarginBottom(int marginBottom) { this.marginBottom = marginBottom; }
	public int getMarginLeft() { return marginLeft; }
	public void setMarginLeft(int marginLeft) { this.marginLeft = marginLeft; }

	public int getBorderTop() { return borderTop; }
	public void setBorderTop(int borderTop) { this.borderTop = borderTop; }
	public int getBorderRight() { return borderRight; }
	public void setBorderRight(int borderRight) { this.borderRight = borderRight; }
	public int getBorderBottom() { return borderBottom; }
	public void setBorderBottom(int borderBottom) { this.borderBottom = borderBottom; }
	public int getBorderLeft() { return borderLeft; }
	public void setBorderLeft(int borderLeft) { this.borderLeft = borderLeft; }

	public int getPaddingTop() { return paddingTop; }
	public void setPaddingTop(int paddingTop) { this.paddingTop = paddingTop; }
	public int getPaddingRight() { return paddingRight; }
	public void setPaddingRight(int paddingRight) { this.paddingRight = paddingRight; }
	public int getPaddingBottom() { return paddingBottom; }
	public void setPaddingBottom(int paddingBottom) { this.paddingBottom = paddingBottom; }
	public int getPaddingLeft() { return paddingLeft; }
	public void setPaddingLeft(int paddingLeft) { this.paddingLeft = paddingLeft; }

	public int getWidthMode() { return widthMode; }
	public void setWidthMode(int widthMode) { this.widthMode = widthMode; }
	public int getHeightMode() { return heightMode; }
	public void setHeightMode(int heightMode) { this.heightMode = heightMode; }

	public int getFixContentWidth() { return fixContentWidth; }
	public void setFixContentWidth(int fixContentWidth) { this.fixContentWidth = fixContentWidth; }
	public int getFixContentHeight() { return fixContentHeight; }
	public void setFixContentHeight(int fixContentHeight) { this.fixContentHeight = fixContentHeight; }

	public int getMinWidth() { return minWidth; }
	public void setMinWidth(int minWidth) { this.minWidth = minWidth; }
	public int getMinHeight() { return minHeight; }
	public void setMinHeight(int minHeight) { this.minHeight = minHeight; }

	public int getBoxWidth() { return boxWidth; }
	public void setBoxWidth(int boxWidth) { this.boxWidth = boxWidth; }
	public int getBoxHeight() { return boxHeight; }
	public void setBoxHeight(int boxHeight) { this.boxHeight = boxHeight; }

	public int getDispatchWidth() { return dispatchWidth; }
	public void setDispatchWidth(int dispatchWidth) { this.dispatchWidth = dispatchWidth; }

	public boolean isHidden() { return hidden; }
	public void setHidden(boolean hidden) { this.hidden = hidden; }

	public int getDisplayType() { return displayType; }
	public void setDisplayType(int displayType) { this.displayType = displayType; }

	public int getTagType() { return tagType; }
	public void setTagType(int tagType) { this.tagType = tagType; }
}
