/*
 * Answers queries about a process's yztdlc setting and the process instances tied to one business
 * object (poid) under the same standard process definition. getActivePIAboutBOAndPD expands each
 * instance into one row per active task, with creation times, assignee name, candidate handlers
 * and a claim mark for the current user. When the engine returns no task list for an instance, it
 * adds a single waiting row instead. checkPOForNewProcess resolves the active pdaid from bljgid
 * and pdid, stores it in the caller's para, then reuses getPdidConfigInfo and
 * getActivePiidAboutBOAndPD.
 */
package com.solvovex.apps.process.component.yztdlc;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 业主台单流程
 */
public class YztdlcBPO extends BPO {

	/**
	 * Fetched once per BPO instance; used for active-task lists and for looking up user names.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	
	/**
	 * 根据pda的ID获取该流程的业主台单流程配置信息
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject getPdidConfigInfo(DataObject para) throws AppException {
		// yztdlc is returned as PDABean holds it, with no check, so it may be null or empty.
		String pdaid = para.getString("pdaid");
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		String yztdlc = pdaBean.getYztdlc();

		DataObject result = new DataObject();
		result.put("yztdlc", yztdlc);
		return result;
	}
	
	/**
	 * 根据业务对象ID pdaid 获取本标准流程与本业务对象相关的流程实例
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject getActivePiidAboutBOAndPD(DataObject para) throws AppException {
		//获取他的业务对象
		String pdaid = para.getString("pdaid");
		ProcessBPO proBPO = new ProcessBPO();
		// Instances are matched on the standard pdid of this pdaid together with poid, so
		// instances started from other pdaids that share the same standard definition are
		// included.
		String poid = proBPO.getPoid(pdaid, para);
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		
		//通过业务对象和父标准流程的对应关系查询出所有的流程实例
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// Unlike getActivePIAboutBOAndPD, this query has no distinct, so a piid that appears in
		// several pi_view rows is repeated.
		sqlBF.append("select t.piid   ");
		sqlBF.append("from bpzone.pi_view t  ");
		sqlBF.append("where t.standardpdid=? and t.poid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaBean.getStandardPdid());
		sql.setString(2, poid);
		DataStore pilist = sql.executeQuery();
		
		DataObject result = new DataObject();
		result.put("vds", pilist);
		return result;
	}

	/**
	 * 根据业务对象ID pdaid 获取本标准流程与本业务对象相关的流程实例 
	 * 查询该流程相关的活动流程信息
	 */
	public DataObject getActivePIAboutBOAndPD(DataObject para) throws AppException {
		// 获取他的业务对象
		String pdaid = para.getString("pdaid");
		ProcessBPO proBPO = new ProcessBPO();
		String poid = proBPO.getPoid(pdaid, para);
		PDABean pdaBean = PDABean.createPDABean(pdaid);

		// 通过业务对象和父标准流程的对应关系查询出所有的流程实例
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select distinct t.piid   ");
		sqlBF.append("from bpzone.pi_view t  ");
		sqlBF.append("where t.standardpdid=? and t.poid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaBean.getStandardPdid());
		sql.setString(2, poid);
		DataStore pilist = sql.executeQuery();
		
		//该流程名称
		String pdlabel = pdaBean.getPdlabel();
		DataObject result = new DataObject();
		DataStore vds = new DataStore();
		// An instance list that is null or empty still returns pdlabel, with an empty vds rather
		// than null.
		if (pilist == null || pilist.size() == 0) {
			result.put("pdlabel", pdlabel);
			result.put("vds", vds);
			return result;
		}
		
		for(int i = 0 ; i<pilist.size(); i++){
			String pctime = "";//流程创建时间
			// The current user id is read for each instance and read again before the assignee
			// comparison below.
			String userid = getUser().getUserid();//获取当前登陆workflow平台人员信息
			String taskstatus = "";//任务的状态
			// 格式化参数
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			
			String piid = pilist.getString(i, "piid");
			List<String> activeTilist = wfAPI.getActiveTidListByPiid(piid);
			
			//获取流程的开始时间
			sqlBF.setLength(0);
			// pctime uses the same minute-precision pattern as sdf uses for tctime; if no row is
			// found, pctime stays "".
			sqlBF.append("select to_char(a.createtime,'yyyy-mm-dd hh24:mi') pctime from bpzone.pi_view a where a.piid = ?   ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			
			DataStore pido = sql.executeQuery();
			if (pido == null || pido.size() == 0) {			
			}else{
				pctime = pido.getString(0, "pctime");
			}
			// Only a null task list produces the single waiting row without a tid; an empty
			// non-null list adds no row for this instance.
			if(activeTilist == null){
				//没有活动任务时，流程在等待业务消息
				taskstatus = "运行(等待业务消息)";
				DataObject vdo = new DataObject();
				vdo.put("taskstatus", taskstatus);
				vdo.put("piid", piid);
				vdo.put("pctime", pctime);
				vds.addRow(vdo);
			}else{
				for(int j = 0 ; j < activeTilist.size() ; j++){
					String assignee = ""; //任务当前处理人
					String tid = "";//任务ID
					String tctime = "";//任务创建时间
					String canclaim = "";//是否可签收状态
					String assigneename = "";//任务当前处理人姓名
					String toDoAbstractModel = "";
					String handler = "";//待办理人
					tid = activeTilist.get(j);
					TIBean tiBean = new TIBean(tid);
					Date tctimeDate = tiBean.getTctime();
					tctime = sdf.format(tctimeDate);
					assignee = tiBean.getAssignee();
					if(assignee !=null && !"".equals(assignee)){
						assigneename = wfAPI.getActivitiUser(assignee).getUsername();
					}
					
					// 获取待办任务可认领人
					sqlBF.setLength(0);
					// Candidate handlers are group names and user last names linked to the task;
					// union also removes duplicates across the two halves.
					sqlBF.append("select distinct b.name_ as handler ");
					sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a, " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group b ");
					sqlBF.append(" where a.group_id_ = b.id_ ");
					sqlBF.append("   and a.task_id_ = ? ");
					sqlBF.append("union ");
					sqlBF.append("select distinct c.last_ as handler ");
					sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a, " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user c ");
					sqlBF.append(" where a.user_id_ = c.id_ ");
					sqlBF.append("   and a.task_id_ = ? ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, tid);
					sql.setString(2, tid);
					DataStore handlerds = sql.executeQuery();
					String task_handlerid = "";
					// Each name is followed by a comma, so handlers "G1" and "Smith" give
					// "G1,Smith,".
					for (DataObject handlerdo : handlerds) {
						task_handlerid = handlerdo.getString("handler");
						handler = handler + task_handlerid + ",";
					}
					// handler is never null here, so the trailing comma is cut whenever handler is
					// non-empty, turning "G1,Smith," into "G1,Smith"; an empty string is left as
					// "".
					if ((handler != null && !"".equals(handler)) || handler.indexOf(",") > 0) {
						int commaLocate = handler.lastIndexOf(",");
						handler = handler.substring(0, commaLocate);
					}
					
					// 本环节可签收图标标识
					sqlBF.setLength(0);
					// Returns a row when the current user is in a candidate group of the task or
					// is a direct candidate user.
					sqlBF.append("select 1 ");
					sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership   a, ");
					sqlBF.append("       " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink b ");
					sqlBF.append(" where a.group_id_ = b.group_id_ ");
					sqlBF.append(" and b.task_id_ = ? ");
					sqlBF.append(" and a.user_id_ = ? ");
					sqlBF.append(" union  ");
					sqlBF.append(" select 1 ");
					sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink b ");
					sqlBF.append(" where b.task_id_ =? ");
					sqlBF.append(" and b.user_id_ = ? ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, tid);
					sql.setString(2, userid);
					sql.setString(3, tid);
					sql.setString(4, userid);
					DataStore handleridds = sql.executeQuery();
					// A task is claimable by the current user only if it has no assignee and the
					// user is a candidate.
					if ((assignee == null || "".equals(assignee)) && handleridds.rowCount() > 0) {
						//表示可签收
						canclaim = "√";
					}
					userid = getUser().getUserid();
					// The mark is also set when the current user is already the assignee, so "√"
					// means either claimable or already held.
					if (assignee != null && userid.equals(assignee)) {
						//表示当前登录人是本任务处理人
						canclaim = "√";
					}
					
					// Every active-task row is marked "运行"; the waiting row above carries only
					// taskstatus, piid and pctime.
					taskstatus = "运行";
					toDoAbstractModel = tiBean.getToDoAbstractModel();
					
					DataObject vdo = new DataObject();
					vdo.put("taskstatus", taskstatus);
					vdo.put("tid", tid);
					vdo.put("piid", piid);
					vdo.put("tctime", tctime);
					vdo.put("assigneename", assigneename);
					vdo.put("toDoAbstractModel", toDoAbstractModel);
					vdo.put("pctime", pctime);
					vdo.put("handler", handler);
					vdo.put("canclaim", canclaim);
					vds.addRow(vdo);
				}
			}
		}
		result.put("pdlabel", pdlabel);
		result.put("vds", vds);
		return result;
	}

	/**
	 * 新建流程前，获取流程的业主台单配置信息及同一业务对象下的流程实例
	 * 
	 * @param biz
	 * @param bljgid
	 * @param pdid
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject checkPOForNewProcess(String biz, String bljgid,
			String pdid, DataObject para) throws AppException {

		// Converts bljgid and pdid into a custom pdid, then takes that definition's active pdaid.
		ProcessBPO proBPO = new ProcessBPO();
		String customPdid = proBPO.getCustomPdid(bljgid, pdid);
		PDBean pdBean = PDBean.createPDBean(customPdid);
		String pdaid = pdBean.getActivePdaid();

		// This overwrites pdaid in the caller's para, and both lookups below read it from there,
		// so the put must come first.
		para.put("pdaid", pdaid);
		
		//首先获取流程的业主台单配置信息
		String yztdlc = getPdidConfigInfo(para).getString("yztdlc");

		//获取同一个业务对象下的流程实例id
		DataStore pids = getActivePiidAboutBOAndPD(para).getDataStore("vds");
		
		// pids is the vds DataStore of piid rows, possibly with repeats.
		DataObject result = new DataObject();
		result.put("yztdlc", yztdlc);
		result.put("pids", pids);
		return result;
	}


}
