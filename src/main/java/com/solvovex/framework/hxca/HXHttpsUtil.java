package com.solvovex.framework.hxca;

import com.solvovex.framework.log.LogHandler;

import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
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
			final X509TrustManager def = defaultTrustManager();
			ctx.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {}
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException { def.checkServerTrusted(chain, authType); }
				public X509Certificate[] getAcceptedIssuers() { return def.getAcceptedIssuers(); }
			} }, null);
			conn = (HttpsURLConnection) new URL(url).openConnection();
			conn.setSSLSocketFactory(ctx.getSocketFactory());
			conn.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) { return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session); }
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

	private static X509TrustManager defaultTrustManager() throws Exception
	{
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers())
			if (tm instanceof X509TrustManager)
				return (X509TrustManager) tm;
		throw new IllegalStateException("No X509TrustManager");
	}
}
