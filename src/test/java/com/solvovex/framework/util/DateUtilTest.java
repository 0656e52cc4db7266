package com.solvovex.framework.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/**
 * The database's masks that callers pass (CXSendNewsTool's "yyyy-mm-dd hh24:mi:ss", IPayWSO's "min", the
 * minute of the hour); masks in Java's letters keep their meaning.
 */
public class DateUtilTest
{
    @Test
    public void databaseMasksAndJavaMasks() throws Exception
    {
        Date d = DateUtil.stringToDate("2026-12-17 05:07:25", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2026-12-17 05:07:25", DateUtil.dateToString(d, "yyyy-mm-dd hh24:mi:ss"));
        assertEquals("07", DateUtil.dateToString(d, "min"));
        assertEquals("20261217 050725", DateUtil.dateToString(d, "yyyyMMdd HHmmss"));
    }
}
