/*
 * Sets up bpzone bookkeeping rows for a new Activiti execution and its process instance. notify
 * runs the work in its own transaction and hands off to dealCalleeSeedListener, which chooses a
 * path from process variables. With a "_process_calleeseed" variable, it continues the caller's
 * ei_addition lineage, copies seed values and generated creation parameters into execution
 * variables, and carries the caller's callback data over. When neither that variable nor
 * "_process_cmiseed" is set, it inserts a fresh root row. Both paths then write pi_addition and
 * pi_hi_addition rows and register business objects through initPO.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.util.Iterator;
import java.util.List;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

/**
 * 处理calleeSeed：如果存在CAT的传入数据，则续接调用方的bpzone数据；如果calleeSeed和cmiseed都不存在，则插入通用的bpzone数据。
 */
public class DealCalleeSeedListener implements ExecutionListener{

	 WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();
	 
	private static final long serialVersionUID = 1L;

    /**
     * 在独立事务中初始化execution的bpzone附加数据，出错时记录监听器异常日志
     */
    public void notify(DelegateExecution execution) {
        try {
        	
        	// The result of begin() is kept so the finally block can choose between
        	// commitWithoutStart (when it is 1) and commit. The commit runs whether or not the
        	// work failed, and the work's exception is logged, not rethrown, so the process goes
        	// on.
        	Transaction tm = TransactionManager.getTransaction();
    		int tmflag=tm.begin();
    		try{
        		dealCalleeSeedListener( execution);
			}catch(Exception e){
				e.printStackTrace();
				// The logging call can itself throw an AppException, for example when an id is
				// empty. In that case the finally block still commits, and the outer catch only
				// prints the error.
				ListenerExceptionLog lel=new ListenerExceptionLog();
				lel.recordEiListenerExceptionLog(execution.getId(),execution.getProcessInstanceId(), DealCalleeSeedListener.class.getSimpleName(), e);
			}
			finally{
				if( tmflag==1 ) tm.commitWithoutStart();
				else tm.commit();
			}
        } catch (Exception e) {
            // Failures in getting or beginning the transaction, in committing, or in logging end
            // up here and are only printed.
            e.printStackTrace();
        }
    }
    
    
    /**
     * A caller seed wins whether or not "_process_cmiseed" is set. With no caller seed but a
     * cmiseed present, this listener writes no rows at all.
     */
    private void dealCalleeSeedListener(DelegateExecution execution)throws Exception{
    	DataObject calleeSeed=(DataObject)execution.getVariable("_process_calleeseed");
    	if(calleeSeed!=null){
    		setCATAddition(execution);
    	}
    	else{
    		DataObject seedPara=(DataObject)execution.getVariable("_process_cmiseed");
    		if(seedPara==null){
    		setCommonAddition( execution);
    		}
    	}
    }
    private void setCATAddition(DelegateExecution execution) throws Exception{
		DataObject calleeSeed=(DataObject)execution.getVariable("_process_calleeseed");
		Sql sql=new Sql();
		StringBuffer sqlBF=new StringBuffer();
		// This is the caller's execution id; its ei_addition row is the template for the new row.
		String _process_callereid=calleeSeed.getString("_process_callereid");
		
		//续接主线，此主要指在{CAT.callactivity}下的子集
		sqlBF.setLength(0);
		// The new row copies the caller's rootpiid and appends the new eid and a dot to the
		// caller's ancestor chain, so ".E1." with new eid E2 becomes ".E1.E2.". If the caller has
		// no row, the SELECT yields nothing, nothing is inserted, and the returned count is not
		// checked.
		sqlBF.append("INSERT INTO bpzone.ei_addition (eid, rootpiid, ancestoreid, createtime ) ");
		sqlBF.append("SELECT ? eid, t.rootpiid, t.ancestoreid||?||'.' ancestoreid, ? createtime ");
		sqlBF.append("FROM bpzone.ei_addition t  ");
		sqlBF.append("WHERE t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, execution.getId());
		sql.setString(2, execution.getId());
		sql.setDateTime(3, DateUtil.getDBTime());
		sql.setString(4, _process_callereid);
		sql.executeUpdate();
		
		//重新setEVar
    	Iterator<String> iterator=calleeSeed.keySet().iterator();
    	while (iterator.hasNext()) {
    		String key = iterator.next();
    		Object value=calleeSeed.get(key);
    		execution.setVariable(key,value);
    	}
        ProcessBPO proBPO=new ProcessBPO();
        String pdaid=(String)execution.getVariable("pdaid");
        calleeSeed.put("pdaid", pdaid);
        
        //生成创建流程实例所需的参数
    	DataObject variables=proBPO.doMethod(GlobalNames.DEFAULT_BIZ,"genCreatePIPara", calleeSeed, new CurrentUser());

    	Iterator<String> iteratorPara=variables.keySet().iterator();
    	while (iteratorPara.hasNext()) {
    		String key = iteratorPara.next();
    		Object value=variables.get(key);
            execution.setVariable(key,value);
    	}
    	// The caller instance id is read from the generated parameters, not directly from the
    	// seed.
    	String _process_callerpiid=variables.getString("_process_callerpiid");
		
    	// The desktop-adjust settings are copied only when the caller has
    	// "_process_desktopadjustjs". "_process_desktopadjustjs_piid" records which instance they
    	// came from.
    	if(ProcessUtil.containsEVarByEid(_process_callerpiid, "_process_desktopadjustjs")){
    		String _process_desktopadjustjsp=(String)ProcessUtil.getRunTEEVarByPiid(_process_callerpiid, "_process_desktopadjustjsp");
    		String _process_desktopadjustjs=(String)ProcessUtil.getRunTEEVarByPiid(_process_callerpiid, "_process_desktopadjustjs");
    		execution.setVariable("_process_desktopadjustjs_piid", _process_callerpiid);
    		execution.setVariable("_process_desktopadjustjsp", _process_desktopadjustjsp);
    		execution.setVariable("_process_desktopadjustjs", _process_desktopadjustjs);
    	}

		//处理相关信息表
    	initPiAddition(execution);
    	initPiHiAddition(execution);
    	
    	//初始化Primary/Other  业务对象
    	initPO(execution);
    	
		//续接“桌面布局”类回调参数
		sqlBF.setLength(0);
		// The caller's ei_callback row is duplicated under the new eid. If the caller has no such
		// row, nothing is inserted.
		sqlBF.append("insert into bpzone.ei_callback (eid,desktopadjustjsp,desktopadjustjs) ");
		sqlBF.append("SELECT ?,t.desktopadjustjsp,t.desktopadjustjs ");
		sqlBF.append("from bpzone.ei_callback t ");
		sqlBF.append("where t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, execution.getId());
		sql.setString(2, _process_callereid);
		sql.executeUpdate();


		//续接znzl类回调参数
		if(ProcessUtil.containsEVarByEid(_process_callerpiid, "znzlcallbackname")){
    		// The znzl callback name is passed down only when the caller defines it.
    		String znzlcallbackvalue=(String)ProcessUtil.getRunTEEVarByPiid(_process_callerpiid, "znzlcallbackname");
		    execution.setVariable("znzlcallbackname", znzlcallbackvalue);
    	}
 
    }
    /**
     * Starts a new lineage: rootpiid is the execution id, and the ancestor chain holds only this
     * eid, so "E1" gives ".E1.". The CAT path later extends such chains.
     */
    private void setCommonAddition(DelegateExecution execution)throws AppException{
		Sql sql=new Sql();
		StringBuffer sqlBF=new StringBuffer();
		
		sqlBF.setLength(0);
		sqlBF.append(" INSERT INTO bpzone.ei_addition (eid, rootpiid, ancestoreid, createtime ) ");
		sqlBF.append(" VALUES(?, ?, ?, ?) ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,execution.getId());
		sql.setString(2, execution.getId());
		sql.setString(3, "."+execution.getId()+".");
		sql.setDateTime(4, DateUtil.getDBTime());
		sql.executeUpdate();
		
    	// Unlike the CAT path, no variables are copied first, so these rows use whatever
    	// _process_* variables the execution already carries.
    	initPiAddition(execution);
    	initPiHiAddition(execution); 
		 //初始化Primary/Other  业务对象
    	initPO(execution);
    
    }
    
    
    /**
     * One row per process instance, with alarmtype fixed at '0'. A missing variable is bound as
     * null, and a non-String variable fails the cast with ClassCastException.
     */
    private void initPiAddition(DelegateExecution execution)throws AppException{
		Sql sql=new Sql();
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("INSERT INTO bpzone.pi_addition(piid, pdid, pdaid, standardpdid, pistartappid, createtime, alarmtype) ");
    	sqlBF.append("VALUES(?, ?, ?, ?, ?, ?, '0') ");
		sql.setSql(sqlBF.toString());
    	sql.setString(1, execution.getProcessInstanceId());
    	sql.setString(2, (String) execution.getVariable("_process_pdid"));
		sql.setString(3, (String) execution.getVariable("_process_pdaid"));
		sql.setString(4, (String) execution.getVariable("_process_standard_pdid"));
		sql.setString(5, (String) execution.getVariable("_process_appid"));
		sql.setDateTime(6, DateUtil.getDBTime());
		sql.executeUpdate();
	}
    /**
     * Has the same columns as pi_addition but no createtime. It adds zfbz '0' and takes biz and
     * bljgid from the unprefixed variables "biz" and "bljgid".
     */
    private void initPiHiAddition(DelegateExecution execution	) throws AppException {
		Sql sql=new Sql();
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("INSERT INTO bpzone.pi_hi_addition(piid, pdid, pdaid, standardpdid, pistartappid, alarmtype, zfbz,pi_init_biz,pi_init_bljgid) ");
		sqlBF.append("VALUES(?, ?, ?, ?, ?, '0', '0',?,?) ");
		sql.setSql(sqlBF.toString());
    	sql.setString(1, execution.getProcessInstanceId());	
    	sql.setString(2, (String) execution.getVariable("_process_pdid"));
		sql.setString(3, (String) execution.getVariable("_process_pdaid"));
		sql.setString(4, (String) execution.getVariable("_process_standard_pdid"));
		sql.setString(5, (String) execution.getVariable("_process_appid"));
		sql.setString(6, (String)execution.getVariable("biz"));
		sql.setString(7, (String)execution.getVariable("bljgid"));
		sql.executeUpdate();
	}
    
	/**
	 * The main PO is set only when the PDA configuration gives a non-empty poid. Each additional
	 * entry's "poid" is resolved and added in list order. An AppException is printed and
	 * swallowed, so POs added before the failure stay and notify never logs it.
	 */
	private void initPO(DelegateExecution execution	)  {
		try {
			String pdaid=(String) execution.getVariable("_process_pdaid");
			PDABean pdaBean=PDABean.createPDABean(pdaid);
		   String mainPOSchema=pdaBean.getPoid();
			if(mainPOSchema!=null&&"".equals(mainPOSchema)==false){
				String mainPoid=replaceVarnameInConfig(mainPOSchema,execution);
				ProcessUtil.setMainPO(execution.getProcessInstanceId(),mainPoid );				
			}			
		   List<DataObject> psolist=pdaBean.getAdditionalPOList();
		   if(psolist!=null){
			   for(int i=0;i<psolist.size();i++){
				   DataObject addtionalPO=psolist.get(i);
				   String psoSchema= addtionalPO.getString("poid");
				   String psoid=replaceVarnameInConfig(psoSchema,execution);
				   ProcessUtil.addPSO(execution.getProcessInstanceId(),psoid);
			   }			   
		   }
		} catch (AppException e1) {
			e1.printStackTrace();
		}
	}
    
	/**
	 * 将配置串中的${变量名}替换为execution中对应变量的值
	 */
	private String replaceVarnameInConfig(String reStr,DelegateExecution execution)throws AppException{
		// Replaces each ${name} from left to right, recursing on the remainder. For "A${x}B${y}"
		// with x="1" and y="2": begin=1, end=4, giving "A"+"1"+f("B${y}"), which gives "A1B2". An
		// unclosed "${" is left as it is, and an unset variable becomes the text "null" through
		// concatenation.
		int locate_begin=reStr.indexOf("${");
		if(locate_begin<0)
			return reStr;
		int locate_end=reStr.indexOf("}",locate_begin);
		if(locate_end<0)
			return reStr;
		String varname=reStr.substring(locate_begin+2, locate_end);
		String varvalue=(String) execution.getVariable(varname);

		return reStr.substring(0,locate_begin)+varvalue+replaceVarnameInConfig(reStr.substring(locate_end+1),execution);
	}
    
}
