/*
 * Wraps the Activiti engine for the rest of the program. createProcessEngine builds one shared
 * ProcessEngine: it validates the apptype row in bpzone.syspara, loads dwworkflow.cfg.xml and
 * registers the completion listeners. Each instance, normally the shared one from
 * getDefaultprocessEngineAPI, takes its five services from that engine when it is constructed. The
 * methods start and complete instances, claim tasks, read and write variables and resolve
 * handlers, mixing service calls with direct SQL on the Activiti and bpzone tables. For ended
 * instances, most lookups branch on pi_hi_addition.archive_flag: Activiti history when unarchived,
 * the ArchiveEngineAPI snapshot when archived.
 */
package com.solvovex.apps.process.engine;

import com.solvovex.apps.process.archive.ArchiveEngineAPI;
import com.solvovex.apps.process.bean.ActivitiGroupDefine;
import com.solvovex.apps.process.bean.ActivitiUserDefine;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.listener.ActivityCompleteEventListener;
import com.solvovex.apps.process.listener.ProcessCompleteEventForSZListener;
import com.solvovex.apps.process.listener.ProcessCompleteEventListener;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.cache.CacheUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PathUtil;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.event.ActivitiEventType;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.identity.Group;
import org.activiti.engine.identity.User;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 流程引擎接口封装
 * 本接口封装了对Activiti底层服务的调用。
 * */
public class ProcessEngineAPI implements ProcessEngineInterface { 
	private static Log log = LogFactory.getLog(ProcessEngineAPI.class);  
	/**
	 * Shared instance created lazily by getDefaultprocessEngineAPI under the class lock; it stays
	 * null until that method is first called.
	 */
	private static ProcessEngineAPI processEngineapi = null; 
	/**
	 * The one engine for the whole JVM. It is built on the first successful call to
	 * createProcessEngine and never rebuilt, and the service fields of every instance come from
	 * it.
	 */
	private static ProcessEngine processEngine = null;
	/**
	 * Helper that turns DataObject and JSONArray input into the Map form Activiti expects (used by
	 * createPI and completeTask) and joins handler-name lists into a string.
	 */
	ProcessTool proutil = new ProcessTool();
	/**
	 * Each service field calls createProcessEngine while the instance is being built. Constructing
	 * an instance therefore starts the engine, with its apptype and database checks, the first
	 * time. A failure there reaches the caller as a RuntimeException from the constructor.
	 */
	private RuntimeService runtimeSer = createProcessEngine().getRuntimeService();
	private RepositoryService repositorySer = createProcessEngine().getRepositoryService();
	private HistoryService historySer = createProcessEngine().getHistoryService();
	private TaskService taskSer = createProcessEngine().getTaskService();
	private IdentityService identitySer = createProcessEngine().getIdentityService();

	/**
	 * Static accessor that goes through the same lazy, synchronized build, so callers always get
	 * the shared engine and never a second one.
	 */
	public static ProcessEngine getProcessEngine(){
		return createProcessEngine();
	}
	
	/**
	 * For every row of bpzone.dataversion, clears the cache map named "<dateType>.<version>".
	 * Example: dateType "tdbean" with versions 1 and 2 clears "tdbean.1" and "tdbean.2". An empty
	 * version table clears nothing, and a query failure propagates to the caller.
	 */
	public static void clearAllDataVersion(String dateType)throws Exception {
	    Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.append(" SELECT t.dataversion FROM bpzone.dataversion t ");
        sql.setSql(sqlBF.toString());
        DataStore versionDs = sql.executeQuery();
        
        // 清空各数据版本下指定类型的缓存
        for(int i = 0;i<versionDs.rowCount();i++){
            String version = versionDs.getString(i, "dataversion");
            // The cache name is built by plain concatenation, so the prefix passed in must match
            // the one used when the cache entries were stored.
            CacheUtil.getCacheMap(dateType+"."+version).clear();
        }
	}

	/**
	 * 创建流程引擎
	 * 
	 * @return ProcessEngine 流程引擎对象
	 */
	public static synchronized ProcessEngine createProcessEngine() { 
		// The synchronized method plus this null check make the build run once. Later calls return
		// the cached engine without reading syspara or the config again. If any step below throws
		// before the assignment, processEngine stays null and the next call starts over from the
		// apptype check.
		if (processEngine == null) {
		    try{
		        // 检查应用环境配置的合法性
		        Sql sql = new Sql();
		        // Exactly one apptype row must exist, holding TestZone or RunZone. No row, several
		        // rows, an empty or null value, or any other text stops the engine build with an
		        // AppException.
		        sql.setSql(" select config_value from bpzone.syspara where config_name = 'apptype' ");
		        DataStore zoneTypeds = sql.executeQuery();
		        if (zoneTypeds==null || zoneTypeds.rowCount()==0){
		            throw new AppException("BPZone.syspara中未配置apptype。");
		        }
                if (zoneTypeds.rowCount()>1){
                   throw new AppException("BPZone.syspara中未配置了多个apptype。");
		        }
                String zoneType = zoneTypeds.getString(0, "config_value");
                if (zoneType==null||zoneType.equals("")){
                    throw new AppException("BPZone.syspara中配置的apptype为空。");
                }else{
                    if (!zoneType.equals("TestZone")&&!zoneType.equals("RunZone")){
                        throw new AppException("BPZone.syspara中配置的apptype不合法，应为【TestZone】或【RunZone】。");
                    }else if (zoneType.equals("TestZone")){
                        // In TestZone, the cached bean definitions of these five kinds are dropped
                        // for every data version before the engine starts, so later reads do not
                        // get entries cached earlier. RunZone keeps its caches.
                        clearAllDataVersion("adbean");
                        clearAllDataVersion("dpbean");
                        clearAllDataVersion("pdabean");
                        clearAllDataVersion("pdbean");
                        clearAllDataVersion("tdbean");
                    }
		        }
		    }catch(AppException e1){
		        // The method declares no checked exceptions, so validation and cache failures are
		        // wrapped. Callers, including the field initializers, see a RuntimeException whose
		        // cause is the original.
		        throw new RuntimeException(e1);
		    }catch(Exception e){
		        throw new RuntimeException(e);
            }
		    
		    // The configuration comes from the classpath resource when CONFIGINWAR is "true"
		    // (ignoring case). Otherwise it is read from a file under the dwconf directory of this
		    // web app.
		    if ("true".equalsIgnoreCase(GlobalNames.CONFIGINWAR)){
		        ProcessEngineConfiguration pec = ProcessEngineConfiguration.createProcessEngineConfigurationFromResource("dwworkflow.cfg.xml");
		        
			    // 判断连接的数据库地址是不是一样的
			    String dbJdbcUrl = DatabaseSessionUtil.getJdbcUrl();  // 应用数据库
			    String sewJdbcUrl = pec.getJdbcUrl(); // 流程数据库
			    // Refuses to start when the application JDBC URL and the engine URL differ
			    // (ignoring case). The direct SQL in this class reads Activiti tables through the
			    // application connection, so both must point at one database. The check is skipped
			    // when either URL is null, and in this branch also when deployed as FE.
			    if (dbJdbcUrl != null && sewJdbcUrl != null && !dbJdbcUrl.equalsIgnoreCase(sewJdbcUrl) && !DeployPluginNames.isDeployAsFe()){
			        throw new RuntimeException("应用数据库地址【"+dbJdbcUrl+"】与Activiti数据库地址【"+sewJdbcUrl+"】不一致，请检查数据库配置");
			    }

		        // When this flag is set, the username and password in the config are ciphertext.
		        // They are replaced by their SecUtil-decrypted plain text before the engine opens
		        // any connection.
		        if (GlobalNames.SEW_USERNAME_PWD_ENCRYPTED){
		        	String encryptedUserName = pec.getJdbcUsername();
		        	String encryptedPassword = pec.getJdbcPassword();
		            String userNamePlainText = SecUtil.decryptMode(encryptedUserName);
		            String passwordPlainText = SecUtil.decryptMode(encryptedPassword);
		            
		            pec.setJdbcUsername(userNamePlainText);
		            pec.setJdbcPassword(passwordPlainText);
		        }
		        
		        // The engine is stored in the static field only after the configuration has loaded
		        // and passed the checks above.
		        processEngine = pec.buildProcessEngine();
		    }else{
	 	        // The path is relative to the working directory: "dwconf", then WEB_APP, then the
	 	        // separator, then "/dwworkflow.cfg.xml". A missing file stops the build with a
	 	        // RuntimeException.
	 	        File file = new File("dwconf" + GlobalNames.WEB_APP + PathUtil.WEBPATHSEPARATOR + "/dwworkflow.cfg.xml");
		        FileInputStream fis;
				try {fis = new FileInputStream(file);} 
				catch (FileNotFoundException e) {throw new RuntimeException(e);}
		        ProcessEngineConfiguration pec;
		        try {
		            // The stream is closed in finally once parsing returns, whether it succeeded
		            // or threw. A failure to close is only logged, so it never hides the parsing
		            // outcome.
		            pec = ProcessEngineConfiguration.createProcessEngineConfigurationFromInputStream(fis);
		        } finally {
		            try {fis.close();} catch (IOException e) {log.warn(e);}
		        }
			    // 判断连接的数据库地址是不是一样的
			    String dbJdbcUrl = DatabaseSessionUtil.getJdbcUrl();  // 应用数据库
			    String sewJdbcUrl = pec.getJdbcUrl(); // 流程数据库
			    // Same URL comparison as the classpath branch, but here there is no FE exemption.
			    if (dbJdbcUrl != null && sewJdbcUrl != null && !dbJdbcUrl.equalsIgnoreCase(sewJdbcUrl)){
			        throw new RuntimeException("应用数据库地址【"+dbJdbcUrl+"】与Activiti数据库地址【"+sewJdbcUrl+"】不一致，请检查数据库配置");
			    }
			    
		        // Same decryption step as the classpath branch, applied to the file-based
		        // configuration.
		        if (GlobalNames.SEW_USERNAME_PWD_ENCRYPTED){
			        String encryptedUserName = pec.getJdbcUsername();
			        String encryptedPassword = pec.getJdbcPassword();
			            String userNamePlainText = SecUtil.decryptMode(encryptedUserName);
			            String passwordPlainText = SecUtil.decryptMode(encryptedPassword);
			            
			            pec.setJdbcUsername(userNamePlainText);
			            pec.setJdbcPassword(passwordPlainText);
			        }
			        
			        processEngine = pec.buildProcessEngine();
		    }
		    // Listeners are attached once, right after the build. TASK_COMPLETED always goes to
		    // ActivityCompleteEventListener. PROCESS_COMPLETED goes to the SZ variant when APPID
		    // is "SIMS" and to ProcessCompleteEventListener otherwise. No path registers both
		    // process listeners.
		    ActivityCompleteEventListener eventListener = new ActivityCompleteEventListener();
		    processEngine.getRuntimeService().addEventListener(eventListener,
	                ActivitiEventType.TASK_COMPLETED);
		    if (BusinessNames.APPID.equals("SIMS")){
		        ProcessCompleteEventForSZListener processCompleteListener = new ProcessCompleteEventForSZListener();
                processEngine.getRuntimeService().addEventListener(processCompleteListener,
	                    ActivitiEventType.PROCESS_COMPLETED);
		    }else{
                ProcessCompleteEventListener processCompleteListener = new ProcessCompleteEventListener();
                processEngine.getRuntimeService().addEventListener(processCompleteListener,
	                    ActivitiEventType.PROCESS_COMPLETED);
                
		    }
		    
		}
		return processEngine;
	}
	
	
	/**
	 * Lazily creates one shared instance under the class lock. Its constructor pulls services from
	 * createProcessEngine, so the first call here also starts the engine if no earlier call did.
	 */
	public static synchronized ProcessEngineAPI getDefaultprocessEngineAPI(){
		if (processEngineapi == null){
			processEngineapi  = new ProcessEngineAPI();
		}
		return processEngineapi;
	}


	
    
