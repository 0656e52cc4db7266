/*
 * Runs the configured watchdog check for one workflow task and, depending on the pathkey the check
 * returns, either leaves the task waiting or submits it along that path. executeWatchdog reads the
 * task row from ti_addition and loads the watchdog class, method, appid and allowed pathkeys
 * through TDBean for the task's tpid. It then calls invokeTPWatchdogClass, which either invokes a
 * local class by reflection or calls a remote service. All database work shares one transaction
 * from TransactionManager; on an exception, logException records a failure flag and stack trace
 * after rollback, and the exception is rethrown.
 */
package com.solvovex.apps.process.component.tpwatchdog;

import com.solvovex.apps.process.bean.MSGBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * tp watchdog的操作逻辑。
 * 具体来说包括：
 * （1）从流转配置表中读取要执行的watchdog class、method、appid以及pathkey信息。
 * （2）调用watchdog class、method方法。
 * （3）解析watchdog method的结果。
 * （4）调用流程提交方法，转到下一环节。
 */
public class TPWatchdogExecutor {
	/**
	 * Result code for when no ti_addition row exists for the tid; that case is reported as the
	 * task having already been handled.
	 */
	public static String TPWATCHDOG_CODE_RWBCL = "1";
	/**
	 * Result code for when the watchdog returned an empty pathkey, so the task stays where it is.
	 */
	public static String TPWATCHDOG_CODE_DDZXJG = "2";
	/**
	 * Result code for when the task was submitted to the path the watchdog chose.
	 */
	public static String TPWATCHDOG_CODE_ZXCG = "3";
	
