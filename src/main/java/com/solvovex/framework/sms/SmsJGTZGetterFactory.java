package com.solvovex.framework.sms;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;

public class SmsJGTZGetterFactory {
	/**
	 * One shared instance, built once in the static block.
	 */
	private static SmsJGTZGetterInterface bmgetter;
	static{
		initSmsGetterInstance();
	}
	public static SmsJGTZGetterInterface getInstance() throws AppException{
		// A failed static load left this null, so loading is retried here. If it is still
		// null, an exception is thrown.
		if(bmgetter==null){
			initSmsGetterInstance();
		}
		if(bmgetter==null){
			throw new AppException("SMSJGTZCLASS类【" + GlobalNames.SMSJGTZCLASS + "】实例创建失败，请检查！");
		}
		return bmgetter;
	}
	private static void initSmsGetterInstance(){
		try
		{
			String smsgetterpath = GlobalNames.SMSJGTZCLASS;
			if(smsgetterpath==null||"".equals(smsgetterpath)){
				throw new Exception("SMSJGTZCLASS类路径没有进行配置，请检查！");
			}
			Class smsgetterclass = Class.forName(smsgetterpath);
			bmgetter = (SmsJGTZGetterInterface) smsgetterclass.newInstance();
		} catch (Exception e)
		{
			// Errors are only printed here; getInstance reports a missing instance.
			e.printStackTrace();
		}
	}
}
