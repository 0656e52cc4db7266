/*
 * Produces and reads licence certificates in two forms. The paper methods draw the licensee,
 * system, code and date range onto a GIF template from the classpath using two bundled TrueType
 * fonts, and return the re-encoded GIF bytes; the preview variant uses a smaller template with its
 * own coordinates and sizes. genDigitalCert packs the same fields into a JSON text and has the
 * DDAService build a certificate from it. verifyDigitalCert parses such a certificate back into a
 * DataObject with the same field names. Each failure inside these methods surfaces as
 * AppException.
 */
package com.solvovex.framework.cert;

import com.solvovex.framework.dda.DdaUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.plugin.FormalRunDB;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class CertHelper {
	/**
	 * 生成一个授权码
	 * 
	 * @return 由当前时间生成的授权码
	 */
	public static String genAuthCode() {
		// The pattern yields twelve digits: two-digit year, month, day, hour, minute and second,
		// so the code changes at most once per second.
		SimpleDateFormat df = new SimpleDateFormat("yyMMddhhmmss");
		String strTime = df.format(new java.util.Date());
		// The digit string is read as a decimal long and rewritten in hexadecimal, so leading
		// zeros vanish and the hex part has no fixed width; the next line upper-cases its letters.
		String hexTime = Long.toHexString(Long.parseLong(strTime));
		return ("DW" + hexTime).toUpperCase();
	}

	/**
	 * 生成纸质授权书
	 * 
	 * @param sqds
	 *            授权对象
	 * @param sqxt
	 *            授权系统
	 * @param sqm
	 *            授权码
	 * @param sqqsrq
	 *            授权起始日期
	 * @param sqzzrq
	 *            授权结束日期
	 * @throws AppException
	 */
	public static byte[] genPaperCert(String sqds, String sqxt, String sqm,
			Date sqqsrq, Date sqzzrq) throws AppException {

		try {
			// Dates print as year, month and day without zero padding, and the period text is the
			// start and end joined by a hyphen.
			SimpleDateFormat df = new SimpleDateFormat("yyyy年M月d日");

			// A fixed greeting suffix is appended to the licensee name before it is drawn.
			sqds = sqds + "，您好：";

			String sqqx = df.format(sqqsrq) + "-" + df.format(sqzzrq);

			// 读取授权书底图
			URL url = CertHelper.class.getResource("EmptyAuthCodeCert.gif");
			// The template is resolved relative to this class's package; a missing resource gives
			// a null URL, which ImageIO.read rejects, so the call ends in AppException.
			BufferedImage img = ImageIO.read(url);
			Graphics2D g = (Graphics2D) img.getGraphics();

			// 装载字体
			String simheiPath = CertHelper.class
					.getResource("simhei.ttf").getFile()
					.replaceAll("%20", " ");
			// Font.createFont is given a file here: the resource URL's path is used directly, with
			// only %20 turned back into spaces, so the font has to resolve to a file on disk.
			File simheiFile = new File(simheiPath);
			Font simheiFont = Font.createFont(Font.TRUETYPE_FONT, simheiFile);
			
			
			String xinweiPath  = CertHelper.class
					.getResource("STXINWEI.TTF").getFile()
					.replaceAll("%20", " ");
			File xinweiFile = new File(xinweiPath);
			Font xinweiFont = Font.createFont(Font.TRUETYPE_FONT, xinweiFile);

			// 授权对象
			g.setColor(Color.decode("0x221e1f"));
			// Coordinates are pixels in the template image and y is the text baseline; the
			// licensee line uses the first font, and the other three fields use the second.
			g.setFont(simheiFont.deriveFont(Font.PLAIN, 88));
			g.drawString(sqds, 553, 1230);

			// 授权系统
			g.setColor(Color.decode("0x221e1f"));
			g.setFont(xinweiFont.deriveFont(Font.PLAIN, 100));
			g.drawString(sqxt, 1239, 1940);

			// 授权码
			g.setColor(Color.decode("0x221e1f"));
			g.setFont(xinweiFont.deriveFont(Font.PLAIN, 100));
			g.drawString(sqm, 1239, 2100);

			// 授权期限
			g.setColor(Color.decode("0x221e1f"));
			g.setFont(xinweiFont.deriveFont(Font.PLAIN, 70));
			// The period line uses a smaller size than the system and code lines so the longer
			// date text fits.
			g.drawString(sqqx, 1239, 2262);

			// 结束
			g.dispose();

			// Graphics are disposed before encoding so all drawing is finished; the result is a
			// freshly encoded GIF, not the template's original bytes.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(img, "gif", baos);
			return baos.toByteArray();
		} catch (Exception ex) {
			// Any failure, including I/O, a bad font file or a null date reaching the formatter,
			// is wrapped in AppException.
			throw new AppException(ex);
		}
	}
	
	/**
	 * 生成纸质预览版授权书
	 * 
	 * @param sqds
	 *            授权对象
	 * @param sqxt
	 *            授权系统
	 * @param sqm
	 *            授权码
	 * @param sqqsrq
	 *            授权起始日期
	 * @param sqzzrq
	 *            授权结束日期
	 * @throws AppException
	 */
	public static byte[] genPreviewPaperCert(String sqds, String sqxt, String sqm,
			Date sqqsrq, Date sqzzrq) throws AppException {

		try {
			// Same steps as genPaperCert; only the template resource, the drawing positions and
			// the font sizes differ, scaled to the smaller preview image.
			SimpleDateFormat df = new SimpleDateFormat("yyyy年M月d日");

			sqds = sqds + "，您好：";

			String sqqx = df.format(sqqsrq) + "-" + df.format(sqzzrq);

			// 读取授权书底图
			URL url = CertHelper.class.getResource("EmptyPreviewAuthCodeCert.gif");
			BufferedImage img = ImageIO.read(url);
			Graphics2D g = (Graphics2D) img.getGraphics();

			// 装载字体
			String simheiPath = CertHelper.class
					.getResource("simhei.ttf").getFile()
					.replaceAll("%20", " ");
			File simheiFile = new File(simheiPath);
			Font simheiFont = Font.createFont(Font.TRUETYPE_FONT, simheiFile);
			
			
			String xinweiPath  = CertHelper.class
					.getResource("STXINWEI.TTF").getFile()
					.replaceAll("%20", " ");
			File xinweiFile = new File(xinweiPath);
			Font xinweiFont = Font.createFont(Font.TRUETYPE_FONT, xinweiFile);

			// 授权对象
			g.setColor(Color.decode("0x221e1f"));
			g.setFont(simheiFont.deriveFont(Font.PLAIN, 14));
			// These positions belong to the preview template; changing them does not affect
			// genPaperCert, and the reverse also holds.
			g.drawString(sqds, 80, 180);

			// 授权系统
			g.setColor(Color.decode("0x221e1f"));
			g.setFont(xinweiFont.deriveFont(Font.PLAIN, 16));
			g.drawString(sqxt, 180, 283);

			// 授权码
			g.setColor(Color.decode("0x221e1f"));
			g.setFont(xinweiFont.deriveFont(Font.PLAIN, 16));
			g.drawString(sqm, 180, 308);

			// 授权期限
			g.setColor(Color.decode("0x221e1f"));
			g.setFont(xinweiFont.deriveFont(Font.PLAIN, 14));
			g.drawString(sqqx, 180, 332);

			// 结束
			g.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(img, "gif", baos);
			return baos.toByteArray();
		} catch (Exception ex) {
			throw new AppException(ex);
		}
	}
	
	/**
	 * 生成数字授权书
	 * 
	 * @param sqdsId
	 *            授权对象ID
	 * @param sqdsName
	 *            授权对象名称
	 * @param sqxtId
	 *            授权系统ID
	 * @param sqxtName
	 *            授权系统名称
	 * @param sqm
	 *            授权码
	 * @param sqqsrq
	 *            授权起始日期
	 * @param sqzzrq
	 *            授权结束日期
	 * @throws AppException
	 */
	public static byte[] genDigitalCert(String sqdsId,String sqdsName, String sqxtId,String sqxtName,
			String sqm, Date sqqsrq, Date sqzzrq) throws AppException {
		try {
			// The JSON auth text carries every field verifyDigitalCert reads back, with dates as
			// fourteen-digit yyyyMMddHHmmss strings, so key names and pattern must stay in step
			// with that method.
			JSONObject authTextObj = new JSONObject();
			authTextObj.put("sqdsId", sqdsId);
			authTextObj.put("sqdsName", sqdsName);
			authTextObj.put("sqxtId", sqxtId);
			authTextObj.put("sqxtName", sqxtName);
			authTextObj.put("sqm", sqm);
			authTextObj.put("sqqsrq", DateUtil.FormatDate(sqqsrq, "yyyyMMddHHmmss"));
			authTextObj.put("sqzzrq", DateUtil.FormatDate(sqzzrq, "yyyyMMddHHmmss"));
			
			// 通过DDA服务生成授权书
            String authTypeId = "SMARTAPP";
            // The licensee identity sent to the service reuses the licensee and system fields, and
            // the additional info is an empty JSON object.
            String licenseeId = sqdsId;
            String licenseeName = sqdsName;
            String licenseeTypeCode = sqxtId;
            String licenseeTypeName = sqxtName;
            String licenseeAdditionalInfor = "{}";
            String authText = authTextObj.toString();
            DataObject para_vdo = new DataObject();
            para_vdo.put("authTypeId", authTypeId);
            para_vdo.put("licenseeId", licenseeId);
            para_vdo.put("licenseeName", licenseeName);
            para_vdo.put("licenseeTypeCode", licenseeTypeCode);
            para_vdo.put("licenseeTypeName", licenseeTypeName);
            para_vdo.put("licenseeAdditionalInfor", licenseeAdditionalInfor);
            para_vdo.put("authText", authText);
            // The local DDAService generateDDA call builds the certificate; its reply must hold a
            // non-blank ddaid and a non-blank dda_xml_b.
            DataObject ret_vdo = LocalServiceClient.invokeService("DDAService", "generateDDA", para_vdo);
            String ddaid = ret_vdo.getString("ddaid");
            // These BusinessExceptions are thrown inside the try, so the catch below wraps them in
            // AppException as well.
            if (ddaid == null || ddaid.trim().isEmpty()) {
                throw new BusinessException("数字授权书生成异常：获取授权书ID失败！");
            }
            String ddabasestr = ret_vdo.getString("dda_xml_b");
            if (ddabasestr == null || ddabasestr.trim().isEmpty()) {
                throw new BusinessException("数字授权书生成异常：获取授权书base64内容失败！");
            }
			// The base64 text is returned as bytes in the platform default charset, and
			// verifyDigitalCert decodes it with that same default.
			return ddabasestr.getBytes();
		}  catch (Exception ex) {
			throw new AppException(ex);
		}
	}
	
	/**
	 * Parses a stored or uploaded certificate: the bytes become a string in the default charset,
	 * DdaUtil.importDDA turns it into a DataObject, and its sqwb entry is read as the JSON auth
	 * text written by genDigitalCert.
	 */
	public static DataObject verifyDigitalCert(byte[] cert) throws AppException{
		try{
			DataObject rawObj = DdaUtil.importDDA(new String(cert));
			String authText= rawObj.getString("sqwb");
			JSONObject jAuthText = new JSONObject(authText);
			DataObject o = new DataObject();
			// JSONObject.get throws when a key is absent, so a certificate lacking any of these
			// fields ends in AppException rather than a partial result.
			o.put("sqxtName", jAuthText.get("sqxtName"));
			o.put("sqxtId", jAuthText.get("sqxtId"));
			o.put("sqdsName", jAuthText.get("sqdsName"));
			o.put("sqdsId", jAuthText.get("sqdsId"));
			o.put("sqm", jAuthText.get("sqm"));
			// Dates are parsed with the same fourteen-digit pattern used when generating.
			o.put("sqqsrq", DateUtil.stringToDate((String)jAuthText.get("sqqsrq"), "yyyyMMddHHmmss"));
			o.put("sqzzrq", DateUtil.stringToDate((String)jAuthText.get("sqzzrq"), "yyyyMMddHHmmss"));
			return o;
		}catch(Exception ex){
			throw new AppException(ex);
		}
	}
	
	/**
	 * Manual harness: with the formal database on and debug off, it opens a transaction and
	 * renders a preview with sample text, using the current date as both start and end. It writes
	 * the GIF to a fixed local path and then rolls back.
	 */
	public static void main(String[] args) throws AppException, IOException {
		FormalRunDB.setFormalRunDB(true);
		DebugModeConfig.setDebugMode(false);
		Transaction t = TransactionManager.getTransaction();
		t.begin();
		byte[] bytes = CertHelper.genPreviewPaperCert("示例授权单位", "SmartHS", "DW279BE3622F", new Date(), new Date());
		FileOutputStream fos = new FileOutputStream("d:/picpic/xxx.gif");
		fos.write(bytes);
		fos.close();
		
		t.rollbackWithoutStart();
	}

}
