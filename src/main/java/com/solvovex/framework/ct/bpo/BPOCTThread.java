/*
 * Runs one BPO method call on its own thread through clazz.doMethod and stores either the returned
 * DataObject or the thrown exception, setting is_finished in both cases. Its finally block always
 * lowers the child connection count in CTUtil, which BPOCTWrapper raised before start. It then
 * wakes one thread waiting on the shared signal object, so a waiter resumes after success and
 * after failure alike.
 */
package com.solvovex.framework.ct.bpo;

import com.solvovex.framework.ct.CTUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

/**
 * 调用bpo异步线程类
 * @Package com.solvovex.framework.ct.bpo 
 */
public class BPOCTThread implements Runnable{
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
	 * 线程是否运行完成
	 */
	private boolean is_finished;
	/**
	 * 异常
	 */
	private Exception e;
	/**
	 * 调用结果
	 */
	private DataObject bpo_result;
	
	public BPOCTThread(Object ct_signal,String biz, BPO clazz,
			String method_name, DataObject para, CurrentUser cuser) {
		super();
		this.ct_signal = ct_signal;
		this.biz = biz;
		this.clazz = clazz;
		this.method_name = method_name;
		this.para = para;
		this.cuser = cuser;
	}

	public void run() {
		try{
			DataObject result = clazz.doMethod(biz, method_name, para, cuser);
			this.bpo_result=result;
			this.is_finished=true;
		
		}catch (InstantiationException e) {
			this.e=e;
			is_finished=true;
		} catch (IllegalAccessException e) {
			this.e=e;
			is_finished=true;
		} catch (Exception e) {
			this.e=e;
			is_finished=true;
		}finally{
			// Pairs with CTUtil.supCTConnNum in BPOCTWrapper.run; running it in finally returns
			// the count on every outcome.
			CTUtil.subCTConnNum();	
			
			// notify needs the signal's monitor to be held, otherwise it throws
			// IllegalMonitorStateException.
			synchronized (ct_signal) {
				ct_signal.notify();
			}
		}
		

	}

	/**
	 * True after run ends either way; check getE to tell whether getBPO_result holds a result or
	 * is null.
	 */
	public boolean is_finished() {
		return is_finished;
	}

	public DataObject getBPO_result() {
		return bpo_result;
	}

	public Exception getE() {
		return e;
	}

}
