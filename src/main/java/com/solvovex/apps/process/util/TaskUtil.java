/*
 * Completes a workflow task for a given user and then runs the automatic tasks that follow it. The
 * static completeTask entry delegates to one lazily created shared instance, and all work goes
 * through the shared WorkflowAPI. The order is: commit any open work, check the inputs,
 * force-claim the task for the user, record the first claim, submit it along the chosen flow path
 * with data read from TIBean, commit, and finally run the automatic tasks with ProcessUtil.doAT.
 */
package com.solvovex.apps.process.util;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class TaskUtil {
	/**
	 * Single default workflow API shared by all callers through this static field.
	 */
	static WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();
	private static TaskUtil taskutil=null;
	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static TaskUtil getTaskUtil(){
		if(taskutil==null){
			taskutil=new TaskUtil();
		}
		return taskutil;
	}
	/**
	 * 完成环节
	 * 强制签收该任务后按flowpath提交，并执行后续自动任务
	 * @param tid
	 * @param flowpath
	 * @param cuser
	 * @throws Exception
	 */
	public static void completeTask(String tid, String flowpath, CurrentUser cuser) throws Exception {
		getTaskUtil().completeTaskInternal(tid, flowpath, cuser);
    }
	
	private void completeTaskInternal(String tid, String flowpath, CurrentUser cuser) throws Exception {
		// Commits whatever the caller's transaction already holds, before this method's own work
		// starts.
		Transaction tm = TransactionManager.getTransaction();
		tm.commit();
		if(tid==null || "".equals(tid)){
		    throw new AppException("调用接口TaskUtil.completeTask时出错：入参tid为空。");
		}
		if(flowpath==null || "".equals(flowpath)){
		    throw new AppException("调用接口TaskUtil.completeTask时出错：入参flowpath为空。");
		}
		if(cuser==null){
		    throw new AppException("调用接口TaskUtil.completeTask时出错：入参CurrentUser为空。");
		}
		if(cuser.getUserid()==null || "".equals(cuser.getUserid())){
		    throw new AppException("调用接口TaskUtil.completeTask时出错：入参CurrentUser中userid为空。");
		}
		// The task id leads to the execution, process instance, task point and pdaid, which the
		// submit step reads from para.
		TIBean tiBean = new TIBean(tid);
		DataObject para = new DataObject();
		para.put("tid", tid);
		para.put("eid", tiBean.getEid());
		para.put("piid", tiBean.getPiid());
		para.put("flowpath", flowpath);
		para.put("tpid", tiBean.getTpid());				
		para.put("pdaid", tiBean.getPdaid());
		//提交前先强制签收任务
		if(cuser!=null && cuser.getUserid()!=null && !"".equals(cuser.getUserid())){
			// Claiming is forced so the submit runs as this user even if the task is currently
			// held by someone else.
			wfAPI.forceClaimTask(tid, cuser.getUserid());
		}else{
			wfAPI.forceClaimTask(tid, "anonymous");
		}
		//记录岗位首次签收信息
		if(cuser!=null && cuser.getUserid()!=null && !"".equals(cuser.getUserid())){
			RecordDPLog dplog=new RecordDPLog();
			dplog.recordDPFirstClaimInfo(tid, cuser.getUserid());
		} 
		SubmitUTBPO sbpo = new SubmitUTBPO();
		sbpo.doMethod(GlobalNames.DEFAULT_BIZ, "submitUT", para, cuser);
		
		// Commits the submit before running the automatic tasks for the same execution.
		tm.commit();
    	ProcessUtil.doAT(tiBean.getEid(),cuser);
	}

}
