package com.solvovex.apps.process;

import com.solvovex.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow engine as the program starts it (SEWEnginePlugin) and the process controller joined to it.
 */
public class ProcessEngineIT
{
    private static String uuid;

    @BeforeClass
    public static void logon() throws Exception
    {
        WebApp.Reply r = WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo");
        assertEquals(200, r.status);
        uuid = r.body.replaceAll(".*\"__usersession_uuid\":\"([^\"]*)\".*", "$1");
    }

    /** At start the plugin builds the Activiti engine, which makes its act_* tables in schema activiti. */
    @Test
    public void engineStartsAndMakesItsTablesInSchemaActiviti() throws Exception
    {
        Class.forName("org.postgresql.Driver");
        try (Connection c = Db.connect();
             ResultSet rs = c.createStatement().executeQuery(
                     "select value_ from activiti.act_ge_property where name_ = 'schema.version'"))
        {
            assertTrue(rs.next());
            assertEquals("5.22.0.0", rs.getString(1));
        }
    }

    /** A start request that names no process-definition version (pdaid) is refused. */
    @Test
    public void createPIWithoutPdaidIsRefused() throws Exception
    {
        WebApp.Reply r = WebApp.post("process.do?method=createPI", "__usersession_uuid", uuid, "bljgid", "ORGROOT");
        // the process-definition cache refuses the empty id; never a started instance (piid)
        assertTrue(r.body, !r.body.contains("\"piid\"") && r.body.contains("errorPage"));
    }
}
