/*
 * Builds and runs the background-task list query. queryBTList wraps the rows from queryBTListDs
 * under the key "btlist". queryBTListDs turns the optional keys in para into a WHERE clause over
 * bpzone.btlist and, when an object id is given, keeps only rows whose process instance the
 * Activiti history links to that object. It then adds each instance's process definition label and
 * formats the times. The constructor fetches the history service once, and every later query on
 * this instance reuses it.
 */
package com.solvovex.apps.process.query.btlist;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.activiti.engine.HistoryService;
import org.activiti.engine.history.HistoricProcessInstance;

public class BTListBPO extends BPO {

	// 引擎的历史服务
	private HistoryService historySer;
	
	public BTListBPO() {
		// Keeps only the history service of the engine returned by ProcessEngineAPI; queryBTListDs
		// uses it only when _bt_objectid is set.
		historySer = ProcessEngineAPI.createProcessEngine().getHistoryService();
	}

	/**
	 * 查询BTLIST
	 * 
	 * @param para
	 * @return
	 * @throws Exception 
	 */
	public DataObject queryBTList(DataObject para) throws Exception {
		DataStore vds = queryBTListDs(para);
		DataObject vdo = new DataObject();
		// BTList.executeQuery and BTListController both read the result back by the key "btlist",
		// so this name must stay in step with them.
		vdo.put("btlist", vds);
		return vdo;
	}

