/*
 * Adds or removes a user as a candidate on an engine task, identified by tid, through Activiti's
 * TaskService, after rejecting a null or empty argument with AppException. Adding also requires
 * WorkflowAPI.isActivitiUser to accept the user, while removal skips that check. Each instance
 * obtains both collaborators once, when it is constructed.
 */
package com.solvovex.apps.process.component.activiti.identity;

import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.exception.AppException;

import org.activiti.engine.TaskService;

/**
 * tid人员指定功能封装
 */
public class IdentitylinkManage {
    WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
    TaskService taskSer = ProcessEngineAPI.createProcessEngine().getTaskService();

    /**
     * 为tid添加候选人员
     *
     * @param tid    engine的tid
     * @param userid 用户
     * @throws AppException :tid或userid为空;userid在Activiti中未定义
     */
    public void addCandidateUserForTid(String tid, String userid) throws AppException {
        if (tid == null || "".equals(tid)) {
            throw new AppException("调用IdentitylinkManage.addCandidateUserForTid时出错：入参tid为空");
        }
        if (userid == null || "".equals(userid)) {
            throw new AppException("调用IdentitylinkManage.addCandidateUserForTid时出错：入参userid为空");
        }
        // The user is checked before the TaskService call, so an unknown id comes back as
        // AppException naming the user instead of being passed to the engine.
        if (!wfAPI.isActivitiUser(userid)) {
            throw new AppException("调用IdentitylinkManage.addCandidateUserForTid时出错：用户[" + userid + "]在Activiti中未定义");
        }
        taskSer.addCandidateUser(tid, userid);
    }

    /**
     * 为tid删除候选人员
     *
     * @param tid    engine的tid
     * @param userid 用户
     * @throws AppException 输入参数有空值
     */
    public void removeCandidateUserForTid(String tid, String userid) throws AppException {
        if (tid == null || "".equals(tid)) {
            throw new AppException("调用IdentitylinkManage.removeCandidateUserForTid时出错：入参tid为空");
        }
        if (userid == null || "".equals(userid)) {
            throw new AppException("调用IdentitylinkManage.removeCandidateUserForTid时出错：入参userid为空");
        }
        // Removal does not check that the user is defined in Activiti, so any non-empty id is
        // passed straight to the engine.
        taskSer.deleteCandidateUser(tid, userid);
    }
}
