/*
 * Runs one service operation through LocalServiceClient.invokeServiceWithWaitTime on its own
 * thread, passing the stored timeout as the wait time. It keeps the returned DataObject or the
 * caught exception, sets is_finished, and in finally wakes one thread waiting on the shared signal
 * object. This lets ServiceCTWrapper read the outcome after it is notified.
 */
package com.solvovex.framework.ct.service;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

/**
 * services异步线程类
 * @Package com.solvovex.framework.ct.service 
 */
public class ServiceCTThread implements Runnable {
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
	private DataObject service_result;
	
	
	public ServiceCTThread(Object ct_signal, String service_name,
			String operation_name, DataObject para, long timeout) {
		super();
		this.ct_signal = ct_signal;
		this.service_name = service_name;
		this.operation_name = operation_name;
		this.para = para;
		this.timeout = timeout;
	}


	@Override
	public void run() {
		
		// AppException, BusinessException and runtime exceptions are recorded in e. Unlike BPOCTThread, no
		// connection counter is changed here.
		try {
			// The timeout is passed through unchanged; its unit and meaning are those of
			// invokeServiceWithWaitTime.
			DataObject result=LocalServiceClient.invokeServiceWithWaitTime(service_name, operation_name, para, timeout);
			this.service_result = result;
			is_finished=true;
		}catch (AppException e) {
			this.e=e;
			is_finished=true;
		} catch (BusinessException e) {
			this.e=e;
			is_finished=true;
		} catch (RuntimeException e) {
			this.e=e;
			is_finished=true;
		}finally{
			// notify needs the signal's monitor to be held; it is reached on success and after
			// every caught exception.
			synchronized (ct_signal) {
				ct_signal.notify();
			}
		}

	}


	/**
	 * True once run has ended; when getE is non-null, getService_result stays null.
	 */
	public boolean is_finished() {
		return is_finished;
	}


	public DataObject getService_result() {
		return service_result;
	}


	public Exception getE() {
		return e;
	}
	
	

}
