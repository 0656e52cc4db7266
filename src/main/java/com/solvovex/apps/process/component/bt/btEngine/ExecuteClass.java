/*
 * Runs one queued background task from bpzone.btlist. It loads the row for a btid, marks the row
 * as started in a transaction of its own, and invokes the configured class and method. It then
 * writes the final btflag, report text, isterminate and end time back to the same row. The target
 * runs in this JVM when its app id equals the current app id or a fixed support app id; otherwise
 * the call goes to the "<appid>_AFSService" service through LocalServiceClient. Each database
 * write has a PostgreSQL form that binds DateUtil.getDBTime() and another form that uses sysdate.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.WSO;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExecuteClass {
	/**
	 * Transaction used by both the success and failure paths of executeBKO; the catch block relies
	 * on it to roll back and to commit the failure status.
	 */
	Transaction tm;

	/**
	 * Returns without doing anything when no row exists for btid; otherwise errors from the target
	 * are written into the row as a failure status instead of being thrown.
	 */
	public void executeBKO(int btid) throws AppException {

		Sql sql = new Sql();
		StringBuffer sb = new StringBuffer();

		sb.append(" select t.btflag,t.bkoclass,t.bkomethod,t.bkoappid, t.piid, t.eid ");
		sb.append(" from bpzone.btlist t ");
		sb.append(" where t.btid=? ");
		sql.setSql(sb.toString());
		sql.setInt(1, btid);
		DataStore vdsBT = sql.executeQuery();
		if (vdsBT == null || vdsBT.rowCount() == 0) {
			return;
		}
		String bkoclass = vdsBT.getString(0, "bkoclass");
		String bkomethod = vdsBT.getString(0, "bkomethod");
		String bkoappid = vdsBT.getString(0, "bkoappid");
		String piid = vdsBT.getString(0, "piid");
		String eid = vdsBT.getString(0, "eid");

		try {

			PRBean prbean = new PRBean();
			// Compared with bkoappid to choose between in-process and remote invocation.
			String appid_current = BusinessNames.APPID;

			// tid is sent empty, while eid and piid are copied from the task row into the
			// parameters every target receives.
			DataObject paraIn = new DataObject();
			paraIn.put("tid", "");
			paraIn.put("eid", eid);
			paraIn.put("piid", piid);

			tm = TransactionManager.getTransaction();
			// The start mark is committed before the target runs, so btflag "1" and the start time
			// are visible while the target is still working; the where clause requires btflag "0",
			// so a row that is no longer waiting is not updated here.
			tm.begin();
			if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
				sql.setSql("update bpzone.btlist set btflag = ?,starttime = ? where btid = ? and btflag = ? ");
				sql.setString(1, "1");
				sql.setDateTime(2, DateUtil.getDBTime());
				sql.setInt(3, btid);
				sql.setString(4, "0");
			} else {
			sql.setSql("update bpzone.btlist a set a.btflag = ?,starttime = sysdate where a.btid = ? and a.btflag = ? ");
			sql.setString(1, "1");
			sql.setInt(2, btid);
			sql.setString(3, "0");
			}
			sql.executeUpdate();

			tm.commit();

			// Class.forName throws when bkoclass cannot be loaded; that exception, like the one
			// for a class that is neither BKO nor WSO, lands in the catch block and marks the row
			// as failed by exception.
			if (BKO.class.isAssignableFrom(Class.forName(bkoclass))) {

				if (bkoappid.equals(appid_current) || bkoappid.equals("SEFSupportApp")) {
					Class<?> BKOClass = Class.forName(bkoclass);

					BKO mbko = (BKO) BKOClass.newInstance();
					paraIn.put("_user", new CurrentUser());
					prbean = mbko.doMethod(bkomethod, paraIn);

				} else {
					// Remote results come back as a DataObject: jzbz becomes the work flag,
					// defaulting to "0", and result becomes the report text, defaulting to empty.
					String serviceName = bkoappid + "_" + "AFSService";
					DataObject invokeResult = new DataObject();
					paraIn.put("bkoFullName", bkoclass);
					paraIn.put("bkoMethodName", bkomethod);
					invokeResult = LocalServiceClient.invokeService(serviceName, "ws_bookkeeping", paraIn);
					String jzbz = invokeResult.getString("jzbz", "0");
					String reportText = invokeResult.getString("result", "");
					prbean.setWorkFlag(jzbz);
					prbean.setReportText(reportText);
				}

			} else if (WSO.class.isAssignableFrom(Class.forName(bkoclass))) {
				// Same routing as the BKO branch, but local WSO targets are called through
				// doSTMMethod with the user passed separately, and remote ones through the doSTM
				// operation.
				if (bkoappid.equals(appid_current) || bkoappid.equals("SEFSupportApp")) {
					Class<?> WSOClass = Class.forName(bkoclass);
					WSO mwso = (WSO) WSOClass.newInstance();
					paraIn.put("_user", new CurrentUser());
					prbean = mwso.doSTMMethod(bkomethod, paraIn, new CurrentUser());
				} else {
					String serviceName = bkoappid + "_" + "AFSService";
					DataObject invokeResult = new DataObject();
					paraIn.put("bkoFullName", bkoclass);
					paraIn.put("bkoMethodName", bkomethod);
					invokeResult = LocalServiceClient.invokeService(serviceName, "doSTM", paraIn);
					String jzbz = invokeResult.getString("jzbz", "0");
					String reportText = invokeResult.getString("result", "");
					prbean.setWorkFlag(jzbz);
					prbean.setReportText(reportText);
				}

			} else {
				throw new AppException("要执行的BT不合法：不是BKO或者WSO。");
			}

			String workflag = prbean.getWorkFlag();
			String btreporttext = prbean.getReportText();
			// Reports longer than 1000 characters are cut to their first 700; for example, a
			// 1200-character report is stored as 700 characters, while one of exactly 1000 is kept
			// whole.
			if (btreporttext.length() > 1000) {
				btreporttext = btreporttext.substring(0, 700);
			}
			// A null work flag counts the same as NOTHINGDONE: the transaction is rolled back, the
			// row gets the NOTHINGDONE failure flag with isterminate '0', and the status update is
			// committed through commitWithoutStart.
			if (workflag == null || PRBean.NOTHINGDONE.equals(workflag)) {
				tm.rollback();
				String btflag = BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE;

				if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
					sql.setSql(" update bpzone.btlist set btflag=?, btreporttext=?, isterminate=?, endtime=? where btid=? ");
					sql.setString(1, btflag);
					sql.setString(2, btreporttext);
					sql.setString(3, "0");
					sql.setDateTime(4, DateUtil.getDBTime());
					sql.setInt(5, btid);
					sql.executeUpdate();
				} else {
				sb.setLength(0);
				sb.append(" update bpzone.btlist t ");
				sb.append(" set t.btflag=?, ");
				sb.append("     t.btreporttext=?, ");
				sb.append("     t.isterminate='0', ");
				sb.append("     t.endtime=sysdate ");
				sb.append(" where t.btid=? ");
				sql.setSql(sb.toString());
				sql.setString(1, btflag);
				sql.setString(2, btreporttext);
				sql.setInt(3, btid);
				sql.executeUpdate();
				}
				tm.commitWithoutStart();
			} else {
				// Any other work flag counts as success, and the row gets the ALLDONE flag with
				// isterminate '1'.
				String btflag = BTConstants.BTFLAG_ALLDONE;

				if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
					sql.setSql(" update bpzone.btlist set btflag=?, btreporttext=?, isterminate=?, endtime=? where btid=? ");
					sql.setString(1, btflag);
					sql.setString(2, btreporttext);
					sql.setString(3, "1");
					sql.setDateTime(4, DateUtil.getDBTime());
					sql.setInt(5, btid);
					sql.executeUpdate();
				} else {
				sb.setLength(0);
				sb.append(" update bpzone.btlist t ");
				sb.append(" set t.btflag=?, ");
				sb.append("     t.btreporttext=?, ");
				sb.append("     t.isterminate='1', ");
				sb.append("     t.endtime=sysdate ");
				sb.append(" where t.btid=? ");
				sql.setSql(sb.toString());
				sql.setString(1, btflag);
				sql.setString(2, btreporttext);
				sql.setInt(3, btid);
				sql.executeUpdate();
				}
				tm.commitWithoutStart();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// If no transaction had been obtained yet, one is begun so that the rollback below and
			// the later commitWithoutStart have a transaction to act on.
			if (tm == null) {
				tm = TransactionManager.getTransaction();
				tm.begin();
			}
			tm.rollback();
			String btflag = BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION;

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// When the exception wraps a cause, the cause's stack trace is stored instead of the
			// wrapper's, trimmed by the same 1000/700 rule.
			Throwable e1 = e.getCause();
			if (e1 == null) {
				e.printStackTrace(pw);
			} else {
				e1.printStackTrace(pw);
			}
			String btreporttext = sw.toString();
			if (btreporttext.length() > 1000) {
				btreporttext = btreporttext.substring(0, 700);
			}

			// A failure by exception leaves isterminate '0', as the NOTHINGDONE path does.
			if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
				sql.setSql(" update bpzone.btlist set btflag=?, btreporttext=?, isterminate=?, endtime=? where btid=? ");
				sql.setString(1, btflag);
				sql.setString(2, btreporttext);
				sql.setString(3, "0");
				sql.setDateTime(4, DateUtil.getDBTime());
				sql.setInt(5, btid);
				sql.executeUpdate();
			} else {
			sb.setLength(0);
			sb.append(" update bpzone.btlist t ");
			sb.append(" set t.btflag=?, ");
			sb.append("     t.btreporttext=?, ");
			sb.append("     t.isterminate='0', ");
			sb.append("     t.endtime=sysdate ");
			sb.append(" where t.btid=? ");
			sql.setSql(sb.toString());
			sql.setString(1, btflag);
			sql.setString(2, btreporttext);
			sql.setInt(3, btid);
			sql.executeUpdate();
			}
			tm.commitWithoutStart();
		}
	}

}
