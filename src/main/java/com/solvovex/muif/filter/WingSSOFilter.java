/*
 * Servlet filter for single sign-on entry into this application. Requests without fromwingsso=1
 * pass down the chain untouched. In a front-end deployment the request is relayed to the back end,
 * directly or through LESB, by its last path segment, and the returned bytes are written out.
 * Otherwise the action parameter picks a step. Action 1 reports as JSON whether the session holds
 * the user keyed by the uuid cookie, and action 2 forwards to the entrance page using that cookie.
 * Action 3 validates an SSO ticket, logs on, stores the user-session uuid in a cookie and
 * forwards. Failures are rendered as a script that throws in the browser.
 */
package com.solvovex.muif.filter;

import com.solvovex.framework.appEntry.AppEntryUtil;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.FE.HttpClientUtil;
import com.solvovex.framework.deployConfig.LESBFE.HttpClientUtilViaLesb;
import com.solvovex.framework.dwsso.DwssoNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class WingSSOFilter implements Filter
{
	private static Log log = LogFactory.getLog(WingSSOFilter.class);

	protected FilterConfig config = null;
	/**
	 * Cookie carrying the user-session uuid; action 3 writes it, and actions 1 and 2 read it.
	 */
	private static final String _SLAVEAPP_ENTRY_USER_KEY_COOKIE = "_SLAVEAPP_ENTRY_USER_KEY_";

	public void init(FilterConfig filterConfig) throws ServletException
	{
		config = filterConfig;
	}// end init method

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		String fromsso = request.getParameter("fromwingsso");
		// Only requests marked as coming from SSO are handled; for all others the filter does
		// nothing.
		if (!"1".equals(fromsso))
		{
			filterChain.doFilter(req, res);
			return;
		}// end if

		//fe处理。
		if(DeployPluginNames.isDeployAsFe())
		{
			// Both deployment branches end the request after relaying, so they never reach the
			// action handling below.
			long t1 = System.currentTimeMillis();
			OutputStream outputStream = null;
			try
			{
				DeployPluginNames.checkConfigCorrect();
				
				String url = request.getRequestURI();
				int index = url.lastIndexOf("/");
				// Keeps only the last path segment. For /ctx/sso.do, lastIndexOf gives 4 and the
				// result is sso.do; a URI with no slash gives -1 and is kept whole.
				url = url.substring(index + 1);
					
				// The back end's response body comes back as bytes and is copied to this response.
				// Any failure, including the config check, is logged and rethrown as
				// RuntimeException rather than rendered as a script.
				byte[] resultByte = HttpClientUtil.executeBeMethod(request, response, url, null);
				outputStream = res.getOutputStream();
				outputStream.write(resultByte);
				
				long t2 = System.currentTimeMillis();
				log.info("WingSSOFilterFilter->FE-time:" + (t2 - t1) + ";");
			}
			catch (Exception e)
			{
				log.error("WingSSOFilter->FE", e);
				throw new RuntimeException(e);
			}
			finally
			{
				if(outputStream!=null)
				{
					// Flushed and closed only if getOutputStream succeeded.
					outputStream.flush();
					outputStream.close();
				}
			}
			return;
		}
		else if(DeployPluginNames.isDeployAsLesbFe())
		{
			long t1 = System.currentTimeMillis();
			OutputStream outputStream = null;
			try
			{
				DeployPluginNames.checkConfigCorrect();
					
				String url = request.getRequestURI();
				int index = url.lastIndexOf("/");
				url = url.substring(index + 1);
				
				// Same relay as the branch above, but through the LESB client.
				byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, response, url, null);
				outputStream = res.getOutputStream();
				outputStream.write(resultByte);
				
				long t2 = System.currentTimeMillis();
				log.info("WingSSOFilter->FELesb-time:" + (t2 - t1) + ";");
			}
			catch (Exception e)
			{
				log.error("WingSSOFilter->LESBFE", e);
				throw new RuntimeException(e);
			}
			finally
			{
				if(outputStream!=null)
				{
					outputStream.flush();
					outputStream.close();
				}
			}
			return;
		}
		
		//end fe处理。
		
		try
		{
			String requestURL = request.getServletPath();
			String action = request.getParameter("action");
			JSONObject result=new JSONObject();		
			// A missing action is answered with the same errflag/errmsg JSON shape that
			// checkSessionAndUser uses.
			if (action == null)
			{
				log.error("WingSSOFilter:请求["+requestURL+"]入参action为空！请检查！");
				result.put("errflag", "1");
				result.put("errmsg", "WingSSOFilter:入参action为空！请检查！");
				ActionUtil.writeMessageToResponse(response,result.toString());
				return;
			}//end if

			if ("1".equals(action))
			{
				checkSessionAndUser(request, response);
				return;
			}
			else if ("2".equals(action))
			{
				// The cookie may be absent, in which case a null uuid is passed on to
				// fwdEntrancePage.
				String usersessionuuid = getValueFromCookie(request,_SLAVEAPP_ENTRY_USER_KEY_COOKIE);
				if (log.isDebugEnabled())
					log.debug("action-2-uuid:" + usersessionuuid);
				DataObject userPara=new DataObject();
				userPara.put("__usersession_uuid", usersessionuuid);
				fwdEntrancePage(request, response,userPara);
				return;
			}
			else if("3".equals(action))
			{
				// The logon result must be a JSON string containing __usersession_uuid. If it is
				// not, the cast or parse fails and the catch below handles it.
				String logonRet = (String) LogonBySsoTicketInRequest(request, response);
				DataObject logonResultObj=DataObject.parseJSON(logonRet);
				
				Cookie cookie = new Cookie(_SLAVEAPP_ENTRY_USER_KEY_COOKIE,logonResultObj.getString("__usersession_uuid"));
				// 30 * 24 * 60 * 60 = 2,592,000 seconds, so the uuid cookie persists for 30 days
				// instead of ending with the browser session.
				cookie.setMaxAge(30 * 24 * 60 * 60);
				response.addCookie(cookie);
				
				fwdEntrancePage(request,response,logonResultObj);
				return;
			}//end if else
			else
			{
				// Any other action value writes nothing and does not continue the chain, leaving
				// an empty response.
				return;
			}//end if else
		}
		catch (Exception e)
		{
			// Errors are logged and rendered to the client as a script error.
			log.error("WingSSOFilter",e);
			// doLogon calls doLogonCheck through Method.invoke, so a BusinessException it throws
			// arrives wrapped in InvocationTargetException. Checking getCause lets that message
			// reach the user, while every other failure gets the generic message.
			if (e.getCause() instanceof BusinessException)
				dealBusinessExceptionWhenSsoLogon(response, (BusinessException) e.getCause());
			else
				dealExceptionWhenSsoLogon(response, e);
		}

	}// end doFilter method

	/**
	 * 跳转到入口页面，para中的__usersession_uuid作为session上下文标识。
	 */
	private void fwdEntrancePage(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception
	{
		String requestURL = request.getServletPath();

		// indexOf <= 0 treats a match at position 0 as absent. A path like /entrance.jsp matches
		// at 1, so nothing is forwarded; /sso.do gives -1 for both checks and is forwarded.
		if (requestURL.indexOf("entrance.jsp") <= 0 && requestURL.indexOf("index.jsp") <= 0)
		{
			String uuid = para.getString("__usersession_uuid");
			String entryUrl = null;

			// Stored as a request attribute so the forwarded page can read the user-session key.
			request.setAttribute("__usersession_uuid", uuid);

			String entryid = request.getParameter("entryid");
			if (entryid != null && !"".equals(entryid))
			{
				// entryid selects a configured entry URL; without it, muiMainFrame.jsp is used,
				// resolved relative to the current path.
				entryUrl = AppEntryUtil.getEntryUrlByEntryId(entryid);
				request.getRequestDispatcher(entryUrl).forward(request, response);
			}
			else
			{
				request.getRequestDispatcher("muiMainFrame.jsp").forward(request, response);
			}//end if else
		}
		else
		{
			return;
		}//end if else
	}//end fwdEntrancePage method

	// ---------------------------------------session处理---------------------------------------
	private void checkSessionAndUser(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		//返回格式
		//	{ "errflag":"1", "errmsg":""}
		//	{ "errflag":"0", "errmsg":""}
		HttpSession session = request.getSession(false);
		JSONObject result=new JSONObject();
		String usersessionuuidInCookie = getValueFromCookie(request,_SLAVEAPP_ENTRY_USER_KEY_COOKIE);
		try
		{
			// getSession(false) returns null instead of creating a session, so a visitor without
			// one gets errflag 1.
			if (session == null)
			{
				result.put("errflag", "1");
				result.put("errmsg", "session不存在");
				if (log.isDebugEnabled())
					log.debug("checkSessionAndUser:session不存在");
				ActionUtil.writeMessageToResponse(response,result.toString());
				return;
			}//end if
			else if (usersessionuuidInCookie == null || "".equalsIgnoreCase(usersessionuuidInCookie))
			{
				result.put("errflag", "1");
				result.put("errmsg", "cookie中usersessionuuid为空！");
				if (log.isDebugEnabled())
					log.debug("checkSessionAndUser:cookie中usersessionuuid为空！");
				ActionUtil.writeMessageToResponse(response,result.toString());
				return;
			}
			else
			{
				if (log.isDebugEnabled())
					log.debug("checkSessionAndUser-uuid:" + usersessionuuidInCookie);

				// The user is looked up in the session using the cookie's uuid value itself as the
				// attribute name.
				CurrentUser user = (CurrentUser) session.getAttribute(usersessionuuidInCookie);
				if (user == null)
				{
					result.put("errflag", "1");
					result.put("errmsg", "session中用户不存在！");
					ActionUtil.writeMessageToResponse(response,result.toString());
					return;
				}//end if
				else
				{
					result.put("errflag", "0");
					result.put("errmsg", "session存在,用户存在");
					if (log.isDebugEnabled())
						log.debug("checkSessionAndUser:session存在,用户存在。");
					ActionUtil.writeMessageToResponse(response,result.toString());
					return;
				}//end if else
			}//end if else
		}
		catch (Exception e)
		{
			log.error("WingSSOFilter--checkSessionAndUser",e);
			// Errors here produce the script response, not JSON, so callers of action 1 can
			// receive either format.
			dealExceptionWhenSsoLogon(response,e);
		}
	}//end checkSessionAndUser method

	//---------------------登录处理---------------------------------------
	private Object LogonBySsoTicketInRequest(HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		long t1 = System.currentTimeMillis();
		// A missing ssoticket is passed to the service as null.
		String ssoticket = req.getParameter("ssoticket");
		
		DataObject paras = new DataObject();
		paras.put("ssoticket", ssoticket);
		DataObject result = LocalServiceClient.invokeService("ODSSUService", "checkSSOTicket", paras);
		String deal_result = result.getString("deal_result");
		// Only the exact string false rejects the ticket; any other deal_result value proceeds to
		// logon.
		if ("false".equals(deal_result))
		{
			throw new AppException(result.getString("deal_message"));
		}
		
		String userid=result.getString("userid");
		String ssopassword=result.getString("ssopassword");
		
		// t2 - t1 times the ticket check and t3 - t2 times the logon; each is logged with the
		// userid.
		long t2 = System.currentTimeMillis();
		log.info("WingSSOFilter->checkSSOTicket:" + userid + ";" + (t2 - t1) + ";");
				
		DataObject para = new DataObject();
		para.put("userid", userid);
		// The service-supplied ssopassword is sent under the key passwd to the logon check.
		para.put("passwd", ssopassword);

		Object ret = doLogon(req, res,para);
		long t3 = System.currentTimeMillis();
		log.info("WingSSOFilter->LGIN:" + userid + ";" + (t3 - t2) + ";");
		
		return ret;
	}//end LogonBySsoTicketInRequest method

	/**
	 * 通过DwssoNames.LOGON_CLASS指定的登录类的doLogonCheck方法进行登录校验。
	 * 
	 * @param req
	 * @param res
	 * @param para
	 * @return
	 * @throws Exception
	 */
	private Object doLogon(HttpServletRequest req, HttpServletResponse res,DataObject para) throws Exception
	{
		// The logon class named by configuration needs an accessible no-argument constructor and a
		// public doLogonCheck(HttpServletRequest, HttpServletResponse, DataObject). A new instance
		// is made for each logon.
		String logonClassName = DwssoNames.LOGON_CLASS;
		Class<?> logonClass = Class.forName(logonClassName);
		Object newInstance = logonClass.newInstance();
		Class<?>[] logonParaClasses = { HttpServletRequest.class, HttpServletResponse.class, DataObject.class };
		Method logonMethod = logonClass.getMethod("doLogonCheck", logonParaClasses);

		return logonMethod.invoke(newInstance, req, res, para);
	}//end doLogon method

	public void destroy()
	{
		config = null;
	}// end destroy method

	//---------------------异常处理----------------------------------------
	private void dealExceptionWhenSsoLogon(HttpServletResponse res, Exception e)
	{
		try
		{
			// Renders a generic error message into a script that throws it in the browser.
			CharArrayWriter cw = new CharArrayWriter();
			// The writer holds only the fixed text, so e's details never reach the browser; the
			// callers log them before calling this method.
			PrintWriter pw = new PrintWriter(cw, true);
			pw.print("系统处理异常，请联系管理员");
			// In the escaping that follows, backslashes are escaped first so the ones added for
			// quotes and line breaks are not doubled again. </ becomes <\/ so the text cannot
			// close the script element.
			String errorMsg = cw.toString();
			// 转义为可放入JS字符串字面量的形式
			errorMsg = errorMsg.replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
			StringBuffer sb = new StringBuffer();
			sb.append("<script>");
			sb.append("throw new Error(\"" + errorMsg + "\");");
			sb.append("</script>");
			// The encoding is set before getWriter, because setting it afterwards has no effect on
			// the writer.
			res.setCharacterEncoding("GBK");
			res.getWriter().write(sb.toString());
		}
		catch (Exception e1)
		{
			// A failure while writing logs the original exception e, not e1.
			log.error("dealException", e);
		}
	}//end dealExceptionWhenSsoLogon method

	/**
	业务异常以脚本形式写回响应
	*/
	private void dealBusinessExceptionWhenSsoLogon(HttpServletResponse res, BusinessException ex)
	{
		try
		{
			String message = ex.getMessage();
			// A null or empty message skips escaping and encoding and is concatenated as is.
			if (message != null && !message.equalsIgnoreCase(""))
			{
				message = message.replaceAll("'", "【");
				message = message.replaceAll("'", "】");
				// Backslashes are doubled first; then newline, carriage return and tab become
				// two-character escapes before the text is base64-encoded as UTF-8.
				message = message.replaceAll("\\\\", "\\\\\\\\");
				message = message.replaceAll("\n", "\\\\n");
				message = message.replaceAll("\r", "\\\\r");
				message = message.replaceAll("\t", "\\\\t");
				// Base64 output contains only letters, digits, +, / and =, so the encoded text
				// cannot end the JS string literal. The browser decodes it with the helper script
				// loaded just before.
				message = SecUtil.base64Encode(message.getBytes("UTF-8"));
			}
			StringBuffer sb = new StringBuffer();
			sb.append("<script type=\"text/javascript\" charset=\"UTF-8\" src=\"./widgets/util/base64.js\"></script>\n");
			sb.append("<script>");
			sb.append("throw new Error(base64.decode(\"" + message + "\"));");
			sb.append("</script>");
			res.setCharacterEncoding("GBK");
			res.getWriter().write(sb.toString());
		}
		catch (Exception e)
		{
			log.error("dealBusinessException", e);
		}
	}//end dealBusinessExceptionWhenSsoLogon method
	
	//---------------------通用处理----------------------------------------
	private String getValueFromCookie(HttpServletRequest request, String key)
	{
		// Returns the value of the first cookie whose name matches key exactly, case-sensitive. It
		// returns null when the request has no cookies or none matches.
		String result = null;
		Cookie[] cookies = request.getCookies();
		if (cookies == null)
		{
			return null;
		}//end if
		Cookie cookie = null;
		for (int j = 0; j < cookies.length; j++)
		{
			cookie = cookies[j];
			if (cookie.getName().equals(key))
			{
				result = cookie.getValue();
				return result;
			}//end if
		}//end for
		return result;
	}//end getValueFromCookie method
}
