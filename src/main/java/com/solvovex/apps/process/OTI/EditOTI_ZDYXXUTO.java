/*
 * Reads and edits the custom information of one item process, keyed by its piid, in the ws_oti_d
 * table. fwdTxzdyxx returns the stored alias, label and comments. saveOTIInfor validates a new
 * label, writes it to the process variables and to ws_oti_d, and, when a task id is given,
 * rewrites that task's pending-work description from its task-point template. Both methods share
 * the inherited sql object, so each query clears sqlBF and calls setSql before binding its
 * parameters.
 */
package com.solvovex.apps.process.OTI;

import java.util.regex.Matcher;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

public class EditOTI_ZDYXXUTO extends UTO {
	/**
	 * 输入：para{piid}：事项流程标识
	 * 期望输出：vdo{zdyxxinfo}具体事项自定义信息
	 */
	public DataObject fwdTxzdyxx(DataObject para) throws AppException,
			BusinessException {
		// 获取参数
		String piid = para.getString("piid"); // 事项流程标识
		// 定义变量
		StringBuffer sqlBF = new StringBuffer();
		// 根据事项流程标识获取具体事项自定义信息
		sqlBF.setLength(0);
		sqlBF.append(" select a.oti_pdalias,a.oti_pdlabel,a.oti_pdcomments ");
		sqlBF.append("    from bpzone.ws_oti_d a ");
		sqlBF.append("     where a.piid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		// 赋值给返回值
		DataObject vdo = new DataObject();
		vdo.put("zdyxxinfo", vds);

		return vdo;
	}

	/**
	 * 输入：para{piid}：事项流程标识；{oti_pdlabel}：事项名称；{oti_pdcomments}：事项描述；{tid}：任务流程标识
	 * 期望输出：vdo{msg}：提示语句
	 */
	public DataObject saveOTIInfor(DataObject para) throws AppException,
			BusinessException {
		// 传入的参数
		String piid = para.getString("piid"); // 事项流程标识
		String tid = para.getString("tid", ""); // 任务流程标识
		String oti_pdlabel = para.getString("oti_pdlabel", ""); // 事项名称
		String oti_pdcomments = para.getString("oti_pdcomments", ""); // 事项描述

		// 定义变量
		DataObject vdo = new DataObject();
		StringBuffer sqlBF = new StringBuffer();

		// A missing piid is a hard error. An empty label is only reported back through msg, so the
		// caller can show it and let the user fill it in again.
		if (null == piid || piid.equals("")) {
			throw new AppException("事项未创建成功");
		}
		/********判断事项名称是否为空*******/
		if (null == oti_pdlabel || oti_pdlabel.equals("")) {
			vdo.put("msg", "事项名称不能为空，请重新填写！");
			return vdo;
		}
		//判断事项名称是否重复
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_pdid from bpzone.ws_oti_d a where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		// The item's own oti_pdid is fetched so the duplicate check can leave this record out, and
		// saving an unchanged label is not reported as a clash.
		String oti_pdid = vds.getString(0, "oti_pdid");
		
		String otiExistsMsg = OTIUtil.isOTI_PdlabelExistsExceptPdid(oti_pdlabel,oti_pdid);
		if(null != otiExistsMsg && !otiExistsMsg.equals("")){
			vdo.put("msg", otiExistsMsg);
			return vdo;
		}
		// 给事项流程字段赋值
		ProcessUtil.setEVarByEid(piid, "oti_pdlabel", oti_pdlabel); // 事项名称
		// The alias is always set equal to the label, both in the process variables and in the
		// table update below.
		ProcessUtil.setEVarByEid(piid, "oti_pdalias", oti_pdlabel); // 事项别名

		// 更新数据表
		// 根据事项流程标识更新事项名称、事项描述、事项别名
		sqlBF.setLength(0);
		sqlBF.append(" update bpzone.ws_oti_d ");
		sqlBF.append("    set oti_pdlabel = ?,oti_pdalias = ?, oti_pdcomments = ?  ");
		sqlBF.append("     where piid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_pdlabel);
		sql.setString(2, oti_pdlabel);
		sql.setString(3, oti_pdcomments);
		sql.setString(4, piid);
		sql.executeUpdate();
		
		// 根据任务节点Id更新任务待办描述
		if (null != tid && !tid.equals("")) {
			sqlBF.setLength(0);
			// The pending-work template comes from the task point that the task belongs to, joined
			// through ti_view by tpid.
			sqlBF.append("select b.todoabstractmodel from bpzone.ti_view a,bpzone.task_point b where a.tid = ? and a.tpid = b.tpid ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			DataStore vds_tp = sql.executeQuery();
			// Every occurrence of the placeholder is replaced. For the template "Check
			// ${oti_pdalias}" and the label "Fee $5", the result is "Check Fee $5".
			String todoabstractmodel = vds_tp
					.getString(0, "todoabstractmodel");

			// 事项名称按原文替换，不作为正则替换串解析
			String description_1 = todoabstractmodel.replaceAll(
					"\\$\\{oti\\_pdalias\\}", Matcher.quoteReplacement(oti_pdlabel));
			// The task row is in the Activiti runtime table, and its schema name comes from
			// ProcessConstants.
			sqlBF.setLength(0);
			sqlBF.append("update "
					+ ProcessConstants.ACTIVITI_DB_NAME
					+ ".act_ru_task set description_ = ? where id_ = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, description_1);
			sql.setString(2, tid);
			sql.executeUpdate();
		}
		// The literal string "true" marks success, and any other msg value is a message for the
		// user.
		vdo.put("msg", "true");

		return vdo;
	}

}
