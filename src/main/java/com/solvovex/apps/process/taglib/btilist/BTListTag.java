/*
 * JSP tag handler for the list container. The attribute setters fill the fields, and doStartTag
 * resolves the margins. While the body runs, nested BTItem tags add columns through addColumn.
 * doEndTag then copies everything into a BTListTagImpl and gives it to the enclosing STagI parent.
 * release restores the defaults and creates a new impl and DOM id, so a reused handler does not
 * share state with its previous use.
 */
package com.solvovex.apps.process.taglib.btilist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeI;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BTListTag extends BodyTagSupport implements  STagI{

	

	

	private static final long serialVersionUID = 1L;
	
	private String name="";
	private String columnCount="1";
	
	
	private String height;
	private String refreshInterval="10";//刷新间隔 默认10
	private String refreshIconVisible="true";//刷新按钮是否可见 默认可见
	private String refreshCallBackFn=null;
	
	/**
	 * Generated for each handler instance and again in release, so each rendered list gets its own
	 * id.
	 */
	private String domID=StringUtil.getUUID();
	
	/**
	 * Collects the columns from nested BTItem tags during the body and is replaced in release once
	 * it has been passed to the parent.
	 */
	private BTListTagImpl impl=new BTListTagImpl();
	
	/**
	 * 外边距属性，各方向外边距属性优先。如同div的margin属性
	 */
	private int margin=-1;//默认值，等同于margin=0;
	/**
	 * 上外边距属性，上外边距属性优先。如同div的margin属性
	 */
	private int marginTop=-1;//默认值，表示使用margin的值
	/**
	 * 右外边距属性，右外边距属性优先。如同div的margin属性
	 */
	private int marginRight=-1;//默认值，表示使用margin的值
	/**
	 * 下外边距属性，下外边距属性优先。如同div的margin属性
	 */
	private int marginBottom=-1;//默认值，表示使用margin的值
	/**
	 * 左外边距属性，左外边距属性优先。如同div的margin属性
	 */
	private int marginLeft=-1;//默认值，表示使用margin的值
	




	@Override
	public int doStartTag() throws JspException {
		
		// Each side left at -1 falls back to margin, or to 0 when margin is also -1. For example,
		// margin=5, marginTop=-1 and marginLeft=2 give top 5 and left 2.
		if(marginTop==-1){
			if(margin==-1) marginTop=0;
			else marginTop=margin;
		}
		if(marginRight==-1){
			if(margin==-1) marginRight=0;
			else marginRight=margin;
		}
		if(marginBottom==-1){
			if(margin==-1) marginBottom=0;
			else marginBottom=margin;
		}
		if(marginLeft==-1){
			if(margin==-1) marginLeft=0;
			else marginLeft=margin;
		}
		
		// An explicit negative value other than -1, such as marginLeft=-3, survives the fallback
		// and is rejected here.
		if(marginLeft<0||marginTop<0||marginRight<0||marginBottom<0){
			throw new JspException("对名为【"+name+"】的标签【"+this.getClass().getName()+"】"+"指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		return EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doAfterBody() throws JspException {
		// The body is evaluated once, and nested items have already registered their columns by
		// this point.
		return SKIP_BODY;
	}
		
	@Override
	public int doEndTag() throws JspException {
		
		//属性
		impl.setName(name);
		impl.setColumnCount(columnCount);
		impl.setHeight(height);
		impl.setRefreshInterval(refreshInterval);
		impl.setRefreshIconVisible(refreshIconVisible);
		impl.setRefreshCallBackFn(refreshCallBackFn);
		impl.setDomID(domID);
		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);
		
		// "fit" or a missing height selects mode 2. Any other value is treated as a fixed pixel
		// height in mode 0.
		if("fit".equals(height)){
			impl.setHeightMode(2);
		}else if(height==null||"".equals(height)){//简单格式化。当未指定高度（height）属性值时，指定为fit
			impl.setHeightMode(2);
		}else {
			// A trailing "px" is stripped, so "200px" becomes "200". The result must parse as an
			// integer, otherwise parseInt throws NumberFormatException.
			if(height.indexOf("px")>-1) height=height.substring(0, height.length()-2);
			impl.setHeight(height);
			impl.setHeightMode(0);
			impl.setFixContentHeight(Integer.parseInt(height));
		}
		impl.setTagType(1);
		impl.setWidthMode(2);
		
		
		// The cast assumes the enclosing tag implements STagI, and a missing parent is reported as
		// a missing body tag.
		STagI parent=(STagI)getParent();
		if(parent==null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		parent.addChild(impl);
		
		
		// The reset runs after the impl is handed off, so the parent keeps the finished impl while
		// this handler starts clean.
		release();
		return super.EVAL_PAGE;
	}
	
	@Override
	public void release() {
		super.release();
		
		name="";
		columnCount="1";
		refreshIconVisible="true";
		refreshInterval="10";
		
		domID=StringUtil.getUUID();
		impl=new BTListTagImpl();
		
		margin=-1;
		marginTop=-1;//默认值，表示使用margin的值
		marginRight=-1;//默认值，表示使用margin的值
		marginBottom=-1;//默认值，表示使用margin的值
		marginLeft=-1;//默认值，表示使用margin的值
	}
	
	public void addColumn(AlarmTypeI tag){
		impl.addColumn(tag);
	}
	
	
	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}
	
	public void setColumnCount(String columnCount) {
		this.columnCount = columnCount;
	}

	public void setRefreshIconVisible(String refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}
	
	public void setRefreshInterval(String refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setRefreshCallBackFn(String refreshCallBackFn) {
		this.refreshCallBackFn = refreshCallBackFn;
	}
	
	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	/**
	 * Children added through the handler are stored on the impl, not on the tag itself.
	 */
	@Override
	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}
	
	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}


	
}
