/*
 * JSP tag for the overdue item of a list. doStartTag gives the tag an "ExceedItem_" DOM id, makes
 * a new ExceedItemTagImpl and falls back to the "wf_exceed" icon. doEndTag copies the style
 * attributes to the impl, registers it with whichever supported list tag encloses it, attaches the
 * scene info and resets itself.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.apps.process.taglib.btilist.BTListTag;
import com.solvovex.apps.process.taglib.worklist.WorklistTag;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

/**
 * 业务列表中的超期事项标签
 * 
 */
public class ExceedItemTag extends AlarmTypeElement {
	private static final long serialVersionUID = 1L;
	private ExceedItemTagImpl impl;// 标签体实现

	public int doStartTag() throws JspException {
		this.domID = "ExceedItem_" + StringUtil.getUUID();
		impl = new ExceedItemTagImpl();
		if (iconId == null || "".equals(iconId)) {
			iconId = "wf_exceed";
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setIconId(this.iconId);
		impl.setFontColor(this.fontColor);
		impl.setBold(this.bold);
		impl.setUnderline(this.underline);
		impl.setOblique(this.oblique);

		// Only BusinessListTag, BTListTag and WorklistTag parents are accepted; any other parent,
		// or none, raises JspException.
		if (this.getParent() instanceof BusinessListTag) {
			BusinessListTag gt = (BusinessListTag) this.getParent();
			gt.addColumn(impl);
		} else if (this.getParent() instanceof BTListTag) {
			BTListTag gt = (BTListTag) this.getParent();
			gt.addColumn(impl);
		} else if (this.getParent() instanceof WorklistTag) {
			WorklistTag gt = (WorklistTag) this.getParent();
			gt.addColumn(impl);
		} else {
			throw new JspException("【ExceedItemTag】标签 没有嵌套在【Businesslist或Worklist或BTListTag或Worklist】标签下，请检查JSP代码!");
		}

		impl.attachBizSceneTagInfo(this);

		this.release();
		// 调用父类的标签结束方法
		return super.doEndTag();
	}

	/**
	 * 释放标签资源
	 */
	public void release() {
		super.release();
	}

}
