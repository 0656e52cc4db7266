package com.solvovex.apps.process;

import static com.solvovex.Db.exec;
import static com.solvovex.Db.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;

import org.activiti.engine.ProcessEngine;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Receive task and watchdog on the test process watchdogdemo, run as the scheduler runs them: pwe.do?method=dowork on a
 * plan instance whose definition names the PWO. Both steps call TAPWSO.TIOExecutionWatchdog, which answers from
 * the instance's trading service (dwlesb.tradingcredential.tsflag): 1 next when registered, 2 abort, 3 not yet.
 */
public class ReceiveTaskWatchdogIT
{
    private static final String RT = "receivetask.pwo.";

    private static final String WD = "tpwatchdog.pwo.";

    private static String uuid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        ProcessTestData.deployReceive();
        uuid = WebApp.logon("demo", "demo");
    }

    private static WebApp.Reply call(String path, String... nameValues) throws Exception
    {
        return WebApp.postAs(uuid, path, nameValues);
    }

    /** A watchdogdemo instance waiting at its receive task, its trading service tsid of the given flag (not registered); returns its piid. */
    private static String start(String tsid, String tsflag) throws Exception
    {
        WebApp.Reply r = call("process.do?method=createPI", "pdaid", ProcessTestData.RT_PDAID, "biz", "watchdog", "bljgid", "ORGROOT");
        assertEquals(r.body, 200, r.status);
        String piid = r.body.trim();
        exec("insert into dwlesb.tradingcredential (tsid, tsflag) values ('" + tsid + "', '" + tsflag + "')");
        ProcessEngine engine = ProcessTestData.engine();
        try
        {
            engine.getRuntimeService().setVariable(piid, "_process_tsid", tsid);
        }
        finally
        {
            engine.close();
        }
        return piid;
    }

    /** Runs the PWO once through the scheduler console; returns the console's answer. */
    private static String runPlan(String pwo) throws Exception
    {
        return ProcessTestData.runWork(uuid, "com.solvovex.apps.process.component." + pwo);
    }

    private static void flag(String tsid, String tsflag) throws Exception
    {
        exec("update dwlesb.tradingcredential set tsflag = '" + tsflag + "' where tsid = '" + tsid + "'");
    }

    /** Where the instance is: the activity of its execution, or null when it has ended. */
    private static String at(String piid) throws Exception
    {
        return one("select act_id_ from activiti.act_ru_execution where proc_inst_id_ = '" + piid + "' and act_id_ is not null");
    }

    /** Ends the instance and removes what the run left. */
    private static void drop(String piid, String tsid) throws Exception
    {
        if (at(piid) != null)
        {
            ProcessEngine engine = ProcessTestData.engine();
            try
            {
                engine.getRuntimeService().deleteProcessInstance(piid, "watchdog");
            }
            finally
            {
                engine.close();
            }
        }
        exec("delete from bpzone.ti_tpwatchdog_error_log where tid in (select tid from bpzone.ti_addition where piid = '" + piid + "');"
                + " delete from bpzone.ti_addition where piid = '" + piid + "';"
                + " delete from bpzone.ei_receivetask_error_log where eid = '" + piid + "';"
                + " delete from bpzone.ei_addition where rootpiid = '" + piid + "' or eid = '" + piid + "';"
                + " delete from dwlesb.tradingcredential where tsid = '" + tsid + "';"
                + " delete from dwlesb.tapregister where tsid = '" + tsid + "'");
    }

    /**
     * The receive task waits while its method answers no pathkey, goes on along "next" once it holds; the
     * watchdog of the next step records a failing method (flag 2, error page), and the error work submits the
     * step once the method answers "next", which ends the instance.
     */
    @Test
    public void receiveTaskGoesOnAndTheWatchdogSubmitsTheStep() throws Exception
    {
        String tsid = "TS" + System.nanoTime();
        String piid = start(tsid, "3");
        try
        {
            assertTrue(runPlan(RT + "NormalReceivetaskPWO").contains("执行成功"));
            assertEquals("rt.watchdogdemo.1.wait", at(piid));
            assertEquals("1", one("select receivetask_workflag from bpzone.ei_addition where eid = '" + piid + "'"));

            flag(tsid, "1");
            exec("insert into dwlesb.tapregister (tsid, tappiid) values ('" + tsid + "', '" + piid + "')");
            runPlan(RT + "NormalReceivetaskPWO");
            assertEquals("ut.watchdogdemo.1.check", at(piid));
            String tid = ProcessTestData.task(piid);

            flag(tsid, "9");
            runPlan(WD + "NormalHTPWatchdogPWO");
            assertEquals("2", one("select tpwatchdog_workflag from bpzone.ti_addition where tid = '" + tid + "'"));
            WebApp.Reply r = call("process.do?method=fwViewTPWatchdogExceptionInfoRES", "tid", tid);
            assertTrue(r.body, r.status == 200 && r.body.contains("tsflag不合法"));

            flag(tsid, "1");
            runPlan(WD + "ErrorHTPWatchdogPWO");
            assertNull(ProcessTestData.task(piid));
            assertNull(at(piid));
        }
        finally
        {
            drop(piid, tsid);
        }
    }

    /**
     * Receive-task rules: a failing method records its error and flag 2, which the normal work then leaves to
     * the error work; an answer without pathkey clears the error and waits again (flag 1); "abort" ends the
     * instance by its own path.
     */
    @Test
    public void failedReceiveTaskIsRecordedRetriedAndGoesOnByItsPathkey() throws Exception
    {
        String tsid = "TS" + System.nanoTime();
        String piid = start(tsid, "9");
        String errors = "select count(*) || ' ' || coalesce(max(receivetask_error_txt), '') from bpzone.ei_receivetask_error_log where eid = '" + piid + "'";
        String workflag = "select receivetask_workflag from bpzone.ei_addition where eid = '" + piid + "'";
        try
        {
            runPlan(RT + "NormalReceivetaskPWO");
            assertTrue(one(errors), one(errors).startsWith("1 ") && one(errors).contains("tsflag不合法"));
            assertEquals("2", one(workflag));
            String time = one("select receivetask_error_time from bpzone.ei_receivetask_error_log where eid = '" + piid + "'");
            runPlan(RT + "NormalReceivetaskPWO");
            assertEquals(time, one("select receivetask_error_time from bpzone.ei_receivetask_error_log where eid = '" + piid + "'"));

            flag(tsid, "3");
            runPlan(RT + "ErrorReceivetaskPWO");
            assertEquals("0 ", one(errors));
            assertEquals("1", one(workflag));
            assertEquals("rt.watchdogdemo.1.wait", at(piid));

            flag(tsid, "2");
            runPlan(RT + "NormalReceivetaskPWO");
            assertNull(at(piid));
        }
        finally
        {
            drop(piid, tsid);
        }
    }

    /**
     * Watchdog rules: a work of another priority leaves the step alone; a pathkey the step does not define is
     * an error the page shows; an answer without pathkey clears it and waits (flag 1), and the page then shows
     * none; an empty task id is refused.
     */
    @Test
    public void watchdogRefusesAnUndefinedPathkeyAndWaitsWithoutOne() throws Exception
    {
        String tsid = "TS" + System.nanoTime();
        String piid = start(tsid, "1");
        try
        {
            exec("insert into dwlesb.tapregister (tsid, tappiid) values ('" + tsid + "', '" + piid + "')");
            runPlan(RT + "NormalReceivetaskPWO");
            String tid = ProcessTestData.task(piid);
            String workflag = "select tpwatchdog_workflag from bpzone.ti_addition where tid = '" + tid + "'";

            flag(tsid, "2");
            runPlan(WD + "NormalMTPWatchdogPWO");
            assertNull(one(workflag));
            runPlan(WD + "NormalHTPWatchdogPWO");
            assertEquals("2", one(workflag));
            WebApp.Reply r = call("process.do?method=fwViewTPWatchdogExceptionInfoRES", "tid", tid);
            assertTrue(r.body, r.body.contains("未在BPFactory中定义"));

            flag(tsid, "3");
            runPlan(WD + "ErrorHTPWatchdogPWO");
            assertEquals("1", one(workflag));
            assertEquals(tid, ProcessTestData.task(piid));
            r = call("process.do?method=fwViewTPWatchdogExceptionInfoRES", "tid", tid);
            assertTrue(r.body, r.status == 200 && !r.body.contains("BPFactory"));

            r = call("process.do?method=fwViewTPWatchdogExceptionInfoRES");
            assertTrue(r.body, r.body.contains("入参tid为空"));
        }
        finally
        {
            drop(piid, tsid);
        }
    }
}
