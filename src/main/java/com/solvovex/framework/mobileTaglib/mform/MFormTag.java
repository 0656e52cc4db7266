/*
 * JSP body tag that builds a mobile form: it gathers attributes, settles margins and width, and
 * hands a MFormTagImpl to the enclosing tag. doStartTag assigns a generated DOM id, which is also
 * used as the name when none is given, creates the impl and resolves margins. It then includes the
 * body, so child tags reach the impl through addChild. doEndTag copies the settled values and the
 * DataStore named by dataSource into the impl, passes the impl to the parent MTagI, and calls
 * release so the instance returns to its constructor defaults.
 */
package com.solvovex.framework.mobileTaglib.mform;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MFormTag extends BodyTagSupport implements MTagI{
	private static final long serialVersionUID = 1L;
	
	private String name = null;
	private String dataSource = null; // 后台初始数据
	private String action = null; // 控制器类名称
	
	private int colCount=2;
	private boolean hidden;//是否隐藏，默认不隐藏
	private int margin;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int marginLeft;
	
	
	/**
	 * DOM标识 由前缀+标识名组成，全局唯一，支持外部访问，前缀固定不变
	 */
	private String domID = null;
	private MFormTagImpl impl = null;
	
	/**
	 * -1 means not set; doStartTag turns it into 150.
	 */
	private int minWidth=-1;
	private int labelValueWidth=-1;
	
	/**
	 * These values must match release, which restores them after each use; top and bottom at -1
	 * mean take the value of margin.
	 */
	public MFormTag()
	{
		hidden=false;
		margin=0;
		marginTop=-1;
		marginRight=5;
		marginBottom=-1;
		marginLeft=5;
		minWidth=-1;
		labelValueWidth=-1;
	}
	@Override
	public int doStartTag() throws JspException {
		domID = MFormConstants.DOMID_PREFIX + "form_"+StringUtil.getUUID();
		if(name==null||"".equals(name))
		{
			name=domID;
		}
		
		impl=new MFormTagImpl();
		// A side still at -1 takes margin, or 0 if margin is also -1. Example: margin=8 with no
		// side attributes gives top 8 and bottom 8, while left and right stay 5 because they
		// default to 5 rather than -1.
		if(marginTop==-1)
		{
			if(margin==-1)
			{
				marginTop=0;
			}
			else
			{
				marginTop=margin;
			}
		}
		if(marginRight==-1)
		{
			if(margin==-1)
			{
				marginRight=0;
			}
			else
			{
				marginRight=margin;
			}
		}
		if(marginBottom==-1)
		{
			if(margin==-1)
			{
				marginBottom=0;
			}
			else
			{
				marginBottom=margin;
			}
		}
		if(marginLeft==-1)
		{
			if(margin==-1)
			{
				marginLeft=0;
			}
			else
			{
				marginLeft=margin;
			}
		}
		// A side set below -1, or a margin below -1 copied into an unset side, ends here;
		// margin=-3 with top unset gives top -3 and throws.
		if(marginLeft<0||marginTop<0||marginRight<0||marginBottom<0)
		{
			throw new JspException("对名为【"+name+"】的标签【"+getClass().getName()+"】"+"指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		
		if(minWidth==-1)
		{
			minWidth=150;
		}
		return EVAL_BODY_INCLUDE;
		
	}

	@Override
	public int doEndTag() throws JspException {
		try
		{
			impl.setAction(action);
			impl.setColCount(colCount);
			impl.setDataSource(dataSource);
			impl.setDomID(domID);
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setName(name);
			
			impl.setMinWidth(minWidth);
			DataStore vds = null;
			// findAttribute searches page, request, session and application scope; when the value
			// is missing or not a DataStore, setData receives null.
			if (dataSource != null && ! "".equals(dataSource))
			{
				Object o = pageContext.findAttribute(dataSource);
				if (o instanceof DataStore)
				vds = (DataStore) o;		
				impl.setData(vds);
			}
			impl.setLabelValueWidth(labelValueWidth);
			
			impl.setHidden(hidden);
			if(hidden)
			{
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			}
			else
			{
				impl.setHeightMode(1);
				//不设置percent，只设置FILLPARENT
				impl.setWidthMode(2);
			}
			
			impl.setTagType(1);
			// The enclosing tag must implement MTagI; a missing parent throws, and a parent of
			// another type fails the cast.
			MTagI parent=(MTagI)getParent();
			if(parent==null)
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
		    parent.addChild(impl);
		    //释放资源
			release();
		    return super.doEndTag();

		}
		catch (Exception ex) {
		    // Errors are first reported through JspExceptionHandler with the page context, then
		    // rethrown wrapped in JspException.
		    JspExceptionHandler.HandleJspException(pageContext, ex);
		    throw new JspException(ex);
		}
	}

	@Override
   public void release() {
		name = null;
		dataSource = null;
		action = null;
		
		colCount=2;
		domID = null;
		impl = null;
		hidden=false;
		margin=0;
		marginTop=-1;
		marginRight=5;
		marginBottom=-1;
		marginLeft=5;
		minWidth=-1;
		labelValueWidth=-1;
		
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public void setColCount(int colCount) {
		this.colCount = colCount;
	}
	public int getColCount() {
		return colCount;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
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
	
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	
	public int getMinWidth() {
		return minWidth;
	}

	public void setLabelValueWidth(int labelValueWidth) {
		this.labelValueWidth = labelValueWidth;
	}

	/**
	 * Only works between doStartTag and doEndTag, while impl exists.
	 */
	@Override
	public void addChild(MImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	@Override
	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

}
