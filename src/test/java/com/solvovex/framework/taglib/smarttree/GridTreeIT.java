/*
 * Drives the grid-and-tree example page over HTTP against the running web app, then calls
 * smartTree.do and multiSelectTree.do with tree session ids taken from the rendered page by
 * regular expressions. Most tests call treeSessionId first, which fetches the page afresh and
 * returns the first tree's id. One test logs on, picks out the page's second tree, asks for its
 * roots through a builder class and init method, and expands the root. Other tests check the error
 * replies for a missing builder class, a missing treeSessionId and an unknown session key, and a
 * path search that finds nothing.
 */
package com.solvovex.framework.taglib.smarttree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.WebApp;

/** The grid and tree tags on a page, and the tree parked in the session by the tag. */
public class GridTreeIT
{
    private static final String TREE_CLASS = "com.solvovex.framework.sessionmonitor.SessionItemsEnumTree";

    @BeforeClass
    public static void start() throws Exception
    {
        WebApp.start();
    }

    private static String treeSessionId() throws Exception
    {
        WebApp.Reply page = WebApp.get("jsp/taglib/gridTreeExample.jsp?_width=1000&_height=600");
        assertEquals(200, page.status);
        assertTrue(page.body, page.body.contains("new GridCheckbox("));
        // Only the first treeSessionId on the page is taken, as a run of lowercase hex digits.
        Matcher m = Pattern.compile("treeSessionId\":\"([0-9a-f]+)").matcher(page.body);
        assertTrue(page.body, m.find());
        return m.group(1);
    }

    @Test
    public void treeFromThePageAnswersItsRoot() throws Exception
    {
        WebApp.Reply root = WebApp.get("smartTree.do?method=getChildNodesByNodeId&treeSessionId=" + treeSessionId());
        // Asked for its root with no builder class given, the page's first tree answers an empty
        // JSON array.
        assertEquals("[]", root.body.trim());
    }

    @Test
    public void builderClassTreeExpandsThroughSmartTree() throws Exception
    {
        // the builder is given the user; the page's second tree names SessionItemsEnumTree and its init method
        String user = new JSONObject(WebApp.post("logon.do", "method", "logon", "userid", "demo", "passwd", "demo").body)
                .getString("__usersession_uuid");
        WebApp.Reply page = WebApp.get("jsp/taglib/gridTreeExample.jsp?_width=1000&_height=600");
        // The [^}]* keeps the match inside one JSON object, so the id captured is the one paired
        // with the session-items tree's className and not the first tree's id.
        Matcher m = Pattern.compile("treeSessionId\":\"([0-9a-f]+)\"[^}]*\"className\":\"" + TREE_CLASS).matcher(page.body);
        assertTrue(page.body, m.find());
        String tree = m.group(1);
        assertTrue(page.body, page.body.contains("new AxisChart(") && page.body.contains("new PieChart("));
        // Both requests below use the same user and tree id; className and initMethod are added
        // only to the first, which asks for the roots.
        String call = "smartTree.do?method=getChildNodesByNodeId&__usersession_uuid=" + user + "&treeSessionId=" + tree;
        JSONArray roots = new JSONArray(WebApp.get(call
                + "&className=" + TREE_CLASS + "&initMethod=init").body);
        assertEquals(1, roots.length());
        assertEquals("root", roots.getJSONObject(0).getString("nodeKey"));
        assertTrue(roots.getJSONObject(0).getBoolean("isParent"));
        // expanding the root lists the session's items, the tree itself among them
        String children = WebApp.get(call + "&nodeId=" + roots.getJSONObject(0).getString("nodeId")).body;
        // The session lists the tree under "(SmartTree)" followed by its own id.
        assertTrue(children, children.contains("\"(SmartTree)" + tree + "\""));
    }

    @Test
    public void treeAndTreeDataErrors() throws Exception
    {
        String id = treeSessionId();
        // init parameters without a builder class are refused
        assertTrue(WebApp.get("smartTree.do?method=getChildNodesByNodeId&userParameter=x&treeSessionId=" + id).body
                .contains("没有配置后台对应java类"));
        // With no treeSessionId at all, the reply names the missing parameter.
        assertTrue(WebApp.get("smartTree.do?method=getChildNodesByNodeId").body.contains("treeSessionId"));
        // An unknown session key is quoted back in the multi-select tree's reply.
        assertTrue(WebApp.get("multiSelectTree.do?method=fillMTreeData&tagdsname=x&tagsessionid=nokey").body
                .contains("nokey"));
    }

    @Test
    public void pathWhoseFirstKeyIsMissingFindsNothing() throws Exception
    {
        // The first key of the dotted path, nosuch, matches no node, so the search stops there and
        // answers status 200 with an empty body.
        WebApp.Reply found = WebApp.get("smartTree.do?method=searchItemByPath&nodepath=nosuch.child&treeSessionId=" + treeSessionId());
        assertEquals(200, found.status);
        assertEquals("", found.body.trim());
    }
}
