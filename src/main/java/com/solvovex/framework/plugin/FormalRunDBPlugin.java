/*
 * Reads the FORMAL_RUN_DB row from sep.syspara at startup and stores it in FormalRunDB. When
 * DatabaseConfig.DISABLE_DATABASE is set, production is taken as false and no query runs. Because
 * FramePlugIn sets that flag, this plugin must be listed after it.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseConfig;

import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title: 加载是否为生产库
 */
public class FormalRunDBPlugin extends AppPlugIn {

	private static Log log = LogFactory.getLog(FormalRunDBPlugin.class);
	
	@Override
	public void addContent(ServletContextEvent sce, String name) {
		
    	if(DatabaseConfig.DISABLE_DATABASE){
    		FormalRunDB.setFormalRunDB(false);
    		return;
    	}
		
		try {
			
			DataStore result = null;
			String formalRunDBStr = null;
			
			sql.setSql(" select csz from sep.syspara where csbh = 'FORMAL_RUN_DB' ");
			result = sql.executeQuery();
			// Exactly one row is required, so both zero rows and duplicate rows are rejected.
			if(result.rowCount() != 1){
				throw new AppException("数据库sep.syspara中不存在【csbh】为【FORMAL_RUN_DB】的数据，请检查！ ");
			}else{
				formalRunDBStr = result.getString(0, "csz");
				
				// The match ignores case, so "TRUE" gives true. A value with spaces, such as "
				// true", falls to the error.
				if(formalRunDBStr != null && "true".equalsIgnoreCase(formalRunDBStr)){
					FormalRunDB.setFormalRunDB(true);
				}else if(formalRunDBStr != null && "false".equalsIgnoreCase(formalRunDBStr)){
					FormalRunDB.setFormalRunDB(false);
				}else{
					throw new AppException("数据库sep.syspara中【csbh】为【FORMAL_RUN_DB】所对应的【csz】为【"+formalRunDBStr+"】，合法值为\"true\"或\"false！\"");
				}				
			}
	         
		}catch(Exception e){
			FormalRunDB.setErrMsg(e.getMessage());
			log.error("FormalRunDBPlugin加载失败!", e);
		}
	}

}
