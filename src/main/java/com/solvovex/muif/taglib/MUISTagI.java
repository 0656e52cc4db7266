package com.solvovex.muif.taglib;

import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * <pre>描述：拥有子标签的标签暴露方法到此接口，用于接收子标签的方法调用
 * MUISTagI
 * </pre>
 */
public interface MUISTagI
{
	/**
     * <pre>描述：向子标签的集合中添加子标签
	 * addChild(子标签生成的实现类对象)
     * @throws JspException 
	 * </pre>
	 */
	public void addChild(MUISImpl tagImpl) throws JspException;
	/**
     * <pre>描述：获取子标签集合
	 * getChildren()
     * @throws JspException 
	 * </pre>
	 */
    public List<MUISImpl> getChildren() throws JspException;
}
