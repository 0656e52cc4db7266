package com.solvovex.framework.pwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.Db;
import com.solvovex.WebApp;

/** Scheduled-work console, through the running program. */
public class PweConsoleIT
{
    private static final String WINDOW = "[{\"starttime\":\"2020-01-01 00:00:00\",\"endtime\":\"2020-01-01 23:59:00\",\"interval\":5}]";

    private static final String PWO = "com.solvovex.apps.process.component.at.pwo.ReDoATWhenUnDoPWO";

    private static String uuid;

    @BeforeClass
    public static void logon() throws Exception
    {
        WebApp.start();
        WebApp.Reply r = WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo");
        uuid = new JSONObject(r.body).getString("__usersession_uuid");
    }

    private static WebApp.Reply pwe(String method, String... nameValues) throws Exception
    {
        return WebApp.post("pwe.do?__usersession_uuid=" + uuid + "&method=" + method, nameValues);
    }

    /** As the CS client, so that a business error comes back as its code (-10001) instead of an empty page. */
    private static String pweError(String method, String... nameValues) throws Exception
    {
        return WebApp.post("pwe.do?__usersession_uuid=" + uuid + "&_invoke_type=c&method=" + method, nameValues).body;
    }

    private static int count(String sql) throws Exception
    {
        try (Connection c = Db.connect(); ResultSet rs = c.createStatement().executeQuery(sql))
        {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void runNowRecordsAFailedRunForAClassThatIsNoWork() throws Exception
    {
        String id = "IT" + System.nanoTime();
        pwe("saveAddPwd", "pwdid", id, "pwdname", "it", "trigger_type", "0", "executeWorkClass", "java.lang.String",
                "availableflag", "1", "triggerinfo", WINDOW);
        pwe("saveAddPwi", "pwdid", id, "pwiid", id, "pwiname", "it");
        // The run-now answer is the engine's own message: the class is refused as not a PWO.
        WebApp.Reply run = pwe("dowork", "pwiid", id);
        assertEquals(200, run.status);
        assertTrue(run.body, run.body.contains("PWO"));
        assertTrue(pwe("fwdErrorPage", "pwiid", id).body.contains("PWO"));
        pwe("deletePWD", "pwdid", id);
    }

    @Test
    public void planDefinitionAndInstanceGoThroughTheirWholeLife() throws Exception
    {
        String id = "IT" + System.nanoTime();
        String pwi = id + "I";
        pwe("saveAddPwd", "pwdid", id, "pwdname", "plan", "trigger_type", "0", "executeWorkClass", PWO,
                "availableflag", "0", "triggerinfo", WINDOW);
        assertTrue(pwe("fwPageDisableWorkListJsp").body.contains(id));
        pwe("saveEditPwd", "pwdid", id, "pwdname", "renamed", "trigger_type", "0", "executeWorkClass", PWO,
                "triggerinfo", WINDOW);
        assertTrue(pwe("editPwd", "pwdid", id).body.contains("renamed"));
        pwe("enablePWD", "pwdid", id);
        assertTrue(pwe("fwPageEnableWorkListJsp").body.contains(id));

        pwe("saveAddPwi", "pwdid", id, "pwiid", pwi, "pwiname", "inst");
        pwe("saveEditPwi", "pwiid", pwi, "pwiname", "inst2", "paras", "p");
        assertTrue(pwe("editPWI", "pwiid", pwi).body.contains("inst2"));

        // pause answers the state before the call, cancelPause whether there was a pause to cancel
        assertEquals("0", pwe("pause", "pwdid", id, "pausetime", "1").body.trim());
        // a one-day pause ends a full day after it begins, not at the next midnight
        assertEquals(1, count("select count(*) from pwe.planed_work_define where pwdid = '" + id
                + "' and pauseendtime > pausebegintime + interval '1 day' - interval '1 minute'"));
        assertEquals("1", pwe("pause", "pwdid", id, "pausetime", "1").body.trim());
        assertEquals("1", pwe("cancelPause", "pwdid", id).body.trim());
        assertEquals("0", pwe("cancelPause", "pwdid", id).body.trim());

        // run now: the project's own PWO finds nothing of this application to redo
        assertTrue(pwe("dowork", "pwiid", pwi).body.contains("0"));
        assertEquals(1, count("select count(*) from pwe.planed_work_log where status = '3' and pwiid = '" + pwi + "'"));
        assertTrue(pwe("fwdHistoryPage", "pwiid", pwi).body.contains(PWO));
        assertEquals(200, pwe("fwdBusinessLogPage", "pwiid", pwi).status);
        assertEquals(200, pwe("fwdBusinessExcpPage", "pwiid", pwi).status);

        String export = pwe("exportPwdSQL", "gridWorkList", "[{\"pwdid\":\"" + id + "\"}]").body;
        assertTrue(export, export.contains(id));

        pwe("deletePWI", "pwiid", pwi);
        assertEquals(0, count("select count(*) from pwe.planed_work_instance where pwiid = '" + pwi + "'"));
        pwe("deletePWD", "pwdid", id);
        assertEquals(0, count("select count(*) from pwe.planed_work_define where pwdid = '" + id + "'"));
    }

    /** A run's error marked dealt (time and user) can be marked not dealt again, which clears both. */
    @Test
    public void errorMarkedDealtIsMarkedNotDealtAgain() throws Exception
    {
        int run = (int) (System.nanoTime() % 1000000000);
        String rows = "select count(*) from pwe.planed_work_exception_log where run_log_id = " + run;
        try (Connection c = Db.connect())
        {
            c.createStatement().executeUpdate("insert into pwe.planed_work_exception_log (pwiid, run_log_id) values ('IT', " + run + ")");
        }
        pwe("dealError", "run_log_id", "" + run, "isdealflag", "1");
        assertEquals(1, count(rows + " and isdealflag = '1' and dealtime is not null and dealuser is not null"));
        pwe("dealError", "run_log_id", "" + run, "isdealflag", "0");
        assertEquals(1, count(rows + " and isdealflag = '0' and dealtime is null and dealuser is null"));
        try (Connection c = Db.connect())
        {
            c.createStatement().executeUpdate("delete from pwe.planed_work_exception_log where run_log_id = " + run);
        }
    }

    @Test
    public void triggerWindowsAreCheckedWhenAPlanIsSaved() throws Exception
    {
        // an end before the start, then a monthly plan without its day, are business errors
        String id = "IT" + System.nanoTime();
        assertTrue(pweError("saveAddPwd", "pwdid", id, "pwdname", "x", "trigger_type", "0", "executeWorkClass", PWO,
                "triggerinfo", "[{\"starttime\":\"2020-01-01 10:00:00\",\"endtime\":\"2020-01-01 09:00:00\"}]")
                .contains("-10001"));
        assertTrue(pweError("saveAddPwd", "pwdid", id, "pwdname", "x", "trigger_type", "1", "executeWorkClass", PWO,
                "triggerinfo", WINDOW).contains("-10001"));
        // the definition is written in the same transaction as its triggers, so nothing stays behind
        assertEquals(0, count("select count(*) from pwe.planed_work_define where pwdid = '" + id + "'"));
    }
}
