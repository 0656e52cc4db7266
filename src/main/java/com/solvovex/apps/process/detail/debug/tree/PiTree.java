/*
 * Builds the process-instance branch of a debug tree. init adds a root keyed by the piid whose
 * children come from PiNodes. PiNodes looks up the instance's pdaid and stores it in para. It then
 * adds nodes for variables, work-sheet tables, business subjects, child processes, the caller's
 * role and an instance view. The work-sheet node passes para on to createWorkSheetNodes, which
 * lists each own table and each table pulled in through loadws, and the instance view passes it to
 * createProcessInstanceNodes.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class PiTree extends STreeBuilderSupport {

	private static final long serialVersionUID = 1L;

	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

	public void init(DataObject para) throws Exception {

		String piid = para.getString("piid");
		// A null or empty piid adds no root, so the tree stays empty.
		if (piid == null || "".equals(piid)) {
			return;

		}
		addChildItem(null, piid, "流程实例(" + piid + ")", "sefpivap.do?method=fwPageBusinessSummaryJsp&piid=" + piid + "",
				"PiNodes", para);

	}

	public void PiNodes(String pBiz, DataObject para) throws Exception {
		String piid = para.getString("piid");
		// PIBean is built without a catch here, so a failure for this piid propagates out of
		// PiNodes before any child is added.
		PIBean pi = new PIBean(piid);
		String pdaid = pi.getPdaid();

		addChildItem(pBiz, "0060", "流程变量", "sefpivap.do?method=fwPageProcessVarJsp&piid=" + piid + "", null, null);

		Sql sql = new Sql();
		sql.setSql(" select t.table_name, t.is_mastertable, t.wsdid  "
				+ " from bpzone.ws_table t  where t.pdaid = ?  order by is_mastertable desc ");
		sql.setString(1, pdaid);
		DataStore worksheetvds = sql.executeQuery();
		// pdaid is stored in para before para is passed to createWorkSheetNodes below, which reads
		// pdaid from it rather than deriving it from piid again.
		para.put("pdaid",pdaid);
		int worksheetrow = worksheetvds.rowCount();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select lws.wsdid,lws.wso_appid from  bpzone.loadws lws");
		sqlBuffer.append(" where lws.pdaid =? ");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdaid);
		DataStore loadWsVds = sql.executeQuery();
		DataStore allLoadWs = new DataStore();
		// For each loadws row, the tables of every version whose wsdid matches are fetched,
		// lower-cased and de-duplicated, then combined into allLoadWs; only their count is used
		// here.
		for (int i = 0; i < loadWsVds.size(); i++) {
			String wsdid = loadWsVds.getString(i, "wsdid");
			sqlBuffer.setLength(0);
			sqlBuffer.append(" select distinct * from( ");
			sqlBuffer.append(" select lower(wt.table_name) table_name,wt.is_mastertable ");
			sqlBuffer.append(" from bpzone.ws_table wt ,bpzone.process_define_in_activiti pdia ");
			sqlBuffer.append(" where wt.pdaid = pdia.pdaid  and pdia.wsdid = ?  ) t ");
			sqlBuffer.append(" order by is_mastertable desc ");
			sql.setSql(sqlBuffer.toString());
			sql.setString(1, wsdid);
			DataStore loadWsItemVds = sql.executeQuery();
			allLoadWs.combineDatastore(loadWsItemVds);
		}
		int loadWsCount = allLoadWs.size();
		// The label shows own tables plus loaded tables: 2 ws_table rows and 3 loaded rows give
		// 工单表透视(5). With none of either, the node points to a blank page and gets no child method.
		if (worksheetvds.rowCount() == 0 && loadWsCount == 0) {
			addChildItem(pBiz, "0030", "工单表透视(0)", "sefpivap.do?method=fwPageTableBlankJsp", null, null);
		} else {
			addChildItem(pBiz, "0030", "工单表透视(" + (worksheetrow + loadWsCount) + ")", "sefpivap.do?method=fwPageTableListJsp&pdaid="
					+ pdaid + "&piid=" + piid + "", "createWorkSheetNodes", para);
		}

		sqlBuffer.setLength(0);
		sqlBuffer.append(" select 1 from bpzone.pi_hi_pso t where t.piid = ? ");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, piid);
		DataStore psoDS = sql.executeQuery();
		// The 业务主体 node appears only if pi_hi_pso holds at least one row for this piid.
		if (psoDS.rowCount() > 0) {
			addChildItem(pBiz, "0040", "业务主体", "sefpivap.do?method=fwPagePSOJsp&piid=" + piid + "", null, null);
		}
		sqlBuffer.setLength(0);
		sqlBuffer.append(" select t.proc_inst_id_ childpiid ");
		// Child processes are found in the Activiti history table, in the schema named by
		// ProcessConstants.ACTIVITI_DB_NAME, as instances whose super_process_instance_id_ equals
		// piid.
		sqlBuffer.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t ");
		sqlBuffer.append(" where t.super_process_instance_id_= ? ");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, piid);
		DataStore childResult = sql.executeQuery();
		if (childResult.size() > 0) {
			addChildItem(pBiz, "0070", "子流程", "sefpivap.do?method=fwChildProcessJsp&piid=" + piid + "", null, null);
		}
		addChildItem(pBiz, "0080", "我在Activiti中的身份", "sefpivap.do?method=fwPageMyRoleJsp&piid=" + piid
				+ "", null, null);
		addChildItem(pBiz, "0090", "流程实例透视", "seftivap.do?method=getProcessInstance&piid=" + piid + "", "createProcessInstanceNodes", para);
	}

	public void createDisplasyworkNodes(String pBiz, DataObject para) throws Exception {
		String piid = para.getString("piid");
		addChildItem(pBiz, "0011", "工单展示内容", "sefpivap.do?method=fwPagePublishedWorkSheet&piid=" + piid + "", null, null);
	}

	public void createWorkSheetNodes(String pBiz, DataObject para) throws Exception {
		String pdaid = para.getString("pdaid");
		String piid = para.getString("piid");

		Sql sql = new Sql();
		sql.setSql("select t.table_name, t.is_mastertable, t.wsdid from bpzone.ws_table t  where t.pdaid = ? order by is_mastertable desc");
		sql.setString(1, pdaid);
		DataStore vds = sql.executeQuery();
		// 第一行为主表，其余为辅表
		String table_name = null;
		String tablename = null;
		// Ordering by is_mastertable descending is what puts the master table in row 0. Node keys
		// drop dots from the table name, so "bpzone.ws_a" becomes "bpzonews_a".
		if (vds.rowCount() > 0) {
			table_name = vds.getString(0, "table_name");
			tablename = table_name.replace(".", "");
			addChildItem(pBiz, tablename, table_name, "sefpivap.do?method=fwPageMasterSheetDataJsp&table_name=" + table_name + "&piid=" + piid
					+ "", null, null);
		}

		for (int i = 1; i < vds.rowCount(); i++) {
			table_name = vds.getString(i, "table_name");
			tablename = table_name.replace(".", "");
			addChildItem(pBiz, tablename, table_name, "sefpivap.do?method=fwPageSlaveSheetDataJsp&table_name=" + table_name + "&piid=" + piid
					+ "", null, null);
		}

		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select lws.wsdid,lws.wso_appid from  bpzone.loadws lws");
		sqlBuffer.append(" where lws.pdaid =? ");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdaid);
		DataStore loadWsVds = sql.executeQuery();
		DataStore allLoadWs = new DataStore();
		// This is the same loaded-table lookup as in PiNodes, rebuilt here because the two calls
		// share only para.
		for (int i = 0; i < loadWsVds.size(); i++) {
			String wsdid = loadWsVds.getString(i, "wsdid");
			sqlBuffer.setLength(0);
			sqlBuffer.append(" select distinct * from( ");
			sqlBuffer.append(" select lower(wt.table_name) table_name,wt.is_mastertable ");
			sqlBuffer.append(" from bpzone.ws_table wt ,bpzone.process_define_in_activiti pdia ");
			sqlBuffer.append(" where wt.pdaid = pdia.pdaid  and pdia.wsdid = ?  ) t ");
			sqlBuffer.append(" order by is_mastertable desc ");
			sql.setSql(sqlBuffer.toString());
			sql.setString(1, wsdid);
			DataStore loadWsItemVds = sql.executeQuery();
			allLoadWs.combineDatastore(loadWsItemVds);
		}
		for (int i = 0; i < allLoadWs.size(); i++) {
			String loadWstable_name_oringin = allLoadWs.getString(i, "table_name");
			String loadWstablename = loadWstable_name_oringin.replace(".", "");
			String is_mastertable = allLoadWs.getString(i, "is_mastertable");
			// Loaded tables get a suffix naming them as a loaded master or slave table; a row
			// whose is_mastertable is neither "1" nor "0" adds no node.
			String loadWstable_name = loadWstable_name_oringin + "(载入工单";
			if (is_mastertable.equals("1")) {
				loadWstable_name += "主表)";
				addChildItem(pBiz, loadWstablename, loadWstable_name, "sefpivap.do?method=fwPageMasterSheetDataJsp&table_name="
						+ loadWstable_name_oringin + "&piid=" + piid + "", null, null);
			} else if (is_mastertable.equals("0")) {
				loadWstable_name += "辅表)";
				addChildItem(pBiz, loadWstablename, loadWstable_name, "sefpivap.do?method=fwPageSlaveSheetDataJsp&table_name="
						+ loadWstable_name_oringin + "&piid=" + piid + "", null, null);

			}

		}

	}

	public void createProcessInstanceNodes(String pBiz, DataObject para) throws Exception {
		String piid = para.getString("piid");
		// Adds a single 流程变量 child that views the instance's variables through seftivap.do.
		addChildItem(pBiz, "0091", "流程变量", "seftivap.do?method=getProcessVariable&piid=" + piid + "", null, null);
	}
}
