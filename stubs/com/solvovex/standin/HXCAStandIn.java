/*
 * Stand-in for the HX CA log-on service (an authorization-code sign-in service) that HXAuthFilter
 * talks to: a small HTTP server on 127.0.0.1 (JDK HttpServer) with the three addresses the filter's
 * settings HXNames.hxRetrieveAuthCodeURL/hxRetrieveTokenURL/hxRetrieveUserInfoURL point at:
 * getAuthCode sends the browser back to redirect_uri with a new one-time code for the one user it
 * signs in, getAccessToken trades that code for a token when client id and secret match,
 * getUserInfo answers the user's details for a token it issued. Anything else is refused (HTTP 400).
 */
package com.solvovex.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HXCAStandIn
{
    private final String clientId;
    private final String clientSecret;
    private final String userid;
    private final String username;
    private final Map<String, Boolean> codes = new ConcurrentHashMap<String, Boolean>();
    private final Map<String, Boolean> tokens = new ConcurrentHashMap<String, Boolean>();
    private HttpServer server;

    public HXCAStandIn(String clientId, String clientSecret, String userid, String username)
    {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.userid = userid;
        this.username = username;
    }

    /** Starts on a free port of 127.0.0.1; returns the base address, e.g. http://127.0.0.1:41234/ */
    public String start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException
    {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/getAuthCode") && clientId.equals(q.get("client_id")) && q.get("redirect_uri") != null)
        {
            String code = UUID.randomUUID().toString();
            codes.put(code, Boolean.TRUE);
            String redirect = q.get("redirect_uri");
            ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else if (path.endsWith("/getAccessToken") && clientId.equals(q.get("client_id"))
                && clientSecret.equals(q.get("client_secret")) && q.get("code") != null
                && codes.remove(q.get("code")) != null)
        {
            String token = UUID.randomUUID().toString();
            tokens.put(token, Boolean.TRUE);
            reply(ex, 200, new JSONObject().put("access_token", token).toString());
        } else if (path.endsWith("/getUserInfo") && q.get("access_token") != null && tokens.containsKey(q.get("access_token")))
        {
            reply(ex, 200, new JSONObject().put("userid", userid).put("username", username).toString());
        } else
        {
            reply(ex, 400, "refused");
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException
    {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null)
        {
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
