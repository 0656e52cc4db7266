package com.solvovex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The packaged application (target/sef as `mvn package` lays it out; failsafe passes it as webapp.dir) in an embedded Jetty, started once
 * for all integration tests, with a cookie store so that calls share one HTTP session.
 */
public final class WebApp
{
    private static Server server;
    private static WebAppContext webapp;
    private static String base;

    private WebApp()
    {
    }

    public static synchronized String start() throws Exception
    {
        if (base == null)
        {
            CookieHandler.setDefault(new CookieManager());
            server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            server.addConnector(connector);
            Configuration.ClassList.setServerDefault(server).addBefore(
                    "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
            webapp = new WebAppContext(new File(System.getProperty("webapp.dir", "target/sef")).getAbsolutePath(), "/sef");
            webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/[^/]*jstl.*\\.jar$|.*/apache-jsp[^/]*\\.jar$");
            webapp.setThrowUnavailableOnStartupException(true);
            server.setHandler(webapp);
            server.start();
            base = "http://127.0.0.1:" + connector.getLocalPort() + "/sef/";
        }
        return base;
    }

    /** A reply: its status and body (as text, and as sent). */
    public static final class Reply
    {
        public final int status;
        public final String body;
        public final byte[] bytes;

        Reply(int status, String body, byte[] bytes)
        {
            this.status = status;
            this.body = body;
            this.bytes = bytes;
        }
    }

    /** GETs base + path, with the request headers given as name/value pairs. */
    public static Reply get(String path, String... headers) throws Exception
    {
        return call(path, null, headers);
    }

    /**
     * Calls a service of the running application through its service-bus client
     * (LocalServiceClient.invokeService) inside the application, with the parameters as name/value
     * pairs; returns the result DataObject.
     */
    @SuppressWarnings("unchecked")
    public static java.util.Map<String, Object> callService(String service, String operation, Object... nameValues)
            throws Exception
    {
        ClassLoader loader = appLoader();
        java.util.Map<String, Object> para = (java.util.Map<String, Object>) loader
                .loadClass("com.solvovex.framework.util.DataObject").newInstance();
        for (int i = 0; i < nameValues.length; i += 2)
        {
            para.put((String) nameValues[i], nameValues[i + 1]);
        }
        Class<?> client = loader.loadClass("com.solvovex.lesb.serviceclient.LocalServiceClient");
        // as on a request thread: the engine loads the classes a BPMN names through the context loader
        ClassLoader own = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try
        {
            return (java.util.Map<String, Object>) client
                    .getMethod("invokeService", String.class, String.class, para.getClass())
                    .invoke(null, service, operation, para);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(own);
        }
    }

    /** The running application's class loader, for code that must run inside it. */
    public static ClassLoader appLoader() throws Exception
    {
        start();
        return webapp.getClassLoader();
    }

    /** Puts a test class among the started program's classes (WEB-INF/classes), where a host application's classes are. */
    public static void putAmongAppClasses(Class<?> c) throws Exception
    {
        String file = c.getName().replace('.', '/') + ".class";
        try (InputStream in = c.getResourceAsStream("/" + file))
        {
            Files.copy(in, new File(System.getProperty("webapp.dir", "target/sef"), "WEB-INF/classes/" + file).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** An attribute of one of the running application's HTTP sessions. */
    public static Object sessionAttribute(String sessionId, String name) throws Exception
    {
        start();
        return webapp.getSessionHandler().getSession(sessionId).getAttribute(name);
    }

    /**
     * Sets a static field of a class inside the running application, as its host application would
     * set a setting (the bank version in iBankNames); returns the value it had.
     */
    public static Object setStatic(String className, String field, Object value) throws Exception
    {
        java.lang.reflect.Field f = appLoader().loadClass(className).getField(field);
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }

    /** Logs the user on through the sign-on stand-in; the answer's __usersession_uuid. */
    public static String logon(String userid, String passwd) throws Exception
    {
        return post("logon.do?method=logon", "userid", userid, "passwd", passwd).body
                .replaceAll(".*\"__usersession_uuid\":\"([^\"]*)\".*", "$1");
    }

    /** POSTs as the logged-on user: __usersession_uuid first, then the name/value pairs. */
    public static Reply postAs(String uuid, String path, String... nameValues) throws Exception
    {
        String[] all = new String[nameValues.length + 2];
        all[0] = "__usersession_uuid";
        all[1] = uuid;
        System.arraycopy(nameValues, 0, all, 2, nameValues.length);
        return post(path, all);
    }

    /** POSTs the name/value pairs as a form to base + path. */
    public static Reply post(String path, String... nameValues) throws Exception
    {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2)
        {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        return call(path, form.toString());
    }

    private static Reply call(String path, String form, String... headers) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
        for (int i = 0; i < headers.length; i += 2)
        {
            conn.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (form != null)
        {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream())
            {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null)
        {
            try (InputStream i = in)
            {
                byte[] buf = new byte[8192];
                for (int n; (n = i.read(buf)) > 0;)
                {
                    body.write(buf, 0, n);
                }
            }
        }
        String charset = conn.getContentType() != null && conn.getContentType().toUpperCase().contains("GBK") ? "GBK" : "UTF-8";
        return new Reply(status, new String(body.toByteArray(), charset), body.toByteArray());
    }
}
