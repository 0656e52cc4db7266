package com.solvovex.apps.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow jobs through process.do and the query controllers, on the test process p9bdemo.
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
                "pdaid", ProcessTestData.PDAID, "biz", "p9b", "bljgid", "ORGROOT");
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    /** J1: starting the deployed version gives an instance whose first task is open. */
    @Test
    public void createPIStartsTheDeployedVersion() throws Exception
    {
        String piid = start();
        assertTrue(piid, piid.matches("\\d+"));
        assertNotNull(ProcessTestData.task(piid));
    }

    /** J1: a Chinese start variable is stored as it was sent (NewProcess copies it through the platform charset, GBK). */
    @Test
    public void createPIKeepsAChineseStartVariable() throws Exception
    {
        WebApp.Reply r = WebApp.post("process.do?method=createPI", "__usersession_uuid", uuid,
                "pdaid", ProcessTestData.PDAID, "biz", "p9b", "bljgid", "ORGROOT", "sqrxm", "中文名");
        assertEquals(r.body, 200, r.status);
        assertEquals("中文名", ProcessTestData.variable(r.body.trim(), "sqrxm"));
    }

    /** J2: the task panel reads the task of the candidate user and the instance's variables. */
    @Test
    public void taskInfoAndProcessVarsOfAnOpenTask() throws Exception
    {
        String tid = ProcessTestData.task(start());
        WebApp.Reply r = WebApp.post("process.do?method=getTaskAllInfo", "__usersession_uuid", uuid, "tid", tid);
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains("\"enable\":true") && r.body.contains("ut.p9bdemo.1.apply"));
        r = WebApp.post("process.do?method=getProcessVar", "__usersession_uuid", uuid, "tid", tid,
                "piid", ProcessTestData.piid(tid));
        assertEquals(r.body, 200, r.status);
    }

    /** J3: submitting through the task's button moves the instance to the next step; an unknown exit is refused. */
    @Test
    public void completeTaskMovesToTheNextStepOnlyThroughADefinedExit() throws Exception
    {
        String piid = start();
        String tid = ProcessTestData.task(piid);
        String[] task = {"__usersession_uuid", uuid, "tid", tid, "piid", piid, "tpid", "ut.p9bdemo.1.apply",
                "pdaid", ProcessTestData.PDAID, "eid", ProcessTestData.eid(tid)};
        WebApp.Reply r = WebApp.post("process.do?method=completeTask", with(task, "FlowPath", "noSuchExit"));
        assertTrue(r.body, !"1".equals(r.body.trim()));
        assertEquals(tid, ProcessTestData.task(piid));
        r = WebApp.post("process.do?method=completeTask", with(task, "FlowPath", "submit"));
        assertEquals(r.body, "1", r.body.trim());
        String next = ProcessTestData.task(piid);
        assertTrue(next != null && !next.equals(tid));
    }

    /** J4: an approval opinion is stored once per task and replaced when saved again. */
    @Test
    public void approveLogIsKeptPerTask() throws Exception
    {
        String piid = start();
        String tid = ProcessTestData.task(piid);
        for (String opinion : new String[] {"first", "agreed"})
        {
            WebApp.Reply r = WebApp.post("process.do?method=doSaveApproveLog", "__usersession_uuid", uuid, "tid", tid,
                    "piid", piid, "tpid", "ut.p9bdemo.1.apply", "spjg", "1", "spyj", opinion);
            assertEquals(r.body, 200, r.status);
        }
        assertEquals("1 agreed", ProcessTestData.approveLog(tid));
    }

    /** J6: the started instance's task is in the user's worklist; the worklist exports as an Excel file. */
    @Test
    public void worklistShowsTheTaskAndExports() throws Exception
    {
        String tid = ProcessTestData.task(start());
        WebApp.Reply r = WebApp.post("wLEngine.do?method=queryWorklist", "__usersession_uuid", uuid, "userid", "demo", "scope", "3");
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains(tid));
        r = WebApp.post("wLEngine.do?method=exportWorklistByUser", "__usersession_uuid", uuid, "userid", "demo", "scope", "3");
        assertEquals(r.body, 200, r.status);
        // an Excel workbook (OLE2 file) starts with D0 CF 11 E0; an error page would be HTML
        assertTrue(r.body.length() > 8 && !r.body.contains("<html") && !r.body.contains("<!DOCTYPE"));
    }

    private static String[] with(String[] base, String name, String value)
    {
        String[] all = java.util.Arrays.copyOf(base, base.length + 2);
        all[base.length] = name;
        all[base.length + 1] = value;
        return all;
    }
}
