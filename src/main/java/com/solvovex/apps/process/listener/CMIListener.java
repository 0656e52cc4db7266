/*
 * Execution listener that prepares a new execution from a seed. It copies every entry of the
 * _process_cmiseed DataObject onto the execution as local variables. It then clones two
 * bookkeeping rows from the parent execution named by _process_cmi_parenteid in the seed: the
 * bpzone.ei_addition row, with this eid added to the ancestor chain, and the bpzone.ei_callback
 * row. The work runs in one transaction that is committed in the finally block, and exceptions are
 * logged through ListenerExceptionLog without reaching the engine.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.util.Iterator;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

/**
 * cmi业务需要的一些设置
 */
public class CMIListener implements ExecutionListener
{


	private static final long serialVersionUID = 1L;

	@Override
    public void notify(DelegateExecution execution) 
	{
		try {
			Transaction tm = TransactionManager.getTransaction();
			int tmflag =tm.begin() ;
			try {
				cmiListenerMain(execution);//cmi开始事件监听
			} catch (Exception e) {
				e.printStackTrace();
				//不抛异常，以免影响到大流程
		        ListenerExceptionLog lel=new ListenerExceptionLog() ;
		        lel.recordEiListenerExceptionLog(execution.getId(), execution.getProcessInstanceId(),
		          "CMIListener", e);
			}finally{
				// The return value of begin selects commitWithoutStart (1) or commit, as in
				// AbortEndEventListener.
				if (tmflag ==1) {
					tm.commitWithoutStart();
				}else{
					tm.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}      
    }
	
	public void cmiListenerMain(DelegateExecution execution) throws AppException
	{
		// getVariable rather than getVariableLocal, so the seed may sit on this execution or on an
		// enclosing scope.
		DataObject seedPara=(DataObject)execution.getVariable("_process_cmiseed");
		if(seedPara==null)
		{
			throw new AppException("初始化CMI出错：未放入变量[_process_cmiseed]");
		}
		Iterator<?> seedKeys = seedPara.keySet().iterator();
        while (seedKeys.hasNext()) 
        {
	        String varKey =(String) seedKeys.next();
	        Object varValue = seedPara.get(varKey);
	        // Local scope keeps each seed value on this execution instead of the process instance.
	        execution.setVariableLocal(varKey, varValue);
        }
        
      //把执行对象和父流程的根流程添加到数据库
  		Sql sql = new Sql();
  		
  		StringBuffer sqlBF=new StringBuffer();
  		sqlBF.setLength(0);
  		sqlBF.append("INSERT INTO bpzone.ei_addition (eid, rootpiid, ancestoreid,createtime ) ");
  		// ancestoreid becomes the parent's chain plus this eid and a dot; for example, parent
  		// chain p1.e1. and eid e2 give p1.e1.e2. The rootpiid column is copied unchanged.
  		sqlBF.append("SELECT ? eid, t.rootpiid, t.ancestoreid||?||'.' ancestoreid, ? createtime ");
  		sqlBF.append("FROM bpzone.ei_addition t  ");
  		sqlBF.append("WHERE t.eid=? ");
  		sql.setSql(sqlBF.toString());
  		sql.setString(1, execution.getId() );
  		sql.setString(2, execution.getId() );
  		sql.setDateTime(3, DateUtil.getDBTime() );
  		sql.setString(4, seedPara.getString("_process_cmi_parenteid") );
  		// If the parent eid has no ei_addition row, the INSERT ... SELECT adds nothing and the
  		// count is not checked, so no error follows.
  		sql.executeUpdate();
  		
  		sqlBF.setLength(0);
  		sqlBF.append("insert into bpzone.ei_callback (eid,desktopadjustjsp,desktopadjustjs) ");		
		sqlBF.append("SELECT ?,t.desktopadjustjsp,t.desktopadjustjs ");
		sqlBF.append("from bpzone.ei_callback t ");
		sqlBF.append("where t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, execution.getId() );
		sql.setString(2,  seedPara.getString("_process_cmi_parenteid") );
		// The same rule holds here: with no ei_callback row for the parent, nothing is inserted
		// and processing continues silently.
		sql.executeUpdate();
          
	}

}
