/*
 * Delegates to HXHttpUtil, since an https URL opens an HttpURLConnection subclass.
 */
package com.solvovex.framework.hxca;

/**<code>HXHttpsUtil.java</code>
 * 以https方式GET请求汇信地址，返回应答内容；出错时返回null。
 * 服务器证书由JVM的信任库（javax.net.ssl.trustStore）校验，且须与主机名相符：即HttpsURLConnection的默认校验
 */
public class HXHttpsUtil 
{
	public static String request(String url)
	{
		return HXHttpUtil.request(url);
	}
}
