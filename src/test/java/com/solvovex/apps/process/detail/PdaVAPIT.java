/*
 * Checks the process-version inspection actions against rows the class writes itself. setUp
 * inserts one process definition, one version of it and one master work-sheet table, all keyed by
 * a name that is unique per run, and then logs on. Each test posts to an action with the session
 * uuid and looks for the inserted values in the reply. tearDown deletes the three rows again, so
 * the tests share only those rows and the uuid and can run in any order.
 */
package com.solvovex.apps.process.detail;

import static com.solvovex.Db.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The process-version inspection pages (sefpdavap.do) as the program joins them. */
public class PdaVAPIT
{
    /**
     * The nanoTime suffix keeps these rows apart from rows left by any other run. The version id
     * is PD plus "a" and the work-sheet id is PD plus "w", while PD plus "x" names a definition
     * and a version that no row has.
     */
    private static final String PD = "pdavap" + System.nanoTime();
    private static String uuid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        WebApp.start();
        exec("insert into bpzone.process_define (pdid, pdaid, pdlabel) values ('" + PD + "', '" + PD + "a', 'it')");
        // This version row carries the two values the info page is expected to echo: wso_fullname
        // it.WSO and versiontype 2.
        exec("insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_appid, wso_fullname, versiontype)"
                + " values ('" + PD + "a', '" + PD + "', 'it', 'SEF', 'it.WSO', '2')");
        // The label and table name written here are what both listing pages must show as cell
        // text.
        exec("insert into bpzone.ws_table (pdaid, wsdid, wsdlabel, table_name, is_mastertable)"
                + " values ('" + PD + "a', '" + PD + "w', 'it工单', 'bpzone.pi_hi_addition', '1')");
        uuid = WebApp.logon("demo", "demo");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        // Rows are removed by the ids they were inserted with: the version row through its pdid,
        // and the table row through the version id.
        exec("delete from bpzone.process_define where pdid = '" + PD + "'");
        exec("delete from bpzone.process_define_in_activiti where pdid = '" + PD + "'");
        exec("delete from bpzone.ws_table where pdaid = '" + PD + "a'");
    }

    @Test
    public void versionInfoPageShowsTheVersion() throws Exception
    {
        WebApp.Reply r = WebApp.post("sefpdavap.do?method=fwPagePdaInfoJsp", "__usersession_uuid", uuid, "pdaid", PD + "a");
        assertEquals(200, r.status);
        assertTrue(r.body, r.body.contains("wso_fullname: it.WSO") && r.body.contains("versiontype: 2"));
    }

    @Test
    public void workSheetTablesAreListedWithTheirLabel() throws Exception
    {
        WebApp.Reply r = WebApp.post("sefpdavap.do?method=fwPageWorkSheetTableJsp", "__usersession_uuid", uuid, "pdaid", PD + "a");
        assertTrue(r.body, r.body.contains(">it工单<") && r.body.contains(">bpzone.pi_hi_addition<"));
        r = WebApp.post("sefpivap.do?method=fwPageTableListJsp", "__usersession_uuid", uuid, "pdaid", PD + "a");
        // The sefpivap list shows the table name without the dot between schema and table, while
        // the sefpdavap page keeps it.
        assertTrue(r.body, r.body.contains(">it工单<") && r.body.contains(">bpzonepi_hi_addition<"));
    }

    @Test
    public void unknownVersionIsRefusedByName() throws Exception
    {
        WebApp.Reply r = WebApp.post("sefpdavap.do?method=fwPagePdaInfoJsp", "__usersession_uuid", uuid, "pdaid", PD + "x");
        // The reply must carry an error text that names the missing version id in brackets.
        assertTrue(r.body, r.body.contains("流程版本[" + PD + "x]不存在"));
    }

    @Test
    public void checkPdExistAnswersOneOrZero() throws Exception
    {
        // The JSON field exist is "1" for the inserted definition and "0" for the id with "x"
        // appended.
        assertEquals("{\"exist\":\"1\"}", WebApp.post("sefpdavap.do?method=checkPdExist", "__usersession_uuid", uuid, "pdid", PD).body.trim());
        assertEquals("{\"exist\":\"0\"}", WebApp.post("sefpdavap.do?method=checkPdExist", "__usersession_uuid", uuid, "pdid", PD + "x").body.trim());
    }
}
