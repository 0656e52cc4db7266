/*
 * Supports pushing a claimed task to another candidate user. queryCandidateUserByTid first finds
 * the task's execution id and exclusive duty position through task_point and dutyposition_task. It
 * then lists candidates assigned directly or through group membership, filtered by a ryid pattern,
 * and leaves out the current user and anyone recorded in ei_dp_user for that execution and duty
 * position. rwts checks that the target user is active and that the current user still holds the
 * task's claim. It then releases the claim, claims the task for the target and logs the claim.
 * Every query runs on the same inherited sql object, so statements are built and executed one
 * after another.
 */
package com.solvovex.apps.process.component.taskdealer.rwts;

import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

/**
 * 任务推送 BPO
 */
public class RwtsBPO extends BPO {
    /**
     * One WorkflowAPI instance serves both the user check and the unclaim/claim calls in rwts.
     */
    WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

    /**
     * 通过tid查询当前任务的候选人员（排除当前用户及专岗内人员，按入参ryid模糊匹配）
     * args: tid、ryid（非必传）
     *
     * @return DataObject
     * ryds: ryid、ryname
     * @throws AppException
     */
    public DataObject queryCandidateUserByTid(DataObject para) throws AppException {
        String tid = para.getString("tid");
        // ryid is optional and defaults to an empty string.
        String ryid = para.getString("ryid", "");

        if (tid == null || "".equals(tid)) {
            throw new AppException("调用RwtsBPO.queryCandidateUserByTid出错：入参tid为空。");
        }

        // An empty filter becomes "%", which matches everyone. A value such as "zh" becomes "%zh%"
        // and matches any id or name containing it.
        if (ryid == null || "".equals(ryid)) {
            ryid = "%";
        } else {
            ryid = "%" + ryid + "%";
        }

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select distinct a.execution_id_,b.exclusivedp ");
        sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task     a, ");
        sqlBF.append("       bpzone.task_point        b, ");
        sqlBF.append("       bpzone.dutyposition_task c ");
        sqlBF.append(" where a.task_def_key_ = b.task_def_key_ ");
        sqlBF.append("   and b.dptdid = c.dptdid ");
        // The inner joins only return tasks whose definition key has a task point with a
        // duty-position record.
        sqlBF.append("   and a.id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore exdpvds = sql

                .executeQuery();

        if (exdpvds == null || exdpvds.rowCount() == 0) {
            throw new AppException("调用RwtsBPO.queryCandidateUserByTid出错：查询不到当前tid对应的任务信息。");
        }

        // Only the first row's execution id and exclusive duty position are used, even if the
        // distinct query returns several.
        String eid = exdpvds.getString(0, "execution_id_");
        String exclusivedp = exdpvds.getString(0, "exclusivedp");
        // The current user's id is bound below so they never appear as their own push target.
        String userid = getUser().getUserid();

        sqlBF.setLength(0);
        // The first branch takes users linked directly as candidates. The second expands candidate
        // groups into their members. UNION removes users found by both.
        sqlBF.append("select distinct a.user_id_ ryid, b.last_ ryname ");
        sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a, ");
        sqlBF.append("       " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b ");
        sqlBF.append(" WHERE a.user_id_ = b.id_ ");
        sqlBF.append("   AND a.task_id_ = ? ");
        sqlBF.append("   AND a.type_ = 'candidate' ");
        sqlBF.append("   AND (a.user_id_ LIKE ? OR b.last_ LIKE ?) ");
        sqlBF.append("   AND a.user_id_ <> ? ");
        sqlBF.append("   AND NOT EXISTS (select 1 ");
        sqlBF.append("          from bpzone.ei_dp_user t ");
        sqlBF.append("         where a.user_id_ = t.userid ");
        sqlBF.append("           and t.eid = ? ");
        sqlBF.append("           and t.dptdid = ?) ");
        sqlBF.append("UNION ");
        sqlBF.append("SELECT distinct e.id_ ryid, e.last_ ryname ");
        sqlBF.append("  FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink c, ");
        sqlBF.append("       " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership   d, ");
        sqlBF.append("       " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user         e ");
        sqlBF.append(" WHERE c.group_id_ = d.group_id_ ");
        sqlBF.append("   AND d.user_id_ = e.id_ ");
        sqlBF.append("   AND c.task_id_ = ? ");
        sqlBF.append("   AND c.type_ = 'candidate' ");
        sqlBF.append("   AND (e.id_ LIKE ? OR e.last_ LIKE ?) ");
        sqlBF.append("   AND e.id_ <> ? ");
        sqlBF.append("   AND NOT EXISTS (select 1 ");
        sqlBF.append("          from bpzone.ei_dp_user t ");
        sqlBF.append("         where e.id_ = t.userid ");
        sqlBF.append("           and t.eid = ? ");
        sqlBF.append("           and t.dptdid = ?) ");
        sql.setSql(sqlBF.toString());
        // Parameters 1 to 6 fill the first branch and 7 to 12 repeat the same values in the same
        // order for the second. Both placeholder lists must stay aligned.
        sql.setString(1, tid);
        sql.setString(2, ryid);
        sql.setString(3, ryid);
        sql.setString(4, userid);
        sql.setString(5, eid);
        sql.setString(6, exclusivedp);
        sql.setString(7, tid);
        sql.setString(8, ryid);
        sql.setString(9, ryid);
        sql.setString(10, userid);
        sql.setString(11, eid);
        sql.setString(12, exclusivedp);
        DataStore ryDS = sql.executeQuery();

        DataObject result = new DataObject();
        result.put("ryds", ryDS);

        return result;
    }

    /**
     * 任务推送
     * args: tid、ryid
     *
     * @throws AppException
     * @throws BusinessException
     */
    public DataObject rwts(DataObject para) throws AppException, BusinessException {
        String tid = para.getString("tid");
        String ryid = para.getString("ryid");

        if (tid == null || "".equals(tid)) {
            throw new AppException("调用RwtsBPO.rwts出错：入参tid为空。");
        }

        if (ryid == null || "".equals(ryid)) {
            throw new AppException("调用RwtsBPO.rwts出错：入参ryid为空。");
        }

        // A target that isActivitiUser rejects is reported through bizException before any claim
        // is touched.
        if (!wfAPI.isActivitiUser(ryid)) {
            bizException("调用RwtsBPO.rwts出错：ryid为[" + ryid + "]的用户已失效，请刷新页面重新选择任务的推送人。");
        }

        //查询占用信息
        StringBuffer sqlBF = new StringBuffer();
        // Reads the current assignee to confirm the caller still holds the claim before pushing.
        sqlBF.setLength(0);
        sqlBF.append("select t.assignee_ ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t  ");
        sqlBF.append("where t.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore ti_ds = sql.executeQuery();

        // No runtime task row means the task is gone, which is reported as already handled.
        if (ti_ds == null || ti_ds.rowCount() == 0) {
            throw new BusinessException("任务推送失败：任务[" + tid + "]已经被处理。");
        } else {
            String assignee_ = ti_ds.getString(0, "assignee_");

            if (assignee_ == null || "".equals(assignee_)) {
                throw new BusinessException("任务推送失败：您对任务[" + tid + "]的签领已失效，不能推送任务。");
            } else if (assignee_.equals(getUser().getUserid())) {
                // The claim is released before the task is claimed for ryid, so the new claim
                // starts from an unassigned task.
                wfAPI.unclaimTask(tid);//释放签领占用
                wfAPI.claimTask(tid, ryid);
                RecordDPLog dplog = new RecordDPLog();
                // The log call receives the pushing user's id, not ryid.
                dplog.recordDPFirstClaimInfo(tid, getUser().getUserid());//记录占用日志
            } else {
                sqlBF.setLength(0);
                // The display name joins last_ and first_ with SQL string concatenation. The
                // message shows "name(id)", or the bare assignee id if no user row exists.
                sqlBF.append("select t.last_||t.first_ username  ");
                sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user t  ");
                sqlBF.append("where t.id_=? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, assignee_);
                DataStore user_ds = sql

                        .executeQuery();
                String userinfo = "";

                if (user_ds != null && user_ds.rowCount() > 0) {
                    userinfo = user_ds.getString(0, "username") + "(" + assignee_ + ")";
                } else {
                    userinfo = assignee_;
                }

                throw new BusinessException("任务推送失败：您对任务[" + tid + "]的签领已失效，用户[" + userinfo + "]已签领此任务。");
            }
        }

        // A successful push returns null rather than a result object.
        return null;
    }


}
