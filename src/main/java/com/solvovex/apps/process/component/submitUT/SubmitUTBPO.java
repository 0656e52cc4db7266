/*
 * Completes a workflow task and moves its process instance along an outgoing path, either when a
 * user clicks a submit button or after a task's watchdog plug-in has finished. Both entry methods
 * gather process variables from the boundary-variable table and from the process's WSO class, and
 * may record the submitting user as the node's handler in ei_dp_user. They log the completion
 * through RecordDPLog, then call the workflow engine inside a transaction and push host-table data
 * to BPZone. The button path also marks the task's saved approval opinions as valid.
 */
package com.solvovex.apps.process.component.submitUT;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.listener.ListenerExceptionLog;
import com.solvovex.apps.process.listener.MinderBPZoneData;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.WSO;

import java.util.HashMap;
import java.util.Map;

public class SubmitUTBPO extends BPO {
	/**
	 * Workflow engine API shared by both submit paths; completeTask is the only call made on it
	 * here.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

	/**
	 * 用户点击了任务表单界面上某个提交按钮，此方法完成了提交任务。
	 * 
	 * @param para
	 *            :JS传过来的参数。
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject submitUT(DataObject para) throws AppException, BusinessException {
		// The ids come from the JS request: tpid selects the task definition (TDBean), and pdaid
		// selects the PDA bean that names the WSO class used for variables.
		String tid = para.getString("tid");
		String eid = para.getString("eid");
		String piid = para.getString("piid");
		String tpid = para.getString("tpid");
		String pdaid = para.getString("pdaid");

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// Runs before anything is written, so a task that is no longer in the engine's runtime
		// task table stops with bizException and leaves no handler, callback or log rows behind.
		sqlBF.append("select t.id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t WHERE t.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();// 查询任务是否仍在运行中。
		if (tmpds == null || tmpds.rowCount() == 0) {
			bizException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}

		// FlowPath must be non-empty and either be in the node's flow path list or be the literal
		// "recalled"; for example, a button path "agree" that the node does not define throws
		// AppException.
		String FlowPath = para.getString("FlowPath");
		if (FlowPath == null || "".equals(FlowPath))
			throw new AppException("流程流转时出错：出路FlowPath为空。");

		TDBean tdBean = TDBean.createTDBean(tpid);
		if (!tdBean.getFlowpathList().contains(FlowPath) && !("recalled".equals(FlowPath)))
			throw new AppException("流程流转时出错：提交按钮对应的出路为【" + FlowPath + "】，该出路未在BPFactory中定义。");

		// FlowPath is put in first, so a variable named FlowPath from the boundary table or the
		// WSO replaces it when varMap is filled next.
		Map<String, Object> varMap = new HashMap<String, Object>();
		varMap.put("FlowPath", FlowPath);

		// 取出流程变量
		getProcessVarsWhenSubmitUT(tid, eid, piid, pdaid, varMap);

		// 将该点击提交按钮的用户记入到ei_dp_user表中作为业务流程实例交互界面的处置人用户。
		String userid = getUser().getUserid();
		String dptdid = tdBean.getDptdid();

		// 若未配置atoFullName，才将该点击提交按钮的用户记入到ei_dp_user表中，作为本节点的处置人。
		String atoFullName = tdBean.getAtoFullName();
		// On this path the handler is recorded whenever atoFullName is empty; the watchdog path
		// also requires isDPExclusived.
		if (atoFullName == null || "".equals(atoFullName)) {
			updateEiDPUser(eid, dptdid, userid);
		}

		Map<String, DataObject> btnWithJSMap = tdBean.getBtnWithJSMap();// <分发按钮extid,desktopJS或者desktopAdjustJS>
		// When the clicked path has JS configured, its desktopadjustjsp and desktopadjustjs values
		// are written to ei_callback for this instance.
		if (btnWithJSMap.containsKey(FlowPath)) {
			DataObject jsObj = btnWithJSMap.get(FlowPath);
			updateEiCallback(eid, jsObj.getString("desktopadjustjsp"), jsObj.getString("desktopadjustjs"));
		}

		// 插件办起结止 - 记录对照表。
		RecordDPLog dplog = new RecordDPLog();
		// Runs before completeTask and before the transaction below is obtained.
		dplog.listenerBeforeTaskComplete(tid, eid, dptdid, userid);

		// A node with a watchdog class gets an empty pathkey on button submit;
		// submitUTWhenTPWathdogDone is the path that sets a non-empty pathkey.
		if (tdBean.getTpWatchdogClass() != null && !"".equals(tdBean.getTpWatchdogClass()))
			varMap.put("pathkey", "");

		// Covers the engine completion, the BPZone push and the approvelog update. On
		// AppException, rollback is called, the error is written to the listener exception log and
		// rethrown, and the commit in finally runs in both cases.
		Transaction tm = TransactionManager.getTransaction();// 开始EXECUTE BPO事务
		try {
			wfAPI.completeTask(tid, eid, varMap);
			// 宿主表同步推送给BPZone.
			// 注意：ei_view在runtime时期的表：ea、ca、pi;在reconstruct时期的表：eh、ch、hi。
			MinderBPZoneData mb = new MinderBPZoneData();
			mb.minderBPZoneDataAfterCompleteTask(tid, eid);
			// 任务已提交，其保存的审批意见生效。
			sql.setSql("update bpzone.approvelog set isvalid = ? where tiid = ? ");
			sql.setString(1, "1");
			sql.setString(2, tid);
			sql.executeUpdate();
		} catch (AppException e) {
			tm.rollback();
			e.printStackTrace();
			// 记录监听异常日志。
			ListenerExceptionLog lel = new ListenerExceptionLog();
			lel.recordEiListenerExceptionLog(eid, piid, "completeTask", e);
			throw e;
		} finally {
			tm.commit();// 结束事务
		}
		// Returns null on success; callers get no data back.
		return null;
	}

	/**
	 * Called after a watchdog plug-in finishes. It finds eid, piid, tpid and pdaid by joining
	 * ti_view with pi_addition on the task id, and returns null with no error when no row matches.
	 * It does not check the engine's runtime task table first.
	 */
	public DataObject submitUTWhenTPWathdogDone(DataObject para) throws AppException// 当任务的看门狗插件执行处理完后，完成任务，进行业务流转。
	{
		String tid = para.getString("tid", "");// 待完成的任务id
		String pathkey = para.getString("pathkey", "");// 任务对应的鉴别键值

		if (tid == null || "".equals(tid))
			throw new AppException("调用submitUTWhenTPWathdogDone提交任务时报错：入参tid为空。");
		if (pathkey == null || "".equals(pathkey))
			throw new AppException("调用submitUTWhenTPWathdogDone提交任务时报错：入参pathkey为空。");

		// This local Sql hides the shared sql field only for this lookup; the helpers called
		// afterwards still use the field.
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.eid, a.piid, a.tpid, h.pdaid    ");
		sqlBF.append("from bpzone.ti_view a,   ");
		sqlBF.append("     bpzone.pi_addition h  ");
		sqlBF.append("where a.piid=h.piid   ");
		sqlBF.append("      and a.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0)
			return null;
		String eid = tmpds.getString(0, "eid");
		String piid = tmpds.getString(0, "piid");
		String pdaid = tmpds.getString(0, "pdaid");

		Map<String, Object> varMap = new HashMap<String, Object>();

		// 取出流程变量
		getProcessVarsWhenSubmitUT(tid, eid, piid, pdaid, varMap);
		// Both puts come after the variables are loaded, so FlowPath is always cleared and the
		// given pathkey overrides any variable with the same name.
		varMap.put("FlowPath", "");// 清空从流程变量中带出的FlowPath。
		varMap.put("pathkey", pathkey);

		// -------将该点击提交按钮的用户记入到ei_dp_user表中作为业务流程实例交互界面的处置人用户。-----------
		String userid = getUser().getUserid();
		TDBean tdBean = TDBean.createTDBean(tmpds.getString(0, "tpid"));
		String dptdid = tdBean.getDptdid();
		// The handler is written only when the node is DP-exclusive and also has no atoFullName.
		if (tdBean.isDPExclusived()) {
			String atoFullName = tdBean.getAtoFullName();
			if (atoFullName == null || "".equals(atoFullName)) {
				updateEiDPUser(eid, dptdid, userid);
			}
		}

		// 插件办起结止 - 记录对照表。
		RecordDPLog dplog = new RecordDPLog();
		dplog.listenerBeforeTaskComplete(tid, eid, dptdid, userid);

		// Same rollback, log and commit handling as submitUT, but the approvelog rows are not
		// marked valid.
		Transaction tm = TransactionManager.getTransaction();// 开始EXECUTE BPO事务
		try {
			wfAPI.completeTask(tid, eid, varMap);
			// 宿主表同步推送给BPZone.
			// 注意：ei_view在runtime时期的表：ea、ca、pi;在reconstruct时期的表：eh、ch、hi。
			MinderBPZoneData mb = new MinderBPZoneData();
			mb.minderBPZoneDataAfterCompleteTask(tid, eid);
		} catch (AppException e) {
			tm.rollback();
			e.printStackTrace();
			// 记录监听异常日志。
			ListenerExceptionLog lel = new ListenerExceptionLog();
			lel.recordEiListenerExceptionLog(eid, piid, "completeTask", e);
			throw e;
		} finally {
			tm.commit();// 结束事务
		}
		return null;
	}

	/**
	 * 获取任务提交时的流程变量：EI设置的边界变量以及WSO中的流程变量。
	 * 
	 * @param tid
	 * @param eid
	 * @param piid
	 * @param pdaid
	 * @param varMap
	 *            :待完成的流程变量。
	 * @throws AppException
	 */
	public void getProcessVarsWhenSubmitUT(String tid, String eid, String piid, String pdaid, Map<String, Object> varMap) throws AppException {
		// 获取EI设置进来的边界变量。
		DataStore vdsBV = getBoundaryVarFromDB(eid);
		// Each row is converted by vartype; for example, varname "amount", vartype "int",
		// varvalue_text "12" becomes Integer 12. A "string" falls back to the clob when the text
		// is empty, and a "datastore" takes the "vards" store from the clob's XML. Numeric parse
		// failures throw NumberFormatException, and any unlisted type throws AppException, which
		// stops the submit.
		if (vdsBV != null && vdsBV.rowCount() > 0) {
			for (int m = 0; m < vdsBV.rowCount(); m++) {
				String varName = vdsBV.getString(m, "varname");
				String varType = vdsBV.getString(m, "vartype");

				Object varValue = null;
				if ("string".equals(varType)) {
					String nvarValue = vdsBV.getString(m, "varvalue_text");
					if (nvarValue == null || "".equals(nvarValue)) {
						nvarValue = vdsBV.getClobAsString(m, "varvalue_clob");
					}
					varValue = nvarValue;
				} else if ("int".equals(varType)) {
					String nvarValue = vdsBV.getString(m, "varvalue_text");
					varValue = Integer.parseInt(nvarValue);
				} else if ("long".equals(varType)) {
					String nvarValue = vdsBV.getString(m, "varvalue_text");
					varValue = Long.parseLong(nvarValue);
				} else if ("float".equals(varType)) {
					String nvarValue = vdsBV.getString(m, "varvalue_text");
					varValue = Float.parseFloat(nvarValue);
				} else if ("double".equals(varType)) {
					String nvarValue = vdsBV.getString(m, "varvalue_text");
					varValue = Double.parseDouble(nvarValue);
				} else if ("boolean".equals(varType)) {
					String nvarValue = vdsBV.getString(m, "varvalue_text");
					varValue = Boolean.parseBoolean(nvarValue);
				} else if ("datastore".equals(varType)) {
					String nvarValue = vdsBV.getClobAsString(m, "varvalue_clob");
					DataStore varVds = XMLUtil.xmlStringToDataObject(nvarValue).getDataStore("vards");
					varValue = varVds;
				} else if ("dataobject".equals(varType)) {
					String nvarValue = vdsBV.getClobAsString(m, "varvalue_clob");
					DataObject varVdo = XMLUtil.xmlStringToDataObject(nvarValue);
					varValue = varVdo;
				} else {
					throw new AppException("任务流转时出错：变量[" + varName + "]的类型不合法。");
				}
				// A later row with the same varname replaces an earlier one.
				varMap.put(varName, varValue);
			}
		}

		// 取出WSO中的流程变量
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		String wsoName = pdaBean.getWso_fullname();

		// WSO variables are added after boundary variables, so the same name overrides them, and
		// their values are always read as strings.
		DataStore vdsWSOVar = getProcessVarFromWSO(tid, eid, piid, wsoName);
		if (vdsWSOVar != null && vdsWSOVar.rowCount() > 0) {
			for (int i = 0; i < vdsWSOVar.rowCount(); i++) {
				String name = vdsWSOVar.getString(i, "varname");
				Object value = vdsWSOVar.getString(i, "varvalue");
				varMap.put(name, value);
			}
		}
	}

	/**
	 * Loads the WSO class by name through reflection and calls its getProcessVarFromWS method with
	 * tid, eid and piid as the current user. Any exception, including an unknown class name,
	 * yields an empty varlist, so WSO variables never block a submit.
	 */
	private DataStore getProcessVarFromWSO(String tid, String eid, String piid, String wsoName) throws AppException {
		DataObject result = new DataObject();
		DataObject inPara = new DataObject();
		inPara.put("tid", tid);
		inPara.put("eid", eid);
		inPara.put("piid", piid);

		try {
			CurrentUser cuser = new CurrentUser();
			cuser.setUserid("admin");
			@SuppressWarnings("rawtypes")
			Class wsoClass = Class.forName(wsoName);
			WSO mwso = newWSO(wsoClass);
			result = mwso.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessVarFromWS", inPara, this.getUser());
		} catch (Exception e1) {
			result.put("varlist", new DataStore());// 构造一个空的，给下面的程序用。
		}

		// Returns null when the WSO gives back nothing or a result without varlist; the caller
		// then adds no WSO variables.
		if (result == null)
			return null;
		if (!result.containsKey("varlist"))
			return null;

		return result.getDataStore("varlist");
	}

	/**
	 * Returns all boundary-variable rows for the instance; an empty result adds nothing to varMap.
	 */
	private DataStore getBoundaryVarFromDB(String eid) throws AppException {
		StringBuffer sb = new StringBuffer();
		sb.append(" select t.varname, t.vartype, t.varvalue_text, t.varvalue_clob  ");
		sb.append(" from bpzone.process_boundary_vars t  ");
		sb.append(" where t.eid=? ");
		sql.setSql(sb.toString());
		sql.setString(1, eid);
		return sql.executeQuery();
	}

	/**
	 * 将该点击提交按钮的用户userid记入到ei_dp_user表中作为业务流程实例界面的处置人userid。
	 * 
	 * @param eid
	 * @param dptdid
	 * @param userid
	 * @throws AppException
	 */
	private void updateEiDPUser(String eid, String dptdid, String userid) throws AppException {
		// Works as an upsert keyed by eid and dptdid: when a row exists, only its first row's
		// userid is compared and it is updated only when the user differs; otherwise a new row is
		// inserted.
		StringBuffer sqlBF = new StringBuffer();

		sqlBF.setLength(0);
		sqlBF.append("select t.userid from bpzone.ei_dp_user t  ");
		sqlBF.append("WHERE t.eid=?  ");
		sqlBF.append("      AND t.dptdid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		sql.setString(2, dptdid);
		DataStore vds = sql.executeQuery();
		if (vds.rowCount() > 0) {
			String dpuserid = vds.getString(0, "userid");
			if (!dpuserid.equals(userid)) {
				sqlBF.setLength(0);
				sqlBF.append("UPDATE bpzone.ei_dp_user   ");
				sqlBF.append("SET userid=? ");
				sqlBF.append("WHERE eid=?  ");
				sqlBF.append("      AND dptdid=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, userid);
				sql.setString(2, eid);
				sql.setString(3, dptdid);
				sql.executeUpdate();
			}
		} else {
			sqlBF.setLength(0);
			sqlBF.append("INSERT INTO bpzone.ei_dp_user (eid, dptdid, userid) ");
			sqlBF.append("VALUES (?,?,?) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			sql.setString(2, dptdid);
			sql.setString(3, userid);
			sql.executeUpdate();
		}
	}

	/**
	 * Works as update-then-insert keyed by eid: the first call for an instance updates zero rows
	 * and inserts one, and later calls overwrite both JS columns.
	 */
	private void updateEiCallback(String eid, String desktopadjustjsp, String desktopadjustjs) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("UPDATE bpzone.ei_callback  ");
		sqlBF.append("SET desktopadjustjsp=?,  ");
		sqlBF.append("    desktopadjustjs=? ");
		sqlBF.append("WHERE eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, desktopadjustjsp);
		sql.setString(2, desktopadjustjs);
		sql.setString(3, eid);
		int count = sql.executeUpdate();
		if (count < 1) {
			sqlBF.setLength(0);
			sqlBF.append("INSERT INTO bpzone.ei_callback (eid, desktopadjustjsp, desktopadjustjs) ");
			sqlBF.append("VALUES (?,?,?) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			sql.setString(2, desktopadjustjsp);
			sql.setString(3, desktopadjustjs);
			sql.executeUpdate();
		}
	}
}
