/*
 * This Quartz StatefulJob reloads the planned-work definitions from the database into
 * PlanedWorkEngine. Because it is a StatefulJob, Quartz does not run two executions of it at the
 * same time. Success or failure is written with LogHandler.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.log.LogHandler;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * 此任务为计划任务框架内部的任务，
 * 用来重新加载DB中的计划任务定义信息
 *
 */
public class InnerWorkEngine implements StatefulJob 
{
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		JobDataMap paras = context.getMergedJobDataMap();
		if (paras == null)
		{
			throw new JobExecutionException("输入参数不合法,JobDataMap中不能为空");
		}
		
		PlanedWorkEngine pwe = PlanedWorkEngine.getInstance();
		String logMsg="23:50定时任务重新加载完成。";
		
		try
		{
			// The solvovexPWE work is removed before reloading. A failure is logged and rethrown
			// with its cause.
			pwe.removeWork("solvovexPWE");
			pwe.loadWorkforInnerWork();
		} 
		catch (Exception e)
		{
			logMsg="23:50定时任务重新加载失败";
			LogHandler.log(logMsg);
			// Passing false for refireImmediately tells Quartz not to run the job again right away
			// after this failure.
			throw new JobExecutionException(logMsg, e, false);
		}
		LogHandler.log(logMsg);
	}


}
