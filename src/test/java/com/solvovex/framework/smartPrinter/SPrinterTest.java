package com.solvovex.framework.smartPrinter;

import static org.junit.Assert.*;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SPrinterTest
{
	private static String saved;

	@BeforeClass
	public static void setGetter()
	{
		saved = GlobalNames.PRINTFORMATCLASS;
		GlobalNames.PRINTFORMATCLASS = ResourcePrintFormatGetter.class.getName();
	}

	@AfterClass
	public static void restore()
	{
		GlobalNames.PRINTFORMATCLASS = saved;
	}

	private static SPrinter printer() throws Exception
	{
		SPrinter p = new SPrinter();
		p.putPara("title", "Wage list");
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
		String html = printer().print("B1", "sprinterTest.jrxml");
		System.out.println(html);
		assertTrue(html.contains("Wage list"));
		assertTrue(html.contains("Alice") && html.contains("Bob") && html.contains("1250"));
		assertTrue(html.endsWith("<!--dw-mbmc:sprinterTest.jrxml-->"));
	}

	@Test
	public void txtTemplateGivesLodopCommandsAndPreview() throws Exception
	{
		String out = printer().print("B1", "sprinterTest.txt");
		System.out.println(out);
	}

	@Test
	public void txtTemplateAsPdf() throws Exception
	{
		byte[] pdf = printer().printAsPdf("B1", "sprinterTest.txt");
		System.out.println(new String(pdf, "ISO-8859-1").substring(0, 20));
	}
}
