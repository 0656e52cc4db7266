/*
 * Builds the definition of one task point from the database. The private constructor is reached
 * only through the two static factories, and it fills every field with a fixed chain of queries
 * that all reuse one Sql object: the task_point row joined to its position task and process, an
 * optional ad_td lookup for adid, the position's page template, the task_btn rows sorted into
 * desktop and mobile lists, the task_fjsx extras, and the pathkey rows when a watchdog is set. The
 * order matters, because pdid and dptdid must be read before the template query, mutc_url before
 * the buttons are sorted, and isHaveWatchdog before the pathkey query. The shown code has no
 * setters, so the fields keep their loaded values.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>任务节点的定义信息</p>
 * @see 对应数据库表BPZONE.TASK_POINT, BPZONE.TASK_FJSX, BPZONE.TASK_BTN为多对一关系
 */
public class TDBean 
{
	/*----------------------------------------field-----------------------------------------------*/
	/**
	 * tpid：任务节点id
	 */
	private String tpid;
	/**
	 * tdid：连线id
	 */
	private String tdid;
	/**
	 * tdlabel：任务节点名称
	 */
	private String tdlabel;
	/**
	 * utptitle：节点form页面的title名称
	 */
	private String windowTitle;
	/**
	 * task_operation：任务操作（和申请人权限控制相关）
	 */
	private String taskOperation;
	/**
	 * task_appid：appid
	 */
	private String appid;
	/**
	 * adid：adid
	 */
	private String adid;
	/**
	 * is_todo_drive：是否进入待办，1是0否
	 */
	private String isTodoDrive;
	/**
	 * fullname：atocode:odtp:服务类:方法名（没有instanceid参数）
	 * 或者atocode:odtp:instanceid:服务类:方法名（有instanceid参数）
	 * 或者fwprocess:autotaskcollstart（发起用，用于点发起时弹框选择专家的情况，autotaskcollstart可改）
	 * 或者fwprocess:pfview（发起用，用于为实例选择环节的情况，pfview可改）
	 * 或者fwprocess:autotaskcollpersonalonly（待办用，用于点任务按钮时弹框选择专家的情况，autotaskcollpersonalonly可改）
	 */
	private String atoFullName;
	/**
	 * 每个任务节点（不是实例）都可以加工pi
	 * 加工执行类tpwatchdogClass
	 * 加工执行方法tpwatchdogMethod
	 * appid，指向加工类的路径
	 * 三者都不为空时才有加工
	 */
	private boolean isHaveWatchdog;
	private String tpWatchdogClass;
	private String tpWatchdogMethod;
	private String tpWatchdogAppid;
	/**
	 * 针对同步接口失败后错误处理时的回滚逻辑接口路径配置
	 */
	private List<String> tpWatchdogPathkey;
	/**
	 * 如果参加待办的专家不空闲，是否跳到下一个任务节点的该专家的待办 如果为1是，空或者0否
	 */
	private boolean zcyztdlc;
	/**
	 * 是否自动签收
	 */
	private boolean autodpclaim;
	/**
	 * 节点是否是独占型，参加待办button需隐藏（临时处理）
	 */
	private String exclusivedp;
	/**
	 * 任务节点覆盖了哪个岗位任务的定义，用以发起任务节点判断哪个岗位可以发起此任务
	 */
	private String dptdid;
	/**
	 * 岗位任务label
	 */
	private String dptdlabel;
	/**
	 * 任务类型关键字审核核准备案
	 */
	private String tasktype;
	/**
	 * 存储需要调用前台页面来调整desktop展示（弹出窗口、调整窗口大小等）的按钮
	 * 按钮名称对应含desktopadjustjsp和desktopadjustjs的DataObject
	 */
	private Map<String, DataObject> btnWithJSMap;
	/**
	 * 可选择的待办摘要模板
	 */
	private String todoabstractmodel;
	/**
	 * 岗位任务节点是否是独占型
	 */
	private boolean isDPExclusived;
	/**
	 * 所属流程定义id
	 */
	private String pdid;
	/**
	 * 任务按钮是否可以作为驱动流转的按钮，即is_tosubmit=1
	 */
	private List<String> flowpathList;
	/**
	 * 关闭任务按钮是否展示 1是0否
	 */
	private boolean close_btn_visible;
	/**
	 * 从UTE解析来的form表单当前设计的宽度
	 */
	private int utp_width;
	/**
	 * 从UTE解析来的form表单当前设计的高度
	 */
	private int utp_height;
	/**
	 * 从UTE解析来的移动端UTC页面url
	 */
	private String mutc_url;
	/**
	 * 岗位定义的任务节点的页面模板编号
	 */
	private String dp_tocdmbh;
	
