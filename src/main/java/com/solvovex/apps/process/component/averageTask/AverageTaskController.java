/*
 * Two web actions delegate to named AverageTaskUTO methods and pass the request's user.
 * fwdAverageTaskUTC sets proceduredone, reporttext and autexetime as request attributes and
 * forwards to the averageTask JSP. redoAverage writes the same three values as JSON to the
 * response.
 */
package com.solvovex.apps.process.component.averageTask;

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

/**
 * 平均分配任务组件的控制器
 */
public class AverageTaskController extends BizDispatchControler  
{
	public AverageTaskController() 
	{
		super();
	}
		
	public ModelAndView fwdAverageTaskUTC(
			HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception
	{
		// A new UTO instance is created for each call. The method is chosen by the name string
		// passed to doMethod.
		UTO iuto = newUTO(AverageTaskUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwdAverageTaskUTC", para, getUser(request));
			
		request.setAttribute("proceduredone", (result.getString("proceduredone")));
		request.setAttribute("reporttext", (result.getString("reporttext")));
		request.setAttribute("autexetime", (result.getString("autexetime")));
	    // The JSP reads the three attributes set just above.
	    return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/averageTask/averageTaskUTC.jsp");
	}

	public ModelAndView redoAverage(
			HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception
	{
		UTO iuto = newUTO(AverageTaskUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "redoAverage", para,getUser(request));
		
		JSONObject jobj = new JSONObject();
		String procedureDone = result.getString("proceduredone");
		String reportText = result.getString("reporttext");
		String autexetime = result.getString("autexetime");
	    
		jobj.put("proceduredone", procedureDone);
	    jobj.put("autexetime", autexetime);
	    
	    ProcessTool proUtil = new ProcessTool();
	    // reporttext goes through ProcessTool.JsonEncode before it is put into the JSON object.
	    // The other two values are put as they are.
	    reportText = proUtil.JsonEncode(reportText);
	    jobj.put("reporttext", reportText);

	    ActionUtil.writeMessageToResponse(response, jobj.toString());
	    // Returning null means no view is rendered, because the response body has already been
	    // written.
	    return null;
	}
}
