/*
 * JSP tag that groups grid columns. doStartTag creates a GridColumnsTagImpl carrying the
 * frozen-column and width settings. Nested column tags add their impls through addColumn while the
 * body runs. doEndTag hands the impl to the parent GridTag and resets this tag for reuse.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *  
 * Grid 列组 。由一个或多个列组成
 *
 */
public class GridColumnsTag extends BodyTagSupport
{
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String frozenToColumn = null;
	@BizSceneTagAttr
	private String widthConfig=null;
	private GridColumnsTagImpl impl=null;

	public int doStartTag() throws JspException{
		impl=new GridColumnsTagImpl();
		// The settings are copied at start, so they must already be set as tag attributes before
		// doStartTag.
		impl.setFrozenToColumn(frozenToColumn);
		impl.setWidthConfig(widthConfig);
		return super.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException{
		// The cast is unchecked: a parent other than GridTag throws ClassCastException.
		GridTag gt=(GridTag)this.getParent();
		gt.addGridColumns(impl);
		impl.attachBizSceneTagInfo(this);
		// release runs after the impl is handed to the parent.
		release();//为下一次做准备，释放所有变量占用的空间
		return super.doEndTag();
	}
	
	public void addColumn(GridColumnI tag){
		impl.addColumn(tag);
	}

	public void release(){
		super.release();
		frozenToColumn=null;
		widthConfig=null;
		impl=null;
	}

	public void setFrozenToColumn(String frozenToColumn){
		this.frozenToColumn=frozenToColumn;
	}
	
	public void setWidthConfig(String widthConfig){
		this.widthConfig=widthConfig;
	}
}
