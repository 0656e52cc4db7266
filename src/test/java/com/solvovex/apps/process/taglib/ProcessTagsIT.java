/*
 * Renders the worklist, background-task and business-query tags in two ways. The first is a sample
 * JSP fetched without a session, checked for each tag's name, its titles and the script
 * constructor it emits. The second is two controller result pages posted with a session, checked
 * for the posted parameters passed into the list options and for the freshly started instance
 * among the items.
 */
package com.solvovex.apps.process.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;
import com.solvovex.apps.process.TestProcess;

import org.junit.Test;

/** The worklist, background-task list and business-query tags on a page. */
public class ProcessTagsIT
{
    @Test
    public void theThreeListsRenderWithTheirTitlesAndScripts() throws Exception
    {
        // The server is started here because this test makes no earlier call.
        WebApp.start();
        WebApp.Reply page = WebApp.get("jsp/taglib/processTagsExample.jsp?_width=1000&_height=600");
        assertEquals(200, page.status);
        String b = page.body;
        assertTrue(b, b.contains("name=\"exampleWorklist\"") && b.contains("name=\"exampleBTList\"")
                && b.contains("name=\"exampleBusinessList\""));
        assertTrue(b, b.contains(">待办事项<") && b.contains(">业务查询<") && b.contains("_wl_items\" name=\"wl_items\""));
        assertTrue(b, b.contains("new Worklist(") && b.contains("new BTList(") && b.contains("new Businesslist("));
    }

    @Test
    public void resultPagesShowTheirTagWithTheControllersValues() throws Exception
    {
        String uuid = TestProcess.logon();
        String piid = TestProcess.start(uuid);
        // scope and showtlsj must reappear as JSON in the Worklist options, and the table must
        // hold a cell titled piid with the new instance.
        String b = WebApp.post("wLEngine.do?method=fwDispAllWorklistRes&_width=1000&_height=600",
                "__usersession_uuid", uuid, "scope", "3", "showtlsj", "true").body;
        assertTrue(b, b.contains("new Worklist(") && b.contains("\"scope\":\"3\"") && b.contains("\"showtlsj\":\"true\"")
                && b.contains("<td title=\"piid\">" + piid + "</td>"));
        // The narrow list is filtered to the new instance, so its title count must be exactly 1.
        b = WebApp.post("wflowtoken.do?method=fwRESMultiWorklist&_width=375&_height=600",
                "__usersession_uuid", uuid, "eid", piid, "piid", piid).body;
        assertTrue(b, b.contains("new WingWorkList(") && b.contains("dw-mui-worklisttitle-text\">待办事项（1）<"));
    }
}
