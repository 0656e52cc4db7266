package com.solvovex.framework.dwPrint.absoultePrint;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;

/** Placing a txt print result by line and column: Chinese text takes two columns, ~chpg opens a page, ~ht/~zt set the font. */
public class AbsolutePositionPrintTest
{
	@Test
	public void columnsCountChineseTwiceAndCommandsSitWhereTheyStand() throws Exception
	{
		AbsolutePositionPrint p = new AbsolutePositionPrint("姓名 A#BarCode{\"value\":\"X12\"}~n  b~n~chpg~nnext~n~chpg");
		String lodop = p.genLodopCommand();
		// "姓名 A" is 6 columns wide, so the bar code starts at column 6 (20 + 6 * 6 = 56)
		assertTrue(lodop, lodop.contains("ADD_PRINT_TEXT(20,20,36,15,\"姓名 A\")"));
		// the grid print's table-line characters take two columns too, as SGridController counts them
		assertTrue(new AbsolutePositionPrint("┌─┐").genLodopCommand().contains("ADD_PRINT_TEXT(20,20,36,15,\"┌─┐\")"));
		assertTrue(lodop, lodop.contains("ADD_PRINT_BARCODE(20,56,160,30,\"128Auto\",\"X12\")"));
		// leading spaces move the text, not blank it out
		assertTrue(lodop, lodop.contains("ADD_PRINT_TEXT(35,32,6,15,\"b\")"));
		// the page after ~chpg starts again at the top; the trailing ~chpg opens no third page
		assertTrue(lodop, lodop.contains("NEWPAGE();this.LODOP.ADD_PRINT_TEXT(20,20,24,15,\"next\")"));
		assertEquals(1, lodop.split("NEWPAGE", -1).length - 1);
		assertEquals(2, new PdfReader(p.genPdfByteArray("")).getNumberOfPages());
		assertEquals(2, p.genPreviewHTML().split("dw-sprinter-page", -1).length - 1);
	}

	@Test
	public void fontLinesSetTheFontOfTheLinesAfterThemAndTakeNoLine() throws Exception
	{
		// ~ht16: 黑体 16 pt, so columns and the line are 16/9 as wide and high; ~zt00: the default font again
		String lodop = new AbsolutePositionPrint("~ht16 ~n  T~n~zt00 ~nb").genLodopCommand();
		assertTrue(lodop, lodop.contains("ADD_PRINT_TEXT(20,41,10,26,\"T\");this.LODOP.SET_PRINT_STYLEA(0,\"FontName\",\"黑体\");"
				+ "this.LODOP.SET_PRINT_STYLEA(0,\"FontSize\",16);"));
		assertTrue(lodop, lodop.endsWith("ADD_PRINT_TEXT(46,20,6,15,\"b\");"));
	}

	@Test(expected = com.solvovex.framework.exception.AppException.class)
	public void aCommandWithBadParametersIsRefused() throws Exception
	{
		new AbsolutePositionPrint("#QRCode{value:}");
	}
}
