/*
 * Holds string keys: one pair for the application and framework version values, and one under
 * which the BE side's JSESSIONID is saved.
 */
package com.solvovex.framework.deployConfig;

public class DeployConfigNames {
	/**
	 *  应用版本号与frame版本号的键
	 */
	public static final String APP_VERSION_KEY = "__app_version_key";
	public static final String FRAME_VERSION_KEY = "__frame_version_key";
	
	/**
	 * BE系统中保存JSESSIONID所用的键
	 */
	public static final String BE_JSESSIONID_SAVEKEY = "__bejsessionid_save_key";
}