	/**
	 * Returns one of the three codes above, or throws after logging; every exit commits or rolls
	 * back the transaction begun here.
	 */
	public MSGBean executeWatchdog(String tid) throws Exception{		
		String piid = null, tpwatchdog_class = null, tpwatchdog_method = null;
		DataObject resultDo = null;
		Transaction tm = TransactionManager.getTransaction();
		// The value from begin decides the commit style: 1 means commitWithoutStart, anything else
		// means commit, and every exit path repeats this choice.
		int tmflag = tm.begin();
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
		
		try{
			//（1）参数检测。
			if(tid == null || "".equals(tid)){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错：入参tid为空。");
			}
			
			//检查任务是否存在。
			sqlBF.setLength(0);
			sqlBF.append("select t.tid, t.eid, t.piid, t.tpid   ");
			sqlBF.append("from bpzone.ti_addition t  ");
			sqlBF.append("where t.tid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			DataStore tmpds = sql.executeQuery();
			// A missing task is not an error: the transaction is committed as is and code 1 is
			// returned.
			if(tmpds == null || tmpds.rowCount() == 0){
				MSGBean mbean = new MSGBean();
				mbean.setCode(TPWATCHDOG_CODE_RWBCL);
				mbean.setMsg_text("任务号为["+tid+"]的任务已经被处理。");
				if(tmflag == 1){
					tm.commitWithoutStart();
				}
				else{
					tm.commit();
				}
				return mbean;
			}
			
			String tpid = tmpds.getString(0, "tpid");
			
			//检查TPWatchdog的配置信息正确性。
			TDBean tdBean = TDBean.createTDBean(tpid);
			tpwatchdog_class = tdBean.getTpWatchdogClass();
			tpwatchdog_method = tdBean.getTpWatchdogMethod();
			String tpwatchdog_appid = tdBean.getTpWatchdogAppid();
			List<String> tpwatchdog_pathkey_list = tdBean.getTpWatchdogPathkey();
			if(tpwatchdog_class == null || "".equals(tpwatchdog_class)){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错：任务["+tpid+"]上配置的TPWatchdogClass为空。");
			}
			if(tpwatchdog_method == null || "".equals(tpwatchdog_method)){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错：任务["+tpid+"]上配置的TPWatchdogMethod为空。");
			}
			if(tpwatchdog_appid == null || "".equals(tpwatchdog_appid)){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错：任务["+tpid+"]上配置的TPWatchdogAppid为空。");
			}
			// An empty pathkey list is rejected up front, since no returned pathkey could then
			// pass the membership check further down.
			if(tpwatchdog_pathkey_list == null || tpwatchdog_pathkey_list.size()==0){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错：任务["+tpid+"]上配置的TPWatchdogPathkey为空。");
			}
			
			piid = tmpds.getString(0, "piid");

			//（2）根据流程配置信息，调用接口类。
			resultDo = invokeTPWatchdogClass(tid, tmpds.getString(0, "eid"), piid, tpwatchdog_class, tpwatchdog_method, tpwatchdog_appid);
			
			//（3）检测resultDo结果正确性。
			if(resultDo == null){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错：调用方法["+tpwatchdog_class+"."+tpwatchdog_method+"]的返回值为空。");
			}
			// A result without the key is an error, but a key that is present and maps to null or
			// "" is the waiting case handled next.
			if(!resultDo.containsKey("pathkey")){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错：调用方法["+tpwatchdog_class+"."+tpwatchdog_method+"]的返回值不合法，返回值中没有关键字pathkey。");
			}
			
			//（4）对执行结果进行分析。
			//pathkey为空，该任务子系统尚未执行完成，暂不提交任务。
			String pathkey = resultDo.getString("pathkey");
			// Waiting case: the earlier updates are rolled back, then any old error log row for
			// the tid is deleted and workflag '1' is set with the current database time before
			// committing and returning code 2.
			if(pathkey == null || "".equals(pathkey)){
				tm.rollback(); //之前更新的内容回滚
				sqlBF.setLength(0);
				sqlBF.append("delete from bpzone.ti_tpwatchdog_error_log t where t.tid=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, tid);
				sql.executeUpdate();
				
				sqlBF.setLength(0);
				sqlBF.append("update bpzone.ti_addition    ");
				sqlBF.append("set tpwatchdog_workflag='1', tpwatchdog_worktime=? ");
				sqlBF.append("where tid=? ");
				sql.setSql(sqlBF.toString());
				sql.setDateTime(1, DateUtil.getDBTime());
				sql.setString(2, tid);
				sql.executeUpdate();
				
				if(tmflag == 1){
					tm.commitWithoutStart();
				}
				else{
					tm.commit();
				}
				
				MSGBean mbean = new MSGBean();
				mbean.setCode(TPWATCHDOG_CODE_DDZXJG);
				mbean.setMsg_text("任务号为["+tid+"]的任务等待执行结果。");
				mbean.setMsg_detail("任务号为["+tid+"]的任务调用方法["+tpwatchdog_class+"."+tpwatchdog_method+"]的返回值为："+resultDo.toJSON()+"，返回结果中pathkey为空，需要继续等待执行结果。");
				return mbean;
			}
			//pathkey异常，抛出异常。
			if(!tpwatchdog_pathkey_list.contains(pathkey)){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错：调用方法["+tpwatchdog_class+"."+tpwatchdog_method+"]的返回值中的pathkey未在BPFactory中定义，返回值为："+resultDo.toJSON()+"，BPFactory中定义的值为："+tpwatchdog_pathkey_list.toString()+"。");
			}
																				
			//（5）提交任务。
			wfAPI.forceClaimTask(tid, "anonymous");
			SubmitUTBPO sbpo = new SubmitUTBPO();
			DataObject sumitUTPara = new DataObject();
			sumitUTPara.put("tid", tid);
			sumitUTPara.put("pathkey", pathkey);
			CurrentUser cuser = new CurrentUser();
			cuser.setUserid("Anonymous");
			cuser.setUsername("TPWathdog执行");
			sbpo.doMethod(GlobalNames.DEFAULT_BIZ, "submitUTWhenTPWathdogDone", sumitUTPara, cuser);
			
			if(tmflag == 1){
				tm.commitWithoutStart();
			}
			else{
				tm.commit();
			}
		}
		catch(Exception e){
			tm.rollback();
			logException(tid, e);
			if(tmflag == 1){
				tm.commitWithoutStart();
			}
			else{
				tm.commit();
			}
			throw e;
		}
		
		// Reached only on the submit path, after the commit; the early returns skip it, and an
		// exception here is not logged to the error table.
		ProcessUtil.doAT(piid);
		
		//（6）返回MSGBean数据。
		MSGBean mbean = new MSGBean();
		// resultDo is non-null here because a null result was rejected inside the try.
		mbean.setCode(TPWATCHDOG_CODE_ZXCG);
		mbean.setMsg_text("任务号为["+tid+"]的任务执行完成。");
		mbean.setMsg_detail("任务号为["+tid+"]的任务调用方法["+tpwatchdog_class+"."+tpwatchdog_method+"]的返回值为："+resultDo.toJSON()+"，当前任务被提交，流程流转。");
		return mbean;
	}
	
	/**
	 * 执行配置的接口方法。
	 * 先判断是本地服务还是远程服务，然后再调用。
	 * @param tid
	 * @param eid
	 * @param piid
	 * @param tpwatchdog_class
	 * @param tpwatchdog_method
	 * @param tpwatchdog_appid
	 * @return	接口方法的返回值。
	 */
	private DataObject invokeTPWatchdogClass(String tid, String eid, String piid, String tpwatchdog_class, String tpwatchdog_method, String tpwatchdog_appid) throws AppException, BusinessException{
		// The watchdog receives only tid, eid and piid; the remote branch adds the class and
		// method names as well.
		DataObject watchdogPara = new DataObject();
		watchdogPara.put("tid", tid);
		watchdogPara.put("eid", eid);
		watchdogPara.put("piid", piid);
		DataObject result = null;
		
		// Local call: the method must be declared on the class itself (getDeclaredMethod ignores
		// inherited ones) and take one DataObject, a new instance is made with the no-arg
		// constructor on each call, and a non-DataObject return fails the cast with an exception
		// not caught here.
		if(tpwatchdog_appid.equals(BusinessNames.APPID) || tpwatchdog_appid.equals("SEFSupportApp")){ //本地服务
			try{
				Class wsoClass = Class.forName(tpwatchdog_class);
				Method method = wsoClass.getDeclaredMethod(tpwatchdog_method,
						new Class[] { DataObject.class });
				result = (DataObject)method.invoke(wsoClass.newInstance(), new Object[] { watchdogPara });
			}
			catch(SecurityException e){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错："+e);
			}
			catch(IllegalArgumentException e){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错："+e);
			}
			catch(ClassNotFoundException e){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错："+e);
			}
			catch(NoSuchMethodException e){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错："+e);
			}
			catch(IllegalAccessException e){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错："+e);
			}
			catch(InvocationTargetException e){
                // The reflective wrapper is removed so BusinessException and AppException thrown
                // by the watchdog reach the caller unchanged; any other cause is wrapped in
                // AppException.
                Throwable t = e.getCause();
                if (t instanceof BusinessException) {
                  throw (BusinessException) t;
                } else if (t instanceof AppException) {
                  throw (AppException) t;
                } else
                  throw new AppException(t);
			}
			catch(InstantiationException e){
				throw new AppException("调用TPWatchdogExecutor.executeWatchdog出错："+e);
			}
		}
		else{ //远程服务
			watchdogPara.put("wsoFullName", tpwatchdog_class);
			watchdogPara.put("wsoMethodName", tpwatchdog_method);
			// The service name is the appid plus "_AFSService", so appid "X" calls operation
			// doWatchdog on "X_AFSService".
			String serviceName = tpwatchdog_appid + "_" + "AFSService";
			result = LocalServiceClient.invokeService(serviceName, "doWatchdog", watchdogPara);
		}
		
		return result;
	}
	
	/**
	 * Marks the task with workflag '2' and the current time, then writes the error text into
	 * ti_tpwatchdog_error_log as an update-then-insert, keeping at most the latest error per tid.
	 */
	private void logException(String tid, Exception e) throws AppException{
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		
		//记录异常信息。
		String errText = "";
		if(e == null){
			errText = "在PWatchdogExecutor.executeWatchdog中记录异常信息时出错：传入的异常信息为空";
		}
		else{
			StringWriter sw = new StringWriter();   
			PrintWriter pw = new PrintWriter(sw);
			// The cause's trace is preferred, so an AppException wrapping a watchdog failure
			// records the underlying error rather than the wrapper.
			Throwable e1 = e.getCause();
			if(e1 == null){
				e.printStackTrace(pw);
			}
			else{
				e1.printStackTrace(pw);
			}
			errText = sw.toString();
		}
		
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.ti_addition t   ");
		sqlBF.append("set tpwatchdog_workflag='2', tpwatchdog_worktime=? ");
		sqlBF.append("where tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setDateTime(1, DateUtil.getDBTime());
		sql.setString(2, tid);
		sql.executeUpdate();
		
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.ti_tpwatchdog_error_log   ");
		sqlBF.append("set tpwathcdog_error_txt=?, tpwathcdog_error_time=?  ");
		sqlBF.append("where tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setClob(1, errText);
		sql.setDateTime(2, DateUtil.getDBTime());
		sql.setString(3, tid);
		int count = sql.executeUpdate();
		// Zero updated rows means no log row exists yet for this tid, so one is inserted with the
		// same text and time.
		if(count == 0){
			sqlBF.setLength(0);
			sqlBF.append("insert into bpzone.ti_tpwatchdog_error_log (tid, tpwathcdog_error_txt, tpwathcdog_error_time)  ");
			sqlBF.append("                                    values (? ,  ?,         ?) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			sql.setClob(2, errText);
			sql.setDateTime(3, DateUtil.getDBTime());
			sql.executeUpdate();
		}
	}
}
