/*
 * JSP tag for the title bar of a segment. doStartTag generates a DOM id, defaults the name to it,
 * resolves the label value and checks that the direct parent is a SegmentTag. doEndTag fills a
 * SegmentTitleTagImpl with fixed layout settings and registers it with the parent. Any failure in
 * doStartTag is passed to JspExceptionHandler with the page context before it is rethrown.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentTag;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 此标签用来在表单子组群中给出抬头文字，比如：基本信息，合同信息，员工信息等
 * 抬头文字可以采用多语言支持
 *
 */
public class SegmentTitleTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;
	
	@BizSceneTagAttr
	private String name;
	@BizSceneTagAttr
	private String value = null;
	private String domID;
	private SegmentTitleTagImpl impl;
	
	public SegmentTitleTag() {
		this.name = null;
		this.domID  = null;
		this.impl = null;
	}
	
	@Override
	public int doStartTag() throws JspException {
		try {
			domID = "dw_segment_" + StringUtil.getUUID();
			impl = new SegmentTitleTagImpl();
			if(name == null || "".equals(name)) {
				name = domID;
			}
			value = LabelValueUtil.getLabelValue(value);
			STagI parent = (STagI) getParent();
			// Only a direct SegmentTag parent is accepted. The JspException thrown otherwise is
			// itself caught below, reported and rewrapped.
			if(parent instanceof SegmentTag){
				return EVAL_BODY_INCLUDE;
			}else{
				throw new JspException("【SegmentTitle】标签必须放在【Segment】标签下，请检查！");
			}
		}catch(Exception e) {
			JspExceptionHandler.HandleJspException(this.pageContext, e);
			throw new JspException("解析标签<seg:segmentTitle>时出现异常",e);
		}
	}

	@Override
	public int doEndTag() throws JspException {
		impl.setDomID(domID);
		impl.setValue(value);
		impl.setName(name);
		// Pairs height mode 0 with the fixed content height SEGMENT_TITLE_HEIGHT, the same
		// constant the impl returns from calculateElementHeight.
		impl.setHeightMode(0);
		impl.setFixContentHeight(SegmentElement.SEGMENT_TITLE_HEIGHT);
		impl.setWidthMode(2); //默认撑满
		impl.setTagType(1); //内嵌标签
		STagI parent = (STagI) getParent();
		if(parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		impl.attachBizSceneTagInfo(this); //挂接工作场景标签属性信息
		// release() clears all fields after the impl is handed over, so attributes do not carry
		// into the next use of this instance.
		release();
		return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
		value = null;
		name = null;
		domID = null;
		impl = null;
	}

	@Override
	public void addChild(SImpl impl) throws JspException {}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return null;
	}


	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

}
