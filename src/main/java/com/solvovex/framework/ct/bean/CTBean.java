/*
 * Describes one asynchronous call: a name, a type string, a result slot, and the inputs for either
 * a BPO method call (business id, BPO instance, method name, current user) or a service call
 * (service name, operation name, timeout), with para shared by both kinds. CTBeanUtil fills only
 * the fields of one kind, sets ct_type to "bpo" or "service", and leaves the other kind's fields
 * null or zero.
 */
package com.solvovex.framework.ct.bean;

import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

/**
 * 线程Bean
 * @Package com.solvovex.framework.ct.bean 
 */
public class CTBean {
	/**
	 * 线程名称
	 */
	private String ct_name;
	/**
	 * 线程类型 bpo:BPO调用
	 * 	   service:Service调用
	 */
	private String ct_type;
	/**
	 * 调用结果
	 */
	private DataObject ct_result;
	
	//BPO类型线程属性
	/**
	 * 调用dataObject
	 */
	private DataObject para;
	/**
	 * bizid
	 */
	private String biz;
	/**
	 * bpo class
	 */
	private BPO clazz;
	/**
	 * 调用方法名称
	 */
	private String method_name;
	/**
	 * 当前用户信息
	 */
	private CurrentUser cuser;
	
	//SERVICE类型线程属性
	/**
	 * service名称
	 */
	private String service_name;
	/**
	 * operation名称
	 */
	private String operation_name;
	/**
	 * service超时时间
	 */
	private long timeout;
	
	public String getCt_name() {
		return ct_name;
	}
	public void setCt_name(String ct_name) {
		this.ct_name = ct_name;
	}
	
	public String getCt_type() {
		return ct_type;
	}
	public void setCt_type(String ct_type) {
		this.ct_type = ct_type;
	}
	
	/**
	 * Neither factory in CTBeanUtil sets this, so it stays null until setCt_result is called.
	 */
	public DataObject getCt_result() {
		return ct_result;
	}
	public void setCt_result(DataObject ct_result) {
		this.ct_result = ct_result;
	}
	public DataObject getPara() {
		return para;
	}
	public void setPara(DataObject para) {
		this.para = para;
	}
	
	public String getBiz() {
		return biz;
	}
	public void setBiz(String biz) {
		this.biz = biz;
	}
	/**
	 * Set only on "bpo" beans; null on "service" beans.
	 */
	public BPO getClazz() {
		return clazz;
	}
	public void setClazz(BPO clazz) {
		this.clazz = clazz;
	}
	public String getMethod_name() {
		return method_name;
	}
	public void setMethod_name(String method_name) {
		this.method_name = method_name;
	}
	public CurrentUser getCuser() {
		return cuser;
	}
	public void setCuser(CurrentUser cuser) {
		this.cuser = cuser;
	}
	public String getService_name() {
		return service_name;
	}
	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
	public String getOperation_name() {
		return operation_name;
	}
	public void setOperation_name(String operation_name) {
		this.operation_name = operation_name;
	}
	/**
	 * Primitive, so a "bpo" bean reads 0 here rather than null.
	 */
	public long getTimeout() {
		return timeout;
	}
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	

}
