package com.solvovex.framework.taglib.sform;

import javax.servlet.jsp.JspException;

/**
 * 描述：定义表单元素的接口，TextField, TextArea等类都要实现该接口。
 * 
 *
 */
public interface FormElementImplI
{
    /**
     * 获取该表单元素占用的列数
     * 
     * @return
     */
    public int getItemColspan();

    /**
     * 创建元素时，设置该表单元素占用的列数。
     * 
     * @param colSpan
     */
    public void setItemColspan(int colSpan);

    /**
     * 该表单元素在创建后，其元素后面是否需要跟着元素。例如，换行标签之后不允许跟其他任何元素。
     * 
     * @return
     */
    public boolean getNextFollowed();

    /**
     * get the element name
     * 
     * @return
     */
    public String getName();

    /**
     * set the value of the element
     * 
     * @param value
     */
    public void setValue(String value);

    /**
     * 根据该表单元素在标准单位列宽下宽度值，计算该元素根据由SFORM按照合并后列宽分配的实际占用总高度(由于宽度被合并,该元素的高度可能会被变化)。
     * 
     * @param totalRealUnitWidth
     * @return 根据计算得到的本元素的实际占位高度，不允许为负值。
     * @throws JspException
     */
    public int calculateElementHeight(int totalRealUnitWidth) throws JspException;
}
