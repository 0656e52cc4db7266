/*
 * Cleans up and finalizes records when an Activiti process instance completes. onEvent wraps the
 * work in a framework transaction. The private handler logs the completion, deletes the instance's
 * rows from the ei_addition, pi_addition and pi_pso tables, and copies the runtime biz and bljgid
 * variables into pi_hi_addition. When the CX_SEND_NEWS switch is on, it then cancels outstanding
 * pushed news through abortCXNews. All statements run in order on one Sql object, and the shared
 * buffer is reset before each new statement.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.component.cxsendnews.CXSendNewsTool;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;

public class ProcessCompleteEventListener implements ActivitiEventListener {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isFailOnException() {
		// Returning false lets the engine carry on with its own operation when this listener
		// throws.
		return false;
	}

	@Override
	public void onEvent(ActivitiEvent event) {
		try {
			Transaction tm = TransactionManager.getTransaction();
			// The value returned by begin picks the commit call in finally: 1 uses
			// commitWithoutStart, and any other value uses commit.
			int tmflag = tm.begin();
			try {
				processCompleteEventListener(event);
			} catch (AppException e) {
				e.printStackTrace();
				//记录监听异常
				ListenerExceptionLog lel=new ListenerExceptionLog();
				lel.recordEiListenerExceptionLog(event.getExecutionId(),
						event.getProcessInstanceId(), "ProcessCompleteEventListener", e);
				// This return still passes through finally, so the statements that ran before the
				// failure are committed rather than rolled back.
				return;
			} finally {
				// 提交事务
				if (tmflag == 1)// 开启新事务
				{
					tm.commitWithoutStart();
				} else
					tm.commit();
			}
		} catch (Exception e) {
			// Failures other than AppException, including those raised by begin or by the commit
			// calls, end up here and are only printed.
			e.printStackTrace();
		}
	}

	private void processCompleteEventListener(ActivitiEvent event) throws AppException {
		//流程结束
		String piid=event.getProcessInstanceId();
		String eid=event.getExecutionId();
		
		//记录流程结束日志
		RecordDPLog dplog=new RecordDPLog();
		dplog.listenerWhenProcessCompleted(piid);
		

		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		//删除ei表附加信息
        sqlBF.setLength(0);
        // The three deletes key on the instance id, but ei_addition matches it against its
        // rootpiid column rather than piid.
        sqlBF.append("DELETE FROM bpzone.ei_addition t  ");
        sqlBF.append("WHERE t.rootpiid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
		//删除pi表附加信息
        sqlBF.setLength(0);
        sqlBF.append("DELETE FROM bpzone.pi_addition t  ");
        sqlBF.append("WHERE t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
		//删除pi_pso表时效信息
        sqlBF.setLength(0);
        sqlBF.append("DELETE FROM bpzone.pi_pso t  ");
        sqlBF.append("WHERE t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
		//补充更新pi_hi_addition表，结束biz
        sqlBF.setLength(0);
        sqlBF.append("select t.text_ biz ");
        sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable t ");
        // The process instance id is bound as execution_id_, so only variables stored on the
        // execution whose id equals the instance id are found.
        sqlBF.append(" where t.execution_id_ = ? ");
        sqlBF.append("   and t.name_ = 'biz' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		// pi_hi_addition is updated only when both the biz and bljgid variables exist; if either
		// is missing, nothing further runs, including the news cancellation.
		if(null!=vds && vds.rowCount()>0){
			String biz = vds.getString(0,"biz");
			sqlBF.setLength(0);
	        sqlBF.append("select t.text_ bljgid ");
	        sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable t ");
	        sqlBF.append(" where t.execution_id_ = ? ");
	        sqlBF.append("   and t.name_ = 'bljgid' ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			vds = sql.executeQuery();
			if(null!=vds && vds.rowCount()>0){
				String bljgid = vds.getString(0,"bljgid");
				sqlBF.setLength(0);
				sqlBF.append("update bpzone.pi_hi_addition   ");
				sqlBF.append("set pi_end_biz=? , pi_end_bljgid=?  ");
				sqlBF.append("WHERE piid=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, biz);
				sql.setString(2, bljgid);
				sql.setString(3, piid);
				sql.executeUpdate();
				
				if(ProcessConstants.CX_SEND_NEWS){//启用调用政务系统
					//作废推送信息
		        	sqlBF.setLength(0); 
		        	sqlBF.append("select 1 ");
		        	sqlBF.append("  from bpzone.cx_send_news_log a ");
		        	sqlBF.append(" where a.piid = ? ");
		        	sqlBF.append("   and a.cancel_flag = '0' ");
		        	sql.setSql(sqlBF.toString());
		        	sql.setString(1, piid);
		        	DataStore newsds = sql.executeQuery();
		        	//小于5条推送
		        	if (null!=newsds
		        			&& newsds.rowCount()<5
		        			&& newsds.rowCount()>0) {
						// Cancellation runs only with 1 to 4 uncancelled log rows: 3 rows cancels,
						// while 0 rows or 5 and more skip it.
						abortCXNews(piid, eid);
					}
				}
			}
		}
        
	}

	/**
	 * Rechecks for uncancelled log rows, marks them aborted, builds a push id from the project id
	 * and a sequence value, then sends the abort call that matches the process's news type.
	 */
	private void abortCXNews(String piid,String eid) throws AppException {
		CXSendNewsTool ctool=new CXSendNewsTool();
		Sql sql = new Sql();
		
		StringBuffer sqlBF = new StringBuffer();
		DataStore newsds=new DataStore();
		
    	sqlBF.setLength(0); 
    	sqlBF.append("select 1 ");
    	sqlBF.append("  from bpzone.cx_send_news_log a ");
    	sqlBF.append(" where a.piid = ? ");
    	sqlBF.append("   and a.cancel_flag = '0' ");
    	sql.setSql(sqlBF.toString());
    	sql.setString(1, piid);
    	newsds = sql.executeQuery();
    	if (newsds.rowCount()==0) {
			return;
		}
		//作废记录
		ctool.setNewsAbort(piid);
		
		//推送政务中心
		String projid=ctool.genProjid(eid);
		// The id is plain string concatenation, e.g. project id P1 with sequence value 42 gives
		// P142.
		String unid=projid+DBUtil.getSequence("BPZONE.SEQ_CX_SEND_NEWS");

		// Types 1 to 5 take TZSetXzxkAbort and types 6 to 10 take TZSetXzjfAbort; any other value
		// sends no abort, although the log rows were already marked aborted above.
		String news_type=(String) ProcessUtil.getEVarByEid(eid, "_process_news_type");
		if(news_type.equals("1")
				||news_type.equals("2")
				||news_type.equals("3")
				||news_type.equals("4")
				||news_type.equals("5")){
			//行政许可
			ctool.TZSetXzxkAbort(unid,projid);
		}else if(news_type.equals("6")
				||news_type.equals("7")
				||news_type.equals("8")
				||news_type.equals("9")
				||news_type.equals("10")){
			//行政缴费
			ctool.TZSetXzjfAbort(unid,projid);
		}
		
	}
}
