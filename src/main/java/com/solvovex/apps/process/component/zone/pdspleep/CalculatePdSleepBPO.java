/*
 * Recomputes status codes on process versions, process definitions and duty-position tasks, then
 * deletes role links of tasks that end at '2'. calculatePdSleep first reads the zone type from
 * bpzone.syspara: a TestZone returns a count of 0 with no changes, and any value other than
 * TestZone or RunZone throws. In a RunZone it calls setStatusForDBID, which may mark versions '1',
 * then runs its updates in a fixed order where each step reads statuses written by earlier ones.
 * The returned pdSettedNum is the row count of the process_define step that moves '1' to '2'.
 */
package com.solvovex.apps.process.component.zone.pdspleep;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

public class CalculatePdSleepBPO extends BPO {

    /**
     * Returns a DataObject with key pdSettedNum; every statement goes through the inherited sql
     * object one at a time.
     */
    public DataObject calculatePdSleep(DataObject para) throws AppException {
        int pdSettedNum = 0;
        DataObject result = new DataObject();

        StringBuffer sb = new StringBuffer();

        sb.append(" SELECT t.config_value apptype ");
        sb.append(" FROM bpzone.syspara t ");
        sb.append(" WHERE t.config_name='apptype' ");

        sql.setSql(sb.toString());
        DataStore vdsAPPType = sql.executeQuery();
        // A null DataStore or a missing row throws rather than defaulting to either zone.
        if (vdsAPPType == null || vdsAPPType.rowCount() == 0) {
            throw new AppException("BPZone中未配置系统参数：bpzone.syspara.apptype。");
        }

        String apptype = vdsAPPType.getString(0, "apptype");

        // The comparison is exact and case-sensitive, so a value such as "runzone" is rejected.
        if (!"TestZone".equals(apptype) && !"RunZone".equals(apptype)) {
            throw new AppException("BPZone中配置的系统参数[bpzone.syspara.apptype]不合法：只能配置为TestZone或RunZone，现在配置为["
                   + apptype + "]。");
        }

        //如果是测试区，就不需要标记了
        if ("TestZone".equals(apptype)) {
            result.put("pdSettedNum", 0);
            return result;
        }

        // Runs before the null-to-'0' normalization below; its own queries treat a null status as
        // '0' through nvl or coalesce.
        setStatusForDBID();

        StringBuffer sqlBF = new StringBuffer();

        // Nulls and empty strings become '0' first because later filters like status = '0' and
        // status <> '2' never match a null.
        sqlBF.setLength(0);
        sqlBF.append("update bpzone.process_define_in_activiti  ");
        sqlBF.append("set status='0' where status is null or status='' ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("update bpzone.process_define  ");
        sqlBF.append("set status='0' where status is null  or status='' ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("update bpzone.dutyposition_task  ");
        sqlBF.append("set status='0' where status is null  or status='' ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        sqlBF.setLength(0);
        // A version whose pdaid has no process_define row goes from '0' to '1'.
        sqlBF.append("update bpzone.process_define_in_activiti a ");
        sqlBF.append("Set status = '1' ");
        sqlBF.append("Where status = '0'   ");
        sqlBF.append("   And not exists ( select 1 from bpzone.process_define b ");
        sqlBF.append("                    where a.pdaid = b.pdaid ) ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        // Rows set to '1' just above or by setStatusForDBID move to '2' in the same run when no
        // Activiti runtime execution refers to their deployed version; the schema comes from
        // ProcessConstants.ACTIVITI_DB_NAME.
        sqlBF.setLength(0);
        sqlBF.append("update bpzone.process_define_in_activiti  ");
        sqlBF.append("Set status = '2' ");
        sqlBF.append("Where status = '1'  And not exists ( ");
        sqlBF.append("     select 1 from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution b ");
        sqlBF.append("     where deployed_bpmn_activiti_ver = b.proc_def_id_ ) ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        sqlBF.setLength(0);
        // Puts a definition back to '0' from any other status whenever a version linked by pdaid
        // is still '0'.
        sqlBF.append("update bpzone.process_define b ");
        sqlBF.append("Set status='0' ");
        sqlBF.append("Where status<>'0' And exists ");
        sqlBF.append("      ( select 1 from bpzone.process_define_in_activiti a ");
        sqlBF.append("        where a.pdaid=b.pdaid and a.status='0') ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        sqlBF.setLength(0);
        // Unlike the previous step, this and the next one match versions by pdid: a definition
        // with no '0' version under its pdid becomes '1'.
        sqlBF.append("update bpzone.process_define b ");
        sqlBF.append("Set status='1' ");
        sqlBF.append("Where status='0' And not exists ");
        sqlBF.append("      ( select 1 from bpzone.process_define_in_activiti a ");
        sqlBF.append("        where a.pdid=b.pdid and a.status='0') ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        // A definition goes from '1' to '2' when none of its versions under its pdid is '0' or
        // '1'; e.g. if three rows move, pdSettedNum is 3. Both the '0' to '1' step above and this
        // one can apply to the same row in one run.
        sqlBF.setLength(0);
        sqlBF.append("update bpzone.process_define b ");
        sqlBF.append("Set status='2' ");
        sqlBF.append("Where status='1' And not exists ");
        sqlBF.append("      ( select 1 from bpzone.process_define_in_activiti a ");
        sqlBF.append("        where a.pdid=b.pdid and a.status in ('0','1')) ");
        sql.setSql(sqlBF.toString());
        pdSettedNum = sql.executeUpdate();

        sqlBF.setLength(0);
        // These two updates together leave every task at '0' or '2': '0' when a Task_Point joins
        // it to a version of the same pdid whose status is '0' or '1', otherwise '2'.
        sqlBF.append("update bpzone.dutyposition_task c ");
        sqlBF.append("Set status = '2' ");
        sqlBF.append("Where status <> '2' And not exists  ");
        sqlBF.append("      ( select 1 from Bpzone.Task_Point a, ");
        sqlBF.append("                      bpzone.process_define_in_activiti b ");
        sqlBF.append("        where a.dptdid = c.dptdid and a.pdaid = b.pdaid and c.pdid = b.pdid  and b.status in ('0','1')) ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("update bpzone.dutyposition_task g ");
        sqlBF.append("Set status = '0' ");
        sqlBF.append("Where status <> '0' And  EXISTS ");
        sqlBF.append("     ( select 1 from Bpzone.Task_Point a, ");
        sqlBF.append("                     bpzone.process_define_in_activiti b ");
        sqlBF.append("       where a.dptdid = g.dptdid and a.pdaid = b.pdaid and g.pdid = b.pdid  and b.status  in ('0','1')) ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        sqlBF.setLength(0);
        // Role rows of tasks that ended at '2' are deleted, not flagged, and nothing here
        // recreates them if the task later returns to '0'.
        sqlBF.append("DELETE FROM bpzone.dutyposition_task_role a ");
        sqlBF.append("WHERE EXISTS (select * from bpzone.dutyposition_task b ");
        sqlBF.append("               WHERE b.pdid=a.pdid  ");
        sqlBF.append("                     AND b.dptdid=a.dptdid  ");
        sqlBF.append("                     AND b.status='2') ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        result.put("pdSettedNum", pdSettedNum);
        return result;
    }

    //配置了dbid时，将该库上不存在的标准流程（standardflag='1'）标记为休眠；未配置dbid则直接返回。
    private void setStatusForDBID() throws AppException {
        // Returns without changes when odssu.sys_para has no dbid row, the value is null or empty,
        // or the lookup throws AppException; in those cases neither update below runs.
        StringBuffer sqlBF = new StringBuffer();
        String dbid = "";
        try {
            sqlBF.setLength(0);
            sqlBF.append("select a.csz from odssu.sys_para a where a.csm = 'dbid' ");
            sql.setSql(sqlBF.toString());
            DataStore dbidds = sql.executeQuery();
            if (dbidds == null || dbidds.rowCount() == 0) {
                return;
            }
            dbid = dbidds.getString(0, "csz");
            if (dbid == null || "".equals(dbid)) {
                return;
            }
        } catch (AppException e) {
            return;
        }

        // 0: oracle, 1: postgre
        sqlBF.setLength(0);
        // The Oracle and PostgreSQL texts differ only in nvl versus coalesce; any other database
        // type throws, and that exception, unlike the lookup one above, reaches calculatePdSleep's
        // caller.
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
            sqlBF.append("update bpzone.process_define_in_activiti h ");
            sqlBF.append("set status='1' ");
            sqlBF.append("where nvl(status,'0')='0' ");
            sqlBF.append("      and exists ( select 1 from bpzone.process_define a ");
            sqlBF.append("                   where h.pdid=a.pdid ");
            sqlBF.append("                         and a.standardflag='1')   ");
            // Only '0' or null versions of definitions with standardflag '1' are touched; they
            // become '1' when pd_dbid lacks a row pairing their pdid with the configured dbid.
            sqlBF.append("      and not EXISTS ( select 1 from bpzone.pd_dbid v ");
            sqlBF.append("                       where  h.pdid=v.pdid and dbid=?) ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
            sqlBF.append("update bpzone.process_define_in_activiti h ");
            sqlBF.append("set status='1' ");
            sqlBF.append("where coalesce(status,'0')='0' ");
            sqlBF.append("      and exists ( select 1 from bpzone.process_define a ");
            sqlBF.append("                   where h.pdid=a.pdid ");
            sqlBF.append("                         and a.standardflag='1')   ");
            sqlBF.append("      and not EXISTS ( select 1 from bpzone.pd_dbid v ");
            sqlBF.append("                       where  h.pdid=v.pdid and dbid=?) ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        // Binds the configured dbid to the single placeholder in the query.
        sql.setString(1, dbid);
        sql.executeUpdate();

        //standardflag='2'的流程如果没有关联客户底座，标记休眠。
        sqlBF.setLength(0);
        // Same treatment for standardflag '2': a version becomes '1' when no pd_customed row for
        // its pdid has an orgno present in odssu.custome_footstone; this statement has no
        // placeholder, so nothing is bound.
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
            sqlBF.append("update bpzone.process_define_in_activiti h ");
            sqlBF.append("set status='1' ");
            sqlBF.append("where nvl(status,'0')='0' ");
            sqlBF.append("      and exists  ");
            sqlBF.append("      ( select 1 from bpzone.process_define a ");
            sqlBF.append("        where h.pdid=a.pdid  and a.standardflag='2')   ");
            sqlBF.append("      and not exists        ");
            sqlBF.append("      ( select 1 from bpzone.pd_customed b, ");
            sqlBF.append("                      odssu.custome_footstone c ");
            sqlBF.append("        where  b.customed_pdid=h.pdid and b.orgno=c.orgno) ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
            sqlBF.append("update bpzone.process_define_in_activiti h ");
            sqlBF.append("set status='1' ");
            sqlBF.append("where coalesce(status,'0')='0' ");
            sqlBF.append("      and exists  ");
            sqlBF.append("      ( select 1 from bpzone.process_define a ");
            sqlBF.append("        where h.pdid=a.pdid  and a.standardflag='2')   ");
            sqlBF.append("      and not exists        ");
            sqlBF.append("      ( select 1 from bpzone.pd_customed b, ");
            sqlBF.append("                      odssu.custome_footstone c ");
            sqlBF.append("        where  b.customed_pdid=h.pdid and b.orgno=c.orgno) ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();
    }

}
