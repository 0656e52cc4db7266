/*
 * Lists the current user's merged-item work entries for one fixed guide id. Each entry is marked
 * as still running or finished, according to its Activiti history record.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

public class OTIAggBPO extends BPO {
	
	public DataObject fwdOTIAgg (DataObject para) throws AppException, BusinessException {
		String adid = "20170522"; // 办事指南标识
		int activiflag = 2; // 合并事项流程状态1办理中，2办理完毕
		// 定义变量
		String userid = getUser().getUserid();
		StringBuffer sqlBF = new StringBuffer();
		// 根据办事指南编码和当前用户查找合并事项信息
		sqlBF.setLength(0);
		sqlBF.append(" select a.tid, a.piid, b.oti_pdlabel, b.oti_pd_create_sj,c.end_time_ ");
		sqlBF.append("   from bpzone.worklist_view a, bpzone.ws_oti_d b, "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst c  ");
		sqlBF.append("  where a.piid = b.piid  ");
		sqlBF.append("    and b.oti_piid = c.proc_inst_id_   ");
		// Both sides are lower-cased, so the adid match ignores case. A row is returned when the
		// user is either the assignee or a candidate, and the newest item comes first.
		sqlBF.append("    and lower(a.adid) = ?  ");
		sqlBF.append("    and (a.assignee_user_id = ? or a.candidate_user_id = ?)  ");
		sqlBF.append("    order by b.oti_pd_create_sj desc  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, adid.toLowerCase()); // 办事指南编号
		sql.setString(2, userid); // 当前用户ID
		sql.setString(3, userid); // 当前用户ID
		DataStore vds = sql.executeQuery(); // 执行查询
		for (int i = 0; i < vds.rowCount(); i++) {
			Date endtime = vds.getDate(i, "end_time_"); // 事项流程结束时间
			// A null end_time_ in act_hi_procinst means the process instance has not ended, which
			// gives activiflag 1. Any end time gives 2, and each row's value is set here
			// regardless of the initial one.
			if (null == endtime) {
				activiflag = 1; // 办理中
			} else {
				activiflag = 2; // 办理完毕
			}
			vds.put(i, "activiflag", activiflag);
		}

		// 赋值给返回值
		DataObject vdo = new DataObject();
		vdo.put("otiaggds", vds);

		return vdo;
	}

}
