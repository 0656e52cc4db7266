/*
 * Carries one parameterised SQL statement with its positional values and runs it as a query, an
 * update or a batch. The typed setters store values in a list whose slot i-1 serves placeholder i,
 * wrapping nulls, long text and binary data in marker classes that setParas later binds with the
 * matching JDBC call. In a front-end deployment the query methods send the serialised object to
 * the back end and unpack its reply instead of using JDBC. Each local execution is bracketed by
 * sqlBegin and then sqlEnd or sqlFailed, and releases statement and connection in close. setSql
 * clears parameters, so it must come first.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.deployConfig.FE.HttpClientUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.threadTrace.ThreadTracer;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.OPUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.sql.DataSource;
import javax.sql.rowset.serial.SerialBlob;

import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * 数据库访问的jdbc 辅助类，封装一条带占位符的sql语句及其参数，参数序号从1开始。
 * <p>
 * 语句通过数据源（Spring bean "dataSource"）执行：当前线程开启了事务（TransactionManager）时在事务的连接上执行，
 * 否则每条语句单独取连接并自动提交。
 * 查询结果放入DataStore，列名一律小写；数字列为BigDecimal，日期列为Timestamp，
 * CLOB/长文本列为String，BLOB及二进制列为内存中的Blob（连接关闭后仍可读取）。
 * <p>
 * 本类可序列化（前后端分离部署时前端把Sql对象传给后端执行）。
 */
