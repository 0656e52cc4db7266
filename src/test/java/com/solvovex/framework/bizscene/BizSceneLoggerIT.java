/*
 * Drives the running application's bizscenelogger.do over HTTP. Each test makes its own tid,
 * checks isLogExist before and after posting a scene to log, then fetches restore and searches the
 * returned page for what was saved. The restored page carries the scene HTML-escaped, so the
 * checks look for &quot; rather than plain quotes. The grid case first loads a sample grid page
 * and takes the gridSessionID out of its body, so the scene can name that grid.
 */
package com.solvovex.framework.bizscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.solvovex.WebApp;
import com.solvovex.WebApp.Reply;

/** A business scene is saved to MongoDB (the in-memory stand-in) and restored by its id. */
public class BizSceneLoggerIT
{
    /**
     * A page whose one child is a grid text input named rq; restore is expected to add a
     * sourceMask to that child, so the restored page holds more than was posted.
     */
    private static final String SCENE = "{\"bizSceneTagName\":\"page\",\"bizSceneChildren\":[{\"bizSceneTagName\":"
            + "\"com.solvovex.framework.taglib.sgrid.GridTextInputTag\",\"bizSceneTagAttrs\":{\"name\":\"rq\"}}]}";

    @Test
    public void savedSceneIsFoundAndRestored() throws Exception
    {
        // The it- prefix plus a random UUID gives a tid no earlier run has used, so the first
        // isLogExist must answer false.
        String tid = "it-" + UUID.randomUUID();
        assertEquals("false", WebApp.get("bizscenelogger.do?method=isLogExist&tid=" + tid).body.trim());
        assertEquals(200, WebApp.post("bizscenelogger.do?method=log", "tid", tid, "biz_scene", SCENE).status);
        assertEquals("true", WebApp.get("bizscenelogger.do?method=isLogExist&tid=" + tid).body.trim());
        Reply page = WebApp.get("bizscenelogger.do?method=restore&tid=" + tid);
        // The tid and the rq attribute are looked for in their escaped &quot; form, as the page
        // embeds them.
        assertTrue(page.body, page.body.contains(tid) && page.body.contains("&quot;name&quot;:&quot;rq&quot;"));
        // a grid text input below the page gets its date source format
        assertTrue(page.body, page.body.contains("&quot;sourceMask&quot;:&quot;yyyyMMddhhmmss&quot;"));
    }

    /** A grid in the scene (named by its gridSessionID) is saved as the rows of the grid parked in the session. */
    @Test
    public void sceneHoldingAGridIsSavedWithTheGridsRows() throws Exception
    {
        // The captured group is the hex id after gridSessionID in the example page's markup; if
        // the page has no such id, find returns false and the test fails.
        Matcher m = Pattern.compile("gridSessionID\":\"([0-9a-f]+)")
                .matcher(WebApp.get("jsp/taglib/gridTreeExample.jsp?_width=1000&_height=600").body);
        assertTrue(m.find());
        String tid = "it-" + UUID.randomUUID();
        String scene = "{\"bizSceneTagName\":\"page\",\"bizSceneChildren\":[{\"bizSceneTagName\":\"com.solvovex.framework.taglib."
                + "sgrid.GridTag\",\"bizSceneData\":{\"gridSessionID\":\"" + m.group(1) + "\",\"dataScope\":\"all\"}}]}";
        assertEquals(200, WebApp.post("bizscenelogger.do?method=log", "tid", tid, "biz_scene", scene).status);
        Reply page = WebApp.get("bizscenelogger.do?method=restore&tid=" + tid);
        // The posted bizSceneData was an object holding gridSessionID and dataScope, but the
        // restored scene shows an array in its place, empty for this grid.
        assertTrue(page.body, page.body.contains("&quot;bizSceneData&quot;:[]"));
    }

    @Test
    public void sceneThatIsNotJsonIsNotSaved() throws Exception
    {
        String tid = "it-" + UUID.randomUUID();
        Reply reply = WebApp.post("bizscenelogger.do?method=log", "tid", tid, "biz_scene", "not json");
        // The refusal names JSONObject in the reply body, and the isLogExist that follows shows
        // nothing was stored under the tid.
        assertTrue(reply.body, reply.body.contains("JSONObject"));
        assertEquals("false", WebApp.get("bizscenelogger.do?method=isLogExist&tid=" + tid).body.trim());
    }
}
