/*
 * Keeps per-node execution records in bpzone.pi_dp_list across a task's life. On task creation a
 * row is opened with a NULL endtime, and on completion the owner's userid is written into it. The
 * first claim stores its time and user, and the end of the process closes any rows still open. A
 * row counts as open while its endtime is NULL, and every method finds its row by eid and dptdid
 * (or by piid). Each call overwrites the one shared Sql object, so calls on one instance must not
 * overlap.
 */
package com.solvovex.apps.process.component.dplog;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class RecordDPLog {
	/**
	 * Every method resets this statement with setSql and rebinds all parameters before executing,
	 * so nothing from an earlier call carries over.
	 */
	private Sql sql=new Sql();
	
	/**
	 * 创建任务时，记录DP执行日志。
	 * @param tid 插入pi_dp_list.did
	 * @param eid
	 * @param piid
	 * @param dptdid 决定是哪个DP的名称
	 * @param pdid
	 * @param atoFullName 尚未使用
	 * @param bljgid 创建pi_dp_list时，使用该字段插入pi_dp_list.bljgid。
	 * @throws AppException
	 */
	public void listenerWhenTaskCreated(String tid,String eid,String piid,String dptdid,String pdid,String atoFullName,String bljgid) throws AppException
	{
		// Only these five ids are validated. bljgid is bound into the insert exactly as given,
		// even if null or empty.
		if(tid==null||"".equals(tid))
		{
			throw new AppException("创建任务记录DP执行日志时出错：tid不能为空。");
		}
		if(eid==null||"".equals(eid))
		{
			throw new AppException("创建任务记录DP执行日志时出错：eid不能为空。");
		}
		if(piid==null||"".equals(piid))
		{
			throw new AppException("创建任务记录DP执行日志时出错：piid不能为空。");
		}
		if(dptdid==null||"".equals(dptdid))
		{
			throw new AppException("创建任务记录DP执行日志时出错：dptdid不能为空。");
		}
		if(pdid==null||"".equals(pdid))
		{
			throw new AppException("创建任务记录DP执行日志时出错：pdid不能为空。");
		}
		//1.以该任务的eid、dptdid判断：若本节点已有未结束的DP记录，则直接返回（不插入pi_dp_list）
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.did ");
		sqlBF.append("from bpzone.pi_dp_list t ");
		sqlBF.append("WHERE t.eid=?  ");
		sqlBF.append("      AND t.dptdid=? ");
		sqlBF.append("      AND t.endtime IS NULL ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,eid);
		sql.setString(2,dptdid);
		DataStore dpDS=sql.executeQuery();
		// If the same node is created again while its row is still open, no new row is added and
		// no endtimes are touched.
		if(dpDS!=null&&dpDS.rowCount()>0)
		{
			return;
		}
		
		//2.将该eid下未结束的DP记录的“结束时间”更新为当前时刻
		sqlBF.setLength(0);
		sqlBF.append("UPDATE bpzone.pi_dp_list   ");
		sqlBF.append("SET endtime=?  ");
		sqlBF.append("WHERE eid=? ");
		sqlBF.append("      and endtime is null ");
		sql.setSql(sqlBF.toString());
		// This closes every open row of the eid, whatever its dptdid, so after the insert that row
		// is the only open one. For example, if eid E has an open row for node A and a task is
		// created at node B, A's row gets an endtime and a row for B is inserted.
		sql.setDateTime(1, DateUtil.getDBTime());
		sql.setString(2, eid);
		sql.executeUpdate();
		
		//3.插入本任务的DP执行日志
		sqlBF.setLength(0);
		sqlBF.append("INSERT INTO bpzone.pi_dp_list  ");
		sqlBF.append("(did, eid, piid, pdid, dptdid, userid, begintime, endtime, bljgid)  ");
		sqlBF.append("VALUES ");
		// userid starts as an empty string and is filled in by listenerBeforeTaskComplete. A NULL
		// endtime marks the row as open.
		sqlBF.append("(?, ?, ?, ?, ?, '', ?, NULL, ? ) ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		sql.setString(2, eid);
		sql.setString(3, piid);
		sql.setString(4, pdid);
		sql.setString(5, dptdid);
		sql.setDateTime(6, DateUtil.getDBTime());
		sql.setString(7,bljgid);
		sql.executeUpdate();
	}
	
	/**
	 * 任务结束时，记录DP执行日志。
	 * @param tid
	 * @param eid
	 * @param dptdid
	 * @param userid 任务所属人
	 * @throws AppException
	 */
	public void listenerBeforeTaskComplete(String tid,String eid,String dptdid,String userid) throws AppException
	{
		if(tid==null||"".equals(tid))
		{
			throw new AppException("结束任务记录DP执行日志时出错：tid不能为空。");
		}
		if(eid==null||"".equals(eid))
		{
			throw new AppException("结束任务记录DP执行日志时出错：eid不能为空。");
		}
		if(dptdid==null||"".equals(dptdid))
		{
			throw new AppException("结束任务记录DP执行日志时出错：dptdid不能为空。");
		}
		
		StringBuffer sqlBF=new StringBuffer();
		// An empty or null owner ends the call after validation and writes nothing.
		if(userid==null||"".equals(userid))
		{
			return;
		}else
		{
			//记录任务所属人
			sqlBF.setLength(0);
			sqlBF.append("UPDATE bpzone.pi_dp_list   ");
			sqlBF.append("SET userid=? ");
			sqlBF.append("WHERE eid=? ");
			sqlBF.append("      AND dptdid=? ");
			// Only the open row of this eid and node gets the owner, and its endtime stays NULL.
			// The row is closed later, either by the next task creation on the same eid or when
			// the process completes.
			sqlBF.append("      AND endtime IS NULL ");
			sql.setSql(sqlBF.toString());
			sql.setString(1,userid);
			sql.setString(2,eid);
			sql.setString(3,dptdid);
			sql.executeUpdate();
		}
	}
	
	/**
	 * 流程结束时，记录DP执行日志。若流程结束前还存在未闭合的DP执行日志，将执行日志闭合。
	 * @param piid
	 * @throws AppException
	 */
	public void listenerWhenProcessCompleted(String piid) throws AppException
	{
		if(piid==null||"".equals(piid))
		{
			throw new AppException("结束流程记录DP执行日志时出错：piid不能为空。");
		}
		
		Transaction tm = TransactionManager.getTransaction();
		// The commit runs only when begin() returns 1. For any other value, the update is left
		// uncommitted inside the current transaction.
		int tmflag = tm.begin();
		//将该流程下未闭合的执行日志的“结束时间”更新为当前时刻
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("UPDATE bpzone.pi_dp_list  ");
		sqlBF.append("SET endtime=?  ");
		sqlBF.append("WHERE piid=? ");
		sqlBF.append("      and endtime is null ");
		sql.setSql(sqlBF.toString());
		// One statement closes every open row of the process across all its eids, all with the
		// same timestamp.
		sql.setDateTime(1, DateUtil.getDBTime());
		sql.setString(2,piid);
		sql.executeUpdate();
		if (tmflag == 1) {
			tm.commitWithoutStart();
		}
	}
	
	/**
	 * 记录岗位首次签领时间及签领人。
	 * @param tid
	 * @param userid
	 * @throws AppException
	 */
	public void recordDPFirstClaimInfo(String tid,String userid) throws AppException
	{
		if(tid==null||"".equals(tid))
		{
			throw new AppException("记录岗位首次签领信息时报错：入参tid为空。");
		}
		if(userid==null||"".equals(userid))
		{
			throw new AppException("记录岗位首次签领信息时报错：入参userid为空。");
		}
		StringBuffer sqlBF=new StringBuffer();
		DataStore vds=new DataStore();
		//1.获取tid对应的eid、dptdid，准备记录首次签领信息
			sqlBF.setLength(0);
			sqlBF.append("select a.eid, d.dptdid   ");
			sqlBF.append("from bpzone.ti_addition a, ");
			sqlBF.append("     bpzone.task_point d ");
			sqlBF.append("where a.tpid=d.tpid  ");
			sqlBF.append("      and a.tid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			vds=sql.executeQuery();
			// If tid has no ti_addition row joined to task_point, nothing is recorded and no error
			// is raised.
			if(vds==null||vds.rowCount()==0)
			{
				return;
			}
		// Only row 0 is used, so if the join returns several rows the first one decides eid and
		// dptdid.
		String eid=vds.getString(0,"eid");
		String dptdid=vds.getString(0, "dptdid");
		        
		//2.尝试更新pi_dp_list中“当前流程来到该节点后的首次签领信息”（若本节点执行过；或者本节点某岗位首次签领过；则不做更新）
			sqlBF.setLength(0);
			sqlBF.append("select 1   ");
			sqlBF.append("from bpzone.pi_dp_list a    ");
			sqlBF.append("where a.eid=?  ");
			sqlBF.append("      and a.dptdid=?  ");
			sqlBF.append("      and a.endtime is null  ");
			sqlBF.append("      and a.first_claim_time is null ");
			sql.setSql(sqlBF.toString());
			sql.setString(1,eid);
			sql.setString(2,dptdid);
			vds=sql.executeQuery();
			if(vds==null||vds.rowCount()==0)
			{
				//该节点执行过，或已记录首次签领人信息
				return;
			}
			sqlBF.setLength(0);
			sqlBF.append("update bpzone.pi_dp_list   ");
			sqlBF.append("set first_claim_time=?, ");
			sqlBF.append("    first_claim_userid=?  ");
			sqlBF.append("where eid=?  ");
			sqlBF.append("      and dptdid=? ");
			sqlBF.append("      and endtime is null  ");
			// The first_claim_time IS NULL condition makes the write happen at most once per open
			// row. If user U1 claims and U2 claims later, the row keeps U1 and U1's time.
			sqlBF.append("      and first_claim_time is null  ");
			sql.setSql(sqlBF.toString());
			sql.setDateTime(1, DateUtil.getDBTime());
			sql.setString(2,userid);
			sql.setString(3, eid);
			sql.setString(4,dptdid);
			sql.executeUpdate();
	}
}
