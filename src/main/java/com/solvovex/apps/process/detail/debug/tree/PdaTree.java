/*
 * Builds the process-version (pdaid) branch of a debug tree. init adds a root node labelled with
 * the pdaid, linking to the version info page with both pdaid and pdid, and names pdaNodes for its
 * children. pdaNodes adds fixed detail links plus optional ones decided by three queries. dppNods
 * adds one node per dpp row, and createtablenods adds one raw-table view per bpzone table. Every
 * method reads its keys from the para object it is given.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class PdaTree extends STreeBuilderSupport {

	private static final long serialVersionUID = 1L;

	public void init(DataObject para) throws Exception {
		String pdaid = para.getString("pdaid");
		String pdid = para.getString("pdid");
		addChildItem(null, "001", pdaid, "sefpdavap.do?method=fwPagePdaInfoJsp&pdaid=" + pdaid
				+ "&pdid=" + pdid, "pdaNodes", para);
	}

	public void pdaNodes(String pBiz, DataObject para) throws Exception {
		String pdaid = para.getString("pdaid");
		// Nodes 0010, 0020, 0021, 0030, 0040, 0050 and 0071 are added on every call; only 0070,
		// 0080 and 0090 depend on query results.
		addChildItem(pBiz, "0010", "任务节点", "sefpdavap.do?method=fwPagedutyPositioJsp&pdaid=" + pdaid,
				null, null);
		addChildItem(pBiz, "0020", "工单表", "sefpdavap.do?method=fwPageWorkSheetTableJsp&pdaid=" + pdaid,
				null, null);
		addChildItem(pBiz, "0021", "载入工单", "sefpdavap.do?method=fwPageLoadWorkSheetTableJsp&pdaid="
				+ pdaid, null, null);
		addChildItem(pBiz, "0030", "流程变量", "sefpdavap.do?method=fwPageProcessVarJsp&pdaid=" + pdaid,
				null, null);
		Sql sql = new Sql();
		addChildItem(pBiz, "0040", "岗位任务", "sefpdavap.do?method=fwPagePostTaskJsp&pdaid=" + pdaid,
				null, null);
		addChildItem(pBiz, "0050", "VAP信息", "sefpdavap.do?method=fwPageProcessVapJsp&pdaid=" + pdaid,
				null, null);
		// One Sql instance is reused for all three lookups, so each setSql is followed by binding
		// parameter 1 again before executing. The HSU check takes wso_appid from the first row for
		// this pdaid.
		sql.setSql("select bp.wso_appid from bpzone.process_define_in_activiti bp  where pdaid = ? ");
		sql.setString(1, pdaid);
		DataStore appidvds = sql.executeQuery();
		String appid = appidvds.getString(0, "wso_appid");
		if ("HSU".equals(appid)){
			addChildItem(pBiz, "0070", "HSU流程开启信息", "sefpdavap.do?method=fwPagePDAHsuProcess&pdaid="
					+ pdaid, null, null);
		}
		addChildItem(pBiz, "0071", "业务范畴", "sefpdavap.do?method=fwPageYwgfcEjdwJsp&pdaid="
				+ pdaid, null, null);
		
        sql.setSql("select cat.catid,cat.pdaid,cat.pdid from bpzone.CALLACTIVITI_TASK cat  where cat.pdaid = ?");
        sql.setString(1, pdaid);
        DataStore catvds = sql.executeQuery();
        // The CAT node appears only when at least one CALLACTIVITI_TASK row references this pdaid.
        if(catvds.size() !=0)
        {
        	addChildItem(pBiz, "0080", "CAT","sefpdavap.do?method=fwCatInfo&pdaid=" + pdaid,null,null);
        }
        
        sql.setSql("SELECT ap.potypeid FROM bpzone.Additionalpo ap WHERE ap.pdaid  = ?");
        sql.setString(1, pdaid);
        DataStore pods = sql.executeQuery();
        // Likewise, AdditionalPO appears only if an Additionalpo row exists for the pdaid.
        if(pods.size() !=0)
        {
        	addChildItem(pBiz, "0090", "AdditionalPO","sefpdavap.do?method=fwAdditionalPO&pdaid=" + pdaid,null,null);
        }
	}

	public void dppNods(String pBiz, DataObject para) throws Exception {
		String pdaid = para.getString("pdaid");

		Sql sql = new Sql();
		sql.setSql("select t.dppsn,t.jgtz from bpzone.dpp t  where t.pdaid = ?");
		sql.setString(1, pdaid);
		DataStore dppvds = sql.executeQuery();

		// One child is added per dpp row, keyed by dppsn and labelled with jgtz, so an empty
		// result adds nothing. For a row with dppsn 7 and jgtz "A", the node is labelled "A" and
		// links to fwPagePostTaskJsp&dppsn=7.
		for (int i = 0; i < dppvds.rowCount(); i++) {
			String dppsn = dppvds.getString(i, "dppsn");
			String jgtz = dppvds.getString(i, "jgtz");
			addChildItem(pBiz, dppsn, jgtz, "sefpdavap.do?method=fwPagePostTaskJsp&dppsn="
					+ dppsn, null, null);
		}
	}
	
	public void createtablenods(String pBiz, DataObject para) throws Exception {
		String pdaid = para.getString("pdaid");
		String pdid = para.getString("pdid");
		// Each node links to seftable.do with the table name as a query parameter. Single-row
		// views use fwSingleLineResultJSP, multi-row views use fwMultiLineResultJSP, and the three
		// duty-position tables have their own methods.
		addChildItem(pBiz, "0101", "PDA定义",
				"seftable.do?method=fwSingleLineResultJSP&pdaid=" + pdaid +
                "&table=PROCESS_DEFINE_IN_ACTIVITI", null, null);
		// The PD definition is looked up by pdid rather than pdaid, hence the separate
		// fwSingleLineResultForPdidJSP method and the pdid read from para.
		addChildItem(pBiz, "0101", "PD定义",
				"seftable.do?method=fwSingleLineResultForPdidJSP&pdid=" + pdid + "&table=PROCESS_DEFINE",
				null, null);
		addChildItem(pBiz, "0102", "任务节点",
				"seftable.do?method=fwMultiLineResultJSP&pdaid=" + pdaid +
                "&table=TASK_POINT", null, null);
		addChildItem(pBiz, "0103", "岗位任务",
				"seftable.do?method=fwdutyposition_task&pdaid=" + pdaid +
                "&table=DUTYPOSITION_TASK", null, null);
		addChildItem(pBiz, "0104", "岗位角色类型",
				"seftable.do?method=fwdproletype&pdaid=" + pdaid +
                "&table=DPROLETYPE", null, null);
		addChildItem(pBiz, "0105", "岗位任务_角色关系",
				"seftable.do?method=fwdutyposition_task_role&pdaid=" + pdaid +
                "&table=DUTYPOSITION_TASK_ROLE", null, null);
		addChildItem(pBiz, "0106", "工单表定义",
				"seftable.do?method=fwMultiLineResultJSP&pdaid=" + pdaid +
                "&table=WS_TABLE", null, null);
		addChildItem(pBiz, "0107", "载入工单表",
				"seftable.do?method=fwMultiLineResultJSP&pdaid="+pdaid + "&table=LOADWS", null, null);
		addChildItem(pBiz, "0108", "流程变量",
				"seftable.do?method=fwMultiLineResultJSP&pdaid="+pdaid + "&table=PROCESS_VAR",null, null);
		addChildItem(pBiz, "0109", "流程VAP",
				"seftable.do?method=fwMultiLineResultJSP&pdaid="+pdaid + "&table=PROCESS_VAPINFOR",null, null);
		addChildItem(pBiz, "0110", "流程业务范畴",
				"seftable.do?method=fwMultiLineResultJSP&pdaid="+pdaid + "&table=PROCESS_BUSINESSTYPE",null, null);
		addChildItem(pBiz, "0110", "子流程信息",
				"seftable.do?method=fwMultiLineResultJSP&pdaid="+pdaid + "&table=CALLACTIVITI_TASK",null, null);
		
	}

}
