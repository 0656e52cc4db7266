package com.solvovex.apps.process.wing;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.List;

import org.json.JSONArray;

/**
 * 移动端流程相关业务逻辑。
 * 
 */
public class MProcessBPO extends BPO
{
	/**
	 * Fetched once per BPO instance and used below to claim tasks.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	
	/**
	 * 获取应用切入点DoMTask需要的信息。
	 * 
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>tid				</td><td>	任务实例id，必须传入。	</td></tr></table>
	 * @return 	<b>DataObject</b> 结构如下：<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>title				</td><td>	任务标题。		</td></tr>
	 * <tr><td>appid				</td><td>	应用id。		</td></tr></table>
	 * @throws AppException <b>AppException</b>
	 * @throws BusinessException <b>BusinessException</b>
	 */
	public DataObject getDoMTaskEntranceInfo(DataObject para) throws AppException, BusinessException 
	{
		String tid = para.getBlob("tid");
		// An empty tid is rejected before any query runs.
		if(tid == null || tid.equals("")){
			bizException("获取应用切入点MTask参数时出现异常：入参tid为空。");
		}	
			
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.pistartappid, t.utpdistitle   ");
		sqlBF.append("from bpzone.ti_addition t  ");
		sqlBF.append("where t.tid=? ");
			
		sql.setSql(sqlBF.toString());
		sql.setString(1,tid);
		DataStore vds = sql.executeQuery();
		// A tid with no ti_addition row is reported as a task that has already been handled.
		if(vds == null || vds.rowCount() == 0){
			bizException("获取应用切入点MTask参数时出现异常：tid[" + tid + "]已经被处理。");
		}
		DataObject result = new DataObject();
		// Only the first row is read; appid comes from pistartappid and title from utpdistitle.
		result.put("appid", vds.getString(0, "pistartappid"));
		result.put("title", vds.getString(0, "utpdistitle"));
		
		return result;
	}
	
