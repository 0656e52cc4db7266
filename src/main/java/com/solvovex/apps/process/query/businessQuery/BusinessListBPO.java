/*
 * Builds SQL over the process-instance views, runs it through the inherited sql object and returns
 * the rows wrapped in a DataObject. queryBusinesslist reads the include flags and then uses either
 * getAllBusinesslistSQL or getRunningBusinesslistSQL. Each of those turns every filter in para
 * into one more AND clause after a fixed where 1=1 and orders the rows by start time, newest
 * first. Both SQL builders, and queryDPByUserid, check the database type on each call and throw an
 * AppException for any type other than Oracle or PostgreSQL. getFinishedTaskAboutHandler builds
 * its rows in memory from the current user's finished tasks, one row per process instance.
 */
package com.solvovex.apps.process.query.businessQuery;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

import org.dom4j.DocumentException;

public class BusinessListBPO extends BPO{

	/**
	 * 查询业务列表。
	 * 
	 * @param para   调用接口的参数。DataObject，具体参数配置有以下内容：
	 * 		1._business_pdid, 业务PDID，适选参数，用于限定业务的范围。
	 * 		2._process_potypeid：业务流程业务对象,业务类型，适选参数，用于限定业务的范围。
	 * 		2._process_objectid：业务流程业务对象,业务值，适选参数，用于限定业务的范围。
	 * 		3._business_includerunning，是否包括在办业务流程，适选参数，默认为true，表示包括。
	 * 		4._business_includefinished，是否包括办结业务流程，为适选参数，默认为为true。
	 * 		5._business_starttimemax，流程启动时间最大值，适选参数
	 * 		6._business_starttimemin，流程启动时间最小值，适选参数
	 * 		7._business_endtimemin，流程结束时间最小值，适选参数
	 * 		8._business_endtimemax，流程结束时间最大值，适选参数
	 * 		9._business_includeaborted, 是否包括终止业务流程，为适选参数，默认为true，表示包括。
	 * 		10._business_pi_end_biz :业务结束业务服务类别编码，适选参数
	 * 		11._business_pi_end_bljgid :业务结束办理机构，适选参数。
	 * 		12.vards，业务流程变量值。用于根据流程变量来查询业务列表。
	 * 				vards的格式为：
	 * 				用于限定业务范围的String型流程变量值信息，为可选，可用传递多个值。
	 * 				DataStore数据结构，必须包含以下字段：
	 * 				没有变量，或无意义，均视为全部。
	 * 					如果变量个数多于1条，则视为：AND关系
	 * 					i.varname，流程变量名称。 业务自定义的流程变量。
	 * 					ii.varvalue，流程变量值
	 * @return    返回查询结果。具体可参见目标方法BusinessList.executeQuery的返回值说明

	 * @throws Exception
	 */
	public DataObject queryBusinesslist(DataObject para) throws Exception{
		// Both flags default to true, so a caller who sets neither gets the history view, which
		// covers running and finished instances together.
		boolean runningpiflag = para.getBoolean("_business_includerunning", true);	
		boolean endpiflag = para.getBoolean("_business_includefinished",true);
		String sqlText = "";
		// includeFinished decides first: true always uses the history SQL, even if includeRunning
		// is false, because that builder adds endtime is not null itself; the running-only SQL is
		// used only when finished is false and running is true.
		if(endpiflag){
			sqlText = getAllBusinesslistSQL(para);
		}else if(runningpiflag){
			sqlText = getRunningBusinesslistSQL(para);
		}else{
			// When both flags are false there is no instance state left to return, so a business
			// error is raised through bizException instead of building SQL.
			bizException("\u67e5\u8be2\u4e1a\u52a1\u65f6\uff0c\u8bbe\u7f6e\u6761\u4ef6\u4e0d\u5408\u7406\uff1a\u65e2\u4e0d\u67e5\u8be2\u8fd0\u884c\u7684\u4e1a\u52a1\uff0c\u4e5f\u4e0d\u67e5\u8be2\u529e\u7ed3\u7684\u4e1a\u52a1\uff0c\u8bf7\u68c0\u67e5\u3002");
		}
		// The SQL text is set on the inherited sql object just before executeQuery, so the query
		// that runs is the one built for this call.
		sql.setSql(sqlText);
	
		DataStore pids = sql.executeQuery();
		DataObject vdo = new DataObject();
		// The rows go under the key pilist, which is the key BusinessList.executeQuery reads back.
		vdo.put("pilist", pids);
		return vdo;
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value){
		// A null value is handed back unchanged; callers concatenate the result straight into a
		// quoted SQL literal.
		if(value == null){
			return null;
		}
		// Doubling each single quote keeps the value inside its literal, for example a'b becomes
		// a''b.
		return value.replace("'", "''");
	}
	
