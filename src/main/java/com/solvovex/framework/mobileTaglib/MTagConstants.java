/*
 * Constants shared by the mobile tag library: string keys, DOM identifiers, the -1 sentinel for
 * unset integer attributes, and a prefix with state and debug suffixes for button icon class
 * names.
 */
package com.solvovex.framework.mobileTaglib;

public class MTagConstants
{
	/*flag to indicate the js fragment tag state*/
	public static final String TAGLIB_JS_FRAGMENT = "_taglib_js_fragment";
	
	public static final String PANEL_DOM_IDENTIFIER = "frame_panel";
	
	public static final String REFRESHABLE_DOM_IDENTIFIER = "_frame_refreshable";
	
	/**
	 * 用于标识属性值未被设置
	 */
	public static final int NOT_SETTED=-1;
	
	/**
	 * 按钮图标类名前缀
	 */
	public static final String ICON_CLASSNAME_PREFIX="dw_icon_";
	
	/**
	 * 按钮图标状态：正常
	 */
	public static final String ICON_CLASSNAME_STATE_NORMAL_SUFFIX="_normal";
	
	/**
	 * 按钮图标状态：悬停
	 */
	public static final String ICON_CLASSNAME_STATE_HOVER_SUFFIX="_hover";
	
	/**
	 * 按钮图标状态：禁用
	 */
	public static final String ICON_CLASSNAME_STATE_DISABLED_SUFFIX="_disabled";
	
	/**
	 * 按钮图标调试模式
	 */
	public static final String ICON_CLASSNAME_DEBUGMODE_SUFFIX="_debug";

	/**
	 * JSP页面变量
	 */
	public static final String JSP_CUSTOM_PARA_KEY = "__jsp_custom_para";
	
}
