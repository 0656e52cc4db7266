/*
 * Places an authorization-code login against the HX server in front of the application while
 * HXNames.HX_LOGONON_MODE is on. A request with no session, with a __usersession_uuid that matches
 * no logged-in user, or with no parameters at all gets a script that sends the browser to the HX
 * auth-code URL, carrying a callback to this same URI marked with HXNames.hxAuthCodeReceivedKey.
 * When that marked callback arrives, the code is exchanged for an access token and the token for
 * user info, and the class named by DwssoNames.LOGON_CLASS logs the user in through doHxLogon. The
 * browser is then redirected with the returned session id. Settings come from static HXNames
 * fields.
 */
package com.solvovex.framework.hxca;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.dwsso.DwssoNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HXAuthFilter implements Filter 
{
	@Override
	public void init(FilterConfig filterConfig) throws ServletException 
	{		
	}

	@Override
	public void destroy() 
	{	
	}

	@Override
	/**执行汇信过滤逻辑。
	 * @param req
	 * @param res
	 * @param filterChain
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException,ServletException 
	{	
		HttpServletRequest request = (HttpServletRequest) req;
	    HttpServletResponse response = (HttpServletResponse) res;	    
	    
	    // _invoke_type为c的请求直接放行
	    if("c".equals(request.getParameter("_invoke_type")))
	    {
	    	filterChain.doFilter(req, res);
	        return;
	    }
	    
        // fromsso为1的请求直接放行，不需要再登录授权了。
        if("1".equals(request.getParameter("fromsso")))
        {
        	filterChain.doFilter(req, res);
	        return;        	
        }
	    
	    // The three bypasses run before the configuration checks, so with the mode off missing HX
	    // settings raise nothing.
	    if(!HXNames.HX_LOGONON_MODE)
	    {
	    	filterChain.doFilter(req, res);
	        return;	        
	    }
	    
	    // These checks sit outside the try block, so their ServletExceptions reach the container
	    // instead of dealException.
	    if(HXNames.hxClientId == null || HXNames.hxClientId.equals(""))
	    	throw new ServletException("汇信登录参数【hxClientId】为空，请检查!");
	    
	    if(HXNames.hxClientSecret == null || HXNames.hxClientSecret.equals(""))
	    	throw new ServletException("汇信登录参数【hxClientSecret】为空，请检查!");
	    
	    if(HXNames.hxRetrieveAuthCodeURL == null || HXNames.hxRetrieveAuthCodeURL.equals(""))
	    	throw new ServletException("汇信登录参数【hxRetrieveAuthCodeURL】为空，请检查!");
	    
	    if(HXNames.hxRetrieveTokenURL == null || HXNames.hxRetrieveTokenURL.equals(""))
	    	throw new ServletException("汇信登录参数【hxRetrieveTokenURL】为空，请检查!");
	    
	    if(HXNames.hxRetrieveUserInfoURL == null || HXNames.hxRetrieveUserInfoURL.equals(""))
	    	throw new ServletException("汇信登录参数【hxRetrieveUserInfoURL】为空，请检查!");
	    
	   try
	   {		   
		    // Computed before branching because the callback branch redirects back to it after
		    // login.
		    String uri = getRequestURI(request);
		    	    	
	    	// Only the presence of the marker parameter decides this branch; its value (the
	    	// callback appends =1) is not checked.
	    	if(request.getParameter(HXNames.hxAuthCodeReceivedKey)!=null)
	    	{
	    		/**
	    		 * 处理汇信登录逻辑-至此执行汇信登录流程转向
	    		 */
	    		
	    		// 获取上一步code参数值
	    		String authCode = request.getParameter("code");

	    		if (authCode == null || authCode.equals(""))
	    			throw new ServletException("汇信回调的URL中不包含参数code!");
	    		
	 	        // 根据授权码，获取accessToken，用法：https:// localhost:8445/getAccessToken?client_id=***&client_secret=***&redirect_uri=***&grant_type=authorization_code&code=***
	 	       	String accessToken = getAccessTokenByAuthCode(getRedirectURI(request), authCode);
	 	       	
	 	       	// 根据accessToken获取用户个人信息，用法：https:// localhost:8445/getUserInfo?access_token=***	
	 	       	DataObject userInfo = getUserInfoByAccessToken(accessToken);	 
	 	       	
	 	       	// 执行本地登录逻辑
	 	       	String uid = loginAppByUserInfo(request, response, userInfo);
	 	       	
	 	       	/**
	 	       	 * 如果URI为应用根路径，则转向mainFrame.jsp，否则转向原URI
	 	       	 */
	 	       	uri = (GlobalNames.WEB_APP+"/").equals(uri) ? uri+"mainFrame.jsp" : uri;
	 	       	
	 	       	// On the next request the else branch sees __usersession_uuid and checks it with
	 	       	// SessionUtil.isUserExist.
	 	       	response.sendRedirect(uri+"?__usersession_uuid="+uid);	 	       	
	    	}
	        else
	        {	
	        	/**
	        	 * 以下处理为直接根据存在的session判断是否已执行过汇信登录流程
	        	 */	        	
	        	HttpSession session = request.getSession(false);
	        	
	        	// 如果session不存在，说明是第一次请求，则直接跳转到汇信验签页面进行汇信验签
		        if(session == null)
		        {
		        	redirectToHxAuth(request, response, getRedirectURI(request));		        	
		        	return;	        	
		        }
		        
	        	/**
	        	 * 如果session存在，则根据url参数__usersession_uuid判断session是否正确
	        	 */	        	
	        	String userSessionUUID = request.getParameter("__usersession_uuid");
	        	
	        	// 如果参数__usersession_uuid在session中不存在，则需要重新进行汇信验签
	        	if(userSessionUUID != null && !"".equals(userSessionUUID) && !SessionUtil.isUserExist(request))
	        	{	 
	        		redirectToHxAuth(request, response, getRedirectURI(request));		        	
		        	return;
	        	}
	        	
	        	/**
	        	 * 如果以上流程执行OK，则继续执行下面的代码
	        	 */
	        	
	        	// 如果请求不带任何参数，则需要重新进行汇信验签
	        	String reqParams = getReqParams(request);
	        	// Any parameter at all, even one unrelated to login, satisfies this test.
	        	if(reqParams == null || "".equals(reqParams))
	        	{
	        		redirectToHxAuth(request, response, getRedirectURI(request));		        	
		        	return;
	        	}	    	
		   
	        	filterChain.doFilter(request, response);
	        }
	    } catch (Exception e) 
	    {
	    	// Every exception from the login flow, including the ServletExceptions thrown by the
	    	// helpers, is reported by dealException instead of propagating, and the chain is not
	    	// called.
	    	dealException(response, e);
        }
	}	
	
	/**获取全部请求参数
	 * @param request
	 * @return 以?开头、&分隔的参数串
	 */
	private String getReqParams(HttpServletRequest request)
	{
		// Example: parameters a=1 and b=2 give "?a=1&b=2"; the '?' is written once, because later
		// rounds find it already in the buffer. Values are not URL-encoded, only the first value
		// of a repeated name is used, and a request with no parameters gives "".
		StringBuffer paramStr = new StringBuffer();  
		  
	    Enumeration<String> paramNames = request.getParameterNames();  
	    while (paramNames.hasMoreElements()) 
	    {  
	        String paraName = paramNames.nextElement();  
	        
	        if(paramStr.indexOf("?")>-1)
	        	paramStr.append("&");        	
	       	else
	       		paramStr.append("?");
	          
	        paramStr.append(paraName+"="+request.getParameter(paraName));  
	    }  
	    
	    return paramStr.toString();  
	}
	
	/**获取utf-8编码格式的跳转URI
	 * @param request
	 * @throws ServletException
	 */
	private String getRedirectURI(HttpServletRequest request) throws ServletException
	{
	   	// 采用getRequestURI方法获取当前请求的URI（从服务器根目录开始）
	   	try 
	   	{
	   		// The whole callback URL, including its own '?' and '=', is encoded so that it travels
	   		// as a single redirect_uri value.
	   		String redirectURL = getRequestURI(request);
	   		// ajax请求且URI以.do结尾时，改为跳转到应用根路径
	   		String header = request.getHeader("X-Requested-With");
	       	// Any non-empty X-Requested-With header marks an AJAX call; for those a URI ending in
	       	// ".do" is replaced by WEB_APP + "/", and other URIs are kept.
	       	if(header != null && !header.equals(""))
	       		redirectURL = redirectURL.endsWith(".do") ? GlobalNames.WEB_APP+"/" : redirectURL;
	       	
	        // 追加授权码回调标记参数后进行UTF-8编码
			return URLEncoder.encode(HXNames.hxAppProxyURL+redirectURL+"?"+HXNames.hxAuthCodeReceivedKey+"=1", "UTF-8");
		} catch (IOException e) 
		{
			// Only UnsupportedEncodingException can reach here, and UTF-8 is always supported by
			// the Java platform.
			throw new ServletException(e);
		}
	}
	
	/**获取当前URL根目录
	 * @param request
	 * @return
	 * @throws ServletException
	 */
	private String getRequestURI(HttpServletRequest request) throws ServletException
	{ 
		String rawURI = request.getRequestURI();
		
		// Example: "/app/sub/logonDialog.jsp" becomes "/app/sub/"; URIs without that page name are
		// returned unchanged.
		int pos = rawURI.lastIndexOf("logonDialog.jsp");
		if(pos != -1) return rawURI.substring(0, pos);
		
		return rawURI;
	}
	
	/**获取汇信授权码，用法：https://localhost:8445/getAuthCode?client_id=***&redirect_uri=***&response_type=code&scope=read
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	private void redirectToHxAuth(HttpServletRequest request, HttpServletResponse response, String redirectURI) throws ServletException
	{
		// 拼接URL前段部分
        // client_id	请求用户创建应用时，系统生成的clientId
        // redirect_uri	客户端的回调地址（已编码）
        // response_type	固定值code，表示采用授权码模式
        // scope	申请授权用户信息的权限
		String authUrl = HXNames.hxRetrieveAuthCodeURL+"?client_id="+HXNames.hxClientId+"&redirect_uri="+redirectURI+"&response_type=code&scope=read";  
		
		// 服务器端不重定向过去，而是使用javascript去重定向
    	ActionUtil.writeMessageToResponse(response, "<script id=\"script_exception\" defer=\"defer\">location.href=\""+authUrl+"\";</script>");     
	}
	
	/**根据授权码获取accessToken，用法：https:// localhost:8445/getAccessToken?client_id=***&client_secret=***&redirect_uri=***&grant_type=authorization_code&code=***
	 * @param authCode
	 * @return
	 * @throws ServletException
	 */
	private String getAccessTokenByAuthCode(String redirectURI, String authCode) throws ServletException
	{
		// 拼接URL前段部分
        // client_id	请求用户创建应用时，系统生成的clientId
        // client_secret	请求用户创建应用时，系统生成应用凭证
        // redirect_uri	客户端的回调地址（已编码）
        // grant_type	固定值authorization_code
        // code	用于换取accessToken
		String getAccessTokenUrl = HXNames.hxRetrieveTokenURL+"?client_id="+HXNames.hxClientId+"&client_secret="+HXNames.hxClientSecret+"&redirect_uri="+redirectURI+"&grant_type=authorization_code&code="+authCode;  
        
		String reqRet = null; 
		String accessToken = null;
		
        // The first five characters of the full URL pick the client: "https" in any case uses
        // HXHttpsUtil, anything else, including "http:", uses HXHttpUtil.
        String requestType = getAccessTokenUrl.substring(0,5);
    	if(requestType.equalsIgnoreCase("https")) 
    		reqRet = HXHttpsUtil.request(getAccessTokenUrl);
    	else
    		reqRet = HXHttpUtil.request(getAccessTokenUrl);
        
        // 异常信息中不带client_secret等参数
        if(reqRet == null || reqRet.equals(""))
        	throw new ServletException("汇信URL【"+HXNames.hxRetrieveTokenURL+"】返回结果为空，请检查!");
        
        try {
			JSONObject retObj = new JSONObject(reqRet);
			// getString throws JSONException when access_token is missing, which is rethrown as a
			// ServletException.
			accessToken = retObj.getString("access_token");
		} catch (JSONException e) {
			throw new ServletException(e);
		}
        
        // Catches an empty token string, which getString returns without error.
        if(accessToken == null || accessToken.equals(""))
        	throw new ServletException("汇信URL【"+HXNames.hxRetrieveTokenURL+"】返回结果【"+reqRet+"】中accessToken为空，请检查!");
			        
        return accessToken;
	}
	
	/**根据accessToken获取用户个人信息，用法：https:// localhost:8445/getUserInfo?access_token=***	
	 * @param accessToken
	 * @return
	 * @throws ServletException
	 */
	private DataObject getUserInfoByAccessToken(String accessToken) throws ServletException
	{
		// 拼接URL前段部分
		String getUserInfoUrl = HXNames.hxRetrieveUserInfoURL+"?access_token="+accessToken;  
        
		String reqRet = null; 
		
		DataObject userInfo = null;
		
        String requestType = getUserInfoUrl.substring(0,5);
    	if(requestType.equalsIgnoreCase("https")) 
    		reqRet = HXHttpsUtil.request(getUserInfoUrl);
    	else
    		reqRet = HXHttpUtil.request(getUserInfoUrl);
        
        // 异常信息中不带access_token
        if(reqRet == null || reqRet.equals(""))
        	throw new ServletException("汇信URL【"+HXNames.hxRetrieveUserInfoURL+"】返回结果为空，请检查!");
        
        try {
        	userInfo = new DataObject();
			JSONObject retObj = new JSONObject(reqRet);
			// Each top-level key of the JSON reply is copied into userInfo together with its
			// string value.
			Iterator<String> iterator = retObj.keys();
            for (;iterator.hasNext();) 
            {
                String key = iterator.next();
                String val = retObj.getString(key);
                userInfo.put(key, val);
            }
		} catch (JSONException e) {
			throw new ServletException(e);
		}catch (AppException e) {
			throw new ServletException(e);
		}
        
	    return userInfo;
	}
	
	/**根据汇信返回的用户信息执行本地登录逻辑
	 * @param request
	 * @param response
	 * @param userInfo
	 * @return 登录方法返回的用户session标识
	 * @throws ServletException
	 */
	private String loginAppByUserInfo(HttpServletRequest request, HttpServletResponse response, DataObject userInfo) throws ServletException
	{
		try 
		{
			// 获取登录类
			Class<?> logonClass = Class.forName(DwssoNames.LOGON_CLASS);
            Object newInstance = logonClass.newInstance();
            
            // 获取登录方法
            @SuppressWarnings("rawtypes")
            Class[] logonParaClasses = { HttpServletRequest.class, HttpServletResponse.class, DataObject.class };
            Method logonMethod = logonClass.getMethod("doHxLogon", logonParaClasses);
            
            // 执行登录方法
            return (String)logonMethod.invoke(newInstance, request, response, userInfo);
		} catch (ClassNotFoundException e) 
		{
			// Each reflection failure, and the InvocationTargetException that wraps an exception
			// thrown inside doHxLogon, is rethrown as a ServletException, which doFilter hands to
			// dealException.
			throw new ServletException(e);
		} catch (InstantiationException e) 
		{
			throw new ServletException(e);
		} catch (IllegalAccessException e) 
		{
			throw new ServletException(e);
		}
		catch (NoSuchMethodException e) 
		{
			throw new ServletException(e);
		}
		catch (SecurityException e) 
		{
			throw new ServletException(e);
		}
		catch (IllegalArgumentException e) 
		{
			throw new ServletException(e);
		}
		catch (InvocationTargetException e) 
		{
			throw new ServletException(e);
		}
	}	
	
	/** 输出异常信息
	 * @param res
	 * @param e
	 */
	private void dealException(HttpServletResponse res, Exception e)
	{
        try
        {
            // The exception is saved through LogHandler and printed to standard error, then its
            // stack trace is written inside <pre> as the response body.
            LogHandler.saveException(e);
            e.printStackTrace();
            CharArrayWriter cw = new CharArrayWriter();
            PrintWriter pw = new PrintWriter(cw, true);
            e.printStackTrace(pw);
            String errorMsg = cw.toString();
            StringBuffer sb = new StringBuffer();
            sb.append("<pre>");
            sb.append(errorMsg);
            sb.append("</pre>");
            // The encoding has to be set before getWriter is called to affect the writer.
            res.setCharacterEncoding("GBK");
            res.getWriter().write(sb.toString());
        }
        catch(Exception e1)
        {	
            // A failure while reporting is only printed, so doFilter still returns normally.
            e1.printStackTrace();
        }
    }
}
