/*
 * Drives DirectServiceClient inside the running application by reflection. invoke builds the
 * application's DataObject from name/value pairs and calls the static invokeService(address,
 * service, operation, para). inApp runs any static method with the thread's context class loader
 * switched to the application's. failure expects the call to throw an exception whose simple class
 * name is AppException and returns its message. The tests cover a normal reply, a server-side
 * error, an unknown service, a port with no listener, and the bank utility reaching the proxy
 * through an address stored in sep.syspara.
 */
package com.solvovex.apps.serviceclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import org.junit.Test;

import com.solvovex.Db;
import com.solvovex.WebApp;

/**
 * DirectServiceClient calls the service bus's web-service proxy over axis2; here the proxy is the
 * stand-in this server serves at /services/serviceproxy, which reaches this application's SIOs.
 */
public class DirectServiceClientIT
{
    private static final String NAMES = "com.solvovex.framework.iBank.iBankNames";

    @SuppressWarnings("unchecked")
    private static Map<String, Object> invoke(String address, String service, String operation, Object... nameValues)
            throws Throwable
    {
        // Classes come from the application's loader, not the test's own. A DataObject class from
        // the test classpath would be a different Class, and getMethod would not find
        // invokeService with it.
        ClassLoader loader = WebApp.appLoader();
        Class<?> dataObject = loader.loadClass("com.solvovex.framework.util.DataObject");
        Map<String, Object> para = (Map<String, Object>) dataObject.newInstance();
        // The pairs are read two at a time; an odd count runs past the end of the array and
        // throws.
        for (int i = 0; i < nameValues.length; i += 2)
        {
            para.put((String) nameValues[i], nameValues[i + 1]);
        }
        Method m = loader.loadClass(DirectServiceClient.class.getName()).getMethod("invokeService", String.class,
                String.class, String.class, dataObject);
        return (Map<String, Object>) inApp(m, address, service, operation, para);
    }

    /** Calls a static method as a request thread of the application would: axis2 loads its classes through the context loader. */
    private static Object inApp(Method m, Object... args) throws Throwable
    {
        // The previous context loader is saved here and restored in finally, even when the call
        // throws.
        ClassLoader own = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(WebApp.appLoader());
        try
        {
            return m.invoke(null, args);
        } catch (InvocationTargetException e)
        {
            // Unwrapping the cause lets callers see the exception the method itself threw, such as
            // AppException.
            throw e.getCause();
        } finally
        {
            Thread.currentThread().setContextClassLoader(own);
        }
    }

    private static String failure(String address, String service, String operation, Object... nameValues) throws Throwable
    {
        try
        {
            invoke(address, service, operation, nameValues);
        } catch (Exception e)
        {
            // The exception is compared by simple name because its class comes from the
            // application's loader, not the test's.
            assertEquals("AppException", e.getClass().getSimpleName());
            return e.getMessage();
        }
        // fail throws, so the return null below never runs.
        fail(service + "." + operation + " should fail");
        return null;
    }

    @Test
    public void aServiceOfThisApplicationAnswersThroughTheProxy() throws Throwable
    {
        // Asks the debug service for a class that does not exist. The call still returns normally,
        // with exceptioninfo naming the class and an empty outparado.
        Map<String, Object> reply = invoke(WebApp.start(), "ASODebugService", "dASOMethod", "asofullname",
                "com.solvovex.NoSuchASO", "inparado", "<p></p>");
        assertTrue(String.valueOf(reply.get("exceptioninfo")).contains("NoSuchASO"));
        assertEquals("", reply.get("outparado"));
    }

    @Test
    public void serverErrorReplyUnknownServiceAndNoServerAreAppExceptions() throws Throwable
    {
        String base = WebApp.start();
        // The server rejects the call for a missing parameter. The message carries the client's
        // general prefix followed by the server's own text.
        String msg = failure(base, "SEF_AFSService", "get_bpvar_from_wso", "piid", "1");
        assertTrue(msg, msg.contains("请求服务时出错") && msg.contains("缺少参数wsoFullName"));
        msg = failure(base, "OTHER_AFSService", "getWorklist");
        assertTrue(msg, msg.contains("OTHER_AFSService"));
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket s = new ServerSocket(0))
        {
            closedPort = s.getLocalPort();
        }
        msg = failure("http://127.0.0.1:" + closedPort + "/sef", "SEF_AFSService", "getWorklist");
        assertTrue(msg, msg.contains("与服务器端连接出现异常"));
    }

    /** The bank of version 1.0 is reached at the address in sep.syspara IBank_URL; the bus here has no such bank. */
    @Test
    public void bankVersionOneCallsTheProxyAtIBankUrl() throws Throwable
    {
        // setStatic returns the previous value, and the finally block puts it back.
        Object oldVersion = WebApp.setStatic(NAMES, "iBankVersion", "1.0");
        // Loading the driver class registers it with DriverManager before the connection is
        // opened.
        Class.forName("org.postgresql.Driver");
        try (Connection c = Db.connect())
        {
            try (PreparedStatement ps = c.prepareStatement("insert into sep.syspara(csbh, csz) values ('IBank_URL', ?)"))
            {
                // IBank_URL is pointed at this server, which has no bank service on its bus.
                ps.setString(1, WebApp.start());
                ps.executeUpdate();
            }
            try
            {
                Method generate = WebApp.appLoader().loadClass("com.solvovex.framework.iBank.iBankUtil").getMethod(
                        "generateOrder", String.class, String.class, String.class, String.class, String.class,
                        String.class, String.class, String.class, String.class);
                inApp(generate, "SEF", "", "j1", "y1", "100", "1", "c1", "", "");
                // fail throws an AssertionError, which is not an Exception, so the catch below
                // does not swallow it.
                fail("no bank on the bus");
            } catch (Exception e)
            {
                assertTrue(e.getMessage(), e.getMessage().contains("请求服务时出错") && e.getMessage().contains("IBankService"));
            } finally
            {
                // The row is deleted on the same connection whatever the outcome, so later runs
                // can insert it again.
                try (PreparedStatement ps = c.prepareStatement("delete from sep.syspara where csbh = 'IBank_URL'"))
                {
                    ps.executeUpdate();
                }
            }
        } finally
        {
            WebApp.setStatic(NAMES, "iBankVersion", oldVersion);
        }
    }
}
