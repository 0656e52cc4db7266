package com.solvovex.apps.process;

import static com.solvovex.Db.exec;
import static com.solvovex.Db.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.Db;
import com.solvovex.WebApp;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.ATO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two scheduled works run now through the scheduler console (pwe.do?method=dowork on a
 * plan instance whose definition names the PWO), each on data of its own.
 */
public class RedoAndSleepWorksIT
{
    private static String uuid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        uuid = WebApp.logon("demo", "demo");
    }

    private static WebApp.Reply call(String path, String... nameValues) throws Exception
    {
        return WebApp.postAs(uuid, path, nameValues);
    }

    /** The automatic step of a new atdemo instance; returns its tid. */
    private static String autoStep() throws Exception
    {
        WebApp.Reply r = call("process.do?method=createPI", "pdaid", ProcessTestData.AT_PDAID, "biz", "at", "bljgid", "ORGROOT");
        assertEquals(r.body, 200, r.status);
        return ProcessTestData.task(r.body.trim());
    }

    /**
     * ReDoATWhenExceptionPWO takes up a failed automatic step (atoworkflag '2') of this application again: its
     * flag cleared, its AT run (done, with the step's report); another application's failed step is left.
     */
    @Test
    public void failedAutomaticStepsOfThisApplicationAreRunAgain() throws Exception
    {
        ProcessTestData.deployAT();
        String mine = autoStep();
        String other = autoStep();
        exec("update bpzone.ti_addition set atoworkflag = '2', atoreport = 'failed' where tid in ('" + mine + "', '" + other + "');"
                + " update bpzone.ti_addition set pistartappid = 'OTHERAPP' where tid = '" + other + "'");
        try
        {
            String answer = ProcessTestData.runWork(uuid, "com.solvovex.apps.process.component.at.pwo.ReDoATWhenExceptionPWO");
            assertTrue(answer, answer.contains("执行成功"));
            String redone = one("select atoworkflag || ' ' || atoreport from bpzone.ti_addition where tid = '" + mine + "'");
            assertTrue(redone, redone.startsWith("1 ") && redone.contains("不发送消息"));
            assertEquals("2 failed", one("select atoworkflag || ' ' || atoreport from bpzone.ti_addition where tid = '" + other + "'"));
        }
        finally
        {
            // the steps stay open: out of the sight of the redo works that other tests run
            exec("delete from bpzone.ti_addition where tid in ('" + mine + "', '" + other + "')");
        }
    }

    /** A step still executing (atoworkflag '4') that started half an hour ago, earlier the same day, is run again. */
    @Test
    public void aStepExecutingForHalfAnHourIsRunAgain() throws Exception
    {
        ProcessTestData.deployAT();
        String tid = autoStep();
        exec("update bpzone.ti_addition set atoworkflag = '4', atoreport = 'stuck',"
                + " atoexetime = localtimestamp - interval '30 minutes' where tid = '" + tid + "'");
        try
        {
            ProcessTestData.runWork(uuid, "com.solvovex.apps.process.component.at.pwo.ReDoATWhenExceptionPWO");
            String redone = one("select atoworkflag || ' ' || atoreport from bpzone.ti_addition where tid = '" + tid + "'");
            assertTrue(redone, redone.startsWith("1 ") && redone.contains("不发送消息"));
        }
        finally
        {
            exec("delete from bpzone.ti_addition where tid = '" + tid + "'");
        }
    }

    /** An automatic step that reports done without a text is recorded done ('1'), with no report. */
    @Test
    public void aStepDoneWithoutReportTextIsRecordedDone() throws Exception
    {
        ProcessTestData.deployAT();
        String tid = autoStep();
        exec("update bpzone.ti_addition set atoworkflag = null, atoreport = null where tid = '" + tid + "'");
        try
        {
            new DatabaseSessionUtil().setDataSource(Db.dataSource());
            new ATO()
            {
                protected PRBean autoExcuteMethod(String tid, CurrentUser cuser) throws AppException
                {
                    return setReport(PRBean.ALLDONE, null);
                }
            }.doATMethod(tid, new CurrentUser());
            assertEquals("1 -", one("select atoworkflag || ' ' || coalesce(atoreport, '-') from bpzone.ti_addition where tid = '" + tid + "'"));
        }
        finally
        {
            exec("delete from bpzone.ti_addition where tid = '" + tid + "'");
        }
    }

    /**
     * CalculatePdSleepPWO in a RunZone without a dbid: a definition whose only version is retired and has no
     * running instance goes to sleep ('2'); one with a version in use comes back to '0'.
     */
    @Test
    public void sleepMarkingSetsTheStatusOfEachDefinition() throws Exception
    {
        exec("insert into bpzone.process_define (pdid, pdaid, pdlabel, status) values ('sleepdemo', 'sleepdemo.1', '休眠', null),"
                + " ('livedemo', 'livedemo.1', '在用', '2');"
                + " insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, deployed_bpmn_activiti_ver, status)"
                + " values ('sleepdemo.1', 'sleepdemo', '休眠', 'sleepdemo.1:1:none', '1'), ('livedemo.1', 'livedemo', '在用', 'livedemo.1:1:none', '0');"
                + " update bpzone.syspara set config_value = 'RunZone' where config_name = 'apptype'");
        try
        {
            String answer = ProcessTestData.runWork(uuid, "com.solvovex.apps.process.component.zone.pdspleep.CalculatePdSleepPWO");
            assertTrue(answer, answer.contains("执行成功"));
            assertEquals("2", one("select status from bpzone.process_define where pdid = 'sleepdemo'"));
            assertEquals("0", one("select status from bpzone.process_define where pdid = 'livedemo'"));
        }
        finally
        {
            exec("update bpzone.syspara set config_value = 'TestZone' where config_name = 'apptype';"
                    + " delete from bpzone.process_define where pdid in ('sleepdemo', 'livedemo');"
                    + " delete from bpzone.process_define_in_activiti where pdid in ('sleepdemo', 'livedemo')");
        }
    }
}
