/*
 * Hooks for customising print file names, print configuration, model saving and printer
 * parameters, called only through PrintCustomHandler once an implementation is set.
 */
package com.solvovex.framework.custom;

import com.solvovex.framework.dwPrint.PrintConfigInfo;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

/**
 * @print逻辑定制接口
 * @Package com.solvovex.framework.custom
 */

public interface PrintCustomInterface {
	
	/**
	 * Its result replaces the default, which returns ModelName unchanged.
	 */
	public String getCustomPrintFile(String jgbh, String ModelName) throws AppException;
	
	public PrintConfigInfo getPrintConfigInfo(String jgbh, String modelName) throws Exception;
	
	public void saveModel(DataObject para) throws AppException;
	
	public DataObject getPrinterPara(DataObject para) throws Exception;
}
