/*
 * Advances a process instance that is parked on a wait task (an Activiti execution) by asking a
 * configured class method which outgoing path to take. executeReceivetask looks up the execution,
 * its task-point configuration and the allowed path keys in the database. It then calls
 * invokeReceivetaskClass, which either invokes the method locally by reflection or calls the
 * owning application's service. If the returned pathkey is empty, the task keeps waiting; if it is
 * valid, validBoundaryVar copies stored boundary variables onto the execution and the execution is
 * signalled. Any failure is recorded by logException in its own commit before being rethrown.
 */
package com.solvovex.apps.process.component.receivetask;

import com.solvovex.apps.process.bean.MSGBean;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RuntimeService;

/**
 * @描述:执行流程分支上的等待任务。
 */

public class ReceiveTaskExecutor
{	
	//代码：1表示消息已经处理。
	public static String RECEIVETASK_CODE_RWBCL = "1";  
	
	//代码：2表示等待任务等待执行结果。
	public static String RECEIVETASK_CODE_DDZXJG = "2";
	
	//代码：3表示等待任务执行成功。
	public static String RECEIVETASK_CODE_ZXCG = "3";
		
	
	/**
	 * Each executor instance creates its own engine; this field must stay declared before
	 * runService, because field initializers run in textual order and runService reads it.
	 */
	private  ProcessEngine processEngine = ProcessEngineAPI.createProcessEngine();
	
	/**
	 * 描述：创建一个runService。
	 */
	private  RuntimeService runService = processEngine.getRuntimeService();
	
