/*
 * Static helpers that business code calls to read and write process variables, record callee seeds
 * and follow-on processes, set business objects, manage tasks and candidates, start processes and
 * run automatic tasks. Variable access goes through the default WorkflowAPI; some steps use the
 * Activiti engine services or direct SQL on bpzone and Activiti tables instead. doAT is the main
 * control path: it runs the configured ATO classes on a process instance's active tasks and, while
 * none of those tasks needs a person, climbs to the calling process and repeats there.
 */
package com.solvovex.apps.process.util;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.DynamicCandidateSet;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;
import com.solvovex.framework.workFlow.BPO;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.TaskService;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;

/**
 * 流程工具类：业务代码通过本类读写流程变量、推进自动任务(AT)、设置业务对象(PO)等。
 * 变量的读写都交给WorkflowAPI；"TEE"变量是流程实例（顶层execution）上的变量。
 */
public class ProcessUtil {

	/**
	 * Looked up on each call rather than stored in a field.
	 */
	private static WorkflowAPI wfAPI() {
		return WorkflowAPI.getDefaultWorkflowAPI();
	}

	// ---------------------------------------------------------------- 流程变量

	public static Object getEVarByEid(String eid, String varName) throws AppException {
		return wfAPI().getEVarByEid(eid, varName);
	}

	public static void setEVarByEid(String eid, String varName, Object varValue) throws AppException {
		wfAPI().setEVarByEid(eid, varName, varValue);
	}

	public static boolean containsEVarByEid(String eid, String varName) throws AppException {
		return wfAPI().containsEVarByEid(eid, varName);
	}

	public static void setEVarByTid(String tid, String varName, Object varValue) throws AppException {
		// The variable is set on the task's execution, not on the task; a tid for which getTask
		// returns null fails here.
		Task task = wfAPI().getTask(tid);
		if (task == null) {
			throw new AppException("设置流程变量时出错：任务[" + tid + "]不存在。");
		}
		wfAPI().setEVarByEid(task.getExecutionId(), varName, varValue);
	}

	public static Object getTEEVarByPiid(String piid, String varName) throws AppException {
		return wfAPI().getTEEVarByPiid(piid, varName);
	}

	public static Object getRunTEEVarByPiid(String piid, String varName) throws AppException {
		return wfAPI().getRunTEEVarByPiid(piid, varName);
	}

	public static Object getHisTEEVarByPiid(String piid, String varName) throws AppException {
		return wfAPI().getHisTEEVarByPiid(piid, varName);
	}

	public static boolean containsTEEVarByPiid(String piid, String varName) throws AppException {
		return wfAPI().containsTEEVarByPiid(piid, varName);
	}

	public static boolean containsHisTEEVarByPiid(String piid, String varName) throws AppException {
		return wfAPI().containsHisTEEVarByPiid(piid, varName);
	}

	/**
	 * 流程实例的变量即流程实例这个顶层execution（eid等于piid）上的变量。
	 */
	public static void setTEEVarByPiid(String piid, String varName, Object varValue) throws AppException {
		wfAPI().setEVarByEid(piid, varName, varValue);
	}

	// ---------------------------------------------------------------- 调用种子/果实

	/**
	 * 种子中记下调用方：_process_callereid为eid，_process_callerpiid为其所在的流程实例，
	 * 被调流程启动时（DealCalleeSeedListener）据此续接调用方。
	 */
	public static void setCalleeSeedByEid(String eid, DataObject calleeseed) throws AppException {
		calleeseed.put("_process_callereid", eid);
		// getPiidByEid fails for an empty or unknown eid before the seed variable is set, although
		// the caller eid has already been put into calleeseed.
		calleeseed.put("_process_callerpiid", getPiidByEid(eid));
		wfAPI().setEVarByEid(eid, "_process_calleeseed", calleeseed);
	}

	public static DataObject getCalleeFruitByEid(String eid) throws AppException {
		Object fruit = wfAPI().getEVarByEid(eid, "_process_calleefruit");
		// A missing fruit raises an error rather than returning null; a value of another type
		// fails at the cast.
		if (fruit == null) {
			throw new AppException("获取calleefruit时出错：execution[" + eid + "]上没有变量_process_calleefruit。");
		}
		return (DataObject) fruit;
	}

