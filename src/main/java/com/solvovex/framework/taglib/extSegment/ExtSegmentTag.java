/*
 * JSP body tag for a segment. doStartTag gives the segment a fresh DOM id, creates its impl, and
 * resolves the margins, then lets the body run so nested tags can attach their impls through
 * addChild, which forwards to this tag's impl. doEndTag copies the attributes into the impl, hands
 * it to the enclosing STagI tag, and calls release to reset every field. addChild and getChildren
 * therefore work only between doStartTag and release, while impl is non-null.
 */
package com.solvovex.framework.taglib.extSegment;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ExtSegmentTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private boolean hidden;
	@BizSceneTagAttr
	private int margin;
	@BizSceneTagAttr
	private int marginTop;
	@BizSceneTagAttr
	private int marginRight;
	@BizSceneTagAttr
	private int marginBottom;
	@BizSceneTagAttr
	private int marginLeft;
	@BizSceneTagAttr
	private int colCount;
	
	/**
	 * A new value is made in each doStartTag, so repeated uses of one tag instance get distinct
	 * ids.
	 */
	private String domID = null;
	
	/**
	 * Null before doStartTag and after release.
	 */
	private ExtSegmentTagImpl impl = null;

	/**
	 * -1 means "unset, fall back to margin", so margin=10 alone gives 10 on every side. With
	 * margin unset too, the sides are top 0, right 26, bottom 20, left 26.
	 */
	public ExtSegmentTag() {
		hidden = false;
		margin = -1;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
		colCount = 2;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException {
		domID = "dw_segment_" + StringUtil.getUUID();
		impl = new ExtSegmentTagImpl();
		// An unset side takes margin. If margin is also unset, the side takes its default.
		if (marginTop==-1){
			if (margin==-1){
				marginTop = 0;
			}else{
				marginTop = margin;
			}
		}
		if (marginRight==-1){
			if (margin==-1){
				marginRight = 26;
			}else{
				marginRight = margin;
			}
		}
		if (marginBottom==-1){
			if (margin==-1){
				marginBottom = 20;
			}else{
				marginBottom = margin;
			}
		}
		if (marginLeft==-1){
			if (margin==-1){
				marginLeft = 26;
			}else{
				marginLeft = margin;
			}
		}
		// This check runs after the sides are resolved, so it catches explicit negatives other
		// than -1, e.g. marginTop=-5, and also a negative margin such as -3 passed down to unset
		// sides. An explicit -1 is read as unset instead.
		if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0){
			throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		// The body is written straight to the output, and nested tags end before this tag's
		// doEndTag runs, so their addChild calls reach the impl created above.
		return EVAL_BODY_INCLUDE;
	}
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspException {
		try {
			impl.setDomID(domID);
			impl.setName(name);
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setColCount(colCount);
			// A hidden segment has both size modes and both fixed content sizes set to 0. A
			// visible one gets height mode 1 and width mode 2, and the fixed sizes keep the impl's
			// own values.
			if (hidden){
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			}else{
				impl.setHeightMode(1);
				impl.setWidthMode(2);
			}
			impl.setTagType(1);
			impl.setHidden(hidden);
			// The parent must implement STagI. Any other tag type makes this cast fail, and that
			// failure is caught below and rethrown as a JspException.
			STagI parent = (STagI)this.getParent();
			if (parent == null)
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			parent.addChild(impl);
		}
		catch (Exception e) {
			// The handler receives the page context and the original exception before the wrapping
			// JspException is thrown.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签<dw:segment>时出现异常", e);
		}
	//附加业务场景标签信息
		impl.attachBizSceneTagInfo(this);
		//释放标签
		this.release();
		return super.doEndTag();
	}
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#release()
	 */
	@Override
	public void release() {
		super.release();
		name = null;
		domID = null;
		impl = null;
		hidden = false;
		margin = -1;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
		colCount = 2;
	}

	@Override
	public void addChild(SImpl impl) throws JspException {
		// Fails if called while impl is null, that is, outside the doStartTag-to-release window.
		this.impl.addChild(impl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	
	public void setName(String name) {
		this.name = name;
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

	public int getColCount() {
		return colCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}
	
	
}
