/*
 * Tests the layout arithmetic of the mobile tag implementations without a page. Panels and forms
 * are built in memory and given children with addChild. Each test calls handleWidth with the
 * screen width, then handleHeight with its height, and reads back the computed sizes. In these
 * tests mode 0 keeps the given fixed size, mode 1 sizes a container from its children, and mode 2
 * stretches into the space left over.
 */
package com.solvovex.framework.mobileTaglib;

import static org.junit.Assert.assertEquals;

import javax.servlet.jsp.JspException;

import org.junit.Test;

import com.solvovex.framework.mobileTaglib.mform.MFormTagImpl;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;
import com.solvovex.framework.mobileTaglib.mform.widgets.MFormElement;
import com.solvovex.framework.mobileTaglib.mform.widgets.MTextInputTagImpl;
import com.solvovex.framework.mobileTaglib.mlayout.MPanelTagImpl;

/**
 * The layout rules the mobile tags rest on: stretching, fixed and hidden children of a panel,
 * the rows of a form and the wrapping of text.
 */
public class MImplLayoutTest
{
    /**
     * Callers pass 0 for any size whose mode is not 0.
     */
    private static MPanelTagImpl panel(int heightMode, int height, int widthMode, int width)
    {
        MPanelTagImpl p = new MPanelTagImpl();
        p.setTagType(0);
        p.setHeightMode(heightMode);
        p.setFixContentHeight(height);
        p.setWidthMode(widthMode);
        p.setFixContentWidth(width);
        return p;
    }

    @Test
    public void panelSharesTheHeightLeftAmongStretchingChildren() throws JspException
    {
        // Trace at 360×640: a stretches to 360 while b keeps 120, and hidden is left out. The
        // fixed child takes 100, leaving 540, which is split 270 each. b then loses its 10px top
        // margin, giving 260.
        MPanelTagImpl root = panel(2, 0, 2, 0);
        MPanelTagImpl fixed = panel(0, 100, 2, 0);
        MPanelTagImpl a = panel(2, 0, 2, 0);
        MPanelTagImpl b = panel(2, 0, 0, 120);
        b.setMarginTop(10);
        MPanelTagImpl hidden = panel(0, 50, 2, 0);
        hidden.setHidden(true);
        root.addChild(fixed);
        root.addChild(a);
        root.addChild(b);
        root.addChild(hidden);
        root.handleWidth(360);
        root.handleHeight(640);

        assertEquals(360, a.getContentWidth());
        assertEquals(120, b.getContentWidth());
        // Per these assertions, a fixed-width child gets display type 0 and a stretching one gets
        // 1.
        assertEquals(0, b.getDisplayType());
        assertEquals(1, a.getDisplayType());
        assertEquals(100, fixed.getContentHeight());
        // 640 - 100 = 540 shared by a and b; b's margin comes out of its share
        assertEquals(270, a.getContentHeight());
        assertEquals(260, b.getContentHeight());
        // A hidden child takes no height at all, not even its fixed 50.
        assertEquals(0, hidden.getBoxHeight());
    }

    @Test
    public void autoPanelIsAsHighAsItsChildren() throws JspException
    {
        // An auto-height root ignores the 1000 offered and sums its stacked children: 30 + 45 =
        // 75.
        MPanelTagImpl root = panel(1, 0, 2, 0);
        root.addChild(panel(0, 30, 2, 0));
        root.addChild(panel(0, 45, 2, 0));
        root.handleWidth(300);
        root.handleHeight(1000);
        assertEquals(75, root.getContentHeight());
    }

    @Test
    public void autoPanelPutsFixedWidthChildrenSideBySide() throws JspException
    {
        // The two 100px-wide children fit side by side in 300, so they share one row of max(30,
        // 45) = 45. The stretching child takes its own row of 20, making 65.
        MPanelTagImpl root = panel(1, 0, 2, 0);
        root.addChild(panel(0, 30, 0, 100));
        root.addChild(panel(0, 45, 0, 100));
        root.addChild(panel(0, 20, 2, 0));
        root.handleWidth(300);
        root.handleHeight(1000);
        assertEquals(45 + 20, root.getContentHeight());
    }

    /**
     * colspan 1 takes one slot of a row; followed = true keeps the next element on the same row.
     */
    private static MTextInputTagImpl input(String label, boolean followed)
    {
        MTextInputTagImpl t = new MTextInputTagImpl();
        t.setLabelValue(label);
        t.setColspan(1);
        t.setNextTagFollowed(followed);
        return t;
    }

    @Test
    public void formRowsFollowColspanAndNextTagFollowed() throws JspException
    {
        MFormTagImpl form = new MFormTagImpl();
        form.setHeightMode(1);
        form.setWidthMode(2);
        form.addChild(input("a", true));
        form.addChild(input("一二三四五六七八九十一二三四五六七八九十", false));
        form.addChild(input("c", false));
        MTextInputTagImpl hidden = input("d", false);
        // Colspan 0 keeps this element out of every row, so it adds no height.
        hidden.setColspan(0);
        form.addChild(hidden);
        form.handleWidth(400);
        form.handleHeight(800);
        // two rows: the first as high as its higher element (the long label wraps at 200 * 0.3 - 13 = 47px)
        int longLabel = MFormUtil.calcTextContentHeight("一二三四五六七八九十一二三四五六七八九十", 47);
        // Each row adds 8 beyond its element height: the shared first row is max(40, wrapped
        // label), and "c" alone makes a second row of 40.
        assertEquals(Math.max(40, longLabel) + 8 + 40 + 8, form.getContentHeight());
    }

    @Test
    public void textWrapsByCharacterWidth()
    {
        int line = MFormElement.MFORM_LABELVALUE_HEIGHT_PER_LINE;
        // Null text takes no lines; ten Latin letters fit in 70px but eleven wrap to two lines.
        assertEquals(0, MFormUtil.calcTextContentHeight(null, 100));
        assertEquals(line, MFormUtil.calcTextContentHeight("abcdefghij", 70));
        assertEquals(2 * line, MFormUtil.calcTextContentHeight("abcdefghijk", 70));
        // Six CJK characters already need two lines at 70px, and a newline always starts a new
        // line.
        assertEquals(2 * line, MFormUtil.calcTextContentHeight("一二三四五六", 70));
        assertEquals(2 * line, MFormUtil.calcTextContentHeight("ab\ncd", 70));
    }
}
