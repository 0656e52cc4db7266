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

/**
 * Process operations on the Activiti engine. Ids are plain strings: tid for a task, piid for a
 * process instance and pdid for a process definition, as the method comments use them.
 */
public interface ProcessEngineInterface {

    /**
     * 用于启动流程实例
     *
     * @param pdid
     * @param variables 变量map 必须包含BOName
     * @return 流程id
     * @throws com.solvovex.framework.exception.AppException
     */
    public String createPI(String pdid, DataObject variables) throws AppException;

    /**
     * 集团环境使用本方法完成任务
     *
     * @param tid
     * @param variables 格式如下：</br>
     * jsonArray表示 如果角色是业务拥有者,则需要传递该变量,
     * 如果角色是待办拥有者,则null
     * [{"name":"proc","type":"string","value":"1"},
     * {"name":"var","type":"object","value":{"temp":"s"}},
     * {"name":"proc","type":"date","value":"2015-10-12 11:11:11"}]
     * @throws org.json.JSONException 如果variables参数格式错误
     * @throws com.solvovex.framework.exception.AppException 如果设置局部变量失败
     */
    public void completeTask(String tid, JSONArray variables) throws JSONException, AppException;

    /**
     * 完成活动代办
     *
     * @param tid task id
     * @param userId 任务认领用户
     * @param var 扩展变量map
     */
    public void completeTask(String tid, String userId, Map<String, Object> var) throws AppException;

    /**
     * 代领任务
     *
     * @param tid
     * @throws com.solvovex.framework.exception.BusinessException 业务异常
     */
    public void claimTask(String tid, String userId) throws AppException, BusinessException;

    /**
     * 强制代领任务,用于任务认领用户已经显式指定的情况
     *
     * @param tid
     * @throws com.solvovex.framework.exception.BusinessException
     */
    public void forceClaimTask(String tid, String userId) throws AppException, BusinessException;

    /**
     * 退领任务
     *
     * @param tid
     */
    public void unclaimTask(String tid);

    /**
     * 指定任务认领用户
     *
     * @param tid 任务id
     * @param userId 任务认领用户id
     */
    public void setAssignee(String tid, String userId);

    /**
     * 删除流程定义及其相关实例
     * 一旦删除，不可修复，请谨慎使用
     *
     * @param deployid
     */
    public void unDeployProcess(String deployid);

    public void abortPI(String piid, String runtether) throws AppException;

    /**
     * 设置代办评论
     * @param comment
     * @param tid
     */
    public void setTaskComment(String comment, String tid,String userId);

    /**
     * 获取代办中最新的评论
     * @param tid
     * @return
     */
    String getTaskComment(String tid, String userId) throws AppException;

    /**
     * A null from any get form does not tell an absent variable from one stored as null. The
     * matching contains form below answers that.
     */
    Object getTEEVarByPiid(String piid, String name) throws AppException;
    Object getRunTEEVarByPiid(String piid, String name) throws AppException;
    Object getHisTEEVarByPiid(String piid, String name) throws AppException;

    /**
     * Each contains form pairs with the get form of the same prefix above and takes the same piid
     * and name.
     */
    boolean containsTEEVarByPiid(String piid, String name) throws AppException;
    boolean containsRunTEEVarByPiid(String piid, String name) throws AppException;
    boolean containsHisTEEVarByPiid(String piid, String name) throws AppException;

    public Object getEVarByEid(String eid, String name) throws AppException;

    /**
     * Variables can be written by eid as well as read, while the tid methods below only read.
     */
    public void setEVarByEid(String eid, String name, Object value) throws AppException;

    public boolean containsEVarByEid(String eid, String name) throws AppException;

    public Object getEVarByTid(String tid, String name) throws AppException;

    public boolean containsEVarByTid(String tid, String name) throws AppException;

    /**
     * Declares no checked exception, unlike getProcessVars, which reads the variables of the same
     * piid.
     */
    public void setProcessVars(String piid, Map<String, Object> variables);

    public DataObject getProcessVars(String piid) throws AppException;

    public void removeTEEVarByPiid(String piid, String name);

    public void putVarsToEi(String eid, Map<String, Object> variables);

    /**
     * Takes the piid as well as the eid, unlike the other eid lookups.
     */
    public Object getHisEVarByEid(final String eid, final String piid, final String name) throws AppException;

    public DataObject viewProcessDiagram(String pdid) throws AppException;

    public DataObject viewProcessDiagramByPdid(String pdid) throws AppException;

