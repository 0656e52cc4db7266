package com.solvovex.framework.taglib.sgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.WebApp;

/**
 * Grid data held in the session. The grid tag of the example page parks its GridDataSource; a controller parks a
 * DataStore with fillGrid; sGrid.do fills the grid from it and works over it.
 */
public class GridSessionIT
{
    private static final String COLUMNS_INFO = "[{\"name\":\"xm\",\"columnName\":\"xm\",\"type\":\"string\",\"dataType\":\"string\",\"mask\":\"\",\"length\":\"20\"},"
            + "{\"name\":\"je\",\"columnName\":\"je\",\"type\":\"number\",\"dataType\":\"number\",\"mask\":\"0.00\",\"length\":\"10\"}]";

    @BeforeClass
    public static void start() throws Exception
    {
        WebApp.start();
    }

    /** A fresh grid of the example page (columns xm string, je number, sfyx checkbox), filled from fillGrid's data. */
    private static String newGrid() throws Exception
    {
        WebApp.Reply page = WebApp.get("jsp/taglib/gridTreeExample.jsp?_width=1000&_height=600");
        Matcher m = Pattern.compile("gridSessionID\":\"([0-9a-f]+)").matcher(page.body);
        assertTrue(page.body, m.find());
        String grid = m.group(1);
        // any controller parks a DataStore with fillGrid; its type list binds from the request
        String parked = WebApp.post("lanePrompt.do", "method", "fillGrid", "typeList", "xm:s,je:n,sfyx:s").body;
        Base64.Encoder b64 = Base64.getEncoder();
        StringBuilder cols = new StringBuilder();
        for (String c : new String[] { "xm", "je", "sfyx" })
        {
            cols.append(cols.length() == 0 ? "" : ",").append(b64.encodeToString(c.getBytes(StandardCharsets.UTF_8)));
        }
        assertEquals("0", grid(grid, "fillSGridData", "tagdsname", "__pageablegridds", "tagsessionid", parked, "columnname",
                b64.encodeToString(cols.toString().getBytes(StandardCharsets.UTF_8))));
        return grid;
    }

    private static String grid(String grid, String method, String... nameValues) throws Exception
    {
        List<String> p = new ArrayList<>(Arrays.asList("method", method, "gridSessionid", grid));
        p.addAll(Arrays.asList(nameValues));
        return WebApp.post("sGrid.do", p.toArray(new String[0])).body.trim();
    }

    /** Appends rows and sets their cells (setCellValue takes the 0-based row index). */
    private static void rows(String grid, String[]... rows) throws Exception
    {
        for (String[] row : rows)
        {
            int index = Integer.parseInt(grid(grid, "getRowCount"));
            grid(grid, "appendRow");
            for (int c = 0; c < row.length; c += 2)
            {
                assertEquals("success", grid(grid, "setCellValue", "rowNum", "" + index, "colName", row[c], "value", row[c + 1]));
            }
        }
    }

