/*
 * Clears the bookkeeping of a process instance when the engine reports that the instance has
 * completed. onEvent opens a framework transaction and runs processCompleteEventListener. That
 * method writes the completion log through RecordDPLogForSZ and deletes the instance's
 * ei_addition, pi_addition and pi_pso rows. It then copies the instance's biz and bljgid variables
 * into pi_hi_addition and, when a _process_ysqid variable is present, updates the matching row of
 * the ze49 table. Each read depends on the one before it, so a missing biz skips everything after
 * it.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.component.dplog.RecordDPLogForSZ;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;

/**
 * 
 * 流程结束时，流程级Event Listener：树枝中，流程结束event,当流程结束时，要删除若干信息。
 * 
*/
public class ProcessCompleteEventForSZListener implements
		ActivitiEventListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Returning false tells the Activiti event dispatcher not to fail the engine operation when
	 * onEvent throws.
	 */
	@Override
	public boolean isFailOnException() {
		return false;
	}
	
  @Override
  public void onEvent(ActivitiEvent event) {
	  try {
			Transaction tm = TransactionManager.getTransaction();
			int tmflag=tm.begin();
			try {
				processCompleteEventListener(event);	
			}catch (AppException e) {
				e.printStackTrace();
				ListenerExceptionLog lel = new ListenerExceptionLog();
				//将异常写入日志表。
				lel.recordEiListenerExceptionLog(event.getExecutionId(), event.getProcessInstanceId(), "ProcessCompleteEventListener", e);
				//抛出RuntimeException，使父类事务可以回滚。
				throw new RuntimeException(e);	
			}finally{
				if(tmflag==1){tm.commitWithoutStart();}else{tm.commit();}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
  		
		
	}

	private void processCompleteEventListener(ActivitiEvent event)
			throws AppException, BusinessException {
		
		Sql sql;
		StringBuffer sqlBF;
		DataStore vds;

		String piid = event.getProcessInstanceId();
		String _process_ysqid;
		
		//流程结束时记录日志
		RecordDPLogForSZ dplog = new RecordDPLogForSZ();
		// The completion log is written before any of the rows it might read are deleted.
		dplog.listenerWhenProcessCompleted(piid, false);

		sql=new Sql();
		
		// 流程结束后，删除ei_addition、pi_addition、pi_pso表中的垃圾数据。
		sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		// Deletes by rootpiid, so the ei_addition rows of every execution rooted at this instance
		// go, including those copied to child executions at parallel forks.
		sqlBF.append("DELETE FROM bpzone.ei_addition t  ");
		sqlBF.append("WHERE t.rootpiid=? ");
		sql.setSql(sqlBF.toString());			
		sql.setString(1, piid);
		sql.executeUpdate();
		
		sqlBF.setLength(0);
		sqlBF.append("DELETE FROM bpzone.pi_addition t  ");
		sqlBF.append("WHERE t.piid=? ");
		sql.setSql(sqlBF.toString());			
		sql.setString(1, piid);
		sql.executeUpdate();
		
		sqlBF.setLength(0);		
		sqlBF.append("DELETE FROM bpzone.pi_pso t  ");
		sqlBF.append("WHERE t.piid=? ");
		sql.setSql(sqlBF.toString());			
		sql.setString(1, piid);
		sql.executeUpdate();
		
		// 更新历史表中流程结束时的biz和bljgid
		//获取新的piid对应的biz变量值。
		sqlBF.setLength(0);
		// Reads process-level variables, those stored with the instance id as their execution id;
		// the update runs only when both biz and bljgid rows exist.
		sqlBF.append("select t.text_ biz ");
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_variable t ");	
		sqlBF.append(" where t.execution_id_ = ? ");
		sqlBF.append("   and t.name_ = 'biz' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,piid);
		
		vds=sql.executeQuery();
        if(vds==null || vds.rowCount()<=0){
		}else{
			String biz=vds.getString(0,"biz");
			
			//获取新的piid对应的bljgid变量值。
			sqlBF.setLength(0);
			sqlBF.append("select t.text_ bljgid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_variable t ");	
			sqlBF.append(" where t.execution_id_ = ? ");
			sqlBF.append("   and t.name_ = 'bljgid' ");
			sql.setSql(sqlBF.toString());
			sql.setString(1,piid);
			
			vds=sql.executeQuery();
            if(vds==null || vds.rowCount()<=0){
			}else{
			
				String bljgid=vds.getString(0,"bljgid");

				//更新结束节点和办结机关。
				sqlBF.setLength(0);
				sqlBF.append("update bpzone.pi_hi_addition   ");
				sqlBF.append("set pi_end_biz=? , pi_end_bljgid=?  ");
				sqlBF.append("WHERE piid=? ");
				sql.setSql(sqlBF.toString());	
				sql.setString(1, biz);
				sql.setString(2, bljgid);
				sql.setString(3, piid);
				sql.executeUpdate();
				
				//若该流程有备案请求（_process_ysqid）,更新备案请求状态
				sqlBF.setLength(0);
				sqlBF.append("select t.text_ process_ysqid ");
				sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_variable t ");	
				sqlBF.append(" where t.execution_id_ = ? ");
				sqlBF.append("   and t.name_ = '_process_ysqid' ");
				sql.setSql(sqlBF.toString());
				sql.setString(1,piid);
				
				DataStore vds1=sql.executeQuery();
	            if(vds1==null || vds1.rowCount()<=0){
				}else{
					
					//获取请求id
					_process_ysqid=vds1.getString(0,"process_ysqid");
					
					// A non-numeric value makes parseInt throw NumberFormatException, which is not
					// an AppException and so reaches only the outer catch, without a log-table
					// row.
					if(_process_ysqid!=null && !_process_ysqid.equals("")){
						updateZE49(Integer.parseInt(_process_ysqid));
					}
				}
			}
		}
	}

	private void updateZE49(int _process_ysqid) throws AppException {
		Sql sql = new Sql();
		// The table name comes from ProcessConstants; only rows with id_ equal to the request id
		// and yxbz = '1' get blzt '20' and the current time in zhczsj.
		sql.setSql(" update "+ProcessConstants.getWDTableName("ze49")+" set blzt = '20',zhczsj = sysdate where id_ = ? and yxbz = '1' ");
		sql.setBigDecimal(1, _process_ysqid);
		sql.executeUpdate();
	}
}
