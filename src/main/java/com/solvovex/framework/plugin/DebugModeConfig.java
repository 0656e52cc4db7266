/*
 * Holds the debug flag read from framePlugin.xml, along with the error message recorded while
 * loading it. getDebugMode checks the flag against FormalRunDB. A production database accepts only
 * false, while a test database accepts true or false. An unset flag throws the stored errMsg, so a
 * loader that fails must call setErrMsg for the cause to show.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.exception.AppException;

/**
 * 
 * Title: 用于处理debug模式的工具类
 * Description:DebugModeConfig.getDebugMode()获取debug模式有效值，若无效打印errMsg
 */
public class DebugModeConfig {
	
	private static Boolean debugMode = null;
	private static String errMsg = "";
	
	public DebugModeConfig() {
	}

	/**
	 * 设置debug模式
	 * @param debugMode
	 */
	public static void setDebugMode(Boolean debugMode){
		DebugModeConfig.debugMode = debugMode;
	}
	
	/**
	 * 获取debug模式，若无效，打印errMsg信息
	 * @throws AppException
	 */
	public static Boolean getDebugMode() throws AppException{
		Boolean result = null;
		
		// isFormalRunDB returns only true or false, or throws, so one of the two branches always
		// runs and result is never returned as null.
		if(!FormalRunDB.isFormalRunDB()){//测试库
			if(debugMode != null && debugMode){
				result = true; // 测试库true
			}else if(debugMode != null && !debugMode){ // 测试库false
				result = false;
			}else{ // 测试库null
				// errMsg starts as "", so if no loader recorded a cause, the exception carries an
				// empty message.
				throw new AppException(DebugModeConfig.errMsg);
			}	
		}else if(FormalRunDB.isFormalRunDB()){//正式库
			if(debugMode != null && debugMode){//不能为true
				throw new AppException("当前数据库库为正式库，【DEBUGMODE】不允许为true！请修改framePlugin.xml文件中【DEBUGMODE】的值为false！！");
			}else if(debugMode != null && !debugMode){ // 正式库false
				result = false;
			}else{ // 正式库null
				throw new AppException(DebugModeConfig.errMsg);
			}
		}		
		return result;
	}
	
	/**
	 * 设置errMsg信息
	 * @param errMsg
	 */
	public static void setErrMsg(String errMsg){
		DebugModeConfig.errMsg = errMsg;
	}
}
