/*
 * Grid tag specialised for a lookup-list body: read-only with single-row selection, and a
 * double-click calls the enclosing LovBodyTag's confirm function. At the end it hands its name,
 * data source and impl to the nearest LovBodyTag ancestor, then finishes as a normal grid.
 */
package com.solvovex.framework.taglib.sgrid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class LovTableTag extends GridTag {
	private static final long serialVersionUID = 1L;

	public LovTableTag() {
    }
    
    public int doStartTag() throws JspException{
    	// The direct parent must be a LovBodyTag, or the cast fails; doEndTag, by contrast,
    	// searches every ancestor.
    	LovBodyTag parent = (LovBodyTag)getParent();
    	setReadonly(true);
    	setSelectionMode("single");
    	setOnDblClickRow(parent.getReturnAction());
    	setLov(true);
    	
    	
    	return super.doStartTag();
    }
    
    public int doEndTag() throws JspException{
    	//向LovBody传递组件名、DataSource，用于LovBody的doEndTag处理，Lov中取值时使用
    	try{
	    	Tag parent = getParent();
	    	// Stops at the first LovBodyTag ancestor; if none is found nothing is passed, and
	    	// super.doEndTag still runs.
	    	while(parent!=null){
	    		if(parent instanceof LovBodyTag){//LovTable只能用于LovBody之内
	    			((LovBodyTag)parent).setDataWindowName(this.getName());
	    			((LovBodyTag)parent).setDataWindowDataSource(this.genDataSource());
	    			((LovBodyTag)parent).setLovImpl(this.getImpl());
	    			break;
	    		}
	    		parent = parent.getParent();
	    	}

	    	return super.doEndTag();
    	}catch(Exception ex){
    		throw new JspException(ex);
    	}
    }
}
