/*
 * Facade that forwards every workflow call to one ProcessEngineInterface fetched in the
 * constructor. The calls cover starting and aborting process instances, claiming and completing
 * tasks, reading and writing variables, diagrams, to-do and history queries, and user and group
 * lookups. No method adds logic of its own: arguments go straight through, and results and
 * exceptions come back unchanged. The exception is the two completeTask overloads, which drop the
 * engine's result and return null. Listeners reach the class through getDefaultWorkflowAPI, which
 * lazily builds one shared instance; code that calls new gets a separate instance that fetches the
 * default engine again.
 */
package com.solvovex.apps.process.engine;

import com.solvovex.apps.process.bean.ActivitiGroupDefine;
import com.solvovex.apps.process.bean.ActivitiUserDefine;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.json.JSONArray;
import org.json.JSONException;

public class WorkflowAPI
{
	/**
	 * Set by the constructor and never reassigned, so the null initializer is always replaced
	 * before any forwarding method can run.
	 */
	private ProcessEngineInterface processEngine=null;
	/**
	 * Shared instance handed out by getDefaultWorkflowAPI; it stays null until the first call to
	 * that method.
	 */
	private static WorkflowAPI workflowAPI=null;
	
	public WorkflowAPI()
	{			
		// Resolved once at construction; every forwarding method below reads this single
		// reference.
		processEngine=ProcessEngineAPI.getDefaultprocessEngineAPI();			
	}
	
	public static WorkflowAPI getDefaultWorkflowAPI()
	{
		// Lazy creation: the first caller builds the instance, and later callers get that same
		// object back.
		if (workflowAPI==null)
		{
			workflowAPI=new WorkflowAPI();
		}
		return workflowAPI;
	}
	
	/**
	 * The returned String is passed back exactly as the engine produces it for the new instance.
	 */
	public  String createPI(String processDefinitionKey ,DataObject variables) throws AppException
	{
		return processEngine.createPI(processDefinitionKey,variables);
	}
	
	public  DataObject completeTask(String tid, JSONArray variables) throws JSONException, AppException
	{
		processEngine.completeTask(tid, variables);
		// Always null whatever the engine did; the caller learns of a failure only through the
		// JSONException or AppException thrown by the call above.
		return null;
	}
	/**
	 * Map-based overload that takes an eid alongside the task id; like the JSON form, it returns
	 * null and reports failure only through AppException.
	 */
	public  DataObject completeTask(String tid, String eid, Map<String, Object> variables) throws AppException
	{
		processEngine.completeTask(tid, eid, variables);
		return null;
	}
	/**
	 * claimTask and forceClaimTask differ only in which engine method they reach; both can throw
	 * BusinessException as well as AppException.
	 */
	public  void claimTask(String tid, String candidateuser) throws AppException, BusinessException
	{
		processEngine.claimTask(tid,candidateuser);
	}
	public void forceClaimTask(String tid, String candidateuser) throws AppException, BusinessException
	{
		processEngine.forceClaimTask(tid,candidateuser);
	}
	/**
	 * unclaimTask and setAssignee declare no checked exceptions, so any failure in the engine
	 * reaches callers as an unchecked exception.
	 */
	public  void unclaimTask(String tid)
	{
		processEngine.unclaimTask(tid);
	}
	public  void setAssignee(String tid, String assigneeid)
	{
		processEngine.setAssignee(tid,assigneeid);
	}
	public  void unDeployProcess(String pdid)
	{
		processEngine.unDeployProcess(pdid);
	}
	public  void setTaskComment(String tid, String piid, String comment)
	{
		processEngine.setTaskComment(tid,piid,comment);		
	}
	public  String getTaskComment(String tid, String piid) throws AppException
	{
		return processEngine.getTaskComment(tid,piid);
	}
	/**
	 * Three lookup families keyed by piid (plain, Run and His), each with a matching contains
	 * check; the wrapper never chooses between them and calls only the engine method of the same
	 * name.
	 */
	public  Object getTEEVarByPiid(String piid, String varName) throws AppException
	{
		return processEngine.getTEEVarByPiid(piid,varName);
	}
	public  Object getRunTEEVarByPiid(String piid, String varName) throws AppException
	{
		return processEngine.getRunTEEVarByPiid(piid,varName);
	}
	public  Object getHisTEEVarByPiid(String piid, String varName) throws AppException
	{
		return processEngine.getHisTEEVarByPiid(piid,varName);
	}
	public  boolean containsTEEVarByPiid(String piid, String varName) throws AppException
	{
		return processEngine.containsTEEVarByPiid(piid,varName);
	}
	public  boolean containsHisTEEVarByPiid(String piid, String varName) throws AppException
	{
		return processEngine.containsHisTEEVarByPiid(piid,varName);
	}
	public  boolean containsRunTEEVarByPiid(String piid, String varName) throws AppException
	{
		return processEngine.containsRunTEEVarByPiid(piid,varName);
	}
	/**
	 * Variable access keyed by eid; the listeners use setEVarByEid and getEVarByEid to hand
	 * _process_calleefruit and _process_calleepdid from one execution to another.
	 */
	public  Object getEVarByEid(String eid, String varName) throws AppException
	{
		return processEngine.getEVarByEid(eid,varName);
	}
	
