/*
 * Sets up one plan for a fresh application id, points the engine at the test database and that id,
 * and installs a version-check customisation. It then fires the engine's every-minute job at once
 * and polls planed_work_log for the instance's status. runOnce is the single path both tests
 * share; its finally block restores BusinessNames.APPID, clears the customisation and deletes the
 * rows, the log and run info first and the definition last. The engine is a process-wide
 * singleton, so whichever test runs first starts its scheduler and the other reuses it.
 */
package com.solvovex.framework.pwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

import com.solvovex.Db;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.custom.BusinessCustomInterface;
import com.solvovex.framework.pwe.core.PlanedWorkEngine;
import com.solvovex.framework.pwe.core.WorkConfig;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

/**
 * The engine as PwePlugin starts it (Quartz 1.8.6), in this JVM on the application's database, runs the
 * work class a plan definition names: here the project's ReDoATWhenUnDoPWO, due at once in an all-day window.
 */
public class PweScheduleIT
{
    /** The host application's customisation: its version check. */
    public static class AppVersion implements BusinessCustomInterface
    {
        /**
         * The answer checkAppVersion gives; the second test passes false and expects no log row,
         * so nothing ran.
         */
        private final boolean same;

        AppVersion(boolean same)
        {
            this.same = same;
        }

        public ModelAndView handleApplicationException(DataObject para)
        {
            return null;
        }

        public boolean checkAppVersion()
        {
            return same;
        }

        public String getAppVersion()
        {
            return "1";
        }

        public void getCustomSafterFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
        {
        }
    }

    /**
     * Reads the status of the first log row for the instance id, or null while none has been
     * written.
     */
    private static String status(String pwiid) throws Exception
    {
        try (Connection c = Db.connect(); ResultSet rs = c.createStatement()
                .executeQuery("select status from pwe.planed_work_log where pwiid = '" + pwiid + "'"))
        {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static void sql(String... statements) throws Exception
    {
        try (Connection c = Db.connect(); Statement st = c.createStatement())
        {
            for (String s : statements)
            {
                st.executeUpdate(s);
            }
        }
    }

    private static String runOnce(boolean sameVersion) throws Exception
    {
        // The nanoTime suffix keeps each run's rows apart from any left by an earlier run; the
        // same string serves as definition id, instance id and application id.
        String app = "IT" + System.nanoTime();
        String id = app;
        sql("insert into pwe.planed_work_define (pwdid, pwdname, appinstanceid, executeworkclass, availableflag, trigger_type)"
                + " values ('" + id + "', 'it', '" + app + "', 'com.solvovex.apps.process.component.at.pwo.ReDoATWhenUnDoPWO', '1', '0')",
                "insert into pwe.planed_work_trigger (pwdid, startclock, endclock, startminute, endminute, interval, exemonth, exeday, serial)"
                        + " values ('" + id + "', 0, 23, 0, 59, 5, 0, 0, 0)",
                "insert into pwe.planed_work_instance (pwiid, pwiname, pwdid) values ('" + id + "', 'it', '" + id + "')");
        String oldApp = BusinessNames.APPID;
        // Points DatabaseSessionUtil at the test database before the scheduler is started or fired
        // below.
        new DatabaseSessionUtil().setDataSource(Db.dataSource());
        // APPID now equals the appinstanceid written into the definition row above; the old value
        // is put back in the finally block.
        BusinessNames.APPID = app;
        BusinessCustomHandler.businessCustomInterface = new AppVersion(sameVersion);
        PlanedWorkEngine engine = PlanedWorkEngine.getInstance();
        try
        {
            // Starts the scheduler only when none exists or it was shut down, so the second test
            // reuses the one the first started.
            if (engine.scheduler == null || engine.scheduler.isShutdown())
            {
                engine.init();
            }
            // the every-minute job, fired now instead of at the next whole minute
            engine.scheduler.triggerJob("solvovexPWE", WorkConfig.DefaultGroup);
            // Polls every 100 ms, up to 100 times (about 10 s) when versions match, or 20 times
            // (about 2 s) when they don't, where the expected result is no row and a short wait
            // suffices; it stops early once the status is "3".
            for (int i = 0; i < (sameVersion ? 100 : 20) && !"3".equals(status(id)); i++)
            {
                Thread.sleep(100);
            }
            // Read once more after the loop, so the result is "3", another status if the work is
            // still under way, or null.
            return status(id);
        }
        finally
        {
            BusinessNames.APPID = oldApp;
            BusinessCustomHandler.businessCustomInterface = null;
            sql("delete from pwe.planed_work_log where pwiid = '" + id + "'",
                    "delete from pwe.planed_work_run_info where pwiid = '" + id + "'",
                    "delete from pwe.planed_work_instance where pwiid = '" + id + "'",
                    "delete from pwe.planed_work_trigger where pwdid = '" + id + "'",
                    "delete from pwe.planed_work_define where pwdid = '" + id + "'");
        }
    }

    @Test
    public void quartzRunsTheDueWorkClassOfAPlan() throws Exception
    {
        // runOnce leaves the scheduler running, which the next check reads.
        assertEquals("3", runOnce(true));
        // the daily job that sets up the next day is scheduled beside it
        assertFalse(PlanedWorkEngine.getInstance().scheduler.getJobDetail("innerWork", WorkConfig.InnerGroup) == null);
    }

    @Test
    public void nothingRunsWhenTheApplicationVersionDoesNotMatch() throws Exception
    {
        // Null means no log row for the instance appeared within the shorter wait.
        assertEquals(null, runOnce(false));
    }
}
