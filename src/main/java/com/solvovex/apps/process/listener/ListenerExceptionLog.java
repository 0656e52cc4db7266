/*
 * Records listener failures in bpzone tables, keyed by task id or by execution id. Each method
 * first rejects empty identifiers and turns the exception into stack-trace text. It then updates
 * the existing row for the key, and inserts a new row only when the update changed none. Repeated
 * failures for one key therefore overwrite a single row, keeping only the latest trace.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 监听器异常的日志
 */
public class ListenerExceptionLog {
	
	/**
	 * tid, eid, piid and listenername must be non-empty, or an AppException is thrown before
	 * anything is written. A null exception stores a fixed message instead of a trace.
	 */
	public void recordTiListenerExceptionLog(String tid,String eid,String piid,String listenername,Exception e)throws AppException{
		if(tid==null||"".equals(tid))
			throw new AppException("在ListenerExceptionLog.recordTiListenerExceptionLog中记录异常信息时出错：tid为空。");
		if(eid==null||"".equals(eid))
			throw new AppException("在ListenerExceptionLog.recordTiListenerExceptionLog中记录异常信息时出错：eid为空。");
		if(piid==null||"".equals(piid))
			throw new AppException("在ListenerExceptionLog.recordTiListenerExceptionLog中记录异常信息时出错：piid为空。");
		if(listenername==null||"".equals(listenername))
			throw new AppException("在ListenerExceptionLog.recordTiListenerExceptionLog中记录异常信息时出错：listenername为空。");
		
		String errText="";
		if(e==null){
			errText="在ListenerExceptionLog.recordTiListenerExceptionLog中记录异常信息时出错：传入的异常信息为空";
		}else{
			StringWriter sw =new StringWriter();
			PrintWriter pw= new PrintWriter(sw);
			// Only the cause's trace is stored when one exists, so the wrapping exception's own
			// frames are not kept.
			Throwable e1=e.getCause();
			if( e1 ==null )
				e.printStackTrace(pw);
			else
				e1.printStackTrace(pw);
			
			errText=sw.toString() ;
		}
		
		StringBuffer sqlBF = new StringBuffer();
		Sql sql=new Sql();
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.ti_listener_exception   ");
		sqlBF.append("set listenername=? , ");
		sqlBF.append("    exceptiontime=?,  ");
		sqlBF.append("    exceptionclob=?  ");
		sqlBF.append("where tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, listenername);
		sql.setDateTime(2, DateUtil.getDBTime());
		sql.setClob(3, errText);
		sql.setString(4,tid);
		// An update changes only listenername, time and trace; the stored eid, piid and
		// exceptiontext stay as they were. A new row starts with an empty exceptiontext.
		int modcount=sql.executeUpdate();
		
		if(modcount==0){
			sqlBF.setLength(0);
			sqlBF.append("INSERT INTO bpzone.ti_listener_exception (tid, eid, piid, listenername, exceptiontext, exceptiontime, exceptionclob) ");
			sqlBF.append("VALUES (?, ?, ?, ?, '', ?, ?) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			sql.setString(2, eid);
			sql.setString(3, piid);
			sql.setString(4, listenername);
			sql.setDateTime(5, DateUtil.getDBTime());
			sql.setClob(6, errText);
			sql.executeUpdate();
		}
	}

	/**
	 * Follows the same rules as the task variant, but keyed by eid alone and without a tid check.
	 */
	public void recordEiListenerExceptionLog(String eid,String piid,String listenername,Exception e)throws AppException{
		if(eid==null||"".equals(eid))
			throw new AppException("在ListenerExceptionLog.recordEiListenerExceptionLog中记录异常信息时出错：eid为空。");
		if(piid==null||"".equals(piid))
			throw new AppException("在ListenerExceptionLog.recordEiListenerExceptionLog中记录异常信息时出错：piid为空。");
		if(listenername==null||"".equals(listenername))
			throw new AppException("在ListenerExceptionLog.recordEiListenerExceptionLog中记录异常信息时出错：listenername为空。");
		
		String errText="";
		if(e==null){
			errText="在ListenerExceptionLog.recordEiListenerExceptionLog中记录异常信息时出错：传入的异常信息为空";
		}else{
			StringWriter sw =new StringWriter();
			PrintWriter pw= new PrintWriter(sw);
			Throwable e1=e.getCause();
			if( e1 ==null )
				e.printStackTrace(pw);
			else
				e1.printStackTrace(pw);
			errText=sw.toString() ;
		}
		
		StringBuffer sqlBF = new StringBuffer();
		Sql sql=new Sql();
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.ei_listener_exception  ");
		sqlBF.append("set listenername=?,  ");
		sqlBF.append("    exceptiontime=?,  ");
		sqlBF.append("    exceptionclob=?  ");
		sqlBF.append("where eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, listenername);
		sql.setDateTime(2, DateUtil.getDBTime());
		sql.setClob(3, errText);
		sql.setString(4, eid);
		int modcount=sql.executeUpdate();
		
		if(modcount==0){
			sqlBF.setLength(0);
			sqlBF.append("INSERT INTO bpzone.ei_listener_exception (eid, piid, listenername, exceptiontext, exceptiontime, exceptionclob) ");
			sqlBF.append("VALUES (?, ?, ?, '', ?, ?) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			sql.setString(2, piid);
			sql.setString(3, listenername);
			sql.setDateTime(4, DateUtil.getDBTime());
			sql.setClob(5, errText);
			sql.executeUpdate();
		}
		
	}
}
