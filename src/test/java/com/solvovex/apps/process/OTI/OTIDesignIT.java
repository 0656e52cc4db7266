package com.solvovex.apps.process.OTI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.Db;
import com.solvovex.WebApp;
import com.solvovex.apps.process.P10TestProcess;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J12: designing an ad-hoc process (oti.do) on the design row that OTIWSO keeps for a running instance
 * (bpzone.ws_oti_d), next to a published one (oti_d) whose name is taken.
 */
public class OTIDesignIT
{
    private static final String KEY = "otiit" + System.nanoTime();
    private static final String TAKEN = "已安排" + KEY;
    private static String uuid;
    private static String piid;

    private static void exec(String sql, Object... args) throws Exception
    {
        try (Connection c = Db.connect(); PreparedStatement ps = c.prepareStatement(sql))
        {
            for (int i = 0; i < args.length; i++)
            {
                ps.setObject(i + 1, args[i]);
            }
            ps.execute();
        }
    }

    private static String one(String sql, String arg) throws Exception
    {
        try (Connection c = Db.connect(); PreparedStatement ps = c.prepareStatement(sql))
        {
            ps.setString(1, arg);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @BeforeClass
    public static void setUp() throws Exception
    {
        uuid = P10TestProcess.logon();
        piid = P10TestProcess.start(uuid);
        exec("insert into bpzone.ws_oti_d (piid, oti_pdid, oti_pdlabel, oti_pdalias, oti_bpmn, oti_pd_createuser)"
                + " values (?, ?, '新事项', '新事项', ?, 'DEMO')", piid, KEY + "a", "<definitions/>".getBytes(StandardCharsets.UTF_8));
        exec("insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias) values (?, ?, ?, ?)", KEY + "b", KEY + "b.1", TAKEN, TAKEN);
        exec("insert into bpzone.oti_d (oti_pdid, oti_pd_createuser) values (?, '')", KEY + "b");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        exec("delete from bpzone.ws_oti_d where oti_pdid = ?", KEY + "a");
        exec("delete from bpzone.oti_d where oti_pdid = ?", KEY + "b");
        exec("delete from bpzone.process_define where pdid = ?", KEY + "b");
    }

    private static String call(String action, String... nameValues) throws Exception
    {
        String[] args = new String[nameValues.length + 4];
        args[0] = "__usersession_uuid";
        args[1] = uuid;
        args[2] = "piid";
        args[3] = piid;
        System.arraycopy(nameValues, 0, args, 4, nameValues.length);
        WebApp.Reply r = WebApp.post("oti.do?method=" + action, args);
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    @Test
    public void renamingTheItemSavesItAndShowsItOnItsPage() throws Exception
    {
        String label = "改名" + KEY;
        assertEquals("true", call("saveOTIInfor", "oti_pdlabel", label, "oti_pdcomments", "说明"));
        assertEquals(label, one("select oti_pdalias from bpzone.ws_oti_d where piid = ?", piid));
        String page = call("fwdTxzdyxx");
        assertTrue(page, page.contains(">" + label + "<") && page.contains(">说明<"));
    }

    @Test
    public void aNameInUseOrEmptyIsRefusedWithAMessage() throws Exception
    {
        assertEquals("事项【" + TAKEN + "】已经被安排，请修改名称后继续安排或放弃安排！",
                call("saveOTIInfor", "oti_pdlabel", TAKEN));
        assertEquals("事项名称不能为空，请重新填写！", call("saveOTIInfor", "oti_pdlabel", ""));
        assertEquals("true", call("checkOTIPdalias", "oti_pdalias", "空闲" + KEY));
        assertTrue(call("checkOTIPdalias", "oti_pdalias", TAKEN).startsWith("事项【" + TAKEN + "】"));
    }

    @Test
    public void theEditedDiagramIsKeptInTheSession() throws Exception
    {
        call("fwBPMNEdit");
        assertEquals("{\"current_xml\":\"<definitions/>\"}", call("getCurrentBPMNStrBySession"));
        call("saveBPMNToSession", "bpmn_xml", "<definitions id=\"x\"/>");
        assertTrue(call("getCurrentBPMNStrBySession").contains("id=\\\"x\\\""));
    }
}
