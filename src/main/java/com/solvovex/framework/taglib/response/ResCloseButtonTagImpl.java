/*
 * Produces no markup, only a script that binds a named function to the close button of the current
 * sheet. genJS returns an empty string when no function name is set. Otherwise its self-invoking
 * function gets the sheet, uses its RES or else its Beacon, and calls setCloseButtonAction with
 * the name in double quotes. If neither exists, the script does nothing.
 */
package com.solvovex.framework.taglib.response;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

/**
 * 面板关闭按钮关联的动作响应范围和实现内容
 * 
 * 
 */
public class ResCloseButtonTagImpl extends SImpl {
	private String closeBtnFnName;// 关闭触发函数名称

	public void init() throws JspException {
		// nothing to do.
	}

	/**
	 * gen HTML code.
	 * 
	 * @return EMPTYSTRING.
	 * @throws JspException
	 *             JSPException
	 */
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();

		return sb.toString();
	}

	/**
	 * gen JavaScript code.
	 * 
	 * @return JavaScript
	 * @throws JspException
	 *             JSPException
	 */
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();

		if (closeBtnFnName == null || "".equals(closeBtnFnName)) {
			return sb.toString();
		}

		sb.append("(function(){\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		sb.append("\t\tvar sheet = getThisJSPSheet();\t\t\t\t\t\t\t\t\t");
		sb.append("\t\tvar resOrBeacon = sheet.getRES() || sheet.getBeacon();\t\t\t");
		sb.append("\t\tif(resOrBeacon){\t\t\t\t\t\t\t\t\t\t\t\t");
		sb.append("\t\t\tresOrBeacon.setCloseButtonAction(\"" + closeBtnFnName
				+ "\");\t");
		sb.append("\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		sb.append("}())");

		return sb.toString();
	}

	/**
	 * Zero in both directions matches the zero fixed size that the tag assigns.
	 */
	public int calculateHeight() throws JspException {
		return 0;
	}

	public int calculateWidth() throws JspException {
		return 0;
	}

	public String getCloseBtnFnName() {
		return closeBtnFnName;
	}

	public void setCloseBtnFnName(String closeBtnFnName) {
		this.closeBtnFnName = closeBtnFnName;
	}

	/**
	 * Post-init scripts are forwarded to the parent impl. Having no parent is an error, because
	 * the script would otherwise be lost.
	 */
	@Override
	public void addAfterInitJS(String jsCode) throws JspException {
		SImpl parent = this.getParent();
		if (parent != null) {
			parent.addAfterInitJS(jsCode);
		} else {
			throw new JspException("解析【ResCloseButtonTagImpl】时，找不到父元素。");
		}
	}

}
