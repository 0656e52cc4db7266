/*
 * Global switch; when false, the controller skips certificate checks.
 */
package com.solvovex.framework.cert;

public class CertNames {
	/**
	 * 授权检查总开关
	 */
	public static boolean isCheckCert = true;
}
