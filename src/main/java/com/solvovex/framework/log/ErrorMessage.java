/*
 * Immutable record of one failed request, filled once by the constructor and read through getters;
 * no field changes after construction.
 */
package com.solvovex.framework.log;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条待写入数据库（sep.error_log）的错误信息：请求地址、请求参数、错误消息、错误堆栈和发生时间。
 */
public class ErrorMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String reqUri;
	private String reqPara;
	private String errorMsg;
	private String errorStack;
	/**
	 * The Date passed in is stored as is, so later changes to that object show up here.
	 */
	private Date createTime;

	public ErrorMessage(String reqUri, String reqPara, String errorMsg, String errorStack, Date createTime)
	{
		this.reqUri = reqUri;
		this.reqPara = reqPara;
		this.errorMsg = errorMsg;
		this.errorStack = errorStack;
		this.createTime = createTime;
	}

	public String getReqUri()
	{
		return reqUri;
	}

	public String getReqPara()
	{
		return reqPara;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public String getErrorStack()
	{
		return errorStack;
	}

	public Date getCreateTime()
	{
		return createTime;
	}
}
