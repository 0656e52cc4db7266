/*
 * Keeps an in-memory registry of request threads for a monitoring console. openThread gives the
 * current thread a generated id held in a ThreadLocal and stores a ThreadBean under that id. The
 * per-thread calls (registSqlBegin and registSqlEnd, isTraceAso, isToTerminateThread and others)
 * find that bean through the ThreadLocal, and closingThread removes it again. Whether a thread
 * traces its SQL or ASO is decided when it opens, from two client-IP tables that the console fills
 * through the begin and end methods. All state is static and shared by every thread, and every
 * method here that touches the maps is synchronized on the class.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActiveThread {
    /**
     * Seconds a thread may stay open before getClosingThreadInfo reports it as slow; it is
     * compared with whole seconds of lifetime.
     */
    static int COST_HIGH_THRESHOLD = 10;
    static final int TRACE_MAX_TIME_INTERVAL = 24 * 60 * 60;
    /** 控制台监控开关 */
    public static boolean ENABLE_THREAD_TRACE = true;
    /** 每个线程开始处注入此值 */
    static ThreadLocal<String> localThreadId = new ThreadLocal<String>();

    /** key：线程id，value：线程bean */
    static Map<String, ThreadBean> globalActiveThreadMap = new HashMap<String, ThreadBean>();

    /** key：客户端IP，value：TraceClientRegistBean */
    private static HashMap<String, TraceClientRegistBean> traceThreadClientMap = new HashMap<String, TraceClientRegistBean>();
    /** key：客户端IP，value：ClientBean */
    private static HashMap<String, ClientBean> traceAsoMap = new HashMap<String, ClientBean>();

    // ********************************************************
    // 线程管理的接口
    // ********************************************************
    
    public synchronized static String getTreadIP(){
    	
    	// Returns the client IP recorded by openThread for the calling thread, or an empty string
    	// when no bean is registered under this thread's id, as when openThread was never called
    	// on it or closingThread has already removed it.
    	String uuid = ActiveThread.localThreadId.get();
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null){
        	return "";
        }
        return tb.getUserIP();
        
    }

    /**
     * 登记当前线程，并按客户端IP设置SQL跟踪和ASO跟踪标记
     */
    public synchronized static void openThread(String threadLabel, String userName, String userIP) {
        // A fresh id is made on each call, so calling openThread twice on one thread replaces the
        // ThreadLocal value while the earlier bean stays in the map under the old id.
        String threadId = StringUtil.getUUID();
        ActiveThread.localThreadId.set(threadId);
        ThreadBean tb = new ThreadBean(threadLabel, userName, userIP);

        // 登记当前活动线程
        ActiveThread.globalActiveThreadMap.put(threadId, tb);

        // 登记新增线程SQL Trace
        if (ActiveThread.traceThreadClientMap.containsKey(userIP)) {
            // The IP's SQL-trace window is checked only here, at open time, and an expired
            // registration is dropped by the next thread opened from that IP rather than by a
            // timer.
            TraceClientRegistBean trb = ActiveThread.traceThreadClientMap.get(userIP);

            // 处理起始时间和结束时间，判断是否在时间区间内，如果在则设置为跟踪
            long currentTime = System.currentTimeMillis();
            long starttime = trb.getBeginTime();
            long endtime = trb.getEndTime();
            // Both bounds are strict: with begin 1000 and end 86401000, a thread opened at exactly
            // 1000 or 86401000 is not traced.
            if (currentTime > starttime && currentTime < endtime) {
                tb.setToTraceSql(true);
            }
            // 判断RegistTime超出跟踪时间，清除
            if (currentTime > endtime)
                ActiveThread.traceThreadClientMap.remove(userIP);
        }

        // 判断如果此线程的IP登记了Aso跟踪则加入标记，否则不加入
        if (ActiveThread.traceAsoMap.containsKey(userIP)) {
            // ASO registrations have no time window, so every thread opened from this IP is marked
            // while the registration exists.
            tb.setToTraceASO(true);
        }

        return;
    }

    /**
     * 关闭当前线程，需跟踪SQL时保存线程及SQL信息
     * 
     * @throws Exception
     */
    public static void closingThread(boolean state) throws Exception {

        // A bean comes back only when the thread was tracing SQL; otherwise nothing is saved. The
        // lookup and removal run under the class lock, but this method is not synchronized, so the
        // save below runs without holding that lock.
        ThreadBean tb = ActiveThread.getClosingThreadInfo(state);

        if (tb != null) {

            DataObject para = new DataObject();

            para.put("tb", tb);

            // The bean has already left the active map here, so changing its flags affects only
            // the object passed to the save under the key tb.
            tb.setToTerminateThread(false);

            tb.setToTraceMySql(true);

            SystemSaveThreadBPO ibpo = new SystemSaveThreadBPO();
            // Persists the bean through the saveThreadAndSqlInfo operation; any exception from it
            // propagates out of closingThread.
            ibpo.doMethod(" ", "saveThreadAndSqlInfo", para, null);

        }

    }

    private synchronized static ThreadBean getClosingThreadInfo(boolean state) {

        // Records the outcome (true gives THREAD_COMPLETE, false THREAD_EXCEPTION), stamps the
        // close time and removes the bean, so the per-thread queries then return false or do
        // nothing although the ThreadLocal id stays set.
        String uuid = ActiveThread.localThreadId.get();
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return null;

        tb.setThreadstate((state) ? ThreadBean.THREAD_COMPLETE : ThreadBean.THREAD_EXCEPTION);

        // 如果所用时间超过阈值则System.out.println
        // 当前系统时间
        long cur = System.currentTimeMillis();

        // 计算线程存活的时间
        long cost = cur - tb.getStartTime();

        // 如果高，记日志
        if (cost / 1000 > ActiveThread.COST_HIGH_THRESHOLD) {
            // Lifetime is cut to whole seconds before comparing: with the default 10, a cost of
            // 10999 ms gives 10 and is not reported, while 11000 ms gives 11 and is.
            String debugInfo = "本线程【" + tb.getThreadLabel() + "】占用时间超过阈值【"
                    + ActiveThread.COST_HIGH_THRESHOLD + "】s";
            System.out.println(debugInfo);
            LogHandler.log(debugInfo);
        }
        // 重新设置结束时间
        tb.setThreadClosedTime(System.currentTimeMillis());
        // 将当前线程信息置入
        ActiveThread.globalActiveThreadMap.put(uuid, tb);
        // 再次获取该线程信息
        tb = ActiveThread.globalActiveThreadMap.get(uuid);
        // 登记结束的线程信息
        ActiveThread.globalActiveThreadMap.remove(uuid);

        // Returning the bean only when SQL tracing is on is what tells closingThread whether to
        // persist it.
        if (tb.isToTraceSql())
            return tb;
        else
            return null;
    }

    public synchronized static boolean isToTerminateThread() throws AppException {
        // Lets a running thread poll whether the console asked it to stop through
        // setThreadToClose; the result is false when the thread is not registered. Nothing here
        // interrupts the thread, so it stops only if its own code checks this.
        String uuid = ActiveThread.localThreadId.get();
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return false;
        return tb.isToTerminateThread();
    }

    /**
     * 通知控制台，将要执行一个SQL语句
     * 
     * @param sqlText
     * @param sqlParaText
     * @throws AppException
     */
    public synchronized static void registSqlBegin(String sqlText, String sqlParaText) throws AppException {
        // Must come before registSqlEnd for the same statement. It resets the end time and row
        // count to NOT_SETTED, marks the state running and increments the statement counter, whose
        // value registSqlEnd records as sqlno. It does nothing for an unregistered thread.
        String uuid = ActiveThread.localThreadId.get();
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return;
        tb.setLastSqlBeginTime(System.currentTimeMillis());
        tb.setLastSqlEndTime(ThreadBean.NOT_SETTED);
        tb.setLastSqlNRows(ThreadBean.NOT_SETTED);
        tb.setLastSqlPara(sqlParaText);
        tb.setLastSqlState(ThreadBean.LAST_SQL_STATE_RUNNING);
        tb.setLastSqlString(sqlText);
        tb.setSqlNumber(tb.getSqlNumber() + 1L);
        ActiveThread.globalActiveThreadMap.put(uuid, tb);

    }

    /**
     * 通知控制台，刚执行完一个SQL语句
     * 
     * @param sqlException
     * @param sqlNRows
     * @throws AppException
     */
    public synchronized static void registSqlEnd(boolean sqlException, long sqlNRows) throws AppException {
        String uuid = ActiveThread.localThreadId.get();
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return;
        // Completes the record started by registSqlBegin; sqlException true gives
        // LAST_SQL_STATE_EXCEPTION, otherwise LAST_SQL_STATE_COMPLETE.
        tb.setLastSqlEndTime(System.currentTimeMillis());
        tb.setLastSqlNRows(sqlNRows);
        tb.setLastSqlState((sqlException == true) ? ThreadBean.LAST_SQL_STATE_EXCEPTION : ThreadBean.LAST_SQL_STATE_COMPLETE);

        // A trace row is appended only while SQL tracing is on, so statements finished before
        // beginTraceSql or after endTraceSql leave no row. Times still at NOT_SETTED are stored as
        // null.
        if (tb.isToTraceSql()) {
            DataStore sqlTrace = tb.getSqlTrace();
            DataObject row = new DataObject();
            row.put("sqlno", tb.getSqlNumber());
            row.put("sqlstate", tb.getLastSqlState());
            row.put("sqlstring", tb.getLastSqlString());
            row.put("sqlpara", tb.getLastSqlPara());
            row.put("sqlbegintime", tb.getLastSqlBeginTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlBeginTime()));
            row.put("sqlendtime", tb.getLastSqlEndTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlEndTime()));
            row.put("sqlnrows", tb.getLastSqlNRows());
            sqlTrace.addRow(row);
        }
        ActiveThread.globalActiveThreadMap.put(uuid, tb);
    }

    public synchronized static boolean isTraceAso() {
        // The flag was set in openThread from the ASO client table; the result is false for an
        // unregistered thread.
        String uuid = ActiveThread.localThreadId.get();
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return false;
        return tb.isToTraceASO();
    }

    public synchronized static boolean isTraceMySql() {
        // The result is false when the calling thread has no registered bean.
        String uuid = ActiveThread.localThreadId.get();
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return false;
        return tb.isToTraceMySql();
    }

    // ********************************************************
    // 客户端管理
    // ********************************************************
    public synchronized static DataStore getTraceAsoClientIpList() throws AppException {
        // One row per client registered for ASO tracing, holding its IP and registration time. A
        // start time of -1 becomes null, and row order follows HashMap iteration, which is not
        // fixed.
        DataStore ds = new DataStore();

        for (String clientip : ActiveThread.traceAsoMap.keySet()) {
            DataObject row = new DataObject();
            ClientBean cb = ActiveThread.traceAsoMap.get(clientip);

            row.put("clientip", clientip);

            row.put("starttime", cb.getStartTime() == -1 ? null : new Date(cb.getStartTime()));
            ds.addRow(row);
        }
        return ds;
    }

    public synchronized static DataStore getTraceThreadSqlClientIpList() throws AppException {
        // Same shape as the ASO list but for SQL-trace registrations, using each window's begin
        // time. Expired windows still appear until openThread or an end or delete call removes
        // them.
        DataStore ds = new DataStore();

        for (String clientip : ActiveThread.traceThreadClientMap.keySet()) {
            DataObject row = new DataObject();
            TraceClientRegistBean tcb = ActiveThread.traceThreadClientMap.get(clientip);

            row.put("clientip", clientip);

            row.put("starttime", tcb.getBeginTime() == -1 ? null : new Date(tcb.getBeginTime()));
            ds.addRow(row);
        }
        return ds;
    }

    // ********************************************************
    // 当前线程的接口
    // ********************************************************

    public synchronized static DataStore getAllActiveThread() throws AppException {
        // Snapshot of every open thread for the console. Trace flags become the strings 1 or 0,
        // and NOT_SETTED times become null.
        DataStore ds = new DataStore();
        for (String uuid : ActiveThread.globalActiveThreadMap.keySet()) {
            DataObject row = new DataObject();
            ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
            row.put("uuid", uuid);
            row.put("istotracesql", tb.isToTraceSql() ? "1" : "0");
            row.put("istotraceaso", tb.isToTraceASO() ? "1" : "0");
            row.put("toTerminateThread", tb.isToTerminateThread());
            row.put("endTime", tb.getThreadClosedTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getThreadClosedTime()));
            row.put("sqlnumber", tb.getSqlNumber());
            row.put("threadLabel", tb.getThreadLabel());
            row.put("startTime", tb.getStartTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getStartTime()));
            row.put("username", tb.getUserName());
            row.put("userip", tb.getUserIP());
            row.put("sqlbegintime", tb.getLastSqlBeginTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlBeginTime()));
            ds.addRow(row);
        }
        return ds;
    }

    public synchronized static DataObject getActiveThreadInfoByuuid(String uuid) throws AppException {

        // Same fields as one row of getAllActiveThread, or null when the id is not in the active
        // map, such as after the thread has closed.
        DataObject row = new DataObject();

        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return null;

        row.put("uuid", uuid);
        row.put("istotracesql", tb.isToTraceSql() ? "1" : "0");
        row.put("istotraceaso", tb.isToTraceASO() ? "1" : "0");
        row.put("toTerminateThread", tb.isToTerminateThread());
        row.put("endTime", tb.getThreadClosedTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getThreadClosedTime()));
        row.put("sqlnumber", tb.getSqlNumber());
        row.put("threadLabel", tb.getThreadLabel());
        row.put("startTime", tb.getStartTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getStartTime()));
        row.put("username", tb.getUserName());
        row.put("userip", tb.getUserIP());
        row.put("sqlbegintime", tb.getLastSqlBeginTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlBeginTime()));

        return row;
    }

    public synchronized static DataStore getAllActiveThread(String clientip) throws AppException {
        // Keeps only the threads whose recorded IP equals clientip exactly; clientip must not be
        // null because equals is called on it.
        DataStore ds = new DataStore();
        for (String uuid : ActiveThread.globalActiveThreadMap.keySet()) {
            DataObject row = new DataObject();
            ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
            if (clientip.equals(tb.getUserIP())) {
                row.put("uuid", uuid);
                row.put("istotracesql", tb.isToTraceSql() ? "1" : "0");
                row.put("istotraceaso", tb.isToTraceASO() ? "1" : "0");
                row.put("toTerminateThread", tb.isToTerminateThread());
                row.put("endTime", tb.getThreadClosedTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getThreadClosedTime()));
                row.put("sqlnumber", tb.getSqlNumber());
                row.put("threadLabel", tb.getThreadLabel());
                row.put("startTime", tb.getStartTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getStartTime()));
                row.put("username", tb.getUserName());
                row.put("userip", tb.getUserIP());
                row.put("sqlbegintime", tb.getLastSqlBeginTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlBeginTime()));
                ds.addRow(row);
            }
        }
        return ds;
    }

    public synchronized static DataStore getActiveThreadSqlTrace(String uuid) throws AppException {

        // An unknown id gives an empty store rather than null. Rows are added to a separate
        // DataStore, so rows the thread appends later do not show up in the returned store.
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return new DataStore();

        DataStore dssqltrace = tb.getSqlTrace();
        DataStore dsclone = new DataStore();

        int rowNum = dssqltrace.rowCount();
        for (int i = 0; i < rowNum; i++) {
            dsclone.addRow(dssqltrace.getRow(i));
        }

        return dsclone;
    }

    public synchronized static void deleteThreadSQLTrace(String uuid) throws Exception {

        // These delete methods only forward to SystemSaveThreadBPO operations on saved trace data;
        // they leave the in-memory maps untouched.
        DataObject para = new DataObject();
        para.put("uuid", uuid);

        SystemSaveThreadBPO ibpo = new SystemSaveThreadBPO();
        ibpo.doMethod(" ", "deleteThreadSQLTrace", para, null);

    }

    public synchronized static void deleteAllThreadSQlTraceByClient(String ip) throws Exception {
        // The saved traces are chosen by client IP, passed under the key ip.
        DataObject para = new DataObject();
        para.put("ip", ip);

        SystemSaveThreadBPO ibpo = new SystemSaveThreadBPO();
        ibpo.doMethod(" ", "deleteAllThreadSQlTraceByClient", para, null);

    }

    public synchronized static void deleteAllThreadSQLTrace() throws Exception {

        DataObject para = new DataObject();

        SystemSaveThreadBPO ibpo = new SystemSaveThreadBPO();
        ibpo.doMethod(" ", "deleteAllThreadSQLTrace", para, null);

    }

    /**
     * 是否已经登记了线程信息跟踪
     * 
     * @param ip
     * @return
     */
    public synchronized static boolean isClientipTraceThread(String ip) {

        // True for any SQL-trace registration for the IP, including one whose window has passed
        // but which no thread has yet removed.
        if (ActiveThread.traceThreadClientMap.containsKey(ip)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否已经登记了跟踪用户为当前的ClientIp
     * 
     * @return boolean
     */
    public synchronized static boolean isClientipTraceAso(String ip) {
        // Stays true until the IP is removed, since ASO registrations have no end time.
        if (ActiveThread.traceAsoMap.containsKey(ip)) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized static void setThreadToClose(String uuid) {

        // Only raises the flag that the target thread reads through isToTerminateThread;
        // closingThread clears it again before saving.
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return;
        tb.setToTerminateThread(true);
        ActiveThread.globalActiveThreadMap.put(uuid, tb);
    }

    public synchronized static void beginTraceSql(String uuid) {

        // Turns on SQL tracing for a thread that is already running, unlike the client table,
        // which affects only threads opened later. Statements that thread finishes from now on are
        // appended to its trace.
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return;
        tb.setToTraceSql(true);
        ActiveThread.globalActiveThreadMap.put(uuid, tb);
    }

    public synchronized static void endTraceSql(String uuid) {

        // Besides stopping tracing, this swaps in an empty trace store, so rows collected so far
        // are discarded and a later beginTraceSql starts from nothing.
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return;

        tb.setToTraceSql(false);
        tb.setSqlTrace(new DataStore());
        ActiveThread.globalActiveThreadMap.put(uuid, tb);
    }

    /**
     * 按照客户端开启新的线程SQL跟踪
     * 
     * @param clientIp
     */
    public synchronized static void beginTraceNewThreadSQLByClient(String clientIp) {
        // 没开就别上！
        if (!ENABLE_THREAD_TRACE)
            return;

        // An existing registration is kept as it is, so calling this again does not extend its
        // window.
        if (ActiveThread.traceThreadClientMap.containsKey(clientIp))
            return;

        TraceClientRegistBean tcrb = new TraceClientRegistBean();
        // The window lasts 86400000 ms, one day, from now; threads from this IP opened inside it
        // get SQL tracing.
        tcrb.setBeginTime(System.currentTimeMillis());
        tcrb.setEndTime(System.currentTimeMillis() + 86400000L);// 默认一天

        ActiveThread.traceThreadClientMap.put(clientIp, tcrb);

    }

    public synchronized static void endTraceNewThreadSQLByClient(String clientIp) {
        // Removing the entry affects only threads opened afterwards; threads already open keep
        // their SQL-trace flag.
        if (ActiveThread.traceThreadClientMap.containsKey(clientIp))
            ActiveThread.traceThreadClientMap.remove(clientIp);
        return;
    }

    /**
     * 删除用户的SQL跟踪
     * 
     * @param clientIp
     */
    public synchronized static void deleteTraceClient(String clientIp) {

        // Has the same effect as endTraceNewThreadSQLByClient.
        if (ActiveThread.traceThreadClientMap.containsKey(clientIp))
            ActiveThread.traceThreadClientMap.remove(clientIp);

    }

    /**
     * 按照Client开启ASO跟踪 1.如果控制台参数设置为“不开启”，则怎么搞都没用！ 2.如果已经开启了，那么也没用！
     * 
     * @param clientip
     * @throws AppException
     */
    public synchronized static void beginTraceASOInNewThreadByClient(String clientip) throws AppException {
        // 没开就别上
        if (!ENABLE_THREAD_TRACE)
            return;

        // 已经有个了，直接return
        if (ActiveThread.traceAsoMap.containsKey(clientip))
            return;

        // The ClientBean stamps its start time on construction; getTraceAsoClientIpList reports
        // that time.
        ClientBean cb = new ClientBean(clientip);
        ActiveThread.traceAsoMap.put(clientip, cb);

    }

    public synchronized static void endTraceAsoInNewThreadByClient(String clientIp) throws AppException {

        // As with SQL tracing, threads already open keep their ASO flag after the registration is
        // removed.
        if (ActiveThread.traceAsoMap.containsKey(clientIp))
            ActiveThread.traceAsoMap.remove(clientIp);

    }

    public synchronized static ThreadBean getThreadInfo() throws AppException {
        // Looks up the calling thread's bean through its ThreadLocal id; the result is null when
        // the thread is not registered.
        String uuid = ActiveThread.localThreadId.get();
        return ActiveThread.getThreadInfo(uuid);
    }

    public synchronized static ThreadBean getThreadInfo(String uuid) throws AppException {
        // Returns the bean held in the map itself, so changes the caller makes to it are seen by
        // every other reader.
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
        if (tb == null)
            return null;
        else
            return tb;
    }

    public synchronized static DataObject getLastSqlInfoOfActiveThread(String uuid) throws AppException {
        // An unknown id gives an empty DataObject instead of null. Otherwise lastSqlNo is the
        // thread's running statement count and unset times are null.
        ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);

        if (tb == null)
            return new DataObject();

        DataObject vdo = new DataObject();

        vdo.put("lastSqlNo", tb.getSqlNumber());
        vdo.put("lastSqlBeginTime", tb.getLastSqlBeginTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlBeginTime()));
        vdo.put("lastSqlString", tb.getLastSqlString());
        vdo.put("lastSqlPara", tb.getLastSqlPara());
        vdo.put("lastSqlEndTime", tb.getLastSqlEndTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlEndTime()));
        vdo.put("lastSqlNRows", tb.getLastSqlNRows());
        vdo.put("lastSqlState", tb.getLastSqlState());

        return vdo;

    }

}
