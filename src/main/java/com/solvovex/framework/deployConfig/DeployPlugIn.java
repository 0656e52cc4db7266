/*
 * Loads optional deploy settings at startup from deployPlugin.xml. The file is read from the
 * classpath when CONFIGINWAR is "true", and otherwise from dwconf plus WEB_APP. Each child of the
 * root element supplies a name and a value attribute. Recognised names are copied into the static
 * state of DeployPluginNames and the connection limits of HttpClientUtil, and the loaded values
 * are then logged. A missing file returns without changes, and parse or configuration errors are
 * logged through LogHandler instead of being thrown.
 */
package com.solvovex.framework.deployConfig;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.deployConfig.FE.HttpClientUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.AppPlugIn;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 加载deployPlugin.xml配置项。
 */
public class DeployPlugIn extends AppPlugIn {
	
	private static Log logger = LogFactory.getLog(DeployPlugIn.class);
	
	@Override
	public void addContent(ServletContextEvent sce,String name) {
		Document document = null;
		try{
			SAXReader reader = new SAXReader();
			URL url = null;
			if("true".equals(GlobalNames.CONFIGINWAR)){
				url = DeployPlugIn.class.getResource("/deployPlugin.xml");
				if(url == null){
					// 配置文件不存在，配置文件是可选的
					return;
				}
				document = reader.read(url);
			}else{
				// A relative path, so it resolves against the process working directory.
				File file = new File("dwconf"+GlobalNames.WEB_APP+"/deployPlugin.xml");
				if(!file.exists()){
					String path = "dwconf"+GlobalNames.WEB_APP+"/deployPlugin.xml" ;
					logger.warn("=================================================");
					logger.warn("== 《FE/BE模式》 所需配置文件（"+path+"）不存在 ");
					logger.warn("==== 若系统没有使用 《FE/BE模式》，请忽略此条信息 =========");
					logger.warn("=================================================");
					return;
				}
				document = reader.read(file);
			}
			Element root = document.getRootElement();
			Iterator it = root.elementIterator();
		    while (it.hasNext()) { 
		        Element element = ((Element) it.next());    
		        // A child without these attributes yields null, which matches no name and is
		        // skipped. Unknown names are also skipped, and a repeated name overwrites the
		        // earlier value.
		        String itemName = element.attributeValue("name");
		        String itemValue = element.attributeValue("value");
		        
		        // The first two names match ignoring case, the rest only exactly.
		        // Boolean.parseBoolean gives true only for "true" in any case, so "yes", "1" or a
		        // missing value become false.
		        if("DEPLOY_AS_FE".equalsIgnoreCase(itemName)){
		        	DeployPluginNames.setDeployAsFe(Boolean.parseBoolean(itemValue));
		        }else if("BE_ADDRESS".equalsIgnoreCase(itemName)){
		        	DeployPluginNames.setBeAddress(itemValue);
		        }else if("ENCRYPT_BE_ADDRESS".equals(itemName)){
		        	DeployPluginNames.setEncryptBeAddress(Boolean.parseBoolean(itemValue));
				}else if ("DEPLOY_AS_LESB_FE".equals(itemName)) {
					DeployPluginNames.setDeployAsLesbFe(Boolean.parseBoolean(itemValue));
				}else if("ENCRYPT_LESB_ADDRESS".equals(itemName)){
					DeployPluginNames.setEncryptLesbAdress(Boolean.parseBoolean(itemValue));
				}else if ("LESB_ADDRESS".equals(itemName)) {
					DeployPluginNames.setLesbAddress(itemValue);
				}else if ("LESB_BE_SERVICENAME".equals(itemName)) {
					DeployPluginNames.setLesbBeServiceName(itemValue);
				}else if ("ROADSHOW_ADDRESS".equals(itemName)) {
					DeployPluginNames.setRoadShowAddress(itemValue);
				}else if ("MAX_TOTAL_CONNECTIONS".equals(itemName)) {
					// A non-numeric or missing value throws NumberFormatException, which neither
					// catch below handles, so it leaves addContent.
					HttpClientUtil.MAX_TOTAL_CONNECTIONS = Integer.parseInt(itemValue);
				}else if ("MAX_CONNECTIONS_PER_HOST".equals(itemName)) {
					HttpClientUtil.MAX_CONNECTIONS_PER_HOST = Integer.parseInt(itemValue);
				}
		    }
		    logger.info("====================================================================");
		    logger.info("========== 《FE/BE模式》配置加载完成，加载的配置信息如下：   ===================");
		    logger.info("--------------------------------------------------------------------");
		    logger.info("== DEPLOY_AS_FE         : "+DeployPluginNames.isDeployAsFe());
		    if(DeployPluginNames.isDeployAsFe()){
		    	// getBeAddress throws AppException when BE_ADDRESS is empty and decrypts it when
		    	// ENCRYPT_BE_ADDRESS is true. A throw here happens after all settings are applied,
		    	// so it only skips the remaining log lines and lands in the AppException catch.
		    	logger.info("== BE_ADDRESS           : "+DeployPluginNames.getBeAddress());
		    	logger.info("== ENCRYPT_BE_ADDRESS   : "+DeployPluginNames.isEncryptBeAddress());
		    	logger.info("== MAX_TOTAL_CONNECTIONS         : "+HttpClientUtil.MAX_TOTAL_CONNECTIONS);
		    	logger.info("== MAX_CONNECTIONS_PER_HOST      : "+HttpClientUtil.MAX_CONNECTIONS_PER_HOST);
		    }
			logger.info("== DEPLOY_AS_LESB_FE    : "+DeployPluginNames.isDeployAsLesbFe());
			if (DeployPluginNames.isDeployAsLesbFe()) {
				logger.info("== ENCRYPT_LESB_ADDRESS : "+DeployPluginNames.isEncryptLesbAdress());
				// getLesbAddress and getLesbBeServiceName throw the same way when their value is
				// empty.
				logger.info("== LESB_ADDRESS         : "+DeployPluginNames.getLesbAddress());
				logger.info("== LESB_BE_SERVICENAME  : "+DeployPluginNames.getLesbBeServiceName());
			}
		    logger.info("--------------------------------------------------------------------");
		    logger.info("=====================================================================");
		}catch (DocumentException e){
			LogHandler.saveException(e);
		} catch (AppException e) {
			LogHandler.saveException(e);
		}
	}
}
