package com.solvovex.apps.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvovex.Db;
import com.solvovex.WebApp;
import com.solvovex.framework.util.DataObject;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.activiti.engine.ProcessEngine;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Online payment inside a process, on the test process paydemo against the bank stand-in, which
 * keeps the orders it makes, offers no bank and answers every query "not paid".
 */
public class ProcessPaymentIT
{
    private static String uuid;

    private static final String NAMES = "com.solvovex.framework.iBank.iBankNames";

    @BeforeClass
    public static void setUp() throws Exception
    {
        ProcessTestData.deployPay();
        // the host application names its bank version; 2.0 is the service on the bus (the stand-in)
        WebApp.setStatic(NAMES, "iBankVersion", "2.0");
        WebApp.Reply r = WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo");
        assertEquals(200, r.status);
        uuid = r.body.replaceAll(".*\"__usersession_uuid\":\"([^\"]*)\".*", "$1");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        WebApp.setStatic(NAMES, "iBankVersion", null);
    }

    private static WebApp.Reply call(String path, String... nameValues) throws Exception
    {
        return WebApp.postAs(uuid, path, nameValues);
    }

    /** Starts paydemo with a payment seed of 123.45 yuan (in fen) and the given order (also the customer) of the business system. */
    private static String start(String dsforderid) throws Exception
    {
        WebApp.Reply r = call("process.do?method=createPI", "pdaid", ProcessTestData.PAY_PDAID, "biz", "pay", "bljgid", "ORGROOT");
        assertEquals(r.body, 200, r.status);
        String piid = r.body.trim();
        DataObject seed = new DataObject();
        String[] values = {"dsforderid", dsforderid, "jgid", "ORGROOT", "ywlxid", "pay", "customtype", "1", "customid", dsforderid,
                "customname", "demo", "description", "测试缴费", "biz", "pay", "bljgid", "ORGROOT", "rebirthpdid", "paydemo", "jfjzrq", ""};
        for (int i = 0; i < values.length; i += 2)
        {
            seed.put(values[i], values[i + 1]);
        }
        seed.put("jfje", 12345);
        ProcessEngine engine = ProcessTestData.engine();
        try
        {
            engine.getRuntimeService().setVariable(piid, "_process_calleeseed", seed);
        }
        finally
        {
            engine.close();
        }
        return piid;
    }

    /** Runs the open automatic step's work and then leaves the step through its button. */
    private static void step(String piid, String tpid) throws Exception
    {
        String tid = ProcessTestData.task(piid);
        WebApp.Reply r = call("aUT.do?method=redoAUT", "tid", tid);
        assertTrue(r.body, r.body.contains("\"proceduredone\":\"1\""));
        r = call("process.do?method=completeTask", "tid", tid, "piid", piid, "tpid", "ut.paydemo.1." + tpid,
                "pdaid", ProcessTestData.PAY_PDAID, "eid", ProcessTestData.eid(tid), "FlowPath", "next");
        assertEquals(r.body, "1", r.body.trim());
    }

