/*
 * Pushes workflow-stage notifications to external reporting services. Types 1–5 are
 * administrative-licensing steps sent through SpApiCaller, and types 6–10 are simple-penalty steps
 * sent through JfApiCaller. sendNews resolves a task id to its process instance (piid) and eid
 * through ti_addition, writes a row in cx_send_news_log, asks the process's WSO class for the
 * message body, stores that body as JSON, and calls the matching send method with a unid formed
 * from projid plus tid. genProjid creates a projid once per eid and caches it in the process
 * variable _process_cx_projid, so every message of one process shares it. reSendNews uses the same
 * log: it requires a live entry for the type, marks all live entries cancelled, pushes an abort
 * record, then replays the stored bodies of earlier types.
 */
package com.solvovex.apps.process.component.cxsendnews;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.WSO;

import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

import soa.report.domain.biz.jfjl.JfjlAcceptData;
import soa.report.domain.biz.jfjl.JfjlJdxxData;
import soa.report.domain.biz.jfjl.JfjlNodeData;
import soa.report.domain.biz.jfjl.JfjlSqxxData;
import soa.report.domain.biz.jfjl.JfjlZxqkData;
import soa.report.domain.biz.pre.PreAcceptData;
import soa.report.domain.biz.pre.PreApasinfoData;
import soa.report.domain.biz.pre.PreNodeData;
import soa.report.domain.biz.pre.PrePhaseData;
import soa.report.domain.biz.pre.PreTakeData;
import soa.report.domain.biz.pre.PreTransactData;
import soa.report.sdk.api.JfApiCaller;
import soa.report.sdk.api.SpApiCaller;

/**
 * Has no instance fields. State shared between calls lives in the cx_send_news_log table (keyed by
 * piid and news_type, with cancel_flag '0' for live and '1' for cancelled), in the process
 * variables _process_cx_projid and _process_news_type, and in the static values below.
 */
public class CXSendNewsTool {
	// 行政许可和行政检查相关常量定义 - start
	// 所属系统
	public static final String BELONG_SYSTEM = "33052216003";
	//【社区唯一号】社区唯一号  --- 全部统编组代码
	public static final String SS_ORG_CODE = "002571800";
	//【收件部门代码】 --- 收件部门代码
	public static final String DEPT_ID = "001008005004016";
	//【收件部门名称】 --- 收件部门名称
	public static final String DEPT_NAME = "示例单位";
	//【项目所属行政区域】 --- 项目所属行政区域
	public static final String AREA_CODE = "330522";
	//同步状态
	public static final String SYNC_STATUS = "I";
	//默认Dataversion
	public static final int DATA_VERSION = 1;
	/**
	 * Long form of the data version. The Jfjl builders used by the penalty methods take this
	 * value, while the Pre builders used by the licensing methods take the int DATA_VERSION.
	 */
	public static final long DATA_VERSION_L = 1;
	//默认DBTime Mask
	public static final String DEFAULT_DATE_TIME_MASK = "yyyy-mm-dd hh24:mi:ss";
	
	//申请来源
	public static String APPLY_FROM = "0";
	
	//消息类型
	public static final String NEWS_YTPE_XZXKSJ = "1";//办件申报
	/**
	 * The type codes are numeric strings. sendNews and sendAheadAbortNews compare them as text,
	 * while reSendNews and sendAheadAbortNews also parse them with Integer.parseInt, so any new
	 * code must stay an integer string.
	 */
	public static final String NEWS_YTPE_XZXKSL = "2";//办件受理
	public static final String NEWS_YTPE_XZXKSH = "3";//办件审核
	public static final String NEWS_YTPE_XZXKBJ = "4";//办件办结
	public static final String NEWS_YTPE_XZXKSD = "5";//送达结果
	/**
	 * Penalty codes start at 6. reSendNews picks the abort interface with news_type <= 5, so codes
	 * 1–5 get the licensing abort and 6 and above get the penalty abort.
	 */
	public static final String NEWS_YTPE_XZJFSJ = "6";//简单处罚_投诉书提交
	public static final String NEWS_YTPE_XZJFSL = "7";//简单处罚_受理
	public static final String NEWS_YTPE_XZJFSH = "8";//简单处罚_审核
	public static final String NEWS_YTPE_XZJFBJ = "9";//简单处罚_结果反馈
	public static final String NEWS_YTPE_XZJFZX = "10";//简单处罚_执行通知
	
	// 行政许可和行政检查相关常量定义 - end
	
