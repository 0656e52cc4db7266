/*
 * Loads an optional XML settings file at startup and copies the recognized items into the static
 * fields of BizSceneLoggerConstant. GlobalNames.CONFIGINWAR chooses the source: a classpath
 * resource, or a file under the "dwconf" + WEB_APP directory. A missing file returns quietly and
 * leaves the constants unchanged; in the file case it first logs warnings. A DocumentException
 * from parsing is handed to LogHandler.saveException and not rethrown. On success, the loaded
 * values are logged with the password masked.
 */
package com.solvovex.framework.bizscene.plugin;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.common.GlobalNames;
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
 * 业务场景还原保存数据到Mongodb插件配置
 *
 */
public class BizSceneLoggerPlugIn extends AppPlugIn {
	private static Log logger = LogFactory.getLog(BizSceneLoggerPlugIn.class);
	
	/**
	 * 加载插件到系统
	 */
	@Override
	public void addContent(ServletContextEvent sce, String name) {
		Document document = null;
		SAXReader reader = new SAXReader();
		URL url = null;
		try {
			// Only the exact string "true" selects the classpath; any other value, including null,
			// falls through to the file system.
			if ("true".equals(GlobalNames.CONFIGINWAR)) {
				url = BizSceneLoggerPlugIn.class
						.getResource("/bizSceneLoggerPlugin.xml");
				if (url == null) {
					// 配置文件不存在，配置文件是可选的
					return;
				}
				document = reader.read(url);
			} else {
				// This is a relative path, so java.io.File resolves it against the JVM's working
				// directory, not the web application root.
				File f = new File("dwconf" + GlobalNames.WEB_APP
						+ "/bizSceneLoggerPlugin.xml");
				if (!f.exists()) {
					String manifestName = "dwconf" + GlobalNames.WEB_APP
							+ "/bizSceneLoggerPlugin.xml";
					logger.warn("=================================================");
					logger.warn("== 《业务场景还原》"
							+ " 所需配置文件（" + manifestName + "）不存在 ");
					logger.warn("== 若系统没有使用 《业务场景还原》，请忽略此条信息 ===========");
					logger.warn("=================================================");
					// 配置文件不存在，配置文件是可选的
					return;
				}
				document = reader.read(f);
			}
			Element rootElement = document.getRootElement();
			// Each child element of the root is one setting. Only its "name" and "value"
			// attributes are read, and the element's own tag name is ignored. Unknown names are
			// skipped, and when a name repeats, the later item overwrites the earlier one.
			Iterator it = rootElement.elementIterator();
			while (it.hasNext()) {
				Element element = (Element) it.next();
				String itemName = element.attributeValue("name");
				String itemValue = element.attributeValue("value");
				// 设置属性
				if("BIZ_SCENE_LOG_ENABLE".equalsIgnoreCase(itemName)){
					// parseBoolean gives true only for "true" in any case; a missing value (null)
					// or any other text gives false.
					BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE = Boolean.parseBoolean(itemValue);
				}else if("MONGODB_ADDR".equalsIgnoreCase(itemName)){
					// A missing value attribute stores null, replacing any earlier value.
					BizSceneLoggerConstant.MONGODB_ADDR = itemValue;
				}else if("MONGODB_LOGINNAME".equalsIgnoreCase(itemName)){
					BizSceneLoggerConstant.MOGODB_LOGINNAME = itemValue;
				}else if("MONGODB_PWD".equalsIgnoreCase(itemName)){
					BizSceneLoggerConstant.MOGODB_PWD = itemValue;
				}else if("BIZ_SCENE_RESTORE_MARK_TAG".equalsIgnoreCase(itemName)){
					// Boolean.valueOf(String) follows the same rule as parseBoolean: anything but
					// "true" ignoring case becomes false.
					BizSceneLoggerConstant.BIZ_SCENE_RESTORE_MARK_TAG = Boolean.valueOf(itemValue);
				}
			}

			// 启动完成信息
			logger.info("====================================================================");
			logger.info("========== 《业务场景还原》配置加载完成，加载的配置信息如下：   ==================");
			logger.info("--------------------------------------------------------------------");
			logger.info("== BIZ_SCENE_LOG_ENABLE : "	+ BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE);
			logger.info("== MONGODB_ADDR         : "	+ BizSceneLoggerConstant.MONGODB_ADDR);
			logger.info("== MOGODB_LOGINNAME     : "	+ BizSceneLoggerConstant.MOGODB_LOGINNAME);
			// Only whether a password is set is printed, never its text.
			logger.info("== MOGODB_PWD           : "	+ (BizSceneLoggerConstant.MOGODB_PWD == null ? null : "******"));
			logger.info("== BIZ_SCENE_RESTORE_MARK_TAG  : "	+ BizSceneLoggerConstant.BIZ_SCENE_RESTORE_MARK_TAG);
			logger.info("--------------------------------------------------------------------");
			logger.info("=====================================================================");
		} catch (DocumentException e) {
			// 加载文件时发生异常
			// 写异常信息到日志表
			LogHandler.saveException(e);
		}
	}
}
