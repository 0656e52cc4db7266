/*
 * Handler that writes the bank version string from iBankUtil straight into the HTTP response.
 */
package com.solvovex.framework.iBank;

import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 网银支付的controller类。主要是得到一些网银的版本之类的信息
 *
 */
public final class iBankController extends BizDispatchControler{

	/**
	 * 得到网银的版本号，直接写入response
	 */
	public ModelAndView getIBankVersion(HttpServletRequest request,HttpServletResponse response,DataObject dto) throws Exception{
		ActionUtil.writeMessageToResponse(response, iBankUtil.getIBankVersion());
		// A null ModelAndView tells Spring MVC the response is already written, so no view is
		// rendered.
		return null;
	}
}
