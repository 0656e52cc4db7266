package com.solvovex.framework.util.barCode;

import com.solvovex.framework.exception.AppException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.IOException;

/**
 * Thin wrappers that fix the format to QR_CODE. Encoding and image output are left to ZXingUtil.
 */
public class QRCodeUtil {

	/**
	 * 获取二维码并返回其base64。
	 * @param content 二维码内容。
	 * @param imgType 生成图片类型。
	 * @return 二维码base64。
	 * @throws WriterException
	 * @throws IOException
	 * @throws AppException
	 */
	public static String getBase64WithQRCode(String content, String imgType) throws WriterException,
	        IOException,
	        AppException {
		// The size is whatever ZXingUtil uses when none is given.
		return ZXingUtil.getBase64WithCode(content, imgType, BarcodeFormat.QR_CODE);
	}

	/**
	 * 获取二维码并返回其base64。
	 * @param content 二维码内容。
	 * @param imgType 生成图片类型。
	 * @param width 目标宽度，单位：象素。
	 * @param height 目标高度，单位：象素。
	 * @return 二维码base64。
	 * @throws WriterException
	 * @throws IOException
	 * @throws AppException
	 */
	public static String getBase64WithQRCode(String content, String imgType, int width, int height)
	        throws WriterException,
	        IOException,
	        AppException {
		// width and height are passed through unchanged, in pixels.
		return ZXingUtil.getBase64WithCode(content, imgType, BarcodeFormat.QR_CODE, width, height);
	}
}
