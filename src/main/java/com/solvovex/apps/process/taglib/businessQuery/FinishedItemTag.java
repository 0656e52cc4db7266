/*
 * JSP tag for the finished item of a list, built like the overdue item tag but with the
 * "wf_finished" default icon and a "FinishedItem_" DOM id prefix. doEndTag copies the style
 * attributes to a new FinishedItemTagImpl, adds it to the enclosing list tag and resets itself. It
 * does not call attachBizSceneTagInfo, so the impl's scene fields stay unset.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.apps.process.taglib.btilist.BTListTag;
import com.solvovex.apps.process.taglib.worklist.WorklistTag;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

/**
 * 业务列表中的已完成事项标签
 * 
 */
public class FinishedItemTag extends AlarmTypeElement {
	private static final long serialVersionUID = 1L;
	private FinishedItemTagImpl impl;// 标签体实现

	public int doStartTag() throws JspException {
		this.domID = "FinishedItem_" + StringUtil.getUUID();
		impl = new FinishedItemTagImpl();

		// A missing icon id and an empty one both take the default.
		if (iconId == null || "".equals(iconId)) {
			iconId = "wf_finished";
		}
		
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setIconId(this.iconId);
		impl.setFontColor(this.fontColor);
		impl.setBold(this.bold);
		impl.setUnderline(this.underline);
		impl.setOblique(this.oblique);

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
			throw new JspException("【FinishedItemTag】标签 没有嵌套在【Businesslist或Worklist或BTListTag或Worklist】标签下，请检查JSP代码!");
		}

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
