/*
 * Tests RoundCellElement, which takes the number and optional scale from functionPara.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundCellElementTest
{
    private String round(String para)
    {
        RoundCellElement e = new RoundCellElement();
        e.functionPara = para;
        return e.getFunctionResult(null);
    }

    @Test
    public void roundsHalfUpToTheGivenScaleOrToAWholeNumber()
    {
        assertEquals("2.35", round("2.345,2"));
        assertEquals("3", round("2.5"));
        // Halves round away from zero, and surrounding spaces are ignored.
        assertEquals("-3", round(" -2.5 "));
    }
}
