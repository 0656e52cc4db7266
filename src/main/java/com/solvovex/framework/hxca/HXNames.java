package com.solvovex.framework.hxca;

/**<code>HXNames.java</code>
 * 汇信登录参数集
 */
public class HXNames 
{
	/**汇信登录模式是否开启
	 * 如果为false，则HXAuthFilter直接放行所有请求
	 */
	public static boolean HX_LOGONON_MODE = false;
	
	/**汇信获取AuthCode路径（/getAuthCode?client_id=***&redirect_uri=***&response_type=code&scope=read）
	 */
	public static String hxRetrieveAuthCodeURL = null;
	
	/**汇信获取AccessToken路径（/getAccessToken?client_id=***&client_secret=***&redirect_uri=***&grant_type=authorization_code&code=***）
	 */
	public static String hxRetrieveTokenURL = null;
	
	/**汇信获取用户信息路径（/getUserInfo?access_token=***）
	 */
	public static String hxRetrieveUserInfoURL = null;
	
	/**汇信AuthCode参数
	 */
	public static final String hxAuthCodeReceivedKey = "__HXAuthCodeReceived__";
	
	/**汇信登录参数【client_id】
	 */
	public static String hxClientId = null;
	
	/**汇信登录参数【client_secret】
	 */
	public static String hxClientSecret = null;

	/**汇信登录参数【redirect_uri】
	 */
	public static String hxAppProxyURL = null;
}
