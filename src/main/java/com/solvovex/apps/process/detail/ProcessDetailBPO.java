/*
 * Serves a process-instance detail page on top of Activiti tables and bpzone tables: it works out
 * page flags, builds summary and task grids, picks a diagram image, and lists history, child
 * instances, approval logs and background tasks. It can also push pending receive tasks, watchdog
 * tasks and background tasks forward. Every method reuses the one sql statement object in the same
 * order: setSql, bind parameters, executeQuery, so queries run one after another. Queries that
 * differ by dialect branch on DatabaseSessionUtil.getDBType and throw AppException for anything
 * but Oracle or PostgreSQL. The haveWaitingTask code from enterViewProcess has the same meaning in
 * getBusinessFormPI, and forwardWatingTask rows have the shape that handleWaitingTask reads.
 */
package com.solvovex.apps.process.detail;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.archive.ArchiveEngineAPI;
import com.solvovex.apps.process.bean.MSGBean;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.apps.process.component.bt.btEngine.DealSingleBTThread;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.component.receivetask.ReceiveTaskExecutor;
import com.solvovex.apps.process.component.tpwatchdog.TPWatchdogExecutor;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.po.POHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Uses the sql object and getUser() it gets from BPO; its only field is the workflow API handle,
 * so each method works from its para argument and the database.
 */
