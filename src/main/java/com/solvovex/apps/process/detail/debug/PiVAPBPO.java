/*
 * Builds read-only inspection views of one Activiti process instance, named by the "piid" request
 * key: a business summary with its active tasks, child processes, a status diagram image, task
 * history, approval log, process variables, form tables, the current user's groups and
 * master-table rows. Each public method reads its keys from the request DataObject, resolves the
 * version id through PIBean, runs queries and packs the DataStores into a new DataObject under
 * fixed keys. Most methods share the inherited sql statement object and run their queries one
 * after another, so each query must call setSql before its parameters are bound. Task and handler
 * details come from WorkflowAPI, TIBean and the Activiti history, task and identity services
 * fetched when the object is built.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.ActivitiGroupDefine;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PathUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.identity.Group;
import org.activiti.engine.identity.User;
import org.activiti.engine.task.Comment;
import org.dom4j.DocumentException;

public class PiVAPBPO extends BPO{
	
	/**
	 * Shared workflow facade used for active task ids, process variables, handler lookup and user
	 * or group resolution.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	/**
	 * The identity, task and history services each come from their own
	 * ProcessEngineAPI.createProcessEngine() call, made once per instance when fields are
	 * initialised.
	 */
	private IdentityService identitySer = ProcessEngineAPI.createProcessEngine().getIdentityService();
	private TaskService taskSer = ProcessEngineAPI.createProcessEngine().getTaskService();
	private HistoryService historySer = ProcessEngineAPI.createProcessEngine().getHistoryService();
	/**
	 * Only used to join handler names into one display string in getAllTasksByPI.
	 */
	ProcessTool proutil = new ProcessTool();
	
	/**
	 * Lazily filled cache for the static createProcessEngine below; the instance fields above do
	 * not read it.
	 */
	private static ProcessEngine processEngine=null;
	
	/**
	 * Builds the engine only on the first call that finds the cache null and returns the cached
	 * engine afterwards. When GlobalNames.CONFIGINWAR is "true" in any letter case, the config is
	 * read from the classpath; otherwise it is read from a file under "dwconf" plus the web app
	 * name.
	 */
	public static ProcessEngine createProcessEngine(){
		
		if(processEngine==null){
			//从工程内获取xml文件
			if("true".equalsIgnoreCase(GlobalNames.CONFIGINWAR)){
				processEngine = ProcessEngineConfiguration.createProcessEngineConfigurationFromResource("dwworkflow.cfg.xml").buildProcessEngine();
			}else{
				//从工程外获取xml文件
				File file = new File("dwconf"+GlobalNames.WEB_APP+PathUtil.WEBPATHSEPARATOR+"/dwworkflow.cfg.xml");
				try {
				processEngine =ProcessEngineConfiguration.createProcessEngineConfigurationFromInputStream(new FileInputStream(file)).
				buildProcessEngine();
				} catch (FileNotFoundException e) {
				// A missing config file is only printed, so the method returns null and a later
				// call tries again.
				e.printStackTrace();
				}
				}
		}
		return processEngine;
	}
	
	/**
	 * Returns "formvds" (one summary row), "parentPiid" and "gridvds" (one row per active task
	 * with its handlers). The grid stays empty when the instance has no active task list.
	 */
	public final DataObject fwPageBusinessSummary(DataObject para) throws Exception{
		
		//历史流程表中的piid
		String piid = para.getString("piid");
		
		String pdaid = getPdaidByPiid(para);
		
		//历史流程表的操作实例
		PIBean pi = new PIBean(piid);
		
		Date tctime = pi.getPctime();
		Date tetime = pi.getPetime();
		String isrun = pi.getIsrun();
		// One buffer is reused for several queries; each query clears it with setLength(0) before
		// appending.
		StringBuffer str = new StringBuffer();
		
		str.append("  select bp.pdid pdid_sum, bp.pdlabel pdlabel_sum");
		str.append("   from bpzone.process_define_in_activiti bp");
		str.append(" where pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1,pdaid);
		DataStore formvds = sql.executeQuery();
		// The summary row is the definition row found for the version, extended with instance id
		// and start and end times.
		formvds.put(0, "piid_sum", piid);
		formvds.put(0, "begin_time_sum",tctime);
		formvds.put(0, "end_time_sum", tetime);
		
		String processState="";
		String eid="";
		// isrun "1" means the instance is running and "0" means it has ended; any other value
		// leaves processState empty.
		if("1".equals(isrun)){//流程流转中
			List<String> tidList = wfAPI.getActiveTidListByPiid(piid);//可以考虑只取一个TID
			String tpid="";
			String tdid="";
			// A null task list means no user task is active. The state then comes from an
			// unfinished child process, then from an execution parked on a message-type task
			// point, and otherwise reads as a state error.
			if(tidList==null){
				str.setLength(0);
				str.append(" select t.proc_inst_id_ childpiid ");
				str.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t ");
				// end_time_ is null keeps only children still running, so finished children do not
				// count as waiting.
				str.append(" where t.super_process_instance_id_= ? and t.end_time_ is null  ");
				sql.setSql(str.toString());
				sql.setString(1, piid);
				DataStore childpiidvds = sql.executeQuery();
				if(childpiidvds.rowCount()>0){
					processState = "运行(等待子业务处理)";
				}else{
					

					StringBuffer sqlBF = new StringBuffer();
					sqlBF.setLength(0);
					// Joins runtime executions to task points through act_id_ = task_def_key_,
					// keeping only task_type '1' points, which getProcessState also reports as
					// waiting for a business message.
					sqlBF.append("select a.tdid, a.tpid, t.id_ eid  ");
					sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t,  ");
					sqlBF.append("     bpzone.task_point a ");
					sqlBF.append("where a.task_def_key_=t.act_id_ ");
					sqlBF.append("      AND t.proc_inst_id_=? ");
					sqlBF.append("      AND a.task_type='1' ");
					
					sql.setSql(sqlBF.toString());
					sql.setString(1, piid);
					DataStore tmpds = sql.executeQuery();
					if(tmpds!=null&&tmpds.rowCount()>0){
						formvds.put(0, "tdid", tmpds.getString(0, "tdid"));
						formvds.put(0, "tpid", tmpds.getString(0, "tpid"));
						processState = "运行(等待业务消息)";
						eid = tmpds.getString(0, "eid");
					}else{
						processState = "状态错误";
					}
					
				}
				
			}else {
				// With several active tasks only the first one supplies tdid, tpid and the state
				// text.
				String activeTid = tidList.get(0);
				TIBean tiBean = new TIBean(activeTid);
				eid = tiBean.getEid();
				tpid = tiBean.getTpid();
				tdid = tiBean.getTdid();
				formvds.put(0, "tdid", tdid);
				formvds.put(0, "tpid", tpid);
				processState = getProcessState(tpid);
			}

		}else if ("0".equals(isrun)) {
			processState = "结束";
		}
		
		formvds.put(0, "processState", processState);
		
		//查询biz以及业务主体id
		DataObject varObj = wfAPI.getProcessVars(piid);
		//业务机构
		String biz = null;
		// Missing process variables are replaced by readable placeholders rather than left null,
		// so the page always shows a value.
		if(varObj.containsKey("biz")){
			biz = varObj.getString("biz");
		}else{
			biz = "未配置业务机构";
		}
		formvds.put(0, "biz", biz);
		String poid=null;
		if(varObj.containsKey("_process_objectid")){
			poid = varObj.getString("_process_objectid");
		}else{
			poid = "本流程未配置业务主体ID";
		}
		String polabel = null;
		if(varObj.containsKey("_process_objectlabel")){
			polabel = varObj.getString("_process_objectlabel");
		}else{
			polabel = "未定义";
		}
		formvds.put(0, "poid", poid);
		formvds.put(0, "polabel", polabel);
		DataObject vdo = new DataObject();
		vdo.put("formvds", formvds);
		
		//查询父流程
		str.setLength(0);
		str.append("  select t.super_process_instance_id_ parentpiid");
		str.append("   from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t");
		str.append(" where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1,piid);
		DataStore superProcess = sql.executeQuery();
		String parentPiid = null;
		// parentPiid stays null when no history row exists; for a top-level instance the column
		// itself is empty.
		if(superProcess.size()>0){
			parentPiid = superProcess.getString(0, "parentpiid");
		}
		vdo.put("parentPiid", parentPiid);
		
//整体显示
		DataStore gridvds = new DataStore();
		// The task list is fetched again for the grid; a null list returns early with an empty
		// grid.
		List<String> tiidlist = wfAPI.getActiveTidListByPiid(piid);
		String tid = "";
		if(tiidlist==null){
			vdo.put("gridvds", gridvds);
			return vdo;
		}
		
		//取pdaid对应的所有任务节点
		str.setLength(0);
		// All task points of the version are loaded once and searched per task instead of querying
		// for each task.
		str.append(" select tp.tdlabel,tp.tpid ");
		str.append("   from bpzone.task_point tp");
		str.append(" where tp.pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1,pdaid);
		DataStore vdstemp = sql.executeQuery();
		for (int i = 0; i < tiidlist.size(); i++) {
			DataObject vdotemp = new DataObject();
			tid = tiidlist.get(i);
			TIBean tdb = new TIBean(tid);
			String tpid = tdb.getTpid();
			String tdlabel="数据错误";
			// find returns a negative row when the tpid is not among the version's task points, so
			// the label stays at the data-error text.
			int row = vdstemp.find("tpid == "+tpid);
			if(row>=0){
				tdlabel = vdstemp.getString(row, "tdlabel");
			}
			//查询处理人（候选人、准执行人）
			
			DataStore handervds = new DataStore();
			// When handlers cannot be read, the row carries an error message in the candidate
			// column and the loop moves on to the next task.
			try {
				handervds = wfAPI.getTaskHandlerBytid(tid,piid);
			} catch (Exception e) {
				vdotemp.put("tiid_sum", tid);
				vdotemp.put("tdlbel_sum", tdlabel);
				vdotemp.put("piid", piid);
				vdotemp.put("candidatename_sum", "Activiti中任务"+tid+"没有分配有权办理人，请与开发人员联系");
				gridvds.addRow(vdotemp);
				continue;
			}
			String candidatename_sum = "";//候选人
			String assigneename_sum = "";//准执行人
			// Blank names are skipped. A null handler type or any type other than "assignee"
			// counts as a candidate. Each name is followed by a full-width comma.
			for (int j = 0; j < handervds.rowCount(); j++) {
				String taskhandername = handervds.getString(j, "handlername");
				String handlertype = handervds.getString(j, "handlertype");
				if(taskhandername==null||taskhandername.equals("")){
					continue;
				}
				if(handlertype==null){
					candidatename_sum = candidatename_sum + taskhandername + "，";
				}else if("assignee".equals(handlertype)){
					
					assigneename_sum = assigneename_sum + taskhandername + "，";
				}else{
					
					candidatename_sum = candidatename_sum + taskhandername + "，";
				}
			}
			// Cuts the trailing separator, so "A，B，" becomes "A，B"; a string without a separator
			// is left as it is.
			if(assigneename_sum!=null&&assigneename_sum.indexOf("，")>-1){
				assigneename_sum = assigneename_sum.substring(0,assigneename_sum.lastIndexOf("，"));
			}
			if(candidatename_sum!=null&&candidatename_sum.indexOf("，")>-1){
				candidatename_sum = candidatename_sum.substring(0,candidatename_sum.lastIndexOf("，"));
			}
			vdotemp.put("tiid_sum", tid);
			vdotemp.put("tdlbel_sum", tdlabel);
			vdotemp.put("piid", piid);
			vdotemp.put("assigneename_sum", assigneename_sum);
			vdotemp.put("candidatename_sum", candidatename_sum);
			gridvds.addRow(vdotemp);
		}
		vdo.put("gridvds", gridvds);
		return vdo;
	}
	/**
	 * Maps a task point's task_type: "1" gives waiting for a business message, "0" gives running,
	 * and any other value returns null. A missing task point raises AppException.
	 */
	public String getProcessState(String tpid) throws AppException{
		String processState = null;
		sql.setSql(" select tp.task_type "+
                " from bpzone.task_point tp "+ 
                " where tp.tpid = ? ");
		sql.setString(1, tpid);
		DataStore task_typeVds = sql.executeQuery();
		if(task_typeVds.rowCount()==0){
			throw new AppException("任务节点["+tpid+"]不存在");
		}
		String taskType = task_typeVds.getString(0, "task_type");
		if(taskType.equals("1")){
			processState = "运行(等待业务消息)";
		}else if(taskType.equals("0")){
			processState = "运行";
		}
		return processState;
	}
	
	
	/**
	 * Lists every child instance recorded with this piid as its super process, finished ones
	 * included. Rows are written by index, with state, business object id and label, definition
	 * label, and start and end times.
	 */
	public DataObject fwChildProcess(DataObject para)throws AppException{
		String piid = para.getString("piid");
		
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append(" select t.proc_inst_id_ childpiid ");
		sqlBuffer.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t ");
		sqlBuffer.append(" where t.super_process_instance_id_= ? ");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, piid);
		DataStore childResult = sql.executeQuery();
		DataStore gridvds = new DataStore();
		String childpiid;
		for (int i = 0; i < childResult.size(); i++) {
			childpiid = childResult.getString(i, "childpiid");
			PIBean Pi = new PIBean(childpiid);
			Date pctime = Pi.getPctime();
			Date petime = Pi.getPetime();
			PDABean pda = PDABean.createPDABean(Pi.getPdaid());
			String isrun = Pi.getIsrun();
			String processState = "";
			// Here isrun "0" reads as stopped, unlike the summary page, which calls it ended.
			if("1".equals(isrun)){
				processState = "运行";
			}else if ("0".equals(isrun)) {
				processState = "停止";
			}
			String poid = null;
			// Each variable is read only after containsTEEVarByPiid confirms it, so missing
			// variables get placeholder text.
			if(ProcessUtil.containsTEEVarByPiid(childpiid,"_process_objectid")){
				poid = (String) ProcessUtil.getTEEVarByPiid(childpiid, "_process_objectid");
			}else{
				poid = "本流程未配置业务主体ID";
			}
			String polabel = null;
			if(ProcessUtil.containsTEEVarByPiid(childpiid,"_process_objectlabel")){
				polabel = (String) ProcessUtil.getTEEVarByPiid(childpiid, "_process_objectlabel");
			}else{
				polabel = "未定义";
			}
			gridvds.put(i, "piid_child", childpiid);
			gridvds.put(i, "processState_child", processState);
			gridvds.put(i, "poid_child", poid);
			gridvds.put(i, "polabel_child", polabel);
			gridvds.put(i, "pdlabel_child", pda.getPdlabel());
			gridvds.put(i, "pctime_child", pctime);
			gridvds.put(i, "petime_child", petime);
		}
		DataObject result = new DataObject();
		result.put("gridvds", gridvds);
		return result;
	}
	
	/**
	 * Returns the PNG bytes under "imageStream". It tries, in order: the task point of the first
	 * active task, a call-activity image while a child process is running, a message-type task
	 * point, and finally the definition image.
	 */
	public DataObject viewDptDiagram(DataObject para)throws AppException, BusinessException, DocumentException, SQLException{
		
		String piid = para.getString("piid");
		
		PIBean pibean = new PIBean(piid);
		String pdaid = pibean.getPdaid();
		
		if(pibean.getIsrun().equals("0")){
			getDPMNPngInPDIA(pdaid);
		}
		
		List<String> tiidList = wfAPI.getActiveTidListByPiid(piid);//可以考虑只取一个TID
		if(tiidList!=null&&tiidList.size()>0){
			String activeTid = tiidList.get(0);
			TIBean tdefine = new TIBean(activeTid);
			return getDPMNPngInTaskPoint(tdefine.getTpid());
		}else{
			
			StringBuffer sqlBF = new StringBuffer();
			sqlBF.setLength(0);
			sqlBF.append("SELECT ct.dpmnpng  ");
			// ahp is the child's history row, whose super process is this piid; are is this
			// instance's execution standing on the call activity; arp links that execution to its
			// definition, and its key must equal the call-activity row's pdaid.
			sqlBF.append("  FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst  ahp,  ");
			sqlBF.append("       "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution are,  ");
			sqlBF.append("       bpzone.callactiviti_task  ct,  ");
			sqlBF.append("       "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef   arp  ");

			sqlBF.append(" WHERE ahp.end_time_ is null  ");
			sqlBF.append("   and ahp.super_process_instance_id_ = ?  ");
			sqlBF.append("   and ahp.super_process_instance_id_ = are.proc_inst_id_  ");
			sqlBF.append("   and  are.proc_def_id_ = arp.id_   ");
			sqlBF.append("   and ct.act_id_ = are.act_id_  ");
			sqlBF.append("   and arp.key_ = ct.pdaid ");
			
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			DataStore catds = sql.executeQuery();
			
			if(catds!=null&&catds.rowCount()>0){
				// Only the first matching call-activity image is returned.
				byte[] png_content = catds.getBlobAsByteArray(0, "dpmnpng");
				DataObject result = new DataObject();
				result.put("imageStream", png_content);
				return result;
			}else{
				sqlBF.setLength(0);
				sqlBF.append("select a.tpid  ");
				sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t,  ");
				sqlBF.append("     bpzone.task_point a ");
				sqlBF.append("where a.task_def_key_=t.act_id_ ");
				sqlBF.append("      AND t.proc_inst_id_=? ");
				sqlBF.append("      AND a.task_type='1' ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, piid);
				DataStore rtds = sql.executeQuery();
				if(rtds!=null&&rtds.rowCount()>0){
					return getDPMNPngInTaskPoint(rtds.getString(0, "tpid"));
				}else{
					return getDPMNPngInPDIA(pdaid);
				}
			}
		}
	}
	
	/**
	 * Reads the definition-level image of a version; it reads row 0 without first checking the row
	 * count.
	 */
	private DataObject getDPMNPngInPDIA(String pdaid) throws AppException, BusinessException{

		sql.setSql(" select dpmnpng  from bpzone.process_define_in_activiti  where pdaid = ? ");
		sql.setString(1, pdaid);
		DataStore png = sql.executeQuery();

		byte[] png_content = png.getBlobAsByteArray(0, "dpmnpng");
		DataObject result = new DataObject();

		result.put("imageStream", png_content);
		return result;
		
	}
	
	/**
	 * Reads the image stored for one task point and raises AppException when the task point does
	 * not exist.
	 */
	private DataObject getDPMNPngInTaskPoint(String tpid) throws AppException, BusinessException{

		sql.setSql(" select DPMNPNG  from bpzone.task_point  where tpid = ? ");
		sql.setString(1, tpid);
		DataStore png = sql.executeQuery();
		
		if(png.rowCount()==0){
			throw new AppException("任务节点["+tpid+"]不存在");
		}

		byte[] png_content = png.getBlobAsByteArray(0, "DPMNPNG");
		DataObject result = new DataObject();

		result.put("imageStream", png_content);
		return result;
		
	}
	
	/**
	 * Two passes. The first turns each historic task, oldest first, into a row with times and one
	 * resolved handler name. The second adds candidate names and, for tasks still open, expands a
	 * group assignee into its members' names.
	 */
	public DataObject getAllTasksByPI(DataObject para) throws AppException, DocumentException{

		String piid = para.getString("piid");
		
		List<HistoricTaskInstance> taskList = historySer.createHistoricTaskInstanceQuery().
				processInstanceId(piid).orderByTaskCreateTime().asc().list();
		DataStore tasklist = new DataStore();
		String tname, tctime, tetime,  tid, handlerid, handler, isrun, tstatus;
		String description;
		for (int i = 0; i < taskList.size(); i++) {
			HistoricTaskInstance task = taskList.get(i);
			tid = task.getId();
			tname = task.getName();
			handlerid = task.getAssignee();
			description = task.getDescription();
			
			// Every task starts as in progress; only a non-null end time switches it to finished
			// with isrun "0".
			isrun="1";
			tstatus="处理中";
			
			Date tctime_date = task.getStartTime();
			Date tetime_date = task.getEndTime();
			// The pattern holds two spaces between date and time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
			tctime = sdf.format(tctime_date);
			tetime="";
			if(tetime_date!=null){
				tetime = sdf.format(tetime_date);
				isrun="0";
				tstatus="处理完成";
			}
			
			//判断当前任务处理人是用户还是用户组，即是准执行人还是候选人。
			handler = "";
			// "".endsWith(handlerid) is true only for an empty id, so null and empty assignees
			// both fall back to the identity-link names.
			if(handlerid==null || ("".endsWith(handlerid))){
				handler = proutil.ListToString(getTaskHandlerNameListBytid(tid));
			}else{	
				if(wfAPI.isActivitiUser(handlerid)){
					handler =  wfAPI.getActivitiUser(handlerid).getUsername();
				}else if(wfAPI.isActivitiGroup(handlerid)){					
					handler =  wfAPI.getActivitiGroup(handlerid).getGroupname();
				}else{
					// An assignee id that is neither a user nor a group aborts the whole listing,
					// not just this row.
					throw new AppException("Activiti中不存在对象["+handlerid+"]。");
				}				
			}
			
			String comment = "";
			// Only the first comment's full message is shown.
			List<Comment> commentsList = taskSer.getTaskComments(tid);
			if(commentsList!=null&&commentsList.size()>0){
				comment = commentsList.get(0).getFullMessage();
			}
			
			// Each task adds one row before its values are put, so row i always matches task i.
			tasklist.addRow();
			tasklist.put(i, "tid", tid);
			tasklist.put(i, "tname", tname);
			tasklist.put(i, "tctime", tctime);
			tasklist.put(i, "tetime", tetime);
			tasklist.put(i, "isrun", isrun);
			tasklist.put(i, "tstatus", tstatus);
			tasklist.put(i, "assigneeid", handlerid);
			tasklist.put(i, "assigneename", handler);
			tasklist.put(i, "comment", comment);
			tasklist.put(i, "description", description); 
		}
		
		for(int i=0;i<tasklist.rowCount();i++){
			
			tid = tasklist.getString(i, "tid");
			isrun = tasklist.getString(i, "isrun");
			String assigneeName = tasklist.getString(i, "assigneename");
			String isassignee = "";
			DataStore handlervds = null; 
			//查询处理人（候选人）
			String cadidateName  = "";
			try {
				  handlervds = wfAPI.getTaskHandlerBytid(tid,piid);
				  handlervds = handlervds.sort("handlername").sort("handlertype");
				  for (int j = 0; j < handlervds.rowCount(); j++) {
						String taskhandlername = handlervds.getString(j, "handlername");
						String handlertype = handlervds.getString(j, "handlertype");
						// Only the exact type "candidate" is listed here, while the summary page
						// treats any non-assignee type as a candidate.
						if(handlertype!=null && "candidate".equals(handlertype)&&!taskhandlername.equals("")){
							cadidateName = cadidateName + taskhandlername + "，";
						}
					}
				} catch (Exception e) {
					cadidateName = "Activiti中任务"+tid+"没有分配处理人，请于开发人员联系";
				}
			// Names are never empty here, so any separator sits after index 0 and the > 0 test
			// still trims the trailing comma.
			if(cadidateName!=null && cadidateName.indexOf("，")>0){
				cadidateName = cadidateName.substring(0,cadidateName.lastIndexOf("，"));
			}
			if(isrun.equals("1")){
				isrun = "√";
				tasklist.put(i, "piid", piid);
				TIBean tdb = new TIBean(tid);
				isassignee = tdb.getIsassignee();
				tasklist.put(i, "isrun", isrun);
				tasklist.put(i, "tiid_task", tid);
				//根据用户组名获取用户组id
				List<Group> grouplist = identitySer.createGroupQuery().groupName(assigneeName).list();
				if(grouplist.size()>0){
					String groupid = grouplist.get(0).getId();
					//若isassignee为0则没有准执行人，isRun为√则写入对应的应办人员
					if(wfAPI.isActivitiGroup(groupid)){
						List<User>   userlist=identitySer.createUserQuery().memberOfGroup(groupid).list();
						String assigneeNameTemp = "";
						for(int j=0;j<userlist.size();j++){
						 	User user = userlist.get(j);
						 	String firstName = user.getFirstName();
						 	String lastName = user.getLastName();
						 	
					   		// Null name parts become empty so the concatenation never shows
					   		// "null".
					   		if(firstName==null){
					   			firstName = "";
					   		}
					   		if(lastName==null){
					   			lastName = "";
					   		}
					   		String username = firstName + lastName;
					   		assigneeNameTemp = assigneeNameTemp + username + "，";
						}
						if(assigneeNameTemp!=null&& assigneeNameTemp.indexOf("，")>0){
							assigneeNameTemp = assigneeNameTemp.substring(0,assigneeNameTemp.lastIndexOf("，"));
						}
						tasklist.put(i, "assigneename", assigneeNameTemp);
					}
				}
				// An isassignee of "0" blanks the assignee column for open tasks, even after a
				// group was expanded above.
				if("0".equals(isassignee)){
					tasklist.put(i, "assigneename", "");
				}
				tasklist.put(i, "candidatename", cadidateName);
				tasklist.put(i, "completename", "");
				
			}else{
				// For finished tasks the handler resolved in the first pass becomes the completer,
				// and the assignee column is cleared.
				isrun = " ";
				tasklist.put(i, "isrun", isrun);
				tasklist.put(i, "tiid_task", tid);
				tasklist.put(i, "completename", assigneeName);
				tasklist.put(i, "assigneename", "");
				tasklist.put(i, "candidatename", cadidateName);
				tasklist.put(i, "piid", piid);
			}
			
		}
		DataObject result = new DataObject();
		result.put("tasklist", tasklist);

		return result;
	}
	
	/**
	 * Resolves display names from the task's historic identity links. With no links, it returns a
	 * one-element list holding a message. A link that fails to resolve adds a message naming its
	 * group id, and null or empty names are dropped.
	 */
	private List<String> getTaskHandlerNameListBytid(String tid) throws AppException{
		
		List<HistoricIdentityLink> identityList = historySer.getHistoricIdentityLinksForTask(tid);
		HistoricIdentityLink identityEntity;
		String identityName;
		if(identityList==null || identityList.size()==0){
			List<String> temp = new ArrayList<String>();
			temp.add("Activiti中任务["+tid+"]没有分配处理人。");
			return temp;
		}
		List<String> handlerList = new ArrayList<String>();
		
		for (int m = 0; m < identityList.size(); m++) {
			try{
				identityEntity = identityList.get(m);
				identityName = null;
			}catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			try{
				identityName = getTaskHandlerNameByLink(identityEntity);
			}catch (Exception e) {
				e.printStackTrace();
				handlerList.add("Activiti中不含有当前用户组["+identityEntity.getGroupId()+"]");
				continue;
			}
			if(identityName!=null&&!"".equals(identityName)){
				handlerList.add(identityName);
	    	}
	    }
		return handlerList;
	}
	
	/**
	 * "participant" and "assignee" links resolve through their user id, and "candidate" links
	 * through their group id. Any other type throws, which the caller records as a missing group.
	 */
	private String getTaskHandlerNameByLink(HistoricIdentityLink identityEntity) throws AppException{
		String type = identityEntity.getType();
		String assigneeid;
		String groupid;
		if("participant".equals(type)||"assignee".equals(type)){
			//用户id
			assigneeid = identityEntity.getUserId();
			return wfAPI.getActivitiUser(assigneeid).getUsername();
		}else if ("candidate".equals(type)) { 
			//用户组candidateGroups
			groupid = identityEntity.getGroupId();
			return wfAPI.getActivitiGroup(groupid).getGroupname();
		}else{
			throw new AppException("Activiti中不存在类型为["+type+"]的对象。");
		}
	}
	
	/**
	 * Clears the dealer variable of the task's execution. The name is built from the task point's
	 * dptdid, so dptdid "D1" gives "_process_D1_dealer". The status is "1" on success, and "0"
	 * after any exception, which is printed.
	 */
	public DataObject cleanTaskAssignee(DataObject para) throws AppException{
		
		String tid = para.getString("tid");
		String status = "1";
		try{
			TIBean tibean = new TIBean(tid);
			String eid = tibean.getEid();
			
			String tpid = tibean.getTpid();
					
			// A local Sql object is used here, hiding the shared field for this method.
			Sql sql = new Sql();		
			sql.setSql(" SELECT tp.dptdid  FROM bpzone.task_point tp  where tp.tpid = ?  ");
			sql.setString(1, tpid);		
			DataStore vds_dpt = sql.executeQuery();
			String dptdid = vds_dpt.getString(0, "dptdid");
			
			wfAPI.setEVarByEid(eid,"_process_"+dptdid+"_dealer", "");	
			
		}catch (Exception e) {
			e.printStackTrace();
			status = "0";
		}
		
		
		DataObject result = new DataObject();
		result.put("status", status);
		return result;
	}
	
	/**
	 * Lists approval records of the instance that are marked valid ('1'), oldest first, with their
	 * task labels. Records whose tpid has no task_point row drop out of the inner join.
	 */
	public DataObject getApproveLog(DataObject para) throws AppException{
		String piid = para.getString("piid");
		
		sql.setSql("select al.tiid, al.tpid, tp.tdlabel, al.spjg, al.spyj, al.spsj, al.spr "+
				   " from bpzone.approvelog al, bpzone.task_point tp "+
                   " where al.tpid=tp.tpid and al.piid=? and al.isvalid=? "+
				   " order by al.spsj asc ");
		sql.setString(1, piid);
		sql.setString(2, "1");
		DataStore approvelogvds = sql.executeQuery();
		
		DataObject result = new DataObject();
		result.put("approvelogvds", approvelogvds);
		
		return result;
	}
	
	/**
	 * Merges the version's predefined variables (showorder "0") with the runtime variables.
	 * Runtime names not predefined show as other variables ("1"), and selected system variables
	 * ("2") follow. The list is sorted by showorder at the end.
	 */
	public DataObject fwPageProcessVar(DataObject para) throws AppException{
		//取流程变量
		String piid = para.getString("piid");
		DataObject wsVarObj = wfAPI.getProcessVars(piid);
		String pdaid = getPdaidByPiid(para);
		
		DataStore varvds = new DataStore();
		String varname = "";
		String varvalue = "";
		String varchname = "";
		String comments = "";
		String alertstr = "";
		String showorder = "0";//0是表示BPMCVariable的变量  2是表示系统变量，1是表示其它变量
		
		//流程定义中预定义的变量
		sql.setSql("select t.var_name, t.var_chname, t.comments from bpzone.process_var t "+
			   " where t.pdaid=? ");
		sql.setString(1, pdaid);
		DataStore vdsBPMCVar = sql.executeQuery();
		
		// With no predefined and no runtime variables, a single placeholder row is returned
		// instead.
		if((vdsBPMCVar!=null&&vdsBPMCVar.rowCount()>0)||(wsVarObj!=null&&!wsVarObj.keySet().isEmpty())){
			for (int m = 0; vdsBPMCVar!=null&&m < vdsBPMCVar.rowCount(); m++) {
				 varname = vdsBPMCVar.getString(m, "var_name");
				 varchname = vdsBPMCVar.getString(m, "var_chname");
				 comments = vdsBPMCVar.getString(m, "comments");
				 
				 DataObject varObj = new DataObject();
				 
				 if(wsVarObj.containsKey(varname)){
				 
					 varvalue = (String)wsVarObj.get(varname);
					 alertstr = "";
					 // A matched runtime variable is removed from the map, so the loop below sees
					 // only variables not predefined.
					 wsVarObj.remove(varname);
				 }else{
					 varvalue = "";
					 // A predefined variable missing at runtime is shown with an empty value and a
					 // defined-but-uninitialised note.
					 alertstr = "已定义，未初始化";
				 }
				 
				 varObj.put("varname", varname);
				 varObj.put("varchname", varchname);
				 varObj.put("varvalue", varvalue);
				 varObj.put("comments", comments);
				 varObj.put("alertstr", alertstr);
				 varObj.put("showorder", showorder);
				 
				 varvds.addRow(varObj);
			}
			
			//剩余的变量
			
		itr:for (Iterator itr = wsVarObj.keySet().iterator(); itr.hasNext();) {
			
			varname = (String)itr.next();
			if(varname.equals("_process_cmiseedset")){
				continue;
			}
			
			DataObject varObj = new DataObject();
			if(varname.equals("_process_calleeseed")){			
				// _process_calleeseed is shown through its toString with a DataObject note. It
				// then reaches the system-variable check below, which ends the iteration with
				// continue, so only this one row is added for it.
				DataObject temp = wsVarObj.getDataObject(varname);
				varObj.put("varname", varname);
				if(temp==null){
					varObj.put("varvalue", "");
				}else{
					varObj.put("varvalue", temp.toString());
				}
					
				varObj.put("comments", "类型为DataObject");
				varvds.addRow(varObj);
				
			}else
				try {
					// A value that cannot be read as a String gets a row with only its name and a
					// cannot-display note.
					varvalue = (String)wsVarObj.getObject(varname);
				} catch (Exception e) {
					e.printStackTrace();
					varObj.put("varname", varname);
					varObj.put("comments", "未预定义类型，无法显示");
					varvds.addRow(varObj);
					continue itr;
				}
			// Names starting with "_process", or equal to "flowpath" in any case, are system
			// variables. Only the listed names and names ending in "_completeuser" are shown;
			// other system variables are skipped. A "FlowPath" variable, for instance, passes this
			// test but matches no exact name and is skipped.
			if(varname.startsWith("_process")||varname.equalsIgnoreCase("flowpath")){
				alertstr = "";
				showorder = "2";
				if("_process_pdid".equals(varname)){
					
					varchname = "流程定义id";				
				}else if("_process_name".equals(varname)){
					
					varchname = "流程名称";	
				}else if("_process_wsdid".equals(varname)){
					
					varchname = "工单id";
				}else if("_process_piid".equals(varname)){
					
					varchname = "流程实例id";
				}else if("_process_abort_end".equals(varname)){
					
					varchname = "流程是否放弃结束";
				}else if("_process_start_time".equals(varname)){
					
					varchname = "流程实例开启时间";
				}else if("_process_pdaid".equals(varname)){
					
					varchname = "流程版本id";
				}else if("_process_biz".equals(varname)){
					
					varchname = "biz";
				}else if("_process_objectid".equals(varname)){
					
					varchname = "业务主体id";
				}else if("flowpath".equals(varname)){
					
					varchname = "流程分支";
				}
				else if(varname.endsWith("_completeuser")){
					
					varchname = "岗位任务完成人";		
				}else{
					//其它系统变量不显示
					continue;
				}
					
				comments = "(系统变量)";
			}
			else{
				
				varchname = "";
				comments = "";
				alertstr = "未预定义，已初始化";
				showorder = "1";
			}
			
			varObj.put("varname", varname);
			varObj.put("varchname", varchname);
			varObj.put("varvalue", varvalue);
			varObj.put("comments", comments);
			varObj.put("alertstr", alertstr);
			varObj.put("showorder", showorder);
			varvds.addRow(varObj);
		
		}
		}else{
			DataObject varObj = new DataObject();
			
			varObj.put("varname", "流程变量为空");
			varObj.put("varchname", "流程变量为空");
			varObj.put("varvalue", "流程变量为空");
			varObj.put("comments", "流程变量为空");
			varObj.put("alertstr", "流程变量为空");
			varObj.put("showorder", "流程变量为空");
			
			varvds.addRow(varObj);
			
			DataObject vdo = new DataObject();
			vdo.put("vds", varvds);
			return vdo;
		}
		 
		// showorder is a string, so sorting puts "0" before "1" before "2".
		varvds = varvds.sort("showorder");
		DataObject vdo = new DataObject();
		vdo.put("vds", varvds);
		
		return vdo;
	}
	
	
	
	/**
	 * Returns "grid_vds", the tables of version pdaid with a '√' on master tables, followed by the
	 * tables of every worksheet loaded into that version. It also returns "form_vds", the distinct
	 * worksheet ids and labels of the version.
	 */
	public DataObject fwPageTableList(DataObject para) throws Exception{
		
		String pdaid = para.getString("pdaid");
		StringBuffer str = new StringBuffer();
		str.append(" select  table_name, (case when bw.is_mastertable='0' then '' when bw.is_mastertable='1' then '√' end ) is_mastertable");
		str.append("   from bpzone.ws_table bw");
		str.append(" where pdaid = ? ");
		str.append(" order by bw.is_mastertable desc");
		sql.setSql(str.toString());
		sql.setString(1,pdaid);
		DataStore grid_vds = sql.executeQuery();
		for (int i = 0; i < grid_vds.rowCount(); i++) {
			String table_name = grid_vds.getString(i, "table_name");
			// tablename drops the dots, so "bz.orders" becomes "bzorders".
			String tablename = table_name.replace(".", "");
			grid_vds.put(i, "tablename", tablename);
		}
		
		
		//查询当前流程载入的工单，再取出这些工单中的表
		str.setLength(0);
		str.append("select lws.wsdid,lws.wso_appid from  bpzone.loadws lws");
		str.append(" where lws.pdaid =? ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore loadWsVds = sql.executeQuery();
		String wsdid;
		DataStore allLoadWs = new DataStore();
		// For each loaded worksheet, the tables of every version whose definition row carries that
		// wsdid are gathered into allLoadWs.
		for(int i=0; i<loadWsVds.size(); i++){
			wsdid = loadWsVds.getString(i, "wsdid");

			str.setLength(0);
			
			str.append(" select distinct lower(wt.table_name) table_name,(case when wt.is_mastertable='0' then '' when wt.is_mastertable='1' then '√' end ) is_mastertable ");
			str.append(" from bpzone.ws_table wt,bpzone.process_define_in_activiti pdia ");
			str.append(" where wt.pdaid = pdia.pdaid and pdia.wsdid = ? ");
			sql.setSql(str.toString());
			sql.setString(1,wsdid);
			DataStore loadWsItemVds = sql.executeQuery();
			//将所有载入工单中的表合并到allLoadWs中
			allLoadWs.combineDatastore(loadWsItemVds);
		}
		
		// Loaded tables are appended after the version's own rows, starting at the current row
		// count.
		int index = grid_vds.size();
		for(int i=0; i<allLoadWs.size(); i++){
			 String table_name  = allLoadWs.getString(i, "table_name");	
			 String tablename = table_name.replace(".", "");
			 String is_mastertable = allLoadWs.getString(i, "is_mastertable");
			 table_name = table_name+"(载入工单";
			 
				// A null master flag labels the table as an auxiliary table of the loaded
				// worksheet, and '√' labels it as the master table.
				if(is_mastertable==null){
					table_name = table_name+"辅表)";
				}else if("√".equals(is_mastertable)){
					table_name = table_name+"主表)";
				}
			grid_vds.put(index, "table_name", table_name);
			grid_vds.put(index, "tablename", tablename);
			index++;
		}
		
		
		str.setLength(0);
		str.append(" select  distinct wsdid, wsdlabel ");
		str.append("   from bpzone.ws_table bw");
		str.append(" where pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1,pdaid);
		DataStore form_vds = sql.executeQuery();
		
		DataObject vdo = new DataObject();
		vdo.put("form_vds", form_vds);
		vdo.put("grid_vds", grid_vds);
		
		return vdo;		
	}
	//查看当前人员所拥有的角色信息
	public DataObject fwPageMyRole(DataObject para) throws Exception{
		
		// Lists the Activiti groups of the logged-in user. If the group lookup throws, a single
		// row says the user is outside the Activiti system.
		String currentuserid = getUser().getUserid();
		
		DataStore vds = new DataStore();
		DataObject vdo = new DataObject();
		List<ActivitiGroupDefine> grouplist;
		
		try {
			grouplist = wfAPI.getActivitiGroupListByUser(currentuserid);
		}catch (Exception e) {
			
			DataObject userObj = new DataObject();
			userObj.put("groupid", "当前登录用户不属于activiti工作体系");
			userObj.put("groupName", "当前登录用户不属于activiti工作体系");
			vds.addRow(userObj);
			vdo.put("vds", vds);

			return vdo;
		}

		for(int i=0;i<grouplist.size();i++){
			String groupid = grouplist.get(i).getGroupid();				
					
			String groupName = grouplist.get(i).getGroupname();					
			DataObject userObj = new DataObject();
			userObj.put("groupid", groupid);
			userObj.put("groupName", groupName);
			vds.addRow(userObj);
		}	
		vdo.put("vds", vds);
		return vdo;
	}
	
	//查看流程主表数据
	public DataObject fwPageMasterSheetData(DataObject para) throws Exception{
		
		// Returns all rows of the chosen table for this piid under "tableinfo", and its column
		// names and types under "tablestructure".
		String piid = para.getString("piid");	
		String tableName = para.getString("table_Name");
		if(tableName==null||"".equals(tableName)){
			//根据piid找到pdaid，找到主表的tablename
			String pdaid = getPdaidByPiid(para);
			sql.setSql("select t.table_name from bpzone.ws_table t "+
					   " where t.pdaid=? "+
					   " order by (case when t.is_mastertable='1' then 0 else 1 end) ");
			sql.setString(1, pdaid);
			DataStore vdsMasterTable = sql.executeQuery();
			// With no table_Name given, the first ws_table row for the pdaid is used. Rows with
			// is_mastertable '1' are ordered first.
			tableName = vdsMasterTable.getString(0, "table_name");
		}
		//表名直接拼入SQL，只允许 schema.table 形式
		if(tableName==null||!tableName.matches("[A-Za-z0-9_$#]+\\.[A-Za-z0-9_$#]+")){
			throw new AppException("表名["+tableName+"]不合法");
		}
		//根据主表tableName取主表的数据
		sql.setSql(" select * from "+ tableName+" where piid=? ");		
		sql.setString(1, piid);
		DataStore tableInfo = sql.executeQuery();
		
		//获取主表的结构
		String[] ss = new String[20];
		// The check above allows exactly one dot, so the split always yields the schema at index 0
		// and the table at index 1.
		ss = tableName.split("\\."); 
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sql.setSql("  select data_type, Column_name from all_tab_columns "+ 
					   " where table_name=? and owner=?  "+ 
					   "  ");
			sql.setString(1, ss[1].toUpperCase());
			sql.setString(2, ss[0].toUpperCase());
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			// PostgreSQL keeps unquoted names in lower case
			sql.setSql("  select data_type, column_name from information_schema.columns "+ 
					   " where table_name=? and table_schema=?  ");
			sql.setString(1, ss[1].toLowerCase());
			sql.setString(2, ss[0].toLowerCase());
		}else{
			// Database types other than Oracle and PostgreSQL are rejected before the metadata
			// query runs.
			throw new AppException("支持的数据库类型有："+"oracle、postgre"+"，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		DataStore tableStructure = sql.executeQuery();
		
		DataObject result = new DataObject();
		result.put("tableinfo", tableInfo);
		result.put("tablestructure", tableStructure);

		return result;
	}
	
	/**
	 * Returns three separate lists: the pso ids recorded for the instance ("pipso"), the business
	 * object type and id of its version ("pdapo"), and the version's additional business objects
	 * ("apds").
	 */
	public DataObject fwPSOData(DataObject para) throws AppException{
		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select t.psoid from bpzone.pi_hi_pso t where t.piid = ? ");
		
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore pipso = sql.executeQuery();
		
		String pdaid = getPdaidByPiid(piid);
		sqlBF.setLength(0);
		sqlBF.append("select t.potypeid, t.poid ");
		sqlBF.append("  from bpzone.process_define_in_activiti t ");
		sqlBF.append(" where t.pdaid = ? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid);
		DataStore pdapo = sql.executeQuery();
		
		
		sqlBF.setLength(0);
		sqlBF.append("select t.poid, t.poid_schema, t.potypeid, t.potypelabel ");
		sqlBF.append("  from bpzone.additionalpo t ");
		sqlBF.append(" where t.pdaid = ? ");
		

		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid);
		DataStore apds = sql.executeQuery();
		
		DataObject res = new DataObject();
		
		res.put("pipso", pipso);
		res.put("pdapo", pdapo);
		res.put("apds", apds);
		
		return res;
	}
	
	/**
	 * Reads "piid" from the request and delegates to the String overload.
	 */
	public String getPdaidByPiid(DataObject para) throws AppException{
		String piid = para.getString("piid");
		return getPdaidByPiid(piid);
	}
	/**
	 * Resolves the version id through PIBean for the instance.
	 */
	public String getPdaidByPiid(String piid) throws AppException{
		PIBean pi = new PIBean(piid);
		return pi.getPdaid();
	}
	
	/**
	 * Returns the version id and the pdid of the process_define row for that version, taken from
	 * the first row of the result.
	 */
	public DataObject getpdidpdaidbypiid(DataObject para) throws AppException{

		String piid = para.getString("piid");
		PIBean pi = new PIBean(piid);
		String pdaid = pi.getPdaid();

		StringBuffer str = new StringBuffer();
		str.append(" select pd.pdid ");
		str.append("   from bpzone.process_define pd");
		str.append(" where pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1,pdaid);
		DataStore vds = sql.executeQuery();
		String pdid = vds.getString(0, "pdid");
		
		DataObject vdo = new DataObject();
		vdo.put("pdid", pdid);
		vdo.put("pdaid", pdaid);
		
		return vdo;
		
	}
	//查看流程实例是否存在
	public DataObject checkPiExist(DataObject para) throws AppException{
		String exist = "";
		try {
			ProcessBPO proBPO = new ProcessBPO();
			DataObject vdo = proBPO.checkPIExsit(para);
			String isExist = vdo.getString("isexsit");
			if(isExist!=null&&!isExist.equals("")){
				exist = "1";
			}else{
				exist = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
			exist = "0";
		}
		DataObject vdo = new DataObject();
		vdo.put("exist", exist);
		return vdo;
	}
	
	
	
}
