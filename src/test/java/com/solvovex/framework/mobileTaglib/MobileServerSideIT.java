package com.solvovex.framework.mobileTaglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.WebApp;
import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.StringUtil;

/**
 * The server side of the mobile tags for a logged-on user: the look-up (mSearchLovObject.do) over rows a
 * controller parked, the form filled from parked data (mForm.do), and the menu permission check (mMenuBar.do).
 */
public class MobileServerSideIT
{
    private static String uuid;

    @BeforeClass
    public static void logOn() throws Exception
    {
        WebApp.start();
        uuid = new JSONObject(WebApp.post("logon.do", "method", "logon", "userid", "demo", "passwd", "demo").body)
                .getString("__usersession_uuid");
    }

    private static String call(String path, String method, String... nameValues) throws Exception
    {
        List<String> p = new ArrayList<>(Arrays.asList("method", method, "__usersession_uuid", uuid));
        p.addAll(Arrays.asList(nameValues));
        return WebApp.post(path, p.toArray(new String[0])).body.trim();
    }

    /** Parks a DataObject in the session as a controller's fillData does, and returns its key. */
    private static String park(DataObject vdo) throws Exception
    {
        String key = StringUtil.getUUID();
        assertEquals("true", call("beSessionUtil.do", "putObjectAlone", "objPutKey", key, "objBase64Str", SerializeUtil.serialize(vdo)));
        return key;
    }

    private static String lov(String search, String method, String... nameValues) throws Exception
    {
        List<String> p = new ArrayList<>(Arrays.asList("searchObjectSessionid", search));
        p.addAll(Arrays.asList(nameValues));
        return call("mSearchLovObject.do", method, p.toArray(new String[0]));
    }

