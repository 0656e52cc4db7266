/*
 * Drives the service bus in-process through WebApp.callService, naming a service, an operation and
 * alternating name/value arguments, and checks both the replies and the failures. A failed call
 * reaches the test as an InvocationTargetException, whose cause the failure helper turns into
 * "SimpleName: message" text for substring checks. Several tests first put test classes among the
 * application's classes with WebApp.putAmongAppClasses, and probe classes with static initialisers
 * show whether a refused class was ever initialised. The debug-mode test changes a static setting
 * in the application's class loader and puts the old value back in a finally block.
 */
package com.solvovex.apps.dwService;

import com.solvovex.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import com.solvovex.WebApp;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.ASO;
import com.solvovex.framework.workFlow.SACO;
import com.solvovex.framework.workFlow.SAPO;
import com.solvovex.framework.workFlow.WSO;

/** Calls from other systems reach this application's SIOs through the service bus (LocalServiceClient). */
public class ServiceBusIT
{
    /**
     * Input for the debug services: a GBK-declared XML document with an empty root, so the
     * component is given no values.
     */
    private static final String EMPTY_XML = "<?xml version=\"1.0\" encoding=\"GBK\"?><p></p>";

    /**
     * Describes the cause of a failed call as "SimpleName: message", since the service's own
     * exception arrives wrapped in InvocationTargetException; a cause AppException with message
     * "x" gives "AppException: x".
     */
    private static String failure(String service, String operation, Object... nameValues) throws Exception
    {
        try
        {
            // The varargs alternate name and value, so "piid", "1" passes piid=1.
            WebApp.callService(service, operation, nameValues);
        } catch (InvocationTargetException e)
        {
            return e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage();
        }
        // fail throws AssertionError, so this line is reached only when the call returned
        // normally; the return below exists only to satisfy the compiler.
        fail(service + "." + operation + " should fail");
        return null;
    }

    @Test
    public void afsServiceIsReachedUnderTheAppIdAndChecksItsArguments() throws Exception
    {
        // Only piid is given, and the refusal must be an AppException naming the missing
        // wsoFullName.
        String msg = failure("SEF_AFSService", "get_bpvar_from_wso", "piid", "1");
        assertTrue(msg, msg.contains("AppException") && msg.contains("缺少参数wsoFullName"));
        // Every argument the operation checks except tid is given, so the refusal must name tid.
        msg = failure("SEF_AFSService", "doSTM", "wsoFullName", "x", "wsoMethodName", "m", "eid", "1", "piid", "1");
        assertTrue(msg, msg.contains("缺少参数tid"));
        // The arguments are complete but the BKO class does not exist, so the failure must name
        // that class.
        msg = failure("SEF_AFSService", "ws_bookkeeping", "bkoFullName", "com.solvovex.NoSuchBKO", "bkoMethodName", "m",
                "piid", "1", "eid", "1", "tid", "1");
        assertTrue(msg, msg.contains("NoSuchBKO"));
    }

    /** A WSO of the host application that labels its business objects. */
    public static class LabelWSO extends WSO
    {
        public DataObject getWSData(DataObject para)
        {
            return null;
        }

        public DataObject getProcessVarFromWS(DataObject para)
        {
            return null;
        }

        /**
         * Builds the label from the poid, so poid "42" gives "标签42", which the test below expects
         * under the key polabel.
         */
        public String getPolabel(String poid)
        {
            return "标签" + poid;
        }
    }

    @Test
    public void polabelIsAskedOfTheNamedWSO() throws Exception
    {
        // Makes LabelWSO loadable by the application, so the service can find it by the full name
        // passed as wsoFullName.
        WebApp.putAmongAppClasses(LabelWSO.class);
        assertEquals("标签42", WebApp.callService("SEF_AFSService", "getPolabel", "wsoFullName", LabelWSO.class.getName(),
                "poid", "42").get("polabel"));
    }

    @Test
    public void unknownServiceOrOperationIsRefused() throws Exception
    {
        // A service name the bus does not know is refused with LESBException.
        assertTrue(failure("OTHER_AFSService", "getWorklist").contains("LESBException"));
        // An unknown operation on a known service is refused with a message that names the
        // operation.
        assertTrue(failure("SEF_AFSService", "noSuchOperation").contains("noSuchOperation"));
    }