	private DataStore queryBTListDs(DataObject para) throws Exception {
		
		StringBuffer sqlBuf = new StringBuffer();
		// starttime is renamed executetime because that is the column the row loop reads. The CASE
		// swaps the stored flag code for a Chinese label under the same name btflag, and codes 3
		// and 4 get the same label.
		sqlBuf.append(" SELECT bl.piid,bl.eid,bl.btlabel,bl.createtime,bl.starttime executetime, ");
		sqlBuf.append("        ( case  ");
		sqlBuf.append("               when bl.btflag= '0' then '等待执行' ");
		sqlBuf.append("               when bl.btflag= '1' then '执行中' ");
		sqlBuf.append("               when bl.btflag= '2' then '执行成功' ");
		sqlBuf.append("               when bl.btflag= '3' then '执行失败' ");
		sqlBuf.append("               when bl.btflag= '4' then '执行失败' ");
		sqlBuf.append("               when bl.btflag= '5' then '被取消执行' ");
		sqlBuf.append("               when bl.btflag= '6' then '放弃执行' end ) as btflag ");
		sqlBuf.append(" FROM bpzone.btlist bl ");
		// term records whether WHERE has been written, so every later condition knows to use AND
		// instead; each block must keep this check-and-set or the SQL gets two WHEREs or a leading
		// AND.
		boolean term = false;
		if (para.containsKey("_bt_appid")) {
			String _bt_appid = para.getString("_bt_appid");
			if (_bt_appid != null) {
				// 转义单引号，防止SQL注入
				_bt_appid = _bt_appid.replace("'", "''");
			}
			if(term){
				sqlBuf.append(" AND bkoappid = '" + _bt_appid + "'");
			}else{
				sqlBuf.append(" WHERE bkoappid = '" + _bt_appid + "'");
				term = true;
			}
		}
		
		// A flag key acts only when present and false, excluding its code; true or missing adds
		// nothing. For example, includeDOING(false) alone yields WHERE NOT btflag = '1'. WHERE
		// sees the stored column, not the label alias.
		if(para.containsKey("_flag_includewatting")){
				boolean _flag_includeWatting = para.getBoolean("_flag_includewatting");
				if(term){
					if(!_flag_includeWatting){
						sqlBuf.append(" AND NOT btflag = '0' ");
					}
				}else{
					if(!_flag_includeWatting){
						sqlBuf.append(" WHERE NOT btflag = '0' ");
						term = true;
					}
				}
		}
		
		if(para.containsKey("_flag_includedoing")){
			boolean _flag_includeDOING = para.getBoolean("_flag_includedoing");
			if(term){
				if(!_flag_includeDOING){
					sqlBuf.append(" AND NOT btflag = '1' ");
				}
			}else{
				if(!_flag_includeDOING){
					sqlBuf.append(" WHERE NOT btflag = '1' ");
					term = true;
				}
			}
		}
		
		if(para.containsKey("_flag_includealldone")){
			boolean _flag_includeAlldone = para.getBoolean("_flag_includealldone");
			if(term){
				if(!_flag_includeAlldone){
					sqlBuf.append(" AND NOT btflag = '2' ");
				}
			}else{
				if(!_flag_includeAlldone){
					sqlBuf.append(" WHERE NOT btflag = '2' ");
					term = true;
				}
			}
		}
		
		if(para.containsKey("_flag_includefailed_by_bkoreport_nothingdone")){
			boolean _flag_includeFAILED_BY_BKOREPORT_NOTHINGDONE = para.getBoolean("_flag_includefailed_by_bkoreport_nothingdone");
			if(term){
				if(!_flag_includeFAILED_BY_BKOREPORT_NOTHINGDONE){
					sqlBuf.append(" AND NOT btflag = '3' ");
				}
			}else{
				if(!_flag_includeFAILED_BY_BKOREPORT_NOTHINGDONE){
					sqlBuf.append(" WHERE NOT btflag = '3' ");
					term = true;
				}
			}
		}
		
		if(para.containsKey("_flag_includefailed_by_bkoexception")){
			boolean _flag_includeFAILED_BY_BKOEXCEPTION = para.getBoolean("_flag_includefailed_by_bkoexception");
			if(term){
				if(!_flag_includeFAILED_BY_BKOEXCEPTION){
					sqlBuf.append(" AND NOT btflag = '4' ");
				}
			}else{
				if(!_flag_includeFAILED_BY_BKOEXCEPTION){
					sqlBuf.append(" WHERE NOT btflag = '4' ");
					term = true;
				}
			}
		}
		
		if(para.containsKey("_flag_includefailed_by_cancel_required")){
			boolean _flag_includeFAILED_BY_CANCEL_REQUIRED = para.getBoolean("_flag_includefailed_by_cancel_required");
			if(term){
				if(!_flag_includeFAILED_BY_CANCEL_REQUIRED){
					sqlBuf.append(" AND NOT btflag = '5' ");
				}
			}else{
				if(!_flag_includeFAILED_BY_CANCEL_REQUIRED){
					sqlBuf.append(" WHERE  NOT btflag = '5' ");
					term = true;
				}
			}
		}
		
		
		if(para.containsKey("_flag_includeaborted")){
			boolean _flag_includeABORTED = para.getBoolean("_flag_includeaborted");
			if(term){
				if(!_flag_includeABORTED){
					sqlBuf.append(" AND NOT btflag = '6' ");
				}
			}else{
				if(!_flag_includeABORTED){
					sqlBuf.append(" WHERE NOT btflag = '6' ");
					term = true;
				}
			}
		}
		
		// Both time bounds are exclusive and are compared as text in the yyyy-MM-dd HH:mm:ss
		// pattern, so a Date of 10:00:00.900 is cut to 10:00:00.
		if (para.containsKey("_bt_createtimemin")) {
			Date _bt_createtimeMin = para.getDate("_bt_createtimemin");
			if(term){
				sqlBuf.append(" AND createtime > '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_bt_createtimeMin)  + "'");
			}else{
				sqlBuf.append(" WHERE createtime > '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_bt_createtimeMin) + "'");
				term = true;
			}
		}
		
		if (para.containsKey("_bt_createtimemax")) {
			Date _bt_createtimeMin = para.getDate("_bt_createtimemax");
			
			if(term){
				sqlBuf.append(" AND createtime < '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_bt_createtimeMin)  + "'");
			}else{
				sqlBuf.append(" WHERE createtime <  '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_bt_createtimeMin) + "'");
			}
		}
		
		// sql is the statement helper inherited from BPO; the query has no row limit.
		sql.setSql(sqlBuf.toString());
		DataStore pilist = sql.executeQuery();
		DataStore bllist = new DataStore();

		if (pilist != null && pilist.rowCount() != 0) {
			SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List<HistoricProcessInstance> pi_list = null;

			DataStore piQueryByAcitviti = new DataStore();

			if (para.containsKey("_bt_objectid")) {
				// Finds history instances whose variable named _process_pso_ plus the lower-cased
				// type id equals the object id; for example, type Order gives _process_pso_order.
				// _bt_potypeid must be present too, as BTList.setPoid puts both.
				pi_list = historySer.createHistoricProcessInstanceQuery().variableValueEquals("_process_pso_" + para.getString("_bt_potypeid").toLowerCase(), para.getString("_bt_objectid"))
						.list();

				if (pi_list != null && pi_list.size() > 0) {
					for (HistoricProcessInstance pi : pi_list) {
						String piid = pi.getId();
						// For each instance, the row that find returns is moved out of pilist into
						// piQueryByAcitviti.
						int piRow = pilist.find("piid == " + piid);
						if (piRow >= 0) {
							piQueryByAcitviti.addRow(pilist.getRow(piRow));
							pilist.remove(piRow);
						}

					}
				}

				// After this, only rows tied to the object's instances remain; if none matched,
				// the method returns an empty list.
				pilist = piQueryByAcitviti;
			}

			for (int i = 0; i < pilist.size(); i++) {
				DataObject temp = new DataObject();
				String piid = pilist.getString(i, "piid");

				PIBean pibean = null;
				try {
					// A row whose instance PIBean cannot load is dropped and the rest of the list
					// is still built.
					pibean = new PIBean(piid);
				} catch (Exception e) {
					continue;
				}
				String pdaid = pibean.getPdaid();
				// pdlabel is the one output field not taken from the btlist row; it comes from the
				// instance's process definition.
				PDABean pdabean = PDABean.createPDABean(pdaid);
				String pdlabel = pdabean.getPdlabel();
				temp.put("pdlabel", pdlabel);

				temp.put("piid", piid);
				temp.put("eid", pilist.getString(i, "eid"));
				temp.put("btlabel", pilist.getString(i, "btlabel"));
				temp.put("btflag", pilist.getString(i, "btflag"));
				temp.put("createtime", sFormat.format(pilist.getDate(i, "createtime")));

				// A null starttime becomes an empty string instead of a formatted time.
				Date executetime = pilist.getDate(i, "executetime");
				if (executetime != null) {
					temp.put("executetime", sFormat.format(executetime));
				} else
					temp.put("executetime", "");

				bllist.addRow(temp);

			}

			return bllist;
		} else
			return bllist;
	}
}
