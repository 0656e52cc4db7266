/*
 * Turns a text, such as a payment code_url, into a 300 by 300 QR code and streams it as a PNG in
 * an HTTP response. encodeQrcode builds the bit matrix with ZXing in UTF-8, toBufferedImage paints
 * each module black or white, and ImageIO writes the image to the response stream.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.solvovex.framework.exception.AppException;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

/**
 * 将二维码内容（如微信扫码支付的code_url）编码为二维码图片（PNG）写入响应。
 */
public class MatrixToImageWriter {

	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;
	private static final int SIZE = 300;

	private MatrixToImageWriter() {
	}

	public static void encodeQrcode(String content, HttpServletResponse response) throws Exception {
		// Null or empty content is rejected before any header or byte is written, so the response
		// stays untouched.
		if (content == null || "".equals(content)) {
			throw new AppException("二维码内容为空。");
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A margin of one module keeps a narrow quiet border around the code inside the fixed SIZE
		// square.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
		response.setContentType("image/png");
		OutputStream out = response.getOutputStream();
		ImageIO.write(toBufferedImage(matrix), "png", out);
		out.flush();
	}

	private static BufferedImage toBufferedImage(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// TYPE_INT_RGB has no alpha channel, so the alpha byte of BLACK and WHITE is dropped when
		// the pixels are set.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? BLACK : WHITE);
			}
		}
		return image;
	}
}