	/**
	 * 根据任务节点id读取任务节点的定义bean
	 * 该方法灵活地维护缓存，有则返回，没有则创建，外界调用该方法千万不要判空
	 * @param tpid 任务节点id
	 * @return TDBean任务节点的定义bean
	 * @throws AppException
	 */
	public final static TDBean createTDBean(String tpid) throws AppException
	{
		// Hands the lookup to BeanCacheUtil.getTDBean; createNewTDBean is the path that always
		// runs the database queries.
		return BeanCacheUtil.getTDBean(tpid);
	}
	
	/**
	 * 根据任务节点id创建任务节点定义bean
	 * 该方法强制创建，用于维护缓存的机制
	 * @param tpid 任务节点id
	 * @return TDBean任务节点的定义bean
	 * @throws AppException
	 */
	public static TDBean createNewTDBean(String tpid) throws AppException
	{
		// Each call builds a new instance and runs every query again. It fails with AppException,
		// not null, when the task point or its position definition is missing.
		return new TDBean(tpid);
	}
	
	/**
	 * 构造方法
	 * @param tpid 任务节点id
	 * @throws AppException
	 */
	private TDBean(String tpid) throws AppException
	{
		this.tpid = tpid;
		DataStore vdsTask;
		
		// This one Sql object is reused for every query below, and each setSql is followed by its
		// own setString bindings.
		Sql sql = new Sql();
		
		// 0为oracle，1为postgre
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE)
		{
			sql.setSql("select tp.tdlabel, tp.task_operation, tp.task_appid, tp.utptitle, tp.adid, "
					+" tp.is_todo_drive, tp.atofullname, tp.tpwatchdogclass, tp.tpwatchdogmethod, tp.tpwatchdogappid, "
					+" tp.zcyqclr, tp.autodpclaim, tp.exclusivedp, tp.dptdid, tp.task_type,dpt.dptdlabel, tp.todoabstractmodel, "
					+" tp.DPEXCLUSIVEDFLAG, tp.pdid, tp.tdid, nvl(tp.close_btn_visible,'1') close_btn_visible, mutc_url, "
					+" nvl(tp.utp_width, 1024) utp_width, nvl(tp.utp_height, 600) utp_height "
					+" from bpzone.task_point tp,bpzone.dutyposition_task dpt,bpzone.process_define_in_activiti pdia "
					+" where tp.tpid=? and dpt.dptdid = tp.dptdid and pdia.pdaid = tp.pdaid and pdia.pdid = dpt.pdid ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
		{
			sql.setSql("select tp.tdlabel, tp.task_operation, tp.task_appid, tp.utptitle, tp.adid, "
					+" tp.is_todo_drive, tp.atofullname, tp.tpwatchdogclass, tp.tpwatchdogmethod, tp.tpwatchdogappid, "
					+" tp.zcyqclr, tp.autodpclaim, tp.exclusivedp, tp.dptdid, tp.task_type,dpt.dptdlabel, tp.todoabstractmodel, "
					+" tp.DPEXCLUSIVEDFLAG, tp.pdid, tp.tdid, COALESCE(tp.close_btn_visible,'1') close_btn_visible, mutc_url, "
					+" COALESCE(tp.utp_width, 1024) utp_width, COALESCE(tp.utp_height, 600) utp_height "
					+" from bpzone.task_point tp,bpzone.dutyposition_task dpt,bpzone.process_define_in_activiti pdia "
					+" where tp.tpid=? and dpt.dptdid = tp.dptdid and pdia.pdaid = tp.pdaid and pdia.pdid = dpt.pdid ");
		}else
		{
			// Any other database type fails here, before any query runs.
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
					DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setString(1, tpid);
		vdsTask =sql.executeQuery();
		if ((vdsTask == null) || (vdsTask.rowCount() == 0))
			throw new AppException("获取任务信息时出错：不存在tpid为["+tpid+"]的任务定义信息。");

		this.taskOperation = vdsTask.getString(0, "task_operation");
		this.tdlabel = vdsTask.getString(0, "tdlabel");
		this.appid = vdsTask.getString(0, "task_appid");
		this.windowTitle = vdsTask.getString(0, "utptitle");
		this.adid = vdsTask.getString(0, "adid");
		this.isTodoDrive = vdsTask.getString(0, "is_todo_drive");
		this.atoFullName = vdsTask.getString(0, "atofullname");
		// A non-empty atoFullName replaces the task_appid value with "SEFSupportApp", so getAppid
		// then no longer returns the column value.
		if(atoFullName!=null && !"".equals(atoFullName))
			this.appid="SEFSupportApp";
		this.tdid = vdsTask.getString(0, "tdid");
	
		// When the row has no adid, the first ad_td row for this tdid supplies it; with no such
		// row adid stays null or empty.
		if(adid==null||adid.equals(""))
		{
			sql.setSql("select t.adid "
					+" from bpzone.ad_td t "
					+" where t.tdid=? ");
			sql.setString(1, tdid);
			DataStore vdsAd = sql.executeQuery();
			if(vdsAd!=null&&vdsAd.rowCount()>0)
				this.adid = vdsAd.getString(0, "adid");
		}
		
		tpWatchdogClass = vdsTask.getString(0, "tpwatchdogclass");
		tpWatchdogMethod = vdsTask.getString(0, "tpwatchdogmethod");
		tpWatchdogAppid = vdsTask.getString(0, "tpWatchdogAppid");
		// All three values must be non-empty. For example, class and method set but appid empty
		// gives false, and tpWatchdogPathkey then stays null.
		if(tpWatchdogClass!=null&&!"".equals(tpWatchdogClass)&&tpWatchdogMethod!=null&&
				!"".equals(tpWatchdogMethod)&&tpWatchdogAppid!=null&&!"".equals(tpWatchdogAppid))
			this.isHaveWatchdog = true;
		else
			this.isHaveWatchdog = false;
		
		//zcyqclr为节点属性【可用专家】中【专家已占，跳下一条】的配置，0否，1是
		String zcyqclrStr = vdsTask.getString(0, "zcyqclr");
		// Only the exact string "1" gives true; null, "" and "0" all give false.
		if(zcyqclrStr!=null&&"1".equals(zcyqclrStr))
			this.zcyztdlc = true;
		else
			this.zcyztdlc = false;
		
		//autodpclaim字段 0为否，1为是
		String autoclaimStr = vdsTask.getString(0, "autodpclaim");
		// Same rule as zcyztdlc: only "1" turns automatic claiming on.
		if(autoclaimStr!=null&&"1".equals(autoclaimStr))
			this.autodpclaim = true;
		else
			this.autodpclaim = false;
		this.tasktype = vdsTask.getString(0, "task_type");
		
		//名称exclusivedp，字段值0表示否，1表示是.
		this.exclusivedp = vdsTask.getString(0, "exclusivedp");
		
		this.dptdid = vdsTask.getString(0, "dptdid");
		this.dptdlabel=vdsTask.getString(0, "dptdlabel");
		this.todoabstractmodel = vdsTask.getString(0, "todoabstractmodel");
		// DPEXCLUSIVEDFLAG字段值 是否岗位任务定义独占,1是,0否
		String dpExclusivedFlag = vdsTask.getString(0, "dpExclusivedFlag");
		// Same "1"-only rule as the other boolean flags.
		if(dpExclusivedFlag!=null&&"1".equals(dpExclusivedFlag))
			this.isDPExclusived = true;
		else
			this.isDPExclusived = false;
		this.pdid=vdsTask.getString(0, "pdid");
		
		String close_btn_visible = vdsTask.getString(0, "close_btn_visible");
		// This rule is the reverse of the others: only "0" hides the close button, and null or any
		// other value shows it.
		if("0".equals(close_btn_visible))
			this.close_btn_visible = false;
		else
			this.close_btn_visible = true;
		
		// The SQL defaults keep these numbers at 1024 and 600 when the columns are null.
		this.utp_width = vdsTask.getInt(0, "utp_width");
		this.utp_height = vdsTask.getInt(0, "utp_height");
		
		this.mutc_url = vdsTask.getString(0, "mutc_url");
		
		StringBuffer sqlBF = new StringBuffer();
		
		//获取岗位定义的任务节点页面模板编号，岗位定义不存在则报错
		sqlBF.setLength(0);
		// Only row 0 of this distinct list is read, and the query has no order by.
		sqlBF.append("select distinct t.tocdmbh ");
		sqlBF.append("from bpzone.dutyposition_task t ");
		sqlBF.append("where t.pdid=? ");
		sqlBF.append("      and t.dptdid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, this.pdid);
		sql.setString(2, this.dptdid);
		DataStore dpds = sql.executeQuery();
		// A position definition is required: with no row for this pdid and dptdid pair the bean
		// cannot be built.
		if( dpds==null || dpds.rowCount()==0 )
			throw new AppException("获取任务信息时出错：任务节点["+tpid+"]的岗位["+this.dptdid+"]不存在岗位定义信息。");
		dp_tocdmbh = dpds.getString(0, "tocdmbh");
		// Null and "-" both become "", so callers only need to test for an empty string.
		if(dp_tocdmbh == null || "-".equals(dp_tocdmbh))
			dp_tocdmbh="";
		
		//获取任务按钮信息
		Map<String,DataObject> btnWithJSMap = new HashMap<String,DataObject>();
		// The btn_order sort carries through, so every button list keeps this order.
		sql.setSql("select t.btn_name, t.btn_label, t.bp_method, t.is_tosubmit, t.is_closewindow, t.check_presubmit, "
				+" t.isvisible, t.iconid, t.m_iconid, t.desktopadjustjsp, t.desktopadjustjs, t.m_visible, t.changePiOperatedFlag "
				+" from bpzone.task_btn t "
				+" where t.tpid=? "
				+" order by t.btn_order asc ");
		sql.setString(1, tpid);
		DataStore vdsBtn =sql.executeQuery();
		List<DataObject> btnsList = new ArrayList<DataObject>();
		List<DataObject> btnsPicList = new ArrayList<DataObject>();
		List<DataObject> hiddenBtnsList = new ArrayList<DataObject>();
		List<DataObject> mbtnsList = new ArrayList<DataObject>();
		List<DataObject> mbtnsPicList = new ArrayList<DataObject>();
		List<DataObject> mhiddenBtnsList = new ArrayList<DataObject>();
		List<String> flowpathList = new ArrayList<String>();
		if( (vdsBtn!=null) && (vdsBtn.rowCount()>0) )
		{
			DataObject btnObj;
			for(int i=0; i<vdsBtn.rowCount(); i++)
			{
				String name = vdsBtn.getString(i, "btn_name");
				String label = vdsBtn.getString(i, "btn_label");
				String bpmethod =  vdsBtn.getString(i, "bp_method");
				// bpmethod and checkPreSubmit fall back to "", but tosubmit and closewindow are
				// stored as read and may be null.
				if(bpmethod==null)
					bpmethod = "";
				String tosubmit =  vdsBtn.getString(i, "is_tosubmit");
				//填充flowpathList
				if(tosubmit!=null&&"1".equals(tosubmit))
					flowpathList.add(name);
				String checkPreSubmit = vdsBtn.getString(i, "check_presubmit");
				if(checkPreSubmit==null)
					checkPreSubmit = "";
				String closewindow = vdsBtn.getString(i, "is_closewindow");
				
				String isvisible = vdsBtn.getString(i, "isvisible");
				// A missing visibility value becomes "0", so a button with no isvisible set goes
				// into the hidden list.
				if(isvisible==null||"".equals(isvisible))
				{
					isvisible="0";
				}
				String m_visible = vdsBtn.getString(i, "m_visible");
				if(m_visible==null||"".equals(m_visible))
				{
					m_visible="0";
				}
				
				String desktopadjustjsp = vdsBtn.getString(i,"desktopadjustjsp");
				String desktopadjustjs = vdsBtn.getString(i,"desktopadjustjs");
				// An entry is added only when both values are non-empty. A later row with the same
				// button name overwrites the earlier entry.
				if(desktopadjustjsp!=null&&!"".equals(desktopadjustjsp)&&desktopadjustjs!=null&&!"".equals(desktopadjustjs))
				{
					DataObject jsObj = new DataObject();
					jsObj.put("desktopadjustjsp", desktopadjustjsp);
					jsObj.put("desktopadjustjs", desktopadjustjs);
					btnWithJSMap.put(name, jsObj);
				}
				
				String changePiOperatedFlag =  vdsBtn.getString(i, "changePiOperatedFlag");
				// An empty changePiOperatedFlag defaults to "1".
				if(changePiOperatedFlag==null||changePiOperatedFlag.equals(""))
				{
					changePiOperatedFlag="1";
				}
				
				// One DataObject per row can be placed in both a mobile and a desktop list. Icon
				// keys added in one branch therefore show up in the other. For example, a button
				// with only m_iconid that is visible on both sides goes to mbtnsPicList and then,
				// since iconid is empty, to btnsList, still carrying the m_iconid key.
				btnObj = new DataObject();
				btnObj.put("name", name);
				btnObj.put("label", label);
				btnObj.put("bpmethod", bpmethod);
				btnObj.put("tosubmit", tosubmit);
				btnObj.put("checkPreSubmit", checkPreSubmit);
				btnObj.put("closewindow", closewindow);
				btnObj.put("isvisible", isvisible);
				btnObj.put("desktopadjustjsp", desktopadjustjsp);
				btnObj.put("desktopadjustjs", desktopadjustjs);
				btnObj.put("changePiOperatedFlag", changePiOperatedFlag);
				//按可见性和图标对按钮分类，有移动端页面时同时分类移动端按钮
				String iconid = vdsBtn.getString(i, "iconid");
				String m_iconid = vdsBtn.getString(i, "m_iconid");
				// Mobile buttons are sorted only when mutc_url is non-empty; otherwise the three
				// mobile lists stay empty rather than null.
				if(mutc_url!=null && !"".equals(mutc_url))
				{
					if("0".equals(m_visible))
					{
						mhiddenBtnsList.add(btnObj);
					}else if( ((iconid!=null)&&(!iconid.equals(""))) || ((m_iconid!=null)&&(!m_iconid.equals("")))  )
					{
						btnObj.put("iconid", iconid);
						btnObj.put("m_iconid", m_iconid);
						mbtnsPicList.add(btnObj);
					}else
						mbtnsList.add(btnObj);
				}
				//先判断任务按钮是否隐藏
				if("0".equals(isvisible))
				{
					hiddenBtnsList.add(btnObj);
				}else if ((iconid!=null)&&(!iconid.equals("")))
				{	
					btnObj.put("iconid", iconid);
					btnsPicList.add(btnObj);
				}else
					btnsList.add(btnObj);
			}
		}
		// The lists are assigned even when there are no button rows, so these getters return empty
		// lists, not null.
		this.pButtons = btnsList;
		this.pButtonsPic = btnsPicList;
		this.pHiddenButtons = hiddenBtnsList;
		this.mButtons = mbtnsList;
		this.mButtonsPic = mbtnsPicList;
		this.mHiddenButtons = mhiddenBtnsList;
		this.btnWithJSMap = btnWithJSMap;
		this.flowpathList = flowpathList;

		//获取附加事项信息
		sql.setSql("select t.fjsx, t.fjsxz "
				+" from bpzone.task_fjsx t "
				+" where t.tpid=? ");
		sql.setString(1, tpid);
		DataStore fjsxVds = sql.executeQuery();
		// The map is always created. For a repeated fjsx name, the last row read wins.
		this.fjsxMap = new HashMap<String, String>();
		if( (fjsxVds!=null) && (fjsxVds.rowCount()>0) )
		{
			for(int i=0; i<fjsxVds.rowCount(); i++)
			{
				String fjsx = fjsxVds.getString(i, "fjsx");
				String fjsxz = fjsxVds.getString(i, "fjsxz");
				this.fjsxMap.put(fjsx, fjsxz);
			}
		}
		
		// The path list exists only when a watchdog is set; otherwise it stays null.
		if(isHaveWatchdog)
		{
			this.tpWatchdogPathkey = new ArrayList<String>();
			sqlBF.setLength(0);
			sqlBF.append(" select t.path_value ");
			sqlBF.append(" from bpzone.pathkey t ");
			sqlBF.append(" where t.tpid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, this.tpid);
			DataStore vdsPathkey = sql.executeQuery();
			if( (vdsPathkey!=null) && (vdsPathkey.rowCount()>0) )
			{
				for( int k=0; k<vdsPathkey.rowCount(); k++ )
				{
					String pathkey = vdsPathkey.getString(k, "path_value");
					this.tpWatchdogPathkey.add(pathkey);
				}
			}
		}
	}

	/**
	 * 任务节点id
	 */
	public String getTpid()
	{
		return tpid;
	}

	/**
	 * 连线id
	 */
	public String getTdid()
	{
		return tdid;
	}
	
	/**
	 * 任务节点名称
	 */
	public String getTdlabel()
	{
		return tdlabel;
	}

	/**
	 * 节点的form页面的title名称
	 */
	public String getWindowTitle()
	{
		return windowTitle;
	}

	/**
	 * 任务操作（和申请人权限控制相关）
	 */
	public String getTaskOperation()
	{
		return taskOperation;
	}

	/**
	 * appid
	 */
	public String getAppid()
	{
		// Returns "SEFSupportApp" whenever atoFullName is non-empty.
		return appid;
	}
	
	/**
	 * adid
	 */
	public String getAdid()
	{
		// The value may come from ad_td instead of task_point.
		return adid;
	}
	

	/**
	 * 是否进入待办，1是0否
	 */
	public String getIsTodoDrive()
	{
		return isTodoDrive;
	}

	/**
	 * 服务全路径（包括服务类和方法名）
	 * 也可能是fwprocess:autotaskcollstart（发起用）
	 * 或者fwprocess:pfview（发起用）
	 */
	public String getAtoFullName()
	{
		return atoFullName;
	}
	
	/**
	 * 任务节点的主按钮名称列表
	 */
	public List<DataObject> getpButtons()
	{
		// Returns the stored list itself, not a copy; its DataObjects may be the same instances
		// held in the mobile lists.
		return pButtons;
	}
	private List<DataObject> pButtons;
	
	/**
	 * 任务节点的主按钮名称列表,带图标
	 */
	public List<DataObject> getpButtonsPic()
	{
		return pButtonsPic;
	}
	private List<DataObject> pButtonsPic;
	
	/**
	 * 任务节点的主隐藏按钮名称列表,主要用于隐藏按钮调用
	 */
	public List<DataObject> getpHiddenButtons()
	{
		return pHiddenButtons;
	}
	private List<DataObject> pHiddenButtons;
	
	/**
	 * 任务节点的移动端按钮名称列表
	 * 以m为前缀
	 */
	public List<DataObject> getmButtons()
	{
		return mButtons;
	}
	private List<DataObject> mButtons;
	
	/**
	 * 任务节点的移动端按钮名称列表,带图标
	 * 以m为前缀
	 */
	public List<DataObject> getmButtonsPic()
	{
		return mButtonsPic;
	}
	private List<DataObject> mButtonsPic;
	
	/**
	 * 任务节点的移动端隐藏按钮列表,主要用于移动端隐藏按钮调用
	 * 以m为前缀
	 */
	public List<DataObject> getmHiddenButtons()
	{
		return mHiddenButtons;
	}
	private List<DataObject> mHiddenButtons;
	
	/**
	 * 附加事项的名称和备注Map
	 */
	public Map<String, String> getFjsxMap()
	{
		return fjsxMap;
	}
	private Map<String, String> fjsxMap;
	
	/**
	 * 是否有加工，true有，false无
	 */
	public boolean getIsHaveWatchdog()
	{
		// True only when the class, method and appid are all non-empty.
		return this.isHaveWatchdog;
	}
	
	/*
	 * 任务节点加工接口的类名（仅用于后台读取）
	 */
	public String getTpWatchdogClass()
	{
		return this.tpWatchdogClass;
	}
	
	/**
	 * 任务节点加工接口的appid路径（仅用于后台读取）
	 */
	public String getTpWatchdogAppid()
	{
		return this.tpWatchdogAppid;
	}
	
	/**
	 * 任务节点加工接口的方法名（仅用于后台读取）
	 */
	public String getTpWatchdogMethod()
	{
		return this.tpWatchdogMethod;
	}
	
	/**
	 * 针对同步接口失败后错误处理时的回滚逻辑接口路径配置
	 */
	public List<String> getTpWatchdogPathkey()
	{
		// Null when there is no watchdog, and empty when a watchdog is set but no pathkey rows
		// exist.
		return this.tpWatchdogPathkey;
	}
	
	
	/**
	 * 如果参加待办的专家不空闲，是否跳到下一个任务节点的该专家的待办 如果为1是，空或者0否
	 */
	public boolean isZcyztdlc() {
		return zcyztdlc;
	}
	
	/**
	 * 自动领取待办
	 */
	public boolean isAutodpclaim() {
		return autodpclaim;
	}
	
	/**
	 * exclusivedp 独占节点，检查是否有操作该实例的岗位列表用于暂时隐藏参加待办功能 0为否，1为是
	 */
	public String getExclusivedp() {
		// This is the raw column string, not a parsed boolean.
		return exclusivedp;
	}
	
	/**
	 * 节点的dptdid
	 */
	public String getDptdid() {
		return dptdid;
	}
	
	public String getDptdlabel()
	{
		return dptdlabel;
	}
	
	/**
	 * 任务类型关键字审核核准备案
	 */
	public String getTasktype() 
	{
		return tasktype;
	}

	/**
	 * 存储需要调用前台页面来调整desktop展示（弹出窗口、调整窗口大小等）的按钮
	 * 按钮名称对应含desktopadjustjsp和desktopadjustjs的DataObject
	 */
	public Map<String, DataObject> getBtnWithJSMap() 
	{
		// Holds only buttons with both desktop adjust values set, keyed by button name.
		return btnWithJSMap;
	}

	/**
	 * 获得可以选择的待办摘要模板
	 */
	public String getTodoabstractmodel() 
	{
		return todoabstractmodel;
	}
	
	/**
	 * 岗位节点是否是独占节点
	 */
	public boolean isDPExclusived() 
	{
		return isDPExclusived;
	}
	/**
	 * 所属流程定义id
	 */
	public String getPdid() 
	{
		return pdid;
	}
	
	/**
	 * 获得任务按钮是否可以作为驱动流转的按钮，即is_tosubmit=1的任务按钮名称集合
	 */
	public List<String> getFlowpathList() 
	{
		// Holds the names of buttons with is_tosubmit "1", in btn_order order.
		return flowpathList;
	}
	
	/**
	 * 获得关闭按钮是否显示
	 */
	public boolean getCloseBtnVisible() 
	{
		// False only when the stored value is "0".
		return close_btn_visible;
	}
	
	/**
	 * 获得页面宽度
	 */
	public int getUTPWidth() 
	{
		return utp_width;
	}
	
	/**
	 * 获得页面高度
	 */
	public int getUTPHeight() 
	{
		return utp_height;
	}
	
	/**
	 * 获得移动端UTC页面url，为空则表示尚不支持改环节的移动端支持
	 */
	public String getMUTCURL() 
	{
		// May be null or empty, and in that case every mobile button list is empty.
		return mutc_url;
	}
	
	/**
	 * 获得岗位定义的任务节点的页面模板编号，为空则表示尚不支持改环节的页面定制化
	 */
	public String getDPTocdmbh() 
	{
		// Never null after construction; "" means the template was missing or "-".
		return dp_tocdmbh;
	}
}
