package com.solvovex.muif.taglib.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.solvovex.WebApp;

/**
 * mUIListView.do over the rows the example page parks through its list view (title: string, amount:
 * number required, day: date with sourceMask yyyyMMdd).
 */
public class MuiListViewIT
{
    private static String newListView() throws Exception
    {
        String page = WebApp.get("muif/example/muiExample.jsp?_width=375&_height=600").body;
        Matcher m = Pattern.compile("mui_listview_sessionId_[0-9a-f]{32}").matcher(page);
        assertTrue(page, m.find());
        return m.group();
    }

    private static String lv(String id, String method, String... nameValues) throws Exception
    {
        String[] form = new String[nameValues.length + 4];
        form[0] = "method";
        form[1] = method;
        form[2] = "muiflistviewSessionId";
        form[3] = id;
        System.arraycopy(nameValues, 0, form, 4, nameValues.length);
        return WebApp.post("mUIListView.do", form).body;
    }

    @Test
    public void readsParkedRowsNormalizedByColumnType() throws Exception
    {
        String id = newListView();
        assertEquals("2", lv(id, "getRowCount"));
        // the String date is parsed by its sourceMask, an empty one becomes null; a number String stays a String
        String all = lv(id, "getAllData");
        assertTrue(all, all.contains("\"day\":\"2024-01-02 00:00:00\"") && all.contains("\"day\":null") && all.contains("\"amount\":\"7\""));
        // client rows count from 1
        String row = lv(id, "getRowData", "rowNum", "1");
        assertTrue(row, row.startsWith("[{") && row.contains("申请一") && !row.contains("申请二"));
        assertEquals("20240102000000", lv(id, "getCellValue", "rowNum", "1", "colName", "DAY"));
        assertEquals("", lv(id, "getCellValue", "rowNum", "2", "colName", "day"));
        // the Double 12.5 and the String "7" both add up
        assertEquals("{\"sumresult\":19.5}", lv(id, "getSum", "colName", "amount"));
    }

    @Test
    public void editsRowsWithTheirOwnRowNumbering() throws Exception
    {
        String id = newListView();
        // setCellValue takes the row index as sent (0 = first row), getCellValue counts from 1
        assertEquals("success", lv(id, "setCellValue", "rowNum", "1", "colName", "AMOUNT", "value", "3"));
        assertEquals("3.0", lv(id, "getCellValue", "rowNum", "2", "colName", "amount"));
        assertEquals("12.5", lv(id, "getCellValue", "rowNum", "1", "colName", "amount"));
        assertEquals("{\"sumresult\":15.5}", lv(id, "getSum", "colName", "amount"));
        assertEquals("success", lv(id, "setCellValue", "rowNum", "0", "colName", "day", "value", "20240305101112"));
        assertEquals("20240305101112", lv(id, "getCellValue", "rowNum", "1", "colName", "day"));

        // a new row carries each column's default
        assertEquals("success", lv(id, "appendRow"));
        assertEquals("3", lv(id, "getRowCount"));
        String added = lv(id, "getRowData", "rowNum", "3");
        assertTrue(added, added.contains("\"amount\":0") && added.contains("\"title\":\"\"") && added.contains("\"day\":null"));
        // its required amount 0 is empty only where the page shows zero as empty (a business error: no "true")
        assertEquals("true", lv(id, "checkRequired", "columnZeroDisplayAsEmptyInfo", "{\"amount\":false}"));
        assertTrue(!"true".equals(lv(id, "checkRequired", "columnZeroDisplayAsEmptyInfo", "{\"amount\":true}")));

        // synchViewData keys are row indexes as sent too
        assertEquals("true", lv(id, "synchViewData", "updaterows", "{\"2\":\"{\\\"title\\\":\\\"新\\\",\\\"amount\\\":\\\"8\\\"}\"}"));
        assertEquals("新", lv(id, "getCellValue", "rowNum", "3", "colName", "title"));
        assertEquals("8.0", lv(id, "getCellValue", "rowNum", "3", "colName", "amount"));

        // deleteRow counts from 1
        assertEquals("success", lv(id, "deleteRow", "rowNum", "1"));
        assertEquals("2", lv(id, "getRowCount"));
        assertTrue(lv(id, "getRowData", "rowNum", "1").contains("申请二"));
        assertEquals("success", lv(id, "clear"));
        assertEquals("0", lv(id, "getRowCount"));
    }

    @Test
    public void loadedRowsAndRepeatedKeys() throws Exception
    {
        String id = newListView();
        assertEquals("3", lv(id, "loadData", "jsonDataStr", "[{\"title\":\"a\",\"amount\":\"1\"},{\"title\":\"a\",\"amount\":\"2\"},{\"title\":\"b\"}]"));
        // first repeat, 1-based, earlier row first; rows before the start row are left out
        assertEquals("{\"msg\":\"值相等\",\"dstRowNum\":2,\"srcRowNum\":1}", lv(id, "checkRepeatedKeys", "colList", "title", "startRowNum", "1"));
        assertEquals("", lv(id, "checkRepeatedKeys", "colList", "title", "startRowNum", "2"));
        assertEquals("", lv(id, "checkRepeatedKeys", "colList", "title, amount", "startRowNum", "1"));

        // empty titles repeat unless empty rows are ignored; an empty number reads 0 and is compared
        assertEquals("2", lv(id, "loadData", "jsonDataStr", "[{\"title\":\"\"},{}]"));
        assertTrue(lv(id, "checkRepeatedKeys", "colList", "title", "startRowNum", "1").contains("\"dstRowNum\":2"));
        assertEquals("", lv(id, "checkRepeatedKeysIgnoreEmptyRows", "colList", "title", "startRowNum", "1"));
        assertTrue(lv(id, "checkRepeatedKeysIgnoreEmptyRows", "colList", "amount", "startRowNum", "1").contains("\"srcRowNum\":1"));

        // an empty jsonDataStr clears; a missing one, or a number column that is no number, is refused
        assertEquals("0", lv(id, "loadData", "jsonDataStr", ""));
        assertTrue(lv(id, "loadData").contains("jsonDataStr"));
        assertTrue(lv(id, "loadData", "jsonDataStr", "[{\"amount\":\"x\"}]").contains("不能转为Number类型"));
        assertEquals("0", lv(id, "getRowCount"));
    }

    @Test
    public void fillsFromDataAControllerParked() throws Exception
    {
        String id = newListView();
        // any controller parks its result with fillGrid (here an empty DataStore bound from the request)
        String parked = WebApp.post("lanePrompt.do", "method", "fillGrid", "typeList", "title:s").body;
        assertEquals("0", lv(id, "fillListviewData", "tagsessionid", parked, "tagdsname", "__pageablegridds"));
        assertEquals("0", lv(id, "getRowCount"));
        // a data set the parked result does not hold fills no rows
        assertEquals("success", lv(id, "appendRow"));
        assertEquals("0", lv(id, "fillListviewData", "tagsessionid", parked, "tagdsname", "other"));
        assertEquals("0", lv(id, "getRowCount"));
        assertTrue(lv(id, "fillListviewData", "tagsessionid", "nodata", "tagdsname", "__pageablegridds").contains("业务查询中间结果"));
    }

    @Test
    public void dropdownArrayCodeTakesAnEmptyLabel() throws Exception
    {
        MUIListDropdownTag tag = new MUIListDropdownTag();
        tag.setArrayCode("1:是,0:");
        assertEquals("{1=是, 0=}", tag.getDataSourceByArrayCode().toString());
    }
}
