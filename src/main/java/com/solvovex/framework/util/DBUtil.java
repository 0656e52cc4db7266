/*
 * Database helpers built on Sql and DataStore. They fetch a sequence value in the syntax of the
 * configured database type, read a Blob fully into a GBK-decoded String, and run a debug-only
 * query that carries a message as a bound parameter.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.SQLException;

public class DBUtil
{

	/**
	 * Description: 获取sequence的下一个值
	 * @param sequenceName sequence名称
	 * @return  新的sequence
	 * @throws AppException application exception
	 */
	public static String getSequence(String sequenceName) throws AppException
	{
		// Only Oracle and PostgreSQL are handled; any other type falls through to the exception at
		// the end.
		int dbType = DatabaseSessionUtil.getDBType();
		if (dbType == DatabaseSessionUtil.DB_TYPE_ORACLE)
		{
			Sql sqlOracle = new Sql();
			sqlOracle.setSql("select " + sequenceName + ".nextval seqid from dual");


			DataStore dsOracle = sqlOracle.executeQuery();

			// An empty result gives an empty string rather than an exception; seqid is read as
			// BigDecimal text.
			if (dsOracle.size() > 0)
			{
				return dsOracle.getBigDecimalAsString(0, "seqid");
			}
			else
			{
				return "";
			}
		}
		else if (dbType == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
		{
			Sql sqlPostgre = new Sql();
			sqlPostgre.setSql("select NEXTVAL('" + sequenceName + "') seqid from dual");


			DataStore dsPostgre = sqlPostgre.executeQuery();

			if (dsPostgre.size() > 0)
			{
				return dsPostgre.getBigDecimalAsString(0, "seqid");
			}
			else
			{
				return "";
			}
		}
		throw new AppException("数据库类型获取错误!");

	}

	/**
	 * @DESC blob转string
	 * @DBINCLUDE
	 * @WEB
	 * @CATALOG blob转string
	 * @ISREDIRECT
	 */
	public static String dumpBlob(Blob blob) throws AppException, UnsupportedEncodingException
	{
		InputStream instream = null;
		byte[] buffer = null;
		try
		{
			instream = blob.getBinaryStream();
			// The buffer is sized from the blob length; the loop repeats because one read may
			// return fewer bytes than asked, and it stops when the buffer is full or the stream
			// ends.
			buffer = new byte[(int) blob.length()];
			int offset = 0;
			int count;
			while (offset < buffer.length && (count = instream.read(buffer, offset, buffer.length - offset)) != -1)
			{
				offset += count;
			}
		}
		catch (SQLException sql)
		{
			throw new AppException(-102, "获取blob字节流时出错");
		}
		catch (IOException e)
		{
			throw new AppException(-30, "往inputStream中写入blob字节流时出错");
		}
		finally
		{
			if (instream != null)
			{
				try
				{
					instream.close();
				}
				catch (IOException e)
				{
					throw new AppException(-30, "关闭inputStream流时出错");
				}
			}
		}
		// The collected bytes are decoded with the GBK charset.
		return new String(buffer, "GBK");
	}

	public static void writeDebugMessage(String msg) throws AppException
	{
		// Only in debug mode does the message reach the database, as the bound value of a query
		// whose result is discarded.
		if (DebugModeConfig.getDebugMode() == true)
		{
			Sql sql = new Sql();
			// 从打开的数据库连接创建SQL语句对象
			sql.setSql(" select ? from dual ");
			// 设置SQL语句的绑定参数
			sql.setString(1, msg);
			// 执行查询
			sql.executeQuery();
		}
	}
}
