/*
 * Keeps two per-thread start times for business logging. BizLogUtil.saveLog reads the first, and
 * saveLogPart reads the second and resets it after each write. A value stays on its thread until
 * the matching remove method runs.
 */
package com.solvovex.framework.util.bizLog;

import java.util.Date;

public class BizLogThreadUtil {
	
	static ThreadLocal<Date> beginTime = new ThreadLocal<Date>();
	
	//用于在一个非持久层操作过程中，生成多条业务日志记录
	static ThreadLocal<Date> beginTimeForPart = new ThreadLocal<Date>();
	
	public static Date getBeginTime() {
		return beginTime.get();
	}
	
	public static void setBeginTime(Date date) {
		beginTime.set(date);
	}
	
	public static Date getBeginTimeForPart() {
		return beginTimeForPart.get();
	}
	
	public static void setBeginTimeForPart(Date date) {
		beginTimeForPart.set(date);
	}
	
	public static void removeBeginTime() {
		beginTime.remove();
	}
	
	public static void removeBeginTimeForPart() {
		beginTimeForPart.remove();
	}
}
