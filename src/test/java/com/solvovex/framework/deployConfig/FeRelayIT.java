/*
 * Turns this test JVM into a front end of the application it starts. The class setup points the
 * back-end address at that application's host and port, switches on FE deployment, installs a
 * customisation that supplies an application version, and then runs the frame and formal-run
 * database plugins as a front end would on start. The tests then call FE-side helpers
 * (FeSessionUtil, HttpClientUtil, HttpClientUtilViaLesb, Sql, RoadShowServlet), mostly with mock
 * requests that share one session and cookie, and check that the answers come from the back end.
 * The FE switch and the customisation are static, so every test relies on the setup, and the
 * teardown turns both back.
 */
package com.solvovex.framework.deployConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.sql.Types;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

import com.solvovex.WebApp;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.custom.BusinessCustomInterface;
import com.solvovex.framework.deployConfig.FE.FeSessionUtil;
import com.solvovex.framework.deployConfig.FE.HttpClientUtil;
import com.solvovex.framework.deployConfig.LESBFE.HttpClientUtilViaLesb;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.FormalRunDBPlugin;
import com.solvovex.framework.plugin.FramePlugIn;
import com.solvovex.framework.roadShowServlet.RoadShowServlet;
import com.solvovex.framework.roadShowServlet.RoadShowServletIT;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.sun.net.httpserver.HttpServer;

/**
 * A front end (this test's JVM, deployed as FE) relays session access and queries to the running
 * application as its back end: beSessionUtil.do and beSql.do.
 */
public class FeRelayIT
{
    /** The host application's customisation: an FE must name its application version. */
    public static class AppVersion implements BusinessCustomInterface
    {
        public ModelAndView handleApplicationException(DataObject para)
        {
            return null;
        }

        /**
         * Returns true, while getAppVersion gives the fixed value "1". The other two members do
         * nothing: one returns null and the other leaves the chain untouched.
         */
        public boolean checkAppVersion()
        {
            return true;
        }

        public String getAppVersion()
        {
            return "1";
        }

        public void getCustomSafterFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
        {
        }
    }

    /**
     * One mock session serves every front-end request, so any state kept in it carries across
     * calls in this class.
     */
    private static final MockHttpSession feSession = new MockHttpSession();

    @BeforeClass
    public static void deployAsFrontEnd() throws Exception
    {
        String base = WebApp.start();
        // The start address ends in /sef/. Cutting those five characters leaves the scheme, host
        // and port used as the back-end address.
        DeployPluginNames.setBeAddress(base.substring(0, base.length() - "/sef/".length()));
        DeployPluginNames.setDeployAsFe(true);
        BusinessCustomHandler.businessCustomInterface = new AppVersion();
        // the front end's own start: its settings, then the database flag read through the back end
        new FramePlugIn().addContent(null, "frame");
        new FormalRunDBPlugin().addContent(null, "formalRunDB");
    }

    @AfterClass
    public static void backEndAgain()
    {
        // Both settings are static, so leaving them set would make later test classes in the same
        // JVM run as a front end.
        DeployPluginNames.setDeployAsFe(false);
        BusinessCustomHandler.businessCustomInterface = null;
    }

    private static MockHttpServletRequest feRequest(String... params)
    {
        // Every request is form-encoded in GBK and carries the same fixed JSESSIONID cookie, so
        // all relayed calls present as one browser session. params are read as name/value pairs;
        // an odd count makes params[i + 1] throw ArrayIndexOutOfBoundsException.
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/sef/page.do");
        request.setSession(feSession);
        request.setContentType("application/x-www-form-urlencoded; charset=GBK");
        request.addHeader("Cookie", "JSESSIONID=fe-session");
        for (int i = 0; i < params.length; i += 2)
        {
            request.addParameter(params[i], params[i + 1]);
        }
        return request;
    }

