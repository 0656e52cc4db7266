/*
 * Builds an et print config whose template bytes are written under a temporary directory that
 * serves as the servlet context root. It loads the config into a PrintFactory and prints a
 * PrintDataInfo holding one single value and a one-row DataStore. The et path forwards to its
 * print page, with the config placed in the model as printer and its print data holding the XML.
 * The same config switched to pdf goes to the error page instead, with the exception put on the
 * request.
 */
package com.solvovex.framework.dwPrint;

import static org.junit.Assert.*;

import com.solvovex.framework.util.DataStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.ModelAndView;

/** et printing: PrintFactory writes the template beside the app and forwards the data as EtCell XML. */
public class PrintFactoryTest
{
	@Test
	public void etPrintForwardsToThePrintPageWithTheDataAsXml() throws Exception
	{
		// A fresh temporary directory as the context root lets the test check where the template
		// file lands.
		File root = Files.createTempDirectory("etprint").toFile();
		MockHttpServletRequest request = new MockHttpServletRequest(new MockServletContext(root.toURI().toString()));
		PrintConfigInfo config = new PrintConfigInfo();
		config.setPrintStyle("et");
		config.setFilePath("ccj");
		config.setFileName("wage.cll");
		config.setFileContent("template".getBytes("UTF-8"));
		DataStore ds = new DataStore();
		ds.setTypeList("name:s");
		ds.addRow();
		// The < in this value checks that the XML escapes it as &lt;.
		ds.put(0, "name", "A<B");
		PrintDataInfo info = new PrintDataInfo("wage");
		info.putDataStore("emp", ds);
		info.putSingleValue("title", "Wages");
		PrintFactory factory = new PrintFactory();
		factory.loadPrintConfigInfo(config);
		ModelAndView mv = factory.printPage(request, "B1", info);
		// printPage puts the config in the model as printer, and getPrintData on it returns the
		// generated XML.
		assertEquals("jsp/print/et/printPage.jsp", mv.getViewName());
		String xml = ((PrintConfigInfo) mv.getModel().get("printer")).getPrintData();
		assertTrue(xml, xml.contains("<ALIASDATA><title>Wages</title></ALIASDATA><ROWDATA><ROW><name>A&lt;B</name></ROW></ROWDATA>"));
		// The template is written to the file path joined with the file name, under the context
		// root: ccj/wage.cll.
		assertTrue(new File(root, "ccj/wage.cll").exists());

		config.setPrintStyle("pdf");
		PrintFactory other = new PrintFactory();
		other.loadPrintConfigInfo(config);
		// x.jsp is passed as the extra argument, yet the view is still the error page.
		mv = other.printPage(request, "B1", info, "x.jsp");
		// an unknown style is refused while the data is loaded
		assertEquals("/jsp/print/et/errorPage.jsp", mv.getViewName());
		// The exception's text, read from the request attribute, carries the unsupported-style
		// message.
		assertTrue(String.valueOf(request.getAttribute("exception")).contains("系统暂不支持该类型的打印"));
	}
}
