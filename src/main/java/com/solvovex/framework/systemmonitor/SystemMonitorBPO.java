/*
 * Serves a system-monitor screen with two sources of data. One is threads tracked in memory
 * through ActiveThread, read live. The other is threads whose details are stored in
 * sep.m_monitor_thread_info and sep.m_monitor_sql_info, read through the inherited sql member with
 * Oracle- or PostgreSQL-specific text. Every public method takes a DataObject of request
 * parameters and returns a DataObject holding DataStores under fixed keys that the page reads.
 * printSqlByDsToTxt reuses queryclosedThreadSQLDetail and renders its result as a text report,
 * going through ds2Str, then printDsHead, printDsBodyByRow and printDsNextLineCol, and finally
 * formatStr. The two SQL trial methods switch the transaction to read only before running text
 * typed by the user.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SystemMonitorBPO extends BPO {

    /**
     * 系统监视器标记是否被启动(BEGIN)
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject getFlag(DataObject para) throws AppException{
        // The flag comes from ActiveThread for this client address and is returned in row 0 of the
        // "form" store under zxsbjxc, the same key getActiveThreadInfo later reads back from the
        // page.
        String clientip = para.getString("clientip");
        boolean flag = ActiveThread.isClientipTraceThread(clientip);
        DataStore ds = new DataStore();
        ds.put(0,"zxsbjxc",flag);
        DataObject rdo = new DataObject();
        rdo.put("form", ds);
        return rdo;
    }

    /**
     * 汇总页面查询条件(BEGIN)
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject getActiveThreadInfo(DataObject para) throws AppException{

        // "date" is a minimum run time in seconds and defaults to 0, so by default every thread
        // passes the filter below.
        int date =para.getInt("date",0);
        boolean zxsbjxc =para.getBoolean("zxsbjxc");
        String clientIp = para.getString("clientip","");

        int time = 0;
        time = date;
        DataStore vds = new DataStore();
        DataObject vdo = new DataObject();
        DataObject formvdo = new DataObject();
        DataStore formvds = new DataStore();

        // When zxsbjxc is true only the threads of the given client address are listed; otherwise
        // ActiveThread returns all of them.
        if (zxsbjxc){
            vds = ActiveThread.getAllActiveThread(clientIp);
        }else {
            vds = ActiveThread.getAllActiveThread();
        }

        for (int i = 0; i < vds.rowCount(); i++) {
            DataObject row = vds.get(i);
            Date startTime = row.getDate("startTime");
            Date endTime = row.getDate("endTime");
            // A thread with no end time is still running, so its run time is measured up to now
            // instead of up to endTime. startTime is assumed to be non-null.
            if (endTime == null) {
                Date currentTime = new java.util.Date();
                // Milliseconds are divided by 1000 with integer division, so the value is whole
                // seconds, truncated. For example, 5,500 ms of elapsed time gives runtime 5.
                long runTime = (currentTime.getTime() - startTime.getTime()) / 1000;
                row.put("runtime",runTime);
            }else{
                long runTime = (endTime.getTime()-startTime.getTime())/1000;
                row.put("runtime",runTime);
            }

        }

        // The runtime column was just added to every row, so the filter expression can test it.
        // For example, date=5 keeps the threads that have run 5 seconds or more.
        String filterstr  = " runtime >= "+time+" ";
        vds.filter(filterstr);
        vds.sortdesc("startTime");
        vdo.put("vds",vds);
        // refreshTime and the echoed zxsbjxc go into a separate one-row store, so the page can
        // show when it was refreshed and keep its checkbox state.
        formvdo.put("refreshTime",new Date());
        formvdo.put("zxsbjxc",zxsbjxc);
        formvds.addRow(formvdo);
        vdo.put("formdata",formvds);
        return vdo;
    }
    /**
     * 查询详细页面客户端信息(BEGIN)
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject getDetailInfoByuuid(DataObject para) throws AppException{
        String uuid = para.getString("uuid");
        DataObject row = ActiveThread.getActiveThreadInfoByuuid(uuid);
        // When no thread has this uuid, an empty DataObject is returned rather than null.
        // Otherwise runtime in seconds is added exactly as in getActiveThreadInfo.
        if (row == null) return new DataObject();
        Date startTime = row.getDate("startTime");
        Date endTime = row.getDate("endTime");
        if (endTime == null) {
            Date currentTime = new java.util.Date();
            long runTime = (currentTime.getTime() - startTime.getTime()) / 1000;
            row.put("runtime",runTime);
        }else{
            long runTime = (endTime.getTime()-startTime.getTime())/1000;
            row.put("runtime",runTime);
        }
        return row;
    }

    /**
     * 查询详细页面客户端信息(BEGIN)
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject getDetailInfoByThreadId(DataObject para) throws AppException{
        String uuid = para.getString("uuid");
        // This is the same lookup by the "uuid" parameter and the same runtime calculation as
        // getDetailInfoByuuid, except that a missing thread yields null.
        DataObject row = ActiveThread.getActiveThreadInfoByuuid(uuid);
        if (row == null) return null;
        Date startTime = row.getDate("startTime");
        Date endTime = row.getDate("endTime");
        if (endTime == null) {
            Date currentTime = new java.util.Date();
            long runTime = (currentTime.getTime() - startTime.getTime()) / 1000;
            row.put("runtime",runTime);
        }else{
            long runTime = (endTime.getTime()-startTime.getTime())/1000;
            row.put("runtime",runTime);
        }
        return row;
    }



    /**
     * 查询详细页面SQL信息(BEGIN)
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject queryTraceSqlDetail(DataObject para) throws AppException{

        String uuid = para.getString("uuid");
        DataStore vds = new DataStore();
        DataObject vdo = new DataObject();
        DataObject formvdo = new DataObject();
        DataStore formvds = new DataStore();
        // The SQL trace of one live thread is read from ActiveThread. Each statement's runtime, in
        // seconds, is derived from sqlbegintime and sqlendtime, and a statement still running is
        // measured up to now.
        vds = ActiveThread.getActiveThreadSqlTrace(uuid);
        for (int i = 0; i < vds.rowCount(); i++) {
            DataObject row = vds.get(i);
            Date startTime = row.getDate("sqlbegintime");
            Date endTime = row.getDate("sqlendtime");
            if (endTime == null) {
                Date currentTime = new java.util.Date();
                long runTime = (currentTime.getTime() - startTime.getTime()) / 1000;
                row.put("runtime",runTime);
            }else{
                long runTime = (endTime.getTime()-startTime.getTime())/1000;
                row.put("runtime",runTime);
            }

        }
        vds.sortdesc("startTime");
        vdo.put("tracesqldetail",vds);
        formvdo.put("refreshTime",new Date());
        formvds.addRow(formvdo);
        vdo.put("formdata",formvds);
        return vdo;
    }

    public DataObject queryLastSqlDetail(DataObject para) throws AppException{

        String uuid = para.getString("uuid");
        DataStore vds = new DataStore();
        DataObject vdo = new DataObject();
        DataObject row = new DataObject();
        row = ActiveThread.getLastSqlInfoOfActiveThread(uuid);
        // When the thread has no last statement, the "sqldetail" store is left empty and
        // notExist=true tells the page why.
        if (row!=null){
            vds.addRow(row);
        }else{
            vdo.put("notExist",true);
        }

        vdo.put("sqldetail",vds);
        return vdo;
    }


    /**
     * 查询在跟踪线程界面汇总页面查询条件(BEGIN)
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject getClosedThreadInfo(DataObject para) throws AppException{

        // "ti" is a minimum run time in seconds and "SQL" a minimum statement count. Both are
        // echoed back in formdata, so the search form keeps its values after a refresh.
        int date =para.getInt("ti",0);
        int numSql =para.getInt("SQL");
        String monitorIp = para.getString("monitorIp");
        int time = 0;
        // Seconds become milliseconds, the unit the PostgreSQL branch computes with epoch*1000.
        // For example, ti=3 gives a threshold of 3000.
        time = date * 1000;
        DataStore vds = new DataStore();
        DataObject vdo = new DataObject();
        DataObject formvdo = new DataObject();
        DataStore formvds = new DataStore();
        String clientip = "";

        // A blank monitorIp leaves clientip empty, so the like pattern becomes "%%" and matches
        // every non-null client address.
        if (monitorIp != null && !"".equals(monitorIp)){
            clientip = monitorIp;
        }

        // 封装较复杂的sql
        StringBuffer sqlBF = new StringBuffer();
        if (DatabaseSessionUtil.getDBType()== DatabaseSessionUtil.DB_TYPE_ORACLE){
            sqlBF.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
            sqlBF.append("        a.endtime, a.sqlnumber, a.threadstate, sep.gettimestamp(a.starttime, a.endtime) runtime  ");
            sqlBF.append("   from sep.m_monitor_thread_info a ");
            // The three placeholders are bound in order: the like pattern wrapped in %, the
            // statement-count minimum, and the millisecond threshold.
            sqlBF.append(" where a.clientip like ? ");
            sqlBF.append("   and a.sqlnumber>= ? ");
            sqlBF.append("   and sep.gettimestamp(a.starttime, a.endtime) >= ?");
            sqlBF.append(" order by a.starttime desc");


            sql.setSql(sqlBF.toString());
            sql.setString(1,"%" + clientip+ "%");
            sql.setInt(2,numSql);
            sql.setInt(3,time);
        }else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
            sqlBF.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
            // extract(epoch …) gives the elapsed seconds, and multiplying by 1000 gives
            // milliseconds. Rows with a null endtime produce a null difference, and a null never
            // satisfies the >= test, so such rows are left out.
            sqlBF.append("        a.endtime, a.sqlnumber, a.threadstate, extract(epoch from (a.endtime-a.starttime))*1000 runtime  ");
            sqlBF.append("   from sep.m_monitor_thread_info a ");
            sqlBF.append(" where a.clientip like ? ");
            sqlBF.append("   and a.sqlnumber>= ? ");
            sqlBF.append("   and extract(epoch from (a.endtime-a.starttime))*1000 >= ?");
            sqlBF.append(" order by a.starttime desc");


            sql.setSql(sqlBF.toString());
            sql.setString(1,"%" + clientip+ "%");
            sql.setInt(2,numSql);
            sql.setInt(3,time);
        }

        // The query runs against whichever text and parameters the matching branch above set on
        // the inherited sql member.
        vds = sql.executeQuery();
        vds.sortdesc("startTime");
        vdo.put("vds",vds);
        formvdo.put("monitorIp",monitorIp);
        formvdo.put("refreshTime",new Date());
        formvdo.put("SQL",numSql);
        formvdo.put("ti",date);
        formvds.addRow(formvdo);
        vdo.put("formdata",formvds);
        return vdo;
    }



    /**
     * 查询在跟踪线程页面对应uuid的线程(BEGIN)
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject getClosedThreadInfoById(DataObject para) throws AppException{

        String uuid = para.getString("uuid");

        // 被监视服务器信息
        boolean flag = para.getBoolean("jxsbjxc");
        // Without the jxsbjxc flag the pattern "%" matches every client address. With it, the
        // caller's serverip is used as the like pattern as given.
        String serverIp ="%";
        if (flag){
            serverIp = para.getString("serverip");
        }

        // 封装较复杂的sql
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
        sqlBF.append("        a.endtime, a.sqlnumber, a.threadstate ");
        sqlBF.append("   from sep.m_monitor_thread_info a ");
        sqlBF.append(" where a.clientip like ? ");

        sql.setSql(sqlBF.toString());
        sql.setString(1,serverIp);

        // All matching threads are loaded, and each gets a runtime in seconds like the live ones.
        // A thread with no endtime is measured up to now.
        DataStore vds = sql.executeQuery();
        for (int i = 0; i < vds.rowCount(); i++) {
            DataObject row = vds.get(i);
            Date startTime = row.getDate("startTime");
            Date endTime = row.getDate("endTime");
            if (endTime == null) {
                Date currentTime = new java.util.Date();
                long runTime = (currentTime.getTime() - startTime.getTime()) / 1000;
                row.put("runtime",runTime);
            }else{
                long runTime = (endTime.getTime()-startTime.getTime())/1000;
                row.put("runtime",runTime);
            }

        }

        // The row is picked from the loaded store with a DataStore find expression on the uuid
        // column. The result -1 means no row matched, and then null is returned.
        String filterstr  =  " uuid == "+uuid;
        int find = vds.find(filterstr);
        if (find!=-1){
           return vds.getRow(find);
        }
        return null;
    }


    /**
     * 查询在跟踪线程详细页面SQL信息(BEGIN)
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject queryclosedThreadSQLDetail(DataObject para) throws AppException,SQLException, IOException{

        String uuid = para.getString("uuid");
        DataStore vds = new DataStore();

        DataObject vdo = new DataObject();
        DataObject formvdo = new DataObject();
        DataStore formvds = new DataStore();

        // 封装较复杂的sql
        StringBuffer sqlBF = new StringBuffer();
        // The statement rows of the closed thread are read first. Their runtime column comes from
        // sep.gettimestamp on Oracle, or from date_part('ms', …) on the end-minus-begin interval
        // on PostgreSQL.
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE){
            sqlBF.append(" select a.uuid, a.sqlno, a.sqlstate, a.sqlstring, a.sqlpara, ");
            sqlBF.append("        a.sqlbegintime, a.sqlendtime, a.sqlnrows, sep.gettimestamp(a.sqlbegintime, a.sqlendtime) runtime ");
            sqlBF.append("   from sep.m_monitor_sql_info a ");
            sqlBF.append("  where a.uuid = ? ");

            sql.setSql(sqlBF.toString());
            sql.setString(1,uuid);
        }else if (DatabaseSessionUtil.getDBType()== DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
            sqlBF.append(" select a.uuid, a.sqlno, a.sqlstate, a.sqlstring, a.sqlpara, ");
            sqlBF.append("        a.sqlbegintime, a.sqlendtime, a.sqlnrows, date_part('ms',a.sqlendtime-a.sqlbegintime) runtime ");
            sqlBF.append("   from sep.m_monitor_sql_info a ");
            sqlBF.append("  where a.uuid = ? ");

            sql.setSql(sqlBF.toString());
            sql.setString(1,uuid);

        }
        vds = sql.executeQuery();

        // 查询线程的信息
        DataStore tVds = null;
        // A separate Sql object reads the thread row, so the statement rows already held in vds
        // stay untouched.
        Sql tSql = new Sql();
        StringBuffer tSb = new StringBuffer();
        tSb.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
        tSb.append("        a.endtime, a.sqlnumber, a.threadstate ");
        tSb.append("   from sep.m_monitor_thread_info a ");
        tSb.append(" where a.uuid = ? ");
        tSql.setSql(tSb.toString());
        tSql.setString(1,uuid);
        tVds = tSql.executeQuery();

        // Each of the four boundary times is null when its store is empty. The first statement is
        // row 0 and the last statement is the final row, in the order the query returned them.
        Date threadStart = tVds.rowCount() > 0 ? tVds.getDate(0,"starttime") : null;
        Date threadEnd = tVds.rowCount() > 0 ? tVds.getDate(0,"endtime") : null;
        Date firstSqlBegin = vds.rowCount() > 0 ? vds.getDate(0,"sqlbegintime") : null;
        Date lastSqlEnd = vds.rowCount() > 0 ? vds.getDate(vds.rowCount()-1,"sqlendtime") : null;

        // The figure is in milliseconds and falls back to 0 when either thread time is missing.
        // For example, a start at 10:00:00.000 and an end at 10:00:02.500 give 2500.
        formvdo.put("threadAllRunTime", threadStart != null && threadEnd != null ? threadEnd.getTime()-threadStart.getTime() : 0L);

        // This is the time from thread start to the first statement's begin, in ms.
        formvdo.put("beforeSqlRunTime", firstSqlBegin != null && threadStart != null ? firstSqlBegin.getTime()-threadStart.getTime() : 0L);

        // This is the time from the last statement's end to thread end, in ms. Together, the three
        // values describe how the thread's time divides around its SQL work.
        formvdo.put("afterSqlRunTime", threadEnd != null && lastSqlEnd != null ? threadEnd.getTime()-lastSqlEnd.getTime() : 0L);
        int len = vds.rowCount();
        for (int i = 0; i < len; i++) {

            // The statement text is held as a blob column. It is read back as a String and
            // replaced in place with its formatted version.
            String sqlStr = vds.getBlob(i, "sqlstring");

            // 美化sql脚本
            String sqlStrFormatted = null;     // 美化后的脚本字符串
            sqlStrFormatted = new BasicFormatterImpl().formatSql(sqlStr);

            vds.put(i,"sqlstring",sqlStrFormatted);

            // interval is the gap in ms before each statement. Row 0 measures from the thread
            // start, and every later row measures from the previous statement's end. This relies
            // on the thread row having been found and each statement having its times.
            if (i == 0){
                vds.put(i, "interval",vds.getDate(i,"sqlbegintime").getTime() - tVds.getDate(0,"starttime").getTime());
            }  else {
                vds.put(i, "interval",vds.getDate(i,"sqlbegintime").getTime() - vds.getDate(i - 1, "sqlendtime").getTime());
            }

            // 判断是否重复， i,i-1,i-2...,
            int repeatTimes=0;
            // The loop walks backwards from row i and counts how many directly preceding rows hold
            // the same text, ignoring case. It stops at the first blank or different text. Rows up
            // to i have already been formatted, so formatted texts are compared. For example,
            // three identical statements in a row get no remark on the first, 再1 on the second and
            // 再2 on the third.
            for (int k=i;k>0;k--){
                String curSqlStr = vds.getString(k,"sqlstring");
                String nextSqlStr = vds.getString(k-1,"sqlstring");
                if(curSqlStr==null||"".equals(curSqlStr) || nextSqlStr==null||"".equals(nextSqlStr)){
                    break;
                }
                // 如果相等
                if(curSqlStr.equalsIgnoreCase(nextSqlStr)){
                    repeatTimes++;
                }else{
                    break;
                }
            }

            if (repeatTimes > 0){
                vds.put(i,"remarks","再"+repeatTimes);
            }

            // Any exception while splicing the parameters in is caught, and allsqlstring then
            // holds an error message instead, so one malformed row does not fail the whole report.
            try{
                String temsqlString = vds.getString(i, "sqlstring");
                String temsqlpara = vds.getString(i, "sqlpara");
                // sqlpara holds one value per line. The values replace the question marks from
                // left to right, each wrapped in single quotes. Extra values are ignored once no
                // question mark remains, and extra question marks stay as they are.
                if (temsqlpara != null){
                    String[] paraValues = temsqlpara.split("\n");
                    int paraCount = paraValues.length;
                    int markPos = 0;
                    for (int j = 0; j <paraCount && markPos > -1; j++) {
                        markPos = temsqlString.indexOf("?", markPos);
                        if (markPos > -1){
                            temsqlString = temsqlString.substring(0,markPos) + "'" +paraValues[j] + "'" +temsqlString.substring(markPos+1,temsqlString.length());
                            // The search resumes just after the inserted quoted value, so a
                            // question mark inside a value is never replaced. For example, in
                            // "select * from t where a = ?" the ? is at index 26. Inserting '1'
                            // moves markPos to 26+1+2 = 29.
                            markPos = markPos + paraValues[j].length() + 2;
                        }
                    }
                }
                vds.put(i,"allsqlstring",temsqlString);
            }catch (Exception em){
                vds.put(i,"allsqlstring","组合SQL原始语句和SQL参数时出现异常!");
            }

        }

        vdo.put("tracesqldetail",vds);
        formvds.addRow(formvdo);
        vdo.put("threadInfo",formvds);
        return vdo;
    }



    /**
     * 在右侧补空格到指定的位数
     * @param str，位数
     * @return
     */
    private String formatStr(String str,int length){
        // A leading space is always added and longer text is never cut. The padding counts bytes
        // in the platform default charset, so each multi-byte character takes up more of the width
        // and receives fewer spaces. For example, "abc" with length 10 becomes " abc" followed by
        // 6 spaces.
        str = " "+str;
        int strLen = str.getBytes().length;
        if (strLen<length){
            int spaceCount = length - strLen; 	//需要添加的空格个数

            for (int i=0;i<spaceCount;i++){
                str = str+" ";
            }
        }
        return str;
    }


    /**
     * 打印头部
     * @param enColNames
     * @param chColNames
     * @param pSeparator
     * @return
     * @throws BusinessException
     */
    private String printDsHead(String[] enColNames, String[] chColNames,Integer widthLength, String pSeparator) throws BusinessException{

        StringBuffer textBF = new StringBuffer();

        int enColNum = enColNames.length;
        int chColNum = chColNames.length;

        // A widthLength of 0 keeps this default of 10. ds2Str always passes a non-null width, so
        // the unboxing at the check below has a value.
        int length = 10;	//各列初始化长度，默认显示的长度，最小长度

        // 对参数做基本校验
        if (enColNum < 1) {
            throw new BusinessException("要转换的字段为空！");
        }
        // Chinese captions are optional. An empty chColNames array means the column keys
        // themselves are printed, and any other length must match enColNames one for one.
        if (enColNum != chColNum &&  chColNum != 0) {
            throw new BusinessException("英文列与中文列的长度不同，请检查！");
        }
        if(widthLength != 0){
            length = widthLength;
        }

        for(int i=0;i<enColNum;i++){
            String enColName = enColNames[i];
            if(chColNum != 0){
                String chColName = chColNames[i];
                textBF.append(formatStr(chColName.toString(),length) + pSeparator);
            } else {
                textBF.append(formatStr(enColName.toString(),length)+pSeparator);
            }
        }

        return textBF.toString();
    }



    /***
     * 换行
     * @return
     */
    private String newLine(){
        StringBuffer textBF = new StringBuffer();
        // Two CRLF pairs end the current line and leave one blank line after it.
        textBF.append("\r\n"+"\r\n");
        return textBF.toString();
    }


    /**
     * 打印内容
     * @param pDs
     * @param enColNames
     * @param pSeparator
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    private String printDsBodyByRow(DataStore pDs, String[] enColNames,Integer[] widthLengths,  String pSeparator, int row) throws AppException, BusinessException{
        int enColNum = enColNames.length;
        String colType = null;
        Object dob = new Object();
        // length is not reset for each column. A column whose width is null therefore reuses the
        // last width set by an earlier column, or 10 if none was set.
        int length = 10;
        StringBuffer textBF = new StringBuffer();

        // 对参数做基本校验
        if (enColNum < 1) {
            throw new BusinessException("要转换的字段为空！");
        }

        for (int b = 0; b < enColNum; b++) {
            // 必须一列数据一列数据放，这样才能取出对应的列属性，类型
            colType = pDs.getColumnType(enColNames[b]);
            dob = pDs.getObject(row, enColNames[b]);
            // A null value is shown as blank padding, so a missing cell keeps the column aligned.
            if(dob==null){
                dob = "";
            }

            //判断该列的类型
            if (colType.equals("string") || colType.equals("number")
                    || colType.equals("boolean")) {
                if(widthLengths[b]!=null){
                    length = widthLengths[b];
                }
                String textToBF = formatStr(dob.toString(),length);
                textBF.append(textToBF + pSeparator);
            } else if (colType.equals("date")) {
                String textToBF = DateUtil.dateToString((Date)dob, "HH:mm:ss");
                if(widthLengths[b]!=null){
                    length = widthLengths[b];
                }

                textToBF = formatStr(textToBF,length);
                textBF.append(textToBF +pSeparator);
            } else {
                // Columns of any other type, such as blob, add no text and no separator.
                continue;
            }
        }

        return textBF.toString();
    }

    /***
     * 打印最后一列
     * @param pDs
     * @param nextLineCol
     * @param row
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    private String printDsNextLineCol(DataStore pDs, String nextLineCol,int row) throws AppException, BusinessException{
        String colType = null;
        Object dob = new Object();
        StringBuffer textBF = new StringBuffer();

        // 必须一列数据一列数据放，这样才能取出对应的列属性，类型
        colType = pDs.getColumnType(nextLineCol);
        dob = pDs.getObject(row, nextLineCol);
        if(dob==null){
            dob = "";
        }

        //判断该列的类型
        if (colType.equals("string") || colType.equals("number")
                || colType.equals("boolean")) {
            textBF.append(dob.toString());
        } else if (colType.equals("date")) {
            String textToBF = DateUtil.dateToString((Date)dob, "HH:mm:ss");
            textBF.append(textToBF);
        }
        return textBF.toString();
    }


    /**
     * 转换
     * @param pDs
     * @param enColNames
     * @param chColNames
     * @param widthLengths
     * @param nextLineCol
     * @param pSeparator
     * @return
     * @throws Exception
     */
    private String ds2Str(DataStore pDs,String[] enColNames, String[] chColNames,Integer[] widthLengths,String nextLineCol, String pSeparator)throws Exception {
        StringBuffer textBF = new StringBuffer();
        int enColNum = enColNames.length;
        int chColNum = chColNames.length;
        int length = 10;	//各列初始化长度，默认显示的长度，最小长度
        if (enColNum < 1) {
            throw new BusinessException("要转换的字段为空！");
        }
        if (enColNum != chColNum &&  chColNum != 0) {
            throw new BusinessException("英文列与中文列的长度不同，请检查！");
        }
        int m = pDs.rowCount();
        // Each data row becomes its own block: a dashed rule, a header line, a blank line, the
        // values line, a blank line, and then the optional full-width column followed by a blank
        // line. The headers are therefore repeated for every row.
        for (int i = 0; i < m; i++) {
            // 1. 打印线
            textBF.append("--------------------------------------------------------------------------\r\n");
            // 2. 打印头部
            for (int j = 0; j < enColNum; j++) {
                // Headers are built one column at a time so that each column gets its own width.
                // When a width is null, the default of 10 is passed.
                textBF.append(printDsHead(new String[]{enColNames[j]}, chColNum != 0 ? new String[]{chColNames[j]} : new String[0], widthLengths[j] != null ? widthLengths[j] : length, pSeparator));
            }
            // 3. 换行
            textBF.append(newLine());


            // 4. 下一行打印文本内容
            textBF.append(printDsBodyByRow(pDs, enColNames, widthLengths, pSeparator, i));
            // 5. 换行
            textBF.append(newLine());

            // 6. 下一行打印文本内容
            if(nextLineCol!=null){
                textBF.append(printDsNextLineCol(pDs, nextLineCol, i));
                // 7. 换行
                textBF.append(newLine());
            }
        }
        return textBF.toString();
    }



    /***
     * 输出到txt
     * @param para
     * @return
     * @throws Exception
     */
    public DataObject printSqlByDsToTxt(DataObject para) throws Exception{


        // 头部信息转换
        DataObject showVdo = queryclosedThreadSQLDetail(para);
        // The whole SQL detail query runs first. Its single-row threadInfo store is printed as the
        // report heading, and the statement rows are printed after it.
        DataStore printVdsHead = showVdo.getDataStore("threadInfo");

        String[] enColNamesHead = { "threadAllRunTime", "beforeSqlRunTime", "afterSqlRunTime" };
        String[] chColNamesHead = { "线程运行总时间", "sql执行前时间", "sql执行后时间" };
        // These widths are given in bytes, in the same order as enColNamesHead, so that each
        // column lines up with formatStr.
        Integer[] widthlengthsHead = {18, 12, 10};
        String headPrintResult = ds2Str(printVdsHead, enColNamesHead, chColNamesHead, widthlengthsHead,null, "   ");


        // SQL信息转换
        DataStore printVds = showVdo.getDataStore("tracesqldetail");
        String[] enColNames = {"sqlno", "interval", "sqlbegintime", "runtime", "sqlstate", "sqlnrows"};
        String[] chColNames = {"sqlno","间隔时间(ms)","开始时间", "运行时间","运行状态", "行数"};
        Integer[] widthlengths = {11, 12, 10, 12,10,10};
        // allsqlstring holds the SQL text with its parameters spliced in. It is printed below each
        // statement's values line rather than as a column.
        String nextLineCol = "allsqlstring";
        String printResult = ds2Str(printVds, enColNames, chColNames, widthlengths, nextLineCol, "  ");

        // 头部和sql内容合并
        String allResult = headPrintResult + printResult;

        // 直接返回二进制流
        DataObject result = new DataObject();
        // The report is returned as bytes in the platform default charset under "result", so the
        // caller can send it as a file.
        result.put("result", allResult.getBytes());

        return result;

    }


    /**
     * 客户端IP和开关设置同步
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject refreshThreadConfig(DataObject para) throws AppException{
        String clientIp = para.getString("clientip");
        // Both tracking switches for the client address are returned in row 0 of "formconfig", so
        // the client can match its own settings to the server's.
        boolean trackthread = ActiveThread.isClientipTraceThread(clientIp);
        boolean trackaso = ActiveThread.isClientipTraceAso(clientIp);


        DataStore vds = new DataStore();
        vds.put(0,"trackthread",trackthread);
        vds.put(0,"trackaso",trackaso);

        DataObject vdo = new DataObject();
        vdo.put("formconfig",vds);
        return vdo;
    }


    /**
     * 查询跟踪线程SQL(BEGIN)
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject querySQLinClosedTread(DataObject para) throws AppException,SQLException, IOException{
        int runtime = para.getInt("runtime",0);
        String clientIp = para.getString("clientip1");
        // The clientip1 condition and its fifth parameter are added only when an address was
        // given, which keeps the placeholder count equal to the number of bound values.
        boolean hasClientIp = clientIp != null && !"".equals(clientIp);
        StringBuffer sqlBF = new StringBuffer();
        if (DatabaseSessionUtil.getDBType()== DatabaseSessionUtil.DB_TYPE_ORACLE){
            sqlBF.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
            sqlBF.append("        a.endtime, a.sqlnumber, a.threadstate, b.sqlno, b.sqlstate, ");
            sqlBF.append("        b.sqlpara, b.sqlbegintime,  b.sqlendtime,  b.sqlnrows,b.sqlstring,  ");
            // nvl replaces a missing end time with the database time bound to parameters 1 and 2,
            // so threads and statements still running get a run time measured up to that moment.
            sqlBF.append("       sep.gettimestamp(a.starttime, nvl(a.endtime,?))/1000 runtime, sep.gettimestamp(b.sqlbegintime, nvl(b.sqlendtime,?))/1000 sqlruntime ");
            sqlBF.append("   from sep.m_monitor_thread_info a, ");
            sqlBF.append("        sep.m_monitor_sql_info b  ");
            sqlBF.append("  where a.uuid = b.uuid ");
            // The where clause needs a third copy of the same time, then the threshold in
            // parameter 4. The setX calls below must follow this same placeholder order.
            sqlBF.append("     and  sep.gettimestamp(b.sqlbegintime, nvl(b.sqlendtime,?))/1000 >= ? ");
            if (hasClientIp){
                sqlBF.append( " and a.clientip = ? ");
            }
            sqlBF.append(" order by a.starttime desc");
            sql.setSql(sqlBF.toString());
            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setDateTime(2, DateUtil.getDBTime());
            sql.setDateTime(3, DateUtil.getDBTime());
            sql.setInt(4, runtime);
            if (hasClientIp){
                sql.setString(5, clientIp);
            }
        }else if (DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
            sqlBF.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
            sqlBF.append("        a.endtime, a.sqlnumber, a.threadstate, b.sqlno, b.sqlstate, ");
            sqlBF.append("        b.sqlpara, b.sqlbegintime,  b.sqlendtime,  b.sqlnrows,b.sqlstring,  ");
            // coalesce plays the role of nvl here. extract(epoch …) yields seconds directly, so
            // the runtime threshold is compared in seconds in this branch.
            sqlBF.append("       extract(epoch from (coalesce(a.endtime,?)-a.starttime)) runtime, extract(epoch from (coalesce(b.sqlendtime,?)-b.sqlbegintime)) sqlruntime ");
            sqlBF.append("   from sep.m_monitor_thread_info a, ");
            sqlBF.append("        sep.m_monitor_sql_info b  ");
            sqlBF.append("  where a.uuid = b.uuid ");
            sqlBF.append("     and  extract(epoch from (coalesce(b.sqlendtime,?)-b.sqlbegintime)) >= ? ");
            if (hasClientIp){
                sqlBF.append( " and a.clientip = ? ");
            }
            sqlBF.append(" order by a.starttime desc");
            sql.setSql(sqlBF.toString());
            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setDateTime(2, DateUtil.getDBTime());
            sql.setDateTime(3, DateUtil.getDBTime());
            sql.setInt(4, runtime);
            if (hasClientIp){
                sql.setString(5, clientIp);
            }
        }

        DataStore vds = sql.executeQuery();
        // The statement text is read from its blob column and written back as a String in each
        // row, so the page receives plain text.
        for (int i = 0; i < vds.rowCount(); i++) {
            String sqlStr = vds.getBlob(i, "sqlstring");
            vds.put(i,"sqlstring",sqlStr);
        }

        DataObject vdo = new DataObject();
        vdo.put("vds",vds);
        return vdo;
    }



    /**
     * 检查sql语句是否可以执行.
     * @param para
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    public DataObject checkSqlCanExecute(DataObject para) throws AppException,BusinessException{
        String trysqlstr =  para.getString("trysqlstr", "");

        String erroremessage = "";
        // An empty or missing trysqlstr is rejected with a BusinessException rather than returning
        // a result.
        if(trysqlstr!=null&&!"".equals(trysqlstr)){
            // 防止用户无意的执行了删除数据语句
            String lowerSqlStr = trysqlstr.toLowerCase();
            // The check is a plain substring test on the lower-cased text. A query that only names
            // a column such as last_updated is therefore rejected as well.
            if(lowerSqlStr.indexOf("insert")>-1||lowerSqlStr.indexOf("update")>-1||lowerSqlStr.indexOf("delete")>-1){
                throw new BusinessException("试执行的sql只能用作查询、不能包含【insert】、【delete】、【update】关键字!");
            }
            // 在只读事务中执行，不含上述关键字的修改语句（如DDL、nextval）也不会生效
            sql.setSql("set transaction read only");
            sql.executeUpdate();

            sql.setSql(trysqlstr);
            // Only the outcome matters here, so any failure is caught and its message returned. An
            // empty errormessage means the statement ran.
            try{
                sql.executeQuery();
            }catch(Exception e){
                erroremessage = e.getMessage();
            }

            DataObject vdo = new DataObject();
            vdo.put("errormessage", erroremessage);
            return vdo;
        }else{
            throw new BusinessException("试执行的sql为空，请检查!");
        }

    }



    /**
     * SQL试执行.
     * @param para
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    public DataObject tryToExecuteSql(DataObject para) throws AppException,BusinessException{

        String rawSqlNRows = para.getString("rawSqlNRows");
        String trysqlstr =  para.getString("trysqlstr", "");

        if(trysqlstr!=null&&!"".equals(trysqlstr)){
            // 防止用户无意的执行了删除数据语句
            String lowerSqlStr = trysqlstr.toLowerCase();
            if(lowerSqlStr.indexOf("insert")>-1||lowerSqlStr.indexOf("update")>-1||lowerSqlStr.indexOf("delete")>-1){
                throw new BusinessException("试执行的sql只能用作查询、不能包含【insert】、【delete】、【update】关键字!");
            }
            // 在只读事务中执行，不含上述关键字的修改语句（如DDL、nextval）也不会生效
            sql.setSql("set transaction read only");
            sql.executeUpdate();

            sql.setSql(trysqlstr);
            // The timer starts before the query and stops after the blob and clob handling below.
            // sqlRunTime therefore covers both, in milliseconds, returned as a string.
            Date beforeRunSqlTime = DateUtil.getCurrentDate();
            DataStore sqlresult = sql.executeQuery();
            // A second store is built from the result for display. Its large-object columns are
            // swapped for placeholder text, and both stores are returned.
            DataStore dssqlresult = new DataStore(sqlresult);
            HashMap<String, String> typemap = sqlresult.getTypeMap();
            Iterator<Map.Entry<String, String>> it = typemap.entrySet().iterator();
            while(it.hasNext()){

                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // getTypeMap maps column names to type names. For each blob or clob column, the
                // column is removed from the display store and then set in every row to "<blob>"
                // or "<clob>".
                if(value.equals("blob")){
                    dssqlresult.delColumn(key);
                    for(int i = 0;i < dssqlresult.rowCount();i++){
                        dssqlresult.put(i, key, "<blob>");
                    }
                    System.out.println(dssqlresult.getObject(0, key));
                }
                if(value.equals("clob")){
                    dssqlresult.delColumn(key);
                    for(int i = 0;i < dssqlresult.rowCount();i++){
                        dssqlresult.put(i, key, "<clob>");
                    }
                }
            }

            Date afterRunSqlTime = DateUtil.getCurrentDate();
            long runTime = afterRunSqlTime.getTime() - beforeRunSqlTime.getTime();

            String sqlRunTime = runTime + "";

            DataObject ret = new DataObject();
            ret.put("sqlresult", sqlresult);
            ret.put("dssqlresult", dssqlresult);
            // rawSqlNRows is passed back unchanged, so the page can compare the row count it had
            // before with the new result.
            ret.put("rawSqlNRows", rawSqlNRows);
            ret.put("sqlRunTime", sqlRunTime);
            return ret;
        }else{
            throw new BusinessException("试执行的sql为空，请检查!");
        }

    }

}