    /**
     * 获取正在使用指定名称变量的活跃任务的 任务ID
     *
     * @param name
     * @param piid
     * @return
     */
    public String getActiveTidByEid(String name, String piid) throws AppException;
    /**
     * This overload is keyed by a single id. The two-argument form above searches by variable name
     * within a piid.
     */
    public String getActiveTidByEid(String curEid) throws AppException;

    public List<String> getActiveTidListByPiid(String name, String piid) throws AppException;
    /**
     * Declares no checked exception, unlike the name-filtered overload above.
     */
    public List<String> getActiveTidListByPiid(String piid);

    public Task getTask(String tid) throws AppException;

    public HistoricTaskInstance getHisTask(String tid);

    public DataStore getTodoListByAssigneeAndVariable(String variableName, String userId) throws JSONException, AppException;

    public DataStore getTodoListByCandidateUserAndVariable(String variableName, String userId) throws JSONException, AppException;

    public DataStore getActivePIAboutBO(String BOId) throws AppException, JSONException;

    /**
     * 根据流程定义和特定的变量值查找活动的piid，变量之间取 and 关系
     *
     * @param pdid 流程定义id
     * @param vars 变量名和变量值的map
     * @return 活动的实例id集合
     */
    public DataStore getActivePiidAboutBOAndPD(String pdid, Map<String, Object> vars) throws AppException;

    /**
     * 根据流程定义和特定的变量值查找活动的流程实例，变量之间取 and 关系
     *
     * @param pdid 流程定义id
     * @param vars 变量名和变量值的map
     * @return 活动的实例集合
     */
    public List<ProcessInstance> getActivePIAboutBOAndPD(String pdid, Map<String, Object> vars) throws AppException;

    /**
     * 根据流程实例id获得当前任务的处理人
     *
     * @param piid
     * @return
     */
    public String getHandlerAboutPI(String piid) throws AppException;

    /**
     * This is the per-user lookup. The ForDebug variant below drops userId and serves
     * administrator work.
     */
    public DataStore getTaskHandlerBytid(String tid, String userId) throws AppException;

    /**
     * 查看任务当前的处理人，任务指派给具体人，返回具体人，任务指派为组任务则返回所有组成员
     *
     * @param tid
     * @return 主要用于管理员工作
     */
    public DataStore getTaskHandlerBytidForDebug(String tid) throws AppException;

    public HistoricProcessInstance getHisPI(String piid);

    public ProcessInstance getPI(String piid);

    /**
     * Both list lookups take ids as a Set, so the same piid cannot be passed twice.
     */
    public List<ProcessInstance> getPIList(Set<String> piidSet);

    public List<HistoricProcessInstance> getHisPIList(Set<String> piidSet);

    public String getPdidByDeployid(String deployid) throws AppException;

    /**
     * 根据piid获取所有的task
     * @param piid
     * @return
     * @throws AppException
     */
    public DataStore getAllTasksByPI(String piid) throws AppException;

    /**
     * 根据用户Id 获取用户
     *
     * @param userId 用户唯一标识
     * @return ActivitiUserDefine or null
     */
    public ActivitiUserDefine getActivitiUser(String userId) throws AppException;

    public List<ActivitiGroupDefine> getActivitiGroupListByUser(String userId) throws AppException;

    /**
     * 根据组id 获取组
     *
     * @param groupId 组id
     * @return group or null
     */
    public ActivitiGroupDefine getActivitiGroup(String groupId) throws AppException;
    /**
     * 判断一个用户id 是否是 activiti 引擎中的用户
     * @param userId 用户id
     * @return true:是
     */
    public boolean isActivitiUser(String userId);

    /**
     * 判断一个组 id 是否是 activiti 引擎中的组
     * @param groupId 组id
     * @return true:是
     */
    public boolean isActivitiGroup(String groupId);

    /**
     * 判断用户是否在activiti中配置的用户或者组范围内，
     * @param userId 用户id
     * @param groupId 组id（加上“sysadmin” system admin）
     * @return true，在组和用户范围内
     */
    public boolean isInNamedActivitiGroup(String userId, String groupId);

    /**
     * 判断用户是否拥有关联行权限
     * @param userId 用户id
     * @param tid 任务id
     * @return true 拥有权限
     */
    public boolean isHaveAuthDoTask(String userId, String tid) throws AppException;

    public DataStore getActivePIAboutHandler(String userId) throws AppException;

    public DataStore getFinishedTaskAboutHandler(String userId) throws AppException;

    public boolean uniqueExecutionInPI(String piid);
}
