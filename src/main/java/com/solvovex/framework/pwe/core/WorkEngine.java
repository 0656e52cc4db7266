/*
 * Quartz job that, on each firing, picks the planned work instances of this application that are
 * due now and starts one LockPWI thread for each. execute first asks
 * BusinessCustomHandler.checkAppVersion and quietly returns on false or on any exception.
 * loadAvailiblePWI then runs three queries per candidate: enabled definitions outside their pause
 * window whose trigger type matches today, the trigger window holding the current hour and minute,
 * and today's run records inside that window. Instances never run in the window, or whose last run
 * is at least the interval ago, are returned as WorkBeans. The SQL text is built separately for
 * Oracle and PostgreSQL.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class WorkEngine implements StatefulJob
{

    /**
     * Errors are swallowed rather than thrown as JobExecutionException, so a failed version check
     * or load just ends this firing with nothing started.
     */
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        boolean isAppVersionTrue = false;

        try
        {
            isAppVersionTrue = BusinessCustomHandler.checkAppVersion();
        }
        catch(Exception e1)
        {
            // 如果捕获到异常，说明不能执行计划调度。
            return;
        }

        if(! isAppVersionTrue)
        {
            // A version mismatch stops scheduling for this node without any error.
            return; // 如果获取到的计划任务实例信息版本号与实际application版本号不一致，则不能执行计划调度。
        }

        try
        {
            DataStore availiblePWIList = loadAvailiblePWI();
            // Each row carries its WorkBean under the column "pwi". The threads are started and
            // never joined, so execute returns while LockPWI runs may still be going.
            for(int i = 0; i < availiblePWIList.size(); i++)
            {
                WorkBean wb = (WorkBean) availiblePWIList.getObject(i, "pwi");
                LockPWI lockPWI = new LockPWI(wb);
                Thread thread = new Thread(lockPWI);
                thread.start();
            }
        }
        catch(AppException e)
        {
            // An AppException from loading or reading the list ends the firing; threads already
            // started keep running.
            return;
        }

    }

    /**
     * Builds the list of instances due now, one WorkBean per row under "pwi". It returns an empty
     * DataStore when nothing is due, never null.
     */
    private DataStore loadAvailiblePWI() throws AppException
    {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        DataStore availiblePWIList = new DataStore();

        sqlBF.setLength(0);

        // A row passes the pause test when either bound is null or now lies outside it. For
        // example, with a pause from 01:00 to 03:00 and now 02:00, begin >= now and end <= now are
        // both false, so the row is dropped. Trigger type '0' needs no trigger row, '1' needs one
        // whose exeday is today's day of month, and '2' needs both day and month to match today.
        if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
        {
            sqlBF.append("select distinct a.pwdid,b.pwiid,b.support_server_limit ");
            sqlBF.append("  from pwe.planed_work_define a,pwe.planed_work_instance b ");
            // 计划任务被禁用这里是false
            // 计划任务被启用这里是true而且现在时间不在暂停时间内
            // 根据触发类型判断要执行的任务
            sqlBF.append(" where a.availableflag = '1' ");
            // The only placeholder here, bound to BusinessNames.APPID after the branch.
            sqlBF.append("   and a.appinstanceid = ? ");//问号是appid
            sqlBF.append("   and a.pwdid = b.pwdid ");
            sqlBF.append("   and (a.pausebegintime is null or a.pauseendtime is null or a.pausebegintime >= sysdate or a.pauseendtime <= sysdate) ");
            sqlBF.append("   and (a.trigger_type = '0' or ");
            sqlBF.append("       (a.trigger_type = '1' and exists ");
            sqlBF.append("        (select 1 ");
            sqlBF.append("            from pwe.planed_work_trigger c ");
            sqlBF.append("           where a.pwdid = c.pwdid ");
            sqlBF.append("             and c.exeday = to_number(to_char(sysdate, 'dd'), '99'))) or ");
            sqlBF.append("       (a.trigger_type = '2' and exists ");
            sqlBF.append("        (select 1 ");
            sqlBF.append("            from pwe.planed_work_trigger e ");
            sqlBF.append("           where a.pwdid = e.pwdid ");
            sqlBF.append("             and e.exeday = to_number(to_char(sysdate, 'dd'), '99') ");
            sqlBF.append("             and e.exemonth = to_number(to_char(sysdate, 'MM'), '99')))) ");
        }
        else if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
        {
            // Same filter as the Oracle text, with CURRENT_TIMESTAMP in place of sysdate.
            sqlBF.append("select distinct a.pwdid,b.pwiid,b.support_server_limit ");
            sqlBF.append("  from pwe.planed_work_define a,pwe.planed_work_instance b ");
            // 计划任务被禁用这里是false
            // 计划任务被启用这里是true而且现在时间不在暂停时间内
            // 根据触发类型判断要执行的任务
            sqlBF.append(" where a.availableflag = '1' ");
            sqlBF.append("   and a.pwdid = b.pwdid ");
            sqlBF.append("   and a.appinstanceid = ? ");//问号是appid
            sqlBF.append("   and ((a.pausebegintime is null or a.pauseendtime is null or a.pausebegintime >= CURRENT_TIMESTAMP or a.pauseendtime <= CURRENT_TIMESTAMP)) ");
            sqlBF.append("   and (a.trigger_type = '0' or ");
            sqlBF.append("       (a.trigger_type = '1' and exists ");
            sqlBF.append("        (select 1 ");
            sqlBF.append("            from pwe.planed_work_trigger c ");
            sqlBF.append("           where a.pwdid = c.pwdid ");
            sqlBF.append("             and c.exeday = to_number(to_char(CURRENT_TIMESTAMP, 'dd'), '99'))) or ");
            sqlBF.append("       (a.trigger_type = '2' and exists ");
            sqlBF.append("        (select 1 ");
            sqlBF.append("            from pwe.planed_work_trigger e ");
            sqlBF.append("           where a.pwdid = e.pwdid ");
            sqlBF.append("             and e.exeday = to_number(to_char(CURRENT_TIMESTAMP, 'dd'), '99') ");
            sqlBF.append("             and e.exemonth = to_number(to_char(CURRENT_TIMESTAMP, 'MM'), '99')))) ");
        }

        sql.setSql(sqlBF.toString());
        sql.setString(1, BusinessNames.APPID);
        DataStore vds = sql.executeQuery();
        for(int i = 0; i < vds.rowCount(); i++)
        {
            String pwdid = vds.getString(i, "pwdid");
            String pwiid = vds.getString(i, "pwiid");
            String support_server_limit = vds.getString(i, "support_server_limit");
            // When support_server_limit is "1", the instance may run on this server only if its id
            // is in WorkConfig.serverAvaliblePwiList; any other value skips this check.
            if(support_server_limit != null && "1".equals(support_server_limit) && ! WorkConfig.serverAvaliblePwiList.contains(pwiid))
            {
                continue;
            }
            // Finds the trigger windows of this definition that contain the current time, start
            // inclusive and end exclusive. With start 8:30 and end 17:00, the window matches at
            // 8:30 but not at 17:00. Ordering by start time makes row 0 the earliest-starting
            // match.
            if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
            {
                sqlBF.setLength(0);
                sqlBF.append(" select distinct startclock, endclock, startminute, endminute, interval, a.pwdid ");
                sqlBF.append("   from pwe.planed_work_trigger a  ");
                sqlBF.append("  where (to_number(to_char(sysdate, 'hh24'), '99') > a.startclock or                     ");
                sqlBF.append("        to_number(to_char(sysdate, 'hh24'), '99') = a.startclock and                     ");
                sqlBF.append("        to_number(to_char(sysdate, 'mi'), '99') >= a.startminute)                        ");
                sqlBF.append("    and (to_number(to_char(sysdate, 'hh24'), '99') < a.endclock or                       ");
                sqlBF.append("        to_number(to_char(sysdate, 'hh24'), '99') = a.endclock and                       ");
                sqlBF.append("        to_number(to_char(sysdate, 'mi'), '99') < a.endminute)                           ");
                sqlBF.append("    and a.pwdid = ?                                                                ");
                sqlBF.append("  order by a.startclock, a.startminute                                                   ");
            }
            else if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
            {
                sqlBF.setLength(0);
                sqlBF.append(" select  distinct startclock, endclock, startminute, endminute, interval, a.pwdid ");
                sqlBF.append("   from pwe.planed_work_trigger a  ");
                sqlBF.append("  where (to_number(to_char(current_timestamp, 'hh24'), '99') > a.startclock or                     ");
                sqlBF.append("        to_number(to_char(current_timestamp, 'hh24'), '99') = a.startclock and                     ");
                sqlBF.append("        to_number(to_char(current_timestamp, 'mi'), '99') >= a.startminute)                        ");
                sqlBF.append("    and (to_number(to_char(current_timestamp, 'hh24'), '99') < a.endclock or                       ");
                sqlBF.append("        to_number(to_char(current_timestamp, 'hh24'), '99') = a.endclock and                       ");
                sqlBF.append("        to_number(to_char(current_timestamp, 'mi'), '99') < a.endminute)                           ");
                sqlBF.append("    and a.pwdid = ?          ");
                sqlBF.append("  order by a.startclock, a.startminute                                                   ");
            }
            sql.setSql(sqlBF.toString());
            sql.setString(1, pwdid);
            DataStore pwids = sql.executeQuery();
            // No window contains the current time, so the instance is skipped.
            if(pwids == null || pwids.rowCount() == 0)
            {
                continue; // 当前计划任务不应执行，寻找下一条执行条件。
            }

            // 获得触发器配置的当次执行的开始小时、结束小时、开始分钟、结束分钟，两次执行的间隔值
            int startclock = pwids.getInt(0, "startclock");
            // Only row 0 is read, so when several windows overlap, the earliest-starting one
            // decides the interval and the window bounds used below.
            int startminute = pwids.getInt(0, "startminute");
            int endclock = pwids.getInt(0, "endclock");
            int endminute = pwids.getInt(0, "endminute");
            int vinterval = pwids.getInt(0, "interval");

            WorkBean wb = new WorkBean();
            sqlBF.setLength(0);
            // Looks for runs of this instance that started today inside the same window. intval is
            // the number of minutes since starttime: Oracle date subtraction gives days, times
            // 24*60, while PostgreSQL gives epoch seconds divided by 60.
            if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
            {
                sqlBF.append(" select (sysdate - starttime)*24*60 intval from pwe.planed_work_run_info where pwiid = ?   ");
                sqlBF.append("  and  (to_number(to_char(starttime,'hh24'), '99')> ?                                              ");
                sqlBF.append("        or  to_number(to_char(starttime,'hh24'), '99') = ?  and to_number(to_char(starttime,'mi'), '99')>= ? )  ");
                sqlBF.append("        and      ");
                sqlBF.append("        (to_number(to_char(starttime,'hh24'), '99')< ?                                                  ");
                sqlBF.append("        or  to_number(to_char(starttime,'hh24'), '99')= ? and to_number(to_char(starttime,'mi'), '99')<? )    ");
                sqlBF.append("        and  to_char(starttime,'yyyymmdd')=to_char(sysdate,'yyyymmdd')    ");
            }
            else if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
            {
                // 上次运行情况
                sqlBF.append(" select extract(epoch from (current_timestamp - starttime))/60 intval from pwe.planed_work_run_info where pwiid = ?   ");
                sqlBF.append("  and  (to_number(to_char(starttime,'hh24'), '99')> ?                                              ");
                sqlBF.append("        or  to_number(to_char(starttime,'hh24'), '99') = ?  and to_number(to_char(starttime,'mi'), '99')>= ? )  ");
                sqlBF.append("        and      ");
                sqlBF.append("        (to_number(to_char(starttime,'hh24'), '99')< ?                                                  ");
                sqlBF.append("        or  to_number(to_char(starttime,'hh24'), '99')= ? and to_number(to_char(starttime,'mi'), '99')<? )    ");
                sqlBF.append("        and  to_char(starttime,'yyyymmdd')=to_char(current_timestamp,'yyyymmdd')    ");
            }
            // Placeholders 2 to 7 repeat the window bounds in the order the SQL compares them:
            // start hour twice, start minute, end hour twice, end minute.
            sql.setSql(sqlBF.toString());
            sql.setString(1, pwiid);
            sql.setInt(2, startclock);
            sql.setInt(3, startclock);
            sql.setInt(4, startminute);
            sql.setInt(5, endclock);
            sql.setInt(6, endclock);
            sql.setInt(7, endminute);

            DataStore lasttimeds = sql.executeQuery();
            // No run yet in today's window, so the instance is queued whatever the interval.
            if(lasttimeds == null || lasttimeds.rowCount() == 0)
            {
                wb.setInterval(vinterval); // 当第一次运行时，直接添加到执行列表中
                wb.setPwdid(pwdid);
                wb.setPwiid(pwiid);
                // Putting at rowCount appends the bean as the next row.
                availiblePWIList.put(availiblePWIList.rowCount(), "pwi", wb);
                continue;
            }
            // With an interval of 0, an instance that already has a run recorded in today's window
            // is not queued again.
            if(vinterval != 0)
            {
                // 满足时间间隔和配置之间的相应时间间隔两个条件
                double intval = lasttimeds.getDouble(0, "intval");
                // Example with an interval of 30: a run that started at 10:00 gives intval 29 at
                // 10:29, which is skipped, and 31 at 10:31, which is queued. A negative intval,
                // meaning a start time later than now, is also queued.
                if(intval >= vinterval || intval < 0)
                {
                    wb.setInterval(vinterval);
                    wb.setPwdid(pwdid);
                    wb.setPwiid(pwiid);
                    availiblePWIList.put(availiblePWIList.rowCount(), "pwi", wb);
                }
            }
        }
        return availiblePWIList;
    }

}
