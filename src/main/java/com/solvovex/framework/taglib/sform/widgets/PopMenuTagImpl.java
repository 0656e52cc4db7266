/*
 * Model element for one pop-up menu entry, holding a label source, a link and an optional icon.
 * genHTML turns them into a colon-separated entry ending in ';', and genJS wraps toJSON in a
 * function that builds an SPopMenu. The form-layout methods report zero sizes, no name and no
 * column span, and setValue and setItemColspan keep nothing.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class PopMenuTagImpl extends SImpl implements FormElementImplI {
	private String popValue;
	private String href;
	private String iconId;

	public PopMenuTagImpl() {

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The entry reads label:href or label:href:icon, where label is what LabelValueUtil
		// returns for popValue; with href a.do and iconId i1 it ends in :a.do:i1;. A null href is
		// appended as the text null.
		sb.append(LabelValueUtil.getLabelValue(popValue));
		sb.append(":" + href);
		// A null or empty iconId leaves the icon part out entirely.
		if (iconId != null && !iconId.equals("")) {
			sb.append(":").append(iconId);
		}
		sb.append(";");

		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");
			sb.append("		return new SPopMenu(");
			sb.append(this.toJSON());
			sb.append("		);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【nextLine】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// org.json drops keys whose value is null, so unset fields are missing from the JSON.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("popValue", popValue);
			jsonObject.put("href", href);
			jsonObject.put("iconId", iconId);

			return jsonObject.toString();
		} catch (Exception e) {
			throw new JspException(e);
		}
	}

	@Override
	public void init() throws JspException {
	}

	public void setPopValue(String popValue) {
		this.popValue = popValue;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	@Override
	public int getItemColspan() {
		return 0;
	}

	@Override
	public void setItemColspan(int colspan) {
	}

	@Override
	public boolean getNextFollowed() {
		return false;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setValue(String value) {
	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException {
		return 0;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Script queued here goes to the parent; with no parent this fails.
		SImpl p = this.getParent();
		if (p != null) {
			p.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("解析【PopMenuTagImpl】时，找不到父元素。");
		}
	}

}
