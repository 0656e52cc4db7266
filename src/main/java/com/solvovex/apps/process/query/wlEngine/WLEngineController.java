/*
 * Serves the work-item (待办事项) pages and AJAX calls. Each handler sends the request parameters and
 * the current user through WLEngineBPO or AggregationBPO via newBPO(...).doMethod. It then either
 * writes a JSON or plain-text body to the response and returns null, or forwards to a JSP with
 * request attributes set. Two private helpers are shared between handlers: dsToJArr turns a
 * work-item DataStore into the JSON row shape the pages read, and parseVarToJSONObj gathers the
 * query-condition parameters into a JSON object that pages receive as "query_condition".
 */
package com.solvovex.apps.process.query.wlEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.ExcelTool;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/*********************************************************************************************
 * 描述：待办事项引擎CONTROLLER层
 ********************************************************************************************/
public class WLEngineController extends BizDispatchControler
{
	/**
	 * 获取用户所有待办事项，返回JSONARR形式
	 */
	public ModelAndView queryWorklist(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		//--获取绑定变量
		String showtlsj = para.getString("showtlsj","false");
		
		//--查询待办事项
		BPO ibpo = newBPO(WLEngineBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryWorklist",para,this.getUser(request));
		
		//--查询待办事项结果
		DataStore worklistDs = result.getDataStore("worklistds");
		// When the BPO returns no "worklistds" or an empty one, the body written is an empty
		// string, not "[]".
		String returnStr = "";
		if(worklistDs!=null && worklistDs.rowCount()>0){
			// showtlsj is passed through unchanged, so the tlsj field appears only when the
			// request sent exactly "true".
			JSONArray jarr = dsToJArr(worklistDs,showtlsj);
			returnStr = jarr.toString();
		}
		
		//--返回JSONARR给页面渲染
		ActionUtil.writeMessageToResponse(response, returnStr);
		// Returning null means no view is rendered; the JSON written above is the whole reply.
		return null;
	}
	
	/**
	 * 页面-->控制-->查询待办事项并返回渲染所有待办事项的静态页面
	 */
	public ModelAndView fwDispAllWorklistRes(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		//--加载绑定变量
		String showtlsj = para.getString("showtlsj","false");
		// These flags are not used here; they are only handed to the JSP as the strings received,
		// defaulting to "false".
		String showBusinessTime = para.getString("showBusinessTime","false");
		String showPICreateTime = para.getString("showPICreateTime","false");
		
		//--查询用户所有待办事项
		BPO ibpo = newBPO(WLEngineBPO.class);
		// Built from para before the query runs, so the condition echoed to the page reflects the
		// request as it arrived.
		JSONObject jobj = parseVarToJSONObj(para);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryWorklist",para,this.getUser(request));
		
		//--加载返回页面变量
		request.setAttribute("query_condition", jobj.toString());
		// Scope falls back to "3" when absent, the same default parseVarToJSONObj stores.
		request.setAttribute("scope", para.getString("scope","3"));
		request.setAttribute("showtlsj", showtlsj);
		request.setAttribute("showBusinessTime", showBusinessTime);
		request.setAttribute("showPICreateTime", showPICreateTime);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/pageMoreWorkList.jsp",result);
	}
	
	/**
	 * 页面-->控制-->展示多处理待办事项
	 */
	public ModelAndView fwWorklistForAggDisp(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		
		//--查询列表数据集
		BPO ibpo = newBPO(WLEngineBPO.class);
		JSONObject jobj = parseVarToJSONObj(para);
		// Uses the aggregation variant queryWorklistForAd rather than queryWorklist.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryWorklistForAd",para,this.getUser(request));
		
		//--加载绑定变量
		request.setAttribute("query_condition", jobj.toString());
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/viewWorklistForAgg.jsp",result); 
	}
	
	/**
	 * 页面-->控制-->处理多处理待办事项
	 */
	public ModelAndView fwWorklistForAggDeal(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		
		//--加载绑定变量
		para.getString("showtlsj","false");
		
		//--查询列表数据集
		BPO ibpo = newBPO(WLEngineBPO.class);
		JSONObject jobj = parseVarToJSONObj(para);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryWorklistForAd",para,this.getUser(request));
		DataStore worklistDs = result.getDataStore("worklistds");
		// Always converted without tlsj. A null "worklistds" would reach dsToJArr unchecked here,
		// unlike in queryWorklist.
		JSONArray worklistArr = dsToJArr(worklistDs,"false");
		request.setAttribute("worklistStr", worklistArr);
		
		//--查询聚合信息
		BPO mbpo = newBPO(AggregationBPO.class);
		DataObject adcObj = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"getAdcInfo",para,this.getUser(request));
		// The cast requires the AggregationBPO result to hold JSONArray objects under these keys;
		// any other type throws ClassCastException.
		JSONArray btnsArr = (JSONArray)adcObj.get("btnsarr");
		JSONArray btnsPicArr = (JSONArray)adcObj.get("btnspicarr");
		String adcurl = adcObj.getString("adcurl");
		
		//--加载结果集变量
		request.setAttribute("btnsArr", btnsArr);
		request.setAttribute("btnsPicArr", btnsPicArr);
		request.setAttribute("adcurl", adcurl);
		request.setAttribute("query_condition", jobj.toString());
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/dealWorklistForAgg.jsp",result); 
	}
	
