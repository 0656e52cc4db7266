/*
 * Execution listener for an abort end event. Inside one transaction it first marks the instance
 * void in bpzone.pi_hi_addition. Then, if the execution holds a local _process_calleeseed, it
 * collects the variables into a _process_calleefruit DataObject and stores it on this execution
 * and on the calling execution found through act_ru_execution. Errors are printed and logged but
 * never rethrown, and the finally block commits the transaction even after a failure.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.util.Iterator;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

/**
 * abort结束事件监听器，得到结果数据专用
 */
public class AbortEndEventListener implements ExecutionListener {

	private static final long serialVersionUID = 1L;

	@Override
    public void notify(DelegateExecution execution) throws Exception {
		try {
			Transaction tm = TransactionManager.getTransaction();
			// The value returned by begin decides in the finally block which commit closes the
			// transaction: 1 leads to commitWithoutStart, and any other value to commit.
			int tmflag =tm.begin() ;
			try {
				String piid = execution.getProcessInstanceId();
				// Runs first, so a missing pi_hi_addition row throws before any fruit is built,
				// and the whole callee branch is skipped.
				abortEndEventListenerMain(piid);//标记作废
				//得到calleefruit专用代码
				DataObject calleeSeed = (DataObject)execution.getVariableLocal("_process_calleeseed");
				if (calleeSeed != null) {
					//如果不为空，说明有调用者
					Map<String, Object> varMap= execution.getVariables();
					Iterator<String> iterator = varMap.keySet().iterator();
					DataObject calleefruit = new DataObject();
					while (iterator.hasNext()) {
						String key  = iterator.next();
						// Only FlowPath is left out; every other variable key, including other
						// _process_ entries, is copied into calleefruit.
						if ("FlowPath".equals(key)) {
							continue;
						}
						Object value = varMap.get(key);
						calleefruit.put(key, value);
					}
					String calleepiid =execution.getProcessInstanceId();
					// Put after the copy loop, so it overwrites any process variable that is also
					// named calleepiid.
					calleefruit.put("calleepiid", calleepiid);
					execution.setVariable("_process_calleefruit", calleefruit);
					//下面计算调用者eid，并把calleefruit设置给调用者
					Sql sql = new Sql();
					// The super_exec_ column of this execution's row points to the execution in
					// the calling process.
					sql.setSql("select t.super_exec_ supereid  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  where t.id_=? ");
					String eid = execution.getId();	
					sql.setString(1,eid);
					DataStore vds = sql.executeQuery();
					// No row for this eid means the execution is gone from the runtime table; the
					// AppException is caught below and only logged.
					if (vds == null || vds.rowCount()==0) {
						throw new AppException("生成calleeFruit时出错：不存在eid为["+eid+"]的execution。");
					}
					String supereid = vds.getString(0, "supereid");//父层eid
					if (supereid == null || supereid.equals("")) {
						//为空说明流程没有被调用
					}else{
						sql.setSql("select t.parent_id_ supereid, t.act_id_ actid  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  where t.id_=? ");
						sql.setString(1, supereid);
						DataStore vdsExecution = sql.executeQuery();
						String actid = vdsExecution.getString(0, "actid");
						// A case-insensitive match on callactivi in the super execution's activity
						// id switches the target to that execution's parent_id_, so the fruit
						// lands one level above the call activity.
						if (actid.toLowerCase().indexOf("callactivi")>=0) {
							//进这里，说明是由子流程产生的eid，因此取它的上级
							supereid = vdsExecution.getString(0, "supereid");
						}
						execution.setVariable("_process_supereid", supereid);
						//获得父层execution
						WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();
						// The calling execution receives the same calleefruit object that was set
						// on this execution.
						wfAPI.setEVarByEid(supereid, "_process_calleefruit", calleefruit);	
					}				
				} 
			} catch (Exception e) {
				e.printStackTrace();
		        ListenerExceptionLog lel=new ListenerExceptionLog() ;
		        // Both id arguments here are the process instance id, whereas CMIListener passes
		        // the execution id first.
		        lel.recordEiListenerExceptionLog(execution.getProcessInstanceId(), execution.getProcessInstanceId(),
		          "AbortEndEventListener", e);
		        
			}finally{
				if (tmflag ==1) {
					tm.commitWithoutStart();
				}else{
					tm.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}       
  }

  
  private void abortEndEventListenerMain(String piid) throws AppException
  {
	// A null or empty piid is rejected before any SQL runs.
	if(piid==null||"".equals(piid))
	{
		throw new AppException("标记作废业务时出现异常：入参piid为空。");
	}
	
	Sql sql=new Sql();
	StringBuffer sqlBF=new StringBuffer();
	sqlBF.setLength(0);
	sqlBF.append(" update bpzone.pi_hi_addition   ");
	sqlBF.append(" set zfbz='1'  ");
	sqlBF.append(" where piid=? ");
	sql.setSql(sqlBF.toString());
	sql.setString(1,piid);
	// The count is the number of rows flagged: zero means no row exists for this piid, and several
	// matching rows would all be flagged.
	int update_count=sql.executeUpdate();
	if(update_count==0)
	{
		throw new AppException("标记作废业务时出现异常：未在[bpzone.pi_addition]中找到piid为["+piid+"]的流程记录信息。");
	}
	return;
  }
  
}
