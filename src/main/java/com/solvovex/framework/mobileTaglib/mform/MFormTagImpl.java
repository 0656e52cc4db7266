package com.solvovex.framework.mobileTaglib.mform;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Render model of a mobile form. The elements are placed in rows of colCount columns: an element
 * takes colspan columns, and a row ends after an element that no other follows (nextTagFollowed)
 * or once its columns are full. An element of colspan 0 takes no place. The form is as high as its
 * rows, each row as high as its highest element. The first row of the data source gives the
 * elements of the same name their values when it is set.
 */
public class MFormTagImpl extends MImpl {

	private String name;
	private String domID;
	private String action;
	private String dataSource;
	private int colCount = 2;
	private int labelValueWidth = -1;
	private DataStore data;

	@Override
	public void init() throws JspException {
	}

	/**
	 * Rows of the form, each a list of its elements.
	 */
	private List<List<MImpl>> rows() {
		List<List<MImpl>> rows = new ArrayList<List<MImpl>>();
		List<MImpl> row = new ArrayList<MImpl>();
		int used = 0;
		List<MImpl> children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			MImpl child = children.get(i);
			if (!(child instanceof MFormElementImplI)) {
				continue;
			}
			MFormElementImplI el = (MFormElementImplI) child;
			if (el.getItemColspan() <= 0) {
				continue;
			}
			if (used > 0 && used + el.getItemColspan() > colCount) {
				rows.add(row);
				row = new ArrayList<MImpl>();
				used = 0;
			}
			row.add(child);
			used += el.getItemColspan();
			if (!el.getNextFollowed() || used >= colCount) {
				rows.add(row);
				row = new ArrayList<MImpl>();
				used = 0;
			}
		}
		if (row.size() > 0) {
			rows.add(row);
		}
		return rows;
	}

	private int cellWidth(MImpl child) {
		int colspan = Math.min(((MFormElementImplI) child).getItemColspan(), colCount);
		return getContentWidth() * colspan / colCount;
	}

	/**
	 * Puts the values of the first data row into the elements of the same name.
	 */
	private void fillValues() throws JspException {
		if (data == null || data.rowCount() == 0) {
			return;
		}
		List<MImpl> children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (!(children.get(i) instanceof MFormElementImplI)) {
				continue;
			}
			MFormElementImplI el = (MFormElementImplI) children.get(i);
			String elName = el.getName();
			try {
				if (elName != null && data.containsItem(0, elName)) {
					el.setValue(data.getString(0, elName));
				}
			} catch (AppException e) {
				throw new JspException("表单【" + name + "】取数据源【" + dataSource + "】中【" + elName + "】的值时出错！", e);
			}
		}
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-mform\"");
		sb.append(" style=\"width:" + getContentWidth() + "px;height:" + getContentHeight() + "px;"
				+ "margin-top:" + getMarginTop() + "px;margin-right:" + getMarginRight() + "px;margin-bottom:"
				+ getMarginBottom() + "px;margin-left:" + getMarginLeft() + "px;"
				+ (getDisplayType() == 0 ? "display:inline-block;" : "")
				+ (isHidden() ? "display:none;" : "") + "\">");
		sb.append("<table class=\"dw-mform-table\" style=\"width:100%;\"><tbody>");
		List<List<MImpl>> rows = rows();
		for (int r = 0; r < rows.size(); r++) {
			sb.append("<tr>");
			List<MImpl> row = rows.get(r);
			int used = 0;
			for (int i = 0; i < row.size(); i++) {
				MImpl child = row.get(i);
				int colspan = Math.min(((MFormElementImplI) child).getItemColspan(), colCount);
				used += colspan;
				sb.append("<td colspan=\"" + colspan + "\" style=\"width:" + cellWidth(child) + "px;\">");
				String html = child.genHTML();
				if (html != null) {
					sb.append(html);
				}
				sb.append("</td>");
			}
			if (used < colCount) {
				sb.append("<td colspan=\"" + (colCount - used) + "\"></td>");
			}
			sb.append("</tr>");
		}
		// Elements that take no place (hidden ones) are still written, so their values are sent.
		List<MImpl> children = getChildren();
		StringBuffer hiddenHtml = new StringBuffer();
		for (int i = 0; i < children.size(); i++) {
			MImpl child = children.get(i);
			if (!(child instanceof MFormElementImplI) || ((MFormElementImplI) child).getItemColspan() <= 0) {
				String html = child.genHTML();
				if (html != null) {
					hiddenHtml.append(html);
				}
			}
		}
		sb.append("</tbody></table>");
		if (hiddenHtml.length() > 0) {
			sb.append("<div style=\"display:none;\">" + hiddenHtml + "</div>");
		}
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MForm(");
		sb.append(toJSON());
		List<MImpl> children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			String js = children.get(i).genJS();
			if (js != null && !"".equals(js)) {
				sb.append("," + js);
			}
		}
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			jsonObject.put("action", action);
			jsonObject.put("dataSource", dataSource);
			jsonObject.put("colCount", colCount);
			jsonObject.put("labelValueWidth", labelValueWidth);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * Sum of the row heights; each element measured at the width of its cell.
	 */
	@Override
	public int calculateHeight() throws JspException {
		if (isHidden()) {
			return 0;
		}
		int height = 0;
		List<List<MImpl>> rows = rows();
		for (int r = 0; r < rows.size(); r++) {
			int rowHeight = 0;
			List<MImpl> row = rows.get(r);
			for (int i = 0; i < row.size(); i++) {
				MImpl child = row.get(i);
				int h = ((MFormElementImplI) child).calculateElementHeight(cellWidth(child));
				if (h > rowHeight) {
					rowHeight = h;
				}
			}
			height += rowHeight;
		}
		return height;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	@Override
	public void addAfterInitJS(String js) throws JspException {
		MImpl parent = this.getParent();
		if (parent != null) {
			parent.addAfterInitJS(js);
		} else {
			throw new JspException("解析【MFormTagImpl】时，找不到父元素。");
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public void setLabelValueWidth(int labelValueWidth) {
		this.labelValueWidth = labelValueWidth;
	}

	/**
	 * Called once the elements are in, so they take their values at once.
	 */
	public void setData(DataStore data) throws JspException {
		this.data = data;
		fillValues();
	}
}
