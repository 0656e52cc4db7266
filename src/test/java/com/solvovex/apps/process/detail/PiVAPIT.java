/*
 * Exercises the instance inspection pages and the diagram viewer's debug calls on one instance
 * that setUp starts and every test shares. call adds the session uuid to the given name/value
 * pairs, posts them, requires status 200 and returns the trimmed body. The tree tests work in two
 * steps. First, tree fetches a page and pulls out the JSON handed to new SmartTree. Then treeNodes
 * asks smartTree.do either for the roots, sending the builder class, init method and init
 * parameters from that JSON, or for the children of a node id, always under the tree's session id.
 * One test adds its own definition rows and removes them again around its checks.
 */
package com.solvovex.apps.process.detail;

import static com.solvovex.Db.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;
import com.solvovex.apps.process.TestProcess;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The process-instance inspection pages (sefpivap.do) and the diagram viewer's debug calls (viewerDebug.do) on an instance of approvaldemo. */
public class PiVAPIT
{
    private static String uuid;
    private static String piid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        uuid = TestProcess.logon();
        piid = TestProcess.start(uuid);
    }

    private static String call(String path, String... nameValues) throws Exception
    {
        // The array is two longer than the given pairs. The uuid pair goes first and the pairs are
        // copied after it, so call(path, "piid", p) posts __usersession_uuid, uuid, piid, p.
        String[] args = new String[nameValues.length + 2];
        args[0] = "__usersession_uuid";
        args[1] = uuid;
        System.arraycopy(nameValues, 0, args, 2, nameValues.length);
        WebApp.Reply r = WebApp.post(path, args);
        // Any status other than 200 fails the test, with the body as the message.
        assertEquals(r.body, 200, r.status);
        return r.body.trim();
    }

    @Test
    public void anInstanceIsFoundWithItsProcessAndVersion() throws Exception
    {
        assertEquals("{\"exist\":\"1\"}", call("sefpivap.do?method=checkPiExist", "piid", piid));
        assertEquals("{\"exist\":\"0\"}", call("sefpivap.do?method=checkPiExist", "piid", "nosuch"));
        // contains is used so that the order of keys and any other fields in the JSON do not
        // matter.
        String ids = call("sefpivap.do?method=getpdidpdaidbypiid", "piid", piid);
        assertTrue(ids, ids.contains("\"pdid\":\"approvaldemo\"") && ids.contains("\"pdaid\":\"approvaldemo.1\""));
    }

    @Test
    public void sheetDataPagesShowTheRowsAndTheTableColumns() throws Exception
    {
        // table_name, as the debug tree's links send it
        for (String page : new String[] {"fwPageMasterSheetDataJsp", "fwPageSlaveSheetDataJsp"})
        {
            // Both sheet pages get the schema-qualified table name, as the debug tree sends it.
            // Each page must show the instance's version id in a cell, together with the column
            // archive_flag and its type.
            String body = call("sefpivap.do?method=" + page, "piid", piid, "table_name", "bpzone.pi_hi_addition");
            assertTrue(body, body.contains(">approvaldemo.1<") && body.contains(">archive_flag<") && body.contains(">character varying<"));
        }
        // A bare table name with no schema is refused, with a message that names it.
        assertTrue(call("sefpivap.do?method=fwPageMasterSheetDataJsp", "piid", piid, "table_name", "pi_hi_addition")
                .contains("表名[pi_hi_addition]不合法"));
    }

    /** The page's tree tag names its builder; smartTree.do builds its roots from the page's init parameters. */
    private static JSONArray treeRoots(String page) throws Exception
    {
        return treeNodes(tree(page), null);
    }

    private static JSONObject tree(String page) throws Exception
    {
        // The regex is lazy, so it takes the object passed to new SmartTree only up to the first
        // closing brace that is directly followed by ");". Nested objects still work, because
        // their braces close before another brace. Since "." does not match a newline here, the
        // whole literal must sit on one line.
        String body = call(page + "&_width=800&_height=600");
        Matcher m = Pattern.compile("new SmartTree\\((\\{.*?\\})\\s*\\);").matcher(body);
        assertTrue(body, m.find());
        return new JSONObject(m.group(1));
    }

    /** The roots (nodeId null) or the children of a node of the tree. */
    private static JSONArray treeNodes(JSONObject tree, String nodeId) throws Exception
    {
        // treeSessionId ties each request to the tree that the page created on the server.
        String url = "smartTree.do?method=getChildNodesByNodeId&treeSessionId=" + tree.getString("treeSessionId");
        if (nodeId != null)
        {
            return new JSONArray(call(url + "&nodeId=" + URLEncoder.encode(nodeId, "UTF-8")));
        }
        // For the roots, className and initMethod go into the query as they are, and initPara is
        // turned back into JSON text and sent encoded as userParameter.
        return new JSONArray(call(url + "&className=" + tree.getString("className") + "&initMethod=" + tree.getString("initMethod")
                + "&userParameter=" + URLEncoder.encode(tree.getJSONObject("initPara").toString(), "UTF-8")));
    }

    @Test
    public void debugTreePagesBuildTheInstanceTrees() throws Exception
    {
        // With menu_type=pda there is a single root, the version definition labelled with
        // approvaldemo.1, and it has children.
        JSONArray roots = treeRoots("viewerDebug.do?method=fwdProcessInforTree&piid=" + piid + "&menu_type=pda");
        assertEquals(roots.toString(), 1, roots.length());
        assertEquals("流程版本定义(approvaldemo.1)", roots.getJSONObject(0).getString("name"));
        assertTrue(roots.toString(), roots.getJSONObject(0).getBoolean("isParent"));
        // entryProcessDetail gives three roots, and the first is the instance labelled with its
        // piid.
        roots = treeRoots("sefpivap.do?method=entryProcessDetail&piid=" + piid);
        assertEquals(roots.toString(), 3, roots.length());
        assertEquals("流程实例(" + piid + ")", roots.getJSONObject(0).getString("name"));
    }

    /** A version with no work-sheet table of its own loads a work sheet whose two versions share one table: one node for it. */
    @Test
    public void aLoadedWorkSheetTableIsOneNodeOfTheInstanceTree() throws Exception
    {
        String w = "loadedws" + System.nanoTime();
        // Three statements go in one exec, separated by semicolons: two versions of definition w
        // that share one master table, and a loadws row that makes approvaldemo.1 load sheet w.
        exec("insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wsdid) values ('" + w + ".1', '" + w + "', 'it', '" + w
                + "'), ('" + w + ".2', '" + w + "', 'it', '" + w + "');"
                + "insert into bpzone.ws_table (pdaid, wsdid, table_name, is_mastertable) values ('" + w + ".1', '" + w
                + "', 'bpzone.pi_hi_addition', '1'), ('" + w + ".2', '" + w + "', 'bpzone.pi_hi_addition', '1');"
                + "insert into bpzone.loadws (pdaid, wsdid, wso_appid) values ('approvaldemo.1', '" + w + "', 'SEF')");
        // The finally block removes these rows even when an assertion fails, so later tests see
        // approvaldemo.1 without the loaded sheet.
        try
        {
            JSONObject tree = tree("sefpivap.do?method=entryProcessDetail&piid=" + piid);
            // These are the children of the first root, which is the instance node.
            JSONArray nodes = treeNodes(tree, treeNodes(tree, null).getJSONObject(0).getString("nodeId"));
            String sheets = null;
            for (int i = 0; i < nodes.length(); i++)
            {
                // The node is found by its label prefix, because its place among its siblings is
                // not fixed. Its count in parentheses must be 1, since the two versions' shared
                // table counts once.
                if (nodes.getJSONObject(i).getString("name").startsWith("工单表透视"))
                {
                    sheets = nodes.getJSONObject(i).getString("nodeId");
                    assertEquals(nodes.toString(), "工单表透视(1)", nodes.getJSONObject(i).getString("name"));
                }
            }
            assertTrue(nodes.toString(), sheets != null);
            nodes = treeNodes(tree, sheets);
            assertEquals(nodes.toString(), 1, nodes.length());
            // The single child is the shared table, labelled as the loaded sheet's master table.
            assertEquals("bpzone.pi_hi_addition(载入工单主表)", nodes.getJSONObject(0).getString("name"));
        }
        finally
        {
            // The rows are deleted in reverse order of the inserts, by the sheet id and the
            // definition id.
            exec("delete from bpzone.loadws where wsdid = '" + w + "';delete from bpzone.ws_table where wsdid = '" + w
                    + "';delete from bpzone.process_define_in_activiti where pdid = '" + w + "'");
        }
    }

    @Test
    public void theViewerMapsADiagramElementToItsTaskPoint() throws Exception
    {
        // The element id apply maps to a task point id made of "ut", the version id and the
        // element id.
        String tpid = call("viewerDebug.do?method=getTpidByElementId", "pdaid", "approvaldemo.1", "current_selected_ut_id", "apply");
        assertEquals("ut.approvaldemo.1.apply", tpid);
        // An id already in task point form comes back unchanged, and an unknown element gives an
        // error text that names it.
        assertEquals(tpid, call("viewerDebug.do?method=getTpidByElementId", "pdaid", "approvaldemo.1", "current_selected_ut_id", tpid));
        assertTrue(call("viewerDebug.do?method=getTpidByElementId", "pdaid", "approvaldemo.1", "current_selected_ut_id", "nosuch")
                .contains("不存在[nosuch]的任务信息"));
    }
}
