/*
 * Spring MVC controller for the prepare page; each of its four actions runs the same-named or
 * related method of PrepareBTSeedUTO through newUTO and doMethod under DEFAULT_BIZ.
 * fwPrepareBTSeedUTC renders the JSP with request attributes. rePrepareBTSeed and refreshStatus
 * write a JSON object with workflag, exetime and encoded reporttext, and canDoNext writes a bare
 * flag string. These three write the response themselves and return a null ModelAndView so no view
 * is rendered.
 */
package com.solvovex.apps.process.component.bt.publicUT.prepareBTSeed;

import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class PrepareBTSeedController extends BizDispatchControler{
	public ModelAndView fwPrepareBTSeedUTC(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = newUTO(PrepareBTSeedUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
				"fwPrepareBTSeedUTC", para, getUser(request));
		
		// The flag, report and time are copied into request attributes for the JSP to read.
		String workflag = result.getString("workflag");
		
		request.setAttribute("workflag", workflag);
		request.setAttribute("reporttext", result.getString("reportText"));
		request.setAttribute("exetime", result.getString("exetime"));
		
		return forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/component/bt/publicUT/prepareBTSeed/prepareBTSeedUTC.jsp");
	}

	/**
	 * Reruns the ATO through the UTO's rePrepareBTSeed, then returns the status read after that
	 * run as JSON.
	 */
	public ModelAndView rePrepareBTSeed(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		JSONObject jobj = new JSONObject();
		String workflag = "";
		String reportText = "";
		String exetime = "";
		UTO iuto = newUTO(PrepareBTSeedUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
				"rePrepareBTSeed", para, getUser(request));
		
		workflag = result.getString("workflag");
		reportText = result.getString("reporttext");
		exetime = result.getString("exetime");
		
		jobj.put("workflag", workflag);
		jobj.put("exetime", exetime);

		ProcessTool proUtil = new ProcessTool();
		// The report text goes through ProcessTool.JsonEncode before it is placed in the JSON
		// object.
		jobj.put("reporttext", proUtil.JsonEncode(reportText));
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	/**
	 * Runs the same status query as the page load but returns it as JSON, without rendering the
	 * JSP.
	 */
	public ModelAndView refreshStatus(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		JSONObject jobj = new JSONObject();
		String workflag = "";
		String reportText = "";
		String exetime = "";
		UTO iuto = newUTO(PrepareBTSeedUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
				"fwPrepareBTSeedUTC", para, getUser(request));
		
		workflag = result.getString("workflag");
		reportText = result.getString("reporttext");
	    exetime = result.getString("exetime");
		
		jobj.put("workflag", workflag);
		jobj.put("exetime", exetime);
		ProcessTool proUtil = new ProcessTool();
        jobj.put("reporttext", proUtil.JsonEncode(reportText));
	    ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	public ModelAndView canDoNext(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = newUTO(PrepareBTSeedUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
				"canDoNext", para, getUser(request));
		// The key "candofalg" must match the one PrepareBTSeedUTO.canDoNext puts; the value is
		// "true" or "false".
		String candofalg = result.getString("candofalg");

		ActionUtil.writeMessageToResponse(response, candofalg);
		return null;
	}
}
