/*
 * Holds global grid settings as mutable statics. They cover a page size of 25, the export-log
 * switch and its MongoDB connection values (null or zero until assigned), and the empty-data
 * prompt switch.
 */
package com.solvovex.framework.taglib.sgrid;

public class GridParas  
{
	public static int GRID_PAGE_SIZE = 25;
	
	/** 是否保存导出相关数据到mongodb**/
	public static boolean SAVE_EXPORT_LOG_2_MOGODB = false;
	
	public static String MOGODB_IP;

	public static int MOGODB_PORT;
	
	public static String MOGODB_LOGINNAME;

	public static String MOGODB_PWD;

	public static String MOGODB_DBNAME;

	public static String MOGODB_COLLECTIONNAME;
	
	/** 动态加载GRID表格时，如果数据为空，是否显示数据为空的提示**/
	public static boolean FILL_EMPTY_IS_SHOW_MSGBOX_EXT = true;
}
