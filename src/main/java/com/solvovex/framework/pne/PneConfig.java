package com.solvovex.framework.pne;

//PNE项目基础信息配置类
public class PneConfig {
	//是否为调试状态
	public static Boolean PNE_DEBUG = null;

	//调试状态下，客户端camp节点的站点ID
	public static String PNE_DEBUG_CAMP_SITE_ID;

	//调试状态下，服务端station的服务访问地址
	public static String PNE_DEBUG_STATION_APPURL;

	//调试状态下，服务端station节点的站点ID
	public static String PNE_DEBUG_STATION_SITE_ID;
	
	//调试状态下，客户端camp的服务访问地址
	public static String PNE_DEBUG_CAMP_APPURL;
}
