/*
 * Serves the monitoring and maintenance screens for scheduled work kept in the pwe tables:
 * definitions, their instances, trigger windows, one run_info row per instance, and run, exception
 * and business logs. Read methods query those tables and decorate the rows with a computed pause
 * flag, readable schedule text and counts of unhandled exceptions. Write methods pause, enable,
 * create, edit, delete and export definitions and instances. dowork runs one instance by hand: it
 * logs the run start, then loads the work class and executes segments until the returned report
 * says nothing is left, committing log rows between steps. Some methods use the sql field shared
 * from the superclass and others build a local Sql.
 */
package com.solvovex.framework.pwe.monitor;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.pwe.core.ServerAddr;
import com.solvovex.framework.pwe.core.WorkException;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BPO;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Every public method takes a DataObject of screen parameters and returns a DataObject keyed by
 * result names such as dsworklist, pwids or runinfods. The read methods hand the query DataStores
 * back after adding or overwriting columns in place.
 */
public class PweBPO extends BPO
{
    /**
     * Status codes written to the status columns of planed_work_run_info and planed_work_log.
     * RUNNING is set when a run and each segment start, and SUCCESS when a segment or a whole run
     * ends normally. FAIL is set when dowork catches an exception, and NOTEND is set by
     * saveStartLog on rows that a previous run left open. The monitoring queries return these
     * columns as stored.
     */
    private static final String WORK_RUNNING = "0";
    private static final String WORK_PAUSED = "1";
    private static final String WORK_FAIL = "2";
    private static final String WORK_SUCCESS = "3";
    private static final String WORK_NOTEND = "4";


    public PweBPO()
    {
    }

    /**
     * Builds the list of this application's enabled definitions (availableflag '1'). For each row
     * it derives pauseflag through isPaused and adds a note when the definition has no instance or
     * no trigger row. It also counts unhandled exception-log rows (isdealflag '0') across all of
     * the definition's instances. Each definition costs four extra queries, so the work grows with
     * the number of enabled definitions.
     */
    public DataObject loadEnableWorkList(DataObject para)
        throws Exception
    {
        // One buffer serves the whole loop and is cleared at the start of each row, so one
        // definition's notes never carry into the next.
        StringBuffer commentBF = new StringBuffer();
        Sql sql = new Sql();
        // The blank columns pauseflag, comments and errornum give every row those keys before the
        // loop fills them.
        sql.setSql(" select pwdid, pwdname, pausebegintime, pauseendtime,pauseuser,'' pauseflag,'' as comments, '' errornum  from pwe.planed_work_define where appinstanceid = ? and availableflag = '1' " );
        sql.setString(1, BusinessNames.APPID);
        DataStore enableWorkds = sql.executeQuery();
        for(int i = 0; i < enableWorkds.rowCount(); i++)
        {
            Date pauseEndTime = enableWorkds.getDate(i, "pauseendtime");
            Date pauseBeginTime = enableWorkds.getDate(i, "pausebegintime");
            String pwdid = enableWorkds.getString(i, "pwdid");
            commentBF.setLength(0);
            // When the window is not active, the pause columns are nulled, so an expired or not
            // yet started pause shows as blank rather than as old times. Only an active pause
            // keeps its begin, end and user.
            if(isPaused(pauseBeginTime, pauseEndTime))
                enableWorkds.put(i, "pauseflag", "1");
            else
            {
                enableWorkds.put(i, "pauseflag", "0");
                enableWorkds.put(i, "pausebegintime", null);
                enableWorkds.put(i, "pauseendtime", null);
                enableWorkds.put(i, "pauseuser", null);
            }
            // The same Sql object is reused for every query. setSql replaces the statement, and
            // parameter 1 is bound again before each execution.
            sql.setSql(" select * from pwe.planed_work_instance where pwdid = ? ");
            sql.setString(1, pwdid);
            DataStore pwiidds = sql.executeQuery();
            // The two notes are appended in turn, so a definition with neither instances nor
            // triggers gets both messages in one comments value.
            if(pwiidds.rowCount() == 0)
                commentBF.append("没有配置应任务实例");
            sql.setSql(" select * from pwe.planed_work_trigger where pwdid = ? ");
            sql.setString(1, pwdid);
            DataStore triggerds = sql.executeQuery();
            if(triggerds.rowCount() == 0)
                commentBF.append(" 没有配置执行计划");
            // The join counts still-unhandled exception rows of every instance of this definition.
            // A definition with no instances counts 0.
            sql.setSql(" select count(*) errornum from pwe.planed_work_exception_log a,pwe.planed_work_instance b  where b.pwdid = ? and a.pwiid = b.pwiid and a.isdealflag = '0' ");
            sql.setString(1, pwdid);
            DataStore errornumds = sql.executeQuery();
            // A COUNT(*) without GROUP BY yields one row, so the else branch normally runs and
            // stores an int. The string "0" covers an empty result.
            if(errornumds.rowCount() == 0)
            {
                enableWorkds.put(i, "errornum", "0");
            } else
            {
                enableWorkds.put(i, "errornum", errornumds.getInt(0, "errornum"));
            }
            enableWorkds.put(i, "comments", commentBF.toString());
        }

        DataObject result = new DataObject();
        result.put("dsworklist", enableWorkds);
        return result;
    }

    /**
     * Lists this application's disabled definitions (availableflag '0') with only id, name and the
     * unhandled exception count. The count uses the same join as loadEnableWorkList, and no pause
     * or configuration checks are made. The result key here is dswork.
     */
    public DataObject loadDisableWorkList(DataObject para)
        throws AppException
    {
        Sql sql = new Sql();
        sql.setSql(" select pwdid, pwdname from pwe.planed_work_define where appinstanceid = ? and availableflag = '0' " );
        sql.setString(1, BusinessNames.APPID);
        DataStore disableWorkds = sql.executeQuery();
        for(int i = 0; i < disableWorkds.rowCount(); i++)
        {
            String pwdid = disableWorkds.getString(i, "pwdid");
            sql.setSql(" select count(*) errornum from pwe.planed_work_exception_log a,pwe.planed_work_instance b  where b.pwdid = ? and a.pwiid = b.pwiid and a.isdealflag = '0' ");
            sql.setString(1, pwdid);
            DataStore errornumds = sql.executeQuery();
            if(errornumds.rowCount() == 0)
            {
                disableWorkds.put(i, "errornum", "0");
            } else
            {
                disableWorkds.put(i, "errornum", errornumds.getInt(0, "errornum"));
            }
        }

        DataObject result = new DataObject();
        result.put("dswork", disableWorkds);
        return result;
    }

