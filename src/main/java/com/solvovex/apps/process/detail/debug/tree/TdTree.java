/*
 * Builds a tree for one task point. init reads the point's label from bpzone.task_point by tpid
 * and adds a single root node. The root's page and child method depend on taskTypeNum: "0" for a
 * user task and "1" for a receive task. createUTChildNodes and createRTChildNodes are named by
 * string as the child builders, and createUTChildNodes in turn names createDpImageNodes for its
 * last child. tpid, pdaid and taskTypeNum therefore travel down through the same para object.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class TdTree extends  STreeBuilderSupport {

	private static final long serialVersionUID = 1L;
	
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	
	public void init(DataObject para) throws Exception{

		String tpid=para.getString("tpid");
		
		Sql sql = new Sql();
		StringBuffer str =new StringBuffer();
		str.append(" select tp.tdlabel ");
		str.append(" from bpzone.task_point tp ");
		str.append(" where tpid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, tpid);
		DataStore vds = sql.executeQuery();
		
		// The label comes from the first row of the result and becomes the text of the root node.
		String tdlabel=vds.getString(0, "tdlabel");
		
		String taskTypeNum=para.getString("taskTypeNum");
		if("0".equals(taskTypeNum)){	
//			此处是对于用户任务	
			addChildItem(null, "001",tdlabel ,"seftdvap.do?method=fwUserTask&tpid="+tpid+"" , "createUTChildNodes", para);
		}else if("1".equals(taskTypeNum)){
//			此处是对于接收任务		
			addChildItem(null, "001",tdlabel ,"seftdvap.do?method=fwReceiveTask&tpid="+tpid+"", "createRTChildNodes", para);
		}else {
			// Any other taskTypeNum, including a missing one, yields a single node keyed by tpid
			// with no page link and no child method.
			addChildItem(null, tpid,"\u53c2\u6570\u51fa\u9519" ,null, null,null);
		}
	}
	
//	此处new节点在activiti中全部为用户任务节点
	public void createUTChildNodes(String pBiz , DataObject para) throws Exception{
		String tpid=para.getString("tpid");
		String pdaid=para.getString("pdaid");
		
		String taskTypeNum=para.getString("taskTypeNum");
		// Only type "0" gets this extra first child; the other two children are added whatever the
		// type.
		if("0".equals(taskTypeNum)){	
//			此处是对于用户任务	
			addChildItem(pBiz, "0010", "\u9644\u52a0\u5c5e\u6027" , "seftdvap.do?method=getTaskFjsx&tpid="+tpid+"&pdaid="+pdaid+"", null, null);
		}
		addChildItem(pBiz, "0020", "\u6709\u6743\u529e\u7406\u4eba" , "seftdvap.do?method=getTaskRole&tpid="+tpid+"&pdaid="+pdaid+"", null, null);
		// This is the only child here with its own child method, so only the post node can be
		// expanded further.
		addChildItem(pBiz, "0030", "\u6240\u5c5e\u5c97\u4f4d" , "seftdvap.do?method=getTaskBelongDp&tpid="+tpid+"&pdaid="+pdaid+"", "createDpImageNodes",para);
	}
	
	public void createRTChildNodes(String pBiz , DataObject para)throws Exception{
		String tpid=para.getString("tpid");
		
		// Receive tasks get one leaf keyed by tpid that links to the processDiagram page;
		// createDpImageNodes adds the same leaf under a user task's post node.
		addChildItem(pBiz, tpid, "\u5c97\u4f4d\u6d41\u7a0b\u56fe" , "seftdvap.do?method=processDiagram&tpid="+tpid, null, null);
	}
	
	public void createDpImageNodes(String pBiz , DataObject para)throws Exception{
		String tpid=para.getString("tpid");
		
		addChildItem(pBiz, tpid, "\u5c97\u4f4d\u6d41\u7a0b\u56fe" , "seftdvap.do?method=processDiagram&tpid="+tpid, null, null);
	}
	
}
