/*
 * JSP tag for a warning item column of a list. doStartTag gives it a fresh WarmItem_ id and a new
 * WarnItemTagImpl, and falls back to the icon "wf_warn" when none was given. doEndTag copies the
 * icon and font styles onto that impl and registers it through addColumn with the directly
 * enclosing BusinessListTag, BTListTag or WorklistTag. Under any other parent it throws
 * JspException, and it calls release() before ending.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.apps.process.taglib.btilist.BTListTag;
import com.solvovex.apps.process.taglib.worklist.WorklistTag;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

public class WarnItemTag extends AlarmTypeElement {

	private static final long serialVersionUID = 1L;

	private WarnItemTagImpl impl;

	public int doStartTag() throws JspException {
		domID = "WarmItem_" + StringUtil.getUUID();
		impl = new WarnItemTagImpl();
		if (iconId == null || "".equals(iconId))
			iconId = "wf_warn";
		return EVAL_BODY_INCLUDE;
	}
	

	public int doEndTag() throws JspException {
		impl.setIconId(iconId);
		impl.setFontColor(fontColor);
		impl.setBold(bold);
		impl.setUnderline(underline);
		impl.setOblique(oblique);

		if (getParent() instanceof BusinessListTag) {
			BusinessListTag gt = (BusinessListTag) this.getParent();
			gt.addColumn(impl);
		} else if (getParent() instanceof BTListTag) {
			BTListTag gt = (BTListTag) this.getParent();
			gt.addColumn(impl);
		}else if(getParent() instanceof WorklistTag){
			WorklistTag gt = (WorklistTag) this.getParent();
			gt.addColumn(impl);
		}else {
			throw new JspException("【WarnItemTag】标签 没有嵌套在【Businesslist或Worklist或BTListTag或Worklist】标签下，请检查JSP代码!");
		}
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
	}

	public void release() {
		super.release();
	}


}
