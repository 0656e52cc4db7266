package com.solvovex.apps.process.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;
import com.solvovex.apps.process.P10TestProcess;

import org.junit.BeforeClass;
import org.junit.Test;

/** J13: the process-instance inspection pages (sefpivap.do) and the diagram viewer's debug calls (viewerDebug.do) on an instance of p9bdemo. */
public class PiVAPIT
{
    private static String uuid;
    private static String piid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        uuid = P10TestProcess.logon();
        piid = P10TestProcess.start(uuid);
    }

    private static String call(String path, String... nameValues) throws Exception
    {
        String[] args = new String[nameValues.length + 2];
        args[0] = "__usersession_uuid";
        args[1] = uuid;
        System.arraycopy(nameValues, 0, args, 2, nameValues.length);
        WebApp.Reply r = WebApp.post(path, args);
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    @Test
    public void anInstanceIsFoundWithItsProcessAndVersion() throws Exception
    {
        assertEquals("{\"exist\":\"1\"}", call("sefpivap.do?method=checkPiExist", "piid", piid));
        assertEquals("{\"exist\":\"0\"}", call("sefpivap.do?method=checkPiExist", "piid", "nosuch"));
        String ids = call("sefpivap.do?method=getpdidpdaidbypiid", "piid", piid);
        assertTrue(ids, ids.contains("\"pdid\":\"p9bdemo\"") && ids.contains("\"pdaid\":\"p9bdemo.1\""));
    }

    @Test
    public void theViewerMapsADiagramElementToItsTaskPoint() throws Exception
    {
        String tpid = call("viewerDebug.do?method=getTpidByElementId", "pdaid", "p9bdemo.1", "current_selected_ut_id", "apply");
        assertEquals("ut.p9bdemo.1.apply", tpid);
        assertEquals(tpid, call("viewerDebug.do?method=getTpidByElementId", "pdaid", "p9bdemo.1", "current_selected_ut_id", tpid));
        assertTrue(call("viewerDebug.do?method=getTpidByElementId", "pdaid", "p9bdemo.1", "current_selected_ut_id", "nosuch")
                .contains("不存在[nosuch]的任务信息"));
    }
}
