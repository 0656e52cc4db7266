package com.solvovex.apps.process.query.businessQuery;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

/**
 * 根据不同条件，获取业务列表。条件为setXXX函数。
 * 当有多个条件时，默认同时满足，即为“并且（and）”关系。
 */
public class BusinessList{
	
	/**
	 * Every condition is stored here under the key that BusinessListBPO.queryBusinesslist reads.
	 * If a setter is called twice, only the last value is kept.
	 */
	private DataObject para; // 参数
	private CurrentUser cuser;
	private DataStore vards;
	
	public BusinessList(){
		para = new DataObject();
		vards = new DataStore();
	}
	
	/**
	 * 设置业务PDID，为可选。用于限定业务的范围
	 * @param pdid
	 * @return
	 * @throws AppException
	 */
	public BusinessList setPdid(String pdid) throws AppException{
		this.para.put("_business_pdid", pdid);
		return this;
	}
	
	/**
	 * 设置业务流程业务对象，为可选。用于限定业务的范围。<br/>
	 * 业务对象类型ID=potypeid<br/>
	 * 业务对象的值=poid
	 * @param potypeid  业务对象的type，可以随便填写，一般用于区分不同工程的不同业务对象的情况
	 * @param poid      业务对象的id，可以随便填写，一般用于区别同类业务对象的不同个体
	 * @return
	 * @throws AppException
	 */
	public BusinessList setPoid(String potypeid, String poid) throws AppException{
		this.para.put("_process_objectid", poid);
		this.para.put("_process_potypeid", potypeid);
		return this;
	}
	
	/**
	 * 添加业务流程变量值信息，为可选。用于限定业务的范围。<br/>
	 * @param varName   流程变量名称
	 * @param varValue  流程变量值
	 * @return
	 * @throws AppException
	 * @throws BusinessException 
	 */
	public BusinessList addPV(String varName, Object varValue) throws AppException, BusinessException{
		// Each call adds one row to the same vards store, so the calls add up and every row must
		// match (AND). The same name given twice must match both values. Putting vards again just
		// stores the same object once more.
		DataObject vardo = new DataObject();
		vardo.put("varname", varName);
		vardo.put("varvalue", varValue);
		vards.addRow(vardo);
		para.put("vards", vards);
		return this;
	}
	
	/**
	 * 设置业务结束业务服务类别编码
	 * @param pi_end_biz
	 * @return
	 * @throws AppException
	 */
	public BusinessList setPIEndBiz(String pi_end_biz) throws AppException{
		this.para.put("_business_pi_end_biz", pi_end_biz);
		return this;
	}
	
	/**
	 * 设置业务结束办理机构，格式为B传中台的“办理机构代码”。
	 * @param pi_end_bljgid
	 * @return
	 * @throws AppException
	 */
	public BusinessList setPIEndBljgid(String pi_end_bljgid) throws AppException{
		this.para.put("_business_pi_end_bljgid", pi_end_bljgid);
		return this;
	}
	
	/**
	 * 设置业务流程启动时间最大值
	 * @param time
	 * @return
	 * @throws AppException
	 */
	public BusinessList setStarttimeMax(Date time) throws AppException{
		// Only the day of this Date is used; its time of day is dropped. The whole max day is
		// included.
		this.para.put("_business_starttimemax", time);
		return this;
	}
	
	/**
	 * 设置业务流程启动时间最小值
	 * @param time
	 * @return
	 * @throws AppException
	 */
	public BusinessList setStarttimeMin(Date time) throws AppException{
		// Only the day is used. The query keeps processes started at or after 00:00 of this day.
		this.para.put("_business_starttimemin", time);
		return this;
	}
	
	/**
	 * 设置业务流程结束时间最小值
	 * @param time
	 * @return
	 * @throws AppException
	 */
	public BusinessList setEndtimeMin(Date time) throws AppException{
		// This is not allowed when finished processes are excluded. Processes still running (no
		// end time) always pass this bound.
		this.para.put("_business_endtimemin", time);
		return this;
	}
	
	/**
	 * 设置业务流程结束时间最大值
	 * @param time
	 * @return
	 * @throws AppException
	 */
	public BusinessList setEndtimeMax(Date time) throws AppException{
		this.para.put("_business_endtimemax", time);
		return this;
	} 
	
	/**
	 * 是否包括在办业务流程，为适选。默认为“是”
	 * @param flag true:是； false：否
	 * @return
	 * @throws AppException
	 */
	public BusinessList includeRunning(boolean flag) throws AppException{
		// If both this and includeFinished are set to false, the query is rejected with a business
		// exception instead of returning an empty list.
		this.para.put("_business_includerunning", flag);
		return this;
	}
	
	/**
	 * 是否包括办结业务流程，为适选。默认为“是”
	 * @param flag true:是； false：否
	 * @return
	 * @throws AppException
	 */
	public BusinessList includeFinished(boolean flag) throws AppException{
		// Setting this to false switches the query to the running-only SQL. That SQL rejects any
		// end-time bound.
		this.para.put("_business_includefinished", flag);
		return this;
	}
	
	/**
	 * 是否包括终止业务流程，为适选。默认为“是”
	 * @param flag true:是； false：否
	 * @return
	 * @throws AppException
	 */
	public BusinessList includeAborted(boolean flag) throws AppException{
		this.para.put("_business_includeaborted", flag);
		return this;
	}
	
	/**
	 * 执行查询，返回业务列表。
	 * 
	 * 业务列表的DataStore结构，包括以下字段：
	 * 		1.piid, PI的ID；
	 * 		2.pdid, 流程定义的pdid
	 * 		3.pctime，流程启动时间
	 * 		4.petime，流程结束时间。若为空，表示流程未结束
	 * 		5.pistatus,流程实例状态。1：在办流程；2：办结流程 
	 * 		6.alarmtype,流程实例预警类型。0:正常；1：预警；2：超期预警；3:超期报警 
	 * 		
	 * @return  返回业务列表
	 * @throws Exception
	 */
	public DataStore executeQuery() throws Exception{
		// The result rows come from the "pilist" entry that queryBusinesslist puts into its return
		// object.
		BPO bpo = new BusinessListBPO();
		DataObject vdo = bpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryBusinesslist", para, cuser);
		return vdo.getDataStore("pilist");
	}
}
