/*
 * Writes business log rows into sep.biz_log_today. Each public method collects the user id and IP,
 * from the session of the request bound to the thread or from a passed CurrentUser. It adds the
 * caller's fields and a start time, then hands the map to saveBizLog. saveBizLog builds an id from
 * the database day and a sequence, truncates data, rejects empty key fields, computes elapsed
 * milliseconds and inserts one row.
 */
package com.solvovex.framework.util.bizLog;

import com.solvovex.framework.bubanStandard.BubanStandard;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.StringUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class BizLogUtil {

	/**
	 * 业务日志记录，范围无
	 * @param pAppid
	 * @param pCzlx
	 * @param pYwdx
	 * @param pYwdxbs
	 * @param pData
	 * @throws Exception
	 */
	public static void saveLog(String pAppid, String pCzlx, String pYwdx, String pYwdxbs, String pData) throws Exception {
		saveLog(pAppid, pCzlx, pYwdx, pYwdxbs, pData, "");
	}
	
	/**
	 * 业务日志记录，范围无
	 * @param pAppid
	 * @param pCzlx
	 * @param pYwdx
	 * @param pYwdxbs
	 * @param pData
	 * @param pBz
	 * @throws Exception
	 */
	public static void saveLog(String pAppid, String pCzlx, String pYwdx, String pYwdxbs, String pData, String pBz) throws Exception {
		String jbr = "";
		String ip = "";
		// With no request bound or no session user, jbr and ip stay empty strings rather than
		// null.
		CurrentUser user = getCurrentUser();
		if (user != null) {
			jbr = user.getUserid();
			ip = user.getIp();
		}
		DataObject pdo = new DataObject();
		pdo.put("appid", pAppid);
		pdo.put("czlx", pCzlx);
		pdo.put("ywdx", pYwdx);
		pdo.put("ywdxbs", pYwdxbs);
		pdo.put("data", pData);
		pdo.put("jbr", jbr);
		pdo.put("bz", pBz);
		pdo.put("begintime", BizLogThreadUtil.getBeginTime());//开始时间从线程变量中获取
		pdo.put("ip", ip);
		saveBizLog(pdo);
	}
	
	/**
	 * 业务日志记录，范围无
	 * @param pAppid
	 * @param pCzlx
	 * @param pYwdx
	 * @param pYwdxbs
	 * @param pData
	 * @param pBz
	 * @param startTime
	 * @throws Exception
	 */
	public static void saveLog(String pAppid, String pCzlx, String pYwdx, String pYwdxbs, String pData, String pBz, Date startTime) throws Exception {
		String jbr = "";
		String ip = "";
		CurrentUser user = getCurrentUser();
		if (user != null) {
			jbr = user.getUserid();
			ip = user.getIp();
		}
		DataObject pdo = new DataObject();
		pdo.put("appid", pAppid);
		pdo.put("czlx", pCzlx);
		pdo.put("ywdx", pYwdx);
		pdo.put("ywdxbs", pYwdxbs);
		pdo.put("data", pData);
		pdo.put("jbr", jbr);
		pdo.put("bz", pBz);
		// The caller supplies the start time directly, so no BizLogThreadUtil value has to be set
		// beforehand.
		pdo.put("begintime", startTime);
		pdo.put("ip", ip);
		saveBizLog(pdo);
	}
	
	/**
	 * 业务日志记录，范围无。经办人指定
	 * @param pAppid
	 * @param pCzlx
	 * @param pYwdx
	 * @param pYwdxbs
	 * @param pData
	 * @param pBz
	 * @param startTime
	 * @param user
	 * @throws Exception
	 */
	public static void saveLog(String pAppid, String pCzlx, String pYwdx, String pYwdxbs, String pData, String pBz, Date startTime, CurrentUser user) throws Exception {
		String jbr = "";
		String ip = "";
		// The supplied user is used as given and getCurrentUser is never consulted, so this
		// variant works outside a request thread.
		if (user != null) {
			jbr = user.getUserid();
			ip = user.getIp();
		}
		DataObject pdo = new DataObject();
		pdo.put("appid", pAppid);
		pdo.put("czlx", pCzlx);
		pdo.put("ywdx", pYwdx);
		pdo.put("ywdxbs", pYwdxbs);
		pdo.put("data", pData);
		pdo.put("jbr", jbr);
		pdo.put("bz", pBz);
		pdo.put("begintime", startTime);
		pdo.put("ip", ip);
		saveBizLog(pdo);
	}
	
	/**
	 * 片段业务日志记录，最后开始时间及耗时会变化
	 * @param pAppid
	 * @param pCzlx
	 * @param pYwdx
	 * @param pYwdxbs
	 * @param pData
	 * @param pBz
	 * @throws Exception
	 */
	public static void saveLogPart(String pAppid, String pCzlx, String pYwdx, String pYwdxbs, String pData, String pBz) throws Exception {
		String jbr = "";
		String ip = "";
		CurrentUser user = getCurrentUser();
		if (user != null) {
			jbr = user.getUserid();
			ip = user.getIp();
		}
		DataObject pdo = new DataObject();
		pdo.put("appid", pAppid);
		pdo.put("czlx", pCzlx);
		pdo.put("ywdx", pYwdx);
		pdo.put("ywdxbs", pYwdxbs);
		pdo.put("data", pData);
		pdo.put("jbr", jbr);
		pdo.put("bz", pBz);
		// Each part measures from the previous part's save, or for the first part from whatever
		// value set the part start.
		pdo.put("begintime", BizLogThreadUtil.getBeginTimeForPart());
		pdo.put("ip", ip);
		saveBizLog(pdo);
		// The reset happens only after a successful insert, so if saveBizLog throws, the next part
		// still measures from the older start.
		BizLogThreadUtil.setBeginTimeForPart(DateUtil.getCurrentDate());
	}
	
	/**
	 * 返回当前登陆用户。
	 * @return 当前用户，找不到返回null。
	 */
	private static CurrentUser getCurrentUser() {
		try {
			// Outside a web request, such as on a background thread, no attributes are bound and
			// the method returns null instead of failing.
			if (RequestContextHolder.getRequestAttributes() == null) {
				return null;
			}
			HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
			return SessionUtil.getUser(request);
		} catch (AppException ex) {
			LogHandler.log("当前操作无登录用户。");
			return null;
		}
	}

	private static void saveBizLog(DataObject para) throws AppException {
		// The end time is read on entry, before the sequence and database-date lookups, so their
		// duration is not counted.
		java.util.Date endTime = DateUtil.getCurrentDate();
		// 检查入参合法性，重要字段必须有值
		if (para != null && para.containsKey("appid")) {
			// 第一步：生成主键ID
			String id;
			String psequenceName = "SEP.SQ_BIZLOG_ID";
			String sequence = DBUtil.getSequence(psequenceName);
			if (sequence == null || "".equals(sequence)) {
				throw new AppException("记录业务日志时生成Sequence出错！");
			}
			String currentDate = DateUtil.dateToString(DateUtil.getDBDate(), "yyMMdd");
			// The id is the six-digit yyMMdd database date followed by the sequence text, so with
			// sequence 42 it is those six digits followed by 42.
			id = currentDate + sequence;
			// 第二步：读取参数
			String appid = para.getString("appid");//接口id
			String czlx = para.getString("czlx");//操作类型
			String ywdx = para.getString("ywdx");//业务对象
			String ywdxbs = para.getString("ywdxbs");//业务对象标识
			String data = para.getString("data", "");//报文体		
			java.util.Date beginTime = para.getDate("beginTime");
			String bz = para.getString("bz", "");
			String jbr = para.getString("jbr", "");
			String ip = para.getString("ip", "");
			// 检查非空空字段appid、czlx、ywdx、ywdxbs,并控制数据长度；
			if (StringUtil.chnStrLen(data) > BizLogNames.BIZ_LOG_MESSAGE_MAX_LENGTH){
				data = StringUtil.chnSubstring(data, 0, BizLogNames.BIZ_LOG_MESSAGE_MAX_LENGTH);
			}
			// The checks run in the order appid, czlx, ywdx, ywdxbs, and only the first empty one
			// is reported.
			if (appid == null || appid.equalsIgnoreCase("")) {
				throw new AppException("记录业务日志出错：传入的参数appid为空");
			} else if (czlx == null || czlx.equalsIgnoreCase("")) {
				throw new AppException("记录业务日志出错：传入的参数czlx为空");
			} else if (ywdx == null || ywdx.equalsIgnoreCase("")) {
				throw new AppException("记录业务日志出错：传入的参数ywdx为空");
			} else if (ywdxbs == null || ywdxbs.equalsIgnoreCase("")) {
				throw new AppException("记录业务日志出错：传入的参数ywdxbs为空!");
			}			
			// 第三步：计算耗时(hs)，单位：毫秒
			long timeDiff;
			if (beginTime == null) {
				timeDiff = 0;
			} else {
				// Elapsed milliseconds, so a start of 1000 and an end of 1350 give 350, stored as
				// an int in HS.
				timeDiff = endTime.getTime() - beginTime.getTime();
			}
			// 第四步：构造插入数据语句；
			StringBuffer sb = new StringBuffer();
			Sql sql = new Sql();
			sb.setLength(0);
			// Both branches insert the same columns, and the flag decides only whether ID is bound
			// as a BigDecimal or as a string.
			if (BubanStandard.BUBAN_STANDARD) {
				sb.append(" insert into sep.biz_log_today ");
				sb.append("       (ID,APPID,CZLX,YWDX,YWDXBS,DATA,HS,BZ,JBR,JBSJ,IP)");
				sb.append(" values (?,?,?,?,?,?,?,?,?,?,?) ");
				sql.setSql(sb.toString());	
				sql.setBigDecimal(1, id);		
				sql.setString(2, appid);
				sql.setString(3, czlx);
				sql.setString(4, ywdx);
				sql.setString(5, ywdxbs);
				sql.setString(6, data);
				sql.setInt(7, (int)timeDiff);
				sql.setString(8, bz);
				sql.setString(9, jbr);
				// JBSJ takes the database time, not the application clock used for the elapsed
				// time.
				sql.setDateTime(10, DateUtil.getDBTime());
				sql.setString(11, ip);			
			} else {
				sb.append(" insert into sep.biz_log_today ");
				sb.append("       (ID,APPID,CZLX,YWDX,YWDXBS,DATA,HS,BZ,JBR,JBSJ,IP)");
				sb.append(" values (?,?,?,?,?,?,?,?,?,?,?) ");
				sql.setSql(sb.toString());	
				sql.setString(1, id);		
				sql.setString(2, appid);
				sql.setString(3, czlx);
				sql.setString(4, ywdx);
				sql.setString(5, ywdxbs);
				sql.setString(6, data);
				sql.setInt(7, (int)timeDiff);
				sql.setString(8, bz);
				sql.setString(9, jbr);
				sql.setDateTime(10, DateUtil.getDBTime());
				sql.setString(11, ip);					
			}
			int i = sql.executeUpdate();
			sb = null;
			sql = null;
			// Any update count other than exactly one is raised as an AppException.
			if (i != 1){throw new AppException("记录业务日志时，插入数据库时出错!");}
		} 
	}
}
