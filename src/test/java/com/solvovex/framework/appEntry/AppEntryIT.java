package com.solvovex.framework.appEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.solvovex.WebApp;

/** App entry: tickets for a slave application from the sign-on service stand-in, its address from the bus, and their refusals. */
public class AppEntryIT
{
    private static String logon() throws Exception
    {
        return WebApp.logon("demo", "demo");
    }

    @Test
    public void loggedOnUserGetsASlaveTicket() throws Exception
    {
        String uuid = logon();
        String ticket = WebApp.get("appEntry.do?method=getSlaveLoginSSOTicket&appid=APP2&__usersession_uuid=" + uuid).body.trim();
        assertTrue(ticket, ticket.matches("[0-9a-f]{32}"));
    }

    @Test
    public void wrongPasswordAndUnknownAppAreRefused() throws Exception
    {
        String badPassword = WebApp.get("appEntry.do?method=getSlaveLoginSSOTicketWithUser&_invoke_type=c&appid=APP2&userId=demo&passWord=wrong").body;
        assertTrue(badPassword, badPassword.contains("BusinessException"));
        // the bus's registry of deployed applications (LesbService) knows no such app
        String unknownApp = new String(WebApp.get("appEntry.do?method=getAPPUrl&_invoke_type=c&appid=NOAPP&__usersession_uuid="
                + logon()).bytes, "GBK");
        assertTrue(unknownApp, unknownApp.contains("__error__info__=\"服务总线上没有部署应用【NOAPP】\""));
    }

    @Test
    public void appUrlComesFromTheBusWithoutItsTrailingSlash() throws Exception
    {
        assertEquals("http://localhost:8080/app2", WebApp.get("appEntry.do?method=getAPPUrl&appid=APP2&__usersession_uuid=" + logon()).body.trim());
    }
}
