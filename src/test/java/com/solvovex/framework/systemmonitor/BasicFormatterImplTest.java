/*
 * Checks formatSql output exactly: each clause keyword starts its own line with its items indented
 * four spaces, a subquery goes one level deeper, and quoted text and function arguments stay on
 * one line.
 */
package com.solvovex.framework.systemmonitor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BasicFormatterImplTest
{
    @Test
    public void clausesStartLinesAndQuotedTextStaysWhole()
    {
        String out = new BasicFormatterImpl().formatSql("select a, b from t where x = 'from  y' order by a");
        assertEquals("select\n    a,\n    b\nfrom\n    t\nwhere\n    x = 'from  y'\norder by\n    a", out);
    }

    @Test
    public void subQueryIsIndentedAndFunctionArgumentsStayOnOneLine()
    {
        String out = new BasicFormatterImpl().formatSql("select count(*) from (select max(a, b) from t)");
        assertEquals("select\n    count(*)\nfrom\n    (select\n        max(a, b)\n    from\n        t\n)", out);
    }
}
