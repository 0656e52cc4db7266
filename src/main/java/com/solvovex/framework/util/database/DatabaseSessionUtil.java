/*
 * Holds one process-wide DataSource that Spring injects through the instance setter, and exposes
 * it statically along with a JdbcTemplate and a DataSourceTransactionManager built on it, so plain
 * statements and Transaction share one pool. Every static accessor first goes through
 * getDataSource, which throws IllegalStateException until setDataSource has run. The database type
 * is detected on first use from the JDBC URL, or from the product name when no URL can be read,
 * and is cached until the next injection. Pool-size queries read HikariDataSource settings, and
 * any other pool reports Integer.MAX_VALUE.
 */
package com.solvovex.framework.util.database;

import com.solvovex.framework.exception.AppException;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * 数据库会话工具类，持有Spring容器中名为"dataSource"的数据源。
 * <p>
 * Spring配置中声明本类的bean并注入数据源：
 * <pre>
 * &lt;bean class="com.solvovex.framework.util.database.DatabaseSessionUtil"&gt;
 *     &lt;property name="dataSource" ref="dataSource"/&gt;
 * &lt;/bean&gt;
 * </pre>
 * 应用只有一个数据源，各方法中的数据源名（dbName）不区分，可以为null。
 */
public class DatabaseSessionUtil
{
	/** Oracle数据库 */
	public static final int DB_TYPE_ORACLE = 0;

	/** PostgreSQL数据库 */
	public static final int DB_TYPE_POSTGRESQL = 1;

	/** 其他（无法识别的）数据库 */
	public static final int DB_TYPE_UNKNOWN = -1;

	/**
	 * Static and volatile, but written by an instance setter, so every caller sees the values from
	 * the most recent injection.
	 */
	private static volatile DataSource dataSource;

	private static volatile JdbcTemplate jdbcTemplate;

	private static volatile DataSourceTransactionManager transactionManager;

	/** 数据库类型，第一次使用时从连接信息中读取后缓存 */
	private static volatile Integer dbType;

	/** 由Spring注入数据源；再次注入时替换原数据源并清除缓存的数据库类型 */
	public void setDataSource(DataSource ds)
	{
		dataSource = ds;
		jdbcTemplate = new JdbcTemplate(ds);
		transactionManager = new DataSourceTransactionManager(ds);
		// Clearing the cache makes the next getDBType call detect the type again against the new
		// source.
		dbType = null;
	}

	/**
	 * 应用的数据源；流程引擎（dwworkflow.cfg.xml）也用它。
	 */
	public static DataSource getDataSource()
	{
		DataSource ds = dataSource;
		if (ds == null)
		{
			throw new IllegalStateException("数据源未配置：请在Spring配置中为DatabaseSessionUtil注入dataSource。");
		}
		return ds;
	}

	/**
	 * 供Transaction使用的Spring事务管理器，基于同一个数据源。
	 */
	static DataSourceTransactionManager getTransactionManager()
	{
		// Called only for its null check, so an unconfigured application gets the descriptive
		// IllegalStateException instead of a null manager.
		getDataSource();
		return transactionManager;
	}

	/**
	 * 取得数据源对应的JdbcTemplate；在当前线程已开启的事务中执行的语句加入该事务。
	 *
	 * @param dbName 数据源名，只有一个数据源，可为null
	 */
	public static JdbcTemplate getCurrentSession(String dbName) throws AppException
	{
		getDataSource();
		return jdbcTemplate;
	}

	/**
	 * 数据库类型：0为Oracle，1为PostgreSQL，无法识别时为-1。由连接的URL（或数据库产品名）判断。
	 */
	public static int getDBType()
	{
		// The volatile field is read once into a local. Concurrent first calls may each run the
		// detection, and the last write wins.
		Integer type = dbType;
		if (type == null)
		{
			// getJdbcUrl may already open a connection itself. The product name is queried only
			// when it returns null.
			String url = getJdbcUrl();
			String product = null;
			if (url == null)
			{
				Connection conn = null;
				try
				{
					conn = getDataSource().getConnection();
					product = conn.getMetaData().getDatabaseProductName();
				} catch (SQLException e)
				{
					// This failure is not cached, so the next call tries the detection again.
					throw new IllegalStateException("读取数据库类型出错：" + e.getMessage(), e);
				} finally
				{
					closeQuietly(conn);
				}
			}
			String s = ((url == null ? "" : url) + " " + (product == null ? "" : product)).toLowerCase();
			if (s.contains("oracle"))
				type = DB_TYPE_ORACLE;
			else if (s.contains("postgresql"))
				type = DB_TYPE_POSTGRESQL;
			else
				type = DB_TYPE_UNKNOWN;
			dbType = type;
		}
		return type.intValue();
	}

	/**
	 * 应用数据库的JDBC URL；连接池不提供且无法取得连接时返回null。
	 */
	public static String getJdbcUrl()
	{
		// The Hikari configuration is read first because it needs no connection. If it holds no
		// URL, a connection is borrowed to read the metadata.
		DataSource ds = getDataSource();
		if (ds instanceof HikariDataSource)
		{
			String url = ((HikariDataSource) ds).getJdbcUrl();
			if (url != null)
				return url;
		}
		Connection conn = null;
		try
		{
			conn = ds.getConnection();
			return conn.getMetaData().getURL();
		} catch (SQLException e)
		{
			// Swallowing the error here makes getDBType fall back to asking for the product name.
			return null;
		} finally
		{
			closeQuietly(conn);
		}
	}

	/**
	 * 连接池的最大连接数；连接池类型不能识别时返回Integer.MAX_VALUE（不限制）。
	 */
	public static int getMaxConnCount() throws AppException
	{
		DataSource ds = getDataSource();
		if (ds instanceof HikariDataSource)
		{
			return ((HikariDataSource) ds).getMaximumPoolSize();
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * 连接池中还能取得的连接数，即最大连接数减去正在使用的连接数。
	 */
	public static int getUseableConnCount() throws AppException
	{
		DataSource ds = getDataSource();
		if (ds instanceof HikariDataSource)
		{
			HikariDataSource hds = (HikariDataSource) ds;
			// Returns null until the pool has started.
			HikariPoolMXBean pool = hds.getHikariPoolMXBean();
			if (pool == null)
			{
				// 连接池尚未启动，全部连接可用
				return hds.getMaximumPoolSize();
			}
			// Example: a maximum of 10 with 3 active gives 7. Idle connections count as available.
			return hds.getMaximumPoolSize() - pool.getActiveConnections();
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * A null argument is ignored, and close errors are dropped so they do not replace the result
	 * or the original exception.
	 */
	private static void closeQuietly(Connection conn)
	{
		if (conn != null)
		{
			try
			{
				conn.close();
			} catch (SQLException e)
			{
				// 关闭失败不影响结果
			}
		}
	}
}