    /** Logs demo on through the back end and gives the session's uuid. */
    private static String logOnThroughTheBackEnd() throws Exception
    {
        DataObject logon = new DataObject();
        logon.put("method", "logon");
        logon.put("userid", "demo");
        logon.put("passwd", "demo");
        // The back end answers with GBK bytes holding JSON. The __usersession_uuid it names is
        // what later front-end requests pass on.
        String reply = new String(HttpClientUtil.executeBeMethod(feRequest(), null, "logon.do", logon), "GBK");
        return new JSONObject(reply).getString("__usersession_uuid");
    }

    @Test
    public void sessionObjectsLiveOnTheBackEnd() throws Exception
    {
        String uuid = logOnThroughTheBackEnd();

        FeSessionUtil fe = new FeSessionUtil();
        // Each check builds a new request carrying only the uuid. The user, and the k/v pair put
        // later, are still found by a later request, so they outlive the request that stored them.
        assertTrue(fe.isUserExist(feRequest("__usersession_uuid", uuid)));
        assertEquals("demo", fe.getUser(feRequest("__usersession_uuid", uuid)).getUserid());
        fe.putObjectAlone(feRequest("__usersession_uuid", uuid), "k", "v");
        assertEquals("v", fe.getObjectAlone(feRequest("__usersession_uuid", uuid), "k"));
    }

    /** The browser's Referer names the front end's page; the back end still takes the relayed call. */
    @Test
    public void aCallFromTheFrontEndsPageReachesTheBackEnd() throws Exception
    {
        DataObject logon = new DataObject();
        logon.put("method", "logon");
        logon.put("userid", "demo");
        logon.put("passwd", "demo");
        MockHttpServletRequest request = feRequest();
        // The Referer names a page outside the back end, yet the log-on still answers with a
        // session uuid.
        request.addHeader("Referer", "http://fe.example/sef/mainFrame.jsp");
        String reply = new String(HttpClientUtil.executeBeMethod(request, null, "logon.do", logon), "GBK");
        assertTrue(reply, reply.contains("__usersession_uuid"));
    }

    /** The front end relays RoadShow to the back end, with a GET's query and a POST's JSON body. */
    @Test
    public void roadShowGoesThroughTheBackEnd() throws Exception
    {
        // nameTargets and target come from RoadShowServletIT. The first leg relays a GET to the
        // running application's appEntry.do; the second relays a POST to the echo target.
        String echo = RoadShowServletIT.nameTargets();
        MockHttpServletRequest get = new MockHttpServletRequest("GET",
                "/sef/" + RoadShowServletIT.target(WebApp.start()) + "appEntry.do");
        get.setQueryString("method=getUserIdByLoginName&loginName=demo&passWord=demo");
        MockHttpServletResponse reply = new MockHttpServletResponse();
        new RoadShowServlet().service(get, reply);
        // Only if the query string crossed the relay intact does getUserIdByLoginName with the
        // demo credentials answer demo.
        assertEquals("demo", reply.getContentAsString().trim());

        MockHttpServletRequest post = new MockHttpServletRequest("POST", "/sef/" + RoadShowServletIT.target(echo) + "echo");
        post.setQueryString("method=m");
        post.addParameter("method", "m");
        post.setContentType("application/json");
        post.setContent("{\"a\":1}".getBytes("UTF-8"));
        reply = new MockHttpServletResponse();
        new RoadShowServlet().service(post, reply);
        // The echo replies with the query string, a bar, then the raw body. This shows that both
        // the query and the JSON body arrived unchanged.
        assertEquals("method=m|{\"a\":1}", reply.getContentAsString());
    }

