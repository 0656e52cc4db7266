/*
 * Integration tests that drive the running application over HTTP through WebApp's get, post and
 * callService, plus two tests that run tag classes directly under a local parent that collects the
 * children they register. The token and sign-on tests create server-side state (token rows, a
 * cookie) and remove it in finally blocks, through db() and the default cookie store, so a failed
 * assertion still cleans up. mobileGet sends a phone User-Agent and reads the error stream for
 * statuses of 400 and above, so even a failing page returns its body. Ids and tokens built as
 * "none" plus System.nanoTime() are unique per run, so none of them should exist on the server.
 */
package com.solvovex.muif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.solvovex.WebApp;
import com.solvovex.muif.process.taglib.worklist.WingWorklistTag;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;
import com.solvovex.muif.taglib.listview.MUIListTabulaTag;

/**
 * Jobs through the running application: MUI tags, list-view data, token log-on, heartbeat, JS-exception log.
 */
public class MuiFrontEndIT
{
    @Test
    public void examplePageRendersLaidOutTagTree() throws Exception
    {
        // The _width and _height parameters give the container size the layout starts from; 375 by
        // 600 is what yields every pixel figure asserted below.
        WebApp.Reply r = WebApp.get("muif/example/muiExample.jsp?_width=375&_height=600");
        assertEquals(200, r.status);
        // body fills the container; the title takes its fixed 45, the form 3px side margins
        assertTrue(r.body, r.body.contains("style=\"width:375px; height:600px;"));
        assertTrue(r.body.contains("style=\"height:45px; width:375px;"));
        // 369 is 375 less 3px on each side.
        assertTrue(r.body.contains("class=\"dw-mui-mform\" style=\"width:369px;"));
        // form widthScale default 1:2 gives the label a third; the data source sets the dropdown options
        assertTrue(r.body.contains("style=\"width:33%;\""));
        assertTrue(r.body.contains("new MUISingleDropdown("));
        assertTrue(r.body.contains("\"codeArray\":[{\"1\":\"男\"},{\"2\":\"女\"}]"));
        // each kind of the part: panel, titles, form, suffix in a label, badges, lattices, list view
        for (String kind : new String[] { "MUIPanel", "MUIResTitle", "MUIFormTitle", "MUIForm", "MUILabel", "MUISuffix",
                "MUISuffixLabel", "MUIBadgeGroup", "MUIBadge", "MUILatticeGroup", "MUILattice", "MUIListView", "MUIListPanel",
                "MUIListText", "MUIListNumber", "MUIListDate" })
        {
            // Each kind must appear as a script constructor call, "new Kind(", not only as a class
            // name.
            assertTrue(kind, r.body.contains("new " + kind + "("));
        }
        assertTrue(r.body.contains("class=\"dw-mui-suffix-container\""));
    }

    @Test
    public void bodyWithoutContainerSizeIsRefused() throws Exception
    {
        WebApp.Reply r = WebApp.get("muif/example/muiExample.jsp");
        // Without a container size the page renders no panel markup at all.
        assertFalse(r.body.contains("mui-panel"));
    }

    @Test
    public void listViewWithoutSessionInstanceIsAnError() throws Exception
    {
        // No list view instance exists under a fresh id, so the reply names ListView; the next
        // call leaves the parameter out, and the error names it instead.
        WebApp.Reply r = WebApp.get("mUIListView.do?method=getRowCount&muiflistviewSessionId=none" + System.nanoTime());
        assertTrue(r.body, r.body.contains("ListView"));
        r = WebApp.get("mUIListView.do?method=getRowCount");
        assertTrue(r.body, r.body.contains("muiflistviewSessionId"));
    }

    @Test
    public void heartBeatAndLogonPage() throws Exception
    {
        // The heartbeat answers with plain text bodies: bare page names, or "true"/"false" for
        // isTokenExist.
        assertEquals("muiLogonDialog.jsp", WebApp.get("muiHeartBeat?method=getLogonPage").body);
        assertEquals("muiImitateLogon.jsp", WebApp.get("muiHeartBeat?method=getReLogonPage&logonState=0").body);
        assertEquals("false", WebApp.get("muiHeartBeat?method=isTokenExist&token=none" + System.nanoTime()).body);
    }

