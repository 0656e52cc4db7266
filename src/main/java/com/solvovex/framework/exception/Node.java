/*
 * Immutable record of one cached system message. It holds the text, an optional exception, a
 * severity level and the moment it was built.
 */
package com.solvovex.framework.exception;

import java.util.Date;

/**
 * 系统提示信息
 *
 */
 class Node
{
	/** 用来描述该节点的提示信息  */
	private String errorMessage;
	/** 提示信息对应的异常 */
	private Exception exception;
	/** 该节点产生的日期 */
	private Date date;
	/** 用来描述异常种类,如果没有异常则为INFO,异常为WARN,异常对系统有影响为ERROR */
	private int errorLevel;
	
	/**
	 * Severity rises with the value: 0 for INFO, 1 for WARN and 2 for ERROR.
	 */
	public static final int INFO = 0;
	public static final int WARN = 1;
	public static final int ERROR = 2;
	
	public Node(String errorMessage, Exception exception, int errorLevel) {
		this.errorMessage = errorMessage;
		this.exception = exception;
		this.errorLevel = errorLevel;
		// The timestamp is taken at construction, not when the message is later read.
		this.date = new Date();
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public Exception getException() {
		return exception;
	}
	
	public Date getDate() {
		return date;
	}
	
	public int getErrorLevel() {
		return errorLevel;
	}
	
}
