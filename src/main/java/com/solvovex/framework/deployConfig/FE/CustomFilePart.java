/*
 * Multipart file part that writes its Content-Disposition header with the file name encoded in GBK
 * instead of ASCII, so Chinese file names survive being forwarded; the content and every other
 * header come from FilePart unchanged.
 */
package com.solvovex.framework.deployConfig.FE;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * 转发上传文件用的FilePart。
 * commons-httpclient自带的FilePart按ASCII写Content-Disposition中的filename，中文文件名会变成问号；
 * 这里改为按GBK编码写出(与FE、BE之间文本参数所用的GBK一致)。
 */
public class CustomFilePart extends FilePart
{
	/** 文件名的编码 */
	public static final String FILE_NAME_CHARSET = "GBK";

	/**
	 * @param name 参数名
	 * @param partSource 文件内容(如ByteArrayPartSource)
	 * @throws FileNotFoundException 与父类其它构造方法一致
	 */
	public CustomFilePart(String name, PartSource partSource) throws FileNotFoundException
	{
		super(name, partSource);
	}

	/**
	 * 写出Content-Disposition头：form-data; name="参数名"; filename="文件名(GBK)"
	 */
	@Override
	protected void sendDispositionHeader(OutputStream out) throws IOException
	{
		out.write(CONTENT_DISPOSITION_BYTES);
		out.write(QUOTE_BYTES);
		// The parameter name is still written as ASCII, so only the file name keeps non-ASCII
		// characters.
		out.write(EncodingUtil.getAsciiBytes(getName()));
		out.write(QUOTE_BYTES);
		String fileName = getSource().getFileName();
		// Without a file name the header ends after the quoted parameter name and no filename
		// parameter is written.
		if (fileName != null)
		{
			out.write(EncodingUtil.getAsciiBytes(FILE_NAME));
			out.write(QUOTE_BYTES);
			out.write(EncodingUtil.getBytes(fileName, FILE_NAME_CHARSET));
			out.write(QUOTE_BYTES);
		}
	}
}
