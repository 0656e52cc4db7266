/*
 * Column object for a warning item: it renders no HTML. Its genJS emits `new WarnItem(<json>)`,
 * using exactly the parent class's JSON, and the list's genJS appends that call as one more
 * constructor argument.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import javax.servlet.jsp.JspException;

public class WarnItemTagImpl extends AlarmTypeElement implements AlarmTypeI  {
	private static final long serialVersionUID = 1L;

	public void init() throws JspException {	

	}

	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("new WarnItem(");
		try {
			sb.append(this.toJSON());
		}catch(Exception e){

			throw new JspException("生成标签属性JSON数据时出错！",e);
		}
		sb.append(")");
		return sb.toString();
		
	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();		
		return sb.toString();
	}
	


	public String toJSON() throws Exception {
		return super.toJSON();		
	}

}
