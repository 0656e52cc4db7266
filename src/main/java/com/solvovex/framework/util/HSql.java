/*
 * Runs SQL against an in-memory HSQLDB database and returns query rows as a DataStore. A caller
 * first passes a statement to setSql, which sizes the parameter array from its '?' marks. It then
 * fills parameters by index or in order through the *Para methods, and finally calls executeQuery
 * or executeUpdate. Each of those opens a connection, binds the stored values according to their
 * Java type, runs the statement and closes everything again. initTable and destroyTable build
 * create and drop statements on this same path, while addBatch and executeBatch keep one statement
 * open across several parameter sets. Connection, statement, result set and parameters are
 * instance fields, so one instance handles one statement at a time.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.database.OPUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * 用于查询hsqldb 内存数据库的jdbc 辅助类。
 */
public class HSql
{
	/**
	 * The connection, statement and result set live only for one execute call, which closes and
	 * nulls them; only the batch methods keep them open between calls.
	 */
	private Connection conn;
	private PreparedStatement pstmt;
	private ResultSet rs;
	private String sqlString = null;

	/**
	 * 查询参数的数组，第一个元素是第一个占位符的值。
	 */
	private Object[] para = null;
	/**
	 * Position of the last value set through a *Para method; the next such call fills paraCount +
	 * 1, and both setSql and addBatch reset it to 0.
	 */
	private int paraCount;