	/**
	 * 仅查询在办业务列表。
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	private String getRunningBusinesslistSQL(DataObject para) throws AppException, BusinessException{
		// The running view has no end time to filter on, so an end-time bound together with
		// running-only is reported as a business error.
		if(para.containsKey("_business_endtimemin") ||para.containsKey("_business_endtimemax")){
			bizException("\u67e5\u8be2\u4e1a\u52a1\u65f6\uff0c\u8bbe\u7f6e\u6761\u4ef6\u4e0d\u5408\u7406\uff1a\u67e5\u8be2\u5728\u529e\u4e1a\u52a1\u65f6\uff0c\u4e0d\u80fd\u6839\u636e\u529e\u7ed3\u65f6\u95f4\u67e5\u8be2\uff0c\u8bf7\u68c0\u67e5\u3002");
		}
		

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			// The running view holds only unfinished instances, so petime is fixed to null and
			// pistatus to '1', and a null alarmtype is reported as '0'.
			sqlBF.append(" select a.piid, a.pdid,  a.createtime pctime, null petime, '1' pistatus, nvl(a.alarmtype,'0') alarmtype, a.pdlabel  ");
			sqlBF.append(" from bpzone.pi_view_with_define_info a  ");
			sqlBF.append(" where 1=1 ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sqlBF.append(" select a.piid, a.pdid,  a.createtime pctime, null petime, '1' pistatus, COALESCE(a.alarmtype,'0') alarmtype, a.pdlabel  ");
			sqlBF.append(" from bpzone.pi_view_with_define_info a  ");
			sqlBF.append(" where 1=1 ");
		}else{
			throw new AppException("\u652f\u6301\u7684\u6570\u636e\u5e93\u7c7b\u578b\u6709\uff1aoracle\u3001postgre\uff0c\u5f53\u524d\u6570\u636e\u5e93\u7c7b\u578b\u4e3a\u3010" +DatabaseSessionUtil.getDBType()+"\u3011\uff0c\u4e0d\u652f\u6301\u3002");
		}
		
		//获取pdid
		String pdid = para.getString("_business_pdid", "");
		if(pdid != null && !"".equals(pdid)){
			// The caller's pdid is matched against standardpdid in the view, not against its pdid
			// column.
			sqlBF.append(" and a.standardpdid='" + escapeSql(pdid) +"'  ");
		}
		String psoid = para.getString("_process_objectid", "");
		// The business object id is checked with an EXISTS subquery on pi_pso, so an instance with
		// several linked objects still comes back as one row; the object type set by
		// BusinessList.setPoid is not used here.
		if(psoid != null && !"".equals(psoid)){
			sqlBF.append("  and exists ( select 1   ");
			sqlBF.append("               from bpzone.pi_pso m   ");
			sqlBF.append("               where m.piid=a.piid  ");
			sqlBF.append("                     and m.psoid='" + escapeSql(psoid) +"' )  ");
		}
		
		//获取流程变量
		DataStore vards = para.getDataStore("vards", null);
		if(vards != null){
			// Each variable row adds its own EXISTS on the runtime variable table, so the rows are
			// ANDed: two rows mean an instance must carry both name and value pairs as text. The
			// variable names are not validated in this path.
			for(int i=0; i<vards.rowCount(); i++){
				sqlBF.append("  and exists ( select 1  ");
				sqlBF.append("               from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_variable p  ");
				sqlBF.append("               where a.piid=p.proc_inst_id_  ");
				sqlBF.append("                     and p.name_='"+ escapeSql(vards.getString(i, "varname")) + "' ");
				sqlBF.append("                     and p.text_='"+ escapeSql(vards.getString(i, "varvalue")) +"' )      ");
			}
		}

		//获取流程启动时间区间
		if(para.containsKey("_business_starttimemin")){
			String starttimemin = para.getDateToString("_business_starttimemin", "yyyy-MM-dd");
			if(starttimemin != null){
				// The Date is formatted as yyyy-MM-dd, so the time of day is dropped and the bound
				// starts at midnight of that day.
				sqlBF.append("  and a.createtime >= to_date(' " + starttimemin +"', 'yyyy-mm-dd') ");
			}
		}
		if(para.containsKey("_business_starttimemax")){
			String starttimemax = para.getDateToString("_business_starttimemax", "yyyy-MM-dd");
			if(starttimemax != null){
				// Adding 1 to the date moves the bound to the next midnight, so the whole max day
				// counts; a max of the 5th keeps instances created before the start of the 6th.
				sqlBF.append("  and a.createtime < to_date(' " + starttimemax +"', 'yyyy-mm-dd')+1");
			}
		}
		
		//按启动时间倒序排列
		sqlBF.append(" order by pctime desc ");
		
		// This builder does not require any filter, so with no conditions it returns every running
		// instance.
		return sqlBF.toString();
	}
	
	/**
	 * 查询业务列表的SQL语句
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	private String getAllBusinesslistSQL(DataObject para) throws AppException, BusinessException{
		// Records whether any filter was added; the history view is checked at the end and refused
		// when nothing narrows it.
		boolean isConditionExists = false;
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
				
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sqlBF.append("select a.piid, a.pdid, a.createtime pctime, a.endtime petime, a.pdlabel, ");
			// pistatus is worked out from endtime: '1' while it is null, '2' once the instance has
			// ended.
			sqlBF.append("       (case when a.endtime is null then '1' else  '2' end ) as pistatus, ");
			sqlBF.append("       nvl(a.alarmtype,'0') as alarmtype   ");
			sqlBF.append("from bpzone.pi_hi_view_with_define_info a   ");
			sqlBF.append("where 1=1 ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sqlBF.append("select a.piid, a.pdid, a.createtime pctime, a.endtime petime, a.pdlabel, ");
			sqlBF.append("       (case when a.endtime is null then '1' else  '2' end ) as pistatus, ");
			sqlBF.append("       COALESCE(a.alarmtype,'0') as alarmtype   ");
			sqlBF.append("from bpzone.pi_hi_view_with_define_info a   ");
			sqlBF.append("where 1=1 ");
		}else{
			throw new AppException("\u652f\u6301\u7684\u6570\u636e\u5e93\u7c7b\u578b\u6709\uff1aoracle\u3001postgre\uff0c\u5f53\u524d\u6570\u636e\u5e93\u7c7b\u578b\u4e3a\u3010" +DatabaseSessionUtil.getDBType()+"\u3011\uff0c\u4e0d\u652f\u6301\u3002");
		}
		
		//是否查询在办业务
		boolean runningpiflag = para.getBoolean("_business_includerunning", true);		
		// includeRunning false is handled here by keeping only ended instances, and this counts as
		// a filter for the no-condition check.
		if(!runningpiflag){
			isConditionExists = true;
			
			sqlBF.append(" and a.endtime is not null ");
		}
		
		//获取pdid
		String pdid = para.getString("_business_pdid", "");
		if(pdid != null && !"".equals(pdid)){
			isConditionExists = true;
			
			sqlBF.append(" and a.standardpdid='" + escapeSql(pdid) +"'  ");
		}
		
		//获取业务对象信息
		String psoid = para.getString("_process_objectid", "");
		if(psoid != null && !"".equals(psoid)){
			isConditionExists = true;
			
			sqlBF.append("   and exists ( select 1   ");
			// Same EXISTS pattern as the running query, but against the history table pi_hi_pso so
			// finished instances can match.
			sqlBF.append("               from bpzone.pi_hi_pso m   ");
			sqlBF.append("               where m.piid=a.piid  ");
			sqlBF.append("                     and m.psoid='" + escapeSql(psoid) +"' )  ");
		}
		
		//获取流程变量
		DataStore vards = para.getDataStore("vards", null);
		// Here an empty variable store is skipped, so only a store with rows counts as a
		// condition.
		if(vards != null && vards.rowCount() > 0){
			isConditionExists = true;
			
			for(int i=0; i<vards.rowCount(); i++){
				String var_name = vards.getString(i, "varname");
				// A row with a missing name throws an AppException; a name other than biz or
				// bljgid throws a BusinessException, which stops the whole query.
				if(var_name == null || "".equals(var_name)){
					throw new AppException("\u6839\u636e\u6d41\u7a0b\u53d8\u91cf\u67e5\u8be2\u4e1a\u52a1\u65f6\u51fa\u9519\uff1a\u5165\u53c2varName\u4e3a\u7a7a\u3002");
				}else if(!(var_name.equals("biz") || var_name.equals("bljgid"))){
					throw new BusinessException("\u6839\u636e\u6d41\u7a0b\u53d8\u91cf\u67e5\u8be2\u4e1a\u52a1\u65f6\u51fa\u9519\uff1a\u5165\u53c2varName\u53ea\u80fd\u662f[biz]\u6216[bljgid]\u3002");
				}
				
				// Each row matches if the runtime variable holds the value or if the pi_end_
				// column named after the variable does; because var_name is limited to biz or
				// bljgid, the column is always a.pi_end_biz or a.pi_end_bljgid, and finished
				// instances can still match through it.
				sqlBF.append("  and (exists ( select 1  ");
				sqlBF.append("               from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_variable p  ");
				sqlBF.append("               where a.piid=p.proc_inst_id_  ");
				// var_name goes in without escapeSql, since the check above limits it to one of
				// the two names.
				sqlBF.append("                     and p.name_='"+ var_name+ "' ");
				sqlBF.append("                     and p.text_='"+ escapeSql(vards.getString(i, "varvalue")) +"' )      ");
				sqlBF.append("       or a.pi_end_"+ var_name +" = '"+ escapeSql(vards.getString(i, "varvalue")) +"')");
			}
		}
		
		if(para.containsKey("_business_starttimemin")){
			String starttimemin = para.getDateToString("_business_starttimemin", "yyyy-MM-dd");
			if(starttimemin != null){
				isConditionExists = true;
				
				sqlBF.append("  and a.createtime >= to_date(' " + starttimemin +"', 'yyyy-mm-dd') ");
			}
		}
		if(para.containsKey("_business_starttimemax")){
			String starttimemax = para.getDateToString("_business_starttimemax", "yyyy-MM-dd");
			if(starttimemax != null){
				isConditionExists = true;
				
				sqlBF.append("  and a.createtime < to_date(' " + starttimemax +"', 'yyyy-mm-dd')+1 ");
			}
		}
	
		if(para.containsKey("_business_endtimemin")){
			String endtimemin = para.getDateToString("_business_endtimemin", "yyyy-MM-dd");
			if(endtimemin != null){
				isConditionExists = true;
				
				// Instances with no end time pass both end-time bounds, so running instances stay
				// in the list when only end times are filtered.
				sqlBF.append("  and ( a.endtime is null or a.endtime >= to_date(' " + endtimemin +"', 'yyyy-mm-dd') )");
			}
		}
		if(para.containsKey("_business_endtimemax")){
			String endtimemax = para.getDateToString("_business_endtimemax", "yyyy-MM-dd");
			if(endtimemax != null){
				isConditionExists = true;
				
				// The +1 makes the max end date inclusive of the whole day, as with the start-time
				// max.
				sqlBF.append("  and ( a.endtime is null or a.endtime < to_date(' " + endtimemax +"', 'yyyy-mm-dd')+1 )");
			}
		}
		
		// The filter is applied only when the key is present and false; rows with zfbz equal to
		// '1' are removed, and the comparison is not true where zfbz is null.
		if(para.containsKey("_business_includeaborted")){
			boolean abortendpiflag = para.getBoolean("_business_includeaborted", true);
			if(!abortendpiflag ){
				isConditionExists = true;	
				sqlBF.append("  and a.zfbz<>'1' ");
			}
		}
		
		// An empty string counts as not set, so it neither filters nor counts as a condition; the
		// same holds for the bljgid filter below.
		if(para.containsKey("_business_pi_end_biz")){
			String pi_end_biz = para.getString("_business_pi_end_biz", "");
			if(pi_end_biz != null && !"".equals(pi_end_biz)){
				isConditionExists = true;
				
				sqlBF.append("  and a.pi_end_biz='" + escapeSql(pi_end_biz) +"' ");
			}
		}
		
		if(para.containsKey("_business_pi_end_bljgid")){
			String pi_end_bljgid = para.getString("_business_pi_end_bljgid", "");
			if(pi_end_bljgid != null && !"".equals(pi_end_bljgid)){
				isConditionExists = true;
				
				sqlBF.append("  and a.pi_end_bljgid='" + escapeSql(pi_end_bljgid) +"' ");
			}
		}
		
		// At least one filter from above must have been added, otherwise the query over the full
		// history view is refused with an AppException.
		if(!isConditionExists) {
			throw new AppException("\u67e5\u8be2\u4e1a\u52a1\u65f6\uff0c\u672a\u8bbe\u7f6e\u67e5\u8be2\u6761\u4ef6\u3002\u8bf7\u8bbe\u7f6e\u67e5\u8be2\u6761\u4ef6\u540e\uff0c\u91cd\u65b0\u8fdb\u884c\u67e5\u8be2\u3002");
		}
		
		//按启动时间倒序排列
		sqlBF.append(" order by pctime desc ");
		
		return sqlBF.toString();
	}
	
	/**
	 * 查询用户已办任务以及其对应的办件信息
	 * @param para
	 * @return ds中包含的字段为：dptdid, piid, pdid, pdlabel, pistatus,petime,pctime,alarmtype
	 * @throws AppException
	 * @throws DocumentException
	 */
	public DataObject getFinishedTaskAboutHandler(DataObject para) throws AppException, DocumentException {
		WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
		String userid = this.getUser().getUserid();
		// The workflow API returns the current user's finished tasks; each row supplies the tid
		// and piid read below.
		DataStore taskVds = wfAPI.getFinishedTaskAboutHandler(userid);
		DataStore ftaskVds = new DataStore();
	
		for(int m=0;m < taskVds.rowCount();m++){
			String tid = taskVds.getString(m, "tid");
			String piid = taskVds.getString(m, "piid"); 
			TIBean tiBean = null;
			try{
				// A task whose TIBean cannot be built is skipped, so one bad task does not fail
				// the whole list.
				tiBean = new TIBean(tid);
			}catch(Exception e){
				//无法获取任务信息时，跳过该任务
				continue;
			}
			
			String pdaid = tiBean.getPdaid();
			String tpid = tiBean.getTpid();
			// The task definition and process-definition beans are built for every task, but only
			// the first task seen for a piid supplies dptdid and pdlabel.
			TDBean tdBean = TDBean.createTDBean(tpid);
			String dptdid = tdBean.getDptdid();
			
			PDABean pdabean = PDABean.createPDABean(pdaid);
			String pdlabel = pdabean.getPdlabel();
			//一个PIID仅插入一条记录
			int locate = ftaskVds.find("piid == "+piid);
			if(locate < 0){
				PIBean piBean = new PIBean(piid);
				Date pctime = piBean.getPctime();
				Date petime = piBean.getPetime();
				String pistatus = piBean.getIsrun();
				// An isrun value of "0" is mapped to "2" (finished) and any other value, null
				// included, to "1", the same codes the SQL queries use for pistatus.
				if("0".equals(pistatus)){
					pistatus = "2";
				}else{
					pistatus = "1";
				}
				// No alarm data is read on this path, so alarmtype is always "0".
				String alarmtype = "0";
				String showlabel = pdlabel;
				
				//polabel存在的话，说明这个任务所属的流程用业务流程定义的polabel业务对象与别的流程发生数据交互，统一格式为：[polabel]pdlable字段，
				//polabel不存在的话，说明这个任务所属的流程是独立的，未与别的流程发副数据交互。
				boolean havePolabel = ProcessUtil.containsHisTEEVarByPiid(piid, "_process_objectlabel");
				String polabel= "";
				if(havePolabel){
					// The label is read from the historical process variables only when the
					// variable exists; otherwise polabel stays empty.
					polabel = (String)ProcessUtil.getHisTEEVarByPiid(piid, "_process_objectlabel");
				}
				
				// The label gets the prefix only when polabel is non-empty and not the one literal
				// compared here; polabel X with pdlabel Y gives [X]Y.
				if(!"".equals(polabel) && !"\u672a\u5b9a\u4e49".equals(polabel)){
					showlabel = "["+polabel+"]"+showlabel;
				}
				
				DataObject dpObj = new DataObject();
				dpObj.put("dptdid", dptdid);
				dpObj.put("piid", piid);
				// The pdid field carries the task's pdaid, not the instance's pdid.
				dpObj.put("pdid", pdaid);
				dpObj.put("pdlabel", showlabel);
				dpObj.put("pistatus", pistatus);
				dpObj.put("petime", petime);
				dpObj.put("pctime", pctime);
				dpObj.put("alarmtype", alarmtype);
				ftaskVds.addRow(dpObj);
			}
			
		}
		
		DataObject result = new DataObject();
		result.put("ftaskVds", ftaskVds);
		return result;
	}
	
