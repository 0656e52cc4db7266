/*
 * When an execution carries its own "_process_calleeseed", notify snapshots every visible variable
 * except "FlowPath" into a "_process_calleefruit" DataObject, together with the process instance
 * id. It stores that object on the execution itself. If the runtime table shows a super execution,
 * it also writes the object onto that super execution, or onto the super's parent when the super
 * sits in a call activity, through WorkflowAPI. An AppException is printed, not rethrown.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.Iterator;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

public class GenerateCalleeFruitListener implements ExecutionListener{

	private static final long serialVersionUID = 1L;

	/**
     * 在子流程退出该节点时，将传入变量信息记录下来，传给父流程
     */
    public void notify(DelegateExecution execution) {
    	try{
			// Only a seed set on this execution itself counts; a seed inherited from a parent
			// scope is ignored.
			DataObject calleeSeed=(DataObject)execution.getVariableLocal("_process_calleeseed");
			if(calleeSeed!=null){
		    	//记录结尾execution的数据;
		    	Map<String,Object> varMap=execution.getVariables();
				Iterator<String> iterator=varMap.keySet().iterator();
				DataObject calleefruit=new DataObject();
				while (iterator.hasNext()) {
					String key = iterator.next();
		    		if("FlowPath".equals(key)){continue;}//不记录变量"FlowPath"
		    		Object value=varMap.get(key);
					calleefruit.put(key, value);
				}
				String calleepiid=execution.getProcessInstanceId();
				calleefruit.put("calleepiid", calleepiid);
				
				execution.setVariable("_process_calleefruit", calleefruit);
					
				//当调用流程在最后一个节点，如果上层还有子流程，需要将返回数据带到上层，匹配返回的节点。
				Sql sql = new Sql();
				sql.setSql("select t.super_exec_ supereid  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t "
						+ " where t.id_=? " );
				String eid=execution.getId();
				sql.setString(1,eid);
				DataStore vds = sql.executeQuery();
				// A missing runtime row means this execution is no longer in act_ru_execution, so
				// the fruit cannot be routed.
				if(vds==null || vds.rowCount()==0){
					throw new AppException("生成calleeFruit时出错：不存在eid为["+eid+"]的execution。");
				}
				String supereid=vds.getString(0, "supereid");
				// A null or empty super_exec_ means there is no calling execution, so the fruit
				// stays only on this execution.
				if(supereid!=null && !supereid.equals("")){
					sql.setSql("select t.parent_id_ supereid, t.act_id_ actid  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t "
						+ " where t.id_=? " );
					sql.setString(1,supereid);
					DataStore vdsExecution = sql.executeQuery();
					String actid=vdsExecution.getString(0, "actid");
					// The activity id is matched case-insensitively against "callactivi". On a
					// match, the target moves one level up to the super execution's parent_id_.
					if(actid.toLowerCase().indexOf("callactivi")>=0){
						supereid=vdsExecution.getString(0, "supereid");
					}
				
					execution.setVariable("_process_supereid", supereid);//临时变量
					WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();
					wfAPI.setEVarByEid(supereid, "_process_calleefruit", calleefruit);
				}
			}
    	}catch(AppException e){
    		e.printStackTrace();
    	}
    }
	
}