	//消息重发方法
	public void reSendNews(String tid, String news_type) throws AppException {
		
		//declare	
		StringBuffer sqlBF = new StringBuffer();
    	DataStore vds = new DataStore();
    	Sql sql = new Sql();
		
		//获取piid
		sqlBF.setLength(0);
		// Only row 0 of the result is used. eid keys the projid cache and the replay lookup, and
		// piid keys every cx_send_news_log query that follows.
		sqlBF.append("select a.piid,a.eid from bpzone.ti_addition a where a.tid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		vds = sql.executeQuery();
		if (vds.rowCount() == 0)
		{
			throw new AppException("发送消息失败：在ti_addition不存在tid为[" + tid + "]的任务信息！");
		}
		String eid = vds.getString(0,"eid");
		// The remaining steps run in a fixed order. The check needs a live row for this type, or
		// the method returns with nothing changed. setNewsAbort then cancels every live row of the
		// piid, the abort record is pushed, and earlier types are replayed. Example: resending
		// type 3 with live rows 1, 2 and 3 cancels all three, sends one abort, then revives and
		// re-pushes 1 and 2. Type 3 itself stays cancelled and is not sent here. A non-numeric
		// news_type throws NumberFormatException after the rows are already cancelled.
		String piid = vds.getString(0,"piid");
		
		//检测是否存在news_type的发送
		if (checkNewsExists (piid, news_type) == false)
		{
			//不存在需要重发的消息，直接返回
			return;
		}
		
		//修改上一条消息的抛单标志为"已抛单"
		setNewsAbort (piid);
		
		//生成projid
		String projid = this.genProjid (eid);
		
		//unid = projid + tid
    	String unid = projid + tid;
    	
    	//抛单
    	if (Integer.parseInt(news_type) <= 5)
    	{
    		//行政许可
    		TZSetXzxkAbort (unid, projid);
    	}
    	else
    	{
    		//监察执法
    		TZSetXzjfAbort (unid, projid);
    	}
		
		//发送上一步（需要重发的步骤的上一步）需要抛单的消息
		sendAheadAbortNews (piid, news_type);
	}
	
	//消息发送方法
	public void sendNews(String tid, String news_type, CurrentUser cuser) throws Exception {
		
		//declare	
		StringBuffer sqlBF = new StringBuffer();
    	DataStore vds = new DataStore();
    	Sql sql = new Sql();
		
		//根据tid获取piid和eid
		sqlBF.setLength(0);
		// Uses the same ti_addition lookup as reSendNews. A tid with no row throws before anything
		// is logged or sent.
		sqlBF.append("select a.piid,a.eid from bpzone.ti_addition a where a.tid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		vds = sql.executeQuery();
		if (vds.rowCount() == 0) 
		{
			throw new AppException ("发送消息失败：在ti_addition不存在tid为[" + tid + "]的任务信息！");
		}
		String piid = vds.getString(0,"piid");
		// logCZSendNewsInfo runs before executeSendNewsATO. A failing WSO call therefore still
		// leaves a log row with body '无' and cancel_flag '0', and _process_news_type is already
		// updated. Every branch below runs the same four steps with a different WSO method name
		// and send method: build the body, get the projid, store the body, push. Because the body
		// is stored before the push, a push that throws still leaves a replayable body. An
		// unrecognised news_type throws only after the log row and process variable were written.
		String eid = vds.getString(0,"eid");
		
		//需要在执行预处理方法前记录发送日志
		logCZSendNewsInfo (tid,eid,piid,news_type);
		
		//判断news_type
		if (NEWS_YTPE_XZXKSJ.equals(news_type))
		{
			//行政许可<<受理>>申报通知
			//调用预处理方法生成备份数据、调用方法参数及推送报文
			DataObject newsdo = executeSendNewsATO (tid, "xzxksj", cuser);
			
			//生成projid
			String projid = this.genProjid (eid);
			
			//unid = projid + tid
	    	String unid = projid + tid;
	    	
	    	//记录推送报文
	    	logCZSendNewsBody (eid,piid,news_type,newsdo);
			
			//调用行政许可<<受理>>申报接口进行消息推送（发送调用操作接口的API以及返回的结果予以记录，便于校验将来发送问题时使用，同时还要记录包体，便于重发时使用）
			this.sendXzxksj (unid, projid, newsdo);
			
		}
		else if (NEWS_YTPE_XZXKSL.equals(news_type))
		{
			//行政许可<<受理>>受理通知
			//调用预处理方法生成备份数据、调用方法参数及推送报文
			DataObject newsdo = executeSendNewsATO (tid, "xzxksl", cuser);
			
			//生成projid
			String projid = this.genProjid (eid);
			
			//unid = projid + tid
	    	String unid = projid + tid;
	    	
	    	//记录推送报文
	    	logCZSendNewsBody (eid,piid,news_type,newsdo);
			
			//调用行政许可<<受理>>受理接口进行消息推送（发送调用操作接口的API以及返回的结果予以记录，便于校验将来发送问题时使用，同时还要记录包体，便于重发时使用）
			this.sendXzxksl (unid, projid, newsdo);
		}
		else if (NEWS_YTPE_XZXKSH.equals(news_type))
		{
			//行政许可<<受理>>审核通知
			//调用预处理方法生成备份数据、调用方法参数及推送报文
			DataObject newsdo = executeSendNewsATO (tid, "xzxksh", cuser);
			
			//生成projid
			String projid = this.genProjid (eid);
			
			//unid = projid + tid
	    	String unid = projid + tid;
	    	
	    	//记录推送报文
	    	logCZSendNewsBody (eid,piid,news_type,newsdo);
			
			//调用行政许可<<受理>>审核接口进行消息推送（发送调用操作接口的API以及返回的结果予以记录，便于校验将来发送问题时使用，同时还要记录包体，便于重发时使用）
			this.sendXzxksh (unid, projid, newsdo);
		}
		else if (NEWS_YTPE_XZXKBJ.equals(news_type))
		{
			//行政许可<<受理>>办结通知
			//调用预处理方法生成备份数据、调用方法参数及推送报文
			DataObject newsdo = executeSendNewsATO (tid, "xzxkbj", cuser);
			
			//生成projid
			String projid = this.genProjid (eid);
			
			//unid = projid + tid
	    	String unid = projid + tid;
	    	
	    	//记录推送报文
	    	logCZSendNewsBody (eid,piid,news_type,newsdo);
			
			//调用行政许可<<受理>>办结接口进行消息推送（发送调用操作接口的API以及返回的结果予以记录，便于校验将来发送问题时使用，同时还要记录包体，便于重发时使用）
			this.sendXzxkbj (unid, projid, newsdo);
		}
		else if (NEWS_YTPE_XZXKSD.equals(news_type))
		{
			//行政许可<<受理>>送达结果通知
			//调用预处理方法生成备份数据、调用方法参数及推送报文
			DataObject newsdo = executeSendNewsATO (tid, "xzxksd", cuser);
			
			//生成projid
			String projid = this.genProjid (eid);
			
			//unid = projid + tid
	    	String unid = projid + tid;
	    	
	    	//记录推送报文
	    	logCZSendNewsBody (eid,piid,news_type,newsdo);
			
			//调用行政许可<<受理>>送达结果接口进行消息推送（发送调用操作接口的API以及返回的结果予以记录，便于校验将来发送问题时使用，同时还要记录包体，便于重发时使用）
			this.sendXzxksd (unid, projid, newsdo);
		}
		else if (NEWS_YTPE_XZJFSJ.equals(news_type))
		{
			//简单处罚<<受理>>投诉书提交通知
			//调用预处理方法生成备份数据、调用方法参数及推送报文
			DataObject newsdo = executeSendNewsATO (tid, "xzjfsj", cuser);
			
			//生成projid
			String projid = this.genProjid (eid);
			
			//unid = projid + tid
	    	String unid = projid + tid;
	    	
	    	//记录推送报文
	    	logCZSendNewsBody (eid,piid,news_type,newsdo);
			
			//调用简单处罚<<受理>>投诉书提交接口进行消息推送（发送调用操作接口的API以及返回的结果予以记录，便于校验将来发送问题时使用，同时还要记录包体，便于重发时使用）
			this.sendXzjfsj (unid, projid, newsdo);
		}
		else if (NEWS_YTPE_XZJFSL.equals(news_type))
		{
			//简单处罚<<受理>>受理通知
			//调用预处理方法生成备份数据、调用方法参数及推送报文
			DataObject newsdo = executeSendNewsATO (tid, "xzjfsl", cuser);
			
			//生成projid
			String projid = this.genProjid (eid);
			
			//unid = projid + tid
	    	String unid = projid + tid;
	    	
	    	//记录推送报文
	    	logCZSendNewsBody (eid,piid,news_type,newsdo);
			
			//调用简单处罚<<受理>>接口进行消息推送（发送调用操作接口的API以及返回的结果予以记录，便于校验将来发送问题时使用，同时还要记录包体，便于重发时使用）
			this.sendXzjfsl (unid, projid, newsdo);
		}
		else if (NEWS_YTPE_XZJFSH.equals(news_type))
		{
			//简单处罚<<受理>>审核通知
			//调用预处理方法生成备份数据、调用方法参数及推送报文
			DataObject newsdo = executeSendNewsATO (tid, "xzjfsh", cuser);
			
			//生成projid
			String projid = this.genProjid (eid);
			
			//unid = projid + tid
	    	String unid = projid + tid;
	    	
	    	//记录推送报文
	    	logCZSendNewsBody (eid,piid,news_type,newsdo);
			
			//调用简单处罚<<受理>>受理接口进行消息推送（发送调用操作接口的API以及返回的结果予以记录，便于校验将来发送问题时使用，同时还要记录包体，便于重发时使用）
			this.sendXzjfsh (unid, projid, newsdo);
		}
		else if (NEWS_YTPE_XZJFBJ.equals(news_type))
		{
			//简单处罚<<受理>>办结通知
			//调用预处理方法生成备份数据、调用方法参数及推送报文
			DataObject newsdo = executeSendNewsATO (tid, "xzjfbj", cuser);
			
			//生成projid
			String projid = this.genProjid (eid);
			
			//unid = projid + tid
	    	String unid = projid + tid;
	    	
	    	//记录推送报文
	    	logCZSendNewsBody (eid,piid,news_type,newsdo);
			
			//调用简单处罚<<受理>>办结接口进行消息推送（发送调用操作接口的API以及返回的结果予以记录，便于校验将来发送问题时使用，同时还要记录包体，便于重发时使用）
			this.sendXzjfbj (unid, projid, newsdo);
		}
		else if (NEWS_YTPE_XZJFZX.equals(news_type))
		{
			//简单处罚<<受理>>执行通知
			//调用预处理方法生成备份数据、调用方法参数及推送报文
			DataObject newsdo = executeSendNewsATO (tid, "xzjfzx", cuser);
			
			//生成projid
			String projid = this.genProjid (eid);
			
			//unid = projid + tid
	    	String unid = projid + tid;
	    	
	    	//记录推送报文
	    	logCZSendNewsBody (eid,piid,news_type,newsdo);
			
			//调用简单处罚<<受理>>执行接口进行消息推送（发送调用操作接口的API以及返回的结果予以记录，便于校验将来发送问题时使用，同时还要记录包体，便于重发时使用）
			this.sendXzjfzx (unid, projid, newsdo);
		}
		else
		{
			//不识别的消息类型
			throw new AppException ("发送消息时出错：news_type不存在");
		}
	}

	//调用上层预处理程序，生成备份数据，获取调用接口参数
	//返回值：信息发送的内容
	public DataObject executeSendNewsATO(String tid, String wso_method, CurrentUser cuser) throws Exception
	{
		//declare
		Sql sql = new Sql();
		// Replaced by the WSO result. The empty instance is only returned if no exception path is
		// taken, and every path without a row throws.
		DataObject newsdo = new DataObject ();//消息实体内容
		StringBuffer sqlBF = new StringBuffer();
		
		//获取任务对应的WSO类全名
		sqlBF.setLength(0);
		// Joins ti_addition to task_point on tpid, then to process_define_in_activiti on pdaid, to
		// find the WSO class configured for the task's process definition. If either join finds no
		// match, no row comes back and the method throws below.
		sqlBF.append("select a.piid, a.eid, c.wso_fullname   ");
		sqlBF.append("from bpzone.ti_addition a, ");
		sqlBF.append("     bpzone.task_point b, ");
		sqlBF.append("     bpzone.process_define_in_activiti c  ");
		sqlBF.append("where a.tpid=b.tpid  ");
		sqlBF.append("      and b.pdaid=c.pdaid  ");
		sqlBF.append("      and a.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid); // 任务号
		DataStore vds = sql.executeQuery();
		
		// A null or empty result both reach the AppException in the else branch.
		if (vds != null && vds.rowCount() != 0) 
		{
			String piid = vds.getString(0, "piid");
			String eid = vds.getString (0, "eid");
			String wso_fullname = vds.getString(0, "wso_fullname");
			
			try {
				// The class is loaded by name and built with newInstance on every call, so it
				// needs an accessible no-argument constructor. If it does not implement WSO, the
				// ClassCastException is not one of the listed types; it reaches the final catch
				// and is rethrown unchanged.
				Class wsoClass = Class.forName(wso_fullname);
				WSO mwso = (WSO) wsoClass.newInstance();
				// wso_method is the step name chosen by sendNews, e.g. xzxksl for type 2. The
				// returned DataObject must hold the keys the matching send method reads, e.g.
				// AcceptMan, Promisevalue, Promisetype and PromiseEtime for xzxksl.
				newsdo = mwso.doSTMMethod(wso_method, tid, eid, piid, cuser);
				
				//将piid存入附加参数
				newsdo.put("piid", piid);
				newsdo.put("eid", eid);
				
			} catch (SecurityException e) {
				throw new AppException("调用[" + wso_fullname
						+ "." + wso_method + "]出错：" + e);
			} catch (IllegalArgumentException e) {
				throw new AppException("调用[" + wso_fullname
						+ "." + wso_method + "]出错：" + e);
			} catch (ClassNotFoundException e) {
				throw new AppException("调用[" + wso_fullname
						+ "." + wso_method + "]出错：" + e);
			} catch (NoSuchMethodException e) {
				throw new AppException("调用[" + wso_fullname
						+ "." + wso_method + "]出错：" + e);
			} catch (IllegalAccessException e) {
				throw new AppException("调用[" + wso_fullname
						+ "." + wso_method + "]出错：" + e);
			} catch (InvocationTargetException e) {
				// Unwraps the cause, so a BusinessException or AppException thrown inside the WSO
				// method reaches the caller as itself. Any other cause is wrapped in a new
				// AppException.
				Throwable t = e.getCause();
				if (t instanceof BusinessException) {
					throw ((BusinessException) t);
				} else if (t instanceof AppException) {
					throw ((AppException) t);
				} else {
					throw new AppException(t);
				}
			} catch (InstantiationException e) {
				throw new AppException("调用[" + wso_fullname
						+ "." + wso_method + "]出错：" + e);
			} catch (Exception e) {
				throw e;
			}
		} else {
			// Reached when the joined lookup finds no row, even if ti_addition itself has the tid.
			throw new AppException("发送消息时出错：不存在tid为[" + tid
					+ "]的任务信息。");
		}
		
		return newsdo;
	}
	
	//生成projid(8+6+1+1+N)
	//如果流程在eid下面曾经发过projid，则直接返回曾经发过的projid
	public String genProjid(String eid) throws AppException
	{
		// Read-then-create without any lock. Two calls for the same eid that both see no variable
		// would each take a sequence value, and the later setEVarByEid decides which projid is
		// kept.
		WorkflowAPI wfapi = WorkflowAPI.getDefaultWorkflowAPI();
		Object projid_obj = wfapi.getEVarByEid(eid, "_process_cx_projid");
		// A null variable and an empty string both fall through to generating a new projid. Any
		// other stored value is returned as is, so every message of one process shares its first
		// projid.
		if (projid_obj != null)
		{
			String projid = (String) projid_obj;
			if (projid != null && !"".equals(projid))
			{
				return projid;
			}
		}
		
		// Layout is 8 fixed digits, 6 yyMMdd date digits, APPLY_FROM, the digit 3, then the
		// sequence value. For example, with APPLY_FROM "0" and sequence 57, the id is 33052216,
		// six date digits, 0, 3 and 57, 18 characters in all. The length grows with the sequence's
		// digit count.
		String projid = "33052216";
		projid += DateUtil.getCurrentDateToString("yyMMdd");
		projid += APPLY_FROM;
		projid += "3";
		// The sequence makes ids created on the same day distinct, because every other part is
		// equal for that day.
		projid += DBUtil.getSequence("BPZONE.SEQ_CX_SEND_NEWS");
		
		//将projid保存到流程变量
		wfapi.setEVarByEid(eid, "_process_cx_projid", projid);
		
		// Saved to the process variable before returning, so later sends, aborts and replays for
		// this eid all use the same projid. unid differs between messages only through the tid
		// appended by callers.
		return projid;
	}
	
	/**
	 * One shared SecureRandom instance, used for the six-digit projpwd of each submission message.
	 */
	private static final SecureRandom PROJ_PWD_RANDOM = new SecureRandom();
	
	//生成projpwd，为6位随机数(100000-999999)
	public static String genProjPwd ()
	{
		// nextInt(900000) returns 0 to 899999, so d ranges from 100000 to 999999 and always has
		// six digits. For example, 0 gives 100000 and 899999 gives 999999. A fresh value is drawn
		// on every call, including replays of a stored body.
		int d = 100000 + PROJ_PWD_RANDOM.nextInt(900000);
		
		return Integer.toString (d);
	}
	
	//记录发送的具体内容
	//可选操作，视业务要求而定
	public  void logCZSendNewsBody(String eid, String piid, String news_type, DataObject newsdo) throws AppException
	{
		////declare	
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		
		//更新日志
		sqlBF.setLength(0);
		// The PostgreSQL variant writes news_body without the t. prefix, because PostgreSQL does
		// not accept a table alias on target columns in an UPDATE SET list. Other databases get
		// the aliased form.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			sqlBF.append("update bpzone.cx_send_news_log t set news_body=? where t.piid=? and t.news_type=?");
		} else {
		sqlBF.append("update bpzone.cx_send_news_log t  ");
		sqlBF.append("set t.news_body=?  ");
		sqlBF.append("where t.piid=? and t.news_type=?");
		}
		sql.setSql(sqlBF.toString());
		// The body is stored as the JSON of the whole DataObject, including the piid and eid added
		// by executeSendNewsATO. sendAheadAbortNews parses this text back with
		// DataObject.parseJSON.
		sql.setString(1, newsdo.toJSON());
		sql.setString(2, piid);
		sql.setString(3, news_type);
		// Updates every row matching piid and news_type, whatever its cancel_flag. Zero matches is
		// not treated as an error, and no commit is issued here.
		sql.executeUpdate();
	}

	//记录本次发送的类型
	public  void logCZSendNewsInfo(String tid, String eid, String piid, String news_type) throws AppException
	{
		//将news_type记录到流程变量
		WorkflowAPI wfapi = WorkflowAPI.getDefaultWorkflowAPI();
		// Records the type of the latest send on the process, before the log table is touched.
		wfapi.setEVarByEid(eid, "_process_news_type", news_type);
		
		////declare	
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		
		//更新日志表的news_type发送类型，同时设置发送内容、发送时间、尚未抛消息
		sqlBF.setLength(0);
		// The update keeps news_type unchanged and resets the rest of the row: body back to '无', a
		// new send time, cancel_flag '0' and cancel_sj empty. A repeat send of a cancelled type
		// therefore makes its row live again.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			sqlBF.append("update bpzone.cx_send_news_log t set news_type=?, news_body='无', news_sj=?, cancel_flag='0', cancel_sj='' ");
			sqlBF.append("where t.piid=? and t.news_type=?");
		} else {
		sqlBF.append("update bpzone.cx_send_news_log t  ");
		sqlBF.append("set t.news_type=?,  ");
		sqlBF.append("    t.news_body='无', ");
		sqlBF.append("    t.news_sj=?, ");
		sqlBF.append("    t.cancel_flag='0', ");
		sqlBF.append("    t.cancel_sj='' ");
		sqlBF.append("where t.piid=? and t.news_type=?");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, news_type);
		sql.setString(2, DateUtil.dateToString(DateUtil.getDBTime(), DEFAULT_DATE_TIME_MASK));
		sql.setString(3, piid);
		sql.setString(4, news_type);
		// The update count decides between revising the existing row and inserting a new one.
		int update_count = sql.executeUpdate();
		
		//如果更新成功，说明已经发送过本条消息，最后在此条消息中仅更新不同的内容即可；
		//如果更新不成功，说明尚未发送本条消息，需要在此条消息中插入一条发送消息记录
		if (update_count > 0)
		{
			// This path returns before the commit below, so the update is left to whatever
			// transaction the caller holds.
			return;
		}
		
		// The insert does not set cancel_flag or cancel_sj, so their values come from the table
		// definition. checkNewsExists and setNewsAbort only act on the row when cancel_flag is
		// '0'.
		sqlBF.setLength(0);
		sqlBF.append("insert into bpzone.cx_send_news_log ");
		sqlBF.append("(tid, eid, piid, news_type, news_body, news_sj) values  ");
		sqlBF.append("(?,   ?,   ?,    ?,          '无',         ? ) ");
		sql.setSql(sqlBF.toString());
		//插入所有未提供的参数
		sql.setString(1, tid);
		sql.setString(2, eid);
		sql.setString(3, piid);
		sql.setString(4, news_type);
		sql.setString(5, DateUtil.dateToString(DateUtil.getDBTime(), DEFAULT_DATE_TIME_MASK));
		sql.executeUpdate();
		
		// Commits the transaction TransactionManager currently holds, which includes any work the
		// caller had already done on it.
		TransactionManager.getTransaction().commit();
	}
	
	//重发消息之前，检测消息是否需要重发
	//主要是查询是否存在news_type的消息发送：
	public boolean checkNewsExists (String piid, String news_type) throws AppException
	{
		//declare
		StringBuffer sqlBF = new StringBuffer();
    	DataStore newsds = new DataStore ();
    	Sql sql = new Sql();
    	boolean newsExistsFlag = false;
		
		//查询是否存在news_type的消息
		sqlBF.setLength(0);
		// Only live rows (cancel_flag '0') count. After setNewsAbort, a second resend of the same
		// type finds nothing and returns early, unless a new send or cancelAbort has revived that
		// row.
		sqlBF.append("select 1 ");
		sqlBF.append("  from bpzone.cx_send_news_log a ");
		sqlBF.append(" where a.piid = ? ");
		sqlBF.append("   and a.news_type = ? ");
		sqlBF.append("   and a.cancel_flag = '0' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.setString(2, news_type);
		newsds = sql.executeQuery();
		// Any number of matching rows counts as one match; duplicates are not distinguished.
		if (newsds.rowCount() > 0)
		{
			newsExistsFlag = true;
		}
		
		return newsExistsFlag;
	}
	
	//重发消息，修改上一条消息的抛单标志为"已抛单"
	public void setNewsAbort (String piid) throws AppException
	{
		//declare
		StringBuffer sqlBF = new StringBuffer();
    	Sql sql = new Sql();
		
		//设置该任务的所有处于"未抛单"状态的消息为"已抛单"
		sqlBF.setLength(0);
		// Cancels every live row of the process, not just the requested type. cancel_sj is stamped
		// with DateUtil.getCurrentDateToString, while the send time uses DateUtil.getDBTime.
		sqlBF.append("update bpzone.cx_send_news_log ");
		sqlBF.append("   set cancel_flag = '1', cancel_sj = ? ");
		sqlBF.append(" where piid = ? ");
		sqlBF.append("   and cancel_flag = '0' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, DateUtil.getCurrentDateToString(DEFAULT_DATE_TIME_MASK));
		sql.setString(2, piid);
		sql.executeUpdate();
	}
	
	//重发消息，发送上一步（已抛单的）消息
	public void sendAheadAbortNews (String piid, String news_type) throws AppException
	{
		//declare
		StringBuffer sqlBF = new StringBuffer();
    	DataStore newsds = new DataStore ();
    	Sql sql = new Sql();
    	
		//从cx_send_news_log中获取前序已抛单消息的tid、eid、news_type、news_body
	    sqlBF.setLength(0);
		// Selects all cancelled rows of the piid, including rows cancelled by earlier resends. The
		// type filter is applied in the loop rather than in SQL.
		sqlBF.append("select a.tid,a.eid,a.piid,a.news_type,a.news_body ");
		sqlBF.append("  from bpzone.cx_send_news_log a ");
		// news_type is compared as a number in the loop below. Only rows strictly before the
		// requested type are replayed, so the requested type and later types stay cancelled.
		sqlBF.append(" where a.cancel_flag = '1' ");
		sqlBF.append("   and a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		newsds = sql.executeQuery();
		// With no cancelled rows there is nothing to replay; the abort record already sent by
		// reSendNews stands alone.
		int rowCount = newsds.rowCount();
		if (rowCount == 0)
		{
			return;
		}
		
		//遍历newsds
		for (int i = 0; i < rowCount; i++)
		{
			String dstid = newsds.getString(i, "tid"); // 任务号
			String dseid = newsds.getString(i, "eid"); // 流程号
			String dspiid = newsds.getString(i, "piid"); // 操作号
			String dsnews_type = newsds.getString(i, "news_type");
			// Example: resending type 4 with cancelled rows 1, 2, 3, 4 and 5 replays 1, 2 and 3,
			// and skips 4 and 5. Replays run in the order the query returns rows, since it has no
			// ORDER BY. A non-numeric type in either value throws NumberFormatException.
			if (Integer.parseInt(dsnews_type) >= Integer.parseInt(news_type))
			{
				continue;
			}
			// news_body is read as a CLOB and parsed back into the DataObject stored at send time,
			// so stored field values are reused. Times and projpwd are recomputed by the send
			// methods. cancelAbort runs before the push, so if a push throws, its row is already
			// live again and later rows remain cancelled.
			String dsnews_body_str = newsds.getClobAsString(i, "news_body");
			//将news_body转换为DataObject
			DataObject dsnews_body = DataObject.parseJSON(dsnews_body_str);
			
			//修改上一条消息的抛单标志为"未抛单"
			cancelAbort (dspiid, dsnews_type);
			
			//生成projid
			String projid = this.genProjid (dseid);
			
			//unid = projid + tid
	    	String unid = projid + dstid;
	    	
	    	//分别按照不同的news_type构建消息体
	    	if (NEWS_YTPE_XZXKSJ.equals(dsnews_type))
	    	{
	    		// Dispatch mirrors sendNews. Each send method gets the stored body, the eid-cached
	    		// projid and a unid built from the row's own tid rather than the resend tid.
	    		this.sendXzxksj (unid, projid, dsnews_body);
	    	}
	    	else if(NEWS_YTPE_XZXKSL.equals(dsnews_type))
	    	{
	    		this.sendXzxksl (unid, projid, dsnews_body);
	    	}
	    	else if(NEWS_YTPE_XZXKSH.equals(dsnews_type))
	    	{
	    		this.sendXzxksh (unid, projid, dsnews_body);
	    	}
	    	else if(NEWS_YTPE_XZXKBJ.equals(dsnews_type))
	    	{
	    		this.sendXzxkbj (unid, projid, dsnews_body);
	    	}
	    	else if(NEWS_YTPE_XZXKSD.equals(dsnews_type))
	    	{
	    		this.sendXzxksd (unid, projid, dsnews_body);
	    	}
	    	else if(NEWS_YTPE_XZJFSJ.equals(dsnews_type))
	    	{
	    		this.sendXzjfsj (unid, projid, dsnews_body);
	    	}
	    	else if(NEWS_YTPE_XZJFSL.equals(dsnews_type))
	    	{
	    		this.sendXzjfsl (unid, projid, dsnews_body);
	    	}
	    	else if(NEWS_YTPE_XZJFSH.equals(dsnews_type))
	    	{
	    		this.sendXzjfsh (unid, projid, dsnews_body);
	    	}
	    	else if(NEWS_YTPE_XZJFBJ.equals(dsnews_type))
	    	{
	    		this.sendXzjfbj (unid, projid, dsnews_body);
	    	}
	    	else if(NEWS_YTPE_XZJFZX.equals(dsnews_type))
	    	{
	    		this.sendXzjfzx (unid, projid, dsnews_body);
	    	}
	    	else
	    	{
	    		//不识别的消息类型
	    		throw new AppException ("发送消息时出错：news_type[" + dsnews_type + "]不存在");
	    	}
		}
	}
	
	//重发消息，恢复上一条消息的抛单标志为"未抛单"
	public void cancelAbort (String piid, String news_type) throws AppException
	{
		//declare
		StringBuffer sqlBF = new StringBuffer();
    	Sql sql = new Sql();
		
		//设置news_type消息为"未抛单"
		sqlBF.setLength(0);
		// Makes all rows of this piid and type live again and clears cancel_sj. news_body and
		// news_sj are left as they were.
		sqlBF.append("update bpzone.cx_send_news_log ");
		sqlBF.append("   set cancel_flag = '0', cancel_sj = '' ");
		sqlBF.append(" where piid = ? ");
		sqlBF.append("   and news_type = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.setString(2, news_type);
		sql.executeUpdate();
	}
	
	//实际发送消息的方法
	//TZ=推送 -- 行政许可抛单
	public void TZSetXzxkAbort (String unid, String projid) throws AppException
	{
		//declare
		PrePhaseData prePhaseData;//办理环节基础信息(基础数据，非空)
		// Pushes a licensing completion in phase 04 with result "作废办结", using the cached projid
		// and the unid built by reSendNews. User and description are fixed strings, and both times
		// use the current time with no offset.
		PreTransactData preTransactData;//办理业务结果及证照(基础数据)
		
		//消息推送 -- 办件抛单
		prePhaseData = PrePhaseData.create()
				//办理流水号
				.addUnid (unid)
				//调用接口时唯一编号
				.addProjid (projid)
				//办理阶段名称
				.addPhaseName ("办结阶段")
				//办理阶段
				.addPhaseCode ("04")
				//办理环节代码
				.addHandlestart ("作废办结")
				//办理环节名称
				.addNodeName ("办结")
				//所属系统
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期
				.addCreateTime (DateUtil.getCurrentDateToString (DEFAULT_DATE_TIME_MASK))
				//同步标识
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号
				.addDataversion (DATA_VERSION);
		
		//办件抛单 -- 业务办理结果
		preTransactData = PreTransactData.create()
				//调用接口时唯一编号
				.addProjid (projid)
				//办理人姓名
				.addTransactUser ("示例办结测试员")
				//办理地点行政区域代码
				.addAreacode (AREA_CODE)
				//办理日期(办结日期)
				.addTransactTime (DateUtil.getCurrentDateToString (DEFAULT_DATE_TIME_MASK))
				//办理结果(办理、不予办理、补正资料后再受理、被否决、提交行政审批前置系统、提交上级审批前置系统、作废办结)
				.addTransactResult ("作废办结")
				//办理结果说明
				.addTransactDescribe ("示例作废原因测试")
				//营业执照等相关证照
				.addResultCode (projid)
				//所属系统
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期
				.addCreateTime (DateUtil.getCurrentDateToString (DEFAULT_DATE_TIME_MASK))
				//同步标识
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号
				.addDataversion (DATA_VERSION);
		
		// 行政许可接口调用工程
		SpApiCaller.banjie(prePhaseData, preTransactData, null, null, 
				null);
	}
	
	//TZ=推送 -- 简单处罚抛单
	public void TZSetXzjfAbort (String unid, String projid) throws AppException
	{
		// Pushes a penalty completion with Bjjg "2" (作废办结 in the listed codes), Jfxs "1" and
		// Datastate "0". Only projid identifies the case, and the fixed strings fill the person
		// and reason fields.
		JfjlJdxxData jfjlJdxxData;//简单处罚办理业务结果及证照(基础数据)
		
		//简单处罚抛单 -- 办理业务结果及证照
		jfjlJdxxData = JfjlJdxxData.create()
				//调用接口时唯一编号
				.addProjid (projid)
				//部门名称(默认为：人社局统编叫法)
				.addBmmc ("示例单位")
				//处理人姓名
				.addClrxm ("示例处理人测试姓名")
				//决定意见
				.addJdyj ("示例测试决定意见")
				//办理时间
				.addBjsj (DateUtil.getCurrentDate ())
				//办理结果 0:审核不通过; 1:审核通过; 2:作废办结
				.addBjjg ("2")
				//作废办结原因
				.addZfthyy ("示例作废测试原因")
				//简单处罚/行政检查性质 1简单;2行政检查
				.addJfxs ("1")
				//申请内容摘要
				.addSqnrms ("示例测试决定内容")
				//数据状态
				.addDatastate ("0")
				//所属系统(默认为：监察执法系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期
				.addCreateTime (DateUtil.getCurrentDate ())
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION_L);
		
		// 简单处罚接口调用工程
		JfApiCaller.banjie (jfjlJdxxData, null, null);
	}
	
	//消息推送 -- 行政许可<<受理>>申报通知
	public void sendXzxksj (String unid, String projid, DataObject dsnews_body) throws AppException
	{
		//declare
		PrePhaseData prePhaseData;//办理环节基础信息(基础数据，非空)
		// Submission is the first step and uses the current time with no offset. The later
		// licensing steps add 2, 3, 4 and 5 minutes, so one case's timestamps increase with the
		// step number. Servicecode through ReceiveName and Applyfrom are read from the body,
		// Serviceversion with getInt. Department, community and area come from the constants.
		PreApasinfoData preApasinfoData;//政务服务申办基础信息表(申报之后产生)
		
		//获取当前时间
		Date now = DateUtil.getCurrentDate ();
		//当前时间为接收日期
		Date after = now;
		
		//受理环节基础信息(公共库，除注释外，默认必填)
		prePhaseData = PrePhaseData.create()
				//办理流水号
				.addUnid (unid)
				//调用接口时唯一编号
				.addProjid (projid)
				//办理阶段名称
				.addPhaseName ("收件阶段")
				//办理阶段
				.addPhaseCode ("01")
				//办理环节代码
				.addHandlestart ("收件")
				//办理环节名称
				.addNodeName ("收件")
				//所属系统
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION);
		
		//政务服务申办基础信息(公共库，除注释外，默认必填)
		preApasinfoData = PreApasinfoData.create()
				//调用接口时唯一编号
				.addProjid (projid)
				//6位数字随机密码
				.addProjpwd (genProjPwd ())
				//服务编码
				.addServicecode (dsnews_body.getString("Servicecode"))
				//服务版本
				.addServiceversion (dsnews_body.getInt ("Serviceversion"))
				//服务版本名称
				.addServicename (dsnews_body.getString("Servicename"))
				//项目名称
				.addProjectname (dsnews_body.getString("Projectname"))
				//信息类别编码
				.addInfotype (dsnews_body.getString("Infotype"))
				//业务类型编码
				.addBusType (dsnews_body.getString("BusType"))
				//申报人（企业名称/个人姓名）
				.addApplyname (dsnews_body.getString("Applyname"))
				//申请单位/人联系人
				.addContactman (dsnews_body.getString("Contactman"))
				//电话
				.addTelphone (dsnews_body.getString("Telphone"))
				//收件部门代码
				.addDeptid (DEPT_ID)
				//收件部门名称
				.addDeptname (DEPT_NAME)
				//【社区】社区代码(默认为002571800)
				.addSsOrgcode (SS_ORG_CODE)
				//接收人员
				.addReceiveName (dsnews_body.getString("ReceiveName"))
				//申请来源
				.addApplyfrom (dsnews_body.getString("Applyfrom"))
				//申请类型(01：正常申报（默认）02预申报 03延期申报 04容缺受理)
				.addApproveType ("01")
				//申报性质(默认：99)
				.addApplyPropertiy ("99")
				//收件日期
				.addReceivetime (DateUtil.getCurrentDateToString (DEFAULT_DATE_TIME_MASK))
				//项目所属行政区域(默认：330522)
				.addAreacode (AREA_CODE)
				//数据状态(0删除 1新增或修改 )
				.addDatastate ("1")
				//所属系统(默认：行政许可系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION);
		
		//调用接口
		// 行政许可<<受理>>接口申报工程
		SpApiCaller.shenbao(prePhaseData, preApasinfoData, null, 
				null);
	}
	
	//消息推送 -- 行政许可<<受理>>受理通知
	public void sendXzxksl (String unid, String projid, DataObject dsnews_body) throws AppException
	{
		//declare
		PrePhaseData prePhaseData;//办理环节基础信息(基础数据，非空)
		// Acceptance record. AcceptTime and both CreateTime values share the shifted time, while
		// the promise fields come from the body as strings.
		PreAcceptData preAcceptData;//行政许可受理信息
		
		//获取当前时间
		Date now = DateUtil.getCurrentDate ();
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		//设置接收时间为2分钟之后
		cl.add(Calendar.MINUTE, 2);
		// The time is moved 2 minutes ahead. For example, a send at 10:00:00 records 10:02:00.
		// Each call takes its own current time, so a replay gets new times, not the stored ones.
		Date after = cl.getTime();    
		
		//受理环节基础信息 -- 受理(公共库，除注释外，默认必填)
		prePhaseData = PrePhaseData.create()
				//办理流水号
				.addUnid (unid)
				//调用接口时唯一编号
				.addProjid (projid)
				//办理阶段名称
				.addPhaseName ("受理阶段")
				//办理阶段
				.addPhaseCode ("02")
				//办理环节名称
				.addHandlestart ("受理")
				//办理环节名称
				.addNodeName ("受理")
				//所属系统
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION);
		
		//行政许可受理信息(公共库，除注释外，默认必填)
		preAcceptData = PreAcceptData.create()
				//调用接口时唯一编号
				.addProjid (projid)
				//受理人姓名
				.addAcceptMan (dsnews_body.getString("AcceptMan"))
				//受理日期
				.addAcceptTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//承诺时限数值
				.addPromisevalue (dsnews_body.getString("Promisevalue"))
				//承诺时限单位
				.addPromisetype (dsnews_body.getString("Promisetype"))
				//承诺办结日期
				.addPromiseEtime (dsnews_body.getString("PromiseEtime"))
				//所属系统(默认：行政许可系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION);
		
		//调用接口
		// 行政许可<<受理>>接口受理工程
		SpApiCaller.shouli(prePhaseData, preAcceptData, null);
	}
	
	//消息推送 -- 行政许可<<受理>>审核通知
	public void sendXzxksh (String unid, String projid, DataObject dsnews_body) throws AppException
	{
		//declare
		PrePhaseData prePhaseData;//办理环节基础信息(基础数据，非空)
		// Review node record. The node name is fixed to 审核 and the action to 提交, and Name and
		// Opinion come from the body.
		PreNodeData preNodeData;//行政许可节点办理信息Impl(基础数据 非基础数据)
		
		//获取当前时间
		Date now = DateUtil.getCurrentDate ();
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		//设置审核时间为3分钟之后
		cl.add(Calendar.MINUTE, 3);
		// Shifted 3 minutes ahead; StartTime and EndTime both get this same value. For example, a
		// send at 10:00:00 records 10:03:00 for both.
		Date after = cl.getTime();
		
		//受理环节基础信息 -- 审核(公共库，除注释外，默认必填)
		prePhaseData = PrePhaseData.create()
				//办理流水号
				.addUnid (unid)
				//调用接口时唯一编号
				.addProjid (projid)
				//办理阶段名称
				.addPhaseName ("审核阶段")
				//办理阶段
				.addPhaseCode ("03")
				//办理环节名称
				.addHandlestart ("审核")
				//办理环节名称
				.addNodeName ("审核")
				//所属系统(默认：监察执法系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION);
		
		//行政许可节点办理信息(基础数据非必填字段中的所有字段)
		preNodeData = PreNodeData.create()
				//办理流水号
				.addUnid (unid)
				//调用接口时唯一编号
				.addProjid (projid)
				//动作
				.addAction ("提交")
				//节点名称
				.addNodeName ("审核")
				//环节责任人姓名
				.addName (dsnews_body.getString("Name"))
				//审核意见
				.addOpinion (dsnews_body.getString("Opinion"))
				//环节办理开始时间
				.addStartTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//环节办理结束时间
				.addEndTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//所属系统(默认：行政许可系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION);
		
		//调用接口
		// 行政许可<<受理>>接口审核工程
		SpApiCaller.banli(prePhaseData, preNodeData, null, 
				null, null);
	}
	
	//消息推送 -- 行政许可<<受理>>办结通知
	public void sendXzxkbj (String unid, String projid, DataObject dsnews_body) throws AppException
	{
		//declare
		PrePhaseData prePhaseData;//办理环节基础信息(基础数据，非空)
		// Completion record with result "办结". ResultCode reuses projid, and TransactUser and
		// TransactDescribe come from the body.
		PreTransactData preTransactData;//办理业务结果及证照(基础数据)
		
		//获取当前时间
		Date now = DateUtil.getCurrentDate ();
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		//设置办结时间为4分钟之后
		cl.add(Calendar.MINUTE, 4);
		// Shifted 4 minutes ahead. For example, 10:00:00 becomes a TransactTime of 10:04:00.
		Date after = cl.getTime();
		
		//受理环节基础信息 -- 办结(公共库，除注释外，默认必填)
		prePhaseData = PrePhaseData.create()
				//办理流水号
				.addUnid (unid)
				//调用接口时唯一编号
				.addProjid (projid)
				//办理阶段名称
				.addPhaseName ("办结阶段")
				//办理阶段
				.addPhaseCode ("04")
				//办理环节代码
				.addHandlestart ("办结")
				//办理环节名称
				.addNodeName ("办结")
				//所属系统(默认：监察执法系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION);
		
		//行政许可节点办理信息 -- 办件办理结果及证照(公共库，除注释外，默认必填)
		preTransactData = PreTransactData.create()
				//调用接口时唯一编号
				.addProjid (projid)
				//办理人姓名
				.addTransactUser (dsnews_body.getString("TransactUser"))
				//办理地点行政区域代码
				.addAreacode (AREA_CODE)
				//办理日期(办结日期)
				.addTransactTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//办理结果(办理、不予办理、补正资料后再受理、被否决、提交行政审批前置系统、提交上级审批前置系统、作废办结)
				.addTransactResult ("办结")
				//办理结果说明
				.addTransactDescribe (dsnews_body.getString("TransactDescribe"))
				//营业执照等相关证照
				.addResultCode (projid)
				//所属系统(默认：行政许可系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION);
		
		// 调用接口
		// 行政许可<<受理>>接口办结工程
		SpApiCaller.banjie (prePhaseData, preTransactData, null, 
				null, null);
	}
	
	//消息推送 -- 行政许可<<受理>>送达结果通知
	public void sendXzxksd (String unid, String projid, DataObject dsnews_body) throws AppException
	{
		//declare
		PrePhaseData prePhaseData;//办理环节基础信息(基础数据，非空)
		// Delivery record. TakeCode reuses projid, and TakeWay is read from the body, with the
		// codes 01, 02 and 03 listed next to it.
		PreTakeData preTakeData;//行政许可送达信息
		
		//获取当前时间
		Date now = DateUtil.getCurrentDate ();
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		//设置送达时间为5分钟之后
		cl.add(Calendar.MINUTE, 5);
		// Shifted 5 minutes ahead, the largest licensing offset, so delivery sorts after
		// completion when sent together.
		Date after = cl.getTime();
		
		//受理环节基础信息 -- 送达(公共库，除注释外，默认必填)
		prePhaseData = PrePhaseData.create()
				//办理流水号
				.addUnid (unid)
				//调用接口时唯一编号
				.addProjid (projid)
				//办理阶段名称
				.addPhaseName ("送达阶段")
				//办理阶段
				.addPhaseCode ("05")
				//办理环节代码
				.addHandlestart ("送达")
				//办理环节名称
				.addNodeName ("送达")
				//所属系统(默认：监察执法系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION);
		
		//行政许可案件执行送达信息(公共库，除注释外，默认必填)
		preTakeData = PreTakeData.create()
				//调用接口时唯一编号
				.addProjid (projid)
				//送达接收人姓名
				.addTakeReceiveName (dsnews_body.getString("TakeReceiveName"))
				//送达时间
				.addTakeTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//送达凭证编号
				.addTakeCode (projid)
				//送达方式(01:邮寄送达	02:专人送达	03:公告送达)
				.addTakeWay (dsnews_body.getString("TakeWay"))
				//送达地点
				.addTakeAddress (dsnews_body.getString("TakeAddress"))
				//所属系统(默认：行政许可系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (DateUtil.FormatDate (after, DEFAULT_DATE_TIME_MASK))
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION);
		
		//调用接口
		// 行政许可<<受理>>接口送达工程
		SpApiCaller.songda(prePhaseData, preTakeData);
	}

	//消息推送 -- 简单处罚<<受理>>投诉书提交通知
	public void sendXzjfsj (String unid, String projid, DataObject newsdo) throws AppException
	{
		//declare
		JfjlSqxxData jfjlSqxxData;//简单处罚-申请信息 
		
		//获取当前时间
		Date now = DateUtil.getCurrentDate ();
		
		//简单处罚-申请信息
		jfjlSqxxData = JfjlSqxxData.create()
				//调用接口时唯一编号
				.addProjid (projid)
				//6位数字随机密码
				.addProjpwd (genProjPwd ())
				//服务编码
				.addServicecode (newsdo.getString("Servicecode"))
				//服务版本
				.addServiceversion (newsdo.getInt("Serviceversion"))
				//服务版本名称
				.addServicename (newsdo.getString("Servicename"))
				//案件名称
				.addProjectname (newsdo.getString("Projectname"))
				//申报人（企业名称/个人姓名）
				.addApplyname (newsdo.getString("Applyname"))
				//申请单位/人联系人
				.addContactman (newsdo.getString("Contactman"))
				//电话
				.addTelphone (newsdo.getString("Telphone"))
				//收件部门代码
				.addDeptid (DEPT_ID)
				//收件部门名称
				.addDeptname (DEPT_NAME)
				//【社区】社区代码(默认为002571800)
				.addSsOrgcode (SS_ORG_CODE)
				//接收人员
				.addReceiveName (newsdo.getString("ReceiveName"))
				//申请来源
				.addApplyfrom (newsdo.getString("Applyfrom"))
				//收件日期
				.addReceivetime (now)
				//项目所属行政区域
				.addAreacode (AREA_CODE)
				//申请事由简述
				.addApplyReason (newsdo.getString("ApplyReason"))
				//数据状态(0删除 1新增或修改 )
				.addDatastate ("1")
				//所属系统(默认：简单处罚系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期
				.addCreateTime (now)
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION_L);
		
		//调用接口
		// 简单处罚<<受理>>接口投诉书提交工程
		JfApiCaller.shenbao (jfjlSqxxData, null, null);
	}
	
