/*
 * Queries over the process definition tables in the bpzone schema, plus one update, for a debug
 * page about one process version (pdaid) or process (pdid). Each public method reads its key from
 * para, binds it into a statement on the inherited sql object, and wraps the resulting DataStore
 * in a new DataObject under a key the page reads, mostly vds or hsuvds. Single-key lookups that
 * need no extra handling share queryBy; methods with two keys, an existence check, a count or an
 * image result build their statement inline. Every method sets its own statement text before
 * binding.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

/**
 * 流程版本(pdaid)调试页面的后台：流程版本信息、任务节点、工单表、流程变量、岗位任务、VAP信息、
 * HSU流程开启信息、业务范畴和CAT信息。每个方法从para中取pdaid(或pdid)，查询bpzone中的流程定义表。
 */
public class PdaVAPBPO extends BPO {

	//流程版本信息
	public DataObject fwPagePdvInfo(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		StringBuffer str = new StringBuffer();
		str.append(" select bp.pdaid, bp.pdid, bp.pdlabel, bp.wso_appid, bp.wso_fullname, bp.wsdid, bp.versiontype ");
		str.append("   from bpzone.process_define_in_activiti bp ");
		str.append("  where bp.pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vds = sql.executeQuery();
		// An unknown pdaid fails here instead of returning an empty set, which also lets
		// versiontype below read row 0.
		if (vds.rowCount() == 0) {
			throw new AppException("流程版本[" + pdaid + "]不存在");
		}
		DataObject vdo = new DataObject();
		vdo.put("vds", vds);
		// versiontype is copied out of the first row so the page can read it without going through
		// vds.
		vdo.put("versiontype", vds.getString(0, "versiontype"));
		return vdo;
	}

	//任务节点
	public DataObject fwdutyPosition(DataObject para) throws AppException {
		// Task points of the version ordered by tpid; dptdid links each one to a duty-position
		// task.
		return queryBy(para, "pdaid", " select tp.tpid, tp.tdid, tp.tdlabel, tp.dptdid, tp.task_type "
				+ "   from bpzone.task_point tp where tp.pdaid = ? order by tp.tpid ", "vds");
	}

	//工单表
	public DataObject fwPageWorkSheet(DataObject para) throws AppException {
		return queryBy(para, "pdaid", " select bw.wsdid, bw.wsdlabel, bw.table_name, bw.is_mastertable "
				+ "   from bpzone.ws_table bw where bw.pdaid = ? order by bw.is_mastertable desc ", "vds");
	}

	//载入工单
	public DataObject fwPageLoadWorkSheetTableJsp(DataObject para) throws AppException {
		return queryBy(para, "pdaid", " select lws.wsdid, lws.wso_appid from bpzone.loadws lws where lws.pdaid = ? ", "vds");
	}

	//流程定义中预定义的流程变量
	public DataObject fwPageProcessVar(DataObject para) throws AppException {
		return queryBy(para, "pdaid", " select t.var_name, t.var_chname, t.comments from bpzone.process_var t where t.pdaid = ? ", "vds");
	}

	//岗位任务：按pdaid，或按岗位(dppsn)
	public DataObject fwPagePostTask(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		String dppsn = para.getString("dppsn");
		StringBuffer str = new StringBuffer();
		str.append(" select dpt.dptdid, dpt.dptdlabel, dpt.pdid ");
		str.append("   from bpzone.dutyposition_task dpt, bpzone.process_define_in_activiti bp ");
		str.append("  where dpt.pdid = bp.pdid and bp.pdaid = ? ");
		// An empty or missing dppsn leaves the query filtered by pdaid only; the same test is
		// repeated at the bind so the number of bound values matches the placeholders in the text.
		if (dppsn != null && !"".equals(dppsn)) {
			// The subquery keeps duty-position tasks that appear on task points of any version
			// linked to this dppsn through bpzone.dpp.
			str.append("    and dpt.dptdid in (select tp.dptdid from bpzone.task_point tp, bpzone.dpp d ");
			str.append("                        where tp.pdaid = d.pdaid and d.dppsn = ?) ");
		}
		str.append("  order by dpt.dptdid ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		if (dppsn != null && !"".equals(dppsn)) {
			sql.setString(2, dppsn);
		}
		DataObject vdo = new DataObject();
		vdo.put("vds", sql.executeQuery());
		return vdo;
	}

	//岗位及其任务节点
	public DataObject dutypos(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		StringBuffer str = new StringBuffer();
		str.append(" select dpt.dptdid, dpt.dptdlabel, tp.tpid, tp.tdlabel ");
		str.append("   from bpzone.task_point tp, bpzone.dutyposition_task dpt ");
		// Joining on both pdid and dptdid leaves out task points with no dptdid or no matching
		// duty-position task; the order groups task points under their duty position.
		str.append("  where tp.pdaid = ? and tp.pdid = dpt.pdid and tp.dptdid = dpt.dptdid ");
		str.append("  order by dpt.dptdid, tp.tpid ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataObject vdo = new DataObject();
		vdo.put("vds", sql.executeQuery());
		return vdo;
	}

	//岗位流程图：该岗位的任务节点上存的流程图
	public DataObject viewDptDiagramWithRed(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		String dptdid = para.getString("dptdid");
		sql.setSql(" select tp.dpmnpng from bpzone.task_point tp where tp.pdaid = ? and tp.dptdid = ? ");
		sql.setString(1, pdaid);
		sql.setString(2, dptdid);
		DataStore png = sql.executeQuery();
		// No matching task point raises an error; with several matches only the first row's image
		// is returned.
		if (png.rowCount() == 0) {
			throw new AppException("流程版本[" + pdaid + "]中没有岗位[" + dptdid + "]");
		}
		DataObject result = new DataObject();
		// The blob is returned as bytes under imageStream, the same key viewDPMNPng uses.
		result.put("imageStream", png.getBlobAsByteArray(0, "dpmnpng"));
		return result;
	}

	//流程版本的流程图
	public DataObject viewDPMNPng(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		sql.setSql(" select dpmnpng from bpzone.process_define_in_activiti where pdaid = ? ");
		sql.setString(1, pdaid);
		DataStore png = sql.executeQuery();
		if (png.rowCount() == 0) {
			throw new AppException("流程版本[" + pdaid + "]不存在");
		}
		DataObject result = new DataObject();
		result.put("imageStream", png.getBlobAsByteArray(0, "dpmnpng"));
		return result;
	}

	//VAP信息列表
	public DataObject fwPageProcessVapJsp(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		sql.setSql(" select t.vapsn, t.vaplabel, t.vaptreeclassname, t.vapurl, t.vaptreepara, t.vaptreeinitmethod "
				+ "   from bpzone.process_vapinfor t where t.pdaid = ? order by t.vapsn ");
		sql.setString(1, pdaid);
		DataObject vdo = new DataObject();
		vdo.put("vapvds", sql.executeQuery());
		// pdaid is returned alongside the list under its own key.
		vdo.put("pdaid", pdaid);
		return vdo;
	}

	//一条VAP信息
	public DataObject fillVapInfoPanelData(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		String vapsn = para.getString("vapsn");
		sql.setSql(" select t.vapsn, t.vaplabel, t.vaptreeclassname, t.vapurl, t.vaptreepara, t.vaptreeinitmethod "
				+ "   from bpzone.process_vapinfor t where t.pdaid = ? and t.vapsn = ? ");
		sql.setString(1, pdaid);
		sql.setString(2, vapsn);
		DataStore vapinfo = sql.executeQuery();
		// A pdaid and vapsn pair with no row is an error, not an empty result.
		if (vapinfo.rowCount() == 0) {
			throw new AppException("流程版本[" + pdaid + "]中没有序号为[" + vapsn + "]的VAP信息");
		}
		DataObject vdo = new DataObject();
		vdo.put("vapinfo", vapinfo);
		return vdo;
	}

	//VAP信息的条数
	public DataObject getVapRow(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		// count(1) without grouping always yields one row, so row 0 is read without a rowCount
		// check; a version with no VAP rows gives 0.
		sql.setSql(" select count(1) rownum_ from bpzone.process_vapinfor t where t.pdaid = ? ");
		sql.setString(1, pdaid);
		DataStore vds = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("rowNum", vds.getString(0, "rownum_"));
		return vdo;
	}

	//HSU门户：所有HSU流程
	public DataObject fwPageHsuPortal(DataObject para) throws AppException {
		// No parameter is read; every version whose wso_appid is HSU is listed.
		sql.setSql(" select bp.pdid, bp.pdaid, bp.pdlabel, bp.versiontype from bpzone.process_define_in_activiti bp "
				+ "  where bp.wso_appid = 'HSU' order by bp.pdid, bp.pdaid ");
		DataObject vdo = new DataObject();
		vdo.put("hsuvds", sql.executeQuery());
		return vdo;
	}

	//HSU门户：按pdid查
	public DataObject fwHsuPortalSearchPdid(DataObject para) throws AppException {
		return queryBy(para, "pdid", " select bp.pdid, bp.pdaid, bp.pdlabel, bp.versiontype from bpzone.process_define_in_activiti bp "
				+ "  where bp.wso_appid = 'HSU' and bp.pdid = ? order by bp.pdaid ", "hsuvds");
	}

	//HSU门户：按流程名称模糊查
	public DataObject searchHsuBP(DataObject para) throws AppException {
		String pdlabel = para.getString("pdlabel");
		sql.setSql(" select bp.pdid, bp.pdaid, bp.pdlabel, bp.versiontype from bpzone.process_define_in_activiti bp "
				+ "  where bp.wso_appid = 'HSU' and bp.pdlabel like ? order by bp.pdid, bp.pdaid ");
		// A null pdlabel becomes %%, which matches every non-null label; the text is not escaped,
		// so a % or _ in it acts as a wildcard.
		sql.setString(1, "%" + (pdlabel == null ? "" : pdlabel) + "%");
		DataObject vdo = new DataObject();
		vdo.put("hsuvds", sql.executeQuery());
		return vdo;
	}

	//修改HSU流程版本的版本类型
	public DataObject modifyHsuProcssMedel(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		String versiontype = para.getString("versiontype");
		// The wso_appid condition limits the change to HSU versions; the affected row count is not
		// checked, so a pdaid of another app changes nothing and an empty DataObject is still
		// returned.
		sql.setSql(" update bpzone.process_define_in_activiti set versiontype = ? where pdaid = ? and wso_appid = 'HSU' ");
		sql.setString(1, versiontype);
		sql.setString(2, pdaid);
		sql.executeUpdate();
		return new DataObject();
	}

	//HSU流程开启信息(按pdid)
	public DataObject fwPageHsuProcess(DataObject para) throws AppException {
		// Same statement and result key as fwHsuPortalSearchPdid.
		return queryBy(para, "pdid", " select bp.pdid, bp.pdaid, bp.pdlabel, bp.versiontype from bpzone.process_define_in_activiti bp "
				+ "  where bp.wso_appid = 'HSU' and bp.pdid = ? order by bp.pdaid ", "hsuvds");
	}

	//HSU流程开启信息(按pdaid)
	public DataObject fwPagePDAHsuProcess(DataObject para) throws AppException {
		// Like fwPageHsuProcess but keyed by a single version, with no ordering.
		return queryBy(para, "pdaid", " select bp.pdid, bp.pdaid, bp.pdlabel, bp.versiontype from bpzone.process_define_in_activiti bp "
				+ "  where bp.wso_appid = 'HSU' and bp.pdaid = ? ", "hsuvds");
	}

	//流程版本的业务范畴
	public DataObject queryYwfcEjdw(DataObject para) throws AppException {
		return queryBy(para, "pdaid", " select t.* from bpzone.process_businesstype t where t.pdaid = ? ", "vds");
	}

	//流程(pdid)所有版本的业务范畴
	public DataObject queryPDYwfcEjdw(DataObject para) throws AppException {
		// Joining through process_define_in_activiti makes every version of the pdid contribute
		// its rows, while t.* returns only the business-type columns.
		return queryBy(para, "pdid", " select t.* from bpzone.process_businesstype t, bpzone.process_define_in_activiti bp "
				+ "  where t.pdaid = bp.pdaid and bp.pdid = ? ", "vds");
	}

	//CAT(调用子流程)信息
	public DataObject fwCATInfo(DataObject para) throws AppException {
		return queryBy(para, "pdaid", " select cat.* from bpzone.callactiviti_task cat where cat.pdaid = ? ", "vds");
	}

	//查看流程定义是否存在：1存在，0不存在
	public DataObject checkPdExist(DataObject para) throws AppException {
		String pdid = para.getString("pdid");
		sql.setSql(" select pd.pdid from bpzone.process_define pd where pd.pdid = ? ");
		sql.setString(1, pdid);
		DataStore vds = sql.executeQuery();
		DataObject vdo = new DataObject();
		// Existence is returned as the string 1 or 0 and is checked against bpzone.process_define
		// rather than the per-version table.
		vdo.put("exist", vds.rowCount() > 0 ? "1" : "0");
		return vdo;
	}

	/**
	 * 以para中名为paraName的参数执行一个查询，结果放在返回的DataObject的resultKey下
	 */
	private DataObject queryBy(DataObject para, String paraName, String sqlText, String resultKey) throws AppException {
		// Exactly one value is bound at position 1, so sqlText must hold a single placeholder.
		sql.setSql(sqlText);
		sql.setString(1, para.getString(paraName));
		DataObject vdo = new DataObject();
		vdo.put(resultKey, sql.executeQuery());
		return vdo;
	}
}
