/*
 * Tests HXAuthFilter through static settings in HXNames. on() switches CA log-on on, sets a client
 * id and secret, and points every CA address at a port where nothing listens. The @After hook
 * switches log-on off again, because these settings outlive each test. A request reaching the
 * MockFilterChain means the filter let it through; a null chain request means the filter answered
 * itself, either with a page that sends the browser to the CA or with an error page.
 */
package com.solvovex.framework.hxca;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** CA log-on: when the HX filter lets a request through and when it sends the browser to the CA. */
public class HXAuthFilterTest
{
    @After
    public void off()
    {
        // Resetting the mode is enough for the next test to start with the filter off; on()
        // overwrites the leftover URLs and secret wherever a test needs them.
        HXNames.HX_LOGONON_MODE = false;
        HXNames.hxClientId = null;
    }

    private static void on()
    {
        HXNames.HX_LOGONON_MODE = true;
        HXNames.hxClientId = "client1";
        HXNames.hxClientSecret = "secret";
        // Port 1 on the loopback address has nothing listening, so any call the filter makes to
        // the CA fails.
        HXNames.hxRetrieveAuthCodeURL = "http://127.0.0.1:1/getAuthCode";
        HXNames.hxRetrieveTokenURL = "http://127.0.0.1:1/getAccessToken";
        HXNames.hxRetrieveUserInfoURL = "http://127.0.0.1:1/getUserInfo";
        HXNames.hxAppProxyURL = "http://app";
    }

    @Test
    public void passesEverythingWhileOffAndSsoCallsWhileOn() throws Exception
    {
        MockFilterChain chain = new MockFilterChain();
        new HXAuthFilter().doFilter(new MockHttpServletRequest("GET", "/sef/x.do"), new MockHttpServletResponse(), chain);
        // With the mode off, a plain request reaches the chain.
        assertNotNull(chain.getRequest());

        on();
        MockHttpServletRequest sso = new MockHttpServletRequest("GET", "/sef/x.do");
        // A request marked fromsso=1 passes even with the mode on and no CA code.
        sso.setParameter("fromsso", "1");
        chain = new MockFilterChain();
        new HXAuthFilter().doFilter(sso, new MockHttpServletResponse(), chain);
        assertNotNull(chain.getRequest());
    }

    @Test
    public void firstRequestIsSentToTheCaWithTheCallbackMarked() throws Exception
    {
        on();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/sef/x.do");
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        new HXAuthFilter().doFilter(request, response, chain);
        assertNull(chain.getRequest());
        String body = response.getContentAsString();
        // The redirect_uri is the proxy URL plus the request path, with __HXAuthCodeReceived__=1
        // appended, URL-encoded as a whole: ':' becomes %3A, '/' %2F, '?' %3F and '=' %3D.
        assertTrue(body, body.contains("http://127.0.0.1:1/getAuthCode?client_id=client1&redirect_uri=http%3A%2F%2Fapp%2Fsef%2Fx.do%3F__HXAuthCodeReceived__%3D1"));
    }

    @Test
    public void callbackFromAnUnreachableCaEndsInAnErrorPage() throws Exception
    {
        on();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/sef/x.do");
        // The callback marker plus a code makes the filter try to trade the code at the token
        // address, which cannot be reached.
        request.setParameter(HXNames.hxAuthCodeReceivedKey, "1");
        request.setParameter("code", "abc");
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        new HXAuthFilter().doFilter(request, response, chain);
        assertNull(chain.getRequest());
        // The failure is written into the response as an error page naming ServletException,
        // instead of being thrown.
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("ServletException"));
    }

    @Test(expected = ServletException.class)
    public void missingClientIdIsAConfigurationError() throws Exception
    {
        on();
        // Unlike the unreachable CA, an empty client id is thrown out of doFilter as a
        // ServletException.
        HXNames.hxClientId = "";
        new HXAuthFilter().doFilter(new MockHttpServletRequest("GET", "/sef/x.do"), new MockHttpServletResponse(), new MockFilterChain());
    }
}
