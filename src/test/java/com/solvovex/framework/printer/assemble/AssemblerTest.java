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

/** J19 Excel-structured printing: a template and data to an .xls. */
public class AssemblerTest
{
	@Test
	public void templateAndDataGiveAnXlsHoldingTheData() throws Exception
	{
		File dir = Files.createTempDirectory("xlsprint").toFile();
		File model = new File(dir, "wage.xls");
		WritableWorkbook wb = Workbook.createWorkbook(model);
		WritableSheet s = wb.createSheet("wage", 0);
		s.addCell(new Label(0, 0, "$CONF{循环体={{3,3}};循环体行数=10}"));
		s.addCell(new Label(0, 1, "$V{title}"));
		s.addCell(new Label(0, 2, "$R{emp.name}"));
		s.addCell(new Label(1, 2, "$R{emp.amount}"));
		s.addCell(new Label(0, 3, "Total"));
		s.addCell(new Label(1, 3, "$S{sum($D{emp.amount})}"));
		wb.write();
		wb.close();

		DataStore ds = new DataStore();
		ds.setTypeList("name:s,amount:n");
		ds.addRow();
		ds.put(0, "name", "Alice");
		ds.put(0, "amount", 1250);
		ds.addRow();
		ds.put(1, "name", "Bob");
		ds.put(1, "amount", 980);
		PrintInfo info = new com.solvovex.framework.printer.data.PrintInfoFactory().buildEmptyInfo();
		info.putSingleValue("title", "Wage list");
		info.putDataStore("emp", ds);

		Assembler a = new Assembler();
		a.genXslFromData(model.getPath(), info);
		File out = new File(dir, a.getGenFileName());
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
	}
}
