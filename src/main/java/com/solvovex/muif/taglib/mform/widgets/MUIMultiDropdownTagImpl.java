package com.solvovex.muif.taglib.mform.widgets;

/**
 * Render model for a multiple-choice dropdown form field. It renders like the single-choice
 * dropdown; the front-end MUIMultiDropdown keeps several selected values.
 */
public class MUIMultiDropdownTagImpl extends MUISingleDropdownTagImpl
{
	@Override
	protected String widgetName()
	{
		return "MUIMultiDropdown";
	}
}
