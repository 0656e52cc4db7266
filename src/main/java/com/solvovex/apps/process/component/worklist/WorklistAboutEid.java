/*
 * Lists a user's open Activiti tasks on one execution or process instance, oldest first. Both
 * public methods feed one query builder that differs only in its id filter. A task counts when it
 * is assigned to the user, or when it is unassigned and has a candidate link naming the user or a
 * group the user belongs to.
 */
package com.solvovex.apps.process.component.worklist;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/**
 * 查询某操作员在一个execution（或一个流程实例）上的待办任务。
 * 任务由操作员本人办理，或操作员本人、操作员所在的组是任务的候选人。
 * 结果列：tid、piid、eid、tpid、tdlabel、assignee。
 */
public class WorklistAboutEid {
	private String userid;

	public WorklistAboutEid(String userid) {
		this.userid = userid;
	}

	/**
	 * 传入的id可以是execution id，也可以是流程实例id。
	 */
	public DataStore getWorklistAboutEid(String eid) throws AppException {
		return query(eid, false);
	}

	/**
	 * 移动端：只查询流程实例下的待办。
	 */
	public DataStore getMWorklistAboutEid(String piid) throws AppException {
		return query(piid, true);
	}

	private DataStore query(String id, boolean byPiidOnly) throws AppException {
		String act = ProcessConstants.ACTIVITI_DB_NAME;
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.append("select t.id_ tid, t.proc_inst_id_ piid, t.execution_id_ eid, t.task_def_key_ tpid, ");
		sqlBF.append("       t.name_ tdlabel, t.assignee_ assignee ");
		sqlBF.append("  from " + act + ".act_ru_task t ");
		if (byPiidOnly) {
			sqlBF.append(" where t.proc_inst_id_ = ? ");
		} else {
			// Matching either column lets one id be an execution id or a process instance id; this
			// adds a second placeholder bound to the same id.
			sqlBF.append(" where (t.execution_id_ = ? or t.proc_inst_id_ = ?) ");
		}
		sqlBF.append("   and (t.assignee_ = ? ");
		sqlBF.append("        or (t.assignee_ is null and exists (select 1 from " + act + ".act_ru_identitylink i ");
		sqlBF.append("             where i.task_id_ = t.id_ and i.type_ = 'candidate' ");
		sqlBF.append("               and (i.user_id_ = ? or i.group_id_ in (select m.group_id_ from " + act
				+ ".act_id_membership m where m.user_id_ = ?))))) ");
		sqlBF.append(" order by t.create_time_ ");
		Sql sql = new Sql();
		sql.setSql(sqlBF.toString());
		// Placeholders are numbered in order: with the piid-only filter the three userid binds
		// take positions 2 to 4, otherwise 3 to 5.
		int i = 1;
		sql.setString(i++, id);
		if (!byPiidOnly) {
			sql.setString(i++, id);
		}
		sql.setString(i++, userid);
		sql.setString(i++, userid);
		sql.setString(i++, userid);
		return sql.executeQuery();
	}
}
