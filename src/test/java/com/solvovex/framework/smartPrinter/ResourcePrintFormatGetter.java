package com.solvovex.framework.smartPrinter;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Test-side PrintFormatGetter (the application supplies its own through GlobalNames.PRINTFORMATCLASS):
 * the template name is the print-format name, templates are class path resources beside this class,
 * .jrxml is a Jasper template (01) and .txt a txt template (02).
 */
public class ResourcePrintFormatGetter extends PrintFormatGetter
{
	public String getMbmc(String dylx, String defaultName)
	{
		return defaultName;
	}

	public InputStream getFormat(String mbmc)
	{
		return ResourcePrintFormatGetter.class.getResourceAsStream(mbmc);
	}

	public String getFormatType(String mbmc)
	{
		return mbmc.endsWith(".jrxml") ? "01" : mbmc.endsWith(".txt") ? "02" : "";
	}

	public HashMap<String, Object> getPicture(String mbmc)
	{
		return new HashMap<String, Object>();
	}
}
