/*
 * Creates a fresh PrintFormatGetter on every call, by reflection from the class name configured in
 * GlobalNames.PRINTFORMATCLASS.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;

/**
 * 获取模板类的工厂类
 * @see PrintFormatGetter
 *
 */
public class PrintFormatGetterFactory
{
	/**
	 * 获得模板类，按GlobalNames.PRINTFORMATCLASS中配置的类名实例化
	 */
	public static PrintFormatGetter getPrintFormatGetter() throws AppException
	{
		try
		{
			if(GlobalNames.PRINTFORMATCLASS==null||"".equals(GlobalNames.PRINTFORMATCLASS)){
				throw new AppException("没有配置获取打印格式的具体实现类！请配置【GlobalNames.PRINTFORMATCLASS】中的值！");
			}
			Class<PrintFormatGetter> printFormatGetterClass = (Class<PrintFormatGetter>) Class.forName(GlobalNames.PRINTFORMATCLASS);
			return printFormatGetterClass.newInstance();
		}catch(Exception e)
		{
			// The missing-name check, an unknown class, and a failed instantiation all surface as
			// AppException.
			throw new AppException(e);
		}
	}
}
