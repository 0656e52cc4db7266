package com.solvovex.framework.mobileTaglib.mform.widgets;

/**
 * Server-side model of one mobile form multi-select: a label and any number of choices among the code map; the value holds the chosen codes separated by commas.
 * Renders like the drop-down (MDropdownTagImpl), with multiple="multiple" and no blank option.
 */
public class MMultiSelectTagImpl extends MDropdownTagImpl {

	/**
	 * 当前值是否选中该备选项（多选值以逗号分隔）
	 */
	@Override
	protected boolean isSelected(String key) {
		return MWidgetHTML.valueLists(value, key);
	}

	@Override
	protected String getCssBase() {
		return "dw-mform-mmultiselect";
	}

	@Override
	protected boolean isMultiple() {
		return true;
	}

	@Override
	protected String getJSClassName() {
		return "MMultiSelect";
	}

	@Override
	protected int getWidgetHeight() {
		return MFORM_MULTISELECT_HEIGHT;
	}
}
