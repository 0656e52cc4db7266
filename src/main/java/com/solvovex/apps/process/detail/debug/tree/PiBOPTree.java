/*
 * Builds a three-root debug tree for one process instance: the instance itself, its process
 * version and its process definition. Each root delegates its children to another tree class by
 * name, reusing PiTree.PiNodes, PdaTree.pdaNodes and PdTree.pdNodes. The pdaid comes from the
 * instance bean, and the pdid and pdlabel come from process_define_in_activiti, so the roots are
 * added in that order.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class PiBOPTree extends STreeBuilderSupport {

	private static final long serialVersionUID = 1L;

	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

	public void piBOPTreeRoot(DataObject para) throws Exception {

		String piid = para.getString("piid");
		PIBean pi = null;
		// Any exception from the PIBean constructor ends the method, and because no node has been
		// added yet the tree comes out with no roots at all.
		try {
			pi = new PIBean(piid);
		} catch (Exception e) {
			// 流程实例不存在时不构建树
			return;
		}

		// 流程实例树
		this.addChildFromOtherClass(null, "001", "流程实例(" + piid + ")", "sefpivap.do?method=fwPageBusinessSummaryJsp&piid=" + piid + "",
				"com.solvovex.apps.process.detail.debug.tree.PiTree", "PiNodes", para);
		String pdaid = pi.getPdaid();
		Sql sql = new Sql();
		StringBuffer str = new StringBuffer();
		str.append(" select p.pdid ");
		str.append("   from bpzone.process_define_in_activiti p");
		str.append(" where p.pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vds = sql.executeQuery();
		String pdid = vds.getString(0, "pdid");

		// 流程版本树
		DataObject vdo = new DataObject();
		// vdo carries pdid and pdaid for the version and definition subtrees, which read those
		// keys instead of piid; the instance root keeps the original para with piid.
		vdo.put("pdid", pdid);
		vdo.put("pdaid", pdaid);
		this.addChildFromOtherClass(null, "002", "流程版本定义(" + pdaid + ")", "sefpdavap.do?method=fwPagePdaInfoJsp&pdaid=" + pdaid + "&pdid="
				+ pdid + "", "com.solvovex.apps.process.detail.debug.tree.PdaTree", "pdaNodes", vdo);

		str.setLength(0);
		str.append(" select bp.pdlabel ");
		str.append(" from bpzone.process_define_in_activiti bp ");
		str.append(" where pdid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		vds = sql.executeQuery();
		String pdlabel = vds.getString(0, "pdlabel");

		// 流程定义树
		vdo.put("pdid", pdid);
		this.addChildFromOtherClass(null, "003", "流程定义(" + pdlabel + ")", 
				"sefpdvap.do?method=fwPageProVerInfoJsp&pdid=" + pdid+ "","com.solvovex.apps.process.detail.debug.tree.PdTree", "pdNodes", vdo);
		
		

	}

}
