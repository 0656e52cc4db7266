/*
 * Calls a remote service through a service proxy over Axis2 RPC. The public methods serialize a
 * DataObject to XML and call the proxy's single method with the logical service name, the
 * operation name and the XML. They then turn the reply back into a DataObject. Before returning,
 * the reply is checked for an error marker in its first "s" elements, and that marker is raised as
 * an LESBException. Transport failures become LESBExceptions with negative codes, and the public
 * layer wraps every LESBException in an AppException.
 */
package com.solvovex.apps.serviceclient;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.lesb.exception.LESBException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DirectServiceClient {
    //服务代理名空间。
    private static String serviceProxyNameSpace                            = "http://serviceproxy.vendor.example";
    //访问服务代理的方法。
    private static String serviceMethod                                    = "invokeService";

    public static DataObject invokeService(String uddiaddress,String serviceName,String operationName,DataObject para) throws AppException {
        // Uses a default wait of 60000 ms, that is 60 seconds.
        return invokeServiceWithWaitTime(uddiaddress,serviceName,operationName,para,60000L);
    }

    /**
     * 访问服务的通用方法。
     *
     * @param para 服务的请求参数。
     * @return 服务的返回值。
     * @throws AppException
     */
    public static DataObject invokeServiceWithWaitTime(String serviceAddress,String serviceName,String operationName,DataObject para,long waitTime) throws AppException {
        try {
            // The parameters go out as XML text and the XML reply is parsed back, so both sides
            // exchange plain strings.
            String xmlPara = XMLUtil.DataObjectToXmlString(para);
            String xmlResult = invokeServiceWithWaitTime(serviceAddress,serviceName,operationName,xmlPara,waitTime);
            return XMLUtil.xmlStringToDataObject(xmlResult);
        } catch (LESBException e) {
            e.printStackTrace();
            if(100 == e.getExceptionCode()){
            }
            // Callers only see AppException, with the original message appended.
            throw new AppException("请求服务时出错!"+e.getMessage());
        }
    }
    /**
     * 访问服务的通用方法。
     * @param serviceName 服务在服务注册中心注册的逻辑服务名(L-Name)
     * @param operationName 操作名(O-Name)
     * @param xmlPara 服务的请求参数。
     * @param waitTime 访问服务的等待时间。
     * @return 服务的返回值。
     */
    private static String invokeServiceWithWaitTime(String serviceAddress, String serviceName,
            String operationName, String xmlPara, long waitTime)
            throws LESBException
    { 
    	// The address is normalized before the fixed path is added. For example, " host/app/ "
    	// becomes "host/app/services/serviceproxy".
    	serviceAddress=serviceAddress.trim();
        if (serviceAddress.endsWith("/")) {
            serviceAddress = serviceAddress.substring(0,serviceAddress.length()-1);
        }
        serviceAddress += "/services/serviceproxy" ;
        // The argument order must match the proxy method's parameters: service name, operation
        // name, then XML.
        Object[] paras = {serviceName,operationName,xmlPara};
        
        String result = invokeWebServiceWithWaitTime(paras,serviceAddress,
                serviceProxyNameSpace,serviceMethod, waitTime);
        // A null reply means the proxy returned something other than a string.
        if(result == null){
        	throw new LESBException(-1, "访问服务时请求结果为空");
        }
        
        Document doc = null;
        try{
        	doc = DocumentHelper.parseText(result);
        }catch(DocumentException e){
        	e.printStackTrace();
        	throw new LESBException(-50,"解析XML出错,错误原因:["+e.getMessage()+"]");
        }
        Element root = doc.getRootElement();
        // Only the first two "s" elements matter: the first may carry errcode and the second
        // errtext.
        List singleParaNodes = root.elements("s");
        Iterator<?> iterator = singleParaNodes.iterator();
        if (iterator.hasNext()) {
        	Element codeElement = (Element)iterator.next();
        	// If the first element has no attributes, the reply is treated as ordinary data and
        	// returned.
        	if(codeElement.attributes() == null||codeElement.attributes().size()==0){
        		return result;
        	}
            // Only the first attribute is examined, so errcode must come first on the element.
            Attribute errorcode = codeElement.attribute(0);
            if ("errcode".equals(errorcode.getName())) {
                
                int errorCode = Integer.parseInt(((String)errorcode.getData()).trim());
                // If there is no second element, or its first attribute is not errtext, the text
                // stays at this default.
                String errtext = "未知异常";
                if (iterator.hasNext()) {
                    Element textElement = (Element)iterator.next();
                    if(textElement.attributes() == null||textElement.attributes().size()==0){
                		throw new LESBException(errorCode,"errtext不存在");
                	}
                    Attribute errortext = textElement.attribute(0);
                    if ("errtext".equals(errortext.getName())) {
                        errtext =  (String)errortext.getData();
                    }
                }

                // Any errcode found is raised as an error, whatever its value.
                throw new LESBException(errorCode, errtext);
                    }
        }  
        // The raw XML is returned unchanged once no error marker is found.
        return result;
        
    }
    
    
    
    
    
   
    /**
     * Makes one blocking RPC call and expects a single string back. The client is created per call
     * and released in the finally block, whether the call succeeds or fails.
     */
    private static String invokeWebServiceWithWaitTime(Object args[],String serviceUrl,String serviceNS,String serviceMethod,long waitTime) throws LESBException{
        RPCServiceClient serviceClient = null;
        try {
            serviceClient = new RPCServiceClient();
            Options options = serviceClient.getOptions();
            //设置连接参数
            options.setTimeOutInMilliSeconds(waitTime);
            EndpointReference targetEPR = new EndpointReference(serviceUrl);
            options.setTo(targetEPR);
            //指定要调用的方法和WSDL文件的命名空间
            QName qName = new QName(serviceNS,serviceMethod);
            //指定方法返回的参数类型的集合
            Class<?> returnTypes[] = new Class[] {String.class};
            //调用，并取得返回参数
            Object response[] = serviceClient.invokeBlocking(qName,args, returnTypes); 
            // Only the first returned element is used; a non-string value yields null.
            Object[] result = response.clone();
            if(result[0] instanceof String){
                return (String)result[0];
            }else{
            	return null;
            }
            
        } catch (AxisFault e) {
            // Axis2 wraps network errors, so the cause decides the code: -101 for a refused
            // connection, -102 for a socket timeout and -199 for anything else.
            Throwable cause = e.getCause();
            
            if(cause instanceof ConnectException){
                throw new LESBException(-101,"与服务器端连接出现异常,原因是:"+e.getMessage());
            }else if(cause instanceof SocketTimeoutException){
                throw new LESBException(-102,"服务器端连接超时,请检查业务系统和服务系统之间的连接是否正常,详细信息:"+e.getMessage());
            }
            throw new LESBException(-199, e.getMessage());
        }finally {
            if (serviceClient != null) {
                try {
                    // Both the client state and its transport are released. A failure here is only
                    // printed, so it does not replace the call's result or exception.
                    serviceClient.cleanup();
                    serviceClient.cleanupTransport();
                    serviceClient = null;
                } catch (AxisFault e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
