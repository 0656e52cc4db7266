/*
 * Fills in the candidate users, candidate groups and runtime bookkeeping of a task at the moment
 * the engine creates it. notify opens a framework transaction and runs createUTListenerMain, which
 * finds the task-point definition (TDBean) by the task definition key and takes pdid from the
 * process variable _process_pdaid. It then adds candidate groups from ProcessTool, candidate users
 * from oti_d_task_users and, when the definition's isZcyztdlc flag is set, the user and role lists
 * carried in process variables. Next it inserts a ti_addition row, sets the watchdog task
 * variables and logs through RecordDPLog. When autodpclaim is set, it assigns the task to the
 * stage's recorded user if that user passes a role or candidate check.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;

/**
 * 
 * 办理时的TI任务节点的Create Listener
 */
//接口实现类
public class OTI_TaskCandidateListener implements TaskListener {

	private static final long serialVersionUID = -2446193473755809578L;	
	
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	
	//通知方法
	@Override
	public void notify(DelegateTask delegateTask) {
		try{	
			Transaction tm=TransactionManager.getTransaction();
			int tmflag=tm.begin();
			try{
				createUTListenerMain(delegateTask);
				
			}catch(Exception e){	
				e.printStackTrace();
				ListenerExceptionLog lel = new ListenerExceptionLog();
				//将异常写入日志表。
				lel.recordTiListenerExceptionLog(delegateTask.getId(), delegateTask.getExecutionId(), delegateTask.getProcessInstanceId(), "TaskCandidateGroupListener", e);
			}finally{
				// The value returned by begin() decides whether commitWithoutStart or commit
				// closes the transaction.
				if(tmflag==1){tm.commitWithoutStart();}else{tm.commit();}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
			
	}

	/**
	 * Throws AppException when no task_point row matches the task definition key or when the
	 * process variable bljgid is null or empty; everything after those checks depends on tpid,
	 * tdBean and bljgid.
	 */
	private void createUTListenerMain(DelegateTask delegateTask)
			throws AppException, BusinessException {
		ProcessTool proc=null;	
		
		String exclusive_user = "";
		
		String bljgid;
		String pdid;
		String dptdid;
		String tid;
		String eid;

		String piid;
		String exclusivedp;

		String tpid;

		boolean isHaveWatchdog;
		String tpWatchdogClass;
		String tpWatchdogMethod;
		String tpWatchdogAppid;
		List<String> tpWatchdogPathkey;

		// Only the text before the first dot is used, as pdid.
		String pdaid=(String)delegateTask.getVariable("_process_pdaid");
		
		//据任务定义key查找任务点定义信息
		TDBean tdBean;
		String tdDefineKey=delegateTask.getTaskDefinitionKey();
		StringBuffer sqlBF=new StringBuffer();
		Sql sql=new Sql();			
		DataStore tmpds;
			
		sqlBF.setLength(0);
		sqlBF.append("select t.tpid   ");
		sqlBF.append("from bpzone.task_point t   ");
		sqlBF.append("where t.task_def_key_=? ");
		
		sql.setSql(sqlBF.toString());	
		sql.setString(1, tdDefineKey);
		//查询
		tmpds = sql.executeQuery();
		// A missing definition aborts task setup; if several rows match, only the first row's tpid
		// is used.
		if (tmpds==null || tmpds.rowCount() ==0){
			throw new AppException("创建任务时出错：不存在task_def_key_为["+tdDefineKey+"]的定义信息。");
		}else{
			tpid=tmpds.getString(0, "tpid");	
			tdBean=TDBean.createTDBean(tpid);
		}
		
		eid=delegateTask.getExecutionId();
		
		//获取bljgid
		bljgid=(String)delegateTask.getVariable("bljgid");
		if(bljgid==null || bljgid.equals("")){
			throw new AppException("流程中变量bljgid的值为空！");
		}
		
		// Stored as an empty task-local value; the stage user found later goes only into
		// ti_addition, not into this variable.
		delegateTask.setVariableLocal("_task_exclusiveuser", "");
		
		//候选用户
		exclusivedp = tdBean.getExclusivedp();
		

		
		//指定候选角色，根据bljgid、pdid、dptdid计算出来
		proc=new ProcessTool();
		dptdid = tdBean.getDptdid();
		
		// Example: a pdaid of "leave.3" gives pdid "leave"; a pdaid without a dot makes indexOf
		// return -1 and substring throw, and notify catches and logs that.
		int  locate = pdaid.indexOf(".");
		pdid=pdaid.substring(0,locate);
		
		//查询
		List<String> rolelist=proc.getRoleList(bljgid, pdid, dptdid);
		
		// Every role computed from bljgid, pdid and dptdid becomes a candidate group of the task.
		for (int i=0;i<rolelist.size();i++){
			String roleid=rolelist.get(i);
			delegateTask.addCandidateGroup(roleid);
		}


		/*获取exclusive_user：发布时配置的权力阶段候选处理人。*/		
		if (exclusivedp==null || exclusivedp.equals("")){
			///若不存在，则exclusive_user为空。
		}else{
			// Passes exclusivedp as the dptdid of the ei_dp_user lookup; the result is "" when no
			// user is recorded for this execution and stage.
			exclusive_user=getDPCompleteUser(eid, exclusivedp);
		}
		
		//从oti_d_task_users 表中把待办的用户都加入到候选人中去
		sql.setSql("select a.userid from bpzone.oti_d_task_users a where a.tpid = ?");
		sql.setString(1,tpid);
		DataStore candidateUserDs = sql.executeQuery();
		if(candidateUserDs != null && candidateUserDs.rowCount() > 0){
			for(int i=0;i<candidateUserDs.rowCount();i++){
				String userid = candidateUserDs.getString(i, "userid");
				// Null or empty user ids from the table are skipped.
				if(userid != null && !userid.equals("")){
					delegateTask.addCandidateUser(userid);
				}
			}
		}
		
		//record candidateUserList and candidateRoleList
		List<String> candidateUserList = null;
		List<String> candidateRoleList = null;
		// Both lists stay null when the flag is off, which later makes the two dynamic checks of
		// the auto-claim false.
		if(tdBean.isZcyztdlc()){
			candidateUserList = (ArrayList<String>)delegateTask.getVariable("_process_candidateuserlist");
			if(candidateUserList!=null && candidateUserList.size() > 0){
				delegateTask.addCandidateUsers(candidateUserList);
			}
			candidateRoleList = (ArrayList<String>)delegateTask.getVariable("_process_candidaterolelist");
			if(candidateRoleList!=null && candidateRoleList.size() > 0){
				delegateTask.addCandidateGroups(candidateRoleList);
			}
		}
		
		tid=delegateTask.getId();
		piid=delegateTask.getProcessInstanceId();
		
		sqlBF.setLength(0);
		sqlBF.append(" select t.rootpiid ");
		sqlBF.append(" from bpzone.ei_addition t ");
		sqlBF.append(" WHERE t.eid=? ");
		
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		//查询
		DataStore vdsRootPiid=sql.executeQuery();		
		
		String rootpiid="";
		if(vdsRootPiid!=null && vdsRootPiid.rowCount()>0){
			rootpiid=vdsRootPiid.getString(0, "rootpiid");
		}
			
		// Falls back to the task's own process instance id when ei_addition has no row for this
		// execution or its rootpiid is empty.
		if (rootpiid==null || "".equals(rootpiid)){
			//子流程时，前面返回的rootpiid为空，此时用piid作为rootpiid。
			rootpiid = piid;
		}
		
		
		String utptitle = tdBean.getWindowTitle();
		// Resolves ${name} placeholders in the window title from process variables before it is
		// stored as utpdistitle.
		String utpdistitle = replaceVarName(delegateTask,utptitle);
		
		//增加TI运行时信息。
		sqlBF.setLength(0);
		sqlBF.append("INSERT INTO bpzone.ti_addition (tid, pistartappid, adid, alarmtype, exclusiveuser, eid,  ");
		sqlBF.append(" createtime, rootpiid, piid, tpid,tid_,utpdistitle  ) ");
		sqlBF.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?) ");
		
		sql.setSql(sqlBF.toString());			

		sql.setString(1, tid);
		sql.setString(2, (String)delegateTask.getVariable("_process_appid"));
		sql.setString(3, tdBean.getAdid());
		// "0" unless pi_addition holds a non-null alarm type for this instance.
		sql.setString(4, getTiAlarmType(piid));
		sql.setString(5, exclusive_user);//exclusive_user不为空，则数据解耦，用于验证是否允许办理该任务。
		sql.setString(6, eid);

		sql.setDateTime(7, DateUtil.getDBTime());
		sql.setString(8, rootpiid);
		sql.setString(9, piid);
		sql.setString(10, tpid);
		sql.setString(11, tid);
		sql.setString(12, utpdistitle);
		
		
		//执行		
		sql.executeUpdate();
				
		//创建watchdog信息：
		isHaveWatchdog = tdBean.getIsHaveWatchdog();
		// The class, method, appid and path key are copied to task-local variables only when the
		// definition has a watchdog; otherwise just the false flag is set.
		if(isHaveWatchdog){
			tpWatchdogClass = tdBean.getTpWatchdogClass();
			tpWatchdogMethod = tdBean.getTpWatchdogMethod();
			tpWatchdogAppid = tdBean.getTpWatchdogAppid();
			tpWatchdogPathkey = tdBean.getTpWatchdogPathkey();
			
			delegateTask.setVariableLocal("_task_tpwatchdog", true);
			delegateTask.setVariableLocal("_task_tpwatchdog_class", tpWatchdogClass);
			delegateTask.setVariableLocal("_task_tpwatchdog_method", tpWatchdogMethod);
			delegateTask.setVariableLocal("_task_tpwatchdog_appid", tpWatchdogAppid);
			delegateTask.setVariableLocal("_task_tpwatchdog_pathkey", tpWatchdogPathkey);
			
		}else{
			delegateTask.setVariableLocal("_task_tpwatchdog", false);
		}
		
		RecordDPLog dplog = new RecordDPLog();
		// The creation log is written before any auto-claim, so recordDPFirstClaimInfo below
		// always follows it.
		dplog.listenerWhenTaskCreated(tid, eid, piid, dptdid, pdid, tdBean.getAtoFullName(), bljgid);
		if(tdBean.isAutodpclaim()){
			///获取该权力阶段处理人，若存在，则自动认领
			sqlBF.setLength(0);
			sqlBF.append(" select userid ");
			sqlBF.append(" from bpzone.ei_dp_user t ");
			sqlBF.append(" WHERE t.eid=? and t.dptdid=?");
			
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			sql.setString(2, dptdid);
			//查询
			DataStore vdsdpuser=sql.executeQuery();			
			
			// Only the first ei_dp_user row for this execution and stage is considered.
			if(vdsdpuser.rowCount()>0){
				String userid = vdsdpuser.getString(0, "userid");
				// The checks run in order and stop at the first true one: a role membership
				// derived from bljgid, then the carried candidate user list, then membership in
				// any carried candidate role.
				if(isInRoleByBljgid(userid,bljgid,pdid,dptdid) || (candidateUserList!=null && candidateUserList.contains(userid)) 
						|| isInRoleByDynamic(userid,candidateRoleList)){
					//用户可以认领该任务(1.用户在bljgid的角色中;2.用户在任务的候选用户中;3.用户在任务的候选角色中),直接执行认领操作
					delegateTask.setAssignee(userid);
					dplog.recordDPFirstClaimInfo(tid, userid);
				}
			}
			
		}
	}

	/**
	 * Uses nvl on Oracle and COALESCE on PostgreSQL to turn a null alarmtype into "0"; any other
	 * database type throws AppException. A missing pi_addition row also gives "0", so callers see
	 * "0" both when the row is absent and when the column is null.
	 */
	private String getTiAlarmType(String piid) throws AppException {
		
		Sql sql=new Sql();
		StringBuffer sqlBF=new StringBuffer();				
		
		sqlBF.setLength(0);		
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sqlBF.append("select nvl(t.alarmtype, '0') alarmtype ");
			sqlBF.append("from bpzone.pi_addition t  ");
			sqlBF.append("WHERE t.piid=? ");	
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sqlBF.append("select COALESCE(t.alarmtype, '0') alarmtype ");
			sqlBF.append("from bpzone.pi_addition t  ");
			sqlBF.append("WHERE t.piid=? ");
		}else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());			

