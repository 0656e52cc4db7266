/*
 * Client-side helper that calls a remote service through Axis2 RPC and returns its reply as a
 * DataObject. It writes the service name into the parameters and serializes them to XML. It then
 * sends that string as the single argument of a blocking "serviceAdapter" operation at the
 * endpoint and namespace given by the ServiceDTO. The returned string is parsed back into a
 * DataObject. Start and end times are written through LogHandler around the remote call.
 */
package com.solvovex.framework.service;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.XMLUtil;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;

/** 提供给业务部门调用WEB服务的方法工具类
 *服务使用的类，调用其它WEB服务时的入口
 */
public class ServiceTool {
    public ServiceTool() {
    }

    /**
     * 调用webservice服务的主要实现方法
     * @param serviceDTO ServiceDTO
     * @param para DataObject
     * @throws AppException
     * @throws BusinessException
     * @return DataObject
     */
    public static DataObject invokeService(ServiceDTO serviceDTO, DataObject para) throws
            AppException, BusinessException {
        // This changes the caller's DataObject itself. The receiving adapter reads this key to
        // choose the controller method.
        para.put("_ServiceMethod", serviceDTO.getServiceName());
        String paraXMLString = XMLUtil.DataObjectToXmlString(para);
        String beginDate = DateUtil.getCurrentDateToString("yyyy-MM-dd HH:mm:ss SSS");
        LogHandler.saveSystemRun("调用服务" + serviceDTO.getServiceName() + "的开始时间为：" + beginDate);
        String resultXMLString = "";
        RPCServiceClient serviceClient = null;
        try {
            serviceClient = new RPCServiceClient();
            Options options = serviceClient.getOptions();
            // 60000 ms gives the blocking call a 60-second limit.
            options.setTimeOutInMilliSeconds(60000);
            EndpointReference targetEPR = new EndpointReference(serviceDTO.getPath());
            options.setTo(targetEPR);
            // The local part "serviceAdapter" is the name of the remote operation being called;
            // the namespace comes from the DTO.
            QName serviceAdapterOp = new QName(serviceDTO.getQName(), "serviceAdapter");
            Object[] serviceAdapterArgs = new Object[] {paraXMLString};
            Class[] returnTypes = new Class[] {String.class};
            Object[] response = serviceClient.invokeBlocking(serviceAdapterOp, serviceAdapterArgs,
                    returnTypes);

            // Only one return type was requested, so the reply string is at index 0.
            resultXMLString = (String) response[0];
        } catch (AxisFault e) {
            // Only AxisFault is converted here; it becomes a BusinessException carrying the fault
            // message.
            throw new BusinessException("调用服务时出现错误，具体的错误信息为" + e.getMessage());
        } finally {
            if (serviceClient != null) {
                try {
                    // Transport and client cleanup run on both success and failure. Any AxisFault
                    // from cleanup is swallowed so it cannot replace the call's result or
                    // exception.
                    serviceClient.cleanupTransport();
                    serviceClient.cleanup();
                } catch (AxisFault e) {
                }
            }
        }
        // The end time is logged only when the remote call returned without a fault.
        String endDate = DateUtil.getCurrentDateToString("yyyy-MM-dd HH:mm:ss SSS");
        LogHandler.saveSystemRun("调用服务" + serviceDTO.getServiceName() + "的结束时间为：" + endDate);
        // A null reply is reported as a BusinessException instead of being passed to the XML
        // parser.
        if (resultXMLString == null) {
            throw new BusinessException("调用服务时出现错误");
        }
        return XMLUtil.xmlStringToDataObject(resultXMLString);
    }
}
