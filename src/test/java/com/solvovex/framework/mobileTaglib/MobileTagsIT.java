package com.solvovex.framework.mobileTaglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.solvovex.WebApp;
import com.solvovex.framework.mobileTaglib.mmenuBar.MMenuBarTag;
import com.solvovex.framework.taglib.DesktopTagsIT;

/**
 * The mobile tags through the running application: the example page renders, and the grid it
 * leaves in the session is served by mGrid.do; the controllers' errors reach the error page.
 */
public class MobileTagsIT
{
    private static String gridSessionId(String page)
    {
        Matcher m = Pattern.compile("gridSessionID\":\"([0-9a-f]+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void examplePageRendersAndItsGridIsServed() throws Exception
    {
        WebApp.Reply page = WebApp.get("mobile/mTagsExample.jsp?_width=360&_height=640");
        assertEquals(page.body, 200, page.status);
        assertTrue(page.body.contains("class=\"dw-body\" style=\"width:360px; height:640px;\""));
        // the form took its values from the first row of its data source
        assertTrue(page.body.contains("\"value\":\"张三\""));
        assertTrue(page.body.contains("<option value=\"1\" selected>男</option>"));
        assertTrue(page.body.contains("new MForm(") && page.body.contains("new MGrid("));

        String gid = gridSessionId(page.body);
        assertEquals("3", WebApp.get("mGrid.do?method=getRowCount&gridSessionid=" + gid).body.trim());
        assertEquals("success", WebApp.get("mGrid.do?method=appendRow&gridSessionid=" + gid).body.trim());
        assertEquals("4", WebApp.get("mGrid.do?method=getRowCount&gridSessionid=" + gid).body.trim());
        assertTrue(WebApp.get("mGrid.do?method=getAllData&gridSessionid=" + gid).body.contains("\"mc\":\"item2\""));
        // setCellValue takes the same 1-based row number as getCellValue
        assertEquals("success", WebApp.get("mGrid.do?method=setCellValue&gridSessionid=" + gid + "&rowNum=1&colName=mc&value=first").body.trim());
        assertEquals("first", WebApp.get("mGrid.do?method=getCellValue&gridSessionid=" + gid + "&rowNum=1&colName=mc").body.trim());
    }

    private static int height(String page, String name)
    {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*style=\"\\s*height:(\\d+)px").matcher(page);
        assertTrue(name, m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void examplePageLaysOutMenuBarLookUpAndSheet() throws Exception
    {
        String page = WebApp.get("mobile/mTagsExample.jsp?_width=360&_height=640").body;
        assertTrue(page.contains("new MenuBar(") && page.contains("new SheetContainer(") && page.contains("new MSearchLovInput("));
        assertTrue(page.contains("class=\"dw-mform-searchLovinput-widget\"") && page.contains("\"searchKeys\":\"dwmc,dwbh\""));
        // the menu bar is 54px high with a 1px top border, the sheet container fixed, its panel fills it,
        // and the list panel stretches over what the others leave of the 640px body
        assertEquals(54, height(page, "mainMenu"));
        assertEquals(120, height(page, "sheets"));
        assertEquals(120, height(page, "sheet1"));
        assertEquals(640 - 55 - height(page, "top") - 120, height(page, "list"));
    }

    /** A menu bar outside any other tag writes its own markup and script, its after-init call included. */
    @Test
    public void menuBarOnItsOwnWritesItsScript() throws Exception
    {
        String out = DesktopTagsIT.menuBarOnItsOwn(MMenuBarTag.class);
        assertTrue(out, out.contains("name=\"soloMenu\" class=\"dw-mmenubar\""));
        assertTrue(out, out.contains("new MenuBar("));
        assertTrue(out, out.contains("getObject(\"soloMenu\").doActionAfterInit();"));
    }

    @Test
    public void errors() throws Exception
    {
        // the top-level body needs the screen size
        WebApp.Reply noSize = WebApp.get("mobile/mTagsExample.jsp");
        assertTrue(noSize.body, noSize.body.contains("宽度参数") || noSize.body.contains("&#23485;&#24230;&#21442;&#25968;"));
        assertTrue(WebApp.get("mGrid.do?method=getRowCount&gridSessionid=nope").body.contains("SESSION中不存在以【nope】为Key的MGrid实例"));
        assertTrue(WebApp.get("mGrid.do?method=getRowCount").body.contains("不包含关键字【gridSessionid】"));
        assertTrue(WebApp.get("mForm.do?method=fillMFormData&tagsessionid=nope&tagdsname=x").body.contains("SESSION中不存在KEY为【nope】"));
    }
}
