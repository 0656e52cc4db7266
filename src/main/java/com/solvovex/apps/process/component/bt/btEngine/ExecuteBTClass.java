/*
 * Executes a single BT on its own thread and records the outcome in btlist. run reads the BT's
 * class, method, application and execution ids, then moves its flag from "0" to "1" with a start
 * time and rechecks the flag. It then calls the named BKO or WSO method, either in this process or
 * through a remote service. The result decides the final btflag, report text, isterminate and end
 * time. After that, callWatchDogAboutBT may trigger a waiting receive task under the BT's
 * execution. On every path the finally block notifies threadFlag, which releases the runner
 * blocked in wait.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.apps.process.component.receivetask.ReceiveTaskExecutor;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.WSO;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExecuteBTClass implements Runnable {

  private int btid;
  /**
   * Monitor shared with the thread that started this one; it is notified when run ends, on every
   * path.
   */
  private Object threadFlag;
  /**
   * Kept in a field so the inner catch can tell whether a transaction was already obtained.
   */
  Transaction tm;

  public ExecuteBTClass(int vbtid, Object threadFlag) {
    this.threadFlag = threadFlag;
    this.btid = vbtid;
  }
  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void run() {
    try {
      Sql sql = new Sql();
      StringBuffer sb = new StringBuffer();

      sb.setLength(0);
      sb.append(" select t.btflag,t.bkoclass,t.bkomethod,t.bkoappid, t.piid, t.eid ");
      sb.append(" from bpzone.btlist t ");
      sb.append(" where t.btid=? ");
      sql.setSql(sb.toString());
      sql.setInt(1, this.btid);
      DataStore vdsBT = sql.executeQuery();
      if ((vdsBT == null) || (vdsBT.rowCount() == 0)) {
        // Returning here still reaches the finally block, so the waiting runner is released even
        // when the BT row is gone.
        return;
      }
      String bkoclass = vdsBT.getString(0, "bkoclass");
      String bkomethod = vdsBT.getString(0, "bkomethod");
      String bkoappid = vdsBT.getString(0, "bkoappid");
      String piid = vdsBT.getString(0, "piid");
      String eid = vdsBT.getString(0, "eid");
      try {
        // 执行BT
        PRBean prbean = new PRBean();
        String appid_current = BusinessNames.APPID;
        DataObject paraIn = new DataObject();
        paraIn.put("tid", "");
        paraIn.put("eid", eid);
        paraIn.put("piid", piid);

        tm = TransactionManager.getTransaction();
        tm.begin();
        // The update only applies while the flag is "0", so a BT already at "1" keeps its original
        // start time. It is committed at once, so the new flag and start time are stored before
        // the business method runs.
        sql.setSql("update bpzone.btlist  set btflag = ?,starttime = ? where btid = ? and btflag = ? ");
        sql.setString(1, "1");
        sql.setDateTime(2, DateUtil.getDBTime());
        sql.setInt(3, btid);
        sql.setString(4, "0");
        sql.executeUpdate();
        tm.commit();
        // 检查btflag
        sql.setSql("select btflag from bpzone.btlist where btid = ? ");
        sql.setInt(1, this.btid);
        DataStore btflagds = sql.executeQuery();
        if ((btflagds == null) || (btflagds.rowCount() == 0)) {
          tm.commitWithoutStart();
          return;
        }
        // 如果btflag不为1则取消本次执行
        String currentBtflag = btflagds.getString(0, "btflag");
        // Proceeds only when the flag now reads as in progress. A BT moved to another state
        // between listing and here is left untouched.
        if (!currentBtflag.equals(BTConstants.BTFLAG_DOING)) {
          tm.commitWithoutStart();
          return;
        }
          // The class named in bkoclass must load and be a BKO or WSO. Otherwise, Class.forName's
          // exception or the AppException below sends control to the failure branch.
          if (BKO.class.isAssignableFrom(Class.forName(bkoclass))) {
            // BKOs of this application or of SEFSupportApp are instantiated and invoked directly,
            // with the current user added to the input. Any other application is reached through
            // its service, named appid plus _AFSService.
            if ((bkoappid.equals(appid_current))
                || (bkoappid.equals("SEFSupportApp"))) {
              Class bkoClass = Class.forName(bkoclass);
              BKO mbko = (BKO) bkoClass.newInstance();
              paraIn.put("_user", new CurrentUser());
              prbean = mbko.doMethod(bkomethod, paraIn);
            } else {
              String serviceName = bkoappid + "_AFSService";
              DataObject invokeResult = new DataObject();
              paraIn.put("bkoFullName", bkoclass);
              paraIn.put("bkoMethodName", bkomethod);
              invokeResult = LocalServiceClient.invokeService(serviceName,
                  "ws_bookkeeping", paraIn);

              // A missing jzbz is treated as "0", and a missing result as empty text.
              String jzbz = invokeResult.getString("jzbz", "0"); // 记账标志
              String reportText = invokeResult.getString("result", ""); // 记账结果
              prbean.setWorkFlag(jzbz);
              prbean.setReportText(reportText);
            }
          } else if (WSO.class.isAssignableFrom(Class.forName(bkoclass))) {
            if ((bkoappid.equals(appid_current))
                || (bkoappid.equals("SEFSupportApp"))) {
              Class wsoClass = Class.forName(bkoclass);
              WSO mwso = (WSO) wsoClass.newInstance();
              paraIn.put("_user", new CurrentUser());
              prbean = mwso.doSTMMethod(bkomethod, paraIn, new CurrentUser());
            } else {
              String serviceName = bkoappid + "_AFSService";
              DataObject invokeResult = new DataObject();
              paraIn.put("bkoFullName", bkoclass);
              paraIn.put("bkoMethodName", bkomethod);
              // Same remote call as the BKO case, but with the doSTM operation.
              invokeResult = LocalServiceClient.invokeService(serviceName,
                  "doSTM", paraIn);
              String jzbz = invokeResult.getString("jzbz", "0"); // 记账标志
              String reportText = invokeResult.getString("result", ""); // 记账结果
              prbean.setWorkFlag(jzbz);
              prbean.setReportText(reportText);
            }
          } else {
            throw new AppException("要执行的BT不合法：不是BKO获取WSO。");
          }

        String workflag = prbean.getWorkFlag();
        String btreporttext = prbean.getReportText();
        // Long reports are cut to 700 characters: a 1200-character text becomes 700, while one of
        // exactly 1000 is kept whole.
        if (btreporttext.length() > 1000) {
          btreporttext = btreporttext.substring(0, 700);
        }

        // Any work flag other than null or NOTHINGDONE counts as done. The BT is marked fully done
        // with isterminate '1', which drops it from the poid runner's isterminate = '0' queries.
        if ((workflag != null) && (!PRBean.NOTHINGDONE.equals(workflag))) {
          // 执行成功
          String btflag = BTConstants.BTFLAG_ALLDONE; // 2:执行成功

          sb.setLength(0);
          sb.append(" update bpzone.btlist  ");
          sb.append(" set btflag=?, ");
          sb.append("     btreporttext=?, ");
          sb.append("     isterminate='1', ");
          sb.append("     endtime=? ");
          sb.append(" where btid=? ");
          sql.setSql(sb.toString());
          sql.setString(1, btflag);
          sql.setString(2, btreporttext);
          sql.setDateTime(3, DateUtil.getDBTime());
          sql.setInt(4, this.btid);
          sql.executeUpdate();
          tm.commitWithoutStart();
          callWatchDogAboutBT(eid); //通知看门狗：bt业务执行成功---------------------------------(1)
          return;
        }

        // 执行成功但未记账,撤销事务，BT执行完成
        String btflag = BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE; // 3:执行成功，但未记账
        // The rollback comes before the flag update, so the update itself is not undone.
        // isterminate stays '0' for this outcome.
        tm.rollback();

        /**
         * !!!!!!!!!!!!!!!!!!!
         * Caution！！！！！！
         * 下面的记录更新btlist表逻辑与catch语句块中的更新逻辑相同，
         * 当该处逻辑变化时，应当考虑到catch块中的更新逻辑是否也要跟随变化
         */
        sb.setLength(0);
        sb.append(" update bpzone.btlist ");
        sb.append(" set btflag=?, ");
        sb.append("     btreporttext=?, ");
        sb.append("     isterminate='0', ");
        sb.append("     endtime=? ");
        sb.append(" where btid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, btflag);
        sql.setString(2, btreporttext);
        sql.setDateTime(3, DateUtil.getDBTime());
        sql.setInt(4, this.btid);
        sql.executeUpdate();
        tm.commitWithoutStart();
        callWatchDogAboutBT(eid); //通知看门狗：bt业务执行成功--------------------------------------(2)
        return;
      } catch (Exception e) {
        // If the failure came before a transaction was obtained, one is begun so the rollback and
        // the failure update below have a transaction to act on.
        if (tm == null) {
          tm = TransactionManager.getTransaction();
          tm.begin();
        }
        tm.rollback();
        String btflag = BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION; // 4：执行错误
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The wrapped cause's stack trace is recorded when there is one, otherwise the exception's
        // own.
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
        
        //**** 炸裂部分 处理数据从BT业务方法执行异常点开始，直到本条BT处理结束 ****//

       /*
        * 更新逻辑与上面部分相同，此处单独拿出来避免tm.rollback()将更新回滚掉。
        * ！！！！！！！！！注意！！！！！！！！！
        * !!!!!!!!!!!!Caution！！！！！！！！！：
        * 当上面报错处的逻辑代码有变动时，应当考虑
        * 此处更新逻辑是否也要有所变化。
        */
        sb.setLength(0);
        sb.append(" update bpzone.btlist ");
        sb.append(" set btflag=?, ");
        sb.append("     btreporttext=?, ");
        sb.append("     isterminate='0', ");
        sb.append("     endtime=? ");
        sb.append(" where btid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, btflag);
        sql.setString(2, btreporttext);
        sql.setDateTime(3, DateUtil.getDBTime());
        sql.setInt(4, this.btid);
        sql.executeUpdate();
        tm.commitWithoutStart();
        //**** 炸裂部分 处理数据从BT业务方法执行异常点开始，直到本条BT处理结束 ****//
        
        callWatchDogAboutBT(eid); //通知看门狗：bt业务执行失败---------------------------------------------------------(3)
      }
    } catch (Exception e2) {
      // Failures while reading the BT or recording the outcome end up here and are only printed.
      // The btlist row keeps whatever flag was last committed.
      e2.printStackTrace();

    }finally {
      // Runs on every exit path, including early returns, so the runner waiting on threadFlag
      // wakes.
      synchronized (threadFlag) {
        threadFlag.notify();
      }
    }
  }

  /**
   * Looks for a receive task waiting below the given execution and, if task_point configures it,
   * lets ReceiveTaskExecutor process it. Each lookup that finds nothing ends the method quietly,
   * and exceptions propagate to run's handlers.
   */
  private void callWatchDogAboutBT(String parrentEidOfWatchDog) throws Exception {
    Sql sql = new Sql();
    StringBuffer sqlBF = new StringBuffer();
    sqlBF.setLength(0);
    // Matches rows whose ancestor path holds the eid as a segment followed by at least one more
    // segment. With eid 100, ".100.200." matches but ".200.100." does not. The highest matching
    // eid is taken.
    sqlBF.append("select eid from bpzone.ei_addition where ancestoreid like '%.'||?||'.%.' order by eid desc ");
    sql.setSql(sqlBF.toString());
    sql.setString(1, parrentEidOfWatchDog);
    DataStore tmpds = sql.executeQuery();
    if ((tmpds == null)||(tmpds.rowCount()==0)) {
      // 没有下级执行实例，不处理
      return;
    }
    String eid = tmpds.getString(0, "eid");
    sqlBF.setLength(0);
    sqlBF.append(" select a.act_id_   ");
    sqlBF.append(" from "+ ProcessConstants.ACTIVITI_DB_NAME +".act_ru_execution a ");
    sqlBF.append(" where a.id_=? ");
    sql.setSql(sqlBF.toString());
    sql.setString(1, eid);
    // A row in the Activiti runtime execution table means that descendant execution is still
    // running at an activity.
    tmpds = sql.executeQuery();
    // 不是接收任务，不处理。
    if ((tmpds == null)||(tmpds.rowCount()==0)) {
      return;
    }
    sqlBF.setLength(0);
    // 是接收任务，在点对点定义表里找到该接收任务，调用接收任务点去接收报文
    sqlBF.append(" select b.pdaid,b.tpid,b.tdid   ");
    sqlBF.append(" from  bpzone.task_point b ");
    sqlBF.append(" where b.task_def_key_=? ");
    sql.setSql(sqlBF.toString());
    // Only activities configured in task_point are passed on to the receive task executor.
    sql.setString(1, tmpds.getString(0, "act_id_"));
    tmpds = sql.executeQuery();
    if ((tmpds == null)||(tmpds.rowCount()==0)) {
      // 业务配置中点对点没有配置当前节点，则不作处理
      return;
    }
    ReceiveTaskExecutor re = new ReceiveTaskExecutor();
    re.executeReceivetask(eid);
  }
}
