/*
 * Cleans bpzone data after a task completes. It returns at once while act_ru_task still holds the
 * task id. Otherwise it deletes the execution's process_boundary_vars rows and the task's
 * ti_addition rows.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/**
 * 任务完成后清理bpzone中不再需要的数据
 */
public class MinderBPZoneData {

	public void minderBPZoneDataAfterCompleteTask(String tid,String eid )throws AppException{
		Sql sql = new Sql();
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.id_  ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
		sqlBF.append("where t.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();
		//任务仍在运行时不清理
		if(tmpds!=null&&tmpds.rowCount()>0){
			return;
		}

		// Boundary variables are keyed by eid and additions by tid. Deleting rows that do not
		// exist affects zero rows and raises no error here.
		sqlBF.setLength(0);
		sqlBF.append( " delete from bpzone.process_boundary_vars t ");
		sqlBF.append( " where t.eid=? " );
		sql.setSql(sqlBF.toString());
		sql.setString(1,eid);
		sql.executeUpdate();
				
		sqlBF.setLength(0);
		sqlBF.append("DELETE FROM bpzone.ti_addition t ");
		sqlBF.append("WHERE t.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		sql.executeUpdate();
	}
	
}
