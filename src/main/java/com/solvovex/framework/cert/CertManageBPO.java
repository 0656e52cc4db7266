/*
 * Business operations for the licence certificate of this deployment. importDigitalCert checks an
 * uploaded certificate against the application and district codes from BusinessNames and stores it
 * in sep.digitalcertinfo under the uppercased pair. getActiveCert reads that row back and
 * re-parses it through CertHelper.verifyDigitalCert on every call. getCertIssueInfo and
 * isShowCertWarn compare its validity period with the current date to build display data. All
 * queries share the inherited sql object, with setSql called before each statement.
 */
package com.solvovex.framework.cert;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

public class CertManageBPO extends BPO {
	/**
	 * 导入数字证书
	 * 
	 * @param para
	 * @return null
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject importDigitalCert(DataObject para) throws AppException,BusinessException {
		
		// 数字授权书
		byte[] digitalcertbytes = (byte[]) para.getObject("digitalcertbytes");
		// Only a missing array is rejected here; empty or malformed content fails in the parse
		// below.
		if (digitalcertbytes == null) {
			throw new BusinessException("上传的数字证书内容为空！");
		}

		// 应用编码
		String appid = BusinessNames.APPID;

		// 地市编码
		String dsid = BusinessNames.DBID;

		// 授权字段
		DataObject certInfoObj = new DataObject();
		try {
			// 提取授权证书中的数据内容
			certInfoObj = CertHelper.verifyDigitalCert(digitalcertbytes);
		} catch (Exception e) {
			e.printStackTrace();
			LogHandler.saveException(e);
			throw new BusinessException("证书异常，请上传正确的数字证书!" + e.getMessage());
		}

		// 应用ID/地市的校验
		String sqxtId = certInfoObj.getString("sqxtId");
		// The certificate must name this application as its system and this district as its
		// licensee, compared case-insensitively; otherwise nothing is stored.
		if (!sqxtId.equalsIgnoreCase(appid)) {
			throw new BusinessException("上传的数字证书不是本系统的数字证书，请检查！");
		}
		String sqdxId = certInfoObj.getString("sqdsId");
		if (!sqdxId.equalsIgnoreCase(dsid)) {
			throw new BusinessException("上传的数字证书不是本地市的数字证书，请检查！");
		}

		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		
		// 查询是否已经存在记录
		sqlBF.setLength(0);
		// Keys are compared uppercased on both sides, so a row stored with any letter case
		// matches.
		sqlBF.append("select 1 from sep.digitalcertinfo where upper(apptypeid) = ? and upper(dsid) = ?");
		sql.setSql(sqlBF.toString());
		sql.setString(1, appid.toUpperCase());
		sql.setString(2, dsid.toUpperCase());
		vds = sql.executeQuery();
		// Select-then-write means a re-import replaces the stored blob instead of adding a second
		// row for the same pair.
		if (vds.size() == 0) { // 不存在则insert
			sqlBF.setLength(0);
			sqlBF.append("insert into sep.digitalcertinfo(apptypeid,dsid,digitalcert) values(?,?,?) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, appid.toUpperCase());
			sql.setString(2, dsid.toUpperCase());
			// The raw uploaded bytes are stored, not the parsed fields, so every later read parses
			// them again.
			sql.setBlob(3, digitalcertbytes);
			sql.executeUpdate();
		} else { // 存在则update
			sqlBF.setLength(0);
			sqlBF.append("update sep.digitalcertinfo set digitalcert = ? where upper(apptypeid) = ? and upper(dsid) = ? ");
			sql.setSql(sqlBF.toString());
			sql.setBlob(1, digitalcertbytes);
			sql.setString(2, appid.toUpperCase());
			sql.setString(3, dsid.toUpperCase());
			sql.executeUpdate();
		}
		// No data is returned; success is signalled by the absence of an exception.
		return null;
	}
	
	/**
	 * 获取当前证书情况
	 * @param para
	 * @return
	 * {
	 * 	"certinfo":{
	 *  	"showcertinfo":true,
	 *  	"sqm":"",
	 *  	"sqyxq":"",
	 *  	"showredtip":true,
	 *  	"redtip":""
	 *  }
	 * }
	 * @throws Exception
	 */ 
	public DataObject getCertIssueInfo(DataObject para) throws Exception{
		DataObject result = new DataObject();
		DataStore certinfoDs = new DataStore();
		// Null here covers both a missing row and a stored certificate that no longer parses.
		DataObject certInfoObj = getActiveCert(para);
		if(certInfoObj == null){
			// showcertinfo is true in both branches; only sqm, the period and the tip differ.
			certinfoDs.put(0, "showcertinfo", true);
			certinfoDs.put(0, "sqm", "");
			certinfoDs.put(0, "sqyxq", "");
			certinfoDs.put(0, "showredtip", true);
			certinfoDs.put(0, "redtip", "软件未授权，请及时联系示例科技申请软件授权");
		}else{
			boolean showRedTip = false;
			String tip = "";
			String sqm = certInfoObj.getString("sqm");
			Date sqqsrqDate = certInfoObj.getDate("sqqsrq");
			Date sqzzrqDate = certInfoObj.getDate("sqzzrq");
			
			String sqqsrqStr = DateUtil.FormatDate(sqqsrqDate,"yyyy.MM.dd");
			String sqzzrqStr = DateUtil.FormatDate(sqzzrqDate,"yyyy.MM.dd");
			// The period reads start and end as yyyy.MM.dd joined by a hyphen.
			String sqyxq = sqqsrqStr + "-" + sqzzrqStr; 
			
			Date today = DateUtil.getCurrentDate();
			
			// Both bounds are inclusive: a current date equal to the start or end raises no tip,
			// while dates before the start or after the end each set their own message.
			if(today.before(sqqsrqDate)){
				showRedTip = true;
				tip = "软件使用授权还未开启，请使用包含当前日期的软件授权";
			}else if(today.after(sqzzrqDate)){
				showRedTip = true;
				tip = "软件使用授权已过期，请及时联系示例科技申请新的授权";
			}
			certinfoDs.put(0, "showcertinfo", true);
			certinfoDs.put(0, "sqm", sqm);
			certinfoDs.put(0, "sqyxq", sqyxq);
			certinfoDs.put(0, "showredtip", showRedTip);
			certinfoDs.put(0, "redtip", tip);
		}
		
		// The single-row DataStore is returned under certinfo for the page.
		result.put("certinfo", certinfoDs);
		return result;
	}
	
	
	