    @Test
    public void dukeyIsImportedOnceThenFoundAndAnEmptyIdIsRefused() throws Exception
    {
        // A random id keeps runs apart and lets the finally block delete exactly this row.
        String id = "it-" + UUID.randomUUID();
        // The insert travels as the dukimpsql argument for the service to run.
        String insert = "insert into sep.dukey_info(dukeyid, filesize) values ('" + id + "', '1024')";
        try
        {
            Map<String, Object> first = WebApp.callService("DUKeyService", "importDUKeyToSep", "dukeyid", id, "dukimpsql", insert);
            // The first import of the id must report impflag "2" and the repeat "1", so the flag
            // shows whether the row already existed.
            assertEquals("2", first.get("impflag"));
            Map<String, Object> again = WebApp.callService("DUKeyService", "importDUKeyToSep", "dukeyid", id, "dukimpsql", insert);
            assertEquals("1", again.get("impflag"));
        } finally
        {
            // Loads the PostgreSQL JDBC driver before Db.connect opens a direct connection for the
            // cleanup.
            Class.forName("org.postgresql.Driver");
            // Runs whether or not the assertions passed, so a failed run leaves no row behind.
            try (Connection c = Db.connect();
                    PreparedStatement ps = c.prepareStatement("delete from sep.dukey_info where dukeyid = ?"))
            {
                ps.setString(1, id);
                ps.executeUpdate();
            }
        }
        // A dukeyid of one space must be refused with a message containing "DUKEYID为空".
        assertTrue(failure("DUKeyService", "importDUKeyToSep", "dukeyid", " ", "dukimpsql", "x").contains("DUKEYID为空"));
    }

    @Test
    public void debugServicesAnswerAMissingClassAsExceptionInfo() throws Exception
    {
        // A missing class is not thrown back; the reply carries it in exceptioninfo, and outparado
        // is the empty string.
        Map<String, Object> aso = WebApp.callService("ASODebugService", "dASOMethod", "asofullname", "com.solvovex.NoSuchASO",
                "inparado", EMPTY_XML);
        assertTrue(String.valueOf(aso.get("exceptioninfo")), String.valueOf(aso.get("exceptioninfo")).contains("NoSuchASO"));
        assertEquals("", aso.get("outparado"));
        Map<String, Object> saco = WebApp.callService("SACODebugService", "dSACOMethod", "asofullname", "com.solvovex.NoSuchSACO",
                "inparado", EMPTY_XML);
        assertTrue(String.valueOf(saco.get("exceptioninfo")), String.valueOf(saco.get("exceptioninfo")).contains("NoSuchSACO"));
        Map<String, Object> sapo = WebApp.callService("SAPODebugService", "dSAPOMethod", "asofullname", "com.solvovex.NoSuchSAPO",
                "inparado", EMPTY_XML);
        // For the SAPO service only the word Exception is checked, not the class name.
        assertTrue(String.valueOf(sapo.get("exceptioninfo")), String.valueOf(sapo.get("exceptioninfo")).contains("Exception"));
    }

    /**
     * Each row holds a service, its operation and the component kind its refusal message names;
     * the later component test relies on this row order.
     */
    private static final String[][] DEBUG_SERVICES = { { "ASODebugService", "dASOMethod", "ASO" },
            { "SACODebugService", "dSACOMethod", "SACO" }, { "SAPODebugService", "dSAPOMethod", "SAPO" } };

    /** Marks that the static code of NotAComponent ran. */
    public static class Probe
    {
        /**
         * Set true only by NotAComponent's static initialiser; volatile, so a write made on
         * another thread is seen by the test.
         */
        public static volatile boolean initialised;
    }

    /** A class that is no ASO, SACO or SAPO. */
    public static class NotAComponent
    {
        /**
         * Runs only when the class is initialised, so a true probe shows that a service
         * initialised the class while checking its kind.
         */
        static
        {
            Probe.initialised = true;
        }
    }

    @Test
    public void debugServicesRefuseAClassOfAnotherKindBeforeItsStaticCodeRuns() throws Exception
    {
        // The probe is checked after each call, so initialisation by any one of the three services
        // fails the test at that service.
        for (String[] service : DEBUG_SERVICES)
        {
            // A class literal and getName do not initialise NotAComponent, so the test itself
            // leaves the probe false.
            Map<String, Object> reply = WebApp.callService(service[0], service[1], "asofullname",
                    NotAComponent.class.getName(), "inparado", EMPTY_XML);
            assertFalse(service[0], Probe.initialised);
            String info = String.valueOf(reply.get("exceptioninfo"));
            // The refusal reads "类[" + full class name + "]不是" + kind, e.g. "...]不是ASO" for the
            // first service.
            assertTrue(info, info.contains("类[" + NotAComponent.class.getName() + "]不是" + service[2]));
        }
    }

    /** Marks that the static code of NotAWorkflowObject ran. */
    public static class WorkflowProbe
    {
        public static volatile boolean initialised;
    }

