/*
 * Logs in as demo and inserts a template whose name and print type are both KEY. It saves a
 * printer for machine KEY through printConfig.do and reads it back by template name and by print
 * type. cleanUp removes the template and config rows.
 */
package com.solvovex.framework.smartPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.Db;
import com.solvovex.WebApp;

/** Print configuration (printConfig.do) through the running program. */
public class PrintConfigIT
{
    /**
     * Unique per run; it serves as template name, print type, machine id and bios id alike.
     */
    private static final String KEY = "IT" + System.nanoTime();

    private static String uuid;

    @BeforeClass
    public static void logon() throws Exception
    {
        WebApp.start();
        WebApp.Reply r = WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo");
        // The session uuid from the logon reply goes into the query of each later call.
        uuid = new JSONObject(r.body).getString("__usersession_uuid");
        try (Connection c = Db.connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("insert into sep.printingtemplate (mbmc, dylx) values ('" + KEY + "', '" + KEY + "')");
        }
    }

    @AfterClass
    public static void cleanUp() throws Exception
    {
        try (Connection c = Db.connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("delete from sep.printingtemplate where mbmc = '" + KEY + "'");
            s.executeUpdate("delete from sep.printconfig where jqid = '" + KEY + "'");
        }
    }

    private static WebApp.Reply call(String method, String... nameValues) throws Exception
    {
        return WebApp.post("printConfig.do?__usersession_uuid=" + uuid + "&method=" + method, nameValues);
    }

    private static void save(String printer) throws Exception
    {
        // gridPrintConfig is a JSON array with one row mapping print type KEY to the printer
        // model.
        WebApp.Reply r = call("savePrintConfig", "jqid", KEY, "biosid", KEY, "gridPrintConfig",
                "[{\"dylx\":\"" + KEY + "\",\"dyjxh\":\"" + printer + "\"}]");
        assertEquals(r.body, 200, r.status);
    }

    @Test
    public void savedPrinterIsFoundByTemplateAndSavingAgainReplacesIt() throws Exception
    {
        save("Printer A");
        assertEquals("Printer A", call("getPrinterNameByMbmc", "mbmc", KEY, "jqid", KEY, "biosid", KEY).body.trim());
        // Saving again for the same machine and print type must replace the first printer, here
        // read back by print type instead of template name.
        save("Printer B");
        assertEquals("Printer B", call("getPrinterNameByDylx", "dylx", KEY, "jqid", KEY, "biosid", KEY).body.trim());
    }

    @Test
    public void templateWithoutPrintTypeIsRefused() throws Exception
    {
        // No template row has this name, so no print type can be found for it.
        WebApp.Reply r = call("getPrinterNameByMbmc", "mbmc", KEY + "-none", "jqid", KEY, "biosid", KEY);
        assertTrue(r.body, r.body.contains("未配置打印类型"));
    }
}
