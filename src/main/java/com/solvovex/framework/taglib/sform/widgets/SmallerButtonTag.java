/*
 * Plugs the small button into AbstractTextButtonTag's two hooks: element ids start with
 * "dw_smallerButton_", and the implementation object is a SmallerButtonTagImpl.
 */
package com.solvovex.framework.taglib.sform.widgets;

/**
 * 小按钮标签，放在buttons标签中。
 * 设置了functionId时，只有拥有该功能权限的用户才显示该按钮。
 */
public class SmallerButtonTag extends AbstractTextButtonTag
{
    private static final long serialVersionUID = 1L;

    public SmallerButtonTag()
    {
        super();
    }

    protected String getDomIDPrefix()
    {
        return "dw_smallerButton_";
    }

    protected AbstractTextButtonImpl createImpl()
    {
        return new SmallerButtonTagImpl();
    }
}
