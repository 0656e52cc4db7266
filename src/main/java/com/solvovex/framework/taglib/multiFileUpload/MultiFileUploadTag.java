/*
 * Exposes a multi-file upload widget as a JSP tag that must sit inside a parent STagI. doStartTag
 * creates the MultiFileUploadTagImpl, fixes the DOM id and resolves the label, and the body is
 * then included once. doEndTag copies every attribute and the session id onto the impl, works out
 * its height mode and hands it to the parent for output. The tag renders nothing itself and
 * ignores children added to it.
 */
package com.solvovex.framework.taglib.multiFileUpload;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MultiFileUploadTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
	private String domID = null;

	@BizSceneTagAttr
	private String name = null;

	@BizSceneTagAttr
	private String labelValue = null;

	@BizSceneTagAttr
	private String action = null;

	@BizSceneTagAttr
	private boolean autoUpload = false;

	@BizSceneTagAttr
	private String fileTypes = "*.*";

	/**
	 * Expected to be fit, empty, or a whole number with an optional px suffix; doEndTag turns it
	 * into a height mode.
	 */
	@BizSceneTagAttr
	private String height = "fit";

	@BizSceneTagAttr
	private String fileSizeLimit = "10MB";

	@BizSceneTagAttr
	private boolean showUploadButton = true;

	@BizSceneTagAttr
	private boolean showSuspendButton = true;

	@BizSceneTagAttr
	private boolean showCancelButton = true;

	@BizSceneTagAttr
	private String onCanceled = null;

	@BizSceneTagAttr
	private String onAllFileUploadSuccess = null;

	@BizSceneTagAttr
	private String onEachFileUploadSuccess = null;

	@BizSceneTagAttr
	private String onEachFileSelected = null;

	private MultiFileUploadTagImpl impl = null;

	/**
	 * Stops after one pass, so the body included by doStartTag is evaluated once.
	 */
	public int doAfterBody() throws JspException
	{
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException
	{
		// The current session id is handed to the impl along with the attributes.
		impl.setJsessionid(pageContext.getSession().getId());
		impl.setDomID(domID);
		impl.setName(name);
		impl.setLabelValue(labelValue);
		impl.setAction(action);
		impl.setAutoUpload(autoUpload);
		impl.setFileTypes(fileTypes);
		// The impl receives height as written, such as 120px, before the parsing below changes
		// this field.
		impl.setHeight(height);
		impl.setFileSizeLimit(fileSizeLimit);

		impl.setShowCancelButton(showCancelButton);
		impl.setShowSuspendButton(showSuspendButton);
		impl.setShowUploadButton(showUploadButton);

		impl.setOnAllFileUploadSuccess(onAllFileUploadSuccess);
		impl.setOnCanceled(onCanceled);
		impl.setOnEachFileSelected(onEachFileSelected);
		impl.setOnEachFileUploadSuccess(onEachFileUploadSuccess);

		// 高度计算

		if ("fit".equals(height))
		{
			impl.setHeightMode(2);
		}
		else if (height == null || "".equals(height))
		{
			impl.setHeightMode(2);
		}
		else
		{
			// A px suffix is cut off before parsing, so 120px becomes 120, while 120 is used as
			// is; other text such as 50% makes parseInt throw NumberFormatException, which is not
			// caught here.
			if (height.indexOf("px") > -1)
			{
				height = height.substring(0, height.length() - 2);
			}
			impl.setHeightMode(0);
			impl.setFixContentHeight(Integer.parseInt(height));
		}
		impl.setTagType(1);

		// 宽度计算
		impl.setWidthMode(2); // 宽度自适应

		// Unlike MenuBarTag, this tag has no standalone output: a missing parent ends the page
		// with a JspException saying the body tag must be the page's top-level tag.
		STagI parent = (STagI) getParent();
		if (parent == null)
		{// 必须嵌套在父标签中
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		else
		{// 被嵌套标签，由父标签统一处理输出
			parent.addChild(impl);
		}

		impl.attachBizSceneTagInfo(this);

		/**
		 * 资源释放
		 */
		release();

		return EVAL_PAGE;

	}

	public int doStartTag() throws JspException
	{
		// The UUID suffix gives each widget its own DOM id, and a missing name falls back to that
		// id.
		domID = "dw_multiFileUpload_" + StringUtil.getUUID();// 保证ID正确

		if (name == null || "".equals(name))
		{
			name = domID;
		}

		// The label is resolved through LabelValueUtil, and a null result becomes an empty string
		// so the impl never receives null.
		String label = LabelValueUtil.getLabelValue(labelValue);
		labelValue = label == null ? "" : label;
		impl = new MultiFileUploadTagImpl();

		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Every attribute must be reset, since the container may reuse this instance and only calls
	 * setters for attributes present on the next tag.
	 */
	public void release()
	{
		super.release();
		domID = null;
		name = null;
		labelValue = null;
		action = null;

		autoUpload = false;
		fileTypes = "*.*";
		height = "fit";
		fileSizeLimit = "10MB";
		showUploadButton = true;
		showSuspendButton = true;
		showCancelButton = true;

		onCanceled = null;
		onAllFileUploadSuccess = null;
		onEachFileUploadSuccess = null;
		onEachFileSelected = null;

		impl = null;
	}

	/**
	 * Children are dropped; the widget takes no nested components.
	 */
	public void addChild(SImpl impl) throws JspException
	{
	}

	/**
	 * Always null, in line with addChild keeping nothing.
	 */
	public List<SImpl> getChildren() throws JspException
	{
		return null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public void setAutoUpload(boolean autoUpload)
	{
		this.autoUpload = autoUpload;
	}

	public void setFileTypes(String fileTypes)
	{
		this.fileTypes = fileTypes;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setShowUploadButton(boolean showUploadButton)
	{
		this.showUploadButton = showUploadButton;
	}

	public void setShowSuspendButton(boolean showSuspendButton)
	{
		this.showSuspendButton = showSuspendButton;
	}

	public void setShowCancelButton(boolean showCancelButton)
	{
		this.showCancelButton = showCancelButton;
	}

	public void setOnCanceled(String onCanceled)
	{
		this.onCanceled = onCanceled;
	}

	public void setOnAllFileUploadSuccess(String onAllFileUploadSuccess)
	{
		this.onAllFileUploadSuccess = onAllFileUploadSuccess;
	}

	public void setOnEachFileUploadSuccess(String onEachFileUploadSuccess)
	{
		this.onEachFileUploadSuccess = onEachFileUploadSuccess;
	}

	public void setOnEachFileSelected(String onEachFileSelected)
	{
		this.onEachFileSelected = onEachFileSelected;
	}

	public void setFileSizeLimit(String fileSizeLimit)
	{
		this.fileSizeLimit = fileSizeLimit;
	}

}