public class ProcessDetailBPO extends BPO{
	/**
	 * One default WorkflowAPI per BPO object, used for process variables, active task lists,
	 * permission checks, forced claims and live diagrams.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	/**
	 * 进入流程详细页面
	 * @param para piid
	 * @return
	 * @throws Exception 
	 * @throws AppException 
	 */
	public DataObject enterViewProcess(DataObject para) throws Exception {
		String piid = para.getString("piid");
		//判断该流程实例是否有子流程
		StringBuffer str = new StringBuffer();
		// Child instances are found through super_process_instance_id_ in the history table, so
		// finished child instances set haveChild to "1" as well as running ones.
		str.append(" select t.proc_inst_id_ childpiid ");
		str.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t ");
		str.append(" where t.super_process_instance_id_= ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		DataStore childvds = sql.executeQuery();
		//标记是否有子流程 0：没有 1：有
		String haveChild = null;
		if (childvds.size() > 0) {//有记录，则有子流程
			haveChild = "1";
		} else {
			haveChild = "0";
		}
		// Walks instance → deployed definition (pdaid) → definition (pdid); wsdataurl comes from
		// the definition, while pequrl and peqlabel come from the deployed definition.
		PIBean pibean = new PIBean(piid);
		String pdaid = pibean.getPdaid();
		PDABean pdabean = PDABean.createPDABean(pdaid);
		String pdid = pdabean.getPdid();
		PDBean pdbean = PDBean.createPDBean(pdid);
		String wsdataurl = pdbean.getWsdataurl();
		String pequrl = pdabean.getPequrl();
		String peqlabel = pdabean.getPeqlabel();
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// Oracle stores '' as NULL, so "is not null" alone already excludes both blank forms;
		// PostgreSQL keeps '' distinct and needs the extra <> '' test, and every watchdog query in
		// this class splits the same way.
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");/**"null"和""两种**/
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			// In Activiti the root execution of an instance has the instance's own id, so <> keeps
			// only tasks on non-root executions; the next query uses = to get tasks on the root
			// execution.
			sqlBF.append("   and a.proc_inst_id_ <> a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and b.tpwatchdogmethod <> '' ");/**"null"和""两种**/
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ <> a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else{
			throw new AppException("支持的数据库类型有："+"oracle、postgre"+"，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		boolean isChildHaveTpwatchdog = true;
		// A null or empty result both count as "no watchdog task on a child execution".
		if(tmpds==null||tmpds.rowCount()==0){
			isChildHaveTpwatchdog = false;
		}
		
		sqlBF.setLength(0);
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");/**"null"和""两种**/
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ = a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and b.tpwatchdogmethod <> '' ");/**"null"和""两种**/
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ = a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else{
			throw new AppException("支持的数据库类型有："+"oracle、postgre"+"，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds2 = sql.executeQuery();
		boolean isMainHaveTpwatchdog = true;
		if(tmpds2==null||tmpds2.rowCount()==0){
			isMainHaveTpwatchdog = false;
		}
		
		sqlBF.setLength(0);
		sqlBF.append("select a.id_ eid ");
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a, bpzone.task_point b ");
		// Receive-task waits are executions parked on an activity whose task_point row has
		// task_type '1'; they have no act_ru_task row, so these two queries read act_ru_execution.
		sqlBF.append(" where a.act_id_ = b.task_def_key_ ");
		sqlBF.append("   and a.proc_inst_id_ = ? ");
		sqlBF.append("   and b.task_type = '1' ");/**ReceiveTask**/
		// Here a.id_ is the execution id, so <> selects non-root executions and the query below
		// uses = for the root execution.
		sqlBF.append("   and a.proc_inst_id_ <> a.id_ ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds3 = sql.executeQuery();
		boolean isChildHaveRT = true;
		if(tmpds3==null||tmpds3.rowCount()==0){
			isChildHaveRT = false;
		}
		
		sqlBF.setLength(0);
		sqlBF.append("select a.id_ eid ");
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a, bpzone.task_point b ");
		sqlBF.append(" where a.act_id_ = b.task_def_key_ ");
		sqlBF.append("   and a.proc_inst_id_ = ? ");
		sqlBF.append("   and b.task_type = '1' ");/**ReceiveTask**/
		sqlBF.append("   and a.proc_inst_id_ = a.id_ ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds4 = sql.executeQuery();
		boolean isMainHaveRT = true;
		if(tmpds4==null||tmpds4.rowCount()==0){
			isMainHaveRT = false;
		}
		
		// Resolves to "0" when nothing waits, "1" when only the root execution waits, and "2" when
		// any non-root execution waits. The child test runs last and wins, e.g. a root receive
		// task plus a child watchdog task gives "2". Every combination of the four flags is
		// covered, so the starting "" is never returned.
		String haveWaitingTask  ="";
		if(isMainHaveRT==false&&isChildHaveRT==false&&isChildHaveTpwatchdog==false&&isMainHaveTpwatchdog==false){
			haveWaitingTask = "0";
		}
		
		if(isMainHaveRT==true||isMainHaveTpwatchdog==true){
			haveWaitingTask = "1";
		}
		
		if(isChildHaveRT==true||isChildHaveTpwatchdog==true){
			haveWaitingTask = "2";
		}
		
		String isHaveBTFlag = "0";
		// Only these two definition ids turn the background-task flag on; any other pdid leaves
		// "0".
		if(pdid.equals("doBTCancellationForbidden")||pdid.equals("doBTCancellationPermit")){
			isHaveBTFlag = "1";
		}
		//判断是否有按钮要显示 1显示 0 不显示
		String isShowPDDictionary = "0";
		sqlBF.setLength(0);
		sqlBF.append("select a.pddichtml from bpzone.process_dictionary a where a.pdid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdid);
		DataStore dicvds = sql.executeQuery();
		// Only the first dictionary row is checked; the button shows when its pddichtml blob holds
		// at least one byte, and getPDDictionary later returns that same blob as text.
		if (dicvds != null && dicvds.rowCount() > 0) {
			byte[] filebyte = dicvds.getBlobAsByteArray(0, "pddichtml");
			if (filebyte != null && filebyte.length > 0) {
				isShowPDDictionary = "1";
			}
		}
		
		DataObject result = new DataObject();
		result.put("haveWaitingTask", haveWaitingTask);
		result.put("isHaveBTFlag", isHaveBTFlag);
		result.put("haveChild", haveChild);
		result.put("wsdataurl", wsdataurl);
		result.put("pequrl", pequrl);
		result.put("peqlabel", peqlabel);
		result.put("isShowPDDictionary", isShowPDDictionary);
		return result;
	}

	
	/**
	 * 根据流程实例id获取该流程业务信息
	 * 来自流程实例
	 * piid_sum piid 流程实例标识
	 * begin_time_sum 开始时间
	 * end_time_sum 完成时间
	 * pdlabel_sum 流程定义的名称
	 * @param para
	 * @return
	 * @throws Exception 
	 * @throws AppException 
	 */
	public DataObject getBusinessFormPI(DataObject para) throws Exception {
		// pdaid comes from ProcessBPO, while pctime, petime and isrun come from PIBean for the
		// same piid.
		ProcessBPO pro=new ProcessBPO();
		String piid = para.getString("piid");
		String pdaid = pro.getPdaidByPiid(para);
		PIBean piBean = new PIBean(piid);
		// 获取开始--结束时间
		Date pctime = piBean.getPctime();
		Date petime = piBean.getPetime();
		StringBuffer sqlBF = new StringBuffer();
		// 流程结束标志：运行中为0，已结束为1
		String piendflag = "1";
		// Any isrun other than "1" counts as finished, so piendflag is "0" only for running
		// instances.
		if (piBean.getIsrun().equals("1")) {//流程运行
			piendflag = "0";
		}
 
		sqlBF.setLength(0);
		sqlBF.append("  select bp.pdid pdid_sum, bp.pdlabel pdlabel_sum");
		sqlBF.append("   from bpzone.process_define_in_activiti bp");
		sqlBF.append(" where pdaid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid);
		// formvds holds the definition id and label; the summary fields below are written into its
		// row 0, so the page reads one merged row.
		DataStore formvds = sql.executeQuery();
		DataObject vdo = new DataObject();

		
		//获取父流程实例id
        String parentPiid = getParentPiid(piid);
		
      //获取流程变量
        DataObject varObj = wfAPI.getProcessVars(piid);
		// biz falls back to the fixed "未配置业务机构" text in two cases: when there are no process
		// variables at all, and when the variable map has no "biz" key.
		String biz = null;
		if(varObj != null){
		    if(varObj.containsKey("biz")){
		    	biz = varObj.getString("biz");
		    }else{
		    	biz = "未配置业务机构";
		    }
		}else{
	    	biz = "未配置业务机构";
	    }
		
		//存在活动任务时显示签领按钮
		boolean isHaveClaimBtn  = false;
		// The claim button depends only on whether at least one active task exists, not on the
		// current user's rights; those are checked in checkClaimTaskInActiveTaskGrid.
		List<String> tidlist = wfAPI.getActiveTidListByPiid(piid);
		if(tidlist!=null&&tidlist.size()>0){
			isHaveClaimBtn  = true;
		}
		
		// Uses enterViewProcess's coding: only "2" (a non-root execution waits) runs the counts; a
		// missing value defaults to "0", and "0" or "1" leave waitingTaskNum at 0.
		String haveWaitingTask = para.getString("haveWaitingTask","0");
		int waitingTaskNum = 0;
		if(haveWaitingTask.equals("2")){
			sqlBF.setLength(0);
			// These counts drop the root/child split and so include waits on every execution of
			// the instance, e.g. 1 receive-task execution and 2 watchdog tasks give waitingTaskNum
			// 3.
			sqlBF.append("select count(a.id_) rtnum ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a, bpzone.task_point b ");
			sqlBF.append(" where a.act_id_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
			sqlBF.append("   and b.task_type = '1' ");/**ReceiveTask**/
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			DataStore tmpds = sql.executeQuery(); 
			// A count query always yields exactly one row, so row 0 exists even when nothing
			// waits.
			int rtnum = tmpds.getInt(0,"rtnum");
			
			sqlBF.setLength(0);
			
			if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
				sqlBF.append("select count(a.id_) twnum ");
				sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
				sqlBF.append(" where b.tpwatchdogmethod is not null ");/**"null"和""两种**/
				sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
				sqlBF.append("   and a.proc_inst_id_ = ? ");
			}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
				sqlBF.append("select count(a.id_) twnum ");
				sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
				sqlBF.append(" where b.tpwatchdogmethod is not null ");
				sqlBF.append("   and b.tpwatchdogmethod <> '' ");/**"null"和""两种**/
				sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
				sqlBF.append("   and a.proc_inst_id_ = ? ");
			}else{
				throw new AppException("支持的数据库类型有："+"oracle、postgre"+"，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
			}
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			DataStore tmpds1 = sql.executeQuery(); 
			int twnum = tmpds1.getInt(0,"twnum");
			
			waitingTaskNum = rtnum+twnum; 
		}
		
		
		// 获取业务实体的名称
		String mainpolabel = "";
		String additionalpolabel = "";
		sqlBF.setLength(0);
		sqlBF.append("select a.poid from bpzone.pi_addition a where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore mainpovds = sql.executeQuery(); 
		// Only the first pi_addition row is used as the main business object; a null or empty poid
		// leaves mainpolabel "".
		if(mainpovds!=null&&mainpovds.rowCount()>0){
			String mainpoid = mainpovds.getString(0,"poid");
			if(mainpoid!=null&&!mainpoid.equals("")){
				mainpolabel = POHandler.getPOLabel(mainpoid);	
			}
		}
		
		sqlBF.setLength(0);
		// Secondary objects are this instance's pi_pso entries whose psoid is not already its poid
		// in pi_addition, so the main object is not listed again.
		sqlBF.append("select a.psoid ");
		sqlBF.append("  from bpzone.pi_pso a ");
		sqlBF.append(" where not exists (select 1 ");
		sqlBF.append("          from bpzone.pi_addition b ");
		sqlBF.append("         where a.piid = b.piid ");
		sqlBF.append("           and a.psoid = b.poid) ");
		sqlBF.append("   and a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore additionalpovds = sql.executeQuery(); 
		if(additionalpovds!=null&&additionalpovds.rowCount()>0){
			// Labels are joined with ";" in query order, e.g. psoids with labels A and B give
			// "A;B", and a single row gives just "A".
			for(int i=0; i<additionalpovds.rowCount(); i++){
				String additionalpoid = additionalpovds.getString(i,"psoid");	
				if(additionalpolabel!=null&&!additionalpolabel.equals("")){
					additionalpolabel = additionalpolabel+";"+POHandler.getPOLabel(additionalpoid);	
				}else{
					additionalpolabel = POHandler.getPOLabel(additionalpoid);
				}
			}
		}
	    
		// The same values are put both into formvds row 0 and, for the object labels, at the top
		// level of vdo.
		formvds.put(0, "piid_sum", piid);
		formvds.put(0, "begin_time_sum", pctime);
		formvds.put(0, "end_time_sum", petime);
		formvds.put(0, "parentPiid", parentPiid);
		formvds.put(0, "biz", biz);
		formvds.put(0, "mainpolabel", mainpolabel);
		formvds.put(0, "additionalpolabel", additionalpolabel);
		vdo.put("waitingTaskNum", waitingTaskNum);
		vdo.put("formvds",formvds);
		vdo.put("piid", piid);
		vdo.put("isHaveClaimBtn", isHaveClaimBtn);
		vdo.put("piendflag", piendflag);
		vdo.put("mainpolabel", mainpolabel);
		vdo.put("additionalpolabel", additionalpolabel);
		return vdo;
	}
	
	/**
	 * 获取流程实例的父流程实例id
	 * 
	 * @param piid
	 *            流程id
	 * @return 父流程id
	 * @throws AppException
	 */
	public String getParentPiid(String piid) throws AppException {
		StringBuffer str = new StringBuffer();
		String parentPiid = "";
		str.setLength(0);
		str.append("  select t.super_process_instance_id_ parentpiid");
		str.append("   from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t");
		str.append(" where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		DataStore superProcess = sql.executeQuery();
		// Returns "" when the history table has no row for piid; otherwise it returns the stored
		// super_process_instance_id_ value.
		if (superProcess.size() > 0) {
			parentPiid = superProcess.getString(0, "parentpiid");
		}
		return parentPiid;
	}
	
	/**
	 * 根据流程实例id获取该流程任务列表
	 * 来自任务实例
	 * tid_sum 任务实例的标识
	 * assigneename_sum 任务实例的负责人
	 * tdlabel_sum 任务实例的名称
	 * 来自选择人员信息
	 * candidatename_sum 任务实例的候选人
	 * @param piid
	 * @return
	 * @throws Exception 
	 * @throws AppException 
	 */
	public DataObject getBusinessGridPI(DataObject para) throws Exception {
		String piid = para.getString("piid");
		StringBuffer sqlBF=new StringBuffer();				
		sqlBF.setLength(0);
		// Oracle's (+) and PostgreSQL's left join both keep tasks with no assignee. COALESCE is
		// needed only on PostgreSQL, where joining a NULL name part with || makes the whole name
		// NULL; Oracle treats NULL as '' in ||.
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sqlBF.append("select t.id_ tid_sum, t.name_ tdlabel_sum, m.last_||m.first_ assigneename_sum, t.proc_inst_id_ piid ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t , ");
			sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user m  ");
			sqlBF.append("where t.proc_inst_id_=? ");
			sqlBF.append("      and t.assignee_=m.id_(+) ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sqlBF.append("select t.id_ tid_sum, t.name_ tdlabel_sum, COALESCE(m.last_,'')|| COALESCE(m.first_,'') assigneename_sum, t.proc_inst_id_ piid  ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
			sqlBF.append("     left join   "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user m  ");
			sqlBF.append("     on  t.assignee_=m.id_ ");
			sqlBF.append("where t.proc_inst_id_=? ");
		}else{
			throw new AppException("支持的数据库类型有："+"oracle、postgre"+"，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);	
		DataStore gridvds=sql.executeQuery();
		// With no active tasks the caller gets an empty DataStore under gridvds, not null.
		if (gridvds == null || gridvds.rowCount() == 0) {
			DataObject vdo = new DataObject();
			vdo.put("gridvds", new DataStore());
			return vdo;
		} else {
			// Runs one candidate query per task row. The union gathers group names from group
			// links and user full names from user links of that task, and drops duplicate names.
			for (int i = 0; i < gridvds.rowCount(); i++) {
				sqlBF.setLength(0);
				sqlBF.append("select m.name_ candidatename ");
				sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink a, ");
				sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group m ");
				sqlBF.append("where a.task_id_=? ");
				sqlBF.append("      and a.group_id_=m.id_ ");
				sqlBF.append("union        ");
				sqlBF.append("select m.last_||m.first_ candidatename ");
				sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink a, ");
				sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user m  ");
				sqlBF.append("where a.task_id_=? ");
				sqlBF.append("      and a.user_id_=m.id_ ");
				sql.setSql(sqlBF.toString());
				sql.setString(1,gridvds.getString(i, "tid_sum"));
				sql.setString(2,gridvds.getString(i, "tid_sum"));
				DataStore candidateds=sql.executeQuery();				
				if (candidateds == null|| candidateds.rowCount() == 0) {
					gridvds.put(i, "candidatename_sum", "");				
				}else{
					String candidatename_sum="";
					// Names are joined with a full-width "，" and the trailing separator is then
					// cut, e.g. "G1，U1，" becomes "G1，U1".
					for (int j = 0; j < candidateds.rowCount(); j++) {
						candidatename_sum = candidatename_sum
						        + candidateds.getString(j, "candidatename")
						        + "，";
					}
				
					if (candidatename_sum != null
							&& candidatename_sum.indexOf("，") > 0)
						candidatename_sum = candidatename_sum.substring(0,
						        candidatename_sum.lastIndexOf("，"));
					gridvds.put(i, "candidatename_sum", candidatename_sum);
				}
			}
		}
		DataObject vdo = new DataObject();
		vdo.put("gridvds",gridvds);
		return vdo;
	}
	
	/**
	 * 通过piid获取流程定义图的png文件
	 * @param para piid
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject viewDptDiagram(DataObject para)throws AppException, BusinessException{
		String piid = para.getString("piid");
		PIBean pibean=new PIBean(piid);
		String pdaid = pibean.getPdaid();
		
		if(pibean.getIsrun().equals("0")){//已办流程，查询初始图形（结果未使用）
			this.getDPMNPngInPDIA(pdaid);
		}
		// Images are tried in this order: the task-point image of the first active task; then the
		// image of a running sub-process reached through a call activity; then a receive-task
		// node's task-point image; and last the definition's initial image.
		List<String> tiidList = wfAPI.getActiveTidListByPiid(piid);
		if (tiidList != null && tiidList.size() > 0) {
			// Only the first listed active task is used, so with parallel tasks the image follows
			// whichever task the workflow API returns first.
			String activeTid = tiidList.get(0);
			TIBean tdefine = new TIBean(activeTid);
			return this.getDPMNPngInTaskPoint(tdefine.getTpid());
		}else{
			StringBuffer sqlBF = new StringBuffer();
			sqlBF.setLength(0);
			// Looks for unfinished child instances of piid whose parent execution sits on a call
			// activity listed in callactiviti_task for the parent definition's key, and returns
			// that row's dpmnpng.
			sqlBF.append("SELECT ct.dpmnpng  ");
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
				byte[] png_content1 = catds.getBlobAsByteArray(0, "dpmnpng");
				
				DataObject result = new DataObject();
				result.put("imageStream", png_content1);

				return result;
			}else{		
				sqlBF.setLength(0);
				// A receive-task node has no act_ru_task row, so the current node is found by
				// matching an execution's act_id_ to a task point of type '1'.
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
					return this.getDPMNPngInTaskPoint(rtds.getString(0, "tpid"));
				}else{
					return this.getDPMNPngInPDIA(pdaid);
				}
			}
		}
	}
	
	/**
	 * 获取流程的初始图
	 * @param pdaid
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject getDPMNPngInPDIA(String pdaid)throws AppException, BusinessException{
		// Reads row 0 of the process_define_in_activiti row for pdaid directly, so pdaid is
		// expected to exist there.
		sql.setSql(" select dpmnpng "+" from bpzone.process_define_in_activiti "+" where pdaid = ? ");
		sql.setString(1, pdaid);						
		DataStore png = sql.executeQuery();
		byte[] png_content = png.getBlobAsByteArray(0, "dpmnpng");
		DataObject result = new DataObject();
		result.put("imageStream", png_content);
		return result;
	}
	
	/**
	 * 获取流程的当前图
	 * @param tpid
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	private DataObject getDPMNPngInTaskPoint(String tpid)throws AppException, BusinessException{
		sql.setSql(" select DPMNPNG " + " from bpzone.task_point " + " where tpid = ? ");
		sql.setString(1, tpid);
		DataStore png = sql.executeQuery();
		// An unknown tpid fails with an AppException that names the id, rather than returning an
		// empty image.
		if(png.rowCount()==0){
			throw new AppException("任务节点["+tpid+"]不存在");
		}
		byte[] png_content = png.getBlobAsByteArray(0, "DPMNPNG");
		DataObject result = new DataObject();
		result.put("imageStream", png_content);
		return result;
	}
	
	/**
	 * 通过piid实时获取activiti流程定义图的png文件
	 * @param para piid
	 * @return
	 * @throws AppException
	 */
	public DataObject viewProcessDiagram(DataObject para)throws AppException{
		String piid = para.getString("piid");		
		// Unlike viewDptDiagram, which returns stored images, this hands the piid straight to
		// WorkflowAPI.viewProcessDiagram and returns its result as is.
		return wfAPI.viewProcessDiagram(piid);
	}
	
	/**
	 * 获取审批日志
	 * 来自审批日志
	 * tiid 审批日志的任务标识
	 * tpid 审批日志的节点标识
	 * tdlabel 任务名称
	 * spjg 审批结果
	 * spyj 审批意见
	 * spsj 审批时间
	 * spr 审批人名字
	 * @param para piid
	 * @return
	 * @throws AppException
	 */
	public DataObject getApproveLog(DataObject para)throws AppException{
		String piid = para.getString("piid");

		// Only rows with isvalid '1' are returned; each is joined to task_point for the node
		// label, and the list runs from the oldest approval time to the newest.
		sql
						.setSql("select al.tiid, al.tpid, tp.tdlabel, al.spjg, al.spyj, al.spsj, al.spr " +
								" from bpzone.approvelog al, bpzone.task_point tp " +
								" where al.tpid=tp.tpid and al.piid=? and al.isvalid=? "+
								" order by al.spsj asc " );
		sql.setString(1, piid);
		sql.setString(2, "1");
		DataStore approvelogvds = sql.executeQuery();

		DataObject result = new DataObject();
		result.put("approvelogvds", approvelogvds);
		return result;
	}
	
	/**
	 * 通过父流程id获取所有的子流程id列表
	 * @param para piid
	 * @return
	 * @throws AppException
	 */
	public DataObject getChildProcess(DataObject para)throws AppException {
		// 父流程id
		String piid = para.getString("piid");
		// 获取piid的子流程piid的list
		StringBuffer str = new StringBuffer();
		//查询子流程实例id
		str.append(" select t.proc_inst_id_ childpiid ");
		// Uses the same history lookup as enterViewProcess, so finished child instances are listed
		// alongside running ones.
		str.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t ");
		str.append(" where t.super_process_instance_id_= ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		DataStore childpiidvds = sql.executeQuery();
		
		DataStore childprocessvds = new DataStore();
		// 根据子流程的id, 分别获取流程的流程实例信息
		for(int i = 0; i < childpiidvds.size(); i++) {
			String childpiid = childpiidvds.getString(i, "childpiid");
			//通过childpiid生成piBean信息
			//查询流程的实例信息
			PIBean piBean = new PIBean(childpiid);
			// 获取开始--结束时间
			Date pctime = piBean.getPctime();
			Date petime = piBean.getPetime();
			//获取子流程运行状态 1运行 0结束
			String isrun = piBean.getIsrun();
			// isrun values other than "1" and "0" leave the state column empty.
			String processState = "";
			if ("1".equals(isrun)) {
				processState = "运行";
			} else if("0".equals(isrun)){
				processState="结束";
			}

			DataObject varObj = wfAPI.getProcessVars(childpiid);
		    String polabel=null;
		    // A missing variable map, a missing _process_objectlabel key and any exception while
		    // reading it all fall back to "未定义".
		    if(varObj != null){
				try{
					if(varObj.containsKey("_process_objectlabel"))
						polabel = varObj.getString("_process_objectlabel");
					else
						polabel = "未定义";
				}catch(Exception e){
					polabel = "未定义";
				}
			}else{
				polabel = "未定义";
			}
			ProcessBPO bpo=new ProcessBPO();
			// Each child instance needs several lookups (PIBean, process variables, pdaid,
			// PDABean), so the cost grows with the number of children.
			String pdaid=bpo.getPdaidByPiid(childpiid);
			PDABean pdaBean=PDABean.createPDABean(pdaid);
			String pdlabel=pdaBean.getPdlabel();
			//把需要的数据add到vds里面
			DataObject temp = new DataObject();
			// Column names carry a _child suffix to keep them apart from the parent's summary
			// fields.
			temp.put("piid_child", childpiid);
			temp.put("pdlabel_child", pdlabel);
			temp.put("processState_child",processState);
			temp.put("polabel_child", polabel);
			temp.put("pctime_child",pctime);
			temp.put("petime_child",petime);
			
			childprocessvds.addRow(temp);
		}
		DataObject result = new DataObject();
		result.put("childprocessvds", childprocessvds);
		result.put("piid", piid);
		return result;
	}

	/**
	 * 获取流程实例相关的历史查询信息
	 * 用activiti_act_hi_taskinst中的数据
	 * 任务实例id
	 * 任务名称
	 * 负责人
	 * 结束时间
	 * 是否正在执行
	 * @param para piid
	 * @return tasklist piid
	 * @throws AppException
	 */
	public DataObject getAllTasksByPI(DataObject para)throws AppException{
		String piid = para.getString("piid");
		
		StringBuffer sqlBF=new StringBuffer();			
		DataStore flagvds=new DataStore();
		sqlBF.setLength(0);
		// The pi_hi_addition row is required: without it the method throws, whether or not the
		// instance is archived.
		sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		flagvds=sql.executeQuery();	
		if (flagvds != null && flagvds.rowCount() > 0) {
			String archive_flag=flagvds.getString(0,"archive_flag");
		
			DataStore tmpds = new DataStore();
			// archive_flag "1" sends the read to the archive engine's "activiti_act_hi_taskinst"
			// DataStore. Each assignee name is still looked up in the live act_id_user table.
			if(archive_flag.equals("1")){//流程相关信息已经归档
				
				DataObject archivedata=null;	
				archivedata=ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
				if (archivedata==null||archivedata.equals("")) {
					throw new AppException("流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程信息。");
				}
				
				if (!archivedata.containsKey("activiti_act_hi_taskinst")) {
					throw new AppException("流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程的流程任务信息。");
				}
				
				
				DataStore act_hi_ti_ds = archivedata.getDataStore("activiti_act_hi_taskinst");
				// Rows are copied in archive order. tetime keeps the raw end_time_ string and
				// isrun stays blank, whereas the live query formats the time and marks open tasks.
				for (int i = 0; i < act_hi_ti_ds.rowCount(); i++) {
					tmpds.put(i, "tid", act_hi_ti_ds.getString(i, "id_"));		
					tmpds.put(i, "tname", act_hi_ti_ds.getString(i, "name_"));	 
					
					String assignee_ = act_hi_ti_ds.getString(i, "assignee_");	 
					String completename = "";
					// A blank assignee skips the user lookup and keeps completename empty; an
					// assignee missing from act_id_user also leaves it empty.
					if (assignee_ != null && !assignee_.equals("")) {
						DataStore assigneevds = new DataStore();
						sqlBF.setLength(0);
						if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
							sqlBF.append("select a.last_||a.first_ completename ");
							sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a  ");
							sqlBF.append("where a.id_=? ");
						}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
							sqlBF.append("select COALESCE(a.last_,'') || COALESCE(a.first_,'') completename ");
							sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a  ");
							sqlBF.append("where a.id_=? ");
						}else{
							throw new AppException("支持的数据库类型有："+"oracle、postgre"+"，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
						}
					
						sql.setSql(sqlBF.toString());
						sql.setString(1,  assignee_);
						assigneevds = sql.executeQuery();
						if (assigneevds.rowCount() > 0) {
							completename = assigneevds.getString(0, "completename");
						}
					}
					tmpds.put(i, "completename", completename);
					
					String tetime = act_hi_ti_ds.getString(i, "end_time_");	 
					tmpds.put(i, "tetime", tetime);
					
					tmpds.put(i, "isrun", "");	 
				}
			}else{
				sqlBF.setLength(0);
				if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
					// On the live path, open tasks (end_time_ NULL) get "√" in isrun, through
					// decode on Oracle and CASE on PostgreSQL. End times are formatted as
					// yyyy-MM-dd HH24:mi, and rows are ordered by start time.
					sqlBF.append("select t.id_ tid, t.name_ tname, a.last_||a.first_ completename, to_char(t.end_time_,'yyyy-MM-dd HH24:mi') tetime, decode(t.end_time_, null,  '√', '') isrun ");
					sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst t, ");
					sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a ");
					sqlBF.append("where t.proc_inst_id_=? ");
					sqlBF.append("      and t.assignee_=a.id_(+) ");
					sqlBF.append("order by t.start_time_ asc ");
				}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
					sqlBF.append("select t.id_ tid, t.name_ tname, COALESCE(a.last_,'') || COALESCE(a.first_,'') completename,  ");
					sqlBF.append("       to_char(t.end_time_,'yyyy-MM-dd HH24:mi') tetime,  ");
					sqlBF.append("       (case when t.end_time_ is null then '√'  else '' end) as isrun ");
					sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst t ");
					sqlBF.append("     left join  "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a  ");
					sqlBF.append("     on t.assignee_=a.id_ ");
					sqlBF.append("where t.proc_inst_id_=?  ");
					sqlBF.append("order by t.start_time_ asc ");
				}else{
					throw new AppException("支持的数据库类型有："+"oracle、postgre"+"，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
				}
				
				sql.setSql(sqlBF.toString());
				sql.setString(1, piid);
				tmpds = sql.executeQuery();
			}
			
			DataObject result = new DataObject();
			result.put("tasklist", tmpds);
			result.put("piid",piid);
			return result;
		}else{
			throw new AppException("bpzone.pi_hi_addition中不存在流程实例["+piid+"]的相关信息。");
		}
	}
	
	
	/**
	 * 获取流程实例的工作单
	 * @param para piid
	 * @return work_sheet_html 工作单的内容
	 * @throws Exception
	 */
	public DataObject getWorkSheet(DataObject para)throws Exception{
		String piid = para.getString("piid");		
		// The work sheet HTML comes from ProcessUtil.getWDH cast to String; the published sheet
		// below uses getWIH in the same way.
		String work_sheet_html = (String)ProcessUtil.getWDH(piid);
		DataObject result = new DataObject();
		result.put("work_sheet_html", work_sheet_html);
		return result;
	}
	
	/**
	 * 获取结束流程实例的封包
	 * @param para piid 流程实例标识
	 * @return work_sheet_html 封包的内容
	 * @throws Exception
	 */
	public DataObject getPublishedWorkSheet(DataObject para)throws Exception{
		String piid = para.getString("piid");		
		String work_sheet_html = (String)ProcessUtil.getWIH(piid);
		DataObject result = new DataObject();
		result.put("work_sheet_html", work_sheet_html);
		return result;
	}
	
	
	/**
	 * Checks without claiming. The checks run in order (task no longer active, no permission,
	 * system task held by Anonymous), and the first that fails returns enable false with its
	 * message; passing all three returns enable true.
	 */
	public DataObject checkClaimTaskInActiveTaskGrid(DataObject para)throws Exception{
		String tid = para.getString("tid");
		
		DataObject result = new DataObject();
		
		TIBean tiBean = new TIBean(tid);
		String isActive = tiBean.getIsActive();
		if(isActive!=null&&"0".equals(isActive)){
			boolean enable = false;
			String alerttext = "任务已经被处理，不能签领。";
			
			result.put("enable", enable);
			result.put("alerttext", alerttext);
			
			return result;
		}
		
		String userid = this.getUser().getUserid();
		boolean auth = wfAPI.isHaveAuthDoTask(userid, tid);
		if(!auth){
			boolean enable = false;
			String alerttext = "您没有权限处理选中的任务。";
			
			result.put("enable", enable);
			result.put("alerttext", alerttext);
			
			return result;
		}
		
		String isAssignee = tiBean.getIsassignee();
		String assignee = tiBean.getAssignee();
		// A task counts as a system task only when isassignee is "1" and the assignee is exactly
		// "Anonymous".
		if(isAssignee!=null&&"1".equals(isAssignee)&&assignee!=null&&"Anonymous".equals(assignee)){
			boolean enable = false;
			String alerttext = "该任务为系统任务，交由匿名用户处理。";

			result.put("enable", enable);
			result.put("alerttext", alerttext);
			
			return result;
		}

		boolean enable = true;
		
		result.put("enable", enable);
		result.put("alerttext", "签领任务成功。");
		
		return result;
	}
	
	/**
	 * Repeats the permission check before forcing the claim, so a task that passed
	 * checkClaimTaskInActiveTaskGrid earlier still fails if the user's rights no longer allow it.
	 */
	public DataObject claimTaskInActiveTaskGrid(DataObject para)throws Exception{
		String tid = para.getString("tid");
		
		String userid = this.getUser().getUserid();
		if(!wfAPI.isHaveAuthDoTask(userid, tid)){
			throw new BusinessException("您没有权限处理选中的任务。");
		}
		// The first-claim log is written only after forceClaimTask returns without throwing; on
		// success the method returns null.
		wfAPI.forceClaimTask(tid, userid);
		//记录第一次签领信息
		RecordDPLog dplog=new RecordDPLog();
		dplog.recordDPFirstClaimInfo(tid,this.getUser().getUserid());
		
		return null;
	}
	
	/**
	 * Handles only waits on the root execution (proc_inst_id_ = id_ or = execution_id_), the case
	 * haveWaitingTask "1" reports; child waits go through forwardWatingTask and handleWaitingTask.
	 */
	public DataObject handleMainWaitingTask(DataObject para)throws Exception{
		String piid = para.getString("piid");
		
		StringBuffer sqlBF=new StringBuffer();				
		sqlBF.setLength(0);
		sqlBF.append("select a.id_ eid ");
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a, bpzone.task_point b ");
		sqlBF.append(" where a.act_id_ = b.task_def_key_ ");
		sqlBF.append("   and a.proc_inst_id_ = ? ");
		sqlBF.append("   and b.task_type = '1' ");/**ReceiveTask**/
		sqlBF.append("   and a.proc_inst_id_ = a.id_ ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		
		sqlBF.setLength(0);
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");/**"null"和""两种**/
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ = a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and b.tpwatchdogmethod <> '' ");/**"null"和""两种**/
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ = a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else{
			throw new AppException("支持的数据库类型有："+"oracle、postgre"+"，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds2 = sql.executeQuery();
		
		// When neither a root receive task nor a root watchdog task remains, the page is told to
		// refresh and shown the fixed "业务已被处理" message.
		if((tmpds==null||tmpds.rowCount()==0)&&(tmpds2==null||tmpds2.rowCount()==0)){
			DataObject result = new DataObject();
			result.put("need_refresh", true);
			result.put("msg_text", "业务已被处理");
			result.put("msg_detail", "");
			
			return result;
		}
		
		// A receive task takes precedence over a watchdog task, and only the first row of the
		// chosen result is executed per call.
		if(tmpds!=null&&tmpds.rowCount()>0){
			String eid = tmpds.getString(0, "eid");
			ReceiveTaskExecutor re = new ReceiveTaskExecutor();
			MSGBean mbean = re.executeReceivetask(eid);
			String code = mbean.getCode();
			String msg_text = mbean.getMsg_text();
			String msg_detail = mbean.getMsg_detail();
			
			boolean need_refresh = false;
			// need_refresh turns true only for the codes TPWATCHDOG_CODE_RWBCL and
			// TPWATCHDOG_CODE_ZXCG; any other code just passes the executor's message to the page.
			if(code.equals(TPWatchdogExecutor.TPWATCHDOG_CODE_RWBCL)||
			   code.equals(TPWatchdogExecutor.TPWATCHDOG_CODE_ZXCG)){
				need_refresh = true;
			}
			
			DataObject result = new DataObject();
			result.put("need_refresh", need_refresh);
			result.put("msg_text", msg_text);
			result.put("msg_detail", msg_detail);
			return result;
		}else if(tmpds2!=null&&tmpds2.rowCount()>0){
			String tid = tmpds2.getString(0, "tid");
			
			TPWatchdogExecutor te = new TPWatchdogExecutor();
			MSGBean mbean = te.executeWatchdog(tid);
			String code = mbean.getCode();
			String msg_text = mbean.getMsg_text();
			String msg_detail = mbean.getMsg_detail();
			
			boolean need_refresh = false;
			if(code.equals(TPWatchdogExecutor.TPWATCHDOG_CODE_RWBCL)||
			   code.equals(TPWatchdogExecutor.TPWATCHDOG_CODE_ZXCG)){
				need_refresh = true;
			}
			
			DataObject result = new DataObject();
			result.put("need_refresh", need_refresh);
			result.put("msg_text", msg_text);
			result.put("msg_detail", msg_detail);
			return result;
		}else{
			return new DataObject();
		}
	}
	
	/**
	 * 流程实例，查询当前流程子执行上所有的待办任务
	 * @param piid
	 * @return waitingTaskds
	 * @throws AppException
	 */
	public DataObject forwardWatingTask(DataObject para)throws AppException{
		String piid = para.getString("piid");
		
		// 获取piid的所有待办任务
		StringBuffer sqlBF = new StringBuffer();
		
		sqlBF.setLength(0);
		// The constant tasktype column ('rt' for receive-task executions, 'tp' for watchdog tasks)
		// plus eid or tid makes up the row shape that handleWaitingTask reads back.
		sqlBF.append("select 'rt' tasktype,a.id_ eid,b.tdlabel taskname ");
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a, bpzone.task_point b ");
		sqlBF.append(" where a.act_id_ = b.task_def_key_ ");
		sqlBF.append("   and a.proc_inst_id_ = ? ");
		sqlBF.append("   and b.task_type = '1' ");/**ReceiveTask**/
		// Lists only non-root executions, matching haveWaitingTask "2"; waits on the root
		// execution are handled by handleMainWaitingTask.
		sqlBF.append("   and a.proc_inst_id_ <> a.id_ ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		
		sqlBF.setLength(0);
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sqlBF.append("select 'tp' tasktype,a.id_ tid,b.tdlabel taskname ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");/**"null"和""两种**/
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ <> a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sqlBF.append("select 'tp' tasktype,a.id_ tid,b.tdlabel taskname ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and b.tpwatchdogmethod <> '' ");/**"null"和""两种**/
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ <> a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else{
			throw new AppException("支持的数据库类型有："+"oracle、postgre"+"，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds2 = sql.executeQuery();
		
		DataObject result = new DataObject();
		// Both result sets are merged into one DataStore for a single grid; a row carries eid or
		// tid depending on its tasktype.
		result.put("waitingTaskds", tmpds2.combineDatastore(tmpds));
		return result;
	}

	/**
	 * 流程定格，处理所选的待办控制点及接收节点，进行流程内所有的待办任务逐个流转
	 * @param para waitingtaskgird 待处理的所有待办点
	 * @return
	 * @throws Exception
	 */
	public DataObject handleWaitingTask(DataObject para)throws Exception{
		// Rows are handled in grid order. A row is skipped without error if its tasktype is null,
		// its type is neither "rt" nor "tp", or its id is empty.
		DataStore taskds = para.getDataStore("waitingtaskgird");
		
		//流程强制流转
		ReceiveTaskExecutor re = new ReceiveTaskExecutor();
		// Both executors are created once and reused for every row.
		TPWatchdogExecutor te = new TPWatchdogExecutor();
		String tid ="";
		String eid = "";
		StringBuffer sqlBF=new StringBuffer();
		
		for(int i=0;i<taskds.rowCount();i++){
			String tasktype = taskds.getString(i, "tasktype");
			if(tasktype==null)
				continue;
			if(tasktype.equals("rt")){
				eid = taskds.getString(i, "eid");
				if(eid==null||eid.equals(""))
					continue;
				
				//判断act_ru_execution表中是否有eid对应的记录，有则为接收节点
				sqlBF.setLength(0);
				// Each row is checked again against the live tables first, so entries that have
				// moved on since the grid was loaded are skipped and not executed twice.
				sqlBF.append("select *  ");
				sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  ");
				sqlBF.append("where t.id_=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, eid);
				DataStore tmpds = sql.executeQuery();
				if(tmpds==null||tmpds.rowCount()==0){
					continue;
				}
				re.executeReceivetask(eid);	
			}
				
			if(tasktype.equals("tp")){
				tid = taskds.getString(i, "tid");
				if(tid==null||tid.equals(""))
					continue;
				
				//判断任务是否完成
				sql.setSql(" select 1 from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task where id_ = ? ");
				sql.setString(1, tid);
				DataStore tmpds = sql.executeQuery();
				if(tmpds==null||tmpds.rowCount()==0){
					continue;
				}
				te.executeWatchdog(tid);	
			}
		}
		
		// Returns null; no per-row outcome is reported back.
		return null;
	}
	
	/**
	 * 后台任务管理
	 * @param para piid 流程实例id，按其父流程实例查询后台任务
	 * @return btds 后台任务的缓存列表
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject forwardBT(DataObject para)throws AppException, BusinessException{
		//流程实例标识piid
		String piid = para.getString("piid");
		DataObject result = new DataObject();
		//流程的父流程实例id为superpiid
		StringBuffer str = new StringBuffer();
		// Background tasks are stored under the parent instance, so piid is first mapped to its
		// super_process_instance_id_.
		str.append(" select t.super_process_instance_id_ superpiid ");
		str.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t ");
		str.append(" where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		DataStore supervds = sql.executeQuery();
		if(supervds != null && supervds.rowCount() != 0) {
			String superpiid = supervds.getString(0, "superpiid");
			// Ordering by btid desc puts the parent's newest background task first; iscurrent
			// starts as '0' on every row.
			sql.setSql("select btid,piid,btflag,poid,btlabel,createtime,'0' iscurrent,isterminate from bpzone.btlist where piid = ? order by btid desc ");
			sql.setString(1, superpiid);
			DataStore tmpds = sql.executeQuery();
			if(tmpds != null && tmpds.rowCount() != 0) {
				//按btid倒序，第一条记录为最新的后台任务
				DataObject btdo = tmpds.getRow(0);
				int btid = btdo.getInt("btid");
				result.put("btid", btid);
				//获取业务实体编号
				String poid = btdo.getString("poid","");
				//查询后台任务是否终止
				String isterminate = btdo.getString("isterminate");
				// When the newest task has a poid and is not terminated, the list widens to every
				// non-terminated background task of that business object, oldest first, and the
				// newest one is marked current by its btid.
				if (poid != null && !"".equals(poid) && !isterminate.equals(BTConstants.BT_ISTERMINATE_YES)) {
					//按照poid查询未终止的后台任务，并标记当前任务
					sql.setSql("select btid,piid,btflag,poid,btlabel,createtime,'0' iscurrent from bpzone.btlist where poid = ? and isterminate = '0' order by btid asc ");
					sql.setString(1, poid);
					DataStore btds = sql.executeQuery();
					int currentbtrow = btds.find("btid == " + btid);
					btds.put(currentbtrow, "iscurrent", "1");
					result.put("btds", btds);
					return result;
				} else {
					// Otherwise the parent's own list is returned, with its newest row marked
					// current.
					tmpds.put(0, "iscurrent", "1");
					result.put("btds", tmpds);
					return result;
				}
			}
			// Returns null when the parent has no background tasks; a piid with no history row
			// raises the BusinessException below instead.
			return null;
		} else {
			throw new BusinessException("处理后台任务流程不存在父流程，无法查询后台任务");
		}
	}
	
	/**
	 * 处理后台任务
	 * @param btid 后台任务id
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject handleBT(DataObject para)throws AppException, BusinessException{
		// Only the existence and state of the btlist row are checked here; the work itself is left
		// to DealSingleBTThread.
		int btid = para.getInt("btid");
		//检查后台任务是否存在
		sql.setSql(" select btflag from bpzone.btlist where btid = ? ");
		sql.setInt(1, btid);
		DataStore tmpds = sql.executeQuery();
		if(tmpds == null || tmpds.rowCount() == 0){
			throw new BusinessException("后台任务("+btid+")不存在，无法执行。");
		}else{
			String btflag = tmpds.getString(0, "btflag");
			//如果状态为空未知，无法执行
			if(btflag == null || "".equals(btflag)){
				throw new BusinessException("后台任务("+btid+")状态未知，无法执行。");
			}
			//只有状态为1或0的后台任务才能执行
			if(!(btflag.equals(BTConstants.BTFLAG_DOING)||btflag.equals(BTConstants.BTFLAG_WAITING))){
				throw new BusinessException("后台任务("+btid+")状态不是既不是等待也不是正在执行，无法执行。");
			}
			// The task runs on a newly started thread, so this call returns an empty DataObject at
			// once and neither waits for nor sees the outcome.
			DealSingleBTThread dealBT = new DealSingleBTThread(btid);
			Thread thread = new Thread(dealBT);
			thread.start();
			return new DataObject();
		}
	}
	
	/**
	 * 获取流程使用说明
	 * 
	 * @param piid 流程实例id
	 * @return shtml 流程使用说明html代码
	 * @throws AppException 
	 * @throws IOException 
	 */
	public DataObject getPDDictionary(DataObject para) throws AppException, IOException {
		//获取流程实例id
		String piid = para.getString("piid");
		// Both null and "" are rejected before any query runs.
		if (piid == null || piid.equals("")) {
			throw new AppException("获取流程使用说明时出错，传入的piid为空！");
		}
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		//根据流程实例id，查询流程使用说明
		sqlBF.setLength(0);
		sqlBF.append("select a.pddichtml ");
		// The instance is mapped to its pdid through pi_hi_view, and the text is read from the
		// same process_dictionary table that enterViewProcess checks for isShowPDDictionary.
		sqlBF.append("  from bpzone.process_dictionary a, bpzone.pi_hi_view b ");
		sqlBF.append(" where a.pdid = b.pdid ");
		sqlBF.append("   and b.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		vds = sql.executeQuery();
		if (vds != null && vds.rowCount() > 0) {
			String shtml = "";
			byte[] fbyte = vds.getBlobAsByteArray(0, "pddichtml");
			// A null or empty blob leaves shtml as ""; otherwise the stored bytes must be in the
			// JVM's default charset to decode correctly.
			if (fbyte != null && fbyte.length > 0) {
				shtml = new String(fbyte);//使用当前系统默认编码
			}
			DataObject vdo = new DataObject();
			vdo.put("shtml", shtml);	
			return vdo;
		} else {
			// An unknown instance and a definition with no dictionary row both end in this same
			// exception.
			throw new AppException("获取流程使用说明时出错，找不到该流程的信息！");
		}
	}
}
