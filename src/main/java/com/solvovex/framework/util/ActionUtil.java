package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * 控制器辅助类：把文本(JSON、XML、纯文本)直接写回HttpServletResponse
 */
public class ActionUtil
{
	/** 默认编码，与FE端读取BE应答时所用的编码一致 */
	public static final String DEFAULT_ENCODING = "GBK";

	/**
	 * 以GBK编码把字符串写回应答，null写为空串。写出错时只记录到标准错误，不再抛出。
	 * @param response 应答
	 * @param message 文本
	 */
	public static void writeMessageToResponse(HttpServletResponse response, String message)
	{
		try
		{
			writeMessageToResponse(response, message, DEFAULT_ENCODING);
		}
		catch (AppException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 以指定编码把字符串写回应答，null写为空串
	 * @param response 应答
	 * @param message 文本
	 * @param encoding 编码，如GBK、UTF-8
	 * @throws AppException 写应答出错
	 */
	public static void writeMessageToResponse(HttpServletResponse response, String message,
			String encoding) throws AppException
	{
		response.setCharacterEncoding(encoding);
		response.setContentType("text/html;charset=" + encoding);
		response.setHeader("Cache-Control", "no-cache");
		try
		{
			PrintWriter out = response.getWriter();
			out.write(message == null ? "" : message);
			out.flush();
		}
		catch (IOException e)
		{
			throw new AppException("向客户端写应答信息时出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 把DataObject转成XML串(XMLUtil.DataObjectToXmlString的格式，内含的DataStore一并转换)，以GBK编码写回应答
	 * @param response 应答
	 * @param dataObject 数据
	 * @throws AppException 转换或写应答出错
	 */
	public static void writeDataObjectToResponse(HttpServletResponse response, DataObject dataObject)
			throws AppException
	{
		writeMessageToResponse(response, XMLUtil.DataObjectToXmlString(dataObject), DEFAULT_ENCODING);
	}
}
