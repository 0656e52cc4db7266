/*
 * Reads framePlugin.xml from the classpath root and copies recognised name/value entries into
 * static settings that later plugins read. Names match regardless of case, and unknown names are
 * ignored. Errors are not thrown out of addContent. Instead the message goes into
 * DebugModeConfig's errMsg and comes out when getDebugMode is called.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.dwsso.DwssoNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.database.DatabaseConfig;

import java.net.URL;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Title: 加载框架配置文件
 */
public class FramePlugIn extends AppPlugIn{
	
	public void addContent(ServletContextEvent sce, String name) {
		Document document = null;
		boolean isExistDebugMode = false; // 默认不存在DEBUGMODE
		try {
            SAXReader reader = new SAXReader();
			URL url=FramePlugIn.class.getResource("/framePlugin.xml");
			document = reader.read(url);
		}catch (Exception e) {
			LogHandler.saveException("framePlugin.xml不存在，无法加载");
			e.printStackTrace();
			DebugModeConfig.setErrMsg("framePlugin.xml不存在，无法加载");
			return;
		}
		
		try{		

			Element root = document.getRootElement();
			Iterator it = root.elementIterator();
			while(it.hasNext()) {
				Element element = (Element) it.next();
				String itemName = element.attributeValue("name");
				String itemValue = element.attributeValue("value");
				
				// If a name appears more than once, the later entry overwrites the earlier one.
				if ("WEB_APP".equalsIgnoreCase(itemName)){
					GlobalNames.WEB_APP = itemValue;
				}else if("CONFIGINWAR".equalsIgnoreCase(itemName)){
					GlobalNames.CONFIGINWAR = itemValue;
				}else if("DEBUGMODE".equalsIgnoreCase(itemName)){
					isExistDebugMode = true; 
					// 测试库DEBUGMODE可以为true也可以为false，生产库DEBUGMODE不允许为true
					if (itemValue.equalsIgnoreCase("true")) {
						DebugModeConfig.setDebugMode(true);
						GlobalNames.DEBUGMODE = true;
					}else if (itemValue.equalsIgnoreCase("false")) {
						DebugModeConfig.setDebugMode(false);
						GlobalNames.DEBUGMODE = false;
					}else{
						// An invalid value ends the loop, so the entries after this element are
						// not applied.
						throw new AppException("framePlugin.xml文件中【name】为【DEBUGMODE】的节点对应的【value】值为【"+itemValue+"】,合法值为\"true\"或\"false！\"");
					}
				}else if ("LOGON_CLASSPATH".equalsIgnoreCase(itemName)){
					DwssoNames.LOGON_CLASS = itemValue;
				}else if ("APPID".equalsIgnoreCase(itemName)){
					BusinessNames.APPID = itemValue;
				}else if ("DISABLE_DATABASE".equalsIgnoreCase(itemName)){
					// Any value other than "true" (in any case) parses to false.
					DatabaseConfig.DISABLE_DATABASE =  Boolean.parseBoolean(itemValue);
				} 
					
			}
			
			// This check runs after the loop, so the DEBUGMODE element may sit anywhere in the
			// file.
			if(!isExistDebugMode ){// framePlugin.xml文件不存在DEBUGMODE节点
				throw new AppException("framePlugin.xml文件中不存在【name】为【DEBUGMODE】的节点，请添加！！");
			}
		   
         } catch(AppException e) {
        	 // The message is recorded and not rethrown, so startup continues with whatever was
        	 // set before the error.
        	 DebugModeConfig.setErrMsg(e.getMessage());
        }
	}
    
}
