/*
 * Loads a snapshot of one task instance by tid. The first query joins ti_addition, the runtime
 * task table and task_point. If that finds nothing, a second query reads the history task table
 * joined to task_point by task_def_key_, and marks the result inactive with no watchdog error. If
 * neither finds a row, AppException is thrown, and the fields are then only read through the
 * getters.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.Date;

/**
 * <p>任务节点todo（正在执行的任务）的定义信息</p>
 */
public class TIBean 
{
	/**
	 * 构造方法，读取activiti中任务节点todo信息，删除业务
	 * @param tid 任务节点todo的id
	 * @throws AppException
	 */
	public TIBean(String tid) throws AppException
	{
		// tid must be set before initTIBean runs, because both queries bind it.
		this.tid = tid;
		initTIBean();
	}

	
	/**
	 * 读取业务数据库，实例化该bean，尤其是删除业务需要tpid
	 * 一旦发现数据库中没有该tid的定义，抛AppException。
	 * @throws AppException
	 */
	private void initTIBean() throws AppException
	{
		Sql sql = new Sql();

		DataStore tmpds;
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.tid, a.eid, a.piid, a.tpid, ");
		sqlBF.append("       h.tdid, '1' isactive, h.tdlabel tname, h.pdaid, ");
		sqlBF.append("       e.task_def_key_, e.description_ todoabstractmodel, e.assignee_, e.create_time_, ");
		// The watchdog state is turned into the string 'true' or 'false' inside SQL, so that
		// Boolean.valueOf can parse it later; only a workflag of '2' gives 'true'.
		sqlBF.append("       (case ");
		sqlBF.append(" 		  when a.tpwatchdog_workflag='2' then 'true' else ");
		sqlBF.append("       'false' end ) as tpwatchdog_exception_flag, ");//tpwatchdog_workflag为2表示异常
		// isassignee is '0' for a null or empty assignee_ and '1' otherwise.
		sqlBF.append("       (case ");
		sqlBF.append("            when  e.assignee_ is null  or e.assignee_='' then '0' ");
		sqlBF.append("            else '1' "); 
		sqlBF.append("       end) as isassignee "); 
		sqlBF.append("from bpzone.ti_addition a, ");
		// The schema name is joined into the SQL text from ProcessConstants.ACTIVITI_DB_NAME
		// rather than bound as a parameter.
		sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task e, ");
		sqlBF.append("     bpzone.task_point h ");
		sqlBF.append("where a.tid=e.id_ ");
		sqlBF.append("      and a.tpid=h.tpid ");
		sqlBF.append("      and a.tid=? ");



		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		tmpds =sql.executeQuery();

		// The history query matches task_point by task_def_key_ instead of through ti_addition.
		// start_time_ is aliased as create_time_ so that both queries return the same column
		// names.
		if ((tmpds == null) || (tmpds.rowCount() == 0)) //可能已经完成
		{
			sqlBF.setLength(0);
			sqlBF.append("select e.id_ tid, e.execution_id_ eid, e.proc_inst_id_ piid, 'false' tpwatchdog_exception_flag, ");
			sqlBF.append("       a.tpid, a.tdid, '0' isactive, a.tdlabel tname, a.pdaid, a.task_def_key_, ");
			sqlBF.append("       e.description_  todoabstractmodel, e.assignee_, e.start_time_ create_time_, ");
			sqlBF.append("       (case ");
			sqlBF.append("            when e.assignee_ is  null  or e.assignee_='' then '0' ");
			sqlBF.append("            else '1' "); 
			sqlBF.append("       end ) as isassignee ");
			sqlBF.append("from bpzone.task_point a, ");
			sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst e ");
			sqlBF.append("where a.task_def_key_=e.task_def_key_ ");
			sqlBF.append("      and e.id_=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			tmpds =sql.executeQuery();

			// A tid found in neither the runtime nor the history table stops construction here.
			if ((tmpds == null) || (tmpds.rowCount() == 0))
				throw new AppException("初始化任务实例出错：Activiti中不存在tid为["+tid+"]的任务实例。");
		}

		// Both queries use the same aliases, so this one block of reads serves either result; only
		// row 0 is used.
		this.eid = tmpds.getString(0, "eid");
		this.piid = tmpds.getString(0, "piid");
		this.tdid = tmpds.getString(0, "tdid");
		this.tpid = tmpds.getString(0, "tpid");
		this.task_def_key = tmpds.getString(0, "task_def_key_");
		this.tname = tmpds.getString(0, "tname");
		this.pdaid = tmpds.getString(0, "pdaid");
		this.tctime = tmpds.getDate(0, "create_time_");
		this.toDoAbstractModel = tmpds.getString(0, "todoabstractmodel");
		this.assignee = tmpds.getString(0, "assignee_");
		this.isassignee = tmpds.getString(0, "isassignee");
		this.isActive = tmpds.getString(0, "isactive");
		// Boolean.valueOf yields true only for "true", ignoring case. A task found only in history
		// therefore always gets false.
		this.tpwatchdog_exeception_flag = Boolean.valueOf(tmpds.getString(0, "tpwatchdog_exception_flag"));
		// This is set to "0" for every task.
		this.isHaveComment = "0";

	}

	/*-----------------------------filed--------------------------------*/
	/**
	 * 任务节点todo的id
	 */
	private String tid;

	/**
	 * activiti执行的id
	 */
	private String eid;

	/**
	 * 流程实例id
	 */
	private String piid;
	
	/**
	 * 连线id
	 */
	private String tdid;
	
	/**
	 * 任务节点id，即解析xml获取的任务关键字
	 */
	private String tpid;
	/**
	 * 任务节点的定义key
	 */
	private String task_def_key;
	
	/**
	 * 任务节点名称
	 */
	private String tname;
	
	/**
	 * 流程实例（不一定是PI，如果是前置或后置，该值为mypdid）的pdaid
	 */
	private String pdaid;

	
	/**
	 * 任务创建时间
	 */
	private Date tctime;
	
	/**
	 * 待办摘要
	 */
	private String toDoAbstractModel;
	
	/**
	 * 是否已签收，assignee_为空为0，否则为1
	 */
	private String isassignee;
	/**
	 * 任务责任人
	 */
	private String assignee;
	
	/**
	 * 是否有附加信息 已废
	 */
	private String isHaveComment;
	
	/**
	 * 任务是否激活 已废 
	 */
	private String isActive;

	/**
	 * tpwatchdog_workflag为2（加工异常）时为true，否则为false
	 */
	private boolean tpwatchdog_exeception_flag;
	
	/*--------------------------------getMethod-------------------------*/
	/**
	 * 获得activiti执行的id
	 */
	public String getEid()
	{
		return eid;
	}

	/**
	 * 获得流程实例id
	 */
	public String getPiid()
	{
		return piid;
	}

	/**
	 * 获得任务定义key，即建模的时候输入的关键字

	 */
	public String getTaskDefKey()
	{
		return task_def_key;
	}

	/**
	 * 获得连线id
	 */
	public String getTdid()
	{
		return tdid;
	}

	/**
	 * 附加业务：从数据库获得任务的待办摘要 
	 */
	public String getToDoAbstractModel()
	{
		return toDoAbstractModel;
	}

	/**
	 * 获得流程实例（不一定是PI，如果是前置或后置，该值为mypdid）的pdaid
	 */
	public String getPdaid()
	{
		return pdaid;
	}

	/**
	 * 是否已签收，1已签收，0未签收
	 */
	public String getIsassignee()
	{
		return isassignee;
	}

	/**
	 * 获得任务责任人
	 */
	public String getAssignee()
	{
		return assignee;
	}

	/**
	 * 获得任务创建时间
	 */
	public Date getTctime()
	{
		return tctime;
	}

	/**
	 * 是否有附加信息
	 * 已废
	 */
	public String getIsHaveComment()
	{
		return isHaveComment;
	}

	/**
	 * 任务节点id
	 */
	public String getTpid()
	{
		return tpid;
	}

	/**
	 * 任务是否激活
	 * 已废
	 * @return
	 */
	public String getIsActive()
	{
		// "1" when the runtime query matched, "0" when only the history query did.
		return isActive;
	}

	/**
	 * 任务节点名称
	 */
	public String getTname()
	{
		return tname;
	}

	/**
	 * tpwatchdog_workflag为2（加工异常）时为true，否则为false
	 * @return
	 */
	public boolean getTpwatchdogExeceptionFlag()
	{
		// True only when the runtime query matched and tpwatchdog_workflag was '2'.
		return tpwatchdog_exeception_flag;
	}
}
