package com.solvovex.apps.process;

import com.solvovex.WebApp;

import java.io.InputStream;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.repository.Deployment;

/**
 * Test data: an instance of the test process approvaldemo started through process.do, and
 * an instance of diagramdemo (a process with its diagram) started straight in Activiti, and assign_oti,
 * which arranges an ad-hoc item (OTI).
 */
public final class TestProcess
{
    private TestProcess()
    {
    }

    /** Logs demo on; returns the session uuid. */
    public static String logon() throws Exception
    {
        WebApp.start();
        return WebApp.logon("demo", "demo");
    }

    /** Starts approvaldemo through process.do; returns its piid. */
    public static String start(String uuid) throws Exception
    {
        ProcessTestData.deploy();
        WebApp.Reply r = WebApp.post("process.do?method=createPI", "__usersession_uuid", uuid,
                "pdaid", ProcessTestData.PDAID, "biz", "procdetail", "bljgid", "ORGROOT");
        if (r.status != 200 || !r.body.trim().matches("\\d+"))
        {
            throw new IllegalStateException(r.body);
        }
        return r.body.trim();
    }

    /** Deploys assign_oti, the process that arranges an ad-hoc item (OTI); returns its version id. */
    public static String deployArrangement() throws Exception
    {
        ProcessTestData.deployArrange();
        return ProcessTestData.ARRANGE_PDAID;
    }

    /** The open task of the instance. */
    public static String task(String piid) throws Exception
    {
        return ProcessTestData.task(piid);
    }

    /** Deploys diagramdemo and starts it; returns {deployment id, piid}. */
    public static String[] startWithDiagram() throws Exception
    {
        ProcessEngine engine = ProcessTestData.engine();
        try (InputStream in = TestProcess.class.getResourceAsStream("/process/diagramdemo.bpmn"))
        {
            Deployment d = engine.getRepositoryService().createDeployment().name("diagramdemo")
                    .addInputStream("diagramdemo.bpmn", in).deploy();
            String piid = engine.getRuntimeService().startProcessInstanceByKey("diagramdemo").getId();
            return new String[] {d.getId(), piid};
        }
        finally
        {
            engine.close();
        }
    }

    /** Removes a deployment with its instances. */
    public static void undeploy(String deploymentId) throws Exception
    {
        ProcessEngine engine = ProcessTestData.engine();
        try
        {
            engine.getRepositoryService().deleteDeployment(deploymentId, true);
        }
        finally
        {
            engine.close();
        }
    }
}
