/*
 * Serves the monitor pages for planned work definitions (pwd) and their instances (pwi). Almost
 * every handler creates a fresh PweBPO through newBPO and calls doMethod with a business method
 * name, the request parameters and the current user from getUser. It then hands the result on in
 * one of four ways: forward to a JSP under /jsp/pwe, pass it to fillData, return an alert message,
 * or write a single string straight into the response and return null. Ids such as pwdid and pwiid
 * are copied from the parameters into request attributes before forwarding, so the target page can
 * read them. No state is kept between requests.
 */
package com.solvovex.framework.pwe.monitor;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.FileIOTool;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class PWEControler extends BizDispatchControler {
	/**
	 * Forwards to the entry page only; no business method is called.
	 */
	public ModelAndView openPweMonitor(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/enterPwePage.jsp");
	}

	public ModelAndView fwPagePwixx(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// No business call is made here; the only data passed to the page is the pwiid attribute.
		String pwiid = para.getString("pwiid");
		request.setAttribute("pwiid", pwiid);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/pwixxPage.jsp");
	}

	public ModelAndView fwPageEnableWorkListJsp(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		// Loads the enabled definitions through loadEnableWorkList and forwards the result with
		// the list page; fwPageDisableWorkListJsp below is the same flow for disabled definitions.
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadEnableWorkList", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/enableWorkListPage.jsp", result);
	}
	
	public ModelAndView fwdDownloadSql(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getpwdlist", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/pwdList.jsp", result);
	}
	
	public ModelAndView exportPwdSQL(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		// The generated script comes back as text under the key pwesql and is sent as a file
		// download instead of a page.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPwdSQL", para, getUser(request));
		// getBytes() with no charset encodes with the platform default charset, so the downloaded
		// file's encoding follows the server's setting.
		byte[] text = result.getString("pwesql").getBytes();
		// The file name is the application id followed by a fixed suffix; for example, an APPID of
		// "abc" gives "abc定时任务初始化.sql".
		FileIOTool.writeByteToResponse(text, BusinessNames.APPID+"定时任务初始化.sql", response);
		// No view is returned, because the body has already been written to the response.
		return null;
	}

	public ModelAndView fwPageDisableWorkListJsp(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadDisableWorkList", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/disableWorkListPage.jsp", result);
	}

	public ModelAndView fwPagePwiJsp(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// pwiid is exposed to the page as an attribute, and the whole para still goes to loadPwi.
		String pwiid = para.getString("pwiid");
		request.setAttribute("pwiid", pwiid);
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadPwi", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/pwiPage.jsp", result);
	}

	public ModelAndView fwPageEnableWorkJsp(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pwdid = para.getString("pwdid");
		request.setAttribute("pwdid", pwdid);
		PweBPO mbpo = newBPO(PweBPO.class);
		// Uses the same business method as loadEnableWork below; this handler forwards to a JSP,
		// while that one returns the data through fillData.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadEnableWork", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/enableWorkPage.jsp", result);
	}

	public ModelAndView loadEnableWork(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pwdid = para.getString("pwdid");
		request.setAttribute("pwdid", pwdid);
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadEnableWork", para, getUser(request));
		// Gives the same data as fwPageEnableWorkJsp, but through fillData instead of a page
		// forward.
		return fillData(request, response, result);
	}
	public ModelAndView refreshperminutes(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pwdid = para.getString("pwdid");
		request.setAttribute("pwdid", pwdid);
		PweBPO mbpo = newBPO(PweBPO.class);
		// Same shape as loadEnableWork, but it calls the refreshperminutes business method.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "refreshperminutes", para, getUser(request));
		return fillData(request, response, result);
	}
	public ModelAndView refreshpwiperminutes(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Unlike refreshperminutes, no id is copied into a request attribute here; only para
		// reaches the business method.
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "refreshpwiperminutes", para, getUser(request));
		return fillData(request, response, result);
	}
	
	public ModelAndView fwPageDisableWorkJsp(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pwdid = para.getString("pwdid");
		request.setAttribute("pwdid", pwdid);
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadDisableWork", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/disableWorkPage.jsp", result);
	}

	public ModelAndView fwdPauseSetPage(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pwdid = para.getString("pwdid");
		request.setAttribute("pwdid", pwdid);
		// Both pwdid and pauseflag are handed to the page, while the definition itself is loaded
		// by loadPwd.
		String pauseflag = para.getString("pauseflag");
		request.setAttribute("pauseflag", pauseflag);
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadPwd", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/pauseSetPage.jsp", result);
	}

	public ModelAndView disablePWD(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "disablePWD", para, getUser(request));
		// Enabling and disabling answer with alertSuccessMessage, while the save and delete
		// handlers below use alertMessage.
		return alertSuccessMessage("设置成功！");
	}

	public ModelAndView enablePWD(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "enablePWD", para, getUser(request));
		return alertSuccessMessage("设置成功！");
	}

	public ModelAndView addPWD(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// No business call is made; availableflag from the request is only passed through to the
		// add form.
		String availableflag = para.getString("availableflag");
		request.setAttribute("availableflag", availableflag);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/addPwdPage.jsp");
	}

	public ModelAndView saveAddPwd(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		// If doMethod throws, the exception propagates and the success alert is never returned, so
		// the message appears only after a normal return.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "saveAddPwd", para, getUser(request));
		return alertMessage("保存成功");
	}

	public ModelAndView editPwd(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPwdInfo", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/editPwdPage.jsp", result);
	}

	public ModelAndView saveEditPwd(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "saveEditPwd", para, getUser(request));
		return alertMessage("保存成功");
	}

	public ModelAndView deletePWD(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		// As with the saves, the delete message is reached only when doMethod returns without an
		// exception.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "deletePWD", para, getUser(request));
		return alertMessage("删除成功");
	}

	public ModelAndView deletePWI(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "deletePWI", para, getUser(request));
		return alertMessage("删除成功");
	}

	public ModelAndView addPWI(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Opens the add-instance form with the owning definition's pwdid and loads nothing.
		String pwdid = para.getString("pwdid");
		request.setAttribute("pwdid", pwdid);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/addPwiPage.jsp");
	}

	public ModelAndView saveAddPwi(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "saveAddPwi", para, getUser(request));
		return alertMessage("保存成功");
	}

	public ModelAndView editPWI(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		// The edit form is filled from getPwiInfo, the instance counterpart of getPwdInfo used by
		// editPwd.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPwiInfo", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/editPwiPage.jsp", result);
	}

	public ModelAndView saveEditPwi(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "saveEditPwi", para, getUser(request));
		return alertMessage("保存成功");
	}

	public ModelAndView fwdHistoryPage(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pwiid = para.getString("pwiid");
		request.setAttribute("pwiid", pwiid);
		PweBPO mbpo = newBPO(PweBPO.class);
		// The history, error, business log and business exception pages each have a refresh
		// handler further down that calls the same business method and returns through fillData.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadHistory", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/historyPage.jsp", result);
	}

	public ModelAndView fwdErrorPage(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pwiid = para.getString("pwiid");
		request.setAttribute("pwiid", pwiid);
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadError", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/errorPage.jsp", result);
	}
	public ModelAndView fwdBusinessLogPage(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pwiid = para.getString("pwiid");
		request.setAttribute("pwiid", pwiid);
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadBusinessLog", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/businessLogPage.jsp", result);
	}
	
	public ModelAndView fwdBusinessExcpPage(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pwiid = para.getString("pwiid");
		request.setAttribute("pwiid", pwiid);
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadBusinessExcpLog", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/businessExcpPage.jsp", result);
	}

	public ModelAndView dowork(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "dowork", para, getUser(request));
		// The value under msg in the result is written as the whole response body, and no view
		// follows.
		String msg = result.getString("msg");
		ActionUtil.writeMessageToResponse(response, msg);
		return null;
	}

	public ModelAndView refresh(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		// Reloads the history data with the same loadHistory call as fwdHistoryPage, returned
		// through fillData.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadHistory", para, getUser(request));
		return fillData(request, response, result);
	}
	public ModelAndView refreshBusinessLog(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadBusinessLog", para, getUser(request));
		return fillData(request, response, result);
	}
	public ModelAndView refreshBusinessError(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadBusinessExcpLog", para, getUser(request));
		return fillData(request, response, result);
	}
	public ModelAndView refreshError(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadError", para, getUser(request));
		return fillData(request, response, result);
	}

	public ModelAndView pause(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "pause", para, getUser(request));
		// The result's pauseFlag value becomes the entire response body for the caller to inspect.
		String canPauseFlag = result.getString("pauseFlag");
		ActionUtil.writeMessageToResponse(response, canPauseFlag);
		return null;
	}

	public ModelAndView cancelPause(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "cancelPause", para, getUser(request));
		// Reads canCancelPauseFlag, a different key from the pauseFlag used by pause.
		String canCamcelPauseFlag = result.getString("canCancelPauseFlag");
		ActionUtil.writeMessageToResponse(response, canCamcelPauseFlag);
		return null;
	}
	public ModelAndView dealError(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		// The result is discarded and nothing is written to the response here.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "dealError", para, getUser(request));
		return null;
	}

	public ModelAndView dealBusinessError(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		PweBPO mbpo = newBPO(PweBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "dealBusinessError", para, getUser(request));
		return null;
	}
}
