/*
 * Scheduled work that finds pending background tasks in bpzone.btlist and runs them on a fixed
 * pool of 20 threads, one DealBTThread per poid plus workers for tasks without a poid. A static
 * map of Futures lasts across runs. It stops a second worker from being started for a poid that
 * still has one, and it is cleared of finished workers at the end of each run. A failed worker
 * makes execute throw AppException.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 查找待处理的后台任务，并提交到线程池中执行
 */
public class DealBTThreadManager extends PWO {

	/**
	 * The key is the poid, or the current time in milliseconds for a task without a poid. An entry
	 * stays until a later run finds its Future done.
	 */
	private static HashMap<String, Future<String>> threadHandler = new HashMap<String, Future<String>>();
	/**
	 * The pool is shared by every run of this work, so at most 20 workers execute at once, and any
	 * further submissions queue up.
	 */
	private static ExecutorService exec = Executors.newFixedThreadPool(20);
	@Override
	public PlanedWorkReport execute(String arg0) throws Exception {
		Sql sql = new Sql();
		StringBuffer sb = new StringBuffer();
		// The first branch gives, for each poid, its smallest unterminated btid, provided that
		// task's flag is waiting or executing. The union adds one row holding the smallest waiting
		// or executing btid among tasks without a poid, with no isterminate filter, and -1 if none
		// exists.
		sb.append(" select r.poid,r.btid ");
		sb.append(" from (select a.poid,a.btid ");
		sb.append(" 	  from ( select t.poid, NVL(MIN(T.BTID), -1) btid ");
		sb.append("        		 from bpzone.btlist t ");
		sb.append("       		 where t.isterminate=? ");
		sb.append("              	   and t.poid is not null ");
		sb.append("              	    AND t.bkoappid='" + BusinessNames.APPID + "' ");
		sb.append("       		 group by t.poid   ");
		sb.append("            )a,bpzone.btlist b ");
		sb.append("		  where a.btid=b.btid and (b.btflag=? or b.btflag=?)  ");
		sb.append(" 	union ");
		sb.append("		select '' poid, NVL(MIN(c.BTID), -1) btid ");
		sb.append(" 	from bpzone.btlist c ");
		sb.append("      where  (c.poid is null or c.poid='') and (c.btflag=? or c.btflag=?) ");
		sb.append("              AND c.bkoappid='" + BusinessNames.APPID + "'   ");
		sb.append(" ) r ");
		sb.append(" order by r.btid asc ");
		// The PostgreSQL text also excludes empty-string poids from the first branch and binds the
		// app id twice, so its placeholders run to 7 against 5 in the other branch.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			sb.setLength(0);
			sb.append(" select r.poid,r.btid ");
			sb.append(" from (select a.poid,a.btid ");
			sb.append(" 	  from ( select t.poid, coalesce(min(t.btid), -1) btid ");
			sb.append("        		 from bpzone.btlist t ");
			sb.append("       		 where t.isterminate=? ");
			sb.append("              	   and t.poid is not null and t.poid<>'' ");
			sb.append("              	   and t.bkoappid=? ");
			sb.append("       		 group by t.poid ");
			sb.append("            ) a, bpzone.btlist b ");
			sb.append("		  where a.btid=b.btid and (b.btflag=? or b.btflag=?) ");
			sb.append(" 	union ");
			sb.append("		select '' poid, coalesce(min(c.btid), -1) btid ");
			sb.append(" 	from bpzone.btlist c ");
			sb.append("      where (c.poid is null or c.poid='') and (c.btflag=? or c.btflag=?) ");
			sb.append("              and c.bkoappid=? ");
			sb.append(" ) r ");
			sb.append(" order by r.btid asc ");
			sql.setSql(sb.toString());
			sql.setString(1, BTConstants.BT_ISTERMINATE_NO);
			sql.setString(2, BusinessNames.APPID);
			sql.setString(3, BTConstants.BTFLAG_WAITING);
			sql.setString(4, BTConstants.BTFLAG_DOING);
			sql.setString(5, BTConstants.BTFLAG_WAITING);
			sql.setString(6, BTConstants.BTFLAG_DOING);
			sql.setString(7, BusinessNames.APPID);
		} else {
		sql.setSql(sb.toString());
		sql.setString(1, BTConstants.BT_ISTERMINATE_NO);
		sql.setString(2, BTConstants.BTFLAG_WAITING);
		sql.setString(3, BTConstants.BTFLAG_DOING);
		sql.setString(4, BTConstants.BTFLAG_WAITING);
		sql.setString(5, BTConstants.BTFLAG_DOING);
		}
		//sql查询出来的结果按照BTID的大小排序
		DataStore vdsBT = sql.executeQuery();
		if (vdsBT == null || vdsBT.rowCount() == 0) {
			// The report is the same whether or not anything was found.
			return setReport(0, false);
		}
		
		// Submission stops once the map holds more than 20 entries; because finished entries are
		// removed only after this loop, they still count here.
		for (int i = 0; i < vdsBT.rowCount() && threadHandler.size() <= 20; i++) {
			String poid = vdsBT.getString(i, "poid");
			int minbtid = vdsBT.getInt(i, "btid");
			// Skips the -1 row produced by an empty MIN for tasks without a poid.
			if (minbtid != -1) {
				//exec是创建线程的执行器，submit提交线程执行。

				String key = "";
				Date currentDate = new Date();
				long timestamp = currentDate.getTime();
				if (poid != null && !"".equals(poid)) {
					// 同一poid只保留一个正在处理的线程
					if (!threadHandler.containsKey(poid)) {
						key = poid;
						threadHandler.put(key, exec.submit(new DealBTThread(minbtid, poid)));
					}
				} else {
					key = "" + timestamp;
					threadHandler.put(key, exec.submit(new DealBTThread(minbtid, poid)));
				}
			}
		}
		
		if (!threadHandler.isEmpty()) {
			// Finished keys are collected first and removed after the iteration, so the map is not
			// changed while its key set is being iterated.
			ArrayList<String> removedList = new ArrayList<String>();
			for (String key : threadHandler.keySet()) {
				Future<String> future = threadHandler.get(key);
				// get() rethrows a finished thread's failure as AppException after that thread's
				// key is removed.
				if (future.isDone()) {
					try {

						//返回值是 poid
						String s = future.get();
					} catch (InterruptedException e) {
						threadHandler.remove(key);
						throw new AppException("处理后台任务出错：" + e.getMessage(), e);
					} catch (ExecutionException e) {
						threadHandler.remove(key);
						throw new AppException("处理后台任务出错：" + e.getMessage(), e);
					}
					removedList.add(key);
				}
			}
			for (String key : removedList) {
				threadHandler.remove(key);
			}
		}
		// Every run that does not throw returns setReport(0, false), regardless of how many
		// workers were submitted or finished.
		return setReport(0, false);
	}
}
