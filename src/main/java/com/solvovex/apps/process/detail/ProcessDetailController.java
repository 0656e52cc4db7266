/*
 * Serves the detail view of a single workflow process instance. Each public handler takes the
 * request, the response and the parsed parameters, calls a business object through newBPO and
 * doMethod with the current user, and then does one of three things: forwards to a JSP under
 * /jsp/workflow/detail, returns data through fillData, or writes straight to the response and
 * returns null. enterViewProcess renders the outer page, the forwardTab handlers render its tabs,
 * and the matching get handlers supply tab data. The two diagram handlers stream image bytes and
 * share the imageContentType and sendDiagramError helpers. No fields hold state; values pass only
 * through parameters, results and request attributes.
 */
package com.solvovex.apps.process.detail;

import com.solvovex.apps.process.component.bizscene.BizsceneBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every handler calls newBPO itself instead of keeping a business object in a field.
 */
public class ProcessDetailController extends BizDispatchControler
{

	//流程详情页面入口
	public ModelAndView enterViewProcess(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{		
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		// vdo both feeds the request attributes below and is passed on to forward, so the page can
		// read these values either way.
		DataObject vdo=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"enterViewProcess", para,getUser(request));
		
		//提取需要在jsp中使用的属性
		String piid=para.getString("piid");
		String haveChild=vdo.getString("haveChild");
		String wsdataurl=vdo.getString("wsdataurl");
		String pequrl=vdo.getString("pequrl");
		String peqlabel=vdo.getString("peqlabel");
		String haveWaitingTask=vdo.getString("haveWaitingTask");
		String isHaveBTFlag=vdo.getString("isHaveBTFlag");
		String isShowPDDictionary=vdo.getString("isShowPDDictionary");
		
		//将属性设置到request中，供jsp取用
		request.setAttribute("piid", piid);
		request.setAttribute("haveChild", haveChild);
		request.setAttribute("wsdataurl", wsdataurl);
		request.setAttribute("pequrl", pequrl);
		request.setAttribute("haveWaitingTask", haveWaitingTask);
		request.setAttribute("isHaveBTFlag", isHaveBTFlag);
		request.setAttribute("peqlabel", peqlabel);
		request.setAttribute("isShowPDDictionary", isShowPDDictionary);
		
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewProcessDetail.jsp",vdo);
	}
	
