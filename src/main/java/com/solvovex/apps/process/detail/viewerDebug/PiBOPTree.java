/*
 * Builds the root of a process-view tree for one process instance and lets menu_type pick which
 * other builder supplies the children. "pi" picks PiTree, "pda" picks PdaTree and "pd" picks
 * PdTree. Before branching, it resolves the instance's pdaid through PIBean and the pdid for that
 * pdaid from bpzone.process_define_in_activiti.
 */
package com.solvovex.apps.process.detail.viewerDebug;

import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class PiBOPTree extends  STreeBuilderSupport {

	private static final long serialVersionUID = 1L;
	
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	
	public void piBOPTreeRoot(DataObject para) throws Exception{

		String piid=para.getString("piid");
		String menu_type=para.getString("menu_type");
		PIBean pi;
		try {
			pi=new PIBean(piid);
		} catch (Exception e) {
			// If the instance cannot be loaded, the method returns without adding any node,
			// leaving the tree empty.
			return;
		}
		String pdaid=pi.getPdaid();
		
		Sql sql = new Sql();
		StringBuffer str =new StringBuffer();
		DataObject vdo=new DataObject();
		
		str.append(" select p.pdid ");
		str.append("   from bpzone.process_define_in_activiti p");
		str.append(" where p.pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vds = sql.executeQuery();
		
		String pdid = vds.getString(0, "pdid");

		// The three checks are separate ifs, but they compare against distinct values, so at most
		// one root is added; an unmatched menu_type adds none.
		if(menu_type.equals("pi")){
//			此处为流程实例信息
			addChildFromOtherClass(null, "001","\u6d41\u7a0b\u5b9e\u4f8b("+piid+")", 
					"sefpivap.do?method=fwPageBusinessSummaryJsp&piid=" + piid + "", 
					"com.solvovex.apps.process.detail.debug.tree.PiTree", 
					"PiNodes", para);}
		if(menu_type.equals("pda")){
//			此处为流程版本信息
			vdo.put("pdid", pdid);
			vdo.put("pdaid", pdaid);
			addChildFromOtherClass(null, "002","\u6d41\u7a0b\u7248\u672c\u5b9a\u4e49("+pdaid+")", 
					"sefpdavap.do?method=fwPagePdaInfoJsp&pdaid="+pdaid+"&pdid="+pdid+"", 
					"com.solvovex.apps.process.detail.debug.tree.PdaTree", 
					"pdaNodes", vdo);}
		if(menu_type.equals("pd")){
//			此处是流程定义信息
			str.setLength(0);
			str.append(" select bp.pdlabel ");
			str.append(" from bpzone.process_define_in_activiti bp ");
			str.append(" where pdid = ? ");
			sql.setSql(str.toString());
			sql.setString(1, pdid);
			DataStore pdds=sql.executeQuery();
			String pdlabel=pdds.getString(0, "pdlabel");
			vdo.put("pdid", pdid);
			addChildFromOtherClass(null, "003","\u6d41\u7a0b\u5b9a\u4e49("+pdlabel+")", 
					"sefpdvap.do?method=fwPageProVerInfoJsp&pdid="+pdid+"", 
					"com.solvovex.apps.process.detail.debug.tree.PdTree", 
					"pdNodes", vdo);}
	}	
	
	
	
}
