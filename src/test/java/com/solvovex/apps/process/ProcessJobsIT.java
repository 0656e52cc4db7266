package com.solvovex.apps.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvovex.Db;
import com.solvovex.WebApp;
import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow jobs through process.do and the query controllers, on the test process approvaldemo.
 */
public class ProcessJobsIT
{
    private static String uuid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        ProcessTestData.deploy();
        WebApp.Reply r = WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo");
        assertEquals(200, r.status);
        uuid = r.body.replaceAll(".*\"__usersession_uuid\":\"([^\"]*)\".*", "$1");
    }

    private static String start() throws Exception
    {
        WebApp.Reply r = WebApp.post("process.do?method=createPI", "__usersession_uuid", uuid,
                "pdaid", ProcessTestData.PDAID, "biz", "approval", "bljgid", "ORGROOT");
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    /** Starting the deployed version gives an instance whose first task is open. */
    @Test
    public void createPIStartsTheDeployedVersion() throws Exception
    {
        String piid = start();
        assertTrue(piid, piid.matches("\\d+"));
        assertNotNull(ProcessTestData.task(piid));
    }

    /** The right to start is checked for the logged-on user unless another user is named. */
    @Test
    public void startRightIsCheckedForTheLoggedOnUserUnlessAnotherIsNamed() throws Exception
    {
        String auth = "process.do?method=checkDoProcessAuth&bljgid=ORGROOT&pdid=approvaldemo&__usersession_uuid=" + uuid;
        assertEquals("true", WebApp.post(auth).body.trim());
        assertEquals("false", WebApp.post(auth, "useridForNewProcess", "nobody").body.trim());
    }

    /** A Chinese start variable is stored as it was sent (NewProcess copies it through the platform charset, GBK). */
    @Test
    public void createPIKeepsAChineseStartVariable() throws Exception
    {
        WebApp.Reply r = WebApp.post("process.do?method=createPI", "__usersession_uuid", uuid,
                "pdaid", ProcessTestData.PDAID, "biz", "approval", "bljgid", "ORGROOT", "sqrxm", "中文名");
        assertEquals(r.body, 200, r.status);
        assertEquals("中文名", ProcessTestData.variable(r.body.trim(), "sqrxm"));
    }

    /** The task panel reads the task of the candidate user and the instance's variables. */
    @Test
    public void taskInfoAndProcessVarsOfAnOpenTask() throws Exception
    {
        String tid = ProcessTestData.task(start());
        WebApp.Reply r = WebApp.post("process.do?method=getTaskAllInfo", "__usersession_uuid", uuid, "tid", tid);
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains("\"enable\":true") && r.body.contains("ut.approvaldemo.1.apply"));
        r = WebApp.post("process.do?method=getProcessVar", "__usersession_uuid", uuid, "tid", tid,
                "piid", ProcessTestData.piid(tid));
        assertEquals(r.body, 200, r.status);
    }

    /** Submitting through the task's button moves the instance to the next step; an unknown exit is refused. */
    @Test
    public void completeTaskMovesToTheNextStepOnlyThroughADefinedExit() throws Exception
    {
        String piid = start();
        String tid = ProcessTestData.task(piid);
        String[] task = {"__usersession_uuid", uuid, "tid", tid, "piid", piid, "tpid", "ut.approvaldemo.1.apply",
                "pdaid", ProcessTestData.PDAID, "eid", ProcessTestData.eid(tid)};
        WebApp.Reply r = WebApp.post("process.do?method=completeTask", with(task, "FlowPath", "noSuchExit"));
        assertTrue(r.body, !"1".equals(r.body.trim()));
        assertEquals(tid, ProcessTestData.task(piid));
        r = WebApp.post("process.do?method=completeTask", with(task, "FlowPath", "submit"));
        assertEquals(r.body, "1", r.body.trim());
        String next = ProcessTestData.task(piid);
        assertTrue(next != null && !next.equals(tid));
    }

    /**
     * An approval opinion is stored once per task and replaced when saved again; the instance's approval
     * log shows it once its task is submitted.
     */
    @Test
    public void approveLogIsKeptPerTaskAndShownOnceSubmitted() throws Exception
    {
        String piid = start();
        String tid = ProcessTestData.task(piid);
        for (String opinion : new String[] {"first", "agreed"})
        {
            WebApp.Reply r = WebApp.post("process.do?method=doSaveApproveLog", "__usersession_uuid", uuid, "tid", tid,
                    "piid", piid, "tpid", "ut.approvaldemo.1.apply", "spjg", "1", "spyj", opinion);
            assertEquals(r.body, 200, r.status);
        }
        assertEquals("1 agreed", ProcessTestData.approveLog(tid));
        assertEquals(0, approveLog(piid).rowCount());
        WebApp.post("process.do?method=completeTask", "__usersession_uuid", uuid, "tid", tid, "piid", piid,
                "tpid", "ut.approvaldemo.1.apply", "pdaid", ProcessTestData.PDAID, "eid", ProcessTestData.eid(tid), "FlowPath", "submit");
        assertEquals("agreed", approveLog(piid).getString(0, "spyj"));
    }

    /** The instance's approval log as the detail page reads it: processDetail.do parks it in the session. */
    private static DataStore approveLog(String piid) throws Exception
    {
        String key = WebApp.post("processDetail.do?method=getApproveLog", "__usersession_uuid", uuid, "piid", piid).body.trim();
        return ((DataObject) SerializeUtil.deserialize(WebApp.post("beSessionUtil.do", "method", "getObjectAlone",
                "__usersession_uuid", uuid, "getObjkey", key).body)).getDataStore("approvelogvds");
    }

    /** The open task of an instance, with its labels; an instance without an open task gives empty fields. */
    @Test
    public void activeTaskByPiid() throws Exception
    {
        String piid = start();
        String tid = ProcessTestData.task(piid);
        WebApp.Reply r = WebApp.post("process.do?method=getActiveTaskByPiid", "__usersession_uuid", uuid, "piid", piid);
        assertTrue(r.body, r.body.contains("\"tid\":\"" + tid + "\"") && r.body.contains("测试审批") && r.body.contains("申请"));
        r = WebApp.post("process.do?method=getActiveTaskByPiid", "__usersession_uuid", uuid, "piid", "noSuchPI");
        assertTrue(r.body, r.body.contains("\"tid\":\"\""));
    }

    /** The started instance's task is in the user's worklist; the export gives its age in days and when it was made. */
    @Test
    public void worklistShowsTheTaskAndExports() throws Exception
    {
        String piid = start();
        String tid = ProcessTestData.task(piid);
        WebApp.Reply r = WebApp.post("wLEngine.do?method=queryWorklist", "__usersession_uuid", uuid, "userid", "demo", "scope", "3");
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains(tid));
        Timestamp made;
        try (Connection c = Db.connect(); PreparedStatement ps = c.prepareStatement("update activiti.act_ru_task"
                + " set create_time_ = create_time_ - interval '3 days 2 hours' where id_ = ? returning create_time_"))
        {
            ps.setString(1, tid);
            ResultSet rs = ps.executeQuery();
            rs.next();
            made = rs.getTimestamp(1);
        }
        URL export = new URL(WebApp.start() + "wLEngine.do?method=exportWorklistByUser&__usersession_uuid=" + uuid);
        Sheet sheet;
        try (InputStream in = export.openStream())
        {
            sheet = Workbook.getWorkbook(in).getSheet(0);
        }
        int row = sheet.findCell(piid).getRow();
        assertEquals("3", sheet.getCell(0, row).getContents());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(made), sheet.getCell(6, row).getContents());
    }

    /** The instances the user has handled, each with the steps it waits at: on the page and through the AFS service. */
    @Test
    @SuppressWarnings("unchecked")
    public void instancesTheUserHandledAreListedWithTheirWaitingSteps() throws Exception
    {
        String piid = start();
        WebApp.post("processDetail.do?method=claimTaskInActiveTaskGrid", "__usersession_uuid", uuid, "tid", ProcessTestData.task(piid));
        WebApp.Reply r = WebApp.post("wLEngine.do?method=fwGetAllPIByUserInApp", "__usersession_uuid", uuid);
        assertTrue(r.body, r.body.contains("\"piid\">" + piid + "<") && r.body.contains("等待：【申请】"));
        List<Map<String, Object>> pivds = (List<Map<String, Object>>) WebApp.callService("SEF_AFSService", "getPIByUserInApp",
                "userid", "demo", "appid", "SEF").get("pivds");
        assertTrue(String.valueOf(pivds), pivds.stream().anyMatch(pi -> piid.equals(pi.get("piid")) && "等待：【申请】".equals(pi.get("tdlabel"))));
    }

    /** The detail page's claim is refused to a user with no right to the task; the task stays unclaimed. */
    @Test
    public void aUserWithoutRightToTheTaskCannotClaimIt() throws Exception
    {
        String tid = ProcessTestData.task(start());
        WebApp.postAs(WebApp.logon("OTIUSER", "OTIUSER"), "processDetail.do?method=claimTaskInActiveTaskGrid", "tid", tid);
        assertEquals("", Db.one("select coalesce(assignee_, '') from activiti.act_ru_task where id_ = '" + tid + "'"));
    }

    private static String[] with(String[] base, String name, String value)
    {
        String[] all = java.util.Arrays.copyOf(base, base.length + 2);
        all[base.length] = name;
        all[base.length + 1] = value;
        return all;
    }
}
