/*
 * Checks the kernel over HTTP against the running application, and reads the database directly
 * where an effect is only visible there. Session state is judged by beSessionUtil.do isUserExist,
 * which answers true or false as text. Each test that needs a user logs on by itself, so the tests
 * share no session and can run in any order.
 */
package com.solvovex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;
import org.junit.Test;

import com.solvovex.Db;
import com.solvovex.WebApp;
import com.solvovex.WebApp.Reply;
import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.util.DataObject;

/**
 * The kernel as the running application joins it: start, dispatch, error handling, session data and log-on.
 */
public class KernelIT
{
    /**
     * An empty body means the log-on was refused and gives null; otherwise the uuid is read from
     * the JSON reply.
     */
    private static String logon(String userid, String passwd) throws Exception
    {
        Reply r = WebApp.post("logon.do", "method", "logon", "userid", userid, "passwd", passwd);
        assertEquals(200, r.status);
        return r.body.isEmpty() ? null : new JSONObject(r.body).getString("__usersession_uuid");
    }

    @Test
    public void logOnAndLogOff() throws Exception
    {
        assertEquals(null, logon("demo", "wrong"));
        String uuid = logon("demo", "demo");
        assertEquals("true", WebApp.post("beSessionUtil.do", "method", "isUserExist", "__usersession_uuid", uuid).body);
        assertEquals("true", WebApp.post("logon.do", "method", "logoff", "__usersession_uuid", uuid).body);
        assertEquals("false", WebApp.post("beSessionUtil.do", "method", "isUserExist", "__usersession_uuid", uuid).body);
    }

    @Test
    public void aUserIdWithoutAnHttpSessionIsNoUser() throws Exception
    {
        WebApp.start();
        java.net.CookieHandler jar = java.net.CookieHandler.getDefault();
        // With no default cookie handler, the post carries no HTTP session cookie, so the uuid
        // "expired" must be unknown. The handler is restored in finally so later tests keep their
        // cookies.
        java.net.CookieHandler.setDefault(null);
        try
        {
            assertEquals("false", WebApp.post("beSessionUtil.do", "method", "isUserExist", "__usersession_uuid", "expired").body);
        }
        finally
        {
            java.net.CookieHandler.setDefault(jar);
        }
    }

    @Test
    public void singleSignOnLogsOnWithAValidTicketOnly() throws Exception
    {
        String ticket = (String) WebApp.callService("ODSSUService", "getSSOTicket", "userid", "demo", "ssopassword", "demo")
                .get("ssoticket");
        Reply r = WebApp.get("home.jsp?fromsso=1&ssoticket=" + ticket);
        assertEquals(200, r.status);
        // The home page writes the session uuid into the div with id usersession. The DOTALL regex
        // replaces the whole body with that div's text; if the div is missing, the body stays as
        // it is and the isUserExist check fails.
        String uuid = r.body.replaceAll("(?s).*<div id=\"usersession\">([^<]*)</div>.*", "$1");
        assertEquals("true", WebApp.post("beSessionUtil.do", "method", "isUserExist", "__usersession_uuid", uuid).body);
        // a ticket is good for one log-on only
        assertTrue(WebApp.get("home.jsp?fromsso=1&ssoticket=" + ticket).body.contains("<pre>"));
    }

    @Test
    public void aFailingActionShowsTheErrorPageAndIsLogged() throws Exception
    {
        // The post has no _laneID and no session. The extra marker parameter lets the log row for
        // this request be found.
        Reply r = WebApp.post("lanePrompt.do", "method", "createLanePromptInSession", "marker", "kernel-it");
        assertEquals(200, r.status);
        assertTrue(r.body, r.body.contains("class=\"errorPage\"") && r.body.contains("获取参数_laneID时出错"));
        // the error log is written by a background writer
        boolean logged = false;
        // Polls up to 50 times, with a fresh connection each time and 100 ms sleeps, which is
        // about five seconds, and stops once a row is found.
        for (int i = 0; i < 50 && !logged; i++)
        {
            try (Connection c = Db.connect(); PreparedStatement ps = c.prepareStatement(
                    "select count(*) from sep.error_log where requri like '%lanePrompt.do' and reqpara like ?"))
            {
                ps.setString(1, "%marker=kernel-it%");
                try (ResultSet rs = ps.executeQuery())
                {
                    rs.next();
                    logged = rs.getInt(1) > 0;
                }
            }
            Thread.sleep(100);
        }
        assertTrue("a row in sep.error_log", logged);
    }

