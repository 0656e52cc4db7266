/*
 * Form element that marks a line break in the form layout. It produces no HTML, takes zero columns
 * and zero height, and contributes only a client-side SNextLine object.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

public class NextLineTagImpl extends FormElement implements FormElementImplI{

	@Override
    public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		return null;
	}

	@Override
	public String genJS() throws JspException {
		try{
		StringBuffer sb = new StringBuffer();		
		// Wraps the constructor in an immediately invoked function, so the output is an expression
		// whose value is an SNextLine built from the parent's JSON.
		sb.append("(function(){");
		sb.append("\t\treturn new SNextLine(");	
		sb.append(toJSON());
		sb.append("\t\t);");
		sb.append("}())");		
		return sb.toString();
		}catch(Exception e){
			throw new JspException("生成标签【nextLine】属性JSON数据时出错！",e);
		}
	}
	
	@Override
     public String toJSON() throws JspException {
    	 return super.toJSON();
     }

	@Override
	public int getItemColspan() {
		return 0;
	}

	@Override
	public boolean getNextFollowed() {
		return false;
	}

	@Override
	public String getName() {
		return null;
	}

	/**
	 * Ignored, because this element holds no value.
	 */
	@Override
	public void setValue(String value) {
		
	}

	@Override
	public void setItemColspan(int colspan) {

		
	}

	@Override
	public int calculateElementHeight(int width) throws JspException {
		return 0;
	}
}
