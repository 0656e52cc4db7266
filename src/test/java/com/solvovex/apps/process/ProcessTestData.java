package com.solvovex.apps.process;

import com.solvovex.Db;
import com.solvovex.WebApp;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Scanner;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.repository.Deployment;

/**
 * Test data: the process approvaldemo, deployed the way the code deploys a process version
 * (rows in the bpzone process tables, the BPMN deployed to Activiti under the version id as key,
 * then deployedflag 1 and deployed_bpmn_activiti_ver set to the Activiti definition id).
 */
final class ProcessTestData
{
    static final String PDAID = "approvaldemo.1";

    static final String PAY_PDAID = "paydemo.1";

    private static boolean deployed;

    private static boolean payDeployed;

    static final String BT_PDAID = "btdemo.1";

    private static boolean btDeployed;

    static final String RT_PDAID = "watchdogdemo.1";

    private static boolean rtDeployed;

    static final String ARRANGE_PDAID = "assign_oti.1";

    static final String AUTOEND_PDAID = "autoenddemo.1";

    private static boolean autoEndDeployed;

    private static boolean arrangeDeployed;

    static final String NEWS_PDAID = "newsdemo.1";

    private static boolean newsDeployed;

    static final String AT_PDAID = "atdemo.1";

    private static boolean atDeployed;

    private ProcessTestData()
    {
    }

    /** An engine of the test's own, as dwworkflow.cfg.xml sets it up: the application's database, tables in schema activiti. */
    static ProcessEngine engine() throws Exception
    {
        ProcessEngineConfiguration cfg = ProcessEngineConfiguration.createStandaloneProcessEngineConfiguration()
                .setDataSource(Db.dataSource())
                .setDatabaseSchemaUpdate(ProcessEngineConfiguration.DB_SCHEMA_UPDATE_FALSE);
        cfg.setDatabaseSchema("activiti");
        cfg.setDatabaseTablePrefix("activiti.");
        cfg.setTablePrefixIsSchema(true);
        cfg.setDatabaseType("postgres");
        return cfg.buildProcessEngine();
    }

    static synchronized void deploy() throws Exception
    {
        if (deployed)
        {
            return;
        }
        install("approvaldemo", PDAID, "测试审批");
        deployed = true;
    }

    /** The payment process paydemo, after approvaldemo, whose role it uses. */
    static synchronized void deployPay() throws Exception
    {
        deploy();
        if (payDeployed)
        {
            return;
        }
        install("paydemo", PAY_PDAID, "测试支付");
        payDeployed = true;
    }

    /** The background-task process btdemo and its callee btrundemo, after approvaldemo, whose role they use. */
    static synchronized void deployBT() throws Exception
    {
        deploy();
        if (btDeployed)
        {
            return;
        }
        install("btdemo", BT_PDAID, "后台任务");
        install("btrundemo", "btrundemo.1", "执行后台任务");
        btDeployed = true;
    }

    /** The receive-task and watchdog process watchdogdemo, after approvaldemo, whose role it uses. */
    static synchronized void deployReceive() throws Exception
    {
        deploy();
        if (rtDeployed)
        {
            return;
        }
        install("watchdogdemo", RT_PDAID, "等待与看门狗");
        rtDeployed = true;
    }

    /**
     * The news-push process newsdemo, after approvaldemo, whose role it uses; its WSO NewsTestWSO is put among the
     * started program's classes (WEB-INF/classes), where a host application's WSO is.
     */
    static synchronized void deployNews() throws Exception
    {
        deploy();
        if (newsDeployed)
        {
            return;
        }
        WebApp.putAmongAppClasses(NewsTestWSO.class);
        install("newsdemo", NEWS_PDAID, "消息推送");
        newsDeployed = true;
    }

    /** The process autoenddemo, whose unoperated instances end by themselves, after approvaldemo, whose role it uses. */
    static synchronized void deployAutoEnd() throws Exception
    {
        deploy();
        if (autoEndDeployed)
        {
            return;
        }
        install("autoenddemo", AUTOEND_PDAID, "未操作自动结束");
        autoEndDeployed = true;
    }

