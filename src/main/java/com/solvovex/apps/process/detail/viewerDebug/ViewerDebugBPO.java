/*
 * Business operations behind the process viewer's debug panels. getStartEventInfo and getUTInfo
 * assemble the menu items offered for the start event and for a selected user task. getUTInfo
 * calls getTaskTranscationInfo as a probe and adds the handling-information item only when that
 * call succeeds. getTpidByElementId turns a selected diagram element into a task point id.
 * getTaskTranscationInfo lists finished task instances for a task point in a process instance,
 * reading the archive through getArchiveTIDS when the instance is archived and the live
 * act_hi_taskinst table otherwise.
 */
package com.solvovex.apps.process.detail.viewerDebug;

import com.solvovex.apps.process.archive.ArchiveEngineAPI;
import com.solvovex.apps.process.component.bizscene.BizsceneBean;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

public class ViewerDebugBPO extends BPO {
	
	
	public DataObject getStartEventInfo(DataObject para) throws AppException {
		// The empty default and the check below make a missing piid fail early with an
		// AppException; beyond that, piid is unused and the menu is the same for every instance.
		String piid = para.getString("piid","");
		
		if(piid == null || "".equals(piid)){
			throw new AppException("\u83b7\u53d6\u6d41\u7a0b\u4fe1\u606f\u65f6\u51fa\u9519\uff1a\u5165\u53c2\u4e2dpiid\u4e3a\u7a7a\u3002");
		}
		
		BizsceneBean bsbean = new BizsceneBean();
		bsbean.addMenuItem("pi", "\u6d41\u7a0b\u5b9e\u4f8b");
		bsbean.addMenuItem("pda", "\u6d41\u7a0b\u7248\u672c\u5b9a\u4e49");
		bsbean.addMenuItem("pd", "\u6d41\u7a0b\u5b9a\u4e49"); 
		return bsbean.getBizsceneObj();
	}
	
/**
 * 在选中用户任务时需要的业务场景的构成
 * @param para
 * @return DataObject
 * @throws AppException
 */
	public DataObject getUTInfo(DataObject para) throws AppException {
		BizsceneBean bsbean = new BizsceneBean();
		
		try{
			// The result is discarded: the call only tests whether a finished task instance
			// exists. An AppException from it, whether for an unknown tpid or for no finished
			// instance, selects the shorter menu, while other exceptions are not caught and
			// propagate.
			getTaskTranscationInfo(para);
//			已办理过的任务额外提供任务办理信息
			bsbean.addMenuItem("rwblxx", "\u4efb\u52a1\u529e\u7406\u4fe1\u606f");
			bsbean.addMenuItem("rwdyxx", "\u4efb\u52a1\u5b9a\u4e49\u4fe1\u606f");
			bsbean.addMenuItem("ckfjsx", "\u67e5\u770b\u9644\u52a0\u5c5e\u6027");
		}catch(AppException e){
			bsbean.addMenuItem("rwdyxx", "\u4efb\u52a1\u5b9a\u4e49\u4fe1\u606f");
			bsbean.addMenuItem("ckfjsx", "\u67e5\u770b\u9644\u52a0\u5c5e\u6027");
		}

		return bsbean.getBizsceneObj();
	}	
	
	public DataStore getArchiveTIDS(String piid) throws AppException{
		// The archived rows come from the activiti_act_hi_taskinst entry of the archive record for
		// piid; a null record, or one without that key, raises an AppException instead.
		DataObject archivedata = ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
		if(archivedata != null && !archivedata.equals("")){
			if(archivedata.containsKey("activiti_act_hi_taskinst")){
				return archivedata.getDataStore("activiti_act_hi_taskinst");
			}else{
				throw new AppException("\u6d41\u7a0b["+piid+"]\u7684\u76f8\u5173\u4fe1\u606f\u5df2\u7ecf\u5f52\u6863\uff0c\u4f46\u5f52\u6863\u5e93\u4e2d\u6ca1\u6709\u8be5\u6d41\u7a0b\u7684\u6d41\u7a0b\u4efb\u52a1\u4fe1\u606f\u3002");
			}
		}else{
			throw new AppException("\u6d41\u7a0b["+piid+"]\u7684\u76f8\u5173\u4fe1\u606f\u5df2\u7ecf\u5f52\u6863\uff0c\u4f46\u5f52\u6863\u5e93\u4e2d\u6ca1\u6709\u8be5\u6d41\u7a0b\u4fe1\u606f\u3002");
		}
	}
	
