package com.solvovex.framework.ct.bean;

import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

/**
 * 线程Bean工具类
 * @Package com.solvovex.framework.ct.bean 
 */
public class CTBeanUtil {
	
	/**
	 * 返回BPO调用的线程Bean
	 * @param ct_name 线程名称
	 * @param biz 业务ID
	 * @param clazz BPO引用
	 * @param method_name 方法名称
	 * @param para 调用参数
	 * @param cuser 当前用户信息
	 * @return
	 */
	public static CTBean getBPOCTBean(String ct_name,String biz,BPO clazz,String method_name,DataObject para,CurrentUser cuser){
		// ct_type is fixed to the literal "bpo". The service fields stay null and timeout stays 0.
		// Arguments are stored as given, with no null checks.
		CTBean ct_bean=new CTBean();
		ct_bean.setCt_name(ct_name);
		ct_bean.setCt_type("bpo");
		ct_bean.setBiz(biz);
		ct_bean.setClazz(clazz);
		ct_bean.setMethod_name(method_name);
		ct_bean.setPara(para);
		ct_bean.setCuser(cuser);
		return ct_bean;
	}
	/**
	 * 返回Service调用的线程Bean
	 * @param ct_name 线程名称
	 * @param service_name serivce名称
	 * @param operation_name operation名称
	 * @param para 调用参数
	 * @param timeout 超时时间
	 * @return
	 */
	public static CTBean getServiceCTBean(String ct_name,String service_name,String operation_name,DataObject para,long timeout){
		// ct_type is fixed to "service". biz, clazz, method_name and cuser stay null, and the
		// arguments are stored unchecked.
		CTBean ct_bean=new CTBean();
		ct_bean.setCt_name(ct_name);
		ct_bean.setCt_type("service");
		ct_bean.setService_name(service_name);
		ct_bean.setOperation_name(operation_name);
		ct_bean.setPara(para);
		ct_bean.setTimeout(timeout);
		return ct_bean;
	}

}
