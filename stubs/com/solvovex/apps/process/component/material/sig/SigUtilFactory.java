/*
 * Stand-in for the electronic-seal service (seal certificates and signing device), which is not here:
 * every signing is refused.
 */
package com.solvovex.apps.process.component.material.sig;

import com.solvovex.framework.exception.AppException;

/**
 * 取得按打印格式（模板配置的章类别）签章的实现。
 * 签章要由电子签章服务完成，本环境没有该服务：取得的实现一律拒绝签章。
 */
public class SigUtilFactory {

	private static final SigUtilFactory INSTANCE = new SigUtilFactory();

	private SigUtilFactory() {
	}

	public static SigUtilFactory getInstance() {
		return INSTANCE;
	}

	public byte[] SigPdf(String pBiz, byte[] pdfBlob, String dygsmc) throws AppException {
		throw new AppException("电子签章服务不可用，无法为打印格式[" + dygsmc + "]的PDF签章。");
	}
}
