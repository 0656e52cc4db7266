/*
 * Render object for one list item. genJS wraps the inherited attribute JSON in a `new BTItem(...)`
 * call. genHTML adds no markup, because the enclosing list writes all the HTML.
 */
package com.solvovex.apps.process.taglib.btilist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeElement;
import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeI;

import javax.servlet.jsp.JspException;

public class BTItemTagImpl extends AlarmTypeElement implements AlarmTypeI  {

	
	
	private static final long serialVersionUID = 1L;

	public void init() throws JspException {
		
	}
	
	@Override
	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		try {
			sb.append("new BTItem(");
			sb.append(toJSON());
			sb.append(")");
		} catch (Exception e) {
			// Any failure while serialising is rethrown as a JspException naming BTItemTag.
			throw new JspException("生成标签"+ BTItemTag.class.getSimpleName()+"属性JSON数据时出错！", e);
		}
		return sb.toString();
	}
	
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		
		return sb.toString();
	}

	
	@Override
	public String toJSON() throws Exception {
		return super.toJSON();
	}
	

}
