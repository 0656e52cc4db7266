/*
 * Handles the gridTitle JSP tag, which sets the caption of its parent grid. doStartTag gives each
 * use a new DOM id and a fresh GridTitleTagImpl and resolves the label; nested tags attach
 * children to that impl through addChild. doEndTag copies the styling attributes, hands the impl
 * to the parent GridTag, writes the impl's hidden HTML to the page, then resets the tag.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class GridTitleTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String value = null;
	@BizSceneTagAttr
	private String fontColor = "#3a3a3a";
	@BizSceneTagAttr
	private String backgroundColor = "#f2f2f2";
	@BizSceneTagAttr
	private boolean bold = true;
	@BizSceneTagAttr
	private boolean oblique = false;
	private String domID = null;
	@BizSceneTagAttr
	private String iconId = "tag_grid_title";
	private GridTitleTagImpl impl = null;

	public GridTitleTag() {
	}

	public int doStartTag() throws JspException {
		// A new UUID for each use, so every rendered title gets its own DOM id.
		domID = StringUtil.getUUID();
		impl = new GridTitleTagImpl();
		value = LabelValueUtil.getLabelValue(value);
		return Tag.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {
			impl.setBackgroundColor(backgroundColor);
			impl.setBold(bold);
			impl.setFontColor(fontColor);
			impl.setOblique(oblique);
			impl.setValue(value);
			impl.setDomID(domID);
			impl.setIconId(iconId);
			// Only a GridTag as the direct enclosing tag is accepted; anything else throws before
			// any HTML is written.
			if (this.getParent() instanceof GridTag) {
				GridTag gTag = (GridTag) this.getParent();
				gTag.setTitle(impl);
			} else {
				throw new JspException("<gridTitle value=\"" + value + "\" ....>必须直接嵌套在<grid>标签中使用！请检查JSP代码!");
			}
			this.pageContext.getOut().write(impl.genHTML());
		} catch (IOException e) {
			throw new JspException(e);
		}
		impl.attachBizSceneTagInfo(this);
		// Restores the field-initializer defaults so a pooled tag instance starts its next use
		// from the defaults.
		this.release();
		return super.doEndTag();
	}

	public void release() {
		super.release();
		value = null;
		fontColor = "#3a3a3a";
		backgroundColor = "#f2f2f2";
		bold = true;
		oblique = false;
		domID = null;
		impl = null;
		iconId = "tag_grid_title";
	}

	public List<FormElementImplI> getChildTag() {
		return null;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	/**
	 * Delegates to the impl created in doStartTag, so children can be added only while the body is
	 * being evaluated.
	 */
	@Override
	public void addChild(SImpl impl) throws JspException {
		this.impl.addChild(impl);

	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return this.impl.getChildren();
	}

}
