/*
 * Wraps a BPOCTThread behind the CTWrapper API and decides when it may start. run() polls every 10
 * ms until fewer child BPO threads are running than half the database maximum connection count and
 * at least one connection is usable. It then raises the child count and starts the thread.
 * isFinished and getCTResult read the thread object created in run, so run must be called first.
 */
package com.solvovex.framework.ct.bpo;

import com.solvovex.framework.ct.CTUtil;
import com.solvovex.framework.ct.bean.CTWrapper;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

/**
 * 调用BPO异步线程包装类
 * @Package com.solvovex.framework.ct.bpo 
 */

public class BPOCTWrapper extends CTWrapper{
	/**
	 * 线程名称
	 */
	private String ct_name;
	/**
	 * 信号量
	 */
	private Object ct_signal;
	/**
	 * bpo调用参数
	 */
	private String biz;
	private BPO clazz;
	private String method_name;
	private DataObject para;
	private CurrentUser cuser;
	
	/**
	 * bpo线程对象引用
	 */
	private BPOCTThread bpo_ct_thread;
	
	public BPOCTWrapper(String ct_name, Object ct_signal,
			String biz, BPO clazz, String method_name, DataObject para,
			CurrentUser cuser) {
		super();
		this.ct_name = ct_name;
		this.ct_signal = ct_signal;
		this.biz = biz;
		this.clazz = clazz;
		this.method_name = method_name;
		this.para = para;
		this.cuser = cuser;
	}

	
	/**
	 * 线程启动
	 */
	public void run() throws AppException {

		BPOCTThread bpo_thread_body=new BPOCTThread(ct_signal,biz,clazz,method_name,para,cuser);
		this.bpo_ct_thread=bpo_thread_body;
		Thread bpo_thread=new Thread(bpo_thread_body);
		
		//在子线程连接数小于最大连接数一半的情况下,总连接数小于最大连接数时启动线程
		while(true){
			// Both counts are read fresh on every pass, so a connection freed elsewhere lets the
			// next pass start the thread.
			int max_conn_num=DatabaseSessionUtil.getMaxConnCount();
			int userable_conn_num=DatabaseSessionUtil.getUseableConnCount();
			// Integer division: with a maximum of 20 the limit is 10, so 9 running children and 1
			// usable connection start the thread, while 10 running children keep it waiting; a
			// maximum of 5 gives a limit of 2.
			if(CTUtil.getCTConnNum()<(max_conn_num/2) && userable_conn_num>0){
				// Raised before start so the thread's decrement in its finally block cannot come
				// before this increment.
				CTUtil.supCTConnNum();
				bpo_thread.start();
				break;
			}else{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// If interrupted while waiting, run ends with AppException; the thread is
					// never started and the count is left unchanged.
					throw new AppException(e);
				}
			}
		}

	}

	@Override
	public boolean isFinished() {
		
		return bpo_ct_thread.is_finished();
	}



	@Override
	public DataObject getCTResult() throws AppException {
		Exception e=bpo_ct_thread.getE();
		if(e==null){
			return bpo_ct_thread.getBPO_result();
		}else{
			// A failed call is reported as a normal result with errorcode "-1" and errtext holding
			// the stack trace of the exception's cause, or of the exception itself when it has no
			// cause.
			DataObject exec_do = new DataObject();		
			exec_do.put("errorcode", "-1");
			exec_do.put("errtext", getExceptionInfo(e));
			return exec_do;
		}
		
	}



	@Override
	public String getCTName() {		
		return ct_name;
	}

	
}
