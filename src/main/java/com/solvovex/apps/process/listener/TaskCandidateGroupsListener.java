/*
 * Handles the task-create event of the Activiti engine inside one framework transaction. It
 * resolves the task point for the task's definition key, inserts a ti_addition row, works out a
 * toccode, and adds candidate groups and users to the task. Candidate group ids are built as
 * roleid||roleeffectmode||bljgid from dutyposition_task_role. The same concatenation is matched
 * against act_id_membership when deciding whether the earlier completer of the step may be
 * auto-assigned. Task-local variables for the exclusive user and the watchdog are written on the
 * task. On any failure the database work is rolled back, an exception log row is written and the
 * error is rethrown to the engine.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;

public class TaskCandidateGroupsListener implements TaskListener
{
    private static final long serialVersionUID = -2446193473755809578L;
    WorkflowAPI               wfAPI            = WorkflowAPI
                                                       .getDefaultWorkflowAPI();
    /**
     * 在创建事件时，按tpid设置候选者等信息
     * 
     */
    public void notify(DelegateTask delegateTask) {
        Transaction tm;
        try {
            tm = TransactionManager.getTransaction();
            // The value returned by begin() picks the commit/rollback pair used below: 1 selects
            // the WithoutStart variants, and any other value selects the plain ones.
            int tmflag = tm.begin();
            try {

                // All database writes of this listener happen inside this call, so a throw from it
                // leaves none of them committed, including the ti_addition insert.
                createUTListenerMain(delegateTask);
                // The commit only runs when task creation succeeded. Which commit call is used
                // depends on the value begin() returned.
                if (tmflag == 1) {
                    tm.commitWithoutStart();
                } else {
                    tm.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The partial writes are discarded; a transaction this listener opened is closed.
                if (tmflag == 1) {
                    tm.rollbackWithoutStart();
                } else {
                    tm.rollback();
                }
                ListenerExceptionLog lel = new ListenerExceptionLog();
                lel.recordTiListenerExceptionLog(delegateTask.getId(),
                        delegateTask.getExecutionId(),
                        delegateTask.getProcessInstanceId(),
                        "TaskCandidateGroupListener", e);
                // The log row is kept, as before.
                if (tmflag != 1) {
                    tm.commit();
                }
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures from getTransaction or begin() land here, as do the exceptions rethrown
            // above, which therefore reach the engine wrapped twice.
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置任务的候选者等信息
     * 
     * @param delegateTask
     * @throws AppException
     * @throws BusinessException
     */
    private void createUTListenerMain(DelegateTask delegateTask)
            throws AppException, BusinessException {
        //独占环节的完成人
        String exclusive_user = "";

        String pdaid = (String) delegateTask.getVariable("_process_pdaid");

        String tdDefineKey = delegateTask.getTaskDefinitionKey(); //填xml定义的id
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        // The same StringBuffer and Sql object are reused for every statement in this method, and
        // setLength(0) clears the previous statement text before each new one is built.
        sqlBF.setLength(0);
        sqlBF.append("select t.tpid   ");
        sqlBF.append("from bpzone.task_point t   ");
        sqlBF.append("where t.task_def_key_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tdDefineKey);
        DataStore tmpds = sql.executeQuery();
        // Only the first matching task_point row is used. Without any row the task cannot be
        // mapped to a tpid, so creation is stopped.
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new AppException("创建任务时出错：不存在task_def_key_为["
                    + tdDefineKey + "]的定义信息。");
        }
        String tpid = tmpds.getString(0, "tpid");
        //通过任务点ID创建任务定义对象
        TDBean tdBean = TDBean.createTDBean(tpid);

        String eid = delegateTask.getExecutionId(); //执行实例id
        String tid = delegateTask.getId(); //流程任务id
        String bljgid = (String) delegateTask.getVariable("bljgid");
        // bljgid is required because it becomes the suffix of every candidate group id built
        // below.
        if (bljgid == null || bljgid.equals("")) {
            throw new AppException("流程中变量bljgid的值为空！");
        }
        // The task-local variable always starts empty here. The exclusive completer found below is
        // written only to the exclusiveuser column of ti_addition.
        delegateTask.setVariableLocal("_task_exclusiveuser", "");

        String exclusivedp = tdBean.getExclusivedp();

        String dptdid = tdBean.getDptdid();
        // pdid is the part of pdaid before the first dot, e.g. "leave.3" gives "leave". A pdaid
        // without a dot makes indexOf return -1 and substring throw
        // StringIndexOutOfBoundsException, and a missing _process_pdaid makes indexOf throw
        // NullPointerException.
        int locate = pdaid.indexOf(".");
        String pdid = pdaid.substring(0, locate);
        String piid = delegateTask.getProcessInstanceId();
        sqlBF.setLength(0);
        sqlBF.append(" select t.rootpiid ");
        sqlBF.append(" from bpzone.ei_addition t ");
        sqlBF.append(" WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore vdsRootPiid = sql.executeQuery();
        String rootpiid = "";
        if (vdsRootPiid != null && vdsRootPiid.rowCount() > 0) {
            rootpiid = vdsRootPiid.getString(0, "rootpiid");
        }
        // rootpiid falls back to this instance's piid when ei_addition has no row for the
        // execution or holds a null or empty value.
        if (rootpiid == null || "".equals(rootpiid)) {
            rootpiid = piid;
        }
        // When the task point names an exclusive step, the user who completed that step in this
        // execution is recorded; otherwise exclusive_user stays "".
        if (exclusivedp != null && !exclusivedp.equals("")) {
            exclusive_user = getDPCompleteUser(eid, exclusivedp);
        }
        //任务标题
        String utptitle = tdBean.getWindowTitle();
        if (utptitle == null) {
            utptitle = "";
        }
        // Placeholders of the form ${name} in the title are filled from process variables before
        // the title is stored.
        String utpdistitle = replaceVarName(delegateTask, utptitle);

        sqlBF.setLength(0);
        // The row is keyed by the engine task id, which is bound twice (tid and tid_). Its
        // alarmtype is the combined level from getTiAlarmType.
        sqlBF.append("INSERT INTO bpzone.ti_addition (tid, pistartappid, adid, alarmtype, exclusiveuser, eid,  ");
        sqlBF.append(" createtime, rootpiid, piid, tpid,tid_,utpdistitle  ) ");
        sqlBF.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        sql.setString(2, (String) delegateTask.getVariable("_process_appid"));
        sql.setString(3, tdBean.getAdid());
        sql.setString(4, getTiAlarmType(piid, dptdid));
        sql.setString(5, exclusive_user);
        sql.setString(6, eid);
        sql.setDateTime(7, DateUtil.getDBTime());
        sql.setString(8, rootpiid);
        sql.setString(9, piid);
        sql.setString(10, tpid);
        sql.setString(11, tid);
        sql.setString(12, utpdistitle);
        sql.executeUpdate();

        String toccode = "-"; //如果不存在TOCCode则使用TOCCode的默认值“-”
        String tocdmbh = tdBean.getDPTocdmbh(); //获取TOCDMBH编码
        if (tocdmbh != null && !"".equals(tocdmbh)) {
            String tocdmbh_varname = "_process_" + tocdmbh;
            // The name is lowercased only for this lookup, e.g. tocdmbh "ABC" reads
            // "_process_abc". calculateTOCCode below receives tocdmbh_varname in its original
            // case.
            toccode = (String) delegateTask.getVariable(tocdmbh_varname
                    .toLowerCase());
            if (toccode == null || "".equals(toccode)) {
                //说明表单中没有选TOCDMBH
                PDABean pdaBean = PDABean.createPDABean(pdaid);
                String wso_fullname = pdaBean.getWso_fullname();
                if (wso_fullname == null || "".equals(wso_fullname)) {
                    //wso_fullname为空无法获取toccode
                    throw new AppException("流程["
                            + pdaid + "]注册中的WSO_FULL_NAME为空。");
                }
                toccode = calculateTOCCode(tid, eid, tocdmbh_varname,
                        wso_fullname);
            }
            ProcessTool ptool = new ProcessTool();
            // A supplied or a computed toccode is checked against tocdmbh before it is used to
            // filter candidate roles.
            if (!ptool.checkTOCCodeVaild(tocdmbh, toccode)) {
                //说明toccode不是合法的code
                throw new AppException("[" + toccode + "]在TOCDMBH[" + tocdmbh
                        + "]下不是合法的code,请检查。");
            }

        }

        //生成任务候选角色
        DataStore roleds = getCandidateRoleList(bljgid, pdid, dptdid, toccode);
        // Because "-" is non-empty, getCandidateRoleList still filters on t.toccode = '-' when the
        // task point has no tocdmbh. Each returned roleid is already the combined group id, e.g.
        // roleid "R1", roleeffectmode "2" and bljgid "B9" give "R12B9".
        for (int i = 0; i < roleds.rowCount(); i++) {
            String roleid = roleds.getString(i, "roleid");
            delegateTask.addCandidateGroup(roleid);
        }
        List<String> candidateUserList = null;
        List<String> candidateRoleList = null;
        // The extra candidate lists are read from process variables only when isZcyztdlc is set.
        // Otherwise both lists stay null, and the auto-claim check below relies on the bljgid
        // roles alone.
        if (tdBean.isZcyztdlc()) {
            candidateUserList = (ArrayList<String>) delegateTask
                    .getVariable("_process_candidateuserlist");
            if (candidateUserList != null && candidateUserList.size() > 0) {
                delegateTask.addCandidateUsers(candidateUserList);
            }
            candidateRoleList = (ArrayList<String>) delegateTask
                    .getVariable("_process_candidaterolelist");
            if (candidateRoleList != null && candidateRoleList.size() > 0) {
                delegateTask.addCandidateGroups(candidateRoleList);
            }
        }
        //如果业务系统定义了任务的看门狗，记入看门狗相关变量
        boolean isHaveWatchdog = tdBean.getIsHaveWatchdog();
        // Watchdog settings are copied to task-local variables. _task_tpwatchdog is written in
        // both branches, so after creation it is always present as a boolean.
        if (isHaveWatchdog) {
            String tpWatchdogClass = tdBean.getTpWatchdogClass();
            String tpWatchdogMethod = tdBean.getTpWatchdogMethod();
            String tpWatchdogAppid = tdBean.getTpWatchdogAppid();
            List<String> tpWatchdogPathkey = tdBean.getTpWatchdogPathkey();
            delegateTask.setVariableLocal("_task_tpwatchdog", true);
            delegateTask.setVariableLocal("_task_tpwatchdog_class",
                    tpWatchdogClass);
            delegateTask.setVariableLocal("_task_tpwatchdog_method",
                    tpWatchdogMethod);
            delegateTask.setVariableLocal("_task_tpwatchdog_appid",
                    tpWatchdogAppid);
            delegateTask.setVariableLocal("_task_tpwatchdog_pathkey",
                    tpWatchdogPathkey);
        } else {
            delegateTask.setVariableLocal("_task_tpwatchdog", false);
        }

        // The step log entry is written after candidates are set and before any auto claim, so
        // recordDPFirstClaimInfo below comes after it.
        RecordDPLog dplog = new RecordDPLog();
        dplog.listenerWhenTaskCreated(tid, eid, piid, dptdid, pdid,
                tdBean.getAtoFullName(), bljgid);

        //判断是否自动签收
        if (tdBean.isAutodpclaim()) {
            // Auto claim takes the first user recorded for this same step in this execution
            // (ei_dp_user by eid and dptdid). It assigns the task to that user only if the user
            // qualifies as a candidate; otherwise no assignee is set here.
            sqlBF.setLength(0);
            sqlBF.append(" select userid ");
            sqlBF.append(" from bpzone.ei_dp_user t ");
            sqlBF.append(" WHERE t.eid=? and t.dptdid=?");
            sql.setSql(sqlBF.toString());
            sql.setString(1, eid);
            sql.setString(2, dptdid);
            DataStore vdsdpuser = sql.executeQuery();
            if (vdsdpuser.rowCount() > 0) {
                String userid = vdsdpuser.getString(0, "userid");
                //判断该用户是否属于候选者
                if (isInRoleByBljgid(userid, bljgid, pdid, dptdid)
                        || (candidateUserList != null && candidateUserList
                                .contains(userid))
                        || isInRoleByDynamic(userid, candidateRoleList)) {
                    delegateTask.setAssignee(userid);
                    dplog.recordDPFirstClaimInfo(tid, userid);
                }
            }

        }
    }

    /**
     * 获得任务的告警等级
     * 
     * @param piid
     * @param dptdid
     * @return
     * @throws AppException
     */
    private String getTiAlarmType(String piid, String dptdid)
            throws AppException {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();

        // Both levels default to "0". A missing pi_addition row, or no open pi_dp_list row
        // (endtime null), leaves that level at "0".
        String piAlarmtype = "0";
        String dpAlarmtype = "0";

        //获取流程告警等级
        sqlBF.setLength(0);
        // The NULL-defaulting function differs by database: nvl on Oracle, COALESCE on PostgreSQL.
        // Any other database type stops with AppException before a query runs.
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
            sqlBF.append("select nvl(t.alarmtype, '0') alarmtype ");
            sqlBF.append("from bpzone.pi_addition t  ");
            sqlBF.append("WHERE t.piid=? ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
            sqlBF.append("select COALESCE(t.alarmtype, '0') alarmtype ");
            sqlBF.append("from bpzone.pi_addition t  ");
            sqlBF.append("WHERE t.piid=? ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
                    + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore alarmDS = sql.executeQuery();
        if (alarmDS == null || alarmDS.rowCount() == 0) {
            piAlarmtype = "0";
        } else {
            piAlarmtype = alarmDS.getString(0, "alarmtype");
        }

        //获取办理环节告警等级
        sqlBF.setLength(0);
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
            sqlBF.append("select nvl(t.alarmtype, '0') alarmtype ");
            sqlBF.append("from bpzone.pi_dp_list t  ");
            sqlBF.append("WHERE t.piid = ? ");
            sqlBF.append("and t.dptdid = ? ");
            sqlBF.append("and t.endtime is null ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
            sqlBF.append("select COALESCE(t.alarmtype, '0') alarmtype ");
            sqlBF.append("from bpzone.pi_dp_list t  ");
            sqlBF.append("WHERE t.piid=? ");
            sqlBF.append("and t.dptdid = ? ");
            sqlBF.append("and t.endtime is null ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
                    + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }

        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.setString(2, dptdid);
        DataStore dpalarmDS = sql.executeQuery();
        if (dpalarmDS == null || dpalarmDS.rowCount() == 0) {
            dpAlarmtype = "0";
        } else {
            dpAlarmtype = dpalarmDS.getString(0, "alarmtype");
        }

        // "2" on either side wins, and "0" results only when both are "0"; anything else gives
        // "1". E.g. pi "0" and dp "1" give "1", pi "1" and dp "2" give "2", and pi "0" and dp "3"
        // give "1".
        if (dpAlarmtype.equals("0") && piAlarmtype.equals("0")) {
            return "0";
        }
        if (dpAlarmtype.equals("2") || piAlarmtype.equals("2")) {
            return "2";
        }
        return "1";
    }

    /**
     * 得到环节的完成人，不支持多人
     * 
     * @param eid
     * @param dptdid
     * @return
     * @throws AppException
     */
    private String getDPCompleteUser(String eid, String dptdid)
            throws AppException {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        sqlBF.append("select t.userid from bpzone.ei_dp_user t  ");
        sqlBF.append("WHERE t.eid=?  ");
        sqlBF.append("      AND t.dptdid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        sql.setString(2, dptdid);
        DataStore tmpds = sql.executeQuery();
        // Only the first row is read, so with several completers the result follows the row order
        // the database returns. Both a null userid and no row yield "".
        if (tmpds != null && tmpds.rowCount() != 0) {
            String userid = tmpds.getString(0, "userid");
            if (userid == null) {
                return "";
            } else {
                return userid;

            }
        }
        return "";
    }

    /**
     * 判断用户是否属于该环节按办理机构生成的候选角色
     * （dutyposition_task_role表）
     * 
     * @param userid
     * @param bljgid
     * @param pdid
     * @param dptdid
     * @return
     * @throws AppException
     */
    private boolean isInRoleByBljgid(String userid, String bljgid, String pdid,
            String dptdid) throws AppException {
        Sql sql = new Sql();
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.setLength(0);
        sqlBuffer.append("select 1   ");
        sqlBuffer.append("from bpzone.dutyposition_task_role a,  ");
        // ProcessConstants.ACTIVITI_DB_NAME is spliced into the text as the schema of the engine's
        // identity tables, since a schema name cannot be a bind parameter.
        sqlBuffer.append("     "
                + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_id_membership e ");
        sqlBuffer.append("where a.pdid=? ");
        sqlBuffer.append("      and a.dptdid=? ");
        sqlBuffer.append("      and e.user_id_=? ");
        // The bound bljgid is appended to roleid and roleeffectmode in SQL, reproducing the group
        // id that getCandidateRoleList builds. A match means the user belongs to one of this
        // step's generated candidate groups.
        sqlBuffer
                .append("      and a.roleid||a.roleeffectmode||?=e.group_id_ ");
        sql.setSql(sqlBuffer.toString());
        sql.setString(1, pdid);
        sql.setString(2, dptdid);
        sql.setString(3, userid);
        sql.setString(4, bljgid);
        DataStore dstemp = sql.executeQuery();
        if (dstemp != null && dstemp.rowCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断用户是否在动态角色列表中
     * 
     * @param userid
     * @param dynamicRoleList
     * @return
     * @throws AppException
     */
    private boolean isInRoleByDynamic(String userid,
            List<String> dynamicRoleList) throws AppException {
        if (dynamicRoleList == null || dynamicRoleList.size() == 0) {
            return false;
        }
        Sql sql = new Sql();
        // One membership query runs per role id, stopping at the first hit, so the cost grows with
        // the list length only when the user matches late or not at all.
        for (int i = 0; i < dynamicRoleList.size(); i++) {
            String roleid = dynamicRoleList.get(i);
            StringBuffer sqlBF = new StringBuffer();
            sqlBF.setLength(0);
            sqlBF.append("SELECT 1  ");
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME
                    + ".act_id_membership d  ");
            sqlBF.append("WHERE d.group_id_=? ");
            sqlBF.append("      AND d.user_id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, roleid);
            sql.setString(2, userid);
            DataStore ryDS = sql.executeQuery();
            if (ryDS != null && ryDS.rowCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 调用wso中的方法获取toccode。
     * 
     * @param wso_fullname
     * @return
     * @throws AppException
     */
    @SuppressWarnings("rawtypes")
    private String calculateTOCCode(String tid, String eid, String tocdmbh,
            String wso_fullname) throws AppException, BusinessException {
        String toccode;
        try {
            Class wsoClass;

            // The class needs a no-argument constructor for newInstance. getDeclaredMethod finds
            // calculateTOCCode(String, String, String) only when it is declared on that class
            // itself, not inherited. It is called with tid, eid and the variable name.
            wsoClass = Class.forName(wso_fullname);
            Method method = wsoClass.getDeclaredMethod("calculateTOCCode",
                    String.class, String.class, String.class);
            toccode = (String) method.invoke(wsoClass.newInstance(), tid, eid,
                    tocdmbh);
        } catch (SecurityException e) {
            throw new AppException("调用[" + wso_fullname
                    + "]中的方法[calculateTOCCode]时出错：" + e);
        } catch (IllegalArgumentException e) {
            throw new AppException("调用[" + wso_fullname
                    + "]中的方法[calculateTOCCode]时出错：" + e);
        } catch (ClassNotFoundException e) {
            throw new AppException("调用[" + wso_fullname
                    + "]中的方法[calculateTOCCode]时出错：" + e);
        } catch (NoSuchMethodException e) {
            throw new AppException("调用[" + wso_fullname
                    + "]中的方法[calculateTOCCode]时出错：" + e);
        } catch (IllegalAccessException e) {
            throw new AppException("调用[" + wso_fullname
                    + "]中的方法[calculateTOCCode]时出错：" + e);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the called method arrive wrapped. BusinessException and
            // AppException are rethrown unchanged so their own messages reach the caller, and
            // anything else is wrapped into a new AppException.
            Throwable t = e.getCause();
            if (t instanceof BusinessException) {
                throw (BusinessException) t;
            } else if (t instanceof AppException) {
                throw (AppException) t;
            }
            throw new AppException(t);
        } catch (InstantiationException e) {
            throw new AppException("调用[" + wso_fullname
                    + "]中的方法[calculateTOCCode]时出错：" + e);
        }
        // A null or empty result is rejected, so the caller always receives a non-empty toccode to
        // validate.
        if (toccode == null || "".equals(toccode)) {
            throw new AppException("调用["
                    + wso_fullname + "]中的方法[calculateTOCCode]出错，返回的toccode为空。");
        }
        return toccode;
    }

    /**
     * 获取候选角色列表
     * 
     * 
     * @param bljgid
     * @param pdid
     * @param dptdid
     * @param toccode
     * @return
     * @throws AppException
     */
    public DataStore getCandidateRoleList(String bljgid, String pdid,
            String dptdid, String toccode) throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        sqlBF.setLength(0);
        //按办理机构拼接候选角色id
        sqlBF.append("select distinct t.roleid||t.roleeffectmode||?  roleid ");
        sqlBF.append("from bpzone.dutyposition_task_role t   ");
        sqlBF.append("where t.pdid=?  ");
        sqlBF.append("      and t.dptdid=? ");

        // The toccode condition and its fourth parameter are added together, keeping placeholders
        // and bindings aligned. A null or empty toccode returns the step's roles for every
        // toccode, and distinct merges repeated combined ids.
        boolean hasToccode = toccode != null && !"".equals(toccode);
        if (hasToccode) {
            sqlBF.append("  and t.toccode=? ");
        }

        sql.setSql(sqlBF.toString());
        sql.setString(1, bljgid);
        sql.setString(2, pdid);
        sql.setString(3, dptdid);
        if (hasToccode) {
            sql.setString(4, toccode);
        }
        DataStore roleds = sql.executeQuery();
        return roleds;
    }

    /**
     * 根据获取的任务标题进行查找是否有变量，并对变量进行值替换
     * 
     * @param delegateTask
     * @param utptitle
     * @return
     */
    private String replaceVarName(DelegateTask delegateTask, String utptitle) {
        // Substitution works left to right by recursion: each pass replaces the first ${name} and
        // recurses on the text after its closing brace, so a substituted value is never expanded
        // again. An unset variable keeps its placeholder, and a "${" with no later "}" leaves the
        // rest unchanged. E.g. "Order ${no} by ${who}" with no="42" and who unset gives "Order 42
        // by ${who}".
        int locate_begin = utptitle.indexOf("${");
        if (locate_begin < 0) {
            return utptitle;
        }
        int locate_end = utptitle.indexOf("}", locate_begin);
        if (locate_end < 0) {
            return utptitle;
        }
        String varName = utptitle.substring(locate_begin + 2, locate_end);
        String varValue = "";
        Object varValueObj = delegateTask.getVariable(varName);
        if (varValueObj != null) {
            // A set variable must hold a String; any other type fails this cast with
            // ClassCastException.
            varValue = (String) varValueObj;
        } else {
            varValue = "${" + varName + "}";
        }
        return utptitle.substring(0, locate_begin)
                + varValue
                + replaceVarName(delegateTask,
                        utptitle.substring(locate_end + 1));
    }
}