    @Test
    public void aFailingRequestEndsTheLanePromptItCarries() throws Exception
    {
        String uuid = logon("demo", "demo");
        // The nanoTime suffix gives this test a lane id that no other request uses.
        String lane = "lane" + System.nanoTime();
        WebApp.post("lanePrompt.do", "method", "createLanePromptInSession", "__usersession_uuid", uuid, "_laneID", lane);
        String[] query = { "method", "queryLanePromptStateInfo", "__usersession_uuid", uuid, "_laneID", lane };
        // runningState is 1 right after the lane prompt is created.
        assertEquals(1, new JSONObject(WebApp.post("lanePrompt.do", query).body).getInt("runningState"));
        // createPI is posted without the parameters it needs, so the request fails while carrying
        // the lane id.
        WebApp.post("process.do", "method", "createPI", "__usersession_uuid", uuid, "_laneID", lane);
        // terminated (4) by the dispatcher's error handling
        assertEquals(4, new JSONObject(WebApp.post("lanePrompt.do", query).body).getInt("runningState"));
    }

    @Test
    public void fillDataParksTheDataInTheSessionAndWritesItsKey() throws Exception
    {
        // parking goes through the session's serialisation check, which needs the plugins' debug-mode and database flags
        String uuid = logon("demo", "demo");
        for (String method : new String[] { "fillData", "fillGrid" })
        {
            String key = WebApp.post("lanePrompt.do", "method", method, "__usersession_uuid", uuid, "x", "中文").body;
            // The key must have 32 characters once dashes are removed, so a UUID with or without
            // dashes passes.
            assertEquals(32, key.replace("-", "").length());
            assertEquals("true", WebApp.post("beSessionUtil.do", "method", "containsObjectAlone", "__usersession_uuid",
                    uuid, "containsObjAloneKey", key).body);
        }
        // the encoding filter decodes parameters as UTF-8
        String key = WebApp.post("lanePrompt.do", "method", "fillData", "__usersession_uuid", uuid, "x", "中文").body;
        // The parked object is read back and rebuilt, and its x value must be the Chinese text
        // unchanged.
        DataObject parked = (DataObject) SerializeUtil.deserialize(
                WebApp.post("beSessionUtil.do", "method", "getObjectAlone", "__usersession_uuid", uuid, "getObjkey", key).body);
        assertEquals("中文", parked.getString("x"));
    }

    /** The database's time, with the hour on the 24-hour clock. */
    @Test
    public void dbDateIsTheTimeNow() throws Exception
    {
        String answer = WebApp.get("common.do?method=getDBDate").body.trim();
        // The answer is parsed in this JVM's default time zone, so the one-minute check holds only
        // when the database reports its time in the same zone.
        long off = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(answer).getTime() - System.currentTimeMillis();
        assertTrue(answer, Math.abs(off) < 60000);
    }

    @Test
    public void refererFilterRefusesForeignPages() throws Exception
    {
        assertEquals(403, WebApp.get("logon.do?method=logon", "Referer", "http://elsewhere.example/page").status);
        assertEquals(403, WebApp.get("logon.do?method=logon", "Referer", "http://elsewhere.example/page?back=/sef/mainFrame.jsp").status);
        assertEquals(200, WebApp.get("logon.do?method=logon", "Referer", "http://127.0.0.1/sef/mainFrame.jsp").status);
    }
}
