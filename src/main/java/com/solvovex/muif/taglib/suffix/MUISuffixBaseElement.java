/*
 * Gives suffix elements a shared name and domID, adds both to the base JSON, and reports one fixed
 * height from MUISuffixConstants. init and addAfterInitJS do nothing here, so subclasses such as
 * the button only add their own HTML, JSON and width.
 */
package com.solvovex.muif.taglib.suffix;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MUISuffixBaseElement extends MUISImpl {
	protected String name;
	protected String domID;
	
	/**
	 * 输出基类JSON属性
	 */
	@Override
	public String toJSON()throws JspException{
		try {
			// name and domID are put over the parsed base JSON, replacing same-named keys.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", this.name);
			jsonObject.put("domID", this.domID);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);	
		}

	}
	/**
	 * 计算标签的像素高度
	 * @return int 标签的像素高度
	 * @throws JspException
	 */
	@Override
	public int calculateHeight() throws JspException
	{
		return MUISuffixConstants.SUFFIX_COMPONENT_HEIGHT;
	}
	/**
	 * 初始操作方法
	 * @throws JspException
	 */
	@Override
	public void init() throws JspException
	{
		
	}
	/**
	 * 添加初始JS代码（后续添加JS代码）
	 * @param js java.lang.String js代码
	 */
	@Override
	public void addAfterInitJS(String js) throws JspException
	{
		
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
}
