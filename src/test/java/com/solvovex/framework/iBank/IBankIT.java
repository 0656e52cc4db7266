package com.solvovex.framework.iBank;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.solvovex.WebApp;
import com.solvovex.WebApp.Reply;

/** Online-bank plug-in: the version the application has not set is reported, not guessed. */
public class IBankIT
{
    @Test
    public void versionNotSetByTheApplicationIsAnError() throws Exception
    {
        Reply reply = WebApp.get("iBank.do?method=getIBankVersion");
        assertTrue(reply.body, reply.body.contains("iBankNames.iBankVersion"));
    }
}
