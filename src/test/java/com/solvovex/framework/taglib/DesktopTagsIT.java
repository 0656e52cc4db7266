package com.solvovex.framework.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvovex.WebApp;
import com.solvovex.framework.deployConfig.FeRelayIT;
import com.solvovex.framework.taglib.multiFileUpload.SWFUploadFilter;
import com.solvovex.framework.taglib.menubar.MenuBarTag;
import com.solvovex.framework.taglib.sform.widgets.MultiSelectTag;
import com.solvovex.framework.taglib.sform.widgets.TextInputTagImpl;
import com.solvovex.framework.taglib.sprompt.SPromptObject;
import com.solvovex.framework.taglib.sprompt.SPromptUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.servlet.ModelAndView;

/**
 * Jobs through the running application: a page of desktop tags, form look-ups, the menu
 * permission check, the progress prompt, the office viewer and the multi-file upload.
 */
public class DesktopTagsIT
{
    private static String uuid;

    @BeforeClass
    public static void logon() throws Exception
    {
        WebApp.start();
        WebApp.Reply r = WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo");
        uuid = new JSONObject(r.body).getString("__usersession_uuid");
    }

    private static Connection db() throws Exception
    {
        Properties p = new Properties();
        InputStream in = DesktopTagsIT.class.getResourceAsStream("/db.properties");
        p.load(in);
        in.close();
        Class.forName(p.getProperty("jdbc.driverClassName"));
        return DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
                p.getProperty("jdbc.password"));
    }

    @Test
    public void examplePageLaysOutFormAndTabs() throws Exception
    {
        WebApp.Reply r = WebApp.get("jsp/taglib/desktopTagsExample.jsp?_width=1000&_height=600");
        assertEquals(200, r.status);
        assertTrue(r.body, r.body.contains("class=\"dw-body\" style=\"width:1000px; height:600px;"));
        // menu bar 34 and dock bar 46 on top of the panel's fixed 260: the tab gets the rest of the body
        assertTrue(r.body.contains("height:260px; width:1000px"));
        assertTrue(r.body.contains("style=\"height:260px;width:1000px"));
        assertTrue(r.body.contains("class=\"dw-sform-password\""));
        for (String widget : new String[] {"MenuBar", "SForm", "Tab", "TabPage", "LayoutPanel", "FieldSet", "Segment",
                "SegmentTitle", "LinkButton", "SheetContainer", "LaneContainer", "SDockBar", "SDockBarItem", "MultiFileUpload",
                "SDropdown", "SMultiSelect", "SCheckboxList", "SLovInput", "SFileSelector", "SDropdownGrid", "SNextLine", "SCell",
                "PicLabel", "SCollapsibleBlock", "SSmallerButton", "SPicButton", "SPopMenu", "SPopMenuLine", "TitleButtons"})
        {
            assertTrue(widget, r.body.contains("new " + widget + "("));
        }
    }

    @Test
    public void formLookupListsCodes() throws Exception
    {
        WebApp.Reply r = WebApp.post("sForm.do?method=showSelectInForm", "tagName", "xb", "codeString", "1:男;2:女;",
                "__usersession_uuid", uuid);
        assertEquals(200, r.status);
        assertTrue(r.body, r.body.contains("<tr code=\"1\"><td>1</td><td>男</td></tr>"));
        assertTrue(r.body.contains("<tr code=\"2\"><td>2</td><td>女</td></tr>"));
    }

    /** A multi-select whose cascade data is not in the request starts with no cascade options. */
    @Test
    public void multiSelectWithoutItsCascadeDataStarts() throws Exception
    {
        MultiSelectTag tag = new MultiSelectTag();
        tag.setPageContext(new MockPageContext());
        tag.setName("ah");
        tag.setArrayCode("1:读书,2:运动");
        tag.setCascadeDependOnTagName("xb");
        tag.setCascadeDataSource("ahByXb");
        assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
    }

    /** A text input without a label closes its one row. */
    @Test
    public void textInputWithoutLabelClosesItsRow() throws Exception
    {
        TextInputTagImpl impl = new TextInputTagImpl();
        impl.setName("dh");
        impl.setDomID("dhinput");
        String html = impl.genHTML().replaceAll("\\s+", "");
        assertTrue(html, html.endsWith("</td></tr></tbody></table>"));
    }

    /**
     * What a menu bar tag named soloMenu writes outside any other tag, run inside the application, whose start has
     * set the debug mode that the script carries. The mobile tags' test uses it too.
     */
    public static String menuBarOnItsOwn(Class<?> menuBarTag) throws Exception
    {
        Class<?> tagClass = WebApp.appLoader().loadClass(menuBarTag.getName());
        Object tag = tagClass.newInstance();
        MockPageContext page = new MockPageContext();
        tagClass.getMethod("setPageContext", PageContext.class).invoke(tag, page);
        tagClass.getMethod("setName", String.class).invoke(tag, "soloMenu");
        tagClass.getMethod("doStartTag").invoke(tag);
        tagClass.getMethod("doEndTag").invoke(tag);
        page.getOut().flush();
        return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
    }

    /** A menu bar outside any other tag writes its own markup and script, its after-init call included. */
    @Test
    public void menuBarOnItsOwnWritesItsScript() throws Exception
    {
        String out = menuBarOnItsOwn(MenuBarTag.class);
        assertTrue(out, out.contains("name=\"soloMenu\" class=\"dw-menubar\""));
        assertTrue(out, out.contains("new MenuBar("));
        assertTrue(out, out.contains("getObject(\"soloMenu\").doActionAfterInit();"));
    }

    @Test
    public void dropdownGridBuildsDataOnceAndServesIt() throws Exception
    {
        String name = "ddgridit_" + UUID.randomUUID().toString().substring(0, 8);
        Connection c = db();
        try
        {
            PreparedStatement ps = c.prepareStatement(
                    "insert into sep.ddgrid_data_info(ddgriddataname, initsql, griddefine) values(?,?,?)");
            ps.setString(1, name);
            ps.setString(2, "select '1' as xb union all select '2' as xb");
            ps.setString(3, "[{\"colname\":\"xb\",\"code\":\"1:男,2:女\",\"colhead\":\"性别\",\"colmask\":\"\",\"coltype\":\"string\"}]");
            ps.executeUpdate();
            ps.close();

            WebApp.Reply finger = WebApp.post("dropdownGrid.do?method=getDataFileFinger", "dataFileName", name,
                    "__usersession_uuid", uuid);
            assertEquals(32, finger.body.trim().length());
            WebApp.Reply again = WebApp.post("dropdownGrid.do?method=getDataFileFinger", "dataFileName", name,
                    "__usersession_uuid", uuid);
            assertEquals(finger.body, again.body);

            WebApp.Reply file = WebApp.post("dropdownGrid.do?method=getDataFile", "dataFileName", name,
                    "__usersession_uuid", uuid);
            // the file is the Base64 of the stored text, whose MD5 is the finger
            byte[] data = java.util.Base64.getDecoder().decode(file.body.trim());
            assertTrue(new String(data, StandardCharsets.UTF_8).contains("男"));
            assertEquals(finger.body.trim(), com.solvovex.framework.util.Md5Util.hex_md5(data));

            WebApp.Reply info = WebApp.post("dropdownGrid.do?method=getGridInfo", "ddgridDataName", name,
                    "visiableColNames", "", "widthConfig", "", "__usersession_uuid", uuid);
            JSONObject jo = new JSONObject(info.body);
            assertEquals("true", jo.getString("existData"));
            assertEquals(2, jo.getInt("gridRowCount"));
        }
        finally
        {
            PreparedStatement del = c.prepareStatement("delete from sep.ddgrid_data where ddgriddataname = ?");
            del.setString(1, name);
            del.executeUpdate();
            del = c.prepareStatement("delete from sep.ddgrid_data_info where ddgriddataname = ?");
            del.setString(1, name);
            del.executeUpdate();
            c.close();
        }
    }

    @Test
    public void dropdownGridErrors() throws Exception
    {
        WebApp.Reply unknown = WebApp.post("dropdownGrid.do?method=getGridInfo", "ddgridDataName", "ddgridit_none",
                "__usersession_uuid", uuid);
        assertEquals("{\"existData\":\"false\"}", unknown.body.trim());
        WebApp.Reply blank = WebApp.post("dropdownGrid.do?method=getDataFile", "dataFileName", "", "__usersession_uuid", uuid);
        assertTrue(blank.body, blank.body.contains("传入的数据文件名称为空"));
        // the data-file servlet answers a failed fetch with an error status, not an empty success
        assertEquals(500, WebApp.post("dropdownGridServlet", "dataFileName", "", "__usersession_uuid", uuid).status);
    }

    /** The user kept in the HTTP session of the test's cookie under the log-on key uuid (a CurrentUser of the application). */
    private static Object sessionUser(String userUuid) throws Exception
    {
        return WebApp.sessionAttribute(sessionId(), userUuid);
    }

    /** The id of the test's HTTP session, as the example page hands it to the multi-file upload. */
    private static String sessionId() throws Exception
    {
        String page = WebApp.get("jsp/taglib/desktopTagsExample.jsp?_width=1000&_height=600").body;
        return page.replaceAll("(?s).*\"jsessionid\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void menuPermissionCheck() throws Exception
    {
        // a second user logged on in the same session is given the function; the first is not
        String holder = new JSONObject(WebApp.post("logon.do?method=logon", "userid", "demo", "passwd", "demo").body)
                .getString("__usersession_uuid");
        Object user = sessionUser(holder);
        user.getClass().getMethod("addFunction", String.class).invoke(user, "MENU_FN");
        assertEquals("true", WebApp.post("menuBar.do?method=hasFunction", "functionId", "MENU_FN", "__usersession_uuid", holder).body.trim());
        WebApp.Reply r = WebApp.post("menuBar.do?method=hasFunction", "functionId", "MENU_FN", "__usersession_uuid", uuid);
        assertEquals("false", r.body.trim());
        WebApp.Reply empty = WebApp.post("menuBar.do?method=hasFunction", "functionId", "", "__usersession_uuid", uuid);
        assertTrue(empty.body, empty.body.contains("functionId不能为空"));
    }

    @Test
    public void officeViewerServesTheParkedFile() throws Exception
    {
        String doc = "UEsDBBQAAAAIAP5i";
        String key = WebApp.post("officeViewer.do?method=fillData", "doc", doc, "__usersession_uuid", uuid).body.trim();
        assertEquals(doc, WebApp.post("officeViewer.do?method=fillFileData", "tagsessionid", key, "tagdsname", "doc",
                "__usersession_uuid", uuid).body);
        WebApp.Reply missing = WebApp.post("officeViewer.do?method=fillFileData", "tagsessionid", "nosuch", "tagdsname", "doc",
                "__usersession_uuid", uuid);
        assertTrue(missing.body, missing.body.contains("SESSION中不存在KEY为【nosuch】"));
    }

    /**
     * A Flash upload sends no cookie: the page's session id comes back as __swfjsessionid and the filter relays
     * the upload, in that session, to the action named by __action. A plain request passes the filter.
     */
    @Test
    public void multiFileUploadRelaysInThePageSession() throws Exception
    {
        String jsessionid = sessionId();
        String action = URLEncoder.encode("beSessionUtil.do?method=isUserExist", "UTF-8");
        String base = WebApp.start();
        assertEquals("true", upload(base + "x.do?__swfjsessionid=" + jsessionid + "&__action=" + action
                + "&__usersession_uuid=" + uuid));
        assertEquals("true", WebApp.post("beSessionUtil.do?method=isUserExist", "__usersession_uuid", uuid).body);
    }

    /** Each cookie the action sets reaches the Flash uploader, not only the last. */
    @Test
    public void multiFileUploadPassesEveryCookieOfTheAction() throws Exception
    {
        MockHttpServletRequest upload = FeRelayIT.twoCookieBackEnd();
        try
        {
            upload.addParameter("__swfjsessionid", "s");
            upload.addParameter("__action", "x.do?method=m");
            MockHttpServletResponse reply = new MockHttpServletResponse();
            new SWFUploadFilter().doFilter(upload, reply, null);
            assertEquals(Arrays.asList("a=1", "b=2"), reply.getHeaders("Set-Cookie"));
        } finally
        {
            RequestContextHolder.resetRequestAttributes();
        }
    }

    /** A form field of a Flash upload with Chinese text reaches the action as sent. */
    @Test
    public void multiFileUploadKeepsChineseFormFields() throws Exception
    {
        String action = URLEncoder.encode("sForm.do?method=showSelectInForm", "UTF-8");
        String body = upload(WebApp.start() + "x.do?__swfjsessionid=" + sessionId() + "&__action=" + action
                + "&__usersession_uuid=" + uuid, "--tagsboundary\r\nContent-Disposition: form-data; name=\"tagName\"\r\n\r\nxb\r\n"
                + "--tagsboundary\r\nContent-Disposition: form-data; name=\"codeString\"\r\n\r\n1:男;\r\n");
        assertTrue(body, body.contains("<td>男</td>"));
    }

    private static String upload(String url) throws Exception
    {
        return upload(url, "");
    }

    /** POSTs one small file (after the given form fields) as multipart/form-data without any cookie, as the Flash uploader does; returns the body. */
    private static String upload(String url, String fields) throws Exception
    {
        CookieHandler own = CookieHandler.getDefault();
        CookieHandler.setDefault(null);
        try
        {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=tagsboundary");
            try (OutputStream out = c.getOutputStream())
            {
                out.write((fields + "--tagsboundary\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"a.txt\"\r\n"
                        + "Content-Type: text/plain\r\n\r\nhello\r\n--tagsboundary--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream())
            {
                return new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
            }
        }
        finally
        {
            CookieHandler.setDefault(own);
        }
    }

    /** An action that binds the prompt the page sends for its progress and answers whether it was bound. */
    public static class ProgressController extends BizDispatchControler
    {
        public ModelAndView work(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
        {
            SPromptUtil.init(request, response, para.getString("promptId"));
            response.getWriter().write(String.valueOf(SPromptUtil.getSPrompt() != null));
            return null;
        }
    }

    /** The prompt an action binds ends with its request: the thread's next request finds none. */
    @Test
    public void promptBoundByAnActionEndsWithItsRequest() throws Exception
    {
        SPromptObject prompt = new SPromptObject();
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/sef/progress.do");
        // where sPrompt.do?method=createPromptInSession keeps it
        request.getSession().setAttribute(prompt.getPromptId(), prompt);
        request.addParameter("method", "work");
        request.addParameter("promptId", prompt.getPromptId());
        MockHttpServletResponse response = new MockHttpServletResponse();
        ModelAndView error = new ProgressController().handleRequest(request, response);
        assertEquals(String.valueOf(error), "true", response.getContentAsString());
        assertNull(SPromptUtil.getSPrompt());
    }

    @Test
    public void promptLifecycle() throws Exception
    {
        String id = WebApp.post("sPrompt.do?method=createPromptInSession").body.trim();
        JSONObject state = new JSONObject(WebApp.post("sPrompt.do?method=queryPromptStateInfo", "promptId", id).body);
        assertEquals(1, state.getInt("runningState"));
        WebApp.post("sPrompt.do?method=terminating", "promptId", id);
        state = new JSONObject(WebApp.post("sPrompt.do?method=queryPromptStateInfo", "promptId", id).body);
        assertEquals(4, state.getInt("runningState"));
        WebApp.Reply missing = WebApp.post("sPrompt.do?method=queryPromptStateInfo", "promptId", "nosuch");
        assertTrue(missing.body, missing.body.contains("不存在ID为【nosuch】"));
    }
}
