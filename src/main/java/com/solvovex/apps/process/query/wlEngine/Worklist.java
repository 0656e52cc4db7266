/*
 * Builds a work-item query in code: chained setters fill one parameter DataObject and set the
 * user, then executeQuery runs WLEngineBPO's queryWorklist and returns its "worklistds". setUserid
 * must be called before executeQuery. Keys added with addPV go into the same map as the fixed
 * _process_ settings.
 */
package com.solvovex.apps.process.query.wlEngine;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 待办事项查询引擎对外提供的API类
 * 可使用PV过滤.
 *
 */
public class Worklist {
	
	private DataObject para;
	private CurrentUser cuser;
	/**
	 * Holds every appid passed to addAppid, duplicates included, in call order.
	 */
	private List<String> appidlist = new ArrayList<String>();
	
	public Worklist() {
		para = new DataObject();
	}
	
	public Worklist setAppid(String pAppid) throws AppException {
		para.put("_process_appid", pAppid);
		return this;
	}
	
	public Worklist addAppid(String pAppid) throws AppException {
		appidlist.add(pAppid);
		// The whole list is rewritten each time. Example: after addAppid("a") and addAppid("b"),
		// "[a, b]" stripped of its brackets gives "a, b", with a space after the comma.
		para.put("_process_appidarr", StringUtils.strip(appidlist.toString(), "[]"));
		return this;
	}
	
	public Worklist setPoid(String potypeid,String poid) throws AppException {
		para.put("_process_objectid", poid);
		para.put("_process_potypeid",potypeid);
		return this;
	}
	
	public Worklist setPdid(String pdid) throws AppException {
		para.put("_process_pdid", pdid);
		return this;
	}
	
	public Worklist setUserid(String pUserid)  {
		CurrentUser currentUser = new CurrentUser();
        currentUser.setUserid(pUserid);
        this.cuser = currentUser;
		return this;
	}
	
	public Worklist addPV(String varName,Object varValue) throws AppException {
		para.put(varName, varValue);
		return this;
	}
	
	public Worklist setMaxWiNumber(int maxWiNumber) throws AppException{
		para.put("maxWiNumber", maxWiNumber);
		return this;
	}
	
	public Worklist setGroupNeededFlag(boolean groupNeededFlag) throws AppException{
		if(groupNeededFlag){
			para.put("groupNeeded","1");
		}else{
			para.put("groupNeeded", "0");
		}
		return this;
	}
	
	public Worklist setAggSupportedFlag(boolean aggSupportedFlag) throws AppException{
		if(aggSupportedFlag){
			para.put("aggSupportedFlag","1");
		}else{
			para.put("aggSupportedFlag","0");
		}
		return this;
	}
	
	/**
	 * @desp 设置移动端支持标志，true表示支持移动端查询
	 */
	public Worklist setMobileSupportFlag(boolean mSupportFlag) throws AppException{
		// Stored as a Boolean, unlike the "1"/"0" strings used by the other flag setters.
		para.put("_process_m_support",mSupportFlag);
		return this;
	}
	
	public DataStore executeQuery() throws Exception{
		// Only setUserid sets cuser, so calling executeQuery without it always throws.
		if(cuser==null){
			throw new AppException("获取待办事项出错：未指定用户。");
		}
		BPO ibpo = new WLEngineBPO();
		// Overwrites any scope added through addPV with "3".
		para.put("scope","3");
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryWorklist",para,cuser);
		return vdo.getDataStore("worklistds");
	}
	
}
