/*
 * Reads bank-display switches from the sep.syspara table into static fields of iBankNames, then
 * refills the shared iBankIconMap.iconPath map from a JSON file. addContent runs three queries in
 * turn through the inherited sql and result members, reusing one StringBuffer, and turns a missing
 * row or blank value into "0" or false. A query failure is logged and skips the remaining queries,
 * but loadIconPath still runs because it is called after the catch.
 */
package com.solvovex.framework.iBank;

import com.solvovex.apps.process.component.iPay.iBankIconMap;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.AppPlugIn;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * 银行显示需要的一些信息
 *
 */
public class IBankPlugin  extends AppPlugIn {
	private static final Logger logger = Logger.getLogger(IBankPlugin.class);
	public void addContent(ServletContextEvent sce,String CONTEXT_PATH) {
		try {
			StringBuffer sb=new StringBuffer();
			sb.setLength(0);
			sb.append(" select t.csz               ");
			sb.append("   from sep.syspara t       ");
			sb.append("  where t.csbh = 'SFXSQBYH' ");
			sql.setSql(sb.toString());
			result=sql.executeQuery();
			if(result.isEmpty()){
				iBankNames.SFXSQBYH="0";
			}else{
				String SFXSQBYH=result.getString(0,"csz");
				if(SFXSQBYH==null||"".equals(SFXSQBYH.trim())){
					iBankNames.SFXSQBYH="0";
				}else{
					iBankNames.SFXSQBYH=SFXSQBYH;
				}
			}
			
			// The key is the application id plus "_FLXSYH", bound as a parameter, while the first
			// query uses a fixed key shared by all applications.
			String csbh=BusinessNames.APPID+"_FLXSYH";
			sb.setLength(0);
			sb.append(" select t.csz          ");
			sb.append("   from sep.syspara t  ");
			sb.append("  where t.csbh = ?     ");
			sql.setSql(sb.toString());
			sql.setString(1, csbh);
			result=sql.executeQuery();
			if(result.isEmpty()){
				iBankNames.FLXSYH=false;
			}else{
				String csz=result.getString(0, "csz");
				if(csz==null||"".equals(csz.trim())){
					iBankNames.FLXSYH=false;
				}
				// Only the exact, untrimmed, case-sensitive string "true" gives true, so " true"
				// or "TRUE" gives false, and a null or blank value also ends up false here.
				iBankNames.FLXSYH="true".equals(csz);
			}
			
			csbh=BusinessNames.APPID+"_FKGLTS";
			sb.setLength(0);
			sb.append(" select t.csz          ");
			sb.append("   from sep.syspara t  ");
			sb.append("  where t.csbh = ?     ");
			sql.setSql(sb.toString());
			sql.setString(1, csbh);
			result=sql.executeQuery();
			if(result.isEmpty()){
				iBankNames.FKGLTS=false;
			}else{
				String csz=result.getString(0, "csz");
				if(csz==null||"".equals(csz.trim())){
					iBankNames.FKGLTS=false;
				}
				iBankNames.FKGLTS="true".equals(csz);
			}
		
		
		} catch (AppException e) {
			LogHandler.saveException("加载银行显示信息错误==="+e.getMessage());
			e.printStackTrace();
		}
		loadIconPath();
	}
	
	private void loadIconPath(){
		//加载图标路径
		try {
			String filePath = "dwconf"+GlobalNames.WEB_APP+"/ibankIconPath.json";
			File file = new File(filePath);
			logger.info("iconPathFile==="+file.getAbsolutePath());
			// Returning here leaves iconPath with whatever it already held.
			if (!file.exists() || !file.isFile()) {
				logger.info("iconPathFile not exists,use default");
				return ;
			}
			String fileContent = FileUtils.readFileToString(file);
			JSONObject iconPathJ = new JSONObject(fileContent);
			Iterator<?> keys = iconPathJ.keys();
			Map<String,String> iconPath = iBankIconMap.iconPath;
			// Clearing first drops banks absent from the file; an exception inside the loop leaves
			// the map partly filled.
			iconPath.clear();
			while (keys.hasNext()) {
				String yhid = (String) keys.next();
				String yhiconpath = iconPathJ.getString(yhid);
				iconPath.put(yhid, yhiconpath);
			}
		} catch (Exception e) {
			LogHandler.saveException("加载银行图标信息错误==="+e.getMessage());
			e.printStackTrace();
		}

	}
}
