/*
 * Sends requests through the running application's RoadShow proxy, with the target address
 * Base64-encoded into the path, and checks what comes back. The proxy's allowed addresses are set
 * through DeployPluginNames.setRoadShowAddress in the application's class loader. nameTargets
 * starts one local echo server per JVM and lists it beside the application's own address. The
 * tests relay to the application itself, pass a 404 on, refuse another host name, forward a JSON
 * body to the echo server and refuse an untrusted https target, restoring the list afterwards.
 */
package com.solvovex.framework.roadShowServlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.WebApp;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The RoadShow proxy relays GET and POST to the address named in the path, here this same server,
 * if deployPlugin.xml's ROADSHOW_ADDRESS names that address.
 */
public class RoadShowServletIT
{
    /**
     * Address of the echo server; null until nameTargets first runs, which keeps it to one server
     * per JVM.
     */
    private static String echo;

    /**
     * Names this server and an echo server (it answers the query and the body it got) in the running
     * application's ROADSHOW_ADDRESS; returns the echo server's address.
     */
    public static synchronized String nameTargets() throws Exception
    {
        if (echo == null)
        {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                // The reply is the raw query, a bar and the body: a POST to ?method=m with body
                // {"a":1} comes back as method=m|{"a":1}, and a request without a query starts
                // with null.
                byte[] got = (ex.getRequestURI().getRawQuery() + "|" + IOUtils.toString(ex.getRequestBody(), "UTF-8"))
                        .getBytes("UTF-8");
                ex.sendResponseHeaders(200, got.length);
                ex.getResponseBody().write(got);
                ex.close();
            });
            server.start();
            echo = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The class is loaded through the application's class loader and called by reflection,
            // so the setting reaches the copy the running application reads rather than the one on
            // the test's class path; the value is a comma-separated list of allowed addresses.
            WebApp.appLoader().loadClass(DeployPluginNames.class.getName())
                    .getMethod("setRoadShowAddress", String.class).invoke(null, WebApp.start() + "," + echo);
        }
        return echo;
    }

    @BeforeClass
    public static void targets() throws Exception
    {
        nameTargets();
    }

    public static String target(String address) throws Exception
    {
        // The address is wrapped as RoadShow/<Base64 of its UTF-8 bytes>/, and the caller appends
        // the path and query to call on the target.
        return "RoadShow/" + Base64.getEncoder().encodeToString(address.getBytes("UTF-8")) + "/";
    }

    private static String target() throws Exception
    {
        return target(WebApp.start());
    }

    @Test
    public void relaysGetAndPostToTheTarget() throws Exception
    {
        // A relative path, so WebApp sends it to the application, whose proxy relays it to its own
        // appEntry.do; the demo credentials ride in the query here and as form fields in the POST
        // below.
        WebApp.Reply get = WebApp.get(target() + "appEntry.do?method=getUserIdByLoginName&loginName=demo&passWord=demo");
        assertEquals(200, get.status);
        assertEquals("demo", get.body.trim());

        WebApp.Reply post = WebApp.post(target() + "appEntry.do?method=getUserIdByLoginName", "loginName", "demo",
                "passWord", "demo");
        assertEquals("demo", post.body.trim());
    }

    @Test
    public void aPostKeepsTheTargetsErrorStatus() throws Exception
    {
        // The target answers 404 for a page that doesn't exist, and the proxy must pass that
        // status on.
        assertEquals(404, WebApp.post(target() + "noSuchPage.jsp", "a", "1").status);
    }

    /** This same server under another name, which ROADSHOW_ADDRESS does not name. */
    @Test
    public void anAddressTheSettingDoesNotNameIsRefused() throws Exception
    {
        // Same server, but under a host name the list does not name, so both methods get 403.
        String other = WebApp.start().replace("127.0.0.1", "localhost");
        assertEquals(403, WebApp.get(target(other) + "appEntry.do?method=getUserIdByLoginName&loginName=demo&passWord=demo").status);
        assertEquals(403, WebApp.post(target(other) + "appEntry.do?method=getUserIdByLoginName", "loginName", "demo",
                "passWord", "demo").status);
    }

    @Test
    public void aJsonBodyReachesTheTarget() throws Exception
    {
        // Built directly so a raw JSON body with its own content type can be sent; the target is
        // the echo server, whose reply shows exactly what the proxy forwarded.
        HttpURLConnection conn = (HttpURLConnection) new URL(WebApp.start() + target(nameTargets()) + "echo?method=m")
                .openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream())
        {
            out.write("{\"a\":1}".getBytes("UTF-8"));
        }
        assertEquals("method=m|{\"a\":1}", IOUtils.toString(conn.getInputStream(), "UTF-8"));
    }

    /** An https target whose certificate the JVM's trust store does not hold (a new self-signed one) is refused. */
    @Test
    public void anHttpsTargetWithACertificateTheJvmDoesNotTrustIsRefused() throws Exception
    {
        // Removed first so keytool writes a new store with a new key pair on every run.
        File store = new File("target/roadshow-upstream.p12");
        store.delete();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret")
                .start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store))
        {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        String https = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        Class<?> names = WebApp.appLoader().loadClass(DeployPluginNames.class.getName());
        // The https address is added to the list for this test, so a refusal comes from the
        // certificate check, not from the list.
        names.getMethod("setRoadShowAddress", String.class).invoke(null, WebApp.start() + "," + nameTargets() + "," + https);
        try
        {
            // 500 is expected because the proxy cannot complete TLS with a server whose
            // certificate the JVM doesn't trust.
            assertEquals(500, WebApp.get(target(https) + "x").status);
        } finally
        {
            // Restores the two-address list and stops the server in finally, so later tests see
            // the same setting whether or not the check passed.
            names.getMethod("setRoadShowAddress", String.class).invoke(null, WebApp.start() + "," + nameTargets());
            server.stop(0);
        }
    }
}