		sql.setString(1, piid);;

		//查询		
		DataStore alarmDS=sql.executeQuery();		
		
		if(alarmDS==null || alarmDS.rowCount()==0){
			return "0";
		}else{
			return alarmDS.getString(0, "alarmtype");	
		}
	}

	/**
	 * Never returns null: no matching row or a null userid both give "", which is the value
	 * createUTListenerMain stores as exclusiveuser.
	 */
	private String getDPCompleteUser(String eid,String dptdid) throws AppException{		
		Sql sql=new Sql();
		StringBuffer sqlBF=new StringBuffer();				
		
		sqlBF.setLength(0);
		sqlBF.append("select t.userid from bpzone.ei_dp_user t  ");
		sqlBF.append("WHERE t.eid=?  ");
		sqlBF.append("      AND t.dptdid=? ");
		sql.setSql(sqlBF.toString());			

		sql.setString(1, eid);;
		sql.setString(2, dptdid);;
		
		//查询		
		DataStore tmpds=sql.executeQuery();		
		
		if(tmpds==null || tmpds.rowCount()==0){
			return "";
		}else{
			String userid=tmpds.getString(0, "userid");
			if(userid==null){
				return "";
			}else{
				return userid;
			}
		}
		
	}
	
	/**
	 * True when the user belongs to a group whose id is the role id, the role effect mode and
	 * bljgid joined together. Example: roleid "R1", roleeffectmode "A" and bljgid "B9" match
	 * group_id_ "R1AB9".
	 */
	private boolean isInRoleByBljgid(String userid, String bljgid, String pdid,String dptdid) throws AppException { 
		Sql sql=new Sql();
		StringBuffer sqlBuffer=new StringBuffer();
		
		sqlBuffer.setLength(0);
		sqlBuffer.append("select 1   ");
		sqlBuffer.append("from bpzone.dutyposition_task_role a,  ");
		sqlBuffer.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership e ");
		sqlBuffer.append("where a.pdid=? ");
		sqlBuffer.append("      and a.dptdid=? ");
		sqlBuffer.append("      and e.user_id_=? ");
		sqlBuffer.append("      and a.roleid||a.roleeffectmode||?=e.group_id_ ");
		
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdid);
		sql.setString(2, dptdid);

		sql.setString(3, userid);
		sql.setString(4, bljgid);
		
		DataStore dstemp = sql.executeQuery();

		if (dstemp != null && dstemp.rowCount() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Runs one membership query per role and returns true at the first match; a null or empty list
	 * gives false without querying. The single Sql object is reset with a new statement on each
	 * pass.
	 */
	private boolean isInRoleByDynamic(String userid, List<String> dynamicRoleList) throws AppException {
		if(dynamicRoleList==null || dynamicRoleList.size()==0){
			return false;
		}
		Sql sql=new Sql();
		for(int i=0;i<dynamicRoleList.size();i++){
			String roleid = dynamicRoleList.get(i);
			StringBuffer sqlBF=new StringBuffer();
			sqlBF.setLength(0);
			sqlBF.append("SELECT 1  ");
			sqlBF.append("FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership d  ");
			sqlBF.append("WHERE d.group_id_=? ");
			sqlBF.append("      AND d.user_id_=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, roleid);
			sql.setString(2, userid);
			DataStore ryDS=sql.executeQuery();			
			if(ryDS!=null && ryDS.rowCount() > 0){
				return true;
			}						
		}
		return false;
	}
	
	private String replaceVarName(DelegateTask delegateTask, String utptitle) {
		//递归替换
		int locate_begin = utptitle.indexOf("${");
		if(locate_begin<0){
			return utptitle;
		}else{
			int locate_end = utptitle.indexOf("}",locate_begin);
			// A "${" with no closing brace leaves the rest of the text as it is.
			if(locate_end<0){
				return utptitle;
			}else{
				String varName = utptitle.substring(locate_begin+2,locate_end);
				String varValue = "";
				Object varValueObj = delegateTask.getVariable(varName);
				// A variable that is set but is not a String makes this cast throw
				// ClassCastException; an unset variable keeps its placeholder text.
				if(varValueObj!=null){
					varValue = (String)varValueObj;
				}else{
					varValue = "${"+ varName +"}";
				}
				return utptitle.substring(0,locate_begin)+varValue+replaceVarName(delegateTask, utptitle.substring(locate_end+1));
			}
		} 
	}
}