    private static String column(String json, String col) throws Exception
    {
        JSONArray rows = new JSONArray(json);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.length(); i++)
        {
            sb.append(i == 0 ? "" : ",").append(rows.getJSONObject(i).getString(col));
        }
        return sb.toString();
    }

    /** A look-up of five units parked with fillSearchLovObject's key (__searchlovobjds__) and taken into the session. */
    private static String newLookUp() throws Exception
    {
        DataStore units = new DataStore();
        String[] names = { "北京分公司", "上海分公司", "北京总部", "广州分公司", "深圳办事处" };
        for (int i = 0; i < names.length; i++)
        {
            units.put(i, "dwbh", "00" + (i + 1));
            units.put(i, "dwmc", names[i]);
        }
        DataObject vdo = new DataObject();
        vdo.put("__searchlovobjds__", units);
        String parked = park(vdo);
        String search = StringUtil.getUUID();
        assertEquals("5", lov(search, "formatDataIntoSession", "uuid", parked));
        // the parked data is used once
        assertEquals("false", call("beSessionUtil.do", "containsObjectAlone", "containsObjAloneKey", parked));
        return search;
    }

    @Test
    public void lookUpPagesSelectsAndSearchesItsRows() throws Exception
    {
        String s = newLookUp();
        // client row numbers are 1-based; the end is clamped to the last row
        assertEquals("002,003,004,005", column(lov(s, "getRowsData", "startRowNum", "2", "endRowNum", "20"), "dwbh"));

        assertEquals("true", lov(s, "selectRow", "rowNum", "1"));
        assertEquals("true", lov(s, "selectRow", "rowNum", "2"));
        assertEquals("true", lov(s, "unSelectRow", "rowNum", "2"));
        assertEquals("001", column(lov(s, "getSelectedDataWithOrgin"), "dwbh"));

        // a search keeps the rows where any of the keys contains the value; selections made in it count
        assertEquals("2", lov(s, "getContentDataByValue", "conditionValue", "北京", "searchKeys", "dwbh,dwmc"));
        assertEquals("001,003", column(lov(s, "getAllData"), "dwbh"));
        assertEquals("true", lov(s, "selectRow", "rowNum", "2"));
        assertEquals("001,003", column(lov(s, "getSelectedDataWithOrgin"), "dwbh"));
        // an empty value shows all rows again
        assertEquals("5", lov(s, "getContentDataByValue", "conditionValue", ""));

        // a filter replaces the one before it; selections hidden by it are still returned
        assertEquals("004", column(lov(s, "removeAndSetFilter", "filter", "dwbh == 004"), "dwbh"));
        assertEquals("002", column(lov(s, "removeAndSetFilter", "filter", "dwbh == 002"), "dwbh"));
        assertEquals("001,003", column(lov(s, "getSelectedDataWithOrgin"), "dwbh"));
        assertEquals("true", lov(s, "selectAll"));
        assertEquals("001,002,003", column(lov(s, "getSelectedDataWithOrgin"), "dwbh"));
        assertEquals(5, new JSONArray(lov(s, "removeFilter")).length());

        assertEquals("true", lov(s, "unselectAllWithOrignDS"));
        assertEquals("[]", lov(s, "getSelectedDataWithOrgin"));
    }

    @Test
    public void lookUpRefusals() throws Exception
    {
        String s = newLookUp();
        assertTrue(call("mSearchLovObject.do", "getAllData").contains("不包含关键字【searchObjectSessionid】"));
        assertTrue(lov("", "getAllData").contains("【searchObjectSessionid】的值为空"));
        assertTrue(lov("nope", "selectAll").contains("SESSION中不存在以【nope】为Key的MSearchLovObjDataSource实例"));
        // the search key is needed to take parked data in, and then the parked data is kept; the uuid is needed to find it
        DataObject vdo = new DataObject();
        vdo.put("__searchlovobjds__", new DataStore());
        String parked = park(vdo);
        assertTrue(call("mSearchLovObject.do", "formatDataIntoSession", "uuid", parked).contains("不包含关键字【searchObjectSessionid】"));
        assertEquals("true", call("beSessionUtil.do", "containsObjectAlone", "containsObjAloneKey", parked));
        assertTrue(lov(s, "formatDataIntoSession", "uuid", "").contains("不包含关键字uuid"));
        // row numbers outside the list
        assertTrue(lov(s, "selectRow", "rowNum", "0").contains("rowNumber[-1]不能小于0"));
        assertEquals("[]", lov(s, "getSelectedDataWithOrgin"));
    }

    @Test
    public void formTakesTheFirstParkedRowInItsTypes() throws Exception
    {
        DataStore person = new DataStore();
        person.put(0, "xm", "张三");
        person.put(0, "nl", 30);
        person.put(0, "je", new BigDecimal("12.50"));
        person.put(0, "csrq", DateUtil.stringToDate("19900102", "yyyyMMdd"));
        person.put(0, "bz", null);
        person.put(1, "xm", "李四");
        DataObject vdo = new DataObject();
        vdo.put("person", person);
        vdo.put("empty", new DataStore());
        vdo.put("odd", new DataStore());
        vdo.getDataStore("odd").put(0, "x", new java.util.ArrayList<String>());
        String key = park(vdo);

        JSONObject form = new JSONObject(call("mForm.do", "fillMFormData", "tagsessionid", key, "tagdsname", "person"));
        assertEquals("张三", form.getString("xm"));
        assertEquals(30, form.getInt("nl"));
        assertEquals(12.5, form.getDouble("je"), 0);
        assertEquals("19900102000000", form.getString("csrq"));
        assertEquals("", form.getString("bz"));
        assertEquals("{}", call("mForm.do", "fillMFormData", "tagsessionid", key, "tagdsname", "empty"));
        String odd = call("mForm.do", "fillMFormData", "tagsessionid", key, "tagdsname", "odd");
        // any other type is refused (the controller wraps the reason in an error without text)
        assertTrue(odd, odd.contains("class=\"errorPage\"") && !odd.contains("{"));
    }

    @Test
    public void menuAsksWhetherTheUserHasAFunction() throws Exception
    {
        assertEquals("false", call("mMenuBar.do", "hasFunction", "functionId", "F_MOBILE_01"));
        // the user is given the function as a front end hands it to the back end
        CurrentUser user = (CurrentUser) SerializeUtil.deserialize(call("beSessionUtil.do", "getUser"));
        user.addFunction("F_MOBILE_01");
        assertEquals("true", call("beSessionUtil.do", "putObjectAlone", "objPutKey", uuid, "objBase64Str", SerializeUtil.serialize(user)));
        assertEquals("true", call("mMenuBar.do", "hasFunction", "functionId", "F_MOBILE_01"));
        assertEquals("false", call("mMenuBar.do", "hasFunction", "functionId", "F_MOBILE_02"));
        assertTrue(call("mMenuBar.do", "hasFunction", "functionId", "").contains("functionId不能为空"));
    }
}
