/*
 * Loads the PNE properties file at startup into the static fields of PneConfig and logs the
 * resulting values. It looks on the classpath when CONFIGINWAR is "true", and otherwise under
 * dwconf plus WEB_APP. A missing file only produces a warning and leaves PNE_DEBUG null, so later
 * PneEngine calls throw AppException.
 */
package com.solvovex.framework.pne;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.AppPlugIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// PNE 外网通道配置
public class PnePlugIn extends AppPlugIn {
	private static Log logger = LogFactory.getLog(PnePlugIn.class);

	@Override
	public void addContent(ServletContextEvent sce, String name) {
		try {
			InputStream in = null;
			if ("true".equals(GlobalNames.CONFIGINWAR)) {
				in = PnePlugIn.class.getResourceAsStream("/pneConfig.properties");
				if (in == null) {
					logger.warn("==== 《公网加密协议PNP》 所需配置文件（/pneConfig.properties）不存在");
					return;
				}
			} else {
				File file = new File("dwconf" + GlobalNames.WEB_APP + "/pneConfig.properties");
				if (!file.exists()) {
					String path = "dwconf" + GlobalNames.WEB_APP + "/pneConfig.properties";
					logger.warn("===================================================");
					logger.warn("==== 《公网加密协议PNP》 所需配置文件（" + path + "）不存在");
					logger.warn("==== 若系统没有使用 《公网加密协议PNP》，请忽略此条信息 ========");
					logger.warn("===================================================");
					return;
				}
				in = new FileInputStream(file);
			}
			Properties prop = new Properties();
			try {
				prop.load(in);
			} finally {
				// Closing in finally releases the stream even when load fails; the IOException
				// still reaches the outer catch.
				in.close();
			}

			// Only the exact value "true" enables debug mode. "TRUE", a missing key or any other
			// value gives false and leaves the four debug fields unchanged.
			if ("true".equals(prop.getProperty("PNE_DEBUG"))) {
				PneConfig.PNE_DEBUG = true;
				// Missing debug keys become empty strings rather than null. PneEngine treats both
				// the same way and rejects them with BusinessException.
				PneConfig.PNE_DEBUG_CAMP_SITE_ID = (prop.getProperty("PNE_DEBUG_CAMP_SITE_ID")==null?"":prop.getProperty("PNE_DEBUG_CAMP_SITE_ID"));
				PneConfig.PNE_DEBUG_CAMP_APPURL = (prop.getProperty("PNE_DEBUG_CAMP_APPURL")==null?"":prop.getProperty("PNE_DEBUG_CAMP_APPURL"));
				PneConfig.PNE_DEBUG_STATION_SITE_ID = (prop.getProperty("PNE_DEBUG_STATION_SITE_ID")==null?"":prop.getProperty("PNE_DEBUG_STATION_SITE_ID"));
				PneConfig.PNE_DEBUG_STATION_APPURL = (prop.getProperty("PNE_DEBUG_STATION_APPURL")==null?"":prop.getProperty("PNE_DEBUG_STATION_APPURL"));
			} else {
				PneConfig.PNE_DEBUG = false;
			}
			logger.info("====================================================================");
			logger.info("========= 《公网加密协议PNP》配置加载完成，加载的配置信息如下：   ================");
			logger.info("--------------------------------------------------------------------");
			logger.info("== PNE_DEBUG                 : "+PneConfig.PNE_DEBUG);
			logger.info("== PNE_DEBUG_CAMP_SITE_ID    : "+PneConfig.PNE_DEBUG_CAMP_SITE_ID);
			logger.info("== PNE_DEBUG_CAMP_APPURL     : "+PneConfig.PNE_DEBUG_CAMP_APPURL);
			logger.info("== PNE_DEBUG_STATION_SITE_ID : "+PneConfig.PNE_DEBUG_STATION_SITE_ID);
			logger.info("== PNE_DEBUG_STATION_APPURL  : "+PneConfig.PNE_DEBUG_STATION_APPURL);
			logger.info("--------------------------------------------------------------------");
			logger.info("=====================================================================");
		} catch (IOException e) {
			LogHandler.saveException(e);
		}
	}
}
