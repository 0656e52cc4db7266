package com.solvovex.apps.process;

import static com.solvovex.Db.exec;
import static com.solvovex.Db.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.Db;
import com.solvovex.WebApp;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.ProcessEngine;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Background-task engine, started as the scheduler starts it: pwe.do?method=dowork on a plan instance whose
 * definition names the engine's PWO. The background tasks run DoBTWSO.initBTSTM of this application (SEF)
 * on a btdemo instance whose variables name the task's own execution as the caller, so the step finds its own
 * open task and reports success without opening another.
 */
public class BackgroundTaskEngineIT
{
    private static final String ENGINE = "com.solvovex.apps.process.component.bt.btEngine.";

    private static final String WSO = "com.solvovex.apps.process.component.bt.doBTProcess.DoBTWSO";

    private static String uuid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        ProcessTestData.deployBT();
        uuid = WebApp.logon("demo", "demo");
    }

    private static WebApp.Reply call(String path, String... nameValues) throws Exception
    {
        return WebApp.postAs(uuid, path, nameValues);
    }

    /** A btdemo instance whose execution is its own background-task caller; returns its piid. */
    private static String start() throws Exception
    {
        WebApp.Reply r = call("process.do?method=createPI", "pdaid", ProcessTestData.BT_PDAID, "biz", "bt", "bljgid", "ORGROOT",
                "bizno", "BT" + System.nanoTime());
        assertEquals(r.body, 200, r.status);
        String piid = r.body.trim();
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("_process_btcaller_eid", piid);
        ProcessEngine engine = ProcessTestData.engine();
        try
        {
            engine.getRuntimeService().setVariables(piid, vars);
        }
        finally
        {
            engine.close();
        }
        return piid;
    }

    /** A waiting background task of this application; returns its btid. */
    private static int bt(String poid, String bkoclass, String method, String eid) throws Exception
    {
        int btid = Integer.parseInt(one("select nextval('bpzone.btid_seq')"));
        exec("insert into bpzone.btlist (btid, poid, bkoclass, bkomethod, bkoappid, btlabel, piid, eid, btflag, btreporttext, isterminate, createtime)"
                + " values (" + btid + ", " + (poid == null ? "null" : "'" + poid + "'") + ", '" + bkoclass + "', '" + method
                + "', 'SEF', 'bt', '" + eid + "', '" + eid + "', '0', '', '0', now());"
                + " insert into bpzone.btlocker (btid) values (" + btid + ")");
        return btid;
    }

    /** Runs the PWO once through the scheduler console; returns the console's answer. */
    private static String runPlan(String pwo) throws Exception
    {
        return ProcessTestData.runWork(uuid, ENGINE + pwo);
    }

    private static String flag(int btid) throws Exception
    {
        return one("select btflag || isterminate from bpzone.btlist where btid = " + btid);
    }

    private static void drop(int... btids) throws Exception
    {
        for (int btid : btids)
        {
            exec("delete from bpzone.btlocker where btid = " + btid + "; delete from bpzone.btlist where btid = " + btid);
        }
    }

    /**
     * The PWO of tasks with a poid runs the waiting task (done, terminated, the step's report); the one of
     * tasks without a poid records a task whose class is missing as failed with its trace; analyse-fruit then
     * reads the result and sends the process on "completed".
     */
    @Test
    public void scheduledRunExecutesWaitingTasksAndTheFruitReadsThem() throws Exception
    {
        String piid = start();
        String poid = "BT" + System.nanoTime();
        int ok = bt(poid, WSO, "initBTSTM", piid);
        int bad = bt(null, "com.solvovex.nosuch.NoSuchBKO", "run", piid);
        try
        {
            String answer = runPlan("DoBTWithPoidPWO");
            assertTrue(answer, answer.contains("执行成功"));
            assertEquals("21", flag(ok));
            assertEquals("初始化后台任务成功", one("select btreporttext from bpzone.btlist where btid = " + ok));
            // the step found its own open task and opened no other
            assertEquals("1", one("select count(*) from bpzone.btlist where eid = '" + piid + "' and poid = '" + poid + "'"));

            runPlan("DoBTWithoutPoidPWO");
            assertEquals("40", flag(bad));
            assertTrue(one("select btreporttext from bpzone.btlist where btid = " + bad).contains("ClassNotFoundException"));

            String tid = ProcessTestData.task(piid);
            setFruit(piid, ok);
            WebApp.Reply r = call("analysisBTFruit.do?method=reAnalysisBTFruit", "tid", tid);
            assertTrue(r.body, r.status == 200 && r.body.contains("\"workflag\":\"1\""));
            assertEquals("completed", var(piid, "pathkey"));
        }
        finally
        {
            drop(ok, bad);
        }
    }

    /**
     * End to end: the seed step hands its seed to the call activity; the callee btrundemo opens the caller's
     * background task (its step init) under the caller's business object and waits at its receive task; the
     * scheduled run executes the task (the step's BKO, run as above) and wakes the callee, whose fruit the
     * caller's step fruit reads.
     */
    @Test
    public void seedCallActivityScheduledRunAndFruit() throws Exception
    {
        String piid = start();
        String seed = ProcessTestData.task(piid);
        call("prepareBTSeed.do?method=rePrepareBTSeed", "tid", seed);
        submit(seed, "ut.btdemo.1.seed", ProcessTestData.BT_PDAID);
        // the callee continues the caller's chain: its task has the caller as root
        String init = one("select tid from bpzone.ti_view where rootpiid = '" + piid + "' and piid <> rootpiid");
        assertTrue(call("aUT.do?method=redoAUT", "tid", init).body.contains("\"proceduredone\":\"1\""));
        submit(init, "ut.btrundemo.1.init", "btrundemo.1");
        int btid = Integer.parseInt(one("select btid from bpzone.btlist where eid = '" + piid + "'"));
        try
        {
            assertTrue(runPlan("DoBTWithPoidPWO").contains("执行成功"));
            assertEquals("21", flag(btid));
            WebApp.Reply r = call("analysisBTFruit.do?method=reAnalysisBTFruit", "tid", ProcessTestData.task(piid));
            assertTrue(r.body, r.body.contains("\"workflag\":\"1\""));
            assertEquals("completed", var(piid, "pathkey"));
        }
        finally
        {
            drop(btid);
        }
    }

    private static void submit(String tid, String tpid, String pdaid) throws Exception
    {
        WebApp.Reply r = call("process.do?method=completeTask", "tid", tid, "piid", ProcessTestData.piid(tid), "tpid", tpid,
                "pdaid", pdaid, "eid", ProcessTestData.eid(tid), "FlowPath", "next");
        assertEquals(r.body, "1", r.body.trim());
    }

    /**
     * Rules of the thread manager: the tasks of one poid run in btid order in the manager's own thread; a
     * failing one (kept unterminated, 40) stops its poid, so the task after it still waits.
     */
    @Test
    public void threadManagerRunsAPoidInOrderAndStopsAtAFailure() throws Exception
    {
        String piid = start();
        String poid = "BT" + System.nanoTime();
        int first = bt(poid, WSO, "initBTSTM", piid);
        int failing = bt(poid, WSO, "noSuchStep", piid);
        int last = bt(poid, WSO, "initBTSTM", piid);
        try
        {
            assertTrue(runPlan("DealBTThreadManager").contains("执行成功"));
            for (int i = 0; i < 100 && !"40".equals(flag(failing)); i++)
            {
                Thread.sleep(100);
            }
            assertEquals("21", flag(first));
            assertEquals("40", flag(failing));
            assertTrue(one("select btreporttext from bpzone.btlist where btid = " + failing).contains("NoSuchMethodException"));
            assertEquals("00", flag(last));
        }
        finally
        {
            drop(first, failing, last);
        }
    }

    /**
     * A task whose lock another session holds is left for a later run; the other tasks, with or without a
     * poid, still run (PostgreSQL ends a transaction at a refused lock).
     */
    @Test
    public void aTaskLockedElsewhereIsLeftAndTheOthersRun() throws Exception
    {
        String poid = "BT" + System.nanoTime();
        String bad = "com.solvovex.nosuch.NoSuchBKO";
        int[] bts = {bt(null, bad, "run", "BTnone"), bt(null, bad, "run", "BTnone"), bt(poid + "a", bad, "run", "BTnone"),
                bt(poid + "b", bad, "run", "BTnone")};
        try (Connection c = Db.connect())
        {
            c.setAutoCommit(false);
            c.createStatement().executeQuery("select * from bpzone.btlocker where btid in (" + bts[0] + ", " + bts[2] + ") for update");
            String answer = runPlan("DoBTWithoutPoidPWO");
            assertTrue(answer, answer.contains("执行成功"));
            answer = runPlan("DoBTWithPoidPWO");
            assertTrue(answer, answer.contains("执行成功"));
            assertEquals("00 40 00 40", flag(bts[0]) + " " + flag(bts[1]) + " " + flag(bts[2]) + " " + flag(bts[3]));
            c.rollback();
        }
        finally
        {
            drop(bts);
        }
    }

    /**
     * Pages of the step (each task runs its automatic work once): prepare-seed builds the caller seed from
     * the step's attributes, the label's ${biz} filled in; analyse-fruit sends a failed task on "aborted", and
     * a fruit without a task is a failed run of the step.
     */
    @Test
    public void seedComesFromTheStepAndAFailedTaskIsAborted() throws Exception
    {
        String piid = start();
        WebApp.Reply r = call("prepareBTSeed.do?method=rePrepareBTSeed", "tid", ProcessTestData.task(piid));
        assertTrue(r.body, r.body.contains("\"workflag\":\"1\""));
        Map<?, ?> seed = (Map<?, ?>) var(piid, "_process_calleeseed");
        assertEquals("BTbt", seed.get("_process_bt_btlabel"));
        assertEquals(WSO, seed.get("_process_bt_bkoclass"));
        // just run: not yet ten minutes, so no moving on
        assertEquals("false", call("prepareBTSeed.do?method=canDoNext", "tid", ProcessTestData.task(piid)).body.trim());

        piid = start();
        int bad = bt(null, "com.solvovex.nosuch.NoSuchBKO", "run", piid);
        try
        {
            runPlan("DoBTWithoutPoidPWO");
            setFruit(piid, bad);
            call("analysisBTFruit.do?method=reAnalysisBTFruit", "tid", ProcessTestData.task(piid));
            assertEquals("aborted", var(piid, "pathkey"));
            assertEquals("false", call("analysisBTFruit.do?method=canDoNext", "tid", ProcessTestData.task(piid)).body.trim());
        }
        finally
        {
            drop(bad);
        }

        piid = start();
        ProcessEngine engine = ProcessTestData.engine();
        try
        {
            engine.getRuntimeService().setVariable(piid, "_process_calleefruit", new com.solvovex.framework.util.DataObject());
        }
        finally
        {
            engine.close();
        }
        r = call("analysisBTFruit.do?method=reAnalysisBTFruit", "tid", ProcessTestData.task(piid));
        assertTrue(r.body, r.body.contains("\"workflag\":\"2\"") && r.body.contains("_process_btid"));
    }

    private static void setFruit(String piid, int btid) throws Exception
    {
        com.solvovex.framework.util.DataObject fruit = new com.solvovex.framework.util.DataObject();
        fruit.put("_process_btid", btid);
        ProcessEngine engine = ProcessTestData.engine();
        try
        {
            engine.getRuntimeService().setVariable(piid, "_process_calleefruit", fruit);
        }
        finally
        {
            engine.close();
        }
    }

    private static Object var(String piid, String name) throws Exception
    {
        ProcessEngine engine = ProcessTestData.engine();
        try
        {
            return engine.getRuntimeService().getVariable(piid, name);
        }
        finally
        {
            engine.close();
        }
    }
}
