/*
 * Checks grid printing end to end. The class logs on once, and each request then carries the
 * resulting session id, so all calls share one user session. The test fills a grid held in the
 * session through sGrid.do. initGridPrinter stores the print text and returns its key. That key is
 * then fetched through sPrinter.do, and the test checks that both the Lodop script and the HTML
 * hold the title, the cell values, a column head and the template's font settings. A second test
 * checks that an unknown key is refused.
 */
package com.solvovex.framework.taglib.sprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.WebApp;

/** Printing a grid: sGrid.do parks the print string, sPrinter.do fillPrinterData hands it to the browser. */
public class SPrinterIT
{
    /**
     * Session id from logon, set once before the tests and appended to every request by call.
     */
    private static String uuid;

    @BeforeClass
    public static void logon() throws Exception
    {
        WebApp.start();
        WebApp.Reply r = WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo");
        uuid = new JSONObject(r.body).getString("__usersession_uuid");
    }

    private static WebApp.Reply call(String action, String... nameValues) throws Exception
    {
        // The action already carries a query string, so the session id is joined with & rather
        // than ?.
        return WebApp.post(action + "&__usersession_uuid=" + uuid, nameValues);
    }

    @Test
    public void gridRowsArePrintedAndReachTheBrowserAsLodopAndHtml() throws Exception
    {
        WebApp.Reply page = WebApp.get("jsp/taglib/gridTreeExample.jsp?_width=1000&_height=600&__usersession_uuid=" + uuid);
        // The page spells the id gridSessionID; the same value is sent to sGrid.do as
        // gridSessionid.
        Matcher m = Pattern.compile("gridSessionID\":\"([0-9a-f]+)").matcher(page.body);
        assertTrue(page.body, m.find());
        String grid = m.group(1);
        // appendRow must come first, so that row 0 exists before setCellValue writes xm and je
        // into it.
        call("sGrid.do?method=appendRow", "gridSessionid", grid);
        call("sGrid.do?method=setCellValue", "gridSessionid", grid, "colName", "xm", "rowNum", "0", "value", "Alice");
        call("sGrid.do?method=setCellValue", "gridSessionid", grid, "colName", "je", "rowNum", "0", "value", "1250");
        // columnInfos gives each column's name, heading, width and type as JSON; the trimmed reply
        // is the session key the print text is stored under.
        String key = call("sGrid.do?method=initGridPrinter", "gridSessionid", grid, "gridTitle", "Wages", "columnInfos",
                "[{\"name\":\"xm\",\"head\":\"姓名\",\"width\":140,\"type\":\"string\"},"
                        + "{\"name\":\"je\",\"head\":\"金额\",\"width\":140,\"type\":\"number\"}]").body.trim();

        // tagdsname selects htmlStr, and the reply is a JSON object with lodop and html members.
        WebApp.Reply r = call("sPrinter.do?method=fillPrinterData", "tagsessionid", key, "tagdsname", "htmlStr");
        assertEquals(r.body, 200, r.status);
        JSONObject o = new JSONObject(r.body);
        for (String part : new String[] { "lodop", "html" })
        {
            String s = o.getString(part);
            assertTrue(s, s.contains("Wages") && s.contains("Alice") && s.contains("1250") && s.contains("姓名"));
            // the template's font lines set the title's font (黑体, 16 pt) and are not printed
            assertTrue(s, !s.contains("~ht16") && !s.contains("~zt00") && s.contains("黑体"));
        }
        // The same 16 pt title font shows up as a Lodop style call here and as a CSS font-size in
        // the HTML.
        assertTrue(o.getString("lodop").contains("SET_PRINT_STYLEA(0,\"FontSize\",16)"));
        assertTrue(o.getString("html").contains("font-size:16pt"));
    }

    @Test
    public void unknownSessionKeyIsRefused() throws Exception
    {
        WebApp.Reply r = call("sPrinter.do?method=fillPrinterData", "tagsessionid", "nosuchkey", "tagdsname", "htmlStr");
        // The refusal quotes the key that was not found in the session.
        assertTrue(r.body, r.body.contains("SESSION中不存在KEY为【nosuchkey】"));
    }
}
