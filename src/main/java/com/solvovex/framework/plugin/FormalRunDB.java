/*
 * Static holder for whether the database is production, set by FormalRunDBPlugin. isFormalRunDB
 * throws an AppException carrying the stored errMsg while the value is unset. Every caller,
 * DebugModeConfig.getDebugMode included, therefore fails until the plugin has loaded the value.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.exception.AppException;

/**
 * 
 * Title: 用于处理是否为生产库的工具类
 * Description:FormalRunDB.isFormalRunDB()获取sep.syspara表中【FORMAL_RUN_DB】配置的值
 */
public class FormalRunDB {
	
	private static Boolean Formal_Run_DB = null;
	private static String errMsg = "";
	
	public FormalRunDB() {
	}

	/**
	 * 设置 FORMAL_RUN_DB 
	 * @param formalRunDB
	 */
	public static void setFormalRunDB(Boolean formalRunDB){
		Formal_Run_DB = formalRunDB;
	}
	
	/**
	 * isFormalRunDB
	 * FormalRunDB.isFormalRunDB()获取sep.syspara表中【FORMAL_RUN_DB】配置的值
	 * @return
	 * @throws AppException
	 */
	public static Boolean isFormalRunDB() throws AppException{
		
		if(Formal_Run_DB != null && Formal_Run_DB){
			return true; // 生产库true
		}else if(Formal_Run_DB != null && !Formal_Run_DB){ // 生产库false
			return false;
		}else{ // 生产库null
			// A value that was never loaded is an error here, not a default of false.
			throw new AppException(FormalRunDB.errMsg);
		}
	}
	
	/**
	 * 设置errMsg信息
	 * @param errStr
	 */
	public static void setErrMsg(String errStr){
		errMsg = errStr;
	}
}
