/*
 * When the servlet context calls addContent, this plugin initialises the singleton
 * PlanedWorkEngine. Any exception from init is saved through LogHandler and is not passed on to
 * the container.
 */
package com.solvovex.framework.pwe;

import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.AppPlugIn;
import com.solvovex.framework.pwe.core.PlanedWorkEngine;

import javax.servlet.ServletContextEvent;

/**
 * 启动定时任务管理器
 * 
 */
public class PwePlugin extends AppPlugIn
{
	@Override
	public void addContent(ServletContextEvent sce, String name)
	{
		PlanedWorkEngine pweEngine = PlanedWorkEngine.getInstance() ;
		try{
			pweEngine.init() ;
			LogHandler.log("PWE启动计划任务管理器") ;
		}
		catch (Exception e){
			LogHandler.saveException(e) ;
		}
	}
}