    /**
     * The process makes its order and creates it at the bank; the payer's pages find no bank to pay
     * with, the chosen bank is kept, the bank says unpaid; the abandoned order is read back as failed.
     */
    @Test
    public void paymentInsideAProcessEndsAbandonedWhenTheBankSaysUnpaid() throws Exception
    {
        String dsforderid = "PAY" + System.nanoTime();
        String piid = start(dsforderid);
        step(piid, "init");
        step(piid, "order");
        String orderid = one("select orderid from bpzone.ws_ipay_order where piid = ?", piid);
        assertTrue(orderid, orderid != null && !orderid.isEmpty());

        WebApp.Reply r = call("iPay.do?method=fwSelectBankUTC", "piid", piid);
        assertTrue(r.body, r.status == 200 && r.body.contains("notExistsBankToPayUTC") && r.body.contains("123.45"));
        assertTrue(call("iPay.do?method=checkYhidExists", "piid", piid).body.contains("\"yhidExists\":false"));
        call("iPay.do?method=saveSelectedYh", "piid", piid, "yhid", "03");
        call("iPay.do?method=saveSelectedYh", "piid", piid, "yhid", "05");
        assertEquals("03", one("select yhid from bpzone.ws_ipay_order where piid = ?", piid));
        assertTrue(call("iPay.do?method=checkYhidExists", "piid", piid).body.contains("\"yhidExists\":true"));

        r = call("iPay.do?method=fwWaitNetBankPayUTC", "piid", piid);
        assertTrue(r.body, r.status == 200 && r.body.contains("waitNetBankPayUTC") && r.body.contains(orderid));
        assertTrue(call("iPay.do?method=checkNetBankOpened", "piid", piid).body.contains("\"netBankOpened\":\"0\""));
        assertTrue(call("iPay.do?method=checkPayStateOnlyFromLocalDB", "piid", piid).body.contains("\"payState\":\"1\""));
        assertTrue(call("iPay.do?method=pressSucceedBtn", "piid", piid).body.contains("\"payState\":\"1\""));
        assertTrue(call("iPay.do?method=pressFailBtn", "piid", piid).body.contains("\"payState\":\"1\""));
        r = call("iPay.do?method=fwPayFailReportUTC", "piid", piid);
        assertTrue(r.body, r.status == 200 && r.body.contains("payFailReportUTC") && r.body.contains("123.45"));

        step(piid, "abort");
        assertEquals("3", one("select paystate from bpzone.ws_ipay_order where piid = ?", piid));
        setFruit(piid, dsforderid);
        r = call("analysisIPayFruit.do?method=reAnalysisIPayFruit", "tid", ProcessTestData.task(piid));
        assertTrue(r.body, r.body.contains("\"workflag\":\"1\""));
        assertEquals(orderid, variable(piid, "orderid"));
        assertEquals("3", variable(piid, "paystate"));
    }

    /**
     * Rules: an order with no bank chosen counts as unpaid; while the bank says unpaid, opening the net
     * bank (the stand-in returns no bank page), the heavy query (which must settle the order) and reading the pay
     * fruit are refused and nothing is recorded; an unknown instance has no order.
     */
    @Test
    public void unpaidOrderIsNotSettledByAnyQuery() throws Exception
    {
        String dsforderid = "PAY" + System.nanoTime();
        String piid = start(dsforderid);
        step(piid, "init");
        step(piid, "order");
        WebApp.Reply r = call("iPay.do?method=checkPayStateOnlyFromLocalDB", "piid", piid);
        assertTrue(r.body, r.body.contains("\"payState\":\"1\""));
        call("iPay.do?method=saveSelectedYh", "piid", piid, "yhid", "03");
        // a business refusal gets the host application's view, none here; the opening is not recorded
        r = call("iPay.do?method=openNetBank", "piid", piid);
        assertEquals(r.body, "", r.body.trim());
        assertEquals("0", one("select netbank_opened from bpzone.ws_ipay_order where piid = ?", piid));
        r = call("iPay.do?method=queryOrderHeavy", "piid", piid);
        assertTrue(r.body, !r.body.contains("payState") && r.body.contains("2或3"));
        assertEquals("1", one("select paystate from bpzone.ws_ipay_order where piid = ?", piid));
        setFruit(piid, dsforderid);
        r = call("analysisIPayFruit.do?method=reAnalysisIPayFruit", "tid", ProcessTestData.task(piid));
        assertTrue(r.body, r.body.contains("\"workflag\":\"2\"") && r.body.contains("2或3"));
        assertEquals(null, variable(piid, "paystate"));
        r = call("iPay.do?method=fwSelectBankUTC", "piid", "PAYnone");
        assertTrue(r.body, r.body.contains("不存在piid为[PAYnone]"));
    }

