/*
 * Holds the class name LogonHandler loads as its login implementation.
 */
package com.solvovex.framework.logon;

public class LogonNames 
{

	/**
	 *登录类的全路径
	 */
	public static String LOGONCLASS_FULLNAME = "";
	
}