	/**
	 * 是否显示警告
	 * @param para
	 * @return
	 * 		boolean showcertwarn
	 * @throws Exception
	 */
	public DataObject isShowCertWarn(DataObject para) throws Exception{
		DataObject result = new DataObject();
		DataObject certInfoObj = getActiveCert(para);
		if(certInfoObj == null){
			// No usable certificate always means a warning.
			result.put("showcertwarn", true);
		}else{
			Date sqqsrqDate = certInfoObj.getDate("sqqsrq");
			Date sqzzrqDate = certInfoObj.getDate("sqzzrq");
			
			Date today = DateUtil.getCurrentDate();
			
			if(today.after(sqzzrqDate)){
				result.put("showcertwarn", true);
			}else if(!today.before(sqqsrqDate) && !today.after(sqzzrqDate)){
				result.put("showcertwarn", false);
			}
		}
		return result;
	}
	
	/**
	 * 获取当前应用证书
	 * @param para
	 * @return 证书内容，无证书或证书无效时为null
	 * @throws Exception
	 */
	private DataObject getActiveCert(DataObject para) throws Exception{
		// 应用编码
		String appid = BusinessNames.APPID; 

		// 地市编码
		String dsid = BusinessNames.DBID;

		DataStore vds = new DataStore();
		StringBuffer sqlBF = new StringBuffer();
		
		// 查询是否已经存在记录
		sqlBF.setLength(0);
		// Reads the blob for the same uppercased key pair that importDigitalCert writes.
		sqlBF.append("select digitalcert from sep.digitalcertinfo where upper(apptypeid) = ? and upper(dsid) = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, appid.toUpperCase());
		sql.setString(2, dsid.toUpperCase());
		vds = sql.executeQuery();
		if (vds.size() == 0) {
			return null;
		} else {
			// Only the first row is read.
			byte[] digitalcert = vds.getBlobAsByteArray(0, "digitalcert");
			
			try {
				// 提取授权证书中的数据内容
				DataObject certinfoObj = CertHelper.verifyDigitalCert(digitalcert);
				return certinfoObj;
			} catch (Exception e) {
				// A certificate that fails to parse is logged and treated as absent, so callers
				// show the unlicensed state instead of failing.
				LogHandler.saveException(e);
				return null;
			}
		}
	}

}
