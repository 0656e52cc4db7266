/*
 * Exposes workflow operations as request handlers of a dispatch controller. Each handler builds a
 * business object through newBPO and calls one named method on it with the request parameters and
 * the current user taken from the request. Most calls go to ProcessBPO; task submission goes to
 * SubmitUTBPO, following a process goes to FollowedProcessBPO, and worklist queries go to
 * WorklistAboutEidBPO. The returned DataObject then becomes one of three replies: plain text or
 * JSON written straight to the response with null returned, request attributes plus a forward to a
 * workflow JSP, or nothing for handlers that only trigger a side effect. Handlers share no state,
 * so each call depends only on its own para and user.
 */
package com.solvovex.apps.process;

import com.solvovex.apps.process.component.followedProcess.FollowedProcessBPO;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.component.worklist.WorklistAboutEidBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.JsonUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class ProcessController extends BizDispatchControler
{
	/**
	 * @desp 进入流程办理底片
	 */
	public ModelAndView enterWorkflowPanel(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		// The prepared task data gets the raw remoteurl request parameter added to it. It is then
		// exposed to the panel JSP as the single utp_para attribute, so the page reads both the
		// business data and the URL from that one object.
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"prepareDoTask",para,this.getUser(request));
		result.put("remoteurl", request.getParameter("remoteurl"));
		request.setAttribute("utp_para", result);
        return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/workflowPanel.jsp");
	}
	
	/**
	 * @desp 创建PI
	 */
	public ModelAndView createPI(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		DataObject result = new DataObject();
		BPO mbpo=this.newBPO(ProcessBPO.class);
		result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"createPI",para,this.getUser(request));
		// Only the piid of the new process instance is sent back, as bare text. Any other keys the
		// business method put in the result are dropped.
		String piid=result.getString("piid");
		ActionUtil.writeMessageToResponse(response,piid);
        return null;
	}
	
	/**
	 * @desp 替别人启动流程
	 */
	public ModelAndView createPIForMe(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		DataObject result = new DataObject();
		BPO mbpo=this.newBPO(ProcessBPO.class);
		// Same flow as createPI, but it runs the createPIForMe business method. The client again
		// receives just the piid string.
		result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"createPIForMe",para,this.getUser(request));
		String piid=result.getString("piid");
		ActionUtil.writeMessageToResponse(response,piid);
        return null;
	}
	
	/**
	 * @desp 根据pdid获取流程类型
	 */
	public ModelAndView getPdlabelByPdid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPdlabelByPdid", para, this.getUser(request));
		// The pdlabel value is written unchanged as plain text, not wrapped in JSON.
		ActionUtil.writeMessageToResponse(response, result.getString("pdlabel"));
        return null;
	}
	
	/**
	 * @desp 获取流程piid对应的运行中tiid等信息
	 */
	public ModelAndView getActiveTaskByPiid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		JSONArray jarr=new JSONArray();
		JSONObject jobjTask=new JSONObject();
		BPO mbpo=this.newBPO(ProcessBPO.class);
		// The business method called is getActiveTask, which differs from the handler name. A null
		// result is allowed and handled below.
		DataObject activeTaskObj=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActiveTask", para, this.getUser(request));
		String piid="";
		String eid="";
		String tid="";
		String windowtitle="";
		String pdlabel="";
		String dptdlabel="";
		// When no active task comes back, every field keeps its empty-string initial value. The
		// client therefore always receives one object and must test piid for emptiness instead of
		// expecting an empty array.
		if(activeTaskObj!=null)
		{
			piid=activeTaskObj.getString("piid");
			eid=activeTaskObj.getString("eid");
			tid=activeTaskObj.getString("tid");
			windowtitle=activeTaskObj.getString("windowtitle");
			pdlabel=activeTaskObj.getString("pdlabel");
			dptdlabel=activeTaskObj.getString("dptdlabel");
		}
		
		jobjTask.put("piid", piid);
		jobjTask.put("eid", eid);
		jobjTask.put("tid", tid);
		jobjTask.put("windowtitle", windowtitle);
		jobjTask.put("pdlabel", pdlabel);
		jobjTask.put("dptdlabel", dptdlabel);
		
		// The single object is wrapped in a one-element array. With nothing active the reply is
		// [{"piid":"","eid":"","tid":"","windowtitle":"","pdlabel":"","dptdlabel":""}], so callers
		// read element 0.
		jarr.put(jobjTask);
		ActionUtil.writeMessageToResponse(response, jarr.toString());
        return null;
	}

	/**
	 * @desp 结束TPInstance,提交TP
	 */
	public ModelAndView completeTask(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(SubmitUTBPO.class);
		// Submission uses SubmitUTBPO rather than ProcessBPO. The literal 1 below is written only
		// after submitUT returns; if submitUT throws, the exception leaves the handler and nothing
		// is written.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"submitUT",para,this.getUser(request));
		ActionUtil.writeMessageToResponse(response,"1");
        return null;
	}
	
	/**
	 * @desp 获取TPInstance相关的信息，TPInstance状态、任务、ProcessDefinition
	 */
	public ModelAndView getTaskAllInfo(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getTaskAllInfo", para, this.getUser(request));
		// The whole result is serialized with JsonUtil, so every key the business method places in
		// the DataObject reaches the client.
		ActionUtil.writeMessageToResponse(response,JsonUtil.doToJson(result).toString());
        return null;
	}
	
	/**
	 * 获取业务变量
	 */
	public ModelAndView getProcessVar(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessVar", para, this.getUser(request));

		// Defaulting to an empty string means a missing processVar yields an empty body rather
		// than an error.
		String processVar=result.getString("processVar", "");
		ActionUtil.writeMessageToResponse(response,processVar);
        return null;
	}
	
	/**
	 * 当前用户非认领状态
	 */
	public ModelAndView unclaimTask(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
	    // This handler, like the other side-effect handlers that return null without writing,
	    // leaves the response body empty on success. Failures reach the caller only as exceptions.
	    mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "unclaimTask", para, this.getUser(request));
	    return null;
	}
	
	/**
	 * 保存意见
	 */
	public ModelAndView doSaveApproveLog(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
	    mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doSaveApproveLog", para, this.getUser(request));
	    return null;
	}
	
	/**
	 * 保存任务备注信息
	 */
	public ModelAndView setTaskComment(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
	    mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "setTaskComment", para, this.getUser(request));
	    return null;
	}
	
	/**
	 * 查看任务备注信息
	 */
	public final ModelAndView viewTaskComment(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
	    DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "viewTaskComment", para, this.getUser(request));
	    // Each value defaults to an empty string so the JSP can print the four attributes
	    // directly. The full result is also passed to forward, so the page can reach any other
	    // keys in it as well.
	    String tetime=result.getString("tetime", "");
	    String assigneename=result.getString("assigneename", "");
	    String comment=result.getString("comment", "");
	    String tname=result.getString("tname", "");
	    request.setAttribute("tetime", tetime);
	    request.setAttribute("assigneename", assigneename);
	    request.setAttribute("comment", comment);
	    request.setAttribute("tname", tname);
	    return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/viewTaskComment.jsp",result);
	}
	
	/**
	 * 检查是否有执行流程的权限
	 */
	public ModelAndView checkDoProcessAuth(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
	    DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkDoProcessAuth", para, this.getUser(request));
	    // The flag is turned into the literal text true or false, which script callers compare as
	    // strings.
	    boolean checkResult=result.getBoolean("checkResult");
	    if(checkResult)
	    {
	    	ActionUtil.writeMessageToResponse(response, "true");
	    }
	    else
	    {
	    	ActionUtil.writeMessageToResponse(response, "false");
	    }
	    
	    return null;
	}
	
	/**
	 * @desp 根据pdaid检查流程实例是否存在
	 */
	public ModelAndView checkPIExsit(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException
	{
		// Starts at 0 so that every path that does not set a value still reports that no instance
		// exists.
		String isexsit="0";
		try
		{
			BPO mbpo=this.newBPO(ProcessBPO.class);
			DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkPIExsit", para, this.getUser(request));
			isexsit=result.getString("isexsit", "");
			// An absent or empty isexsit is normalized to 0. The reply is therefore either the
			// business value or 0, and is never empty.
			if(isexsit==null || "".equals(isexsit))
			{
				isexsit="0";
			}
		}
		catch(Exception e)
		{
			// Any exception in the try block, including one from newBPO or getUser, is swallowed
			// and reported as 0. The caller cannot tell "not found" apart from a failed lookup.
			isexsit="0";
		}
		
		ActionUtil.writeMessageToResponse(response,isexsit);
		return null;
	}
	
	/**
	 * @desp 根据pdaid检查流程实例是否正在运行
	 */
	public ModelAndView checkPIIsRun(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException
	{
		// Mirrors checkPIExsit but reads the isrun key. A missing, empty or failed lookup always
		// replies 0.
		String isrun="0";
		try
		{
			BPO mbpo=this.newBPO(ProcessBPO.class);
			DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkPIIsRun", para, this.getUser(request));
			isrun=result.getString("isrun", "");
			if(isrun==null || "".equals(isrun))
			{
				isrun="0";
			}
		}
		catch(Exception e)
		{
			isrun="0";
		}
		
		ActionUtil.writeMessageToResponse(response,isrun);
		return null;
	}
	
	/**
	 * @desp 判断TPInstance是否运行
	 */
	public ModelAndView checkTiIsActive(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		JSONObject jobj=new JSONObject();
		BPO mbpo=this.newBPO(ProcessBPO.class);
	    DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkTiIsActive", para, this.getUser(request));
	    // The result key is read as lower-case isactive and written into the JSON as isActive. A
	    // reply looks like {"isActive":...,"piid":...}.
	    String isActive=result.getString("isactive");
	    String piid=result.getString("piid");
	    jobj.put("isActive", isActive);
	    jobj.put("piid", piid);
	    ActionUtil.writeMessageToResponse(response, jobj.toString());
	    return null;
	}
	
	/**
	 * 查询父流程
	 */
	public ModelAndView queryPdaidFromBPtz(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject vdo=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryPdaidFromBPtz", para, this.getUser(request));
		// The Boolean is unboxed by the if test and then written as the text true or false.
		Boolean result=vdo.getBoolean("result");
		if(result)
		{
			ActionUtil.writeMessageToResponse(response, "true");
		}
		else
		{
			ActionUtil.writeMessageToResponse(response, "false");
		}
		
        return null;
	}
	
	/**
	 * 查询激活的流程定义版本
	 */
	public ModelAndView getActivePdaid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject vdo=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePdaid", para, this.getUser(request));
		String pdaid=vdo.getString("pdaid");
		ActionUtil.writeMessageToResponse(response, pdaid);
        return null;
	}
	
	/**
	 * @desp 选择流程定义版本
	 */
	public ModelAndView chosePdaVersion(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		// pdid and jpara are read from the request before the business call. They are echoed back
		// as request attributes so the version chooser page can resubmit them, while the business
		// result reaches the page through forward.
		String pdid=para.getString("pdid");
		String jpara=para.getString("jpara");
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject vdo=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "chosePdaVersion", para, this.getUser(request));
		request.setAttribute("pdid", pdid);
		request.setAttribute("jpara", jpara);
        return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/chosePdaVersion.jsp",vdo);
	}
	
	/**
	 * @desp 获取流程实际使用的pdid
	 */
	public ModelAndView getCustomPdid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject vdo=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getCustomPdid", para, this.getUser(request));
		// The pdid sent back comes from the business result, not from the request, and is written
		// as bare text.
		String pdid=vdo.getString("pdid");
		ActionUtil.writeMessageToResponse(response, pdid);
        return null;
	}
	
	/**
	 * @desp 获取流程追加属性值
	 */
	public ModelAndView getAdditiveAttributeValue(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject vdo=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getAdditiveAttributeValue", para, this.getUser(request));
		// attributeValue is passed through as plain text with no default, so its form depends on
		// what getString returns for a missing key.
		String attributeValue=vdo.getString("attributeValue");
		ActionUtil.writeMessageToResponse(response, attributeValue);
        return null;
	}
	
	/**
	 * @desp 无框架主页面入口
	 */
	public ModelAndView forwardDoTaskWithoutFrameEntrance(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
        // Pure navigation: no business call is made, and the JSP handles the rest of the request.
        return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/entrance/doTaskWithoutFrame.jsp");
	}
	
	/**
	 * @desp 框架主页面入口
	 */
	public ModelAndView forwardDoTaskWithFrameEntrance(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
        return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/entrance/doTaskWithFrame.jsp");
	}
	
	/**
	 * @desp 关注（添加跟踪）
	 */
	public ModelAndView setFollowedProcess(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		// Following a process goes through FollowedProcessBPO. Like clearFollowedProcess below, it
		// writes no response body.
		BPO mbpo=this.newBPO(FollowedProcessBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "setFollowedProcess", para, this.getUser(request));
	    return null;
	}

	/**
	 * @desp 撤销关注（移除跟踪）
	 */
	public ModelAndView clearFollowedProcess(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(FollowedProcessBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "clearFollowedProcess", para, this.getUser(request));
	    return null;
	}

	/**
	 * @desp 是否有跟踪
	 */
	public ModelAndView isHaveFollowedProcess(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(FollowedProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "isHaveFollowedProcess", para, this.getUser(request));
		// The flag value from the business layer is written unchanged as text.
		ActionUtil.writeMessageToResponse(response, result.getString("flag"));
        return null;
	}

	/**
	 * @desp 查看跟踪详细
	 */
	public ModelAndView getFollowedProcess(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(FollowedProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getFollowedProcess", para, this.getUser(request));
		// The result's own toJSON output is written verbatim, so the client sees every key the
		// business method returned.
		ActionUtil.writeMessageToResponse(response, result.toJSON());
        return null;
	}
	
	/**
	 * @desp 执行与流程实例相关的AUT
	 */
	public ModelAndView doAUTAboutPI(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		// Runs the business method only for its side effect. The reply body stays empty.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doAUTAboutPI", para, this.getUser(request));
        return null;
	}
	
	/**
	 * @desp 判断用户是否有权查看待认领的任务
	 */
	public ModelAndView checkClaim(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkClaim", para, this.getUser(request));
		// Written as the text true or false, in the same shape checkDoProcessAuth uses.
		boolean auth=result.getBoolean("auth");
		if(auth)
		{
			ActionUtil.writeMessageToResponse(response, "true");
		}
		else
		{
			ActionUtil.writeMessageToResponse(response, "false");
		}
        return null;
	}
	
	/**
	 * @desp 判断用户是否有权查看待认领的任务，并返提示信息
	 */
	public ModelAndView getClaimInfo(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getClaimInfo", para, this.getUser(request));
		JSONObject jobj=new JSONObject();
		// auth is read with getString, so it goes into the JSON as a string value, not a JSON
		// boolean. showmsg carries the message text alongside it.
		jobj.put("auth", result.getString("auth"));
		jobj.put("showmsg", result.getString("showmsg"));
		ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
	
	/**
	 * @desp 新增流程并执行第一个任务
	 */
	public ModelAndView doNewProcess(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doNewProcess", para, this.getUser(request));
		// The three doNewProcess handlers differ only in the business method they call. Each
		// replies with newprocess_code and newprocess_info packed into one JSON object.
		String newprocess_code=result.getString("newprocess_code");
	    String newprocess_info=result.getString("newprocess_info");
		JSONObject jobj=new JSONObject();
		jobj.put("newprocess_code", newprocess_code);
		jobj.put("newprocess_info", newprocess_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
	
	/**
	 * @desp 根据版本新增流程并执行第一个任务
	 */
	public ModelAndView doNewProcessByPdaid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doNewProcessByPdaid", para, this.getUser(request));
		// Same reply shape as doNewProcess; only the business method doNewProcessByPdaid differs.
		String newprocess_code=result.getString("newprocess_code");
	    String newprocess_info=result.getString("newprocess_info");
		JSONObject jobj=new JSONObject();
		jobj.put("newprocess_code", newprocess_code);
		jobj.put("newprocess_info", newprocess_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
	
	
	/**
	 * @desp 替别人启动流程并执行第一个任务
	 */
	public ModelAndView doNewProcessForMe(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doNewProcessForMe", para, this.getUser(request));
		// Same reply shape as doNewProcess, produced by the doNewProcessForMe business method.
		String newprocess_code=result.getString("newprocess_code");
	    String newprocess_info=result.getString("newprocess_info");
		JSONObject jobj=new JSONObject();
		jobj.put("newprocess_code", newprocess_code);
		jobj.put("newprocess_info", newprocess_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
	
	/**
	 * @desp 流程事件闭联
	 */
	public ModelAndView closeUTPEvent(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "closeUTPEvent", para, this.getUser(request));
		// Follows the same code-and-info reply pattern, using the closeutp_code and closeutp_info
		// keys.
		String closeutp_code=result.getString("closeutp_code");
	    String closeutp_info=result.getString("closeutp_info");
		JSONObject jobj=new JSONObject();
		jobj.put("closeutp_code", closeutp_code);
		jobj.put("closeutp_info", closeutp_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
	
	/**
	 * @desp 根据piid获取流程变量
	 */
	public ModelAndView getCBProcessVars(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		// piid is taken from the request before the call so it can be appended to the reply
		// afterwards.
		String piid=para.getString("piid");
		BPO mbpo=this.newBPO(ProcessBPO.class);
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessVars", para, this.getUser(request));
		JSONObject jobj=new JSONObject();
		
		// Each key is cast to String as it is read, so the business result's keys must be strings.
		Iterator<?>  keyset=result.keySet().iterator();
		while(keyset.hasNext())
		{
			String key=(String) keyset.next();
			// Internal entries are filtered out: any key starting with an underscore, plus
			// FlowPath and pathkey. For example, with result keys _state, FlowPath, amount and
			// pathkey, only amount is copied.
			if(!key.startsWith("_") && !key.equals("FlowPath") && !key.equals("pathkey"))
			{
				Object value=result.get(key);
				jobj.put(key, value);
			}
		}
		
		// Written last, so the request's piid replaces any piid key copied from the result.
		jobj.put("piid", piid);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
	

	
	/**
	 * 选择流程版本 - 非页面返回
	 */
	public ModelAndView fwSelectPDARES(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		String pdid=para.getString("pdid");
		String jpara=para.getString("jpara");
		// callbackFn defaults to an empty string here. The ForMe variant below reads it without a
		// default.
		String callbackFn=para.getString("callbackFn","");
		
    	BPO mbpo=this.newBPO(ProcessBPO.class);
    	DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPDAVersion", para, this.getUser(request));

        // Only the vds DataStore is taken from the result, and it is forwarded to the page under
        // the same name.
        DataStore vds=result.getDataStore("vds");
        
        request.setAttribute("pdid", pdid);
        request.setAttribute("jpara", jpara);
        request.setAttribute("callbackFn", callbackFn);
        return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/selectPdaVersionRES.jsp","vds",vds);
	}
	
	/**
	 * 选择流程版本(新增流程) - 非页面返回
	 */
	public ModelAndView fwSelectPDARESForMe(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		String pdid=para.getString("pdid");
		String jpara=para.getString("jpara");
		// Apart from the missing default on callbackFn, this handler matches fwSelectPDARES except
		// for the JSP it forwards to.
		String callbackFn=para.getString("callbackFn");
		
		BPO mbpo=this.newBPO(ProcessBPO.class);
    	DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPDAVersion", para, this.getUser(request));

        DataStore vds=result.getDataStore("vds");
        
        request.setAttribute("pdid", pdid);
        request.setAttribute("jpara", jpara);
        request.setAttribute("callbackFn", callbackFn);
        return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/selectPdaVersionRESForMe.jsp","vds",vds);
	}
	
	/**
	 * @desp 列表显示获取待办任务
	 */
	public ModelAndView getWorklistAboutEid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(WorklistAboutEidBPO.class);
		// Both worklist handlers call the same business method, getWorklistAboutEidForMe. Any
		// difference in their output comes only from the parameters the client sends.
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEidForMe", para, this.getUser(request));
		String gettask_code=result.getString("gettask_code");
	    String gettask_info=result.getString("gettask_info");
		JSONObject jobj=new JSONObject();
		jobj.put("gettask_code", gettask_code);
		jobj.put("gettask_info", gettask_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
	
	/**
	 * @desp 根据pi获取任务信息
	 */
	public ModelAndView getOneTaskAboutPiForMe(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(WorklistAboutEidBPO.class);
		// Identical in code to getWorklistAboutEid, including the gettask_code and gettask_info
		// reply keys.
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEidForMe", para, this.getUser(request));
		String gettask_code=result.getString("gettask_code");
	    String gettask_info=result.getString("gettask_info");
		JSONObject jobj=new JSONObject();
		jobj.put("gettask_code", gettask_code);
		jobj.put("gettask_info", gettask_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
	
	/**
	 * @desp 查看流程实例异常信息
	 */
	public ModelAndView fwViewTPWatchdogExceptionInfoRES(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		// The watchdog exception query result is forwarded as the model of the exception-info
		// page.
		DataObject result=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryTPWatchdogExceptionInfo", para, this.getUser(request));
		return this.forward(GlobalNames.DEFAULT_BIZ, "jsp/workflow/resViewTPWatchdogExceptionInfo.jsp",result);
	}
	
	/**
	 * @desp 设置垮框架流程定义表的title
	 */
	public ModelAndView setUTPDisTitle(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		// Runs setUTPDisTitle only for its side effect and writes no body.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "setUTPDisTitle", para, this.getUser(request));
        return null;
	}
	
	
	/**
	 * @desp 设置部门流转流程实例变量值
	 */
	public ModelAndView initPOInTZ(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		// Runs initPOInTZ only for its side effect and writes no body.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "initPOInTZ", para, this.getUser(request));
        return null;
	}
	
	
	/**
	 * @desp 新增流程入口
	 */
	public ModelAndView doNewProcessByEntrance(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
        // The entrance handlers here and below make no business call; each only forwards to its
        // JSP under the entrance folder.
        return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/entrance/doNewProcessByEntrance.jsp");
	}
	
	/**
	 * @desp 办理任务入口
	 */
	public ModelAndView doTaskByEntrance(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
        return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/entrance/doTaskByEntrance.jsp");
	}
	
	/**
	 * @desp 拼件代办任务跳转
	 */
	public ModelAndView goAggByEntrance(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
        return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/entrance/goAggByEntrance.jsp");
	}
	
	/**
	 * @desp 切换当前流程实例的‘业务有操作权限标志’
	 */
	public ModelAndView changePiOperatedFlag(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo=this.newBPO(ProcessBPO.class);
		// Runs changePiOperatedFlag only for its side effect, so a successful call returns an
		// empty body.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "changePiOperatedFlag", para, this.getUser(request));
        return null;
	}
}
