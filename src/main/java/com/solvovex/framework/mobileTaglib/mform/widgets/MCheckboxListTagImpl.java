package com.solvovex.framework.mobileTaglib.mform.widgets;

/**
 * Server-side model of one mobile checkbox list: any number of choices among the code map, countPerRow options a row; the value holds the chosen codes separated by commas.
 * Renders like the radio group (MRadioTagImpl), with checkboxes instead of radio buttons.
 */
public class MCheckboxListTagImpl extends MRadioTagImpl {

	/**
	 * 当前值是否选中该备选项（多选值以逗号分隔）
	 */
	@Override
	protected boolean isChecked(String key) {
		return MWidgetHTML.valueLists(value, key);
	}

	@Override
	protected String getCssBase() {
		return "dw-mform-mcheckboxlist";
	}

	@Override
	protected String getInputType() {
		return "checkbox";
	}

	@Override
	protected String getJSClassName() {
		return "MCheckboxList";
	}

	@Override
	protected int getHeightPerRow() {
		return MFORM_CHECKBOXLIST_HEIGHT_PERROW;
	}
}
