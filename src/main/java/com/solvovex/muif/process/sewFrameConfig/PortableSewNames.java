package com.solvovex.muif.process.sewFrameConfig;

/**
 * 可移植的流程框架配置
 */
public class PortableSewNames {
	/**
	 * 手机端使用的流程框架,默认为sewwing
	 */
	public static String PORTABLE_SEW_FRAME = "sewwing";
}
