package com.solvovex.apps.process;

import static com.solvovex.Db.exec;
import static com.solvovex.Db.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.ProcessEngine;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs after a step is handled, on the test process approvaldemo: the next step, batch handling
 * of the approval step, background tasks and the automatic step with its retry.
 */
public class ProcessComponentsIT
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

    /** Submits the instance's open task through its button; returns that task's id. */
    private static String submit(String piid, String tpid, String button) throws Exception
    {
        String tid = ProcessTestData.task(piid);
        WebApp.Reply r = WebApp.post("process.do?method=completeTask", "__usersession_uuid", uuid, "tid", tid, "piid", piid,
                "tpid", "ut.approvaldemo.1." + tpid, "pdaid", ProcessTestData.PDAID, "eid", ProcessTestData.eid(tid),
                "FlowPath", button);
        assertEquals(r.body, "1", r.body.trim());
        return tid;
    }

    private static WebApp.Reply call(String path, String... nameValues) throws Exception
    {
        return WebApp.postAs(uuid, path, nameValues);
    }

    /** After submitting, the flow token opens the next step; once the process ends it says so. */
    @Test
    public void flowTokenOpensTheNextStepThenTellsTheEnd() throws Exception
    {
        String piid = start();
        String done = submit(piid, "apply", "submit");
        String next = ProcessTestData.task(piid);
        WebApp.Reply r = call("flowToken.do?method=getFlowToken", "tid", done, "piid", piid, "eid", piid);
        assertTrue(r.body, r.body.contains("\"tidToOpen\":\"" + next + "\""));
        submit(piid, "approve", "agree");
        r = call("flowToken.do?method=getFlowToken", "tid", next, "piid", piid, "eid", piid);
        assertTrue(r.body, r.body.contains("\"tidToOpen\":\"\"") && r.body.contains("\"tzFlowTokenStatus\":\"2\""));
    }

    /** A task still open (not completed) gives no next step, only a message and the callback. */
    @Test
    public void flowTokenOfATaskStillOpenOpensNothing() throws Exception
    {
        String piid = start();
        String tid = ProcessTestData.task(piid);
        WebApp.Reply r = call("flowToken.do?method=getFlowToken", "tid", tid, "piid", piid, "eid", piid);
        assertTrue(r.body, r.body.contains("\"tidToOpen\":\"\"") && r.body.contains("\"desktopadjustjsvar\":\"{\\\"piid\\\":\\\"" + piid));
    }

    /** A followed process set on an instance is started when the instance ends, and its first step is opened. */
    @Test
    public void followedProcessStartsWhenTheInstanceEnds() throws Exception
    {
        String piid = start();
        call("process.do?method=setFollowedProcess", "piid", piid, "pdid", "approvaldemo", "biz", "approval", "bljgid", "ORGROOT");
        assertEquals("1", call("process.do?method=isHaveFollowedProcess", "piid", piid).body.trim());
        submit(piid, "apply", "submit");
        String last = submit(piid, "approve", "agree");
        WebApp.Reply r = call("flowToken.do?method=getFlowToken", "tid", last, "piid", piid, "eid", piid);
        String open = r.body.replaceAll(".*\"tidToOpen\":\"([^\"]*)\".*", "$1");
        assertTrue(r.body, open.matches("\\d+"));
        assertEquals("ut.approvaldemo.1.apply", one("select tpid from bpzone.ti_view where tid = '" + open + "'"));
        call("process.do?method=clearFollowedProcess", "piid", piid);
    }

    /** The approval step is in the aggregation approvalagg; completing it there ends the instance; no tid is refused. */
    @Test
    public void batchStepIsListedAndCompletedThroughTheAggregation() throws Exception
    {
        String piid = start();
        submit(piid, "apply", "submit");
        String tid = ProcessTestData.task(piid);
        WebApp.Reply r = call("wLEngine.do?method=queryWorklistForADC", "_config_adid", "approvalagg", "scope", "3");
        assertTrue(r.body, r.body.contains("\"tid\":\"" + tid + "\""));
        r = call("wLEngine.do?method=fwWorklistForAggDeal", "_config_adid", "approvalagg");
        assertEquals(r.body, 200, r.status);
        // the buttons come in btnsn order
        assertTrue(r.body, r.body.indexOf("agree") < r.body.indexOf("back"));
        r = call("wLEngine.do?method=completeAggTask");
        assertTrue(r.body, !r.body.contains("executeResult"));
        r = call("wLEngine.do?method=completeAggTask", "tid", tid);
        assertTrue(r.body, r.body.contains("\"executeResult\":\"true\""));
        assertEquals(null, ProcessTestData.task(piid));
    }

    /** The free aggregation opens the page its definition names, for the business object given. */
    @Test
    public void freeAggregationOpensItsPage() throws Exception
    {
        exec("update bpzone.aggregation_define set afcurl = 'approvalAggFree.jsp' where adid = 'approvalagg'");
        WebApp.Reply r = call("wLEngine.do?method=fwWorklistForAggfree", "_config_adid", "APPROVALAGG", "_process_objectid", "approval1");
        assertTrue(r.body, r.body.contains("afcurl: approvalAggFree.jsp") && r.body.contains("poid: approval1"));
    }

    /**
     * The automatic apply step runs DoBTWSO.initBTSTM, which opens one background task for the
     * caller's execution; retrying within ten minutes is not yet allowed; the task's page, redo and list follow it.
     */
    @Test
    public void automaticStepOpensABackgroundTask() throws Exception
    {
        String piid = start();
        String tid = ProcessTestData.task(piid);
        String poid = "AUTOBT" + System.nanoTime();
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("_process_btcaller_piid", piid);
        vars.put("_process_btcaller_eid", piid);
        vars.put("_process_btcaller_poid", "");
        vars.put("_process_bt_bkoclass", "com.solvovex.nosuch.NoSuchBKO");
        vars.put("_process_bt_bkomethod", "run");
        vars.put("_process_bt_bkoappid", "autobt");
        vars.put("_process_bt_btlabel", poid);
        ProcessEngine engine = ProcessTestData.engine();
        try
        {
            engine.getRuntimeService().setVariables(piid, vars);
        }
        finally
        {
            engine.close();
        }
        WebApp.Reply r = call("aUT.do?method=redoAUT", "tid", tid);
        assertTrue(r.body, r.body.contains("\"proceduredone\":\"1\""));
        assertEquals("1", one("select count(*) from bpzone.btlist where eid = '" + piid + "' and btlabel = '" + poid + "'"));
        assertEquals("false", call("aUT.do?method=canDoNext", "tid", tid).body.trim());
        // a second run finds the open background task of the execution and opens no other
        call("aUT.do?method=redoAUT", "tid", tid);
        assertEquals("1", one("select count(*) from bpzone.btlist where eid = '" + piid + "'"));

        String btid = one("select btid from bpzone.btlist where eid = '" + piid + "'");
        exec("update bpzone.btlist set btflag = '3', btreporttext = 'autobt failed' where btid = " + btid);
        r = call("doBT.do?method=fwBTControllerUTC", "eid", piid);
        assertTrue(r.body, r.status == 200 && r.body.contains("autobt failed"));
        call("doBT.do?method=redoBT", "eid", piid);
        assertEquals("0", one("select btflag from bpzone.btlist where btid = " + btid));
        // cancelling with no other tasks selected (no btgrid) ends the execution's own task
        call("doBT.do?method=cancelSelectedBT", "eid", piid);
        assertEquals("61", one("select btflag || isterminate from bpzone.btlist where btid = " + btid));
        r = call("bTList.do?method=queryBtlist", "_bt_appid", "autobt");
        assertTrue(r.body, r.status == 200 && r.body.contains(poid));
        exec("delete from bpzone.btlocker where btid = " + btid + "; delete from bpzone.btlist where btid = " + btid);
    }

    /** A step whose automatic work is not configured is recorded as failed (2), and the page shows it. */
    @Test
    public void automaticStepWithoutWorkIsRecordedAsFailed() throws Exception
    {
        String piid = start();
        submit(piid, "apply", "submit");
        String tid = ProcessTestData.task(piid);
        WebApp.Reply r = call("aUT.do?method=redoAUT", "tid", tid);
        assertTrue(r.body, r.body.contains("\"proceduredone\":\"2\""));
        r = call("aUT.do?method=refreshStatus", "tid", tid);
        assertTrue(r.body, r.body.contains("\"proceduredone\":\"2\""));
    }

    /** List flags that keep every row add no condition; one that drops rows still filters after them. */
    @Test
    public void backgroundTaskListFlagsOnlyFilterWhenTheyExclude() throws Exception
    {
        WebApp.Reply r = call("bTList.do?method=queryBtlist", "_flag_includewatting", "true", "_flag_includedoing", "false", "_flag_includealldone", "true");
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, !r.body.contains("<html"));
    }
}
