/*
 * Fetches a URL by GET and returns the body as UTF-8 text, or null. request opens the connection
 * and disconnects it in finally, and read does the exchange. Any exception is logged through
 * LogHandler and turned into null, so callers can't tell a failure from a non-200 reply.
 */
package com.solvovex.framework.hxca;

import com.solvovex.framework.log.LogHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**<code>HXHttpUtil.java</code>
 * 以http方式GET请求汇信地址，返回应答内容；出错时返回null
 */
public class HXHttpUtil 
{
	public static String request(String url)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			return read(conn);
		}
		catch (Exception e)
		{
			LogHandler.saveException(e);
			return null;
		}
		finally
		{
			if(conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Times out after 30 s on connecting and on each read; a status other than 200 returns null
	 * without reading the body.
	 */
	static String read(HttpURLConnection conn) throws Exception
	{
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		InputStream in = conn.getInputStream();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			// The whole body is buffered before decoding, so multi-byte characters split across
			// reads stay intact.
			return new String(out.toByteArray(), "UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