    /**
     * Builds the detail view of one definition of this application: its row with pause state,
     * readable schedule text and notes on invalid windows. It also returns all its instances,
     * decorated with their run_info fields and unhandled exception counts. The definition row is
     * taken with get(0), so pwdid must exist for this application. Returns pwdds and pwids.
     */
    public DataObject loadEnableWork(DataObject para)
        throws Exception
    {
        StringBuffer sqlBF = new StringBuffer();
        String pwdid = para.getString("pwdid");
        Sql sql = new Sql();
        StringBuffer commentBF = new StringBuffer();
        sql.setSql(" select pwdid,pwdname,pausebegintime,pauseendtime,pauseuser,executeWorkclass,'' as time,'' pauseFlag,'' as comments,trigger_type from pwe.planed_work_define where pwdid = ? and appinstanceid = ? ");
        sql.setString(1, pwdid);
        sql.setString(2, BusinessNames.APPID);
        DataStore enableWorkds = sql.executeQuery();
        DataObject enableWorkDo = enableWorkds.get(0);
        Date pauseEndTime = enableWorkDo.getDate("pauseendtime");
        Date pauseBeginTime = enableWorkDo.getDate("pausebegintime");
        // trigger_type selects the schedule wording below: "1" gives monthly, "2" gives yearly,
        // and anything else gives daily. That includes an empty value, which defaults to "0".
        String trigger_type = enableWorkDo.getString("trigger_type","0");
        commentBF.setLength(0);
        if(isPaused(pauseBeginTime, pauseEndTime))
            enableWorkds.put(0, "pauseflag", "1");
        else
        {
            enableWorkds.put(0, "pauseflag", "0");
            enableWorkds.put(0, "pausebegintime", null);
            enableWorkds.put(0, "pauseendtime", null);
            enableWorkds.put(0, "pauseuser", null);
        }
        // The ordering by start clock and minute lists the windows in time order in the schedule
        // text.
        sql.setSql(" select * from pwe.planed_work_trigger where pwdid = ? order by startclock,startminute ");
        sql.setString(1, pwdid);
        DataStore triggerds = sql.executeQuery();
        StringBuffer timeBF = new StringBuffer();
        if(triggerds.rowCount() == 0)
        {
            timeBF.append(" 没有配置执行计划  ");
        } else
        {
            for(int i = 0; i < triggerds.rowCount(); i++)
            {
                int startClock = triggerds.getInt(i, "startclock");
                int startMinute = triggerds.getInt(i, "startminute");
                int endClock = triggerds.getInt(i, "endclock");
                int endMinute = triggerds.getInt(i, "endminute");
                int interval = triggerds.getInt(i, "interval");
                int serial = triggerds.getInt(i, "serial");
                int exemonth = triggerds.getInt(i, "exemonth");
                int exeday = triggerds.getInt(i, "exeday");
                // Both ends are set on the same day and then shifted by the same day, so the shift
                // cancels out and only the clock times decide. The seconds are 0 and the
                // milliseconds are shared. Example: a window from 22:30 to 06:00 has its end
                // before its start, so its serial is reported. A window from 08:00 to 18:30
                // passes. Equal ends are not reported.
                Calendar vCal = new GregorianCalendar();
                vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), endClock, endMinute, 0);
                Date endTime = DateUtil.addDay(vCal.getTime(), 1);
                vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), startClock, startMinute, 0);
                Date startTime = DateUtil.addDay(vCal.getTime(), 1);
                if(endTime.before(startTime))
                    commentBF.append((new StringBuilder()).append(" ").append(serial).append("的计划时间设置不合理。\n ").toString());
                // Example: trigger_type "0", window 8:00 to 18:30 and interval 15 give
                // "每日执行，从8点0分到18点30分，每15分钟执行一次。" plus a newline. Minutes are not zero padded, so 0
                // prints as 0.
                if(trigger_type.equals("1"))
                    timeBF.append((new StringBuilder()).append("每月").append(exeday).append("日执行，").toString());
                else if(trigger_type.equals("2"))
                    timeBF.append((new StringBuilder()).append("每年").append(exemonth).append("月").append(exeday).append("日执行，").toString());
                else
                    timeBF.append("每日执行，");
                timeBF.append((new StringBuilder()).append("从").append(startClock).append("点").append(startMinute).append("分到").append(endClock).append("点").append(endMinute).append("分，").toString());
                // An interval of 0 is worded as a single run within the window, and any other
                // value as a repeat every that many minutes.
                if(interval == 0)
                    timeBF.append("只执行一次。 \n");
                else
                    timeBF.append((new StringBuilder()).append("每").append(interval).append("分钟执行一次。 \n").toString());
            }

        }
        sqlBF.setLength(0);
        // The blank run columns and errornum give each instance row these keys even when no
        // run_info row exists. In that case they stay empty strings.
        sqlBF.append(" select a.pwiid,a.pwiname,a.paras,'' starttime,'' endtime,'' dualobjectnum,'' status,'' errornum ");
        sqlBF.append("   from pwe.planed_work_instance a                                    ");
        sqlBF.append("  where a.pwdid = ?                                                    ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        DataStore pwiidds = sql.executeQuery();
        if(pwiidds.rowCount() == 0)
        {
            commentBF.append(" 没有配置任务实例 ");
        } else
        {
            for(int j = 0; j < pwiidds.rowCount(); j++)
            {
                String pwiid = pwiidds.getString(j, "pwiid");
                sqlBF.setLength(0);
                sqlBF.append(" select * from pwe.planed_work_run_info where pwiid= ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore runinfods = sql.executeQuery();
                // planed_work_run_info keeps one row per instance and saveStartLog replaces it for
                // each run. Row 0 therefore holds the latest run's start, end, status and object
                // count.
                if(runinfods.rowCount() != 0)
                {
                    pwiidds.put(j, "starttime", runinfods.getDate(0, "starttime"));
                    pwiidds.put(j, "endtime", runinfods.getDate(0, "endtime"));
                    // saveSegmentEndLog writes dualobjectnum in run_info once per segment. It
                    // therefore holds the latest segment's count, not the run total kept in
                    // planed_work_log.
                    pwiidds.put(j, "dualobjectnum", runinfods.getInt(0, "dualobjectnum"));
                    pwiidds.put(j, "status", runinfods.getString(0, "status"));
                }
                sqlBF.setLength(0);
                sqlBF.append(" select count(*) errornum ");
                sqlBF.append("   from pwe.planed_work_exception_log a   ");
                sqlBF.append("  where a.pwiid = ?                        ");
                sqlBF.append("  and a.isdealflag = '0'                        ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore errornumds = sql.executeQuery();
                // Here a zero count is written as the string "0". refreshperminutes and
                // loadDisableWork instead leave the blank value.
                if(errornumds.rowCount() != 0)
                {
                    int errornum = errornumds.getInt(0, "errornum");
                    if(errornum != 0)
                        pwiidds.put(j, "errornum", errornum);
                    else
                        pwiidds.put(j, "errornum", "0");
                }
            }

        }
        // The notes from the trigger check and the instance check go under the key comment, and
        // the schedule text under time, both on the single definition row.
        enableWorkds.put(0, "comment", commentBF.toString());
        enableWorkds.put(0, "time", timeBF.toString());
        DataObject result = new DataObject();
        result.put("pwdds", enableWorkds);
        result.put("pwids", pwiidds);
        return result;
    }

    /**
     * Re-reads only the instance part of loadEnableWork for one definition. It copies the same
     * run_info fields and the unhandled exception count per instance. A zero count leaves errornum
     * blank. Only pwids is returned.
     */
    public DataObject refreshperminutes(DataObject para)
        throws AppException
    {
        StringBuffer sqlBF = new StringBuffer();
        String pwdid = para.getString("pwdid");
        Sql sql = new Sql();
        StringBuffer commentBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select a.pwiid,a.pwiname,a.paras,'' starttime,'' endtime,'' dualobjectnum,'' status,'' errornum ");
        sqlBF.append("   from pwe.planed_work_instance a                                    ");
        sqlBF.append("  where a.pwdid = ?                                                    ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        DataStore pwiidds = sql.executeQuery();
        if(pwiidds.rowCount() == 0)
        {
            commentBF.append(" 没有配置任务实例 ");
        } else
        {
            for(int j = 0; j < pwiidds.rowCount(); j++)
            {
                String pwiid = pwiidds.getString(j, "pwiid");
                sqlBF.setLength(0);
                sqlBF.append(" select * from pwe.planed_work_run_info where pwiid= ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore runinfods = sql.executeQuery();
                if(runinfods.rowCount() != 0)
                {
                    pwiidds.put(j, "starttime", runinfods.getDate(0, "starttime"));
                    pwiidds.put(j, "endtime", runinfods.getDate(0, "endtime"));
                    pwiidds.put(j, "dualobjectnum", runinfods.getInt(0, "dualobjectnum"));
                    pwiidds.put(j, "status", runinfods.getString(0, "status"));
                }
                sqlBF.setLength(0);
                sqlBF.append(" select count(*) errornum ");
                sqlBF.append("   from pwe.planed_work_exception_log a   ");
                sqlBF.append("  where a.pwiid = ?                        ");
                sqlBF.append("  and a.isdealflag = '0'                        ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore errornumds = sql.executeQuery();
                if(errornumds.rowCount() != 0)
                {
                    int errornum = errornumds.getInt(0, "errornum");
                    if(errornum != 0)
                        pwiidds.put(j, "errornum", errornum);
                }
            }

        }
        DataObject result = new DataObject();
        result.put("pwids", pwiidds);
        return result;
    }

    /**
     * Reads the run_info row of one instance and adds the unhandled exception count only when that
     * row exists. With no run_info row the result is an empty store, and a zero count leaves
     * errornum blank. Returns it under runinfods.
     */
    public DataObject refreshpwiperminutes(DataObject para)
        throws AppException
    {
        StringBuffer sqlBF = new StringBuffer();
        String pwiid = para.getString("pwiid");
        Sql sql = new Sql();
        sqlBF.setLength(0);
        sqlBF.append(" select starttime,endtime,dualobjectnum,status,'' errornum ");
        sqlBF.append(" from pwe.planed_work_run_info where pwiid= ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        DataStore runinfods = sql.executeQuery();
        // The count is skipped when the instance has no run_info row, because there is no row to
        // put it on.
        if(runinfods.rowCount() != 0)
        {
            sqlBF.setLength(0);
            sqlBF.append(" select count(*) errornum ");
            sqlBF.append("   from pwe.planed_work_exception_log a   ");
            sqlBF.append("  where a.pwiid = ?                        ");
            sqlBF.append("  and a.isdealflag = '0'                        ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pwiid);
            DataStore errornumds = sql.executeQuery();
            if(errornumds.rowCount() != 0)
            {
                int errornum = errornumds.getInt(0, "errornum");
                if(errornum != 0)
                    runinfods.put(0, "errornum", errornum);
            }
        }
        DataObject result = new DataObject();
        result.put("runinfods", runinfods);
        return result;
    }

    /**
     * Detail view of a disabled definition, built like loadEnableWork but without pause handling
     * and with the stored comments column selected. When the definition has no instances, that
     * message is appended to the schedule text, so it appears in time rather than in comment. A
     * zero exception count leaves errornum blank.
     */
    public DataObject loadDisableWork(DataObject para)
        throws AppException
    {
        String pwdid = para.getString("pwdid");
        Sql sql = new Sql();
        StringBuffer commentBF = new StringBuffer();
        StringBuffer sqlBF = new StringBuffer();
        sql.setSql(" select pwdid,pwdname,executeWorkclass,'' as time,comments,trigger_type from pwe.planed_work_define where pwdid = ? and appinstanceid = ? ");
        sql.setString(1, pwdid);
        sql.setString(2, BusinessNames.APPID);
        DataStore disableWorkds = sql.executeQuery();
        // The first row's trigger_type drives the wording. An empty value falls back to "0", which
        // gives daily wording.
        String trigger_type = disableWorkds.getRow(0).getString("trigger_type","0");
        sql.setSql(" select * from pwe.planed_work_trigger where pwdid = ? order by startclock,startminute ");
        sql.setString(1, pwdid);
        DataStore triggerds = sql.executeQuery();
        StringBuffer timeBF = new StringBuffer();
        if(triggerds.rowCount() == 0)
        {
            timeBF.append(" 没有配置执行计划  ");
        } else
        {
            for(int i = 0; i < triggerds.rowCount(); i++)
            {
                int startClock = triggerds.getInt(i, "startclock");
                int startMinute = triggerds.getInt(i, "startminute");
                int endClock = triggerds.getInt(i, "endclock");
                int endMinute = triggerds.getInt(i, "endminute");
                int interval = triggerds.getInt(i, "interval");
                int serial = triggerds.getInt(i, "serial");
                int exeday = triggerds.getInt(i, "exeday");
                int exemonth = triggerds.getInt(i, "exemonth");
                // Same same-day comparison as in loadEnableWork: only the clock times decide, and
                // a window whose end is earlier than its start adds a note naming its serial.
                Calendar vCal = new GregorianCalendar();
                vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), endClock, endMinute, 0);
                Date endTime = DateUtil.addDay(vCal.getTime(), 1);
                vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), startClock, startMinute, 0);
                Date startTime = DateUtil.addDay(vCal.getTime(), 1);
                if(endTime.before(startTime))
                    commentBF.append((new StringBuilder()).append(" ").append(serial).append("的计划时间设置不合理。\n ").toString());
                if(trigger_type.equals("1"))
                    timeBF.append((new StringBuilder()).append("每月").append(exeday).append("日执行，").toString());
                else if(trigger_type.equals("2"))
                    timeBF.append((new StringBuilder()).append("每年").append(exemonth).append("月").append(exeday).append("日执行，").toString());
                else
                    timeBF.append("每日执行，");
                timeBF.append((new StringBuilder()).append("从").append(startClock).append("点").append(startMinute).append("分到").append(endClock).append("点").append(endMinute).append("分，").toString());
                if(interval == 0)
                    timeBF.append("只执行一次。\n");
                else
                    timeBF.append((new StringBuilder()).append("每").append(interval).append("分钟执行一次。\n").toString());
            }

        }
        sqlBF.setLength(0);
        sqlBF.append(" select a.pwiid,a.pwiname,a.paras,'' starttime,'' endtime,'' dualobjectnum,'' status,'' errornum ");
        sqlBF.append("   from pwe.planed_work_instance a                                    ");
        sqlBF.append("  where a.pwdid = ?                                                    ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        DataStore pwiidds = sql.executeQuery();
        if(pwiidds.rowCount() == 0)
        {
            timeBF.append(" 没有配置任务实例 ");
        } else
        {
            for(int j = 0; j < pwiidds.rowCount(); j++)
            {
                String pwiid = pwiidds.getString(j, "pwiid");
                sqlBF.setLength(0);
                sqlBF.append(" select * from pwe.planed_work_run_info where pwiid= ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore runinfods = sql.executeQuery();
                if(runinfods.rowCount() != 0)
                {
                    pwiidds.put(j, "starttime", runinfods.getDate(0, "starttime"));
                    pwiidds.put(j, "endtime", runinfods.getDate(0, "endtime"));
                    pwiidds.put(j, "dualobjectnum", runinfods.getInt(0, "dualobjectnum"));
                    pwiidds.put(j, "status", runinfods.getString(0, "status"));
                }
                sqlBF.setLength(0);
                sqlBF.append(" select count(*) errornum ");
                sqlBF.append("   from pwe.planed_work_exception_log a   ");
                sqlBF.append("  where a.pwiid = ?                        ");
                sqlBF.append("  and a.isdealflag = '0'                        ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore errornumds = sql.executeQuery();
                if(errornumds.rowCount() != 0)
                {
                    int errornum = errornumds.getInt(0, "errornum");
                    if(errornum != 0)
                        pwiidds.put(j, "errornum", errornum);
                }
            }

        }
        disableWorkds.put(0, "comment", commentBF.toString());
        disableWorkds.put(0, "time", timeBF.toString());
        DataObject result = new DataObject();
        result.put("pwdds", disableWorkds);
        result.put("pwids", pwiidds);
        return result;
    }

    /**
     * Detail view of one instance. It joins the instance's definition, limited to this
     * application, to get the pause state and schedule text. It then reads the instance's run_info
     * row with its unhandled exception count. If the join finds nothing, pwids comes back empty,
     * but run_info is still queried by pwiid. Returns runinfods and pwids.
     */
    public DataObject loadPwi(DataObject para)
            throws Exception {
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        String pwiid = para.getString("pwiid");
        StringBuffer commentBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select a.pwdid,a.pwdname,a.pausebegintime,a.pauseendtime,a.pauseuser,a.executeWorkclass,'' as time,'' pauseFlag,'' as comments,b.pwiid,b.pwiname,a.trigger_type ");
        sqlBF.append(" from pwe.planed_work_define a,pwe.planed_work_instance b        ");
        sqlBF.append("  where b.pwdid = a.pwdid and b.pwiid = ?  and a.appinstanceid = ?    ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.setString(2, BusinessNames.APPID);
        DataStore pwids = sql.executeQuery();
        // All definition-derived fields are filled only when the join found the instance. The run
        // info below is read either way.
        if (pwids.rowCount() != 0) {
            //任务定义信息
            String pwdid = pwids.getString(0, "pwdid");
            // This method leaves the stored pause columns as they are when the window is not
            // active, unlike the list methods, which null them.
            String trigger_type = pwids.getRow(0).getString("trigger_type", "0");
            Date pauseEndTime = pwids.getDate(0, "pauseendtime");
            Date pauseBeginTime = pwids.getDate(0, "pausebegintime");

            // The flag is written under pauseFlag, the alias used in this select, while the list
            // methods write pauseflag.
            if (isPaused(pauseBeginTime, pauseEndTime))
                pwids.put(0, "pauseFlag", "1");
            else
                pwids.put(0, "pauseFlag", "0");

            //任务执行时间
            sql.setSql(" select * from pwe.planed_work_trigger where pwdid = ? order by startclock,startminute ");
            sql.setString(1, pwdid);
            DataStore triggerds = sql.executeQuery();
            StringBuffer timeBF = new StringBuffer();
            if (triggerds.rowCount() == 0) {
                timeBF.append(" 没有配置执行计划  ");
            } else {
                for (int i = 0; i < triggerds.rowCount(); i++) {
                    int startClock = triggerds.getInt(i, "startclock");
                    int startMinute = triggerds.getInt(i, "startminute");
                    int endClock = triggerds.getInt(i, "endclock");
                    int endMinute = triggerds.getInt(i, "endminute");
                    int interval = triggerds.getInt(i, "interval");
                    int serial = triggerds.getInt(i, "serial");
                    int exeday = triggerds.getInt(i, "exeday");
                    int exemonth = triggerds.getInt(i, "exemonth");

                    // Same-day end-versus-start check as in loadEnableWork. Only an end strictly
                    // earlier than the start is reported.
                    Calendar vCal = new GregorianCalendar();
                    vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), endClock,
                            endMinute, 0);
                    Date endTime = DateUtil.addDay(vCal.getTime(), 1);
                    vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), startClock,
                            startMinute, 0);
                    Date startTime = DateUtil.addDay(vCal.getTime(), 1);
                    if (endTime.before(startTime))
                        commentBF.append(" " + serial + "的计划时间设置不合理。\n ");
                    if (trigger_type.equals("1"))
                        timeBF.append("每月" + exeday + "日执行，");
                    else if (trigger_type.equals("2"))
                        timeBF.append("每年" + exemonth + "月" + exeday + "日执行，");
                    else
                        timeBF.append("每日执行，");
                    timeBF.append("从" + startClock + "点" + startMinute + "分到"
                            + endClock + "点" + endMinute + "分，");
                    if (interval == 0)
                        timeBF.append("只执行一次。\n");
                    else
                        timeBF.append("每" + interval + "分钟执行一次。\n");

                }

            }
            // time is written only inside the found branch, so an instance not found for this
            // application gets no schedule text.
            pwids.put(0, "time", timeBF.toString());
        }
        //任务执行情况
        sqlBF.setLength(0);
        sqlBF.append(" select starttime,endtime,dualobjectnum,status,'' errornum ");
        sqlBF.append(" from pwe.planed_work_run_info where pwiid= ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        DataStore runinfods = sql.executeQuery();
        // The exception count is attached to the run_info row, so an instance that has no run row
        // gets no count.
        if (runinfods.rowCount() != 0) {
            sqlBF.setLength(0);
            sqlBF.append(" select count(*) errornum ");
            sqlBF.append("   from pwe.planed_work_exception_log a   ");
            sqlBF.append("  where a.pwiid = ?                        ");
            sqlBF.append("  and a.isdealflag = '0'                        ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pwiid);
            DataStore errornumds = sql.executeQuery();
            if (errornumds.rowCount() != 0) {
                int errornum = errornumds.getInt(0, "errornum");
                if (errornum != 0)
                    runinfods.put(0, "errornum", errornum);
            }
        }

        DataObject result = new DataObject();
        result.put("runinfods", runinfods);
        result.put("pwids", pwids);
        return result;
    }

    /**
     * 根据应用任务定义id获得其暂停标志
     * @param pwdid 任务定义id
     * @throws Exception
     */
    public String getPausedFlag(String pwdid) throws Exception {

        // Reads the pause window straight from the definition by pwdid, with no application
        // filter, through the sql field shared from the superclass. isPaused decides the "1" or
        // "0", so an expired window, or a time more than three days after the begin, counts as not
        // paused.
        sql.setSql(
         " select pausebegintime,pauseendtime from pwe.planed_work_define where pwdid = ? "
         );

        sql.setString(1, pwdid);
        DataStore enableWorkds = sql.executeQuery();
        String pauseFlag = "";
        // Row 0 must exist for the pwdid. The null checks inside isPaused handle a definition that
        // was never paused or whose pause was cancelled.
        Date pauseEndTime = enableWorkds.getDate(0, "pauseendtime");
        Date pauseBeginTime = enableWorkds.getDate(0, "pausebegintime");

        if (isPaused(pauseBeginTime, pauseEndTime)) {
            pauseFlag = "1";

        } else {//没有暂停
            pauseFlag = "0";
        }

        return pauseFlag;
    }

    /**
     * 暂停时执行 置pausebegintime为当前时间，pauseendtime为节点参数pausetime的指定时间相差的天数
     * 暂停范围为pausebegintime：pauseendtime
     * @param para
     * @return
     * @throws Exception
     */
    public DataObject pause(DataObject para)
            throws Exception {
        // A pause request while a pause is active returns pauseFlag "1" and writes nothing, so a
        // second pause does not extend the window. Otherwise the window is written and pauseFlag
        // "0" is returned, meaning that no pause was active before the call.
        String pwdid = para.getString("pwdid");
        DataObject result = new DataObject();

        //判断该定时任务是否已经暂停，若暂停直接返回
        String canPauseFlag = getPausedFlag(pwdid);
        if (canPauseFlag.equals("1")) {
            result.put("pauseFlag", canPauseFlag);
            return result;
        }

        //获取节点参数，确定暂停时间
        String pauseday = para.getString("pausetime");
        // pausetime "1", "2" and "3" map to that many days. Any other value leaves 0 days, so the
        // end equals the moment read just below, no later than the begin time written afterwards,
        // and isPaused soon reports no pause.
        int pausetime = 0;
        if (pauseday.equals("1")) {
            pausetime = 1; //暂停一天
        } else if (pauseday.equals("2")) {
            pausetime = 2; //暂停两天
        } else if (pauseday.equals("3")) {
            pausetime = 3;
        }

        // Begin and end come from two separate DateUtil.getDBTime calls, so the end is measured
        // from a moment just before the begin. With 1 day, a pause starting at 10:00 lasts until
        // about 10:00 the next day. The longest option, 3 days, equals the cap that isPaused
        // applies.
        Date endtime = DateUtil.addDay(DateUtil.getDBTime(), pausetime);
        //更新表定义表中的数据
        sql.setSql(
         " update pwe.planed_work_define set pausebegintime = ?, pauseendtime = ? ,pauseuser = ? where pwdid = ? ");

        sql.setDateTime(1, DateUtil.getDBTime());
        sql.setDateTime(2, endtime);
        // pauseuser records the current user from the superclass's getUser, and cancelPause clears
        // it again.
        sql.setString(3, getUser().getUsername());
        sql.setString(4, pwdid);
        sql.executeUpdate();

        result.put("pauseFlag", "0");
        return result;
    }

    /**
     * 判断定时器是否在暂停中
     *
     * @param pauseBeginTime Date
     * @param pauseEndTime Date
     * @return boolean
     */
    private boolean isPaused(Date pauseBeginTime, Date pauseEndTime) throws
        Exception {
        //如果开始和结束时间为空，则当前没有暂停
        if (pauseBeginTime == null || pauseEndTime == null) {
            return false;
        }
        //如果暂停开始时间在暂停结束时间之后，则当前没有暂停
        if (pauseBeginTime.after(pauseEndTime)) {
            return false;
        }
        //如果暂停开始时间后3日后还没有结束，则只暂停到暂停开始时间后3日
        if (pauseEndTime.after(DateUtil.addDay(pauseBeginTime, 3))) {
            // The cap changes only the local parameter, so the stored end time is untouched and
            // screens still show it. Example: begin Monday 10:00 and end Friday 10:00 are treated
            // as ending Thursday 10:00, so at Thursday 12:00 the result is false.
            pauseEndTime = DateUtil.addDay(pauseBeginTime, 3);
        }
        // now comes from the database clock, the same source pause uses to write the window. The
        // before and after tests below are strict, so a moment exactly equal to the begin or to
        // the capped end still counts as paused.
        Date now = DateUtil.getDBTime();
        //如果当前时间在暂停时间之前，则当前没有暂停
        if (now.before(pauseBeginTime)) {
            return false;
        }
        //如果当前时间在暂停时间之后，则当前没有暂停
        if (now.after(pauseEndTime)) {
            return false;
        }
        //其他情况下，则当前是暂停状态
        return true;
    }

    /**
     * 取消暂停时执行 置pausebegintime为null，pauseendtime为null
     * @param para
     * @return
     * @throws Exception
     */

    public DataObject cancelPause(DataObject para)
            throws Exception {
        // Mirror of pause. When getPausedFlag reports no active pause, it returns
        // canCancelPauseFlag "0" without writing. Otherwise it nulls begin, end and user and
        // returns "1". Because an expired window already reads as not paused, cancelling one is
        // answered with "0" and leaves its columns in place.
        String pwdid = para.getString("pwdid");
        DataObject result = new DataObject();
        //判断是否暂停，若没有暂停直接返回，不用取消暂停
        String cancelPauseFalg = getPausedFlag(pwdid);
        if (cancelPauseFalg.equals("0")) {
            result.put("canCancelPauseFlag", cancelPauseFalg);
            return result;
        }
        //更新暂停字段为null
        sql.setSql(
         " update pwe.planed_work_define set pausebegintime = ?, pauseendtime = ? ,pauseuser = ? where pwdid = ? ");

        // With a null begin or end, the first check in isPaused returns false for every later
        // read.
        sql.setDate(1, null);

        sql.setDate(2, null);
        sql.setString(3, null);
        sql.setString(4, pwdid);
        sql.executeUpdate();
        result.put("canCancelPauseFlag", "1");
        return result;
    }

    /**
     * 第一个界面呼叫的输出结点“查看”
     *
     * @param para DataObject,
     *             pwdid: 定时任务定义
     * @return DataObject,
     *         dspwd：定时任务详情 DataStroe
     * @throws Exception
     */
    public DataObject loadPwd(DataObject para)
            throws Exception {
        //任务定义编号
        String pwdid = para.getString("pwdid");

        // Unlike the other detail reads, this query has no application filter and adds no notes on
        // invalid windows. Its schedule text also has no comma after the end minute, so a line
        // reads "从8点0分到18点30分每15分钟执行一次。".
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        sqlBF.append(" select a.pwdid,a.pwdname,a.executeWorkclass,'' as time,'' as comments,a.pausebegintime,a.pauseendtime,'' pauseflag,pauseuser,trigger_type ");
        sqlBF.append(" from pwe.planed_work_define a       ");
        sqlBF.append("  where a.pwdid = ?                   ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        DataStore pwdds = sql.executeQuery();
        if (pwdds.rowCount() != 0) {

            Date pauseEndTime = pwdds.getDate(0, "pauseendtime");
            Date pauseBeginTime = pwdds.getDate(0, "pausebegintime");
            String trigger_type = pwdds.getRow(0).getString("trigger_type", "0");
            // pauseflag is computed, but the stored pause columns are returned as they are.
            if (isPaused(pauseBeginTime, pauseEndTime))
                pwdds.put(0, "pauseflag", "1");
            else
                pwdds.put(0, "pauseflag", "0");

            //任务执行时间
            sql.setSql(" select * from pwe.planed_work_trigger where pwdid = ? order by startclock,startminute ");
            sql.setString(1, pwdid);
            DataStore triggerds = sql.executeQuery();
            StringBuffer timeBF = new StringBuffer();
            if (triggerds.rowCount() == 0) {
                timeBF.append(" 没有配置执行计划 ");
            } else {
                for (int i = 0; i < triggerds.rowCount(); i++) {
                    int startClock = triggerds.getInt(i, "startclock");
                    int startminute = triggerds.getInt(i, "startminute");
                    int endClock = triggerds.getInt(i, "endclock");
                    int endMinute = triggerds.getInt(i, "endminute");
                    int interval = triggerds.getInt(i, "interval");
                    int exeday = triggerds.getInt(i, "exeday");
                    int exemonth = triggerds.getInt(i, "exemonth");
                    if (trigger_type.equals("1"))
                        timeBF.append("每月" + exeday + "日执行，");
                    else if (trigger_type.equals("2"))
                        timeBF.append("每年" + exemonth + "月" + exeday + "日执行，");
                    else
                        timeBF.append("每日执行，");
                    timeBF.append("从" + startClock + "点" + startminute + "分到"
                        + endClock + "点" + endMinute + "分");
                    if (interval == 0)
                        timeBF.append("只执行一次。\n");
                    else
                        timeBF.append("每" + interval + "分钟执行一次。\n");
                }

                // time is written only when at least one trigger row exists. With none, the blank
                // column from the select stays in place.
                pwdds.put(0, "time", timeBF.toString());
            }
        }

        DataObject result = new DataObject();
        result.put("dspwd", pwdds);
        return result;
    }

    /**
     * 第二个界面呼叫的输出结点“业务日志”
     *
     * @param para DataObject,
     *             pwiid: 定时任务实例
     * setedstarttime setedendtime
     * @return DataObject,
     *         timeds: 检索时间 DataStroe
     *         hisds：业务日志列表 DataStroe
     * @throws AppException
     */
    public DataObject loadBusinessLog(DataObject para) throws
        AppException {

        // The default start is six days before today and the default end is today. The null checks
        // below give a different end, one day ahead, when getDate still returns null.
        StringBuffer sqlBF = new StringBuffer();

        //定时任务实例编号
        String pwiid = para.getString("pwiid");

        //定时任务执行开始时间
        Date setedstarttime = para.getDate("setedstarttime",
                                           DateUtil.addDay(DateUtil.
            getCurrentDate(), -6));

        //定时任务执行结束时间
        Date setedendtime = para.getDate("setedendtime",
                                         DateUtil.getCurrentDate());

        //当执行时间未设置时，默认取距离当前时间6天前到1天之后的范围内的数据
        if (setedstarttime == null) {
            setedstarttime = DateUtil.addDay(DateUtil.getCurrentDate(), -6);
        }
        if (setedendtime == null) {
            setedendtime = DateUtil.addDay(DateUtil.getCurrentDate(), 1);
        }

        Sql sql = new Sql();

        //查询定时任务实例在指定时间内的业务日志
        sqlBF.append(" select * from pwe.planed_work_business_log a ");
        sqlBF.append(" where a.pwiid = ? ");
        sqlBF.append(" and (a.logtime between ? and ?) ");
        sqlBF.append(" order by logtime desc ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        // Each bound is widened by a day. Example: start on the 10th and end on the 16th query
        // logtime between the 9th and the 17th. The unwidened dates are the ones echoed back in
        // timeds.
        sql.setDate(2, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(3, DateUtil.addDay(setedendtime, 1));
        // Rows come newest first by logtime and are filtered by instance id only, with no
        // application check.
        DataStore logds = sql.executeQuery();
        // timeds is a one-row store built by put at row 0, carrying the effective search range
        // back to the caller.
        DataStore timeds = new DataStore();

        timeds.put(0, "setedstarttime", setedstarttime);
        timeds.put(0, "setedendtime", setedendtime);

        DataObject result = new DataObject();
        result.put("timeds", timeds);
        result.put("hisds", logds);
        return result;
    }

    /**
     * 第二个界面呼叫的输出结点“执行历史”
     *
     * @param para DataObject,
     *             pwiid: 定时任务实例
     *             setedstarttime
     *             setedendtime
     * @return DataObject,
     *         timeds: 检索时间 DataStroe
     *         hisds：执行历史列表 DataStroe
     * @throws AppException
     */
    public DataObject loadHistory(DataObject para)
            throws AppException {

        // Finds runs of the instance that started or ended within the widened range. The join to
        // instance and definition returns only this application's runs. A run that starts before
        // the range and ends after it matches neither condition and is left out.
        StringBuffer sqlBF = new StringBuffer();
        //定时任务实例编号
        String pwiid = para.getString("pwiid");
        //定时任务执行开始时间
        Date setedstarttime = para.getDate("setedstarttime",
                                           DateUtil.addDay(DateUtil.
                getCurrentDate(), -6));
        //定时任务执行结束时间
        Date setedendtime = para.getDate("setedendtime",
                                         DateUtil.getCurrentDate());
        //当执行时间未设置时，默认取距离当前时间6天前到1天之后的范围内的数据
        if (setedstarttime == null) {
            setedstarttime = DateUtil.addDay(DateUtil.getCurrentDate(), -6);
        }
        if (setedendtime == null) {
            setedendtime = DateUtil.addDay(DateUtil.getCurrentDate(), 1);
        }
        Sql sql = new Sql();

        //查询定时任务实例在指定时间内的执行历史
        sqlBF.append(" select * from pwe.planed_work_log a, ");
        sqlBF.append(" pwe.planed_work_define b, ");
        sqlBF.append(" pwe.planed_work_instance c ");
        sqlBF.append(" where a.pwiid = ? ");
        sqlBF.append(" and (a.starttime between ? and ?");
        sqlBF.append(" or a.endtime between ? and ? )");
        sqlBF.append(" and a.pwiid = c.pwiid ");
        sqlBF.append(" and b.pwdid = c.pwdid ");
        sqlBF.append(" and b.appinstanceid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.setDate(2, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(3, DateUtil.addDay(setedendtime, 1));
        sql.setDate(4, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(5, DateUtil.addDay(setedendtime, 1));
        sql.setString(6, BusinessNames.APPID);
        DataStore logds = sql.executeQuery();

        // The sort is done in memory by run_log_id descending, so higher log ids come first
        // regardless of the time columns.
        logds.sortdesc("run_log_id");

        //若任务运行次数不为0，对各次的运行进行计时
        if (logds.rowCount() != 0) {
            // Each duration is stored in whole seconds, truncated by the integer division.
            // Example: start 10:00:00 and end 10:02:30 give 150000 ms, stored as 150. A run with
            // no end time, such as one still running or one later marked WORK_NOTEND, gets 0.
            long time = 0;
            for (int i = 0; i < logds.rowCount(); i++) {
                Date starttime = logds.getDate(i, "starttime");
                Date endtime = logds.getDate(i, "endtime");
                if (endtime == null) {
                    time = 0;
                }
                else {
                    time = endtime.getTime() - starttime.getTime();
                }

                logds.put(i, "time", time / 1000);
            }
        }

        DataStore timeds = new DataStore();
        timeds.put(0, "setedstarttime", setedstarttime);
        timeds.put(0, "setedendtime", setedendtime);

        DataObject result = new DataObject();
        result.put("timeds", timeds);
        result.put("hisds", logds);
        return result;
    }

    /**
     * 第二个界面呼叫的输出结点“错误信息”
     *
     * @param para DataObject,
     *             pwiid: 定时任务实例
     *             setedstarttime
     *             setedendtime
     *             isdeal： 是否已处理flag
     * @return DataObject,
     *         timeds: 检索时间及isdeal DataStroe
     *         errords：异常日志列表 DataStroe
     * @throws AppException
     */
    public DataObject loadError(DataObject para)
            throws AppException {

        // Returns exception-log rows of the instance within the widened range. Like loadHistory,
        // it is limited to this application and sorted by run_log_id descending.
        String pwiid = para.getString("pwiid");      //定时任务实例编号
        Date setedstarttime = para.getDate("setedstarttime",
                                           DateUtil.addDay(DateUtil.
            getCurrentDate(), -6));   //定时任务执行开始时间
        Date setedendtime = para.getDate("setedendtime",
                                         DateUtil.getCurrentDate()); //定时任务执行结束时间
        // isdeal picks the filter. "dealed" keeps handled rows (isdealflag '1'), and "notdeal",
        // the default, keeps unhandled rows ('0'). "all" or any other value adds no condition. The
        // chosen value is echoed back in timeds.
        String isdealed = para.getString("isdeal", "notdeal");
        StringBuffer sqlBF = new StringBuffer();

        if (setedstarttime == null) {
            setedstarttime = DateUtil.addDay(DateUtil.getCurrentDate(), -6);
        }
        if (setedendtime == null) {
            setedendtime = DateUtil.addDay(DateUtil.getCurrentDate(), 1);
        }
        Sql sql = new Sql();

        //查询定时任务实例在指定时间内的异常日志
        sqlBF.append(" select * from pwe.planed_work_exception_log a, ");
        sqlBF.append(" pwe.planed_work_define b, ");
        sqlBF.append(" pwe.planed_work_instance c ");
        sqlBF.append(" where a.pwiid = ? ");
        sqlBF.append(" and (a.starttime between ? and ?");
        sqlBF.append(" or a.endtime between ? and ? )");
        sqlBF.append(" and a.pwiid = c.pwiid ");
        sqlBF.append(" and b.pwdid = c.pwdid ");
        sqlBF.append(" and b.appinstanceid = ? ");
        if (isdealed.equals("dealed")) {
            sqlBF.append(" and a.isdealflag = '1' ");
        }

        if (isdealed.equals("notdeal")) {
            sqlBF.append(" and a.isdealflag = '0' ");

        }
        if (isdealed.equals("all")) { //获取全部起始数据
        }

        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.setDate(2, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(3, DateUtil.addDay(setedendtime, 1));
        sql.setDate(4, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(5, DateUtil.addDay(setedendtime, 1));
        sql.setString(6, BusinessNames.APPID);
        DataStore errords = sql.executeQuery();

        errords.sortdesc("run_log_id");

        DataStore timeds = new DataStore();
        timeds.put(0, "setedstarttime", setedstarttime);
        timeds.put(0, "setedendtime", setedendtime);
        timeds.put(0, "isdeal", isdealed);

        DataObject result = new DataObject();
        result.put("timeds", timeds);
        result.put("errords", errords);
        return result;
    }

    /**
     * 第二个界面呼叫的输出结点“输出格式_D207(业务异常日志)”
     *
     * @param para DataObject,
     *             pwiid: 定时任务实例
     *             setedstarttime
     *             setedendtime
     *             isdeal： 是否已处理flag
     * @return DataObject,
     *         errords：待处理异常表格 DataStroe
     *         timeds：setedstarttime, setedendtime, isdeal 异常处理状态
     * @throws AppException
     */
    public DataObject loadBusinessExcpLog(DataObject para) throws
        AppException {

        // Same range and isdeal handling as loadError, but on business_exception_log, filtered by
        // logtime and instance only with no application join. These are the rows that addException
        // writes from a work class's exception store.
        String pwiid = para.getString("pwiid");    //定时任务实例编号
        Date setedstarttime = para.getDate("setedstarttime",
                                           DateUtil.addDay(DateUtil.
            getCurrentDate(), -6));    //定时任务执行开始时间
        Date setedendtime = para.getDate("setedendtime",
                                         DateUtil.getCurrentDate());    //定时任务执行结束时间
        String isdealed = para.getString("isdeal", "notdeal");
        StringBuffer sqlBF = new StringBuffer();

        if (setedstarttime == null) {
            setedstarttime = DateUtil.addDay(DateUtil.getCurrentDate(), -6);
        }
        if (setedendtime == null) {
            setedendtime = DateUtil.addDay(DateUtil.getCurrentDate(), 1);
        }
        Sql sql = new Sql();

        sqlBF.append(" select * from pwe.business_exception_log a ");
        sqlBF.append(" where a.pwiid = ? ");
        sqlBF.append(" and (a.logtime between ? and ?) ");
        if (isdealed.equals("dealed")) {
            sqlBF.append(" and a.isdealflag = '1' ");
        }
        if (isdealed.equals("notdeal")) {
            sqlBF.append(" and a.isdealflag = '0' ");

        }
        if (isdealed.equals("all")) { //获取全部起始数据

        }

        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.setDate(2, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(3, DateUtil.addDay(setedendtime, 1));

        DataStore errords = sql.executeQuery();

        // run_log_id here is the id of the run that wrote the entry, so sorting puts entries of
        // the same run together, highest run id first.
        errords.sortdesc("run_log_id");

        DataStore timeds = new DataStore();
        timeds.put(0, "setedstarttime", setedstarttime);
        timeds.put(0, "setedendtime", setedendtime);
        timeds.put(0, "isdeal", isdealed);

        DataObject result = new DataObject();
        result.put("timeds", timeds);
        result.put("errords", errords);
        return result;
    }

    /**
     * 第二个界面呼叫的输出结点“手工执行”
     *
     * @param para DataObject,
     *             pwiid: 定时任务实例
     * @return DataObject,
     *         msg: 执行结果信息
     * @throws AppException
     */
    public DataObject dowork(DataObject para)
            throws AppException {
        // Runs one instance immediately, outside any trigger window check, and always answers with
        // a msg instead of throwing once the start log exists. The success message gives the total
        // object count, and the failure message carries the exception text.
        String pwiid = para.getString("pwiid");
        StringBuffer sqlBF = new StringBuffer();
        String executeWorkClass = "";
        String paras = "";
        Sql sql = new Sql();

        //从任务定义中获取执行类
        sqlBF.append(" select a.executeworkclass,b.paras  ");
        sqlBF.append("   from pwe.planed_work_define a,   ");
        sqlBF.append("        pwe.planed_work_instance b  ");
        sqlBF.append("  where a.pwdid = b.pwdid           ");
        sqlBF.append("    and b.pwiid = ?                 ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        DataStore executeds = sql.executeQuery();
        // When the instance is not found, executeWorkClass stays empty, Class.forName fails inside
        // the loop, and the run is recorded as failed with that message.
        if (executeds.rowCount() != 0) {
            DataObject row = executeds.getRow(0);
            executeWorkClass = row.getString("executeworkclass");
            paras = row.getString("paras", "");
        }
        //将开始信息记入日志
        Transaction tm = TransactionManager.getTransaction();
        // The start log is committed on its own before any work runs, so the new run row and the
        // replaced run_info row stay even if the first segment fails and rolls back.
        String logid = saveStartLog(pwiid);
        tm.commit();

        // 开始执行
        int segmentNum = 0;
        // Set from each segment's report, this flag decides whether another segment follows.
        boolean existsObjectToDual;
        int totalObjectDoneNumber = 0;

        while (true) {
            // Segments are numbered from 1. The number is written to run_info at each segment
            // start and to planed_work_log when the run ends.
            segmentNum++;

            // **************************************
            // 开始执行前，先记segment的开始日志
            saveSegmentStartLog(segmentNum, pwiid);
            // Committing the segment start makes the RUNNING state visible to other sessions'
            // monitoring reads while the segment still executes.
            tm.commit();

            // **************************************
            try {
                // **************************************
                // 初始化PWO类
                Object serviceClassInstance;
                try {
                    // A fresh instance of the work class is created by reflection for every
                    // segment, so it needs an accessible no-argument constructor and keeps no
                    // instance state between segments. Only ClassNotFoundException gets the custom
                    // message. Instantiation errors reach the outer catch with their own message.
                    Class workClass = Class.forName(executeWorkClass);
                    serviceClassInstance = workClass.newInstance();
                }
                catch (ClassNotFoundException e1) {
                    throw new Exception("初始化本任务的类" + executeWorkClass + "失败，原因："
                                        + e1.getMessage());
                }

                // **************************************
                // 除错
                if (! (serviceClassInstance instanceof PWO)) {
                    // The type check comes after construction, so a class that is not a PWO is
                    // still instantiated once before the run fails.
                    throw new WorkException(
                        "任务类没有继承自PWO超类，不能执行");
                }

                // **************************************
                // 初始化本次任务的参数
                PWO pwoObject = (PWO) serviceClassInstance;
                pwoObject.setPwiid(pwiid);
                Date nowtime = DateUtil.getDBTime();
                pwoObject.setStarttime(nowtime);
                // 设置间隔,如果当前不在任何执行计划的时间段内，则为0
                int interval = getCurrentIntervalByPwiid(pwiid);
                // The interval handed to the work is that of the earliest-starting trigger window
                // covering the current clock time, or 0 when none covers it.
                pwoObject.setInterval(interval);

                // **************************************
                // 执行任务
                PlanedWorkReport pwr = new PlanedWorkReport();
                try {
                    // Any exception from execute is rewrapped with the class name, and its message
                    // becomes part of the stored exception text.
                    pwr = pwoObject.execute(paras);
                }
                catch (Exception e) {
                    throw new Exception("执行计划任务类" + executeWorkClass + "内部出错，信息：" +
                                        e.getMessage());
                }
                // 执行完成
                int objectDoneNumber = pwr.getObjectDoneNumber();
                existsObjectToDual = pwr.getExistsObjectToDual();
                totalObjectDoneNumber += objectDoneNumber;

                // **************************************
                // 获取任务类记录的业务日志和业务异常
                DataObject log = pwoObject.getLog();
                // The work's log object may carry a log store and an exception store. Both are
                // written under the current run's logid before the segment end, so they are
                // committed together with it.
                if (log != null) {
                    if (log.containsKey("log")) {
                        addlog(log.getDataStore("log"), pwiid, logid);
                    }
                    if (log.containsKey("exception")) {
                        addException(log.getDataStore("exception"),
                                     pwiid, logid);
                    }
                }

                // 记本次任务的结束日志
                saveSegmentEndLog(objectDoneNumber, pwiid);
                tm.commit();

                // **************************************
                // 若还有要处理的对象，则继续执行下一个segment
                if (existsObjectToDual) {
                    // The loop ends only through one of the two returns: when the report says no
                    // objects remain, or when any step throws.
                    continue;
                }
                else {
                    // 不再继续时，记完整的结束日志
                    saveEndLog(totalObjectDoneNumber, segmentNum, WORK_SUCCESS,
                               pwiid, logid);
                    // At this point planed_work_log holds the run total and segment count, and
                    // run_info already shows SUCCESS from saveSegmentEndLog. This last commit
                    // makes them durable.
                    tm.commitWithoutStart();
                    // 最后返回总的处理对象数量
                    DataObject result = new DataObject();

                    result.put("msg",
                               "执行成功，处理了" + totalObjectDoneNumber + "个对象");
                    return result;
                }
            }
            catch (Exception e) {
                // **************************************
                // 若出现异常，则回滚事务，写异常日志，返回异常信息
                tm.rollback();
                // The rollback above discards only the current segment's uncommitted work,
                // including any business logs it added. Earlier segments stay committed. The FAIL
                // branch of saveEndLog writes no object total, and the exception log keeps the
                // segment number where the run stopped.
                saveEndLog(0, segmentNum, WORK_FAIL, pwiid, logid);
                saveExceptionLog(pwiid, logid, segmentNum, e.getMessage());
                tm.commitWithoutStart();

                DataObject result = new DataObject();

                result.put("msg", "执行出现异常，异常信息:" + e.getMessage());
                return result;
            }

        }
    }

    /**
     * 第二个界面呼叫的输出结点”界面为待处理则需要对业务异常进行处理“
     *
     * @param para DataObject,
     *             logid: 业务异常日志id
     *             pwiid：定时任务实例
     *             isdealflag： 是否已处理flag
     * @return DataObject,
     *         temp 空
     * @throws Exception
     */
    public DataObject dealBusinessError(DataObject para)
            throws Exception {

        // Marks one business exception entry, matched by logid and instance, as handled ("1") with
        // the current database time and user. Any other flag value resets the entry to unhandled
        // and clears both fields.
        StringBuffer sqlBF = new StringBuffer();
        String logid = para.getString("logid");
        String pwiid = para.getString("pwiid");
        String dealFlag = para.getString("isdealflag");
        Sql sql = new Sql();
        // Any flag other than "1", including "0", takes the reset branch.
        if (dealFlag.equals("1")) {
            sqlBF.setLength(0);
            sqlBF.append(" update pwe.business_exception_log  ");
            sqlBF.append("    set isdealflag = '1',   ");
            sqlBF.append("     dealtime = ?,  ");
            sqlBF.append("     dealuser = ?  ");
            sqlBF.append("  where logid = ?           ");
            sqlBF.append("  and pwiid = ?           ");
            sql.setSql(sqlBF.toString());
            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setString(2, getUser().getUsername());
            sql.setString(3, logid);
            sql.setString(4, pwiid);
            sql.executeUpdate();
        }
        else {
            sqlBF.setLength(0);
            sqlBF.append(" update pwe.business_exception_log  ");
            sqlBF.append("    set isdealflag = '0',   ");
            sqlBF.append("     dealtime = ?,  ");
            sqlBF.append("     dealuser = ?  ");
            sqlBF.append("  where logid = ?           ");
            sqlBF.append("  and pwiid = ?           ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, null);
            sql.setDate(2, null);
            sql.setString(3, logid);
            sql.setString(4, pwiid);
            sql.executeUpdate();

        }

        return new DataObject();
    }

    /**
     * 第二个界面呼叫的输出结点”界面为待处理则需要对任务异常进行处理“
     *
     * @param para DataObject,
     *             run_log_id: 任务异常日志run_log_id
     *             isdealflag： 是否已处理flag
     * @return DataObject,
     *         temp 空
     * @throws Exception
     */
    public DataObject dealError(DataObject para)
            throws Exception {

        StringBuffer sqlBF = new StringBuffer();
        // Same toggle for planed_work_exception_log, matched only by run_log_id, so every
        // exception row of that run changes together. The handled state feeds the errornum counts
        // shown in the list and detail views.
        String run_log_id = para.getString("run_log_id");
        String dealFlag = para.getString("isdealflag");
        Sql sql = new Sql();
        if (dealFlag.equals("1")) {
            sqlBF.setLength(0);
            sqlBF.append(" update pwe.planed_work_exception_log  ");
            sqlBF.append("    set isdealflag = '1',   ");
            sqlBF.append("     dealtime = ?,  ");
            sqlBF.append("     dealuser = ?  ");
            sqlBF.append("  where run_log_id = ?           ");
            sql.setSql(sqlBF.toString());

            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setString(2, getUser().getUsername());
            // Integer.parseInt throws NumberFormatException for a non-numeric run_log_id before
            // any update runs.
            sql.setInt(3, Integer.parseInt(run_log_id));
            sql.executeUpdate();
        }
        else {
            sqlBF.setLength(0);
            sqlBF.append(" update pwe.planed_work_exception_log  ");
            sqlBF.append("    set isdealflag = '0',   ");
            sqlBF.append("     dealtime = ?,  ");
            sqlBF.append("     dealuser = ?  ");
            sqlBF.append("  where run_log_id = ?           ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, null);
            sql.setDate(2, null);
            sql.setInt(3, Integer.parseInt(run_log_id));
            sql.executeUpdate();

        }
        return new DataObject();
    }

    private String getLogId()
        throws AppException {
        // Each call takes a new value from the pwe.seq_logid sequence. The value serves both as a
        // run's run_log_id and as the logid of each business log and business exception row.
        return DBUtil.getSequence("pwe.seq_logid");
    }

    private String saveStartLog(String pwiid)
        throws AppException
    {
        // The id is drawn first so that the run_info row and the planed_work_log row share it.
        // Integer.parseInt requires the sequence value to fit in an int.
        String logid = getLogId();
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        try
        {
            // Before the run_info row is replaced, this marks still-open log rows of this instance
            // as WORK_NOTEND. These are rows that run_info still links by run_log_id and whose
            // status is null or still WORK_RUNNING. The step has to come before the delete below, because it finds the
            // previous run through that join. DB type 0 uses a correlated EXISTS and type 1 uses
            // PostgreSQL's UPDATE ... FROM. Any other type leaves the statement text empty.
            if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
                sqlBF.append(" update pwe.planed_work_log a                ");
                sqlBF.append("    set a.status = ?                         ");
                sqlBF.append("  where exists (select 1                     ");
                sqlBF.append("           from pwe.planed_work_run_info b   ");
                sqlBF.append("          where a.pwiid = b.pwiid            ");
                sqlBF.append("            and a.run_log_id = b.run_log_id) ");
                sqlBF.append("    and a.pwiid = ?                          ");
                sqlBF.append("    and (a.status is null or a.status = '" + WORK_RUNNING + "') ");
            }
            else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) { //for postgreSQL
                sqlBF.append(" update pwe.planed_work_log as a          ");
                sqlBF.append("    set status = ?                        ");
                sqlBF.append(" from pwe.planed_work_run_info as b   \t");
                sqlBF.append("    where a.pwiid = b.pwiid            \t");
                sqlBF.append("          and a.run_log_id = b.run_log_id ");
                sqlBF.append("    \t\tand a.pwiid = ?                 ");
                sqlBF.append("    \t\tand (a.status is null or a.status = '" + WORK_RUNNING + "') ");
            }

            sql.setSql(sqlBF.toString());
            sql.setString(1, WORK_NOTEND);
            sql.setString(2, pwiid);
            sql.executeUpdate();

            // Deleting and then inserting keeps run_info at one row per instance. The new row
            // points at the new run's log id and at this server's address and port, and the
            // segment logs fill its timing and status columns later.
            sql.setSql(" delete from pwe.planed_work_run_info where pwiid =  ?  ");
            sql.setString(1, pwiid);
            sql.executeUpdate();

            sql.setSql(" insert into pwe.planed_work_run_info(pwiid,run_log_id,serveraddr,serverport) values ( ? , ? ,?,? ) ");
            sql.setString(1, pwiid);
            sql.setInt(2, Integer.parseInt(logid));
            sql.setString(3, ServerAddr.serverAddr);
            sql.setInt(4, ServerAddr.serverPort);
            sql.executeUpdate();

            // The run row starts as RUNNING with only its start time. End time, totals and final
            // status come from saveEndLog.
            sql.setSql(" insert into pwe.planed_work_log(pwiid,run_log_id,starttime,serveraddr,serverport,status) values ( ? , ? , ?,?,? ,? ) ");
            sql.setString(1, pwiid);
            sql.setInt(2, Integer.parseInt(logid));
            sql.setDateTime(3, DateUtil.getDBTime());
            sql.setString(4, ServerAddr.serverAddr);
            sql.setInt(5, ServerAddr.serverPort);
            sql.setString(6, WORK_RUNNING);

            sql.executeUpdate();

            return logid;
        }
        catch (Exception e)
        {
            // Any failure, including a number format error on the id, is rethrown as an
            // AppException carrying the cause's message.
            throw new AppException("任务开始记录log出错，原因：" + e.getMessage());
        }
    }

    private void saveExceptionLog(String pwiid, String logid, int segmentNum,
                                  String errorMessage)
        throws AppException
    {
        // Messages over 2000 characters are cut to their first 1999, while one of exactly 2000 is
        // kept. Example: a 2500-character message is stored as 1999 characters. A null message is
        // stored as null.
        if (errorMessage != null && errorMessage.length() > 2000)
            errorMessage = errorMessage.substring(0, 1999);
        try
        {
            Sql sql = new Sql();
            sql.setSql(" insert into pwe.planed_work_exception_log(pwiid,run_log_id,segmentnum,exceptioninfo,starttime) values (?,?,?,?,?) ");
            sql.setString(1, pwiid);
            sql.setInt(2, Integer.parseInt(logid));
            sql.setInt(3, segmentNum);
            sql.setString(4, errorMessage);
            sql.setDateTime(5, DateUtil.getDBTime());
            sql.executeUpdate();
        }
        catch (Exception e)
        {
            throw new AppException("记录异常信息出错,原因：" + e.getMessage());
        }
    }

    private void saveSegmentStartLog(int segmentNum, String pwiid)
        throws AppException
    {
        try
        {
            Sql sql = new Sql();
            // Concatenating the Java null yields the text null, so the statement reads "endtime =
            // null" and clears the previous segment's end time. The start time, segment number and
            // RUNNING status are set for this segment.
            sql.setSql(" update pwe.planed_work_run_info set starttime = ? ,segmentnum = ? ,status = ?,endtime = " +
                       null + " where pwiid = ? ");

            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setInt(2, segmentNum);
            sql.setString(3, WORK_RUNNING);
            sql.setString(4, pwiid);
            sql.executeUpdate();
        }
        catch (Exception e)
        {
            throw new AppException("记录segment开始日志出错,原因：" + e.getMessage());
        }
    }

    private void saveSegmentEndLog(int objectDoneNumber, String pwiid)
        throws AppException
    {
        try
        {
            Sql sql = new Sql();
            // The count written is this segment's, not the run's, so run_info reports the latest
            // segment's object count.
            sql.setSql(" update pwe.planed_work_run_info set endtime = ? ,dualobjectnum = ? , status = ? where pwiid = ? ");

            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setInt(2, objectDoneNumber);
            sql.setString(3, WORK_SUCCESS);
            sql.setString(4, pwiid);
            sql.executeUpdate();
        }
        catch (Exception e)
        {
            throw new AppException("记录segment结束日志出错,原因：" + e.getMessage());
        }
    }

    private void saveEndLog(int totalObjectDoneNumber, int segmentNum,
                            String status, String pwiid, String logid)
        throws AppException
    {
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        try
        {
            // On failure, run_info keeps its segment fields and only turns FAIL, and the run row
            // gets end time, segment count and FAIL but no object total. The other branch also
            // writes the total and takes the status from the argument.
            if (status.equals(WORK_FAIL))
            {
                sql.setSql(" update pwe.planed_work_run_info set status = '" +
                           WORK_FAIL + "' where pwiid = ? ");
                sql.setString(1, pwiid);
                sql.executeUpdate();

                sqlBF.setLength(0);
                sqlBF.append(" update pwe.planed_work_log ");
                sqlBF.append(" set endtime = ?, ");
                sqlBF.append("     segmentnum = ?, ");
                sqlBF.append("     status = ?  ");
                sqlBF.append(" where pwiid = ?  ");
                sqlBF.append("   and run_log_id = ? ");
                sql.setSql(sqlBF.toString());
                sql.setDateTime(1, DateUtil.getDBTime());
                sql.setInt(2, segmentNum);
                sql.setString(3, WORK_FAIL);
                sql.setString(4, pwiid);
                sql.setInt(5, Integer.parseInt(logid));
                sql.executeUpdate();
            }
            else
            {
                sqlBF.setLength(0);
                sqlBF.append(" update pwe.planed_work_log ");
                sqlBF.append(" set endtime = ?, ");
                sqlBF.append("     dualobjectnum = ?, ");
                sqlBF.append("     segmentnum = ?, ");
                sqlBF.append("     status = ? ");
                sqlBF.append(" where pwiid = ? ");
                sqlBF.append("   and run_log_id = ? ");
                sql.setSql(sqlBF.toString());
                sql.setDateTime(1, DateUtil.getDBTime());
                sql.setInt(2, totalObjectDoneNumber);
                sql.setInt(3, segmentNum);
                sql.setString(4, status);
                sql.setString(5, pwiid);
                sql.setInt(6, Integer.parseInt(logid));
                sql.executeUpdate();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new AppException("记录任务结束日志出错,原因：" + e.getMessage());
        }
    }

    /**
     * Writes each entry of the work's log store as a business log row tied to the run's logid and
     * the instance. Each row gets its own sequence id and the database time of insertion. An empty
     * store writes nothing.
     */
    private void addlog(DataStore logds, String pwiid, String logid)
        throws AppException
    {
        Sql sql = new Sql();
        try
        {
            if (logds.rowCount() != 0)
            {
                for (int i = 0; i < logds.rowCount(); i++)
                {
                    String loginfo = logds.getString(i, "loginfo");
                    // Entries longer than 1000 characters are cut to 600. Example: 1200 characters
                    // become 600, while exactly 1000 stay whole.
                    if (loginfo.length() > 1000)
                        loginfo = loginfo.substring(0, 600);
                    sql.setSql(" insert into pwe.planed_work_business_log (run_log_id,pwiid,logtime,loginfo,logid) values(?,?,?,?,?) ");
                    sql.setInt(1, Integer.parseInt(logid));
                    sql.setString(2, pwiid);
                    sql.setDateTime(3, DateUtil.getDBTime());
                    sql.setString(4, loginfo);
                    sql.setString(5, getLogId());
                    sql.executeUpdate();
                }

            }
        }
        catch (AppException e)
        {
            throw new AppException("记录业务日志出错，原因：" + e.getMessage());
        }
    }

    /**
     * Same as addlog but into the business exception table, whose rows loadBusinessExcpLog lists
     * and dealBusinessError marks. The unquoted table name is case-insensitive in SQL, so the
     * upper-case spelling names the same table as the lower-case reads.
     */
    private void addException(DataStore logds, String pwiid, String logid)
        throws AppException
    {
        Sql sql = new Sql();
        try
        {
            if (logds.rowCount() != 0)
            {
                for (int i = 0; i < logds.rowCount(); i++)
                {
                    String loginfo = logds.getString(i, "loginfo");
                    // Entries over 2000 characters are cut to 1100. A 1500-character entry is kept
                    // whole, while a 2001-character one becomes 1100.
                    if (loginfo.length() > 2000)
                        loginfo = loginfo.substring(0, 1100);
                    sql.setSql(" insert into pwe.BUSINESS_EXCEPTION_LOG (run_log_id,pwiid,logtime,exceptioninfo,logid) values(?,?,?,?,?) ");
                    sql.setInt(1, Integer.parseInt(logid));
                    sql.setString(2, pwiid);
                    sql.setDateTime(3, DateUtil.getDBTime());
                    sql.setString(4, loginfo);
                    sql.setString(5, getLogId());
                    sql.executeUpdate();
                }

            }
        }
        catch (AppException e)
        {
            throw new AppException("记录业务异常日志出错，原因：" + e.getMessage());
        }
    }

    /**
     * Finds the trigger windows of the instance's definition that contain the current database
     * clock time, start inclusive and end exclusive, and returns the interval of the
     * earliest-starting one. Only hour and minute are compared, not exemonth, exeday or
     * trigger_type. Example: at 09:15, windows 08:00-12:00 (interval 10) and 09:00-10:00 (interval
     * 5) both match, and the ordering returns 10.
     */
    private int getCurrentIntervalByPwiid(String pwiid)
        throws AppException
    {
        StringBuffer sqlBF = new StringBuffer();
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
        {
            sqlBF.setLength(0);
            sqlBF.append(" select a.interval ");
            sqlBF.append("   from pwe.planed_work_trigger a, pwe.planed_work_instance b ");
            // AND binds tighter than OR, so each parenthesised side reads as "hour past the bound,
            // or same hour with the minute on the right side of it". A window whose end clock is
            // before its start clock therefore matches no time.
            sqlBF.append("  where (to_number(to_char(sysdate,'hh24'), '99')>a.startclock    ");
            sqlBF.append("        or  to_number(to_char(sysdate,'hh24'), '99')=a.startclock and to_number(to_char(sysdate,'mi'), '99')>=a.startminute)   ");
            sqlBF.append("        and  ");
            sqlBF.append("        (to_number(to_char(sysdate,'hh24'), '99')<a.endclock    ");
            sqlBF.append("        or  to_number(to_char(sysdate,'hh24'), '99')=a.endclock and to_number(to_char(sysdate,'mi'), '99')<a.endminute)     ");
            sqlBF.append("    and a.pwdid = b.pwdid    ");
            sqlBF.append("    and b.pwiid = ?    ");
            sqlBF.append(" order by a.startclock,a.startminute      ");
        }
        else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) { //for postgreSQL
            sqlBF.setLength(0);
            sqlBF.append(" select a.interval ");
            sqlBF.append("   from pwe.planed_work_trigger a, pwe.planed_work_instance b ");
            sqlBF.append("  where (to_number(to_char(current_timestamp,'hh24'), '99')>a.startclock    ");
            sqlBF.append("        or  to_number(to_char(current_timestamp,'hh24'), '99')=a.startclock and to_number(to_char(current_timestamp,'mi'), '99')>=a.startminute)   ");
            sqlBF.append("        and  ");
            sqlBF.append("        (to_number(to_char(current_timestamp,'hh24'), '99')<a.endclock    ");
            sqlBF.append("        or  to_number(to_char(current_timestamp,'hh24'), '99')=a.endclock and to_number(to_char(current_timestamp,'mi'), '99')<a.endminute)     ");
            sqlBF.append("    and a.pwdid = b.pwdid    ");
            sqlBF.append("    and b.pwiid = ?    ");
            sqlBF.append(" order by a.startclock,a.startminute      ");
        }

        int interval = 0;
        // The statement goes through the sql field shared from the superclass. For a database type
        // other than the two handled, the statement text stays empty.
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        DataStore triggerds = sql.executeQuery();
        // No matching window yields 0, which dowork passes to the work as its interval.
        if ( (null == triggerds) ||
            (triggerds.rowCount() == 0))
        {
            interval = 0;
        }
        else
        {
            interval = triggerds.getInt(0, "interval");
        }
        return interval;
    }

    /**
     * 对定时任务定义进行停用操作
     * @param para pwdid: 定时任务定义id
     * @throws BusinessException
     * @throws AppException
     */
    public DataObject disablePWD(DataObject para) throws BusinessException,
        AppException {
        // Sets the definition's availableflag to '0', which moves it from loadEnableWorkList to
        // loadDisableWorkList. An unknown id matches no row, so nothing changes.
        String pwdid = para.getString("pwdid", "");
        if (pwdid.equals("")) {
            bizException("传入的定时任务定义id为空，不能设置停用");
        }
        sql.setSql(" update pwe.planed_work_define  set availableflag = '0' where pwdid = ? ");
        sql.setString(1, pwdid);
        sql.executeUpdate();

        return new DataObject();
    }

    /**
     * 对定时任务定义进行启用操作
     * @param para pwdid: 定时任务定义id
     * @throws BusinessException
     * @throws AppException
     */
    public DataObject enablePWD(DataObject para) throws BusinessException,
        AppException {
        // Sets availableflag back to '1'. The pause window, triggers and instances are left as
        // they were.
        String pwdid = para.getString("pwdid", "");
        if (pwdid.equals("")) {
            bizException("传入的定时任务定义id为空，不能设置启用");
        }

        sql.setSql(" update pwe.planed_work_define  set availableflag = '1' where pwdid = ? ");
        sql.setString(1, pwdid);
        sql.executeUpdate();

        return new DataObject();
    }

    /**
     * 保存增加的定时任务定义
     *
     * 注意不是保存实例的新增，是定时任务定义新增
     *
     * @param para
     * {
     * pwdid:          本页面中增加的任务定义id
     * pwdname:        本页面中增加的任务定义name
     * trigger_type:   本页面中增加的trigger类型 0每日，1每月，2每年
     * executeWorkClass:本页面中增加的程序执行类名
     * availableflag: 是否可用标志 默认为0，不可用
     * comment:        本页面中增加任务描述信息
     * triggerinfo:      执行计划信息
     * }
     */
    public DataObject saveAddPwd(DataObject para) throws AppException,
        BusinessException {

        StringBuffer sqlBF = new StringBuffer();
        // The new definition is saved under this application's id and with availableflag '0'
        // unless the request supplies one.
        String pwdid = para.getString("pwdid", "");
        String pwdname = para.getString("pwdname", "");
        String trigger_type = para.getString("trigger_type", "");
        String executeworkclass = para.getString("executeWorkClass", "");
        String availableflag = para.getString("availableflag", "0");
        String comments = para.getString("comment", "");

        if (pwdid == null || pwdid.equals("")) {
            bizException("任务定义编号不能为空");
        }
        if (pwdname == null || pwdname.equals("")) {
            bizException("任务定义名称不能为空");
        }
        if (trigger_type == null || trigger_type.equals("")) {
            bizException("任务执行计划模式不能为空");
        }
        // Only "0" (daily), "1" (monthly) and "2" (yearly) are accepted, the three modes the
        // detail views word.
        if (!trigger_type.equals("0") && !trigger_type.equals("1") &&
            !trigger_type.equals("2")) {
            bizException("任务执行计划模式只能是每年/月/日执行，不支持其他模式。");
        }
        if (executeworkclass == null || executeworkclass.equals("")) {
            bizException("任务执行类不能为空");
        }

        sqlBF.setLength(0);
        sqlBF.append("select 1 from pwe.planed_work_define a where a.pwdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        DataStore vds = sql.executeQuery();
        // The id must be new across all definitions, not only this application's.
        if (vds != null && vds.rowCount() > 0) {
            bizException("任务定义id已经存在，请更换任务定义id。");
        }

        sqlBF.setLength(0);
        sqlBF.append("insert into pwe.planed_work_define ");
        sqlBF.append("  (pwdid, ");
        sqlBF.append("   pwdname, ");
        sqlBF.append("   appinstanceid, ");
        sqlBF.append("   executeworkclass, ");
        sqlBF.append("   availableflag, ");
        sqlBF.append("   comments, ");
        sqlBF.append("   trigger_type) ");
        sqlBF.append("values ");
        sqlBF.append("  (?, ?, ?, ?, ?, ?, ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.setString(2, pwdname);
        sql.setString(3, BusinessNames.APPID);
        sql.setString(4, executeworkclass);
        sql.setString(5, availableflag);
        sql.setString(6, comments);
        sql.setString(7, trigger_type);
        sql.executeUpdate();

        DataStore triggerinfo = para.getDataStore("triggerinfo");

        // With no trigger rows, the method returns right after inserting the definition, so the
        // trigger and instance deletes below run only when triggers are supplied.
        if (triggerinfo == null || triggerinfo.rowCount() == 0) {
            return new DataObject();
        }
        //删除该定时任务定义下所有执行计划
        sqlBF.setLength(0);
        // Trigger rows already stored under this id are cleared first, so only the rows inserted
        // below remain.
        sqlBF.append("delete from pwe.planed_work_trigger where pwdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();
        //遍历执行计划表格界面所有数据，将符合条件的数据放入trigger表中
        for (int i = 0; i < triggerinfo.rowCount(); i++) {
            // Month, day and interval default to 0 when a grid cell is empty. An interval of 0
            // means a single run per window in the schedule text.
            DataObject trigger = triggerinfo.get(i);
            int exemonth = trigger.getInt("exemonth", 0);
            int exeday = trigger.getInt("exeday", 0);
            int interval = trigger.getInt("interval", 0);
            Date starttime = trigger.getDate("starttime");
            Date endtime = trigger.getDate("endtime");
            if (starttime == null) {
                bizException("执行计划开始时间不能为空");
            }
            if (endtime == null) {
                bizException("执行计划结束时间不能为空");
            }

            // Hour and minute come from the grid's Date values through the deprecated Date
            // getters, which read them in the JVM's default time zone. Example: 08:30 gives
            // startclock 8 and startminute 30.
            int startclock = starttime.getHours();
            int startminute = starttime.getMinutes();
            int endclock = endtime.getHours();
            int endminute = endtime.getMinutes();

            // The start must be strictly before the end on the same day. 08:00-07:59 fails this
            // check, and 08:00-08:00 fails the next one, so no window crosses midnight.
            if (startclock > endclock ||
                (startclock == endclock && startminute > endminute)) {
                bizException("开始时间不能晚于结束时间");
            }
            if (startclock == endclock && startminute == endminute) {
                bizException("开始时间不能等于结束时间");
            }

            /*执行计划模式：trigger_type 0每日执行，1每月执行(需配置exeday)，
             2每年执行(需配置exemonth和exeday)*/
            if (trigger_type.equals("1")) {
                // A day or month of 0 is rejected for the modes that need it. Daily mode stores
                // whatever values are given.
                if (exeday == 0) {
                    bizException("执行计划模式为每月执行，请配置【执行时间(日)】");
                }
            }
            if (trigger_type.equals("2")) {
                if (exemonth == 0) {
                    bizException("执行计划模式为每年执行，请配置【执行时间(月)】");
                }
                if (exeday == 0) {
                    bizException("执行计划模式为每年执行，请配置【执行时间(日)】");
                }
            }

            sqlBF.setLength(0);
            sqlBF.append("insert into pwe.planed_work_trigger ");
            sqlBF.append("  (pwdid, ");
            sqlBF.append("   startclock, ");
            sqlBF.append("   endclock, ");
            sqlBF.append("   startminute, ");
            sqlBF.append("   endminute, ");
            sqlBF.append("   interval, ");
            sqlBF.append("   exemonth, ");
            sqlBF.append("   exeday, ");
            sqlBF.append("   serial) ");
            sqlBF.append("values ");
            sqlBF.append("  (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            sql.setSql(sqlBF.toString());

            sql.setString(1, pwdid);
            sql.setInt(2, startclock);
            sql.setInt(3, endclock);
            sql.setInt(4, startminute);
            sql.setInt(5, endminute);
            sql.setInt(6, interval);
            sql.setInt(7, exemonth);
            sql.setInt(8, exeday);
            // serial is the row's 0-based grid position. The detail views quote it when a window's
            // end is earlier than its start.
            sql.setInt(9, i);
            sql.executeUpdate();
        }
        //删除该定时任务定义下的任务实例
        sqlBF.setLength(0);
        // All instances of the definition are removed after the triggers are saved.
        sqlBF.append("delete from pwe.planed_work_instance where pwdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();

        return new DataObject();
    }


    /**
     * 删除定义
     * 将定时任务定义相关的所有数据删除
     *
     * 删除处理，首先看是否有定时任务实例在运行，若运行，则报错提示
     * 锁定定时任务定义对应的实例表，若锁定成功，则可以进行删除处理

     * 若定时任务定义可以删除，则将任务对应的所有实例及运行记录都删除

     * @param
     * para = {
     *   pwdid:定时任务定义编号
     * }
     * @return
     * @throws BusinessException
     * @throws AppException
     */
    public DataObject deletePWD(DataObject para) throws BusinessException,
        AppException {

        // Removes a definition and everything under it after a lock test. The two log tables, the
        // two exception tables and run_info are reached through planed_work_instance, so those
        // five deletes must run before the instances are deleted. Triggers, instances and finally
        // the definition follow.
        String pwdid = para.getString("pwdid", "");
        StringBuffer sqlBF = new StringBuffer();
        if (pwdid.equals("")) {
            bizException("传入的定时任务编号为空，不能进行删除操作。");
        }
        //试着锁定该定时任务下所有实例，如果锁定成功，说明没有任务在执行，可以删除定义,若锁定失败，说明有任务在执行，不能删除定时任务定义
        try {
            // FOR UPDATE NOWAIT fails at once instead of waiting when another transaction holds
            // any of these rows, and any exception here is reported as a running task. When it
            // succeeds, the row locks stay held until this transaction ends, covering the deletes
            // below.
            sql.setSql(" select 1 from pwe.planed_work_instance  where pwdid = ? for update nowait ");
            sql.setString(1, pwdid);
            sql.executeQuery();
        }
        catch (Exception e) {
            bizException("定时任务正在执行，不能删除。可以先将定时任务停用，执行完成后再删除。");
        }

        sqlBF.setLength(0);
        // Each EXISTS subquery limits the delete to rows whose instance belongs to this
        // definition.
        sqlBF.append("delete from pwe.business_exception_log a ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from pwe.planed_work_instance b ");
        sqlBF.append("         where a.pwiid = b.pwiid ");
        sqlBF.append("           and b.pwdid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_business_log a ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from pwe.planed_work_instance b ");
        sqlBF.append("         where a.pwiid = b.pwiid ");
        sqlBF.append("           and b.pwdid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_exception_log a ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from pwe.planed_work_instance b ");
        sqlBF.append("         where a.pwiid = b.pwiid ");
        sqlBF.append("           and b.pwdid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_log a ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from pwe.planed_work_instance b ");
        sqlBF.append("         where a.pwiid = b.pwiid ");
        sqlBF.append("           and b.pwdid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_run_info a ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from pwe.planed_work_instance b ");
        sqlBF.append("         where a.pwiid = b.pwiid ");
        sqlBF.append("           and b.pwdid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_trigger a where a.pwdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_instance a where a.pwdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_define a where a.pwdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();

        return new DataObject();
    }

    /**
     * 删除定时任务实例
     *
     * 删除处理，首先看该实例是否有在运行，若在运行，则报错提示
     * 锁定定时任务实例对应的实例表，若锁定成功，则可以进行删除处理

     * 若可以删除，则将该实例及其运行记录都删除

     * @param
     * para = {
     *   pwiid:定时任务实例编号
     * }
     * @return
     * @throws BusinessException
     * @throws AppException
     */
    public DataObject deletePWI(DataObject para) throws BusinessException,
        AppException {


        // Same lock test and cleanup for a single instance, matched directly by pwiid, with the
        // instance row deleted last. The definition and its triggers stay.
        String pwiid = para.getString("pwiid", "");
        StringBuffer sqlBF = new StringBuffer();
        if (pwiid.equals("")) {
            bizException("传入的定时任务实例编号为空，不能进行删除操作。");
        }
        //试着锁定该实例，如果锁定成功，说明没有任务在执行，可以删除实例,若锁定失败，说明有任务在执行，不能删除定时任务实例
        try {
            // The NOWAIT lock covers only this instance's row, so other instances of the same
            // definition can keep running.
            sql.setSql(" select 1 from pwe.planed_work_instance  where pwiid = ? for update nowait ");
            sql.setString(1, pwiid);
            sql.executeQuery();
        }
        catch (Exception e) {
            bizException("定时任务实例正在执行，不能删除。");
        }

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.business_exception_log a ");
        sqlBF.append(" where a.pwiid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_business_log a ");
        sqlBF.append(" where a.pwiid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_exception_log a ");
        sqlBF.append(" where a.pwiid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_log a ");
        sqlBF.append(" where a.pwiid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_run_info a ");
        sqlBF.append(" where a.pwiid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from pwe.planed_work_instance a where a.pwiid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.executeUpdate();

        return new DataObject();
    }
    /**
     * 保存增加的任务实例
     *
     * @param para
     * {
     * pwdid:          本任务实例需要挂在的任务定义id
     * pwiname:        本任务实例名称
     * pwiid:          本任务实例编号
     * paras:          本实例执行时，实例参数
     * }
     */
    public DataObject saveAddPwi(DataObject para) throws AppException,
        BusinessException {

        // Adds an instance under a definition. The instance id must be unique across all
        // instances, and the definition id is not checked for existence. paras is stored as given
        // and later handed to the work class's execute by dowork.
        String pwdid = para.getString("pwdid", "");
        String pwiname = para.getString("pwiname", "");
        String pwiid = para.getString("pwiid", "");
        String paras = para.getString("paras", "");

        StringBuffer sqlBF = new StringBuffer();
        if (pwdid.equals("")) {
            bizException("传入的任务定义id为空，不能增加任务实例。");
        }
        if (pwiid.equals("")) {
            bizException("传入的任务实例id为空，请填写完整后保存。");
        }
        if (pwiname.equals("")) {
            bizException("传入的任务实例名称为空，请填写完整后保存。");
        }

        //判断任务实例id在所有任务实例中是否唯一
        sql.setSql("select 1 from pwe.planed_work_instance where pwiid = ? ");
        sql.setString(1, pwiid);
        DataStore pwids = sql.executeQuery();
        if (pwids != null && pwids.size() > 0) {
            bizException("任务实例id【" + pwiid + "】已经存在，请更换任务实例id后重新保存。");
        }

        sqlBF.setLength(0);
        sqlBF.append("insert into pwe.planed_work_instance ");
        sqlBF.append("  (pwiid, pwiname, pwdid, paras) ");
        sqlBF.append("values ");
        sqlBF.append("  (?, ?, ?, ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.setString(2, pwiname);
        sql.setString(3, pwdid);
        sql.setString(4, paras);
        sql.executeUpdate();

        return new DataObject();

    }

    /**
     * 获取任务实例信息
     *
     * @param para
     * {
     * pwiid:          本任务实例编号
     * }
     */
    public DataObject getPwiInfo(DataObject para) throws BusinessException,
        AppException {

        // Returns the instance row for editing under pwiinfo, including support_server_limit,
        // which no other read here selects.
        String pwiid = para.getString("pwiid", "");

        if (pwiid.equals("")) {
            bizException("传入的任务实例id为空，无法获取任务实例信息。");
        }
        StringBuffer sqlBF = new StringBuffer();

        DataStore vds = new DataStore();

        sqlBF.setLength(0);
        sqlBF.append("select a.pwiid,a.pwiname,a.pwdid,a.paras,a.support_server_limit ");
        sqlBF.append("from pwe.planed_work_instance a where a.pwiid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        vds = sql.executeQuery();

        DataObject result = new DataObject();
        result.put("pwiinfo", vds);
        return result;
    }
    /**
     * 保存修改实例
     *
     * 传入的para 信息包括如下
     *
     * pwiname:        本任务实例名称
     * pwiid:          本任务实例编号
     * paras:          本实例执行时，实例参数
     * support_server_limit
     */
    public DataObject saveEditPwi(DataObject para) throws AppException,
        BusinessException {


        // Overwrites name, paras and support_server_limit. A key the request leaves out is written
        // as the empty default given here, not kept. The instance's definition and run history are
        // not touched.
        String pwiname = para.getString("pwiname", "");
        String pwiid = para.getString("pwiid", "");
        String paras = para.getString("paras", "");
        String support_server_limit = para.getString("support_server_limit", "");

        StringBuffer sqlBF = new StringBuffer();
        if (pwiid.equals("")) {
            bizException("传入的任务实例id为空，不能进行修改操作。");
        }
        if (pwiname.equals("")) {
            bizException("传入的任务实例名称为空，请填写完整后保存。");
        }

        //更新任务实例信息
        sqlBF.setLength(0);
        sqlBF.append("update pwe.planed_work_instance ");
        sqlBF.append("  set pwiname = ?,paras = ?,support_server_limit = ? ");
        sqlBF.append(" where pwiid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiname);
        sql.setString(2, paras);
        sql.setString(3, support_server_limit);
        sql.setString(4, pwiid);
        sql.executeUpdate();

        return new DataObject();
    }
    /**
     * 根据任务定义id获取任务定义信息及执行计划信息
     *
     * @param para
     * {
     * pwdid:          任务定义id
     * }
     */
   public DataObject getPwdInfo(DataObject para) throws BusinessException,
        AppException {


        // Loads a definition and its trigger windows for editing. The stored clock and minute are
        // turned back into time values, which saveEditPwd reads again with getHours and
        // getMinutes.
        String pwdid = para.getString("pwdid", "");
        StringBuffer sqlBF = new StringBuffer();
        if (pwdid.equals("")) {
            bizException("传入的定时任务编号为空，无法获取信息。");
        }
      //根据任务定义id获取信息
        sqlBF.setLength(0);
        sqlBF.append("select a.pwdid, a.pwdname, a.executeworkclass, a.comments, a.trigger_type ");
        sqlBF.append("  from pwe.planed_work_define a ");
        sqlBF.append(" where a.pwdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);

        DataStore pwdinfo = sql.executeQuery();

        //根据任务定义id获取执行计划信息
        sqlBF.setLength(0);

        // Oracle form: lpad pads each number to two digits and to_date parses the result as
        // HH24:MI. Example: startclock 8 and startminute 5 give 08:05.
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
            sqlBF.append(" select a.exemonth, ");
            sqlBF.append(" \t\t  a.exeday, ");
            sqlBF.append(" \t\t  a.interval, ");
            sqlBF.append(" \t\t  to_date(lpad(a.startclock,2,0) ||':'||lpad(a.startminute,2,0),'hh24:mi') starttime, ");
            sqlBF.append(" \t\t  to_date(lpad(a.endclock,2,0) ||':'||lpad(a.endminute,2,0),'hh24:mi') endtime ");
            sqlBF.append("  from pwe.planed_work_trigger a ");
            sqlBF.append(" where a.pwdid = ? ");
        }
        else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) { //for postgreSQL
            // PostgreSQL form: to_char(8,'99') gives ' 8' with a leading sign space, ltrim removes
            // it, and lpad restores two digits, so 8 and 5 become 08:05. A fixed day is prefixed
            // so the string fits the date-and-time format, and only the time part matters.
            sqlBF.append(" select a.exemonth, ");
            sqlBF.append("        a.exeday, ");
            sqlBF.append("        a.interval, ");
            sqlBF.append("        to_timestamp('2017.01.01 '||lpad(ltrim(to_char(a.startclock,'99'),' '),2,'0') ||':'||lpad(ltrim(to_char(a.startminute,'99'),' '),2,'0'),'YYYY.MM.DD HH24:MI') starttime, ");
            sqlBF.append("        to_timestamp('2017.01.01 '||lpad(ltrim(to_char(a.endclock,'99'),' '),2,'0') ||':'||lpad(ltrim(to_char(a.endminute,'99'),' '),2,'0'),'YYYY.MM.DD HH24:MI') endtime ");
            sqlBF.append("        from pwe.planed_work_trigger a ");
            sqlBF.append("        where a.pwdid = ?  ");
        }

        // No ORDER BY is given, so the row order is up to the database. saveEditPwd renumbers
        // serial from whatever grid order comes back.
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        DataStore triggerinfo = sql.executeQuery();

        DataObject result = new DataObject();
        result.put("pwdinfo", pwdinfo);
        result.put("triggerinfo", triggerinfo);
        return result;

    }

    /**
     * 保存定时任务定义
     *
     * @param para
     * {
     * pwdid:          需要保存的任务定义id
     * pwdname:        需要保存的任务定义name
     * trigger_type:   需要保存的trigger类型
     * executeWorkClass:需要保存的程序执行类名
     * comment:        任务描述信息
     * triggerinfo:    执行计划表格信息
     * }
     */
    public DataObject saveEditPwd(DataObject para) throws BusinessException,
        AppException {

        // Updates the definition's name, class, comments and trigger_type but not availableflag or
        // appinstanceid, then replaces its trigger rows with the grid rows. Unlike saveAddPwd, it
        // deletes the old triggers even when the grid is empty, leaving the definition with none,
        // and it keeps the instances.
        StringBuffer sqlBF = new StringBuffer();
        String pwdid = para.getString("pwdid", "");
        String pwdname = para.getString("pwdname", "");
        String trigger_type = para.getString("trigger_type", "");
        String executeworkclass = para.getString("executeWorkClass", "");
        para.getString("availableflag", "0");
        String comments = para.getString("comment", "");

        if (pwdid == null || pwdid.equals("")) {
            bizException("任务定义编号为空，无法保存修改");
        }
        if (pwdname == null || pwdname.equals("")) {
            bizException("任务定义名称不能为空。");
        }
        if (trigger_type == null || trigger_type.equals("")) {
            bizException("任务执行计划模式不能为空。");
        }
        if (!trigger_type.equals("0") && !trigger_type.equals("1") &&
            !trigger_type.equals("2")) {
            bizException("任务执行计划模式只能是每年/月/日执行，不支持其他模式。");
        }
        if (executeworkclass == null || executeworkclass.equals("")) {
            bizException("任务执行类不能为空");
        }

        sqlBF.setLength(0);
        sqlBF.append("update pwe.planed_work_define ");
        sqlBF.append("  set pwdname = ?, ");
        sqlBF.append("   executeworkclass = ?, ");
        sqlBF.append("   comments = ?, ");
        sqlBF.append("   trigger_type = ? ");
        sqlBF.append(" where pwdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdname);
        sql.setString(2, executeworkclass);
        sql.setString(3, comments);
        sql.setString(4, trigger_type);
        sql.setString(5, pwdid);
        sql.executeUpdate();


        sqlBF.setLength(0);
        // The delete runs before the grid is checked, so an empty or absent triggerinfo clears
        // every window of the definition.
        sqlBF.append("delete from pwe.planed_work_trigger where pwdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        sql.executeUpdate();

        DataStore triggerinfo = para.getDataStore("triggerinfo");
        if (triggerinfo == null || triggerinfo.rowCount() == 0)
            return new DataObject();
        for (int i = 0; i < triggerinfo.rowCount(); i++) {
            DataObject trigger = triggerinfo.get(i);
            int exemonth = trigger.getInt("exemonth", 0);
            int exeday = trigger.getInt("exeday", 0);
            int interval = trigger.getInt("interval", 0);
            Date starttime = trigger.getDate("starttime");
            Date endtime = trigger.getDate("endtime");
            if (starttime == null) {
                bizException("执行计划开始时间不能为空");
            }
            if (endtime == null) {
                bizException("执行计划结束时间不能为空");
            }

            // Same checks as in saveAddPwd: start strictly before end within one day, exeday for
            // monthly mode, and exemonth plus exeday for yearly mode.
            int startclock = starttime.getHours();
            int startminute = starttime.getMinutes();
            int endclock = endtime.getHours();
            int endminute = endtime.getMinutes();

            if (startclock > endclock ||
                (startclock == endclock && startminute > endminute)) {
                bizException("开始时间不能晚于结束时间");
            }
            if (startclock == endclock && startminute == endminute) {
                bizException("开始时间不能等于结束时间");
            }

            /*执行计划模式：trigger_type 0每日执行，1每月执行(需配置exeday)，
             2每年执行(需配置exemonth和exeday)*/
            if (trigger_type.equals("1")) {
                if (exeday == 0) {
                    bizException("执行计划模式为每月执行，请配置【执行时间(日)】");
                }
            }
            if (trigger_type.equals("2")) {
                if (exemonth == 0) {
                    bizException("执行计划模式为每年执行，请配置【执行时间(月)】");
                }
                if (exeday == 0) {
                    bizException("执行计划模式为每年执行，请配置【执行时间(日)】");
                }
            }

            sqlBF.setLength(0);
            sqlBF.append("insert into pwe.planed_work_trigger ");
            sqlBF.append("  (pwdid, ");
            sqlBF.append("   startclock, ");
            sqlBF.append("   endclock, ");
            sqlBF.append("   startminute, ");
            sqlBF.append("   endminute, ");
            sqlBF.append("   interval, ");
            sqlBF.append("   exemonth, ");
            sqlBF.append("   exeday, ");
            sqlBF.append("   serial) ");
            sqlBF.append("values ");
            sqlBF.append("  (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pwdid);
            sql.setInt(2, startclock);
            sql.setInt(3, endclock);
            sql.setInt(4, startminute);
            sql.setInt(5, endminute);
            sql.setInt(6, interval);
            sql.setInt(7, exemonth);
            sql.setInt(8, exeday);
            // serial again follows the grid position from 0, so the stored serials can change on
            // every edit.
            sql.setInt(9, i);
            sql.executeUpdate();

        }
        return new DataObject();
    }

    /**
     * Lists every definition of this application with its availableflag under the key pwdlidt.
     * Unlike the two list screens, enabled and disabled definitions come back together.
     */
    public DataObject getpwdlist(DataObject para)
            throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();
        sqlBF.setLength(0);
        sqlBF.append("select a.pwdid, a.pwdname, a.availableflag ");
        sqlBF.append("  from pwe.planed_work_define a ");
        sqlBF.append(" where a.appinstanceid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, BusinessNames.APPID);
        vds = sql.executeQuery();
        DataObject result = new DataObject();
        result.put("pwdlidt", vds);
        return result;
    }
    /**
     * 导出所选任务定义的插入语句，如果未选择任务，则给出提示
     * 包括任务定义、其下的任务实例及执行计划
     *
     */
    public DataObject getPwdSQL(DataObject para) throws
        AppException, BusinessException {

        // Builds a text script of INSERT statements that recreates each selected definition with
        // its instances and triggers. Run state and logs are not exported. String values are
        // quoted through escapeSqlLiteral, and numbers are written bare.
        StringBuffer sqlBF = new StringBuffer();
        StringBuffer pwesqlBF = new StringBuffer();
        //待导出的任务列表为gridWorkList，将其中数据写入pwesql中
        DataStore gridWorkList = para.getDataStore("gridWorkList");
        // An empty selection is reported through bizException before any query runs.
        if (gridWorkList == null || gridWorkList.rowCount() == 0) {
            bizException("请选择要导出的任务后，再导出对应信息！");
        }
        for (int i = 0; i < gridWorkList.size(); i++) {
            String pwdid = gridWorkList.getString(i, "pwdid");

            sqlBF.setLength(0);
            sqlBF.append("select * ");
            sqlBF.append("  from pwe.planed_work_define a ");
            sqlBF.append(" where a.pwdid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pwdid);
            DataStore vds = sql.executeQuery();
            // Row 0 is read without a check, so each pwdid in gridWorkList must exist.
            String pwdname = vds.getString(0, "pwdname");
            String appinstanceid = vds.getString(0, "appinstanceid");
            String executeworkclass = vds.getString(0, "executeworkclass");
            String availableflag = vds.getString(0, "availableflag");
            String comments = vds.getString(0, "comments");
            String trigger_type = vds.getString(0, "trigger_type");

            // Each block starts with a SQL line comment holding the name, then the define insert,
            // the instance inserts and the trigger inserts, so parents are inserted before
            // children.
            pwesqlBF.append(" --定时任务 " + pwdname + " \n");
            pwesqlBF.append(
                " insert into pwe.planed_work_define(pwdid, pwdname, appinstanceid, executeworkclass, availableflag, comments, trigger_type) \n");
            pwesqlBF.append(
                " values('" + escapeSqlLiteral(pwdid) + "','" + escapeSqlLiteral(pwdname) + "','" +
                escapeSqlLiteral(appinstanceid) +
                "','" + escapeSqlLiteral(executeworkclass) + "','" + escapeSqlLiteral(availableflag) + "','" +
                escapeSqlLiteral(comments) + "','" + escapeSqlLiteral(trigger_type) + "'); \n");

            sqlBF.setLength(0);
            sqlBF.append(
                " select * from pwe.planed_work_instance a where a.pwdid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pwdid);

            DataStore pwiidds = sql.executeQuery();

            for (int j = 0; j < pwiidds.rowCount(); j++) {
                String pwiid = pwiidds.getString(j, "pwiid");
                String pwiname = pwiidds.getString(j, "pwiname");
                String paras = pwiidds.getString(j, "paras");
                pwesqlBF.append(
                    " insert into pwe.planed_work_instance(pwiid, pwiname, pwdid, paras) \n");
                pwesqlBF.append(
                    " values('" + escapeSqlLiteral(pwiid) + "','" + escapeSqlLiteral(pwiname) + "','" + escapeSqlLiteral(pwdid) +
                    "','" + escapeSqlLiteral(paras) + "'); \n");
            }

            sqlBF.setLength(0);
            sqlBF.append(
                "select * from pwe.planed_work_trigger a where a.pwdid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pwdid);

            DataStore triggerds = sql.executeQuery();
            for (int j = 0; j < triggerds.rowCount(); j++) {
                int startclock = triggerds.getInt(j, "startclock");
                int endclock = triggerds.getInt(j, "endclock");
                int startminute = triggerds.getInt(j, "startminute");
                int endminute = triggerds.getInt(j, "endminute");
                int interval = triggerds.getInt(j, "interval");
                int serial = triggerds.getInt(j, "serial");
                int exemonth = triggerds.getInt(j, "exemonth");
                int exeday = triggerds.getInt(j, "exeday");

                // Trigger serials are copied as stored, so running the script keeps the stored
                // numbering.
                pwesqlBF.append(
                    " insert into pwe.planed_work_trigger(pwdid, startclock, endclock, startminute, endminute, interval, serial, exemonth, exeday) \n");
                pwesqlBF.append(
                    " values('" + escapeSqlLiteral(pwdid) + "'," + startclock + "," + endclock +
                    "," + startminute + "," + endminute + "," + interval + "," +
                    serial + "," + exemonth +
                    "," + exeday + "); \n");

            }
        }
        DataObject result = new DataObject();
        result.put("pwesql", pwesqlBF.toString());

        return result;
    }

    // 导出的SQL文本中，单引号需转义为两个单引号
    private static String escapeSqlLiteral(String value) {
        // Doubling each single quote keeps the value inside one SQL string literal. Example: it's
        // becomes it''s and is emitted as 'it''s'. A null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

}
