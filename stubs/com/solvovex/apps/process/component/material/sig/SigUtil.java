/*
 * Stand-in for the electronic-seal service (seal certificates and signing device), which is not here:
 * every signing is refused.
 */
package com.solvovex.apps.process.component.material.sig;

import com.solvovex.framework.exception.AppException;

/**
 * 按章标识（zbs）为打印出的PDF加盖电子签章。
 * 签章要由电子签章服务（印章证书与签章设备）完成，本环境没有该服务：签章一律拒绝，不产生未盖章的“已签”文件。
 */
public class SigUtil {

	private SigUtil() {
	}

	public static byte[] sigPdf(String pBiz, byte[] pdfBlob, String zbs) throws AppException {
		throw new AppException("电子签章服务不可用，无法为PDF加盖章标识为[" + zbs + "]的印章。");
	}
}
