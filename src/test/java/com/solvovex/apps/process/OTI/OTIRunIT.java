/*
 * Follows one ad-hoc item through its life by HTTP posts to oti.do and process.do, using JDBC to
 * set up rows and to check results. Tests run in name order, and a1 fills the static piid, otiPiid
 * and otiPdid that every later a- test and several b- tests read, so a1 must run first and pass.
 * Steps of OTIWSO run through SEF_AFSService.doSTM on the service bus instead of through the
 * workflow. The b- tests build extra work sheets from the stored diagram and delete them in
 * finally through removeItem, while tearDown removes a1's item and the identity link row a3
 * inserts.
 */
package com.solvovex.apps.process.OTI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.Db;
import com.solvovex.WebApp;
import com.solvovex.apps.process.TestProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An ad-hoc item (OTI) arranged by the user OTIUSER by HTTP alone, as the editor pages call oti.do, on its work
 * sheet (an instance of assign_oti), published and started by OTIWSO's steps on the service bus, then followed:
 * task list, summary, watcher, attachment. The later tests work on that item.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OTIRunIT
{
    /**
     * The nanoTime suffix makes names differ between runs; KEY is also the id of a3's identity
     * link row and the prefix of the extra pdids.
     */
    private static final String KEY = "otirun" + System.nanoTime();
    private static final String LABEL = "事项" + KEY;
    private static String uuid;
    private static String piid;
    private static String otiPiid;
    private static String otiPdid;

    /**
     * Opens a connection per call and binds args in order, args[i] to parameter i+1.
     */
    static void exec(String sql, Object... args) throws Exception
    {
        try (Connection c = Db.connect(); PreparedStatement ps = c.prepareStatement(sql))
        {
            for (int i = 0; i < args.length; i++)
            {
                ps.setObject(i + 1, args[i]);
            }
            ps.execute();
        }
    }

    /**
     * Binds the single parameter to arg and returns the first column of the first row, or null
     * when no row matches, which the b- tests use to show nothing was published.
     */
    static String one(String sql, String arg) throws Exception
    {
        try (Connection c = Db.connect(); PreparedStatement ps = c.prepareStatement(sql))
        {
            ps.setString(1, arg);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs a step of OTIWSO as the workflow does, through the service bus (SEF_AFSService.doSTM). */
    static Map<String, Object> step(String method, String workSheet) throws Exception
    {
        // The work sheet serves as both piid and eid, and tid is empty, as the step acts on the
        // sheet itself.
        return WebApp.callService("SEF_AFSService", "doSTM", "wsoFullName", OTIWSO.class.getName(),
                "wsoMethodName", method, "piid", workSheet, "eid", workSheet, "tid", "");
    }

    /** A work sheet (an instance of approvaldemo) with the design of a one-task item in bpzone.ws_oti_d. */
    static String workSheet(String uuid, String pdid, String label) throws Exception
    {
        // The inserts below give the new sheet a design row, its one task point UserTask_1 and
        // that task's user.
        String ws = TestProcess.start(uuid);
        // The diagram is stored as UTF-8 bytes; label is used as both label and alias, so an empty
        // label gives an item without a name.
        exec("insert into bpzone.ws_oti_d (piid, oti_pdid, oti_pdlabel, oti_pdalias, oti_bpmn, oti_pd_createuser, oti_pd_create_sj)"
                + " values (?, ?, ?, ?, ?, 'OTIUSER', '2030-01-01 10:00')", ws, pdid, label, label, design().getBytes(StandardCharsets.UTF_8));
        exec("insert into bpzone.ws_oti_d_tp (piid, oti_tp_elementid, oti_tp_label, task_description, cqsj, gjts, isused)"
                + " values (?, 'UserTask_1', '办理', '办理说明', '2030-01-10', 3, '1')", ws);
        exec("insert into bpzone.ws_oti_d_task_users (piid, oti_tp_elementid, userid) values (?, 'UserTask_1', 'OTIUSER')", ws);
        return ws;
    }

    /** The diagram of a one-task item as the BPMN editor saves it. */
    static String design() throws Exception
    {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // resource at once.
        try (InputStream in = OTIRunIT.class.getResourceAsStream("/process/otidemo.bpmn");
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A"))
        {
            return s.next();
        }
    }

    static void removeItem(String pdid) throws Exception
    {
        // These child rows are found through ws_oti_d, so they must be deleted before the ws_oti_d
        // row, or the subqueries would find nothing.
        for (String t : new String[] {"ws_oti_d_tp", "ws_oti_d_task_users", "ws_oti_i_ti"})
        {
            exec("delete from bpzone." + t + " where piid in (select piid from bpzone.ws_oti_d where oti_pdid = ?)", pdid);
        }
        // Watcher and attachment rows are keyed by the item's oti_piid, also read from ws_oti_d.
        exec("delete from bpzone.oti_i_watcher where oti_piid in (select oti_piid from bpzone.ws_oti_d where oti_pdid = ?)", pdid);
        exec("delete from bpzone.oti_attachment where oti_piid in (select oti_piid from bpzone.ws_oti_d where oti_pdid = ?)", pdid);
        exec("delete from bpzone.ws_oti_d where oti_pdid = ?", pdid);
    }

    static String call(String action, String... nameValues) throws Exception
    {
        return post("oti.do?method=" + action, nameValues);
    }

    /**
     * Puts the session uuid pair first, so each post runs as the logged-in user; any status but
     * 200 fails the test, and the body comes back trimmed.
     */
    static String post(String path, String... nameValues) throws Exception
    {
        String[] args = new String[nameValues.length + 2];
        args[0] = "__usersession_uuid";
        args[1] = uuid;
        System.arraycopy(nameValues, 0, args, 2, nameValues.length);
        WebApp.Reply r = WebApp.post(path, args);
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    /** A value a plain view shows as "name: value". */
    static String shown(String page, String name)
    {
        // (?s) lets .* cross line breaks; the text after ">name: " up to the next "<" is kept, so
        // "<td>canedit: true</td>" gives "true". When the name is absent the whole page is
        // returned unchanged.
        return page.replaceAll("(?s).*>" + name + ": ([^<]*)<.*", "$1");
    }

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Starts the web application; start also returns the base URL upload builds on.
        WebApp.start();
        // Deploys the arrangement process; a1 calls it again and uses its return value as the
        // pdaid.
        TestProcess.deployArrangement();
        uuid = WebApp.logon("OTIUSER", "OTIUSER");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        // otiPdid comes from a1; the b- tests remove their own items.
        removeItem(otiPdid);
        // Removes the candidate link a3 inserted under the id KEY.
        exec("delete from activiti.act_ru_identitylink where id_ = ?", KEY);
    }

    @Test
    public void a1AnItemIsArrangedPublishedStartedAndFollowedByHttpAlone() throws Exception
    {
        // the work sheet, named as the user types it; its step makes the item's design row with the user as assigner
        piid = post("process.do?method=createPI", "pdaid", TestProcess.deployArrangement(), "biz", "oti",
                "bljgid", "ORGROOT", "oti_pdalias", LABEL);
        // The task list carries the tid inside an escaped JSON string, so the pattern below
        // matches backslash-quote pairs around the key and keeps the digits.
        String task = post("worklistAboutEid.do?method=getWorklistAboutEidForMe", "piid", piid, "eid", piid);
        String tid = task.replaceAll(".*\\\\\"tid\\\\\":\\\\\"(\\d+)\\\\\".*", "$1");
        // Runs the automatic work of the sheet's task, which makes the design row; proceduredone
        // "1" reports that it ran.
        String made = post("aUT.do?method=redoAUT", "tid", tid);
        assertTrue(made, made.contains("\"proceduredone\":\"1\""));
        // The form must show the label given as oti_pdalias at createPI.
        assertTrue(call("fwdTxzdyxx", "piid", piid).contains(">" + LABEL + "<"));
        assertEquals("true", call("saveOTIInfor", "piid", piid, "oti_pdlabel", LABEL, "oti_pdcomments", "说明"));
        // the editor: the diagram and each step kept in the session, checked and saved
        call("fwBPMNEdit", "piid", piid);
        // The diagram is kept in the session under the piid for the editor calls that follow.
        call("saveBPMNToSession", "piid", piid, "bpmn_xml", design());
        // The task-point page shows back the element name it was given.
        assertEquals("办理", shown(call("fwTPEdit", "piid", piid, "elementid", "UserTask_1", "elementname", "办理",
                "current_xml", design()), "elementname"));
        // without a deadline there is nothing to check
        assertEquals("", call("setCurrentTP", "piid", piid, "elementid", "UserTask_1", "elementname", "办理"));
        // With deadline, days and the user as a JSON list the answer is still empty, meaning
        // nothing to report.
        assertEquals("", call("setCurrentTP", "piid", piid, "elementid", "UserTask_1", "elementname", "办理",
                "task_description", "办理说明", "cqsj", "2030-01-10", "gjts", "3", "yyzb", "false",
                "userinfor", "[{\"userid\":\"OTIUSER\",\"username\":\"otiuser\"}]"));
        // Both checks report success as the attribute msg="true".
        assertTrue(call("checkSeparateElement", "piid", piid).contains("msg=\"true\""));
        assertTrue(call("checkOTIConfig", "piid", piid).contains("msg=\"true\""));
        assertEquals("流程图保存成功。", call("saveEditBPMN", "piid", piid));
        // published and started by the work sheet's steps
        assertEquals("1", step("deployOTIToBPZoneSTM", piid).get("workFlag"));
        assertEquals("1", step("newOTIProcessSTM", piid).get("workFlag"));
        // The item's own piid, which differs from the work sheet's, is read from the task list.
        otiPiid = shown(call("fwdOTITaskList", "piid", piid), "oti_piid");
        String summary = call("fwdOTISummary", "piid", otiPiid);
        assertEquals(LABEL, shown(summary, "oti_pdlabel"));
        // The assigner may edit the item.
        assertEquals("true", shown(summary, "canedit"));
        otiPdid = shown(summary, "oti_pdid");
        // the assigner adds a watcher
        assertEquals("false", call("isCurrentUserOTIWatcher", "piid", otiPiid));
        assertEquals("true", call("addOTIWatcher", "piid", otiPiid, "userid", "otiuser"));
        assertEquals("true", call("isCurrentUserOTIWatcher", "piid", otiPiid));
        // an attachment: uploaded, found in the item's list, downloaded, deleted
        assertTrue(upload(otiPiid, "纪要.txt", "会议纪要").contains("上传附件成功"));
        // The file number is read from the cell titled fileno on the sheet's attachment page.
        String fileno = call("fwdSxfjgl", "piid", piid).replaceAll("(?s).*<td title=\"fileno\">([^<]*)<.*", "$1");
        // The download answers with the file's content as the body.
        assertEquals("会议纪要", post("oti.do?method=downloadOTIAttachment", "fileno", fileno, "oti_piid", otiPiid));
        assertEquals("true", call("deleteOTIAttachment", "fileno", fileno, "oti_piid", otiPiid));
        // After deletion the file number is gone from the list.
        assertTrue(!call("fwdSxfjgl", "piid", piid).contains(fileno));
    }

    @Test
    public void a1bASummaryWithAnAmpersandShowsAsTextInTheHistory() throws Exception
    {
        // The item's open task as seen in ti_view.
        String tid = one("select tid from bpzone.ti_view where piid = ?", otiPiid);
        assertEquals("true", call("saveTiInfor", "tid", tid, "oti_piid", otiPiid, "work_summary", "甲 & 乙"));
        String page = call("fwdOTITPHisList", "oti_piid", otiPiid, "elementid", "UserTask_1");
        // The ampersand must come back escaped as &amp;, so the summary shows as text.
        assertTrue(page, page.contains("甲 &amp; 乙"));
    }

    @Test
    public void a1cTheResponsibleUserCannotRemoveThemself() throws Exception
    {
        String tid = one("select tid from bpzone.ti_view where piid = ?", otiPiid);
        // deleteOTITaskUser takes the task's definition key from act_ru_task as tpid.
        String tpid = one("select task_def_key_ from activiti.act_ru_task where id_ = ?", tid);
        String reply = call("deleteOTITaskUser", "tpid", tpid, "userid", "OTIUSER", "tid", tid);
        assertTrue(reply, reply.contains("\"resultcode\":\"1\""));
        // The reply reports resultcode "1", yet the user's row for that task point must remain.
        assertEquals("1", one("select count(*) from bpzone.oti_d_task_users where userid = 'OTIUSER' and tpid = ?", tpid));
    }

    @Test
    public void a2TheTaskIsHandledWithASummaryAndTheItemEnds() throws Exception
    {
        String tid = one("select tid from bpzone.ti_view where piid = ?", otiPiid);
        assertTrue(call("fwdOTIProcessUTC", "tid", tid, "piid", otiPiid).contains("办理说明"));
        // An empty summary is refused with a message; only a non-empty one is saved.
        assertEquals("任务办理纪要不能为空，请重新填写", call("saveTiInfor", "tid", tid, "oti_piid", otiPiid, "work_summary", ""));
        assertEquals("true", call("saveTiInfor", "tid", tid, "oti_piid", otiPiid, "work_summary", "已办"));
        assertTrue(call("fwdOTIProcessUTC", "tid", tid, "piid", otiPiid).contains("已办"));
        // Before the task is completed checkOTIEnd refuses; afterwards it answers "end".
        assertEquals("事项未办理完毕，不能执行下一步。", call("checkOTIEnd", "oti_piid", otiPiid));
        // Completes the task along Flow_2; tpid is "ut." + pdid + ".1.UserTask_1.UserTask_1" and
        // pdaid is pdid + ".1".
        WebApp.Reply r = WebApp.post("process.do?method=completeTask", "__usersession_uuid", uuid, "tid", tid,
                "piid", otiPiid, "tpid", "ut." + otiPdid + ".1.UserTask_1.UserTask_1", "pdaid", otiPdid + ".1",
                "eid", one("select eid from bpzone.ti_view where tid = ?", tid), "FlowPath", "Flow_2");
        assertEquals(r.body, "1", r.body.trim());
        assertEquals("end", call("checkOTIEnd", "oti_piid", otiPiid));
    }

    @Test
    public void a3TheAggregationListsTheUsersItemsOnTheGuide() throws Exception
    {
        // the work sheet's task is on the guide 20170522 and offered to the user
        String tid = one("select tid from bpzone.ti_view where piid = ?", piid);
        // Puts the sheet's task on the guide and makes the user a candidate, so the aggregation
        // page must list the label with the count 2.
        exec("update bpzone.ti_addition set adid = '20170522' where tid = ?", tid);
        exec("insert into activiti.act_ru_identitylink (id_, rev_, type_, user_id_, task_id_) values (?, 1, 'candidate', 'OTIUSER', ?)",
                KEY, tid);
        String page = call("fwdOTIAgg");
        assertTrue(page, page.contains(LABEL) && page.contains(">2<"));
        // The refresh answers only letters, digits and hyphens.
        assertTrue(call("refreshOtiAgg").matches("[0-9a-zA-Z-]+"));
    }

    @Test
    public void b1StepsRefuseATakenOrUnnamedItemAndDoNotStartAnItemTwice() throws Exception
    {
        // An item with an empty label, removed in finally.
        String pdid = KEY + "x";
        String ws = workSheet(uuid, pdid, "");
        try
        {
            // Saving a1's label on another sheet is refused, as that name is already arranged.
            assertEquals("事项【" + LABEL + "】已经由【oti】完成安排，请修改名称后继续安排或放弃安排！",
                    call("saveOTIInfor", "piid", ws, "oti_pdlabel", LABEL));
            assertEquals("事项名称不能为空，请重新填写！", call("saveOTIInfor", "piid", ws, "oti_pdlabel", ""));
            assertEquals("true", call("checkOTIPdalias", "oti_pdalias", "空闲" + KEY));
            assertTrue(call("checkOTIPdalias", "oti_pdalias", LABEL).startsWith("事项【" + LABEL + "】"));
            // Publishing the nameless item fails with workFlag "0" and leaves no process_define
            // row.
            Map<String, Object> r = step("deployOTIToBPZoneSTM", ws);
            assertEquals("0", r.get("workFlag"));
            assertTrue(String.valueOf(r.get("reportText")).contains("事项名称为空。"));
            assertEquals(null, one("select pdid from bpzone.process_define where pdid = ?", pdid));
        }
        finally
        {
            removeItem(pdid);
        }
        // Running the start step again on a1's sheet keeps the same oti_piid and a single unsent
        // watcher row, so the item is not started twice.
        assertEquals("1", step("newOTIProcessSTM", piid).get("workFlag"));
        assertEquals(otiPiid, one("select oti_piid from bpzone.ws_oti_d where piid = ?", piid));
        assertEquals("1", one("select count(*) from bpzone.oti_i_watcher where oti_piid = ? and send_msg = '0'", otiPiid));
    }

    @Test
    public void b1bAPublishRefusedAfterTheDiagramsLeavesNothingPublished() throws Exception
    {
        // the start has a second way out, which the start-event check refuses after the task diagrams are drawn
        String pdid = KEY + "y";
        String ws = workSheet(uuid, pdid, "事项" + pdid);
        // Inserts Flow_3 from the start to the end before Flow_2, giving the start event a second
        // way out.
        exec("update bpzone.ws_oti_d set oti_bpmn = ? where piid = ?", design().replace("<sequenceFlow id=\"Flow_2\"",
                "<sequenceFlow id=\"Flow_3\" sourceRef=\"StartEvent_1\" targetRef=\"EndEvent_1\"/><sequenceFlow id=\"Flow_2\"")
                .getBytes(StandardCharsets.UTF_8), ws);
        try
        {
            Map<String, Object> r = step("deployOTIToBPZoneSTM", ws);
            assertEquals("0", r.get("workFlag"));
            assertTrue(String.valueOf(r.get("reportText")).contains("流程图中开始节点有多条出路"));
            assertEquals(null, one("select pdid from bpzone.process_define where pdid = ?", pdid));
            // Neither the definition nor any task point of version 1 may remain after the refusal.
            assertEquals("0", one("select count(*) from bpzone.task_point where pdaid = ?", pdid + ".1"));
        }
        finally
        {
            removeItem(pdid);
        }
    }

    @Test
    public void b2WatcherQueriesSpanTheTurnOfTheYear() throws Exception
    {
        // Queries for January and December of one year; each answer must hold only letters, digits
        // and hyphens.
        for (String month : new String[] {"01", "12"})
        {
            assertTrue(call("queryWatchedOti", "querytype", "1", "oti_pdlabel", "", "userid", "", "querytimeyear", "2030",
                    "querytimemonth", month).matches("[0-9a-zA-Z-]+"));
        }
    }

    @Test
    public void b3TheAssignerStaysAWatcherAndMissingOrLongNamedFilesAreRefused() throws Exception
    {
        assertEquals("true", call("addOTIWatcher", "piid", otiPiid, "userid", "someone"));
        assertEquals("true", call("deleteOTIWatcher", "piid", otiPiid, "userid", "someone"));
        // The count looks for the upper-case id of the watcher just removed.
        assertEquals("0", one("select count(*) from bpzone.oti_i_watcher where oti_piid = ? and userid = 'SOMEONE'", otiPiid));
        // Posted directly, so the reply's status is not asserted; only the row count afterwards
        // matters.
        WebApp.post("oti.do?method=deleteOTIWatcher", "__usersession_uuid", uuid, "piid", otiPiid, "userid", "OTIUSER");
        assertEquals("1", one("select count(*) from bpzone.oti_i_watcher where oti_piid = ? and userid = 'OTIUSER'", otiPiid));
        // An unknown file number is answered with a not-found message.
        assertTrue(WebApp.post("oti.do?method=downloadOTIAttachment", "__usersession_uuid", uuid, "fileno", "nosuch",
                "oti_piid", otiPiid).body.contains("未找到该文件"));
        // The name holds 36 Chinese characters before ".txt", over the limit of thirty.
        String reply = upload(otiPiid, "很长的文件名很长的文件名很长的文件名很长的文件名很长的文件名很长的文件名.txt", "x");
        assertTrue(reply, reply.contains("文件名称最长为三十个汉字或六十个英文"));
        // No attachment may remain, neither the refused one nor a1's deleted one.
        assertEquals("0", one("select count(*) from bpzone.oti_attachment where oti_piid = ?", otiPiid));
    }

    @Test
    public void b4TheEditorTemplateKeepsAnAmpersandInTheItemName() throws Exception
    {
        String pdid = KEY + "t";
        String ws = TestProcess.start(uuid);
        // The label is written with a raw ampersand straight into the database.
        exec("insert into bpzone.ws_oti_d (piid, oti_pdid, oti_pdlabel, oti_pd_createuser) values (?, ?, '甲&乙', 'OTIUSER')", ws, pdid);
        try
        {
            // A raw & is not well-formed XML, so the parse succeeds and the attribute reads "甲&乙"
            // only if the template escaped it.
            String xml = new JSONObject(call("getBPMNStrByPiid", "piid", ws)).getString("bpmn_str");
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            assertEquals("甲&乙", ((Element) d.getElementsByTagName("process").item(0)).getAttribute("name"));
        }
        finally
        {
            removeItem(pdid);
        }
    }

    private static String upload(String otiPiid, String name, String content) throws Exception
    {
        // A boundary unique to each call, so it cannot occur in the content.
        String b = "----otirun" + System.nanoTime();
        // start returns the base URL the path is appended to.
        HttpURLConnection c = (HttpURLConnection) new URL(WebApp.start() + "oti.do?method=importOTIAttachment").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        StringBuilder sb = new StringBuilder();
        // Each part is boundary line, Content-Disposition, blank line, value, CRLF; the session
        // uuid goes as a form field since the post helper is not used.
        sb.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"__usersession_uuid\"\r\n\r\n").append(uuid).append("\r\n");
        sb.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"oti_piid\"\r\n\r\n").append(otiPiid).append("\r\n");
        // The file part comes last, followed by the closing boundary with its trailing "--".
        sb.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"fileAddress\"; filename=\"").append(name)
                .append("\"\r\nContent-Type: text/plain\r\n\r\n").append(content).append("\r\n--").append(b).append("--\r\n");
        try (OutputStream out = c.getOutputStream())
        {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For a status of 400 or more the error stream is read instead, and the loop guards
        // against it being null.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
        {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream; the loop also stops at 0.
            for (int n; in != null && (n = in.read(buf)) > 0;)
            {
                body.write(buf, 0, n);
            }
        }
        // The status comes first, so callers check the text with contains.
        return c.getResponseCode() + " " + new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
