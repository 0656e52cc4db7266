/*
 * Plugs the button into AbstractTextButtonTag's two hooks: element ids start with "dw_button_",
 * and the implementation object is a ButtonTagImpl.
 */
package com.solvovex.framework.taglib.sform.widgets;

/**
 * 普通按钮标签，放在buttons、文本框、编码输入框等标签中，可包含popMenu子标签。
 * 设置了functionId时，只有拥有该功能权限的用户才显示该按钮。
 */
public class ButtonTag extends AbstractTextButtonTag
{
    private static final long serialVersionUID = 1L;

    public ButtonTag()
    {
        super();
    }

    protected String getDomIDPrefix()
    {
        return "dw_button_";
    }

    protected AbstractTextButtonImpl createImpl()
    {
        return new ButtonTagImpl();
    }
}
