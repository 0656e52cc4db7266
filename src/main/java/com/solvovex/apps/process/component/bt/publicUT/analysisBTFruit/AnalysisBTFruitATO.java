/*
 * Decides which way a workflow continues after a background task has run. It loads the task's eid,
 * piid and tpid from ti_view by tid, reads the background-task id stored as _process_btid in the
 * callee fruit for that eid, looks up that task's btflag in btlist, and writes pathkey as an event
 * variable: completed when the flag equals BTFLAG_ALLDONE, aborted otherwise. A missing row or key
 * stops the run with an exception before pathkey is written.
 */
package com.solvovex.apps.process.component.bt.publicUT.analysisBTFruit;

import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;

public class AnalysisBTFruitATO extends ATO
{

	public PRBean autoExcuteMethod(String tid,CurrentUser user) throws AppException,BusinessException
	{
		Sql sql=new Sql();

		sql.setSql(" select eid,piid,tpid from bpzone.ti_view t where t.tid=? ");
		sql.setString(1,tid);
		DataStore tids = sql.executeQuery();
		if(tids==null || tids.rowCount()==0){
			throw new BusinessException("执行AnalysisBTFruitATO时出错，任务号"+tid+"在ti_view中不存在，请联系开发法人员！");
		}
		
		String tpid=tids.getString(0, "tpid");	
		String piid=tids.getString(0, "piid");
		String eid=tids.getString(0, "eid");
		
		if(tpid==null || tpid.equals("")){
			throw new BusinessException("执行AnalysisBTFruitATO时出错，任务号"+tid+"在的tpid为空，请联系开发法人员！");
		}
		
		if(piid==null || piid.equals("")){
			throw new BusinessException("执行AnalysisBTFruitATO时出错，任务号"+tid+"在的piid为空，请联系开发法人员！");
		}	
		
		DataObject btFruitObj=ProcessUtil.getCalleeFruitByEid(eid);
		if(!btFruitObj.containsKey("_process_btid")){
			throw new AppException("calleeFruit中不存在变量"+"_process_btid");
		}
		int btid=btFruitObj.getInt("_process_btid");
		StringBuffer sb=new StringBuffer();
		sb.append(" select t.btflag ");
		sb.append(" from bpzone.btlist t ");
		sb.append(" where t.btid=? ");
		
		// The Sql object from the ti_view lookup is reused here, so setSql must come before setInt
		// binds the btid parameter of the new statement.
		sql.setSql(sb.toString()); 
		sql.setInt(1,btid);
		
		DataStore vdsBT=sql.executeQuery();
		if(vdsBT==null|| vdsBT.rowCount()==0){
			throw new AppException("不存在btid为["+ btid+"]的后台任务信息。");
		}
		String btflag= vdsBT.getString(0, "btflag");
		String pathkey="";
		// Only an exact match with BTFLAG_ALLDONE gives completed; every other btflag value sends
		// the flow down the aborted path.
		if (BTConstants.BTFLAG_ALLDONE.equals(btflag)) {
			pathkey="completed";
		} else {
			pathkey="aborted";
		}
		
		ProcessUtil.setEVarByEid(eid,"pathkey", pathkey);

		return setReport(PRBean.ALLDONE,"处理后台任务执行结果成功。");
	}
 
}