	/**
	 * 审计日志，根据当前用户帐号，获取该用户历史过的岗位信息（包括：岗位类型、进入岗位时间、离开岗位时间、岗位状态）。<br/>
	 * 一般用于审计日志记录获取用户岗位信息，离开岗位时间为空为岗位正在使用中，非空为该岗位已被释放。
	 * <li>入参说明:查询时间范围(starttimeMin,starttimeMax,endtimeMin,endtimeMax),查询岗位状态(dpstatus)</li>
	 *         dpstatus字符串，1：正在执行的岗位；2：执行过的岗位；其他：全部
	 * <li>结果:返回岗位列表businesslistds</li>
	 *<li>
	 * 流水数据形式岗位表部分字段说明<br/>
	 *  dptdid:岗位ID,
	 *  begintime:岗位开始时间<br/>
	 *  endtime:岗位结束时间<br/> 
	 *  </li>
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject queryDPByUserid(DataObject para) throws AppException{
		// All four bounds are formatted to minute precision to match the YYYY-MM-DD HH24:MI masks
		// in the SQL.
		String starttimeMin = para.getDateToString("starttimeMin", "yyyy-MM-dd HH:mm");
		String starttimeMax = para.getDateToString("starttimeMax","yyyy-MM-dd HH:mm");
		String endtimeMin = para.getDateToString("endtimeMin", "yyyy-MM-dd HH:mm");
		String endtimeMax = para.getDateToString("endtimeMax", "yyyy-MM-dd HH:mm");
		String dpstatus = para.getString("dpstatus");
		
		// Any missing or empty bound is replaced by a wide fixed value, so the BETWEEN clauses
		// never receive null.
		if(starttimeMin == null || "".equals(starttimeMin)){
			starttimeMin = "2000-01-01 00:01";
		}
		if(starttimeMax == null || "".equals(starttimeMax)){
			starttimeMax = "2099-12-31 11:59";
		}
		
		if(endtimeMin == null || "".equals(endtimeMin)){
			endtimeMin = "2000-01-01 00:01";
		}
		if(endtimeMax == null || "".equals(endtimeMax)){
			endtimeMax =  "2099-12-31 23:59";
		}
		
		// A null dpstatus becomes empty, which adds no status filter below.
		if(dpstatus == null){
			dpstatus="";
		}
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			sqlBF.append("SELECT a.did, a.eid, a.piid, a.pdid, a.dptdid, a.begintime, a.endtime,  ");
			sqlBF.append("       (case when A.ENDTIME is null then  '1' else '2' end ) as dpstatus, c.pdlabel, d.dptdlabel ");
			sqlBF.append("from bpzone.pi_dp_list a, ");
			sqlBF.append("     bpzone.process_define b, ");
			sqlBF.append("     bpzone.process_define_in_activiti c, ");
			sqlBF.append("     bpzone.dutyposition_task d ");
			sqlBF.append("WHERE a.pdid=b.pdid ");
			sqlBF.append("      AND b.pdaid=c.pdaid ");
			sqlBF.append("      AND a.pdid=d.pdid ");
			sqlBF.append("      AND a.dptdid=d.dptdid ");
			// Unlike the business-list queries, every value in this query is bound through a ?
			// placeholder instead of being concatenated into the text.
			sqlBF.append("      AND a.userid=? ");
			sqlBF.append("      AND a.begintime BETWEEN (to_date(?, 'YYYY-MM-DD HH24:MI')) AND (to_date(?, 'YYYY-MM-DD HH24:MI')) ");
			// A position with no end time is given parameter 4, so an open position passes the
			// end-time range only if that time lies between endtimeMin and endtimeMax.
			sqlBF.append("      AND nvl(a.endtime, ?) BETWEEN (to_date(?, 'YYYY-MM-DD HH24:MI')) AND (to_date(?, 'YYYY-MM-DD HH24:MI')) ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sqlBF.append("SELECT a.did, a.eid, a.piid, a.pdid, a.dptdid, a.begintime, a.endtime,  ");
			sqlBF.append("       (case when A.ENDTIME is null then  '1' else '2' end ) as dpstatus, c.pdlabel, d.dptdlabel ");
			sqlBF.append("from bpzone.pi_dp_list a, ");
			sqlBF.append("     bpzone.process_define b, ");
			sqlBF.append("     bpzone.process_define_in_activiti c, ");
			sqlBF.append("     bpzone.dutyposition_task d ");
			sqlBF.append("WHERE a.pdid=b.pdid ");
			sqlBF.append("      AND b.pdaid=c.pdaid ");
			sqlBF.append("      AND a.pdid=d.pdid ");
			sqlBF.append("      AND a.dptdid=d.dptdid ");
			sqlBF.append("      AND a.userid=? ");
			sqlBF.append("      AND a.begintime BETWEEN (to_date(?, 'YYYY-MM-DD HH24:MI')) AND (to_date(?, 'YYYY-MM-DD HH24:MI')) ");
			sqlBF.append("      AND COALESCE(a.endtime, ?) BETWEEN (to_date(?, 'YYYY-MM-DD HH24:MI')) AND (to_date(?, 'YYYY-MM-DD HH24:MI')) ");
		}else{
			throw new AppException("\u652f\u6301\u7684\u6570\u636e\u5e93\u7c7b\u578b\u6709\uff1aoracle\u3001postgre\uff0c\u5f53\u524d\u6570\u636e\u5e93\u7c7b\u578b\u4e3a\u3010" +DatabaseSessionUtil.getDBType()+"\u3011\uff0c\u4e0d\u652f\u6301\u3002");
		}
		
		// "1" keeps open positions and "2" closed ones; any other value keeps both, matching the
		// dpstatus column computed in the select.
		if("1".equals(dpstatus)){
			sqlBF.append("  AND a.endtime is null ");
		}else if("2".equals(dpstatus)){
			sqlBF.append("  AND a.endtime is not null ");
		}
		
		sqlBF.append("ORDER BY a.begintime DESC ");
		
		sql.setSql(sqlBF.toString());
		// The parameter indexes follow the placeholder order: user id, begin range, substitute end
		// time, end range.
		sql.setString(1, this.getUser().getUserid());
		sql.setString(2, starttimeMin);
		sql.setString(3, starttimeMax);
		// The database's current time is used for open positions, so the end-time filter is
		// evaluated as of the moment of the query.
		sql.setDateTime(4, DateUtil.getDBTime());
		sql.setString(5, endtimeMin);
		sql.setString(6, endtimeMax);
		
		DataStore businesslistds = sql.executeQuery();
		DataObject result = new DataObject();
		// The rows go under the key businesslistds.
		result.put("businesslistds", businesslistds);
		return result;	
	}
}