public class Sql implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Name passed to DatabaseSessionUtil.getCurrentSession to find the data source; the
	 * no-argument constructor uses "dataSource".
	 */
	private String dbName;

	private String sqlString = null;

	/**
	 * 参数列表，第一个元素是第一个占位符的值。
	 */
	private ArrayList<Object> para = new ArrayList<Object>();

	/**
	 * addBatch 加入的各组参数。
	 */
	private ArrayList<Object[]> batchList = new ArrayList<Object[]>();

	/**
	 * 记录带sql类型的null 值。
	 */
	private static class NullValue implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * A java.sql.Types code, used only when binding on Oracle.
		 */
		private int type;

		public NullValue(int type)
		{
			this.type = type;
		}

		public int getType()
		{
			return type;
		}

		@Override
		public String toString()
		{
			// Shows as "null" in the parameter trace built by paraString.
			return "null";
		}
	}

	/**
	 * 长文本（CLOB）参数。
	 */
	private static class ClobValue implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String value;

		public ClobValue(String value)
		{
			this.value = value;
		}

		@Override
		public String toString()
		{
			return value;
		}
	}

	/**
	 * 二进制（BLOB）参数。
	 */
	private static class BlobValue implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private byte[] value;

		public BlobValue(byte[] value)
		{
			this.value = value;
		}

		@Override
		public String toString()
		{
			// The trace shows only the size, never the bytes.
			return "<blob " + value.length + " bytes>";
		}
	}

	public Sql()
	{
		dbName = "dataSource";
	}

	public Sql(String dbName)
	{
		this.dbName = dbName;
	}

	/**
	 * 设置sql 语句，清除之前设置的参数和批处理。
	 */
	public void setSql(String sqlstmt)
	{
		// Replacing both lists drops any values or batch groups set before this call.
		sqlString = sqlstmt;
		para = new ArrayList<Object>();
		batchList = new ArrayList<Object[]>();
	}

	private void setPara(int index, Object value) throws AppException
	{
		if (index < 1)
		{
			throw new AppException(-100, "参数索引" + index + "不合法");
		}
		// Skipped positions are padded with null: setting index 3 on an empty list gives [null,
		// null, value], and execution then fails at parameter 1 unless slots 1 and 2 are set too.
		// Setting an index again overwrites it.
		while (para.size() < index)
		{
			para.add(null);
		}
		para.set(index - 1, value);
	}

	public void setNull(int index, int sqlType) throws AppException
	{
		setPara(index, new NullValue(sqlType));
	}

	public void setString(int index, String value) throws AppException
	{
		// Null becomes a typed NullValue because a bare null slot is rejected by setParas as
		// undefined; the other nullable setters follow the same rule.
		if (value == null)
			setNull(index, Types.VARCHAR);
		else
			setPara(index, value);
	}

	public void setInt(int index, int value) throws AppException
	{
		setPara(index, Integer.valueOf(value));
	}

	public void setInt(int index, Integer value) throws AppException
	{
		if (value == null)
			setNull(index, Types.INTEGER);
		else
			setPara(index, value);
	}

	public void setDouble(int index, double value) throws AppException
	{
		setPara(index, Double.valueOf(value));
	}

	public void setDouble(int index, Double value) throws AppException
	{
		if (value == null)
			setNull(index, Types.DOUBLE);
		else
			setPara(index, value);
	}

	public void setBigDecimal(int index, BigDecimal value) throws AppException
	{
		if (value == null)
			setNull(index, Types.NUMERIC);
		else
			setPara(index, value);
	}

	public void setBigDecimal(int index, long value) throws AppException
	{
		setPara(index, BigDecimal.valueOf(value));
	}

	/**
	 * 以数字文本设置数值参数，如序列取得的"1001"。
	 */
	public void setBigDecimal(int index, String value) throws AppException
	{
		if (value == null)
		{
			setNull(index, Types.NUMERIC);
			return;
		}
		try
		{
			// " 1001 " is accepted after trimming and "1e3" is valid BigDecimal syntax, while
			// "abc" raises an AppException naming the position.
			setPara(index, new BigDecimal(value.trim()));
		} catch (NumberFormatException e)
		{
			throw new AppException("第" + index + "个参数[" + value + "]不是合法的数字", e);
		}
	}

	/**
	 * 日期参数，只保留日期部分。
	 */
	public void setDate(int index, Date value) throws AppException
	{
		if (value == null)
			setNull(index, Types.DATE);
		else
			setPara(index, new java.sql.Date(value.getTime()));
	}

	/**
	 * 日期时间参数，保留时分秒。
	 */
	public void setDateTime(int index, Date value) throws AppException
	{
		if (value == null)
			setNull(index, Types.TIMESTAMP);
		else
			setPara(index, new Timestamp(value.getTime()));
	}

	/**
	 * 长文本（CLOB）参数。
	 */
	public void setClob(int index, String value) throws AppException
	{
		if (value == null)
			setNull(index, Types.CLOB);
		else
			setPara(index, new ClobValue(value));
	}

	/**
	 * 二进制（BLOB）参数。
	 */
	public void setBlob(int index, byte[] value) throws AppException
	{
		if (value == null)
			setNull(index, Types.BLOB);
		else
			setPara(index, new BlobValue(value));
	}

	/**
	 * 以文本的UTF-8字节作为二进制（BLOB）参数。
	 */
	public void setBlob(int index, String value) throws AppException
	{
		if (value == null)
		{
			setNull(index, Types.BLOB);
			return;
		}
		try
		{
			// The column receives the UTF-8 bytes of the text, not characters.
			setPara(index, new BlobValue(value.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e)
		{
			throw new AppException(e);
		}
	}

	/**
	 * 前台（FE）部署时，查询交给后台（BE）的beSql.do执行：本对象序列化后随请求发送，返回后台的应答文本。
	 */
	private String queryOnBe(String method, DataObject para) throws AppException
	{
		if (para == null)
		{
			// The argument named para shadows the field: these puts fill the request sent to the
			// back end, not the statement's parameter list, which travels inside the serialised
			// form of this object.
			para = new DataObject();
		}
		para.put("method", method);
		para.put("sqlObjBase64Str", SerializeUtil.serialize(this));
		try
		{
			// The back end's reply bytes are decoded as GBK text before fromBe interprets them.
			return new String(HttpClientUtil.executeBeMethod(null, null, "beSql.do", para), "GBK");
		} catch (UnsupportedEncodingException e)
		{
			throw new AppException(e);
		}
	}

	/**
	 * 解读后台应答：序列化的DataStore，或带dsResult的DataObject的XML；都不是时应答为后台的异常堆栈。
	 */
	private static Object fromBe(String reply, boolean xml) throws AppException
	{
		try
		{
			// xml selects the reply format: true parses an XML DataObject and takes its dsResult
			// store, false deserialises a DataStore directly. Any failure treats the reply as
			// error text and puts it in the exception message.
			return xml ? XMLUtil.xmlStringToDataObject(reply).getDataStore("dsResult") : SerializeUtil.deserialize(reply);
		} catch (Exception e)
		{
			throw new AppException("后台执行查询出错：" + reply);
		}
	}

	/**
	 * 执行查询操作，返回全部结果。
	 */
	public DataStore executeQuery() throws AppException
	{
		if (DeployPluginNames.isDeployAsFe())
		{
			return (DataStore) fromBe(queryOnBe("executeQuery", null), false);
		}
		// minNum 1 with maxNum 0 means from the first row with no upper limit, so every row is
		// returned.
		return query(sqlString, 1, 0);
	}

	/**
	 * 执行查询操作，返回从第minNum行（从1开始计）起的结果。
	 */
	public DataStore executeQuery(int minNum) throws AppException
	{
		if (DeployPluginNames.isDeployAsFe())
		{
			DataObject para = new DataObject();
			para.put("minNum", String.valueOf(minNum));
			return (DataStore) fromBe(queryOnBe("executeQueryWithMinNum", para), true);
		}
		return query(sqlString, minNum, 0);
	}

	/**
	 * 执行查询操作，返回第minNum行到第maxNum行（从1开始计，含两端）的结果。
	 */
	public DataStore executeQuery(int minNum, int maxNum) throws AppException
	{
		if (DeployPluginNames.isDeployAsFe())
		{
			DataObject para = new DataObject();
			para.put("minNum", String.valueOf(minNum));
			para.put("maxNum", String.valueOf(maxNum));
			return (DataStore) fromBe(queryOnBe("executeQueryWithNum", para), true);
		}
		return query(sqlString, minNum, maxNum);
	}

	/**
	 * 分页查询：结果按orderByExpress（结果集的列表达式，可为空）排序后，返回第beginRowNo行到第endRowNo行（从1开始计，含两端）。
	 */
	public DataStore selectPageRows(int beginRowNo, int endRowNo, String orderByExpress) throws AppException
	{
		if (DeployPluginNames.isDeployAsFe())
		{
			DataObject para = new DataObject();
			para.put("beginRowNo", String.valueOf(beginRowNo));
			para.put("endRowNo", String.valueOf(endRowNo));
			para.put("orderByExpress", orderByExpress);
			return (DataStore) fromBe(queryOnBe("selectPageRows", para), false);
		}
		String pageSql = sqlString;
		if (orderByExpress != null && orderByExpress.trim().length() > 0)
		{
			// The statement is wrapped as a subquery so ordering applies to its result columns:
			// with "name desc" the text becomes select * from (statement) t_page_ order by name
			// desc. Without an expression the rows keep the statement's own order.
			pageSql = "select * from (" + sqlString + ") t_page_ order by " + orderByExpress;
		}
		return query(pageSql, beginRowNo, endRowNo);
	}

	/**
	 * 执行查询，只保留第minNum行到第maxNum行；maxNum小于等于0时不限制结束行。
	 */
	private DataStore query(String querySql, int minNum, int maxNum) throws AppException
	{
		// One array snapshot feeds both the trace text and the bound values, so they match.
		Object[] paras = para.toArray();
		DataSource ds = getDataSource();
		sqlBegin(querySql, paraString(paras));

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection(ds);
			pstmt = conn.prepareStatement(querySql);
			if (maxNum > 0)
			{
				// The driver may stop after maxNum rows; rows before minNum are still fetched and
				// skipped in toDataStore. For minNum 11 and maxNum 20 at most 20 rows come back,
				// the first 10 are discarded and 10 are kept.
				pstmt.setMaxRows(maxNum);
			}
			setParas(pstmt, paras);
			rs = pstmt.executeQuery();
			DataStore vds = toDataStore(rs, minNum, maxNum);

			sqlEnd(querySql, vds.rowCount());
			return vds;
		} catch (SQLException e)
		{
			// Every failure is reported to sqlFailed before rethrowing; JDBC and stream errors go
			// through OPUtil.handleException and its result is thrown.
			sqlFailed(e);
			throw OPUtil.handleException(e);
		} catch (IOException e)
		{
			sqlFailed(e);
			throw OPUtil.handleException(e);
		} catch (AppException e)
		{
			sqlFailed(e);
			throw e;
		} catch (RuntimeException e)
		{
			sqlFailed(e);
			throw e;
		} finally
		{
			// Runs on success and failure alike, so the result set, statement and connection are
			// always handed to close.
			close(rs, pstmt, conn, ds);
		}
	}

	/**
	 * 把结果集转为DataStore，列名小写，同时记录各列类型（string、number、date、boolean，其他为null）。
	 */
	private DataStore toDataStore(ResultSet rs, int minNum, int maxNum) throws SQLException, IOException, AppException
	{
		DataStore vds = new DataStore();
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		String[] column = new String[columnCount];
		int[] types = new int[columnCount];

		// ds 内部保存的默认类型
		LinkedHashMap<String, String> typeList = new LinkedHashMap<String, String>();
		for (int i = 0; i < columnCount; i++)
		{
			// Labels are lower-cased, so a column aliased USER_ID is read back as user_id;
			// typeList records its type name in the same column order.
			column[i] = rsmd.getColumnLabel(i + 1).toLowerCase();
			types[i] = rsmd.getColumnType(i + 1);
			typeList.put(column[i], typeName(types[i]));
		}
		vds.setTypeList(typeList);

		int rowNo = 0;
		int row = 0;
		while (rs.next())
		{
			// rowNo counts fetched rows from 1 for the range test while row is the 0-based
			// DataStore index; a minNum of 1 or less keeps rows from the first.
			rowNo++;
			if (rowNo < minNum)
				continue;
			if (maxNum > 0 && rowNo > maxNum)
				break;
			for (int j = 0; j < columnCount; j++)
			{
				vds.put(row, column[j], readValue(rs, j + 1, types[j]));
			}
			row++;
		}
		return vds;
	}

	private static String typeName(int type)
	{
		switch (type)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return "string";
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return "number";
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "date";
		case Types.BOOLEAN:
		case Types.BIT:
			return "boolean";
		default:
			// Unlisted types get the text "null", not a Java null.
			return "null";
		}
	}

	private static Object readValue(ResultSet rs, int index, int type) throws SQLException, IOException
	{
		switch (type)
		{
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			// All numeric types, integers included, come back as BigDecimal, so callers get no
			// Integer or Double objects here.
			return rs.getBigDecimal(index);
		case Types.DATE:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			// DATE is read as a Timestamp so a time part stored in a date column is kept.
			return rs.getTimestamp(index);
		case Types.TIME:
			return rs.getTime(index);
		case Types.CLOB:
		case Types.NCLOB:
		{
			Clob clob = rs.getClob(index);
			if (clob == null)
				return null;
			return readAll(clob.getCharacterStream());
		}
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
			return readAll(rs.getCharacterStream(index));
		case Types.BLOB:
		{
			Blob blob = rs.getBlob(index);
			if (blob == null)
				return null;
			// Blob contents are copied into an in-memory SerialBlob, so the value stays readable
			// after the connection is released; the length is cast to int for the copy.
			return new SerialBlob(blob.getBytes(1, (int) blob.length()));
		}
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		{
			byte[] bytes = rs.getBytes(index);
			if (bytes == null)
				return null;
			return new SerialBlob(bytes);
		}
		default:
			return rs.getObject(index);
		}
	}

	private static String readAll(Reader reader) throws IOException
	{
		// A SQL NULL long-text value gives a null reader and therefore a null value.
		if (reader == null)
			return null;
		try
		{
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1)
			{
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally
		{
			reader.close();
		}
	}

	/**
	 * 执行数据修改操作（INSERT、UPDATE、DELETE等），返回影响的行数。
	 */
	public int executeUpdate() throws AppException
	{
		Object[] paras = para.toArray();
		DataSource ds = getDataSource();
		sqlBegin(sqlString, paraString(paras));

		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = getConnection(ds);
			pstmt = conn.prepareStatement(sqlString);
			setParas(pstmt, paras);
			// The driver's affected-row count is both returned and reported to sqlEnd.
			int vi = pstmt.executeUpdate();

			sqlEnd(sqlString, vi);
			return vi;
		} catch (SQLException e)
		{
			sqlFailed(e);
			throw OPUtil.handleException(e);
		} catch (AppException e)
		{
			sqlFailed(e);
			throw e;
		} catch (RuntimeException e)
		{
			sqlFailed(e);
			throw e;
		} finally
		{
			close(null, pstmt, conn, ds);
		}
	}

	/**
	 * 把当前设置的参数作为一组加入批处理；之后可为下一组重新设置参数。
	 */
	public void addBatch() throws AppException
	{
		// Each group is a snapshot array and the current values stay in place, so the next group
		// only needs to set what changes.
		batchList.add(para.toArray());
	}

	/**
	 * 清除已加入的批处理参数。
	 */
	public void resetBatch() throws AppException
	{
		batchList = new ArrayList<Object[]>();
	}

	/**
	 * 执行批处理，返回每组参数影响的行数；执行后批处理被清空。
	 */
	public int[] executeBatch() throws AppException
	{
		ArrayList<Object[]> batch = batchList;
		// The batch is detached before running, so it is cleared even when execution fails; an
		// empty batch returns an empty array without sqlBegin or a connection.
		batchList = new ArrayList<Object[]>();
		if (batch.isEmpty())
		{
			return new int[0];
		}

		DataSource ds = getDataSource();
		sqlBegin(sqlString, "batch of " + batch.size());

		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = getConnection(ds);
			pstmt = conn.prepareStatement(sqlString);
			for (Object[] paras : batch)
			{
				setParas(pstmt, paras);
				pstmt.addBatch();
			}
			int[] vi = pstmt.executeBatch();

			// sqlEnd receives the number of groups, not the sum of affected rows.
			sqlEnd(sqlString, vi.length);
			return vi;
		} catch (SQLException e)
		{
			sqlFailed(e);
			// 批处理中某一行出错时，JDBC 的BatchUpdateException 常常只带一个笼统的消息，具体原因在getNextException 中
			SQLException next = e.getNextException();
			// The chained exception's translated message is used, while the original batch
			// exception is kept as the cause.
			if (next != null && next != e)
			{
				AppException ae = OPUtil.handleException(next);
				throw new AppException(ae.getMessage(), e);
			}
			throw OPUtil.handleException(e);
		} catch (AppException e)
		{
			sqlFailed(e);
			throw e;
		} catch (RuntimeException e)
		{
			sqlFailed(e);
			throw e;
		} finally
		{
			close(null, pstmt, conn, ds);
		}
	}

	/**
	 * 语句执行前：线程已被系统监控设置为关闭时拒绝执行；登记到系统监控（保存监控信息本身的语句除外）、记录运行日志并开始跟踪。
	 */
	private static void sqlBegin(String text, String paraText) throws AppException
	{
		// The termination check comes first, so a refused statement is never registered, logged or
		// traced.
		if (ActiveThread.isToTerminateThread())
		{
			throw new AppException("当前线程已被设置为关闭!");
		}
		if (!ActiveThread.isTraceMySql())
		{
			ActiveThread.registSqlBegin(text, paraText);
		}
		// Begin and end times use the same millisecond format so the two log lines can be
		// compared.
		String beginDate = DateUtil.getCurrentDateToString("yyyy-MM-dd HH:mm:ss SSS");
		LogHandler.saveSystemRun("处理SQl语句" + text + "的开始时间为：" + beginDate);
		ThreadTracer.startTraceSql(text, paraText);
	}

	/**
	 * 语句成功执行后，rows 为查询的行数或影响的行数。
	 */
	private static void sqlEnd(String text, long rows) throws AppException
	{
		String endDate = DateUtil.getCurrentDateToString("yyyy-MM-dd HH:mm:ss SSS");
		LogHandler.saveSystemRun("处理SQl语句" + text + "的结束时间为：" + endDate);
		if (!ActiveThread.isTraceMySql())
		{
			// false marks a successful end; sqlFailed passes true with zero rows.
			ActiveThread.registSqlEnd(false, rows);
		}
		ThreadTracer.endTraceSql(rows);
	}

	/**
	 * 语句执行出错时；此处的登记错误只记录日志，不掩盖原来的异常。
	 */
	private static void sqlFailed(Throwable e)
	{
		// A failure to register the end is only logged, so the caller still receives the original
		// exception.
		try
		{
			if (!ActiveThread.isTraceMySql())
			{
				ActiveThread.registSqlEnd(true, 0L);
			}
		} catch (AppException ae)
		{
			LogHandler.saveException(ae);
		}
		ThreadTracer.endTraceSql(e);
	}

	private DataSource getDataSource() throws AppException
	{
		try
		{
			return DatabaseSessionUtil.getCurrentSession(dbName).getDataSource();
		} catch (IllegalStateException e)
		{
			// An IllegalStateException from the session lookup is rewrapped as AppException with
			// the same message.
			throw new AppException(e.getMessage(), e);
		}
	}

	/**
	 * 取得连接：当前线程有事务时为事务的连接，否则从连接池取新连接。
	 */
	private static Connection getConnection(DataSource ds) throws AppException
	{
		try
		{
			// Spring's DataSourceUtils returns the connection bound to the current transaction
			// when one exists, otherwise a new connection from the data source.
			return DataSourceUtils.getConnection(ds);
		} catch (CannotGetJdbcConnectionException e)
		{
			throw new AppException("获取数据库连接出错：" + e.getMessage(), e);
		}
	}

	/**
	 * 关闭结果集和语句，释放连接（事务中的连接留给事务，事务结束时归还）。
	 */
	private static void close(ResultSet rs, PreparedStatement pstmt, Connection conn, DataSource ds)
	{
		if (rs != null)
		{
			try
			{
				rs.close();
			} catch (SQLException e)
			{
				// Close errors are only logged, so the connection below is still released.
				LogHandler.saveException(e);
			}
		}
		if (pstmt != null)
		{
			try
			{
				pstmt.close();
			} catch (SQLException e)
			{
				LogHandler.saveException(e);
			}
		}
		if (conn != null)
		{
			// releaseConnection closes a connection outside a transaction but leaves one bound to
			// a transaction open for the transaction to finish.
			DataSourceUtils.releaseConnection(conn, ds);
		}
	}

	private static void setParas(PreparedStatement pstmt, Object[] paras) throws SQLException, AppException
	{
		// Timestamp 和java.sql.Date 都是java.util.Date 的子类，必须先判断
		for (int i = 0; i < paras.length; i++)
		{
			Object o = paras[i];
			if (o instanceof String)
			{
				pstmt.setString(i + 1, (String) o);
			} else if (o instanceof Integer)
			{
				pstmt.setInt(i + 1, ((Integer) o).intValue());
			} else if (o instanceof Double)
			{
				pstmt.setDouble(i + 1, ((Double) o).doubleValue());
			} else if (o instanceof BigDecimal)
			{
				pstmt.setBigDecimal(i + 1, (BigDecimal) o);
			} else if (o instanceof Timestamp)
			{
				pstmt.setTimestamp(i + 1, (Timestamp) o);
			} else if (o instanceof java.sql.Date)
			{
				pstmt.setDate(i + 1, (java.sql.Date) o);
			} else if (o instanceof ClobValue)
			{
				String value = ((ClobValue) o).value;
				// CLOB and BLOB values are bound as streams with their exact lengths.
				pstmt.setCharacterStream(i + 1, new StringReader(value), value.length());
			} else if (o instanceof BlobValue)
			{
				byte[] value = ((BlobValue) o).value;
				pstmt.setBinaryStream(i + 1, new ByteArrayInputStream(value), value.length);
			} else if (o instanceof NullValue)
			{
				// 与Oracle一样，null可用于任何类型的列：PostgreSQL 不带类型绑定null，由数据库按所在位置确定类型
				pstmt.setNull(i + 1, DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE
						? ((NullValue) o).getType() : Types.OTHER);
			} else
			{
				// Anything else lands here, including null padding from setPara for positions
				// never set; the message gives the 1-based position.
				throw new AppException("第" + (i + 1) + "个参数未定义");
			}
		}
	}

	/**
	 * 参数的文本形式，用于跟踪记录。
	 */
	private static String paraString(Object[] paras)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paras.length; i++)
		{
			if (i > 0)
				sb.append(", ");
			// A null slot also prints "null", so unset and typed-null positions look the same in
			// the trace.
			sb.append(paras[i]);
		}
		return sb.toString();
	}
}
