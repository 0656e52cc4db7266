/*
 * Works out where the user's screen should go after they leave a workflow task: back to that task,
 * to another task to open, to a pick-list of tasks, or to a message page. getFlowToken is the
 * entry point. It first checks whether the original task still exists. If not, it either climbs
 * the main process to its root and starts a follow-up process, or, for a branch execution, locates
 * work through getFlowTokenFaceEi, which tries the execution's own task, a wait point, its
 * descendants and then its ancestors, in that order. Queries join the workflow engine's act_*
 * tables with bpzone tables, where ancestoreid is matched as a dot-delimited list of execution
 * ids; each outcome is collected in a WFlowTokenBean and returned through getTokenDo, while
 * getWorklist turns a JSON worklist into rows for a chooser page.
 */
package com.solvovex.muif.process.sewWing.wflowtoken;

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
 * Every method reuses the inherited sql object: each query sets its text, binds placeholders by
 * position and executes before the next one is prepared. Helper calls such as getDPLabel or
 * getActivitiUserName are therefore made only after the earlier result has been read into its own
 * DataStore.
 */
public class WFlowTokenBPO extends BPO
{
    /**
     * Overwritten on each getFlowToken call and read only by that method's first query.
     */
    private String pretid = ""; //调用方传入的tid
    /**
     * 寻找一个新token（新的ti,或新的ei），让页面立刻切换到这新的token关联的用户任务。
     * @param para para数据格式:
     * <BR>piid      流程实例号
     * <BR>eid       执行实例号
     * <BR>tid       任务实例号
     * @return 新token关联的用户任务（ti）信息，数据格式：
     * <BR>tid        找到的任务ID
     * <BR>url        找到的任务对应的URL
     * <BR>msg        告知当前界面找不到ti时给出提示信息,简洁而无废话；否则置空。
     * <BR>msgDetail  告知当前界面找不到ti时给出详细信息；在客户端按行显示；否则可置空。
     * @throws Exception
     */
    public DataObject getFlowToken(DataObject para) throws Exception
    {
        // The three ids describe where the finished session stood: piid feeds the root climb and
        // the voided-flag lookup, eid feeds the branch test, the located execution chain and the
        // sibling worklist.
        String prepiid = para.getString("piid");    //本进程结束时所在(根)流程实例id
        String preeid = para.getString("eid");      //本进程结束时所在执行实例eid
        pretid = para.getString("tid");		        //本进程结束时所在任务实例tid
        //1、如果原任务仍存在，则直接给出该任务的提示，不再执行后续代码
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // Step 1 looks up the original task. If its row is still there, the user only left the
        // task, so the answer concerns its claim state and no other location is searched.
        sqlBF.append("select t.assignee_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t  ");
        sqlBF.append("WHERE t.id_=? ");
        sql.setSql(sqlBF.toString());
        // pretid is bound only here; every later step works from preeid and prepiid.
        sql.setString(1, pretid);//ti                    
        DataStore tmpds = sql.executeQuery();
        if (tmpds != null && tmpds.rowCount() > 0)
        {
            WFlowTokenBean ftBean = new WFlowTokenBean();
            String assignee = tmpds.getString(0, "assignee_");
            // A non-empty assignee splits into kept-by-me versus reassigned; a null and an empty
            // string are both treated as unclaimed.
            if (assignee != null && !("".equals(assignee)))
            { //有拥有者
                // Compared with the logged-in user's id from getUser; a match means the user still
                // holds the claim.
                if (assignee.equals(this.getUser().getUserid()))
                { //由本人终止任务的办理
                    ftBean.setMsgText("保持签领，此任务仍由您负责办理。");
                    ftBean.setURL("wflowtoken.do?method=fwStillClaimJSP");
                } else
                { //由他人调整了任务的负责人
                    // getActivitiUserName throws if the assignee has no user record, which aborts
                    // the whole call instead of showing the raw id.
                    ftBean.setMsgText("此任务已调整为由" + getActivitiUserName(assignee) + "负责办理。");
                    ftBean.setURL("wflowtoken.do?method=fwAdjustAssigneeJSP");
                }
            } else
            {                                                                   //没有拥有者
                // With no assignee the claim was given back, so the message tells the user that
                // any entitled user may now take the task.
                ftBean.setMsgText("您已退领任务，此任务可以由所有有权人办理。");
                ftBean.setURL("wflowtoken.do?method=fwGiveupClaimJSP");
            }
            // Returning here skips the doAT call and every later step.
            return ftBean.getTokenDo();
        }
        //2、如果piid+eid对应于一个分支流程，则将AT推进最高祖先所在的分支流程（若最高祖先分支流程上发现任务，就不必走到主流程了）
        String atPassedHighestAncestorEid = ProcessUtil.doAT(preeid, this.getUser());//atPassedHighestAncestorEid是&上回的分支流程所在根流程中的execution_id
        //3、判断是属于主流程还是分支流程，根据判断结论返回流程定位（包括优化的综合综合定位）。
        WFlowTokenBean ftBean = null;
        sqlBF.setLength(0);
        // A row in ei_addition marks preeid as an execution of a branch flow; with no row it is
        // handled as part of the main flow. The doAT result obtained above is used only in the
        // branch case.
        sqlBF.append("select t.rootpiid from bpzone.ei_addition t where t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, preeid);
        tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() <= 0)
        { //ei属于主流程		
            //3.1 沿父流程向上查找根流程实例
            String rootPiid = prepiid;
            // Climbs super_process_instance_id_ links in the history table until a process has no
            // history row or an empty parent. Example: P3 → P2 → P1 with P1's parent empty gives
            // rootPiid P1; if prepiid itself has no row, rootPiid stays prepiid.
            while (true)
            {
                sqlBF.setLength(0);
                sqlBF.append("select t.super_process_instance_id_ parentpiid  ");
                sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t  ");
                sqlBF.append("where t.proc_inst_id_=?  ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, rootPiid);
                DataStore tmpDS = sql.executeQuery();
                if (tmpDS == null || tmpDS.rowCount() == 0)
                {
                    break;
                }
                String parentpiid = tmpDS.getString(0, "parentpiid");
                if (parentpiid == null || "".equals(parentpiid))
                {
                    break;
                }
                rootPiid = parentpiid;
            }
            //3.2 根流程有后续流程时，定位到后续流程；否则提示业务已结束或已作废
            String fppiid = createFollowedProcess(rootPiid);
            // createFollowedProcess has already created and advanced the follow-up instance, so
            // its new piid is located with getFlowTokenFaceEi like any execution id.
            if (fppiid != null && !"".equals(fppiid))
            {
                ftBean = getFlowTokenFaceEi(fppiid);
            } else
            {
                // Without a follow-up process the business is over. The voided flag is read for
                // prepiid, the id passed in, not for the climbed rootPiid.
                sqlBF.setLength(0);
                sqlBF.append("select zfbz ");
                sqlBF.append("from bpzone.pi_hi_addition t  ");
                sqlBF.append("where t.piid = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, prepiid);
                tmpds = sql.executeQuery();
                ftBean = new WFlowTokenBean();
                if (tmpds != null && tmpds.rowCount() != 0)
                {
                    String zfbz = tmpds.getString(0, "zfbz");
                    // Only the exact string "1" counts as voided. Any other value, a null column
                    // or a missing row all give the ended message, and every one of these cases
                    // leads to the same fwRESEndJSP page.
                    if (zfbz != null && "1".equals(zfbz))
                    { //已作废
                        ftBean.setMsgText("业务已作废。");
                        ftBean.setURL("wflowtoken.do?method=fwRESEndJSP");
                    } else
                    {
                        ftBean.setMsgText("业务已结束。");
                        ftBean.setURL("wflowtoken.do?method=fwRESEndJSP");
                    }
                } else
                {
                    ftBean.setMsgText("业务已结束。");
                    ftBean.setURL("wflowtoken.do?method=fwRESEndJSP");
                }
            }
        } else //ei属于分支流程
        {
            //3.3 piid+eid是分支流程中的token。atPassedHighestAncestorEid是&上回的分支流程所在根流程中的execution_id
            ftBean = getFlowTokenFaceEi(atPassedHighestAncestorEid);
            //3.3.1 执行token关联的下级界面没有发现任务，需要优化定位：
            if ("".equals(ftBean.getTidToOpen()) && ftBean.getWorklistCount() == 0)
            {
                // The search widens only when the located execution offers neither a task to open
                // nor a worklist. addCosetWLToToken then appends tasks the user may handle in
                // other branches of the same root, judged against preeid's own position in the
                // execution tree.
                addCosetWLToToken(preeid, ftBean);   //addCosetWLToToken(preeid, ftBean)，而不是：addCosetWLToToken(atPassedHighestAncestorEid, ftBean) 
                if (ftBean.getWorklistCount() > 0)
                {
                    // If such tasks exist, the message shows their count: two tasks give
                    // 另有2个业务分支待办. The worklist stays in the bean so the chooser page can list
                    // them.
                    ftBean.setMsgText("本业务分支已处理完成。您在本业务中，另有"+ftBean.getWorklistCount()+"个业务分支待办。");
                    ftBean.setURL("wflowtoken.do?method=fwOtherExecutionTodoJSP");
                }else if(ftBean.getMsgText()==null||"".equals(ftBean.getMsgText())){//已有提示信息时保留前面定位给出的提示
                    ftBean.setMsgText("本业务分支已处理完成。");
                    ftBean.setURL("wflowtoken.do?method=fwCurrentExecutionDoneJSP");
                }
            }
        }
        // The main-flow and branch paths both end here; getTokenDo converts the bean into the
        // DataObject described in the method comment.
        return ftBean.getTokenDo();
    }

    /**
     * 寻找用户在其面前的新token。找不到时返回“业务已结束”的提示。
     * 如果任务（即ti）id存在，则直接返回ti；不存在，则根据ei寻找下面的ei或ti。
     * @param eid 执行实例id。
     * @return      流程定位信息，数据格式：
     *              <BR>tid           找到的任务ID
     *              <BR>url           找到的任务对应的URL
     *              <BR>msg           告知当前界面找不到ti时给出提示信息,简洁而无废话；否则置空。 
     *              <BR>msgDetail     告知当前界面找不到ti时给出详细信息；在客户端按行显示；否则可置空。
     * @throws Exception 
     */
    private WFlowTokenBean getFlowTokenFaceEi(String eid) throws Exception
    {
        StringBuffer sqlBF = new StringBuffer();
        //1、判断流程的eid上是否为某节点的用户任务等待状态或多实例子节点状态。
        sqlBF.setLength(0);
        // The checks run from nearest to farthest and the first hit wins: a task on this
        // execution, a wait point on it, work below it while it is still running, then work on its
        // ancestors once it has ended.
        sqlBF.append("select t.id_ tid from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t ");
        sqlBF.append("WHERE t.execution_id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore tidDS = sql.executeQuery();
        // If several tasks sit on the execution, only the first returned row is examined.
        if (tidDS != null && tidDS.rowCount() > 0)
        { //eid上存在节点的用户任务等待状态
            //1.1 piid+tid已经被签领或有系列权限：
            return getTokenFaceTi(tidDS.getString(0, "tid"));
        }
        //judgeEiType_1_end
        //2、判断token所在eid是否为业务等待任务现场
        sqlBF.setLength(0);
        // task_type '1' marks a task_point as a business wait point. Joining on act_id_ finds
        // whether this execution currently sits on one, and tdlabel names what the business is
        // waiting for.
        sqlBF.append("select b.id_, a.tdlabel  ");
        sqlBF.append("from bpzone.task_point a,  ");
        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution b  ");
        sqlBF.append("where a.task_def_key_=b.act_id_    ");
        sqlBF.append("      and a.task_type='1'  ");
        sqlBF.append("     and b.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore rtDS = sql.executeQuery();
        if (rtDS != null && rtDS.rowCount() > 0)
        {
            WFlowTokenBean ftBean = new WFlowTokenBean();
            // The label comes from the matched task point: a tdlabel of 资源管理复查 gives
            // 本岗工作完成，业务等候【资源管理复查】。
            ftBean.setMsgText("本岗工作完成，业务等候【" + rtDS.getString(0, "tdlabel") + "】。");
            ftBean.setURL("wflowtoken.do?method=fwWaitRTJSP");
            return ftBean;
        }
        //judgeEiType_2_end
        //3、判断token上是否有子eid、多实例子eid或非普通节点的用户任务。
        //3.1 判断token上是否有子eid、多实例子eid
        sqlBF.setLength(0);
        // Reached only when the execution has no task and no wait point. If it still exists in the
        // runtime table, the search turns to the executions beneath it.
        sqlBF.append("select id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t  ");
        sqlBF.append("WHERE t.id_=?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore eiDS = sql.executeQuery();
        if (eiDS != null && eiDS.rowCount() > 0)
        {
            return getTokenFaceEiWithDescendant(eid);
        }
        //judgeEiType_3_end
        //4、判断token上是否有祖先eid、多实例子eid、或祖先非普通节点的用户任务。
        sqlBF.setLength(0);
        // Reached once the execution has left the runtime table. Its ei_addition row supplies the
        // root id, and the ancestor search runs only while that root is still present as a running
        // execution.
        sqlBF.append("SELECT t.rootpiid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore eiRootDS = sql.executeQuery();
        if (eiRootDS != null && eiRootDS.rowCount() > 0)
        {
            sqlBF.setLength(0);
            sqlBF.append("select id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t  ");
            sqlBF.append("WHERE t.id_=?  ");
            sql.setSql(sqlBF.toString());
            // The root id is looked up as an execution id, so the ancestor search needs the root
            // execution to still be running.
            sql.setString(1, eiRootDS.getString(0, "rootpiid"));
            DataStore rootPiidDS = sql.executeQuery();
            if (rootPiidDS != null && rootPiidDS.rowCount() > 0)
            {
                return getTokenFaceEiWithAncestor(eid);
            }
        }
        // Fallback when the execution has no ei_addition row or its root is no longer running:
        // only the ended message is set here.
        WFlowTokenBean ftBean = new WFlowTokenBean();
        ftBean.setMsgText("业务已结束。");
        return ftBean;
    }

    /**
     * 获得ti关联的页面（URL）
     * @param tid 任务实例id
     * @return          流程定位信息，数据格式：
     *                  <BR>tid           找到的任务ID
     *                  <BR>url           找到的任务对应的URL
     *                  <BR>msg           告知当前界面找不到ti时给出提示信息；
     *                  <BR>msgDetail     告知当前界面找不到ti时给出详细信息；
     * @throws AppException tid对应的任务不存在时
     */
    private WFlowTokenBean getTokenFaceTi(String tid) throws AppException
    {
        WFlowTokenBean ftBean = new WFlowTokenBean();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // The task must still exist. A missing row is reported as an AppException carrying the
        // tid, so callers pass ids they have just read from act_ru_task.
        sqlBF.append("select t.assignee_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t  ");
        sqlBF.append("WHERE t.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);//ti                    
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0)
        {
            StringBuffer errMsgSB = new StringBuffer();
            errMsgSB.setLength(0);
            errMsgSB.append("流程流转时出错：调用【FlowTokenBPO.getTokenFaceTi】，寻找新tid时出现异常，参数【tid="+tid+"】。");
            throw new AppException(errMsgSB.toString());
        }
        String assignee = tmpds.getString(0, "assignee_");
        if (assignee != null && !("".equals(assignee)))
        { //有拥有者
            // A task claimed by the current user opens directly when its task point has a mobile
            // URL; otherwise the not-supported page is shown and the task is not opened.
            if (assignee.equals(this.getUser().getUserid()))
            { //lock_1_1_1 有拥有者，拥有者是自己，进入任务。	
            	if(supportMobile(tid)){//支持手机端办理
            		ftBean.setTidToOpen(tid);
            		return ftBean;
            	}else{//不支持手机端办理
            		ftBean.setURL("wflowtoken.do?method=fwNotSupportMobileJSP");
            		ftBean.setMsgText("不支持在手机端办理，请在计算机端继续办理这笔业务。");
            		return ftBean;
            	}
            } else
            {
                //lock_1_1_2  有拥有者，拥有者不是自己，提示他人已签领了任务。
                ftBean.setMsgText(getActivitiUserName(assignee) + "已签领了任务。");
                // Claimed by someone else: the page names that user, and no candidate check is
                // made.
                ftBean.setURL("wflowtoken.do?method=fwSomeoneHasClaimJSP");
                return ftBean;
            }
        } else
        {//lock_1_2  没有拥有者，判我是否有候选人权限
        	// An unclaimed task opens only if isCandidateUserForTi accepts the user. That query
        	// rejects the task's exclusive user, so such a user falls through to the messages
        	// below, as a non-candidate does.
        	if(isCandidateUserForTi(tid)){
        		if(supportMobile(tid)){//支持手机端办理
        			ftBean.setTidToOpen(tid);
        			return ftBean;
        		}else{//不支持手机端办理
        			ftBean.setURL("wflowtoken.do?method=fwNotSupportMobileJSP");
        			ftBean.setMsgText("不支持在手机端办理，请在计算机端继续办理这笔业务。");
        			return ftBean;
        		}
        	}
        }
                           //判定我有独占的候选权限
                           if (isExclusiveUserOfTi(tid)){
                               //message_1_3_2_1_1_1     本岗工作完成，转给岗位【资源管理专干】继续处理，此岗AB角回避。
                               ftBean.setMsgText("本岗工作完成，转给岗位【" + getDPLabel(tid) + "】继续处理，此岗AB角回避。");
                               ftBean.setURL("wflowtoken.do?method=fwAvoidABJSP");
                           }else{
                               //message_1_3_2_1_1_2     本岗工作完成，转给岗位【资源管理专干】继续处理。
                               ftBean.setMsgText("本岗工作完成，转给岗位【" + getDPLabel(tid) + "】继续处理。");
                               ftBean.setURL("wflowtoken.do?method=fwGivenToOtherDPSJSP");
                           }
                           // The detail lists everyone who may take the task: candidate groups and
                           // candidate users, each formatted as [id]：name. UNION merges the two
                           // halves, so identical lines appear only once.
                           sqlBF.setLength(0);
                           if( DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {                       
                               sqlBF.append("select '['||b.id_ || ']：'|| b.name_ candidatename  ");
                               sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a,  ");
                               sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group b  ");
                               sqlBF.append("where a.group_id_=b.id_   ");
                               sqlBF.append("      and a.task_id_=?  ");
                               sqlBF.append("      and a.type_='candidate'  ");
                               sqlBF.append("union              ");
                               sqlBF.append("select  '['||m.id_ || ']：'||  n.last_ candidatename  ");
                               sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink m,  ");
                               sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user n  ");
                               sqlBF.append("where m.user_id_=n.id_  ");
                               sqlBF.append("      and m.task_id_=?  ");
                               sqlBF.append("      and m.type_='candidate' ");
                           }else if( DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {                           
                               // In PostgreSQL, || yields NULL when one operand is NULL, so
                               // COALESCE keeps a missing id or name from blanking the whole line;
                               // Oracle's || already skips NULLs.
                               sqlBF.append("select '['|| COALESCE(b.id_,'') || ']：'|| COALESCE(b.name_,'') candidatename  ");
                               sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a,  ");
                               sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group b  ");
                               sqlBF.append("where a.group_id_=b.id_   ");
                               sqlBF.append("      and a.task_id_=?  ");
                               sqlBF.append("      and a.type_='candidate'  ");
                               sqlBF.append("union              ");
                               sqlBF.append("select  '['|| COALESCE(m.id_,'') || ']：'||  COALESCE(n.last_,'') candidatename  ");
                               sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink m,  ");
                               sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user n  ");
                               sqlBF.append("where m.user_id_=n.id_  ");
                               sqlBF.append("      and m.task_id_=?  ");
                               sqlBF.append("      and m.type_='candidate' ");
                           }else{
                               // Only Oracle and PostgreSQL are handled. Any other database type
                               // stops the call with this exception, as in every dialect-specific
                               // query in this class.
                               throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
                           }
                           sql.setSql(sqlBF.toString());
                           // Both placeholders take the tid, one for each half of the UNION.
                           sql.setString(1, tid); 
                           sql.setString(2, tid); 
                           tmpds = sql.executeQuery();
                           if (tmpds != null)
                           {
                               // The header line is added whenever the query returns a DataStore,
                               // even when there are no candidates. Each name is indented by three
                               // spaces because msgDetail is shown line by line.
                               ftBean.addMsgDetail("有权办理人：");
                               for (int i = 0; i < tmpds.rowCount(); i++)
                               {
                                   String candidatename = tmpds.getString(i, "candidatename");
                                   ftBean.addMsgDetail("   " + candidatename);
                               }
                           }
                           return ftBean;
    }

    /**
     * 根据activitiUserid获得用户名称
     * @param activitiUserid 
     * @return 用户名称
     * @throws AppException 
     */
    private String getActivitiUserName(String activitiUserid) throws AppException{
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        if( DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {       
            // First and last name are joined with no separator. PostgreSQL needs COALESCE so that
            // a missing part does not turn the whole result into NULL.
            sqlBF.append("select t.first_||t.last_ username from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user t  ");
            sqlBF.append("WHERE t.id_=? ");
        }else if( DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {            
            sqlBF.append("select COALESCE(t.first_, '') || COALESCE(t.last_,'') username from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user t  ");
            sqlBF.append("WHERE t.id_=? ");
        }else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1, activitiUserid);
        DataStore tmpds = sql.executeQuery();
        // An unknown user id is treated as an error rather than producing an empty name.
        if (tmpds == null || tmpds.rowCount() == 0){
            StringBuffer errMsgSB = new StringBuffer();
            errMsgSB.setLength(0);
            errMsgSB.append("流程流转时出错：调用【FlowTokenBPO.getActivitiUserName】出错，Activiti中不存在id为【" + activitiUserid + "】的用户信息。");
            throw new AppException(errMsgSB.toString());
        }
        return tmpds.getString(0, "username");
    }

    /**
     * 判断当前用户是不是当前任务的独占执行人
     * 调用本判定之前，先判断是不是有拥有者执行的情形
     * @param tid 任务实例id
     * @return true表示当前用户是任务的独占执行人；false表示不是
     * @throws AppException 
     */
    private boolean isExclusiveUserOfTi(String tid) throws AppException{
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // ti_view supplies the task's exclusive user. No row, a null value or a different user all
        // return false, and only the first row is compared.
        sqlBF.append("SELECT tia.exclusiveuser  ");
        sqlBF.append(" from bpzone.ti_view tia   ");
        sqlBF.append("WHERE  tia.tid= ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds != null && tmpds.rowCount() != 0)
        { //有独占权属性定义
            String exclusiveuser = tmpds.getString(0, "exclusiveuser");
            if (exclusiveuser != null && exclusiveuser.equals(this.getUser().getUserid()))
            { //且是我	
                return true;
            }
        }
        return false;
    }
           
    /**
     * 判断当前用户是不是当前任务的候选执行人
     * 调用本判定之前，先判断是不是有拥有者执行的情形
     * @param tid 任务实例id
     * @return true表示当前用户是任务的候选执行人
     * @throws AppException 
     */
    private boolean isCandidateUserForTi(String tid) throws AppException{
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        if( DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {       
            sqlBF.append("SELECT A.ID_  ");
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("WHERE  a.id_= ? ");
            sqlBF.append("      AND tia.tid= ?  ");
            // The assignee test admits unclaimed tasks (NULL or empty) as well as tasks already
            // claimed by this user.
            sqlBF.append("      and (A.ASSIGNEE_ IS NULL OR A.ASSIGNEE_ ='' OR ASSIGNEE_=?) ");
            // NVL maps a missing exclusive user to '-', so such tasks pass; without it the
            // comparison with NULL would drop the row. A task whose exclusive user is this user is
            // rejected here.
            sqlBF.append("      AND nvl(tia.exclusiveuser,'-') <> ?     ");
            // The identity-link test accepts either a direct candidate link for the user or any
            // group link whose group the user is a member of.
            sqlBF.append("      AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("                   WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                    AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                    OR  EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                  FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                 WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                       AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        }else if( DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {            
            sqlBF.append("SELECT A.ID_  ");
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("WHERE  a.id_= ? ");
            sqlBF.append("      AND tia.tid= ?  ");
            sqlBF.append("      and (A.ASSIGNEE_ IS NULL  OR A.ASSIGNEE_ ='' OR ASSIGNEE_=?) ");
            sqlBF.append("      AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
            sqlBF.append("      AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("                   WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                    AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                    OR  EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                  FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                 WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                       AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        }else{
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        String userid = this.getUser().getUserid(); 
        // The placeholders are, in order: task id, ti_addition tid, assignee, exclusive-user test,
        // candidate user and membership user. The last four all take the current user id.
        sql.setString(1, tid);
        sql.setString(2, tid);
        sql.setString(3, userid);
        sql.setString(4, userid);
        sql.setString(5, userid);
        sql.setString(6, userid);
        DataStore tmpds = sql.executeQuery();
        // Any row means the user may handle the task. Because of the join with ti_addition, a task
        // without a ti_addition row always yields false.
        if (tmpds != null && tmpds.rowCount() != 0)
        { //我有ti的候选权限
            return true;
        }          
        return false;
    }

    /**
     * 获得用户任务所在岗位名称，如【资源管理专干】
     * @param tid  任务实例id
     * @return 岗位名称
     * @throws AppException 
     */
    private String getDPLabel(String tid) throws  AppException{
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // The position label is reached by joining the task to task_point by task_def_key_, then
        // to dutyposition_task by pdid and dptdid. With several matches the first row is used;
        // with none an AppException is thrown.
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
        if (tmpds == null || tmpds.rowCount() == 0)
        {
            StringBuffer errMsgSB = new StringBuffer();
            errMsgSB.setLength(0);
            errMsgSB.append("流程流转时出错：调用【FlowTokenBPO.getDPLabel】出错，没有找到tid为【" + tid + "】的岗位信息。");
            throw new AppException(errMsgSB.toString());        
        }
        return tmpds.getString(0, "dptdlabel");
    }

    /**
     * 根据当前eid获取流程所在根流程，并根据eid寻找根流程在串行多实例中的其他子eid，并判断eid下面的ei或ti，进而获取流程定位信息
     * @param eid  执行实例id
     * @return     流程定位信息
     *              <BR>tid           找到的任务ID
     *              <BR>url           找到的任务对应的URL
     *              <BR>msg           告知当前界面找不到ti时给出提示信息,简洁而无废话；
     *              <BR>msgDetail     告知当前界面找不到ti时给出详细信息；在客户端按行显示；
     * @throws AppException 
     */
    private WFlowTokenBean getTokenFaceEiWithDescendant(String eid) throws AppException{
        WFlowTokenBean ftBean = new WFlowTokenBean();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // The root id scopes every descendant query below. Unlike the fallback in
        // getFlowTokenFaceEi, a missing ei_addition row here is an error.
        sqlBF.append("SELECT t.rootpiid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore eiRootDS = sql.executeQuery();
        if (eiRootDS == null || eiRootDS.rowCount() == 0){
            StringBuffer errMsgSB = new StringBuffer();
            errMsgSB.setLength(0);
            errMsgSB.append("流程流转时出错：调用【FlowTokenBPO.getTokenFaceEiWithDescendant】出错，在bpzone.ei_addition没有找到eid为【" + eid + "】的信息。");
            throw new AppException(errMsgSB.toString());
        }
        String rootpiid = eiRootDS.getString(0,"rootpiid");
        //查找其下本人可办理的任务：
        sqlBF.setLength(0);
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
            // First tier: tasks beneath eid that this user may handle. The LIKE keeps executions
            // whose ancestoreid contains eid wrapped in dots: for eid e5, '.e1.e5.e9.' matches but
            // '.e1.e50.' does not.
            sqlBF.append("select a.id_ , a.description_ ");
            sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("where a.id_=tia.tid   ");
            sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
            sqlBF.append("               where  b.eid=a.execution_id_ ");
            sqlBF.append("                      and b.rootpiid=?    ");
            sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
            // NVL(assignee, user) = user lets unclaimed tasks through, since NULL becomes the user
            // id, and keeps claimed tasks only when this user holds them. The exclusive-user and
            // candidate tests match those in isCandidateUserForTi.
            sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
            sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
            sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        } else if( DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {            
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
        }else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        String userid = this.getUser().getUserid();            
        // There are seven placeholders: the root id, eid for the LIKE, then the user id five times
        // for the assignee pair, the exclusive-user test, the candidate user and the membership
        // user.
        sql.setString(1, rootpiid);
        sql.setString(2, eid);
        sql.setString(3, userid);
        sql.setString(4, userid);
        sql.setString(5, userid);
        sql.setString(6, userid);
        sql.setString(7, userid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds != null && tmpds.rowCount() > 0){
            for (int i = 0; i < tmpds.rowCount(); i++){
                // Every handleable task becomes a worklist entry of id and description before the
                // single-item conversion below.
                ftBean.addWorklistItem(tmpds.getString(i, "id_"), tmpds.getString(i, "description_"));
            }
            //lock_5_1_1_1  有且只有一个任务，定位到该任务：
            ftBean.convertWlToTidWhenSingleWi();//内部判断如果只有一个工作，则ftBean将“tid、url、msg”作替换成单个工作的“tid、url、msg”。
            return ftBean;
        }
        //1.2  扩展与完善任务等待判断及任务定位：
        //1.2.1 其下有任务但本人不可办理，提示转给的岗位
        sqlBF.setLength(0);
        // Second tier: any running task beneath eid, whoever may handle it, means the work has
        // passed to another position.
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
        if (tmpds != null && tmpds.rowCount() > 0){
            // One task gives the single-position text. More tasks give the count and name only the
            // first task's position, followed by 等; three tasks give 形成3个任务. getDPLabel throws if
            // that task has no position.
            if(tmpds.rowCount() == 1){//message_1_2_2_1_1 本岗工作完成，转给岗位【资源管理专干】继续处理。    仅有一个可办任务
                ftBean.setMsgText("本岗工作完成，转给岗位【" + getDPLabel(tmpds.getString(0, "tid")) + "】继续处理。");
                ftBean.setURL("wflowtoken.do?method=fwGivenToOtherDPJSP");
            }else{//message_1_2_2_1_2     本岗工作完成，形成xx个任务，转给【资源管理专干】等岗位继续处理。
                ftBean.setMsgText("本岗工作完成，形成" + tmpds.rowCount() + "个任务，转给【" + getDPLabel(tmpds.getString(0, "tid")) + "】等岗位继续处理。");
                ftBean.setURL("wflowtoken.do?method=fwGivenToOtherDPSJSP");
            }
            return ftBean;                
        }
        //1.2.2 判断是否等待系列或服务
        sqlBF.setLength(0);
        // Third tier: executions beneath eid that sit on a wait point (task_type '1'). The first
        // row's label is shown; when there are more rows, 等 is added and a different page is used.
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
        //message_1_2_2_2_1 判断等候系列或服务：“本岗工作完成，业务等候【资源管理复查】”； message_1_2_2_2_2 判断等候系列或服务：“本岗工作完成，业务等候【资源管理复查】等”；
        if (tmpds != null && tmpds.rowCount() > 0){
            if(tmpds.rowCount() == 1){//message_1_2_2_2_1_1
                ftBean.setMsgText("本岗工作完成，业务等候【" + tmpds.getString(0, "tdlabel") + "】。");
                ftBean.setURL("wflowtoken.do?method=fwWaitRTJSP");
            }else{//message_1_2_2_2_2_1
                ftBean.setMsgText("本岗工作完成，业务等候【" + tmpds.getString(0, "tdlabel") + "】等。");
                ftBean.setURL("wflowtoken.do?method=fwWaitRTSJSP");
            }            
            return ftBean;
        }
        // Nothing was found below eid. The fresh bean has no tid, no worklist and no message, so
        // the caller's own fallback decides the outcome.
        return new WFlowTokenBean();        
    }

    /**
     * 判断当前eid的祖先eid下是否有任务或现场，进而获取流程定位信息
     * @param  eid 执行实例id
     * @return 流程定位信息
     *              <BR>tid           找到的任务ID
     *              <BR>url           找到的任务对应的URL
     *              <BR>msg           告知当前界面找不到ti时给出提示信息,简洁而无废话；
     *              <BR>msgDetail     告知当前界面找不到ti时给出详细信息；在客户端按行显示；
     * @throws AppException 
     */
    private WFlowTokenBean getTokenFaceEiWithAncestor(String eid) throws AppException{
        StringBuffer sqlBF = new StringBuffer();
        // The ancestor chain of eid is read once here and reused to match ancestors in both
        // queries below.
        sqlBF.append("SELECT t.rootpiid, t.ancestoreid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);//ei                    
        DataStore eiRootDS = sql.executeQuery();
        if (eiRootDS == null || eiRootDS.rowCount() == 0){
            StringBuffer errMsgSB = new StringBuffer();
            errMsgSB.setLength(0);
            errMsgSB.append("流程流转时出错：调用【FlowTokenBPO.getTokenFaceEiWithDescendant】出错，在bpzone.ei_addition没有找到eid为【" + eid + "】的信息。");
            throw new AppException(errMsgSB.toString());
        }
        String rootpiid = eiRootDS.getString(0,"rootpiid");
        String ancestoreid = eiRootDS.getString(0,"ancestoreid");
        //1. 判断祖先上的用户任务。若有，优先返回这个任务ti：   
        sqlBF.setLength(0);
        // The LIKE is reversed here: an ei_addition row in the same root is an ancestor when its
        // eid appears, wrapped in dots, inside this execution's ancestoreid. For ancestoreid
        // '.e1.e5.', the rows e1 and e5 match.
        sqlBF.append("select b.id_ tid ");
        sqlBF.append("from bpzone.ei_addition a, ");
        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task b ");
        sqlBF.append("WHERE rootpiid=?  ");
        sqlBF.append("      AND a.eid=b.execution_id_ ");
        sqlBF.append("      AND ? like '%.'||a.eid||'.%' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, rootpiid);
        sql.setString(2, ancestoreid);
        DataStore tmpds = sql.executeQuery();
        //找到，则直接定位到任务对应的界面
        if (tmpds != null && tmpds.rowCount() > 0){
            // The first ancestor task found goes through getTokenFaceTi, so the claim and mobile
            // checks apply just as they do for a direct task.
            return getTokenFaceTi(tmpds.getString(0, "tid"));
        }
        //2. 判断祖先上的业务等待现场，若有，返回“本岗工作完成，业务等候”：
        sqlBF.setLength(0);
        // Without an ancestor task, an ancestor sitting on a wait point produces the waiting
        // message with that point's label.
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
        if (tmpds != null && tmpds.rowCount() > 0){
            WFlowTokenBean ftBean = new WFlowTokenBean();
            ftBean.setMsgText("本岗工作完成，业务等候【" + tmpds.getString(0, "tdlabel") + "】。");
            ftBean.setURL("wflowtoken.do?method=fwWaitRTJSP");
            return ftBean;
        }
        //3. 若以上都不成立，则返回“本岗工作完成”：
        WFlowTokenBean ftBean = new WFlowTokenBean();
        // Neither an ancestor task nor an ancestor wait point was found, so the position's work is
        // reported as done.
        ftBean.setMsgText("本岗工作完成。");
        ftBean.setURL("wflowtoken.do?method=fwCurrentDPDoneJSP");
        return ftBean;                
    }
 
   /**
    * 将考虑优化之前的综合定位中找到的可办任务，加入到考虑优化之后的综合定位中来，以便展现。
    * @param eid 执行实例id
    * @param ftBean 流程定位信息
    *              <BR>tid           找到的任务ID
    *              <BR>url           找到的任务对应的URL
    *              <BR>msg           告知当前界面找不到ti时给出提示信息,简洁而无废话；
    *              <BR>msgDetail     告知当前界面找不到ti时给出详细信息；在客户端按行显示；
    * @throws AppException 
    */
   private void addCosetWLToToken(String eid, WFlowTokenBean ftBean) throws AppException
   {
       StringBuffer sqlBF = new StringBuffer();
       sqlBF.setLength(0);
       // Adds to ftBean rather than replacing it; the caller reads getWorklistCount afterwards to
       // choose its message.
       sqlBF.append("SELECT t.rootpiid,t.ancestoreid from bpzone.ei_addition t ");
       sqlBF.append("WHERE t.eid=? ");
       sql.setSql(sqlBF.toString());
       sql.setString(1, eid);
       DataStore eiRootDS = sql.executeQuery();
       // No ei_addition row, or eid being the root itself, leaves ftBean unchanged, because a root
       // has no sibling branches to inspect.
       if (eiRootDS == null || eiRootDS.rowCount() == 0){
           return;
       }
       String rootpiid = eiRootDS.getString(0,"rootpiid");
       String ancestoreid = eiRootDS.getString(0,"ancestoreid");
       if(rootpiid.equals(eid)){                   
           return;
       }
       //1. 判断正在多实例中的可办理任务。若有，则加入ftBean中：
       sqlBF.setLength(0);
       if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
           sqlBF.append("select a.id_ , a.description_ ");
           sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
           sqlBF.append("     bpzone.ti_addition tia   ");
           sqlBF.append("where a.id_=tia.tid   ");
           // Keeps tasks in the same root that are neither beneath eid (their ancestoreid lacks
           // eid) nor on one of eid's ancestors (eid's ancestoreid lacks their execution id). The
           // result is tasks in other branches.
           sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
           sqlBF.append("               where  b.eid=a.execution_id_ ");
           sqlBF.append("                      and b.rootpiid=?    ");
           sqlBF.append("                      and  b.ancestoreid not like '%.'||?||'.%'  ");
           sqlBF.append("                      and  ? not like '%.'||a.execution_id_||'.%'  ");
           sqlBF.append("                      ) ");
           // The user filters are the same as in getTokenFaceEiWithDescendant: the task is
           // unclaimed or claimed by the user, the user is not its exclusive user, and the user is
           // a candidate directly or through a group.
           sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
           sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
           sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
           sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
           sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
           sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
           sqlBF.append("\t\t                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
           sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
           sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
       } else if( DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {                        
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
       }else {
           throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
       }
       sql.setSql(sqlBF.toString());
       String userid = this.getUser().getUserid();           
       // There are eight placeholders: the root id, eid, eid's ancestoreid, then the user id five
       // times.
       sql.setString(1, rootpiid);
       sql.setString(2, eid);
       sql.setString(3, ancestoreid);
       sql.setString(4, userid);
       sql.setString(5, userid);
       sql.setString(6, userid);
       sql.setString(7, userid);            
       sql.setString(8, userid);
       DataStore tmpds = sql.executeQuery();
       // Rows are appended in query order; with no rows the bean is left as it was.
       if (tmpds != null && tmpds.rowCount() > 0){
           for (int i = 0; i < tmpds.rowCount(); i++){
               ftBean.addWorklistItem(tmpds.getString(i, "id_"), tmpds.getString(i, "description_"));
           }               
           return;
       }
       return;                            
   }


    /**
     * 若流程piid有后续流程，则创建后续流程实例并推进，返回其piid；否则返回null
     * @param piid
     * @return
     * @throws Exception
     */
    private String createFollowedProcess(String piid) throws Exception
    {
        //本进程piid===》新分支流程fPPiid
        FollowedProcessBPO fbpo = new FollowedProcessBPO();
        // The process id is passed under the key piid to both follow-up lookups.
        DataObject fppara = new DataObject();
        fppara.put("piid", piid);
        String isfp = fbpo.isHaveFollowedProcess(fppara).getString("flag");
        // Only the flag "0" means there is no follow-up; any other value, null included, goes on
        // to create one.
        if ("0".equals(isfp))
        {
            return null;
        }
        else
        {
            DataObject fpObj = fbpo.getFollowedProcess(fppara);
            fpObj.put("inpara",fpObj);
            //2 分支流程createPI
            BPO proBPO = newBPO(ProcessBPO.class);
            // The follow-up instance is created through ProcessBPO's createPIImpl on the default
            // business with the current user, and the new piid is read from its result. doAT is
            // then run on that piid before it is returned.
            String fppiid = proBPO.doMethod(GlobalNames.DEFAULT_BIZ,
                    "createPIImpl", fpObj,getUser()).getString("piid");
            //3 foward pointer
            ProcessUtil.doAT(fppiid,this.getUser());
            //4 返回
            return fppiid;
        }

    }
    /**
     * 根据worklist获取里面包含的工作，返回给前台供用户选择
      * @param para  para数据格式：
     * <BR>worklist            JSON格式类似[{"tid":"A","label":"AAA"},{"tid":"B","label":"BBB"},{"tid":"C","label":"CCC"}]
     * @return 标志 worklistds对象DataStore 有两列 列名分别为"tid"表示任务id,"todoabstractmodel"表示要办任务的名称 
     * @throws AppException 
     * @throws JSONException 
     */
    public DataObject getWorklist(DataObject para) throws AppException, JSONException{
        String workliststr = para.getString("worklist");            
        DataStore worklistds = new DataStore();
        JSONArray jsonArray = new JSONArray(workliststr);
        for(int i = 0; i < jsonArray.length(); i++)  {
            JSONObject myjObject = jsonArray.getJSONObject(i);
            String tid = myjObject.getString("tid");
            String label = myjObject.getString("label");
            worklistds.put(i, "tid", tid);
            worklistds.put(i, "todoabstractmodel", label);            
        }
        DataObject result = new DataObject();
        // An empty array yields an empty DataStore under worklistds.
        result.put("worklistds",worklistds);
        return result;
    }
    
    /**
     * 判定该任务是否支持手机端办理。
     * @param tid    任务实例id
     * @return 标志 true 支持手机端办理 false不支持
     * @throws AppException 
     */
    private boolean supportMobile(String tid) throws AppException{
    	StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // A task counts as mobile-capable when its task_point has a non-null mutc_url. A missing
        // task or task point also returns false.
        sqlBF.append("select 1  ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a , ");
        sqlBF.append("     bpzone.task_point b  ");
        sqlBF.append("where a.task_def_key_=b.task_def_key_  ");
        sqlBF.append("      and a.id_=?  ");
        sqlBF.append("      and b.mutc_url is not null ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore vds = sql.executeQuery();
        if(vds != null && vds.rowCount() != 0){
        	return true;
        }else{
        	return false;
        }
    }
}
