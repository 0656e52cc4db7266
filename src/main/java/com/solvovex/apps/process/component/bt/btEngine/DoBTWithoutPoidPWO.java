/*
 * Scheduled work step that runs BTs not tied to any poid for the current application. It selects
 * BTs with a null or empty poid and flag "1" or "0", in btid order. For each one it locks the
 * btlocker row, rechecks the flag and runs the BT through ExecuteBTClass, waiting for it to
 * finish. Unlike the poid runner, a BT that cannot be locked or is no longer pending is skipped,
 * and the loop moves on to the next one.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class DoBTWithoutPoidPWO extends PWO {

  @Override
  public PlanedWorkReport execute(String vPlanedWorkXml) throws Exception {
    
    Sql sql = new Sql();
    StringBuffer sqlBF = new StringBuffer();
    
    // 1 查询需要处理的能独立处理的BT
    sqlBF.append("select a.btid,a.piid from bpzone.btlist a where (a.poid is null or a.poid='') and a.btflag in (?,?) and a.bkoappid = ? order by a.btid ");
    sql.setSql(sqlBF.toString());
    sql.setString(1, "1");
    sql.setString(2, "0");
    sql.setString(3, BusinessNames.APPID);
    DataStore btds = sql.executeQuery();
    if ((btds == null) || (btds.rowCount() == 0)) {
      return setReport(0, false);
    }
    
    // Locks taken in this transaction are released by the commit after each BT.
    Transaction tm = TransactionManager.getTransaction();
    tm.begin();
    
    int totalCount = 0;
    for (int i=0;i<btds.rowCount();i++){
      int btid = btds.getInt(i, "btid");
      String piid = btds.getString(i, "piid");
      // 锁定BT
      if (!lock(btid)) {
        // Another runner holds this BT, or its locker row is missing, so the next BT is tried.
        continue;
      }
      // 验证本BT是否处于待执行或执行中状态
      sqlBF.setLength(0);
      sqlBF.append("select a.btflag from bpzone.btlist a where a. btid = ? ");
      sql.setSql(sqlBF.toString());
      sql.setInt(1, btid);
      // The flag is read again after locking because the initial list was read without any lock
      // and may be stale.
      DataStore btflagds = sql.executeQuery();
      if ((btflagds == null) || (btflagds.rowCount() == 0)) {
        tm.commit();
        continue;
      }
      String btflag = btflagds.getString(0, "btflag");
      if (!btflag.equals(BTConstants.BTFLAG_WAITING) && !btflag.equals(BTConstants.BTFLAG_DOING)) {
        tm.commit();
        continue;
      }
      
      Object threadFlag = new Object();
      ExecuteBTClass execute = new ExecuteBTClass(btid, threadFlag);
      Thread thread = new Thread(execute);
      synchronized (threadFlag) {
        thread.start();
        threadFlag.wait();
      }
      // Counts BTs started, whether they succeeded or failed.
      totalCount++;

      tm.commit();
      if (isIntervalEEXceed()) {
        break;
      }
    }
    return setReport(totalCount, false);
    
  }
  
  /**
   * Same locking rule as the poid runner: true only when the row exists and is free now. A held
   * row gives false either through the caught nowait error or through skip locked returning
   * nothing.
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
