/*
 * Claims a task for one user in turn among its candidates, keyed by process definition, task-point
 * department (dptdid) and the process variable bljgid. A pointer row in task_allocation stores the
 * last user chosen. The next user is the smallest candidate id greater than that pointer, and when
 * there is none it wraps to the smallest id. Candidates are members of the groups linked to the
 * task, minus users paused for that group in role_pause. After a claim, the eid–department–user
 * link is written to ei_dp_user and the pointer is updated, or inserted the first time. Any eid
 * that already has a link for the department returns early without a claim. Every normal path
 * returns ALLDONE.
 */
package com.solvovex.apps.process.component.averageTask;

import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.ATO;

/**
 * 平均分配任务，WorkFlow中的一个组件，通过activiti组件中ATO实现
 * 具体实现逻辑：按流程定义、部门和bljgid，依次将任务轮流分配给候选用户；
 * 同一eid在该部门已有签领人时，由其继续签领
 */
public class AverageTaskATO extends ATO 
{
	public AverageTaskATO() 
	{
		super();
	}

	@Override
	public PRBean autoExcuteMethod(String tid, CurrentUser cuser) throws AppException, BusinessException 
	{
		// Queries run through the sql object, with this one buffer reset before each statement.
		StringBuffer sqlBF = new StringBuffer();	
		sqlBF.setLength(0);
		sqlBF.append("select b.pdid, d.dptdid, c.text_ ");
		sqlBF.append("  from bpzone.ti_addition       a, ");
		sqlBF.append("       bpzone.pi_view           b, ");
		sqlBF.append("       activiti.act_ru_variable c, ");
		sqlBF.append("       bpzone.task_point        d ");
		sqlBF.append(" where a.piid = b.piid ");
		sqlBF.append("   and b.piid = c.proc_inst_id_ ");
		sqlBF.append("   and a.tpid = d.tpid ");
		// bljgid is read from the runtime variable of that name on the task's process instance. If
		// the query returns several rows, only row 0 is used.
		sqlBF.append("   and c.name_ = 'bljgid' ");
		sqlBF.append("   and a.tid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tivds = sql.executeQuery();
		// A missing join, such as no bljgid variable, and any empty pdid, dptdid or bljgid all
		// raise AppException before anything is written.
		if (tivds == null || tivds.rowCount() <= 0) 
		{
			throw new AppException("执行AverageTaskATO时出错，任务号"+tid+"找不到对应的流程信息，请联系开发人员！");
		}
		String pdid = tivds.getString(0, "pdid");
		if (pdid == null || pdid.equals("")) 
		{
			throw new AppException("执行AverageTaskATO时出错，任务号"+tid+"对应的pdid为空，请联系开发人员！");
		}
		String dptdid = tivds.getString(0, "dptdid");
		if (dptdid == null || dptdid.equals("")) 
		{
			throw new AppException("执行AverageTaskATO时出错，任务号"+tid+"对应的dptdid为空，请联系开发人员！");
		}
		String bljgid = tivds.getString(0, "text_");
		if (bljgid == null || bljgid.equals("")) 
		{
			throw new AppException("执行AverageTaskATO时出错，任务号"+tid+"对应的bljgid为空，请联系开发人员！");
		}
		
		// Checks whether this task's eid already has an ei_dp_user row for the department. If it
		// does, the method returns ALLDONE and claims nothing itself.
		sqlBF.setLength(0);
		sqlBF.append("select 1 ");
		sqlBF.append("  from bpzone.ei_dp_user a, bpzone.ti_addition b ");
		sqlBF.append(" where a.eid = b.eid ");
		sqlBF.append("   and b.tid = ? ");
		sqlBF.append("   and a.dptdid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		sql.setString(2, dptdid);	
		DataStore dpuservds = sql.executeQuery();
		if (dpuservds != null && dpuservds.rowCount() > 0) 
		{
			return setReport(PRBean.ALLDONE, "任务由上次提交人继续签领");
		}

		DataStore uservds = new DataStore();
		String userid = "";
		boolean allocationflag = false;
		
		sqlBF.setLength(0);
		sqlBF.append("select a.lastassignee ");
		sqlBF.append("  from bpzone.task_allocation a ");
		sqlBF.append(" where a.pdid = ? ");
		sqlBF.append("   and a.dptdid = ? ");
		sqlBF.append("   and a.bljgid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdid);
		sql.setString(2, dptdid);
		sql.setString(3, bljgid);	
		// There is at most one pointer per (pdid, dptdid, bljgid). Only row 0 is read.
		DataStore lastassvds = sql.executeQuery();
		if (lastassvds != null && lastassvds.rowCount() > 0) 
		{
			String lastassignee = lastassvds.getString(0, "lastassignee");
			
			sqlBF.setLength(0);
			sqlBF.append("select b.user_id_ ");
			sqlBF.append("  from activiti.act_ru_identitylink a, activiti.act_id_membership b ");
			sqlBF.append(" where a.group_id_ = b.group_id_ ");
			sqlBF.append("   and a.task_id_ = ? ");
			sqlBF.append("   and b.user_id_ not in ");
			sqlBF.append("       (select c.userid ");
			sqlBF.append("          from odssu.role_pause c ");
			// A user is excluded when role_pause has an entry whose roleno and bljgid, joined as
			// roleno@bljgid, equal the membership group id.
			sqlBF.append("         where b.group_id_ = c.roleno || '@' || c.bljgid) ");
			// Ids are compared as strings under the database's ordering. With candidates u10, u2
			// and u3 and a pointer of u2, the pick is u3. With a pointer of u3 nothing is greater,
			// so the code falls through to the wrap-around query, which picks u10. A null pointer
			// also matches nothing and wraps.
			sqlBF.append("   and b.user_id_ > ? ");
			sqlBF.append(" order by b.user_id_ ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			sql.setString(2, lastassignee);
			uservds = sql.executeQuery();
			if (uservds != null && uservds.rowCount() > 0) 
			{
				userid = uservds.getString(0, "user_id_");
				// The task is claimed before the link and the pointer are written.
				ProcessUtil.claimTask(tid, userid);//自动签领至该用户
				
				//向bpzone.ei_dp_user表插入签领人和部门的关系
				sqlBF.setLength(0);
				// The eid is taken from the task's own ti_addition row. Later tasks of the same
				// eid in this department therefore hit the early return above.
				sqlBF.append("insert into bpzone.ei_dp_user ");
				sqlBF.append("  (eid, dptdid, userid) ");
				sqlBF.append("  select a.eid, ? dptdid, ? userid ");
				sqlBF.append("    from bpzone.ti_addition a ");
				sqlBF.append("   where a.tid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, dptdid);
				sql.setString(2, userid);
				sql.setString(3, tid);
				sql.executeUpdate();
				
				//更新bpzone.task_allocation中的lastassignee
				sqlBF.setLength(0);
				// Moves the pointer to the user just chosen, so the next task starts after that
				// user.
				sqlBF.append("update bpzone.task_allocation a ");
				sqlBF.append("   set lastassignee = ? ");
				sqlBF.append(" where a.pdid = ? ");
				sqlBF.append("   and a.dptdid = ? ");
				sqlBF.append("   and a.bljgid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, userid);
				sql.setString(2, pdid);
				sql.setString(3, dptdid);
				sql.setString(4, bljgid);
				sql.executeUpdate();
				
				return setReport(PRBean.ALLDONE, "任务分配完成");//已经分配了人，直接结束自动执行节点
			}
			// Reaching this line means the pointer row exists but no candidate is greater than it.
			// The flag makes the wrap-around path update that row instead of inserting a new one.
			allocationflag = true;
		}
		
		//执行到这，有两种情况，1. 未分配过该流程。2. 分配过该流程，但lastassignee之后已没有可分配的用户，从头开始分配
		sqlBF.setLength(0);
		// This query has the same candidate filter but no lower bound, so row 0 is the smallest
		// eligible id.
		sqlBF.append("select b.user_id_ ");
		sqlBF.append("  from activiti.act_ru_identitylink a, activiti.act_id_membership b ");
		sqlBF.append(" where a.group_id_ = b.group_id_ ");
		sqlBF.append("   and a.task_id_ = ? ");
		sqlBF.append("   and b.user_id_ not in ");
		sqlBF.append("       (select c.userid ");
		sqlBF.append("          from odssu.role_pause c ");
		sqlBF.append("         where b.group_id_ = c.roleno || '@' || c.bljgid) ");
		sqlBF.append(" order by b.user_id_ ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);		
		uservds = sql.executeQuery();
		if (uservds != null && uservds.rowCount() > 0) 
		{
			userid = uservds.getString(0, "user_id_");
			ProcessUtil.claimTask(tid, userid);//自动签领至该用户
			//向bpzone.ei_dp_user表插入签领人和部门的关系
			sqlBF.setLength(0);
			sqlBF.append("insert into bpzone.ei_dp_user ");
			sqlBF.append("  (eid, dptdid, userid) ");
			sqlBF.append("  select a.eid, ? dptdid, ? userid ");
			sqlBF.append("    from bpzone.ti_addition a ");
			sqlBF.append("   where a.tid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, dptdid);
			sql.setString(2, userid);
			sql.setString(3, tid);
			sql.executeUpdate();
			
			if (allocationflag) //之前分配过该流程，更新bpzone.task_allocation中的lastassignee
			{
				sqlBF.setLength(0);
				sqlBF.append("update bpzone.task_allocation a ");
				sqlBF.append("   set lastassignee = ? ");
				sqlBF.append(" where a.pdid = ? ");
				sqlBF.append("   and a.dptdid = ? ");
				sqlBF.append("   and a.bljgid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, userid);
				sql.setString(2, pdid);
				sql.setString(3, dptdid);
				sql.setString(4, bljgid);
				sql.executeUpdate();
			}
			else//之前未分配过该流程，向bpzone.task_allocation插入一条记录
			{
				// No pointer row exists for this key yet, so the first chosen user starts one.
				sqlBF.setLength(0);
				sqlBF.append("insert into bpzone.task_allocation ");
				sqlBF.append("  (pdid, dptdid, bljgid, lastassignee) ");
				sqlBF.append("values ");
				sqlBF.append("  (?, ?, ?, ?) ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, pdid);
				sql.setString(2, dptdid);
				sql.setString(3, bljgid);
				sql.setString(4, userid);
				sql.executeUpdate();
			}
			
			return setReport(PRBean.ALLDONE, "任务分配完成");//已经分配了人，直接结束自动执行节点
		}		
		// With no eligible candidate, nothing is claimed or written, and the node still reports
		// ALLDONE.
		return setReport(PRBean.ALLDONE, "任务分配完成");//没有可分配的用户，同样结束自动执行节点
	}

}
