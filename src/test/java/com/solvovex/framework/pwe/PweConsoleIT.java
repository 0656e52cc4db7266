package com.solvovex.framework.pwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.WebApp;

/** J21 scheduled-work console of part P3, through the running program. */
public class PweConsoleIT
{
    private static String uuid;

    @BeforeClass
    public static void logon() throws Exception
    {
        WebApp.start();
        WebApp.Reply r = WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo");
        uuid = new JSONObject(r.body).getString("__usersession_uuid");
    }

    private static WebApp.Reply pwe(String method, String... nameValues) throws Exception
    {
        return WebApp.post("pwe.do?__usersession_uuid=" + uuid + "&method=" + method, nameValues);
    }

    @Test
    public void runNowRecordsAFailedRunForAClassThatIsNoWork() throws Exception
    {
        String id = "IT" + System.nanoTime();
        pwe("saveAddPwd", "pwdid", id, "pwdname", "it", "trigger_type", "0", "executeWorkClass", "java.lang.String",
                "availableflag", "1", "triggerinfo",
                "[{\"starttime\":\"2020-01-01 00:00:00\",\"endtime\":\"2020-01-01 23:59:00\",\"interval\":5}]");
        pwe("saveAddPwi", "pwdid", id, "pwiid", id, "pwiname", "it");
        // The run-now answer is the engine's own message: the class is refused as not a PWO.
        WebApp.Reply run = pwe("dowork", "pwiid", id);
        assertEquals(200, run.status);
        assertTrue(run.body, run.body.contains("PWO"));
    }
}
