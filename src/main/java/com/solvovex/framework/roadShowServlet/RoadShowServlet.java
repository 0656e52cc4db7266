/*
 * Relays GET and POST either to one configured backend or to an address carried in the request
 * path, chosen by DeployPluginNames.isDeployAsFe(). In FE mode the target is getBeAddress() plus
 * the request URI. Otherwise the path segment after /RoadShow/ is Base64-decoded into an address,
 * and the request gets 403 unless isRoadShowAddress accepts it. An "https" substring anywhere in
 * the address picks the HTTPS proxy class. Any exception is logged and becomes 500 if the response
 * is not yet committed.
 */
package com.solvovex.framework.roadShowServlet;

import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.util.SecUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RoadShowServlet extends HttpServlet {
   
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(RoadShowServlet.class);
  
    public RoadShowServlet()
    {
        super();
    }

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try{
		String requestURL = req.getRequestURI();
		// The query string is appended only for GET; the POST proxies send parameters through
		// their body builders instead.
		String qs = req.getQueryString() == null ? "" : ("?"+req.getQueryString());
		if(DeployPluginNames.isDeployAsFe()){
		    // Fe
			if(DeployPluginNames.getBeAddress().toLowerCase().contains("https"))
			{
			    // A request URI normally starts with "/", so indexOf gives 0 and the whole URI,
			    // context path included, follows the backend address.
			    HttpsFEProxy.proxyGet(req, resp, DeployPluginNames.getBeAddress()+ requestURL.substring(requestURL.indexOf("/")) + qs);
			}
			else
			{
			    HttpFEProxy.proxyGet(req, resp, DeployPluginNames.getBeAddress()+ requestURL.substring(requestURL.indexOf("/")) + qs);
			}
		}else{
		    // Be
			String url = requestURL.substring(requestURL.indexOf("/RoadShow/")+10);
			String appid = url.substring(0, url.indexOf("/"));
			String address = new String(SecUtil.base64Decode(appid));
			if(!DeployPluginNames.isRoadShowAddress(address)){
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			url = url.substring(url.indexOf("/")+1);
			if(address.toLowerCase().contains("https")){
			    HttpsBEProxy.proxyGet(req, resp,address + url + qs);
			}else{
			    HttpBEProxy.proxyGet(req, resp,address + url + qs);
			}
			
		}
		}catch(Exception e){
			log.error("ERROR",e);
			if(!resp.isCommitted()){
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try{
		String requestURL = req.getRequestURI();
		String proxyUrl = null;
		if(DeployPluginNames.isDeployAsFe()){
			proxyUrl = DeployPluginNames.getBeAddress()+ requestURL.substring(requestURL.indexOf("/")) ;
			if(DeployPluginNames.getBeAddress().toLowerCase().contains("https"))
            {
				HttpsFEProxy.proxyPost(req, resp, proxyUrl);
            }
            else
            {
            	HttpFEProxy.proxyPost(req, resp, proxyUrl);
            }
		}else{
			String url = requestURL.substring(requestURL.indexOf("/RoadShow/")+10);
			String appid = url.substring(0, url.indexOf("/"));
			String address = new String(SecUtil.base64Decode(appid));
			if(!DeployPluginNames.isRoadShowAddress(address)){
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			url = url.substring(url.indexOf("/")+1);
			proxyUrl = address + url ;
			if(address.toLowerCase().contains("https")){
			    HttpsBEProxy.proxyPost(req, resp, proxyUrl);
			}else{
			    HttpBEProxy.proxyPost(req, resp, proxyUrl);
			}
			
		}
		}catch(Exception e){
			log.error("ERROR",e);
			if(!resp.isCommitted()){
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
}