	/*----------处理“业务总览”TAB的数据开始----------*/
	public ModelAndView forwardTabBussinessSummary(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{		
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		// This is the same business call as getBusinessFormPI; this tab handler also copies flags
		// and first-row fields into request attributes for the page.
		DataObject formvdo=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getBusinessFormPI", para,getUser(request));
		DataStore formvds=formvdo.getDataStore("formvds");
		boolean isHaveClaimBtn=formvdo.getBoolean("isHaveClaimBtn");
		String piendflag=formvdo.getString("piendflag");
		int waitingTaskNum=formvdo.getInt("waitingTaskNum");		
		// parentPiid and both policy labels are read from row 0 of formvds, so the instance is
		// taken to be the first row of the form store.
		String parentPiid=formvds.getString(0, "parentPiid");
		//主附政策
		String mainpolabel=formvds.getString(0, "mainpolabel");
		String additionalpolabel=formvds.getString(0, "additionalpolabel");		
		request.setAttribute("piendflag", piendflag);
		request.setAttribute("parentPiid", parentPiid);		
		request.setAttribute("isHaveClaimBtn", isHaveClaimBtn);
		// The int is turned into a String, for example 3 becomes "3", so the attribute is stored
		// as text rather than as an Integer.
		request.setAttribute("waitingTaskNum", waitingTaskNum+"");
		// haveWaitingTask is taken from the request parameters rather than the business result,
		// and it falls back to "0" when the caller omits it.
		request.setAttribute("haveWaitingTask", para.getString("haveWaitingTask", "0"));
		request.setAttribute("mainpolabel", mainpolabel);
		request.setAttribute("additionalpolabel", additionalpolabel);
		//当前用户id和姓名
		CurrentUser cuser=getUser(request);
		String userid=cuser.getUserid();
		String username=cuser.getUsername();
		request.setAttribute("userid", userid);
		request.setAttribute("username", username);		
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewBusinessSummary.jsp",formvdo);
	}

	/*----------处理“岗位待办项”tab的数据开始----------*/
		public ModelAndView forwardTabDutyPositionTask(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
		{
			// There is no business call here, as in the other parameter-only tab handlers: the tab
			// page receives only the incoming parameters.
			return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewDutyPositionTask.jsp",para);
		}
	/*----------处理“岗位待办项”tab的数据结束----------*/	
	
	/*----------处理“流程图”tab的数据开始----------*/	
	public ModelAndView forwardTabProcessDiagram(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{		
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewProcessDiagram.jsp",para);
	}
	/*----------处理“流程图”tab的数据结束----------*/	
	
	/*----------处理“工作单（公开信息）”tab的数据开始----------*/		
	public ModelAndView forwardTabWorkSheetPublicedContent(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{		
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewWorkSheet.jsp",para);
	}
	/*----------处理“工作单（公开信息）”tab的数据结束----------*/	
	
	/*----------处理“工作单（打印）”tab的数据开始----------*/
	public ModelAndView forwardTabWorkSheetPrintContent(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{		
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewWorkPrint.jsp",para);
	}
	/*----------处理“工作单（打印）”tab的数据结束----------*/	
	/*----------处理"流转轨迹“TAB 的数据开始----------*/	
	public ModelAndView forwardTabProcessDoneTasks(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		DataObject result=new DataObject();
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		// The empty DataObject is replaced by the business result; the same "getAllTasksByPI" call
		// also backs the getAllTasksByPI handler, which returns the data through fillData instead
		// of a page.
		result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getAllTasksByPI", para,getUser(request));
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewProcessDoneTasks.jsp",result);
	}
	/*----------处理"流转轨迹“TAB 的数据结束----------*/
	/*----------处理"监控日志“TAB 的数据开始----------*/
	public ModelAndView forwardTabApproveLog(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{		
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewApproveLog.jsp",para);
	}
	/*----------处理"监控日志“TAB 的数据结束----------*/
	/*----------获取监控日志数据开始----------*/
	public ModelAndView getApproveLog(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{		
		DataObject resultReturn=new DataObject();
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		resultReturn=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getApproveLog", para,getUser(request));
		// fillData returns the log as data instead of rendering a JSP; forwardTabApproveLog only
		// opens the log page, without a business call.
		return this.fillData(request, response, resultReturn);
	}
	/*----------获取监控日志数据结束----------*/
	/*----------进入子流程列表开始----------*/
	public ModelAndView forwardSubProcess(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		DataObject resultReturn=new DataObject();
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		// forwardSubProcess and getChildProcess share the "getChildProcess" business call; this
		// one renders viewChildProcess.jsp with the result, and the other returns it as data.
		resultReturn=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getChildProcess", para,getUser(request));
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewChildProcess.jsp", resultReturn);
	}
	
	/*----------进入子流程列表结束----------*/

	/*--------------获取子流程列表开始----------*/
	public ModelAndView getChildProcess(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		DataObject resultReturn=new DataObject();
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		resultReturn=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getChildProcess", para,getUser(request));
		return this.fillData(request, response, resultReturn);
	}
	/*----------获取子流程列表结束------------*/
	/*----------获取流程数据开始----------*/
	public ModelAndView getBusinessFormPI(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		DataObject formvdo=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getBusinessFormPI", para,getUser(request));
		DataStore formvds=formvdo.getDataStore("formvds");
		// processstate is read from the first row of formvds and set as a request attribute before
		// the whole form result is returned through fillData.
		String processstate = formvds.getString(0, "processstate");
		request.setAttribute("processstate", processstate);
		return this.fillData(request, response, formvdo);
	}
	/*----------获取流程数据结束----------*/
	/*----------获取流程数据（附录）开始----------*/
	public ModelAndView getBusinessGridPI(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		DataObject vdo= mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getBusinessGridPI", para,getUser(request));
		return this.fillData(request, response, vdo);
	}
	/*----------获取流程数据（附录）结束----------*/
	/*------------显示部门流程图开始-------------*/
	public ModelAndView viewDptDiagram(HttpServletRequest request,HttpServletResponse response,DataObject para)
	{
		DataObject result=new DataObject();		
		try 
		{
			BPO mbpo=newBPO(ProcessDetailBPO.class);
			result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "viewDptDiagram", para,getUser(request));			
			// The department diagram comes back as a byte array under "imageStream" and is wrapped
			// in a stream so it can share the copy loop used by viewProcessDiagram. If the entry
			// is missing, the stream constructor throws, the catch block prints it and answers
			// with an error status.
			InputStream imageStream = new ByteArrayInputStream((byte[])result.get("imageStream"));
			// guessContentTypeFromStream needs mark support, which ByteArrayInputStream has, so
			// the inspected header bytes are reset and the loop below still copies the image from
			// its first byte.
			response.setContentType(imageContentType(imageStream));
			ServletOutputStream fos = response.getOutputStream();			
			int i=0;			
			byte buffer[] = new byte[2048];
			// Copies in 2048-byte chunks and writes only the i bytes actually read; for example, a
			// 5000-byte image goes out as 2048, 2048 and 904 bytes.
			while((i = imageStream.read(buffer))!=-1)
			{
				fos.write(buffer,0,i);
			}
			fos.flush();
			imageStream.close();
			// Once the image has been flushed the response is committed, so a later exception can
			// only be printed, because sendDiagramError skips committed responses.
			fos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sendDiagramError(response);
		}
		// Returning null means no view is rendered, because the image was written straight to the
		// response. Any failure above is printed and, if nothing was sent yet, answered with an
		// error status.
		return null;
	}
	/*-------------显示部门流程图结束--------------*/
	/*------------显示流程图开始-------------*/
	public ModelAndView viewProcessDiagram(HttpServletRequest request,HttpServletResponse response,DataObject para)
	{
		InputStream imageStream = null;
		DataObject result=new DataObject();		
		try 
		{
			BPO mbpo=newBPO(ProcessDetailBPO.class);
			result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "viewProcessDiagram", para,getUser(request));
			
			// Here the business result holds an InputStream rather than a byte array; wrapping it
			// in BufferedInputStream adds mark and reset, without which guessContentTypeFromStream
			// returns null and the type falls back to application/octet-stream.
			imageStream = new BufferedInputStream((InputStream) result.get("imageStream"));
					
			response.setContentType(imageContentType(imageStream));
			ServletOutputStream fos = response.getOutputStream();			
			int i=0;			
			byte buffer[] = new byte[2048];
			while((i = imageStream.read(buffer))!=-1)
			{
				fos.write(buffer,0,i);
			}
			fos.flush();
			imageStream.close();
			fos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sendDiagramError(response);
		}
		finally
		{
			// The finally block closes the source stream even when an exception skipped the close
			// inside the try block; closing an already closed BufferedInputStream again has no
			// effect.
			if(imageStream!=null)
			{
				try { imageStream.close(); } catch(IOException ignored) { }
			}
		}
		return null;
	}
	/*-------------显示流程图结束--------------*/

	private static String imageContentType(InputStream in) throws IOException
	{
		// The leading bytes of the stream are compared with known file signatures, such as PNG or
		// JPEG headers, and the stream is reset afterwards.
		String type=URLConnection.guessContentTypeFromStream(in);
		// When no signature matches, the generic binary type is sent so the browser still receives
		// the bytes.
		return type!=null ? type : "application/octet-stream";
	}

	private static void sendDiagramError(HttpServletResponse response)
	{
		// Once output has been committed the status line is already sent and sendError would throw
		// IllegalStateException, so the error status is tried only on uncommitted responses.
		if(!response.isCommitted())
		{
			// A failure while sending the error is ignored, because the handler has no further way
			// to report it.
			try { response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); } catch(IOException ignored) { }
		}
	}
	
	/*----------------获取待办任务开始--------------*/
	public ModelAndView getAllTasksByPI(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		DataObject result=new DataObject();
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getAllTasksByPI", para,getUser(request));
		return this.fillData(request, response, result);
	}
	/*---------------获取待办任务结束----------------*/

	/*------------------获取工单开始--------------------*/
	//获取全部
	public ModelAndView getProcessWorkSheet(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException
	{
		String work_sheet_html="";
		try
		{
			BPO mbpo=newBPO(ProcessDetailBPO.class);
			// This handler asks for "getPublishedWorkSheet" and returns the markup under "whtml",
			// while getPublishedWorkSheet below asks for "getWorkSheet" and returns it under
			// "phtml".
			DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPublishedWorkSheet",para, getUser(request));
			work_sheet_html=result.getString("work_sheet_html");
			// A missing or empty work_sheet_html is replaced by a fixed HTML message, so the
			// caller always receives some markup.
			if(work_sheet_html==null || "".equals(work_sheet_html))
			{
				work_sheet_html="<html>没有取到数据</html>";
			}
		}catch(Exception e)
		{
			// On any failure the exception message is wrapped in html tags; a null message yields
			// "<html>null</html>" through string concatenation.
			work_sheet_html="<html>"+e.getMessage()+"</html>";
		}
		DataObject vdo=new DataObject();
		vdo.put("whtml", work_sheet_html);
		return this.fillData(request, response, vdo);
	}
	//获取已发布的
	public ModelAndView getPublishedWorkSheet(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException
	{
		String work_sheet_html="";
		try
		{
			BPO mbpo=newBPO(ProcessDetailBPO.class);
			DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorkSheet",para,getUser(request));
			work_sheet_html=result.getString("work_sheet_html");
			if(work_sheet_html==null || "".equals(work_sheet_html))
			{
				work_sheet_html="<html>没有取到数据!</html>";
			}
		}catch(Exception e)
		{
			work_sheet_html="<html>"+e.getMessage()+"</html>";
		}
		DataObject vdo=new DataObject();
		// The key "phtml" tells this response apart from the "whtml" key used by
		// getProcessWorkSheet.
		vdo.put("phtml", work_sheet_html);
		return this.fillData(request, response, vdo);
	}
	/*------------------获取工单结束--------------------*/
	/*------------------领取活动任务开始---------------*/
	/**
	 * 检查待办任务列表中，选中的活动任务是否可以领用。
	 */
	public ModelAndView checkClaimTaskInActiveTaskGrid(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception 
	{
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkClaimTaskInActiveTaskGrid", para, getUser(request));
		boolean enable=result.getBoolean("enable");
		String alerttext=result.getString("alerttext");
		JSONObject jobj=new JSONObject();
		jobj.put("enable", enable);
		// org.json drops a key whose value is null, so when alerttext is null the JSON written out
		// holds only enable, for example {"enable":false}.
		jobj.put("alerttext", alerttext);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	/**
	 * 领用选中的活动任务
	 */
	public ModelAndView claimTaskInActiveTaskGrid(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception 
	{
		BPO mbpo = newBPO(ProcessDetailBPO.class);		
		// The claim result is discarded and nothing is written to the body; a failure reaches the
		// caller only as an exception leaving the handler.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"claimTaskInActiveTaskGrid",para, getUser(request));
		return null;
	}
	/*------------------领取活动任务结束---------------*/
	/*================《主执行项》主要功能结构开始========================*/
	/*------------------主执行项——办理开始--------------------------*/
	public ModelAndView handleMainWaitingTask(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception 
	{
		BPO mbpo = newBPO(ProcessDetailBPO.class);		
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"handleMainWaitingTask",para, getUser(request));
		JSONObject jobj=new JSONObject();
		// need_refresh defaults to true and both message fields default to empty strings, so the
		// JSON carries all three keys even when the business result omits them.
		jobj.put("need_refresh", result.getBoolean("need_refresh",true));
		jobj.put("msg_text", result.getString("msg_text",""));
		jobj.put("msg_detail", result.getString("msg_detail",""));
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	public ModelAndView forwardWatingTask(HttpServletRequest request,HttpServletResponse response,DataObject para)throws Exception
	{
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"forwardWatingTask",para,getUser(request));
		// piid is taken from the parameters, not from the business result passed to forward.
		request.setAttribute("piid", para.getString("piid"));
//		需要把piid发送至jsp中去。
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/waitingTask.jsp",result);
	}
	public ModelAndView handleWaitingTask(HttpServletRequest request,HttpServletResponse response,DataObject para)throws Exception
	{
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		// As in claimTaskInActiveTaskGrid, the business result is dropped and no body is written.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "handleWaitingTask", para,getUser(request));
		return null;
	}
	/*------------------主执行项——办理结束--------------------------*/
	/*------------------------主执行项——跳转阅批开始------------------------*/
	public ModelAndView forwardBT(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"forwardBT",para,getUser(request));
		request.setAttribute("piid", para.getString("piid"));
		// btid falls back to 0 when the business result has none and is stored as an Integer
		// attribute.
		request.setAttribute("btid", result.getInt("btid", 0));
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/pageBT.jsp",result);
	}
	public ModelAndView handleBT(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		BPO mbpo=newBPO(ProcessDetailBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "handleBT", para,getUser(request));
		// The whole business DataObject is turned into text with toString and written as the body,
		// so the client receives the format that toString produces.
		ActionUtil.writeMessageToResponse(response, result.toString());
		return null;
	}
	/*------------------------主执行项——跳转阅批结束------------------------*/
	/*================《主执行项》主要功能结构结束========================*/

	/*================《活动任务Grid Contextmenu》====*/
	/**
	 * 动态判断待办任务列表的contextmenu中每项是否可显示
	 */
	public ModelAndView calculateContextMenuForActiveTaskGrid(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception 
	{
		// Context-menu checks go to RecallTaskBPO instead of ProcessDetailBPO; the JSON carries
		// only the can_recall flag.
		BPO mbpo = newBPO(RecallTaskBPO.class);		
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"calculateContextMenuForActiveTaskGrid",para, getUser(request));
		JSONObject jobj=new JSONObject();
		jobj.put("can_recall", result.getBoolean("can_recall"));
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	/**
	 * 任务撤回
	 */
	public ModelAndView recallTask(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception 
	{
		BPO mbpo = newBPO(RecallTaskBPO.class);		
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"recallTask",para, getUser(request));
		JSONObject jobj=new JSONObject();
		// Unlike handleMainWaitingTask, need_refresh has no default here, and the message keys are
		// msg_txt and msg_txt_detail rather than msg_text and msg_detail.
		jobj.put("need_refresh", result.getBoolean("need_refresh"));
		jobj.put("msg_txt", result.getString("msg_txt",""));
		jobj.put("msg_txt_detail", result.getString("msg_txt_detail",""));
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	/*================《活动任务Grid Contextmenu》结束====*/
	
	/*----------跳转各参数设置页面----------*/
	public ModelAndView forwardProcessInfor(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/debug/pivap/processInstance/pagePiPortal.jsp",para);
	}

	public ModelAndView forwardViewerDebugPage(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		// Process-instance info comes from BizsceneBPO; only four of its fields are copied to the
		// request, and forward is called without a data object.
		BPO mbpo = newBPO(BizsceneBPO.class);		
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"getPIInfo",para, getUser(request));
		request.setAttribute("piid", result.getString("piid"));
		request.setAttribute("pdaid", result.getString("pdaid"));
		request.setAttribute("pdlabel", result.getString("pdlabel"));
		request.setAttribute("pdid_in_act", result.getString("pdid_in_act"));
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewerDebug/viewerDebug.jsp");
	}
	/**显示流程字典
	 */
	public ModelAndView forwardPDDictionaryPage(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		BPO mbpo = newBPO(ProcessDetailBPO.class);		
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"getPDDictionary",para, getUser(request));
		String shtml=result.getString("shtml");
		
		// The dictionary markup reaches the page only as the shtml request attribute, because
		// forward below receives the original parameters rather than the business result.
		request.setAttribute("shtml", shtml);
		
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/viewPDDictionary.jsp",para);
	}
	
	/**获取流程字典数据
	 */
	public ModelAndView getPDDictionary(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		BPO mbpo = newBPO(ProcessDetailBPO.class);		
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"getPDDictionary",para, getUser(request));
		
		// This handler uses the same "getPDDictionary" call as forwardPDDictionaryPage but writes
		// the shtml markup directly as the response body, then returns null so no view is
		// rendered.
		ActionUtil.writeMessageToResponse(response, result.getString("shtml"));
		return null;
	}
	
}
