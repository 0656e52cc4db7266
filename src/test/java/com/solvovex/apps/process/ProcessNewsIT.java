package com.solvovex.apps.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.Db;
import com.solvovex.WebApp;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The news push to the government system (CX_SEND_NEWS on), on the test process newsdemo whose WSO makes the
 * 受理 message; the reports go to the outbox file of the reporting stand-in (soa.report.outbox).
 */
public class ProcessNewsIT
{
    private static final String CONSTANTS = "com.solvovex.apps.process.util.ProcessConstants";

    private static String uuid;

    private static Object sendNews;

    private static File outbox;

    @BeforeClass
    public static void setUp() throws Exception
    {
        ProcessTestData.deployNews();
        // the host application's setting (sewPlugin.xml) switched on for this test
        sendNews = WebApp.setStatic(CONSTANTS, "CX_SEND_NEWS", true);
        outbox = File.createTempFile("newsdemo", ".log");
        System.setProperty("soa.report.outbox", outbox.getPath());
        uuid = TestProcess.logon();
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        WebApp.setStatic(CONSTANTS, "CX_SEND_NEWS", sendNews);
        System.clearProperty("soa.report.outbox");
        outbox.delete();
    }

    /**
     * The 受理 message is pushed with the WSO's data and logged as JSON; pushed again it keeps one row, not cancelled;
     * when the process ends the row is cancelled and the case voided (作废办结).
     */
    @Test
    public void newsIsPushedKeptOnceWhenPushedAgainAndVoidedAtTheEnd() throws Exception
    {
        WebApp.Reply r = WebApp.post("process.do?method=createPI", "__usersession_uuid", uuid,
                "pdaid", ProcessTestData.NEWS_PDAID, "biz", "news", "bljgid", "ORGROOT");
        String piid = r.body.trim();
        String tid = ProcessTestData.task(piid);
        r = WebApp.post("cXSendNews.do?method=reSendNews", "__usersession_uuid", uuid, "tid", tid, "newsType", "2");
        assertEquals(r.body, 200, r.status);
        List<String> sent = Files.readAllLines(outbox.toPath(), Charset.defaultCharset());
        assertTrue(sent.toString(), sent.size() == 1 && sent.get(0).startsWith("SpApiCaller.shouli") && sent.get(0).contains("测试受理人"));
        String row = "select count(*) || ' ' || max(cancel_flag) || ' ' || max(news_body) from bpzone.cx_send_news_log where piid = ?";
        assertTrue(one(row, piid), one(row, piid).startsWith("1 0 {") && one(row, piid).contains("\"AcceptMan\":\"测试受理人\""));

        WebApp.post("cXSendNews.do?method=reSendNews", "__usersession_uuid", uuid, "tid", tid, "newsType", "2");
        assertTrue(one(row, piid), one(row, piid).startsWith("1 0 {"));

        r = WebApp.post("process.do?method=completeTask", "__usersession_uuid", uuid, "tid", tid, "piid", piid,
                "tpid", "ut.newsdemo.1.accept", "pdaid", ProcessTestData.NEWS_PDAID, "eid", ProcessTestData.eid(tid), "FlowPath", "submit");
        assertEquals(r.body, "1", r.body.trim());
        assertTrue(one(row, piid), one(row, piid).startsWith("1 1 {"));
        sent = Files.readAllLines(outbox.toPath(), Charset.defaultCharset());
        String last = sent.get(sent.size() - 1);
        assertTrue(last, last.startsWith("SpApiCaller.banjie") && last.contains("作废办结"));
    }

    /** Resending the 执行通知 (type 10) of a 简单处罚 case replays its logged types 6 to 9, which the resend had cancelled. */
    @Test
    public void resendingTypeTenReplaysTypesSixToNine() throws Exception
    {
        WebApp.Reply r = WebApp.post("process.do?method=createPI", "__usersession_uuid", uuid,
                "pdaid", ProcessTestData.NEWS_PDAID, "biz", "news", "bljgid", "ORGROOT");
        String piid = r.body.trim();
        String tid = ProcessTestData.task(piid);
        String eid = ProcessTestData.eid(tid);
        for (int type = 6; type <= 10; type++)
        {
            Db.exec("insert into bpzone.cx_send_news_log (tid, eid, piid, news_type, news_body, news_sj, cancel_flag) values ('" + tid
                    + "', '" + eid + "', '" + piid + "', '" + type + "', '{}', '2026-12-01 10:00:00', '0')");
        }
        r = WebApp.post("cXSendNews.do?method=reSendNews", "__usersession_uuid", uuid, "tid", tid, "newsType", "10");
        assertEquals(r.body, 200, r.status);
        assertEquals("60 70 80 90 100", one("select string_agg(news_type || cancel_flag, ' ' order by news_type::int, cancel_flag)"
                + " from bpzone.cx_send_news_log where piid = ?", piid));
        // the replayed 结果反馈 (type 9) of a completed case reports 审核通过
        List<String> sent = Files.readAllLines(outbox.toPath(), Charset.defaultCharset());
        assertTrue(sent.toString(), sent.stream().anyMatch(l -> l.startsWith("JfApiCaller.banjie") && l.contains("datastate=1") && l.contains("bjjg=1")));
    }

    private static String one(String query, String key) throws Exception
    {
        try (Connection c = Db.connect(); PreparedStatement ps = c.prepareStatement(query))
        {
            ps.setString(1, key);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
