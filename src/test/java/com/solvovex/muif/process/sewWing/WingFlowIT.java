/*
 * Posts to the mobile and MUI workflow controllers as one logged-on user, against a process
 * instance and a task created once in setUp. Every request goes through call, which puts the
 * session uuid first, requires status 200 and returns the trimmed body. The assertions look for
 * the url and message fields of the JSON the controllers return, or for text on the rendered
 * notice pages.
 */
package com.solvovex.muif.process.sewWing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;
import com.solvovex.apps.process.TestProcess;

import org.junit.BeforeClass;
import org.junit.Test;

/** The mobile and MUI workflow entries (wprocess.do, mprocess.do, wflowtoken.do, mflowtoken.do) on a running instance. */
public class WingFlowIT
{
    private static String uuid;
    private static String piid;
    private static String tid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Order matters: the process start needs the session uuid, and the task lookup needs the
        // process instance id; all tests share these three values.
        uuid = TestProcess.logon();
        piid = TestProcess.start(uuid);
        tid = TestProcess.task(piid);
    }

    private static String call(String action, String... nameValues) throws Exception
    {
        // Two slots more than the caller's pairs, so __usersession_uuid and its value lead the
        // name/value list.
        String[] args = new String[nameValues.length + 2];
        args[0] = "__usersession_uuid";
        args[1] = uuid;
        System.arraycopy(nameValues, 0, args, 2, nameValues.length);
        WebApp.Reply r = WebApp.post(action, args);
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    @Test
    public void anUnclaimedTaskGivesTheGiveUpClaimToken() throws Exception
    {
        // The instance id is passed as eid as well; an unclaimed task leads to the give-up-claim
        // page along with its message.
        String token = call("wflowtoken.do?method=getFlowToken", "piid", piid, "eid", piid, "tid", tid);
        assertTrue(token, token.contains("\"url\":\"wflowtoken.do?method=fwGiveupClaimJSP\"")
                && token.contains("您已退领任务"));
    }

    @Test
    public void aTaskWithoutMobileSupportLeadsToItsNoticeOnBothEntries() throws Exception
    {
        assertTrue(call("wprocess.do?method=handleDoTaskByWingRequest", "tid", tid).contains("\"url\":\"wprocess.do?method=fwNotSupportMobileJSP\""));
        assertTrue(call("mprocess.do?method=handleDoMTaskRequest", "tid", tid).contains("\"url\":\"mprocess.do?method=fwNotSupportMobileJSP\""));
    }

    @Test
    public void tokenNoticePageShowsItsMessageWithOrWithoutADetail() throws Exception
    {
        String page = call("mflowtoken.do?method=fwStillClaimJSP", "msgtext", "abc", "msgdetail", "[]");
        assertTrue(page, page.contains("msgtext: abc"));
        // Without msgdetail the page still shows the message and does not fall back to an error
        // page.
        page = call("mflowtoken.do?method=fwStillClaimJSP", "msgtext", "abc");
        assertTrue(page, page.contains("msgtext: abc") && !page.contains("errorPage"));
    }
}
