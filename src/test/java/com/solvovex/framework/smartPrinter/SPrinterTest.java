/*
 * Prints templates with SPrinter against the test database. setGetter makes
 * ResourcePrintFormatGetter the format source, so templates load from the class path beside the
 * tests, and writes the row that gives the txt template its zlbbh and zx/zy values; restore undoes
 * both. printer() builds the shared input, a title parameter and a two-row DataStore. The tests
 * print it as Jasper HTML, as Lodop commands with a preview, as PDF and through raw txt models,
 * and check the refusals for a bad type, a missing template and misordered sections.
 */
package com.solvovex.framework.smartPrinter;

import static org.junit.Assert.*;

import com.solvovex.Db;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.sql.Connection;
import java.sql.Statement;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Smart printer: Jasper and txt templates filled with parameters and a DataStore. */
public class SPrinterTest
{
	private static String saved;

	@BeforeClass
	public static void setGetter() throws Exception
	{
		saved = GlobalNames.PRINTFORMATCLASS;
		GlobalNames.PRINTFORMATCLASS = ResourcePrintFormatGetter.class.getName();
		new DatabaseSessionUtil().setDataSource(Db.dataSource());
		try (Connection c = Db.connect(); Statement s = c.createStatement())
		{
			// Any row left by an earlier run is removed first so the insert doesn't add a second
			// one.
			s.executeUpdate("delete from sep.printingtemplate where mbmc = 'sprinterTest.txt'");
			s.executeUpdate("insert into sep.printingtemplate (mbmc, dylx, zlbbh, zx, zy) values ('sprinterTest.txt', 'T', 'Z1', 300, 400)");
		}
	}

	@AfterClass
	public static void restore() throws Exception
	{
		GlobalNames.PRINTFORMATCLASS = saved;
		try (Connection c = Db.connect(); Statement s = c.createStatement())
		{
			s.executeUpdate("delete from sep.printingtemplate where mbmc = 'sprinterTest.txt'");
		}
	}

	private static SPrinter printer() throws Exception
	{
		SPrinter p = new SPrinter();
		p.putPara("title", "Wages");
		DataStore ds = new DataStore();
		ds.setTypeList("name:s,amount:n");
		ds.addRow();
		ds.put(0, "name", "Alice");
		ds.put(0, "amount", 1250);
		ds.addRow();
		ds.put(1, "name", "Bob");
		ds.put(1, "amount", 980);
		p.putPara("ds", ds);
		return p;
	}

	@Test
	public void jasperTemplateIsFilledAndExportedAsHtml() throws Exception
	{
		SPrinter p = printer();
		// A mixed Latin and Chinese title, so a charset mismatch between writing and reading the
		// export would show.
		p.putPara("title", "Wages 工资");
		String html = p.print("B1", "sprinterTest.jrxml");
		// the export is read back in the charset it was written in
		assertTrue(html, html.contains("Wages 工资"));
		assertTrue(html.contains("Alice") && html.contains("Bob") && html.contains("1250"));
		assertTrue(html.endsWith("<!--dw-mbmc:sprinterTest.jrxml-->"));
	}

	@Test
	public void txtTemplateGivesLodopCommandsAndAPreviewTheBrowserGetsApart() throws Exception
	{
		String out = printer().print("B1", "sprinterTest.txt");
		JSONObject o = new JSONObject(SPrinterUtil.convert_DataToBePrinted_To_DataToBeTransferredToBrowser(out));
		assertEquals("sprinterTest.txt", o.getString("mbmc"));
		String lodop = o.getString("lodop");
		// The template's title line comes out as an ADD_PRINT_TEXT call with position, size and
		// the text TITLE Wages.
		assertTrue(lodop, lodop.contains("ADD_PRINT_TEXT(20,20,66,15,\"TITLE Wages\")"));
		// Numeric amounts are printed with two decimals and padded to the column width: 1250
		// becomes 1250.00.
		assertTrue(lodop, lodop.contains("\"Alice          1250.00\""));
		assertFalse(lodop.contains("NEWPAGE"));
		String html = o.getString("html");
		assertTrue(html, html.contains(">Bob            980.00</span>") && !html.contains("LODOP"));
	}

