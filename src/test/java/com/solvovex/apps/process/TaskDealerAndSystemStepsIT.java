package com.solvovex.apps.process;

import static com.solvovex.Db.exec;
import static com.solvovex.Db.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.Db;
import com.solvovex.WebApp;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Task dealer (rwts), worklist by business id, the existing-instance check, DP logs and the
 * system-run steps (call-activity fruit, average task, news push, receive task, watchdogs),
 * on the test process approvaldemo.
 */
public class TaskDealerAndSystemStepsIT
{
    private static String uuid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        ProcessTestData.deploy();
        try (Connection c = Db.connect(); InputStream in = TaskDealerAndSystemStepsIT.class.getResourceAsStream("/process/rwtsuser.sql");
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A"))
        {
            c.createStatement().execute(s.next());
        }
        WebApp.Reply r = WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo");
        assertEquals(200, r.status);
        uuid = r.body.replaceAll(".*\"__usersession_uuid\":\"([^\"]*)\".*", "$1");
    }

    private static WebApp.Reply call(String path, String... nameValues) throws Exception
    {
        return WebApp.postAs(uuid, path, nameValues);
    }

    private static String start() throws Exception
    {
        WebApp.Reply r = call("process.do?method=createPI", "pdaid", ProcessTestData.PDAID, "biz", "approval", "bljgid", "ORGROOT");
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    private static String assignee(String tid) throws Exception
    {
        return one("select assignee_ from activiti.act_ru_task where id_ = '" + tid + "'");
    }

    /** Task dealer: the page lists the other candidates; only the claimant hands the task over, and the first claim is logged. */
    @Test
    public void taskIsHandedOverByItsClaimantOnly() throws Exception
    {
        String piid = start();
        String tid = ProcessTestData.task(piid);
        WebApp.Reply r = call("rwts.do?method=enterRESSelectRwtsr", "tid", tid);
        assertTrue(r.body, r.body.contains(">rwtsuser<") && !r.body.contains(">demo<"));
        // not claimed yet: refused, the task stays unassigned
        call("rwts.do?method=rwts", "tid", tid, "ryid", "rwtsuser");
        assertEquals(null, assignee(tid));
        call("process.do?method=enterWorkflowPanel", "tid", tid);
        assertEquals("demo", assignee(tid));
        assertEquals("demo", one("select first_claim_userid from bpzone.pi_dp_list where did = '" + tid + "'"));
        // an unknown person is refused
        call("rwts.do?method=rwts", "tid", tid, "ryid", "noSuchUser");
        assertEquals("demo", assignee(tid));
        call("rwts.do?method=rwts", "tid", tid, "ryid", "rwtsuser");
        assertEquals("rwtsuser", assignee(tid));
        // now held by another: refused
        call("rwts.do?method=rwts", "tid", tid, "ryid", "demo");
        assertEquals("rwtsuser", assignee(tid));
    }

    /** Worklist by business id: both entries of process.do and goProcess find the one open task; a missing dbid is no error. */
    @Test
    public void worklistByBusinessIdFindsTheOpenTask() throws Exception
    {
        String piid = start();
        String tid = ProcessTestData.task(piid);
        for (String action : new String[] {"process.do?method=getWorklistAboutEid", "process.do?method=getOneTaskAboutPiForMe",
                "worklistAboutEid.do?method=getWorklistAboutEidForMe"})
        {
            WebApp.Reply r = call(action, "piid", piid, "eid", piid);
            assertTrue(action + r.body, r.body.contains("\"gettask_code\":\"1\"") && r.body.contains(tid));
        }
        WebApp.Reply r = call("worklistAboutEid.do?method=goProcess", "piid", piid);
        assertTrue(r.body, r.body.contains("\"goprocess_code\":\"1\"") && r.body.contains(tid));
        // a dbid of another system is refused
        r = call("worklistAboutEid.do?method=goProcess", "piid", piid, "dbid", "otherDb");
        assertTrue(r.body, !r.body.contains("goprocess_code"));
    }

    /**
     * Existing-instance check: the version's setting, and the running instances of the business object
     * BT:BIZNO=${bizno} of btdemo, recorded when each instance starts.
     */
    @Test
    public void existingInstanceCheckFindsTheInstancesOfTheBusinessObject() throws Exception
    {
        ProcessTestData.deployBT();
        String bizno = "BIZ" + System.nanoTime();
        for (int i = 0; i < 2; i++)
        {
            call("process.do?method=createPI", "pdaid", ProcessTestData.BT_PDAID, "biz", "bt", "bljgid", "ORGROOT", "bizno", bizno);
        }
        for (String path : new String[] {"mYztdlc.do", "wYztdlc.do"})
        {
            assertEquals("{\"yztdlc\":\"1\"}", call(path + "?method=getPdidConfigInfo", "pdaid", ProcessTestData.BT_PDAID).body.trim());
            String r = call(path + "?method=getActivePiidAboutBOAndPD", "pdaid", ProcessTestData.BT_PDAID, "bizno", bizno).body;
            assertTrue(r, r.contains("\"picount\":\"2\""));
        }
    }

    /** Average task deals tasks of one step in turn among the candidates, in user id order. */
    @Test
    public void averageTaskDealsTasksInTurn() throws Exception
    {
        String first = ProcessTestData.task(start());
        String second = ProcessTestData.task(start());
        WebApp.Reply r = call("averageTask.do?method=redoAverage", "tid", first);
        assertTrue(r.body, r.body.contains("\"proceduredone\":\"1\""));
        call("averageTask.do?method=redoAverage", "tid", second);
        assertEquals("demo", assignee(first));
        assertEquals("rwtsuser", assignee(second));
        r = call("averageTask.do?method=fwdAverageTaskUTC", "tid", second);
        assertTrue(r.body, r.status == 200 && r.body.contains("proceduredone: 1"));
    }

    /** The call-activity fruit page and its wait before the next step; the news-push page of a task without news. */
    @Test
    public void callActivityFruitAndNewsPages() throws Exception
    {
        String tid = ProcessTestData.task(start());
        WebApp.Reply r = call("analysisCATFruit.do?method=fwAnalysisCATFruitUTC", "tid", tid);
        assertTrue(r.body, r.status == 200 && r.body.contains("workflag: 3"));
        exec("update bpzone.ti_addition set atoexetime = now() - interval '11 minutes' where tid = '" + tid + "'");
        assertEquals("true", call("analysisCATFruit.do?method=canDoNext", "tid", tid).body.trim());
        exec("update bpzone.ti_addition set atoexetime = now() where tid = '" + tid + "'");
        assertEquals("false", call("analysisCATFruit.do?method=canDoNext", "tid", tid).body.trim());
        r = call("cXSendNews.do?method=fwCXSendNewsErrorUTC", "tid", tid);
        assertTrue(r.body, r.status == 200 && r.body.contains("newsds"));
    }

    /** The receive-task and watchdog works run as the scheduler runs them (pwe.do dowork on a plan instance). */
    @Test
    public void receiveTaskAndWatchdogWorksRunOnSchedule() throws Exception
    {
        String window = "[{\"starttime\":\"2020-01-01 00:00:00\",\"endtime\":\"2020-01-01 23:59:00\",\"interval\":5}]";
        String[] works = {"receivetask.pwo.NormalReceivetaskPWO", "receivetask.pwo.ErrorReceivetaskPWO",
                "tpwatchdog.pwo.NormalHTPWatchdogPWO", "tpwatchdog.pwo.ErrorHTPWatchdogPWO"};
        for (String work : works)
        {
            String id = "IT" + System.nanoTime();
            call("pwe.do?method=saveAddPwd", "pwdid", id, "pwdname", "it", "trigger_type", "0", "executeWorkClass",
                    "com.solvovex.apps.process.component." + work, "availableflag", "1", "triggerinfo", window);
            call("pwe.do?method=saveAddPwi", "pwdid", id, "pwiid", id, "pwiname", "it");
            call("pwe.do?method=dowork", "pwiid", id);
            assertEquals(work, "1", one("select count(*) from pwe.planed_work_log where status = '3' and pwiid = '" + id + "'"));
            call("pwe.do?method=deletePWI", "pwiid", id);
            call("pwe.do?method=deletePWD", "pwdid", id);
        }
    }
}
