package com.solvovex.framework.roadShowServlet;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

import com.solvovex.WebApp;

/** The RoadShow proxy relays GET and POST to the address named in the path, here this same server. */
public class RoadShowServletIT
{
    private static String target() throws Exception
    {
        return "RoadShow/" + Base64.getEncoder().encodeToString(WebApp.start().getBytes("UTF-8")) + "/";
    }

    @Test
    public void relaysGetAndPostToTheTarget() throws Exception
    {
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
        assertEquals(404, WebApp.post(target() + "noSuchPage.jsp", "a", "1").status);
    }
}
