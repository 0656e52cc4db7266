/*
 * JavaDelegate for a call activity that branches on the event name. On start it reads calleepdid
 * from XML in the activity's documentation property and resolves it, together with the bljgid
 * variable, through ProcessBPO.getPdaidByPdid. It stores the result as _process_calleepdid on this
 * execution and on its parent. On end it finds the child execution whose super_exec_ is this one,
 * reads that child's _process_calleefruit (the variable AbortEndEventListener sets), and copies it
 * to this execution's parent_id_. Any failure, including an unknown event name, is printed and
 * swallowed.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CATListener implements JavaDelegate {

	@Override
	public void execute(DelegateExecution execute) {
		try {
			String event_name=execute.getEventName();//判断start还是end
			if("start".equalsIgnoreCase(event_name))
			{
				executeCATStartListener(execute);
			}
			else if("end".equalsIgnoreCase(event_name))
			{
				executeCATEndListener(execute);
			}
			else
			{
				// Thrown only to reach the catch below, which prints it, so the engine never sees
				// the error.
				throw new AppException("在CAT上定义的event不合法，当前值为["+event_name+"]，合法的值为[start]或[end]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 此处获得被调业务定义的标识，并记录该标识
	 * @param execute
	 * @throws AppException 
	 */
	private void executeCATStartListener(DelegateExecution execute) throws AppException
	{
		ExecutionEntity ee = (ExecutionEntity) execute;
		// The cast to ExecutionEntity is needed to reach the activity properties; the
		// documentation must be XML with a calleepdid child element, or parseText fails and the
		// AppException above is raised.
		String description=(String)ee.getActivity().getProperties().get("documentation");
		Document document = null;
		try {
			document = DocumentHelper.parseText(description);
		} catch (DocumentException e) {
			throw new AppException("解析CAT配置的Documentation时出错："+e);
		}
		Element rootelement=document.getRootElement();
		String calleepdid=rootelement.elementText("calleepdid");	
		String bljgid=(String)execute.getVariable("bljgid");

		// The literal text calleepdid in the configuration acts as a marker, and the value is
		// taken from the _process_tbppdid variable instead.
		if ("calleepdid".equals(calleepdid)) {
			//如果是由主流程产生的，在配置时需要取的是主流程的名称,说明是从引擎直接召唤进来的
			calleepdid=(String)execute.getVariable("_process_tbppdid");			
		}
		ProcessBPO pBPO=new ProcessBPO();
		String pdaid=pBPO.getPdaidByPdid(bljgid,calleepdid);
		execute.setVariable("_process_calleepdid", pdaid);//被调的业务id
		//同时，将该变量设置给主流程
		String eid=execute.getParentId();
		WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();
		wfAPI.setEVarByEid(eid, "_process_calleepdid", pdaid);
	}
	private void executeCATEndListener(DelegateExecution execute) throws AppException{
		//找到当前execution下面的super_exec_的id
		String eid=execute.getId();
		Sql sql=new Sql();
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.id_  ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  ");
		sqlBF.append("where t.super_exec_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore vds=sql.executeQuery();
		// No rows means no child execution runs under this one; if several rows match, only the
		// first is used.
		if (vds == null || vds.rowCount()==0) {
			throw new AppException("传递CAT变量时出错：不存在super_exec_为["+eid+"]的execution。");
		}
		String child_eid=vds.getString(0, "id_");
		//得到被调入参
		WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();
		Object callee_fruit_in_cat_obj=wfAPI.getEVarByEid(child_eid, "_process_calleefruit");
		if(callee_fruit_in_cat_obj==null)
		{
			throw new AppException("传递CAT变量时出错：在eid为["+child_eid+"]的execution上获取的变量[_process_calleefruit]为空。");
		}
		//找到本级的parent_id_
		sqlBF.setLength(0);
		sqlBF.append("select a.parent_id_     ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a  ");
		sqlBF.append("where a.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore vdstemp=sql.executeQuery();
		if (vdstemp == null || vdstemp.rowCount()==0) {
			throw new AppException("传递CAT变量时出错：不存在eid为["+eid+"]的execution。");
		}
		// The fruit goes to the parent execution rather than staying on this one, and an empty
		// parent_id_ stops the copy.
		String parent_eid=vdstemp.getString(0, "parent_id_");
		if(parent_eid==null||"".equals(parent_eid))
		{
			throw new AppException("传递CAT变量时出错：eid为["+eid+"]的execution获取的上层[parent_id_]为空。");
		}
		wfAPI.setEVarByEid(parent_eid, "_process_calleefruit", callee_fruit_in_cat_obj);
		return;
	}
	
	
}