	//消息推送 -- 简单处罚<<受理>>受理通知
	public void sendXzjfsl (String unid, String projid, DataObject newsdo) throws AppException
	{
		//declare
		JfjlAcceptData jfjlAcceptData;//简单处罚-受理环节信息 
		
		//获取当前时间
		Date now = DateUtil.getCurrentDate ();
		// The penalty builders take Date values directly, unlike the licensing builders, which
		// take strings formatted with DEFAULT_DATE_TIME_MASK. PromiseEtime is read with getDate.
		// As with licensing, submission in sendXzjfsj uses the current time and the later steps
		// add 2, 3, 4 and 5 minutes.
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		//设置接收时间为2分钟之后
		cl.add(Calendar.MINUTE, 2);
		Date after = cl.getTime();    
		
		//简单处罚-受理环节信息
		jfjlAcceptData = JfjlAcceptData.create()
				//调用接口时唯一编号
				.addProjid (projid)
				//受理人姓名
				.addAcceptMan (newsdo.getString("AcceptMan"))
				//受理日期
				.addAcceptTime (after)
				//承诺时限数值
				.addPromisevalue (newsdo.getString("Promisevalue"))
				//承诺时限单位
				.addPromisetype (newsdo.getString("Promisetype"))
				//承诺办结日期
				.addPromiseEtime (newsdo.getDate ("PromiseEtime"))
				//所属系统(默认：简单处罚系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期
				.addCreateTime (after)
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION_L);
		
