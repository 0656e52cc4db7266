/*
 * Static entry point to one optional PrintCustomInterface implementation kept in a static field.
 * When none is set, getCustomPrintFile returns the model name unchanged, getPrintConfigInfo and
 * getPrinterPara return null, and saveModel does nothing. The instance setter writes the static
 * field, so it affects every caller.
 */
package com.solvovex.framework.custom;

import com.solvovex.framework.dwPrint.PrintConfigInfo;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

/**
 * @print逻辑定制接口 调用 PrintCustomHandler.funcName(参数);
 * @Package com.solvovex.framework.custom
 */

public class PrintCustomHandler {

	public static PrintCustomInterface printCustomInterface = null;

	/**
	 * Without an implementation the name passes through: ("A", "report") returns "report", and
	 * jgbh is ignored.
	 */
	public static String getCustomPrintFile(String jgbh, String ModelName) throws AppException {
		if (printCustomInterface == null)
			return ModelName;
		return printCustomInterface.getCustomPrintFile(jgbh, ModelName);
	}

	public static PrintConfigInfo getPrintConfigInfo(String jgbh, String modelName) throws Exception {
		if (printCustomInterface == null)
			return null;
		return printCustomInterface.getPrintConfigInfo(jgbh, modelName);
	}

	public static void saveModel(DataObject para) throws AppException {
		if (printCustomInterface != null)
			printCustomInterface.saveModel(para);
	}

	public static DataObject getPrinterPara(DataObject para) throws Exception {
		if (printCustomInterface == null)
			return null;
		return printCustomInterface.getPrinterPara(para);
	}

	/*********************************** get,set **************************************************/
	public PrintCustomInterface getPrintCustomInterface() {
		return printCustomInterface;
	}

	/**
	 * Replaces the shared implementation for all callers of the static methods.
	 */
	public void setPrintCustomInterface(PrintCustomInterface printCustomInterface) {
		PrintCustomHandler.printCustomInterface = printCustomInterface;
	}

}