	public static void setDynamicCandidateSetByEid(String eid, DynamicCandidateSet candidateSet) throws AppException {
		wfAPI().setEVarByEid(eid, "_process_candidateuserlist", candidateSet.getCandidateUserList());
		wfAPI().setEVarByEid(eid, "_process_candidaterolelist", candidateSet.getCandidateRoleList());
	}

	// ---------------------------------------------------------------- 后续流程

	/**
	 * 后续流程参数（含pdid）保存在流程变量_process_followedprocess_para中，
	 * 流程结束后由ProcessBPO.createPIImpl据此开启后续流程。
	 */
	public static void setFollowedProcess(String piid, String pdid, DataObject para) throws AppException {
		DataObject fpPara = new DataObject();
		// A null para gives a parameter object that holds only pdid.
		if (para != null) {
			fpPara.putAll(para);
		}
		fpPara.put("pdid", pdid);
		setTEEVarByPiid(piid, "_process_followedprocess_para", fpPara);
	}

	public static void clearFollowedProcess(String piid) throws AppException {
		wfAPI().removeTEEVarByPiid(piid, "_process_followedprocess_para");
	}

	// ---------------------------------------------------------------- 业务对象(PO)

	/**
	 * 设置主业务对象。poid形如"SIMS.PER:RYID=123"：写入pi_addition.poid，
	 * 并把_process_potypeid(SIMS.PER)、_process_objectid(123)设为流程实例变量。
	 */
	public static void setMainPO(String eid, String poid) throws AppException {
		String piid = getPiidByEid(eid);
		Sql sql = new Sql();
		// When pi_addition has no row for the piid the update changes nothing, yet both instance
		// variables below are still set.
		sql.setSql("update bpzone.pi_addition set poid = ? where piid = ? ");
		sql.setString(1, poid);
		sql.setString(2, piid);
		sql.executeUpdate();
		setTEEVarByPiid(piid, "_process_potypeid", getPotypeid(poid));
		setTEEVarByPiid(piid, "_process_objectid", getObjectid(poid));
	}

	/**
	 * 添加附加业务对象：流程变量_process_pso_<potypeid小写> = objectid。
	 */
	public static void addPSO(String piid, String psoid) throws AppException {
		String potypeid = getPotypeid(psoid);
		// A null psoid, or one that is blank or starts with a colon, gives an empty potypeid and
		// is rejected.
		if (potypeid == null || "".equals(potypeid)) {
			throw new AppException("添加附加业务对象时出错：psoid[" + psoid + "]格式不正确。");
		}
		// Example: SIMS.PER:RYID=5 sets _process_pso_sims.per to 5; a psoid without an equals sign
		// stores an empty objectid.
		setTEEVarByPiid(piid, "_process_pso_" + potypeid.toLowerCase(), getObjectid(psoid));
	}

	/**
	 * Text before the first colon, trimmed; without a colon the whole trimmed string, so ABC gives
	 * ABC and null gives an empty string.
	 */
	private static String getPotypeid(String poid) {
		if (poid == null) {
			return "";
		}
		int i = poid.indexOf(':');
		return i < 0 ? poid.trim() : poid.substring(0, i).trim();
	}

	/**
	 * Text after the first equals sign, trimmed; without one the result is empty, so SIMS.PER
	 * gives an empty string and A:B=1=2 gives 1=2.
	 */
	private static String getObjectid(String poid) {
		if (poid == null) {
			return "";
		}
		int i = poid.indexOf('=');
		return i < 0 ? "" : poid.substring(i + 1).trim();
	}

	private static String getPiidByEid(String eid) throws AppException {
		if (eid == null || "".equals(eid)) {
			throw new AppException("入参eid为空。");
		}
		// The in-command lookup is tried first, with a runtime service query as the fallback when
		// it returns null; null from both raises an error.
		Execution exe = ProcessEngineAPI.getExecutionInCommand(eid);
		if (exe == null) {
			exe = ProcessEngineAPI.getProcessEngine().getRuntimeService().createExecutionQuery()
					.executionId(eid).singleResult();
		}
		if (exe == null) {
			throw new AppException("execution[" + eid + "]不存在或已结束。");
		}
		return exe.getProcessInstanceId();
	}

	// ---------------------------------------------------------------- 任务

	public static List<String> getActiveTidList(String piid) throws AppException {
		return wfAPI().getActiveTidListByPiid(piid);
	}

	public static void claimTask(String tid, String userid) throws AppException, BusinessException {
		wfAPI().claimTask(tid, userid);
	}

