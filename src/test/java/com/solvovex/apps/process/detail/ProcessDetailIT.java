/*
 * Opens the detail views of one process instance that setUp starts once, posting each action with
 * the session uuid and the piid and requiring status 200. Results that an action parks in the
 * session are read in two steps: the action answers a key, and beSessionUtil.do getObjectAlone
 * returns the serialized object, which SerializeUtil rebuilds. The diagram test deploys and
 * undeploys its own process, so it does not touch the shared instance.
 */
package com.solvovex.apps.process.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;
import com.solvovex.apps.process.TestProcess;
import com.solvovex.framework.deployConfig.SerializeUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/** The detail tabs and the diagram of a started process instance (processDetail.do, wProcessDetail.do). */
public class ProcessDetailIT
{
    private static String uuid;
    private static String piid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        uuid = TestProcess.logon();
        piid = TestProcess.start(uuid);
    }

    /**
     * The body is returned untrimmed, so callers trim it where they compare a key.
     */
    private static String call(String action, String piid) throws Exception
    {
        WebApp.Reply r = WebApp.post(action, "__usersession_uuid", uuid, "piid", piid);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    @Test
    public void detailTabsShowTheRunningInstance() throws Exception
    {
        String entry = call("processDetail.do?method=enterViewProcess", piid);
        // the business form parks its data in the session and answers the key
        assertTrue(call("processDetail.do?method=getBusinessFormPI", piid).trim().matches("[0-9a-f]{32}"));
        // The entry page must show the piid and haveChild 0 for the started instance.
        assertTrue(entry, entry.contains("piid: " + piid) && entry.contains("haveChild: 0"));
        // the work sheets read their print templates (none configured for the test process)
        Object sheet = SerializeUtil.deserialize(WebApp.post("beSessionUtil.do", "method", "getObjectAlone", "__usersession_uuid",
                uuid, "getObjkey", call("processDetail.do?method=getProcessWorkSheet", piid).trim()).body);
        // String.valueOf turns a null result into the text "null" instead of throwing, so the
        // assertion still reports what came back.
        assertTrue(String.valueOf(sheet), String.valueOf(sheet).contains("未取到工单打印模板"));
        // The task id is looked up so the done-tasks tab can be checked to list it in a cell.
        String tid = TestProcess.task(piid);
        String track = call("processDetail.do?method=forwardTabProcessDoneTasks", piid);
        assertTrue(track, track.contains(">申请<") && track.contains(">" + tid + "<"));
        // Both actions must give the same summary for the running instance: not ended (piendflag
        // 0) and with the claim button shown.
        for (String summaryAction : new String[] {"processDetail.do", "wProcessDetail.do"})
        {
            String summary = call(summaryAction + "?method=forwardTabBussinessSummary", piid);
            assertTrue(summary, summary.contains("测试审批") && summary.contains("piendflag: 0")
                    && summary.contains("isHaveClaimBtn: true") && summary.contains(">procdetail<"));
        }
    }

    @Test
    public void unknownInstanceIsNamedInTheErrorPage() throws Exception
    {
        // No instance has this id. The error page still comes back with status 200 and names the
        // id.
        String body = call("processDetail.do?method=enterViewProcess", "999999991");
        assertTrue(body, body.contains("不存在piid为[999999991]的流程实例"));
    }

    @Test
    public void diagramOfARunningInstanceIsAPng() throws Exception
    {
        // started[0] is what undeploy takes afterwards, and started[1] is the instance whose
        // diagram is requested.
        String[] started = TestProcess.startWithDiagram();
        try
        {
            String png = call("processDetail.do?method=viewProcessDiagram", started[1]);
            // A PNG file starts with one byte and then the letters PNG, hence the offset 1. The
            // length check rules out a short error text.
            assertTrue(png.length() > 100 && png.startsWith("PNG", 1));
        }
        finally
        {
            TestProcess.undeploy(started[0]);
        }
    }
}
