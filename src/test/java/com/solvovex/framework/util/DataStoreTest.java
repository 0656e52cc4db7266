/*
 * Builds small DataStores in memory and checks DataStore's find, filter, sort and typed reads.
 * Around these it checks QuickDataStore, DataObject's case-insensitive keys, DataStoreUtil.join,
 * export to and import from a string, and combining a store with itself. It also checks
 * DataStoreStatement's in and contains operators and the reading of date columns from XML.
 * people() supplies three rows with a string NAME, a BigDecimal age and a Date born. Each test
 * builds its own copy, so one test's filter or sort never reaches another.
 */
package com.solvovex.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The row rules every controller and business object rests on: find, filter, sort, and typed reads.
 */
public class DataStoreTest
{
    private static DataStore people() throws Exception
    {
        DataStore ds = new DataStore();
        String[][] rows = { { "wang", "30", "2024-01-02" }, { "li", "25", "2023-05-06" }, { "zhang", "41", "2022-07-08" } };
        for (int i = 0; i < rows.length; i++)
        {
            // NAME is stored in capitals while the tests read name, so every read below relies on
            // case-insensitive column lookup.
            ds.put(i, "NAME", rows[i][0]);
            ds.put(i, "age", new java.math.BigDecimal(rows[i][1]));
            ds.put(i, "born", DateUtil.stringToDate(rows[i][2], "yyyy-MM-dd"));
        }
        return ds;
    }

    @Test
    public void findsRowsByConditionsWithLowerCaseColumns() throws Exception
    {
        DataStore ds = people();
        assertEquals(3, ds.rowCount());
        // Row numbers start at 0, and -1 means no row matches.
        assertEquals(1, ds.find("name == li"));
        assertEquals(-1, ds.find("name == zhao"));
        // Only zhang is both over 30 and like zh, at row 2.
        assertEquals(2, ds.find("age > 30 and name like zh"));
        // wang at 30 and zhang at 41 meet >= 30, giving 2 rows.
        assertEquals(2, ds.findAll("age >= 30").rowCount());
        // filter removes rows in place: zhang at 41 drops, leaving 2.
        ds.filter("age < 40");
        assertEquals(2, ds.rowCount());
    }

    @Test
    public void sortsAndReadsTypedValues() throws Exception
    {
        DataStore ds = people();
        // Ascending by age gives li 25, wang 30, zhang 41.
        ds.sort("age");
        assertEquals("li", ds.getString(0, "name"));
        // Descending by born puts wang's 2024 date first, so row 0 is wang, aged 30.
        ds.sortdesc("born");
        assertEquals("wang", ds.getString(0, "name"));
        assertEquals(30, ds.getInt(0, "age"));
        assertEquals("2024-01-02", ds.getDateToString(0, "born", "yyyy-MM-dd"));
        // Ascending by name gives li, wang, zhang, so zhang is last, at row 2.
        ds.multiSort("name:asc");
        assertEquals("zhang", ds.getString(2, "name"));
    }

    @Test
    public void quickStoreSortedDescendingFindsItsRows() throws Exception
    {
        QuickDataStore qds = new QuickDataStore(people());
        // Descending names give zhang, wang, li, and findRowNumber answers positions in that
        // sorted order.
        qds.sort("name", QuickDataStore.SORT_ORDER_DES);
        assertEquals(0, qds.findRowNumber("name == zhang"));
        assertEquals(2, qds.findRowNumber("name == li"));
    }

    @Test
    public void columnsAndKeysAreFoundWhateverTheirCaseAndMissingOnesReadAsNull() throws Exception
    {
        DataStore ds = people();
        assertEquals("wang", ds.getString(0, "Name"));
        assertEquals(null, ds.getString(0, "nosuch"));
        DataObject vdo = new DataObject();
        vdo.put("nodeKey", "k1");
        // The key differs from nodeKey only in case, so it replaces the value but keeps the first
        // spelling, as toJSON shows.
        vdo.put("NODEKEY", "k2");
        assertEquals("k2", vdo.getString("nodekey"));
        assertTrue(vdo.containsKey("NodeKey"));
        assertEquals("{\"nodeKey\":\"k2\"}", vdo.toJSON());
        assertEquals(null, vdo.getString("nosuch"));
        // With a default given, a missing key yields the default instead of null.
        assertEquals("x", vdo.getString("nosuch", "x"));
    }

