/*
 * Exposes the three DropdownGridBPO operations over HTTP. Each handler creates the BPO through
 * newBPO, invokes the method by name with the request parameters and the current user, and writes
 * the result directly to the response. Each returns null, so no view is rendered.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class DropdownGridController extends BizDispatchControler
{
	public ModelAndView getDataFile(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(DropdownGridBPO.class);
		// The method name string must match the BPO method exactly.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDataFile", para,
				getUser(request));
		String base64 = "";
		// A missing value is written as an empty body.
		if (result.getString("base64") != null)
		{
			base64 = result.getString("base64");
		}
		ActionUtil.writeMessageToResponse(response, base64);
		return null;
	}
	
	public ModelAndView getDataFileFinger(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(DropdownGridBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDataFileFinger", para,
				getUser(request));
		String md5 = "";
		if (result.getString("md5") != null)
		{
			md5 = result.getString("md5");
		}
		ActionUtil.writeMessageToResponse(response, md5);
		return null;
	}

	public ModelAndView getGridInfo(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(DropdownGridBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getGridInfo", para,
				getUser(request));
		// Writes the whole result, including existData, as JSON.
		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}
}
