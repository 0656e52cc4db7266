/*
 * Holds the settings of one text-input grid column and renders them as a client-side GridTextInput
 * constructor call. GridTextInputTag fills it through the setters and adds it to GridColumnsTag.
 * genJS wraps the toJSON output together with any pop-up menus. The tail text decides which
 * aggregates are wanted through the has* checks, and sum, average, max and min are set through
 * their setters and serialized with the rest.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridTextInputTagImpl extends GridTextElement implements GridColumnI {
	private static final long serialVersionUID = 1L;
	private String dataType;
	private String mask;
	private boolean zeroDisplayAs0;
	private String sourceType;
	private String sourceMask;
	private double sum;
	private String tabFn;
	private double average;
	private double max;
	private double min;
	private String onmouseover;
	private String onmouseout;
	private String placeHolder;
	@SuppressWarnings("rawtypes")
	private ArrayList gridPopMenu = new ArrayList();

	/**
	 * Builds output such as new GridTextInput({...}\t\t, new ColMenu( \tm1\t\t,m2\t\t)\t\t),
	 * joining the menu scripts with commas. Because the list is never null, the ColMenu wrapper is
	 * emitted even when no menu was added. Any exception is rewrapped as a JspException that keeps
	 * its message.
	 */
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new GridTextInput(" + toJSON());
			if (this.gridPopMenu != null) {
				sb.append("\t\t, new ColMenu( \t");
				for (int i = 0; i < this.gridPopMenu.size(); i++) {
					if (i == 0)
						sb.append(((GridPopMenuI) gridPopMenu.get(i)).genJS());
					else
						sb.append("\t\t," + ((GridPopMenuI) gridPopMenu.get(i)).genJS());
				}
				sb.append("\t\t)\t\t");
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception ex) {
			throw new JspException(ex.getMessage(), ex);
		}
	}

	@SuppressWarnings("unchecked")
	public void addPopMenu(GridPopMenuI popMenu) {
		this.gridPopMenu.add(popMenu);
	}

	/**
	 * Starts from the superclass JSON and adds this column's fields. org.json drops a key whose
	 * value is null, so unset strings such as mask are left out, while the aggregates stay 0.0
	 * until set.
	 */
	public String toJSON() throws Exception {
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		jsonObject.put("dataType", dataType);
		jsonObject.put("mask", mask);
		jsonObject.put("zeroDisplayAs0", zeroDisplayAs0);
		jsonObject.put("sourceType", sourceType);
		jsonObject.put("sourceMask", sourceMask);
		jsonObject.put("sum", sum);
		jsonObject.put("tabFn", tabFn);
		jsonObject.put("average", average);
		jsonObject.put("max", max);
		jsonObject.put("min", min);
		jsonObject.put("onmouseover", onmouseover);
		jsonObject.put("onmouseout", onmouseout);
		jsonObject.put("placeHolder", placeHolder);
		return jsonObject.toString();
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}

	public String getHead() throws JspException {
		return this.head;
	}

	public String getName() throws JspException {
		return this.name;
	}

	/**
	 * Parses the string width; a null or non-numeric width throws NumberFormatException.
	 */
	public int getWidth() throws JspException {
		return Integer.parseInt(this.width);
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	public String getDataType() {
		return this.dataType;
	}

	public String getMask() {
		return this.mask;
	}

	/**
	 * Runs a case-insensitive substring test on tail; for example, tail "Total: SUM" gives true.
	 * hasMax, hasMin and hasAverage follow the same rule, so a tail containing a longer word such
	 * as "minimum" also matches.
	 */
	public boolean hasSum() {
		if (this.tail != null) {
			if (this.tail.toLowerCase().indexOf("sum") != -1) {
				return true;
			}
		}
		return false;
	}

	public boolean getRequired() throws JspException {
		return this.required;
	}

	public String getSourceMask() {
		return this.sourceMask;
	}

	public String getTabFn() {
		return tabFn;
	}

	public void setTabFn(String tabFn) {
		this.tabFn = tabFn;
	}

	public boolean hasMax() {
		if (this.tail != null) {
			if (this.tail.toLowerCase().indexOf("max") != -1) {
				return true;
			}
		}
		return false;
	}

	public boolean hasMin() {
		if (this.tail != null) {
			if (this.tail.toLowerCase().indexOf("min") != -1) {
				return true;
			}
		}
		return false;
	}

	public boolean hasAverage() {
		if (this.tail != null) {
			if (this.tail.toLowerCase().indexOf("average") != -1) {
				return true;
			}
		}
		return false;
	}

	public double getAverage() {
		return average;
	}

	public void setAverage(double average) {
		this.average = average;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public String getOnmouseover() {
		return onmouseover;
	}

	public void setOnmouseover(String onmouseover) {
		this.onmouseover = onmouseover;
	}

	public String getOnmouseout() {
		return onmouseout;
	}

	public void setOnmouseout(String onmouseout) {
		this.onmouseout = onmouseout;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}
}