    /**
     * 新建流程实例
     * @param processDefinitionKey  流程定义编码（Activiti中流程定义唯一标识）
     * @param variables             开启流程实例时传入的流程变量
     * @return 返回流程实例唯一标识(PIID)
     * @throws  AppException
     */
	public String createPI(String processDefinitionKey, DataObject variables) throws AppException{
		// RunZoneInfo.checkAppProcessDeployStamp must pass before any engine write. A
		// BusinessException from it is printed and rethrown as an AppException with the same
		// message, so no instance is started.
		try{
            RunZoneInfo.checkAppProcessDeployStamp();
		}catch(BusinessException e){
		    e.printStackTrace();
		    throw new AppException(e.getMessage());
		}

		// The DataObject becomes the start variables of the new instance.
		// startProcessInstanceByKey starts the latest deployed version of the given key.
		Map<String, Object> processVariables = proutil.doToMap(variables);
		ProcessInstance pi = runtimeSer.startProcessInstanceByKey(processDefinitionKey, processVariables);
		if(pi==null){
			throw new AppException("Activiti中开启流程["+processDefinitionKey+"]失败。");
		}
		// The process instance id (PIID) returned here is the handle callers keep to reach the
		// instance through the other methods.
		return pi.getProcessInstanceId();
	}
	
	
    /**
     * 提交任务(自定义线程扩展版)  
     * @param tid       任务ID
     * @param variables 提交后流程变量
     * @throws JSONException
     * @throws  AppException  
     */
	public void completeTask(String tid,JSONArray variables) throws JSONException, AppException {
		// Same deploy-stamp gate as createPI; when it fails, no variable is written and the task
		// is not completed.
		try{
            RunZoneInfo.checkAppProcessDeployStamp();
		}catch(BusinessException e){
		    e.printStackTrace();
		    throw new AppException(e.getMessage());
		}

		
		// Each JSON entry is written as a local variable on the task's execution before the task
		// is completed, so the values are in place when complete runs. The execution id is looked
		// up in act_ru_task on every pass. An unknown tid throws AppException before anything is
		// written. An empty array completes the task with no new variables.
		Map<String, Object> taskVariables = proutil.jsonToMap(variables);
		Iterator<String> iterator = taskVariables.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			Object value = taskVariables.get(key);
			String eid = this.getEidByTid(tid);
			this.setEVarByEid(eid, key, value);
		}
		// complete fires TASK_COMPLETED, which reaches the ActivityCompleteEventListener
		// registered in createProcessEngine.
		taskSer.complete(tid);
	}
	
	
    /**
     * 提交任务  
     * @param tid        任务ID
     * @param eid        executionID
     * @param variables  提交后流程变量
     * @throws  AppException 
     */
	public void completeTask(String tid,String eid,Map<String, Object> variables) throws AppException{
	    try{
	        // Same deploy-stamp gate as the other write methods.
	        RunZoneInfo.checkAppProcessDeployStamp();
	    }catch(BusinessException e){
	        e.printStackTrace();
	        throw new AppException(e.getMessage());
	    }
	    
	    // A tid no longer in the runtime tables (already completed or removed) makes this call a
	    // silent no-op rather than an error. Variables are written only when the task still
	    // exists.
	    List<Task> tasklist = taskSer.createTaskQuery().taskId(tid).list();
		if(tasklist==null||tasklist.size()==0){
			return;
		}
		// Variables are stored local to the eid passed in, which is not checked against the task's
		// own execution. They are written before complete, so the engine sees them during
		// completion.
		runtimeSer.setVariablesLocal(eid, variables);
		taskSer.complete(tid);
	}
	
	
	/**
	 * 任务签领
	 * @param tid 任务id
	 * @param candidateuser 签领人ID
	 * @throws AppException
	 * @throws BusinessException
	 */
	public void claimTask(String tid,String candidateuser) throws AppException, BusinessException{
	    // Reads the current assignee straight from act_ru_task. A missing row means the task has
	    // already been completed and is reported as a BusinessException.
	    StringBuffer sqlBF = new StringBuffer();
	    DataStore ti_ds ;
	    DataStore user_ds;
	    Sql sql = new Sql() ;
	    sqlBF.setLength(0);
	    sqlBF.append("select t.assignee_, t.description_  ");
	    sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
	    sqlBF.append("where t.id_=? ");
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, tid);
	    ti_ds = sql.executeQuery();
	    if (ti_ds == null || ti_ds.rowCount() == 0){
	        throw new BusinessException("任务[" + tid + "]已被处理。");
	    }
	    String assignee_ = ti_ds.getString(0, "assignee_");
	    // Three outcomes. Unassigned: claim for candidateuser. Already held by candidateuser:
	    // return silently, so repeated claims are harmless. Held by someone else: a
	    // BusinessException naming the holder and the task description.
	    if (assignee_ != null && !"".equals(assignee_)){
	        if (assignee_.equals(candidateuser)){
                return;
	        }else{
	            sqlBF.setLength(0);
	            // 数据库类型：0为oracle，1为postgre
	            if (DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
	                sqlBF.append("select t.last_||t.first_ username  ");
	                sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user t  ");
	                sqlBF.append("where t.id_=? ");
	            }else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
	                sqlBF.append("select COALESCE(t.last_,'') || COALESCE(t.first_,'') username  ");
	                sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user t  ");
	                sqlBF.append("where t.id_=? ");
	            }else{
	                throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
	            }
	            sql.setSql(sqlBF.toString());
	            sql.setString(1, assignee_);
	            user_ds = sql.executeQuery();
	            // Example: holder id u01 whose last_ and first_ together make N gives "N(u01)".
	            // With no act_id_user row the bare id u01 is shown.
	            String userinfo = "" ;
	            if (user_ds != null && user_ds.rowCount()>0){
	                userinfo = user_ds.getString(0, "username")+"("+assignee_+")";
	            }else{
	                userinfo = assignee_;
	            }
	            throw new BusinessException("任务号为["+tid+"]的任务["+ti_ds.getString(0, "description_")+"]已被用户["+userinfo+"]签领。");
	        }
	    }else{
	        // TaskService.claim itself throws if another user took the task between the SELECT
	        // above and this call.
	        taskSer.claim(tid, candidateuser);
	    }
	}
	/**
	 * 任务强制签领
	 * 
	 * 描述：该方法区别于claimTask，任务已被其他用户签领时不报错，
	 *      而是先取消原签领再由指定用户签领。
	 * 
	 * @param tid         任务id
     * @param candidateuser 签领人ID
     * @throws AppException
     * @throws BusinessException
	 */
	public void forceClaimTask(String tid,String candidateuser) throws AppException, BusinessException{
	    // Same lookup and same missing-task error as claimTask. A task held by another user is
	    // released and claimed for candidateuser instead of raising an error, so the previous
	    // holder loses it.
	    StringBuffer sqlBF = new StringBuffer();
        DataStore ti_ds ;
        Sql sql = new Sql() ;
        sqlBF.setLength(0);
        sqlBF.append("select t.assignee_  ");
        sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
        sqlBF.append("where t.id_=? ");
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, tid);
	    ti_ds = sql.executeQuery();
	    if (ti_ds == null || ti_ds.rowCount() == 0){
	        throw new BusinessException("任务[" + tid + "]已被处理。");
	    }
	    String assignee_ = ti_ds.getString(0, "assignee_");
	    if (assignee_ != null && !"".equals(assignee_)){
	        if (assignee_.equals(candidateuser)){
	            return;
	        }else{
	            // unclaim must run first, because claim rejects a task that already has a
	            // different assignee.
	            taskSer.unclaim(tid);
	            taskSer.claim(tid, candidateuser);
	        }
	    }else{
	        taskSer.claim(tid, candidateuser);
	    }
	    
	}
	
	
	/**
	 * 任务取消签领
	 * @param tid 任务id
	 */
	public void unclaimTask(String tid){
	    // Clears the assignee, so the task is again open to its candidate users and groups.
	    taskSer.unclaim(tid);
	}
	
	/**
	 * Sets the assignee directly, with none of claimTask's ownership checks, and replaces any
	 * current holder.
	 */
	public void setAssignee(String tid,String assigneeid){
		taskSer.setAssignee(tid, assigneeid);
	}
	
	
	/**
	 * 删除指定流程定义的所有版本的部署
	 * @param pdid 流程定义编码
	 */
	public void unDeployProcess(String pdid){
		// Each version of the key belongs to its own deployment. Deleting them with cascade also
		// removes the running and historic instances of those versions. An unknown key finds no
		// definition and does nothing.
		List<ProcessDefinition> pds = repositorySer.createProcessDefinitionQuery().processDefinitionKey(pdid).list();
		for (int n=0; n<pds.size(); n++){
	    	ProcessDefinition pd = pds.get(n);
	    	String deployId = pd.getDeploymentId();
	    	//删除流程部署，第一个参数表部署id，第二个参数表是否级联删除相关运行流程实例数据
	    	repositorySer.deleteDeployment(deployId, true);
		}
	}
	
	
	/**
	 * 设置任务批注
	 * @param tid     任务id
	 * @param piid    流程实例id
	 * @param comment 任务批注 
	 */
	public void setTaskComment(String tid,String piid,String comment){
		// 先删除已有的第一条批注，再增加新批注
		List<Comment> commentList = taskSer.getTaskComments(tid);	
		// Only the first comment returned is deleted, so a task that already has several comments
		// keeps the rest. The new comment is tied to both the task and the process instance.
		if(commentList != null && commentList.size() > 0){
			taskSer.deleteComment(commentList.get(0).getId());
		}
   	    taskSer.addComment(tid, piid, comment);
	}
	
	
	/**
	 * 获取指定流程实例中某一流程变量值
	 * 
	 * 说明：该方法用于查询带BO的流程变量，支持流程流转中时和流程归档后的情形
     * 
     * @param piid         流程ID
     * @param varName      变量名称
     * @return             变量值
     * @throws AppException    
	 */
	public Object getTEEVarByPiid(String piid,String varName) throws AppException{
	    // Null or empty arguments are rejected before any query runs.
	    if (piid==null||"".equals(piid)){
	        throw new AppException("调用ProcessEngineAPI.getTEEVarByPiid出错：入参piid不能为空。");
	    }
	    if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.getTEEVarByPiid出错：入参varName不能为空。");
        }
	    Sql sql = new Sql() ;
	    StringBuffer sqlBF = new StringBuffer();
	    DataStore tmpds ;
	    sqlBF.setLength(0);
	    // Any row for the instance in act_ru_execution means it is still running, and the value
	    // comes from the runtime service. No row means it has ended, and the value comes from
	    // history or from the archive.
	    sqlBF.append("select 1  ");
        sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  ");
        sqlBF.append("where t.proc_inst_id_=? ");
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, piid);
	    tmpds = sql.executeQuery();
	    if (tmpds==null||tmpds.rowCount()<=0){//已结束
	        return this.getHisTEEVarByPiid(piid, varName);
	    }else{//运行中
	        return this.getRunTEEVarByPiid(piid, varName);
	    }
	}
	
	/**
     * 获取指定流程实例中某一流程变量值
     * 
     * 说明：该方法用于查询带BO的流程变量，支持流程流转中时
     * 
     * @param piid         流程ID
     * @param varName      变量名称
     * @return             变量值
     * @throws AppException    
     */
	public Object getRunTEEVarByPiid(String piid,String varName) throws AppException{
	    // Same argument checks as getTEEVarByPiid; this variant never looks at history.
	    if (piid==null||"".equals(piid)){
            throw new AppException("调用ProcessEngineAPI.getRunTEEVarByPiid出错：入参piid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.getRunTEEVarByPiid出错：入参varName不能为空。");
        }
	    // getVariable on the instance id reads the process-instance scope. An id with no running
	    // execution makes the engine throw rather than return null.
	    return runtimeSer.getVariable(piid, varName);
	}

	/**
     * 获取指定流程实例中某一流程变量值
     * 
     * 说明：该方法用于查询带BO的流程变量，支持流程归档后的情形
     * 
     * @param piid         流程ID
     * @param varName      变量名称
     * @return             变量值
     * @throws AppException    
     */
	public Object getHisTEEVarByPiid(String piid,String varName) throws AppException{
	    if (piid==null||"".equals(piid)){
            throw new AppException("调用ProcessEngineAPI.getHisTEEVarByPiid出错：入参piid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.getHisTEEVarByPiid出错：入参varName不能为空。");
        }
        
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        DataStore archive_flag_vds = new DataStore();
        sqlBF.setLength(0);
        // pi_hi_addition must have a row for the instance. archive_flag "0" means Activiti history
        // still holds the variables; any other value sends the read to the archive snapshot.
        sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        archive_flag_vds = sql.executeQuery();
        if (archive_flag_vds==null||archive_flag_vds.rowCount()<=0){
            throw new AppException("bpzone.pi_hi_addition中不存在流程实例["+piid+"]的相关信息。");
        }
        String archive_flag = archive_flag_vds.getString(0, "archive_flag");
        if (archive_flag.equals("0")){//未归档
    	    // Scans every historic variable of the instance, and the first one with a matching
    	    // name wins. null is returned both when the variable is absent and when its stored
    	    // value is null.
    	    List<HistoricVariableInstance> hivarlist = historySer.createHistoricVariableInstanceQuery().processInstanceId(piid).list();
            if(hivarlist==null||hivarlist.size()==0){
                return null;
            }
            for(HistoricVariableInstance hivar:hivarlist){
                String hivarname = hivar.getVariableName();
                if (hivarname.equals(varName)){
                    return hivar.getValue();
                }
            }
            return null;
        }else{//已归档
            // The archive snapshot is keyed by source table name. The activiti_act_hi_varinst
            // entry holds the copied act_hi_varinst rows, and a snapshot without it is an error.
            DataObject archivedata  = ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
            if (archivedata == null||archivedata.equals("")){
                throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程信息。");
            }else{
                if (!archivedata.containsKey("activiti_act_hi_varinst")){
                    throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
                }
                DataStore his_pi_var = archivedata.getDataStore("activiti_act_hi_varinst");
                // find takes a filter expression and returns a row index, or -1 when no row
                // matches. Archived values come back as the text_ column string, not the typed
                // object the history branch returns.
                int iscontains = his_pi_var.find("name_ == "+varName);
                if (iscontains==-1){
                    return null;
                }else{
                    String varValue = his_pi_var.getString(iscontains, "text_");
                    return varValue;
                }
        
            }
        }
	}
    	
	/**
     * 判断指定流程实例中是否包含该流程变量
     * 
     * 说明：该方法用于查询带BO的流程变量，支持流程流转中时和流程归档后的情形
     * 
     * @param varName      变量名称
     * @return true        包含
     * @return false       未包含
     * @throws AppException    
     */
	public boolean containsTEEVarByPiid(String piid,String varName) throws AppException{
	    if (piid==null||"".equals(piid)){
            throw new AppException("调用ProcessEngineAPI.containsTEEVarByPiid出错：入参piid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.containsTEEVarByPiid出错：入参varName不能为空。");
        }
        
	    Sql sql = new Sql() ;
        StringBuffer sqlBF = new StringBuffer();
        DataStore tmpds ;
        sqlBF.setLength(0);
        // Same running-or-ended dispatch as getTEEVarByPiid, based on whether act_ru_execution has
        // any row for the instance.
        sqlBF.append("select 1  ");
        sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  ");
        sqlBF.append("where t.proc_inst_id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        tmpds = sql.executeQuery();
        if (tmpds==null||tmpds.rowCount()<=0){//已结束
            return this.containsHisTEEVarByPiid(piid, varName);
        }else{//运行中
            return this.containsRunTEEVarByPiid(piid, varName);
        }
        
	}
	
	/**
     * 判断指定流程实例中是否包含该流程变量
     * 
     * 说明：该方法用于查询带BO的流程变量，支持流程流转中的情形
     * 
     * @param varName      变量名称
     * @return true        包含
     * @return false       未包含
     * @throws AppException    
     */
	public boolean containsRunTEEVarByPiid(String piid,String varName) throws AppException{
	    if (piid==null||"".equals(piid)){
            throw new AppException("调用ProcessEngineAPI.containsRunTEEVarByPiid出错：入参piid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.containsRunTEEVarByPiid出错：入参varName不能为空。");
        }
        
        Sql sql = new Sql() ;
        StringBuffer sqlBF = new StringBuffer();
        DataStore tmpds ;
        sqlBF.setLength(0);
        sqlBF.append("select 1  ");
        // Matches any variable row of the instance with that name, whether stored on the instance
        // itself or locally on one of its executions, because every such row carries
        // proc_inst_id_.
        sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_variable t  ");
        sqlBF.append("where t.proc_inst_id_=?  ");
        sqlBF.append("      and t.name_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.setString(2, varName);
        tmpds = sql.executeQuery();
        if (tmpds==null||tmpds.rowCount()<=0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 判断指定流程实例中是否包含该流程变量
     * 
     * 说明：该方法用于查询带BO的流程变量，支持流程归档后的情形
     * 
     * @param varName      变量名称
     * @return true        包含
     * @return false       未包含
     * @throws AppException    
     */
	public boolean containsHisTEEVarByPiid(String piid,String varName) throws AppException{
	    if (piid==null||"".equals(piid)){
            throw new AppException("调用ProcessEngineAPI.containsHisTEEVarByPiid出错：入参piid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.containsHisTEEVarByPiid出错：入参varName不能为空。");
        }
        
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        DataStore archive_flag_vds = new DataStore();
        sqlBF.setLength(0);
        sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        archive_flag_vds = sql.executeQuery();
        if (archive_flag_vds==null||archive_flag_vds.rowCount()<=0){
            throw new AppException("bpzone.pi_hi_addition中不存在流程实例["+piid+"]的相关信息。");
        }
        String archive_flag = archive_flag_vds.getString(0, "archive_flag");
        // Unarchived instances are checked by SQL on act_hi_varinst, so no variable value is
        // loaded or deserialized.
        if (archive_flag.equals("0")){//未归档
            sqlBF.setLength(0);
            sqlBF.append("select 1  ");
            sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_varinst t  ");
            sqlBF.append("where t.proc_inst_id_=?  ");
            sqlBF.append("      and t.name_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            sql.setString(2, varName);
            DataStore tmpds = sql.executeQuery();
            if (tmpds==null||tmpds.rowCount()<=0){
                return false;
            }else{
                return true;
            }
        }else{//已归档
            DataObject archivedata  = ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
            if (archivedata == null||archivedata.equals("")){
                throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程信息。");
            }else{
                if (!archivedata.containsKey("activiti_act_hi_varinst")){
                    throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
                }
                DataStore his_pi_var = archivedata.getDataStore("activiti_act_hi_varinst");
                // The archived check uses the same name filter as getHisTEEVarByPiid; any matching
                // row counts as present.
                int iscontains = his_pi_var.find("name_ == "+varName);
                if (iscontains>-1){
                    return true;
                }else{
                    return false;
                }
        
            }
        }
	}



	/**
	 * 在引擎的监听器中（引擎命令执行中）取execution：正在启动的execution尚未写入数据库，查询不到，
	 * 从当前命令中可以取到。不在引擎命令中时为null。
	 */
	public static ExecutionEntity getExecutionInCommand(String eid) {
		CommandContext commandContext = Context.getCommandContext();
		// Outside an engine command the context is null and so is the result, which makes callers
		// fall back to RuntimeService. Inside a command the lookup can still return null for an
		// unknown id.
		return commandContext == null ? null : commandContext.getExecutionEntityManager().findExecutionById(eid);
	}

    /**
	 * 设置指定Execution的流程变量
     * 
     * 说明：该方法用于设置带BO的流程变量，支持流程流转中的情形
	 * 
	 * @param eid          executionId
	 * @param varName      流程变量名称
	 * @param varValue     流程变量值
     * @throws AppException    
	 */
	public void setEVarByEid(String eid, String varName, Object varValue)throws AppException{
	    if (eid==null||"".equals(eid)){
            throw new AppException("调用ProcessEngineAPI.setEVarByEid出错：入参eid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.setEVarByEid出错：入参varName不能为空。");
        }

        // 在引擎的监听器中：变量经当前命令中的execution设置，引擎在同一命令中才看得到它。
        ExecutionEntity exe = getExecutionInCommand(eid);
        // Setting the variable on the in-command entity returns early. This avoids opening a new
        // RuntimeService command from inside the one that is running.
        if (exe != null) {
            exe.setVariableLocal(varName, varValue);
            return;
        }
        // 判断execution是否存在
        List<Execution> executionList = runtimeSer.createExecutionQuery().executionId(eid).list();
        if(executionList==null||executionList.size()==0){
            throw new AppException("调用ProcessEngineAPI.setEVarByEid出错：Activiti中不存在execution["+eid+"]。");
        }
        
	    // Local scope: the value is stored on this execution only and leaves any variable of the
	    // same name on the parent instance unchanged.
	    runtimeSer.setVariableLocal(eid, varName, varValue);
	}

	/**
	 * 获取流程变量(只支持流程流转中，执行到节点上的流程变量)
     * 
     * 说明：该方法用于查询带BO的流程变量，支持流程流转中的情形
     * 
	 * @param eid     执行实例id
	 * @param varName 流程变量名称
	 * @return Object 流程变量对象
     * @throws AppException    
	 */
	public Object getEVarByEid(String eid, String varName)throws AppException{
	    if (eid==null||"".equals(eid)){
            throw new AppException("调用ProcessEngineAPI.getEVarByEid出错：入参eid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.getEVarByEid出错：入参varName不能为空。");
        }
        
        // 判断execution是否存在
        List<Execution> executionList = runtimeSer.createExecutionQuery().executionId(eid).list();
        if(executionList==null||executionList.size()==0){
            throw new AppException("调用ProcessEngineAPI.getEVarByEid出错：Activiti中不存在execution["+eid+"]。");
        }
        
	    // getVariable (not the local variant) searches the execution and then its parents. An
	    // instance-level variable is returned when the execution has no variable of that name
	    // itself.
	    return runtimeSer.getVariable(eid, varName);
	}
    
	/**
     * 判断指定execution中是否包含该流程变量
     * 
     * 说明：该方法用于查询带BO的流程变量，支持流程流转中的情形
     * 
     * @param varName      变量名称
     * @return true        包含
     * @return false       未包含
     * @throws AppException    
     */
    public boolean containsEVarByEid(String eid, String varName)throws AppException{
        if (eid==null||"".equals(eid)){
            throw new AppException("调用ProcessEngineAPI.containsEVarByEid出错：入参eid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.containsEVarByEid出错：入参varName不能为空。");
        }
        
        Sql sql = new Sql() ;
        StringBuffer sqlBF = new StringBuffer();
        DataStore tmpds ;
        sqlBF.setLength(0);
        sqlBF.append("select 1  ");
        // Counts only rows whose execution_id_ is eid. Variables inherited from a parent execution
        // do not count, unlike the parent search done by getEVarByEid.
        sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_variable t  ");
        sqlBF.append("where t.execution_id_=?  ");
        sqlBF.append("      and t.name_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        sql.setString(2, varName);
        tmpds = sql.executeQuery();
        if (tmpds==null||tmpds.rowCount()<=0){
            return false;
        }else{
            return true;
        }
    }

	/**
	 * 获取流程变量(只支持流程流转中，执行到节点上的流程变量)
     * 
     * 说明：该方法用于查询带BO的流程变量，只支持流程流转中的情形
     * 
	 * @param tid     任务id
	 * @param varName 流程变量名称
	 * @return Object 流程变量对象
     * @throws AppException    
	 */
	public Object getEVarByTid(String tid, String varName)throws AppException{
	    if (tid==null||"".equals(tid)){
            throw new AppException("调用ProcessEngineAPI.getEVarByTid出错：入参piid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.getEVarByTid出错：入参varName不能为空。");
        }
        // Resolves the task's execution through act_ru_task, then reads with getEVarByEid's
        // parent-searching scope. A completed task fails in getEidByTid with an AppException.
        String eid = this.getEidByTid(tid);
        return this.getEVarByEid(eid, varName);
	}
	
	/**
     * 判断指定任务所在execution中是否包含该流程变量
     * 
     * 说明：该方法用于查询带BO的流程变量，支持流程流转中的情形
     * 
     * @param varName      变量名称
     * @return true        包含
     * @return false       未包含
     * @throws AppException    
     */
    public boolean containsEVarByTid(String tid, String varName)throws AppException{
        if (tid==null||"".equals(tid)){
            throw new AppException("调用ProcessEngineAPI.containsEVarByTid出错：入参piid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.containsEVarByTid出错：入参varName不能为空。");
        }

        // Uses the same eid resolution as getEVarByTid, then checks only variables stored directly
        // on that execution.
        String eid = this.getEidByTid(tid);
        return this.containsEVarByEid(eid, varName);
    }
        
    /**
     * 根据taskId获取executionId
     * 
     * @param tid
     * @return
     * @throws AppException
     */
    private String getEidByTid(String tid) throws AppException{
	    // Reads execution_id_ for a runtime task. Completed tasks are no longer in act_ru_task, so
	    // asking for one raises an AppException rather than returning null.
	    Sql sql = new Sql() ;
	    StringBuffer sqlBF = new StringBuffer();
	    DataStore tmpds ;
	    sqlBF.setLength(0);
        sqlBF.append("select t.execution_id_   ");
	    sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
	    sqlBF.append("where t.id_=? ");
	    sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
	    tmpds = sql.executeQuery();
        if (tmpds==null||tmpds.rowCount()==0){
            throw new AppException("调用ProcessEngineAPI.getEidByTid出错：Activiti中不存在task["+tid+"]。");
        }
	    return tmpds.getString(0, "execution_id_");
    }
	
    
	/**
	 * 设置流程变量
	 * @param piid 流程实例id
	 * @param varMap 流程变量集合
	 */
	public void setProcessVars(String piid,Map<String, Object> varMap){
		// Writes on the instance id. Names already present on the instance are overwritten, and
		// new names are created at instance scope.
		runtimeSer.setVariables(piid, varMap);
	}
	
	
	/**
	 * 获取流程变量，适用于各节点需要以payload形式传输的业务变量
	 * @param piid 流程实例id
	 * @return DataObject 流程变量集合
	 * @throws AppException 
	 */
	public DataObject getProcessVars(String piid) throws AppException{
		// Three sources, tried in order: the running instance (read with includeProcessVariables),
		// then unarchived history, then the archive snapshot. A running instance always returns a
		// DataObject, possibly empty. The history and archive branches return null when no
		// variable exists.
		List<ProcessInstance> pilist = runtimeSer.createProcessInstanceQuery().processInstanceId(piid).includeProcessVariables().list();
		DataObject result = new DataObject();
		if(pilist!=null && pilist.size()>0){
			ProcessInstance pi = pilist.get(0);
			Map<String, Object> processvariables = pi.getProcessVariables();
			Iterator<String> itvariables = processvariables.keySet().iterator();
			while(itvariables.hasNext()){
				String pName = itvariables.next();
				Object pValue = processvariables.get(pName);
				result.put(pName, pValue);
			}
			return result;
		}
		
		Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        DataStore archive_flag_vds = new DataStore();
        sqlBF.setLength(0);
        sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        archive_flag_vds = sql.executeQuery();
        if (archive_flag_vds==null||archive_flag_vds.rowCount()<=0){
            throw new AppException("bpzone.pi_hi_addition中不存在流程实例["+piid+"]的相关信息。");
        }
        String archive_flag = archive_flag_vds.getString(0, "archive_flag");
        // Only reached when the instance is no longer running; archive_flag decides between
        // Activiti history and the archive.
        if (archive_flag.equals("0")){//未归档
    	    // History values come back typed, the same as runtime values.
    	    List<HistoricVariableInstance> hivarlist = historySer.createHistoricVariableInstanceQuery().processInstanceId(piid).list();
            if(hivarlist==null||hivarlist.size()==0){
                return null;
            }
            for (HistoricVariableInstance hivar:hivarlist){
                String hivarname = hivar.getVariableName();
                Object hivarvalue = hivar.getValue();
                result.put(hivarname, hivarvalue);
            }
            return result;
        }else{//已归档
            DataObject archivedata  = ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
            if (archivedata == null||archivedata.equals("")){
                throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程信息。");
            }else{
                if (!archivedata.containsKey("activiti_act_hi_varinst")){
                    throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
                }
                DataStore act_hi_var_ds = archivedata.getDataStore("activiti_act_hi_varinst");
                if (act_hi_var_ds==null||act_hi_var_ds.rowCount()<=0){
                    return null;
                }
                // Archived values are the text_ strings of each row, so types differ from the
                // running and history branches.
                for (int i=0;i<act_hi_var_ds.rowCount();i++){
                    String hivarname = act_hi_var_ds.getString(i, "name_");
                    Object hivarvalue = act_hi_var_ds.getString(i, "text_");
                    result.put(hivarname, hivarvalue);
                }
                return result;
            }
        }
	}
	
	
	/**
	 * 删除指定名称流程变量
	 * @param piid 流程实例ID
	 * @param varName 变量名称
	 */
	public void removeTEEVarByPiid(String piid, String varName){
		// Removes the variable at instance scope; a variable stored locally on a child execution
		// is not reached by this call.
		runtimeSer.removeVariable(piid, varName);
	}
	
	
	 /**
     * 将变量放入节点的任务变量集合
     * @param eid   executionID
     * @param varMap 流程变量集合
     */
	public void putVarsToEi(String eid, Map<String, Object> varMap){
		// Same local scope as setEVarByEid, but with no existence check and no in-command path, so
		// an unknown eid surfaces as the engine's own exception.
		runtimeSer.setVariablesLocal(eid, varMap);
	}
	 

	/**
	 * 查询流程图
	 *  
	 * 备注：优先先查询运行中的流程实例进行展示，如果运行中的流程实例已结束则
	 *      去流程历史表中根据流程实例ID查询
	 * @param piid 流程实例id
	 * @return 返回流程图相关信息
	 * @throws AppException 
	 */
	public DataObject viewProcessDiagram(String piid) throws AppException{
		// 查询流程图
		DataObject result = new DataObject();
		// An AppException from the runtime path (the instance is no longer running) falls back to
		// the definition diagram without highlighting. Errors on the fallback path reach the
		// caller.
		try {
			result = viewProcessDiagramRun(piid);
		} catch (AppException e) {
			result = viewProcessDiagramHistory(piid);
		}
		return result;
	}
	
	/**
	 *　查询运行中流程
	 * @param piid 流程实例id
	 * @return 查询流程图相关信息
	 * @throws AppException
	 */
	private DataObject viewProcessDiagramRun(String piid) throws AppException{
		// 查询流程图
		List<ProcessInstance> pilist = runtimeSer.createProcessInstanceQuery().processInstanceId(piid).list();
		if(pilist==null||pilist.size()==0){
			throw new AppException("Activiti中不存在流程["+piid+"]。");
		}
		ProcessInstance pi = pilist.get(0);
		// The diagram is drawn for the instance's exact definition version, with its currently
		// active activity ids highlighted. The returned stream is PNG data for the caller to read
		// and close.
		BpmnModel bpmnModel = repositorySer.getBpmnModel(pi.getProcessDefinitionId());
		// 使用默认配置获得流程图表生成器，并生成追踪图片字符流
		InputStream imageStream = processEngine.getProcessEngineConfiguration().getProcessDiagramGenerator().generateDiagram(bpmnModel, "png", runtimeSer.getActiveActivityIds(piid));
		DataObject result = new DataObject();
		result.put("piid", piid);
		result.put("imageStream", imageStream);
		return result;
	}
	
	/**
	 *　查询流程历史数据
	 * @param piid 流程实例id
	 * @return 查询流程图相关信息
	 * @throws AppException
	 */
	private DataObject viewProcessDiagramHistory(String piid) throws AppException{
		// An ended instance shows the plain diagram of its definition key, with piid added to the
		// result so callers can tell which instance was asked for.
		String pdid = getPdidByPiid(piid);
		DataObject result = this.viewProcessDiagramByPdid(pdid);
		result.put("piid", piid);
		return result;
	}
	
	/**
	 * 查询已部署流程定义图片
	 *  
	 * @param pdid 流程定义编码
	 * @return 查询已部署流程定义图片
	 * @throws AppException
	 */
	public DataObject viewProcessDiagramByPdid(String pdid) throws AppException{
		// Queries by key with no version ordering, and the first definition in the returned list
		// is drawn. With several versions deployed, the picture comes from whichever the query
		// lists first.
		List<ProcessDefinition> pdlist = repositorySer.createProcessDefinitionQuery().processDefinitionKey(pdid).list();
		if(pdlist==null||pdlist.size()==0){
			throw new AppException("Activiti中没有部署流程["+pdid+"]。");
		}
		ProcessDefinition prodefine = pdlist.get(0);
		BpmnModel bpmnModel = repositorySer.getBpmnModel(prodefine.getId());
		// generatePngDiagram draws the model with nothing highlighted.
		InputStream imageStream = processEngine.getProcessEngineConfiguration().getProcessDiagramGenerator().generatePngDiagram(bpmnModel);
		DataObject result = new DataObject();
		result.put("pdid", pdid);
		result.put("imageStream", imageStream);
		return result;
	}
	
	
	/**
     * 根据ExecutionId查询激活状态的（未Complete的）任务ID
     *  
     * @param eid    executionID
     * @param userid Activiti用户角色ID
     * @return 返回符合条件的任务ID
     * @throws AppException 
     */
	public String getActiveTidByEid(String eid, String userid) throws AppException{
	    // First choice: an active task on this execution already assigned to userid. The first one
	    // returned is used.
	    List<Task> tasklist = taskSer.createTaskQuery().taskAssignee(userid).executionId(eid).active().list();
	    if (tasklist!=null&&tasklist.size()>0){
	        return tasklist.get(0).getId();
	    }else{
            // Fallback SQL matches tasks on the execution that are assigned to userid, or
            // unassigned with userid as candidate either directly or through a group. It then
            // excludes tasks whose _task_exclusiveuser variable equals userid. The join requires
            // that variable row to exist, so tasks without it never match.
            Sql sql = new Sql();
            // 候选任务中排除该用户为排他性用户的任务
            sql.setSql(
                    "select distinct r.id_ task_id_  "
                  + "from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink t, "                
                  + "     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task         r, "
                  + "     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable     m "
                  + "where t.task_id_ = r.id_ "
                  + "  and r.execution_id_ = ? "
                  + "  and (r.assignee_ = ? or "
                  + "      ((r.assignee_ is null or r.assignee_='' ) "
                  + "        and ( t.group_id_ in ( select a.group_id_ "
                  + "                                 from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership a "
                  + "                                where a.user_id_ = ?)"
                  + "                                or (t.user_id_=? ))))"
                  + "  and m.task_id_ = r.id_ "
                  + "  and m.name_ = ? "
                  + "  and (m.text_ <> ? or m.text_ = '—')");
            // The parameters follow placeholder order: execution, assignee, membership user,
            // candidate user, variable name, excluded user.
            sql.setString(1, eid);
            sql.setString(2, userid);
            sql.setString(3, userid);
            sql.setString(4, userid);
            sql.setString(5, "_task_exclusiveuser");
            sql.setString(6, userid);
            DataStore candidateVds = sql.executeQuery();
            if (candidateVds!=null&&candidateVds.rowCount()>0){
                return candidateVds.getString(0, "task_id_");
            }else{
                // null, not an exception, when neither the service query nor the SQL finds a task.
                return null;
            }
	    }
	}
	
	
	/**
     * 根据ExecutionId查询激活状态（未complete）的任务ID
     *  
     * @param eid executionID
     * @return 返回符合条件的任务ID
     * @throws AppException 
     */
    public String getActiveTidByEid(String eid) throws AppException{
        // Any active task on the execution, regardless of assignee. The SQL fallback has no state
        // filter, so it can return a runtime task row that the active() query skipped, such as a
        // suspended one.
        List<Task> tasklist = taskSer.createTaskQuery().executionId(eid).active().list();
        if (tasklist!=null&&tasklist.size()>0){
            return (tasklist.get(0)).getId();
        }else{
            Sql sql = new Sql();
            sql.setSql(
                  "select r.id_ task_id_ "
                + "  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task r "
                + " where  r.execution_id_=? "
            );
            sql.setString(1, eid);
            DataStore candidateVds = sql.executeQuery();
            if(candidateVds!=null&&candidateVds.rowCount()>0){
                return candidateVds.getString(0, "task_id_");
            }else{
                return null;
            }
        }
    }
	

	/**
	 * 按流程实例ID及签收人查询激活状态（未complete）的任务ID
	 *  
	 * @param piid 流程实例ID
	 * @param userid Activiti用户或角色ID
	 * @return 返回符合条件的任务ID
	 * @throws AppException 
	 */
	public List<String> getActiveTidListByPiid(String piid, String userid) throws AppException{
		// Tasks assigned to userid come first, then the SQL candidates. A task can appear in both
		// parts, and the list is not de-duplicated. The result is never null, only possibly empty.
		List<Task> tasklist_assignee = taskSer.createTaskQuery().taskAssignee(userid).processInstanceId(piid).active().list();
		List<String> tidlist = new ArrayList<String>();
		for(int i=0;i<tasklist_assignee.size();i++){
			String tid = tasklist_assignee.get(i).getId();
			tidlist.add(tid);
		}
		Sql sql = new Sql();
		// Same candidate and exclusive-user rules as the SQL in getActiveTidByEid, scoped to the
		// process instance instead of one execution.
		sql.setSql(
	            "select distinct r.id_ task_id_  "
	          + "from "+ ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink t, "
	          +                   ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task r, "
	          +                   ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable m "
	          + "where t.task_id_=r.id_ and r.proc_inst_id_=? "                
	          + "      and(r.assignee_=? or ( (r.assignee_ is null or r.assignee_ ='' ) "                             
	          + "                             and(t.user_id_=? or t.group_id_ in ( select a.group_id_ "
	          + "                                              from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership a "
	          + "                                          where a.user_id_=?)) ))  and m.task_id_=r.id_ and m.name_=? "
	          + " and (m.text_ <> ? or m.text_ = '-') ");
		sql.setString(1, piid);
		sql.setString(2, userid);
		sql.setString(3, userid);
		sql.setString(4, userid);
		sql.setString(5, "_task_exclusiveuser");
		sql.setString(6, userid);
		DataStore candidateVds = sql.executeQuery();
		if(candidateVds!=null&&candidateVds.rowCount()>0){
			for(int k=0;k<candidateVds.rowCount();k++){
				tidlist.add(candidateVds.getString(k, "task_id_"));
			}
		}
		return tidlist;
	}
	
	
	/**
     * 按流程实例ID查询处于激活状态的任务
     *  
     * @param piid 流程实例ID
     */
	public List<String> getActiveTidListByPiid(String piid){
		// Returns null, not an empty list, when no active task exists; getActivePIAboutBO tests
		// for both.
		List<Task> tasklist = taskSer.createTaskQuery().processInstanceId(piid).active().list();
		if(tasklist == null || tasklist.size() == 0){
			return null;
		}
		List<String> tidlist = new ArrayList<String>();
		for(int i=0;i<tasklist.size();i++){
			String tid = tasklist.get(i).getId();			
			tidlist.add(tid);
		}
		return tidlist;
	}
	
	
	/**
     * 查询 ActivitiTask 对象
     *  
     * @param tid 任务ID
     */
	public Task getTask(String tid){
		// Runtime task only; null once the task has been completed.
		List<Task> tasklist = taskSer.createTaskQuery().taskId(tid).list();
		if (tasklist==null || tasklist.size()==0){
			return null;
		}
		return tasklist.get(0);
	}
	
	/**
     * 查询 ActivitiHistoryTask 对象
     *  
     * @param tid 任务ID
     */
	public HistoricTaskInstance getHisTask(String tid){
		// History also holds completed tasks, so this finds them as well; null only for an unknown
		// id.
		List<HistoricTaskInstance> tasklist = historySer.createHistoricTaskInstanceQuery().taskId(tid).list();
		if (tasklist==null || tasklist.size()==0){
			return null;
		}
		return tasklist.get(0);
	}
	
	/**
     * 取上一个tid
     * @param tid 任务ID
     * @return 返回上一个tid
     * @throws AppException 
     */
	private String getLasttid(String tid, String piid) throws AppException{
		// Walks the instance's historic tasks in creation order. The task created just before tid
		// is returned unless it is automatic, in which case the walk repeats from that task.
		// Example: tasks [A, B-AUT, C] and tid C: index 2-1 gives B, which is automatic, so the
		// call repeats from B and returns A.
		List<String> tidlist = gettidListOrderByCreatetime(piid);
		if(tidlist == null || tidlist.size() == 0){
			throw new AppException("Activiti中流程实例["+piid+"]不存在任务。");
		}
		// When tid is first in the list, indexOf gives 0. When tid is absent, it gives -1. Either
		// way the index is negative and null is returned.
		int tidLocate = tidlist.indexOf(tid)-1;
		if(tidLocate>=0){
			tid = tidlist.get(tidLocate);
			//判断是否为自动任务，如果是，再取上一个
			List<HistoricTaskInstance> tasklist = historySer.createHistoricTaskInstanceQuery().taskId(tid).list();
			if(tasklist == null || tasklist.size() == 0){
				throw new AppException("Activiti中不存在任务["+tid+"]。");
			}
			HistoricTaskInstance task = tasklist.get(0);
			String description = task.getDescription();
			String tpid = task.getTaskDefinitionKey();
			// A task counts as automatic when "AUT" is found after the first character of its
			// description or its definition key. A marker at position 0 is treated the same as no
			// marker.
			if(description.indexOf("AUT")<=0 &&tpid.indexOf("AUT")<=0){//其它任务
				return tid;
			}else{//自动任务
				return getLasttid(tid,piid);
			}
		}else{
			return null;
		}
	}
	
	/**
	 * 查询任务上一次的批注
	 * @param tid任务ID
	 * @param piid流程实例id
	 * @return批注
	 * @throws AppException
	 */
	public String getTaskComment(String tid, String piid) throws AppException{
		// Returns the comment of the previous non-automatic task, not of tid itself. The result is
		// null when there is no such task, and "" when that task has no comment.
		String lasttid = getLasttid(tid,piid);
		if(lasttid!=null&&!"".equals(lasttid)){
			return getCommentBytid(lasttid);
		}else{
			return null;
		}
	}
	
	/**
	 * 提取任务批注
	 */
	private String getCommentBytid(String tid){
		// Uses the first comment in the list returned by getTaskComments; "" when the task has
		// none.
		List<Comment> commentsList = taskSer.getTaskComments(tid);
		String comment = "";
		if(commentsList != null && commentsList.size() > 0){
			comment = commentsList.get(0).getFullMessage();
		}
		return comment;
	}
	
	/**
     * 取任务id集合
     * @return 返回TID集合
     * @throws AppException 
	 */
	private List<String> gettidListOrderByCreatetime(String piid) throws AppException{
		// Historic tasks include completed ones, ordered oldest first, which is the order
		// getLasttid relies on. An instance with no tasks is an error, never an empty list.
		List<HistoricTaskInstance> tasklist = historySer.createHistoricTaskInstanceQuery().processInstanceId(piid).orderByTaskCreateTime().asc().list();
		if(tasklist == null || tasklist.size() == 0){
			throw new AppException("Activiti中流程实例["+piid+"]不存在任务。");
		}
		List<String> tidlist = new ArrayList<String>();
		for(int i=0;i<tasklist.size();i++){
			String tid = tasklist.get(i).getId();
			tidlist.add(tid);
		}
		return tidlist;
	}
	
	
	/**
	 * 查询用户或角色相关任务集合（根据多流程变量检索任务集合）
	 * @param assignee 处理人（用户或角色）ID
	 * @param variables [{"name":变量Name, "value":变量value},{...}]
	 * @return 返回符合条件的任务列表
	 * @throws JSONException 
	 * @throws AppException 
	 */
	public DataStore getTodoListByAssigneeAndVariable(String assignee, String variables)
			throws JSONException, AppException {
		// Each {name, value} pair in the JSON array adds an AND condition: a process variable must
		// equal that string. Example: [{"name":"biz","value":"A"}] keeps only tasks whose instance
		// has biz equal to "A". A null or empty string skips filtering. Results are newest first.
		TaskQuery taskQuery = taskSer.createTaskQuery().taskAssignee(assignee);
		if (!"".equals(variables) && variables != null){
			JSONArray jsonarray = new JSONArray(variables);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String name = jsonobject.getString("name");
				String value = jsonobject.getString("value");
				taskQuery.processVariableValueEquals(name, value);
			}
		}
		List<Task> tasklist = taskQuery.orderByTaskCreateTime().desc().list();
		return this.taskListToDs(tasklist);
	}
	
	
	/**
	 * 查询用户组或角色相关任务集合（根据多流程变量检索任务集合）
	 * @param candidateUser 处理人（用户组或角色）ID
	 * @param variables [{"name":变量Name, "value":变量value},{...}]
	 * @return 返回符合条件的任务列表
	 * @throws JSONException 
	 * @throws AppException 
	 */
	public DataStore getTodoListByCandidateUserAndVariable(String candidateUser, String variables)
			throws JSONException, AppException {
		// taskCandidateUser matches unassigned tasks where the user is a candidate directly or
		// through group membership. The variable filters and newest-first order are the same as in
		// the assignee variant.
		TaskQuery taskQuery = taskSer.createTaskQuery().taskCandidateUser(candidateUser);
		if (!"".equals(variables) && variables != null){
			JSONArray jsonarray = new JSONArray(variables);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String name = jsonobject.getString("name");
				String value = jsonobject.getString("value");
				taskQuery.processVariableValueEquals(name, value);
			}
		}
		List<Task> tasklist = taskQuery.orderByTaskCreateTime().desc().list();
		return this.taskListToDs(tasklist);
	}
	
	/**
     * 查询流程相关进行中流程实例（根据业务流程变量检索流程实例集合及其当前任务）
     *  
     * @param variables [{"name":变量Name, "value":变量value},{...}]
     * @return 返回公共信息中符合条件的流程实例集合
     * @throws AppException 
     * @throws JSONException 
     */
	public DataStore getActivePIAboutBO(String variables) throws AppException, JSONException{
		// Searches historic instances, so ended instances can also match the variable filter. They
		// are dropped later because they have no active task. Rows come newest start first.
		HistoricProcessInstanceQuery piQuery = historySer.createHistoricProcessInstanceQuery();
		if (!"".equals(variables) && variables != null){
			JSONArray jsonarray = new JSONArray(variables);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String name = jsonobject.getString("name");
				String value = jsonobject.getString("value");
				piQuery.variableValueEquals(name, value);
			}
		}
		List<HistoricProcessInstance> pilist = piQuery.orderByProcessInstanceStartTime().desc().list();
		DataStore pivds = new DataStore();
		if(pilist == null || pilist.size() == 0){
			return pivds;
		}else{
			for(int i=0;i<pilist.size();i++){
				HistoricProcessInstance pi = pilist.get(i);
				
				String piid = pi.getId();
				Date pctime = pi.getStartTime();
				String deployid = pi.getProcessDefinitionId();
				// The historic instance stores a definition id; getPdidByDeployid maps it to the
				// key that is reported as pdid.
				String pdid = this.getPdidByDeployid(deployid);
				
				// Only the first active task is reported, so an instance with two parallel tasks
				// still yields one row.
				List<String> tidlist = this.getActiveTidListByPiid(piid);
				if(tidlist!=null && tidlist.size()!=0){
					String tid = tidlist.get(0);
					Task task = this.getTask(tid);
					String tname = task.getName();
					
					DataObject taskObj = new DataObject();
					taskObj.put("piid", piid);
					taskObj.put("pdid", pdid);
					taskObj.put("pctime", pctime);
					taskObj.put("tid", tid);
					taskObj.put("tname", tname);
					pivds.addRow(taskObj);
				}
			}
			return pivds;
		}
	}


	/**
     * 查询流程相关进行中流程实例（根据业务流程变量检索流程实例集合）
     *  
     * @param pdid 流程定义编码
     * @param varMap 需要检索的BO流程变量
     * @return 返回公共信息中符合条件的流程实例ID集合
	 * @throws AppException 
     */
	public DataStore getActivePiidAboutBOAndPD(String pdid, Map<String, Object> varMap) throws AppException{
	    // Runtime query by definition key, with each map entry added as a variable equality. An
	    // empty map returns every running instance of the key. Rows are filled by index from 0.
	    ProcessInstanceQuery piQuery = runtimeSer.createProcessInstanceQuery().processDefinitionKey(pdid);
	    Iterator<?> iterator = varMap.keySet().iterator();
		while(iterator.hasNext()){
			String key = (String)iterator.next();
			Object value = varMap.get(key);
			piQuery.variableValueEquals(key, value);
		}
		
		List<ProcessInstance> pilist = piQuery.list();
		DataStore piidvds = new DataStore();
		if(pilist!=null&&pilist.size()>0){
			for(int i=0;i<pilist.size();i++){
				String piid = pilist.get(i).getId();
				piidvds.put(i, "piid", piid);
			}
		}
		return piidvds;
	}
	
	
	/**
     * 查询流程相关进行中流程实例（根据业务流程变量检索流程实例集合）
     *  
     * @param pdid 流程定义编码
     * @param varMap 需要检索的BO流程变量
     * @return 返回公共信息中符合条件的流程实例集合
	 * @throws AppException 
     */
	public List<ProcessInstance> getActivePIAboutBOAndPD(String pdid, Map<String, Object> varMap) throws AppException{
	    // Same filter as getActivePiidAboutBOAndPD, but returns the Activiti instances themselves
	    // instead of a DataStore of ids.
	    ProcessInstanceQuery piQuery = runtimeSer.createProcessInstanceQuery().processDefinitionKey(pdid);
	    Iterator<?> iterator = varMap.keySet().iterator();
		while(iterator.hasNext()){
			String key = (String)iterator.next();
			Object value = varMap.get(key);
			piQuery.variableValueEquals(key, value);
		}
		
		return piQuery.list();
	}
	
	
	/**
     * 查询指定流程当前所有激活任务的处理人
     *  
     * @param piid 工作流程实例ID
     * @throws AppException 
     */
	public String getHandlerAboutPI(String piid) throws AppException{
		// Each active task contributes its joined handler names followed by a comma, and the last
		// comma is then cut off. Example: handlers "X" and "Y" on two tasks give "X,Y," and then
		// "X,Y". No active task gives "".
		List<Task> taskList = taskSer.createTaskQuery().processInstanceId(piid).active().list();
		String pi_handler = "";
		for(int i=0;i<taskList.size();i++){
			Task task = taskList.get(i);
			String tid = task.getId();
			String task_handler = proutil.ListToString(getTaskHandlerNameListBytid(tid));
			pi_handler = pi_handler + task_handler + ",";
		}
		if(pi_handler!=null && !"".equals(pi_handler) || pi_handler.indexOf(",")>0){
			int commaLocate = pi_handler.lastIndexOf(",");
			pi_handler = pi_handler.substring(0, commaLocate);
		}
		return pi_handler;
	}
	private List<String> getTaskHandlerNameListBytid(String tid) throws AppException{
				// Uses historic identity links, so it also works for finished tasks. Links that
				// resolve to an empty name are skipped, while an unknown user makes
				// getActivitiUser throw.
				List<HistoricIdentityLink> identityList = historySer.getHistoricIdentityLinksForTask(tid);
				List<String> handlerList = new ArrayList<String>();
				if(identityList == null || identityList.size() == 0){
					return handlerList;
				}else{
					for(int m=0;m<identityList.size();m++){
						HistoricIdentityLink identityEntity = identityList.get(m);
						String identityName = this.getTaskHandlerNameByLink(identityEntity);
						if (identityName==null||"".equals(identityName)){
						    continue;
						}else{
						    handlerList.add(identityName);
						}
					}
			        return handlerList;
				}
	}
	
	/**
     * 查询任务所对应的处理人或角色清单
     *  
     * @param tid 任务ID
     * @param piid 流程实例id
     * @return DataStore 处理人或角色清单
     * @throws AppException 
     */
	public DataStore getTaskHandlerBytid(String tid, String piid) throws AppException{
	    // One row per handler, with handlerid, handlername and handlertype ("assignee" or
	    // "candidate"). Participant links are skipped, and an assignee equal to the task's
	    // _task_exclusiveuser value is skipped too. Data comes from the archive when archive_flag
	    // is "1" and from Activiti history otherwise.
	    Sql sql = new Sql();
	    StringBuffer sqlBF = new StringBuffer();
	    DataStore archive_flag_vds = new DataStore();
	    sqlBF.setLength(0);
	    sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, piid);
	    archive_flag_vds = sql.executeQuery();
	    if (archive_flag_vds==null||archive_flag_vds.rowCount()<=0){
	        throw new AppException("bpzone.pi_hi_addition中不存在流程实例["+piid+"]的相关信息。");
	    }
	    String archive_flag = archive_flag_vds.getString(0, "archive_flag");
        DataStore vds = new DataStore();
	    if (archive_flag.equals("1")){//已归档
	        DataObject archivedata  = ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
	        if (archivedata == null||archivedata.equals("")){
	            throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程信息。");
	        } else{
	            if (!archivedata.containsKey("activiti_act_hi_identitylink")){
                    throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程的人员参与表信息。");
                }
                DataStore his_identity_ds = archivedata.getDataStore("activiti_act_hi_identitylink");
                if (his_identity_ds==null||his_identity_ds.rowCount()<=0){
                    return vds;
                }else{
                    if (!archivedata.containsKey("activiti_act_hi_varinst")){
                        throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
                    }
                    DataStore his_pi_var = archivedata.getDataStore("activiti_act_hi_varinst");
                    DataStore ti_identity_ds ;
                    DataStore var_tids ;
                    String exclusiveuser = null ;
                    if (his_pi_var!=null&&his_pi_var.rowCount()>0){
                        // findAll narrows the archived variables to this task; find then picks the
                        // exclusive-user row from that subset.
                        var_tids = his_pi_var.findAll("task_id_ == "+tid);
                        int rowid = var_tids.find("name_ == '_task_exclusiveuser'");
                        if (rowid>-1){
                            exclusiveuser = var_tids.getString(rowid, "text_");
                        }
                    }
                    ti_identity_ds = his_identity_ds.findAll("task_id_ == "+tid); 
                    if (ti_identity_ds==null||ti_identity_ds.rowCount()==0){
                        return vds;
                    }else{
                        for(int m=0;m<ti_identity_ds.rowCount();m++){
                            String type = ti_identity_ds.getString(m, "type_");
                            if ("participant".equals(type)){//参与者不计入处理人
                            }else{
                                String handlerid ;
                                String handlername ;
                                String handlertype ;
                                if("assignee".equals(type)){
                                    handlerid = ti_identity_ds.getString(m, "user_id_");
                                    handlername = this.getActivitiUser(handlerid).getUsername();
                                    if(exclusiveuser!=null&&handlerid.equals(exclusiveuser)){
                                        continue;
                                    }else{
                                        handlertype = "assignee";
                                    }
                                }else if("candidate".equals(type)){
                                    // A candidate link holds either a group or a single user. An
                                    // empty group_id_ means a user candidate, named through
                                    // getActivitiUser.
                                    handlerid = ti_identity_ds.getString(m, "group_id_");
                                    if(handlerid==null||handlerid.equals("")){
                                        handlerid = ti_identity_ds.getString(m, "user_id_");
                                        handlername = this.getActivitiUser(handlerid).getUsername();
                                        handlertype = "candidate";
                                    }else{
                                        handlername = this.getActivitiGroup(handlerid).getGroupname();
                                        handlertype = "candidate";
                                    }
                                }else{
                                    // Any other link type stops the whole lookup instead of
                                    // skipping that one row.
                                    throw new AppException("Activiti中不存在类型为["+type+"]的对象。");
                                }
                                DataObject vdo = new DataObject();
                                vdo.put("handlerid", handlerid);
                                vdo.put("handlername", handlername);
                                vdo.put("handlertype", handlertype);
                                vds.addRow(vdo);
                            }
                        }
                    }
                    return vds;
                }
	        }
            
	    }else{
	        List<HistoricIdentityLink> identityList = historySer.getHistoricIdentityLinksForTask(tid);
	        if(identityList == null || identityList.size() == 0){
	            return vds;
	        }else{
	            for(int m=0;m<identityList.size();m++){
	                HistoricIdentityLink identityEntity = identityList.get(m);
	                String type = identityEntity.getType();
	                // The historic task is fetched again for every link. get(0) throws
	                // IndexOutOfBoundsException when history has no task with this id.
	                HistoricTaskInstance task = historySer.createHistoricTaskInstanceQuery().taskId(tid).includeTaskLocalVariables().list().get(0);
	                String exclusiveuser = (String) task.getTaskLocalVariables().get("_task_exclusiveuser");
	                if ("participant".equals(type)){//参与者不计入处理人
	                }else{
	                    String handlerid ;
	                    String handlername ;
	                    String handlertype ;
	                    if("assignee".equals(type)){
	                        handlerid = identityEntity.getUserId();
	                        handlername = this.getActivitiUser(handlerid).getUsername();
	                        // Dropping the exclusive user's assignee row means isHaveAuthDoTask
	                        // cannot grant that user access through it.
	                        if(exclusiveuser!=null&&handlerid.equals(exclusiveuser)){
	                            continue;
	                        }else{
                                handlertype = "assignee";
                            }
                        }else if("candidate".equals(type)){
                            handlerid = identityEntity.getGroupId();
                            if(handlerid==null||handlerid.equals("")){
                                handlerid = identityEntity.getUserId();
                                handlername = this.getActivitiUser(handlerid).getUsername();
                                handlertype = "candidate";
                            }else{
                                handlername = this.getActivitiGroup(handlerid).getGroupname();
                                handlertype = "candidate";
                            }
                        }else{
                            throw new AppException("Activiti中不存在类型为["+type+"]的对象。");
                        }
                        DataObject vdo = new DataObject();
                        vdo.put("handlerid", handlerid);
                        vdo.put("handlername", handlername);
                        vdo.put("handlertype", handlertype);
                        vds.addRow(vdo);
                    }
                }
	            return vds;
	        }
	    }
	    
	}       

	
	/**
	 * 查询任务所对应的处理人或角色（仅用于Activiti后台界面调试）
	 * 
	 * @param tid 任务ID 
	 * @return DataStore 处理人或角色清单
	 * @throws AppException 
	 */
	public DataStore getTaskHandlerBytidForDebug(String tid) throws AppException{
		// Diagnostic variant: problems are reported as text in handlername instead of being
		// thrown. The first problem ends the scan and returns the rows gathered so far plus the
		// message row. Participant links are listed the same way as assignees.
		List<HistoricIdentityLink> identityList = historySer.getHistoricIdentityLinksForTask(tid);
		String handlerid = "";
		DataStore vds = new DataStore();
		if(identityList==null || identityList.size()==0){
			DataObject vdo = new DataObject();
			String handlername = "Activiti中任务[" + tid + "]没有分配处理人";
			vdo.put("handlername", handlername);
			vdo.put("handlerid", handlerid);
			vds.addRow(vdo);
			return vds;
		}else{
			for(int m=0;m<identityList.size();m++){
				DataObject vdo = new DataObject();
				HistoricIdentityLink identityEntity = identityList.get(m);
				String type = identityEntity.getType();
				String handlername;
				if("participant".equals(type)||"assignee".equals(type)){
					handlerid = identityEntity.getUserId();
					List<User> userlist = identitySer.createUserQuery().userId(handlerid).list();
					if(userlist==null||userlist.size()==0){
						handlername = "Activiti中不存在用户["+handlerid+"]";
						vdo.put("handlername", handlername);
						vdo.put("handlerid", handlerid);
						vds.addRow(vdo);
						return vds;
					}
					User user = userlist.get(0);
					String lastname = user.getLastName();
					String firstname = user.getFirstName();
					String username = "";
					// The display name is the last name if present, otherwise the first name; the
					// two are never joined. Example: last X, first Y gives "X".
					if(lastname!=null&&!"".equals(lastname)){
						username = lastname;
					}else if(firstname!=null&&!"".equals(firstname)){
	        			username += firstname;
					}
					if(username==null||"".equals(username)){
						handlername = "Activiti中用户["+handlerid+"]没有名称";
						vdo.put("handlername", handlername);
						vdo.put("handlerid", handlerid);
						vds.addRow(vdo);
						return vds;
					}else{
						handlername = username;
					}
				}else if("candidate".equals(type)){
					handlerid = identityEntity.getGroupId();
					List<Group> grouplist = identitySer.createGroupQuery().groupId(handlerid).list();
					if(grouplist==null||grouplist.size()==0){
						handlername = "Activiti中不存在组["+handlerid+"]";
						vdo.put("handlername", handlername);
						vdo.put("handlerid", handlerid);
						vds.addRow(vdo);
						return vds;
					}
					Group group = grouplist.get(0);
					String groupname = group.getName();
					if(groupname==null||"".equals(groupname)){
						handlername = "Activiti中组["+handlerid+"]没有名称";
						vdo.put("handlername", handlername);
						vdo.put("handlerid", handlerid);
						vds.addRow(vdo);
						return vds;
					}else{
						handlername = groupname;
					}
				}else{
					handlername = "Activiti中不存在类型为["+type+"]的对象";
					vdo.put("handlername", handlername);
					vdo.put("handlerid", handlerid);
					vds.addRow(vdo);
					return vds;
				}
				vdo.put("handlerid", handlerid);
				vdo.put("handlername", handlername);
				vds.addRow(vdo);
			}
			return vds;
		}
	}
	
	/**
	 * Unlike getTaskHandlerBytid, participant links get a name here too. An unknown link type
	 * throws.
	 */
	private String getTaskHandlerNameByLink(HistoricIdentityLink identityEntity) throws AppException{
	    String type = identityEntity.getType();
        if ("participant".equals(type)||"assignee".equals(type)){
            String assigneeid = identityEntity.getUserId();
            String assigneename = this.getActivitiUser(assigneeid).getUsername();
            return assigneename;
        }else if("candidate".equals(type)){
            String groupid = identityEntity.getGroupId();
            if(groupid==null||groupid.equals("")){
                String handlerid = identityEntity.getUserId();
                String handlername = this.getActivitiUser(handlerid).getUsername();
                return handlername;
            }else{
                String groupname = this.getActivitiGroup(groupid).getGroupname();
                return groupname;
            }
        }else{
            throw new AppException("Activiti中不存在类型为["+type+"]的对象。");
        }
	}
	
	
	/**
     * 查询流程实例对象
     *    
     * @param piid 流程实例ID
     */
	public HistoricProcessInstance getHisPI(String piid){
		// null when absent. History keeps rows for both running and ended instances.
		List<HistoricProcessInstance> hpilist = historySer.createHistoricProcessInstanceQuery().processInstanceId(piid).list();
		if (hpilist==null||hpilist.size()==0){
			return null;
		}
		return hpilist.get(0);
	}
	
	
	/**
     * 查询ActivitiProcessInstance对象
     *    
     * @param piid 流程实例ID
     */
	public ProcessInstance getPI(String piid){
		// null once the instance has ended, which lets callers tell running instances from ended
		// ones.
		List<ProcessInstance> pilist = runtimeSer.createProcessInstanceQuery().processInstanceId(piid).list();
		if(pilist==null||pilist.size()==0){
			return null;
		}
		return pilist.get(0);
	}
	
	
	/**
     * 查询流程实例集合对象
     *    
     * @param piidList 流程实例ID集合
     */
	public List<ProcessInstance> getPIList(Set<String> piidList){
		// Only running instances among the ids are returned; ids that have ended or are unknown
		// are simply missing from the list.
		return runtimeSer.createProcessInstanceQuery().processInstanceIds(piidList).list();
	}
	
	
	/**
     * 查询历史流程实例集合对象
     *    
     * @param piidList 流程实例ID集合
     */
	public List<HistoricProcessInstance> getHisPIList(Set<String> piidList){
		// History covers both running and ended instances among the given ids.
		return historySer.createHistoricProcessInstanceQuery().processInstanceIds(piidList).list();
	}
	
	
	/**
     * 查询流程所有任务
     *  
     * @param piid 流程实例id 
     * @throws AppException 
     */
	public DataStore getAllTasksByPI(String piid) throws AppException{
		// One row per historic task, in creation order. isrun is "1" with status 处理中 while the end
		// time is null, and becomes "0" with 处理完成 once the task has ended. Times use the pattern
		// "yyyy-MM-dd  HH:mm", which has two spaces.
		List<HistoricTaskInstance> taskList = historySer.createHistoricTaskInstanceQuery().processInstanceId(piid).orderByTaskCreateTime().asc().list();
		DataStore tasklist = new DataStore();
		for(int i=0;i<taskList.size();i++){
			HistoricTaskInstance task = taskList.get(i);
			String tid = task.getId();
			String tname = task.getName();
			String handlerid = task.getAssignee();
			String description = task.getDescription();
			String isrun = "1";
			String tstatus = "处理中";
			Date tctime_date = task.getStartTime();
			Date tetime_date = task.getEndTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
			String tctime = sdf.format(tctime_date);
			String tetime = "";
			if (tetime_date!=null){
			    tetime = sdf.format(tetime_date);
			    isrun = "0";
			    tstatus = "处理完成";
			}
			String handler = "";
			// An empty or null assignee is resolved through the task's identity links. Otherwise
			// the id is tried as a user, then as a group, and finally replaced by a message text.
			if (handlerid==null||"".endsWith(handlerid)){
			    handler = proutil.ListToString(this.getTaskHandlerNameListBytid(tid));
			}else if (this.isActivitiUser(handlerid)){
			    handler = this.getActivitiUser(handlerid).getUsername();
			}else if (this.isActivitiGroup(handlerid)){
			    handler = this.getActivitiGroup(handlerid).getGroupname();
			}else{
			    handler = "Activiti中不存在用户或角色["+handlerid+"]。";
			}
			String comment = "";
			// Same first-comment rule as getCommentBytid; "" when the task has none.
			List<Comment> commentsList = taskSer.getTaskComments(tid);
			if(commentsList != null && commentsList.size() > 0){
				comment = commentsList.get(0).getFullMessage();
			}
			tasklist.addRow();
			tasklist.put(i, "tid", tid);
			tasklist.put(i, "tname", tname);
			tasklist.put(i, "tctime", tctime);
			tasklist.put(i, "tetime", tetime);
			tasklist.put(i, "isrun", isrun);
			tasklist.put(i, "tstatus", tstatus);
			tasklist.put(i, "assigneeid", handlerid);
			tasklist.put(i, "assigneename", handler);
			tasklist.put(i, "comment", comment);
			tasklist.put(i, "description", description);
		}
		return tasklist;
	}
	
	
	/**
     * 根据流程实例id查询流程定义编码
     *    
     * @param piid 流程实例ID
     * @return pdid
     * @throws AppException 
     */
	private String getPdidByPiid(String piid) throws AppException{
		// Maps instance to definition id through history, then definition id to key. The key is
		// what this code calls pdid.
		List<HistoricProcessInstance> hpilist = historySer.createHistoricProcessInstanceQuery().processInstanceId(piid).list();
		if (hpilist==null||hpilist.size()==0){
			throw new AppException("Activiti中不存在流程实例["+piid+"]。");
		}
		HistoricProcessInstance hpi = hpilist.get(0);
		String processDefinitionId = hpi.getProcessDefinitionId();
		List<ProcessDefinition> pdlist = repositorySer.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).list();
		if(pdlist==null||pdlist.size()==0){
			throw new AppException("Activiti中不存在流程定义["+processDefinitionId+"]。");
		}	
		ProcessDefinition pd = pdlist.get(0);
		String pdid = pd.getKey();
		return pdid;
	}
	
	
	/**
     * 根据Activiti流程定义ID查询流程定义编码
     *    
     * @param deployid Activiti流程定义ID
     * @return pdid
     * @throws AppException 
     */
	public String getPdidByDeployid(String deployid) throws AppException{
		// The argument is matched as a process definition id, the value that
		// getProcessDefinitionId returns.
		List<ProcessDefinition> pdlist = repositorySer.createProcessDefinitionQuery().processDefinitionId(deployid).list();
		if(pdlist==null||pdlist.size()==0){
			throw new AppException("Activiti中不存在流程定义["+deployid+"]。");
		}	
		ProcessDefinition pd = pdlist.get(0);
		String pdid = pd.getKey();
		return pdid;
	}

	
	/**
     * 根据用户id查询用户姓名
     *    
     * @param userid 用户ID
     */
	public ActivitiUserDefine getActivitiUser(String userid) throws AppException{
		// Unknown users throw, and so do users with neither last nor first name. The name is the
		// last name when present, else the first name.
		List<User> userlist = identitySer.createUserQuery().userId(userid).list();
		if (userlist==null||userlist.size()==0){
			throw new AppException("Activiti中不存在用户["+userid+"]。");
		}else{
			User user = userlist.get(0);
			String lastname = user.getLastName();
			String firstname = user.getFirstName();
			String username = "";
			if(lastname!=null&&!"".equals(lastname)){
				username = lastname;
			}else if(firstname!=null&&!"".equals(firstname)){
				username += firstname;
			}
			if(username==null||"".equals(username)){
				throw new AppException("Activiti中用户["+userid+"]没有名称。");
			}
			ActivitiUserDefine activitiUser = new ActivitiUserDefine();
			activitiUser.setUserid(userid);
			activitiUser.setUsername(username);
			return activitiUser;
		}
	}
	
	
	/**
     * 根据用户id查询其所属用户组集合（一个用户对应一个或多个用户组）
     *    
     * @param userid 用户ID
     * @return 返回用户组对象集合
     */
	public List<ActivitiGroupDefine> getActivitiGroupListByUser(String userid) throws AppException{
		// A user in no group is an error, and so is any group without a name; otherwise there is
		// one define per group.
		List<Group> activitiGroupList = identitySer.createGroupQuery().groupMember(userid).list();
		if(activitiGroupList==null || activitiGroupList.size()==0){
			throw new AppException("Activiti中用户["+userid+"]不属于任何组。");
		}else{
			List<ActivitiGroupDefine> grouplist = new ArrayList<ActivitiGroupDefine>();
			for(int i=0;i<activitiGroupList.size();i++){
				String groupName = activitiGroupList.get(i).getName();	
				String groupid = activitiGroupList.get(i).getId();
				if(groupName ==null || "".equals(groupName)){
					throw new AppException("本用户在Activiti中组["+groupid+"]没有名称。");
				}else{
					ActivitiGroupDefine activitiGroup = new ActivitiGroupDefine();
					activitiGroup.setGroupid(groupid);
					activitiGroup.setGroupname(groupName);
					grouplist.add(activitiGroup);
				}
			}
			return grouplist;
		}
	}
	
	
	/**
     * 根据组id查询组名称
     *    
     * @param groupid 组ID
     */
	public ActivitiGroupDefine getActivitiGroup(String groupid) throws AppException{
		// An unknown group does not throw and yields a define with an empty name, while a known
		// group without a name throws.
		List<Group> grouplist = identitySer.createGroupQuery().groupId(groupid).list();
		String groupname = "";
		if (grouplist==null||grouplist.size()==0){
			groupname = "";
		}else{
			Group group = grouplist.get(0);
			groupname = group.getName();
			if(groupname==null||"".equals(groupname)){
				throw new AppException("Activiti中组["+groupid+"]没有名称。");
			}
		}		
		ActivitiGroupDefine activitiGroup = new ActivitiGroupDefine();
		activitiGroup.setGroupid(groupid);
		activitiGroup.setGroupname(groupname);
		return activitiGroup;
	}


    
    /**
     * 判断id是否是Activiti用户
     *  
     * @param id 用户ID
     * @return 若真则返回true
     */
	public boolean isActivitiUser(String id){
		List<User> userlist = identitySer.createUserQuery().userId(id).list();
		if (userlist==null||userlist.size()==0){
			return false;
		}else{
			return true;
		}
	}
	
	
	/**
     * 判断id是否是Activiti组
     *  
     * @param id 组ID
     * @return 若真则返回true
     */
	public boolean isActivitiGroup(String id){
		List<Group> grouplist = identitySer.createGroupQuery().groupId(id).list();
		if (grouplist==null||grouplist.size()==0){
			return false;
		}else{
			return true;
		}
	}
	
	
	/**
     * 判断用户是否在指定组中
     *  
     * @param userid 用户ID
     * @param groupid 组id
     * @return 若真则返回true
     */
	public boolean isInNamedActivitiGroup(String userid, String groupid){
		// The separate existence check returns false for an unknown group before the membership
		// query runs.
		if (!this.isActivitiGroup(groupid)){
			return false;
		}
		List<Group> grouplist = identitySer.createGroupQuery().groupId(groupid).groupMember(userid).list();
		if (grouplist==null||grouplist.size()==0){
			return false;
		}else{
			return true;
		}
	}

	
	/**
     * 根据任务ID判断当前登录用户是否有权执行该任务
     *    
     * @param userid 当前登录用户ID
     * @param tid 任务id
     * @return 若真则返回true
     * @throws AppException 
     */
	public boolean isHaveAuthDoTask(String userid, String tid) throws AppException{
		// Access needs a handler row from getTaskHandlerBytid: assignee id equal to userid, a
		// candidate group that has userid as member, or a candidate user equal to userid. The user
		// also must not be the one recorded in ei_dp_user for this execution and the task
		// definition's exclusive dp. No handler rows means no access.
		TIBean tibean = new TIBean(tid);
		String tpid = tibean.getTpid();
		String piid = tibean.getPiid();
		DataStore vds = this.getTaskHandlerBytid(tid,piid);
		if(vds==null || vds.rowCount()==0){
			return false;
		}

		// 在任务定义上取排他性用户对应的dp，排他性用户无权处理该任务
		TDBean tdBean = TDBean.createTDBean(tpid);
		// The exclusive check reads the first ei_dp_user row for the task's execution and dp. A
		// null or empty exclusivedp skips the check.
		String exclusivedp = tdBean.getExclusivedp();
		if (exclusivedp!=null&&!exclusivedp.equals("")){
			Sql sql = new Sql();
			StringBuffer sqlBF = new StringBuffer();
			sqlBF.setLength(0);
            sqlBF.append("select t.userid   ");
            sqlBF.append("from bpzone.ei_dp_user t  ");
            sqlBF.append("where t.eid=?   ");
            sqlBF.append("and t.dptdid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1,tibean.getEid());
			sql.setString(2,exclusivedp);
			DataStore tmpds = sql.executeQuery();
			if (tmpds!=null&&tmpds.rowCount()>0){
				String exclusiveUserid = tmpds.getString(0, "userid");
				if (exclusiveUserid!=null&&exclusiveUserid.equals(userid)){
					return false;
				}
			}
		}
		
		for(int i=0;i<vds.rowCount();i++){
			String handlertype = vds.getString(i, "handlertype");
			String handlerid = vds.getString(i, "handlerid");
			// getTaskHandlerBytid never returns participant rows, so in practice assignee rows
			// decide this branch.
			if(("participant".equals(handlertype) ||"assignee".equals(handlertype)) && handlerid!=null && userid.equals(handlerid)){
				return true;
			}else if("candidate".equals(handlertype) && this.isInNamedActivitiGroup(userid,handlerid) ){
				return true;
			}else if("candidate".equals(handlertype) && userid.equals(handlerid) ){ // 用户本身即为候选用户
				return true;
			}
		} 
		return false;
	}
	
	
	/**
	 * 根据处理人，查询相关流程实例集合
	 * @param handler 用户或角色ID
	 * @return 返回相关流程实例集合
	 * @throws AppException 
	 */
	public DataStore getActivePIAboutHandler(String handler) throws AppException{
		// Collects unfinished instances started by the handler, then instances with an unfinished
		// task assigned to the handler. piidList blocks repeats within the first part. Task-part
		// rows are checked against it but not added, so one instance with two such tasks yields
		// two rows.
		List<String> piidList = new ArrayList<String>();
		DataStore piidresult = new DataStore();
	    // 开启流程部分
		List<HistoricProcessInstance> piList = historySer.createHistoricProcessInstanceQuery().startedBy(handler).unfinished().list();
		for(int i=0;i<piList.size();i++){
			HistoricProcessInstance pi = piList.get(i);
			String piid = pi.getId();
			String pdid = this.getPdidByPiid(piid);
		    if(!piidList.contains(piid)&&piid!=null&&!"".equals(piid)){
		    	piidList.add(piid);
		    	DataObject piObj = new DataObject();
		    	piObj.put("piid", piid);
		    	piObj.put("pdid", pdid);
		    	piidresult.addRow(piObj);
		    }
		}
		// 处理条线部分
		List<HistoricTaskInstance> taskList = historySer.createHistoricTaskInstanceQuery().taskAssignee(handler).unfinished().list();
		for(int i=0;i<taskList.size();i++){
			HistoricTaskInstance task = taskList.get(i);
			String piid = task.getProcessInstanceId();
			HistoricProcessInstance hpi = this.getHisPI(piid);
			Date petime = hpi.getEndTime();
			String isrun = "0";
			// isrun is "1" only for instances without an end time; the condition below keeps only
			// those.
			if(petime==null){
				isrun = "1";
			}
			String pdid = this.getPdidByDeployid(hpi.getProcessDefinitionId());
		    if(!piidList.contains(piid)&&piid!=null&&!"".equals(piid)&&!"0".equals(isrun)){
		    	DataObject piObj = new DataObject();
		    	piObj.put("piid", piid);
		    	piObj.put("pdid", pdid);
		    	piidresult.addRow(piObj);
		    }
		}
		return piidresult;
	}

	
	/**
     * 根据处理人，查询该人处理的所有任务
     * @param handler 用户或角色ID
     * @throws AppException 
     */
	public DataStore getFinishedTaskAboutHandler(String handler) throws AppException{
		// Includes both running and completed historic tasks assigned to the handler. dptdid is
		// always returned empty.
		List<HistoricTaskInstance> taskList = historySer.createHistoricTaskInstanceQuery().taskAssignee(handler).list();
		DataStore taskVds = new DataStore();
		for(int i=0;i<taskList.size();i++){
			HistoricTaskInstance task = taskList.get(i);
			String piid = task.getProcessInstanceId();
			String tid = task.getId();
			String description = task.getDescription();
			DataObject taskObj = new DataObject();
			taskObj.put("piid", piid);
			taskObj.put("tid", tid);
			taskObj.put("description", description);
			taskObj.put("dptdid", "");
			taskVds.addRow(taskObj);
		}
		return taskVds;
	}
    
    
    /**
     * 将Activiti任务集合转换为DataStore
     *    
     * @param tasklist Activiti任务集合
     * @return 返回DataStore对象
     */
	private DataStore taskListToDs(List<Task> tasklist) throws AppException{
		// Rows are written by index i right after addRow, so the DataStore keeps the order of the
		// task list. A task whose instance has no history row stops the whole conversion.
		DataStore todoListVds = new DataStore();
		String tid ;
		String description ;
		String piid ;
		Date pctime ;
		Task task;
		HistoricProcessInstance hpi;
		for(int i=0;i<tasklist.size();i++){
			task = tasklist.get(i);
			tid = task.getId();
			description = task.getDescription();
			piid = task.getProcessInstanceId();
			hpi = historySer.createHistoricProcessInstanceQuery().processInstanceId(piid).singleResult();
			if (hpi==null){
				throw new AppException("Activiti中不存在流程实例["+piid+"]。");
			}
			pctime = hpi.getStartTime();
			todoListVds.addRow();
			todoListVds.put(i, "tid", tid);
			todoListVds.put(i, "description", description);
			todoListVds.put(i, "piid", piid);
			// getPdidByPiid runs two more queries for each task.
			todoListVds.put(i, "pdid", getPdidByPiid(piid));
			todoListVds.put(i, "pctime", pctime);
		}
		return todoListVds;
	}
	
	
	/**
     * 判断指定流程实例中是否只有一个运行中的执行分支
     * 
     * @param piid         流程ID
     * @return true        只有一个
     * @return false       没有或有多个
	 */
	public boolean uniqueExecutionInPI(String piid){
		// Counts every runtime execution row of the instance, including its root. A single row
		// gives true, while two or more rows, as after a fork, give false. An ended instance has
		// no rows and also gives false.
		List<Execution> executionList = runtimeSer.createExecutionQuery().processInstanceId(piid).list();
		if(executionList==null||executionList.size()==0||executionList.size()>1){
			return false;
		}else if (executionList.size()==1){
			return true;
		}else{
			return false;
		}
	}
	

	/**
     * 获取指定流程实例中某一流程变量值(适用并发分支各BO顺序问题)
     * 
     * @param eid          executionId
     * @param piid         流程ID
     * @param varName      变量名称
     * @return             变量值
     * @throws AppException    
     */
	public Object getHisEVarByEid(String eid,String piid,String varName) throws AppException{
	    // All three arguments are required before any query runs.
	    if (eid==null||"".equals(eid)){
            throw new AppException("调用ProcessEngineAPI.getHisEVarByEid出错：入参eid不能为空。");
        }
	    if (piid==null||"".equals(piid)){
            throw new AppException("调用ProcessEngineAPI.getHisEVarByEid出错：入参piid不能为空。");
        }
        if (varName==null||"".equals(varName)){
            throw new AppException("调用ProcessEngineAPI.getHisEVarByEid出错：入参varName不能为空。");
        }
        
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        DataStore archive_flag_vds = new DataStore();
        sqlBF.setLength(0);
        sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        archive_flag_vds = sql.executeQuery();
        if (archive_flag_vds==null||archive_flag_vds.rowCount()<=0){
            throw new AppException("bpzone.pi_hi_addition中不存在流程实例["+piid+"]的相关信息。");
        }
        String archive_flag = archive_flag_vds.getString(0, "archive_flag");
        // When unarchived, the row is located by execution and name in act_hi_varinst, which tells
        // apart same-named variables of parallel branches. It is then loaded by id through
        // HistoryService to get the typed value, using the first row if several match. No row
        // throws an AppException.
        if (archive_flag.equals("0")){//未归档
            sqlBF.setLength(0);
            sqlBF.append("select a.id_ ");
            sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_varinst a ");
            sqlBF.append(" where a.execution_id_ = ? ");
            sqlBF.append("   and a.name_ = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, eid);
            sql.setString(2, varName);
            DataStore vds = sql.executeQuery();
            if (vds.rowCount()==0){
                throw new AppException("在分支"+eid+"中不存在流程变量"+varName);
            }
            String id_ = vds.getString(0, "id_");
    	    List<HistoricVariableInstance> hivarlist = historySer.createHistoricVariableInstanceQuery().id(id_).list();
            if(hivarlist==null||hivarlist.size()==0){
                return null;
            }
            HistoricVariableInstance hivar = hivarlist.get(0);
            return hivar.getValue();
        }else{//已归档
            DataObject archivedata  = ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
            if (archivedata == null||archivedata.equals("")){
                throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程信息。");
            }else{
                if (!archivedata.containsKey("activiti_act_hi_varinst")){
                    throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
                }
                DataStore his_pi_var = archivedata.getDataStore("activiti_act_hi_varinst");
                // The archived branch matches both name and execution id and returns the text_
                // string. When absent it returns null instead of throwing as the unarchived branch
                // does.
                int iscontains = his_pi_var.find("name_ == "+varName+" and execution_id_ == "+eid);
                if (iscontains==-1){
                    return null;
                }else{
                    String varValue = his_pi_var.getString(iscontains, "text_");
                    return varValue;
                }
        
            }
        }
	}


	/**
	 * 作废流程实例，并清理或更新bpzone中该流程的附加信息
	 * 
	 * @param piid         流程实例ID
	 * @param deleteReason 作废原因
	 * @throws AppException
	 */
	public void abortPI(String piid, String deleteReason) throws AppException{
	    // Both the id and a non-empty deletion reason are required.
	    if (piid==null||"".equals(piid)){
	        throw new AppException("调用ProcessEngineAPI.AbortPI出错：入参piid不能为空。");
	    }
	    if (deleteReason==null||"".equals(deleteReason)){
	        throw new AppException("调用ProcessEngineAPI.AbortPI出错：入参deleteReason不能为空。");
	    }
	    StringBuffer sqlBF = new StringBuffer();
	    Sql sql = new Sql();
	    sqlBF.setLength(0);
	    // Only instances visible in bpzone.pi_view are aborted. Any other id returns without
	    // touching Activiti or bpzone.
	    sqlBF.append("select 1 from bpzone.pi_view a where a.piid = ? ");
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, piid);
	    DataStore pivds = sql.executeQuery();
	    if (pivds==null||pivds.rowCount()<=0){
	        return;
	    }
	    // The instance is deleted in Activiti before any bpzone row changes, so a failure here
	    // leaves the bpzone tables as they were.
	    runtimeSer.deleteProcessInstance(piid, deleteReason);

	    sqlBF.setLength(0);
	    // The working tables for the instance are cleared in turn: execution additions by root
	    // instance, then instance, pso and task additions.
	    sqlBF.append("delete from bpzone.ei_addition a where a.rootpiid = ? ");
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, piid);
	    sql.executeUpdate();

	    sqlBF.setLength(0);
	    sqlBF.append("delete from bpzone.pi_addition a where a.piid = ? ");
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, piid);
	    sql.executeUpdate();

	    sqlBF.setLength(0);
	    sqlBF.append("delete from bpzone.pi_pso a where a.piid = ? ");
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, piid);
	    sql.executeUpdate();

	    sqlBF.setLength(0);
	    sqlBF.append("delete from bpzone.ti_addition a where a.piid = ? ");
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, piid);
	    sql.executeUpdate();

	    // 标记作废，并记录结束时的biz及bljgid流程变量
	    sqlBF.setLength(0);
	    // The history row is kept and marked zfbz='1'. The last biz and bljgid values are copied
	    // from act_hi_varinst, which still holds them after the deletion. A subquery gives NULL
	    // when its variable is absent and fails when several rows match.
	    sqlBF.append("update bpzone.pi_hi_addition a ");
	    sqlBF.append("   set zfbz          = '1', ");
	    sqlBF.append("       pi_end_biz   = ");
	    sqlBF.append("       (select b.text_ ");
	    sqlBF.append("          from activiti.act_hi_varinst b ");
	    sqlBF.append("         where a.piid = b.proc_inst_id_ ");
	    sqlBF.append("           and b.name_ = 'biz'), ");
	    sqlBF.append("       pi_end_bljgid = ");
	    sqlBF.append("       (select c.text_ ");
	    sqlBF.append("          from activiti.act_hi_varinst c ");
	    sqlBF.append("         where a.piid = c.proc_inst_id_ ");
	    sqlBF.append("           and c.name_ = 'bljgid') ");
	    sqlBF.append(" where a.piid = ? ");
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, piid);
	    sql.executeUpdate();

	    sqlBF.setLength(0);
	    // Open dp rows get an end time: localtimestamp on PostgreSQL, sysdate otherwise. Rows that
	    // already have one keep it.
	    if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
	        sqlBF.append("update bpzone.pi_dp_list a set endtime = localtimestamp where a.piid = ? and a.endtime is null ");
	    } else {
	    sqlBF.append("update bpzone.pi_dp_list a ");
	    sqlBF.append("   set a.endtime = sysdate ");
	    sqlBF.append(" where a.piid = ? ");
	    sqlBF.append("   and a.endtime is null ");
	    }
	    sql.setSql(sqlBF.toString());
	    sql.setString(1, piid);
	    sql.executeUpdate();
	}
}
