package com.solvovex.apps.process;

import static com.solvovex.Db.exec;
import static com.solvovex.Db.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Auto-end of unoperated instances, run as the scheduler runs it: pwe.do?method=dowork on a plan instance whose
 * definition names UnoperatedAutoEndPWO, on instances of autoenddemo, whose definition allows it (support_unoperatedautoend '1').
 */
public class UnoperatedAutoEndIT
{
    private static String uuid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        ProcessTestData.deployAutoEnd();
        uuid = WebApp.logon("demo", "demo");
    }

    private static WebApp.Reply call(String path, String... nameValues) throws Exception
    {
        return WebApp.postAs(uuid, path, nameValues);
    }

    private static String start() throws Exception
    {
        WebApp.Reply r = call("process.do?method=createPI", "pdaid", ProcessTestData.AUTOEND_PDAID, "biz", "autoend", "bljgid", "ORGROOT");
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    /**
     * An instance created more than two work days ago and never operated is voided and gone from the engine; one as
     * old but operated (changePiOperatedFlag, as a step's button does) and a new one run on.
     */
    @Test
    public void anOldUnoperatedInstanceIsVoidedAndTheOthersRunOn() throws Exception
    {
        String old = start();
        String operated = start();
        String fresh = start();
        WebApp.Reply r = call("process.do?method=changePiOperatedFlag", "piid", operated);
        assertTrue(r.body, r.status == 200 && r.body.trim().isEmpty());
        exec("update bpzone.pi_addition set createtime = createtime - interval '10 days' where piid in ('" + old + "', '" + operated + "')");
        String answer = ProcessTestData.runWork(uuid, "com.solvovex.apps.process.component.unoperatedAutoEnd.UnoperatedAutoEndPWO");
        assertTrue(answer, answer.contains("执行成功"));
        assertEquals("1 0", state(old));
        assertEquals("0 1", state(operated));
        assertEquals("0 1", state(fresh));
    }

    /** The instance's void flag (pi_hi_addition.zfbz) and whether the engine still runs it (1) or not (0). */
    private static String state(String piid) throws Exception
    {
        return one("select a.zfbz || ' ' || (select count(*) from activiti.act_ru_execution e where e.id_ = a.piid)"
                + " from bpzone.pi_hi_addition a where a.piid = '" + piid + "'");
    }
}
