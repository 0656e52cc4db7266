/*
 * Request handlers that each call a backend service, write a single plain-text value straight into
 * the HTTP response and return no view. One handler resolves an application's home URL through
 * AppEntryBPO. The others call ODSSUService, either to turn a login name and password into an
 * employee number or to get an SSO ticket for a target application. For SSO tickets the
 * credentials come either from the current session user or from request parameters. Each
 * ODSSUService reply is checked through its deal_result flag, and a false flag becomes a
 * BusinessException carrying deal_message.
 */
package com.solvovex.framework.appEntry;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * 
 * <p>	应用切入的control</p>
 *
 */

public class AppEntryController extends BizDispatchControler
{
	private static Log log = LogFactory.getLog(AppEntryBPO.class);
	/**
	 * 获取子应用登录地址
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getAPPUrl(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception 
	{
		long t1 = System.currentTimeMillis();
		BPO ibpo = newBPO(AppEntryBPO.class);
		// The BPO is created through the base class, and the method named "getAPPUrl" is run with
		// the caller's user, so the lookup and its logging happen in AppEntryBPO; the trimmed URL
		// comes back under appurl.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getAPPUrl", para, getUser(request));
		String appurl = result.getString("appurl");
		ActionUtil.writeMessageToResponse(response, appurl);
		long t2 = System.currentTimeMillis();
		log.info("获取APPUrl--》time:" + (t2 - t1));
		// The answer has already been written to the response, so null is returned and no view is
		// rendered.
		return null;
	}
	/**
	 * 根据登录名和密码调用服务获取工号empno
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public ModelAndView getUserIdByLoginName(HttpServletRequest request, HttpServletResponse response, DataObject para)throws AppException, BusinessException 
	{
		String loginName = para.getString("loginName");
		String passWord = para.getString("passWord");
		DataObject paras = new DataObject();
		// The request fields are renamed to the keys that dEmpAuth reads: loginName becomes userid
		// and passWord becomes password.
		paras.put("userid", loginName);
		paras.put("password", passWord);
		DataObject result = new DataObject();
		try {
			result =  LocalServiceClient.invokeService("ODSSUService", "dEmpAuth", paras);
		} catch (Exception e) {
			// A failure of the call itself becomes a BusinessException with the original message,
			// apart from the deal_result check below.
			throw new BusinessException("调用服务获取empno时出现异常："+e.getMessage());
		}
		boolean deal_result = result.getBoolean("deal_result");
		if (!deal_result) {
			throw new BusinessException("调用服务获取empno时出现异常"+result.getString("deal_message"));
		}
		String userId = result.getString("empno");
		ActionUtil.writeMessageToResponse(response, userId);
		return null;
	}
	
	public ModelAndView getSlaveLoginSSOTicket(HttpServletRequest request, HttpServletResponse response, DataObject para)throws AppException, BusinessException
	{
		String appid = null;
		try
		{
			long t1 = System.currentTimeMillis();
			appid =  para.getString("appid");
			// The credentials come from the logged-in user, so this handler needs an authenticated
			// session; only appid is read from the request.
			CurrentUser cu = getUser(request);
			//调用子应用的sso服务，获取子应用的令牌
			DataObject paras = new DataObject();
			paras.put("userid", cu.getUserid());
			paras.put("ssopassword", cu.getPassword());
			paras.put("ssoappid", appid);
			DataObject result =  LocalServiceClient.invokeService("ODSSUService", "getSSOTicket", paras);
			boolean deal_result = result.getBoolean("deal_result");
			if (!deal_result) 
			{
				throw new BusinessException("调用服务获取SSOTicket时出现异常"+result.getString("deal_message"));
			}
				
			String ssoticket = result.getString("ssoticket");
			ActionUtil.writeMessageToResponse(response, ssoticket);
			long t2 = System.currentTimeMillis();
			log.info("获取ssoticket--》appId:" + appid + ";userId:" + cu.getUserid() + ";time:" + (t2 - t1));
			return null;
		}
		catch(BusinessException e)
		{
			// BusinessException and AppException are logged and rethrown as they are; they are
			// caught before the general Exception so that they are not wrapped again.
			log.error("获取应用["+appid+"]SSOTicket出错",e);
			throw e;
		}
		catch(AppException e)
		{
			log.error("获取应用["+appid+"]SSOTicket出错",e);
			throw e;
		}
		catch(Exception e)
		{
			// Any other exception, such as a failure inside invokeService, is logged and wrapped
			// in an AppException.
			log.error("获取应用["+appid+"]SSOTicket出错",e);
			throw new AppException(e);
		}
	}
	
	public ModelAndView getSlaveLoginSSOTicketWithUser(HttpServletRequest request, HttpServletResponse response, DataObject para)throws AppException, BusinessException
	{
		// This makes the same ticket request as getSlaveLoginSSOTicket, but the user id and
		// password come from request parameters, so no session user is needed. A failing call
		// becomes a BusinessException, and nothing is logged.
		String appid =  para.getString("appid");
		String userId = para.getString("userId");
		String passWord = para.getString("passWord");
		//调用子应用的sso服务，获取子应用的令牌
		DataObject paras = new DataObject();
		paras.put("userid", userId);
		paras.put("ssopassword", passWord);
		paras.put("ssoappid", appid);
		DataObject result = new DataObject();
		try {
			result =  LocalServiceClient.invokeService("ODSSUService", "getSSOTicket", paras);
		} catch (Exception e) {
			throw new BusinessException("调用服务获取SSOTicket时出现异常："+e.getMessage());
		}
		boolean deal_result = result.getBoolean("deal_result");
		if (!deal_result) {
			throw new BusinessException("调用服务获取SSOTicket时出现异常"+result.getString("deal_message"));
		}
			
		String ssoticket = result.getString("ssoticket");
		ActionUtil.writeMessageToResponse(response, ssoticket);
		return null;
	}
}
