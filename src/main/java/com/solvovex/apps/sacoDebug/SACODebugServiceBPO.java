/*
 * Runs any class named in the request as a SACO, but only when the framework's debug mode is
 * switched on. The input parameters arrive as an XML string and are turned into a DataObject. The
 * current user is added under "_user", and the resulting object is passed to the SACO's doEntry,
 * whose output is returned unchanged.
 */
package com.solvovex.apps.sacoDebug;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.SACO;

public class SACODebugServiceBPO extends BPO {

	public DataObject dSACOMethod(DataObject para)throws Exception {
		
		//调试服务只在调试模式下可用
		if(!DebugModeConfig.getDebugMode()){
			throw new AppException("调用SACODebugService.dSACOMethod时出错：调试服务只在调试模式（framePlugin.xml中DEBUGMODE为true）下可用。");
		}
		// Missing keys default to empty strings. An empty class name then fails in Class.forName,
		// so the type check below is never reached.
		String asofullname = para.getString("asofullname","");
		String inparaDO = para.getString("inparado","");
		DataObject inpara = XMLUtil.xmlStringToDataObject(inparaDO);
		// The called SACO reads its user from "_user", so the user is injected here instead of
		// being sent in the XML.
		inpara.put("_user",getUser());
		
		// Loading with initialize set to false defers the class's static initializers, so a class
		// that is not a SACO is rejected before any of its code runs.
		Class cla = Class.forName(asofullname, false, SACODebugServiceBPO.class.getClassLoader());
		if(!SACO.class.isAssignableFrom(cla)){
			throw new AppException("调用SACODebugService.dSACOMethod时出错：类["+asofullname+"]不是SACO。");
		}
		SACO saco = newSACO(cla);
		
		return saco.doEntry(inpara);
	}

	
}