	public static void addCandidateUserForTid(String tid, String userid) throws AppException {
		checkTaskExists(tid);
		ProcessEngineAPI.getProcessEngine().getTaskService().addCandidateUser(tid, userid);
	}

	public static void removeCandidateUserForTid(String tid, String userid) throws AppException {
		checkTaskExists(tid);
		ProcessEngineAPI.getProcessEngine().getTaskService().deleteCandidateUser(tid, userid);
	}

	/**
	 * A tid that getTask cannot find fails with this message before the TaskService is called.
	 */
	private static void checkTaskExists(String tid) throws AppException {
		if (wfAPI().getTask(tid) == null) {
			throw new AppException("任务[" + tid + "]不存在或已被处理。");
		}
	}

	/**
	 * 判断用户能否处理任务：enable为false时alert给出原因。
	 */
	public static DataObject canDoTask(String tid, String userid) throws AppException {
		// Checks run in order: task gone, claimed by someone else, then WorkflowAPI's permission
		// check; the first failure returns enable false with its message, and an empty or own
		// assignee goes on to the permission check.
		DataObject result = new DataObject();
		Task task = wfAPI().getTask(tid);
		if (task == null) {
			result.put("enable", false);
			result.put("alert", "该任务已经被处理，请关闭当前页面。");
			return result;
		}
		String assignee = task.getAssignee();
		if (assignee != null && !"".equals(assignee) && !assignee.equals(userid)) {
			result.put("enable", false);
			result.put("alert", "该任务已经被[" + assignee + "]签收，您无权处理。");
			return result;
		}
		if (!wfAPI().isHaveAuthDoTask(userid, tid)) {
			result.put("enable", false);
			result.put("alert", "您无权处理该任务。");
			return result;
		}
		result.put("enable", true);
		result.put("alert", "");
		return result;
	}

	/**
	 * 任务所在任务点上配置的附加属性值，没有时为空串。
	 */
	public static String getAdditiveAttributeValue(String tid, String attributeName) throws AppException {
		TIBean tiBean = new TIBean(tid);
		TDBean tdBean = TDBean.createTDBean(tiBean.getTpid());
		// A missing attribute gives an empty string instead of null.
		String value = tdBean.getFjsxMap().get(attributeName);
		return value == null ? "" : value;
	}

	public static void setUTPDisTitle(String tid, String utpdistitle) throws AppException {
		Sql sql = new Sql();
		// Writes the title straight to ti_addition; when no row exists for the tid nothing
		// changes.
		sql.setSql("update bpzone.ti_addition set utpdistitle = ? where tid = ? ");
		sql.setString(1, utpdistitle);
		sql.setString(2, tid);
		sql.executeUpdate();
	}

	// ---------------------------------------------------------------- 流程实例

	public static PIBean getPIBean(String piid) throws AppException {
		return new PIBean(piid);
	}

	/**
	 * 以匿名用户开启一个流程实例（pdid取bljgid下的定制流程），开启后推进自动任务，返回piid。
	 */
	public static String newProcessIndependently(String biz, String bljgid, String pdid, DataObject para) throws Exception {
		DataObject createPara = new DataObject();
		createPara.put("biz", biz);
		createPara.put("bljgid", bljgid);
		createPara.put("pdid", pdid);
		// para is passed on as inpara, with an empty DataObject in its place when it is null.
		createPara.put("inpara", para == null ? new DataObject() : para);
		CurrentUser user = new ProcessTool().getAnonymousUser();
		BPO bpo = new ProcessBPO();
		// A null or empty biz falls back to GlobalNames.DEFAULT_BIZ for the call, while createPara
		// keeps biz as given.
		String piid = bpo.doMethod(biz == null || "".equals(biz) ? GlobalNames.DEFAULT_BIZ : biz, "createPIImpl",
				createPara, user).getString("piid");
		// Automatic tasks run as the same anonymous user, starting from the piid used as an eid,
		// since the instance's own execution id equals the piid.
		doAT(piid, user);
		return piid;
	}

	/**
	 * 工单（草稿）html。
	 */
	public static Object getWDH(String piid) throws Exception {
		return callWSPrint("getWDH", piid);
	}

	/**
	 * 已发布的工单html。
	 */
	public static Object getWIH(String piid) throws Exception {
		return callWSPrint("getWIH", piid);
	}

