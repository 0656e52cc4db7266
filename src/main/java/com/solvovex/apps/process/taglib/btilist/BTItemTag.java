/*
 * JSP tag handler for one list item. At the end tag it copies the font colour, bold, underline and
 * oblique settings into a fresh BTItemTagImpl. It then hands that object to the enclosing
 * BTListTag as a column, and fails if the tag is nested anywhere else.
 */
package com.solvovex.apps.process.taglib.btilist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeElement;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

public class BTItemTag extends AlarmTypeElement {


	
	private static final long serialVersionUID = 1L;
	private BTItemTagImpl impl;


	@Override
	public int doStartTag() throws JspException {
		domID="BTItem_"+StringUtil.getUUID();
		// A new impl is created for each start tag because the parent list keeps a reference to it
		// after the end tag.
		impl=new BTItemTagImpl();
		return EVAL_BODY_INCLUDE;
	}
		
	@Override
	public int doEndTag() throws JspException {
		
		//属性
		impl.setFontColor(fontColor);
		impl.setBold(bold);
		impl.setUnderline(underline);
		impl.setOblique(oblique);
		if((getParent()) instanceof BTListTag){
			BTListTag gt=(BTListTag)getParent();
			gt.addColumn(impl);
		}else{
			throw new JspException("【BTItem】标签 没有嵌套在【BTList】标签下，请检查JSP代码!");
		}
		
		
		release();
		return super.doEndTag();
	}
	
	@Override
	public void release() {
		super.release();
	}
	
	
}
