/*
 * Variant of FullColspanElement with no members of its own; FormTitleTagImpl extends it.
 */
package com.solvovex.framework.taglib.sform.widgets;

public class FullColspanSimpleElement extends FullColspanElement {

	private static final long serialVersionUID = 1L;
}
