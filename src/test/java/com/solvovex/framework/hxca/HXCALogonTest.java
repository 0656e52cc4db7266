/*
 * Each test starts a local CA server set up for client1, secret and user u1001, points the HXNames
 * addresses at it and switches CA log-on on; @After switches it off and stops the server.
 * codeFromCa drives the first leg: the filter's reply page holds a location.href to the CA, and
 * the CA answers with a 302 back to the app carrying a code. callback builds the request the
 * browser would then send. The tests pass that request through the filter to check that the user
 * gets logged on, that a code works only once, and that a wrong secret fails.
 */
package com.solvovex.framework.hxca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.solvovex.framework.util.CurrentUser;
import com.solvovex.standin.HXCAStandIn;

/** CA log-on against the CA stand-in on this machine: code, token, user, local session. */
public class HXCALogonTest
{
    private HXCAStandIn ca;

    @Before
    public void startCa() throws Exception
    {
        // The client id and secret given here must match those put in HXNames below, or the code
        // exchange fails, as the second test shows by changing the secret.
        ca = new HXCAStandIn("client1", "secret", "u1001", "张三");
        String base = ca.start();
        HXNames.HX_LOGONON_MODE = true;
        HXNames.hxClientId = "client1";
        HXNames.hxClientSecret = "secret";
        // Each endpoint name is appended directly to the base that start returns.
        HXNames.hxRetrieveAuthCodeURL = base + "getAuthCode";
        HXNames.hxRetrieveTokenURL = base + "getAccessToken";
        HXNames.hxRetrieveUserInfoURL = base + "getUserInfo";
        HXNames.hxAppProxyURL = "http://app";
    }

    @After
    public void stopCa()
    {
        HXNames.HX_LOGONON_MODE = false;
        ca.stop();
    }

    /** Sends a first request through the filter and follows its CA address; returns the code the CA hands back. */
    private static String codeFromCa() throws Exception
    {
        MockHttpServletResponse first = new MockHttpServletResponse();
        new HXAuthFilter().doFilter(new MockHttpServletRequest("GET", "/sef/x.do"), first, new MockFilterChain());
        // The filter answers with a script that sets location.href; the regex takes the quoted
        // address.
        Matcher m = Pattern.compile("location.href=\"([^\"]+)\"").matcher(first.getContentAsString());
        assertTrue(first.getContentAsString(), m.find());
        HttpURLConnection conn = (HttpURLConnection) new URL(m.group(1)).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read instead of
        // the app address being requested.
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        String location = conn.getHeaderField("Location");
        assertTrue(location, location.startsWith("http://app/sef/x.do?__HXAuthCodeReceived__=1&code="));
        // Everything after code= is taken, so the code must be the last parameter in the Location.
        return location.substring(location.indexOf("code=") + 5);
    }

    private static MockHttpServletRequest callback(String code)
    {
        // Mimics the browser's return from the CA: the received marker and the code, on the
        // original path.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/sef/x.do");
        request.setParameter(HXNames.hxAuthCodeReceivedKey, "1");
        request.setParameter("code", code);
        return request;
    }

    @Test
    public void caCodeLogsTheUserOnAndReturnsToThePage() throws Exception
    {
        MockHttpServletRequest request = callback(codeFromCa());
        MockHttpServletResponse response = new MockHttpServletResponse();
        new HXAuthFilter().doFilter(request, response, new MockFilterChain());
        String redirect = response.getRedirectedUrl();
        assertNotNull(response.getContentAsString(), redirect);
        // On success the filter redirects to the same path, with the new session uuid as the only
        // parameter.
        assertTrue(redirect, redirect.startsWith("/sef/x.do?__usersession_uuid="));
        String uuid = redirect.substring(redirect.indexOf('=') + 1);
        // Everything after the first = in the redirect is the uuid, and it is also the session
        // attribute name under which the CurrentUser is stored.
        CurrentUser user = (CurrentUser) request.getSession().getAttribute(uuid);
        assertEquals("u1001", user.getUserid());
    }

    @Test
    public void codeIsUsedOnceAndAWrongSecretIsRefused() throws Exception
    {
        String code = codeFromCa();
        // The first use of the code succeeds and is expected to consume it.
        new HXAuthFilter().doFilter(callback(code), new MockHttpServletResponse(), new MockFilterChain());
        MockHttpServletResponse response = new MockHttpServletResponse();
        new HXAuthFilter().doFilter(callback(code), response, new MockFilterChain());
        // The second use of the same code gets an empty result from the CA, and the error text
        // reports it.
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("返回结果为空"));

        String fresh = codeFromCa();
        // A fresh code used with the wrong secret fails the same way as the reused code.
        HXNames.hxClientSecret = "other";
        response = new MockHttpServletResponse();
        new HXAuthFilter().doFilter(callback(fresh), response, new MockFilterChain());
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("返回结果为空"));
    }
}
