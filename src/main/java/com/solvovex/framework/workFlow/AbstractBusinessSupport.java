/*
 * Holds per-object state shared by business objects (an institution code, a default Sql and a
 * read-only Sql on the "dataSource" data source) and resolves which method name to invoke for an
 * institution through the customization cache.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.CustomizationCache;
import com.solvovex.framework.util.Sql;

/** 
 * Abstract基类，封装了构架公用的一些成员变量和方法。<br>
 *
 */

public class AbstractBusinessSupport 
{
	private String bizInstitution = null;
	public Sql sql = new Sql();
	public Sql readonlysql = new Sql(READONLY_SQL_DATASOURCE_NAME);
	public static String READONLY_SQL_DATASOURCE_NAME = "dataSource";
	protected String getBizInstitution() 
	{
		return bizInstitution;
	}
	
	protected String setBizInstitution(String newBizInstitution) 
	{
		bizInstitution = newBizInstitution;
		return newBizInstitution;
	}
	
	/**
	 * Without a registered customization, returns the part after the last dot, e.g.
	 * "a.b.FooBPO.save" gives "save"; a registered name is returned as stored and must be a bare
	 * method name, otherwise AppException is thrown.
	 */
	protected String getCustomMethod(String pBizInstitution, String pMethodFullName) throws AppException
	{   
		String trimmedMethodFullName = pMethodFullName.trim();
		String customName = CustomizationCache.getCustomization(pBizInstitution, trimmedMethodFullName);
		String methodName = null;
		if(customName == null)
		{
			methodName = trimmedMethodFullName.substring(trimmedMethodFullName.lastIndexOf(".") + 1);
		}
		else
		{
			methodName = customName;
			if(methodName.indexOf(".") > 0)
			{
			   throw new AppException("客户化的方法只能注册方法名，不能包含类名信息。");	
			}
		}
		
		return methodName;
	}
}
