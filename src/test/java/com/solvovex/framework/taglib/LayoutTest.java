/*
 * Checks, through a small subclass of SImpl whose own size need is given to its constructor, how
 * handleWidth and handleHeight share a parent's space among its children by size mode and display
 * type. It then checks how FormTagImpl.buildMatrix places form widgets into lines of a fixed
 * column count, and how a radio group's height follows its rows of items. Each layout test adds
 * all children before calling handleWidth and then handleHeight on the root.
 */
package com.solvovex.framework.taglib;

import static org.junit.Assert.assertEquals;

import com.solvovex.framework.taglib.sform.FormMatrix;
import com.solvovex.framework.taglib.sform.FormTagImpl;
import com.solvovex.framework.taglib.sform.widgets.NextLineTagImpl;
import com.solvovex.framework.taglib.sform.widgets.PasswordTagImpl;
import com.solvovex.framework.taglib.sform.widgets.RadioTagImpl;

import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.junit.Test;

/**
 * Size rules of the render base and the form matrix.
 */
public class LayoutTest
{
    /** A plain container for the size rules. */
    static class Box extends SImpl
    {
        /**
         * The size this box reports from both calculateHeight and calculateWidth; a child in mode
         * 1 takes it as its height, so 40 gives a box height of 40.
         */
        int need;

        Box(int need)
        {
            this.need = need;
        }

        /**
         * The render and script hooks return nothing, so only the inherited size rules are
         * exercised.
         */
        public void init() {}
        public String genHTML() { return ""; }
        public String genJS() { return ""; }
        public int calculateHeight() { return need; }
        public int calculateWidth() { return need; }
        public void addAfterInitJS(String js) {}
    }

    @Test
    public void fixedAndAutoChildrenTakeTheirNeedAndDefaultOnesShareTheRest() throws JspException
    {
        Box root = new Box(0);
        Box fixed = new Box(0);
        // Mode 0 is fixed: the box height is the fixed content height 100 plus the top margin 5,
        // which is 105.
        fixed.setHeightMode(0);
        fixed.setFixContentHeight(100);
        fixed.setMarginTop(5);
        Box auto = new Box(40);
        // Mode 1 takes the child's own calculateHeight, here 40.
        auto.setHeightMode(1);
        Box a = new Box(0);
        Box b = new Box(0);
        b.setMinHeight(300);
        root.addChild(fixed);
        root.addChild(auto);
        root.addChild(a);
        root.addChild(b);
        // Children a and b keep the default mode, so they share whatever the fixed and auto
        // children leave.
        root.handleWidth(500);
        root.handleHeight(600);
        assertEquals(105, fixed.getBoxHeight());
        assertEquals(100, fixed.getContentHeight());
        assertEquals(40, auto.getBoxHeight());
        // (600 - 105 - 40) / 2 = 227, but b never goes below its minimum
        assertEquals(227, a.getBoxHeight());
        assertEquals(300, b.getBoxHeight());
        assertEquals(500, a.getBoxWidth());
    }

    @Test
    public void inlineChildrenShareTheWidthAndTakeTheFullHeight() throws JspException
    {
        Box row = new Box(0);
        Box fixed = new Box(0);
        // Width mode 0 keeps 100. With the row's left margin of 10, its content width is 510 - 10
        // = 500, and the two default children split 500 - 100 = 400 into 200 each.
        fixed.setWidthMode(0);
        fixed.setFixContentWidth(100);
        Box a = new Box(0);
        Box b = new Box(0);
        for (Box x : new Box[] { fixed, a, b })
        {
            // Display type 0 sets the children side by side, so each one takes the row's full
            // height of 80.
            x.setDisplayType(0);
            row.addChild(x);
        }
        row.setMarginLeft(10);
        row.handleWidth(510);
        row.handleHeight(80);
        assertEquals(500, row.getContentWidth());
        assertEquals(200, a.getBoxWidth());
        assertEquals(80, b.getBoxHeight());
    }

    @Test(expected = JspException.class)
    public void unsetModeIsRejected() throws JspException
    {
        Box x = new Box(0);
        // 7 is not a mode the size rules accept, so handleHeight throws JspException.
        x.setHeightMode(7);
        x.handleHeight(100);
    }

    private static PasswordTagImpl field(int colspan)
    {
        PasswordTagImpl p = new PasswordTagImpl();
        p.setColspan(colspan);
        return p;
    }

    @Test
    public void formMatrixWrapsAndBreaks() throws JspException
    {
        Box form = new Box(0);
        form.addChild(field(2));
        form.addChild(field(2));
        form.addChild(field(4)); // does not fit in the 2 columns left: new line
        PasswordTagImpl hidden = field(4);
        hidden.setHidden(true); // takes no place
        form.addChild(hidden);
        form.addChild(field(1));
        form.addChild(new NextLineTagImpl()); // closes the line
        form.addChild(field(1));
        FormMatrix m = FormTagImpl.buildMatrix(form.getChildren(), 6);
        assertEquals(2, m.getFormLine(1).getItemList().size());
        assertEquals(2, m.getFormLine(1).getRemainingColCount());
        assertEquals(2, m.getFormLine(2).getItemList().size());
        assertEquals(1, m.getFormLine(3).getItemList().size()); // the next-line tag alone
        assertEquals(1, m.getFormLine(4).getItemList().size());
    }

    @Test
    public void radioHeightGrowsWithItemRows() throws JspException
    {
        RadioTagImpl radio = new RadioTagImpl();
        radio.setColspan(2);
        // Three codes at two per row make two rows of items.
        radio.setCountPerRow(2);
        LinkedHashMap<String, String> codes = new LinkedHashMap<String, String>();
        codes.put("1", "a");
        codes.put("2", "b");
        codes.put("3", "c");
        radio.setCodeMap(codes);
        // 2 rows of 26 plus padding 18 and borders 2
        assertEquals(72, radio.calculateElementHeight(400));
        radio.setHidden(true);
        // Hiding the radio drops its height to 0, whatever the width.
        assertEquals(0, radio.calculateElementHeight(400));
    }
}
