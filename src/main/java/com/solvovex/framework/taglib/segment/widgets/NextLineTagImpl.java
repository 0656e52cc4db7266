/*
 * A layout element with no markup and no size. Its only output is a client-side SegmentNextLine
 * object built from the base element JSON. Every size and colspan query returns 0, and the value
 * and colspan setters ignore their input.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;

import javax.servlet.jsp.JspException;

public class NextLineTagImpl extends SegmentElement implements SegmentElementImplI {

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

	@Override
	public void setValue(String value) {
	}

	@Override
	public void setItemColspan(int colspan) {
		
	}

	@Override
	public void init() throws JspException {
		
	}

	@Override
	public String genHTML() throws JspException {
		// No markup is produced; the break is expressed only through genJS.
		return null;
	}
	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException{
		return 0;
	}

	@Override
	public int calculateElementWidth() throws JspException{
		return 0;
	}

	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb = new StringBuffer();
			// Wrapping the constructor call in an immediately invoked function makes the output a
			// single expression whose value is the new SegmentNextLine.
			sb.append("(function(){");
			sb.append("\t\treturn new SegmentNextLine(");
			sb.append(this.toJSON());
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		}catch(Exception e) {
			throw new JspException("生成标签【nextLine】属性JSON数据时出错！", e);
		}
	}
	@Override
	public String toJSON() throws JspException {
		return super.toJSON();
	}

}