    @Test
    public void gridFilledFromParkedDataIsEditedReadSortedFilteredCheckedAndExported() throws Exception
    {
        String g = newGrid();
        rows(g, new String[] { "xm", "张三", "je", "10.5" }, new String[] { "xm", "li", "je", "3" },
                new String[] { "xm", "wang", "je", "7", "sfyx", "1" });
        assertEquals("3", new JSONObject(grid(g, "virtualScrollView", "page", "1")).get("total").toString());
        assertEquals("张三", new JSONArray(grid(g, "getRowData", "rowNum", "1")).getJSONObject(0).getString("xm"));
        assertEquals("3.0", grid(g, "getCellValue", "rowNum", "2", "colName", "je"));
        assertEquals("20.5", grid(g, "getSum", "colName", "je"));
        assertEquals("3", grid(g, "findRow", "condition", "xm == wang"));
        assertEquals("success", grid(g, "insertRow", "rowNum", "1"));
        assertEquals("success", grid(g, "deleteRow", "rowNum", "1"));
        assertEquals("success", grid(g, "selectRow", "rowNum", "3"));
        assertEquals("[3]", grid(g, "getSelectedRows"));
        assertEquals("7.0", grid(g, "getSelectedSum", "colName", "je"));
        // sort and filter answer the key of the view they park; the grid follows them
        assertEquals(32, grid(g, "sort", "sortStr", "je:desc").length());
        assertEquals("张三", new JSONArray(grid(g, "getAllData")).getJSONObject(0).getString("xm"));
        grid(g, "setFilter", "filter", "je < 8");
        assertEquals("2", grid(g, "getRowCount"));
        grid(g, "removeFilter");
        assertEquals("3", grid(g, "getRowCount"));
        // sfyx is set on one row only
        assertEquals("true", grid(g, "addRequiredColumn", "columnName", "SFYX"));
        JSONObject required = new JSONObject(grid(g, "checkRequired", "scope", "all", "columnZeroDisplayAsEmptyInfo", "{}"));
        assertEquals(false, required.getBoolean("checkresult"));
        assertEquals("sfyx", required.getString("colname"));
        assertEquals(true, new JSONObject(grid(g, "checkRequired", "scope", "selected", "columnZeroDisplayAsEmptyInfo", "{}"))
                .getBoolean("checkresult"));
        assertEquals("", grid(g, "checkRepeatedKeys", "colList", "xm", "startRowNum", "1"));
        // export, header line then one line a row; removing the filter brought back the unsorted rows
        // in the platform charset (GBK)
        String txt = new String(WebApp.post("sGrid.do", "method", "exportGridData", "gridSessionid", g, "format", "txt",
                "gridSessionID", g, "exportCol", "xm,je", "columnsInfo", COLUMNS_INFO).bytes, "GBK");
        String[] lines = txt.split("\r\n");
        assertEquals(Arrays.asList("xm  je  ", "张三|10.50|", "li|3.00|", "wang|7.00|"), Arrays.asList(lines).subList(0, 4));
        // the current row's export without a current row writes nothing
        assertEquals("", grid(g, "exportGridData", "format", "txt", "scope", "currentrow", "gridSessionID", g, "exportCol", "xm,je",
                "columnsInfo", COLUMNS_INFO));
    }

    @Test
    public void missingGridOrParkedDataIsRefused() throws Exception
    {
        assertTrue(WebApp.post("sGrid.do", "method", "getRowCount").body.contains("不包含关键字【gridSessionid】"));
        assertTrue(grid("", "getRowCount").contains("的值为空"));
        assertTrue(grid("nogrid", "appendRow").contains("SESSION中不存在以【nogrid】为Key的Grid实例"));
        // paging a grid that is gone answers nothing
        assertEquals("", grid("nogrid", "virtualScrollView", "page", "1"));
        String g = newGrid();
        assertTrue(grid(g, "fillSGridData", "tagdsname", "__pageablegridds", "tagsessionid", "nodata", "columnname", "").contains(
                "SESSION中不存在KEY为【nodata】的业务查询中间结果"));
        assertTrue(grid(g, "exportGridData", "format", "doc", "gridSessionID", g, "exportCol", "xm", "columnsInfo", COLUMNS_INFO)
                .contains("不能导出格式为【doc】"));
    }

    @Test
    public void pagesClampToTheLastRow() throws Exception
    {
        String g = newGrid();
        int pageSize = 25;
        for (int i = 0; i < pageSize + 2; i++)
        {
            grid(g, "appendRow");
        }
        JSONObject page2 = new JSONObject(grid(g, "virtualScrollView", "page", "2"));
        assertEquals(pageSize + 2, page2.getInt("total"));
        assertEquals(2, page2.getJSONArray("rows").length());
        assertEquals(1, new JSONObject(grid(g, "virtualScrollView", "page", "3")).getJSONArray("rows").length());
        assertEquals("", grid(g, "virtualScrollView", "page", "0"));
        // rows edited on the client come back with the page request (0-based start row)
        grid(g, "virtualScrollView", "page", "1", "updateBeginRowIndex", "1", "updateRows",
                "[{\"xm\":\"a\",\"_row_selected\":\"true\"},{\"xm\":\"b\"}]");
        assertEquals("a", grid(g, "getCellValue", "rowNum", "2", "colName", "xm"));
        assertEquals("b", grid(g, "getCellValue", "rowNum", "3", "colName", "xm"));
        // synchrodata, like setCellValue, takes the 0-based row index
        assertEquals("success", grid(g, "synchrodata", "rowNum", "3", "changeData", "{\"xm\":\"c\"}"));
        assertEquals("c", grid(g, "getCellValue", "rowNum", "4", "colName", "xm"));
        assertEquals("0", grid(g, "getSelectedRowCount"));
    }

