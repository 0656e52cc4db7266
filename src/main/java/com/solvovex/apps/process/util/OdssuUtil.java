/*
 * Finds the organization an org number belongs to, for use as a database user suffix. It does this
 * by joining odssu.ir_org_closure to odssu.orginfor on the ancestor org number. The static
 * getDBUserSuffix delegates to a lazily created shared instance. That instance first looks for an
 * ancestor of type HSDOMAIN_DSRSXT, tries HSDOMAIN_SRSXT only when the first query gives no rows,
 * and throws AppException on empty input or when neither query matches.
 */
package com.solvovex.apps.process.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class OdssuUtil {

	private static OdssuUtil odsutil = null;
	
	/**
	 * Builds the instance on the first call and hands back that same instance on later calls.
	 */
	public static OdssuUtil getOdssuUtil(){
		if (odsutil == null) {
			odsutil = new OdssuUtil();
		}
		return odsutil;
	}
	
	// 获得机构所属的人社系统
	public static String  getDBUserSuffix(String orgno) throws AppException{
		return getOdssuUtil().getDBUserSuffixInternal(orgno);
	}

	// 获得机构所属的人社系统
	private String getDBUserSuffixInternal(String orgno)	throws AppException {
		// A null or empty orgno fails here, before any query runs.
		if (orgno == null || orgno.equals("")) {
			throw new AppException("调用OdssuUtil.getLocal出错，传入的orgno为空！");
		}
		//定义变量，查询结果，数据库名后缀
		String DBUserSuffix = "";
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		//先查机构所属的HSDOMAIN_DSRSXT机构，查不到再查HSDOMAIN_SRSXT机构
		sqlBF.setLength(0);
		sqlBF.append("select b.orgno ");
		sqlBF.append("  from odssu.ir_org_closure a, odssu.orginfor b ");
		sqlBF.append(" where a.belongorgno = b.orgno ");
		sqlBF.append("   and b.orgtype = 'HSDOMAIN_DSRSXT' ");
		sqlBF.append("   and a.orgno = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, orgno);
		DataStore dsvds = sql.executeQuery();
		// A null result and a zero-row result are both treated as a miss. The same Sql object is
		// then reused with new text and the parameter bound again.
		if (dsvds == null || dsvds.rowCount() <= 0) {
			sqlBF.setLength(0);
			sqlBF.append("select b.orgno ");
			sqlBF.append("  from odssu.ir_org_closure a, odssu.orginfor b ");
			sqlBF.append(" where a.belongorgno = b.orgno ");
			sqlBF.append("   and b.orgtype = 'HSDOMAIN_SRSXT' ");
			sqlBF.append("   and a.orgno = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, orgno);
			DataStore svds = sql.executeQuery();
			if (svds == null || svds.rowCount() <= 0) {
				throw new AppException("调用OdssuUtil.getLocal出错，查询不到机构【" + orgno + "】的所属人社系统!");
			} else {
				// When several ancestors match, the orgno of the first returned row is used.
				DBUserSuffix = svds.getString(0, "orgno");
			}
		} else {
			DBUserSuffix = dsvds.getString(0, "orgno");
		}

		return DBUserSuffix;
	}
}
