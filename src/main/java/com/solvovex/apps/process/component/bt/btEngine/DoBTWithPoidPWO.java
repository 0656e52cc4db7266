/*
 * Scheduled work step that runs pending BTs, grouped by poid, for the current application. execute
 * first lists the distinct poids that still have non-terminated BTs. doBTAboutPoid then walks each
 * poid's BTs in btid order, locking, checking and running them one at a time through
 * ExecuteBTClass. Within one poid the walk stops at the first BT that cannot be locked, is not
 * waiting or in progress, or does not end fully done. So a later BT of that poid never runs ahead
 * of an earlier one. The report carries the number of BTs started.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.pwe.core.WorkException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class DoBTWithPoidPWO extends PWO {

  @Override
  public PlanedWorkReport execute(String vPlanedWorkXml) throws Exception {

    Sql sql = new Sql();
    StringBuffer sqlBF = new StringBuffer();

    // 查询有待处理BT的poid
    sqlBF.setLength(0);
    // Only Oracle and PostgreSQL are handled. The PostgreSQL form also drops empty-string poids,
    // and any other database type raises an AppException before any query runs.
    if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
      sqlBF.append("select distinct a.poid ");
      sqlBF.append("  from bpzone.btlist a ");
      sqlBF.append(" where a.poid is not null ");
      sqlBF.append("   and a.isterminate = '0' ");
      sqlBF.append("   and a.bkoappid = ? ");
    } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
      sqlBF.append("select distinct a.poid ");
      sqlBF.append("  from bpzone.btlist a ");
      sqlBF.append(" where a.poid is not null ");
      sqlBF.append("   and a.poid <> '' ");
      sqlBF.append("   and a.isterminate = '0' ");
      sqlBF.append("   and a.bkoappid = ? ");
    } else {
      throw new AppException("支持的数据库类型有："
          + "oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType()
          + "】，不支持。");
    }
    sql.setSql(sqlBF.toString());
    sql.setString(1, BusinessNames.APPID);
    DataStore poidds = sql.executeQuery();
    if ((poidds != null) && (poidds.rowCount() != 0)) {
      int totalCount = 0;
      for (int i = 0; i < poidds.rowCount(); i++) {
        String poid = poidds.getString(i, "poid");
        totalCount += doBTAboutPoid(poid);
        // Checked after each poid, so a long run can end early while the count gathered so far is
        // still reported.
        if (isIntervalEEXceed()) {
          break;
        }
      }
      return setReport(totalCount, false);
    }
    return setReport(0, false);
  }

  private int doBTAboutPoid(String poid) throws AppException,
      InterruptedException, WorkException {

    Sql sql = new Sql();
    StringBuffer sqlBF = new StringBuffer();

    sqlBF.setLength(0);
    sqlBF.append("select a.btid,a.piid ");
    sqlBF.append("  from bpzone.btlist a ");
    sqlBF.append(" where a.poid = ? ");
    sqlBF.append("   and a.isterminate = '0' ");
    sqlBF.append(" order by a.btid ");
    sql.setSql(sqlBF.toString());
    sql.setString(1, poid);
    DataStore btds = sql.executeQuery();
    if ((btds == null) || (btds.rowCount() == 0)) {
      return 0;
    }

    // One transaction object serves all BTs of this poid. The commit after each BT releases that
    // BT's locker row before the next one is locked.
    Transaction tm = TransactionManager.getTransaction();
    tm.begin();

    int totalCount = 0;
    for (int i = 0; i < btds.rowCount(); i++) {
      String piid = btds.getString(i, "piid");
      int btid = btds.getInt(i, "btid");
      // 锁定BT
      if (!lock(btid)) {
        // Breaking rather than continuing keeps the poid's BTs in btid order. If BT 5 is held by
        // another runner, BT 6 and later wait for a later pass.
        break;
      }
      // 验证本BT是否处于待执行或执行中状态
      sqlBF.setLength(0);
      sqlBF.append("select a.btflag from bpzone.btlist a where a. btid = ? ");
      sql.setSql(sqlBF.toString());
      sql.setInt(1, btid);
      DataStore btflagdsBeforeDo = sql.executeQuery();
      if ((btflagdsBeforeDo == null) || (btflagdsBeforeDo.rowCount() == 0)) {
        tm.commit();
        break;
      }
      String btflag = btflagdsBeforeDo.getString(0, "btflag");
      if (!btflag.equals(BTConstants.BTFLAG_WAITING) && !btflag.equals(BTConstants.BTFLAG_DOING)) {
        tm.commit();
        break;
      }

      Object threadFlag = new Object();
      ExecuteBTClass execute = new ExecuteBTClass(btid, threadFlag);
      Thread thread = new Thread(execute);
      // The BT runs on its own thread, but this one waits on threadFlag until ExecuteBTClass
      // notifies. So only one BT of the poid executes at a time, and the locker row stays held
      // throughout.
      synchronized (threadFlag) {
        thread.start();
        threadFlag.wait();
      }
      // Counted once started, whatever its outcome.
      totalCount++;

      tm.commit();
      // 刚刚执行完一条，再次循环前，验证当前BT已执行成功，否则退出循环
      sqlBF.setLength(0);
      sqlBF.append("select a.btflag from bpzone.btlist a where a. btid = ? ");
      sql.setSql(sqlBF.toString());
      sql.setInt(1, btid);
      DataStore btflagdsAfterDo = sql.executeQuery();
      if ((btflagdsAfterDo == null) || (btflagdsAfterDo.rowCount() == 0)) {
        break; 
      }
      String btflagAfterDo = btflagdsAfterDo.getString(0, "btflag");
      // A BT that ended in any state other than fully done halts the poid, for example one whose
      // business method failed, so its successors are not run on top of it.
      if (!btflagAfterDo.equals(BTConstants.BTFLAG_ALLDONE)) {
        break;
      }

      if (isIntervalEEXceed()) {
        break;
      }
    }
    return totalCount;
  }

  /**
   * Returns true only if the locker row exists and was locked now. Under Oracle, nowait raises an
   * error when the row is held, and that error is caught and turned into false. Under PostgreSQL,
   * skip locked makes a held row yield no rows, which also gives false.
   */
  private boolean lock(int btid) {

    Sql sql = new Sql();
    try {
      sql.setSql(" select * from bpzone.btlocker where btid = ? for update nowait ");
      if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
        // a failed statement would abort the PostgreSQL transaction: a held row gives no row instead
        sql.setSql(" select * from bpzone.btlocker where btid = ? for update skip locked ");
      }
      sql.setInt(1, btid);
      DataStore result = sql.executeQuery();
      if (result == null || result.rowCount() == 0) {
        return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
