package com.solvovex.framework.hxca;

import com.solvovex.framework.log.LogHandler;

import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**<code>HXHttpsUtil.java</code>
 * 以https方式GET请求汇信地址（信任汇信服务器的证书），返回应答内容；出错时返回null
 */
public class HXHttpsUtil 
{
	public static String request(String url)
	{
		HttpsURLConnection conn = null;
		try
		{
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {}
				public void checkServerTrusted(X509Certificate[] chain, String authType) {}
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			} }, null);
			conn = (HttpsURLConnection) new URL(url).openConnection();
			conn.setSSLSocketFactory(ctx.getSocketFactory());
			conn.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) { return true; }
			});
			return HXHttpUtil.read(conn);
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
}
