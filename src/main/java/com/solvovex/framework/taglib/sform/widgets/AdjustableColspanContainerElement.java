/*
 * Declares only a serial version id, so its behavior is exactly that of AdjustableColspanElement.
 */
package com.solvovex.framework.taglib.sform.widgets;

/**
 * 占用列数可调整、并可包含子元素的表单元素（如按钮组、明细单元格）的基类。
 * JSON在EntityElement的基础上加colspan和nextTagFollowed（见AdjustableColspanElement）。
 */
public class AdjustableColspanContainerElement extends AdjustableColspanElement {

	private static final long serialVersionUID = 1L;
}
