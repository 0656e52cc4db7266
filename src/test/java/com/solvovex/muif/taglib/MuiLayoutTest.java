/*
 * Unit tests that build tag impl trees in memory and call the layout methods directly, checking
 * the box and content sizes each child is given. panel() makes a vertical container (tag type 0)
 * whose width fills its parent (mode 2), with the given height mode and fixed content height; tag
 * type 2 turns one into a row. In these tests mode 0 means a fixed size and mode 2 a share of what
 * the fixed children leave. The form test checks that init accepts only a widthScale of two whole
 * numbers, and the button test checks how wrapping rows add to a group's height.
 */
package com.solvovex.muif.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.servlet.jsp.JspException;

import org.junit.Test;

import com.solvovex.muif.taglib.mform.MUIFormTagImpl;
import com.solvovex.muif.taglib.mform.widgets.MUIButtonGroupTagImpl;
import com.solvovex.muif.taglib.mform.widgets.MUIButtonTagImpl;
import com.solvovex.muif.taglib.panel.MUIPanelTagImpl;

/**
 * Layout rules of the MUI render base and the form's width scale.
 */
public class MuiLayoutTest
{
    private static MUIPanelTagImpl panel(int heightMode, int fixHeight)
    {
        MUIPanelTagImpl p = new MUIPanelTagImpl();
        p.setTagType(0);
        p.setWidthMode(2);
        p.setHeightMode(heightMode);
        p.setFixContentHeight(fixHeight);
        return p;
    }

    @Test
    public void verticalContainerGivesFixedThenSharesRestAmongFillAndHiddenGetsNothing() throws JspException
    {
        MUIPanelTagImpl root = panel(2, 0);
        MUIPanelTagImpl fixed = panel(0, 100);
        fixed.setMarginTop(5);
        MUIPanelTagImpl fillA = panel(2, 0);
        MUIPanelTagImpl fillB = panel(2, 0);
        MUIPanelTagImpl hidden = panel(0, 50);
        hidden.setHidden(true);
        root.addChild(fixed);
        root.addChild(hidden);
        root.addChild(fillA);
        root.addChild(fillB);
        // Width is handled before height, as a caller of the layout would do.
        root.handleWidth(300);
        root.handleHeight(600);
        // The fixed box is its 100 content plus the 5 top margin; the hidden child takes 0, and
        // the two fill children split 600 - 105 = 495, each getting 247 after rounding down.
        assertEquals(105, fixed.getBoxHeight());
        assertEquals(100, fixed.getContentHeight());
        assertEquals(0, hidden.getBoxHeight());
        assertEquals(247, fillA.getBoxHeight());
        assertEquals(247, fillB.getBoxHeight());
        // A fill-width child gets the container's whole 300 as content width.
        assertEquals(300, fillA.getContentWidth());
    }

    @Test
    public void horizontalContainerSplitsWidthAfterFixedChildren() throws JspException
    {
        MUIPanelTagImpl row = panel(2, 0);
        row.setTagType(2);
        MUIPanelTagImpl fixed = panel(2, 0);
        fixed.setWidthMode(0);
        fixed.setFixContentWidth(100);
        MUIPanelTagImpl fill = panel(2, 0);
        fill.setMinWidth(20);
        row.addChild(fixed);
        row.addChild(fill);
        row.handleWidth(375);
        // 375 - 100 leaves 275 for the fill child; its minimum of 20 does not bind.
        assertEquals(100, fixed.getBoxWidth());
        assertEquals(275, fill.getBoxWidth());
    }

    @Test
    public void formWidthScaleMustBeTwoWholeNumbers() throws JspException
    {
        // "1" has no second part, "a:b" is not numeric and "1:0" has a zero part; each must make
        // init throw, while "1:3" passes.
        for (String bad : new String[] { "1", "a:b", "1:0" })
        {
            MUIFormTagImpl form = new MUIFormTagImpl();
            form.setWidthScale(bad);
            try
            {
                form.init();
                fail(bad);
            } catch (JspException expected)
            {
            }
        }
        MUIFormTagImpl form = new MUIFormTagImpl();
        form.setWidthScale("1:3");
        form.init();
    }

    private static MUIButtonTagImpl button(String value, String width)
    {
        MUIButtonTagImpl b = new MUIButtonTagImpl();
        b.setValue(value);
        b.setWidth(width);
        return b;
    }

    @Test
    public void buttonGroupCountsAWrappedFillButtonAtItsFullRow() throws JspException
    {
        MUIPanelTagImpl form = panel(2, 0);
        // The group lays its buttons out within the form's dispatch width of 300.
        form.setDispatchWidth(300);
        MUIButtonGroupTagImpl group = new MUIButtonGroupTagImpl();
        form.addChild(group);
        // 146 + 146 leave 8, so the fill button wraps and takes the whole 300; the last button needs a third row
        group.addChild(button("一二三四五六七八九十", "need"));
        group.addChild(button("一二三四五六七八九十", "need"));
        group.addChild(button("确定", "fill"));
        group.addChild(button("取消", "need"));
        // Each row counts 46, so three rows give 138.
        assertEquals(3 * 46, group.calculateHeight());
    }
}
