package com.solvovex.framework.pwe.core;

/**
 * 保存运行引擎服务器IP地址和端口号
 */
public class ServerAddr {
	/**
	 * 该服务器的IP地址
	 */
	public static String serverAddr = "";
	/**
	 * 该服务器的端口号
	 */
	public static int serverPort = 0;

}
