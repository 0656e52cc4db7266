/*
 * Holds a per-thread DB user suffix: each thread starts with an empty string, the setter rejects
 * null or blank values, and removeLocal discards the value so the next read on that thread returns
 * the empty string again.
 */
package com.solvovex.framework.enviromentUtil;

import com.solvovex.framework.exception.AppException;

/**
 * 一. 本类是环境变量工具类
 */
public class EnvironmentParaUtil {

    private static ThreadLocal<String> local =
            new ThreadLocal<String>() {
                @Override
                public String initialValue() {
                	return "";
                }
            };
		
    public static String getDBUserSuffix() throws AppException {
            return local.get();
    }

    public static void setDBUserSuffix(String pLocal) throws AppException {
        if (pLocal==null || pLocal.trim().isEmpty()){
            throw new AppException("设置Local不能为空！");
        }
        local.set(pLocal);
    }

    /**
     * 清除local变量
     */
    public static void removeLocal(){
    	local.remove();
    }
    
}
