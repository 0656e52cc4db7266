/*
 * Wraps a ServiceCTThread behind the CTWrapper API. Unlike BPOCTWrapper, run starts the thread at
 * once without checking connection counts. isFinished and getCTResult read the thread object
 * created by run, so run must come first.
 */
package com.solvovex.framework.ct.service;

import com.solvovex.framework.ct.bean.CTWrapper;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

/**
 * 调用Service异步线程类
 * @Package com.solvovex.framework.ct.service 
 */

public class ServiceCTWrapper extends CTWrapper {
	/**
	 * 线程名称
	 */
	private String ct_name;
	/**
	 * 信号量
	 */
	private Object ct_signal;
	/**
	 * service调用参数
	 */
	private String service_name;
	private String operation_name;
	private DataObject para;
	private long timeout;
	
	
	/**
	 * service线程对象引用
	 */
	private ServiceCTThread service_ct_thread;
	
	
	public ServiceCTWrapper(String ct_name, Object ct_signal,
			String service_name, String operation_name, DataObject para,
			long timeout) {
		super();
		this.ct_name = ct_name;
		this.ct_signal = ct_signal;
		this.service_name = service_name;
		this.operation_name = operation_name;
		this.para = para;
		this.timeout = timeout;
	}


	public void run() {
		// Each call to run builds a new thread object and replaces this reference, so isFinished
		// and getCTResult follow the most recent run.
		ServiceCTThread service_thread_body=new ServiceCTThread(ct_signal,service_name,operation_name,para,timeout);
		this.service_ct_thread=service_thread_body;
		Thread service_thread=new Thread(service_thread_body);
		service_thread.start();

	}


	@Override
	public boolean isFinished() {
		
		return service_ct_thread.is_finished();
	}


	@Override
	public DataObject getCTResult() throws AppException {
		Exception e=service_ct_thread.getE();
		if(e==null){
			return service_ct_thread.getService_result();
		}else{
			// Same error shape as BPOCTWrapper: errorcode "-1" and errtext holding the stack trace
			// of the cause, or of the exception itself.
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