	public HSql()
	{
		try
		{
			// If the driver class is missing, the trace is printed and construction still
			// succeeds; the failure then surfaces when prepare asks DriverManager for a
			// connection.
			Class.forName("org.hsqldb.jdbcDriver");
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each row of vds describes one column through its colName, colType and colLength fields. For
	 * rows (id, number) and (name, string, empty length) with table T, the text becomes "create
	 * table T (id DOUBLE ,name VARCHAR(200));".
	 */
	public void initTable(String tableName, DataStore vds)
			throws BusinessException, AppException
	{
		StringBuffer sb = new StringBuffer("create table " + tableName + " (");
		String colName;
		String colType;
		String colLength;

		for (int i = 0; i < vds.size(); i++)
		{
			colName = vds.getString(i, "colName");
			colType = vds.getString(i, "colType");
			colLength = vds.getString(i, "colLength");
			// An absent or empty length falls back to 200 characters; the length is used only for
			// VARCHAR columns.
			if ((colLength == null) || colLength.equalsIgnoreCase("")
					|| (colLength.length() <= 0))
				colLength = "200";

			if (colType.equalsIgnoreCase("date"))
				sb.append(colName + " TIMESTAMP ");
			else if (colType.equalsIgnoreCase("number"))
				sb.append(colName + " DOUBLE ");
			else
				sb.append(colName + " VARCHAR(" + colLength + ")");

			if (i < vds.size() - 1)
				sb.append(",");
		}
		sb.append(");");

		String sqlString = sb.toString();
		// Column names go into the statement text unquoted, so the text is refused when a comma in
		// it is followed by select, update, delete, create or drop and a space, as a second column
		// named "drop x" would produce.
		if ((sqlString.toLowerCase().indexOf(",select ") > 0)
				|| (sqlString.toLowerCase().indexOf(",update ") > 0)
				|| (sqlString.toLowerCase().indexOf(",delete ") > 0)
				|| (sqlString.toLowerCase().indexOf(",create ") > 0)
				|| (sqlString.toLowerCase().indexOf(",drop ") > 0))
		{
			throw new BusinessException("创建内存表时，含有非法的列名");
		}

		setSql(sb.toString());
		executeUpdate();
	}

	public void destroyTable(String tableName)
	{
		// Any AppException from the drop is swallowed, so dropping a table that does not exist
		// passes silently; cascade also removes objects that depend on the table.
		try
		{
			setSql("drop table " + tableName + " cascade;");
			executeUpdate();
		} catch (AppException e)
		{

		}
	}

	/**
	 * 记录String ，int，double，boolean ,date类型，所对应的null 值。
	 *
	 */
	private class NullValue
	{
		/**
		 * The java.sql.Types code later handed to PreparedStatement.setNull, so a null parameter
		 * still carries a type for the driver.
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
	}

	/**
	 * 传入一个sql 语句，并统计其中占位符的个数。
	 *
	 *@param sqlstmt
	 *            String
	 */
	public void setSql(String sqlstmt)
	{
		int i = -1;
		int count = 0;
		sqlString = sqlstmt;

		while (true)
		{
			// Every '?' counts, including one inside a quoted literal; "select * from t where a=?
			// and b=?" yields a two-slot array.
			i = sqlString.indexOf("?", i + 1);
			if (i == -1)
				break;
			else
				count++;
		}

		// A new array discards any values set for an earlier statement, so parameters must be set
		// after this call, not before.
		para = new Object[count];
		paraCount = 0;
	}

	/**
	 * 检查参数索引是否合法。
	 *
	 *@param index int
	 *@throws AppException
	 */
	private void checkIndex(int index) throws AppException
	{
		// Indexes are 1-based as in JDBC, so valid values run from 1 to the number of '?' marks;
		// with no marks every index fails.
		if (index < 1 || index > para.length)
		{
			throw new AppException(-100, "参数索引" + index + "不合法");
		}
	}

	public void setString(int index, String value) throws AppException
	{
		checkIndex(index);
		if (value == null)
			setNull(index, Types.VARCHAR);
		else
			para[index - 1] = value;
	}
	public void setStringPara(String value) throws AppException
	{
		// After setSql the first call fills slot 1, the second slot 2, and one call more than
		// there are marks throws from checkIndex.
		paraCount++;
		setString(paraCount, value);
	}

	public void setInt(int index, int value) throws AppException
	{
		checkIndex(index);
		para[index - 1] = new Integer(value);
	}
	public void setIntPara(int value) throws AppException
	{
		paraCount++;
		setInt(paraCount, value);
	}

	public void setInt(int index, Integer value) throws AppException
	{
		// A null Integer is stored as a VARCHAR-typed null, the same as a null string.
		if (value == null)
			setNull(index, Types.VARCHAR);
		else
			para[index - 1] = value;
	}
	public void setIntPara(Integer value) throws AppException
	{
		paraCount++;
		setInt(paraCount, value);
	}

	public void setDouble(int index, double value) throws AppException
	{
		checkIndex(index);
		para[index - 1] = new Double(value);
	}
	public void setDoublePara(double value) throws AppException
	{
		paraCount++;
		setDouble(paraCount, value);
	}

	public void setDouble(int index, Double value) throws AppException
	{
		if (value == null)
			setNull(index, Types.VARCHAR);
		else
			para[index - 1] = value;
	}
	public void setDoublePara(Double value) throws AppException
	{
		paraCount++;
		setDouble(paraCount, value);
	}

	public void setBoolean(int index, boolean value) throws AppException
	{
		checkIndex(index);
		para[index - 1] = Boolean.valueOf(value);
	}
	public void setBooleanPara(boolean value) throws AppException
	{
		paraCount++;
		setBoolean(paraCount, value);
	}

	/**
	 * The value is cut to a java.sql.Date and bound with setDate; setDateTime keeps the time of
	 * day by storing a Timestamp instead.
	 */
	public void setDate(int index, Date value) throws AppException
	{
		checkIndex(index);
		if (value == null)
			setNull(index, Types.DATE);
		else
			para[index - 1] = new java.sql.Date(value.getTime());
	}
	public void setDatePara(Date value) throws AppException
	{
		paraCount++;
		setDate(paraCount, value);
	}

	public void setDateTime(int index, Date value) throws AppException
	{
		checkIndex(index);
		if (value == null)
			setNull(index, Types.DATE);
		else
			para[index - 1] = new Timestamp(value.getTime());
	}
	public void setDateTimePara(Date value) throws AppException
	{
		paraCount++;
		setDateTime(paraCount, value);
	}
	/**
	 * 设置时间戳
	 * @param index
	 * @param value
	 * @throws AppException
	 */
	public void setTimestamp(int index, Timestamp value) throws AppException
	{
		checkIndex(index);
		if (value == null)
			setNull(index, Types.TIMESTAMP);
		else
			para[index - 1] = value;
	}
	public void setTimestampPara(Timestamp value) throws AppException
	{
		paraCount++;
		setTimestamp(paraCount, value);
	}
	/**
	 * 设置长文本参数，以StringBuffer保存
	 * @param index
	 * @param value
	 * @throws AppException
	 */
	public void setLongVarchar(int index, String value) throws AppException
	{
		checkIndex(index);
		if (value == null)
			setNull(index, Types.LONGVARCHAR);
		else
		{
			// Wrapping the text in a StringBuffer is what makes setParas bind it as a character
			// stream rather than as a plain string.
			StringBuffer sb=new StringBuffer(value);
			para[index - 1] = sb;
		}
	}
	public void setLongVarcharPara(String value) throws AppException
	{
		paraCount++;
		setLongVarchar(paraCount, value);
	}

	public void setNull(int index, int sqlType) throws AppException
	{
		checkIndex(index);
		// A marker is stored instead of Java null because setParas treats a null slot as a
		// parameter that was never set.
		para[index - 1] = new NullValue(sqlType);
	}
	public void setNullPara(int sqlType) throws AppException
	{
		paraCount++;
		setNull(paraCount, sqlType);
	}


	/**
	 * 执行查询操作，返回查询结果数据集
	 *@return DataStore
	 *@throws AppException
	 */
	public DataStore executeQuery() throws AppException
	{
		try
		{
			DataStore ds = new DataStore();

			String beginDate = DateUtil.getCurrentDateToString(
					"yyyy-MM-dd HH:mm:ss SSS");
			LogHandler.saveSystemRun("处理SQl语句" + sqlString + "的开始时间为："
					+ beginDate);

			prepare();
			setParas(para);

			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			String column[] = new String[rsmd.getColumnCount()];

			// ds 内部保存的默认类型
			LinkedHashMap<String, String> typeList = new LinkedHashMap<String, String>();

			// Column names are lowercased before use as DataStore keys, and each JDBC type is
			// mapped to string, number, date, boolean or null; a DOUBLE column, for example, is
			// listed as number.
			for (int i = 0; i < column.length; i++)
			{
				column[i] = rsmd.getColumnName(i + 1);
				column[i] = column[i].toLowerCase();
				int type = rsmd.getColumnType(i + 1);

				if ((type == Types.CHAR) || (type == Types.VARCHAR)
						|| (type == Types.LONGVARCHAR))
					typeList.put(column[i], "string");
				else if ((type == Types.NUMERIC) || (type == Types.INTEGER)
						|| (type == Types.DOUBLE))
					typeList.put(column[i], "number");
				else if ((type == Types.DATE) || (type == Types.TIME)
						|| (type == Types.TIMESTAMP))
					typeList.put(column[i], "date");
				else if (type == Types.BOOLEAN)
					typeList.put(column[i], "boolean");
				else
					typeList.put(column[i], "null");
			}

			ds.setTypeList(typeList);

			while (rs.next())
			{
				for (int j = 0; j < column.length; j++)
				{
					// A column named rowid is stored as its string form, whatever its JDBC type.
					if ("rowid".equals(column[j].toLowerCase()))
					{
						// getRow is 1-based, so the first result row lands at DataStore row 0.
						ds.put(rs.getRow() - 1, column[j], rs.getString(j + 1));
					} else if (rsmd.getColumnType(j + 1) == Types.LONGVARCHAR)
					{
						String longVarCharValue = null;
						// LONGVARCHAR values are read one char at a time from the character stream
						// into a String; a null stream stores null, and a read error is reported
						// through Alert.IOError.
						Reader reader = rs.getCharacterStream(j + 1);
						if (reader != null)
						{
							try
							{
								StringBuffer sb = new StringBuffer();
								int ch;
								while ((ch = reader.read()) != -1)
								{
									sb.append((char) ch);
								}
								reader.close();
								longVarCharValue = sb.toString();
							} catch (IOException e)
							{
								Alert.IOError("处理LONGVARCHAR类型数据出错!");
							}
						}
						ds.put(rs.getRow() - 1, column[j], longVarCharValue);
					} else
						ds.put(rs.getRow() - 1, column[j], rs.getObject(j + 1));
				}
			}
			String endDate = DateUtil.getCurrentDateToString(
					"yyyy-MM-dd HH:mm:ss SSS");
			LogHandler.saveSystemRun("处理SQl语句" + sqlString + "的结束时间为："
					+ endDate);
			return ds;
		} catch (SQLException e)
		{
			throw OPUtil.handleException(e);
		} finally
		{
			// Resources are closed in reverse order of opening and each field is nulled so the
			// next call starts fresh. Close failures are gathered and thrown as one AppException,
			// which, coming from a finally block, replaces the returned DataStore or any exception
			// already in flight.
			StringBuffer sb = new StringBuffer();
			if (rs != null)
			{
				try
				{
					rs.close();
				} catch (Exception e)
				{
					sb.append(e.getMessage() + "\n");
				}
				rs = null;
			}
			if (pstmt != null)
			{
				try
				{
					pstmt.close();
				} catch (Exception e)
				{
					sb.append(e.getMessage() + "\n");
				}
				pstmt = null;
			}
			if (conn != null)
			{
				try
				{
					conn.close();
				} catch (Exception e)
				{
					sb.append(e.getMessage() + "\n");
				}
				conn = null;
			}

			if (sb.toString().length() > 0)
			{
				throw new AppException("关闭sql时出错:" + sb.toString());
			}
		}
	}

	/**
	 * 执行数据修改操作（UPDATE等操作）
	 *
	 *@return int
	 *@throws AppException
	 */
	public int executeUpdate() throws AppException
	{
		int vi = 0;
		try
		{
			String beginDate = DateUtil.getCurrentDateToString(
					"yyyy-MM-dd HH:mm:ss SSS");
			LogHandler.saveSystemRun("处理SQl语句" + sqlString + "的开始时间为："
					+ beginDate);
			prepare();
			setParas(para);
			// Returns the JDBC update count, such as the number of rows changed by an UPDATE or
			// DELETE.
			vi = pstmt.executeUpdate();
			String endDate = DateUtil.getCurrentDateToString(
					"yyyy-MM-dd HH:mm:ss SSS");
			LogHandler.saveSystemRun("处理SQl语句" + sqlString + "的结束时间为："
					+ endDate);
			return vi;
		} catch (SQLException e)
		{
			throw OPUtil.handleException(e);
		} finally
		{
			// Same cleanup as executeQuery; rs is normally null here, and close failures become an
			// AppException that replaces the return value.
			StringBuffer sb = new StringBuffer();
			if (rs != null)
			{
				try
				{
					rs.close();
				} catch (Exception e)
				{
					sb.append(e.getMessage() + "\n");
				}
				rs = null;
			}
			if (pstmt != null)
			{
				try
				{
					pstmt.close();
				} catch (Exception e)
				{
					sb.append(e.getMessage() + "\n");
				}
				pstmt = null;
			}
			if (conn != null)
			{
				try
				{
					conn.close();
				} catch (Exception e)
				{
					sb.append(e.getMessage() + "\n");
				}
				conn = null;
			}

			if (sb.toString().length() > 0)
			{
				throw new AppException("executeUpdate时出错:" + sb.toString());
			}
		}
	}

	private void prepare() throws AppException
	{
		try
		{
			// Every call opens a new connection to the same named in-memory database, so tables
			// created through one call are visible to the next.
			conn = DriverManager.getConnection("jdbc:hsqldb:mem:aname", "sa",
					"");
			pstmt = conn.prepareStatement(sqlString);
		} catch (SQLException e)
		{
			throw OPUtil.handleException(e);
		}
	}

	private void setParas(Object[] para) throws AppException
	{
		// A null array means setSql was never called, so nothing is bound.
		if (para == null)
			return;
		try
		{
			for (int i = 0; i < para.length; i++)
			{
				Object o = para[i];
				// Checks run in order and the first match wins: java.sql.Date and Timestamp are
				// both java.util.Date subclasses, so they are tested before the plain Date branch,
				// which would otherwise bind a Timestamp as a date without its time.
				if (o instanceof Integer)
				{
					pstmt.setInt(i + 1, ((Integer) o).intValue());
				} else if (o instanceof Double)
				{
					pstmt.setDouble(i + 1, ((Double) o).doubleValue());
				} else if (o instanceof Boolean)
				{
					pstmt.setBoolean(i + 1, ((Boolean) o).booleanValue());
				} else if (o instanceof String)
				{
					pstmt.setString(i + 1, (String) o);
				} else if (o instanceof java.sql.Date)
				{
					pstmt.setDate(i + 1, (java.sql.Date) o);
				} else if (o instanceof Timestamp)
				{
					pstmt.setTimestamp(i + 1, (Timestamp) o);
				} else if (o instanceof Date)
				{
					pstmt
							.setDate(i + 1,
									new java.sql.Date(((Date) o).getTime()));
				} else if (o instanceof Blob)
				{
					pstmt.setBlob(i + 1, (java.sql.Blob) o);
				} else if (o instanceof StringBuffer)
				{
					StringBuffer longVarCharValue = (StringBuffer) o;
					StringReader reader = new StringReader(longVarCharValue
							.toString());
					// The stream length is the text's char count; a value set through
					// setLongVarchar is bound here.
					pstmt.setCharacterStream(i + 1, reader, longVarCharValue
							.toString().length());
				} else if (o instanceof NullValue)
				{
					pstmt.setNull(i + 1, ((NullValue) o).getType());
				} else if (o == null)
				{
					// A slot left unset is reported through Alert.SqlError with its 1-based
					// position.
					Alert.SqlError("第" + (i + 1) + "个参数未定义");
				} else
				{
					Alert.SqlError("第" + (i + 1) + "个参数类型不合法");
				}
			}
		} catch (SQLException e)
		{
			throw OPUtil.handleException(e);
		}
	}

	/**
	 * Builds a readable copy of the statement with each parameter written as literal text; nothing
	 * is executed. Strings are quoted with inner quotes doubled, so it's becomes 'it''s', dates
	 * become to_date calls and NullValue becomes null.
	 */
	public String getSqlString() throws AppException
	{
		int count = 0;
		int j = -1;

		Object[] args = new Object[para.length];

		for (int i = 0; i < para.length; i++)
		{
			Object o = para[i];
			if (o instanceof Integer)
			{
				args[i] = ((Integer) o).toString();
			} else if (o instanceof Double)
			{
				args[i] = ((Double) o).toString();
			} else if (o instanceof Boolean)
			{
				args[i] = ((Boolean) o).toString();
			} else if (o instanceof String)
			{
				args[i] = "'" + ((String) o).replaceAll("'", "''") + "'";
			} else if (o instanceof Timestamp)
			{
				// Timestamp is tested before Date because it is a Date subclass; it is written to
				// the second, while a plain date is written to the day.
				args[i] = "to_date('"
						+ DateUtil.FormatDate((java.util.Date) o,
								"yyyyMMddHHmmss")
						+ "','yyyymmddhh24miss')";
			} else if (o instanceof Date)
			{
				args[i] = "to_date('"
						+ DateUtil.FormatDate((java.util.Date) o, "yyyyMMdd")
						+ "','yyyymmdd')";
			} else if (o instanceof Blob)
			{
				Alert.SqlError("第" + (i + 1) + "个参数类型是Blob，不能转成String");
			} else if (o instanceof StringReader)
			{
				Alert.SqlError("第" + (i + 1)
						+ "个参数类型是LongVarChar，不能转成String");
			} else if (o instanceof NullValue)
			{
				args[i] = "null";
			} else if (o == null)
			{
				Alert.SqlError("第" + (i + 1) + "个参数未定义");
			} else
			{
				Alert.SqlError("第" + (i + 1) + "个参数类型不合法");
			}
		}
		String tmpsql = sqlString;
		while (true)
		{
			j = tmpsql.indexOf("?", j + 1);
			if (j == -1)
				break;
			else
			{
				// Each pass replaces the next '?' of the original text with the next argument.
				tmpsql = tmpsql.substring(0, j)
						+ (String) args[count]
						+ tmpsql.substring(j + 1);
				// Moving j to the last character of the inserted text makes the next search start
				// after it, so a '?' inside an argument is not taken as a placeholder; with "a=?
				// and b=?" and first argument 'x', j goes from 2 to 4 and the search resumes at 5.
				j = j + String.valueOf(args[count]).length() - 1;

				count++;
			}
		}

		return tmpsql;
	}

	/**
	 * 往批处理中加入更新语句
	 *
	 *@throws AppException
	 */
	public void addBatch() throws AppException
	{
		// Only the first call prepares, so every later row reuses the same statement and
		// connection until executeBatch closes them.
		if (pstmt == null)
			prepare();

		if (para == null || (para.length == 0))
		{
			throw new AppException("批设置的sql语句必须要有参数");
		}

		// The current slot values are bound and added as one batch row; the array keeps them, so a
		// slot not set again for the next row still holds the previous row's value.
		setParas(para);
		//重新开始设置参数
		paraCount = 0;
		try
		{
			pstmt.addBatch();
		} catch (SQLException e)
		{
			throw OPUtil.handleException(e);
		}
	}

	public int[] executeBatch() throws AppException
	{
		// Without any addBatch the statement is prepared here and an empty batch runs.
		if (pstmt == null)
			prepare();
		try
		{
			// One update count per added row, in the order addBatch was called.
			return pstmt.executeBatch();
		} catch (SQLException e)
		{
			throw OPUtil.handleException(e);
		} finally
		{
			// Unlike the other execute methods, close failures here are only printed and never
			// replace the result.
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			} catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}
}