    @Test
    public void jsExceptionIsAccepted() throws Exception
    {
        // Only the status is checked; the varargs after the path are form name/value pairs.
        assertEquals(200, WebApp.post("muiJsExceptionLogger", "errordescmsg", "boom", "errorstack", "at x").status);
    }

    @Test
    public void tokenLogonOpensMainFrameAndBadTokenIsRefused() throws Exception
    {
        // the token service on the bus issues the token from the log-on information
        String token = String.valueOf(WebApp.callService("WingTokenService", "genTokenByLogonInfo", "loginName", "demo",
                "passwd", "demo").get("token"));
        // Without passwd the service returns no token but a deal_message explaining why.
        assertEquals("获取token失败，passwd入参为空！",
                WebApp.callService("WingTokenService", "genTokenByLogonInfo", "loginName", "demo").get("deal_message"));
        try
        {
            assertEquals("true", WebApp.get("muiHeartBeat?method=isTokenExist&token=" + token).body);
            String page = mobileGet("muiMainFrame.jsp?fromtoken=1&token=" + token);
            // (?s) lets .* span line breaks; a successful token log-on puts a 36-character UUID in
            // the usersession div.
            assertTrue(page, page.matches("(?s).*<div id=\"usersession\">[0-9a-f-]{36}</div>.*"));
            String bad = mobileGet("muiMainFrame.jsp?fromtoken=1&token=none" + System.nanoTime());
            // An unknown token on the same entry yields a page containing script_exception instead
            // of a session.
            assertTrue(bad, bad.contains("script_exception"));
        } finally
        {
            // Runs in finally so the issued token row is deleted even when an assertion fails.
            db("delete from sep.token where token = '" + token + "'");
        }
    }

    @Test
    public void logonInfoByTokenGivesNoPassword() throws Exception
    {
        String token = String.valueOf(WebApp.callService("WingTokenService", "genTokenByLogonInfo", "loginName", "demo",
                "passwd", "demo").get("token"));
        try
        {
            String info = WebApp.get("muiHeartBeat?method=getLogonInfoByToken&token=" + token).body;
            assertTrue(info, info.contains("\"loginName\":\"demo\""));
            // The logon information carries loginName but no passwd key.
            assertFalse(info, info.contains("passwd"));
        } finally
        {
            db("delete from sep.token where token = '" + token + "'");
        }
    }

    @Test
    public void wingSsoSessionCheckWithoutSessionAndUnknownTicket() throws Exception
    {
        WebApp.Reply r = WebApp.get("muiMainFrame.jsp?fromwingsso=1&action=1");
        // action=1 is the session check; with no prior sign-on it reports errflag 1.
        assertTrue(r.body, r.body.contains("\"errflag\":\"1\""));
        // a ticket the sign-on service never issued logs nobody on
        r = WebApp.get("muiMainFrame.jsp?fromwingsso=1&action=3&ssoticket=none");
        assertFalse(r.body, r.body.contains("usersession"));
    }

    @Test
    public void wingSsoUnknownTicketAnswersWithAnError() throws Exception
    {
        WebApp.Reply r = WebApp.get("muiMainFrame.jsp?fromwingsso=1&action=3&ssoticket=none");
        assertTrue(r.body, r.body.contains("throw new Error("));
    }

