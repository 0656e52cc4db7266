/*
 * Gathers user and role ids for dynamic assignment, checking each id against the workflow engine
 * through WorkflowAPI before appending it. CMISeedSet.addSeedWithCandidateSet reads both lists and
 * stores them on a seed.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.exception.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于存储动态指定处理人/角色的Bean类。
 */
public class DynamicCandidateSet {
    
    /**
     * Each instance fetches the default WorkflowAPI when it is constructed.
     */
    WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

    private List<String> candidateUserList = new ArrayList<String>();
    private List<String> candidateRoleList = new ArrayList<String>();

    /**
     * 添加动态有权处理人
     * @param userid String 用户编码
     * @throws AppException 如果用户不存在抛出异常
     */
    public void addCandidateUser(String userid) throws AppException {
        // An unknown user throws and leaves the list unchanged. Repeated ids are not filtered, so
        // adding "u1" twice stores it twice.
        if (!wfAPI.isActivitiUser(userid)) {
            throw new AppException("添加动态有权处理人时出错：userid为[" + userid + "]的用户在Activiti中不存在，请在ODS中配置，并进行同步。");
        }
        this.candidateUserList.add(userid);
    }

    /**
     * 添加动态有权角色
     * @param roleid String 角色编码
     * @throws AppException 如果角色不存在抛出异常
     */
    public void addCandidateRole(String roleid) throws AppException {
        // Same check for roles, against the engine's groups.
        if (!wfAPI.isActivitiGroup(roleid)) {
            throw new AppException("添加动态有权处理人时出错：roleid为[" + roleid + "]的角色在Activiti中不存在，请在ODS中配置，并进行同步。");
        }
        this.candidateRoleList.add(roleid);
    }

    /**
     * 获取动态有权处理人列表
     * @return List<String>
     */
    public List<String> getCandidateUserList() {
        // Returns the internal list, so changes made through it change this set.
        return candidateUserList;
    }

    /**
     * 获取动态有权角色列表
     * @return List<String>
     */
    public List<String> getCandidateRoleList() {
        return candidateRoleList;
    }

}
