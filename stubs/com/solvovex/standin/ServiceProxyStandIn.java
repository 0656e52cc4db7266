/*
 * Stand-in for the service bus's web-service proxy of another system, which DirectServiceClient calls
 * at <address>/services/serviceproxy (namespace http://serviceproxy.vendor.example, operation
 * invokeService(serviceName, operationName, xmlPara)). It is served here by axis2's AxisServlet
 * (WEB-INF/services/serviceproxy) and hands the call to the service-bus stand-in LocalServiceClient,
 * which reaches only this application's own SIO classes. A failure is answered as the proxy's error
 * reply: <s errcode="..."/><s errtext="..."/>.
 */
package com.solvovex.standin;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.lesb.exception.LESBException;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

public class ServiceProxyStandIn
{
    public String invokeService(String serviceName, String operationName, String xmlPara)
    {
        try
        {
            DataObject para = XMLUtil.xmlStringToDataObject(xmlPara);
            return XMLUtil.DataObjectToXmlString(LocalServiceClient.invokeService(serviceName, operationName, para));
        } catch (LESBException e)
        {
            return errorReply(e.getExceptionCode(), e.getMessage());
        } catch (Exception e)
        {
            return errorReply(-1, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private static String errorReply(int errcode, String errtext)
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("p");
        root.addElement("s").addAttribute("errcode", String.valueOf(errcode));
        root.addElement("s").addAttribute("errtext", errtext);
        return doc.asXML();
    }
}
