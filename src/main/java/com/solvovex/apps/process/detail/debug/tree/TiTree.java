/*
 * Builds a tree for one task instance. init adds a summary root for tid and piid whose children
 * come from tiNodes. It then finds the instance's process version (pdaid, via PIBean) and its task
 * point (tpid, via TIBean), and reads that point's task_type. With these it adds a second root
 * that borrows TdTree's child builders. tiNodes and createAllCandidate reuse the incoming para,
 * which holds tid and piid.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class TiTree extends  STreeBuilderSupport {

	private static final long serialVersionUID = 1L;
	
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	
	public void init(DataObject para) throws Exception{

		String tid=para.getString("tid");
		String piid=para.getString("piid");
		
		addChildItem(null, tid,"\u4efb\u52a1\u5b9e\u4f8b\u6982\u8ff0" ,"seftivap.do?method=viewTaskInstance&tid="+tid+"&piid="+piid+"", "tiNodes", para);
		
		PIBean pi=new PIBean(piid);
		String pdaid=pi.getPdaid();
		// vdo is a fresh parameter object, not para, so TdTree's builders get pdaid, tpid and
		// taskTypeNum (the keys they read) rather than the instance keys.
		DataObject vdo=new DataObject();
		vdo.put("pdaid", pdaid);
		
		TIBean tdb=new TIBean(tid);
		String tpid=tdb.getTpid();
		vdo.put("tpid", tpid);
		
		StringBuffer str =new StringBuffer();
		Sql sql = new Sql();
		str.append(" select  bt.task_type");
		str.append("   from bpzone.task_point bt");
		str.append(" where tpid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, tpid);
		DataStore vds = sql.executeQuery();
		
		// task_type is read from the first row and stored as taskTypeNum, which TdTree's
		// createUTChildNodes checks again before adding its extra child.
		String tasktype=vds.getString(0, "task_type");
		vdo.put("taskTypeNum", tasktype);
		
		// A type other than "0" or "1" adds no second root, so the tree shows only the summary
		// node.
		if("0".equals(tasktype)){
//			此处是对于用户任务
			addChildFromOtherClass(null, "0050","\u4efb\u52a1\u5b9a\u4e49\u4fe1\u606f", 
					"seftdvap.do?method=fwUserTask&tpid="+tpid+"", 
					"com.solvovex.apps.process.detail.debug.tree.TdTree", 
					"createUTChildNodes", vdo);
		}else if("1".equals(tasktype)){
//			此处是对于接收任务
			addChildFromOtherClass(null, "0050","\u4efb\u52a1\u5b9a\u4e49\u4fe1\u606f", 
					"seftdvap.do?method=fwReceiveTask&tpid="+tpid+"", 
					"com.solvovex.apps.process.detail.debug.tree.TdTree", 
					"createRTChildNodes", vdo);
		}
	}	
	
	public void tiNodes(String pBiz , DataObject para) throws Exception{
		String tid=para.getString("tid");
		String piid=para.getString("piid");
		
		// Only the candidate node has children, built by createAllCandidate from the same tid and
		// piid; the node added after it is a leaf.
		addChildItem(pBiz, "0010","\u4efb\u52a1\u6709\u6743\u529e\u7406\u4eba" , "seftivap.do?method=getTaskCandidate&tiid="+tid+"&piid="+piid+"", "createAllCandidate", para);
		
		addChildItem(pBiz, "0030","\u4efb\u52a1\u5b9e\u4f8b\u900f\u89c6" , "seftivap.do?method=getTaskInstance&tiid="+tid+"&piid="+piid+"", null, null);
	}	
	
	public void createAllCandidate(String pBiz , DataObject para) throws Exception{
		String tid=para.getString("tid");
		String piid=para.getString("piid");
		
		addChildItem(pBiz, "0011","\u5168\u90e8\u6709\u6743\u529e\u7406\u4eba\u5bf9\u5e94\u7684\u4eba" , "seftivap.do?method=getAllCandidate&tiid="+tid+"&piid="+piid+"", null, null);
		
	}
	
}