	/**
	 * 处理应用切入点DoMTask移动端任务列表中转发过来的请求。<br>
	 * <br>分为几个步骤：<br>
	 * 1、判断要处理的任务是否已经被处理过了；
	 * 2、判断要处理的任务是不是已经被其他人签收；
	 * 3、判断要处理的任务中设置的任务处理页面是不是支持移动端；
	 * 4、都符合的情况下，把任务处理的页面地址返回。<br>
	 * 
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;	</td><td>说明</td></tr>
	 * <tr><td>tid				</td><td>	任务实例id，必须传入。		</td></tr></table>
	 * @return	<b>DataObject</b> 结构如下：<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>title				</td><td>	任务标题。			</td></tr>
	 * <tr><td>todoabstractmodel	</td><td>	任务处理内容简述。		</td></tr>
	 * <tr><td>url				</td><td>	任务处理界面地址。		</td></tr></table>
	 * @throws AppException <b>AppException</b>
	 * @throws BusinessException <b>BusinessException</b>
	 */
	public DataObject handleDoMTaskRequest(DataObject para) throws AppException, BusinessException 
	{
		String tid = para.getString("tid");
		String userid = this.getUser().getUserid();
		if(tid == null || tid.equals("")){
			bizException("处理doMTask请求时出现异常：入参tid为空。");
		}	
			
		StringBuffer sqlBF = new StringBuffer();
		//查任务相关信息
		sqlBF.setLength(0);
		sqlBF.append("select a.name_, a.description_, a.assignee_, c.mutc_url, description_ ");
		sqlBF.append("from bpzone.ti_view a, ");
		sqlBF.append("     bpzone.task_point c ");
		sqlBF.append("where a.tpid=c.tpid ");
		sqlBF.append("      and a.tid=? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1,tid);
		DataStore vds = sql.executeQuery();
		DataObject result = new DataObject();
		// The checks run in a fixed order: task missing, claimed by someone else, no mobile page.
		// Each failure returns a page link instead of throwing, and the first failing check
		// decides which page it is.
		if(vds == null || vds.rowCount() == 0)
		{
			result.put("title", "任务已经被处理");
			result.put("url", "mprocess.do?method=fwTiNotExistJSP");
			result.put("todoabstractmodel", "");
			return result;
		}		
		String assignee_ = vds.getString(0, "assignee_");
		// A null assignee_ means the task is unclaimed and passes; only a claim held by a
		// different user id fails.
		if(assignee_ != null && !assignee_.equals(userid)){
			result.put("title", "任务签领已失效");
			result.put("url", "mprocess.do?method=fwClaimInvalidJSP");
			result.put("todoabstractmodel", vds.getString(0, "description_"));
			return result;
		}
		String mutc_url = vds.getString(0, "mutc_url");
		// An empty mutc_url on the task point means the task has no mobile handling page.
		if(mutc_url == null || "".equals(mutc_url)){
			result.put("title", "任务不允许在手机端办理");
			result.put("url", "mprocess.do?method=fwNotSupportMobileJSP");
			result.put("todoabstractmodel", vds.getString(0, "description_"));
			return result;
		}
		result.put("title", vds.getString(0, "name_"));
		result.put("todoabstractmodel", vds.getString(0, "description_"));
		// The tid travels in the url so that fwMUTP can hand it on to prepareDoMTask.
		result.put("url", "mprocess.do?method=fwMUTP&tid=" + tid);
		
		return result;
	}
	
	/**
	 * 准备处理任务：签收任务并记录首次签领信息，同时取得任务处理界面的url和按钮信息。
	 * 
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>tid				</td><td>	任务实例id，必须传入。	</td></tr></table>
	 * @return	<b>DataObject</b> 结构如下：<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>businessUrl		</td><td>	业务地址。		</td></tr>
	 * <tr><td>piid				</td><td>	流程实例id。	</td></tr>
	 * <tr><td>tpid				</td><td>	环节定义id。	</td></tr>
	 * <tr><td>eid				</td><td>	事项定义id。	</td></tr>
	 * <tr><td>pdaid			</td><td>	流程定义版本id。</td></tr>
	 * <tr><td>tid				</td><td>	任务实例id。	</td></tr>
	 * <tr><td>dpdeal			</td><td>	是否自动签领。	</td></tr>
	 * <tr><td>close_btn_visible</td><td>	关闭按钮是否可见。	</td></tr>
	 * <tr><td>btnsArr			</td><td>	业务按钮组。	</td></tr>
	 * <tr><td>btnsPicArr		</td><td>	图片按钮组。	</td></tr>
	 * <tr><td>hiddenBtnsArr	</td><td>	隐藏按钮组。	</td></tr></table>
	 * @throws AppException <b>AppException</b>
	 * @throws BusinessException <b>BusinessException</b>
	 */
	public DataObject prepareDoMTask(DataObject para) throws AppException, BusinessException 
	{
		String tid = para.getString("tid", "");
		// A missing tid defaults to an empty string and is raised as AppException, not through
		// bizException as elsewhere in this class.
		if(tid == null || "".equals(tid)){
			throw new AppException("准备处理任务数据时出错：入参tid为空。");
		}		
			
		//取得任务
		wfAPI.claimTask(tid, this.getUser().getUserid());
		// 第一次签领时保存签领记录
		RecordDPLog dplog = new RecordDPLog();
		// Runs after claimTask, so no first-claim record is written if claiming fails. Both steps
		// happen every time the mobile task page is opened.
		dplog.recordDPFirstClaimInfo(tid, this.getUser().getUserid());
		TIBean ti = new TIBean(tid);
		String piid = ti.getPiid();
		String eid = ti.getEid();
		String tpid = ti.getTpid();		
		String pdaid = ti.getPdaid();
		
		// 取得任务处理界面URL
		TDBean td = TDBean.createTDBean(tpid);
		// The endsWith check below needs mutc_url to be non-null.
		String mutc_url = td.getMUTCURL();
		DataObject result = new DataObject();
		// A .jsp address has no query string yet, so the parameters start with '?'. Any other
		// address is taken to carry one already: 'x.do?method=m' becomes
		// 'x.do?method=m&piid=1&tid=2&eid=3'.
		if (mutc_url.endsWith(".jsp")) {
			result.put("businessUrl", mutc_url + "?piid=" + piid + "&tid=" + tid + "&eid="
					+ eid);
		} else {
			result.put("businessUrl", mutc_url + "&piid=" + piid + "&tid=" + tid + "&eid="
					+ eid);
		}
		
		List<DataObject> btnsList = td.getmButtons();
		List<DataObject> btnsPicList = td.getmButtonsPic();
		List<DataObject> hiddenBtns = td.getmHiddenButtons();

		JSONArray btnsArr = new JSONArray();
		JSONArray btnsPicArr = new JSONArray();
		JSONArray hiddenBtnsArr = new JSONArray();
		ProcessTool ptool = new ProcessTool(); 

		// 生成环节定义中的各组按钮
		for(int i=0;i<btnsList.size();i++)
		{
			btnsArr.put(ptool.genProcessButtonByDataObject(btnsList.get(i)));
		}
		for(int i=0; i<btnsPicList.size(); i++)
		{
			btnsPicArr.put(ptool.genProcessButtonByDataObject(btnsPicList.get(i)));
		}
		for(int i=0; i<hiddenBtns.size(); i++)
		{
			hiddenBtnsArr.put(ptool.genProcessButtonByDataObject(hiddenBtns.get(i)));
		}

		result.put("piid", piid);
		result.put("tid", tid);
		result.put("eid", eid);
		result.put("dpdeal", td.isAutodpclaim());
		result.put("pdaid", pdaid);
		result.put("tpid", tpid);
		result.put("close_btn_visible", td.getCloseBtnVisible());
		result.put("btnsArr",btnsArr);
		result.put("btnsPicArr",btnsPicArr);
		result.put("hiddenBtnsArr",hiddenBtnsArr);
		
		return result;
	}
	
	/**
	 * 获取应用切入点DoMNewProcess需要的信息。
	 * 
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>pdid				</td><td>	流程id。		</td></tr>
	 * <tr><td>bljgid			</td><td>	办理机构id。	</td></tr></table>
	 * @return	<b>DataObject</b> 结构如下：<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>title			</td><td>	任务标题。		</td></tr>
	 * <tr><td>appid			</td><td>	应用id。		</td></tr></table>
	 * @throws AppException <b>AppException</b>
	 * @throws BusinessException <b>BusinessException</b>
	 */
	public DataObject getDoMNewProcessEntranceInfo(DataObject para) throws AppException, BusinessException 
	{
		String pdid = para.getBlob("pdid");
		if (pdid == null || pdid.equals("")) {
			bizException("获取应用切入点MNewProcess参数时出现异常：入参pdid为空。");
		}
		String bljgid = para.getBlob("bljgid");
		if (bljgid == null || bljgid.equals("")) {
			bizException("获取应用切入点MNewProcess参数时出现异常：入参bljgid为空。");
		}
		
		ProcessBPO pbpo = new ProcessBPO();
		// The lookup uses the customised pdid for the handling organisation, so the error message
		// names that id, not the one passed in.
		String custom_pdid = pbpo.getCustomPdid(bljgid, pdid);
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.pdlabel, b.wso_appid  ");
		sqlBF.append("from bpzone.process_define a , ");
		sqlBF.append("     bpzone.process_define_in_activiti b  ");
		sqlBF.append("where a.pdaid=b.pdaid  ");
		sqlBF.append("      and a.pdid=? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, custom_pdid);
		DataStore vds = sql.executeQuery();
		if (vds == null || vds.rowCount() == 0) {
			bizException("获取应用切入点MNewProcess参数时出现异常：不存在流程【"
					+ custom_pdid + "】的定义信息。");
		}
		DataObject result = new DataObject();
		result.put("appid", vds.getString(0, "wso_appid"));
		result.put("title", vds.getString(0, "pdlabel"));

		return result;
	}
	
	/**
	 * 处理应用切入点DoMNewProcess移动端任务列表中转发过来的请求。
	 * <br>交由ProcessBPO的doNewProcess方法新建流程。<br>
	 * 
	 * @param para	<b>DataObject</b> 结构如下，如果前台界面上还有其他信息，也要放在参数中。<br>
	 * <table><tr><td>参数&nbsp;&nbsp;&nbsp;&nbsp;</td><td>说明</td></tr>
	 * <tr><td>pdid			</td><td>	流程id。		</td></tr>
	 * <tr><td>bljgid		</td><td>	办理机构id。	</td></tr></table>
	 * @return	<b>DataObject</b> doNewProcess的返回结果。
	 * @throws Exception <b>Exception</b>
	 */
	public DataObject handleDoMNewProcessRequest(DataObject para) throws Exception 
	{
		ProcessBPO pbpo = new ProcessBPO();
		// para and the current user go straight to doNewProcess and its result is returned
		// unchanged; the controller reads newprocess_code and newprocess_info from it.
		return pbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doNewProcess", para, this.getUser());
	}
}
