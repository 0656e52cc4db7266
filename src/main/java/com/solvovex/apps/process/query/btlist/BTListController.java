/*
 * Controller actions that serve the background-task list. Two of them run BTListBPO.queryBTList
 * through doMethod with the request parameters and the current user. One writes at most 50 rows as
 * a JSON array straight into the response, and the other forwards the full result to a JSP page.
 * The third runs no query: it turns each recognized filter parameter into a row with a display
 * name, its value and the text of the matching BTList builder call, for a condition-view page.
 */
package com.solvovex.apps.process.query.btlist;

import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class BTListController extends BizDispatchControler {
	/**
	 *	查询BTLIST，最多取前50条，转换为JSON数组写回响应
	 * @param request
	 * @param response
	 * @return 
	 * @throws Exception 
	 */
	public ModelAndView queryBtlist(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception {
		// The string "queryBTList" names the BPO method that doMethod runs, so it must match the
		// method name in BTListBPO.
		BPO ibpo = this.newBPO(BTListBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryBTList", para, this.getUser(request));
		DataStore btlistds = result.getDataStore("btlist");
		DataStore returnVds = new DataStore();
		// Only the first 50 rows go out; when there are 50 or fewer, the DataStore is used as it
		// is.
		if(btlistds.rowCount()>50){
			returnVds = btlistds.subDataStore(0, 50);
		}
		else{
			returnVds = btlistds;
		}
		String returnStr = "";
		// With no rows, the response body is an empty string, not an empty JSON array.
		if(returnVds != null && returnVds.rowCount() > 0){
			JSONArray jarr = dsToJArr(returnVds);
			returnStr = jarr.toString();	
		}
		
		ActionUtil.writeMessageToResponse(response, returnStr);
		// The body has already been written, so no view is returned.
		return null;
	}
	
	/**
	 * Builds one JSON object per row with seven fields and replaces btflag with a display text.
	 */
	private JSONArray dsToJArr(DataStore vds) throws AppException, JSONException {
		JSONArray jarr = new JSONArray();
		
		for(int i=0;i<vds.rowCount();i++){
			JSONObject jobj = new JSONObject();
			String piid = vds.getString(i, "piid");
			String eid = vds.getString(i, "eid");
			String pdlabel = vds.getString(i, "pdlabel");
			String btlabel = vds.getString(i, "btlabel");
			String createtime = vds.getString(i, "createtime");
			String executetime = vds.getString(i, "executetime");
			String btflag = vds.getString(i, "btflag");
			// A value equal to none of the seven BTConstants flags gets the final error text.
			if(btflag.equals(BTConstants.BTFLAG_WAITING)){
				btflag = "未开始执行";
			}
			else if(btflag.equals(BTConstants.BTFLAG_DOING)){
				btflag = "正在执行";
			}
			else if(btflag.equals(BTConstants.BTFLAG_ALLDONE)){
				btflag = "执行完成";
			}
			else if(btflag.equals(BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE)){
				btflag = "执行失败";
			}
			else if(btflag.equals(BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION)){
				btflag = "执行失败_出现异常";
			}
			else if(btflag.equals(BTConstants.BTFLAG_FAILED_BY_CANCEL_REQUIRED)){
				btflag = "执行失败_被其它BT取消执行";
			}
			else if(btflag.equals(BTConstants.BTFLAG_ABORTED)){
				btflag = "任务已经被放弃";
			}
			else{
				btflag = "后台任务状态错误，请于开发人员联系！";
			}
			jobj.put("piid", piid);
			jobj.put("eid", eid);
			jobj.put("pdlabel", pdlabel);
			jobj.put("btlabel", btlabel);
			jobj.put("btflag", btflag);
			jobj.put("createtime", createtime);
			jobj.put("executetime", executetime);
			
			jarr.put(jobj);
		}
		
		return jarr;
	}

	public ModelAndView fwbtListRes(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception {
		// Runs the same query as queryBtlist but without the 50-row cap or JSON conversion; the
		// whole result, with its btlist DataStore, goes to the JSP.
		BPO ibpo = this.newBPO(BTListBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryBTList", para, this.getUser(request));
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/pageMoreBTlist.jsp", result);
	}
	
	public ModelAndView fwBTlistCondition(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception {
		
		DataStore vds = new DataStore();
		
		// Each key of para yields at most one row; any key not handled below leaves varObj empty.
		Iterator<?> iterator = para.keySet().iterator();
		
		while(iterator.hasNext()){
			String varName = (String)iterator.next();
			DataObject varObj = new DataObject();
			Object varValue = para.get(varName);
			if("_bt_objectid".equals(varName)){
				// substring(4) strips the four-character _bt_ prefix, so _bt_objectid shows as
				// objectid, and the time keys show as createtimemin and createtimemax.
				varObj.put("varname", varName.substring(4));
				varObj.put("varvalue", varValue);
				varObj.put("expression", "setPdid(\""+varValue+"\")");
			}else if("_bt_appid".equals(varName)){
				varObj.put("varname", "Appid");
				varObj.put("varvalue", varValue);
				varObj.put("expression", "setAppid(\""+varValue+"\")");
			}else if(varName.startsWith("_flag_")){
				if("_flag_includewatting".equals(varName)){
					varObj.put("varname", "includeWAITING");
					varObj.put("varvalue", varValue);
					// Every value is wrapped in quotes in the expression, flags included, so a
					// false flag shows as includeWAITING("false").
					varObj.put("expression", "includeWAITING(\""+varValue+"\")");
				}else if( "_flag_includedoing".equals(varName)){
					varObj.put("varname", "includeDOING");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeDOING(\""+varValue+"\")");
				}else if("_flag_includealldone".equals(varName)){
					varObj.put("varname", "includeAlldone");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeAlldone(\""+varValue+"\")");
				}else if("_flag_includefailed_by_bkoreport_nothingdone".equals(varName)){
					varObj.put("varname", "includeFAILED_BY_BKOREPORT_NOTHINGDONE");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeFAILED_BY_BKOREPORT_NOTHINGDONE(\""+varValue+"\")");
				}else if("_flag_includefailed_by_bkoexception".equals(varName)){
					varObj.put("varname", "includeFAILED_BY_BKOEXCEPTION");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeFAILED_BY_BKOEXCEPTION(\""+varValue+"\")");
				}else if("_flag_includefailed_by_cancel_required".equals(varName)){
					varObj.put("varname", "includeFAILED_BY_CANCEL_REQUIRED");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeFAILED_BY_CANCEL_REQUIRED(\""+varValue+"\")");
				}else if("_flag_includeaborted".equals(varName)){
					varObj.put("varname", "includeABORTED");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeABORTED(\""+varValue+"\")");
				}
				
			}else if("_bt_createtimemin".equals(varName)){
				varObj.put("varname", varName.substring(4));
				varObj.put("varvalue", varValue);
				varObj.put("expression", "setCreatetimeMin(\""+varValue+"\")");
			}else if("_bt_createtimemax".equals(varName)){
				varObj.put("varname", varName.substring(4));
				varObj.put("varvalue", varValue);
				varObj.put("expression", "setCreatetimeMax(\""+varValue+"\")");
			}
			
			// The empty varObj left by unhandled keys, including unknown _flag_ keys, is skipped
			// here.
			if(varObj.size()!=0)
				vds.addRow(varObj);
		}
		
		return this.forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/viewBLQueryCondition.jsp", "vds", vds);
	}
}
