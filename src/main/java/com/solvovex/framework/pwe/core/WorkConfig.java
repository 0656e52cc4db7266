package com.solvovex.framework.pwe.core;

import java.util.ArrayList;
import java.util.List;

/**
 *  作业配置类，定义了独立定时器作业的默认作业分组。
 */
public class WorkConfig {
	/**
	 * 独立定时器作业的默认作业分组。
	 */
	public static String DefaultGroup = "DWWorkGroup";
	
	/**
	 * 内嵌定时器作业的默认作业分组。
	 */
	public static String InnerGroup = "DWInnerGroup";
	
	//该服务器所拥有的业务逻辑实例
	public static List<String> serverAvaliblePwiList = new ArrayList<String>();
}
