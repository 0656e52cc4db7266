/*
 * Spring MVC handlers that forward to pages or answer with short text replies, driven by PiVAPBPO
 * methods chosen by name. Most handlers build a PiVAPBPO with newBPO, call doMethod with
 * DEFAULT_BIZ, the request's para and getUser(request), and forward the returned DataObject to a
 * JSP under /jsp/workflow/detail/debug/pivap. A few skip the BPO and forward either para itself or
 * no data at all. Text replies go through ActionUtil.writeMessageToResponse: a JSON object for
 * getpdidpdaidbypiid and checkPiExist and the bare status string for cleanTaskAssignee, each
 * followed by a null return so no view renders. The class has no fields, so handlers share no
 * state.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class PiVAPController extends BizDispatchControler
{

	public final ModelAndView fwPageBusinessSummaryJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PiVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageBusinessSummary", para, getUser(request));
		
		// parentPiid is read from the BPO result and set as a request attribute, while it also
		// stays inside the forwarded vdo.
		String parentPiid = vdo.getString("parentPiid");
		request.setAttribute("parentPiid", parentPiid);
		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageBusinessSummary.jsp", vdo);		
	}

	/**
	 * 将PI直接带到业务流程明细调试界面。
	 */
	public final ModelAndView entryProcessDetail(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{				
		
		// No BPO call is made; the incoming para is forwarded unchanged as the page data.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pibop/pagePiBop.jsp", para);
	}

	public final ModelAndView cleanTaskAssignee(
			HttpServletRequest request,
			HttpServletResponse response, 
			DataObject para)
					throws Exception
	{
		BPO mbpo = newBPO(PiVAPBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"cleanTaskAssignee",para,getUser(request));
		// The raw "status" string is written as the body, not wrapped in JSON as in checkPiExist.
		ActionUtil.writeMessageToResponse(response, result.getString("status"));
		return null; 
		
	}

	public ModelAndView getAllTasksByPI(HttpServletRequest request,
			HttpServletResponse response, 
			DataObject para)
					throws Exception
	{
		DataObject vdo= new DataObject();		
		BPO mbpo = newBPO(PiVAPBPO.class);
		vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"getAllTasksByPI",para, getUser(request));             
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/debug/pivap/pageProcessDoneTasks.jsp",vdo);  
	}
			
	public ModelAndView getApproveLog(HttpServletRequest request,
			HttpServletResponse response, 
			DataObject para)
					throws AppException
	{
		DataObject vdo= new DataObject();		
		
		BPO mbpo = newBPO(PiVAPBPO.class);
		// This method declares only AppException, so the checked Exception from doMethod must be
		// caught here. On failure the exception is printed and the page is still forwarded, with
		// the empty DataObject made above.
		try
		{
			vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"getApproveLog",para, getUser(request));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}             
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/debug/pivap/pageApproveLog.jsp",vdo);  
	}
	
	public final ModelAndView fwPageProcessVarJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PiVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageProcessVar", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageProcessVar.jsp", vdo);		
	}
	
	public final ModelAndView fwChildProcessJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PiVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwChildProcess", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageChildProcess.jsp", vdo);		
	}
	
	public final ModelAndView fwPageTableBlankJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{		
		
		// No BPO call is made: para is forwarded as it is, so the page gets only what the client
		// sent.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageTableListBlank.jsp", para);		
	}
	
	public final ModelAndView fwPageTableListJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PiVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageTableList", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageTableList.jsp", vdo);		
	}
	
	public final ModelAndView fwPageMasterSheetDataJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PiVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageMasterSheetData", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageMasterSheetData.jsp", vdo);		
	}
	
	public final ModelAndView fwPageSlaveSheetDataJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PiVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageMasterSheetData", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageSlaveSheetData.jsp", vdo);		
	}
	
	public final ModelAndView fwPagePSOJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)throws Exception{
		BPO ibpo = newBPO(PiVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPSOData", para, getUser(request));
		
		// The apds store is set as its own request attribute, and vdo, which still holds it, is
		// forwarded too.
		DataStore apds = vdo.getDataStore("apds");
		
		request.setAttribute("apds", apds);
		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pagePSO.jsp", vdo);		
		
	}
	
	public final ModelAndView fwPageMyRoleJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PiVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageMyRole", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageMyRole.jsp", vdo);		
	}
	
	public final ModelAndView getpdidpdaidbypiid(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PiVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getpdidpdaidbypiid", para, getUser(request));		
		
		// Both ids come from the top level of the result and are sent as one JSON object {"pdid":
		// ..., "pdaid": ...}. A null value makes org.json's put leave that key out.
		String pdid = vdo.getString("pdid");
		String pdaid = vdo.getString("pdaid");
		JSONObject jobj = new JSONObject();
		jobj.put("pdid", pdid);
		jobj.put("pdaid", pdaid);
		
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		
		return null;
	}
	
	public final ModelAndView checkPiExist(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PiVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkPiExist", para, getUser(request));		
		
		// The reply has the same shape as in PdaVAPController.checkPdExist: {"exist": value}, with
		// the BPO's string as the value.
		String exist =vdo.getString("exist");
		
		JSONObject jobj = new JSONObject();
		jobj.put("exist", exist);
		
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		
		return null;
	}

	
	//转入流程明细调试入口界面
	public final ModelAndView forwardProcessDetailEntrance(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		
		// This uses the two-argument forward, so, unlike the other handlers, no DataObject is
		// passed to the page.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/entrance/processDetail.jsp");
	}
	
}
