/*
 * Shared page names and UI mode switches; the fields are public static but not final, so any code
 * can reassign them at runtime.
 */
package com.solvovex.muif.common;

public class WingNames 
{
	public static String IMITATE_LOGONPAGE = "muiImitateLogon.jsp";
	public static String RELOGONPAGE = "muiReLogonDialog.jsp";
	public static String LOGONPAGE = "muiLogonDialog.jsp";
	public static String USER_INVALID_PAGE = "muiUserInvalidPage.jsp";
	public static boolean SINGLE_USER_MODE = false;
	public static boolean RESIZE_WEBVIEW = false;
}
