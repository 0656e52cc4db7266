/*
 * Decides what the client does after the current user finishes a workflow step. The result can be
 * a task to open, a worklist of tasks the user may handle, or a message that says where the
 * business went, or that it ended or was voided. getFlowToken is the entry point: it reads the
 * Activiti tables under ProcessConstants.ACTIVITI_DB_NAME and the bpzone side tables, fills a
 * FlowTokenBean and returns its getTokenDo result. The search moves from the execution itself, to
 * its descendants or ancestors through the dot-delimited ancestoreid path in ei_addition, down to
 * a single task judged by getTokenFaceTi. Every query goes through the one inherited sql object,
 * so each statement is set, bound and run before the next one is built.
 */
package com.solvovex.apps.process.component.flowToken;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.component.followedProcess.FollowedProcessBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowTokenBPO extends BPO {
	/**
	 * Holds the tid passed to the latest getFlowToken call on this instance; getFlowToken sets it
	 * first and getTokenFaceTi refers to it, so it is per-instance state shared between calls.
	 */
	private String pretid = "";

	/**
	 * Takes piid, eid and tid from para. If the old task tid still has a runtime row, only its
	 * claim state is reported. Otherwise the method runs ProcessUtil.doAT, then takes one of two
	 * routes depending on whether eid has an ei_addition row.
	 */
	public DataObject getFlowToken(DataObject para) throws Exception {
		String prepiid = para.getString("piid");
		String preeid = para.getString("eid");
		pretid = para.getString("tid");
		// 查询原tid的办理人
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.assignee_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t  ");
		sqlBF.append("WHERE t.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pretid);
		// A row here means task tid is still open in act_ru_task, so the step did not move on and
		// the message only describes who holds the task now.
		DataStore tmpds = sql.executeQuery();
		if (tmpds != null && tmpds.rowCount() > 0) {
			FlowTokenBean ftBean = new FlowTokenBean();
			String assignee = tmpds.getString(0, "assignee_");
			if (assignee == null || "".equals(assignee)) {
				ftBean.setMsgText("您已退领任务，此任务可以由所有有权人办理。");// assignee_已置空，当前处于退领状态
			} else if (assignee.equals(getUser().getUserid())) {// step：操作人员是实际办理人
				ftBean.setMsgText("保持签领，此任务仍由您负责办理。");
			} else {// step：操作人员不是实际办理人（换人情况）
				// getActivitiUserName throws an AppException when the assignee has no act_id_user
				// row, so this message needs the user to exist.
				ftBean.setMsgText("此任务已调整为由" + getActivitiUserName(assignee) + "负责办理。");
			}
			// On this early return the callback variables are always added, because no tidToOpen
			// is ever set on this bean.
			addCBToToken(preeid, prepiid, ftBean);// step：添加DesktopAdjustjs CallBack参数

			return ftBean.getTokenDo();
		}

		// 执行总代
		String atPassedHighestAncestorEid = ProcessUtil.doAT(preeid, getUser());
		// Every branch below assigns ftBean before it is read at the end;
		// atPassedHighestAncestorEid from doAT is used only in the branch where eid has an
		// ei_addition row.
		FlowTokenBean ftBean = null;// step：初始化FlowTokenBean
		// 判断当前eid在bpzone.ei_addition中是否有记录
		sqlBF.setLength(0);
		sqlBF.append("select t.rootpiid from bpzone.ei_addition t where t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, preeid);
		tmpds = sql.executeQuery();
		// With no ei_addition row, the loop climbs super_process_instance_id_ in act_hi_procinst
		// starting from piid. Example: P3 has parent P2, P2 has parent P1 and P1 has an empty
		// parent, so rootPiid ends as P1. The loop also stops when an instance has no history row.
		if (tmpds == null || tmpds.rowCount() <= 0) {
			// 无记录时，沿父流程实例向上查找根流程实例
			String rootPiid = prepiid;
			while (true) {
				sqlBF.setLength(0);
				sqlBF.append("select t.super_process_instance_id_ parentpiid  ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t  ");
				sqlBF.append("where t.proc_inst_id_=?  ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, rootPiid);
				DataStore tmpDS = sql.executeQuery();
				if (tmpDS == null || tmpDS.rowCount() == 0) {// 找不到流程实例记录，停止查找
					break;
				}
				String parentpiid = tmpDS.getString(0, "parentpiid");
				if (parentpiid == null || "".equals(parentpiid)) {
					break;
				} else {// 存在父流程实例，继续向上查找
					rootPiid = parentpiid;
				}
			}

			// LV3:调用createFollowedProcess
			String fppiid = createFollowedProcess(rootPiid);
			// createFollowedProcess returns null when the root has no followed process; otherwise
			// the new instance id is passed to getFlowTokenFaceEi as an execution id.
			if (fppiid != null && !"".equals(fppiid)) {
				ftBean = getFlowTokenFaceEi(fppiid);
			} else {// 不存在关注流程实例
					// 业务办结，根据作废标志显示不同提示
				sqlBF.setLength(0);
				// The void flag comes from pi_hi_addition for the original piid, not the root.
				// zfbz "1" gives "voided" with status "3". Any other value, or no row at all,
				// gives "ended" with status "2".
				sqlBF.append("select zfbz ");
				sqlBF.append("from bpzone.pi_hi_addition t  ");
				sqlBF.append("where t.piid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, prepiid);
				tmpds = sql.executeQuery();
				ftBean = new FlowTokenBean();
				if (tmpds != null && tmpds.rowCount() != 0) {
					String zfbz = tmpds.getString(0, "zfbz");
					if (zfbz != null && "1".equals(zfbz)) {
						// 业务已作废
						ftBean.setMsgText("业务已作废。");
						ftBean.setTZFlowTokenStatus("3");
					} else {
						// 业务已结束
						ftBean.setMsgText("业务已结束。");
						ftBean.setTZFlowTokenStatus("2");
					}
				} else {
					ftBean.setMsgText("业务已结束。");
					ftBean.setTZFlowTokenStatus("2");
				}

			}
		} else {
			// LV2:调用getFlowTokenFaceEi
			ftBean = getFlowTokenFaceEi(atPassedHighestAncestorEid);
			// step：没有可打开的任务且没有待办列表时，查找其他业务分支的待办
			if ("".equals(ftBean.getTidToOpen()) && ftBean.getWorklistCount() == 0) {
				// LV3:调用addCosetWLToToken
				addCosetWLToToken(preeid, ftBean);

				// The worklist can only have filled here through addCosetWLToToken, since the
				// condition above required it to be empty; the message reports how many other
				// branch tasks the user has.
				if (ftBean.getWorklistCount() > 0) { // 本业务分支已处理完成，你在本业务中，另有多个业务分支待办
					ftBean.setMsgText("本业务分支已处理完成。您在本业务中，另有" + ftBean.getWorklistCount() + "个业务分支待办。");
					ftBean.setTZFlowTokenStatus("1");
				} else {
					// A message already set by getFlowTokenFaceEi is kept; the default text and
					// status "1" are written only when the message is null or empty.
					if (ftBean.getMsgText() == null || "".equals(ftBean.getMsgText())) {
						ftBean.setMsgText("本业务分支已处理完成。");
						ftBean.setTZFlowTokenStatus("1");

					}

				}

			}
		}
		// step：添加DesktopAdjustjs CallBack参数
		if ("".equals(ftBean.getTidToOpen())) {
			// Callback variables are attached only when there is no task to open; when tidToOpen
			// is set the token is returned without them.
			addCBToToken(preeid, prepiid, ftBean);
		}

		return ftBean.getTokenDo();
	}

	/**
	 * LV1
	 *
	 * @param eid
	 * @return
	 * @throws Exception
	 */
	private FlowTokenBean getFlowTokenFaceEi(String eid) throws Exception {

		// step：查找活动节点,act_ru_task
		StringBuffer sqlBF = new StringBuffer();
		// Checks run in this order. A task on this execution goes to getTokenFaceTi. A wait at a
		// task_point of task_type '1' gives a waiting message. If the execution is still running,
		// its descendants are searched; if it is gone but its root still runs, its ancestors are
		// searched. Anything else is reported as ended with status "2".
		sqlBF.setLength(0);
		sqlBF.append("select t.id_ tid from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t ");
		sqlBF.append("WHERE t.execution_id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore tidDS = sql.executeQuery();
		// If several tasks share the execution, only the first row returned is judged.
		if (tidDS != null && tidDS.rowCount() > 0) {
			return getTokenFaceTi(tidDS.getString(0, "tid"));
		}
		// step：执行停在task_type为1的任务点上
		sqlBF.setLength(0);
		sqlBF.append("select b.id_, a.tdlabel  ");
		sqlBF.append("from bpzone.task_point a,  ");
		sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution b  ");
		sqlBF.append("where a.task_def_key_=b.act_id_    ");
		sqlBF.append("      and a.task_type='1'  ");
		sqlBF.append("     and b.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore rtDS = sql.executeQuery();
		// The execution is parked on a task point of type '1'; its tdlabel is shown as what the
		// business is waiting for, with status "1".
		if (rtDS != null && rtDS.rowCount() > 0) {
			FlowTokenBean ftBean = new FlowTokenBean();
			ftBean.setMsgText("本岗工作完成，业务等候【" + rtDS.getString(0, "tdlabel") + "】。");
			ftBean.setTZFlowTokenStatus("1");// 提前结束
			return ftBean;
		}

		// step：查询eid是否仍在运行中
		sqlBF.setLength(0);
		sqlBF.append("select id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t  ");
		sqlBF.append("WHERE t.id_=?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore eiDS = sql.executeQuery();
		// The execution still exists but has no task of its own, so the work must lie in
		// executions below it.
		if (eiDS != null && eiDS.rowCount() > 0) {// 有等于eid的节点
			// LV:调用getTokenFaceEiWithDescendant
			return getTokenFaceEiWithDescendant(eid);
		} else {// 没有等于eid的，则是不等于
				// step：查找根流程实例
			sqlBF.setLength(0);
			sqlBF.append("SELECT t.rootpiid from bpzone.ei_addition t ");
			sqlBF.append("WHERE t.eid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			DataStore eiRootDS = sql.executeQuery();
			// The execution has ended; the ancestor search runs only if its rootpiid still has a
			// runtime execution row, otherwise the method falls through to the ended message.
			if (eiRootDS != null && eiRootDS.rowCount() > 0) {
				// step：查询rootpiid是否存在于runtime中
				sqlBF.setLength(0);
				sqlBF.append("select id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t  ");
				sqlBF.append("WHERE t.id_=?  ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, eiRootDS.getString(0, "rootpiid"));
				DataStore rootPiidDS = sql.executeQuery();
				if (rootPiidDS != null && rootPiidDS.rowCount() > 0) {
					// LV:调用getTokenFaceEiWithAncestor
					return getTokenFaceEiWithAncestor(eid);
				}
			}
		}

		// Reached when the execution and its root are both gone, or the execution has no
		// ei_addition row.
		FlowTokenBean ftBean = new FlowTokenBean();
		ftBean.setMsgText("业务已结束。");
		ftBean.setTZFlowTokenStatus("2");
		return ftBean;
	}

	/**
	 * LV1
	 *
	 * @param tid
	 * @return
	 * @throws AppException
	 */
	private FlowTokenBean getTokenFaceTi(String tid) throws AppException {
		// step：查询assignee是否为空
		FlowTokenBean ftBean = new FlowTokenBean();

		// Judges one task. An unclaimed task opens directly for a candidate; otherwise it gets a
		// message naming the duty position and its candidates. A task claimed by the current user
		// opens; one claimed by someone else reports who claimed it.
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.assignee_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t  ");
		sqlBF.append("WHERE t.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();
		// An AppException is thrown when the task row is missing, because every later step reads
		// from it.
		if (tmpds == null || tmpds.rowCount() == 0)
			throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceTi】，寻找新tid时出现异常，参数【tid=" + tid + "】。");
		String assignee = tmpds.getString(0, "assignee_");
		if (assignee == null || "".equals(assignee)) {// assignee为空
			// Candidacy is tested before the exclusive-user check; isCandidateUserForTi already
			// rejects an exclusive user, so the else-if below only sees non-candidates.
			if (isCandidateUserForTi(tid)) {
				boolean istz = false;
				if (istz) {
					ProcessTool ptool = new ProcessTool();
					if (ptool.isChangeDP(pretid, tid)) {
						ftBean.setTZFlowTokenStatus("1");
						return ftBean;
					}
					ftBean.setTidToOpen(tid);
					return ftBean;
				} else {
					ftBean.setTidToOpen(tid);
					return ftBean;
				}
			} else if (isExclusiveUserOfTi(tid)) {
				// 当前用户为此任务的回避用户
				ftBean.setMsgText("本岗工作完成，转给岗位【" + getDPLabel(tid) + "】继续处理，此岗AB角回避。");
				ftBean.setTZFlowTokenStatus("1");

			} else {
				// step：流转至其他岗位
				ftBean.setMsgText("本岗工作完成，转给岗位【" + getDPLabel(tid) + "】继续处理。");
				ftBean.setTZFlowTokenStatus("1");
			}

			// 查询act_ru_identitylink表中，type=candidate的得到group_id_，或user_id_。
			sqlBF.setLength(0);
			// Lists candidate groups and candidate users as "[id]：name" strings; UNION drops
			// duplicate labels. The PostgreSQL form wraps each part in COALESCE because
			// PostgreSQL's || yields NULL if any operand is NULL, while Oracle treats NULL as an
			// empty string in concatenation.
			if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
				sqlBF.append("select '['||b.id_ || ']：'|| b.name_ candidatename  ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a,  ");
				sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group b  ");
				sqlBF.append("where a.group_id_=b.id_   ");
				sqlBF.append("      and a.task_id_=?  ");
				sqlBF.append("      and a.type_='candidate'  ");
				sqlBF.append("union              ");
				sqlBF.append("select  '['||m.id_ || ']：'||  n.last_ candidatename  ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink m,  ");
				sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user n  ");
				sqlBF.append("where m.user_id_=n.id_  ");
				sqlBF.append("      and m.task_id_=?  ");
				sqlBF.append("      and m.type_='candidate' ");
			} else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
				sqlBF.append("select '['|| COALESCE(b.id_,'') || ']：'|| COALESCE(b.name_,'') candidatename  ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a,  ");
				sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group b  ");
				sqlBF.append("where a.group_id_=b.id_   ");
				sqlBF.append("      and a.task_id_=?  ");
				sqlBF.append("      and a.type_='candidate'  ");
				sqlBF.append("union              ");
				sqlBF.append("select  '['|| COALESCE(m.id_,'') || ']：'||  COALESCE(n.last_,'') candidatename  ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink m,  ");
				sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user n  ");
				sqlBF.append("where m.user_id_=n.id_  ");
				sqlBF.append("      and m.task_id_=?  ");
				sqlBF.append("      and m.type_='candidate' ");
			} else {
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
						+ DatabaseSessionUtil.getDBType() + "】，不支持。");
			}

			sql.setSql(sqlBF.toString());
			// The statement has two placeholders, the group half and the user half, and both take
			// the same tid.
			sql.setString(1, tid);
			sql.setString(2, tid);
			tmpds = sql.executeQuery();
			// The heading "有权办理人：" is added whenever a result store comes back, even with zero
			// candidate rows.
			if (tmpds != null) {
				ftBean.addMsgDetail("有权办理人：");
				for (int i = 0; i < tmpds.rowCount(); i++) {
					String candidatename = tmpds.getString(i, "candidatename");
					ftBean.addMsgDetail("   " + candidatename);
				}
			}

			return ftBean;
		} else {// assignee_不为空
			// A task claimed by the current user is opened directly. When another user holds it,
			// only the claim message is set and no status is set here.
			if (assignee.equals(getUser().getUserid())) {// step：操作人员是实际办理人
				boolean istz = false;
				if (istz) {
					ProcessTool ptool = new ProcessTool();
					if (ptool.isChangeDP(pretid, tid)) {
						ftBean.setTZFlowTokenStatus("1");
						return ftBean;
					}

					ftBean.setTidToOpen(tid);
					return ftBean;
				} else {
					ftBean.setTidToOpen(tid);
					return ftBean;
				}
			} else {// step：操作人员不是实际办理人（换人情况）
				ftBean.setMsgText(getActivitiUserName(assignee) + "已签领了任务。");
				return ftBean;
			}
		}
	}

	/**
	 * Builds the display name as first_ followed by last_ with no separator; for example first_
	 * "A" and last_ "B" give "AB". Unsupported database types throw, and so does an unknown user
	 * id.
	 */
	private String getActivitiUserName(String activitiUserid) throws AppException {
		StringBuffer sqlBF = new StringBuffer();

		sqlBF.setLength(0);
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
			sqlBF.append("select t.first_||t.last_ username from " + ProcessConstants.ACTIVITI_DB_NAME
					+ ".act_id_user t  ");
			sqlBF.append("WHERE t.id_=? ");
		} else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			sqlBF.append("select COALESCE(t.first_, '') || COALESCE(t.last_,'') username from "
					+ ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user t  ");
			sqlBF.append("WHERE t.id_=? ");
		} else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType()
					+ "】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, activitiUserid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0)
			throw new AppException("流程流转时出错：调用【FlowTokenBPO.getActivitiUserName】出错，Activiti中不存在id为【" + activitiUserid
					+ "】的用户信息。");
		else {
			return tmpds.getString(0, "username");

		}

	}

	/**
	 * Reads exclusiveuser for tid from ti_view and returns true only when the first row's value
	 * equals the current user id. No row or a null value gives false.
	 */
	private boolean isExclusiveUserOfTi(String tid) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("SELECT tia.exclusiveuser  ");
		sqlBF.append(" from bpzone.ti_view tia   ");
		sqlBF.append("WHERE  tia.tid= ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			return false;
		} else {
			String exclusiveuser = tmpds.getString(0, "exclusiveuser");
			if (exclusiveuser != null && exclusiveuser.equals(getUser().getUserid())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * 判断当前用户是否为tid的候选人
	 *
	 * @param tid
	 * @return
	 * @throws AppException
	 */
	private boolean isCandidateUserForTi(String tid) throws AppException {

		// Returns true when one row passes every test: the task is unassigned or assigned to the
		// current user, the user is not its exclusive user, and the user is a candidate directly
		// or through a group in ACT_ID_MEMBERSHIP. A null exclusiveuser is mapped to '-' so the <>
		// test stays true instead of becoming unknown.
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
			sqlBF.append("SELECT A.ID_  ");
			sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A,   ");
			sqlBF.append("     bpzone.ti_addition tia   ");
			sqlBF.append("WHERE  a.id_= ? ");
			sqlBF.append("      AND tia.tid= ?  ");
			sqlBF.append("      and (A.ASSIGNEE_ IS NULL OR A.ASSIGNEE_ ='' OR ASSIGNEE_=?) ");// 任务未被他人签领
			// 当前用户不是回避用户
			sqlBF.append("      AND nvl(tia.exclusiveuser,'-') <> ?     ");
			// 任务的候选人包含当前登录用户
			sqlBF.append("      AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME
					+ ".ACT_RU_IDENTITYLINK C   ");
			sqlBF.append("                   WHERE A.ID_ = C.TASK_ID_     ");
			sqlBF.append("		                    AND ((c.type_='candidate' AND c.user_id_=? )    ");
			// 用户在候选人列表的用户组内
			sqlBF.append("		                    OR  EXISTS ( SELECT D.GROUP_ID_     ");
			sqlBF.append("		                                  FROM " + ProcessConstants.ACTIVITI_DB_NAME
					+ ".ACT_ID_MEMBERSHIP D     ");
			sqlBF.append("		                                 WHERE D.USER_ID_ = ?      ");
			sqlBF.append("		                                       AND D.GROUP_ID_ = C.GROUP_ID_))) ");
		} else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			sqlBF.append("SELECT A.ID_  ");
			sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A,   ");
			sqlBF.append("     bpzone.ti_addition tia   ");
			sqlBF.append("WHERE  a.id_= ? ");
			sqlBF.append("      AND tia.tid= ?  ");
			sqlBF.append("      and (A.ASSIGNEE_ IS NULL  OR A.ASSIGNEE_ ='' OR ASSIGNEE_=?) ");// 任务未被他人签领
			// 当前用户不是回避用户
			sqlBF.append("      AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
			// 任务的候选人包含当前登录用户
			sqlBF.append("      AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME
					+ ".ACT_RU_IDENTITYLINK C   ");
			sqlBF.append("                   WHERE A.ID_ = C.TASK_ID_     ");
			sqlBF.append("		                    AND ((c.type_='candidate' AND c.user_id_=? )    ");
			// 用户在候选人列表的用户组内
			sqlBF.append("		                    OR  EXISTS ( SELECT D.GROUP_ID_     ");
			sqlBF.append("		                                  FROM " + ProcessConstants.ACTIVITI_DB_NAME
					+ ".ACT_ID_MEMBERSHIP D     ");
			sqlBF.append("		                                 WHERE D.USER_ID_ = ?      ");
			sqlBF.append("		                                       AND D.GROUP_ID_ = C.GROUP_ID_))) ");
		} else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
					+ DatabaseSessionUtil.getDBType() + "】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		// Placeholders are bound in text order: tid for the task, tid for ti_addition, then the
		// user id for the assignee test, the exclusive test, the direct candidate test and the
		// membership test.
		String userid = getUser().getUserid();
		sql.setString(1, tid);
		sql.setString(2, tid);
		sql.setString(3, userid);
		sql.setString(4, userid);
		sql.setString(5, userid);
		sql.setString(6, userid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 根据act_ru_task中的tid查询所属岗位名称
	 *
	 * @param tid
	 * @return
	 * @throws AppException
	 */
	private String getDPLabel(String tid) throws AppException {
		// Maps the task's definition key through task_point to dutyposition_task by pdid and
		// dptdid and returns the first distinct dptdlabel. No match throws an AppException, so
		// callers need the task to have a duty position.
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select distinct c.dptdlabel   ");
		sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a, ");
		sqlBF.append("     bpzone.task_point b, ");
		sqlBF.append("     bpzone.dutyposition_task c ");
		sqlBF.append("WHERE a.id_=? ");
		sqlBF.append("      AND a.task_def_key_=b.task_def_key_ ");
		sqlBF.append("      AND b.pdid=c.pdid ");
		sqlBF.append("      AND b.dptdid=c.dptdid ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0)
			throw new AppException("流程流转时出错：调用【FlowTokenBPO.getDPLabel】出错，没有找到tid为【" + tid + "】的岗位信息。");
		else {
			return tmpds.getString(0, "dptdlabel");
		}
	}

	/**
	 * LV2
	 * <p>
	 * 在eid的后代执行中查找当前用户可办理的任务、其他任务或等候的任务点。
	 *
	 * @param eid
	 * @return 可办理任务时带待办列表，否则带提示信息
	 * @throws AppException
	 */
	private FlowTokenBean getTokenFaceEiWithDescendant(String eid) throws AppException {

		// Looks only inside eid's subtree of the same root. First come tasks the user may handle,
		// which become worklist items. Next come any tasks at all, reported by duty position. Last
		// come type '1' task points that executions wait on. eid needs an ei_addition row or an
		// AppException is thrown.
		FlowTokenBean ftBean = new FlowTokenBean();
		StringBuffer sqlBF = new StringBuffer();
		// LV3:根据eid查询到rootpiid
		sqlBF.setLength(0);
		sqlBF.append("SELECT t.rootpiid from bpzone.ei_addition t ");
		sqlBF.append("WHERE t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore eiRootDS = sql.executeQuery();
		if (eiRootDS == null || eiRootDS.rowCount() == 0) {
			throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceEiWithDescendant】出错，在bpzone.ei_addition没有找到eid为【" + eid + "】的信息。");
		} else {
			// rootpiid limits every following query to executions of the same root process.
			String rootpiid = eiRootDS.getString(0, "rootpiid");

			sqlBF.setLength(0);
			// "b.ancestoreid like '%.'||?||'.%'" keeps executions whose dot-delimited ancestor
			// path contains eid. Example: path ".R.E1.E2." with eid E1 builds the pattern
			// "%.E1.%", which matches. nvl(A.ASSIGNEE_, ?) = ?, with the user id in both places,
			// passes an unclaimed task (null becomes the user id) or one claimed by that user.
			if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
				// LV3:筛选eid下当前用户可办理的tid
				sqlBF.append("select a.id_ , a.description_ ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
				sqlBF.append("     bpzone.ti_addition tia   ");
				sqlBF.append("where a.id_=tia.tid   ");
				sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
				sqlBF.append("               where  b.eid=a.execution_id_ ");
				sqlBF.append("                      and b.rootpiid=?    ");
				sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
				// 任务未签领或由当前用户签领，且当前用户不是回避用户
				sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
				sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
				// 任务的候选人包含当前登录用户
				sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".ACT_RU_IDENTITYLINK C   ");
				sqlBF.append("		                WHERE A.ID_ = C.TASK_ID_     ");
				sqlBF.append("		                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
				// 用户在候选人列表的用户组内
				sqlBF.append("		                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
				sqlBF.append("		                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".ACT_ID_MEMBERSHIP D     ");
				sqlBF.append("		                                    WHERE D.USER_ID_ = ?      ");
				sqlBF.append("		                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");

			} else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
				sqlBF.append("select a.id_ , a.description_ ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
				sqlBF.append("     bpzone.ti_addition tia   ");
				sqlBF.append("where a.id_=tia.tid   ");
				sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
				sqlBF.append("               where  b.eid=a.execution_id_ ");
				sqlBF.append("                      and b.rootpiid=?    ");
				sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
				// 任务未签领或由当前用户签领，且当前用户不是回避用户
				sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?    ");
				sqlBF.append("       AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
				// 任务的候选人包含当前登录用户
				sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".ACT_RU_IDENTITYLINK C   ");
				sqlBF.append("		                WHERE A.ID_ = C.TASK_ID_     ");
				sqlBF.append("		                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
				// 用户在候选人列表的用户组内
				sqlBF.append("		                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
				sqlBF.append("		                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".ACT_ID_MEMBERSHIP D     ");
				sqlBF.append("		                                    WHERE D.USER_ID_ = ?      ");
				sqlBF.append("		                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
			} else {
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
						+ DatabaseSessionUtil.getDBType() + "】，不支持。");
			}

			sql.setSql(sqlBF.toString());
			String userid = getUser().getUserid();
			// The order is rootpiid, then eid, then the user id five times: assignee default,
			// assignee compare, exclusive user, direct candidate, group membership.
			sql.setString(1, rootpiid);
			sql.setString(2, eid);
			sql.setString(3, userid);
			sql.setString(4, userid);
			sql.setString(5, userid);
			sql.setString(6, userid);
			sql.setString(7, userid);
			DataStore tmpds = sql.executeQuery();
			if (tmpds != null && tmpds.rowCount() > 0) {
				// Each permitted task becomes a worklist item keyed by its id and labelled with
				// its description_.
				for (int i = 0; i < tmpds.rowCount(); i++) {
					ftBean.addWorklistItem(tmpds.getString(i, "id_"), tmpds.getString(i, "description_"));
				}
				ftBean.convertWlToTidWhenSingleWi();
				return ftBean;
			} else {
				// LV3:筛选eid下的tid

				sqlBF.setLength(0);
				// None of the subtree's tasks is open to this user, so all tasks there are counted
				// without user filters and reported by the first row's duty position.
				sqlBF.append("select a.id_ tid ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a   ");
				sqlBF.append("where exists ( select * from  bpzone.ei_addition b ");
				sqlBF.append("               where  b.eid=a.execution_id_ ");
				sqlBF.append("                      and b.rootpiid=?    ");
				sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, rootpiid);
				sql.setString(2, eid);
				tmpds = sql.executeQuery();
				if (tmpds != null && tmpds.rowCount() > 0) {
					if (tmpds.rowCount() == 1) {
						// step：单个task
						ftBean.setMsgText("本岗工作完成，转给岗位【" + getDPLabel(tmpds.getString(0, "tid")) + "】继续处理。");
						ftBean.setTZFlowTokenStatus("1");// 提前结束
						return ftBean;
					} else {
						// step：多个task，只显示第一个任务的岗位
						ftBean.setMsgText("本岗工作完成，形成" + tmpds.rowCount() + "个任务，转给【"
								+ getDPLabel(tmpds.getString(0, "tid")) + "】等岗位继续处理。");
						ftBean.setTZFlowTokenStatus("1");// 提前结束
						return ftBean;
					}
				} else {
					// LV3:筛选eid后代执行所在的TaskPoint
					sqlBF.setLength(0);
					// With no tasks in the subtree, the method looks for descendant executions
					// that sit on type '1' task points, matched by act_id_ against task_def_key_.
					sqlBF.append("SELECT a.act_id_ task_def_key_, c.tdlabel   ");
					sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution a ,   ");
					sqlBF.append("     bpzone.task_point c    ");
					sqlBF.append("where a.act_id_=c.task_def_key_  ");
					sqlBF.append("      and c.task_type='1'  ");
					sqlBF.append("      AND exists ( select * from  bpzone.ei_addition b     ");
					sqlBF.append("               where  b.eid=a.id_    ");
					sqlBF.append("                      and b.rootpiid=?        ");
					sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, rootpiid);
					sql.setString(2, eid);
					tmpds = sql.executeQuery();
					if (tmpds != null && tmpds.rowCount() > 0) {
						// 多条则只取第一条
						if (tmpds.rowCount() == 1) {
							ftBean.setMsgText("本岗工作完成，业务等候【" + tmpds.getString(0, "tdlabel") + "】。");
							ftBean.setTZFlowTokenStatus("1");// 提前结束
							return ftBean;
						} else {
							// With more than one waiting point, the first tdlabel is shown and the
							// text ends with "等".
							ftBean.setMsgText("本岗工作完成，业务等候【" + tmpds.getString(0, "tdlabel") + "】等。");
							ftBean.setTZFlowTokenStatus("1");// 提前结束
							return ftBean;
						}

					}
				}
			}
		}

		// Reached only when the subtree has no tasks and no waiting type '1' task points; the bean
		// comes back with nothing set here.
		return new FlowTokenBean();// 未找到任务或任务点，返回空的FlowTokenBean
	}

	/**
	 * LV2
	 *
	 * @param eid
	 * @return
	 * @throws AppException
	 */
	private FlowTokenBean getTokenFaceEiWithAncestor(String eid) throws AppException {
		// Handles an eid that has ended while its root still runs. It looks for tasks, then type
		// '1' task points, on eid's ancestors within the same root. If neither exists it reports
		// only "本岗工作完成。" with status "1".
		StringBuffer sqlBF = new StringBuffer();
		// LV3:根据eid查询到rootpiid
		sqlBF.append("SELECT t.rootpiid, t.ancestoreid from bpzone.ei_addition t ");
		sqlBF.append("WHERE t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore eiRootDS = sql.executeQuery();
		if (eiRootDS == null || eiRootDS.rowCount() == 0) {
			throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceEiWithDescendant】出错，在bpzone.ei_addition没有找到eid为【" + eid + "】的信息。");
		} else {
			String rootpiid = eiRootDS.getString(0, "rootpiid");
			// ancestoreid is eid's own dot-delimited path, used below as the text to test against
			// each candidate ancestor.
			String ancestoreid = eiRootDS.getString(0, "ancestoreid");

			// LV3:筛选ancestoreid包含eid的tid
			sqlBF.setLength(0);
			sqlBF.append("select b.id_ tid ");
			sqlBF.append("from bpzone.ei_addition a, ");
			sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task b ");
			sqlBF.append("WHERE rootpiid=?  ");
			sqlBF.append("      AND a.eid=b.execution_id_ ");
			// The LIKE is reversed here, so eid's path is tested against a pattern built from each
			// row's eid. Example: path ".R.E1.E2." matches row E1 through "%.E1.%", so tasks on E1
			// qualify.
			sqlBF.append("      AND ? like '%.'||a.eid||'.%' ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, rootpiid);
			sql.setString(2, ancestoreid);
			DataStore tmpds = sql.executeQuery();
			// Only the first ancestor task found is judged, through the same rules as a task on
			// eid itself.
			if (tmpds != null && tmpds.rowCount() > 0) {
				// LV4:
				return getTokenFaceTi(tmpds.getString(0, "tid"));
			} else {

				// LV3:筛选ancestoreid包含eid的TaskPoint
				// act_ru_execution中eid：task_point对应关系
				sqlBF.setLength(0);
				sqlBF.append("SELECT b.act_id_ task_def_key_ ,c.tdlabel  ");
				sqlBF.append("from bpzone.ei_addition a,   ");
				sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution b,  ");
				sqlBF.append("     bpzone.task_point c   ");
				sqlBF.append("WHERE rootpiid=?    ");
				sqlBF.append("      AND a.eid=b.id_   ");
				sqlBF.append("      and b.act_id_=c.task_def_key_  ");
				sqlBF.append("      and c.task_type='1'  ");
				sqlBF.append("      AND ? like '%.'||a.eid||'.%' ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, rootpiid);
				sql.setString(2, ancestoreid);
				tmpds = sql.executeQuery();
				// An ancestor parked on a type '1' task point gives the waiting message with that
				// point's tdlabel.
				if (tmpds != null && tmpds.rowCount() > 0) {
					FlowTokenBean ftBean = new FlowTokenBean();
					ftBean.setMsgText("本岗工作完成，业务等候【" + tmpds.getString(0, "tdlabel") + "】。");
					ftBean.setTZFlowTokenStatus("1");// 提前结束
					return ftBean;
				} else {
					// step：祖先执行上没有任务也没有任务点
					FlowTokenBean ftBean = new FlowTokenBean();
					ftBean.setMsgText("本岗工作完成。");
					ftBean.setTZFlowTokenStatus("1");// 提前结束
					return ftBean;
				}
			}
		}
	}

	/**
	 *
	 * @param eid
	 *            当前eid
	 * @param ftBean
	 * @throws AppException
	 */
	private void addCosetWLToToken(String eid, FlowTokenBean ftBean) throws AppException {
		// Appends to ftBean's worklist the tasks the user may handle on other branches of the same
		// root: executions neither inside eid's subtree nor on eid's ancestor path. It returns
		// with nothing added when eid has no ei_addition row, when eid equals its rootpiid, or
		// when no task qualifies.
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("SELECT t.rootpiid,t.ancestoreid from bpzone.ei_addition t ");
		sqlBF.append("WHERE t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore eiRootDS = sql.executeQuery();
		if (eiRootDS != null && eiRootDS.rowCount() != 0) {
			String rootpiid = eiRootDS.getString(0, "rootpiid");
			String ancestoreid = eiRootDS.getString(0, "ancestoreid");

			// 当前eid即根流程实例时不查找
			if (rootpiid.equals(eid)) {
				return;
			}
			sqlBF.setLength(0);
			if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
				// LV3:筛选eid以外分支上当前用户可办理的tid
				sqlBF.append("select a.id_ , a.description_ ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
				sqlBF.append("     bpzone.ti_addition tia   ");
				sqlBF.append("where a.id_=tia.tid   ");
				sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
				sqlBF.append("               where  b.eid=a.execution_id_ ");
				sqlBF.append("                      and b.rootpiid=?    ");
				// "not like" drops executions below eid. The next condition drops executions on
				// eid's own path, for example E1 when the path is ".R.E1.E2.". The user filters
				// that follow are the same as in getTokenFaceEiWithDescendant.
				sqlBF.append("                      and  b.ancestoreid not like '%.'||?||'.%'  ");

				// 排除祖先执行上的任务
				sqlBF.append("                      and  ? not like '%.'||a.execution_id_||'.%'  ");
				sqlBF.append("                      ) ");
				// 任务未签领或由当前用户签领，且当前用户不是回避用户
				sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
				sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
				// 任务的候选人包含当前登录用户
				sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".ACT_RU_IDENTITYLINK C   ");
				sqlBF.append("		                WHERE A.ID_ = C.TASK_ID_     ");
				sqlBF.append("		                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
				// 用户在候选人列表的用户组内
				sqlBF.append("		                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
				sqlBF.append("		                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".ACT_ID_MEMBERSHIP D     ");
				sqlBF.append("		                                    WHERE D.USER_ID_ = ?      ");
				sqlBF.append("		                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");

			} else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
				sqlBF.append("select a.id_ , a.description_ ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
				sqlBF.append("     bpzone.ti_addition tia   ");
				sqlBF.append("where a.id_=tia.tid   ");
				sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
				sqlBF.append("               where  b.eid=a.execution_id_ ");
				sqlBF.append("                      and b.rootpiid=?    ");
				sqlBF.append("                      and  b.ancestoreid not like '%.'||?||'.%'  ");

				// 排除祖先执行上的任务
				sqlBF.append("                      and  ? not like '%.'||a.execution_id_||'.%'  ");
				sqlBF.append("                      ) ");
				// 任务未签领或由当前用户签领，且当前用户不是回避用户
				sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?    ");
				sqlBF.append("       AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
				// 任务的候选人包含当前登录用户
				sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".ACT_RU_IDENTITYLINK C   ");
				sqlBF.append("		                WHERE A.ID_ = C.TASK_ID_     ");
				sqlBF.append("		                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
				// 用户在候选人列表的用户组内
				sqlBF.append("		                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
				sqlBF.append("		                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".ACT_ID_MEMBERSHIP D     ");
				sqlBF.append("		                                    WHERE D.USER_ID_ = ?      ");
				sqlBF.append("		                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
			} else {
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
						+ DatabaseSessionUtil.getDBType() + "】，不支持。");
			}

			sql.setSql(sqlBF.toString());
			String userid = getUser().getUserid();
			// The order is rootpiid, eid, eid's ancestoreid, then the user id five times for the
			// assignee default, assignee compare, exclusive, candidate and membership
			// placeholders.
			sql.setString(1, rootpiid);
			sql.setString(2, eid);
			sql.setString(3, ancestoreid);
			sql.setString(4, userid);
			sql.setString(5, userid);
			sql.setString(6, userid);
			sql.setString(7, userid);
			sql.setString(8, userid);
			DataStore tmpds = sql.executeQuery();
			if (tmpds != null && tmpds.rowCount() > 0) {
				for (int i = 0; i < tmpds.rowCount(); i++) {
					ftBean.addWorklistItem(tmpds.getString(i, "id_"), tmpds.getString(i, "description_"));
				}
				// convertWlToTidWhenSingleWi is called only after all rows have been added to the
				// worklist.
				ftBean.convertWlToTidWhenSingleWi();
				return;
			} else {
				return;

			}
		}
	}

	/**
	 * Copies the process variables of piid into the desktopadjustjs variables and adds piid after
	 * them. It then sets the callback from eid's ei_callback row when both desktopadjustjsp and
	 * desktopadjustjs are non-empty. With no row, or an empty column, no callback is set.
	 */
	private void addCBToToken(String eid, String piid, FlowTokenBean ftBean) throws AppException {
		// step：从ProcessVar增加CallBack参数
		WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
		DataObject varResult = wfAPI.getProcessVars(piid);
		Iterator<?> keyset = varResult.keySet().iterator();
		while (keyset.hasNext()) {// 将varResult的通用流程变量放到CallBack参数中
			String key = (String) keyset.next();
			// Keys starting with "_", and the keys "FlowPath" and "pathkey", are skipped; every
			// other variable is passed on with its value as returned.
			if (key.startsWith("_") || key.equals("FlowPath") || key.equals("pathkey")) {
				continue;
			}
			Object value = varResult.get(key);
			ftBean.addDesktopadjustjsVar(key, value);
		}
		ftBean.addDesktopadjustjsVar("piid", piid);
		// step：添加DesktopAdjustjs CallBack参数
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.desktopadjustjsp, t.desktopadjustjs  ");
		sqlBF.append("from bpzone.ei_callback t ");
		sqlBF.append("WHERE t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds != null && tmpds.rowCount() != 0) {
			String desktopadjustjsp = tmpds.getString(0, "desktopadjustjsp");
			String desktopadjustjs = tmpds.getString(0, "desktopadjustjs");
			if (desktopadjustjsp != null && !"".equals(desktopadjustjsp) && desktopadjustjs != null
					&& !"".equals(desktopadjustjs)) {
				ftBean.setCallBack(desktopadjustjsp, desktopadjustjs);
			}
		}
	}

	/*
	 * 创建关注流程
	 */
	private String createFollowedProcess(String piid) throws Exception {

		// Returns null when FollowedProcessBPO reports flag "0" for piid. Otherwise it loads the
		// followed process data, starts an instance through ProcessBPO's createPIImpl, and returns
		// the new piid after running ProcessUtil.doAT on it.
		FollowedProcessBPO fbpo = new FollowedProcessBPO();
		DataObject fppara = new DataObject();
		fppara.put("piid", piid);
		String isfp = fbpo.isHaveFollowedProcess(fppara).getString("flag");
		if ("0".equals(isfp))
			return null;
		DataObject fpObj = fbpo.getFollowedProcess(fppara);
		// fpObj is sent as the method argument and is also stored inside itself under "inpara", so
		// createPIImpl can read the same data through either access.
		fpObj.put("inpara", fpObj);

		BPO proBPO = this.newBPO(ProcessBPO.class);
		// The new instance id is read from the "piid" key of the createPIImpl result; doAT then
		// runs on that id for the current user.
		String fppiid = proBPO.doMethod(GlobalNames.DEFAULT_BIZ, "createPIImpl", fpObj, this.getUser()).getString("piid");
		// 执行总代
		ProcessUtil.doAT(fppiid, getUser());
		return fppiid;
	}

	/**
	 * 字符串转dataStore
	 *
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws JSONException
	 */
	public DataObject getWorklist(DataObject para) throws AppException, JSONException {
		String workliststr = para.getString("worklist");
		DataStore worklistds = new DataStore();
		JSONArray jsonArray = new JSONArray(workliststr);
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject myjObject = jsonArray.getJSONObject(i);
			String tid = myjObject.getString("tid");
			String label = myjObject.getString("label");
			worklistds.put(i, "tid", tid);
			worklistds.put(i, "todoabstractmodel", label);
		}
		DataObject result = new DataObject();
		result.put("worklistds", worklistds);
		return result;
	}

	/**
	 * 通知流程流转结果
	 *
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject informFlowTokenToTZ(DataObject para) throws AppException {
		// A null or empty piid throws an AppException; in every other case the method returns
		// null. The status strings it compares are the same "1", "2" and "3" that getFlowToken
		// sets.
		String piid = para.getString("piid");
		String tzFlowTokenStatus = para.getString("tzFlowTokenStatus");
		if (piid == null || "".equals(piid)) {
			throw new AppException("通知流程流转结果时出错：入参piid不能为空。");
		}
		boolean istz = false;
		if (istz) {
			if (tzFlowTokenStatus == null || "".equals(tzFlowTokenStatus) || "0".equals(tzFlowTokenStatus)) {
			} else if ("1".equals(tzFlowTokenStatus)) {
			} else if ("2".equals(tzFlowTokenStatus)) {// 流程已办结
			} else if ("3".equals(tzFlowTokenStatus)) {// 流程已作废
			}
		}
		return null;
	}

}
