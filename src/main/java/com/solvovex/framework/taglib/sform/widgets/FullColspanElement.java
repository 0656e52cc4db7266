/*
 * Subclass of EntityElement that adds no members beyond a serialization id.
 */
package com.solvovex.framework.taglib.sform.widgets;

public class FullColspanElement extends EntityElement {

	private static final long serialVersionUID = 1L;
}