	/**
	 * 页面-->控制-->聚合静态
	 */
	public ModelAndView fwWorklistForAggfree(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO ibpo = newBPO(WLEngineBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryInfoForAggfree",para,this.getUser(request));
		// An absent _process_objectid is passed on to the page as an empty string.
		String poid = para.getString("_process_objectid","");
		request.setAttribute("afcurl", result.getString("afcurl"));
		request.setAttribute("poid", poid);
		// The BPO result object itself is not forwarded; only afcurl and poid reach the page as
		// request attributes.
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/pageAggFree.jsp");
	}

	/**
	 * 控制-->聚合业务逻辑--->完成当前待办事项
	 */
	public ModelAndView completeAggTask(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(AggregationBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"completeAggTask",para,this.getUser(request));
		
		// executeResult "true" is written only after completeAggTask returns. If the BPO throws,
		// the exception propagates and this JSON is never sent.
		JSONObject jobj = new JSONObject();
		jobj.put("executeResult", "true");
		jobj.put("executeDetail", "");
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	
	
	/**
	 * 页面-->控制-->查询聚合待办事项<br/>
	 */
	public ModelAndView queryWorklistForADC(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		//--加载绑定变量
		para.getString("showtlsj","false");
		
		//--查询聚合待办事项
		BPO ibpo = newBPO(WLEngineBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryWorklistForAd",para,this.getUser(request));
		DataStore worklistDs = result.getDataStore("worklistds");
		// Unlike queryWorklist, an empty result is written as "[]" because no row-count check is
		// made first.
		JSONArray worklistArr = dsToJArr(worklistDs,"false");
		
		//--加载返回值
		ActionUtil.writeMessageToResponse(response, worklistArr.toString());
		return null;
	}
	
	/**
	 * 页面-->控制-->查询聚合待办事项，以DS形式返回<br/>
	 */
	public ModelAndView queryWorklistForAD(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO ibpo = newBPO(WLEngineBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryWorklistForAd",para,this.getUser(request));
		// Returns the raw DataStore result through fillData instead of converting it to the JSON
		// row shape.
		return fillData(request, response, result);
	}
	
	/**
	 * 页面-->控制-->流程引擎测试主页面查询条件<br/>
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fwWFQueryCondition(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		// Each row of vds describes one query variable: its varname, its varvalue, and an
		// expression string spelling the matching Worklist builder call (setPoid, addPV, setAppid
		// or setPdid).
		DataStore vds = new DataStore();
		Iterator<?> iterator = para.keySet().iterator();
		
	loop:	while (iterator.hasNext()) {   
	        String varName = (String) iterator.next();
	        DataObject varObj = new DataObject();
	        Object varValue = para.get(varName);
	        // Every _process_ key except appid and tdid enters this branch; appid and tdid fall to
	        // the else branch, and other keys produce no row.
	        if(varName.startsWith("_process_") && !"_process_appid".equals(varName) && !"_process_tdid".equals(varName)){
	        	// The type id and object id are merged into one "poid" row. Example: potypeid "T1"
	        	// and objectid "42" give varvalue "T1,42" and expression setPoid("T1","42").
	        	if("_process_potypeid".equals(varName)){ //此数据项比较特殊，变量名为poid
	        		String potypeid = para.getString("_process_potypeid");
	        		varObj.put("varname","poid");
		        	String objectid = para.getString("_process_objectid");
		    		varObj.put("varvalue",potypeid+","+objectid);
		        	varObj.put("expression", "setPoid(\"" + potypeid + "\",\"" + objectid + "\")");
	        	}else if("_process_objectid".equals(varName)){
	        		// _process_objectid is skipped because its value is already folded into the
	        		// poid row built from _process_potypeid.
	        		continue loop;
	        	}else{
	        		// substring(9) drops the 9-character "_process_" prefix, so "_process_status"
	        		// with value "open" yields varname "status" and expression
	        		// addPV("status","open").
	        		varObj.put("varname",varName.substring(9));
	        		varObj.put("varvalue",varValue);
	        		varObj.put("expression", "addPV(\"" + varName.substring(9) + "\",\"" + varValue + "\")");
	        	}
	        }else{
	        	// "_process_appid".substring(9) is "appid"; the value becomes a setAppid(...)
	        	// expression.
	        	if("_process_appid".equals(varName)){
	        		varObj.put("varname",varName.substring(9));
	        		varObj.put("varvalue",varValue);
	        		varObj.put("expression", "setAppid(\"" + varValue + "\")");	
	        	}else if("_process_tdid".equals(varName)){
	        		varObj.put("varname",varName.substring(9));
	        		varObj.put("varvalue",varValue);
	        		// The row name stays "tdid" while the expression is written as setPdid.
	        		varObj.put("expression", "setPdid(\"" + varValue + "\")");	
	        	}
	        }
	        // Keys that matched no branch leave varObj empty, so this size check keeps them out of
	        // vds.
	        if(varObj.size()!=0){
	        	vds.addRow(varObj);
	        }
	   }
	   return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/viewWFQueryCondition.jsp","vds",vds); 
	}
	
	/**
	 * 私有方法-->将DataStore转换为JSONArray
	 * @param vds
	 * @throws AppException
	 * @throws JSONException
	 * @Param showtlsj:是否显示停留时间
	 */
	private JSONArray dsToJArr(DataStore vds,String showtlsj) throws AppException, JSONException{
		// Reads each row by column name; witype is published as "dealtype" and tctime is formatted
		// to minute precision, such as "2020-01-31 09:05".
		JSONArray jarr = new JSONArray();
		for(int i=0;i<vds.rowCount();i++){
			JSONObject jobj = new JSONObject();
			jobj.put("groupid", vds.getString(i, "groupid"));
			jobj.put("dealtype", vds.getString(i, "witype"));
			jobj.put("tid", vds.getString(i, "tid"));
			jobj.put("label", vds.getString(i, "label"));
			jobj.put("alarmtype", vds.getString(i, "alarmtype"));
			jobj.put("adid", vds.getString(i, "adid"));
			jobj.put("tctime",vds.getDateToString(i, "tctime", "yyyy-MM-dd HH:mm"));
			// Uses equals rather than equalsIgnoreCase, so "TRUE" leaves tlsj out.
			if(showtlsj.equals("true")){
				DataObject tlsjdo = vds.get(i);
		        // Read through the row object with a "" default, so a missing tlsj column yields
		        // an empty string rather than failing.
		        String tlsj = tlsjdo.getString("tlsj","");
		        jobj.put("tlsj", tlsj);
			}
			jobj.put("title", vds.getString(i, "title"));
			jobj.put("piid", vds.getString(i, "piid"));
			jobj.put("appid", vds.getString(i, "appid"));
			// isCurrentApp is stored as a boolean, while the other fields are strings.
			jobj.put("isCurrentApp", vds.getBoolean(i, "isCurrentApp"));
			jarr.put(jobj);
		}
		return jarr;
	}
	
	/**
	 * 私有方法-->查询条件变量预处理
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws JSONException
	 */
	private JSONObject parseVarToJSONObj(DataObject para) throws AppException, JSONException{
		String appid = para.getString("_process_appid","");
		String _process_appidarr = para.getString("_process_appidarr","");
		String pdid = para.getString("_process_tdid","");
		String adid = para.getString("_config_adid","");
		String potypeid = para.getString("_process_potypeid","");
		String poid = para.getString("_process_objectid","");
		
		JSONObject jobj = new JSONObject();
		// Only non-empty values are added in this explicit step.
		if(appid!=null&&!"".equals(appid)){
			jobj.put("_process_appid",appid);
		} 
		if(pdid!=null&&!"".equals(pdid)){
			jobj.put("_process_tdid",pdid);
		}
		if(adid!=null&&!"".equals(adid)){
			jobj.put("_config_adid",adid);
		}
		if(potypeid!=null&&!"".equals(potypeid)){
			jobj.put("_process_potypeid",potypeid);
		}
		if(poid!=null&&!"".equals(poid)){
			jobj.put("_process_objectid",poid);
		}
		if(_process_appidarr!=null&&!"".equals(_process_appidarr)){
			jobj.put("_process_appidarr",_process_appidarr);
		}
		// scope is always present in the result, defaulting to "3".
		jobj.put("scope", para.getString("scope","3"));
		Iterator<?> iterator = para.keySet().iterator();
		
		// Then every parameter whose name starts with "_process_" is copied as its raw value,
		// including empty ones, replacing any entry of the same name set above. _config_adid and
		// scope therefore come only from the explicit step.
		while (iterator.hasNext()) {   
	        String varName = (String) iterator.next();
	        if(varName.startsWith("_process_")){
	        	Object varValue = para.get(varName);
	        	jobj.put(varName, varValue);
	        }
		}
		return jobj;
	}
	
	public final ModelAndView getAdInforByAdid(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO ibpo = newBPO(AggregationBPO.class);
		// AggregationBPO's getAdInforByAdid supplies title and url; the url is sent under the JSON
		// key "adurl".
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"getAdInforByAdid",para,this.getUser(request));
		String title = vdo.getString("title");
		String url = vdo.getString("url");
		JSONObject jobj = new JSONObject();
		jobj.put("title", title);
		jobj.put("adurl", url);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	public ModelAndView getAggInfoByAdid(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(WLEngineBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"getAggInfoByAdid",para,this.getUser(request));
		String title = result.getString("title");
		String jjfs = result.getString("jjfs");
		// Width and height are read with getInt and written as JSON numbers.
		int aggregation_width = result.getInt("aggregation_width");
		int aggregation_height = result.getInt("aggregation_height");
		JSONObject jobj = new JSONObject();
		jobj.put("title", title);
		jobj.put("jjfs", jjfs);
		jobj.put("aggregation_width", aggregation_width);
		jobj.put("aggregation_height", aggregation_height);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	/**
	 * 导出一个用户的所有待办事项列表
	 */
	public final ModelAndView exportWorklistByUser(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(WLEngineBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"exportWorklistByUser",para,this.getUser(request));
		DataStore wlds = result.getDataStore("wlds");
		
		// reset() clears any buffered output and headers before the download headers are set; the
		// servlet API throws IllegalStateException if the response is already committed.
		response.reset();
		response.setContentType("application/x-download");
		String username = getUser(request).getUsername();
		
		//--设置title，这里指excel的FILENAME，可以和sheet的名字分别
		
		String fileName = username + "的所有待办事项导出.xls";
		// The length is counted in characters. Names over 150 are sent as GBK bytes reinterpreted
		// as ISO-8859-1; shorter names are URL-encoded as UTF-8. Example: "张三的所有待办事项导出.xls" is
		// under 150, so each Chinese character becomes three %XX groups.
		if (fileName.length() > 150) {
			fileName = new String(fileName.getBytes("GBK"), "ISO-8859-1");
		} else {
			fileName = URLEncoder.encode(fileName, "UTF-8");
		}
		response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
		OutputStream out = null;
		out = response.getOutputStream();
		// The workbook writes straight into the servlet output stream, so nothing may be written
		// to the response before this point.
		WritableWorkbook wwb = ExcelTool.createWorkbook(out);
		
		//--初始化表内容
		DataStore tableinfo = new DataStore();
		
		// Each tableinfo row describes one exported column: name is the key in wlds, columnName is
		// the header text, and type, mask and length are passed to ExcelTool.
		DataObject wltimecount_obj = new DataObject();
		wltimecount_obj.put("name", "wltimecount");
		wltimecount_obj.put("columnName", "待办事项创建天数");
		wltimecount_obj.put("type", "number");
		wltimecount_obj.put("mask", "null");
		wltimecount_obj.put("length", "2");
		tableinfo.addRow(wltimecount_obj);
		
		DataObject piid_obj = new DataObject();
		piid_obj.put("name", "piid");
		piid_obj.put("columnName", "业务流水号");
		piid_obj.put("type", "string");
		piid_obj.put("mask", "null");
		piid_obj.put("length", "2");
		tableinfo.addRow(piid_obj);
		
		DataObject pdlabel_obj = new DataObject();
		pdlabel_obj.put("name", "pdlabel");
		pdlabel_obj.put("columnName", "业务名称");
		pdlabel_obj.put("type", "string");
		pdlabel_obj.put("mask", "null");
		pdlabel_obj.put("length", "2");
		tableinfo.addRow(pdlabel_obj);
		
		DataObject bljgid_obj = new DataObject();
		bljgid_obj.put("name", "bljgid");
		bljgid_obj.put("columnName", "办理机构编号");
		bljgid_obj.put("type", "string");
		bljgid_obj.put("mask", "null");
		bljgid_obj.put("length", "2");
		tableinfo.addRow(bljgid_obj);
		
		DataObject tdlabel_obj = new DataObject();
		tdlabel_obj.put("name", "tdlabel");
		tdlabel_obj.put("columnName", "任务名称");
		tdlabel_obj.put("type", "string");
		tdlabel_obj.put("mask", "null");
		tdlabel_obj.put("length", "2");
		tableinfo.addRow(tdlabel_obj);
		
		DataObject description_obj = new DataObject();
		description_obj.put("name", "description_");
		description_obj.put("columnName", "待办事项");
		description_obj.put("type", "string");
		description_obj.put("mask", "null");
		description_obj.put("length", "2");
		tableinfo.addRow(description_obj);
		
		DataObject task_create_time_obj = new DataObject();
		task_create_time_obj.put("name", "task_create_time");
		task_create_time_obj.put("columnName", "待办事项创建时间");
		task_create_time_obj.put("type", "string");
		task_create_time_obj.put("mask", "null");
		task_create_time_obj.put("length", "2");
		tableinfo.addRow(task_create_time_obj);
		
		DataObject pdid_obj = new DataObject();
		pdid_obj.put("name", "pdid");
		pdid_obj.put("columnName", "业务编号");
		pdid_obj.put("type", "string");
		pdid_obj.put("mask", "null");
		pdid_obj.put("length", "2");
		tableinfo.addRow(pdid_obj);
		
		DataObject pdaid_obj = new DataObject();
		pdaid_obj.put("name", "pdaid");
		pdaid_obj.put("columnName", "流程版本编号");
		pdaid_obj.put("type", "string");
		pdaid_obj.put("mask", "null");
		pdaid_obj.put("length", "2");
		tableinfo.addRow(pdaid_obj);
		
		DataObject tpid_obj = new DataObject();
		tpid_obj.put("name", "tpid");
		tpid_obj.put("columnName", "任务编号");
		tpid_obj.put("type", "string");
		tpid_obj.put("mask", "null");
		tpid_obj.put("length", "2");
		tableinfo.addRow(tpid_obj);
		
		DataObject task_appid_obj = new DataObject();
		task_appid_obj.put("name", "task_appid");
		task_appid_obj.put("columnName", "所属系统");
		task_appid_obj.put("type", "string");
		task_appid_obj.put("mask", "null");
		task_appid_obj.put("length", "2");
		tableinfo.addRow(task_appid_obj);
	
		// The sheet is named after the user, like the file.
		WritableSheet ws = ExcelTool.createSheet(wwb, username + "的所有待办事项", 1);
		
		//--写入excel表格的表头
		ExcelTool.writeTitleToSheet(ws, 0, tableinfo);
		// With no rows, the sheet still gets its header row and is written.
		if(wlds!=null&& wlds.rowCount()>0){
			//--写入内容体
			ExcelTool.writeDataStoreToSheet(ws, 1, tableinfo, wlds);
		}
		// The workbook is written and closed before the stream it writes into is closed; reversing
		// the order would cut off the output.
		ExcelTool.writeWbootAndClose(wwb);
		ExcelTool.closeOutputStream(out);
		
		return null;
	}
	
	/**
	 * 页面-->控制-->查询是否存在聚合待办事项
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView existsWorklistAboutAgg(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(WLEngineBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"existsWorklistAboutAgg",para,this.getUser(request));
		// The BPO's existsWorklist string is written as the whole response body.
		String existsWorklist = result.getString("existsWorklist");
		ActionUtil.writeMessageToResponse(response, existsWorklist);
		return null;
	}
	
	/**
	 * 页面-->控制-->获取当前登录用户在当前引擎-系统下的所有业务
	 */
	public ModelAndView fwGetAllPIByUserInApp(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO ibpo = newBPO(WLEngineBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"getAllPIByUserInApp",para,this.getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/pageShowAllPI.jsp",result);
	}
	
	/**
	 * 页面-->控制-->获取当前登录用户在当前系统下的所有业务（移动端页面）
	 */
	public ModelAndView fwGetAllPIByUserInAppByWing(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO ibpo = newBPO(WLEngineBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"getAllPIByUserInApp",para,this.getUser(request));
		// Same query as fwGetAllPIByUserInApp; only the mobile JSP differs.
		return forward(GlobalNames.DEFAULT_BIZ,"/muif/jsp/workflow/sewWing/mpageShowAllPI.jsp",result);
	}
	
	/**
	 * 查询当前系统下的业务实例，以DS形式返回
	 */
	public ModelAndView queryPi(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		// Any appid sent by the caller is overwritten with BusinessNames.APPID, so the query is
		// limited to this system.
		para.put("appid", BusinessNames.APPID);
		BPO ibpo = newBPO(WLEngineBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryPi",para,this.getUser(request));
		return fillData(request, response, result);
	}
}
