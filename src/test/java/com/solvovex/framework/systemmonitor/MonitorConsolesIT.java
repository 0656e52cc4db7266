/*
 * Drives the running application's monitor consoles after one demo logon. call appends the session
 * uuid to an action that already carries its query. Many actions answer only with a key under
 * which they parked a DataObject in the session, which parked fetches through beSessionUtil.do and
 * deserialises. The closed-thread tests insert rows straight into sep.m_monitor_thread_info and
 * m_monitor_sql_info with unique ids and delete them in finally. Other tests cover the per-client
 * tracing switch, typed SQL that would change data, the data view's 300-row cap and the session
 * and debug pages echoing their parameters.
 */
package com.solvovex.framework.systemmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.Db;
import com.solvovex.WebApp;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.deployConfig.SerializeUtil;

/** Runtime monitor, session monitor, data view and debug-mode location, through the running program. */
public class MonitorConsolesIT
{
    private static String uuid;

    @BeforeClass
    public static void logon() throws Exception
    {
        WebApp.start();
        uuid = new JSONObject(WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo").body)
                .getString("__usersession_uuid");
    }

    private static WebApp.Reply call(String action, String... nameValues) throws Exception
    {
        // The action must already hold a query with its method, since the uuid is appended after
        // &.
        return WebApp.post(action + "&__usersession_uuid=" + uuid, nameValues);
    }

    /** What an action parked in the session through fillData. */
    private static DataObject parked(String key) throws Exception
    {
        // The key is trimmed because it arrives as a reply body, which may carry whitespace around
        // it.
        return (DataObject) SerializeUtil.deserialize(WebApp.post("beSessionUtil.do", "method", "getObjectAlone",
                "__usersession_uuid", uuid, "getObjkey", key.trim()).body);
    }

    @Test
    public void runtimeMonitorListsThreadsAndConfigAndTriesSql() throws Exception
    {
        DataObject active = parked(call("systemMonitor.do?method=refreshActiveThreadInfo", "zxsbjxc", "false").body);
        // each request is registered as an active thread while it runs: this one lists itself
        assertTrue(active.getDataStore("vds").toJSON(), active.getDataStore("vds").toJSON().contains("refreshActiveThreadInfo"));
        DataObject closed = parked(call("systemMonitor.do?method=refreshClosedThreadInfo", "SQL", "0", "monitorIp", "").body);
        assertTrue(closed.containsKey("vds"));

        // Tracing is switched on and then off for one client address, and each time the stored
        // config is read back to see the flag follow.
        call("systemMonitor.do?method=beginTraceNewThreadSQLByClient", "trackthread", "true", "clientip", "10.9.8.7");
        DataStore config = parked(call("systemMonitor.do?method=refreshThreadConfig", "clientip", "10.9.8.7").body)
                .getDataStore("formconfig");
        assertEquals(Boolean.TRUE, config.getObject(0, "trackthread"));
        call("systemMonitor.do?method=beginTraceNewThreadSQLByClient", "trackthread", "false", "clientip", "10.9.8.7");
        config = parked(call("systemMonitor.do?method=refreshThreadConfig", "clientip", "10.9.8.7").body)
                .getDataStore("formconfig");
        assertEquals(Boolean.FALSE, config.getObject(0, "trackthread"));

        // An empty reply means the statement passed the check; a missing table gives a message
        // that names it.
        assertEquals("", call("systemMonitor.do?method=checkSqlCanExecute", "trysqlstr", "select 1").body.trim());
        assertTrue(call("systemMonitor.do?method=checkSqlCanExecute", "trysqlstr", "select * from no_such_table_p3")
                .body.contains("no_such_table_p3"));
        String tried = call("systemMonitor.do?method=tryToExecuteSql", "trysqlstr", "select 42 as answer",
                "rawSqlNRows", "10").body;
        assertTrue(tried, tried.contains("42"));
    }

    /** A closed thread is read by its id (its row's starttime/endtime asked for as startTime/endTime); its traced SQL shows as text. */
    @Test
    public void closedThreadIsFoundByIdAndItsSqlShowsAsText() throws Exception
    {
        String id = "it-" + System.nanoTime();
        try (Connection c = Db.connect())
        {
            // The row spans three seconds, which getClosedThreadInfoById must report as runtime 3.
            c.createStatement().executeUpdate("insert into sep.m_monitor_thread_info (uuid, threadlabel, clientip, starttime, endtime)"
                    + " values ('" + id + "', 'it', '10.9.8.6', now() - interval '3 second', now())");
            PreparedStatement ps = c.prepareStatement("insert into sep.m_monitor_sql_info (uuid, sqlno, sqlbegintime, sqlendtime, sqlstring)"
                    + " values (?, 1, now() - interval '2 second', now(), ?)");
            ps.setString(1, id);
            // The SQL text is stored as UTF-8 bytes, so the lookup below must decode it back into
            // the same text, non-ASCII characters included.
            ps.setBytes(2, "select '中文' as x".getBytes("UTF-8"));
            ps.executeUpdate();
        }
        try
        {
            JSONObject thread = new JSONObject(call("systemMonitor.do?method=getClosedThreadInfoById", "uuid", id, "jxsbjxc", "false").body);
            assertEquals(3, thread.getInt("runtime"));
            DataStore sqls = parked(call("systemMonitor.do?method=querySQLinClosedTread", "runtime", "0", "clientip1", "10.9.8.6").body)
                    .getDataStore("vds");
            assertEquals("select '中文' as x", sqls.getString(0, "sqlstring"));
        }
        finally
        {
            try (Connection c = Db.connect())
            {
                // Both deletes go in one call separated by a semicolon, the SQL rows before their
                // thread row.
                c.createStatement().executeUpdate("delete from sep.m_monitor_sql_info where uuid = '" + id
                        + "'; delete from sep.m_monitor_thread_info where uuid = '" + id + "'");
            }
        }
    }

    /** A closed thread that ran two minutes is listed when asked for threads of at least 90 seconds. */
    @Test
    public void closedThreadsAreFilteredByTheirWholeRunTime() throws Exception
    {
        String id = "it-" + System.nanoTime();
        try (Connection c = Db.connect())
        {
            // Two minutes is 120 seconds, above the 90 asked for below; counting only the seconds
            // part of that interval would give 0 and drop the row.
            c.createStatement().executeUpdate("insert into sep.m_monitor_thread_info (uuid, threadlabel, clientip, starttime, endtime, sqlnumber)"
                    + " values ('" + id + "', 'it', '10.9.8.5', now() - interval '2 minute', now(), 0)");
        }
        try
        {
            DataObject closed = parked(call("systemMonitor.do?method=refreshClosedThreadInfo", "SQL", "0", "ti", "90",
                    "monitorIp", "10.9.8.5").body);
            assertTrue(closed.getDataStore("vds").toJSON(), closed.getDataStore("vds").toJSON().contains(id));
        }
        finally
        {
            try (Connection c = Db.connect())
            {
                c.createStatement().executeUpdate("delete from sep.m_monitor_thread_info where uuid = '" + id + "'");
            }
        }
    }

    @Test
    public void typedSqlMayOnlyRead() throws Exception
    {
        // the keywords are found whatever their case (no such table: nothing changes should the check fail)
        String refused = call("systemMonitor.do?method=checkSqlCanExecute&_invoke_type=c", "trysqlstr",
                "DELETE FROM sep.no_such_table_p3").body;
        // Each refusal reply contains the word insert, whichever keyword triggered it.
        assertTrue(refused, refused.contains("insert"));
        refused = call("systemMonitor.do?method=tryToExecuteSql&_invoke_type=c", "trysqlstr", "Insert into sep.no_such_table_p3 values (1)",
                "rawSqlNRows", "10").body;
        assertTrue(refused, refused.contains("insert"));
        refused = call("dataView.do?method=tryToExecuteSqlAll&_invoke_type=c", "trysqlstr", "UPDATE sep.update_log set title = ''").body;
        assertTrue(refused, refused.contains("insert"));
    }

    /** Typed SQL without those keywords changes nothing either: a sequence is not advanced, a checked statement creates no table. */
    @Test
    public void typedSqlChangesNothing() throws Exception
    {
        String seq = "sep.it_seq_" + System.nanoTime();
        String table = "sep.it_table_" + System.nanoTime();
        Db.exec("create sequence " + seq);
        try
        {
            // nextval would advance the sequence, so it goes through all four entry points;
            // is_called stays f only if none of them left that change in place.
            String next = "select nextval('" + seq + "') n";
            call("systemMonitor.do?method=checkSqlCanExecute", "trysqlstr", next);
            call("systemMonitor.do?method=tryToExecuteSql", "trysqlstr", next, "rawSqlNRows", "1");
            call("dataView.do?method=tryToExecuteSqlWithIn300", "trysqlstr", next);
            call("dataView.do?method=tryToExecuteSqlAll", "trysqlstr", next);
            assertEquals("f", Db.one("select is_called from " + seq));
            // The check must answer with a message, and to_regclass gives null when no such table
            // exists afterwards.
            assertTrue(call("systemMonitor.do?method=checkSqlCanExecute", "trysqlstr", "create table " + table + " (x int)")
                    .body.trim().length() > 0);
            assertEquals(null, Db.one("select to_regclass('" + table + "')"));
        }
        finally
        {
            Db.exec("drop sequence " + seq + "; drop table if exists " + table);
        }
    }

    @Test
    public void dataViewShowsAtMost300RowsUntilAllAreAskedFor() throws Exception
    {
        // Five rows are under the cap, so all are returned and allrows is 5.
        String few = call("dataView.do?method=tryToExecuteSqlWithIn300", "trysqlstr", "select generate_series(1, 5) n").body;
        assertTrue(few, few.contains("allrows: 5"));
        // 400 rows exceed the cap: 300 are fetched, the total of 400 is reported and the button to
        // fetch all is shown.
        String many = call("dataView.do?method=tryToExecuteSqlWithIn300", "trysqlstr", "select generate_series(1, 400) n").body;
        assertTrue(many, many.contains("rowsgot: 300") && many.contains("allrows: 400") && many.contains("showgetallrowsbtn: true"));
        // The all variant has no cap and returns every one of the 400 rows.
        String all = call("dataView.do?method=tryToExecuteSqlAll", "trysqlstr", "select generate_series(1, 400) n").body;
        assertTrue(all.contains("rowsgot: 400"));
        String file = call("dataView.do?method=exportToFile", "trysqlstr", "select 1 as one from sep.update_log").body;
        assertTrue(file, file.contains("from"));
    }

    @Test
    public void sessionMonitorAndDebugLocationPagesShowWhatTheyAreAskedFor() throws Exception
    {
        // Only the status is checked for the opening page; the other three must echo the parameter
        // they were given.
        assertEquals(200, call("sessionMonitor.do?method=openSessionMonitor").status);
        assertTrue(call("sessionMonitor.do?method=entreSessionMonitorLeaf", "sessionattrid", "attrP3").body
                .contains("attrP3"));
        assertTrue(call("debugModeLocaion.do?method=showLocation", "callstack", "a.jsp>b.jsp").body.contains("a.jsp>b.jsp"));
        assertTrue(call("debugModeLocaion.do?method=showTraceNodeInfo", "nodeid", "n7").body.contains("n7"));
    }
}
