/*
 * Process-wide list that collects INFO, WARN and ERROR nodes for later batch handling. Each add
 * overload funnels into a three-argument variant that wraps the inputs in a Node with the matching
 * level, and either the message or the exception may be null.
 */
package com.solvovex.framework.exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 系统提示信息临时缓存类
 * 为了便于对系统提示信息进行统一的处理,将一些要进行汇总的系统提示信息放入到一个
 * 简单的缓存中
 *
 */
public class SystemMessageCache
{
	/** 用来寄存系统提示信息的列表 */
	private static List<Node> _errorList = Collections.synchronizedList(new ArrayList<Node>());	
	
	public static void addInfo(String errorMessage)
	{
		addInfo(errorMessage,null);
	}
	
	public static void addInfo(Exception ex)
	{
		addInfo(null,ex);
	}
	
	public static void addInfo(String errorMessage,Exception ex)
	{
		if(_errorList != null)
		{
			_errorList.add(genNode(errorMessage,ex,Node.INFO));	
		}
	}

	public static void addWarn(String errorMessage)
	{
		addWarn(errorMessage,null);
	}
	
	public static void addWarn(Exception ex)
	{
		addWarn(null,ex);
	}
	
	public static void addWarn(String errorMessage,Exception ex)
	{
		if(_errorList != null)
		{
			_errorList.add(genNode(errorMessage,ex,Node.WARN));	
		}
	}
	
	public static void addError(String errorMessage)
	{
		addError(errorMessage,null);
	}
	
	public static void addError(Exception ex)
	{
		addError(null,ex);
	}
	
	public static void addError(String errorMessage,Exception ex)
	{
		if(_errorList != null)
		{
			_errorList.add(genNode(errorMessage,ex,Node.ERROR));	
		}
	}
			
	private static Node genNode(String errorMessage,Exception ex,int errLevel)
	{
		return new Node(errorMessage,ex,errLevel);	
	}	
		
	/**
	 * Returns the live shared list, not a copy. Callers that iterate it must synchronize on it, as
	 * Collections.synchronizedList requires, and entries stay until the list itself is changed.
	 */
	public static List<Node> getErrorList() {
		return _errorList;
	}

	
}
