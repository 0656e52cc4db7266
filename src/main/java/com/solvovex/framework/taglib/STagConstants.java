/*
 * Gathers constants shared across the tag library: DOM marker attribute names, icon class name
 * parts, and key strings.
 */
package com.solvovex.framework.taglib;

/**
 * tag标签类客户端配置常量
 *
 */
public class STagConstants
{
    public final static String TAGLIB_JS_FRAGMENT = "_taglib_js_fragment";

    public static final String PANEL_DOM_IDENTIFIER = "frame_panel"; //panel的头元素的标识，以此来判断这个dom是panel
    public static final String REFRESHABLE_DOM_IDENTIFIER = "_frame_refreshable";//可刷新容器的头元素的标识，以此来判断这个dom是可刷新容器

    /**
     * Has the same value, -1, as ThreadBean.NOT_SETTED.
     */
    public static final int NOT_SETTED = -1;

    /*
     *图标css样式类名称规范定义,图标样式类名称以ICON_CLASSNAME_PREFIX前缀开头
     * 当ICON正常显示时,css样式名称必须包含_normal子字符串
     * 当ICON鼠标悬停状态时,css样式名称必须包含_hover子字符串
     * 当ICON为禁用状态时,css样式名称必须包含_disabled子字符串
     */
    public static final String ICON_CLASSNAME_PREFIX = "dw_icon_";
    public static final String ICON_CLASSNAME_STATE_NORMAL_SUFFIX = "_normal";
    public static final String ICON_CLASSNAME_STATE_HOVER_SUFFIX = "_hover";
    public static final String ICON_CLASSNAME_STATE_DISABLED_SUFFIX = "_disabled";
    /**
     * Debug-mode suffix, which the naming rules above do not cover.
     */
    public static final String ICON_CLASSNAME_DEBUGMODE_SUFFIX = "_debug";

    public static final String JSP_CUSTOM_PARA_KEY = "__jsp_custom_para";
}
