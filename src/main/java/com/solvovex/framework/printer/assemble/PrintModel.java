/*
 * Pairs an Excel template's parsed ExcelSheet with the file name it came from; the private
 * constructor means instances come only from the static factories.
 */
package com.solvovex.framework.printer.assemble;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

public class PrintModel 
{
	private ExcelSheet sheet;
	private String modelName=null;
	
	private PrintModel()
	{
		this.sheet=null;
	}
	
	private void setModelName(String modelName)
	{
		this.modelName=modelName;
	}	
	private void setSheet(ExcelSheet sheet)
	{
		this.sheet=sheet;
	}	
	

	public String getModelName() 
	{
		return modelName;
	}
	

	public ExcelSheet getSheet()
	{
		
		return sheet;
	}
	
	/**
	 * The file name doubles as the model name, and a checked failure while reading the default
	 * sheet propagates as PrinterAssembleException.
	 */
	public static PrintModel getPrintModelFromExcelFile(String fileName) throws PrinterAssembleException
	{
		PrintModel model=new PrintModel();
		model.setModelName(fileName);
		model.setSheet(ExcelSheet.readDefaultSheetFromFile(fileName));
		return model;
	}

	
	
	public static PrintModel getPrintModelFromBytes(
			byte[] excelFileBytes)
	{
		return null;
	}
	

	
	
}
