/*
 * Base type for startup plugins, which are called reflectively through addContent with the event
 * and their configured name. Each instance gets its own Sql for database queries.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import javax.servlet.ServletContextEvent;

/**
 * Title: 框架配置基类
 */
public abstract class AppPlugIn{

	protected DataStore result = null;
	protected Sql sql = new Sql();
	
    public abstract void addContent(ServletContextEvent sce, String name);
}