		//调用接口
		// 简单处罚<<受理>>接口受理工程
		JfApiCaller.shouli (jfjlAcceptData, null);
	}
	
	//消息推送 -- 简单处罚<<受理>>审核通知
	public void sendXzjfsh (String unid, String projid, DataObject newsdo) throws AppException
	{
		//declare
		JfjlNodeData jfjlNodeData;//简单处罚-节点办理信息 
		
		//获取当前时间
		Date now = DateUtil.getCurrentDate ();
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		//设置审核时间为3分钟之后
		cl.add(Calendar.MINUTE, 3);
		// Shifted 3 minutes ahead; StartTime, EndTime and CreateTime all get this one value.
		Date after = cl.getTime();
		
		//简单处罚-节点办理信息
		jfjlNodeData = JfjlNodeData.create()
				//办理流水号
				.addUnid (unid)
				//调用接口时唯一编号
				.addProjid (projid)
				//动作
				.addAction ("提交")
				//节点名称
				.addNodeName ("审核")
				//环节责任人姓名
				.addName (newsdo.getString("Name"))
				//审核意见
				.addOpinion (newsdo.getString("Opinion"))
				//环节办理开始时间
				.addStartTime (after)
				//环节办理结束时间
				.addEndTime (after)
				//所属系统(默认：简单处罚系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期
				.addCreateTime (after)
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION_L);
		
		//调用接口
		// 简单处罚<<受理>>接口审核工程
		JfApiCaller.banli (jfjlNodeData, null, null);
	}
	
	//消息推送 -- 简单处罚<<受理>>办结通知
	public void sendXzjfbj (String unid, String projid, DataObject newsdo) throws AppException
	{
		//declare
		JfjlJdxxData jfjlJdxxData;//简单处罚-办理业务结果及证照
		
		//获取当前时间
		Date now = DateUtil.getCurrentDate ();
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		//设置办结时间为4分钟之后
		cl.add(Calendar.MINUTE, 4);
		// Shifted 4 minutes ahead. Bjjg is fixed to "1" (审核通过), and Jfxs comes from the body,
		// unlike the abort, which fixes it to "1".
		Date after = cl.getTime();
		
		//简单处罚-办理业务结果及证照
		jfjlJdxxData = JfjlJdxxData.create()
				//调用接口时唯一编号
				.addProjid (projid)
				//部门名称
				.addBmmc ("示例单位")
				//处理人姓名
				.addClrxm (newsdo.getString("Clrxm"))
				//决定意见
				.addJdyj (newsdo.getString("Jdyj"))
				//办理时间(办结时间)
				.addBjsj (after)
				//办理结果 0:审核不通过; 1:审核通过; 2:作废办结
				.addBjjg ("1")
				//简单处罚/行政检查性质 1简单;2行政检查
				.addJfxs (newsdo.getString("Jfxs"))
				//申请内容摘要
				.addSqnrms (newsdo.getString("Sqnrms"))
				//数据状态
				.addDatastate ("1")
				//所属系统(默认：简单处罚系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (after)
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION_L);
		
		//调用接口
		// 简单处罚<<受理>>接口办结工程
		JfApiCaller.banjie (jfjlJdxxData, null, null);
	}
	
	//消息推送 -- 简单处罚<<受理>>执行通知
	public void sendXzjfzx (String unid, String projid, DataObject newsdo) throws AppException
	{
		//declare
		JfjlZxqkData jfjlZxqkData;//简单处罚-执行情况
		
		//获取当前时间
		Date now = DateUtil.getCurrentDate ();
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		//设置执行时间为5分钟之后
		cl.add(Calendar.MINUTE, 5);
		// Shifted 5 minutes ahead. The execution result is fixed to "0" (成功 in the listed codes),
		// and the punishing unit is DEPT_NAME.
		Date after = cl.getTime();
		
		//简单处罚-执行情况
		jfjlZxqkData = JfjlZxqkData.create()
				//调用接口时唯一编号
				.addProjid (projid)
				//简单处罚/行政检查性质 1简单;2行政检查
				.addJfxs ("1")
				//执行结果 0:成功;1:失败
				.addZxjgdm ("0")
				//执行处罚人
				.addZxcfry (newsdo.getString("Zxcfry"))
				//执行时间
				.addZxsj (after)
				//被处罚人
				.addBlryxm (newsdo.getString("Blryxm"))
				//处罚单位
				.addBlbmmc (DEPT_NAME)
				//数据状态
				.addDatastate ("1")
				//所属系统(默认：简单处罚系统)
				.addBelongsystem (BELONG_SYSTEM)
				//记录创建日期(请在调用接口时所记录的时间)
				.addCreateTime (after)
				//同步标识(I:插入 U:更新 D:删除)
				.addSyncStatus (SYNC_STATUS)
				//业务数据版本号(1)
				.addDataversion (DATA_VERSION_L);
		
		//调用接口
		// 简单处罚<<受理>>接口执行工程
		JfApiCaller.zhixingqingkuang (jfjlZxqkData, null, null);
	}
}
