/*
 * Runs when a parallel gateway forks and gives the new child execution the bookkeeping rows its
 * parent has. Inside a framework transaction it copies the parent's ei_addition row (rootpiid, and
 * ancestoreid extended with the child's eid) and the parent's ei_callback row to the child's eid.
 * An AppException is logged to the listener exception log and not rethrown.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;

/**
 * parallelGateway分支分开后，会生成新的运行实例，需要将父辈eid的信息继承下来：
 * 在ei_addition表中记录子辈eid，继承父辈的rootpiid，ancestoreid字段由父辈的ancestoreid加上自己的eid生成。
 */
public class ParallelListener implements JavaDelegate {

	@Override
	public void execute(DelegateExecution execution) {
		try {
			Transaction tm = TransactionManager.getTransaction();
			int tmflag=tm.begin();
			try {
				parallelListener(execution);
			} catch (AppException e) {
				e.printStackTrace();
				ListenerExceptionLog lel = new ListenerExceptionLog();
				//将异常写入日志表。
				lel.recordEiListenerExceptionLog(execution.getId(), execution.getProcessInstanceId(), "ParallelListener", e);
			}finally{
				if(tmflag==1){tm.commitWithoutStart();}else{tm.commit();}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parallelListener(DelegateExecution execution)
			throws AppException {
		String parentEid = execution.getParentId();		
		// An execution without a parent has nothing to inherit, so nothing is written.
		if(parentEid == null || "".equals(parentEid)){
			//如果父亲的eid为空 直接退出
			return;
		}else{
			//向ei_addition中添加数据 继承父亲本身的rootpiid字段的同时，添加ancestoreid字段。
			//append to ei_addition	
			Sql sql=new Sql();
			StringBuffer sqlBF=new StringBuffer();				
			
			sqlBF.setLength(0);
			sqlBF.append("INSERT INTO bpzone.ei_addition (eid, rootpiid, ancestoreid ) ");
			// INSERT ... SELECT writes a row only if the parent has an ei_addition row. Example:
			// parent ancestoreid "100." and child eid "205" give "100.205.".
			sqlBF.append("SELECT ? eid, t.rootpiid, t.ancestoreid||?||'.' ");//父辈eid的rootpiid
			sqlBF.append("FROM bpzone.ei_addition t  ");
			sqlBF.append("WHERE t.eid=? ");				
			sql.setSql(sqlBF.toString());		

			sql.setString(1, execution.getId());//子辈eid
			sql.setString(2, execution.getId());//本身eid
			sql.setString(3, parentEid);//父辈eid
			
			sql.executeUpdate();
			
			//append to ei_callback
			sqlBF.setLength(0);
			// Copied the same way, so a parent without an ei_callback row leaves the child without
			// one.
			sqlBF.append("insert into bpzone.ei_callback (eid,desktopadjustjsp,desktopadjustjs) ");
			sqlBF.append("SELECT ?,t.desktopadjustjsp,t.desktopadjustjs ");
			sqlBF.append("from bpzone.ei_callback t ");
			sqlBF.append("where t.eid=? ");
			sql.setSql(sqlBF.toString());		

			sql.setString(1, execution.getId());//子辈eid
			sql.setString(2, parentEid);//父辈eid
			
			sql.executeUpdate();
		}
	}
}