	@Test
	public void txtTemplateAsPdfHoldsTheDataAndTheSealPositionOfItsTemplate() throws Exception
	{
		PdfReader reader = new PdfReader(printer().printAsPdf("B1", "sprinterTest.txt"));
		assertEquals(1, reader.getNumberOfPages());
		// each character is placed on its own, so the extracted text has gaps
		String text = new PdfTextExtractor(reader).getTextFromPage(1).replace(" ", "");
		assertTrue(text, text.contains("Alice1250.00") && text.contains("Bob980.00") && text.contains("TITLEWages"));
		// The PDF info entry dw-points carries the zlbbh written by setGetter and a JGPOINT entry.
		String points = (String) reader.getInfo().get("dw-points");
		assertTrue(points, points.contains("\"zlbbh\":\"Z1\"") && points.contains("JGPOINT"));
	}

	@Test
	public void wrongTemplateTypeAndMissingTemplateAreRefused() throws Exception
	{
		// ResourcePrintFormatGetter gives the empty type for .doc, so the printer refuses with the
		// list of allowed types.
		try
		{
			printer().print("B1", "sprinterTest.doc");
			fail();
		} catch (AppException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("01:jasper模板; 02:txt模板"));
		}
		try
		{
			// getResourceAsStream yields null for a resource that isn't there, which ends in the
			// not-found refusal.
			printer().print("B1", "missing.txt");
			fail();
		} catch (AppException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("未找到相应的打印格式"));
		}
	}

	@Test
	public void rawTxtTemplateWithItsSectionsOutOfOrderIsRefused() throws Exception
	{
		// A raw model holds header, body and tail, closed by #eoh, #eob and #eot in that order,
		// then three setting lines; the body line @name prints each row's name.
		assertTrue(printer().printWithTxtModel("HEAD\n#eoh\n@name\n#eob\nEND\n#eot\nc1\n60\nc3\n", true, true).contains("\"Bob\""));
		try
		{
			printer().printWithTxtModel("HEAD\n#eob\n@name\n#eoh\n#eot\n", true, true);
			fail();
		} catch (AppException e)
		{
			// The order error is carried by the exception's cause, not by its own message.
			assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains("关键字顺序错误"));
		}
	}

	@Test
	public void groupLineOnHeadHoldsTheSumOfTheRowsBelowIt() throws Exception
	{
		SPrinter p = new SPrinter();
		DataStore ds = new DataStore();
		ds.setTypeList("dept:s,name:s,amount:n,pagetotal:s");
		for (int i = 0; i < 2; i++)
		{
			ds.addRow();
			ds.put(i, "dept", "A");
			ds.put(i, "name", i == 0 ? "Alice" : "Amy");
			ds.put(i, "amount", 10 * (i + 1));
			ds.put(i, "pagetotal", "1");
		}
		p.putDataStore(ds);
		// The settings line groups rows by dept and puts a group line above them with the sum of
		// amount: 10 + 20 gives 30.00 on the line for A, while each row keeps its own amount.
		String out = p.printWithTxtModel("HEAD\n#eoh\n@dept  @name      &amount\n#eob\nEND\n#eot\ngroupKey=dept;groupLineOnHead=true;columnsOnGroupLine=amount\n60\nc3\n", true, true);
		assertTrue(out, out.contains(">A                   30.00</span>") && out.contains(">A      Alice        10.00</span>"));
	}

	@Test
	public void dateColumnWithoutMaskIsPrintedInTheDefaultMask() throws Exception
	{
		SPrinter p = new SPrinter();
		DataStore ds = new DataStore();
		ds.setTypeList("name:s,born:d");
		ds.addRow();
		ds.put(0, "name", "Alice");
		ds.put(0, "born", new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2020-03-01"));
		p.putDataStore(ds);
		String out = p.printWithTxtModel("HEAD\n#eoh\n@name  @born      /\n#eob\nEND\n#eot\nc1\n60\nc3\n", true, true);
		// With no mask in the template, the date comes out with dots between year, month and day.
		assertTrue(out, out.contains(">Alice  2020.03.01 /</span>"));
	}
}
