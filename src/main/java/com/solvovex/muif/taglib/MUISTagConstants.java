/*
 * Holds static string and int constants for the tag library: a request parameter name for JS
 * fragments, DOM identifiers for panels and refreshable elements, a -1 int named NOT_SETTED, a key
 * for JSP custom parameters, and the prefix and state suffixes that form icon CSS class names.
 */
package com.solvovex.muif.taglib;

/**
 * A full icon class name joins the prefix, an icon ID and one suffix, for example "dw_icon_" +
 * "tag_badge_more" + "_hover" gives "dw_icon_tag_badge_more_hover".
 */
public class MUISTagConstants
{
    /**
     * 发送请求时，采用表单提交JS片段的参数名
     */
    public static final String TAGLIB_JS_FRAGMENT = "_taglib_js_fragment";
    /**
     * Panel元素的DOM标识，该标识为属性id的值
     */
    public static final String PANEL_DOM_IDENTIFIER = "frame_panel";
    /**
     * 指明需要刷新的DOM元素，但是并不需要重新的HTML片段，仅仅是执行JS片段。
     * 编写服务器端代码时，可以在刷新的DOM中写入值为RefreshableDOMID的隐藏字段用于告知前端需要刷新哪些元素
     */
    public static final String REFRESHABLE_DOM_IDENTIFIER = "_frame_refreshable";

    public static final int NOT_SETTED = -1;
    /**
     * 颗粒类图标对应样式的前缀，图标样式类名的规则如下：
     * <pre>dw_icon_[iconID]_normal:普通状态</pre>
     * <pre>dw_icon_[iconID]_hover:鼠标悬停状态</pre>
     * <pre>dw_icon_[iconID]_disabled:失效状态</pre>
     * <pre>dw_icon_[iconID]_debug:debug</pre>
     */
    public static final String ICON_CLASSNAME_PREFIX = "dw_icon_";
    /**
     * 图标样式-普通状态
     */
    public static final String ICON_CLASSNAME_STATE_NORMAL_SUFFIX = "_normal";

    /**
     * 图标样式-鼠标移入状态
     */
    public static final String ICON_CLASSNAME_STATE_HOVER_SUFFIX = "_hover";

    /**
     * 图标样式-失效状态
     */
    public static final String ICON_CLASSNAME_STATE_DISABLED_SUFFIX = "_disabled";

    /**
     * 图标样式-Debug下
     */
    public static final String ICON_CLASSNAME_DEBUGMODE_SUFFIX = "_debug";

    /**
     * TAGLIB模块中JSP中用户自定义参数的key，自定义参数已HashString的形式存放在MUISImpl实现类的实例中
     */
    public static final String JSP_CUSTOM_PARA_KEY = "__jsp_custom_para";
}
