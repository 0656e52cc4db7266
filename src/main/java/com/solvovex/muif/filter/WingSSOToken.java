/*
 * Logs a mobile client in from a token carried in the request, but only when the request comes
 * from a mobile device and carries fromtoken=1; any other request passes straight down the chain.
 * In the two front-end deployment modes, the request is relayed to the back end by the last path
 * segment of its URI, and the returned bytes are written out as the response. FE is tested first,
 * so it wins if both modes report true. Otherwise doFilter hands the token to doLogonWithToken,
 * which calls the configured logon class by reflection; on success it forwards to the main frame
 * page with the new session id as a request attribute.
 */
package com.solvovex.muif.filter;

import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.FE.HttpClientUtil;
import com.solvovex.framework.deployConfig.LESBFE.HttpClientUtilViaLesb;
import com.solvovex.framework.dwsso.DwssoNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DeviceUtil;
import com.solvovex.muif.common.WingNames;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

/**
 * 【手机端使用】
 * 判断请求参数中是否有fromtoken这个参数，有则用token登录
 */
public class WingSSOToken implements Filter {
	private static Log log = LogFactory.getLog(WingSSOToken.class);
	protected FilterConfig config;

	public WingSSOToken() {
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		config = null;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req=(HttpServletRequest)request;
        HttpServletResponse res=(HttpServletResponse)response;
        
        /*
         * 所有的非手机端请求直接向下执行
         */
        if(!DeviceUtil.isMobile(req)){
   	       chain.doFilter(request, response);
   	       return;
        }
        
		String fromtoken = request.getParameter("fromtoken");
		if (! "1".equals(fromtoken)) {
			// #fromtoken不为1，表明这次请求不是使用token打开应用，直接向下执行
			chain.doFilter(request, response);
			return;
		}
		
		// #如果是FE模式，则把请求发送到后台
		if(DeployPluginNames.isDeployAsFe()){
			OutputStream outputStream=null;
			try{
				DeployPluginNames.checkConfigCorrect();

				// The back-end method name is the last path segment. For "/app/mui/page.do",
				// lastIndexOf finds the final slash and substring yields "page.do". If the URI has
				// no slash, the index is -1 and the whole URI is kept.
				String url=req.getRequestURI();
				int index=url.lastIndexOf("/");
				url=url.substring(index+1);
				byte[] resultByte = HttpClientUtil.executeBeMethod(req, res, url, null);
				outputStream = response.getOutputStream();
				outputStream.write(resultByte);

			}catch(Exception e){
				log.error("WingSSOToken->FE",e);
				throw new RuntimeException(e);
			}
			finally{
				// The stream is flushed and closed only if getOutputStream succeeded.
				if(outputStream!=null){
					outputStream.flush();
					outputStream.close();
				}
			}
			// Returning here keeps a relayed request from also reaching the LESB and local logon
			// branches.
			return;
		}
		// #如果是LESB模式，则把请求发送到后台
		if(DeployPluginNames.isDeployAsLesbFe()){
			OutputStream outputStream=null;
			try{
				DeployPluginNames.checkConfigCorrect();

				String url=req.getRequestURI();
				int index=url.lastIndexOf("/");
				url=url.substring(index+1);
				// Same relay as the FE branch, sent through the LESB client instead.
				byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(req, res, url, null);
				outputStream = response.getOutputStream();
				outputStream.write(resultByte);
			}catch(Exception e){
				log.error("WingSSOToken->LESBFE",e);
				throw new RuntimeException(e);
			}
			finally{
				if(outputStream!=null){
					outputStream.flush();
					outputStream.close();
				}
			}
			return;
		}
		// #如果是非FE，非LESB,处理自己业务
		try{
			// #取出请求参数token
			String token = req.getParameter("token");
			// An empty token is rejected before any logon attempt. The response becomes a script
			// that alerts and then sends the page to the logon page, and the chain is not
			// continued.
			if (token == null || "".equalsIgnoreCase(token)) {
			   log.info("WingSSOToken->token不存在，转向登录页面");
			   ActionUtil.writeMessageToResponse(res,"<script id=\"script_exception\" defer=\"defer\">alert(\"fromtoken打开应用时，传递的入参token为空！请检查！\");  location.href=\"" + WingNames.LOGONPAGE + "\";</script>");
			   return;
			}
			// #否则，登陆
			DataObject logonPara = new DataObject();
			// The token and an updatetokensign value of "0" are the only entries handed to the
			// logon method.
			logonPara.put("token", token);
			logonPara.put("updatetokensign", "0");
			// A non-null result is read as a JSON string holding __usersession_uuid. A null result
			// means the token was not accepted.
			String logonRet = (String) doLogonWithToken(req, res, logonPara);
			if (logonRet != null) {
				// #登录成功
				JSONObject jRet = new JSONObject(logonRet);
				request.setAttribute("__usersession_uuid", jRet.getString("__usersession_uuid"));
				// Handling ends with this forward, and the rest of the filter chain is not invoked
				// for this request.
				request.getRequestDispatcher("muiMainFrame.jsp").forward(request, response);
			} else {
				// #登录失败
				log.info("WingSSOToken->token值为【"+token+"】登录失败。");
				// The token is escaped for JavaScript before it is placed inside the alert string,
				// so quotes or backslashes in it cannot end the string literal.
				ActionUtil.writeMessageToResponse(res,"<script id=\"script_exception\" defer=\"defer\">alert(\"token【"+StringEscapeUtils.escapeJavaScript(token)+"】已失效，请检查！\"); </script>");
			}
		}catch(com.solvovex.framework.exception.AppException e){
			log.error("ERROR",e);
			throw new ServletException(e);
		}catch(Exception e){
			log.error("ERROR",e);
			throw new ServletException(e);
		}
	}

	/**
	 * Loads the class named by DwssoNames.LOGON_CLASS and creates a fresh instance on each call
	 * through its public no-argument constructor. It then invokes that instance's public
	 * doLogonBySSOToken(HttpServletRequest, HttpServletResponse, DataObject). Exceptions thrown
	 * inside that method arrive wrapped in an InvocationTargetException.
	 */
	private Object doLogonWithToken(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception {
		String logonClassName = DwssoNames.LOGON_CLASS;
		Class<?> logonClass = Class.forName(logonClassName);
		Object newInstance = logonClass.newInstance();
		Class<?>[] logonParaClasses = { HttpServletRequest.class, HttpServletResponse.class, DataObject.class };
		Method logonMethod = logonClass.getMethod("doLogonBySSOToken", logonParaClasses);
		return logonMethod.invoke(newInstance, req, res, para);
	}

	public void destroy() {
		config = null;
	}


}
