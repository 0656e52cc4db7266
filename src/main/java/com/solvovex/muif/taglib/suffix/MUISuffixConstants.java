/*
 * Pixel values that the suffix widgets' calculateWidth methods add up, grouped by widget: label,
 * switch and checkbox, plus the component height and button values. The class is package-private,
 * so only classes in this package can read them.
 */
package com.solvovex.muif.taglib.suffix;

class MUISuffixConstants
{
	/*button标签的属性*/
	/*后缀组件的高度*/
	public static final int SUFFIX_COMPONENT_HEIGHT = 35;
	/*按钮图标的宽度*/
	public static final int SUFFIX_BUTTON_ICON_WIDTH = 22;
	/*按钮文本左外边距*/
	public static final int SUFFIX_BUTTON_TEXT_MARGIN_LEFT = 2;
	/*按钮文本右外边距*/
	public static final int SUFFIX_BUTTON_TEXT_MARGIN_RIGHT = 2;
	/*按钮文本的字体大小*/
	public static final int SUFFIX_BUTTON_TEXT_FONT_SIZE = 16;
	/*按钮水平内边距*/
	public static final int SUFFIX_BUTTON_PADDING_LEFT = 3;
	public static final int SUFFIX_BUTTON_PADDING_RIGHT = 3;
	/*按钮外边距*/
	public static final int SUFFIX_BUTTON_MARGIN_LEFT = 1;
	public static final int SUFFIX_BUTTON_MARGIN_RIGHT = 1;

	/*label标签的属性*/
	/*label标签的水平内边距*/
	public static final int SUFFIX_LABEL_PADDING_LEFT = 1;
	/**
	 * The label width adds both paddings and both margins, 4 px in all, to its text width.
	 */
	public static final int SUFFIX_LABEL_PADDING_RIGHT = 1;
	/*label标签的外边距*/
	public static final int SUFFIX_LABEL_MARGIN_LEFT = 1;
	public static final int SUFFIX_LABEL_MARGIN_RIGHT = 1;

	/*switch标签的属性*/
	/*switch标签的水平内边距*/
	public static final int SUFFIX_SWITCH_PADDING_LEFT = 1;
	/**
	 * A switch without a label measures its 39 px choice width plus these four sides, 43 px.
	 */
	public static final int SUFFIX_SWITCH_PADDING_RIGHT = 1;
	/*switch标签的外边距*/
	public static final int SUFFIX_SWITCH_MARGIN_LEFT = 1;
	public static final int SUFFIX_SWITCH_MARGIN_RIGHT = 1;
	/*switch文本的字体大小*/
	public static final int SUFFIX_SWITCH_TEXT_FONT_SIZE = 16;
	/*switch组件的宽度*/
	public static final int SUFFIX_SWITCH_CHOICE_WIDTH = 39;

	/*checkbox标签的属性*/
	/*checkbox标签的水平内边距*/
	public static final int SUFFIX_CHECKBOX_PADDING_LEFT = 1;
	/**
	 * Unlike the switch, a checkbox with label text also adds the 2 + 2 px text margins below.
	 */
	public static final int SUFFIX_CHECKBOX_PADDING_RIGHT = 1;
	/*checkbox标签的外边距*/
	public static final int SUFFIX_CHECKBOX_MARGIN_LEFT = 1;
	public static final int SUFFIX_CHECKBOX_MARGIN_RIGHT = 1;
	/*选中框的宽度*/
	public static final int SUFFIX_CHECKBOX_CHECK_WIDTH = 15;
	/*文本左外边距*/
	public static final int SUFFIX_CHECKBOX_TEXT_MARGIN_LEFT = 2;
	/*文本右外边距*/
	public static final int SUFFIX_CHECKBOX_TEXT_MARGIN_RIGHT = 2;
	/*checkbox文本的字体大小*/
	public static final int SUFFIX_CHECKBOX_TEXT_FONT_SIZE = 16;

}
