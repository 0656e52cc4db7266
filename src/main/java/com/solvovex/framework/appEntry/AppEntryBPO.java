/*
 * Looks up the deployed home URL of an application by its id through the LesbService
 * gDeployedAppURL service, and returns it under the key appurl. It logs the id, the URL and the
 * elapsed milliseconds.
 */
package com.solvovex.framework.appEntry;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>	应用切入的BPO</p>
 *
 */

public class AppEntryBPO extends BPO
{
	private static Log log = LogFactory.getLog(AppEntryBPO.class);
	public DataObject getAPPUrl(DataObject para) throws Exception
	{
		String appid = null;
		try
		{
			long t1 = System.currentTimeMillis();
			appid =  para.getString("appid");
			//调用主应用的lesb服务，查询子应用首页地址appurl
			DataObject sPara  = new DataObject();
			sPara.put("DeployedAppID", appid);
			DataObject sResult = LocalServiceClient.invokeService("LesbService", "gDeployedAppURL", sPara);
			//子应用的首页地址appurl
			String accessurl = sResult.getString("AppDeployedURL");
			//去掉地址末尾的"/"
			if(accessurl.endsWith("/"))
			{
				accessurl = accessurl.substring(0,accessurl.lastIndexOf("/"));
			}
			//封装输出参数appurl
			DataObject result = new DataObject();
			result.put("appurl", accessurl);
			long t2 = System.currentTimeMillis();
			log.info(appid + ";"+accessurl +";" + (t2 - t1));
			return result;
		}
		catch(Exception ex)
		{
			// The failure is logged with the app id, and then the same exception is rethrown.
			log.error("获取应用[" + appid + "]访问地址出错",ex);
			throw ex;
		}
	}
	
}
