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

/**
 * P8 jobs through the running application: MUI tags, list-view data, token log-on, heartbeat, JS-exception log.
 */
public class MuiFrontEndIT
{
    @Test
    public void examplePageRendersLaidOutTagTree() throws Exception
    {
        WebApp.Reply r = WebApp.get("muif/example/muiExample.jsp?_width=375&_height=600");
        assertEquals(200, r.status);
        // body fills the container; the title takes its fixed 45, the form 3px side margins
        assertTrue(r.body, r.body.contains("style=\"width:375px; height:600px;"));
        assertTrue(r.body.contains("style=\"height:45px; width:375px;"));
        assertTrue(r.body.contains("class=\"dw-mui-mform\" style=\"width:369px;"));
        // form widthScale default 1:2 gives the label a third; the data source sets the dropdown options
        assertTrue(r.body.contains("style=\"width:33%;\""));
        assertTrue(r.body.contains("new MUISingleDropdown("));
        assertTrue(r.body.contains("\"codeArray\":[{\"1\":\"男\"},{\"2\":\"女\"}]"));
    }

    @Test
    public void bodyWithoutContainerSizeIsRefused() throws Exception
    {
        WebApp.Reply r = WebApp.get("muif/example/muiExample.jsp");
        assertFalse(r.body.contains("mui-panel"));
    }

    @Test
    public void listViewWithoutSessionInstanceIsAnError() throws Exception
    {
        WebApp.Reply r = WebApp.get("mUIListView.do?method=getRowCount&muiflistviewSessionId=none" + System.nanoTime());
        assertTrue(r.body, r.body.contains("ListView"));
        r = WebApp.get("mUIListView.do?method=getRowCount");
        assertTrue(r.body, r.body.contains("muiflistviewSessionId"));
    }

    @Test
    public void heartBeatAndLogonPage() throws Exception
    {
        assertEquals("muiLogonDialog.jsp", WebApp.get("muiHeartBeat?method=getLogonPage").body);
        assertEquals("muiImitateLogon.jsp", WebApp.get("muiHeartBeat?method=getReLogonPage&logonState=0").body);
        assertEquals("false", WebApp.get("muiHeartBeat?method=isTokenExist&token=none" + System.nanoTime()).body);
    }

    @Test
    public void jsExceptionIsAccepted() throws Exception
    {
        assertEquals(200, WebApp.post("muiJsExceptionLogger", "errordescmsg", "boom", "errorstack", "at x").status);
    }

    @Test
    public void tokenLogonOpensMainFrameAndBadTokenIsRefused() throws Exception
    {
        // the token a WingTokenSIO.genTokenByLogonInfo call would store (the service bus is in-process only)
        String token = "p8it" + System.nanoTime();
        db("insert into sep.token(token,loginname,passwd,appid,custominfo) values('" + token + "','demo','demo','sef','')");
        try
        {
            assertEquals("true", WebApp.get("muiHeartBeat?method=isTokenExist&token=" + token).body);
            String page = mobileGet("muiMainFrame.jsp?fromtoken=1&token=" + token);
            assertTrue(page, page.matches("(?s).*<div id=\"usersession\">[0-9a-f-]{36}</div>.*"));
            String bad = mobileGet("muiMainFrame.jsp?fromtoken=1&token=none" + System.nanoTime());
            assertTrue(bad, bad.contains("script_exception"));
        } finally
        {
            db("delete from sep.token where token = '" + token + "'");
        }
    }

    @Test
    public void wingSsoSessionCheckWithoutSessionAndUnknownTicket() throws Exception
    {
        WebApp.Reply r = WebApp.get("muiMainFrame.jsp?fromwingsso=1&action=1");
        assertTrue(r.body, r.body.contains("\"errflag\":\"1\""));
        // a ticket the sign-on service never issued logs nobody on
        r = WebApp.get("muiMainFrame.jsp?fromwingsso=1&action=3&ssoticket=none");
        assertFalse(r.body, r.body.contains("usersession"));
    }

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

    private static String mobileGet(String path) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(WebApp.start() + path).openConnection();
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 12) Mobile");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream())
        {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
