/*
 * Reads a whole file into memory, and sends a byte array to the browser as a file download with a
 * UTF-8 URL-encoded file name.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/**
 * 文件读写工具类
 */
public class FileIOTool
{
	/**
	 * 读出文件的全部内容
	 * @param file 文件
	 * @return 文件内容
	 * @throws IOException 文件不存在或读取出错
	 */
	public static byte[] getBytesFromFile(File file) throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			// The file length only sizes the initial buffer, at least 32 bytes; reading continues
			// to end of stream, so the whole content is read even if the length is off.
			ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				bos.write(buffer, 0, n);
			}
			return bos.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * 把字节作为下载文件写回应答(Content-Disposition: attachment)。
	 * 文件名按UTF-8做URL编码，同时给出RFC 5987的filename*，中文文件名在各浏览器中都能正确显示。
	 * @param data 文件内容
	 * @param fileName 下载文件名
	 * @param response 应答
	 * @throws AppException 写应答出错
	 */
	public static void writeByteToResponse(byte[] data, String fileName, HttpServletResponse response)
			throws AppException
	{
		if (data == null)
		{
			// A null body is sent as an empty download with Content-Length 0.
			data = new byte[0];
		}
		try
		{
			// URLEncoder turns spaces into '+', which would show literally in the saved name, so
			// they become %20: "report 1.xls" is sent as "report%201.xls".
			String encodedName = URLEncoder.encode(fileName == null ? "" : fileName, "UTF-8").replace("+", "%20");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedName
					+ "\"; filename*=UTF-8''" + encodedName);
			response.setContentLength(data.length);
			OutputStream out = response.getOutputStream();
			out.write(data);
			// The response stream is flushed here and not closed.
			out.flush();
		}
		catch (IOException e)
		{
			throw new AppException("向客户端写文件时出错:" + e.getMessage(), e);
		}
	}
}
