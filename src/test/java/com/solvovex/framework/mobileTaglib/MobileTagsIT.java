package com.solvovex.framework.mobileTaglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.solvovex.WebApp;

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