	/**
	 * 描述：执行流程分支上的等待任务。
	 * @param eid
	 * @return
	 */
	public  MSGBean executeReceivetask(String eid) throws Exception
    {
		
		/**
		 * 描述：piid:流程实例id。
		 */
		String piid = null;
		/**
		 * 描述：等待任务调用的类名。
		 */
		String receivetask_class = null;		
		/**
		 * 描述：等待任务调用的类的方法名。
		 */
		String receivetask_method = null;
		
		//调用触发流程的方法返回的结果
		DataObject resultDo = null;
		
		// Every exit from the try block ends the transaction with commitWithoutStart when begin()
		// returned 1 and with commit() otherwise, so any new return path must repeat that choice.
		Transaction tm = TransactionManager.getTransaction();
		int tmflag = tm.begin();
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		try
        {
			// The check sits inside the try so that even this failure passes through the catch
			// block, which records it and rethrows it.
			if (eid == null || "".equals(eid))
			{
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：入参eid为空。");
			}
			
			//获取该任务分支eid对应的actId、流程实例id
			sqlBF.setLength(0);
			sqlBF.append(" select a.act_id_ , a.proc_inst_id_ piid  ");
			sqlBF.append(" from " +ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a ");
			sqlBF.append(" where a.id_=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			DataStore tmpds = sql.executeQuery();
			// An empty result means no execution with this id exists, so there is nothing to
			// signal.
			if (tmpds == null || tmpds.rowCount() ==0)
			{
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：不存在eid为["+eid+"]的信息。");
			}
			// act_id_ from this row is read further down, before tmpds is reassigned to the
			// task-point query, so that read has to stay ahead of the reassignment.
			piid = tmpds.getString(0, "piid");
			
			//获取任务点上的等待任务配置信息
			sqlBF.setLength(0);
			sqlBF.append(" select b.pdaid,b.tpid,b.tdid, b.watchdog_method   ");
			sqlBF.append(" from  bpzone.task_point b ");
			sqlBF.append(" where b.task_def_key_=? ");
			sqlBF.append("      and b.task_type='1' ");
			sql.setSql(sqlBF.toString());			
			sql.setString(1, tmpds.getString(0, "act_id_"));
			tmpds= sql.executeQuery();
			// No task point of type '1' for this activity is treated as already handled: the code
			// commits and returns the "1" code without invoking anything.
			if (tmpds == null ||tmpds.rowCount() == 0)
			{
				if(tmflag == 1)
				{
					tm.commitWithoutStart();
				}
				else
				{
					tm.commit();
				}
				MSGBean mbean = new MSGBean();
				mbean.setCode(RECEIVETASK_CODE_RWBCL);
				mbean.setMsg_text("流程分支["+eid+"]上的ReceiveTask已经被处理。");
				return mbean;
			}
			   
			//获取流程定义上配置的类名和appid
			String tpid = tmpds.getString(0, "tpid");
			sqlBF.setLength(0);
			sqlBF.append("select h.wso_fullname, h.wso_appid   ");
			sqlBF.append("from bpzone.task_point a, ");
			sqlBF.append("     bpzone.process_define_in_activiti h ");
			sqlBF.append("where a.pdaid=h.pdaid  ");
			sqlBF.append("      and a.tpid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tpid);
			DataStore wsods = sql.executeQuery();
			if (wsods == null || wsods.rowCount() == 0)
			{
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：不存在tpid["+tpid+"]。");
			}	
				    	    		   	    		 
			//获取任务点上配置的WSO_FULLNAME、watchdog_method字段信息
			receivetask_class = wsods.getString(0, "wso_fullname");
			if (receivetask_class == null || "".equals(receivetask_class))
			{
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：任务["+tpid+"]上配置的wso_fullname为空。");
			}
			// The method name comes from the task_point row (tmpds), while the class name and app
			// id come from the process-definition join (wsods).
			receivetask_method = tmpds.getString(0, "watchdog_method");
			if (receivetask_method == null || "".equals(receivetask_method))
			{
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：任务["+tpid+"]上配置的watchdog_method为空。");
			}
			String receivetask_appid = wsods.getString(0, "wso_appid");			
			if (receivetask_appid == null || "".equals(receivetask_appid))
			{
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：任务["+tpid+"]上配置的wso_appid为空。");
			}
			
			//获取该任务上所有的pathkey
			
			sqlBF.setLength(0);
			sqlBF.append("select t.tpid, t.path_value   ");
			sqlBF.append("from bpzone.pathkey t  ");
			sqlBF.append("where t.tpid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tpid);
			DataStore pathkeyds = sql.executeQuery();
			// At least one configured path key is required; without one, no returned pathkey could
			// ever be accepted.
			if (pathkeyds == null || pathkeyds.rowCount() == 0)
			{
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：任务["+tpid+"]上配置的pathkey为空。");
			}
			
			// Holds the allowed path values, checked later with contains; duplicate rows do no
			// harm.
			List<String> pathkeyList = new ArrayList<String>();
			for(int m = 0; m < pathkeyds.rowCount(); m ++)
			{
				pathkeyList.add(pathkeyds.getString(m, "path_value"));
			}
			
			//调用等待任务类的方法
			resultDo =invokeReceivetaskClass(eid, piid, receivetask_class, receivetask_method ,receivetask_appid);
			if (resultDo == null)
			{
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：调用方法["+receivetask_class+"."+receivetask_method+"]的返回值为空。");
			}
			
			//检查返回值
			if (!resultDo.containsKey("pathkey"))
			{
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：调用方法["+receivetask_class+"."+receivetask_method+"]的返回值不合法，返回值中没有关键字pathkey。");
			}			
			String pathkey = resultDo.getString("pathkey");
			// An empty or null pathkey means the result is not ready yet. The transaction is
			// rolled back first, then the error-log row for this eid is deleted and
			// receivetask_workflag is set to '1'. These bookkeeping writes are committed and the
			// method returns code "2" without signalling.
			if (pathkey == null || "".equals(pathkey))
			{				
				//清理表中数据
				tm.rollback();
				sqlBF.setLength(0);
				sqlBF.append("delete from bpzone.ei_receivetask_error_log t where t.eid=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, eid);
				sql.executeUpdate();
				sqlBF.setLength(0);
				sqlBF.append("update bpzone.ei_addition    ");
				sqlBF.append("set receivetask_workflag='1', receivetask_worktime=? ");
				sqlBF.append("where eid=? ");
				sql.setSql(sqlBF.toString());
				sql.setDateTime(1, DateUtil.getDBTime());
				sql.setString(2, eid);
				sql.executeUpdate();
				
				if(tmflag == 1)
				{
					tm.commitWithoutStart();
				}
				else
				{
					tm.commit();
				}
				MSGBean mbean = new MSGBean();
				mbean.setCode(RECEIVETASK_CODE_DDZXJG);
				mbean.setMsg_text("任务分支["+eid+"]上的等待任务等待执行结果。");
				mbean.setMsg_detail("任务分支["+eid+"]上的等待任务调用方法["+receivetask_class+"."+receivetask_method+"]的返回值为："+resultDo.toJSON()+"，返回结果中pathkey为空，需要继续等待执行结果。");
				return mbean;
			}
			// A non-empty pathkey must match one of the configured path_value rows; for example,
			// with values [A, B], a returned "C" throws, while "B" continues to signal.
			if (!pathkeyList.contains(pathkey))
			{
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：调用方法["+receivetask_class+"."+receivetask_method+"]的返回值中的pathkey未在BPFactory中定义，返回值为："+resultDo.toJSON()+"，BPFactory中定义的值为："+pathkeyList.toString()+"。");
			}
		  
			//设置边界事件中的变量值
			validBoundaryVar(eid);
		  		  
			//触发流程，流程开始流转方法：调用单向触发流程触发（提交任务）
			runService.setVariable(piid, "pathkey", pathkey);
			// The pathkey variable is set on the process instance scope (piid) just before
			// signalling eid, so conditions on the outgoing flows can read it.
			runService.signal(eid);
		  
			if(tmflag == 1)
			{
				tm.commitWithoutStart();
			}
			else
			{
				tm.commit();
			}
		}
		catch(Exception e)
        {				
			// Uncommitted work is discarded first. The error is then written by logException and
			// committed on its own, so the failure record survives even though the original
			// exception is rethrown.
			tm.rollback();
			logException(eid, e);
			if(tmflag == 1)
			{
				tm.commitWithoutStart();
			}
			else
			{
				tm.commit();
			}
			// The original exception is rethrown unchanged, so callers see the real cause and not
			// a wrapper.
			throw e;	
		}
		// This runs only after a successful commit on the signal path; the early returns for codes
		// "1" and "2" and the failure path never reach it, and an exception thrown here is not
		// recorded by logException.
		ProcessUtil.doAT(piid);
		//返回信息
		MSGBean mbean = new MSGBean();
		mbean.setCode(RECEIVETASK_CODE_ZXCG);
		mbean.setMsg_text("任务分支["+eid+"]的等待任务执行完成。");
		mbean.setMsg_detail("任务分支["+eid+"]的等待任务调用方法["+receivetask_class+"."+receivetask_method+"]的返回值为："+resultDo.toJSON()+"，当前任务被提交，流程流转。");
		return mbean;			      
    }
	
	
	/**
	 * 调用等待任务类的执行方法
	 * @param eid
	 * @param piid
	 * @param receivetask_class
	 * @param receivetask_method
	 * @param receivetask_appid
	 * @return
	 * @throws AppException 
	 * @throws BusinessException 
	 */
	private DataObject invokeReceivetaskClass( String eid,String piid,String receivetask_class, 
			String receivetask_method,String receivetask_appid) throws AppException, BusinessException
	{	
		DataObject watchdogPara = new DataObject();
		watchdogPara.put("eid", eid);
		watchdogPara.put("piid", piid);
		DataObject result =  null;
		// The local reflective call applies only when the app id equals BusinessNames.APPID or
		// "SEFSupportApp"; any other id is routed to that application's service.
		if (receivetask_appid.equals(BusinessNames.APPID) || receivetask_appid.equals("SEFSupportApp"))
		{
			//本应用内通过反射调用
			try{
				Class<?> wsoClass = Class.forName(receivetask_class);
				// getDeclaredMethod finds only methods declared on that class itself, not
				// inherited ones, and the method must take exactly one DataObject parameter.
				Method method = wsoClass.getDeclaredMethod(receivetask_method, DataObject.class);			
				// newInstance needs an accessible no-argument constructor; a fresh instance is
				// created for every call.
				result =  (DataObject)method.invoke(wsoClass.newInstance(), watchdogPara);			
			}
			catch (SecurityException e) {
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
			} catch (IllegalArgumentException e) {
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
			} catch (ClassNotFoundException e) {
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
			} catch (NoSuchMethodException e) {
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
			} catch (IllegalAccessException e) {
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
			} catch (InvocationTargetException e) {
				// Exceptions thrown by the invoked method arrive wrapped. A BusinessException or
				// AppException cause is rethrown as-is, and any other cause is wrapped in an
				// AppException.
				Throwable t = e.getCause();
				if (t instanceof BusinessException)
					throw (BusinessException)t;
				if (t instanceof AppException)
					throw (AppException)t;
				throw new AppException(t);
			} catch (InstantiationException e) {
				throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
			}
		}
		else
		{
			// The remote service gets the class and method names inside the parameter object and
			// always receives the operation name "doWatchdog".
			watchdogPara.put("wsoFullName", receivetask_class);
			watchdogPara.put("wsoMethodName", receivetask_method);
			// The service name is the app id plus a suffix; for example, app id "X" gives
			// "X_AFSService".
			String serviceName = receivetask_appid+"_AFSService";
			result = LocalServiceClient.invokeService(serviceName, "doWatchdog", watchdogPara);
		}
		return result;
	}
	
	
	
	/**
	 * 记录异常信息
	 * @param eid
	 * @param e
	 * @throws AppException 
	 */
	private  void logException(String eid,Exception e) throws AppException
	{
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		
		String errText = "";
		if(e == null)
		{
			errText ="在ReceiveTaskExecutor.executeReceivetask中记录异常信息时出错：传入的异常信息为空";
		}
		else
		{
			//取得异常信息
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// When there is a cause, only the cause's stack trace is stored, since reflective and
			// wrapped failures carry the useful trace there.
			Throwable e1 = e.getCause();
			if(e1 == null)
			{
			    e.printStackTrace(pw);
			}
			else
			{
				e1.printStackTrace(pw);
			}
			errText = sw.toString();
		}
		
		//更新等待任务的处理状态
		sqlBF.setLength(0);
		// receivetask_workflag '2' marks a failed attempt, while '1' is set on the empty-pathkey
		// path.
		sqlBF.append("update bpzone.ei_addition    ");
		sqlBF.append("set receivetask_workflag='2', receivetask_worktime=? ");
		sqlBF.append("where eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setDateTime(1, DateUtil.getDBTime());
		sql.setString(2, eid);
		sql.executeUpdate();
		
		//更新日志表
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.ei_receivetask_error_log    ");
		sqlBF.append("set receivetask_error_txt=?, receivetask_error_time=?  ");
		sqlBF.append("where eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setClob(1, errText);
		sql.setDateTime(2, DateUtil.getDBTime());
		sql.setString(3, eid);
		// Update first and insert only when no row matched, so each eid keeps at most one error
		// row from this code, holding the latest trace.
		int count = sql.executeUpdate();
		
		if(count == 0)
		{
			//插入日志表
			sqlBF.setLength(0);
			sqlBF.append("insert into bpzone.ei_receivetask_error_log (eid, receivetask_error_txt, receivetask_error_time)  ");
			sqlBF.append("                                    values  (? ,  ?,          ?) ");
			
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			sql.setClob(2, errText);
			sql.setDateTime(3, DateUtil.getDBTime());
			sql.executeUpdate();
		}
	}
	
	/**
	 * 根据边界事件变量的数据类型和值，配置成activiti中的变量和值
	 */
	private void validBoundaryVar(String eid) throws AppException
	{
		
		Sql sql = new Sql();
		//根据边界事件eid，获取边界事件存储变量值的表中变量信息
		StringBuffer sb = new StringBuffer();
		sb.append(" select t.varname, t.vartype, t.varvalue_text, t.varvalue_clob  ");
		sb.append(" from bpzone.process_boundary_vars t  ");
		sb.append(" where t.eid=? ");
		sql.setSql(sb.toString());
		sql.setString(1, eid);
		DataStore vdsBV= sql.executeQuery();
		// No stored variables for this execution is normal and leaves the execution unchanged.
		if (vdsBV == null || vdsBV.rowCount() ==0)
		{
			//当前边界事件没有变量
			return;
		}
		
		//配置activiti中的变量和值
        for(int m = 0; m < vdsBV.rowCount(); m ++)
        {					        	
        	String varName = vdsBV.getString(m, "varname");
        	String varType = vdsBV.getString(m, "vartype");					        	
        	
        	Object varValue;		        	
        	// For "string", varvalue_text is used, and the clob column is read only when the text
        	// is null or empty, which allows long values.
        	if("string".equals(varType))
        	{
        		String nvarValue = vdsBV.getString(m, "varvalue_text");
        		if (nvarValue == null || "".equals(nvarValue))
        		{
        			nvarValue = vdsBV.getClobAsString(m, "varvalue_clob");
        		}
        		varValue = nvarValue;
        	}
        	else if("int".equals(varType))
        	{
        		String nvarValue = vdsBV.getString(m, "varvalue_text");
        		// The numeric types parse varvalue_text; for example, type "int" with text "42"
        		// becomes Integer 42. A null or non-numeric text throws NumberFormatException,
        		// which the caller's catch records.
        		varValue = Integer.parseInt(nvarValue);
        	}
        	else if("long".equals(varType))
        	{
        		String nvarValue = vdsBV.getString(m, "varvalue_text");
        		varValue = Long.parseLong(nvarValue);
        	}
        	else if("float".equals(varType))
        	{
        		String nvarValue = vdsBV.getString(m, "varvalue_text");
        		varValue = Float.parseFloat(nvarValue);
        	}
        	else if("double".equals(varType))
        	{
        		String nvarValue = vdsBV.getString(m, "varvalue_text");
        		varValue = Double.parseDouble(nvarValue);
        	}
        	else if("boolean".equals(varType))
        	{
        		String nvarValue = vdsBV.getString(m, "varvalue_text");
        		// Boolean.parseBoolean gives true only for "true" ignoring case; any other text,
        		// including null, gives false.
        		varValue = Boolean.parseBoolean(nvarValue);
        	}
        	else if("datastore".equals(varType))
        	{
        		String nvarValue = vdsBV.getClobAsString(m, "varvalue_clob");
        		// A datastore value is stored as XML in the clob; it is parsed into a DataObject
        		// and its "vards" entry is taken.
        		DataStore varVds = XMLUtil.xmlStringToDataObject(nvarValue).getDataStore("vards");
        		varValue = varVds;
        	}
        	else if("dataobject".equals(varType))
        	{
        		String nvarValue = vdsBV.getClobAsString(m, "varvalue_clob");
        		DataObject varVdo =  XMLUtil.xmlStringToDataObject(nvarValue);
        		varValue = varVdo;
        	}
        	else
        	{
        		// An unknown type aborts the whole signal, because the exception reaches
        		// executeReceivetask's catch block.
        		throw new AppException("任务流转时出错：变量["+varName+"]的类型不合法。");
        	}
        	
        	//配置activiti中的变量值
	        runService.setVariableLocal(eid, varName, varValue);
			        		        	   
        }
	}
}