	public DataObject getTpidByElementId(DataObject para) throws AppException{
		String pdaid = para.getString("pdaid");
		String current_selected_ut_id = para.getString("current_selected_ut_id");
		// current_selected_ut_id is validated before pdaid, so when both are missing the error
		// names current_selected_ut_id.
		if(current_selected_ut_id == null || "".equals(current_selected_ut_id)){
			throw new AppException("\u83b7\u53d6\u6d41\u7a0b\u8282\u70b9\u529e\u7406\u60c5\u51b5\u65f6\u51fa\u9519\uff1a\u5165\u53c2\u4e2dcurrent_selected_ut_id\u4e3a\u7a7a\u3002");
		}
		if(pdaid == null || "".equals(pdaid)){
			throw new AppException("\u83b7\u53d6\u6d41\u7a0b\u8282\u70b9\u529e\u7406\u60c5\u51b5\u65f6\u51fa\u9519\uff1a\u5165\u53c2\u4e2dpdaid\u4e3a\u7a7a\u3002");
		}
		StringBuffer sqlBF = new StringBuffer();
		DataObject vdo = new DataObject();
//		防止传入的是tpid
		sqlBF.setLength(0);
		// The id is first tried as a tpid. Only when no task_point row has that tpid is it treated
		// as a diagram element id and resolved within the pdaid version. For example, an id
		// usertask1 that matches no tpid is looked up as elementid = usertask1 with that pdaid.
		sqlBF.append("select 1 ");
		sqlBF.append("  from bpzone.task_point a ");
		sqlBF.append(" where a.tpid = ? ");
		sql.setSql(new String(sqlBF));
		sql.setString(1, current_selected_ut_id);
		DataStore tpds1 = sql.executeQuery();
		if(tpds1==null||tpds1.rowCount()<=0){
			//根据pdaid和elementid获取其tpid 
			sqlBF.setLength(0);
			sqlBF.append("select a.tpid ");
			sqlBF.append("  from bpzone.task_point a ");
			sqlBF.append(" where a.elementid = ? ");
			sqlBF.append("   and a.pdaid = ? ");
			
			sql.setSql(new String(sqlBF));
			sql.setString(1, current_selected_ut_id);
			sql.setString(2, pdaid);
			DataStore vds = sql.executeQuery();
			if(vds == null || vds.rowCount() == 0){
				throw new AppException("\u83b7\u53d6\u4efb\u52a1\u4fe1\u606f\u65f6\u51fa\u9519\uff1a\u4e0d\u5b58\u5728["+ current_selected_ut_id +"]\u7684\u4efb\u52a1\u4fe1\u606f\u3002");
			}else{
				// If several task points match the element and version, the first row's tpid is
				// used.
				String tpid = vds.getString(0, "tpid");
				vdo.put("tpid", tpid);
			}

		}else{
			// The id is already a valid tpid, so it is returned unchanged.
			vdo.put("tpid", current_selected_ut_id);
		}
		return vdo;
	}
	
	public DataObject getTaskTranscationInfo(DataObject para) throws AppException{
		String tpid = para.getString("tpid");
		String piid = para.getString("piid");
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// task_def_key_ links the task point to the engine's task instances and is the key both
		// branches below filter on.
		sqlBF.append("select a.task_def_key_ from bpzone.task_point a where a.tpid = ? ");
		sql.setSql(new String(sqlBF));
		sql.setString(1, tpid);
		DataStore tdkeyds = sql.executeQuery();
		if(tdkeyds==null||tdkeyds.rowCount()==0){
			throw new AppException("\u83b7\u53d6\u4efb\u52a1\u529e\u7406\u4fe1\u606f\u65f6\u51fa\u9519\uff1a\u4e0d\u5b58\u5728tpid\u4e3a["+ tpid +"]\u7684\u4efb\u52a1\u4fe1\u606f\u3002");
		}
		String task_def_key_ = tdkeyds.getString(0, "task_def_key_");
		ProcessTool ptool = new ProcessTool();
		DataStore tids = new DataStore();
        if(ptool.isPIArchive(piid)){
        	DataStore tisds = getArchiveTIDS(piid);
        	// Archived rows are first narrowed to this key, then the loop keeps only rows with a
        	// non-empty end_time_, matching the end_time_ is not null condition of the live query.
        	String filter = "task_def_key_ == " + task_def_key_;
        	DataStore allTids = tisds.findAll(filter);
        	// A null result from findAll ends the loop at once, leaving tids empty so the check
        	// below raises the error.
        	for(int i = 0; allTids != null && i < allTids.rowCount(); i++){
        		String end_time_ = allTids.getString(i, "end_time_");
        		if(end_time_ != null && !"".equals(end_time_)){
        			tids.addRow(allTids.get(i));
        		}
        	}
		}else{
			sqlBF.setLength(0);
			sqlBF.append("select a.name_, a.description_, a.assignee_, a.start_time_, a.end_time_ ");
			// The live branch reads the Activiti history table in the schema named by
			// ProcessConstants.ACTIVITI_DB_NAME and matches piid against proc_inst_id_.
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst a ");
			sqlBF.append(" where a.proc_inst_id_ = ? ");
			sqlBF.append("   and a.task_def_key_ = ? ");
			sqlBF.append("   and a.end_time_ is not null ");
			
			sql.setSql(new String(sqlBF));
			sql.setString(1, piid);
			sql.setString(2, task_def_key_);
			tids = sql.executeQuery();
		}
		// Both branches keep only finished task instances; none found is an error.
		if(tids==null||tids.rowCount()==0){
			throw new AppException("\u83b7\u53d6\u4efb\u52a1\u529e\u7406\u4fe1\u606f\u65f6\u51fa\u9519\uff1a\u4e0d\u5b58\u5728piid\u4e3a["+ piid +"]\uff0ctask_def_key_\u4e3a[" + 
						task_def_key_ + "]\u7684\u4efb\u52a1\u5b9e\u4f8b\u4fe1\u606f\u3002");
		}
		DataObject vdo = new DataObject();
		// The finished instances are returned under the key tids; the controller forwards this
		// object to its page.
		vdo.put("tids", tids);
		return vdo;
	}
	
	
}
