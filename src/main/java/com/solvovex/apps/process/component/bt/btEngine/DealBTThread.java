/*
 * Runs the background tasks for one poid, or a single task that has no poid, as a Callable handed
 * to the manager's thread pool. With a poid it loops: it finds the smallest unterminated btid for
 * that poid and this application, moves a waiting task to executing in its own transaction, and
 * calls ExecuteClass.executeBKO. It stops when no task remains or when the earliest task is
 * neither waiting nor executing. The thread is registered with ActiveThread and closed on both the
 * normal and the failing path.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.net.InetAddress;
import java.util.concurrent.Callable;

public class DealBTThread implements Callable<String> {
	private int minbtid;
	private String poid;
	/**
	 * One Sql object is reused for every statement in call(), so each setSql must be followed by
	 * fresh parameter bindings.
	 */
	Sql sql = new Sql();

	public DealBTThread(int minBtId, String poid1) {
		this.minbtid = minBtId;
		this.poid = poid1;
	}

	@Override
	public String call() throws Exception {
		String threadLabel = "";
		if (poid != null && !"".equals(poid)) {
			threadLabel = "处理poid为" + poid + "的BT";
		} else {
			threadLabel = "处理poid为空,btid为" + minbtid + "的BT";
		}
		String userName = "Anonymous";
		InetAddress iAddress = InetAddress.getLocalHost();
		String userIP = iAddress.getHostAddress();

		// The label and the local host address identify this worker to ActiveThread; the user is
		// always "Anonymous".
		ActiveThread.openThread(threadLabel, userName, userIP);

		int btid = -1;

		StringBuffer sb = null;
		try {
			ExecuteClass exeClass = new ExecuteClass();

			if (poid != null && !"".equals(poid)) {
				while (true) {
					sb = new StringBuffer();
					if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
						// PostgreSQL binds the app id as a parameter, while the other branch puts
						// it into the SQL text. Both turn an empty MIN into -1.
						sql.setSql(" select coalesce(min(t.btid),-1) btid from bpzone.btlist t where t.poid=? and t.isterminate=? and t.bkoappid=? ");
						sql.setString(1, poid);
						sql.setString(2, BTConstants.BT_ISTERMINATE_NO);
						sql.setString(3, BusinessNames.APPID);
					} else {
					sb.append(" select nvl(min(t.btid),-1) btid ");
					sb.append(" from bpzone.btlist t ");
					sb.append(" where t.poid=? and t.isterminate=?  ");
					sb.append("       AND t.bkoappid='" + BusinessNames.APPID + "' ");
					sql.setSql(sb.toString());
					sql.setString(1, poid);
					sql.setString(2, BTConstants.BT_ISTERMINATE_NO);
					}
					DataStore vdsBtid = sql.executeQuery();

					if (vdsBtid == null || vdsBtid.rowCount() == 0) {
						break;
					}

					btid = vdsBtid.getInt(0, "btid");
					// -1 comes from nvl/coalesce when the poid has no unterminated task left for
					// this application.
					if (btid == -1) {
						break;
					} else {
						sb = new StringBuffer();
						sb.append(" select t.btflag ");
						sb.append(" from bpzone.btlist t ");
						sb.append(" where t.btid=? ");
						sql.setSql(sb.toString());
						sql.setInt(1, btid);
						DataStore vdsBTFlag = sql.executeQuery();
						if (vdsBTFlag == null || vdsBTFlag.rowCount() == 0) {
							// The row disappeared between the two queries, so the loop starts over
							// with a fresh minimum.
							continue;
						}
						String btflag = vdsBTFlag.getString(0, "btflag");
						String vbtflag = btflag;
						// Only a waiting task ("0") is switched to executing ("1") and committed
						// before it runs; a task already marked executing is run again as it is.
						if (BTConstants.BTFLAG_WAITING.equals(btflag)){
							vbtflag = BTConstants.BTFLAG_DOING;
							// 在事务中把执行标记改为执行中
							Transaction tm = TransactionManager.getTransaction();
							tm.begin();
							sb = new StringBuffer();
							if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
								sql.setSql(" update bpzone.btlist set btflag=? where btid=? ");
								sql.setString(1, BTConstants.BTFLAG_DOING);
								sql.setInt(2, btid);
							} else {
							sb.append(" update bpzone.btlist t ");
							sb.append(" set t.btflag=?  ");
							sb.append(" where t.btid=? ");
							sql.setSql(sb.toString());
							sql.setString(1, BTConstants.BTFLAG_DOING);
							sql.setInt(2, btid);
							}
							sql.executeUpdate();
							tm.commitWithoutStart();
						}
						// Any other flag, such as "4" after a failure, stops the loop, so later
						// tasks of the same poid are not run in this pass. Each pass re-reads the
						// minimum, so the loop moves on only if executeBKO changes that row's
						// isterminate or flag.
						if (!BTConstants.BTFLAG_DOING.equals(vbtflag)) {
							// 最早的未完结BT不在执行中，结束处理
							break;
						}
						exeClass.executeBKO(btid);
					}
				}
			} else {
				// A task without a poid is run once by the btid it was submitted with, and its
				// flag is not changed here.
				btid = minbtid;
				exeClass.executeBKO(btid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 别忘记关掉哦
			ActiveThread.closingThread(true);
			throw e;
		}
		ActiveThread.closingThread(true);
		// Returns the poid, which is null or empty for a task without one.
		return poid;
	}
}
