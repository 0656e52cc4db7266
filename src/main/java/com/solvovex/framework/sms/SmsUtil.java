/*
 * Builds SMS text from rows of sep.sms_model and hands it on, either by publishing through
 * PLHClient.publishNews to "hsuSMS"/"sendSMS" or by invoking the local "SDPService" "sendSMS"
 * service. Each public entry checks its arguments and resolves a template row by code, trying the
 * code with the jgtz from SmsJGTZGetterFactory appended and then shortening it one dot-segment at
 * a time through getParentMbbh. Template text is rendered twice: first by Velocity in format, then
 * by ${name} substitution in replaceVarnameInConfig. Values come from the caller's DataObject or
 * from the first row of a per-template query stored in the row's "sql" Blob and run by SmsSqlUtil.
 * The sending entries send nothing unless the row's tfbz is "0".
 */
package com.solvovex.framework.sms;

import com.solvovex.apps.dwpublish.publisher.PLHClient;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.BlobUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.StringWriter;
import java.sql.Blob;
import java.util.Properties;
import java.util.Set;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.tools.generic.MathTool;

/**
 * All members are static and the class has no fields, so each call builds its own Sql, DataObjects
 * and Velocity engine and shares no state with other calls.
 */
public class SmsUtil {
	/**
	 * 发送短信
	 * 
	 * @param biz
	 *            ： 操作机构
	 * @param mbbh
	 *            ： 模板编号
	 * @param sqlpara
	 *            ： 模板编号对应的取值sql的参数
	 * @throws Exception
	 * */
	public static void sendSMS(String biz, String mbbh, DataObject sqlpara)
			throws Exception {
		// vdo collects the template values read from the per-template query, and pdo is the
		// payload that gets published.
		StringBuffer sqlBF = new StringBuffer();
		DataObject vdo = new DataObject();
		DataObject pdo = new DataObject();

		if (biz == null || biz.isEmpty()) {
			throw new AppException("传入的biz为空，请检查！");
		}
		if ((null == mbbh) || "".equals(mbbh)) {
			throw new AppException("传入的模板编号为空，请检查！");
		}
		if (sqlpara == null) {
			throw new AppException("传入的取值sql参数为空，请检查！");
		}

		// 验证绑定对象不包括".dw"
		if (mbbh.endsWith(".dw"))
			throw new AppException("获取短信模板时，传入的模板编号不应该包含.dw");

		Sql sql = new Sql();
		sqlBF.setLength(0);

		// The LIKE on mbbh + "%" fetches every row whose code starts with the given code in one
		// query, so the exact code and all of its suffixed variants are loaded together and the
		// loop below picks among them in memory.
		sqlBF.append(" select mbbh, sql, mbnr, tfbz,mbmc            ");
		sqlBF.append("   from sep.sms_model ");
		sqlBF.append("  where mbbh like  ?        ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, mbbh + "%");
		DataStore ds = sql.executeQuery();
		SmsJGTZGetterInterface smsgetter = SmsJGTZGetterFactory.getInstance();
		// 机构特征优先于公共模板
		String jgtz = smsgetter.getJGTZ(biz);
		DataStore smsds = null;
		// The first candidate is the code plus "." plus jgtz. With code "a.b" and jgtz "x", the
		// loop tries "a.b.x", then "a.b", then "a", and stops when getParentMbbh returns "".
		mbbh = mbbh + "." + jgtz;
		do {
			// Keeps the prefetched rows that the DataStore filter matches against the current
			// candidate code, and no second database query is made.
			smsds = ds.findAll(" mbbh == " + mbbh);
			if (smsds.rowCount() <= 0) {
				// 取父节点匹配的项
				mbbh = getParentMbbh(mbbh);
			} else {
				if (smsds.rowCount() == 0) {
					throw new AppException("未查询到短信模板！");
				}

				// Only the first matching row is used.
				String mbmc = smsds.getString(0, "mbmc");
				String mbnr = smsds.getString(0, "mbnr");
				String tfbz = smsds.getString(0, "tfbz");
				// qzsql stays null when the Blob is empty, and the check below then rejects it.
				// The bytes are decoded with the platform default charset.
				Blob blobSql = (Blob) smsds.get(0).get("sql");
				String qzsql = null;
				if (blobSql.length() != 0) {
					byte[] sqlByte = BlobUtil.getBytes(blobSql);
					if (sqlByte.length > 0) {
						qzsql = new String(sqlByte);
					}
				}

				if (null == mbnr || "".equals(mbnr)) {
					throw new AppException("发送短信时短信模板为空，请检查！");
				}
				if (null == qzsql || "".equals(qzsql)) {
					throw new AppException("发送短信时取值sql为空，请检查！");
				}
				// If tfbz is not "0", the method returns quietly once the template is found,
				// before the value query runs or anything is sent.
				if (!"0".equals(tfbz)) {
					return;
				}

				// The stored query is run with the caller's sqlpara. Any failure is rethrown with
				// the query text appended so the template can be located.
				SmsSqlUtil sqlUtil = new SmsSqlUtil(qzsql);
				DataStore resultStore;
				try {
					resultStore = sqlUtil.executeQuery(sqlpara);
				} catch (Exception e) {
					throw new AppException(e.getMessage() + " 【对应的取值SQL】：{"
							+ qzsql + "}");
				}

				String sjhm = "";
				String sfzhm = "";
				// Only row 0 of the result is read. Every column becomes a template value, and the
				// columns named sjhm and tssfzhm also supply the phone number and the id number.
				String[] columnNames = resultStore.getColumnName();
				for (int i = 0; i < columnNames.length; i++) {
					String name = columnNames[i];
					String value = resultStore.getString(0, name);
					vdo.put(name, value);
					if (name.equals("sjhm")) {
						sjhm = value;
					}
					if (name.equals("tssfzhm")) {
						sfzhm = value;
					}
				}

				if (null == sjhm || "".equals(sjhm)) {
					throw new AppException("传入的手机号码为空，请检查！");
				}

				// Velocity runs first and resolves the references it can. replaceVarnameInConfig
				// then handles the ${name} forms that remain and throws for any name missing from
				// vdo. If format returns null, the second call throws and the catch rethrows it as
				// an AppException carrying the original message.
				String dxnr = "";
				try {
					mbnr = format(vdo, mbnr);
					dxnr = replaceVarnameInConfig(mbnr, vdo);
				} catch (Exception e) {
					throw new AppException(e.getMessage());
				}
				if ("".equals(dxnr) || null == dxnr) {
					throw new AppException("短信内容为空，请检查！");
				}

				// fwbh gets the candidate code that actually matched. For example, it is "a.b.x"
				// when the jgtz-specific row exists and "a.b" when the fallback was used.
				pdo.clear();
				pdo.put("sjhm", sjhm); // 手机号码
				pdo.put("content", dxnr); // 内容
				pdo.put("fwmc", mbmc);
				pdo.put("fwbh", mbbh);
				pdo.put("jbjgbh", biz);
				pdo.put("sfzhm", sfzhm);
				pdo.put("cssj", DateUtil.getDBTime());
				// Publishes under BusinessNames.APPID. The break ends the lookup loop while mbbh
				// is still non-empty, so the check after the loop does not throw.
				PLHClient.publishNews(BusinessNames.APPID, "hsuSMS", "sendSMS",
						pdo);
				break;
			}
		} while (!"".equals(mbbh));

		// mbbh is "" here only when every candidate down to the shortest segment failed to match.
		if ("".equals(mbbh)) {
			throw new AppException("未查询到短信模板！");
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param biz
	 *            ： 操作机构
	 * @param mbbh
	 *            ： 模板编号
	 * @param mbpara
	 *            ： 模板参数
	 * @param sjhm
	 *            ： 手机号码
	 * @param tssfzhm
	 *            ： 证件号码
	 * @throws Exception
	 * */
	public static void sendSMS(String biz, String mbbh, DataObject mbpara,
			String sjhm, String tssfzhm) throws Exception {
		// This overload runs no value query. Template values come directly from mbpara, and both
		// the phone number and the id number must be supplied by the caller.
		StringBuffer sqlBF = new StringBuffer();
		DataObject pdo = new DataObject();

		if (biz == null || biz.isEmpty()) {
			throw new AppException("传入的biz为空，请检查！");
		}
		if ((null == mbbh) || "".equals(mbbh)) {
			throw new AppException("传入的模板编号为空，请检查！");
		}
		if (mbpara == null) {
			throw new AppException("传入的模板参数为空，请检查！");
		}
		if ((null == sjhm) || "".equals(sjhm)) {
			throw new AppException("传入的手机号码为空，请检查！");
		}
		if ((null == tssfzhm) || "".equals(tssfzhm)) {
			throw new AppException("传入的tssfzhm为空，请填写合法的有效证件号码！");
		}
		// 验证绑定对象不包括".dw"
		if (mbbh.endsWith(".dw"))
			throw new AppException("获取短信模板时，传入的模板编号不应该包含.dw");

		Sql sql = new Sql();
		sqlBF.setLength(0);

		sqlBF.append(" select mbbh, sql, mbnr,tfbz ,mbmc           ");
		sqlBF.append("   from sep.sms_model ");
		sqlBF.append("  where mbbh like  ?        ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, mbbh + "%");
		DataStore ds = sql.executeQuery();
		SmsJGTZGetterInterface smsgetter = SmsJGTZGetterFactory.getInstance();
		// 机构特征优先于公共模板
		String jgtz = smsgetter.getJGTZ(biz);
		DataStore smsds = null;
		mbbh = mbbh + "." + jgtz;
		do {
			// The lookup loop is the same as in the other overload: exact candidate first, then
			// parent codes, until "".
			smsds = ds.findAll(" mbbh == " + mbbh);
			if (smsds.rowCount() <= 0) {
				// 取父节点匹配的项
				mbbh = getParentMbbh(mbbh);
			} else {
				if (smsds.rowCount() == 0) {
					throw new AppException("未查询到短信模板！");
				}

				String mbmc = smsds.getString(0, "mbmc");
				String mbnr = smsds.getString(0, "mbnr");
				String tfbz = smsds.getString(0, "tfbz");

				if (null == mbnr || "".equals(mbnr)) {
					throw new AppException("发送短信时短信模板内容为空，请检查！");
				}
				// A tfbz other than "0" ends the call without sending, but only after the
				// empty-template check above has passed.
				if (!"0".equals(tfbz)) {
					return;
				}

				String dxnr = "";
				try {
					mbnr = format(mbpara, mbnr);
					dxnr = replaceVarnameInConfig(mbnr, mbpara);
				} catch (Exception e) {
					throw new AppException(e.getMessage());
				}
				if ("".equals(dxnr) || null == dxnr) {
					throw new AppException("短信内容为空，请检查！");
				}
				pdo.clear();
				pdo.put("sjhm", sjhm); // 手机号码
				pdo.put("content", dxnr); // 内容
				pdo.put("fwmc", mbmc);
				pdo.put("fwbh", mbbh);
				pdo.put("jbjgbh", biz);
				pdo.put("sfzhm", tssfzhm);
				pdo.put("cssj", DateUtil.getDBTime());
				PLHClient.publishNews(BusinessNames.APPID, "hsuSMS", "sendSMS",
						pdo);
				break;
			}
		} while (!"".equals(mbbh));

		if ("".equals(mbbh)) {
			throw new AppException("未查询到短信模板！");
		}
	}

	/**
	 * 通过DwlesbService调用SDP服务发送短信,短信内容使用参数配置方法：${varname}
	 * 
	 * @param biz
	 *            : 操作机构
	 * @param messageModel
	 *            : 短信模板编号
	 * @param messageModelPara
	 *            : 模板参数
	 * @param phoneNumber
	 *            : 手机号码
	 * @param userid
	 *            : 经办人ID
	 * @param username
	 *            ：姓名
	 */
	public static void sendSMSParaByDwlesbService(String biz,
			String messageModel, DataObject messageModelPara,
			String phoneNumber, String userid, String username)
			throws Exception {
		// Unlike sendSMS, this rejects ".dw" anywhere in the code, not only as a suffix.
		DataObject mbvdo = new DataObject();
		String messageContent = "";

		if (biz == null || "".equals(biz)) {
			throw new AppException("传入的biz不能为空！");
		}
		if (messageModel == null || "".equals(messageModel)) {
			throw new AppException("传入的模板编不能为空！");
		}
		if (messageModel.indexOf(".dw") != -1) {
			throw new AppException("传入的模板编号不应该包含机构特征！");
		}
		if (messageModelPara == null) {
			throw new AppException("传入的模板参数不能为空！");
		}
		if (phoneNumber == null || "".equals(phoneNumber)) {
			throw new AppException("传入的手机号不能为空！");
		}

		// getModelInfo performs the jgtz and parent-code lookup and throws when nothing matches,
		// so mbvdo is never empty here.
		mbvdo = getModelInfo(biz, messageModel);
		String mbnr = mbvdo.getString("mbnr");
		String mbmc = mbvdo.getString("mbmc");
		String appid = mbvdo.getString("appid");
		String tfbz = mbvdo.getString("tfbz");
		// The tfbz check comes before the content check, so a disabled template with empty text
		// returns quietly instead of throwing.
		if (!"0".equals(tfbz)) {
			return;
		}

		if (null == mbnr || "".equals(mbnr)) {
			throw new AppException("短信模板内容不能为空！，请到sep系统中进行配置。模板编号：["
					+ messageModel + "]");
		}

		try {
			mbnr = format(messageModelPara, mbnr);
			messageContent = replaceVarnameInConfig(mbnr, messageModelPara);
		} catch (Exception e) {
			throw new AppException(e.getMessage());
		}
		if ("".equals(messageContent) || null == messageContent) {
			throw new AppException("短信内容不能为空！");
		}

		sendSMSContentByDwlesbService(biz, messageModel, mbmc, messageContent,
				phoneNumber, appid, userid, username);
	}

	/**
	 * 通过DwlesbService调用SDP服务发送短信
	 */
	public static void sendSMSContentByDwlesbService(String biz,
			String messageModel, String messageModelName,
			String messageContent, String phoneNumber, String appid,
			String userid, String username) throws Exception {
		// This path sends the phone number under the key "phone", while the publishNews paths use
		// "sjhm".
		DataObject pdo = new DataObject();

		if (biz == null || "".equals(biz)) {
			throw new AppException("传入的biz不能为空！");
		}
		if (messageModel == null || "".equals(messageModel)) {
			throw new AppException("传入的业务类别代码不能为空！");
		}
		if (messageContent == null || "".equals(messageContent)) {
			throw new AppException("传入的短信内容不能为空！");
		}
		if (phoneNumber == null || "".equals(phoneNumber)) {
			throw new AppException("传入的手机号不能为空！");
		}
		pdo.put("jbjgbh", biz);
		pdo.put("fwbh", messageModel);
		pdo.put("fwmc", messageModelName);
		pdo.put("content", messageContent);
		pdo.put("phone", phoneNumber);
		pdo.put("source", appid);
		pdo.put("jbrid", userid);
		pdo.put("jbrxm", username);

		try {
			// An errflag of "1" throws inside the try. The catch below catches that as well, so
			// the final message nests "发送失败：" plus errtext inside the service-error text.
			DataObject result = LocalServiceClient.invokeService("SDPService",
					"sendSMS", pdo);
			String errflag = result.getString("errflag");
			String errtext = result.getString("errtext");
			if ("1".equals(errflag)) {
				throw new AppException("发送失败：" + errtext);
			}
		} catch (Exception e) {
			throw new AppException("调用服务[SDPService]时出错，请检查！错误原因："
					+ e.getMessage());
		}
	}

	/*
	 * 通过sep的配置表获取短信内容 短信模板内容使用参数配置方法：${varname}
	 * 
	 * @param biz :操作机构
	 * 
	 * @param messageModel :短信模板ID
	 * 
	 * @param messageModelPara :模板参数
	 */
	public static String getMessageContentBySep(String biz,
			String messageModel, DataObject messageModelPara) throws Exception {
		// Returns rendered text without looking at tfbz, so disabled templates are rendered as
		// well.
		DataObject mbvdo = new DataObject();
		String messageContent = "";
		if (biz == null || "".equals(biz)) {
			throw new AppException("传入的biz不能为空！");
		}
		if (messageModel == null || "".equals(messageModel)) {
			throw new AppException("传入的模板编号不能为空！");
		}
		if (messageModel.indexOf(".dw") != -1) {
			throw new AppException("传入的模板编号不应该包含机构特征！");
		}
		if (messageModelPara == null) {
			throw new AppException("传入的模板参数不能为空！");
		}

		mbvdo = getModelInfo(biz, messageModel);
		String mbnr = mbvdo.getString("mbnr");
		if (null == mbnr || "".equals(mbnr)) {
			throw new AppException("短信模板内容不能为空！，请到sep系统中进行配置。模板编号：["
					+ messageModel + "]");
		} else {
			try {
				mbnr = format(messageModelPara, mbnr);
				messageContent = replaceVarnameInConfig(mbnr,
						messageModelPara);
			} catch (Exception e) {
				throw new AppException(e.getMessage());
			}
		}
		// The result may be null or "" when rendering yields nothing, because no emptiness check
		// is made here.
		return messageContent;
	}

	/**
	 * 通过sep的配置表获取短信内容，获取消息名称
	 */
	public static String getMessageNameBySep(String biz, String messageModel)
			throws Exception {
		// Returns the mbmc column of the resolved template row as stored, which may be null.
		DataObject mbvdo = new DataObject();
		if (biz == null || "".equals(biz)) {
			throw new AppException("传入的biz不能为空！");
		}
		if (messageModel == null || "".equals(messageModel)) {
			throw new AppException("传入的模板编号不能为空！");
		}
		if (messageModel.indexOf(".dw") != -1) {
			throw new AppException("传入的模板编号不应该包含机构特征！");
		}
		mbvdo = getModelInfo(biz, messageModel);
		String messageModelName = mbvdo.getString("mbmc");
		return messageModelName;
	}

	/**
	 * 按机构特征、精确匹配的原则提取短信模板
	 */
	public static DataObject getModelInfo(String biz, String messageModel)
			throws Exception {
		// Shared lookup for most entries. It loads every row whose code starts with messageModel,
		// then returns the first row matching the jgtz-suffixed code or its nearest parent,
		// including the appid, sql and tfbz columns.
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		DataStore mbds = new DataStore();

		sqlBF.setLength(0);
		sqlBF.append(" select mbbh, mbnr, mbmc, appid, sql, tfbz");
		sqlBF.append("   from sep.sms_model ");
		sqlBF.append("  where mbbh like  ?        ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, messageModel + "%");
		DataStore ds = sql.executeQuery();
		SmsJGTZGetterInterface smsgetter = SmsJGTZGetterFactory.getInstance();
		// 机构特征优先于公共模板
		String jgtz = smsgetter.getJGTZ(biz);
		// Callers are expected to pass the code without the jgtz suffix. Most callers reject ".dw"
		// before calling, but the second pushMessageBySepSql_PublishNews overload does not.
		messageModel = messageModel + "." + jgtz;
		do {
			mbds = ds.findAll(" mbbh == " + messageModel);
			if (mbds.rowCount() <= 0) {
				// 取父节点匹配的项
				messageModel = getParentMbbh(messageModel);
			} else {
				if (mbds.rowCount() == 0) {
					throw new AppException("未查询到短信模板！，请到sep系统中进行配置。模板编号：["
							+ messageModel + "]");
				}
				return mbds.getRow(0);
			}
		} while (!"".equals(messageModel));

		// Reached when the candidate has been shortened to "".
		throw new AppException("未查询到短信模板！，请到sep系统中进行配置。模板编号：["
				+ messageModel + "]");
	}

	/**
	 * Replaces one ${name} placeholder per call, then recurses while "$", "{" and "}" all still
	 * occur. The leftmost "$" and the first "}" after it bound the placeholder. For "Hi ${a}, ${b}" the
	 * first call takes "${a}" (name "a"), String.replace swaps every copy of it, and the next call
	 * handles "${b}". Substituted values are scanned again, so a value that itself holds ${x} is
	 * expanded in turn. A null value becomes "". Text holding only some of the three characters
	 * throws.
	 */
	private static String replaceVarnameInConfig(String reStr, DataObject para)
			throws Exception {
		int locate1 = reStr.lastIndexOf("$");
		int locate2 = reStr.lastIndexOf("{");
		int locate3 = reStr.lastIndexOf("}");
		// Text with none of "$", "{" or "}" is returned unchanged, and this is the case that ends
		// the recursion.
		if (locate1 < 0 && locate2 < 0 && locate3 < 0) {
			return reStr;
		} else if (locate1 >= 0 && locate2 >= 0 && locate3 >= 0) {
			// 提取配置文件中需要替换的列名(example："${SHJGBS}"，获取"SHJGBS")
			int locate_begin = reStr.indexOf("$");
			// locate_end is searched from the "$", so the placeholder is the span from that "$" to
			// the next "}". The name is the text from two characters after the "$" up to that "}".
			int locate_end = reStr.indexOf("}", locate_begin);
			String replacedStr = reStr.substring(locate_begin, locate_end + 1);
			String varname = reStr.substring(locate_begin + 2, locate_end);

			// 将配置文件中需要替换的内容替换为正式的值
			String varvalue = "";
			try {
				// A missing key and any failure reading it are both reported as the same "column
				// not found" AppException naming the variable.
				if (!para.containsKey(varname)) {
					throw new AppException(varname);
				}
				varvalue = para.getString(varname);
				if (null == varvalue) {
					varvalue = "";
				}
			} catch (Exception e) {
				// 表格中没有配置的列名
				throw new AppException("短信模板参数中不存在列名" + varname + ",请检查！");
			}
			// String.replace swaps every copy of the placeholder, so "${a}-${a}" needs one pass
			// for "a".
			reStr = reStr.replace(replacedStr, varvalue);

			// 在替换后的内容中继续递归检查是否需要进行变量替换
			locate1 = reStr.lastIndexOf("$");
			locate2 = reStr.lastIndexOf("{");
			locate3 = reStr.lastIndexOf("}");
			if (locate1 >= 0 && locate2 >= 0 && locate3 >= 0) {
				return replaceVarnameInConfig(reStr, para);
			} else {
				return reStr;
			}
		} else {
			// Reached when only one or two of the three characters occur. For example, "cost $5"
			// has a "$" but no braces and therefore throws.
			throw new AppException("格式有错误，值应该为${XXX}。");
		}
	}

	// 根据模板内容以及数据格式化
	public static String format(DataObject vdo, String xsmb) {
		// A new VelocityContext and VelocityEngine are built on every call. Every key of vdo is
		// copied in after "mathtool", so a vdo key named "mathtool" replaces the MathTool
		// instance.
		Context context = new VelocityContext();
		context.put("mathtool", new MathTool());
		try {
			Set<?> set = vdo.keySet();
			for (Object o : set) {
				String key = (String) o;
				context.put(key, vdo.get(key));
			}
			String result = "";
			Properties p = new Properties();
			p.setProperty("ISO-8859-1", "GBK");
			// Template input and output are handled as GBK by this engine instance.
			p.setProperty("input.encoding", "GBK");
			p.setProperty("output.encoding", "GBK");
			VelocityEngine velo = new VelocityEngine();
			velo.init(p);
			StringWriter w = new StringWriter();
			// 开始格式化
			velo.evaluate(context, w, "", xsmb);
			result = w.toString();
			// Leading and trailing whitespace of the rendered text is dropped.
			result = result.trim();
			w.close();
			return result;
		} catch (ParseErrorException e) {
			// Parse errors are logged and any other exception is printed. Both return null instead
			// of throwing, so callers see null as the rendered text.
			LogHandler.log("解析velocity模板失败:" + e.getMessage());
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 当子节点查询不到时，尝试从父节点获取
	private static String getParentMbbh(String mbbh) {
		if (mbbh == null) {
			return "";
		}

		// Finds the last "." at index 1 or later by repeated indexOf. For "a.b.x", i moves 1→3 and
		// the result is "a.b". For "a", i stays 0 and the result is "", which the lookup loops
		// treat as "no more parents". A "." at index 0 is never found.
		int i = 0, j = 0;
		while (true) {
			j = mbbh.indexOf(".", i + 1);
			if (j < 0) {
				break;
			} else {
				i = j;
			}
		}

		if (i == 0) {
			return "";
		} else {
			return mbbh.substring(0, i);
		}
	}

	/**
	 * 通过sep的配置表获取短信内容拼接后推送到消息告警平台
	 */
	public static void pushMessageBySepSql_PublishNews(String biz,
			String messageModel, DataObject sqlPara, String phoneNumber,
			String sfzhm, String ubid, String userid, String username)
					throws Exception {
		// Here the phone number and id number come from the caller, while template values come
		// from the stored query. Nothing is sent, and no error is raised, when tfbz is not "0".
		DataObject mbvdo = new DataObject();
		DataObject vdo = new DataObject();

		String messageContent = "";
		if (biz == null || "".equals(biz)) {
			throw new AppException("传入的biz不能为空！");
		}
		if (messageModel == null || "".equals(messageModel)) {
			throw new AppException("传入的模板编不能为空！");
		}
		if (messageModel.indexOf(".dw") != -1) {
			throw new AppException("传入的模板编号不应该包含机构特征！");
		}
		if (sqlPara == null) {
			throw new AppException("传入的模板参数不能为空！");
		}
		mbvdo = getModelInfo(biz, messageModel);
		String mbnr = mbvdo.getString("mbnr");
		String mbmc = mbvdo.getString("mbmc");
		String appid = mbvdo.getString("appid");
		String tfbz = mbvdo.getString("tfbz");
		// qzsql remains null if the Blob is empty, and it is passed to SmsSqlUtil as is.
		Blob blobSql = (Blob) mbvdo.get("sql");
		String qzsql = null;
		if (blobSql.length() != 0) {
			byte[] sqlByte = BlobUtil.getBytes(blobSql);
			if (sqlByte.length > 0) {
				qzsql = new String(sqlByte);
			}
		}

		if ("0".equals(tfbz)) {
			SmsSqlUtil sqlUtil = new SmsSqlUtil(qzsql);
			DataStore resultStore;
			try {
				resultStore = sqlUtil.executeQuery(sqlPara);
			} catch (Exception e) {
				throw new AppException(e.getMessage() + " 【对应的取值SQL】：{" + qzsql
						+ "}");
			}

			// Only row 0 of the query result supplies values, one entry per column.
			String[] columnNames = resultStore.getColumnName();
			for (int i = 0; i < columnNames.length; i++) {
				String name = columnNames[i];
				String value = resultStore.getString(0, name);
				vdo.put(name, value);
			}

			try {
				mbnr = format(vdo, mbnr);
				messageContent = replaceVarnameInConfig(mbnr, vdo);
			} catch (Exception e) {
				throw new AppException(e.getMessage());
			}

			// vdo is passed as modelPara, so its "sfzhm" entry, if present, may be taken as the id
			// number and removed there.
			pushMessageByContent_PublishNews(biz, messageModel, mbmc,
					messageContent, phoneNumber, sfzhm, ubid, appid, userid,
					username, vdo);
		}
	}

	/**
	 * 通过sep的配置表获取短信内容拼接后推送到消息告警平台（SQL参数含有手机号码）
	 */
	public static void pushMessageBySepSql_PublishNews(String biz,
			String messageModel, DataObject sqlPara, String ubid,
			String userid, String username) throws Exception {
		// This overload reads the phone number and id number from the query's sjhm and tssfzhm
		// columns. Each stays "" if the column is absent, and neither is checked before
		// publishing.
		DataObject mbvdo = new DataObject();
		DataObject vdo = new DataObject();

		String messageContent = "";
		String phoneNumber = "";
		String sfzhm = "";
		if (biz == null || "".equals(biz)) {
			throw new AppException("传入的biz不能为空！");
		}
		if (messageModel == null || "".equals(messageModel)) {
			throw new AppException("传入的模板编不能为空！");
		}
		if (sqlPara == null) {
			throw new AppException("传入的模板参数不能为空！");
		}
		mbvdo = getModelInfo(biz, messageModel);
		String mbnr = mbvdo.getString("mbnr");
		String mbmc = mbvdo.getString("mbmc");
		String appid = mbvdo.getString("appid");
		String tfbz = mbvdo.getString("tfbz");
		Blob blobSql = (Blob) mbvdo.get("sql");
		String qzsql = null;
		if (blobSql.length() != 0) {
			byte[] sqlByte = BlobUtil.getBytes(blobSql);
			if (sqlByte.length > 0) {
				qzsql = new String(sqlByte);
			}
		}

		if ("0".equals(tfbz)) {
			SmsSqlUtil sqlUtil = new SmsSqlUtil(qzsql);
			DataStore resultStore;
			try {
				resultStore = sqlUtil.executeQuery(sqlPara);
			} catch (Exception e) {
				throw new AppException(e.getMessage() + " 【对应的取值SQL】：{" + qzsql
						+ "}");
			}

			String[] columnNames = resultStore.getColumnName();
			for (int i = 0; i < columnNames.length; i++) {
				String name = columnNames[i];
				String value = resultStore.getString(0, name);
				vdo.put(name, value);
				if (name.equals("sjhm")) {
					phoneNumber = value;
				}
				if (name.equals("tssfzhm")) {
					sfzhm = value;
				}
			}

			try {
				mbnr = format(vdo, mbnr);
				messageContent = replaceVarnameInConfig(mbnr, vdo);
			} catch (Exception e) {
				throw new AppException(e.getMessage());
			}

			pushMessageByContent_PublishNews(biz, messageModel, mbmc,
					messageContent, phoneNumber, sfzhm, ubid, appid, userid,
					username, vdo);
		}
	}

	/**
	 * 通过sep的配置表获取短信内容拼接后推送到消息告警平台
	 */
	public static void pushMessageByPara_PublishNews(String biz,
			String messageModel, DataObject messageModelPara,
			String phoneNumber, String sfzhm, String ubid, String userid,
			String username) throws Exception {
		// Template values come from the caller, and the same DataObject is forwarded as modelPara.
		// The callee may therefore remove the caller's "sfzhm" key.
		DataObject mbvdo = new DataObject();
		String messageContent = "";

		if (biz == null || "".equals(biz)) {
			throw new AppException("传入的biz不能为空！");
		}
		if (messageModel == null || "".equals(messageModel)) {
			throw new AppException("传入的模板编不能为空！");
		}
		if (messageModel.indexOf(".dw") != -1) {
			throw new AppException("传入的模板编号不应该包含机构特征！");
		}
		if (messageModelPara == null) {
			throw new AppException("传入的模板参数不能为空！");
		}
		mbvdo = getModelInfo(biz, messageModel);
		String mbnr = mbvdo.getString("mbnr");
		String mbmc = mbvdo.getString("mbmc");
		String appid = mbvdo.getString("appid");
		String tfbz = mbvdo.getString("tfbz");
		if ("0".equals(tfbz)) {
			try {
				mbnr = format(messageModelPara, mbnr);
				messageContent = replaceVarnameInConfig(mbnr,
						messageModelPara);
			} catch (Exception e) {
				throw new AppException(e.getMessage());
			}

			pushMessageByContent_PublishNews(biz, messageModel, mbmc,
					messageContent, phoneNumber, sfzhm, ubid, appid, userid,
					username, messageModelPara);
		}
	}

	/**
	 * Publishes already-rendered content, so it can be called directly without a template lookup.
	 * Only the code suffix ".dw" is rejected here.
	 */
	public static void pushMessageByContent_PublishNews(String biz,
			String messageModel, String messageModelName,
			String messageContent, String phoneNumber, String sfzhm,
			String ubid, String appid, String userid, String username,
			DataObject modelPara) throws Exception {
		DataObject pdo = new DataObject();

		if (biz == null || biz.isEmpty()) {
			throw new AppException("传入的biz为空，请检查！");
		}
		if ((null == messageModel) || "".equals(messageModel)) {
			throw new AppException("传入的模板编号为空，请检查！");
		}
		// 验证绑定对象不包括".dw"
		if (messageModel.endsWith(".dw")) {
			throw new AppException("获取短信模板时，传入的模板编号不应该包含.dw");
		}

		if (modelPara == null) {
			modelPara = new DataObject();
		}

		// Resolves the id number. An empty sfzhm argument takes the value from modelPara's
		// "sfzhm"; a non-empty argument wins. In both cases the key is removed from modelPara so
		// it is not sent twice. For example, sfzhm "" with modelPara {sfzhm: "1"} yields "1" and
		// leaves modelPara without the key.
		if (modelPara.containsKey("sfzhm")) {
			// 若证件号码传空，则使用模板参数(modelPara)中的(sfzhm)字段
			if (sfzhm == null || "".equals(sfzhm)) {
				sfzhm = modelPara.getString("sfzhm");
				modelPara.remove("sfzhm");
			} else {
				// 证件号码不为空，则以证件号码传参为准，并从短信参数(modelPara)中去掉(sfzhm)字段
				modelPara.remove("sfzhm");
			}
		}

		pdo.clear();
		pdo.put("sjhm", phoneNumber); // 手机号码
		pdo.put("content", messageContent); // 内容
		pdo.put("fwmc", messageModelName);
		pdo.put("fwbh", messageModel);
		pdo.put("jbjgbh", biz);
		pdo.put("sfzhm", sfzhm);
		pdo.put("cssj", DateUtil.getDBTime());
		pdo.put("ubid", ubid);
		pdo.put("source", appid);
		pdo.put("jbrid", userid);
		pdo.put("jbrxm", username);
		// The remaining template values travel with the payload as a nested DataObject.
		pdo.put("modelPara", modelPara);

		PLHClient.publishNews(BusinessNames.APPID, "hsuSMS", "sendSMS", pdo);
	}

	/**
	 * 通过DwlesbService调用SDP服务发送短信,短信内容使用参数配置方法：${varname}
	 * 
	 * @param biz
	 *            : 操作机构
	 * @param messageModel
	 *            : 短信模板编号
	 * @param messageModelPara
	 *            : 模板参数
	 * @param phoneNumber
	 *            : 手机号码
	 * @param sfzhm
	 *            : 证件号码
	 * @param ubid
	 *            ：UBID
	 * @param userid
	 *            : 经办人ID
	 * @param username
	 *            ：姓名
	 */
	public static void pushMessageByPara_DwlesbService(String biz,
			String messageModel, DataObject messageModelPara,
			String phoneNumber, String sfzhm, String ubid, String userid,
			String username) throws Exception {
		// This mirrors pushMessageByPara_PublishNews but delivers through SDPService instead of
		// publishNews.
		DataObject mbvdo = new DataObject();
		String messageContent = "";

		if (biz == null || "".equals(biz)) {
			throw new AppException("传入的biz不能为空！");
		}
		if (messageModel == null || "".equals(messageModel)) {
			throw new AppException("传入的模板编不能为空！");
		}
		if (messageModel.indexOf(".dw") != -1) {
			throw new AppException("传入的模板编号不应该包含机构特征！");
		}
		if (messageModelPara == null) {
			throw new AppException("传入的模板参数不能为空！");
		}
		mbvdo = getModelInfo(biz, messageModel);
		String mbnr = mbvdo.getString("mbnr");
		String mbmc = mbvdo.getString("mbmc");
		String appid = mbvdo.getString("appid");
		String tfbz = mbvdo.getString("tfbz");
		if ("0".equals(tfbz)) {
			try {
				mbnr = format(messageModelPara, mbnr);
				messageContent = replaceVarnameInConfig(mbnr,
						messageModelPara);
			} catch (Exception e) {
				throw new AppException(e.getMessage());
			}

			pushMessageByContent_DwlesbService(biz, messageModel, mbmc,
					messageContent, phoneNumber, sfzhm, ubid, appid, userid,
					username, messageModelPara);
		}
	}

	public static void pushMessageByContent_DwlesbService(String biz,
			String messageModel, String messageModelName,
			String messageContent, String phoneNumber, String sfzhm,
			String ubid, String appid, String userid, String username,
			DataObject modelPara) throws Exception {
		// Only biz and messageModel are checked here. An empty phone number or empty content is
		// passed on to the service unchanged.
		DataObject pdo = new DataObject();

		if (biz == null || "".equals(biz)) {
			throw new AppException("传入的biz不能为空！");
		}
		if (messageModel == null || "".equals(messageModel)) {
			throw new AppException("传入的业务类别代码不能为空！");
		}
		// 验证绑定对象不包括".dw"
		if (messageModel.indexOf(".dw") != -1) {
			throw new AppException("传入的模板编号不应该包含机构特征！");
		}

		if (modelPara == null) {
			modelPara = new DataObject();
		}

		// Applies the same sfzhm rule as the publishNews variant: a non-empty argument wins, and
		// the key is removed from modelPara either way.
		if (modelPara.containsKey("sfzhm")) {
			// 若证件号码传空，则使用模板参数(modelPara)中的(sfzhm)字段
			if (sfzhm == null || "".equals(sfzhm)) {
				sfzhm = modelPara.getString("sfzhm");
				modelPara.remove("sfzhm");
			} else {
				// 证件号码不为空，则以证件号码传参为准，并从短信参数(modelPara)中去掉(sfzhm)字段
				modelPara.remove("sfzhm");
			}
		}

		pdo.put("jbjgbh", biz);
		pdo.put("fwbh", messageModel);
		pdo.put("fwmc", messageModelName);
		pdo.put("content", messageContent);
		pdo.put("phone", phoneNumber);
		pdo.put("sfzhm", sfzhm);
		pdo.put("ubid", ubid);

		pdo.put("source", appid);
		pdo.put("jbrid", userid);
		pdo.put("jbrxm", username);
		pdo.put("cssj", DateUtil.getDBTime());
		pdo.put("modelPara", modelPara);

		try {
			// Error handling matches sendSMSContentByDwlesbService. An errflag of "1" or any call
			// failure surfaces as an AppException naming SDPService.
			DataObject result = LocalServiceClient.invokeService("SDPService",
					"sendSMS", pdo);
			String errflag = result.getString("errflag");
			String errtext = result.getString("errtext");
			if ("1".equals(errflag)) {
				throw new AppException("发送失败：" + errtext);
			}
		} catch (Exception e) {
			throw new AppException("调用服务[SDPService]时出错，请检查！错误原因："
					+ e.getMessage());
		}
	}
}
