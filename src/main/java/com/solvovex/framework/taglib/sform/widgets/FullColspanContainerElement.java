/*
 * Container variant of FullColspanElement that adds no members beyond a serialization id.
 */
package com.solvovex.framework.taglib.sform.widgets;

public class FullColspanContainerElement extends FullColspanElement {

	private static final long serialVersionUID = 1L;
}
