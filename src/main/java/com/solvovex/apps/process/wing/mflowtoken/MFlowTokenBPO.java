/*
 * Works out, for a mobile client, where a user should go after acting on a workflow task. The
 * result is one of three things: a tid to open next, a worklist of tasks to choose from, or a
 * message with a forward URL explaining why nothing opens. getFlowToken is the public entry. It
 * first checks whether the given task still exists. If not, it follows the execution tree held in
 * Activiti's runtime tables and the bpzone ei_addition rows, moving through descendant, ancestor
 * and sibling branches, and finally climbs the parent-process chain to the root instance, where it
 * may start a followed process. The token helpers each return one MFlowTokenBean, and every query
 * runs through the inherited sql object, so each step sets its SQL and parameters right before
 * executing. getWorklist separately turns a JSON worklist string into a DataStore.
 */
package com.solvovex.apps.process.wing.mflowtoken;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.component.followedProcess.FollowedProcessBPO;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机端处理流转令牌
 */
public class MFlowTokenBPO extends BPO {

    /**
     * Set from para's tid on each getFlowToken call and read only by that call's first query;
     * being an instance field, it keeps the last tid between calls on the same object.
     */
    private String pretid = "";

    /**
     * 返回值为令牌对象
     *
     * @param para 参数: piid流程piid，eid执行eid，tid任务tid(优先级：tid>eid>piid)
     * @return 返回值为令牌对象
     * @throws Exception 异常
     */
    public DataObject getFlowToken(DataObject para) throws Exception {
        // tid decides the first branch, eid drives the execution-tree search, and piid drives the
        // parent-process walk and the closing voided/ended check.
        String prepiid = para.getString("piid");
        String preeid = para.getString("eid");
        pretid = para.getString("tid");

        // One buffer is reused for every query in this method; setLength(0) clears it before each
        // new statement so earlier SQL is never appended to.
        StringBuffer sqlBF = new StringBuffer();
        //首先判断当前的tid是否仍存在，存在则根据签领人给出提示
        sqlBF.setLength(0);
        // Looks the tid up among running tasks only; a finished task has no act_ru_task row, so it
        // skips straight to the tree search below.
        sqlBF.append("select t.assignee_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t  ");
        sqlBF.append("WHERE t.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pretid);
        DataStore tmpds = sql.executeQuery();
        //当前的任务存在
        if (tmpds != null && tmpds.rowCount() > 0) {
            MFlowTokenBean ftBean = new MFlowTokenBean();
            String assignee = tmpds.getString(0, "assignee_");
            //任务已经被签领
            if (assignee != null && !"".equals(assignee)) {
                //签领人就是当前用户
                if (assignee.equals(getUser().getUserid())) {
                    ftBean.setMsgText("保持签领，此任务仍由您负责办理。");
                    ftBean.setURL("mflowtoken.do?method=fwStillClaimJSP");
                }
                //签收人是其他人，可能是被授权给他人了，也可能是他人的组任务
                else {
                    // getActivitiUserName throws AppException when the assignee has no act_id_user
                    // row, so that case aborts this method instead of showing a message.
                    ftBean.setMsgText("此任务已调整为由" + getActivitiUserName(assignee) + "负责办理。");
                    ftBean.setURL("mflowtoken.do?method=fwAdjustAssigneeJSP");
                }
            }
            //任务没有被签领
            else {
                //任务已退领，所有有权人均可办理
                ftBean.setMsgText("您已退领任务，此任务可以由所有有权人办理。");
                // A null or empty assignee_ means the task is back in the shared pool; this branch
                // adds no detail list of who may take it.
                ftBean.setURL("mflowtoken.do?method=fwGiveupClaimJSP");
            }
            return ftBean.getTokenDo();
        }

        //tid不存在，
        //从当前的eid开始，找到最顶级的已经做过AT操作的祖先eid
        String atPassedHighestAncestorEid = ProcessUtil.doAT(preeid, getUser());
        MFlowTokenBean ftBean = null;
        //判断eid在ei_addition中是否存在
        sqlBF.setLength(0);
        // Only the presence of a row matters here; rootpiid is not read. A row sends the search
        // through the execution tree, and no row sends it up to the process level.
        sqlBF.append("select t.rootpiid from bpzone.ei_addition t where t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, preeid);
        tmpds = sql.executeQuery();
        //eid在ei_addition中存在
        if (tmpds != null && tmpds.rowCount() > 0) {
            ftBean = getFlowTokenFaceEi(atPassedHighestAncestorEid);
            //如果当前的令牌中，还没有任务待办
            if ("".equals(ftBean.getTidToOpen()) && ftBean.getWorklistCount() == 0) {
                //继续寻找其他分支上的待办任务，加入到worklist中，供选择
                addCosetWLToToken(preeid, ftBean);
                //如果其他的分支上还有待办任务
                if (ftBean.getWorklistCount() > 0) {
                    // Reached only when the face search found neither a tid to open nor a
                    // worklist, and the sibling search then added items; for example, 3 sibling
                    // tasks put the count 3 into the message and the user picks from the worklist.
                    ftBean.setMsgText("本业务分支已处理完成。您在本业务中，另有" + ftBean.getWorklistCount() + "个业务分支待办。");
                    ftBean.setURL("mflowtoken.do?method=fwOtherExecutionTodoJSP");
                }
                //对于所有的当前业务的分支，都办理完了，就提示已经完成了
                else {
                    //还没有提示信息时，由此做最后的设置
                    if (ftBean.getMsgText() == null || "".equals(ftBean.getMsgText())) {
                        // A message set earlier by the face search, such as a wait or hand-over
                        // notice, is kept; only a bean with no text gets the generic branch-done
                        // message.
                        ftBean.setMsgText("本业务分支已处理完成。");
                        ftBean.setURL("mflowtoken.do?method=fwCurrentExecutionDoneJSP");
                    }
                }
            }
        }
        //否则，那就回到业务级别，去寻找rootpiid下面是否有待处理的任何任务
        else {
            // Walks up the super_process_instance_id_ chain in act_hi_procinst. For piid C whose
            // parent is B, whose parent is A with no parent, the loop sets rootPiid to B, then A,
            // and stops on A's empty parent. A piid with no history row stops the walk at once and
            // stays its own root.
            String rootPiid = prepiid;
            while (true) {
                sqlBF.setLength(0);
                sqlBF.append("select t.super_process_instance_id_ parentpiid  ");
                sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t  ");
                sqlBF.append("where t.proc_inst_id_=?  ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, rootPiid);
                DataStore tmpDS = sql.executeQuery();
                if (tmpDS == null || tmpDS.rowCount() == 0) {
                    break;
                } else {
                    String parentpiid = tmpDS.getString(0, "parentpiid");
                    //如果没有父流程实例，就说明找到了最上级的流程实例
                    if (parentpiid == null || "".equals(parentpiid)) {
                        break;
                    } else {
                        rootPiid = parentpiid;
                    }
                }
            }
            //如果业务配置了外挂流程，就新建外挂流程
            String fppiid = createFollowedProcess(rootPiid);
            //说明创建了外挂流程，就返回这个外挂流程
            if (fppiid != null && !"".equals(fppiid)) {
                // The new piid is passed in as an execution id, so the token describes whatever
                // the created process now offers the user.
                ftBean = getFlowTokenFaceEi(fppiid);
            }
            //否则就是业务真的已经完成了
            else {
                //从流程历史附加信息中判断业务是作废还是结束
                sqlBF.setLength(0);
                // Looks up zfbz by prepiid, the piid given in para, not by rootPiid. A missing row
                // or any zfbz other than "1" is reported as ended; only "1" is reported as voided.
                sqlBF.append("select zfbz ");
                sqlBF.append("from bpzone.pi_hi_addition t  ");
                sqlBF.append("where t.piid = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, prepiid);
                tmpds = sql.executeQuery();
                ftBean = new MFlowTokenBean();
                if (tmpds == null || tmpds.rowCount() == 0) {
                    ftBean.setMsgText("业务已结束。");
                } else {
                    String zfbz = tmpds.getString(0, "zfbz");
                    if (zfbz != null && "1".equals(zfbz)) {
                        ftBean.setMsgText("业务已作废。");
                    } else {
                        ftBean.setMsgText("业务已结束。");
                    }
                }
            }

        }
        // ftBean is non-null on every path, because each branch above either assigns it from a
        // helper or constructs a new bean.
        return ftBean.getTokenDo();
    }

    /**
     * 根据eid来获取tokenbean
     *
     * @param eid 执行流eid
     * @return tokenbean对象
     * @throws Exception 异常
     */
    private MFlowTokenBean getFlowTokenFaceEi(String eid) throws Exception {
        // Checks run in a fixed order, each reached only if the earlier found nothing: an open
        // task on this very execution, a wait point on it, its descendants while it still runs,
        // then its ancestors if its root execution still runs. Otherwise the business is reported
        // ended.
        StringBuffer sqlBF = new StringBuffer();

        //首先看这个eid有没有活动任务
        sqlBF.setLength(0);
        // Only row 0's tid is passed on to getTokenFaceTi.
        sqlBF.append("select t.id_ tid from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t ");
        sqlBF.append("WHERE t.execution_id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore tidDS = sql.executeQuery();
        //如果eid就是一个活动任务节点
        if (tidDS != null && tidDS.rowCount() > 0) {
            //就获取这个任务的跳转结果
            return getTokenFaceTi(tidDS.getString(0, "tid"));
        }
        //如果当前没有任务，可能这个eid处于等待接收活动状态，就应该给出提示，需要继续等待哪些执行流
        sqlBF.setLength(0);
        // The join on act_id_ = task_def_key_ with task_type '1' finds whether this execution
        // currently sits at such a task_point; that point's tdlabel names what the business waits
        // for.
        sqlBF.append("select b.id_, a.tdlabel  ");
        sqlBF.append("from bpzone.task_point a,  ");
        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution b  ");
        sqlBF.append("where a.task_def_key_=b.act_id_    ");
        sqlBF.append("      and a.task_type='1'  ");
        sqlBF.append("     and b.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore rtDS = sql.executeQuery();
        if (rtDS != null && rtDS.rowCount() > 0) {
            MFlowTokenBean ftBean = new MFlowTokenBean();
            ftBean.setMsgText("本岗工作完成，业务等候【" + rtDS.getString(0, "tdlabel") + "】。");
            ftBean.setURL("mflowtoken.do?method=fwWaitRTJSP");
            return ftBean;
        }
        //如果当前执行流还在，就在其下级寻找任务
        sqlBF.setLength(0);
        // The execution row still existing means it has not ended, so any further work lies below
        // it in the tree.
        sqlBF.append("select id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t  ");
        sqlBF.append("WHERE t.id_=?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore eiDS = sql.executeQuery();
        if (eiDS != null && eiDS.rowCount() > 0) {
            return getTokenFaceEiWithDescendant(eid);
        }
        //如果执行流已经走完，则在其祖先的eid下面寻找新的任务
        sqlBF.setLength(0);
        // An ended execution is searched upward only if its ei_addition row exists and the
        // execution whose id_ equals that rootpiid is still running. A missing row or an ended
        // root falls through to the ended message.
        sqlBF.append("SELECT t.rootpiid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore eiRootDS = sql.executeQuery();
        if (eiRootDS != null && eiRootDS.rowCount() > 0) {
            //判断rootpiid对应的执行流是否还在
            sqlBF.setLength(0);
            sqlBF.append("select id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t  ");
            sqlBF.append("WHERE t.id_=?  ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, eiRootDS.getString(0, "rootpiid"));
            DataStore rootPiidDS = sql.executeQuery();
            if (rootPiidDS != null && rootPiidDS.rowCount() > 0) {
                return getTokenFaceEiWithAncestor(eid);
            }
        }
        //如果rootpiid是完成，作废，结束的任务，就不再寻找
        MFlowTokenBean ftBean = new MFlowTokenBean();
        ftBean.setMsgText("业务已结束。");
        return ftBean;
    }

    /**
     * 根据tid来获取tokenbean
     *
     * @param tid 任务tid
     * @return tokenbean对象
     * @throws AppException 异常
     */
    private MFlowTokenBean getTokenFaceTi(String tid) throws AppException {
        // Returns one of three outcomes. tidToOpen is set when the user may act on the task and it
        // has a mobile URL. A not-supported message is set when it lacks one. Otherwise a message
        // is set, plus, for unclaimed tasks the user cannot take, a detail list of who may.
        MFlowTokenBean ftBean = new MFlowTokenBean();
        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        sqlBF.append("select t.assignee_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t  ");
        sqlBF.append("WHERE t.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore tmpds = sql.executeQuery();
        // The tid comes from a query made just before, so a missing row means the task closed in
        // between; this is raised as AppException rather than turned into a message.
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceTi】，寻找新tid时出现异常，参数【tid=" + tid + "】。");
        }

        String assignee = tmpds.getString(0, "assignee_");
        //任务已经被签领
        if (assignee != null && !"".equals(assignee)) {
            //签收人是当前用户自己
            if (assignee.equals(getUser().getUserid())) {
                //判断这个任务是否支持手机端办理，不支持的不能够打开
                if (supportMobile(tid)) {
                    // A task claimed by the current user opens without the candidate check, since
                    // the claim already settles who handles it.
                    ftBean.setTidToOpen(tid);
                } else {
                    ftBean.setURL("mflowtoken.do?method=fwNotSupportMobileJSP");
                    ftBean.setMsgText("不支持在手机端办理，请在计算机端继续办理这笔业务。");
                }
                return ftBean;
            }
            //签收人是其他人
            else {
                ftBean.setMsgText(getActivitiUserName(assignee) + "已签领了任务。");
                ftBean.setURL("mflowtoken.do?method=fwSomeoneHasClaimJSP");
                return ftBean;
            }
        }
        //以下任务没有被签领
        else {
            //如果当前用户是候选人或者拥有权限的用户，那么可以打开
            if (isCandidateUserForTi(tid)) {
                //判断这个任务是否支持手机端办理，不支持的不能够打开
                if (supportMobile(tid)) {
                    ftBean.setTidToOpen(tid);
                } else {
                    ftBean.setURL("mflowtoken.do?method=fwNotSupportMobileJSP");
                    ftBean.setMsgText("不支持在手机端办理，请在计算机端继续办理这笔业务。");
                }
                return ftBean;
            }
            //如果当前用户是被独占的用户
            else if (isExclusiveUserOfTi(tid)) {
                // isCandidateUserForTi already rejects a user equal to exclusiveuser, so such a
                // user falls through to this branch and is told the AB-role avoidance applies.
                // Every other non-candidate gets the plain hand-over message below.
                ftBean.setMsgText("本岗工作完成，转给岗位【" + getDPLabel(tid) + "】继续处理，此岗AB角回避。");
                ftBean.setURL("mflowtoken.do?method=fwAvoidABJSP");
            }
            //其他情况是转给了其他岗位
            else {
                ftBean.setMsgText("本岗工作完成，转给岗位【" + getDPLabel(tid) + "】继续处理。");
                ftBean.setURL("mflowtoken.do?method=fwGivenToOtherDPSJSP");
            }
            //显示这个任务的具体的当前授权给哪些人
            sqlBF.setLength(0);
            // Both dialect branches build the same two-part query, and the PostgreSQL one wraps
            // names in COALESCE so a null group or user name comes back as empty text. Any other
            // database type throws before a query runs.
            if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
                sqlBF.append("select b.name_ candidatename  ");
                sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a,  ");
                sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group b  ");
                sqlBF.append("where a.group_id_=b.id_   ");
                sqlBF.append("      and a.task_id_=?  ");
                sqlBF.append("      and a.type_='candidate'  ");
                // UNION merges group candidates (by group name) with direct user candidates (by
                // last_ name) and drops duplicate names, so two candidates with the same name show
                // once.
                sqlBF.append("union              ");
                sqlBF.append("select n.last_ candidatename  ");
                sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink m,  ");
                sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user n  ");
                sqlBF.append("where m.user_id_=n.id_  ");
                sqlBF.append("      and m.task_id_=?  ");
                sqlBF.append("      and m.type_='candidate' ");
            } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
                sqlBF.append("select COALESCE(b.name_,'') candidatename  ");
                sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a,  ");
                sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group b  ");
                sqlBF.append("where a.group_id_=b.id_   ");
                sqlBF.append("      and a.task_id_=?  ");
                sqlBF.append("      and a.type_='candidate'  ");
                sqlBF.append("union              ");
                sqlBF.append("select COALESCE(n.last_,'') candidatename  ");
                sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink m,  ");
                sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user n  ");
                sqlBF.append("where m.user_id_=n.id_  ");
                sqlBF.append("      and m.task_id_=?  ");
                sqlBF.append("      and m.type_='candidate' ");
            } else {
                throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
            }

            sql.setSql(sqlBF.toString());
            // The tid is bound twice because each half of the UNION has its own task_id_
            // placeholder.
            sql.setString(1, tid);
            sql.setString(2, tid);
            tmpds = sql.executeQuery();
            if (tmpds != null) {
                //当前任务的授权情况
                ftBean.addMsgDetail("有权办理人：");
                // With zero rows only the heading line is added, so the detail shows the label
                // with no names under it.
                for (int i = 0; i < tmpds.rowCount(); i++) {
                    String candidatename = tmpds.getString(i, "candidatename");
                    ftBean.addMsgDetail("   " + candidatename);
                }
            }
        }

        return ftBean;
    }

    /**
     * 获取ACTIVITI中使用的userid对应的用户名
     *
     * @param activitiUserid activiti中对应的用户id
     * @return 对应id的用户名
     * @throws AppException 异常
     */
    private String getActivitiUserName(String activitiUserid) throws AppException {
        // Builds the display name by joining first_ and last_ with no separator.
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
            sqlBF.append("select t.first_||t.last_ username from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user t  ");
            sqlBF.append("WHERE t.id_=? ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
            // In PostgreSQL, || with a null operand yields null, so each part is wrapped in
            // COALESCE; Oracle's || already treats null as empty text. A user with first_ null and
            // last_ set gets just last_ on both databases.
            sqlBF.append("select COALESCE(t.first_, '') || COALESCE(t.last_,'') username from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user t  ");
            sqlBF.append("WHERE t.id_=? ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1, activitiUserid);
        DataStore tmpds = sql.executeQuery();
        // Callers put the name into user-facing text, so an unknown id stops the whole token build
        // with this AppException.
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new AppException("流程流转时出错：调用【FlowTokenBPO.getActivitiUserName】出错，Activiti中不存在id为【" + activitiUserid + "】的用户信息。");
        }
        return tmpds.getString(0, "username");
    }

    /**
     * 判断当前用户是否是任务的独占用户，也就是AB角状态下的被回避用户
     *
     * @param tid 当前任务的id
     * @return true:表示当前用户是被回避的用户；false：不是被回避的用户
     * @throws AppException 异常
     */
    private boolean isExclusiveUserOfTi(String tid) throws AppException {
        // Reads exclusiveuser from ti_view. No row, a null value or a different user all return
        // false; only an exact match with the current userid returns true.
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("SELECT tia.exclusiveuser  ");
        sqlBF.append(" from bpzone.ti_view tia   ");
        sqlBF.append("WHERE  tia.tid= ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds != null && tmpds.rowCount() != 0) {
            String exclusiveuser = tmpds.getString(0, "exclusiveuser");
            if (exclusiveuser != null && exclusiveuser.equals(getUser().getUserid())) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 判断当前用户是否是任务的候选用户
     *
     * @param tid 当前tid
     * @return 是候选用户返回true，否则false
     * @throws AppException 异常
     */
    private boolean isCandidateUserForTi(String tid) throws AppException {
        // Returns true only when a row passes every filter: the task exists with a ti_addition
        // row, it is unassigned or assigned to this user, the user is not its exclusiveuser, and a
        // candidate identity link names the user directly or one of the user's groups.
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
            sqlBF.append("SELECT A.ID_  ");
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("WHERE  a.id_= ? ");
            sqlBF.append("      AND tia.tid= ?  ");
            sqlBF.append("      and (A.ASSIGNEE_ IS NULL OR A.ASSIGNEE_ ='' OR ASSIGNEE_=?) ");
            // nvl turns a null exclusiveuser into '-' so the comparison yields true; without it a
            // null would make the <> test unknown and drop every task with no exclusive user.
            sqlBF.append("      AND nvl(tia.exclusiveuser,'-') <> ?     ");
            sqlBF.append("      AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("                   WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                    AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                    OR  EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                  FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                 WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                       AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
            sqlBF.append("SELECT A.ID_  ");
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("WHERE  a.id_= ? ");
            sqlBF.append("      AND tia.tid= ?  ");
            sqlBF.append("      and (A.ASSIGNEE_ IS NULL " +
            		" OR A.ASSIGNEE_ ='' OR ASSIGNEE_=?) ");
            sqlBF.append("      AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
            sqlBF.append("      AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("                   WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                    AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                    OR  EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                  FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                 WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                       AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        // Placeholders are bound in text order: 1 and 2 are the tid for the task and for
        // ti_addition. The userid then fills the next four, for the assignee test, the
        // exclusive-user test, the direct candidate link and the group membership check.
        String userid = getUser().getUserid();
        sql.setString(1, tid);
        sql.setString(2, tid);
        sql.setString(3, userid);
        sql.setString(4, userid);
        sql.setString(5, userid);
        sql.setString(6, userid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            //没有找到
            return false;
        }
        // 如果是用户的候选人
        return true;
    }

    /**
     * 获取指定任务的岗位名称
     *
     * @param tid 任务id
     * @return 岗位名称
     * @throws AppException 异常
     */
    private String getDPLabel(String tid) throws AppException {
        // Maps a task to its post: the task's task_def_key_ finds its task_point, whose pdid and
        // dptdid find the dutyposition_task row holding dptdlabel. Only the first row's label is
        // returned.
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select c.dptdlabel   ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a, ");
        sqlBF.append("     bpzone.task_point b, ");
        sqlBF.append("     bpzone.dutyposition_task c ");
        sqlBF.append("WHERE a.id_=? ");
        sqlBF.append("      AND a.task_def_key_=b.task_def_key_ ");
        sqlBF.append("      AND b.pdid=c.pdid ");
        sqlBF.append("      AND b.dptdid=c.dptdid ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new AppException("流程流转时出错：调用【FlowTokenBPO.getDPLabel】出错，没有找到tid为【" + tid + "】的岗位信息。");
        }
        return tmpds.getString(0, "dptdlabel");
    }

    /**
     * 如果当前eid下面有待办工作,则直接显示这个任务，
     * 如果当前eid下面没有待办工作，但有转给其他岗位的任务或等待中的执行流，就给出提示，
     * 否则就返回空令牌
     *
     * @param eid 执行流eid
     * @return 手机令牌模型
     * @throws AppException 异常
     */
    private MFlowTokenBean getTokenFaceEiWithDescendant(String eid) throws AppException {
        // Three checks run in order, and the first with rows wins: tasks under eid the user may
        // act on, then any tasks under eid at all, then wait points under eid. If none match, an
        // empty bean is returned.
        MFlowTokenBean ftBean = new MFlowTokenBean();
        StringBuffer sqlBF = new StringBuffer();

        //首先根据eid获取当前的流程id:rootpiid
        sqlBF.setLength(0);
        sqlBF.append("SELECT t.rootpiid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore eiRootDS = sql.executeQuery();
        // A missing ei_addition row is an error here, unlike in addCosetWLToToken, because
        // rootpiid is needed to limit every query below to one business.
        if (eiRootDS == null || eiRootDS.rowCount() == 0) {
            throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceEiWithDescendant】出错，在" +
                    "bpzone.ei_addition没有找到eid为【" + eid + "】的信息。");
        }
        String rootpiid = eiRootDS.getString(0, "rootpiid");
        //首先在eid下面判断有没有待处理的有权任务
        sqlBF.setLength(0);
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
            sqlBF.append("select a.id_ , a.description_ ");
            sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("where a.id_=tia.tid   ");
            sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
            sqlBF.append("               where  b.eid=a.execution_id_ ");
            sqlBF.append("                      and b.rootpiid=?    ");
            // The dots on both sides make eid match only as a whole element of ancestoreid. With
            // ancestoreid '.10.25.31.', eid 25 matches through '.25.' but eid 2 does not, so only
            // tasks whose execution lists eid as an ancestor are found.
            sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
            // Binding the userid as both the default and the compare value makes a null assignee
            // equal the user, so unassigned tasks and tasks already assigned to this user both
            // pass.
            sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
            sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
            sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
            sqlBF.append("select a.id_ , a.description_ ");
            sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("where a.id_=tia.tid   ");
            sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
            sqlBF.append("               where  b.eid=a.execution_id_ ");
            sqlBF.append("                      and b.rootpiid=?    ");
            sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
            sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?    ");
            sqlBF.append("       AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
            sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        // Binding order: rootpiid, then eid for the ancestor match, then the userid five times,
        // for the two nvl/COALESCE placeholders, the exclusive-user test, the direct candidate
        // link and the group membership check.
        String userid = getUser().getUserid();
        sql.setString(1, rootpiid);
        sql.setString(2, eid);
        sql.setString(3, userid);
        sql.setString(4, userid);
        sql.setString(5, userid);
        sql.setString(6, userid);
        sql.setString(7, userid);
        DataStore tmpds = sql.executeQuery();
        //如果还有待办任务
        if (tmpds != null && tmpds.rowCount() > 0) {
            //将其加入到worklist中
            for (int i = 0; i < tmpds.rowCount(); i++) {
                // Every eligible task goes into the worklist with its description_ as the label.
                ftBean.addWorklistItem(tmpds.getString(i, "id_"), tmpds.getString(i, "description_"));
            }
            //如果只有一个待办，就直接用该任务取代worklist
            ftBean.convertWlToTidWhenSingleWi();
            return ftBean;
        }
        //如果下面没有任何待处理的有权任务，但是有任务的话，就是移交给其他的岗位的任务在等待
        sqlBF.setLength(0);
        // This second query has no user filter, so any remaining task under eid means the work
        // went to posts the user cannot act on.
        sqlBF.append("select a.id_ tid ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a   ");
        sqlBF.append("where exists ( select * from  bpzone.ei_addition b ");
        sqlBF.append("               where  b.eid=a.execution_id_ ");
        sqlBF.append("                      and b.rootpiid=?    ");
        sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, rootpiid);
        sql.setString(2, eid);
        tmpds = sql.executeQuery();
        if (tmpds != null && tmpds.rowCount() > 0) {
            //只有一个任务
            if (tmpds.rowCount() == 1) {
                ftBean.setMsgText("本岗工作完成，转给岗位【" + getDPLabel(tmpds.getString(0, "tid")) + "】继续处理。");
                ftBean.setURL("mflowtoken.do?method=fwGivenToOtherDPJSP");
            }
            //有多个任务
            else {
                // With several tasks the message gives the row count and names only the first
                // row's post; 3 tasks yield the count 3 followed by a single post label.
                ftBean.setMsgText("本岗工作完成，形成" + tmpds.rowCount() + "个任务，转给【" + getDPLabel(tmpds.getString(0, "tid")) + "】等岗位继续处理。");
                ftBean.setURL("mflowtoken.do?method=fwGivenToOtherDPSJSP");
            }
            return ftBean;
        }
        //如果没有任务，但是处于等待状态
        sqlBF.setLength(0);
        // Uses the same rootpiid limit and ancestor match as above, but on act_ru_execution rows
        // sitting at task_type '1' points. One row names its tdlabel; several name the first and
        // use the plural forward URL.
        sqlBF.append("SELECT a.act_id_ task_def_key_, c.tdlabel   ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution a ,   ");
        sqlBF.append("     bpzone.task_point c    ");
        sqlBF.append("where a.act_id_=c.task_def_key_  ");
        sqlBF.append("      and c.task_type='1'  ");
        sqlBF.append("      AND exists ( select * from  bpzone.ei_addition b     ");
        sqlBF.append("               where  b.eid=a.id_    ");
        sqlBF.append("                      and b.rootpiid=?        ");
        sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, rootpiid);
        sql.setString(2, eid);
        tmpds = sql.executeQuery();
        if (tmpds != null && tmpds.rowCount() > 0) {
            if (tmpds.rowCount() == 1) {
                ftBean.setMsgText("本岗工作完成，业务等候【" + tmpds.getString(0, "tdlabel") + "】。");
                ftBean.setURL("mflowtoken.do?method=fwWaitRTJSP");
            } else {
                ftBean.setMsgText("本岗工作完成，业务等候【" + tmpds.getString(0, "tdlabel") + "】等。");
                ftBean.setURL("mflowtoken.do?method=fwWaitRTSJSP");
            }
            return ftBean;
        }
        //如果没有任何任务的移交信息，也没有执行流等待，就说明业务已经结束
        return new MFlowTokenBean();
    }


    //在当前执行流的祖先分支上寻找任务或等待状态
    private MFlowTokenBean getTokenFaceEiWithAncestor(String eid) throws AppException {
        // Looks upward instead of downward: only executions whose eid appears in this eid's
        // ancestoreid are considered.
        StringBuffer sqlBF = new StringBuffer();

        //第一步:找到当前的eid的rootpiid和ancestoreid
        sqlBF.append("SELECT t.rootpiid, t.ancestoreid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore eiRootDS = sql.executeQuery();
        if (eiRootDS == null || eiRootDS.rowCount() == 0) {
            throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceEiWithDescendant】出错，在" +
                    "bpzone.ei_addition没有找到eid为【" + eid + "】的信息。");
        }
        String rootpiid = eiRootDS.getString(0, "rootpiid");
        String ancestoreid = eiRootDS.getString(0, "ancestoreid");
        //判断当前的执行流,根据ancestoreid是否存在符合条件的任务
        sqlBF.setLength(0);
        sqlBF.append("select b.id_ tid ");
        sqlBF.append("from bpzone.ei_addition a, ");
        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task b ");
        sqlBF.append("WHERE rootpiid=?  ");
        sqlBF.append("      AND a.eid=b.execution_id_ ");
        // The LIKE is reversed from the descendant search: the bound ancestoreid is the text and
        // each a.eid forms the pattern. For example, '.10.25.' contains '.10.', so execution 10
        // qualifies.
        sqlBF.append("      AND ? like '%.'||a.eid||'.%' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, rootpiid);
        sql.setString(2, ancestoreid);
        DataStore tmpds = sql.executeQuery();
        //在本执行流的祖先分支上有任务，就直接调用任务方法，获取返回结果
        if (tmpds != null && tmpds.rowCount() > 0) {
            // Only the first matching task is passed on; no ORDER BY is given, so with several
            // ancestor tasks the database decides which row comes first.
            return getTokenFaceTi(tmpds.getString(0, "tid"));
        }
        //如果没有任务，就根据ancestoreid寻找执行流，查看这个祖先分支上是否是任务等待完成
        sqlBF.setLength(0);
        sqlBF.append("SELECT b.act_id_ task_def_key_ ,c.tdlabel  ");
        sqlBF.append("from bpzone.ei_addition a,   ");
        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution b,  ");
        sqlBF.append("     bpzone.task_point c   ");
        sqlBF.append("WHERE rootpiid=?    ");
        sqlBF.append("      AND a.eid=b.id_   ");
        sqlBF.append("      and b.act_id_=c.task_def_key_  ");
        sqlBF.append("      and c.task_type='1'  ");
        sqlBF.append("      AND ? like '%.'||a.eid||'.%' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, rootpiid);
        sql.setString(2, ancestoreid);
        tmpds = sql.executeQuery();
        //在本执行流的祖先分支上有等待中的执行流，就提示业务等候
        if (tmpds != null && tmpds.rowCount() > 0) {
            MFlowTokenBean ftBean = new MFlowTokenBean();
            ftBean.setMsgText("本岗工作完成，业务等候【" + tmpds.getString(0, "tdlabel") + "】。");
            ftBean.setURL("mflowtoken.do?method=fwWaitRTJSP");
            return ftBean;
        }
        // No task and no wait point on any ancestor leaves only the generic post-done message;
        // unlike the descendant search, this path always sets both text and a URL.
        MFlowTokenBean ftBean = new MFlowTokenBean();
        ftBean.setMsgText("本岗工作完成。");
        ftBean.setURL("mflowtoken.do?method=fwCurrentDPDoneJSP");
        return ftBean;
    }

    /**
     * Appends to ftBean the tasks the user may act on in sibling branches of the same rootpiid,
     * meaning branches neither below eid nor on eid's own ancestor chain. It leaves ftBean
     * unchanged when eid has no ei_addition row, when eid is the root execution itself, or when
     * nothing matches, and never removes existing items.
     */
    private void addCosetWLToToken(String eid, MFlowTokenBean ftBean) throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        //首先查找当前本eid的rootpiid和ancestoreid
        sqlBF.setLength(0);
        sqlBF.append("SELECT t.rootpiid,t.ancestoreid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore eiRootDS = sql.executeQuery();
        if (eiRootDS == null || eiRootDS.rowCount() == 0) {
            //没有执行流附加信息，不加入其他分支的待办
            return;
        }
        String rootpiid = eiRootDS.getString(0, "rootpiid");
        String ancestoreid = eiRootDS.getString(0, "ancestoreid");
        //如果本执行流，不是主流程，就开始判断是否有其他的分支
        if (!rootpiid.equals(eid)) {
            //看看其他的分支上，是否还有有权待办的任务
            sqlBF.setLength(0);
            if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
                sqlBF.append("select a.id_ , a.description_ ");
                sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
                sqlBF.append("     bpzone.ti_addition tia   ");
                sqlBF.append("where a.id_=tia.tid   ");
                sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
                sqlBF.append("               where  b.eid=a.execution_id_ ");
                sqlBF.append("                      and b.rootpiid=?    ");
                // The first NOT LIKE drops tasks below eid, since their ancestoreid contains eid.
                // The second drops tasks on eid's ancestors, since eid's ancestoreid contains
                // their execution id. What remains lies in other branches.
                sqlBF.append("                      and  b.ancestoreid not like '%.'||?||'.%'  ");
                sqlBF.append("                      and  ? not like '%.'||a.execution_id_||'.%'  ");
                sqlBF.append("                      ) ");
                sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
                sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
                sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
                sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
                sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
                sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
                sqlBF.append("\t\t                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
                sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
                sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
            } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
                sqlBF.append("select a.id_ , a.description_ ");
                sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
                sqlBF.append("     bpzone.ti_addition tia   ");
                sqlBF.append("where a.id_=tia.tid   ");
                sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
                sqlBF.append("               where  b.eid=a.execution_id_ ");
                sqlBF.append("                      and b.rootpiid=?    ");
                sqlBF.append("                      and  b.ancestoreid not like '%.'||?||'.%'  ");
                sqlBF.append("                      and  ? not like '%.'||a.execution_id_||'.%'  ");
                sqlBF.append("                      ) ");
                sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?    ");
                sqlBF.append("       AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
                sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
                sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
                sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
                sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
                sqlBF.append("\t\t                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
                sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
                sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
            } else {
                throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
            }
            sql.setSql(sqlBF.toString());
            // Binding order: rootpiid, eid, eid's ancestoreid, then the userid five times, for the
            // assignee default and compare, the exclusive-user test, the direct candidate link and
            // the group membership check.
            String userid = getUser().getUserid();
            sql.setString(1, rootpiid);
            sql.setString(2, eid);
            sql.setString(3, ancestoreid);
            sql.setString(4, userid);
            sql.setString(5, userid);
            sql.setString(6, userid);
            sql.setString(7, userid);
            sql.setString(8, userid);
            DataStore tmpds = sql.executeQuery();
            //如果还有待办任务
            if (tmpds != null && tmpds.rowCount() > 0) {
                //将其加入到worklist中
                for (int i = 0; i < tmpds.rowCount(); i++) {
                    // Items are added, not replaced, and no single-item conversion happens here,
                    // so one sibling task still shows as a one-entry worklist.
                    ftBean.addWorklistItem(tmpds.getString(i, "id_"), tmpds.getString(i, "description_"));
                }
                return;
            }
        }
    }

    /**
     * 判断指定的piid是否有外挂流程，有则新建外挂流程并返回其piid，没有则返回null
     *
     * @param piid 流程实例id
     * @return 外挂流程piid
     * @throws Exception 异常
     */
    private String createFollowedProcess(String piid) throws Exception {
        // Calls its collaborators in order: FollowedProcessBPO to ask whether piid has a followed
        // process and then to load it, ProcessBPO's createPIImpl to start it, and ProcessUtil.doAT
        // on the new piid.
        FollowedProcessBPO fbpo = new FollowedProcessBPO();
        DataObject fppara = new DataObject();
        fppara.put("piid", piid);
        //判断是否有关联的外挂流程
        String isfp = fbpo.isHaveFollowedProcess(fppara).getString("flag");
        //如果不挂载，就不创建流程
        if ("0".equals(isfp)) {
            // Only a flag of exactly "0" means none; any other flag, including null, goes on to
            // create the process.
            return null;
        }
        // fpObj is then stored inside itself under inpara, so createPIImpl receives the same data
        // in the input shape it reads.
        DataObject fpObj = fbpo.getFollowedProcess(fppara);
        //createPI的标准输入
        fpObj.put("inpara", fpObj);

        BPO proBPO = newBPO(ProcessBPO.class);
        // doMethod runs createPIImpl under DEFAULT_BIZ with the current user, and the piid of the
        // started instance is read back from the returned DataObject.
        String fppiid = proBPO.doMethod(GlobalNames.DEFAULT_BIZ, "createPIImpl", fpObj, getUser()).getString("piid");
        //对外挂流程进行AT操作
        ProcessUtil.doAT(fppiid, getUser());
        return fppiid;
    }

    public DataObject getWorklist(DataObject para) throws AppException, JSONException {
        String workliststr = para.getString("worklist");
        DataStore worklistds = new DataStore();
        JSONArray jsonArray = new JSONArray(workliststr);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject myjObject = jsonArray.getJSONObject(i);
            String tid = myjObject.getString("tid");
            String label = myjObject.getString("label");
            worklistds.put(i, "tid", tid);
            worklistds.put(i, "todoabstractmodel", label);
        }
        DataObject result = new DataObject();
        result.put("worklistds", worklistds);
        return result;
    }

    /**
     * 判断任务是否配置了移动端办理URL
     *
     * @param tid 任务id
     * @return true:存在，false，不存在
     * @throws AppException 异常
     */
    private boolean supportMobile(String tid) throws AppException {
        // A task counts as mobile-capable when its task_point row, joined by task_def_key_, has a
        // non-null mutc_url; a missing task or task_point row also returns false.
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select 1  ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a , ");
        sqlBF.append("     bpzone.task_point b  ");
        sqlBF.append("where a.task_def_key_=b.task_def_key_  ");
        sqlBF.append("      and a.id_=?  ");
        sqlBF.append("      and b.mutc_url is not null ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore vds = sql.executeQuery();
        if (vds != null && vds.rowCount() != 0) {
            //有记录说明配置了手机端办理地址
            return true;
        }
        return false;
    }

}
