/*
 * Runs one BT, identified by the id passed in, on whatever thread executes this Runnable. It opens
 * a transaction and claims the BT's btlocker row. It then confirms from btlist that the BT is
 * still waiting or in progress, hands it to ExecuteBTClass on a fresh thread and blocks until that
 * thread signals completion. The final commit releases the lock. A BT that cannot be locked, has
 * no btlist row or has any other flag is skipped without output.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class DealSingleBTThread implements Runnable {

  private int btid;
  /**
   * Held in a field so the catch and finally blocks can roll back or commit the transaction opened
   * in run.
   */
  Transaction tm = null;

  public DealSingleBTThread(int btid) {
    this.btid = btid;
  }

  @Override
  public void run() {
    try {
      StringBuffer sqlBF = new StringBuffer();
      Sql sql = new Sql();
      tm = TransactionManager.getTransaction();
      tm.begin();
      // The locker row stays locked until this transaction ends, so no other runner can start the
      // same BT while it executes.
      if (!lock(this.btid)) {
        tm.commitWithoutStart();
        return;
      }
      sqlBF.setLength(0);
      sqlBF.append("select a.btflag from bpzone.btlist a where a. btid = ? ");
      sql.setSql(sqlBF.toString());
      sql.setInt(1, this.btid);
      DataStore btflagds = sql.executeQuery();
      if (btflagds == null || btflagds.rowCount() == 0) {
        tm.commitWithoutStart();
        return;
      }
      String btflag = btflagds.getString(0, "btflag");
      if (!btflag.equals(BTConstants.BTFLAG_WAITING) && !btflag.equals(BTConstants.BTFLAG_DOING)) {
        tm.commitWithoutStart();
        return;
      }
      Object threadFlag = new Object();
      ExecuteBTClass execute = new ExecuteBTClass(this.btid, threadFlag);
      Thread thread = new Thread(execute);
      // Blocks until ExecuteBTClass calls notify in its finally block. The thread is started
      // while holding the monitor so its notify cannot happen before this wait begins.
      synchronized (threadFlag) {
        thread.start();
        threadFlag.wait();
      }
      tm.commitWithoutStart();
    } catch (Exception e) {
      e.printStackTrace();
      if (tm != null) {
        try {
          tm.rollbackWithoutStart();
        } catch (AppException e1) {
          e1.printStackTrace();
        }
      }
    } finally {
      // Runs on every exit, including the early returns and after a rollback.
      if (tm != null) {
        try {
          tm.commitWithoutStart();
        } catch (AppException e1) {
          e1.printStackTrace();
        }
      }
    }

  }

  /**
   * Returns true only when the btlocker row for btid exists and could be locked at once. A missing
   * row gives false, and so does the error nowait raises when another session holds the row.
   */
  private boolean lock(int btid) {

    Sql sql = new Sql();
    try {
      sql.setSql(" select * from bpzone.btlocker where btid = ? for update nowait ");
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