    /** The arrangement process of ad-hoc items, assign_oti, with its role and the user OTIUSER. */
    static synchronized void deployArrange() throws Exception
    {
        if (arrangeDeployed)
        {
            return;
        }
        install("assignoti", ARRANGE_PDAID, "安排事项");
        arrangeDeployed = true;
    }

    /** The process atdemo, one automatic step, after approvaldemo, whose role it uses. */
    static synchronized void deployAT() throws Exception
    {
        deploy();
        if (atDeployed)
        {
            return;
        }
        install("atdemo", AT_PDAID, "自动任务");
        atDeployed = true;
    }

    private static void install(String name, String pdaid, String label) throws Exception
    {
        try (Connection c = Db.connect())
        {
            c.createStatement().execute(read("/process/" + name + ".sql"));
            ProcessEngine engine = engine();
            String defId;
            try
            {
                Deployment d = engine.getRepositoryService().createDeployment().name(label)
                        .addString(name + ".bpmn", read("/process/" + name + ".bpmn")).deploy();
                defId = engine.getRepositoryService().createProcessDefinitionQuery().deploymentId(d.getId())
                        .singleResult().getId();
            }
            finally
            {
                engine.close();
            }
            try (PreparedStatement ps = c.prepareStatement("update bpzone.process_define_in_activiti"
                    + " set deployedflag = '1', deployed_bpmn_activiti_ver = ? where pdaid = ?"))
            {
                ps.setString(1, defId);
                ps.setString(2, pdaid);
                ps.executeUpdate();
            }
        }
    }

    /**
     * Runs the scheduled work (its PWO class) once, as the scheduler console's "run now" does: a plan of its own
     * (pwe.do saveAddPwd, saveAddPwi), dowork, then the plan deleted; returns dowork's answer.
     */
    static String runWork(String uuid, String pwoClass) throws Exception
    {
        String id = "IT" + System.nanoTime();
        String window = "[{\"starttime\":\"2020-01-01 00:00:00\",\"endtime\":\"2020-01-01 23:59:00\",\"interval\":5}]";
        WebApp.postAs(uuid, "pwe.do?method=saveAddPwd", "pwdid", id, "pwdname", "it", "trigger_type", "0",
                "executeWorkClass", pwoClass, "availableflag", "1", "triggerinfo", window);
        WebApp.postAs(uuid, "pwe.do?method=saveAddPwi", "pwdid", id, "pwiid", id, "pwiname", "it");
        try
        {
            return WebApp.postAs(uuid, "pwe.do?method=dowork", "pwiid", id).body;
        }
        finally
        {
            WebApp.postAs(uuid, "pwe.do?method=deletePWI", "pwiid", id);
            WebApp.postAs(uuid, "pwe.do?method=deletePWD", "pwdid", id);
        }
    }

    /** The first open task of the instance, or null. */
    static String task(String piid) throws Exception
    {
        try (Connection c = Db.connect();
             PreparedStatement ps = c.prepareStatement("select tid from bpzone.ti_view where piid = ? order by create_time_ desc"))
        {
            ps.setString(1, piid);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static String eid(String tid) throws Exception
    {
        return one("select eid from bpzone.ti_view where tid = ?", tid);
    }

    static String piid(String tid) throws Exception
    {
        return one("select piid from bpzone.ti_view where tid = ?", tid);
    }

    /** Count and last opinion of the approval log of a task. */
    static String approveLog(String tid) throws Exception
    {
        return one("select count(*) || ' ' || max(spyj) from bpzone.approvelog where tiid = ?", tid);
    }

    /** A text variable of the instance, as the engine stored it. */
    static String variable(String piid, String name) throws Exception
    {
        try (Connection c = Db.connect(); PreparedStatement ps = c.prepareStatement(
                "select text_ from activiti.act_ru_variable where proc_inst_id_ = ? and name_ = ?"))
        {
            ps.setString(1, piid);
            ps.setString(2, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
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

    private static String read(String resource) throws Exception
    {
        try (InputStream in = ProcessTestData.class.getResourceAsStream(resource);
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A"))
        {
            return s.next();
        }
    }
}
