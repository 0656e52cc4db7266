/*
 * Tests the process archive by writing instance records into it and reading them back. Both tests
 * load the archive classes from the web application's class loader and call them by reflection,
 * since those types are not on the test's own classpath. The first test starts a real instance,
 * archives a one-row task history for it and marks it archived in the database. It then checks
 * that the detail request reads the tasks from the archive, and that it reports the record's
 * absence once the record is deleted. The second test checks that numbers and lists come back with
 * their values.
 */
package com.solvovex.apps.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.Db;
import com.solvovex.WebApp;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The process archive: an instance marked archived is read from the archive store (the MongoDB
 * stand-in), written there through ArchiveEngineAPI inside the application, as the archiver does.
 */
public class ProcessArchiveIT
{
    @Test
    @SuppressWarnings("unchecked")
    public void archivedInstanceIsReadFromTheArchive() throws Exception
    {
        ProcessTestData.deploy();
        String uuid = WebApp.logon("demo", "demo");
        String piid = WebApp.post("process.do?method=createPI", "__usersession_uuid", uuid, "pdaid", ProcessTestData.PDAID,
                "biz", "approval", "bljgid", "ORGROOT").body.trim();
        // The nanoTime suffix keeps the task id unique across repeated runs.
        String tid = "ARCH" + System.nanoTime();
        ClassLoader app = WebApp.appLoader();
        Map<String, Object> pi = (Map<String, Object>) app.loadClass("com.solvovex.framework.util.DataObject").newInstance();
        Object tasks = app.loadClass("com.solvovex.framework.util.DataStore").newInstance();
        // Rows are addressed by index, so putting all four columns at row 0 builds a one-row task
        // history.
        java.lang.reflect.Method put = tasks.getClass().getMethod("put", int.class, String.class, Object.class);
        put.invoke(tasks, 0, "id_", tid);
        put.invoke(tasks, 0, "name_", "archived step");
        put.invoke(tasks, 0, "assignee_", "");
        put.invoke(tasks, 0, "end_time_", "2026-01-02 03:04:05");
        pi.put("piid", piid);
        pi.put("activiti_act_hi_taskinst", tasks);
        Class<?> api = app.loadClass("com.solvovex.apps.process.archive.ArchiveEngineAPI");
        Object archive = api.getMethod("getDefaultArchiveEngineAPI").invoke(null);
        // Clears any archive record already held for this piid, so the insert does not meet an
        // earlier one.
        api.getMethod("deletePI", String.class).invoke(archive, piid);
        // The parameter type is taken from the object itself, so the lookup matches the DataObject
        // class of the application's loader.
        api.getMethod("insertPI", pi.getClass()).invoke(archive, pi);
        try (Connection c = Db.connect())
        {
            // Flag '1' sends the detail request to the archive rather than to the live engine
            // tables.
            c.createStatement().execute("update bpzone.pi_hi_addition set archive_flag = '1' where piid = '" + piid + "'");
        }
        WebApp.Reply r = WebApp.post("processDetail.do?method=getAllTasksByPI", "__usersession_uuid", uuid, "piid", piid);
        assertEquals(r.body, 200, r.status);
        // the task list is parked for the grid under a key: read from the archive without error
        assertTrue(r.body, r.body.trim().matches("[0-9a-f]{32}"));
        // With the flag still '1' and the record gone, the request must answer with the archive's
        // not-found message.
        api.getMethod("deletePI", String.class).invoke(archive, piid);
        r = WebApp.post("processDetail.do?method=getAllTasksByPI", "__usersession_uuid", uuid, "piid", piid);
        assertTrue(r.body, r.body.contains("归档库中没有该流程信息"));
        // Resets the flag so the instance is no longer treated as archived; this line is skipped
        // if an assertion above fails.
        try (Connection c = Db.connect())
        {
            c.createStatement().execute("update bpzone.pi_hi_addition set archive_flag = '0' where piid = '" + piid + "'");
        }
    }

    /** Archived values keep their value: a decimal and a long at the top level, a decimal and a list of plain values in a table's row. */
    @Test
    @SuppressWarnings("unchecked")
    public void archivedValuesKeepTheirValue() throws Exception
    {
        ClassLoader app = WebApp.appLoader();
        Map<String, Object> pi = (Map<String, Object>) app.loadClass("com.solvovex.framework.util.DataObject").newInstance();
        Object rows = app.loadClass("com.solvovex.framework.util.DataStore").newInstance();
        rows.getClass().getMethod("put", int.class, String.class, Object.class).invoke(rows, 0, "amount", 2.5);
        rows.getClass().getMethod("put", int.class, String.class, Object.class).invoke(rows, 0, "users", Arrays.asList("demo", "OTIUSER"));
        // This piid was never started as an instance; it exists only in the archive.
        String piid = "NUM" + System.nanoTime();
        pi.put("piid", piid);
        pi.put("amount", new BigDecimal("12.5"));
        // 3000000000 exceeds the int maximum of 2147483647, so the check proves the long is not
        // narrowed.
        pi.put("count", 3000000000L);
        pi.put("rows", rows);
        Class<?> api = app.loadClass("com.solvovex.apps.process.archive.ArchiveEngineAPI");
        Object archive = api.getMethod("getDefaultArchiveEngineAPI").invoke(null);
        api.getMethod("insertPI", pi.getClass()).invoke(archive, pi);
        try
        {
            Map<String, Object> back = (Map<String, Object>) api.getMethod("queryPIByPiid", String.class).invoke(archive, piid);
            // Reading through Number compares only the value, whatever numeric type the archive
            // returns; a delta of 0 demands an exact match.
            assertEquals(12.5, ((Number) back.get("amount")).doubleValue(), 0);
            assertEquals(3000000000L, ((Number) back.get("count")).longValue());
            // The DataStore comes back as a list of row maps, so row 0 holds the 2.5 put there.
            assertEquals(2.5, ((Number) ((List<Map<String, Object>>) back.get("rows")).get(0).get("amount")).doubleValue(), 0);
            assertEquals(Arrays.asList("demo", "OTIUSER"), ((List<Map<String, Object>>) back.get("rows")).get(0).get("users"));
        }
        finally
        {
            // Runs even when an assertion fails, so the test record never stays in the archive.
            api.getMethod("deletePI", String.class).invoke(archive, piid);
        }
    }
}
