package com.solvovex.framework.mobileTaglib.mform;

import javax.servlet.jsp.JspException;

/**
 * Contract every MForm element meets, so the form can lay it out by column span and measured
 * height.
 */
public interface MFormElementImplI {

	public int getItemColspan();

	public void setItemColspan(int itemColspan);

	public boolean getNextFollowed();

	public String getName();

	/**
	 * @param value: 设置组件的值
	 */
	public void setValue(String value);

	/**
	 * 计算组件的实际高度（像素）
	 * @param screenPxW：手机屏幕分辨率的宽度（像素）
	 * @return 组件的实际高度
	 * @throws JspException
	 */
	public int calculateElementHeight(int screenPxW) throws JspException;

}
