/*
 * Calls a stored procedure through Spring's JdbcTemplate. Callers set the call string with
 * setProcedure, add input values and output types by zero-based index, call executeProcedure, and
 * then read outputs by the same index. Index i in both the input and output lists becomes JDBC
 * placeholder i+1. executeProcedure also stops early if the thread is marked to stop, logs start
 * and end times, reports the SQL to ActiveThread and runs inside a transaction from
 * TransactionManager.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.JdbcTemplate;

public class Procedure
{

    /**
     * Looked up again from DatabaseSessionUtil for dbName at the start of each executeProcedure
     * call.
     */
    private JdbcTemplate jdbcTemplate = null;

    private String procedureString = null;

    /**
     * The same name selects both the session and the transaction; the no-argument constructor uses
     * "dataSource".
     */
    private String dbName = null;

    /**
     * Input values by position; a NullValue entry is bound with setNull and its SQL type, every
     * other entry with setObject.
     */
    private final ArrayList<Object> paraList = new ArrayList<Object>();

    /**
     * Holds a java.sql.Types code per position. Positions that are not outputs hold
     * OUTPUT_TYPE_PLACE_HOLDER and are never registered.
     */
    private final ArrayList<Integer> outputTypeList = new ArrayList<Integer>();

    /**
     * Rebuilt by each successful executeProcedure with one entry per outputTypeList entry; it is
     * null before that, so the get methods need a prior call.
     */
    private ArrayList<Object> outputList;
    // 非输出参数位置的占位类型
    private static final int OUTPUT_TYPE_PLACE_HOLDER = 65530;

    // 带SQL类型的空参数
    class NullValue {
        private int type;

        public NullValue(int typeCode) {
            type = typeCode;
        }

        public int getType()
        {
            return type;
        }
    }

    public Procedure() {
        dbName = "dataSource";
    }

    public Procedure(String dbName) {
        this.dbName = dbName;
    }

    public void setProcedure(String procedureString) throws AppException {
        this.procedureString = procedureString;
    }

    public void setNull(int index, int sqlType) throws AppException {
        // List.add(index, ...) inserts and shifts later entries right. The index must be between 0
        // and the current size or IndexOutOfBoundsException is thrown; setting positions in order
        // 0, 1, 2 puts each at its own index.
        paraList.add(index, new NullValue(sqlType));
    }

    public void setString(int index, String value) throws AppException {
        if (value == null) {
            setNull(index, Types.VARCHAR);
        } else {
            paraList.add(index, value);
        }
    }

    public void setInt(int index, int value) throws AppException {
        // Stored as a boxed Integer and later bound with setObject, so the JDBC driver picks the
        // SQL type.
        paraList.add(index, value);
    }

    public void setDouble(int index, double value) throws AppException {
        paraList.add(index, value);
    }

    public void setDate(int index, Date value) throws AppException {
        if (value == null) {
            // A null date is stored as a NULL of type VARCHAR.
            setNull(index, Types.VARCHAR);
        } else {
            paraList.add(index, value);
        }
    }

    public void setDateTime(int index, Date value) throws AppException {
        if (value == null) {
            setNull(index, Types.VARCHAR);
        } else {
            paraList.add(index, value);
        }
    }

    public void setOutPutNull(int index) throws AppException {
        // Pads and inserts like setOutPutString, but registers Types.NULL.
        for (int i = outputTypeList.size(); i < index + 1; i++) {
            outputTypeList.add(OUTPUT_TYPE_PLACE_HOLDER);
        }
        outputTypeList.add(index, Types.NULL);
    }

    public void setOutPutString(int index) throws AppException {
        // On an empty list, index 2 pads positions 0 to 2 with placeholders and then inserts
        // VARCHAR at 2. That gives placeholder, placeholder, VARCHAR, placeholder, and the
        // trailing placeholder is skipped at registration.
        for (int i = outputTypeList.size(); i < index + 1; i++) {
            outputTypeList.add(OUTPUT_TYPE_PLACE_HOLDER);
        }
        outputTypeList.add(index, Types.VARCHAR);
    }

    public void setOutPutInt(int index) throws AppException {
        // Pads only up to index - 1, so on an empty list index 2 gives placeholder, placeholder,
        // INTEGER, with no trailing placeholder.
        for (int i = outputTypeList.size(); i < index; i++) {
            outputTypeList.add(OUTPUT_TYPE_PLACE_HOLDER);
        }
        outputTypeList.add(index, Types.INTEGER);
    }

    public void setOutPutDouble(int index) throws AppException {
        for (int i = outputTypeList.size(); i < index + 1; i++) {
            outputTypeList.add(OUTPUT_TYPE_PLACE_HOLDER);
        }
        outputTypeList.add(index, Types.DOUBLE);
    }

    public void setOutPutDate(int index) throws AppException {
        for (int i = outputTypeList.size(); i < index + 1; i++) {
            // Here i always equals the current size, so add(i, ...) appends, just as plain add
            // does.
            outputTypeList.add(i, OUTPUT_TYPE_PLACE_HOLDER);
        }
        outputTypeList.add(index, Types.DATE);
    }

    public void setOutPutTime(int index) throws AppException {
        for (int i = outputTypeList.size(); i < index + 1; i++) {
            outputTypeList.add(i, OUTPUT_TYPE_PLACE_HOLDER);
        }
        outputTypeList.add(index, Types.TIMESTAMP);
    }

    public void executeProcedure() throws Exception {
        // Checked before any logging, tracing or database work, so a stopped thread touches
        // nothing.
        if (ActiveThread.isToTerminateThread()) {
            throw new AppException("当前线程已被设置为关闭!");
        }
        StringBuffer paraStr = new StringBuffer();
        // Builds one line per input for ActiveThread's SQL record; NullValue entries print as
        // "null,".
        for (int i = 0; i < paraList.size(); i++) {
            if (paraList.get(i) == null) {
                paraStr.append("null,\n");
            }
            if (paraList.get(i) instanceof NullValue) {
                paraStr.append("null,\n");
            } else {
                paraStr.append(paraList.get(i).toString() + "\n");
            }
        }
        // Begin and end are reported to ActiveThread only when isTraceMySql() is false, on both
        // the success and failure paths.
        if (!ActiveThread.isTraceMySql()) {
            ActiveThread.registSqlBegin(procedureString, paraStr.toString());
        }
        String beginDate = DateUtil.getCurrentDateToString("yyyy-MM-dd HH:mm:ss SSS");
        LogHandler.saveSystemRun("处理SQl语句" + procedureString + "的开始时间为：" + beginDate);

        jdbcTemplate = DatabaseSessionUtil.getCurrentSession(dbName);
        Transaction trans = TransactionManager.getTransaction(dbName);
        // This method commits or rolls back only when begin() returns 1; for any other value it
        // does neither.
        int flag = trans.begin();
        try {
            jdbcTemplate.execute(this.procedureString, new CallableStatementCallback<Object>() {
                public Object doInCallableStatement(CallableStatement cs) throws SQLException, DataAccessException
                {
                    // Inputs are bound to placeholders 1 to n in list order.
                    for (int i = 0; i < paraList.size(); i++) {
                        Object paraValue = paraList.get(i);
                        if (paraValue instanceof NullValue) {
                            cs.setNull(i + 1, ((NullValue) paraValue).getType());
                        } else {
                            cs.setObject(i + 1, paraList.get(i));
                        }
                    }
                    for (int i = 0; i < outputTypeList.size(); i++) {
                        if (outputTypeList.get(i) != OUTPUT_TYPE_PLACE_HOLDER) {
                            cs.registerOutParameter(i + 1, outputTypeList.get(i));
                        }
                    }
                    cs.execute();
                    // Mirrors outputTypeList so indexes line up: each placeholder position gets a
                    // new Object, and each real output is read with cs.getObject.
                    outputList = new ArrayList<Object>(outputTypeList.size());
                    for (int i = 0; i < outputTypeList.size(); i++) {
                        if (outputTypeList.get(i) == OUTPUT_TYPE_PLACE_HOLDER) {
                            outputList.add(i, new Object());
                        } else {
                            outputList.add(i, cs.getObject(i + 1));
                        }
                    }
                    return cs;
                }
            });
            String endDate = DateUtil.getCurrentDateToString("yyyy-MM-dd HH:mm:ss SSS");
            LogHandler.saveSystemRun("处理SQl语句" + procedureString + "的结束时间为：" + endDate);
            if (!ActiveThread.isTraceMySql()) {
                // Reports a successful end with a fixed count of 1.
                ActiveThread.registSqlEnd(false, 1L);
            }
            if (1 == flag) {
                trans.commitWithoutStart();
            }
        } catch (Exception e) {
            // On any failure the end is reported as failed with count 0. The transaction is rolled
            // back if begin() returned 1, and the same exception is rethrown.
            if (!ActiveThread.isTraceMySql()) {
                ActiveThread.registSqlEnd(true, 0L);
            }
            if (1 == flag) {
                if (trans != null) {
                    trans.rollbackWithoutStart();
                }
            }
            throw e;
        }
    }

    public String getString(int index) throws AppException {
        // A placeholder position holds a plain Object, so casting it here throws
        // ClassCastException.
        return (String) outputList.get(index);
    }

    public int getInt(int index) throws AppException {

        // A SQL NULL output is stored as null, and unboxing it throws NullPointerException.
        return (Integer) outputList.get(index);
    }

    public double getDouble(int index) throws AppException {
        return (Double) outputList.get(index);
    }

    public Date getDate(int index) throws AppException {
        return (Date) outputList.get(index);
    }

    public Date getDateTime(int index) throws AppException {
        // Expects the Timestamp registered by setOutPutTime and copies its milliseconds into a
        // java.util.Date; a NULL output throws NullPointerException.
        return new Date(((Timestamp) outputList.get(index)).getTime());
    }

    public static void main(String args[]) throws Exception {
        // Example run: calls a one-placeholder procedure on the default "dataSource", binding 1 at
        // position 0.
        Procedure proc = new Procedure();
        proc.setProcedure("{call test(?)}");
        proc.setInt(0, 1);
        proc.executeProcedure();
        System.out.println();

    }

}