    /** A class that is no WSO or BKO. */
    public static class NotAWorkflowObject
    {
        static
        {
            WorkflowProbe.initialised = true;
        }
    }

    @Test
    public void afsServiceRefusesAClassOfAnotherKindBeforeItsStaticCodeRuns() throws Exception
    {
        // Each operation paired with the kind it requires: ws_bookkeeping needs a BKO, the others
        // a WSO.
        String[][] operations = { { "get_bpvar_from_wso", "WSO" }, { "getWSData", "WSO" }, { "ws_bookkeeping", "BKO" },
                { "doWatchdog", "WSO" }, { "doSTM", "WSO" }, { "getPolabel", "WSO" } };
        for (String[] operation : operations)
        {
            // Both class arguments name the same class and every other argument is present, so
            // each operation can fail only on the class's kind.
            String msg = failure("SEF_AFSService", operation[0], "wsoFullName", NotAWorkflowObject.class.getName(),
                    "bkoFullName", NotAWorkflowObject.class.getName(), "wsoMethodName", "m", "bkoMethodName", "m",
                    "piid", "1", "eid", "1", "tid", "1", "poid", "1");
            assertFalse(operation[0], WorkflowProbe.initialised);
            assertTrue(msg, msg.contains("类[" + NotAWorkflowObject.class.getName() + "]不是" + operation[1]));
        }
    }

    /** Components of the host application, which the debug services run: the ASO and SACO answer their input's x. */
    public static class EchoASO extends ASO
    {
        /**
         * Answers with a new DataObject whose echo is the input's x, so the input <s x="42"/>
         * gives echo="42".
         */
        public DataObject entry(DataObject para) throws Exception
        {
            DataObject result = new DataObject();
            result.put("echo", para.getString("x"));
            return result;
        }
    }

    public static class EchoSACO extends SACO
    {
        public DataObject entry(DataObject para) throws Exception
        {
            DataObject result = new DataObject();
            result.put("echo", para.getString("x"));
            return result;
        }
    }

    public static class EchoSAPO extends SAPO
    {
        public DataObject entry(DataObject para) throws Exception
        {
            // Reads x but returns null, so its reply is expected to hold only the empty document
            // <p></p>.
            para.getString("x");
            return null;
        }
    }

    @Test
    public void debugServicesRunAComponentOfTheirKindAmongTheApplicationsClasses() throws Exception
    {
        // Same order as the DEBUG_SERVICES rows, so components[i] goes to the service of its own
        // kind.
        Class<?>[] components = { EchoASO.class, EchoSACO.class, EchoSAPO.class };
        for (int i = 0; i < components.length; i++)
        {
            WebApp.putAmongAppClasses(components[i]);
            Map<String, Object> reply = WebApp.callService(DEBUG_SERVICES[i][0], DEBUG_SERVICES[i][1], "asofullname",
                    components[i].getName(), "inparado", "<?xml version=\"1.0\" encoding=\"GBK\"?><p><s x=\"42\"/></p>");
            // An empty exceptioninfo, not a missing one, marks a run without error.
            assertEquals(DEBUG_SERVICES[i][0], "", reply.get("exceptioninfo"));
            // Indexes 0 and 1 (ASO, SACO) must echo x="42"; index 2 (SAPO) must give the empty
            // <p></p>.
            assertTrue(String.valueOf(reply.get("outparado")),
                    String.valueOf(reply.get("outparado")).contains(i < 2 ? "echo=\"42\"" : "<p></p>"));
        }
    }

    @Test
    public void debugServicesAreRefusedOutsideDebugMode() throws Exception
    {
        // Loaded through the application's class loader, so the static setting changed is the one
        // the services read.
        Class<?> config = WebApp.appLoader().loadClass("com.solvovex.framework.plugin.DebugModeConfig");
        Method set = config.getMethod("setDebugMode", Boolean.class);
        // Kept so the finally block can restore the mode that held before the test.
        Object old = config.getMethod("getDebugMode").invoke(null);
        // The setter is static, so the target is null.
        set.invoke(null, false);
        try
        {
            for (String[] service : DEBUG_SERVICES)
            {
                Map<String, Object> reply = WebApp.callService(service[0], service[1], "asofullname",
                        "com.solvovex.NoSuch" + service[2], "inparado", EMPTY_XML);
                String info = String.valueOf(reply.get("exceptioninfo"));
                assertTrue(info, info.contains("调试服务只在调试模式"));
            }
        } finally
        {
            // Restores the earlier mode even when an assertion failed, so later tests run in the
            // mode they expect.
            set.invoke(null, old);
        }
    }
}
