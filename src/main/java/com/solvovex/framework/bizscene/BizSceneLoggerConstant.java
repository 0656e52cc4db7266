/*
 * Holds the mutable settings that BizSceneMongoDBUtil reads each time it connects, plus the
 * switches for the scene logger and restore tagging.
 */
package com.solvovex.framework.bizscene;

public class BizSceneLoggerConstant {
	/**
	 * Read as a comma-separated list of host:port pairs, such as "h1:27017,h2:27018"; it has no
	 * default and must be set before the first connection.
	 */
	public static String MONGODB_ADDR;
	/**
	 * When both login name and password are null or empty, the connection is made without
	 * authentication.
	 */
	public static String MOGODB_LOGINNAME;	
	public static String MOGODB_PWD;	
	public static String MOGODB_DBNAME = "db_biz_scene_log";		// 用以单独保存mongodb当中还原环境日志
	public static String MOGODB_COLLECTIONNAME = "collection_biz_scene_log";
	public static final String BIZ_SCENE_DATA_REFRESH_DATASOURCE 		= "dataSource";
	public static final String BIZ_SCENE_DATA_REFRESH_SETBIZSCENEDATA 	= "setBizSceneData";
	public static boolean BIZ_SCENE_LOG_ENABLE = false;		// 是否开启logger
	public static boolean BIZ_SCENE_RESTORE_MARK_TAG = false;		// 是否开启还原环境数据前置设备更新tag
}
