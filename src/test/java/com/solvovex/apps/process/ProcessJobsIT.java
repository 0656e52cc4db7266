package com.solvovex.apps.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow jobs through process.do and the query controllers, on the test process p9bdemo.
 */
public class ProcessJobsIT
{
    private static String uuid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        ProcessTestData.deploy();
        WebApp.Reply r = WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo");
        assertEquals(200, r.status);
        uuid = r.body.replaceAll(".*\"__usersession_uuid\":\"([^\"]*)\".*", "$1");
    }

    private static String start() throws Exception
    {
        WebApp.Reply r = WebApp.post("process.do?method=createPI", "__usersession_uuid", uuid,
                "pdaid", ProcessTestData.PDAID, "biz", "p9b", "bljgid", "ORGROOT");
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    /** J1: starting the deployed version gives an instance whose first task is open. */
    @Test
    public void createPIStartsTheDeployedVersion() throws Exception
    {
        String piid = start();
        assertTrue(piid, piid.matches("\\d+"));
        assertNotNull(ProcessTestData.task(piid));
    }
}
