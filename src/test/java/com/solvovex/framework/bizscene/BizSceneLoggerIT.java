package com.solvovex.framework.bizscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

import com.solvovex.WebApp;
import com.solvovex.WebApp.Reply;

/** J20: a business scene is saved to MongoDB (the in-memory stand-in) and restored by its id. */
public class BizSceneLoggerIT
{
    private static final String SCENE = "{\"bizSceneTagName\":\"page\",\"bizSceneChildren\":[{\"bizSceneTagName\":"
            + "\"com.solvovex.framework.taglib.sgrid.GridTextInputTag\",\"bizSceneTagAttrs\":{\"name\":\"rq\"}}]}";

    @Test
    public void savedSceneIsFoundAndRestored() throws Exception
    {
        String tid = "it-" + UUID.randomUUID();
        assertEquals("false", WebApp.get("bizscenelogger.do?method=isLogExist&tid=" + tid).body.trim());
        assertEquals(200, WebApp.post("bizscenelogger.do?method=log", "tid", tid, "biz_scene", SCENE).status);
        assertEquals("true", WebApp.get("bizscenelogger.do?method=isLogExist&tid=" + tid).body.trim());
        Reply page = WebApp.get("bizscenelogger.do?method=restore&tid=" + tid);
        assertTrue(page.body, page.body.contains(tid) && page.body.contains("&quot;name&quot;:&quot;rq&quot;"));
        // a grid text input below the page gets its date source format
        assertTrue(page.body, page.body.contains("&quot;sourceMask&quot;:&quot;yyyyMMddhhmmss&quot;"));
    }

    @Test
    public void sceneThatIsNotJsonIsNotSaved() throws Exception
    {
        String tid = "it-" + UUID.randomUUID();
        Reply reply = WebApp.post("bizscenelogger.do?method=log", "tid", tid, "biz_scene", "not json");
        assertTrue(reply.body, reply.body.contains("JSONObject"));
        assertEquals("false", WebApp.get("bizscenelogger.do?method=isLogExist&tid=" + tid).body.trim());
    }
}
