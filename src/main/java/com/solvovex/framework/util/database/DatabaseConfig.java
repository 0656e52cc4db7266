package com.solvovex.framework.util.database;

/**
 * 数据库相关的全局配置。
 */
public class DatabaseConfig
{
	/**
	 * 为true时表示数据库不可用，框架跳过需要访问数据库的步骤（如错误日志入库）。由FramePlugIn按配置设置。
	 */
	public static boolean DISABLE_DATABASE = false;
}
