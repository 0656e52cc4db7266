/*
 * Server-side entry point that receives a request as an XML string and returns either the result
 * or an error as an XML string. It parses the text into a DataObject and takes the service name
 * from "_ServiceMethod". It runs ServiceCheckHandler's safety check and merges what that check
 * returns into the parameters. It then looks up the controller class and method registered for
 * that name in the ServicePath singleton and invokes them reflectively. Every failure stage
 * returns ServiceCheckHandler.errorHandler output instead of throwing, so callers always receive a
 * string.
 */
package com.solvovex.framework.service;

import com.solvovex.framework.service.custom.ServiceCheckHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;

import java.lang.reflect.Method;
import java.util.Date;

import org.springframework.web.servlet.mvc.Controller;

/**
 * 供客户端调用输出WEB服务接口
 */
public class ServiceAdapter {

    public ServiceAdapter() {
    }

    public String serviceAdapter(String xmlPara) {
        String xmlResult = "";
        String serviceMethod = "";
        DataObject para = new DataObject(); //输入参数
        DataObject result = new DataObject(); //返回结果
        Date startTime = new Date();
        
        //解析参数,无异常时，得到服务名称
        try {
            para = XMLUtil.xmlStringToDataObject(xmlPara);
            serviceMethod = para.getString("_ServiceMethod");
        } catch (Exception e) {  
            // If parsing fails, serviceMethod is still the empty string when it is passed to the
            // error handler.
            return ServiceCheckHandler.errorHandler(serviceMethod, startTime, "解析参数时出现错误，具体信息为：" + e.getMessage());
        }

        //如果配置用户安全性检查，则检查用户的安全性
        try 
        {
            DataObject checkResult = ServiceCheckHandler.checkServiceSafty(para);
            // Values returned by the check overwrite any request parameters that have the same
            // keys.
            para.putAll(checkResult); //把检查后返回的参数并入para
        } 
        catch (Exception e) 
        {  
            return ServiceCheckHandler.errorHandler(serviceMethod, startTime, "调用该服务的人员不合法，具体信息为：" + e.getMessage());
        }
       
        DataObject servicepathDO = ServicePath.getInstance().getServicepath();
    	String controllerName = "";
    	String methodName = "";
        try {                   
            //按服务名称查找对应的控制器和方法，同名时以最后一个为准
        	Object []keyArray=servicepathDO.keySet().toArray();
        	
        	// The loop does not stop at the first match. When several entries share a name,
        	// ignoring case, the last one in key order sets both controller and method.
        	for(int i=0;i<keyArray.length;i++){
        		 String serviceName = ((ServicePathDTO) servicepathDO.getObject(keyArray[i].toString())).getServiceName();
        		 if(serviceName.equalsIgnoreCase(serviceMethod)){
        			controllerName=((ServicePathDTO) servicepathDO.getObject(keyArray[i].toString())).getControllerName();
        			methodName=((ServicePathDTO) servicepathDO.getObject(keyArray[i].toString())).getMethodName();
        		 }
        	}
        	// The controller is tested first, so an unknown service reports "does not exist" even
        	// if its method name is also empty.
        	if(controllerName == null|| controllerName.equals("")) {
                return ServiceCheckHandler.errorHandler(serviceMethod,startTime,"您调用的服务不存在");                	
            }else if(methodName == null|| methodName.equals("")){
                return ServiceCheckHandler.errorHandler(serviceMethod,startTime,"您调用的服务不存在，或者您没有权限调用");                	
            }
        	 
        	// The class must implement Spring's Controller and have an accessible no-argument
        	// constructor. A new instance is created for every request.
        	Class<?> ServiceClass=Class.forName(controllerName);//要反射的类路径
        	Controller serviceController=(Controller)ServiceClass.newInstance();
        	Class[] parad={DataObject.class};
        	Object[]paras={para};
        	// The method must be public and take exactly one DataObject parameter. Its return
        	// value is cast to DataObject.
        	Method Service=serviceController.getClass().getMethod(methodName,parad);
        	result=(DataObject) Service.invoke(serviceController, paras);        	
        	
        	
        } catch (Exception e) { 
        	// Method.invoke wraps exceptions thrown by the service in InvocationTargetException.
        	// The cause therefore carries the service's own exception, and its message is passed
        	// on unchanged when it is non-empty.
        	Throwable cause=e.getCause();
        	if(cause==null){
           	 return ServiceCheckHandler.errorHandler(serviceMethod, startTime, "服务过程中出现错误,具体信息为："+e.getMessage());
        	}else{
           	 if(cause.getMessage()!=null&&!cause.getMessage().equalsIgnoreCase("")){
           	   return ServiceCheckHandler.errorHandler(serviceMethod, startTime, cause.getMessage());
           	 }else{
                return ServiceCheckHandler.errorHandler(serviceMethod, startTime, "服务过程中出现异常,异常信息为："+cause);  
           	 }
        	}
        } 
        
        try {            
            //把数据集转换成字符串返回
            xmlResult = XMLUtil.DataObjectToXmlString(result);
            return xmlResult;
        } catch (Exception e) {            
            return ServiceCheckHandler.errorHandler(serviceMethod, startTime, "组装返回结果集时出现错误,具体信息为："+e.getMessage());
        }
    }
}
