package com.solvovex.apps.process.wing;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * 移动端流程相关的界面。
 * 
 */
public class MProcessController extends BizDispatchControler{
	/**
	 * 处理应用切入点DoMTask请求。
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>title			</td><td>	任务标题。				</td></tr>
	 * <tr><td>todoabstractmodel</td><td>	任务处理内容简述。		</td></tr>
	 * <tr><td>appid			</td><td>	应用id。				</td></tr>
	 * <tr><td>url				</td><td>	任务处理界面地址。		</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView doMTaskEntrance(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception 
	{
		// Entrance actions only forward to a JSP; para is not read here.
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/mentrance/doMTaskEntrance.jsp");
    }
	
	/**
	 * 公式移动端任务列表请求DoMTask需要的查询任务附加信息。
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;	</td><td>	说明	</td></tr>
	 * <tr><td>tid				</td><td>	任务实例id，必须传入。		</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView getDoMTaskEntranceInfo(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception 
	{	
		// The BPO method is named by a string, so renaming MProcessBPO.getDoMTaskEntranceInfo
		// breaks this call at run time rather than at compile time.
		BPO mbpo = newBPO(MProcessBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDoMTaskEntranceInfo", para, getUser(request));		
		
		JSONObject jobj = new JSONObject();
		jobj.put("title", result.getString("title"));
		jobj.put("appid", result.getString("appid"));

		// The JSON is written straight to the response and null is returned, so no view is
		// rendered.
		ActionUtil.writeMessageToResponse(response,jobj.toString());
		return null;
	}
	
	/**
	 * 处理应用切入点DoMTask移动端任务列表中转发过来的请求。
	 * <br>分为几个步骤：<br>
	 * 1、判断要处理的任务是否已经被处理过了；
	 * 2、判断要处理的任务是不是已经被其他人签收；
	 * 3、判断要处理的任务中设置的任务处理页面是不是支持移动端；
	 * 4、都符合的情况下，把任务处理的页面地址返回。<br>
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>tid					</td><td>	任务实例id，必须传入。				</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView handleDoMTaskRequest(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{	
		BPO mbpo = newBPO(MProcessBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "handleDoMTaskRequest", para, getUser(request));		
		
		JSONObject jobj = new JSONObject();
		// Only these three keys reach the client; every branch of handleDoMTaskRequest fills all
		// three.
		jobj.put("title", result.getString("title"));
		jobj.put("url", result.getString("url"));
		jobj.put("todoabstractmodel", result.getString("todoabstractmodel"));

		ActionUtil.writeMessageToResponse(response,jobj.toString());
		return null;
	}
	
	/**
	 * 移动端任务处理主界面
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;	</td><td>	说明	</td></tr>
	 * <tr><td>method			</td><td>	界面请求的方法，必须传入。	</td></tr>
	 * <tr><td>tid				</td><td>	任务实例id，必须传入。		</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView fwMUTP(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception 
	{	
		BPO mbpo = newBPO(MProcessBPO.class);
		// prepareDoMTask claims the task for the current user, so opening this page is itself a
		// claim.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "prepareDoMTask", para, getUser(request));		
		
		// The whole result, including the business URL and the three button arrays, is handed to
		// mutp.jsp as the mutp_para request attribute.
		request.setAttribute("mutp_para", result);
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/mutp.jsp");
	}
	
	
	/**
	 * 任务已被处理界面
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;	</td><td>	说明	</td></tr>
	 * <tr><td>method			</td><td>	界面请求的方法，必须传入。	</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView fwTiNotExistJSP(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception 
	{	
		// This is the target of the 'fwTiNotExistJSP' url built in
		// MProcessBPO.handleDoMTaskRequest; the method name must stay in step with that string.
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/domtask/tiNotExist.jsp");
	}
	
	
	/**
	 * 任务签领已失效界面
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;	</td><td>	说明	</td></tr>
	 * <tr><td>method			</td><td>	界面请求的方法，必须传入。	</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView fwClaimInvalidJSP(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception 
	{	
		// This is the target of the 'fwClaimInvalidJSP' url built in
		// MProcessBPO.handleDoMTaskRequest; the name must match that string.
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/domtask/claimInvalid.jsp");
	}
	
	
	/**
	 * 任务不支持手机端办理界面
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;	</td><td>	说明	</td></tr>
	 * <tr><td>method			</td><td>	界面请求的方法，必须传入。	</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView fwNotSupportMobileJSP(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception 
	{	
		// This is the target of the 'fwNotSupportMobileJSP' url built in
		// MProcessBPO.handleDoMTaskRequest; the name must match that string.
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/domtask/tiNotSupportMobile.jsp");
	}
	
	
	/**
	 * 处理应用切入点DoMNewProcess请求。
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>title			</td><td>	任务标题。				</td></tr>
	 * <tr><td>appid			</td><td>	应用id。				</td></tr>
	 * <tr><td>url				</td><td>	任务处理界面地址。		</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView doMNewProcessEntrance(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception 
	{
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/mentrance/doMNewProcessEntrance.jsp");
    }
	
	/**
	 * 公式移动端新建流程请求DoMNewProcess需要的查询任务附加信息。
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;	</td><td>	说明	</td></tr>
	 * <tr><td>pdid			</td><td>	流程id。		</td></tr>
	 * <tr><td>bljgid		</td><td>	办理机构id。		</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView getDoMNewProcessEntranceInfo(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception 
	{	
		BPO mbpo = newBPO(MProcessBPO.class);
		// title and appid come from the process definition found through the customised pdid, not
		// the pdid passed in.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDoMNewProcessEntranceInfo", para, getUser(request));		
		
		JSONObject jobj = new JSONObject();
		jobj.put("title", result.getString("title"));
		jobj.put("appid", result.getString("appid"));

		ActionUtil.writeMessageToResponse(response,jobj.toString());
		return null;
	}
	
	/**
	 * 处理应用切入点DoMNewProcess移动端任务列表中转发过来的请求，
	 * 新建流程并把结果码和结果信息返回。
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>pdid			</td><td>	流程id。		</td></tr>
	 * <tr><td>bljgid		</td><td>	办理机构id。	</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView handleDoMNewProcessRequest(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{	
		BPO mbpo = newBPO(MProcessBPO.class);
		// MProcessBPO passes para on to ProcessBPO.doNewProcess, so this result is doNewProcess's
		// own.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "handleDoMNewProcessRequest", 
									para, getUser(request));
		
		// Only the result code and message are sent back; any other key from doNewProcess is
		// dropped.
		String newprocess_code = result.getString("newprocess_code");
		String newprocess_info = result.getString("newprocess_info");

		JSONObject jobj = new JSONObject();
		jobj.put("newprocess_code", newprocess_code);
		jobj.put("newprocess_info", newprocess_info);

		ActionUtil.writeMessageToResponse(response,jobj.toString());
		return null;
	}
	
	/**
	 * 申请人没有新建当前流程权限界面
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>method						</td><td>	界面请求的方法，必须传入。		</td></tr>
	 * <tr><td>bljgid						</td><td>	办理机构id。					</td></tr>
	 * <tr><td>pdlabel						</td><td>	流程名称。						</td></tr>
	 * <tr><td>pdid							</td><td>	流程定义id。					</td></tr>
	 * <tr><td>rolelist						</td><td>	当前用户角色列表。				</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView fwNoRightNewProcessJSP(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{	
		// The four para values are copied unchecked into request attributes for
		// noRightNewProcess.jsp.
		request.setAttribute("bljgid", para.getString("bljgid"));
		request.setAttribute("pdlabel", para.getString("pdlabel"));
		request.setAttribute("pdid", para.getString("pdid"));
		request.setAttribute("rolelist", para.getString("rolelist"));
		
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/mnewprocess/noRightNewProcess.jsp");
	}
	
	/**
	 * 选择申报版本界面
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>method						</td><td>	界面请求的方法，必须传入。		</td></tr>
	 * <tr><td>pdid							</td><td>	流程id。						</td></tr>
	 * <tr><td>jpara						</td><td>	传给界面的参数。				</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView fwSelectPDARES(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{	
		String pdid = para.getString("pdid");
		String jpara = para.getString("jpara");
		
		// Versions come from ProcessBPO.getPDAVersion, which receives the whole para; its vds goes
		// to the page under the name 'vds'.
		BPO mbpo = newBPO(ProcessBPO.class);

		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPDAVersion", para, getUser(request));	
		DataStore vds = result.getDataStore("vds");

		// pdid and jpara are exposed again as request attributes alongside vds.
		request.setAttribute("pdid", pdid);
		request.setAttribute("jpara", jpara);
		
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/mnewprocess/selectPdaVersion.jsp",
						"vds",vds);
	}
	
	/**
	 * 选择申报版本界面(ForMe)
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>method						</td><td>	界面请求的方法，必须传入。		</td></tr>
	 * <tr><td>pdid							</td><td>	流程id。						</td></tr>
	 * <tr><td>jpara						</td><td>	传给界面的参数。				</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView fwSelectPDARESForMe(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{	
		String pdid = para.getString("pdid");
		String jpara = para.getString("jpara");
		
		// This repeats fwSelectPDARES step for step and only the target JSP differs, so keep the
		// two in step when changing either.
		BPO mbpo = newBPO(ProcessBPO.class);

		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPDAVersion", para, getUser(request));	
		DataStore vds = result.getDataStore("vds");

		request.setAttribute("pdid", pdid);
		request.setAttribute("jpara", jpara);
		
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/mnewprocess/selectPdaVersionForMe.jsp",
						"vds",vds);
	}
	
	/**
	 * 新建流程(ForMe)跳转页面
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>pdid			</td><td>	流程id。		</td></tr>
	 * <tr><td>bljgid		</td><td>	办理机构id。	</td></tr>
	 * <tr><td>title			</td><td>	标题。			</td></tr></table>
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView doMNewProcessForMeEntrance(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception 
	{
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/mentrance/doMNewProcessForMeEntrance.jsp");
    }
	
	/**
	 * 跳转到移动端流程入口页面。
	 * 
	 * @param request	<b>HttpServletRequest</b> 请求对象。
	 * @param response	<b>HttpServletResponse</b> 应答对象。
	 * @param para	<b>DataObject</b> 请求参数。
	 * @return	<b>ModelAndView</b>
	 * @throws Exception <b>Exception</b>
	 */
	public ModelAndView goMProcessEntrance(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception 
	{
		// Forward only; para is not read.
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/mentrance/goMProcessEntrance.jsp");
    }
}
