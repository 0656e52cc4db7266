/*
 * Stores the SQL trace of a finished thread in two tables and removes stored traces:
 * m_monitor_thread_info holds one row per thread uuid, and m_monitor_sql_info holds one row per
 * traced statement, keyed by uuid and sqlno. saveThreadAndSqlInfo deletes any rows already stored
 * under the uuid and then inserts the thread row and one row for each trace entry. Each delete
 * method removes SQL rows before thread rows. Every method reuses the inherited sql object and
 * resets it with setSql before each statement.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Date;

public class SystemSaveThreadBPO  extends BPO {

    /**
     * 保存线程SQL跟踪到数据库
     * @param para DataObject
     * @throws AppException
     * @throws BusinessException
     */
    public void saveThreadAndSqlInfo(DataObject para) throws AppException, BusinessException, SQLException, IOException{

        ThreadBean tb = (ThreadBean) para.getObject("tb");
        // A missing bean is reported through bizException before any table is touched.
        if (tb == null) {
            bizException("记录线程信息时，传入的线程bean为空！");
        }

        String threadstate = tb.getThreadstate();
        // The uuid is taken from ActiveThread.localThreadId rather than from para; it is used for
        // the delete and the BLOB lookup, and the inserts read localThreadId again.
        String uuid= ActiveThread.localThreadId.get();
        //删除历史
        DataObject vdo = new DataObject();
        vdo.put("uuid",uuid);
        // Clearing earlier rows for this uuid first means that saving the same thread twice
        // replaces its trace instead of duplicating it; the delete rejects an empty uuid.
        this.deleteThreadSQLTrace(vdo);
        //插入trhead信息
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" insert into sep.m_monitor_thread_info ");
        sqlBF.append("                  (uuid, threadlabel, clientip, clientname, starttime, ");
        sqlBF.append("                   endtime, sqlnumber, threadstate) ");
        sqlBF.append("           values ( ?, ?, ?, ?, ?, ?, ?, ? ) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, ActiveThread.localThreadId.get());
        sql.setString(2, tb.getThreadLabel());
        sql.setString(3, tb.getUserIP());
        sql.setString(4, tb.getUserName());
        // Start and close times are turned into Dates with new Date(long), which takes
        // milliseconds since the epoch.
        sql.setDateTime(5, new Date(tb.getStartTime()));
        sql.setDateTime(6, new Date(tb.getThreadClosedTime()));
        sql.setInt(7, (int) tb.getSqlNumber());
        sql.setString(8, threadstate);
        sql.executeUpdate();

        DataStore dstracesql = tb.getSqlTrace();
        int row = dstracesql.rowCount();
        for (int i = 0; i < row; i++) {
            // The statement text is encoded as UTF-8 once per row; PostgreSQL binds these bytes
            // directly and Oracle writes them into the BLOB afterwards.
            byte[] sqlStringBytes = dstracesql.getString(i, "sqlstring").getBytes("UTF-8");
            //insert
            int no = dstracesql.getInt(i, "sqlno");
            // Oracle inserts an empty_blob() placeholder that is filled through a BLOB locator
            // below; PostgreSQL binds the bytes as parameter 8 in the insert itself.
            if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
                sqlBF.setLength(0);
                sqlBF.append(" insert into sep.m_monitor_sql_info ");
                sqlBF.append("                    ( uuid, sqlno, sqlstate, sqlpara, ");
                sqlBF.append("                      sqlbegintime, sqlendtime, sqlnrows, sqlstring ) ");
                sqlBF.append("             values ( ?, ?, ? , ?,  ");
                sqlBF.append("                      ?, ?, ?, empty_blob() ) ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, ActiveThread.localThreadId.get());
                sql.setInt(2, no);
                // sqlstate is read as an int and stored as its decimal string, for example 0
                // becomes "0".
                sql.setString(3, String.valueOf(dstracesql.getInt(i, "sqlstate")));
                sql.setString(4, dstracesql.getString(i, "sqlpara"));
                sql.setDateTime(5, dstracesql.getDate(i, "sqlbegintime"));
                sql.setDateTime(6, dstracesql.getDate(i, "sqlendtime"));
                sql.setInt(7, dstracesql.getInt(i, "sqlnrows"));
            }else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
                sqlBF.setLength(0);
                sqlBF.append(" insert into sep.m_monitor_sql_info ");
                sqlBF.append("                    ( uuid, sqlno, sqlstate, sqlpara, ");
                sqlBF.append("                      sqlbegintime, sqlendtime, sqlnrows, sqlstring ) ");
                sqlBF.append("             values ( ?, ?, ? , ?,  ");
                sqlBF.append("                      ?, ?, ?, ? ) ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, ActiveThread.localThreadId.get());
                sql.setInt(2, no);
                sql.setString(3, String.valueOf(dstracesql.getInt(i, "sqlstate")));
                sql.setString(4, dstracesql.getString(i, "sqlpara"));
                sql.setDateTime(5, dstracesql.getDate(i, "sqlbegintime"));
                sql.setDateTime(6, dstracesql.getDate(i, "sqlendtime"));
                sql.setInt(7, dstracesql.getInt(i, "sqlnrows"));
                sql.setBlob(8, sqlStringBytes);
            }
            sql.executeUpdate();
            //update the sql详细信息-保存成BLOB字段
            sqlBF.setLength(0);
            // Selects the row just inserted by uuid and sqlno so that Oracle can get the BLOB
            // locator of its sqlstring column.
            sqlBF.append("  select a.sqlstring ");
            sqlBF.append("    from sep.m_monitor_sql_info a ");
            sqlBF.append("   where a.uuid = ? ");
            sqlBF.append("     and a.sqlno = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, uuid);
            sql.setInt(2, no);
            DataStore queryResult = sql.executeQuery();
            // The BLOB is written only for Oracle and only when there is text; writing starts at
            // position 1 because JDBC BLOB positions count from 1.
            if (sqlStringBytes.length>0&&DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE) {
                Blob blob = (Blob) queryResult.getRow(0).get("sqlstring");
                OutputStream os = blob.setBinaryStream(1);
                os.write(sqlStringBytes);
                os.close();
                sql.executeUpdate();
            }

        }

    }

    /**
     * 删除某个线程的sql
     * @throws BusinessException
     * @throws AppException
     */
    public void deleteThreadSQLTrace(DataObject para) throws BusinessException, AppException {

        String uuid = para.getString("uuid");
        // Null, empty and whitespace-only uuids are all rejected, so the deletes never run without
        // a key.
        if (uuid == null || uuid.trim().isEmpty()) {
            bizException("传入的参数uuid为空！");
        }
        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        // SQL rows are removed before the thread row, so statements are not left behind while
        // their thread row is gone.
        sqlBF.append(" delete from sep.m_monitor_sql_info a where a.uuid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, uuid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from sep.m_monitor_thread_info a where a.uuid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, uuid);
        sql.executeUpdate();
    }


    public void deleteAllThreadSQlTraceByClient(DataObject para) throws BusinessException, AppException {

        // The client address is read from the "ip" key of para.
        String ip = para.getString("ip");
        if (ip == null || ip.trim().isEmpty()) {
            bizException("传入的参数ip为空！");
        }
        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        // This subquery finds the statements through the thread rows of the client, so it has to
        // run before those rows are deleted below; in the other order the SQL rows would no longer
        // match and would remain.
        sqlBF.append(" delete from   sep.m_monitor_sql_info a where a.uuid in ( select uuid from sep.m_monitor_thread_info where clientip = ? )     ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, ip);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from sep.m_monitor_thread_info a where a.clientip = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, ip);
        sql.executeUpdate();
    }



    /**
     * 删除所有线程的sql
     * @throws BusinessException
     * @throws AppException
     */
    public void deleteAllThreadSQLTrace(DataObject para) throws BusinessException, AppException {

        // Clears both tables with no condition; para is not read.
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" delete from sep.m_monitor_sql_info ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from sep.m_monitor_thread_info ");
        sql.setSql(sqlBF.toString());
        sql.executeUpdate();
    }




}