	// WSPrint rests on the smart printer, so it is reached by name.
	private static Object callWSPrint(String method, String piid) throws Exception {
		Class<?> c = Class.forName("com.solvovex.apps.process.component.wsPrint.WSPrint");
		try {
			// A new WSPrint is created on each call; an exception thrown inside the method is
			// unwrapped so callers see it directly, and a throwable that is not an Exception
			// becomes an AppException carrying its message.
			return c.getMethod(method, String.class).invoke(c.newInstance(), piid);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable t = e.getTargetException();
			throw t instanceof Exception ? (Exception) t : new AppException(t.getMessage());
		}
	}

	// ---------------------------------------------------------------- 自动任务(AT)

	public static String doAT(String eid) throws AppException {
		return doAT(eid, new ProcessTool().getAnonymousUser());
	}

	/**
	 * 从eid（或piid）所在的流程实例起执行其活动任务上配置的ATO(task_point.atofullname)；
	 * 若该流程实例上没有非自动的待办任务，且它是被调用的子流程，则继续到调用它的上级流程。
	 * 返回最后推进到的execution id。
	 */
	public static String doAT(String eid, CurrentUser user) throws AppException {
		if (eid == null || "".equals(eid)) {
			throw new AppException("执行自动任务时出错：入参eid为空。");
		}
		String currentEid = eid;
		Execution exe = ProcessEngineAPI.getProcessEngine().getRuntimeService().createExecutionQuery()
				.executionId(eid).singleResult();
		// An eid with no running execution is returned unchanged, and no ATO runs.
		if (exe == null) {
			return currentEid;
		}
		String piid = exe.getProcessInstanceId();
		// Each pass runs the ATOs of one instance; a task without an ATO ends the climb, and so
		// does reaching an instance with no parent. Example: a sub-instance whose only task has an
		// ATO moves currentEid to the caller's execution, and the loop repeats on the caller's
		// instance.
		while (piid != null) {
			boolean hasUserTask = runATOInPI(piid, user);
			if (hasUserTask) {
				break;
			}
			ProcessInstance pi = ProcessEngineAPI.getProcessEngine().getRuntimeService().createProcessInstanceQuery()
					.subProcessInstanceId(piid).singleResult();
			if (pi == null) {
				break;
			}
			Execution superExe = findSuperExecution(piid);
			// When the super execution cannot be found, the parent instance id is returned as the
			// eid instead.
			currentEid = superExe == null ? pi.getId() : superExe.getId();
			piid = pi.getId();
		}
		return currentEid;
	}

	private static Execution findSuperExecution(String subPiid) throws AppException {
		Sql sql = new Sql();
		sql.setSql("select super_exec_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution where id_ = ? ");
		sql.setString(1, subPiid);
		DataStore ds = sql.executeQuery();
		// A missing row or a null super_exec_ gives null.
		if (ds == null || ds.rowCount() == 0 || ds.getString(0, "super_exec_") == null) {
			return null;
		}
		return ProcessEngineAPI.getProcessEngine().getRuntimeService().createExecutionQuery()
				.executionId(ds.getString(0, "super_exec_")).singleResult();
	}

	/**
	 * 执行流程实例上各活动任务配置的ATO；返回是否存在没有配置ATO的任务（人工任务）。
	 */
	private static boolean runATOInPI(String piid, CurrentUser user) throws AppException {
		TaskService taskSer = ProcessEngineAPI.getProcessEngine().getTaskService();
		// Only active tasks are read, so suspended ones are skipped.
		List<Task> tasks = taskSer.createTaskQuery().processInstanceId(piid).active().list();
		List<String> done = new ArrayList<String>();
		boolean hasUserTask = false;
		for (Task task : tasks) {
			TDBean tdBean = TDBean.createTDBean(task.getTaskDefinitionKey());
			String atoFullName = tdBean.getAtoFullName();
			// A task without an ATO marks the instance as needing a person, but the loop goes on
			// so the ATOs of the remaining tasks still run.
			if (atoFullName == null || "".equals(atoFullName.trim())) {
				hasUserTask = true;
				continue;
			}
			// The done list skips a task id already handled in this pass.
			if (done.contains(task.getId())) {
				continue;
			}
			done.add(task.getId());
			ATO ato;
			try {
				// The ATO class is loaded by its configured full name and needs an accessible
				// no-argument constructor; a loading failure becomes an AppException.
				ato = (ATO) Class.forName(atoFullName.trim()).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new AppException(e);
			}
			ato.doATMethod(task.getId(), user);
		}
		return hasUserTask;
	}
}