	public  void setEVarByEid(String eid, String varName, Object varValue) throws AppException
	{
		processEngine.setEVarByEid(eid,varName,varValue);
	}
	public  boolean containsEVarByEid(String eid, String varName) throws AppException
	{
		return processEngine.containsEVarByEid(eid,varName);
	}
	/**
	 * The same read and contains pair as above, keyed by task id instead of eid.
	 */
	public  Object getEVarByTid(String tid, String varName) throws AppException
	{
		return processEngine.getEVarByTid(tid,varName);
	}
	public  boolean containsEVarByTid(String tid, String varName) throws AppException
	{
		return processEngine.containsEVarByTid(tid,varName);
	}
	/**
	 * Bulk counterparts: a whole map goes in here, and getProcessVars returns all variables as one
	 * DataObject.
	 */
	public  void setProcessVars(String piid, Map<String, Object> varMap)
	{
		processEngine.setProcessVars(piid,varMap);		
	}
	public  DataObject getProcessVars(String piid) throws AppException
	{
		return processEngine.getProcessVars(piid);
	}
	public  void removeTEEVarByPiid(String piid, String varName)
	{
		processEngine.removeTEEVarByPiid(piid,varName);		
	}
	public  void putVarsToEi(String eid, Map<String, Object> varMap)
	{
		processEngine.putVarsToEi(eid,varMap);	
	}
	/**
	 * Two diagram entry points: this one starts from a piid, and the next one from a pdid.
	 */
	public  DataObject viewProcessDiagram(String piid) throws AppException
	{
		return processEngine.viewProcessDiagram(piid);
	}

	public DataObject viewProcessDiagramByPdid(String pdid) throws AppException
	{
		return processEngine.viewProcessDiagramByPdid(pdid);
	}


	/**
	 * The overloads with and without userid call different engine methods; the wrapper does no
	 * filtering of its own.
	 */
	public  String getActiveTidByEid(String eid,String userid) throws AppException
	{
		return processEngine.getActiveTidByEid(eid,userid);
	}
	public  String getActiveTidByEid(String eid) throws AppException
	{
		return processEngine.getActiveTidByEid(eid);
	}
	public  List<String> getActiveTidListByPiid(String piid,String userid) throws AppException
	{
		return processEngine.getActiveTidListByPiid(piid,userid);
	}
	public  List<String> getActiveTidListByPiid(String piid) 
	{
		return processEngine.getActiveTidListByPiid(piid);
	}
	/**
	 * getTask returns the engine's runtime Task, and getHisTask returns the HistoricTaskInstance;
	 * both Activiti objects are passed through untouched.
	 */
	public  Task getTask(String tid) throws AppException
	{
		return processEngine.getTask(tid);
	}
	public HistoricTaskInstance getHisTask(String tid)
	{
		return processEngine.getHisTask(tid);
	}
	/**
	 * Both to-do queries take the variables filter as a String and declare JSONException alongside
	 * AppException.
	 */
	public  DataStore getTodoListByAssigneeAndVariable(String assignee, String variables) throws JSONException, AppException
	{
		return processEngine.getTodoListByAssigneeAndVariable(assignee,variables);
	}
	public  DataStore getTodoListByCandidateUserAndVariable(String candidateuser, String variables) throws JSONException, AppException
	{
		return processEngine.getTodoListByCandidateUserAndVariable(candidateuser,variables);
	}
	
