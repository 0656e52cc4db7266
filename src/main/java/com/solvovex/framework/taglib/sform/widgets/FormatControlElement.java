/*
 * Subclass of FormElement that adds nothing beyond a serialization id.
 */
package com.solvovex.framework.taglib.sform.widgets;

public class FormatControlElement extends FormElement {

	private static final long serialVersionUID = 1L;
}
