/*
 * Defines a JSP body tag that describes an image cell in a mobile list view and hands that
 * description to the enclosing tag as a MUIListImageTagImpl. doStartTag assigns a generated DOM
 * id, makes it the name if none is given and creates the impl. doEndTag normalizes width, height
 * and names, copies the attributes and fixed layout settings onto the impl, adds it to the parent
 * and resets the fields so the handler can be reused.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 列表视图中的图片展示控件，面向移动端开发。
 */
public class MUIListImageTag extends BodyTagSupport implements MUISTagI
{
	private static final long		serialVersionUID	= 1L;

	private String					name				= null;							// 列表视图中数据展示控件的名称，用于与服务器交互传值

	// 宽高默认值为40像素；若用户有赋值，以用户赋的值为准
	private String					height;												// 标签的高度设定值
	/**
	 * Kept as strings so that values like "40px" are accepted; doEndTag removes the unit and
	 * parses the number.
	 */
	private String					width;												// 标签的宽度设定值
	private String					type;												// 展示出的图片是圆角或矩形
	private String					onclick;											// 点击事件
	private String					radius;												// 设置圆角的半径

	private String					defaultValue;										// 图片的默认地址
	private boolean					hidden;
	private String					cornerTipName;										// 该图片左上角的标签名称

	/**
	 * Default to 5 and 15, both in the constructor and in release.
	 */
	private int						marginLeft;											// 该图片左边距值
	private int						marginRight;										// 该图片右边距值

	private String					domID				= null;							// DOM元素ID

	/**
	 * Replaced in each doStartTag, and filled and handed to the parent in doEndTag.
	 */
	private MUIListImageTagImpl		impl;

	public MUIListImageTag()
	{
		type = null;
		width = "40";
		height = "40";
		radius = null;
		defaultValue = null;
		onclick = null;
		hidden = false;
		cornerTipName = null;
		marginLeft = 5;
		marginRight = 15;
	}

	@Override
	public int doStartTag() throws JspException
	{
		// Each use gets a new UUID-based id, which is also the name when no name is given.
		domID = "mui_listimage_" + StringUtil.getUUID();
		if (name == null || "".equals(name))
		{
			name = domID;
		}
		impl = new MUIListImageTagImpl();
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException
	{
		// If "px" appears anywhere in the value, the last two characters are dropped; for example,
		// "40px" becomes "40".
		if (width != null && !"".equalsIgnoreCase(width))
			if (width.indexOf("px") > -1)
				width = width.substring(0, width.length() - 2);

		if (height != null && !"".equalsIgnoreCase(height))
			if (height.indexOf("px") > -1)
				height = height.substring(0, height.length() - 2);

		// 将字段名转换为小写
		if (name != null && !"".equalsIgnoreCase(name))
			name = name.toLowerCase();

		// The corner tip name is lowercased in the same way as the name above.
		if (cornerTipName != null && !"".equalsIgnoreCase(cornerTipName))
			cornerTipName = cornerTipName.toLowerCase();

		impl.setName(name);
		impl.setWidth(width);
		impl.setHeight(height);
		impl.setRadius(radius);
		impl.setType(type);
		impl.setHidden(hidden);
		impl.setOnclick(onclick);
		impl.setDefaultValue(defaultValue);
		impl.setCornerTipName(cornerTipName);
		impl.setDomID(domID);
		
		//设置左右边距
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		
		// 默认配置
		impl.setTagType(1);
		// The width and height modes are set to 0, and the fixed content sizes come from the
		// cleaned strings. Each must then be a plain integer, or parseInt throws
		// NumberFormatException; for example, "40" gives 40.
		impl.setWidthMode(0);
		impl.setFixContentWidth(Integer.parseInt(width));
		impl.setHeightMode(0);
		impl.setFixContentHeight(Integer.parseInt(height));

		// A missing parent gets the explicit error. A parent that does not implement MUISTagI
		// makes the cast fail.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");

		parent.addChild(impl);

		// 重置标签属性
		release();

		return EVAL_PAGE;
	}

	@Override
	public void release()
	{
		// Restores the same defaults as the constructor, including the 40 width and height and the
		// 5 and 15 margins.
		super.release();
		name = null;
		domID = null;
		type = null;
		width = "40";
		height = "40";
		radius = null;
		defaultValue = null;
		onclick = null;
		hidden = false;
		cornerTipName = null;
		marginLeft = 5;
		marginRight = 15;
	}

	// 下列方法供标签属性自动设置使用，请勿随意修改方法名字
	public void setName(String name)
	{
		this.name = name;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setRadius(String radius)
	{
		this.radius = radius;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public void setCornerTipName(String cornerTipName)
	{
		this.cornerTipName = cornerTipName;
	}

	public void setMarginLeft(int marginLeft)
	{
		this.marginLeft= marginLeft;
	}

	public void setMarginRight(int marginRight)
	{
		this.marginRight = marginRight;
	}
	
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
}
