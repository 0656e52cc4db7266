/*
 * Holds the class name the SSO filter loads reflectively to log on.
 */
package com.solvovex.framework.dwsso;

public class DwssoNames
{
	    public static String LOGON_CLASS ="com.solvovex.apps.logon.LogonController";	
}