    /**
     * Makes the current request (RequestContextHolder) a back end's whose server answers every call
     * with two cookies (a=1, b=2), as a page that sets several cookies does; returns that request.
     */
    public static MockHttpServletRequest twoCookieBackEnd() throws Exception
    {
        // Port 0 asks the system for any free port. The chosen port becomes the mock request's
        // local port, so code that reads the current request's local address and port reaches this
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "a=1");
            ex.getResponseHeaders().add("Set-Cookie", "b=2");
            // The content length of 2 matches the two bytes of ok that follow.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes("UTF-8"));
            ex.close();
        });
        server.start();
        MockHttpServletRequest be = new MockHttpServletRequest();
        be.setLocalAddr("127.0.0.1");
        be.setLocalPort(server.getAddress().getPort());
        // Binding the request to RequestContextHolder lets code that takes no request parameter
        // find it. Callers must reset the holder afterwards, as the cookie test does in its
        // finally block.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(be));
        return be;
    }

    /** The back end's answer to the service bus keeps every cookie the page set, not only the last. */
    @Test
    public void theBackEndPassesEveryCookieToTheBus() throws Exception
    {
        twoCookieBackEnd();
        try
        {
            DataObject para = new DataObject();
            para.put("characterEncoding", "GBK");
            para.put("url", "x.do");
            para.put("params", "{}");
            // responseHeader arrives as one string, so each cookie is checked by substring.
            String headers = HttpClientUtilViaLesb.executeBeMethodInBe(para).getString("responseHeader");
            assertTrue(headers, headers.contains("a=1") && headers.contains("b=2"));
        } finally
        {
            // Resetting stops the mock request from staying bound to this thread for other tests.
            RequestContextHolder.resetRequestAttributes();
        }
    }

    @Test
    public void queriesRunOnTheBackEnd() throws Exception
    {
        Sql sql = new Sql();
        // The Sql is built on the front end but runs on the back end, where FORMAL_RUN_DB reads
        // false.
        sql.setSql("select csz from sep.syspara where csbh = ?");
        sql.setString(1, "FORMAL_RUN_DB");
        DataStore ds = sql.executeQuery();
        assertEquals("false", ds.getString(0, "csz"));
        // With the paging bounds 1 and 5, the single matching row still comes back as one row.
        assertEquals(1, sql.executeQuery(1, 5).rowCount());

        sql.setSql("select nothing from sep.no_such_table");
        try
        {
            sql.executeQuery();
            fail("the back end's error must reach the front end");
        } catch (AppException e)
        {
            // The back end's database error names the missing table, and that text reaches the
            // AppException thrown on the front end.
            assertTrue(e.getMessage(), e.getMessage().contains("no_such_table"));
        }
    }

    /** The back end reads only the classes a front end sends: an object of any other class is refused, not put. */
    @Test
    public void theBackEndRefusesAnObjectOfAClassNoFrontEndSends() throws Exception
    {
        String uuid = logOnThroughTheBackEnd();

        FeSessionUtil fe = new FeSessionUtil();
        try
        {
            // The refusal reaches the front end as an AppException whose message names the class.
            // The key stays unset, as the null read below shows.
            fe.putObjectAlone(feRequest("__usersession_uuid", uuid), "file", new File("x"));
            fail("the back end must refuse a java.io.File");
        } catch (AppException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("java.io.File"));
        }
        assertNull(fe.getObjectAlone(feRequest("__usersession_uuid", uuid), "file"));
    }

    /** Each kind of parameter a front end's Sql carries is still read on the back end. */
    @Test
    public void queriesWithEachKindOfParameterRunOnTheBackEnd() throws Exception
    {
        Sql sql = new Sql();
        // Each placeholder is cast to its own column type, so each setter's value must be read as
        // that type. z receives a typed null.
        sql.setSql("select ?::varchar s, ?::int i, ?::float8 d, ?::numeric n, ?::date dt, ?::timestamp ts,"
                + " ?::text c, ?::bytea b, ?::varchar z");
        sql.setString(1, "a");
        sql.setInt(2, 2);
        sql.setDouble(3, 1.5);
        sql.setBigDecimal(4, "2.5");
        // Only s, i, c and z are checked. The date, number and binary parameters only need to be
        // accepted for the query to run.
        sql.setDate(5, new Date());
        sql.setDateTime(6, new Date());
        sql.setClob(7, "c");
        sql.setBlob(8, "b");
        sql.setNull(9, Types.VARCHAR);
        DataStore ds = sql.executeQuery();
        assertEquals("a", ds.getString(0, "s"));
        assertEquals(2, ds.getInt(0, "i"));
        assertEquals("c", ds.getString(0, "c"));
        assertNull(ds.getObject(0, "z"));
    }
}
