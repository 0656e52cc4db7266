/*
 * Holds the FE/BE deploy settings as static fields filled by DeployPlugIn and read through static
 * getters. The address getters throw AppException when their value is null or empty. When the
 * matching encrypt flag is set, they return SecUtil.decryptMode of the stored text on each call,
 * so the flag and the value may be set in either order.
 */
package com.solvovex.framework.deployConfig;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.SecUtil;

import java.util.Arrays;

public class DeployPluginNames {
	private static boolean deployAsFe = false;
	private static String beAddress = null;
	private static boolean encryptBeAddress = false;
	
	public static void setBeAddress(String beAddress) {
		DeployPluginNames.beAddress = beAddress;
	}
	public static void setDeployAsFe(boolean deployAsFe) {
		DeployPluginNames.deployAsFe = deployAsFe;
	}
	public static String getBeAddress() throws AppException {
		if(beAddress == null || "".equals(beAddress)){
			throw new AppException("分离模式下,BE_ADDRESS不能为空！请在deployPlugin.xml文件中配置【BE_ADDRESS】项!");
		}
		if(isEncryptBeAddress()){
			return SecUtil.decryptMode(beAddress);
		}
		return beAddress;
	}
	public static boolean isDeployAsFe() {
		return deployAsFe;
	}
	public static void setEncryptBeAddress(boolean encryptBeAdress) {
		DeployPluginNames.encryptBeAddress = encryptBeAdress;
	}
	public static boolean isEncryptBeAddress() {
		return encryptBeAddress;
	}

	private static boolean deployAsLesbFe = false;
	private static boolean encryptLesbAdress = false;
	private static String lesbAddress = null;
	private static String lesbBeServiceName = null;
	
	public static boolean isDeployAsLesbFe() {
		return deployAsLesbFe;
	}
	public static void setDeployAsLesbFe(boolean deployAsLesbFe) {
		DeployPluginNames.deployAsLesbFe = deployAsLesbFe;
	}
	public static boolean isEncryptLesbAdress() {
		return encryptLesbAdress;
	}
	public static void setEncryptLesbAdress(boolean encryptLesbAdress) {
		DeployPluginNames.encryptLesbAdress = encryptLesbAdress;
	}
	public static String getLesbAddress() throws AppException {
		if (lesbAddress == null || "".equals(lesbAddress)) {
			throw new AppException("通过总线通信的分离模式下,LESB_ADDRESS不能为空！请在deployPlugin.xml文件中配置【LESB_ADDRESS】项!");
		}
		if(isEncryptLesbAdress()){
			return SecUtil.decryptMode(lesbAddress);
		}
		return lesbAddress;
	}
	public static void setLesbAddress(String lesbAddress) {
		DeployPluginNames.lesbAddress = lesbAddress;
	}
	/**
	 * No decryption here, unlike the two address getters.
	 */
	public static String getLesbBeServiceName() throws AppException {
		if (lesbBeServiceName == null || "".equals(lesbBeServiceName)) {
			throw new AppException("通过总线通信的分离模式下,LESB_BE_SERVICENAME不能为空！请在deployPlugin.xml文件中配置【LESB_BE_SERVICENAME】项!");
		}
		return lesbBeServiceName;
	}
	public static void setLesbBeServiceName(String lesbBeServiceName) {
		DeployPluginNames.lesbBeServiceName = lesbBeServiceName;
	}
	
	private static String roadShowAddress = null;
	
	public static void setRoadShowAddress(String roadShowAddress) {
		DeployPluginNames.roadShowAddress = roadShowAddress;
	}
	/**
	 * RoadShow只代理到deployPlugin.xml中【ROADSHOW_ADDRESS】配置的地址（多个以逗号分隔）；
	 * 地址后直接拼接请求路径，故须以"/"结尾
	 */
	public static boolean isRoadShowAddress(String address) {
		// A null configuration gives false before address is touched; otherwise a null address
		// throws NullPointerException. The list is trimmed and split on commas together with any
		// spaces around them, and the match is exact. With "a/ , b/" configured, "b/" matches, "b"
		// fails the slash check and "c/" is not listed.
		return roadShowAddress != null && address.endsWith("/")
				&& Arrays.asList(roadShowAddress.trim().split("\\s*,\\s*")).contains(address);
	}
	
	public static void checkConfigCorrect() throws AppException{
		// Either mode alone, or neither, passes; only both true together fails.
		if(deployAsFe && deployAsLesbFe){
			throw new AppException("普通分离模式和通过总线通信的分离模式不能同时为true！请在deployPlugin.xml文件中检查【DEPLOY_AS_FE】和【DEPLOY_AS_LESB_FE】配置项！");
		}
	}
}
