package com.solvovex.framework.util.barCode;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.SecUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * ZXing条码/二维码的生成：BitMatrix转图片，按格式生成图片并返回其base64
 */
public class ZXingUtil
{
	/** 未指定尺寸时的默认宽度，单位：象素 */
	public static final int DEFAULT_WIDTH = 300;

	/** 未指定尺寸时的默认高度，单位：象素 */
	public static final int DEFAULT_HEIGHT = 300;

	private static final int BLACK = 0xFF000000;

	private static final int WHITE = 0xFFFFFFFF;

	/**
	 * BitMatrix转为黑白图片
	 * @param matrix 矩阵
	 * @return 图片(RGB)
	 */
	public static BufferedImage toBufferedImage(BitMatrix matrix)
	{
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				image.setRGB(x, y, matrix.get(x, y) ? BLACK : WHITE);
			}
		}
		return image;
	}

	/**
	 * 按默认尺寸生成条码图片并返回其base64
	 * @param content 内容(UTF-8编码)
	 * @param imgType 图片类型，ImageIO的格式名，如jpg、png
	 * @param format 条码格式，如BarcodeFormat.QR_CODE
	 * @return 图片的base64
	 * @throws WriterException
	 * @throws IOException
	 * @throws AppException
	 */
	public static String getBase64WithCode(String content, String imgType, BarcodeFormat format)
			throws WriterException, IOException, AppException
	{
		return getBase64WithCode(content, imgType, format, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	/**
	 * 按指定尺寸生成条码图片并返回其base64
	 * @param content 内容(UTF-8编码)
	 * @param imgType 图片类型，ImageIO的格式名，如jpg、png
	 * @param format 条码格式，如BarcodeFormat.QR_CODE
	 * @param width 宽度，单位：象素
	 * @param height 高度，单位：象素
	 * @return 图片的base64
	 * @throws WriterException 内容不能按该格式编码
	 * @throws IOException 图片输出出错
	 * @throws AppException 没有该图片类型的输出器
	 */
	public static String getBase64WithCode(String content, String imgType, BarcodeFormat format, int width,
			int height) throws WriterException, IOException, AppException
	{
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix bitMatrix = new MultiFormatWriter().encode(content, format, width, height, hints);
		BufferedImage image = toBufferedImage(bitMatrix);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (!ImageIO.write(image, imgType, bos))
		{
			throw new AppException("不支持的图片类型:" + imgType);
		}
		return SecUtil.base64Encode(bos.toByteArray());
	}
}
