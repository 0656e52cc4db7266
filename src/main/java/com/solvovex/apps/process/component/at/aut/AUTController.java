/*
 * Serves the web endpoints for viewing and re-running an automatic workflow task. Each endpoint
 * builds an AUTUTO service through newUTO and calls one of its methods by name, passing the
 * request parameters and the current user. The two view methods copy the returned status flag,
 * report text and execution time into request attributes, then forward to a JSP chosen by theme or
 * by the configured mobile workflow framework. refreshStatus and redoAUT write those three values
 * as a JSON object straight to the response, and canDoNext writes a bare true/false string.
 * fwAUTUTC, fwMAUTUTC and refreshStatus all call the same service method "fwAUTUTC", so they
 * differ only in how the result is delivered.
 */
package com.solvovex.apps.process.component.at.aut;

import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;
import com.solvovex.muif.process.sewFrameConfig.PortableSewConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * 通用自动用户任务控制层
 *
 */
public class AUTController extends BizDispatchControler {

	/**
	 * 查看工作项执行信息：自动任务执行情况 PC端使用
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fwAUTUTC(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = (UTO) newUTO(AUTUTO.class);
		// The method is named by a string, so it must match a public method on AUTUTO that takes a
		// DataObject; para is expected to carry "tid", which the service uses as the task id.
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAUTUTC", para, getUser(request));
		request.setAttribute("proceduredone", result.getString("proceduredone"));
		request.setAttribute("reporttext", result.getString("reporttext"));
		request.setAttribute("autexetime", result.getString("autexetime"));
		// Only the exact theme type "ext" gets the alternative page; any other theme value falls
		// back to the default autUTC.jsp.
		if(ThemeNames.THEME_TYPE.equals("ext")){
			return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/at/aut/autUTCForSZ.jsp");
		}else{
			return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/at/aut/autUTC.jsp");
		}
	}

	/**
	 * 查看工作项执行信息：自动任务执行情况 手机端使用
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fwMAUTUTC(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = (UTO) newUTO(AUTUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAUTUTC", para, getUser(request));
		request.setAttribute("proceduredone", result.getString("proceduredone"));
		request.setAttribute("reporttext", result.getString("reporttext"));
		request.setAttribute("autexetime", result.getString("autexetime"));
		// The muif wing check runs first, so if both mobile frameworks report being in use, the
		// muif wing page is the one shown.
		if(PortableSewConfig.isMuifWingInUse()){
			return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mat/autUTC.jsp");
		}else if(PortableSewConfig.isSewWingInUse()){
			return forward(GlobalNames.DEFAULT_BIZ, "/muif/jsp/workflow/sewWing/at/autUTC.jsp");
		}else{
			// With neither mobile framework configured there is no page to forward to, so the
			// request fails here even though the service call above has already run.
			throw new AppException("正在使用的手机端流程框架未设置，请设置手机端流程框架的名称为【sewwing】或【muifwing】！");
		}
	}


    /**
     * 执行工作项时使用的，用来刷新状态供页面调用的方法  PC使用
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView refreshStatus(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        // Serves polling from the page while the task executes, returning the same data as
        // fwAUTUTC but as JSON instead of a forwarded page.
        JSONObject jobj = new JSONObject();

        String procedureDone = "";
        String reportText = "";
        String autexetime = "";
        UTO iuto = (UTO) newUTO(AUTUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAUTUTC", para, getUser(request));
        procedureDone = result.getString("proceduredone");
        reportText = result.getString("reporttext");
        autexetime = result.getString("autexetime");


        jobj.put("proceduredone", procedureDone);
        jobj.put("autexetime", autexetime);

        ProcessTool proUtil = new ProcessTool();
        // Only the report text is passed through ProcessTool.JsonEncode before going into the
        // JSON; the flag and the time are put in as they are.
        jobj.put("reporttext", proUtil.JsonEncode(reportText));

        ActionUtil.writeMessageToResponse(response, jobj.toString());
        // The body has already been written to the response, so null is returned in place of a
        // view.
        return null;
    }
	/**
	 * 判断当前时间与自动任务执行时间间隔是否达到10分钟
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView canDoNext(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = (UTO) newUTO(AUTUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "canDoNext", para, getUser(request));
		String candofalg = result.getString("candofalg");
		// The body is just the string "true" or "false" from AUTUTO.canDoNext, with no JSON
		// wrapping around it.
		ActionUtil.writeMessageToResponse(response, candofalg);
		return null;
	}

	/**
	 * 重做自动任务  PC端使用
	 * 重新做一遍自动任务，并刷新页面信息
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView redoAUT(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        JSONObject jobj = new JSONObject();

        String procedureDone = "";
        String reportText = "";
        String autexetime = "";

		UTO iuto = (UTO) newUTO(AUTUTO.class);
		// Unlike refreshStatus, this calls "redoAUT", which re-executes the task before reading
		// its status back, so the JSON reflects the state after the rerun.
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "redoAUT", para, getUser(request));

        procedureDone = result.getString("proceduredone");
        reportText = result.getString("reporttext");
        autexetime = result.getString("autexetime");


        jobj.put("proceduredone", procedureDone);
        jobj.put("autexetime", autexetime);

        ProcessTool proUtil = new ProcessTool();
        jobj.put("reporttext", proUtil.JsonEncode(reportText));

        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
}
