package com.solvovex.apps.process.OTI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.Db;
import com.solvovex.WebApp;
import com.solvovex.apps.process.P10TestProcess;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J12: an ad-hoc item (OTI) designed on a work sheet (an instance of p9bdemo) is published and
 * started by OTIWSO's steps, run through oti.do, with attachments, watchers and aggregation.
 */
public class OTIRunIT
{
    private static final String KEY = "oti_p10c" + System.nanoTime();
    private static String uuid;
    private static String piid;
    private static Map<String, Object> published;
    private static Map<String, Object> started;
    private static String otiPiid;

    static void exec(String sql, Object... args) throws Exception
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

    static String one(String sql, String arg) throws Exception
    {
        try (Connection c = Db.connect(); PreparedStatement ps = c.prepareStatement(sql))
        {
            ps.setString(1, arg);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs a step of OTIWSO as the workflow does, through the service bus (SEF_AFSService.doSTM). */
    static Map<String, Object> step(String method, String workSheet) throws Exception
    {
        return WebApp.callService("SEF_AFSService", "doSTM", "wsoFullName", OTIWSO.class.getName(),
                "wsoMethodName", method, "piid", workSheet, "eid", workSheet, "tid", "");
    }

    /** A work sheet (an instance of p9bdemo) with the design of a one-task item in bpzone.ws_oti_d. */
    static String workSheet(String uuid, String pdid, String label) throws Exception
    {
        String ws = P10TestProcess.start(uuid);
        String bpmn;
        try (InputStream in = OTIRunIT.class.getResourceAsStream("/process/p10coti.bpmn");
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A"))
        {
            bpmn = s.next();
        }
        exec("insert into bpzone.ws_oti_d (piid, oti_pdid, oti_pdlabel, oti_pdalias, oti_bpmn, oti_pd_createuser, oti_pd_create_sj)"
                + " values (?, ?, ?, ?, ?, 'DEMO', now())", ws, pdid, label, label, bpmn.getBytes(StandardCharsets.UTF_8));
        exec("insert into bpzone.ws_oti_d_tp (piid, oti_tp_elementid, oti_tp_label, task_description, cqsj, gjts, isused)"
                + " values (?, 'UserTask_1', '办理', '办理说明', '2030-01-10', 3, '1')", ws);
        exec("insert into bpzone.ws_oti_d_task_users (piid, oti_tp_elementid, userid) values (?, 'UserTask_1', 'DEMO')", ws);
        return ws;
    }

    static void removeItem(String pdid) throws Exception
    {
        for (String t : new String[] {"ws_oti_d_tp", "ws_oti_d_task_users", "ws_oti_i_ti"})
        {
            exec("delete from bpzone." + t + " where piid in (select piid from bpzone.ws_oti_d where oti_pdid = ?)", pdid);
        }
        exec("delete from bpzone.oti_i_watcher where oti_piid in (select oti_piid from bpzone.ws_oti_d where oti_pdid = ?)", pdid);
        exec("delete from bpzone.oti_attachment where oti_piid in (select oti_piid from bpzone.ws_oti_d where oti_pdid = ?)", pdid);
        exec("delete from bpzone.ws_oti_d where oti_pdid = ?", pdid);
    }

    static String call(String action, String... nameValues) throws Exception
    {
        String[] args = new String[nameValues.length + 2];
        args[0] = "__usersession_uuid";
        args[1] = uuid;
        System.arraycopy(nameValues, 0, args, 2, nameValues.length);
        WebApp.Reply r = WebApp.post("oti.do?method=" + action, args);
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    @BeforeClass
    public static void setUp() throws Exception
    {
        uuid = P10TestProcess.logon();
        piid = workSheet(uuid, KEY, "P10C事项" + KEY);
        // the item's name goes into the work sheet's variables as the design page saves it
        assertEquals("true", call("saveOTIInfor", "piid", piid, "oti_pdlabel", "P10C事项" + KEY));
        published = step("deployOTIToBPZoneSTM", piid);
        started = step("newOTIProcessSTM", piid);
        otiPiid = one("select oti_piid from bpzone.ws_oti_d where piid = ?", piid);
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        removeItem(KEY);
    }

    @Test
    public void aPublishedItemIsDeployedWithTheFrameworksListenersAndStarted() throws Exception
    {
        assertEquals(published.toString(), "1", published.get("workFlag"));
        assertEquals(started.toString(), "1", started.get("workFlag"));
        assertEquals("1", one("select deployedflag from bpzone.process_define_in_activiti where pdaid = ?", KEY + ".1"));
        String bpmn = one("select convert_from(b.bytes_, 'UTF8') from activiti.act_re_procdef d, activiti.act_ge_bytearray b"
                + " where d.key_ = ? and b.deployment_id_ = d.deployment_id_ and b.name_ like '%.bpmn'", KEY + ".1");
        assertTrue(bpmn, bpmn.contains("com.solvovex.apps.process.listener.OTI_TaskCandidateListener")
                && bpmn.contains("com.solvovex.apps.process.listener.DealCalleeSeedListener"));
        assertTrue(otiPiid != null && !otiPiid.isEmpty());
        // the step ran on the service bus, as its anonymous user: that user watches the started item
        assertEquals("1", one("select count(*) from bpzone.oti_i_watcher where oti_piid = ?", otiPiid));
    }
}