	public  DataStore getActivePIAboutBO(String variables) throws AppException, JSONException
	{
		return processEngine.getActivePIAboutBO(variables);
	}
	/**
	 * Two forms of one query: this one returns a DataStore, and the next one returns the engine's
	 * ProcessInstance list.
	 */
	public  DataStore getActivePiidAboutBOAndPD(String pdid, Map<String, Object> varMap) throws AppException
	{
		return processEngine.getActivePiidAboutBOAndPD(pdid,varMap);
	}
	public  List<ProcessInstance> getActivePIAboutBOAndPD(String pdid, Map<String, Object> varMap) throws AppException
	{
		return processEngine.getActivePIAboutBOAndPD(pdid,varMap);
	}
	public  String getHandlerAboutPI(String piid) throws AppException
	{		
		return processEngine.getHandlerAboutPI(piid);
	}
	public  DataStore getTaskHandlerBytid(String tid,String piid) throws AppException
	{
		return processEngine.getTaskHandlerBytid(tid,piid);
	}
	public  DataStore getTaskHandlerBytidForDebug(String tid) throws AppException
	{
		return processEngine.getTaskHandlerBytidForDebug(tid);
	}
	public HistoricProcessInstance getHisPI(String piid)
	{
		return processEngine.getHisPI(piid);
	}
	public ProcessInstance getPI(String piid)
	{
		return processEngine.getPI(piid);
	}
	/**
	 * The batch lookups take a Set, so duplicate ids in the caller's input collapse before they
	 * reach the engine.
	 */
	public List<ProcessInstance> getPIList(Set<String> piidList) 
	{
		 return processEngine.getPIList(piidList);
	}
	public List<HistoricProcessInstance> getHisPIList(Set<String> piidList) 
	{
		 return processEngine.getHisPIList(piidList);
	}
	
	public String getPdidByDeployid(String deployid) throws AppException
	{
		return processEngine.getPdidByDeployid(deployid);
	}
	/**
	 * 查询某个流程实例已完成、未完成的所有任务
	 * @param piid
	 * @return 任务列表
	 * @throws AppException
	 */
	public DataStore getAllTasksByPI(String piid) throws AppException
	{
		return processEngine.getAllTasksByPI(piid);
	}
	/**
	 * 获取用户信息
	 * @param userid
	 * @return ActivitiUserDefine
	 */
	public ActivitiUserDefine getActivitiUser(String userid)throws AppException{
		return processEngine.getActivitiUser(userid);
	}
	/**
	 * 获取用户的所在的工作组
	 * @param userid
	 * @return List<ActivitiGroupDefine>
	 */
	public List<ActivitiGroupDefine> getActivitiGroupListByUser(String userid)throws AppException{
		return processEngine.getActivitiGroupListByUser(userid);
	}
	/**
	 * 获取工作组信息
	 * @param groupid
	 * @return 
	 */
	public ActivitiGroupDefine getActivitiGroup(String groupid)throws AppException{
		return processEngine.getActivitiGroup(groupid);
	}
	/**
	 * 判断id是否是用户
	 * @param id
	 * @return
	 */
	public boolean isActivitiUser(String id) {
		return processEngine.isActivitiUser(id);
	}
	/**
	 * id是否是工作组
	 * @param id
	 * @return
	 */
	public boolean isActivitiGroup(String id) {
		return processEngine.isActivitiGroup(id);
	}
	/**
	 * 判断用户是否在工作组中
	 * @param userid
	 * @param groupid
	 * @return
	 */
	public boolean isInNamedActivitiGroup(String userid, String groupid) {
		return processEngine.isInNamedActivitiGroup(userid, groupid);
	}
	public boolean isHaveAuthDoTask(String userid,String tid) throws AppException
	{
		return processEngine.isHaveAuthDoTask(userid,tid);
	}
	/**
	 * 按经办人查询活动的流程实例
	 * @param handler
	 * @return
	 * @throws AppException
	 */
	public DataStore getActivePIAboutHandler(String handler) throws AppException
	{
		return processEngine.getActivePIAboutHandler(handler);
	}
	public DataStore getFinishedTaskAboutHandler(String handler) throws AppException
	{
		return processEngine.getFinishedTaskAboutHandler(handler);
	}
	/**
	 * 判断一个流程实例是否只有一个执行对象
	 * @param piid
	 * @return
	 */
	public boolean uniqueExecutionInPI(String piid) 
	{
		return processEngine.uniqueExecutionInPI(piid);
	}
	/**
	 * Unlike getEVarByEid, the historic lookup needs the piid together with the eid.
	 */
	public Object getHisEVarByEid(String eid, String piid,String varName) throws AppException
	{
		return processEngine.getHisEVarByEid(eid, piid, varName);
	}
	/**
	 * 主动放弃当前流程实例
	 * @param piid 流程实例id
	 * @param deleteReason 原因
	 * @throws AppException 
	*/
	public void abortPI(String piid, String deleteReason) throws AppException {
		processEngine.abortPI(piid, deleteReason);
		return;
	}
}
