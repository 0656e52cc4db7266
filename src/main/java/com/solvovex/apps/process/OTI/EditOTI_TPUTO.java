/*
 * Loads and validates per-instance task-point settings (label, description, overdue date cqsj,
 * warning days gjts, a yyzb flag and assigned users), searches users in the workflow engine's user
 * table, and marks each activity of a diagram JSON as running, finished or not yet reached. Every
 * query goes through the inherited sql object, so each method sets the SQL text before binding
 * parameters and executing, and two queries in one method run one after the other on it. The
 * diagram path runs analysisBPMNElementColor, then one of three deal methods; each gathers running
 * ids and finished ids and passes them to setUTIconPath. Finished ids come from the engine's task
 * history, or, for archived instances, from archived task rows mapped through task_point.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.component.bizscene.BizsceneBPO;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.workFlow.UTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method takes a DataObject of request parameters and returns a DataObject of results.
 */
public class EditOTI_TPUTO extends UTO {

	/**
	 * 根据piid和elementid获取任务和办理人信息
	 */
	public DataObject getSingleOTI_TP(DataObject para)
			throws AppException, BusinessException {
		String piid = para.getString("piid");
		String elementid = para.getString("elementid");
		String elementname = para.getString("elementName");
		//查询任务信息
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select a.oti_tp_label elementname,a.task_description, a.cqsj,a.gjts,a.yyzb  ");
		sqlBF.append("    from bpzone.ws_oti_d_tp a ");
		sqlBF.append("     where a.piid = ?  ");
		sqlBF.append("       and a.oti_tp_elementid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.setString(2, elementid);
		DataStore tpvds = sql.executeQuery();
		DataObject tpdo = new DataObject();
		// When no task-point row exists yet, tpdo stays empty, so the defaults below apply: the
		// caller's elementName, an empty description, no cqsj key and zero gjts.
		if(tpvds==null || tpvds.rowCount()==0){
		}else{
			tpdo = tpvds.get(0);
		}
		//查询用户信息
		sqlBF.setLength(0);
		// Users come from the engine's act_id_user table joined to the assigned users of this task
		// point, with the display name built as last name followed by first name.
		sqlBF.append(" select a.last_||a.first_ username,b.userid  ");
		sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME +".act_id_user a,bpzone.ws_oti_d_task_users b ");
		sqlBF.append("     where a.id_ = b.userid  ");
		sqlBF.append("       and b.piid = ?  ");
		sqlBF.append("       and b.oti_tp_elementid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.setString(2, elementid);
		DataStore uservds = sql.executeQuery();
		
		DataObject vdo = new DataObject();
		vdo.put("tpinfor", tpvds);
		vdo.put("elementid", elementid);
		vdo.put("elementname", tpdo.getString("elementname", elementname));
		vdo.put("task_description", tpdo.getString("task_description","" ));
		if(tpdo.containsKey("cqsj"))//有超期时间时才返回
			vdo.put("cqsj", tpdo.getString("cqsj"));
		vdo.put("gjts", tpdo.getInt("gjts", 0));
		// A missing yyzb falls back to "0"; only the exact text "0" gives false, so any other
		// value, such as "1", gives true.
		String yyzb = tpdo.getString("yyzb","0");
		boolean yyzbboolean = true;
		if(yyzb.equals("0")){
			yyzbboolean = false;
		}
		vdo.put("yyzb", yyzbboolean);
		vdo.put("userinfor", uservds);
		return vdo;
	}
	
	/**
	 * 获取用户信息
	 */
	public DataObject getUserInfor(DataObject para)
			throws AppException, BusinessException {
		String userid = para.getString("userid");
		DataStore vds = new DataStore();
		StringBuffer sqlBF = new StringBuffer();
		//查询用户信息
		if(userid!=null && !userid.equals("")){
			sqlBF.setLength(0);
			sqlBF.append(" select a.last_||a.first_ username,a.id_ userid  ");
			sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME +".act_id_user a ");
			sqlBF.append("     where a.id_ like ? or a.last_ like ? or a.first_ like ?  ");
			sqlBF.append("   order by userid	 ");
			sql.setSql(sqlBF.toString());
			// The keyword is uppercased and wrapped in % so it matches anywhere in the column,
			// e.g. "li" becomes "%LI%" for all three placeholders.
			sql.setString(1, "%" + userid.toUpperCase() +"%");
			sql.setString(2, "%" + userid.toUpperCase() +"%");
			sql.setString(3, "%" + userid.toUpperCase() +"%");
			vds = sql.executeQuery();
		}else{
			sqlBF.setLength(0);
			sqlBF.append(" select a.last_||a.first_ username,a.id_ userid  ");
			sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME +".act_id_user a ");
			sqlBF.append("   order by userid	 ");
			sql.setSql(sqlBF.toString());
			vds = sql.executeQuery();
		}
		DataObject vdo = new DataObject();
		vdo.put("userinfor", vds);
		return vdo;
	}
	
	/**
	 * 检验各个任务点是否已经配置名称和责任人
	 */
	public DataObject checkOTITPInfor(DataObject para)
			throws AppException, BusinessException {
		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		//查询任务信息
		sqlBF.setLength(0);
		sqlBF.append(" select a.oti_tp_label,a.task_description, a.cqsj,a.gjts  ");
		sqlBF.append("    from bpzone.ws_oti_d_tp a ");
		sqlBF.append("     where a.piid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tpvds = sql.executeQuery();
		// Stops at the first task point with an empty label and reports it as a BusinessException;
		// an instance with no task-point rows passes this check.
		for(int i=0;i<tpvds.rowCount();i++){
			String oti_tp_label = tpvds.getString(i, "oti_tp_label");
			if(oti_tp_label==null||oti_tp_label.equals("")){
				throw new BusinessException("存在名称为空的任务，请点击流程图中空白任务配置节点名称。");
			}
		}
		//查询用户信息
		sqlBF.setLength(0);
		// Assigned users are joined to task points of the same piid by element id, so the error
		// message can name the task by its label.
		sqlBF.append(" select a.userid,b.oti_tp_label  ");
		sqlBF.append("    from bpzone.ws_oti_d_task_users a, bpzone.ws_oti_d_tp b ");
		sqlBF.append("     where a.piid = ?  ");
		sqlBF.append("       and a.oti_tp_elementid = b.oti_tp_elementid  ");
		sqlBF.append("       and b.piid = a.piid  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore uservds = sql.executeQuery();
		for(int j=0;j<uservds.rowCount();j++){
			String userid = uservds.getString(j, "userid");
			if(userid==null || userid.equals("")){
				String oti_tp_label = uservds.getString(j, "oti_tp_label");
				throw new BusinessException("【"+oti_tp_label+"】没有配置责任人，请点击该任务配置责任人。");
			}
		}
		// Returns null on success; callers learn of a failure only from the thrown
		// BusinessException.
		return null;
	}

	/**
	 * 分析bpmn,返回已办，待办结果
	 */
	public DataObject analysisBPMNElementColor(DataObject para)
			throws Exception {
		String process_data_str = para.getString("process_data", "");
		String piid = para.getString("piid", "");
		if(process_data_str==null || "".equals(process_data_str))
			throw new BusinessException("分析BPMN各个组件的颜色时出错：入参[process_data]为空。");
		// An empty piid is reported through the parent class's bizException.
		if (null == piid || piid.equals("")) {
			bizException("分析bpmn出错，传入的业务流水号为空。");
		}
		
		//按bpmn类型分别处理
		String bpmntype = para.getString("bpmntype", "");
		// bpmntype "1" marks activities by element id; "2" marks them by task-point id, or by
		// dptdid when ProcessConstants.BIZSCENEMODEL is not "BPMN". Any other value, or none,
		// returns process_data unchanged.
		if(bpmntype!=null&&!"".equals(bpmntype)){
			if ("1".equals(bpmntype)) {
				process_data_str = dealBPMNForOTI(piid ,process_data_str);
			}else if ("2".equals(bpmntype)) {
				if("BPMN".equals(ProcessConstants.BIZSCENEMODEL)){
					process_data_str = dealBPMNForBizscene(piid,process_data_str);
				}else{
					process_data_str = dealDPMNForBizscene(piid,process_data_str);
				}
			}
		}
		DataObject result = new DataObject();
		result.put("process_data_str", process_data_str);
		return result;
	}

	/**
	 * Parses the diagram JSON, marks its activities against running and finished element ids,
	 * colours start events, and returns the JSON serialised again.
	 */
	private String dealBPMNForOTI(String piid, String process_data_str)
			throws BusinessException, AppException {
		JSONObject process_jobj = null;
		try {
			process_jobj = new JSONObject(process_data_str);
			//取得正在进行的组件
			DataObject vdo = getCurrentComponent(piid);
			DataStore componentds = vdo.getDataStore("componentds");
			List<String> ru_ele_list = new ArrayList<String>();
			if(componentds!=null&&componentds.rowCount()!=0){
				for(int i=0;i<componentds.rowCount();i++){
					String elementid = componentds.getString(i,"elementid");
					ru_ele_list.add(elementid);
				}
			}
			//取得所有走完的任务
			List<String> hi_ele_list = getHiUTList(piid);			
			// 设置任务节点的背景图片
			setUTIconPath(process_jobj.getJSONArray("activities"),
					ru_ele_list,hi_ele_list,null);
			// 设置startEvent的颜色
			setStartEventBodyColor(process_jobj.getJSONArray("activities"));
			process_data_str = process_jobj.toString();
		} catch (JSONException e) {
			// Input that does not parse, or has no activities array, ends here with the whole
			// input text in the message; JSON errors while marking single activities are wrapped
			// inside the helpers instead.
			throw new BusinessException("分析BPMN各个组件的颜色时出错：入参[process_data]不是合法的JSON。[process_data]的值为："+process_data_str);
		}
		return process_data_str;
	}
	
	/** 
	 * 按tpid标记正在走的和走过的组件
	 */
	private String dealBPMNForBizscene(String piid, String process_data_str)
			throws BusinessException, AppException {
		JSONObject process_jobj = null;
		try {
			process_jobj = new JSONObject(process_data_str);
			// 通过piid获取正在走的组件
			DataObject vdo = getCurrentComponent(piid);
			DataStore componentds = vdo.getDataStore("componentds");
			List<String> ru_ele_list = new ArrayList<String>();
			if(componentds!=null&&componentds.rowCount()!=0){
				for(int i=0;i<componentds.rowCount();i++){
					// Running ids here are tpid values, while finished ids are gathered twice, by
					// tpid and by element id, so an activity whose id matches either form in
					// history is marked finished. Start events are not coloured on this path.
					String tpid = componentds.getString(i,"tpid");
					ru_ele_list.add(tpid);
				}
			}
			//取得所有走完的任务（tpid）
			List<String> hi_ele_list = getHiTPList(piid);	
			//取得所有走完的任务（elementid）
			List<String> hi_ele_list_byelementid = getHiUTList( piid);
			// 设置任务节点的背景图片
			setUTIconPath(process_jobj.getJSONArray("activities"),
					ru_ele_list,hi_ele_list,hi_ele_list_byelementid);
			process_data_str = process_jobj.toString();
		} catch (JSONException e) {
			throw new BusinessException("分析BPMN各个组件的颜色时出错：入参[process_data]不是合法的JSON。[process_data]的值为："+process_data_str);
		}
		return process_data_str;
	}

	/**  获取正在走的任务节点
	*/
	private DataObject getCurrentComponent(String piid) throws AppException {
		// ti_view rows for the instance give the current tpids; the join with task_point adds each
		// one's element id, and both columns are returned so callers can match by either.
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select b.elementid, b.tpid  ");
		sqlBF.append("     from bpzone.ti_view a, bpzone.task_point b  ");
		sqlBF.append("    where a.tpid = b.tpid  ");
		sqlBF.append("      and a.piid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore componentds = sql.executeQuery();
		DataObject result = new DataObject();
		result.put("componentds", componentds);
		return result;
	}

	/**
	 * 按dptdid标记正在走的和走过的组件
	 */
	private String dealDPMNForBizscene(String piid, String process_data_str)
			throws BusinessException, AppException {
		JSONObject process_jobj = null;
		try {
			process_jobj = new JSONObject(process_data_str);
			// Running and finished sets here hold dptdid values, so an activity is marked only
			// when its activityId equals a dptdid.
			DataObject vdo = getCurrentDPComponent(piid);
			DataStore componentds = vdo.getDataStore("componentds");
			List<String> ru_dp_list = new ArrayList<String>();
			if(componentds!=null&&componentds.rowCount()!=0){
				for(int i=0;i<componentds.rowCount();i++){
					String dptdid = componentds.getString(i,"dptdid");
					ru_dp_list.add(dptdid);
				}
			}
			List<String> hi_dp_list = getHiDPList(piid);
			setUTIconPath(process_jobj.getJSONArray("activities"),
					ru_dp_list,hi_dp_list,null);
			process_data_str = process_jobj.toString();
		} catch (JSONException e) {
			throw new BusinessException("分析BPMN各个组件的颜色时出错：入参[process_data]不是合法的JSON。[process_data]的值为："+process_data_str);
		}
		return process_data_str;
	}

	/**  获取正在走的DP节点
	*/
	private DataObject getCurrentDPComponent(String piid) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// distinct collapses task points that share a dptdid into one row.
		sqlBF.append(" select distinct b.dptdid  ");
		sqlBF.append("     from bpzone.ti_view a, bpzone.task_point b   ");
		sqlBF.append("    where a.tpid = b.tpid   ");
		sqlBF.append("      and a.piid = ?   ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore componentds = sql.executeQuery();
		DataObject result = new DataObject();
		result.put("componentds", componentds);
		return result;
	}
	
	/*  获取走过的DP节点
	 */
	private List<String> getHiDPList(String piid) throws AppException {
		List<String> hi_dp_list = new ArrayList<String>();
		//取得走过的任务信息
		StringBuffer sqlBF = new StringBuffer();
		
		DataStore eleds  = new DataStore();
		ProcessTool ptool = new ProcessTool();		
		// Archived instances are not joined to engine history; instead each archived task row is
		// mapped to task_point by task_def_key_, one query per row, keeping only the first match.
		if (ptool.isPIArchive(piid)) {
			// 从归档数据中取
			BizsceneBPO  bpo =new BizsceneBPO();
			DataStore tisds = bpo.getArchiveTIDS(piid);
			for(int i=0;i<tisds.rowCount();i++){
				sqlBF.setLength(0);
				sqlBF.append("select a.dptdid from bpzone.task_point a where a.task_def_key_ = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, tisds.getString(i, "task_def_key_"));
				DataStore vds = sql.executeQuery();
				if(vds!=null&&vds.rowCount()!=0){
					DataObject vdo = new DataObject();
					vdo.put("dptdid", vds.getString(0, "dptdid"));
					// Skips a dptdid already added, so eleds holds each one once before the final
					// loop.
					if(!eleds.contains(vdo))
						eleds.addRow(vdo);
				}
			}
		}else{
			sqlBF.setLength(0);
			sqlBF.append("select distinct b.dptdid    ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME +".act_hi_taskinst a , ");
			sqlBF.append("     bpzone.task_point b  ");
			sqlBF.append("where a.task_def_key_=b.task_def_key_ ");
			// Only task instances with an end time count as finished; open ones belong to the
			// running set.
			sqlBF.append("      and a.end_time_ is not null ");
			sqlBF.append("      and a.proc_inst_id_=?  ");		
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			eleds = sql.executeQuery();
		}
		
		if(eleds==null||eleds.rowCount()==0)
			return hi_dp_list;
		
		//返回走过的点
		for(int i=0;i<eleds.rowCount();i++){
			String dptdid = eleds.getString(i,"dptdid");
			
			// 添加到集合中
			if(!hi_dp_list.contains(dptdid))
				hi_dp_list.add(dptdid);
		}
		return hi_dp_list;
	}
	
	/**
	 * Uses the same two sources as getHiDPList but returns element ids; repeats are removed only
	 * in the final loop, not while reading archived rows.
	 */
	private List<String> getHiUTList(String piid) throws AppException {
		List<String> hi_ele_list = new ArrayList<String>();		
		//取得走过的任务信息
		StringBuffer sqlBF = new StringBuffer();
		
		DataStore eleds = new DataStore();
		ProcessTool ptool = new ProcessTool();		
		if (ptool.isPIArchive(piid)) {
			// 从归档数据中取
			BizsceneBPO  bpo =new BizsceneBPO();
			DataStore tisds = bpo.getArchiveTIDS(piid);
			for(int i=0;i<tisds.rowCount();i++){
				sqlBF.setLength(0);
				sqlBF.append("select a.elementid from bpzone.task_point a where a.task_def_key_ = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, tisds.getString(i, "task_def_key_"));
				DataStore vds = sql.executeQuery();
				if(vds!=null&&vds.rowCount()!=0){
					DataObject vdo = new DataObject();
					vdo.put("elementid", vds.getString(0, "elementid"));
					eleds.addRow(vdo);
				}
			}
		}else{
			sqlBF.setLength(0);
			// No distinct here: an element whose task ended three times yields three rows, which
			// the loop below reduces to one.
			sqlBF.append("select b.elementid    ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME +".act_hi_taskinst a , ");
			sqlBF.append("     bpzone.task_point b  ");
			sqlBF.append("where a.task_def_key_=b.task_def_key_ ");
			sqlBF.append("      and a.end_time_ is not null ");
			sqlBF.append("      and a.proc_inst_id_=?  ");		
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			eleds = sql.executeQuery();
		}
		
		if(eleds==null||eleds.rowCount()==0)
			return hi_ele_list;
		
		//返回走过的点
		for(int i=0;i<eleds.rowCount();i++){
			String elementid = eleds.getString(i,"elementid");
			
			// 添加到集合中
			if(!hi_ele_list.contains(elementid))
				hi_ele_list.add(elementid);
		}
		return hi_ele_list;
	}
	
	// 获取走过的任务节点tpid
	private List<String> getHiTPList(String piid) throws AppException {
		// Collects finished task-point ids the same way getHiUTList collects element ids, from
		// archived rows or from ended engine task instances.
		List<String> hi_ele_list = new ArrayList<String>();		
		//取得走过的任务信息
		StringBuffer sqlBF = new StringBuffer();

		DataStore eleds = new DataStore();
		ProcessTool ptool = new ProcessTool();		
		if (ptool.isPIArchive(piid)) {
			// 从归档数据中取
			BizsceneBPO  bpo =new BizsceneBPO();
			DataStore tisds = bpo.getArchiveTIDS(piid);
			for(int i=0;i<tisds.rowCount();i++){
				sqlBF.setLength(0);
				sqlBF.append("select a.tpid from bpzone.task_point a where a.task_def_key_ = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, tisds.getString(i, "task_def_key_"));
				DataStore vds = sql.executeQuery();
				if(vds!=null&&vds.rowCount()!=0){
					DataObject vdo = new DataObject();
					vdo.put("tpid", vds.getString(0, "tpid"));
					eleds.addRow(vdo);
				}
			}
		}else{
			sqlBF.setLength(0);
			sqlBF.append("select b.tpid    ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME +".act_hi_taskinst a , ");
			sqlBF.append("     bpzone.task_point b  ");
			sqlBF.append("where a.task_def_key_=b.task_def_key_ ");
			sqlBF.append("      and a.end_time_ is not null ");
			sqlBF.append("      and a.proc_inst_id_=?  ");		
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			eleds = sql.executeQuery();
		}
		
		if(eleds==null||eleds.rowCount()==0)
			return hi_ele_list;
		
		//返回走过的点
		for(int i=0;i<eleds.rowCount();i++){
			String elementid = eleds.getString(i,"tpid");
			
			// 添加到集合中
			if(!hi_ele_list.contains(elementid))
				hi_ele_list.add(elementid);
		}
		return hi_ele_list;
	}

	/**设置每个轨迹组件的图标*/
	private void setUTIconPath(JSONArray jarr, List<String> ru_ele_list,
			List<String> hi_ele_list, List<String> hi_ele_list_byelementid) throws AppException, BusinessException {
		// Each activity gets exactly one ut_icon_path and running wins over finished. E.g.
		// ru=[T2], hi=[T1, T2] gives T1 the finished icon, T2 the running icon and any other
		// activity the not-done icon.
		for (int i = 0; i < jarr.length(); i++) {
			try {
				// An entry that is not a JSON object fails this cast with ClassCastException,
				// which the JSONException handler below does not catch.
				JSONObject jobj = (JSONObject) jarr.get(i);
				String activity_id = jobj.getString("activityId");
				if(ru_ele_list!=null&&ru_ele_list.size()>0&&ru_ele_list.contains(activity_id)){//正在进行的
					jobj.put("ut_icon_path", DWProcessDiagramConfig.UT_ICON_PATH_RU);
				}else if((hi_ele_list!=null&&hi_ele_list.size()>0&&hi_ele_list.contains(activity_id))||
				(hi_ele_list_byelementid!=null&&hi_ele_list_byelementid.size()>0&&hi_ele_list_byelementid.contains(activity_id))){//已经走过的
					jobj.put("ut_icon_path", DWProcessDiagramConfig.UT_ICON_PATH_HI);
				}else{//尚未进行的
					jobj.put("ut_icon_path", DWProcessDiagramConfig.UT_ICON_PATH_NODONE);
				}
			} catch (JSONException e) {
				throw new BusinessException("分析BPMN各个组件的颜色时出错：BPMN数据不是合法的JSON格式。BPMN值为："+jarr.toString());
			}
		}
	}
	
	/**设置startEvent的背景颜色*/
	private void setStartEventBodyColor(JSONArray jarr) throws AppException, BusinessException {
		for (int i = 0; i < jarr.length(); i++) {
			try {
				JSONObject jobj = (JSONObject) jarr.get(i);
				// properties holds a nested JSON document stored as text and parsed again here; an
				// activity lacking properties or a type raises JSONException, which aborts the
				// whole pass as a BusinessException.
				String properties = jobj.getString("properties");
				if(properties!=null&&!"".equals(properties)){
					JSONObject properties_jobj = new JSONObject(properties);
					String activity_type = properties_jobj.getString("type");
					if(activity_type!=null&&"startEvent".equals(activity_type)){//开始节点
						jobj.put("start_event_body_color", DWProcessDiagramConfig.START_EVENT_BODY_COLOR_SELECTED);
					}
				}
			} catch (JSONException e) {
				throw new BusinessException("分析BPMN各个组件的颜色时出错：BPMN数据不是合法的JSON格式。BPMN值为："+jarr.toString());
			}
		}
	}
	
	/**
	* 获取流程及其直接子流程中所有该类型的元素
	*/
	public static List<Element> getAllElement(Element processEle,String elementName){
		// Searches only direct children of processEle and of its direct subProcess children, not
		// deeper subprocesses. Direct matches come first in the result, then the matches of each
		// subprocess in document order.
		List<Element> eles = processEle.elements(elementName);
		List<Element> subprocessEles = processEle.elements("subProcess");
		List<Element> subEles = new ArrayList<Element>();
		for(int i=0;i<subprocessEles.size();i++){
			Element subprocessEle = subprocessEles.get(i);
			subEles.addAll(subprocessEle.elements(elementName));
		}
		List<Element> listFinal = new ArrayList<Element>();
		listFinal.addAll(eles);
		listFinal.addAll(subEles);
		return listFinal;
	}
	/**
	 * Checks an overdue date cqsj and a warning-day count gjts against today, returning msg "true"
	 * or the text of a message; without cqsj there is nothing to check.
	 */
	public DataObject checkTime(DataObject para)
			throws AppException, BusinessException {
		Date cqsj = para.getDate("cqsj");
		DataObject vdo = new DataObject();
		if(cqsj==null){
			vdo.put("msg", "true");
			return vdo;
		}
		// 获取流程类别
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.pdid from bpzone.pi_view_with_define_info a where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, para.getString("piid"));
		DataStore vds = sql.executeQuery();
		// pdid is taken from the first row of the instance lookup; modify_oti instances skip the
		// date checks.
		String pdid = vds.getString(0, "pdid");
		if(pdid.equals("modify_oti")){//modify_oti流程不校验
			vdo.put("msg", "true");
			return vdo;
		}
		// Both dates become yyyyMMdd integers, so the comparison is by calendar day only and a
		// cqsj later today is not early.
		int cqsjint = Integer.parseInt(DateUtil.dateToString(cqsj, "yyyyMMdd")) ;
		int sysdate = Integer.parseInt(DateUtil.dateToString(DateUtil.getCurrentDate(), "yyyyMMdd")) ;
		int gjts = para.getInt("gjts");
		String msg = "true";
		if(cqsj!=null&&cqsjint<sysdate){
			msg = "超期日期不能早于当前日期，请重新填写！";
		}
		// The warning check runs after the overdue check and overwrites its message. E.g. cqsj on
		// the 10th with gjts 3 gives a warning date of the 7th; if today is the 8th, msg is the
		// warning text although the overdue date is still ahead. A negative gjts moves the warning
		// date after cqsj.
		if(gjts!=0){			
			// 告警日期 = 超期日期 - 告警天数
			Calendar gjcal = Calendar.getInstance();
			gjcal.setTime(cqsj);
			gjcal.add(Calendar.DATE, -gjts);
			int gjsjint = Integer.parseInt(DateUtil.dateToString(gjcal.getTime(), "yyyyMMdd"));
			if(gjsjint<sysdate){
				msg = "告警日期不能早于当前日期，请重新填写！";
			}
		}
		vdo.put("msg", msg);
		return vdo;
	}

}