    @Test
    public void cellTypesAndValidationRules() throws Exception
    {
        String g = newGrid();
        rows(g, new String[] { "xm", "a", "sfyx", "1" }, new String[] {}, new String[] { "xm", "a", "sfyx", "1" });
        // a checkbox takes only 0, 1 or empty; an empty number cell is set to 0.0
        assertTrue(grid(g, "setCellValue", "rowNum", "0", "colName", "sfyx", "value", "2").contains("处理第【1】行，【sfyx】列，【2】数据时发生异常"));
        grid(g, "setCellValue", "rowNum", "1", "colName", "je", "value", "");
        assertEquals("0.0", grid(g, "getCellValue", "rowNum", "2", "colName", "je"));
        // repeated keys: the empty row 2 is skipped only by the IgnoreEmptyRows form
        assertEquals(3, new JSONObject(grid(g, "checkRepeatedKeys", "colList", "xm,sfyx", "startRowNum", "1")).getInt("dstRowNum"));
        grid(g, "setCellValue", "rowNum", "2", "colName", "xm", "value", "");
        grid(g, "setCellValue", "rowNum", "2", "colName", "sfyx", "value", "0");
        assertEquals(3, new JSONObject(grid(g, "checkRepeatedKeys", "colList", "xm", "startRowNum", "1")).getInt("dstRowNum"));
        assertEquals("", grid(g, "checkRepeatedKeysIgnoreEmptyRows", "colList", "xm", "startRowNum", "1"));
        // a required number column: zero counts as empty only where the page says so
        grid(g, "addRequiredColumn", "columnName", "je");
        assertEquals(true, new JSONObject(grid(g, "checkRequired", "scope", "all", "columnZeroDisplayAsEmptyInfo", "{\"je\":false}"))
                .getBoolean("checkresult"));
        assertEquals(1, new JSONObject(grid(g, "checkRequired", "scope", "all", "columnZeroDisplayAsEmptyInfo", "{\"je\":true}"))
                .getInt("rownum"));
        assertTrue(grid(g, "checkRequired", "scope", "none", "columnZeroDisplayAsEmptyInfo", "{}").contains("入参仅支持all、selected"));
        assertEquals("true", grid(g, "removeRequiredColumn", "columnName", "JE"));
        assertEquals(true, new JSONObject(grid(g, "checkRequired", "scope", "all", "columnZeroDisplayAsEmptyInfo", "{}"))
                .getBoolean("checkresult"));
    }

    @Test
    public void aSelectedRowsZeroCountsAsEmptyWhereThePageSaysSo() throws Exception
    {
        String g = newGrid();
        // an appended row's number cell holds 0 until it is set
        rows(g, new String[] { "xm", "a" });
        grid(g, "addRequiredColumn", "columnName", "je");
        assertEquals("success", grid(g, "selectRow", "rowNum", "1"));
        assertEquals(1, new JSONObject(grid(g, "checkRequired", "scope", "selected", "columnZeroDisplayAsEmptyInfo", "{\"je\":true}"))
                .getInt("rownum"));
    }

    @Test
    public void aParkedResultWithoutTheNamedRecordSetCountsNoRows() throws Exception
    {
        String g = newGrid();
        String parked = WebApp.post("lanePrompt.do", "method", "fillGrid", "typeList", "xm:s").body;
        assertEquals("0", grid(g, "fillSGridDataByFilter", "tagdsname", "nosuchds", "tagsessionid", parked));
    }
}
