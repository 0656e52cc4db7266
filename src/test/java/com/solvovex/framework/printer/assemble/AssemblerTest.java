package com.solvovex.framework.printer.assemble;

import static org.junit.Assert.*;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.util.DataStore;

import java.io.File;
import java.nio.file.Files;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;

/** Excel-structured printing: a template and data to an .xls. */
public class AssemblerTest
{
	private static DataStore wages(int rows) throws Exception
	{
		DataStore ds = new DataStore();
		ds.setTypeList("name:s,amount:n");
		String[] names = { "Alice", "Bob", "Carol" };
		int[] amounts = { 1250, 980, 100 };
		for (int i = 0; i < rows; i++)
		{
			ds.addRow();
			ds.put(i, "name", names[i]);
			ds.put(i, "amount", amounts[i]);
		}
		return ds;
	}

	/** Writes a template whose first cell holds conf, then the given cells (column, row, content). */
	private static File template(String conf, String... cells) throws Exception
	{
		File model = new File(Files.createTempDirectory("xlsprint").toFile(), "wage.xls");
		WritableWorkbook wb = Workbook.createWorkbook(model);
		WritableSheet s = wb.createSheet("wage", 0);
		s.addCell(new Label(0, 0, conf));
		for (int i = 0; i < cells.length; i += 3)
			s.addCell(new Label(Integer.parseInt(cells[i]), Integer.parseInt(cells[i + 1]), cells[i + 2]));
		wb.write();
		wb.close();
		return model;
	}

	@Test
	public void templateAndDataGiveAnXlsHoldingTheData() throws Exception
	{
		File model = template("$CONF{循环体={{3,3}};循环体行数=10}",
				"0", "1", "$V{title}", "1", "1", "$R{dept.name}", "0", "2", "$R{emp.name}", "1", "2", "$R{emp.amount}",
				"0", "3", "Total", "1", "3", "$S{sum($D{emp.amount})}");
		PrintInfo info = new com.solvovex.framework.printer.data.PrintInfoFactory().buildEmptyInfo();
		info.putSingleValue("title", "Wage list");
		info.putDataStore("emp", wages(2));

		Assembler a = new Assembler();
		a.genXslFromData(model.getPath(), info);
		File out = new File(model.getParentFile(), a.getGenFileName());
		assertTrue(out.exists());
		Sheet first = Workbook.getWorkbook(out).getSheet(0);
		assertEquals("Wage list", first.getCell(0, 0).getContents());
		// the loop body is printed once per data row, then the rows after it
		assertEquals(4, first.getRows());
		// each printed loop row holds its own data row's values
		assertEquals("Alice", first.getCell(0, 1).getContents());
		assertEquals("1250", first.getCell(1, 1).getContents());
		assertEquals("Bob", first.getCell(0, 2).getContents());
		assertEquals("980", first.getCell(1, 2).getContents());
		assertEquals("Total", first.getCell(0, 3).getContents());
		assertEquals("2230.0", first.getCell(1, 3).getContents());
		// a data set the print info lacks prints empty and is reported
		assertEquals("", first.getCell(1, 0).getContents());
		assertTrue(a.getPmodel().getSheet().getAsmErrSet().toString().contains("dept"));
	}

	@Test
	public void forcedPagingPrintsEachPageItsOwnRowsAndPageSum() throws Exception
	{
		File model = template("$CONF{循环体={{3,3}};循环体行数=2;强制分页=true}",
				"0", "1", "Wages", "0", "2", "$R{emp.name}", "1", "2", "$R{emp.amount}",
				"0", "3", "Page total", "1", "3", "$S{sum($P{emp.amount})}");
		PrintInfo info = new com.solvovex.framework.printer.data.PrintInfoFactory().buildEmptyInfo();
		info.putDataStore("emp", wages(3));
		Assembler a = new Assembler();
		a.genXslFromData(model.getPath(), info);
		Sheet first = Workbook.getWorkbook(new File(model.getParentFile(), a.getGenFileName())).getSheet(0);
		// two pages of four rows: heading, two loop lines, page total
		assertEquals(8, first.getRows());
		assertEquals("Bob", first.getCell(0, 2).getContents());
		assertEquals("2230.0", first.getCell(1, 3).getContents());
		assertEquals("Wages", first.getCell(0, 4).getContents());
		assertEquals("Carol", first.getCell(0, 5).getContents());
		// the page's spare line past the data is empty
		assertEquals("", first.getCell(0, 6).getContents());
		assertEquals("100.0", first.getCell(1, 7).getContents());
	}
}
