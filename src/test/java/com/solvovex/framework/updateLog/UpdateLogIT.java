/*
 * Exercises the update log through HTTP and the database. The class logs on once. A test then
 * uploads a note as a hand-built multipart file and finds its logid by title with a direct query.
 * It drives showDetailUpdateLog, isShowUpdataLog, the custom mark and its cancelling, and the
 * per-user read mark through updateLog.do. The rows it created in the read, custom and log tables
 * are deleted in a finally block, so cleanup runs whether or not an assertion fails. A second test
 * checks that an unknown logid is quoted back.
 */
package com.solvovex.framework.updateLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.Db;
import com.solvovex.WebApp;

/** The update log, through the running program. */
public class UpdateLogIT
{
    /**
     * Session id from logon, set once and appended by call and upload to every request.
     */
    private static String uuid;

    @BeforeClass
    public static void logon() throws Exception
    {
        WebApp.start();
        uuid = new JSONObject(WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo").body)
                .getString("__usersession_uuid");
    }

    private static WebApp.Reply call(String method, String... nameValues) throws Exception
    {
        return WebApp.post("updateLog.do?__usersession_uuid=" + uuid + "&method=" + method, nameValues);
    }

    private static String upload(String fileName, String text) throws Exception
    {
        // WebApp.start returns the base URL that the request path is appended to.
        HttpURLConnection conn = (HttpURLConnection) new URL(WebApp.start() + "updateLog.do?method=importUpdateLog&__usersession_uuid="
                + uuid).openConnection();
        conn.setDoOutput(true);
        // The boundary named here must equal the one that separates and closes the body below, or
        // the server cannot find the file part.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=logboundary");
        try (OutputStream out = conn.getOutputStream())
        {
            // The file name carries a Windows-style path; the test expects the stored title to be
            // that name without the path and without .txt, since logidOf looks it up by the bare
            // title.
            out.write(("--logboundary\r\nContent-Disposition: form-data; name=\"importLogFile\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--logboundary--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream())
        {
            byte[] buf = new byte[4096];
            // Copies the reply into memory until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0;)
            {
                body.write(buf, 0, n);
            }
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String logidOf(String title) throws Exception
    {
        try (Connection c = Db.connect(); ResultSet rs = c.createStatement()
                .executeQuery("select logid from sep.update_log where title = '" + title + "'"))
        {
            // Null when no note has that title; if several do, the first row returned wins.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void importedNoteIsShownUntilReadAndCustomMarksHideIt() throws Exception
    {
        // nanoTime makes the title unique to this run, so logidOf finds only the note just
        // uploaded.
        String title = "LOGIT" + System.nanoTime();
        assertTrue(upload("c:\\notes\\" + title + ".txt", "第一行\nline 2").contains("上传成功"));
        String logid = logidOf(title);
        try
        {
            String detail = call("showDetailUpdateLog", "logid", logid).body;
            assertTrue(detail, detail.contains(title) && detail.contains("第一行"));
            // isShowUpdataLog answers true while a note such as this one is still unread.
            assertEquals("true", call("isShowUpdataLog").body.trim());

            // an organisation-wide mark hides it for everyone of the organisation, and can be taken back
            call("customLog", "logid", logid);
            assertTrue(call("queryCustomUpdateLog").body.contains(title));
            // logids takes a comma-separated list, here of one id followed by a comma.
            call("cancelSelectedCustomLog", "logids", logid + ",");
            assertTrue(!call("queryCustomUpdateLog").body.contains(title));

            // read by this user: listed as read, and read twice it is listed once
            assertEquals("true", call("cancelLogAndRead", "logid", logid).body.trim());
            call("cancelLogAndRead", "logid", logid);
            try (Connection c = Db.connect(); ResultSet rs = c.createStatement()
                    .executeQuery("select count(*) from sep.update_log_read where logid = '" + logid + "'"))
            {
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        }
        finally
        {
            try (Connection c = Db.connect())
            {
                // Rows in the read and custom tables go before the log row they refer to.
                c.createStatement().executeUpdate("delete from sep.update_log_read where logid = '" + logid + "'");
                c.createStatement().executeUpdate("delete from sep.update_log_custom where logid = '" + logid + "'");
                c.createStatement().executeUpdate("delete from sep.update_log where logid = '" + logid + "'");
            }
        }
    }

    @Test
    public void unknownNoteIsRefused() throws Exception
    {
        // Only this request adds _invoke_type=c; the reply must quote the unknown logid.
        String body = WebApp.post("updateLog.do?__usersession_uuid=" + uuid + "&_invoke_type=c&method=customLog", "logid",
                "no-such-note").body;
        assertTrue(body, body.contains("no-such-note"));
    }
}