    @Test
    public void wingSsoTicketLogsOnOnce() throws Exception
    {
        // The sign-on service issues a one-use ticket for the demo user.
        java.util.Map<String, Object> t = WebApp.callService("ODSSUService", "getSSOTicket", "userid", "demo", "ssopassword", "demo");
        String ticket = String.valueOf(t.get("ssoticket"));
        // The cast needs the default CookieHandler to be a CookieManager; its store is used here
        // only to remove the cookie the log-on sets.
        java.net.CookieStore cookies = ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore();
        try
        {
            WebApp.Reply r = WebApp.get("muiMainFrame.jsp?fromwingsso=1&action=3&ssoticket=" + ticket);
            // The captured UUID is compared with the user that action 2 brings back.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<div id=\"usersession\">([0-9a-f-]{36})</div>").matcher(r.body);
            assertTrue(r.body, m.find());
            String uuid = m.group(1);
            // the cookie it sets brings the same user back (action 2) and passes the session check (action 1)
            r = WebApp.get("muiMainFrame.jsp?fromwingsso=1&action=2");
            assertTrue(r.body, r.body.contains(">" + uuid + "<"));
            r = WebApp.get("muiMainFrame.jsp?fromwingsso=1&action=1");
            assertTrue(r.body, r.body.contains("\"errflag\":\"0\""));
            // a ticket serves once
            r = WebApp.get("muiMainFrame.jsp?fromwingsso=1&action=3&ssoticket=" + ticket);
            assertFalse(r.body, r.body.contains("usersession"));
        } finally
        {
            // Iterates over a copy while removing from the store, and removes only
            // _SLAVEAPP_ENTRY_USER_KEY_, so later tests start without this signed-on user.
            for (java.net.HttpCookie c : new java.util.ArrayList<java.net.HttpCookie>(cookies.getCookies()))
            {
                if (c.getName().equals("_SLAVEAPP_ENTRY_USER_KEY_"))
                    cookies.remove(null, c);
            }
        }
    }

    @Test
    public void worklistWithAPercentHeightFillsItsParent() throws Exception
    {
        final java.util.List<MUISImpl> children = new java.util.ArrayList<MUISImpl>();
        // The local parent implements MUISTagI so the tag under test hands its impl to addChild,
        // which lands in children for inspection.
        class Parent extends javax.servlet.jsp.tagext.TagSupport implements MUISTagI
        {
            public void addChild(MUISImpl impl) { children.add(impl); }
            public java.util.List<MUISImpl> getChildren() { return children; }
        }
        WingWorklistTag tag = new WingWorklistTag();
        tag.setParent(new Parent());
        tag.setHeight("50%");
        tag.doStartTag();
        tag.doEndTag();
        // A percentage height gives height mode 2, the mode the layout tests use for children that
        // fill the space left over.
        assertEquals(2, children.get(0).getHeightMode());
    }

    @Test
    public void listTabulaCarriesItsOnclick() throws Exception
    {
        final java.util.List<MUISImpl> children = new java.util.ArrayList<MUISImpl>();
        class Parent extends javax.servlet.jsp.tagext.TagSupport implements MUISTagI
        {
            public void addChild(MUISImpl impl) { children.add(impl); }
            public java.util.List<MUISImpl> getChildren() { return children; }
        }
        MUIListTabulaTag tag = new MUIListTabulaTag();
        tag.setParent(new Parent());
        tag.setOnclick("pickRow(this)");
        tag.doStartTag();
        tag.doEndTag();
        // genJS renders the child's attributes as JSON, so the onclick appears as a quoted
        // key/value pair.
        String js = children.get(0).genJS();
        assertTrue(js, js.contains("\"onclick\":\"pickRow(this)\""));
    }

    /**
     * Loads /db.properties from the classpath, registers the named driver, and runs one update on
     * a connection that try-with-resources closes.
     */
    private static void db(String sql) throws Exception
    {
        java.util.Properties p = new java.util.Properties();
        try (InputStream in = MuiFrontEndIT.class.getResourceAsStream("/db.properties"))
        {
            p.load(in);
        }
        Class.forName(p.getProperty("jdbc.driverClassName"));
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"), p.getProperty("jdbc.password")))
        {
            c.createStatement().executeUpdate(sql);
        }
    }

    /**
     * Prefixes the path with the base that WebApp.start() returns.
     */
    private static String mobileGet(String path) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(WebApp.start() + path).openConnection();
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 12) Mobile");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getErrorStream can return null, which is why the loop checks in != null;
        // try-with-resources skips closing a null resource.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream())
        {
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, so the > 0 test ends the loop.
            for (int n; in != null && (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
        }
        // Decodes as UTF-8 whatever charset the response declares.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