    /**
     * The bank tells the AFS service how an order went (paid at a time, failed, or a 1.0 bank's state);
     * the order, waiting at the bank chosen (paystate 1), leaves paystate 1.
     */
    @Test
    public void bankToldOutcomeSettlesTheOrder() throws Exception
    {
        String[] piids = new String[3];
        for (int i = 0; i < piids.length; i++)
        {
            piids[i] = start("PAY" + System.nanoTime());
            step(piids[i], "init");
            step(piids[i], "order");
            call("iPay.do?method=saveSelectedYh", "piid", piids[i], "yhid", "03");
        }
        String q = "select orderid || ' ' || jym || ' ' || jfje from bpzone.ws_ipay_order where piid = ?";
        String[] paid = one(q, piids[0]).split(" ");
        WebApp.callService("SEF_AFSService", "iBankTellOrderPaySuccessed", "orderid", paid[0], "jym", paid[1], "jfje", paid[2],
                "jfdzsj", "2026-12-01 10:30:00");
        assertEquals("2 2026-12-01 10:30:00", one("select paystate || ' ' || jfdzsj from bpzone.ws_ipay_order where piid = ?", piids[0]));
        String[] failed = one(q, piids[1]).split(" ");
        WebApp.callService("SEF_AFSService", "iBankTellOrderPayFailed", "orderid", failed[0], "jym", failed[1]);
        assertEquals("3", one("select paystate from bpzone.ws_ipay_order where piid = ?", piids[1]));
        WebApp.callService("SEF_AFSService", "iBank10TellOrderPayState", "orderid", one(q, piids[2]).split(" ")[0], "orderzt", "2");
        assertEquals("2", one("select paystate from bpzone.ws_ipay_order where piid = ?", piids[2]));
    }

    /**
     * The bank asks for a new order in place of one still waiting to be paid (AFS iBankRequestRebirthOrder): the
     * instance waiting at the bank is found and the bank asked; as it says unpaid, the order is refused a new one and
     * stays as it was. (The paid and failed answers, which settle the order, the stand-in never gives.)
     */
    @Test
    public void rebirthOfAnOrderTheBankHasNotSettledIsRefused() throws Exception
    {
        String dsforderid = "PAY" + System.nanoTime();
        String piid = start(dsforderid);
        step(piid, "init");
        step(piid, "order");
        call("iPay.do?method=saveSelectedYh", "piid", piid, "yhid", "03");
        String tid = ProcessTestData.task(piid);
        String[] order = one("select orderid || ' ' || jym from bpzone.ws_ipay_order where piid = ?", piid).split(" ");
        try
        {
            WebApp.callService("SEF_AFSService", "iBankRequestRebirthOrder", "orderid", order[0], "jym", order[1],
                    "dsforderid", dsforderid, "appid", "SEF", "jgid", "ORGROOT", "ywlxid", "pay", "customtype", "1",
                    "jfje", "12345", "customid", dsforderid);
            fail("an unpaid order is not reborn");
        } catch (InvocationTargetException e)
        {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("heavyQurey查询到的转单结果中支付状态为1"));
        }
        assertEquals("1", one("select paystate from bpzone.ws_ipay_order where piid = ?", piid));
        assertEquals(tid, ProcessTestData.task(piid));
    }

    /** The merchant's B2B payment guide downloads as a PDF. */
    @Test
    public void b2bGuideDownloads() throws Exception
    {
        WebApp.Reply r = call("iPay.do?method=downloadB2BGuide");
        assertTrue(r.body, r.status == 200 && r.body.startsWith("%PDF-"));
    }

    private static void setFruit(String piid, String dsforderid) throws Exception
    {
        DataObject fruit = new DataObject();
        fruit.put("dsforderid", dsforderid);
        ProcessEngine engine = ProcessTestData.engine();
        try
        {
            engine.getRuntimeService().setVariable(piid, "_process_calleefruit", fruit);
        }
        finally
        {
            engine.close();
        }
    }

    private static Object variable(String piid, String name) throws Exception
    {
        ProcessEngine engine = ProcessTestData.engine();
        try
        {
            return engine.getRuntimeService().getVariable(piid, name);
        }
        finally
        {
            engine.close();
        }
    }

    private static String one(String query, String key) throws Exception
    {
        try (Connection c = Db.connect(); PreparedStatement ps = c.prepareStatement(query))
        {
            ps.setString(1, key);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
