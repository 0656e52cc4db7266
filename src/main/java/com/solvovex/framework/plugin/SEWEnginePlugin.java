/*
 * Reads the workflow engine settings file at startup and copies each recognised name/value item
 * into static fields of GlobalNames, ProcessConstants and CXSendNewsTool. The file comes from the
 * classpath when CONFIGINWAR is "true", and otherwise from a path built from dwconf plus WEB_APP.
 * The CACHE_STANDALONE and HAZELCAST_ADDRESS_SQL items are only collected during the scan and are
 * handed to configCache afterwards, so their order in the file does not matter. Once the cache
 * mode is settled, the process engine is created and run zone info is loaded, but only when
 * INIT_SEW_ENGINE ended up true.
 */
package com.solvovex.framework.plugin;

import com.solvovex.apps.process.component.cxsendnews.CXSendNewsTool;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.RunZoneInfo;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 
 * 工作流引擎初始化插件
 *
 */
public class SEWEnginePlugin extends AppPlugIn {

	/**
	 * Chooses between standalone and clustered cache. Standalone is chosen when the XML flag is
	 * true, when the SQL is null or empty, when the query returns no rows, when the first row's
	 * HAZELCAST_ADDRESS is null or empty, or when the query throws AppException. Only the
	 * exception path also clears HAZELCAST_ADDRESS. Clustered mode needs every check to pass, and
	 * it takes the address from row 0.
	 */
	private void configCache(boolean cacheStandaloneInXML, String hazelcastAddressSql) {
		try {
			if (cacheStandaloneInXML) {
				GlobalNames.CACHE_STANDALONE = true;
				return;
			}
			if (hazelcastAddressSql == null || "".equals(hazelcastAddressSql)) {
				GlobalNames.CACHE_STANDALONE = true;
				return;
			}
			Sql sql = new Sql();
			sql.setSql(hazelcastAddressSql);
			DataStore ds = sql.executeQuery();
			if (ds.rowCount() == 0) {
				GlobalNames.CACHE_STANDALONE = true;
				return;
			}
			String hazelcastAddress = ds.getString(0, "HAZELCAST_ADDRESS");
			if (hazelcastAddress == null || "".equals(hazelcastAddress)) {
				GlobalNames.CACHE_STANDALONE = true;
				return;
			}
			GlobalNames.CACHE_STANDALONE = false;
			GlobalNames.HAZELCAST_ADDRESS = hazelcastAddress;
		} catch (AppException e) {
			GlobalNames.CACHE_STANDALONE = true;
			GlobalNames.HAZELCAST_ADDRESS = "";
		}
	}

	@Override
	public void addContent(ServletContextEvent sce, String name) {
		Document document = null;
		SAXReader reader = new SAXReader();

		URL url = null;
		try {

			// Only the exact lowercase string "true" selects the classpath copy.
			if ("true".equals(GlobalNames.CONFIGINWAR)) {
				url = SEWEnginePlugin.class.getResource("/sewPlugin.xml");
				document = reader.read(url);
			} else {
				File file = new File("dwconf" + GlobalNames.WEB_APP + "/sewPlugin.xml");
				document = reader.read(file);
			}

		} catch (Exception e) {
			LogHandler.saveException("sewPlugin.xml不存在，无法加载");
			LogHandler.saveException(e);
			e.printStackTrace();
		}

		// If the read above failed, document is null and getRootElement throws. This block's catch
		// then logs the exception, and no settings are applied.
		try {
			boolean cacheStandaloneInXML = true;
			String hazelcastAddressSql = null;

			Element root = document.getRootElement();
			Element element;
			Iterator it = root.elementIterator();
			while (it.hasNext()) {
				element = (Element) it.next();
				// 参数名
				String itemName = element.attributeValue("name");
				// 参数值
				String itemValue = element.attributeValue("value");
				
				if ("INIT_SEW_ENGINE".equalsIgnoreCase(itemName)) {
					GlobalNames.INIT_SEW_ENGINE = Boolean.parseBoolean(itemValue);
				} else if("USERNAME_PWD_ENCRYPTED".equalsIgnoreCase(itemName)){
					//工作流引擎用户名，密码是否加密过的配置
					 GlobalNames.SEW_USERNAME_PWD_ENCRYPTED = Boolean.parseBoolean(itemValue);
				} else if("CACHE_STANDALONE".equalsIgnoreCase(itemName)){
					// A missing value, or any value ending in "true" after lowercasing (such as
					// "TRUE"), keeps standalone mode. A value such as "false" turns it off.
					if(itemValue == null || itemValue.toLowerCase().endsWith("true"))
						cacheStandaloneInXML = true;
					else
						cacheStandaloneInXML = false;
				}else if("HAZELCAST_ADDRESS_SQL".equalsIgnoreCase(itemName)){
					hazelcastAddressSql = itemValue;
				}else if("SUPPORT_RWTS".equalsIgnoreCase(itemName)){
					GlobalNames.SUPPORT_RWTS = Boolean.parseBoolean(itemValue);
				}else if("SUPPORT_UNCLAIM".equalsIgnoreCase(itemName)){
					ProcessConstants.SUPPORT_UNCLAIM = Boolean.parseBoolean(itemValue);
				}else if("CONFIRM_WHEN_ABORT".equalsIgnoreCase(itemName)){
					GlobalNames.CONFIRM_WHEN_ABORT = Boolean.parseBoolean(itemValue);
				}
				else if("ACTIVITI_EXPLORER_URL".equalsIgnoreCase(itemName)){
					ProcessConstants.ACTIVITI_EXPLORER_URL = itemValue;
				}
				else if("USE_BIZ_SCENE".equalsIgnoreCase(itemName)){
					ProcessConstants.USE_BIZ_SCENE = Boolean.parseBoolean(itemValue);
				}
				else if ("CX_SEND_NEWS".equalsIgnoreCase(itemName)) {
					ProcessConstants.CX_SEND_NEWS=Boolean.parseBoolean(itemValue);
				}
				else if ("CX_SEND_NEWS_APPLY_FROM".equalsIgnoreCase(itemName)) {
					CXSendNewsTool.APPLY_FROM=itemValue;
				}
				else if ("ACTIVITI_DB_NAME".equalsIgnoreCase(itemName)) {
					// Any other value, including a missing one, throws here. The outer catch then
					// skips the remaining items, the cache setup and the engine start.
					if(!"activiti".equals(itemValue) && !"dwact".equals(itemValue)){
						throw new AppException("[SEWPlugin.xml]中，参数[ACTIVITI_DB_NAME]配置错误，该参数的值仅能为'activiti'或'dwact'，请检查！！");
					}
					ProcessConstants.ACTIVITI_DB_NAME=itemValue;
				}
			}
			// This call runs after the loop, so both cache items are known whatever their position
			// in the file.
			configCache(cacheStandaloneInXML, hazelcastAddressSql);
			if (GlobalNames.INIT_SEW_ENGINE) {
				// 初始化工作流引擎
				ProcessEngineAPI.createProcessEngine();
				// 加载运行区信息
				RunZoneInfo.loadRunZoneInfo();
			}
			
			

		} catch (Exception e) {
			LogHandler.saveException("sewPlugin.xml加载过程出现异常");
			LogHandler.saveException(e);
			e.printStackTrace();
		}


	}

}
