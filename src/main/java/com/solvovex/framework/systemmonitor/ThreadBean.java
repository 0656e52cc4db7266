/*
 * Holds the monitoring record for one worker thread: who started it and from where, when it
 * started and closed, whether it has been asked to stop, and what its most recent SQL statement
 * was doing. The constructor gives every field it touches a starting value. After that, the record
 * changes only through plain setters that check nothing, so callers decide the order in which
 * begin time, end time, row count and state are written. The trace flags and the sqlTrace store
 * sit alongside those values for other code to consult.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.util.DataStore;

public class ThreadBean
{
    private String threadLabel;
    private String userName;
    private String userIP;
    private boolean toTerminateThread = false;
    private long startTime;
    private long threadClosedTime;

    /**
     * Sentinel -1 that the constructor puts into threadClosedTime, lastSqlBeginTime,
     * lastSqlEndTime and lastSqlNRows, so a reader can tell a value that was never written apart
     * from a real System.currentTimeMillis time or a row count.
     */
    public static final int NOT_SETTED = -1;
    public static final String THREAD_COMPLETE = "0";                //线程正常结束
    public static final String THREAD_EXCEPTION = "1";              //线程非正常结束(存在未处理异常，需要有异常堆栈信息)

    /**
     * Codes kept in lastSqlState: 1 complete, 2 running, 3 exception. setLastSqlState stores any
     * int without checking it against these three.
     */
    public static final int LAST_SQL_STATE_COMPLETE = 1;
    public static final int LAST_SQL_STATE_EXCEPTION = 3;
    public static final int LAST_SQL_STATE_RUNNING = 2;
    /**
     * Starts at 0 and changes only through setSqlNumber; nothing here increments it.
     */
    private long sqlNumber;
    private boolean toTraceSql;
    private boolean toTraceMySql;
    private long lastSqlBeginTime;
    private String lastSqlString;
    private String lastSqlPara;
    private long lastSqlEndTime;
    private long lastSqlNRows;
    private int lastSqlState;
    private DataStore sqlTrace;
    /**
     * Not set by the constructor, so it starts at Java's default false.
     */
    private boolean toTraceASO;

    /**
     * Left null by the constructor until setThreadstate is called.
     */
    private String threadstate;

    public ThreadBean(String threadLabel, String userName, String userIP)
    {
        this.threadLabel = threadLabel;
        this.userName = userName;
        this.userIP = userIP;
        // Wall-clock milliseconds taken at construction, so any elapsed time worked out from it
        // counts from the moment this bean was created.
        this.startTime = System.currentTimeMillis();
        this.threadClosedTime = ThreadBean.NOT_SETTED;
        this.toTerminateThread = false;
        this.sqlNumber = 0;
        this.toTraceSql = false;
        this.lastSqlBeginTime = ThreadBean.NOT_SETTED;
        this.lastSqlString = null;
        this.lastSqlPara = null;
        this.lastSqlEndTime = ThreadBean.NOT_SETTED;
        this.lastSqlNRows = ThreadBean.NOT_SETTED;
        // The state starts at running even though no statement has been recorded yet. At that
        // point lastSqlString is still null and the SQL times are still -1.
        this.lastSqlState = ThreadBean.LAST_SQL_STATE_RUNNING;
        // Each bean gets its own empty DataStore, so getSqlTrace returns non-null unless
        // setSqlTrace is later given null.
        this.sqlTrace = new DataStore();
        this.toTraceMySql = false;
    }

    public String getThreadLabel()
    {
        return threadLabel;
    }

    public void setThreadLabel(String threadLabel)
    {
        this.threadLabel = threadLabel;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserIP()
    {
        return userIP;
    }

    public void setUserIP(String userIP)
    {
        this.userIP = userIP;
    }

    public long getSqlNumber()
    {
        return sqlNumber;

    }

    public void setSqlNumber(long sqlNumber)
    {
        this.sqlNumber = sqlNumber;
    }

    public boolean isToTraceSql()
    {
        return toTraceSql;
    }

    public void setToTraceSql(boolean toTraceSql)
    {
        this.toTraceSql = toTraceSql;
    }

    public String getLastSqlString()
    {
        return lastSqlString;
    }

    public void setLastSqlString(String lastSqlString)
    {
        this.lastSqlString = lastSqlString;
    }

    public String getLastSqlPara()
    {
        return lastSqlPara;
    }

    public void setLastSqlPara(String lastSqlPara)
    {
        this.lastSqlPara = lastSqlPara;
    }

    public long getLastSqlNRows()
    {
        return lastSqlNRows;
    }

    public void setLastSqlNRows(long lastSqlNRows)
    {
        this.lastSqlNRows = lastSqlNRows;
    }

    public int getLastSqlState()
    {
        return lastSqlState;
    }

    public void setLastSqlState(int lastSqlState)
    {
        this.lastSqlState = lastSqlState;
    }

    public DataStore getSqlTrace()
    {
        return sqlTrace;
    }

    public void setSqlTrace(DataStore sqlTrace)
    {
        this.sqlTrace = sqlTrace;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getThreadClosedTime()
    {
        return threadClosedTime;
    }

    public void setThreadClosedTime(long threadClosedTime)
    {
        this.threadClosedTime = threadClosedTime;
    }

    public long getLastSqlBeginTime()
    {
        return lastSqlBeginTime;
    }

    public void setLastSqlBeginTime(long lastSqlBeginTime)
    {
        this.lastSqlBeginTime = lastSqlBeginTime;
    }

    public long getLastSqlEndTime()
    {
        return lastSqlEndTime;
    }

    public void setLastSqlEndTime(long lastSqlEndTime)
    {
        this.lastSqlEndTime = lastSqlEndTime;
    }

    public boolean isToTerminateThread()
    {
        return toTerminateThread;
    }

    /**
     * Only records the request. Nothing in this class stops the thread, so the flag takes effect
     * only where other code reads isToTerminateThread.
     */
    public void setToTerminateThread(boolean toTerminateThread)
    {
        this.toTerminateThread = toTerminateThread;
    }

    public boolean isToTraceASO()
    {
        return toTraceASO;
    }

    public void setToTraceASO(boolean toTraceASO)
    {
        this.toTraceASO = toTraceASO;
    }

    public String getThreadstate()
    {
        return threadstate;
    }

    public void setThreadstate(String threadstate)
    {
        this.threadstate = threadstate;
    }

    public boolean isToTraceMySql()
    {
        return toTraceMySql;
    }

    public void setToTraceMySql(boolean toTraceMySql)
    {
        this.toTraceMySql = toTraceMySql;
    }
}
