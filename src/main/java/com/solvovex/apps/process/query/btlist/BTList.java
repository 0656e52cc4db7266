package com.solvovex.apps.process.query.btlist;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

/**
 * 查询指定业务对象的后台任务信息的API
 * 
 */
public class BTList {

	private DataObject para = new DataObject();
	private CurrentUser cuser;

	public BTList() {
	}
	
	/**
	 * 设置要查询的对象
	 * @param potypeid
	 * @param poid
	 * @return
	 * @throws AppException
	 */
	public BTList setPoid(String potypeid, String poid) throws AppException{
		para.put("_bt_objectid", poid);
		para.put("_bt_potypeid", potypeid);
		return this;
	}

	/**
	 * 设置要查询的BKO对应的应用ID
	 * 
	 * @param appid
	 * @return
	 * @throws AppException
	 */
	public BTList setAppid(String appid) throws AppException {
		para.put("_bt_appid", appid);
		return this;
	}

	/**
	 * 是否包含FLAG=WAITTING的BT
	 * 
	 * @param flag
	 * @return
	 * @throws AppException
	 */
	public BTList includeWAITING(boolean flag) throws AppException {
		para.put("_flag_includewatting", flag);
		return this;
	}

	/**
	 * 是否包含FLAG=DOING的BT
	 * 
	 * @param flag
	 * @return
	 * @throws AppException
	 */
	public BTList includeDOING(boolean flag) throws AppException {
		para.put("_flag_includedoing", flag);
		return this;
	}

	/**
	 * 是否包含FLAG=ALLDONE的BT
	 * 
	 * @param flag
	 * @return
	 * @throws AppException
	 */
	public BTList includeALLDONE(boolean flag) throws AppException {
		para.put("_flag_includealldone", flag);
		return this;
	}

	/**
	 * 是否包含FLAG=FAILED_BY_BKOREPORT_NOTHINGDONE的BT
	 * 
	 * @param flag
	 * @return
	 * @throws AppException
	 */
	public BTList includeFAILED_BY_BKOREPORT_NOTHINGDONE(boolean flag) throws AppException {
		para.put("_flag_includefailed_by_bkoreport_nothingdone", flag);
		return this;
	}

	/**
	 * 是否包含FLAG=FAILED_BY_BKOEXCEPTION的BT
	 * 
	 * @param flag
	 * @return
	 * @throws AppException
	 */
	public BTList includeFAILED_BY_BKOEXCEPTION(boolean flag) throws AppException {
		para.put("_flag_includefailed_by_bkoexception", flag);
		return this;
	}

	/**
	 * 是否包含FLAG=FAILED_BY_CANCEL_REQUIRED的BT
	 * 
	 * @param flag
	 * @return
	 * @throws AppException
	 */
	public BTList includeFAILED_BY_CANCEL_REQUIRED(boolean flag) throws AppException {
		para.put("_flag_includefailed_by_cancel_required", flag);
		return this;
	}

	/**
	 * 是否包含FLAG=ABORTED的BT
	 * 
	 * @param flag
	 * @return
	 * @throws AppException
	 */
	public BTList includeABORTED(boolean flag) throws AppException {
		para.put("_flag_includeaborted", flag);
		return this;
	}

	/**
	 * 设置要查询的BT起始创建时间
	 * 
	 * @param createtimemin
	 * @return
	 * @throws AppException
	 */
	public BTList setCreatetimeMin(Date createtimemin) throws AppException {
		para.put("_bt_createtimemin", createtimemin);
		return this;
	}

	/**
	 * 设置要查询的BT截至创建时间
	 * 
	 * @param createTimeMax
	 * @return
	 * @throws AppException
	 */
	public BTList setCreatetimeMax(Date createTimeMax) throws AppException {
		para.put("_bt_createtimemax", createTimeMax);
		return this;
	}

	public DataStore executeQuery() throws Exception {
		BPO btListBPO = new BTListBPO();
		DataObject vdo = btListBPO.doMethod(GlobalNames.DEFAULT_BIZ, "queryBTList", para, cuser);
		return vdo.getDataStore("btlist");
	}
}