    @Test
    public void joinGivesEachSourceRowItsMatchEvenWithRepeatedKeys() throws Exception
    {
        DataStore src = new DataStore();
        String[][] rows = { { "1", "a" }, { "1", "b" }, { "2", "c" } };
        for (int i = 0; i < rows.length; i++)
        {
            src.put(i, "k", rows[i][0]);
            src.put(i, "name", rows[i][1]);
        }
        DataStore dst = new DataStore();
        dst.put(0, "k", "1");
        dst.put(0, "v", "x");
        dst.put(1, "k", "3");
        dst.put(1, "v", "z");
        // join copies v from dst into each src row whose k matches: both rows with k 1 get x, and
        // k 2 finds no match, so its v stays null.
        DataStoreUtil.join(src, dst, "k");
        assertEquals("x", src.getString(src.find("name == a"), "v"));
        assertEquals("x", src.getString(src.find("name == b"), "v"));
        assertEquals(null, src.getString(src.find("name == c"), "v"));
    }

    @Test
    public void longNumbersSurviveExportAndImport() throws Exception
    {
        DataStore ds = new DataStore();
        // 17 digits, more than a double holds exactly; the round trip must return the same digits.
        ds.put(0, "id", new java.math.BigDecimal("12345678901234567"));
        DataStore back = new DataStore();
        back.impFromString(ds.expToString());
        assertEquals("12345678901234567", back.getString(0, "id"));
    }

    @Test
    public void anEmptyLastRowOfAOneColumnStoreSurvivesExportAndImport() throws Exception
    {
        DataStore ds = new DataStore();
        ds.put(0, "name", "a");
        // The last row holds only an empty string, and the round trip must still keep that row.
        ds.put(1, "name", "");
        DataStore back = new DataStore();
        back.impFromString(ds.expToString());
        assertEquals(2, back.rowCount());
        assertEquals("", back.getString(1, "name"));
    }

    @Test
    public void combiningAStoreWithItselfDoublesItsRows() throws Exception
    {
        DataStore ds = people();
        // The three rows are appended after themselves, so row 3 is wang again.
        ds.combineDatastore(ds);
        assertEquals(6, ds.rowCount());
        assertEquals("wang", ds.getString(3, "name"));
    }

    @Test
    public void inMatchesWholeListItemsOnlyAndANullIsInNoList() throws Exception
    {
        DataStore ds = new DataStore();
        ds.put(0, "k", 1);
        ds.put(1, "k", 10);
        ds.put(2, "k", null);
        com.solvovex.framework.dql.DataStoreStatement st = new com.solvovex.framework.dql.DataStoreStatement();
        st.setResultSet(ds);
        st.setLogicExpress("k in ?");
        // The list is split into whole items, so 1 does not match although its text is part of 10,
        // and the null row is in no list.
        st.setString(1, "10, 20");
        DataStore found = st.queryResult();
        assertEquals(1, found.rowCount());
        assertEquals(10, found.getInt(0, "k"));
        // contains matches on text, so 0 is found only in 10; the null row does not match.
        st.setLogicExpress("k contains ?");
        st.setString(1, "0");
        assertEquals(1, st.queryResult().rowCount());
    }

    @Test
    public void xmlDateColumnsKeepTheNoonHour() throws Exception
    {
        // dateColNames marks t as a date column; 12:30:00 must come back with hour 12.
        DataObject vdo = XMLUtil.xmlStringToDataObject("<p><d k=\"ds\" dateColNames=\"t\"><r t=\"20240102123000\"/></d></p>");
        assertEquals("20240102123000", vdo.getDataStore("ds").getDateToString(0, "t", "yyyyMMddHHmmss"));
    }
}
