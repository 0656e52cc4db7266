/*
 * Works out what the current operator should open for a process instance and returns a code plus a
 * JSON string that the caller uses to pick the next screen. The to-do rows come from
 * WorklistAboutEid for the current user, and the instance state comes from PIBean.
 * getWorklistAboutEidForMe first calls ProcessUtil.doAT. It then branches on the number of to-do
 * rows, the previous task id, whether the instance is running and whether a followed process
 * exists, which it may create through ProcessBPO. goProcess and goMProcess branch the same way but
 * take the piid directly and check an optional dbid against BusinessNames.DBID.
 */
package com.solvovex.apps.process.component.worklist;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.followedProcess.FollowedProcessBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorklistAboutEidBPO extends BPO {
	/**
	 * Taken once per BPO instance from getDefaultWorkflowAPI and shared by every method that reads
	 * or clears the _process_desktopadjustjs variables or lists active tasks.
	 */
	WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();

	/**
	 * Returns gettask_code and gettask_info, a JSON string. The tests run in this order: more than
	 * one to-do row gives 7; one row whose tid equals pretid gives 2; one row of another piid
	 * gives 8, otherwise 1. With no row, a running instance gives 9 if the operator is a candidate
	 * for pretid and 3 if not. A stopped instance gives 4 when there is no followed process,
	 * otherwise 5 or 6 after creating one.
	 */
	public DataObject getWorklistAboutEidForMe(DataObject para) throws Exception {
		String piid = para.getString("piid");
		String eid = para.getString("eid");
		// Defaults to empty so that pretid.equals(tid) further down cannot fail when the parameter
		// is missing.
		String pretid = para.getString("pretid", "");
		//需要判断是否可以执行
		ProcessUtil.doAT(piid,getUser());
		//初始化一些对象。
		JSONObject jobj = new JSONObject();
		// The lookup uses para's eid, not piid, so the rows may belong to another instance; the
		// code-8 branch handles that case.
		DataObject worklistResultObj = getWorklistAboutEid(para);
		DataStore worklistDS = worklistResultObj.getDataStore("worklistds");
		//转换一些数据。
		String tid = null;
		DataObject taskObj = new DataObject();
		PIBean piBean = new PIBean(piid);
		//开始判断。
		if (worklistDS != null && worklistDS.rowCount() != 0) {
			// With several rows nothing is chosen and the desktop-adjust variables are not read.
			// Only the window title piid[pdlabel] is returned; for example, piid P1 with label
			// Leave gives "P1[Leave]".
			if (worklistDS.rowCount() != 1) {
				String gettask_code = "7";
				String pdlabel = piBean.getPdlabel();
				String worklistWindowTitle = piid + "[" + pdlabel + "]";
				jobj.put("worklistwindowtitle", worklistWindowTitle);
				String gettask_info = jobj.toString();
				DataObject result = new DataObject();
				result.put("gettask_code", gettask_code);
				result.put("gettask_info", gettask_info);
				return result;
			} else {
				tid = worklistDS.getString(0, "tid");
				taskObj = worklistDS.getRow(0);
			}
		} else {
			// An empty tid sends control to the no-to-do branch further down.
			tid = "";
		}
		//开始转换后续会用到的数据。
		JSONObject jobjVar = new JSONObject();
		// All three values are read by piid. When the first one names an instance, that instance's
		// variables are copied into desktopadjustjsvar, skipping keys that start with an
		// underscore as well as FlowPath and pathkey, and its own piid is added under the key
		// piid.
		String desktopadjustjsPiid = (String) wfAPI.getTEEVarByPiid(piid, "_process_desktopadjustjs_piid");
		String desktopadjustjsp = (String) wfAPI.getTEEVarByPiid(piid, "_process_desktopadjustjsp");
		String desktopadjustjs = (String) wfAPI.getTEEVarByPiid(piid, "_process_desktopadjustjs");
		if (desktopadjustjsPiid != null && !"".equals(desktopadjustjsPiid)) {
			DataObject varResult = wfAPI.getProcessVars(desktopadjustjsPiid);
			Iterator<?> keyset = varResult.keySet().iterator();
			while (keyset.hasNext()) {
				String key = (String) keyset.next();
				if (key.startsWith("_") || key.equals("FlowPath") || key.equals("pathkey")) {
					continue;
				}
				Object value = varResult.get(key);
				jobjVar.put(key, value);
			}
			jobjVar.put("piid", desktopadjustjsPiid);
		}
		// Null values become empty strings, so jobj always carries both keys as strings.
		if (desktopadjustjsp == null) {
			desktopadjustjsp = "";
		}
		if (desktopadjustjs == null) {
			desktopadjustjs = "";
		}
		jobj.put("desktopadjustjsp", desktopadjustjsp);
		jobj.put("desktopadjustjs", desktopadjustjs);
		jobj.put("desktopadjustjsvar", jobjVar.toString());
		String pdlabel = piBean.getPdlabel();
		jobj.put("pdlabel", pdlabel);
		//开始判断是否有待办，这分为两种情况，当前节点，非当前节点
		if (tid != null && !"".equals(tid))// 有待办
		{
			// The single to-do is the task the operator came from. When the instance is running,
			// the three variables are cleared through eid only after gettask_info has been built,
			// so this response still carries their values.
			if (pretid.equals(tid)) {// 当前节点
				String gettask_code = "2";
				String gettask_info = jobj.toString();
				if (piBean.getIsrun().equals("1")) {
					wfAPI.setEVarByEid(eid, "_process_desktopadjustjs_piid", "");
					wfAPI.setEVarByEid(eid, "_process_desktopadjustjsp", "");
					wfAPI.setEVarByEid(eid, "_process_desktopadjustjs", "");
				}
				DataObject result = new DataObject();
				result.put("gettask_code", gettask_code);
				result.put("gettask_info", gettask_info);
				return result;
			} else {
				String piidForTask = taskObj.getString("piid");
				// The to-do belongs to an instance other than the one requested, so the response
				// returns its tid and a window title built from the requested piid.
				if (!piid.equals(piidForTask)) {
					String gettask_code = "8";
					String worklistWindowTitle = piid + "[" + pdlabel + "]";
					jobj.put("worklistwindowtitle", worklistWindowTitle);
					jobj.put("tid", tid);
					String gettask_info = jobj.toString();
					DataObject result = new DataObject();
					result.put("gettask_code", gettask_code);
					result.put("gettask_info", gettask_info);
					return result;
				} else {
					jobj.put("tid", tid);
					String gettask_code = "1";
					String gettask_info = jobj.toString();
					DataObject result = new DataObject();
					result.put("gettask_code", gettask_code);
					result.put("gettask_info", gettask_info);
					return result;
				}
			}
		} else {// 没有待办
			String isrun = piBean.getIsrun();
			if ("1".equals(isrun)) {
				String userid = getUser().getUserid();
				// No to-do row supplied a tid, so the candidate check uses pretid as the task id.
				if (!isTaskCandidateUser(userid, pretid)) {//不是该任务的候选人
					String gettask_code = "3";
					String gettask_info = jobj.toString();
					DataObject result = new DataObject();
					result.put("gettask_code", gettask_code);
					result.put("gettask_info", gettask_info);
					return result;
				} else {//是该任务的候选人
					String gettask_code = "9";
					String gettask_info = jobj.toString();
					DataObject result = new DataObject();
					result.put("gettask_code", gettask_code);
					result.put("gettask_info", gettask_info);
					return result;
				}
			} else {
				// The instance is not running; isHaveFollowedProcess reads para and reports flag
				// "0" when no follow-up process exists.
				FollowedProcessBPO fbpo = new FollowedProcessBPO();
				String isfp = fbpo.isHaveFollowedProcess(para).getString("flag");
				if ("0".equals(isfp)) {// 不存在继续执行的流程。
					String gettask_code = "4";
					String gettask_info = jobj.toString();
					DataObject result = new DataObject();
					result.put("gettask_code", gettask_code);
					result.put("gettask_info", gettask_info);
					return result;
				} else {//存在 继续执行的流程
					//开始创建后续流程
					DataObject fpObj = fbpo.getFollowedProcess(para);
					fpObj.put("inpara", fpObj);
					BPO proBPO = newBPO(ProcessBPO.class);
					// The follow-up instance is created through ProcessBPO.createPIImpl under the
					// current user. Its piid is then passed as both piid and eid to find the
					// operator's to-do in it.
					String fppiid = proBPO.doMethod(GlobalNames.DEFAULT_BIZ, "createPIImpl", fpObj, getUser())
							.getString("piid");
					ProcessUtil.doAT(fppiid,getUser());
					DataObject getActiveTaskPara = new DataObject();
					getActiveTaskPara.put("piid", fppiid);
					getActiveTaskPara.put("eid", fppiid);
					DataObject fpworklistDO = getWorklistAboutEid(getActiveTaskPara);
					DataStore fpworklistDS = fpworklistDO.getDataStore("worklistds");
					DataObject activeTaskObj = null;
					// Only the first row is used, even if the new instance has several to-dos.
					if (fpworklistDS != null && fpworklistDS.rowCount() > 0) {
						activeTaskObj = fpworklistDS.getRow(0);
					}
					// The row itself, with the two desktop-adjust strings added, becomes
					// gettask_info in place of jobj.
					if (activeTaskObj != null) {//续办到了用户任务
						activeTaskObj.put("desktopadjustjsp", desktopadjustjsp);
						activeTaskObj.put("desktopadjustjs", desktopadjustjs);
						String gettask_code = "5";
						String gettask_info = activeTaskObj.toJSON();
						DataObject result = new DataObject();
						result.put("gettask_code", gettask_code);
						result.put("gettask_info", gettask_info);
						return result;
					} else {//续办未到用户任务
						String gettask_code = "6";
						String gettask_info = jobj.toString();
						if (piBean.getIsrun().equals("1")) {
							wfAPI.setEVarByEid(eid, "_process_desktopadjustjs_piid", "");
							wfAPI.setEVarByEid(eid, "_process_desktopadjustjsp", "");
							wfAPI.setEVarByEid(eid, "_process_desktopadjustjs", "");
						}
						DataObject result = new DataObject();
						result.put("gettask_code", gettask_code);
						result.put("gettask_info", gettask_info);
						return result;
					}
				}
			}
		}
	}

	/**
	 * Returns true when the query finds the user either named directly as a candidate of task tid
	 * or in a group that is a candidate, using the Activiti identity tables in
	 * ProcessConstants.ACTIVITI_DB_NAME. The UNION merges both cases, and only the first row's
	 * ryid is checked for being non-empty.
	 */
	private boolean isTaskCandidateUser(String userid, String tid) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.user_id_ ryid ");
		sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a, ");
		sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b ");
		sqlBF.append("WHERE a.user_id_=b.id_ ");
		sqlBF.append("      AND a.task_id_=? ");
		sqlBF.append("      AND a.type_='candidate' ");
		sqlBF.append("      AND b.id_=? ");
		sqlBF.append("UNION  ");
		sqlBF.append("SELECT e.id_ ryid  ");
		sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink c, ");
		sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership d, ");
		sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user e ");
		sqlBF.append("WHERE c.group_id_=d.group_id_ ");
		sqlBF.append("      AND d.user_id_=e.id_ ");
		sqlBF.append("      AND c.task_id_=? ");
		sqlBF.append("      AND c.type_= 'candidate'  ");
		sqlBF.append("      AND e.id_=? ");
		sql.setSql(sqlBF.toString());
		// The placeholders alternate task id and user id, matching the two halves of the UNION.
		sql.setString(1, tid);
		sql.setString(2, userid);
		sql.setString(3, tid);
		sql.setString(4, userid);
		DataStore ryDS = sql.executeQuery();
		if (ryDS != null && ryDS.rowCount() != 0) {
			String ryid = ryDS.getString(0, "ryid");
			if (ryid == null || "".equals(ryid)) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps the WorklistAboutEid lookup for the current user and eid under the key worklistds.
	 * getWorklistAboutEidForMe and the controller's selection pages both read it there.
	 */
	public DataObject getWorklistAboutEid(DataObject para) throws Exception {
		String userid = getUser().getUserid();
		String eid = para.getString("eid");
		//用当前操作员和eid获取待办。
		WorklistAboutEid worklist = new WorklistAboutEid(userid);
		DataStore worklistDS = worklist.getWorklistAboutEid(eid);
		DataObject result = new DataObject();
		result.put("worklistds", worklistDS);
		return result;
	}

	/**
	 * Returns goprocess_code and goprocess_info: 3 for several to-dos, 1 with tid for exactly one,
	 * 5 when there is none and isrun is "0", otherwise 2 with the label of the first active task.
	 */
	public DataObject goProcess(DataObject para) throws AppException, JSONException, BusinessException {
		String dbid = para.getString("dbid", "");
		// The check runs only when dbid is supplied and non-empty; a mismatch raises a business
		// exception through bizException.
		if (dbid != null && !"".equals(dbid) && !dbid.equals(BusinessNames.DBID)) {
			bizException("传入piid的所属DBID为[" + dbid + "]，与当前系统的DBID[" + BusinessNames.DBID + "]不一致，请检查。");
		}

		String piid = para.getString("piid");
		String userid = getUser().getUserid();

		WorklistAboutEid worklist = new WorklistAboutEid(userid);
		// piid is passed where this lookup otherwise receives an eid.
		DataStore worklistDS = worklist.getWorklistAboutEid(piid);
		DataObject result = new DataObject();
		String goprocess_code = "";
		String goprocess_info = "";
		JSONObject jobj = new JSONObject();
		PIBean piBean = new PIBean(piid);
		String pdlabel = piBean.getPdlabel();
		jobj.put("piid", piid);
		jobj.put("pdlabel", pdlabel);
		if (worklistDS != null && worklistDS.rowCount() != 0) {
			if (worklistDS.rowCount() > 1) {
				goprocess_code = "3";
				goprocess_info = jobj.toString();
				result.put("goprocess_code", goprocess_code);
				result.put("goprocess_info", goprocess_info);
				return result;
			} else {
				String tid = worklistDS.getString(0, "tid");
				goprocess_code = "1";
				jobj.put("tid", tid);
				goprocess_info = jobj.toString();
				result.put("goprocess_code", goprocess_code);
				result.put("goprocess_info", goprocess_info);
				return result;
			}
		} else {
			String isRun = piBean.getIsrun();
			if ("0".equals(isRun)) {
				goprocess_code = "5";
				goprocess_info = jobj.toString();
				result.put("goprocess_code", goprocess_code);
				result.put("goprocess_info", goprocess_info);
				return result;
			}
			// dptdlabel is null when the instance has no active task.
			String dptdlabel = getActiveTaskDPTDLabel(piid);
			jobj.put("dptdlabel", dptdlabel);
			goprocess_code = "2";
			goprocess_info = jobj.toString();
			result.put("goprocess_code", goprocess_code);
			result.put("goprocess_info", goprocess_info);
			return result;
		}
	}

	/**
	 * Uses the same branching and codes as goProcess, but the to-do rows come from
	 * getMWorklistAboutEid.
	 */
	public DataObject goMProcess(DataObject para) throws AppException, JSONException, BusinessException {
		String dbid = para.getString("dbid", "");
		//如果传了就检查。否则不检查
		if (dbid != null && !"".equals(dbid) && !dbid.equals(BusinessNames.DBID)) {
			bizException("传入piid的所属DBID为[" + dbid + "]，与当前系统的DBID[" + BusinessNames.DBID + "]不一致，请检查。");
		}
		String piid = para.getString("piid");
		String userid = getUser().getUserid();
		WorklistAboutEid worklist = new WorklistAboutEid(userid);
		DataStore worklistDS = worklist.getMWorklistAboutEid(piid);
		DataObject result = new DataObject();
		String goprocess_code = "";
		String goprocess_info = "";
		JSONObject jobj = new JSONObject();
		PIBean piBean = new PIBean(piid);
		String pdlabel = piBean.getPdlabel();
		jobj.put("piid", piid);
		jobj.put("pdlabel", pdlabel);
		if (worklistDS != null && worklistDS.rowCount() != 0) {
			if (worklistDS.rowCount() > 1) {
				goprocess_code = "3";
				goprocess_info = jobj.toString();
				result.put("goprocess_code", goprocess_code);
				result.put("goprocess_info", goprocess_info);
				return result;
			} else {
				String tid = worklistDS.getString(0, "tid");
				goprocess_code = "1";
				jobj.put("tid", tid);
				goprocess_info = jobj.toString();
				result.put("goprocess_code", goprocess_code);
				result.put("goprocess_info", goprocess_info);
				return result;
			}
		} else {
			String isRun = piBean.getIsrun();
			if ("0".equals(isRun)) {
				goprocess_code = "5";
				goprocess_info = jobj.toString();
				result.put("goprocess_code", goprocess_code);
				result.put("goprocess_info", goprocess_info);
				return result;
			}
			String dptdlabel = getActiveTaskDPTDLabel(piid);
			jobj.put("dptdlabel", dptdlabel);
			goprocess_code = "2";
			goprocess_info = jobj.toString();
			result.put("goprocess_code", goprocess_code);
			result.put("goprocess_info", goprocess_info);
			return result;
		}
	}

	/**
	 * Takes the first tid from the active-task list, reads its tpid through TIBean and returns
	 * that task definition's dptdlabel. It returns null when the list is null or empty.
	 */
	private String getActiveTaskDPTDLabel(String piid) throws AppException {
		List<String> tidlist = wfAPI.getActiveTidListByPiid(piid);
		if (tidlist == null || tidlist.size() == 0) {
			return null;
		}
		String tid = tidlist.get(0);
		TIBean tiBean = new TIBean(tid);
		String tpid = tiBean.getTpid();
		TDBean tdBean = TDBean.createTDBean(tpid);
		return tdBean.getDptdlabel();
	}

}
