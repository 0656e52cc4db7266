package com.solvovex.framework.appEntry;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.solvovex.WebApp;

/** App entry: tickets for a slave application from the sign-on service stand-in, and its refusals. */
public class AppEntryIT
{
    private static String logon() throws Exception
    {
        return WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo").body
                .replaceAll(".*\"__usersession_uuid\":\"([^\"]+)\".*", "$1");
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
        // the deployed-app registry (LesbService) is another system: the bus stand-in refuses it
        String unknownApp = WebApp.get("appEntry.do?method=getAPPUrl&_invoke_type=c&appid=APP2&__usersession_uuid=" + logon()).body;
        assertTrue(unknownApp, unknownApp.contains("LesbService"));
    }
}
