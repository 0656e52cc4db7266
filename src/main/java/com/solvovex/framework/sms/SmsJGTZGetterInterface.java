/*
 * Contract for looking up a JGTZ string by tzjgid.
 */
package com.solvovex.framework.sms;

import com.solvovex.framework.exception.AppException;

/**
 * 获取JGTZ信息的接口。
 * 
 */
public interface SmsJGTZGetterInterface {
	public String getJGTZ(String tzjgid) throws AppException;
}
