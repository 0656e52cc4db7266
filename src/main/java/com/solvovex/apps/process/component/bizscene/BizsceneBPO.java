/*
 * Reads process-instance, task and sub-process history from the bpzone tables and from the
 * Activiti tables (schema named by ProcessConstants.ACTIVITI_DB_NAME). It packs the results into
 * objects built by BizsceneBean: a message, detail lines, and menu items keyed by task or instance
 * ids. Every query goes through the inherited sql object, so each step sets its statement, binds
 * its parameters and executes before the next statement is prepared. For archived instances, task
 * history comes from the archive engine through getArchiveTIDS instead of the live tables.
 * getPIInfoDPMN checks that the diagram Activiti holds under key pdaid + ".dpmninbpzone" matches
 * the version recorded in bpzone, and calls deployDPMN to redeploy it when they differ.
 */
package com.solvovex.apps.process.component.bizscene;

import com.solvovex.apps.process.archive.ArchiveEngineAPI;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.bizscene.BizSceneLogger;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Date;

import org.activiti.engine.RepositoryService;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Each public method takes its inputs as string entries of a DataObject and either returns a
 * result object or throws AppException with a message for the user.
 */
public class BizsceneBPO extends BPO
{
	/**
	 * Joins pi_hi_addition to process_define_in_activiti on pdaid and returns piid, pdaid, pdlabel
	 * and the deployed BPMN version aliased pdid_in_act; if the join yields several rows, only the
	 * first is read.
	 */
	public DataObject getPIInfo(DataObject para) throws AppException {
		String piid = para.getString("piid");
		// A null piid and an empty piid both fail here, before any query runs.
		if (piid == null || "".equals(piid))
		{
			throw new AppException("获取流程信息时出错：入参中piid为空。");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.pdaid, b.pdlabel, b.deployed_bpmn_activiti_ver pdid_in_act  ");
		sqlBF.append("from bpzone.pi_hi_addition a, ");
		sqlBF.append("     bpzone.process_define_in_activiti b  ");
		sqlBF.append("where a.pdaid=b.pdaid  ");
		sqlBF.append("      and a.piid=?  ");
		// Parameter 1 is bound after setSql, the same order every query in this class follows on
		// the shared sql object.
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		// No row means either the piid has no pi_hi_addition record or its pdaid has no definition
		// row; both cases are reported as an unknown instance.
		if (vds.rowCount() == 0)
		{
			throw new AppException("获取流程信息时出错：不存在piid为[" + piid + "]的流程实例信息。");
		}
		DataObject result = new DataObject();
		result.put("piid", piid);
		result.put("pdaid", vds.getString(0, "pdaid"));
		result.put("pdlabel", vds.getString(0, "pdlabel"));
		result.put("pdid_in_act", vds.getString(0, "pdid_in_act"));
		return result;
	}
	
	
	/**
	 * Does the same lookup as getPIInfo but reads the deployed DPMN version and the DPMNXML blob.
	 * It then makes sure Activiti's current definition for the diagram is the recorded one,
	 * redeploying first if needed, and returns that definition id.
	 */
	public DataObject getPIInfoDPMN(DataObject para) throws AppException,BusinessException {
		String piid = para.getString("piid");
		if (piid == null || "".equals(piid))
		{
			throw new AppException("获取流程信息时出错：入参中piid为空。");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.pdaid, ");
		sqlBF.append("       b.pdlabel, ");
		sqlBF.append("       b.DEPLOYED_DPMN_ACTIVITI_VER pdid_in_act, ");
		sqlBF.append("       b.DPMNXML ");
		sqlBF.append("  from bpzone.pi_hi_addition a, bpzone.process_define_in_activiti b ");
		sqlBF.append(" where a.pdaid = b.pdaid ");
		sqlBF.append("   and a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		if (vds.rowCount() == 0)
		{
			throw new AppException("获取流程信息时出错：不存在piid为[" + piid + "]的流程实例信息。");
		}
		String pdaid = vds.getString(0, "pdaid");
		String pdid_in_act = vds.getString(0, "pdid_in_act");
		Blob dpmnBlob = (Blob)vds.getObject(0,"DPMNXML");
		String dpmnStr = null;
		try
		{
			// Blob positions are 1-based, so getBytes(1, length) returns the whole content, which
			// is decoded as UTF-8 into the diagram XML handed to deployDPMN.
			dpmnStr = new String(dpmnBlob.getBytes(1,(int)dpmnBlob.length()),"UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		sqlBF.setLength(0);
		// The diagram is deployed under a key derived from pdaid: for pdaid "P01" the key is
		// "P01.dpmninbpzone", and this query returns the id_ of each definition with that key.
		sqlBF.append("select id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_re_procdef where key_ = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid+".dpmninbpzone");
		DataStore dpmnds = sql.executeQuery();
		DataStore newdpmnds = new DataStore();
		// Redeployment happens when Activiti has no definition for the key, when bpzone records no
		// deployed version, or when the recorded version differs from the first id_ found (for
		// example bpzone holds A while Activiti returns B).
		if(dpmnds==null || dpmnds.rowCount()==0 || pdid_in_act==null || pdid_in_act.equals("") || !pdid_in_act.equals(dpmnds.getString(0, "id_")))
		{
			//如果dpmn图发布数据未找到或者bpzone内发布的dpmn图与activiti内记录已发布的版本不同,则重新发布部署dpmn图
			deployDPMN(pdaid,dpmnStr);
			//取重新发布部署dpmn图后的流程图id
			sql.setSql("select id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_re_procdef where key_ = ? ");
			sql.setString(1, pdaid+".dpmninbpzone");
			// The key is queried again after deployDPMN, which has also written the new id_ into
			// bpzone. The fresh id_ replaces pdid_in_act, so the caller gets the definition that
			// was just deployed.
			newdpmnds = sql.executeQuery();
			if(newdpmnds==null || newdpmnds.rowCount()==0)
			{
				throw new BusinessException("["+pdaid+"]上传的流程图无法发布到activiti中");
			}
			pdid_in_act = newdpmnds.getString(0, "id_");
		}
		DataObject result = new DataObject();
		result.put("piid", piid);
		result.put("pdaid", pdaid);
		result.put("pdlabel", vds.getString(0, "pdlabel"));
		result.put("pdid_in_act", pdid_in_act); 
		return result;
	}

	/**
	 * 获取业务场景展示列表
	 * @param para
	 * piid 流程实例id
	 * pdaid 流程定义id
	 * elementid 节点定义id
	 * 	按照piid、pdaid、elementid在任务节点的维度，获取此任务的所有已办结记录，组装成输出业务场景对象。
	 * 具体来说，
	 * 1、	先按tpid取task_point的tdlabel；如果取不到，再根据elementid和pdaid取task_point，获取tdlabel和task_def_key_；
	 * 2、	获取此流程实例中此task的所有已办结任务记录（流程已归档时从归档库中获取）；
	 * 3、	组装业务场景对象：没有记录时，msg中告诉用户任务未办理过；仅有一条记录且未记录办理场景时，显示办理人和办理时间；否则按记录追加业务场景菜单列表，显示办理时间和办理人；
	 * 4、	返回业务场景对象。
	 * @return
	 * @throws AppException
	 */
	public DataObject getUTHandleInfo(DataObject para) throws AppException{
		String piid = para.getString("piid");
		String pdaid = para.getString("pdaid");
		String elementid = para.getString("elementid");
		
		if (piid == null || "".equals(piid))
		{
			throw new AppException("获取流程节点办理情况时出错：入参中piid为空。");
		}
		
		if (elementid == null || "".equals(elementid))
		{
			throw new AppException("获取流程节点办理情况时出错：入参中elementid为空。");
		}
		
		if (pdaid == null || "".equals(pdaid))
		{
			throw new AppException("获取流程节点办理情况时出错：入参中pdaid为空。");
		}
		
		// elementid is first tried as a task_point tpid. If no row matches, it is retried as an
		// element id within pdaid, and elementid is then replaced by task_def_key_ so that the
		// history lookup below matches Activiti's task key. On the tpid path, elementid itself is
		// used as the task key.
		String tdlabel = "";
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.tdlabel ");
		sqlBF.append("  from bpzone.task_point a ");
		sqlBF.append(" where a.tpid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, elementid);
		DataStore labelds1 = sql.executeQuery();
		if(labelds1 == null || labelds1.rowCount() == 0)
		{
			sqlBF.setLength(0);
			sqlBF.append("select a.tdlabel,a.task_def_key_ ");
			sqlBF.append("  from bpzone.task_point a ");
			sqlBF.append(" where a.elementid = ? ");
			sqlBF.append("   and a.pdaid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, elementid);
			sql.setString(2, pdaid);
			DataStore labelds2 = sql.executeQuery();
			if(labelds2 == null || labelds2.rowCount() == 0)
			{   
				throw new AppException("获取任务信息时出错：不存在["+ elementid +"]的任务定义信息。");
			}
			tdlabel = labelds2.getString(0, "tdlabel");
			elementid = labelds2.getString(0, "task_def_key_");
		}
		else
		{
			tdlabel = labelds1.getString(0, "tdlabel");
		}
		
		ProcessTool ptool = new ProcessTool();
		DataStore tids = new DataStore();
		// For an archived instance, the archived copy of act_hi_taskinst is filtered in memory by
		// task key. Unlike the live query, this filter does not test end_time_.
		if(ptool.isPIArchive(piid))
		{
			DataStore tisds = getArchiveTIDS(piid);
			tids = tisds.findAll("task_def_key_ == " + elementid);
		}
		else
		{
			sqlBF.setLength(0);
			sqlBF.append("select t.start_time_, t.end_time_, t.assignee_, t.id_ ");
			sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst t  ");
			sqlBF.append("where t.proc_inst_id_=? ");
			sqlBF.append("      and t.task_def_key_=?  ");
			// Only finished task instances, those with end_time_ set, count as handled.
			sqlBF.append("      and t.end_time_ is not null ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			sql.setString(2, elementid);
			tids = sql.executeQuery();
		}
		
		BizsceneBean bsbean = new BizsceneBean();
		if(tids != null && tids.rowCount() != 0)
		{
			// A single finished task with no logged scene returns early, with the assignee and the
			// start–end span as detail lines. If that one task has a log, it falls through to the
			// menu loop and yields one menu item.
			if(tids.rowCount()==1)
			{
				String tid = tids.getString(0, "id_");
				if(!BizSceneLogger.isLogExist(tid))
				{
					bsbean.setMsg("任务[" + tdlabel + "]未记录办理场景。");
					bsbean.addMsgDetail("办理人："+ptool.getAssigneeName(tids.getString(0, "assignee_")));
					bsbean.addMsgDetail("办理时间："+tids.getDateToString(0, "start_time_","yyyy/MM/dd HH:mm")+"——" +tids.getDateToString(0, "end_time_","yyyy/MM/dd HH:mm"));
					return bsbean.getBizsceneObj();
				}
			}
			// With two or more rows, every task is listed whether or not a scene log exists for
			// it.
			for (int i = 0 ; i < tids.rowCount() ; i++)
			{
				// Each menu item is keyed by the task id, and its label joins the end time
				// (yyyy/MM/dd HH:mm) with the assignee name returned by ProcessTool.
				bsbean.addMenuItem(tids.getString(i, "id_"), tids.getDateToString(i, "end_time_","yyyy/MM/dd HH:mm") + "由"+ ptool.getAssigneeName(tids.getString(i, "assignee_")) + "办理");
			}
			return bsbean.getBizsceneObj();
		}
		else
		{
			bsbean.setMsg("任务[" + tdlabel + "]未办理过。");
			return bsbean.getBizsceneObj();
		}
	}
	
	
	/**
	 * Here elementid holds a dptdid. The method collects every task point mapped to it within
	 * pdaid, gathers the finished tasks for each task key, keeps only those with a logged scene,
	 * and builds one combined menu.
	 */
	public DataObject getUTHandleInfoDPMN(DataObject para) throws AppException{
		String piid = para.getString("piid");
		String pdaid = para.getString("pdaid");
		String dptdid = para.getString("elementid");
		
		if (piid == null || "".equals(piid))
		{
			throw new AppException("获取岗位节点办理情况时出错：入参中piid为空。");
		}
		
		if (dptdid == null || "".equals(dptdid))
		{
			throw new AppException("获取岗位节点办理情况时出错：入参中elementid为空。");
		}
		
		if (pdaid == null || "".equals(pdaid))
		{
			throw new AppException("获取岗位节点办理情况时出错：入参中pdaid为空。");
		}
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// The join matches task_point to dutyposition_task on both dptdid and pdid, and distinct
		// drops repeated rows. Each remaining row is one task key and gets its own history lookup.
		sqlBF.append("select distinct a.task_def_key_, a.tdlabel, b.dptdlabel ");
		sqlBF.append("  from bpzone.task_point a, bpzone.dutyposition_task b ");
		sqlBF.append(" where a.dptdid = b.dptdid ");
		sqlBF.append("   and a.pdid = b.pdid ");
		sqlBF.append("   and a.dptdid = ? ");
		sqlBF.append("   and a.pdaid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, dptdid);
		sql.setString(2, pdaid);
		DataStore tpds = sql.executeQuery();
		if(tpds != null && tpds.rowCount() != 0)
		{
			ProcessTool ptool = new ProcessTool();
			BizsceneBean bsbean = new BizsceneBean();
			for(int i=0; i<tpds.rowCount();i++)
			{
				String tdlabel = tpds.getString(i, "tdlabel");
				String taskDefKey = tpds.getString(i, "task_def_key_");
				DataStore tids = new DataStore();
				// The archive check and the archive fetch are repeated for each task-point row, so
				// an archived instance's data is read once per task key.
				if(ptool.isPIArchive(piid))
				{
					DataStore tisds = getArchiveTIDS(piid);
					tids = tisds.findAll("task_def_key_ == " + taskDefKey);
				}
				else
				{
					sqlBF.setLength(0);
					sqlBF.append("select t.start_time_, t.end_time_, t.assignee_, t.id_ ");
					sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst t  ");
					sqlBF.append("where t.proc_inst_id_=? ");
					sqlBF.append("      and t.task_def_key_=?  ");
					sqlBF.append("      and t.end_time_ is not null ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, piid);
					sql.setString(2, taskDefKey);
					tids = sql.executeQuery();
				}
				if(tids != null && tids.rowCount() != 0)
				{
					for(int j = 0 ; j < tids.rowCount() ; j++)
					{
						String tid = tids.getString(j, "id_");
						// Tasks without a logged scene are skipped, so a duty position whose tasks
						// were all finished but never logged still ends with the not-handled
						// message.
						if(BizSceneLogger.isLogExist(tid))
						{
							bsbean.addMenuItem(tids.getString(j, "id_"), tids.getDateToString(j, "end_time_","yyyy/MM/dd HH:mm") + "由"+ ptool.getAssigneeName(tids.getString(j, "assignee_")) + "办理【"+ tdlabel+"】");
						}
					}
					
				}
			}
			// Whether anything was handled is decided from the menu rows the bean collected, not
			// from the raw task counts.
			DataStore bsmenuds = bsbean.getMenuDs();
			if(bsmenuds==null || bsmenuds.rowCount()==0)
			{
				// The message names the duty position using dptdlabel from the first task-point
				// row.
				bsbean.setMsg("任务[" + tpds.getString(0, "dptdlabel") + "]未办理过。");
			}
			return bsbean.getBizsceneObj();
		}
		else
		{
			// No task points for the dptdid is treated as an error, not as a position that was
			// never handled.
			throw new AppException("获取岗位节点办理情况时出错：未获取到此岗位下的任务节点。");
		}
	}
	
	/**
	 * Asks the default archive engine for the instance's archived data and returns the stored
	 * act_hi_taskinst DataStore. Missing archive data and a missing task table are each reported
	 * as a separate AppException.
	 */
	public DataStore getArchiveTIDS(String piid) throws AppException
	{
		DataObject archivedata = ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
		if(archivedata == null || archivedata.equals(""))
		{
			throw new AppException("流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程信息。");
		}
		if(!archivedata.containsKey("activiti_act_hi_taskinst"))
		{
			throw new AppException("流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程的流程任务信息。");
		}
		return archivedata.getDataStore("activiti_act_hi_taskinst");
	}
	
	/**
	 * 获取流程实例的办理情况，存在父流程时追加父业务列表项
	 * @param para
	 * @return
	 * @throws AppException 
	 */
	public DataObject getStartEventPIInfo(DataObject para) throws AppException{
		// The default "" turns an absent piid into an empty string, which fails the check below.
		String piid = para.getString("piid","");
		StringBuffer sqlBF = new StringBuffer();
		if (piid == null || "".equals(piid))
		{
			throw new AppException("获取流程办理情况时出错：入参中piid为空。");
		}
		DataStore pids = new DataStore();
		sqlBF.setLength(0);
		sqlBF.append("select c.pdlabel, ");
		sqlBF.append("       a.proc_inst_id_ , ");
		sqlBF.append("       a.start_time_, ");
		sqlBF.append("       a.end_time_, ");
		sqlBF.append("       a.super_process_instance_id_  ");
		// Activiti's instance history is joined to bpzone only to get pdlabel, so an instance
		// without a pi_hi_addition row or definition row is reported as not existing.
		sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst          a, ");
		sqlBF.append("       bpzone.pi_hi_addition             b, ");
		sqlBF.append("       bpzone.process_define_in_activiti c ");
		sqlBF.append(" where a.proc_inst_id_ = b.piid ");
		sqlBF.append("   and b.pdaid = c.pdaid ");
		sqlBF.append("   and a.proc_inst_id_ = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		pids = sql.executeQuery();
		BizsceneBean bsbean = new BizsceneBean();
		if (pids != null && pids.rowCount() != 0)
		{
			Date end_time_ = pids.getDate(0, "end_time_");
			String pdlabel = pids.getString(0, "pdlabel");
			String kssj = pids.getDateToString(0, "start_time_","yyyy/MM/dd HH:mm");
			// A null end_time_ means the instance is still running, so only the start time is
			// shown; otherwise the detail line shows the span from start to end.
			if(end_time_ == null){
				//该业务未办理完毕
				bsbean.setMsg("业务["+pdlabel+"]("+piid+")正在办理。");
				bsbean.addMsgDetail("办理开始时间："+kssj);
			}else{
				//该业务办理完毕
				String jssj = pids.getDateToString(0, "end_time_","yyyy/MM/dd HH:mm");
				bsbean.setMsg("业务["+pids.getString(0, "pdlabel")+"]("+piid+")已办理完成。");
				bsbean.addMsgDetail("办理时间："+kssj+"——"+jssj);
			}
			String spiid = pids.getString(0, "super_process_instance_id_");
			// An instance started by a parent gets one menu item keyed by the parent's id. The
			// label carries this instance's pdlabel together with the parent id.
			if (spiid != null && !spiid.equals(""))
			{
				bsbean.addMenuItem(spiid, "父业务："+pdlabel+"("+spiid+")");
				return bsbean.getBizsceneObj();
			}
			return bsbean.getBizsceneObj();
		}
		else
		{
			throw new AppException("获取流程办理情况时出错：不存在piid为"+piid+"的流程信息");
		}
	}
	
	/**
	 * 获取流程实例为piid下所有pd子流程实例展示列表
	 * @param para
	 * @return
	 * @throws AppException 
	 */
	public DataObject getCatInfo(DataObject para) throws AppException{
		// Resolves the call activity act_id within pdaid to the called definition pdid through
		// callactiviti_task. It then lists the child instances whose parent is piid and whose
		// pi_hi_addition row has that pdid.
		String spiid = para.getString("piid","");
		String pdaid = para.getString("pdaid","");
		String act_id = para.getString("act_id","");
		StringBuffer sqlBF = new StringBuffer();
		if (spiid == null || "".equals(spiid))
		{
			throw new AppException("获取cat信息时出错：入参中piid为空。");
		}
		if (pdaid == null || "".equals(pdaid))
		{
			throw new AppException("获取cat信息时出错：入参中pdaid为空。");
		}
		if (act_id == null || "".equals(act_id))
		{
			throw new AppException("获取cat信息时出错：入参中act_id为空。");
		}
		sqlBF.setLength(0);
		sqlBF.append("select a.pdid, b.pdlabel ");
		sqlBF.append("  from bpzone.callactiviti_task a, bpzone.process_define_in_activiti b ");
		sqlBF.append(" where a.pdid = b.pdid ");
		sqlBF.append("   and a.act_id_ = ? ");
		sqlBF.append("   and a.pdaid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, act_id);
		sql.setString(2, pdaid);
		DataStore pdds = sql.executeQuery();
		if (pdds == null || pdds.rowCount() == 0)
		{
			throw new AppException("获取cat信息时出错：不存在act_id_为"+act_id+"pdaid为"+pdaid+"的cat。");
		}
		// Only the first matching call-activity row is used if act_id and pdaid match several.
		String pdid = pdds.getString(0, "pdid");
		String pdlabel = pdds.getString(0, "pdlabel");
		sqlBF.setLength(0);
		sqlBF.append("select a.proc_inst_id_ piid, a.start_time_ ");
		sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst          a, ");
		sqlBF.append("       bpzone.pi_hi_addition             c ");
		sqlBF.append(" where a.proc_inst_id_ = c.piid ");
		sqlBF.append("   and a.super_process_instance_id_ = ? ");
		// Filtering on pdid keeps only children of the called definition, so children started by
		// other call activities of the same parent are left out.
		sqlBF.append("   and c.pdid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, spiid);
		sql.setString(2, pdid);
		DataStore jpids = sql.executeQuery();
		BizsceneBean bsbean = new BizsceneBean();
		if (jpids != null && jpids.rowCount() != 0)
		{
			for(int i = 0; i < jpids.rowCount(); i++){
				String jpiid = jpids.getString(i, "piid");
				String kssj = jpids.getDateToString(i, "start_time_","yyyy/MM/dd HH:mm");
				// Each child becomes a menu item keyed by its own piid and labelled with that id
				// and its start time.
				bsbean.addMenuItem(jpiid, "子业务："+jpiid+"("+kssj+")");
			}
			return bsbean.getBizsceneObj();
		}
		else
		{
			// With no children, the message names the called process by its label.
			bsbean.setMsg("子业务["+pdlabel+"]未办理过。");
			return bsbean.getBizsceneObj();
		}
	}
	
	/**
	 * 将DPMN流程图部署到activiti，并将部署后的流程定义id存入bpzone库中
	 * @param pdaid DPMN流程图pdaid
	 * @param dpmn DPMN流程图xml
	 * @throws BusinessException
	 */
	private void deployDPMN(String pdaid,String dpmn) throws BusinessException, AppException
	{
		StringBuffer sqlBF = new StringBuffer();
		Document document = null;
		try {
            // XML that cannot be parsed becomes a BusinessException whose message includes the
            // whole submitted text.
            document = DocumentHelper.parseText(dpmn);
        } catch (DocumentException e) {
            throw new BusinessException("传入的对应dpmn图【"+dpmn+"】不合法");
        }
		Element root = document.getRootElement();
		// The root's process element carries the id attribute, which Activiti uses as the
		// definition key once it is rewritten below.
		Element processEle = root.element("process");
		Attribute attribute = processEle.attribute("id");
		//更改dpmn中pdid为规则：pdaid+".dpmninbpzone"
		sqlBF.setLength(0);
        sqlBF.append("select a.PDLABEL, a.PDID ");
        sqlBF.append("  from bpzone.process_define_in_activiti a ");
        sqlBF.append(" where a.PDAID = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        DataStore dpmnvds = sql.executeQuery();
        // The bpzone definition row is checked before any deployment is deleted, so an unknown
        // pdaid fails without touching Activiti.
        if(dpmnvds.size()==0)
        {
        	throw new BusinessException("发布岗位流程图时，流程图上的pdaid[" + pdaid + "]在BPZone中没有对应的流程信息");
        }
		// Rewriting the id to pdaid + ".dpmninbpzone" gives every redeploy of this diagram the
		// same key, which is the key getPIInfoDPMN and the update below look up.
		attribute.setValue(pdaid+".dpmninbpzone");
		//删除流程图在activiti中的部署
		sql.setSql("select id_,deployment_id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_re_procdef where key_ = ? ");
		sql.setString(1, pdaid+".dpmninbpzone");
        DataStore vds = sql.executeQuery();
        // Every deployment holding a definition with this key is removed. Activiti's
        // deleteDeployment with cascade true also removes that deployment's instances and history,
        // so after the new deploy one definition with the key is left.
        if(vds!=null&&vds.rowCount()>0)
        {
        	for(int i=0; i<vds.rowCount();i++)
        	{
        		String deployid = vds.getString(i, "deployment_id_");
        		RepositoryService repositorySer = ProcessEngineAPI.createProcessEngine().getRepositoryService();
        		repositorySer.deleteDeployment(deployid, true);
        	}
        }
        //重新发布流程图
        String pdlabel = dpmnvds.getString(0, "PDLABEL");
		// The resource name ends in ".bpmn", which is the suffix that makes Activiti parse the
		// string as a BPMN process; the XML deployed is the rewritten document, not the input
		// string.
		ProcessEngineAPI.createProcessEngine().getRepositoryService().createDeployment()
        .name(pdlabel+"岗位流程图.dpmninbpzone")
        .addString(pdlabel+"_岗位流程图.bpmn", document.asXML())
        .deploy();
		//更改bpzone中流程图发布id
		sqlBF.setLength(0);
		// The subselect reads the new definition id by key, which relies on the deletions above
		// leaving a single act_re_procdef row for it.
		sqlBF.append("update bpzone.process_define_in_activiti a ");//更新 deployed_dpmn_activiti_ver 字段
		sqlBF.append("   set a.DEPLOYED_DPMN_ACTIVITI_VER = ");
		sqlBF.append("       (select id_ bpmn_deploy_version  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_re_procdef where key_ = ?) ");
		sqlBF.append(" where a.pdaid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid+".dpmninbpzone");
		sql.setString(2, pdaid);
		sql.executeUpdate();
	}
	
	/**
	 * 根据piid删除bpzone及acitiviti表中该流程实例的数据
	 * @param piid
	 * @throws AppException
	 */
	private void deletePibySql(String piid) throws AppException{
		StringBuffer str = new StringBuffer();
		//流程
			//运行数据
		str.setLength(0);
		// Identity links tied to the instance's runtime tasks are deleted while act_ru_task still
		// holds those tasks, because the subselect needs them; ti_addition is cleared for the same
		// reason before act_ru_task.
		str.append( " delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink t where t.task_id_ in ");
		str.append(" \t\t(SELECT rt.id_ FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task rt where rt.proc_inst_id_ = ?)");;
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		str.append( " delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink t where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		str.append(" delete from bpzone.ti_addition ta where ta.tid in (select t.id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t where t.proc_inst_id_ = ? )");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		str.append(" delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		str.append(" delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable t where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		str.append(" delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		str.append(" delete from bpzone.ei_addition ei WHERE ei.eid in ( SELECT t.id_ from  " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t where t.proc_inst_id_ = ? )");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		// Executions whose parent_id_ equals the piid are deleted separately from those matched by
		// proc_inst_id_.
		str.append(" delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t where t.parent_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		str.append(" delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_actinst t where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		// The bpzone runtime addition row goes last among the runtime data, and the history tables
		// follow.
		str.append(" delete from bpzone.pi_addition  t where t.piid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
			//历史数据
		str.setLength(0);
		// History identity links are deleted by task first, while act_hi_taskinst still lists the
		// instance's tasks for the subselect.
		str.append(" delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_identitylink t where t.task_id_ in ");
		str.append(" \t\t\t(SELECT ti.id_ FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst ti where ti.proc_inst_id_ = ?) ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		str.append(" delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_identitylink t where t.proc_inst_id_ = ?");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		str.append(" delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst t where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		str.append(" delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_varinst t where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		
		str.setLength(0);
		// act_hi_procinst is deleted last, after every history table that references the instance.
		str.append(" delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
	}
	

}
