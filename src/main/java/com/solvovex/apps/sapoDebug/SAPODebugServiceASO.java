/*
 * Loads the class named in the request, checks that it is a SAPO and runs its entry method with
 * parameters parsed from an XML string. It refuses to run unless the framework's debug mode is on.
 */
package com.solvovex.apps.sapoDebug;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.ASO;
import com.solvovex.framework.workFlow.SAPO;

public class SAPODebugServiceASO extends ASO {

	@Override
	public DataObject entry(DataObject para) throws Exception {
		//调试服务只在调试模式下可用
		if(!DebugModeConfig.getDebugMode()){
			throw new AppException("调用SAPODebugService.dSAPOMethod时出错：调试服务只在调试模式（framePlugin.xml中DEBUGMODE为true）下可用。");
		}
		// The class name is read from the "asofullname" key, the same key the SACO debug service
		// uses.
		String sapofullname = para.getString("asofullname","");
		String inparaDO = para.getString("inparado","");
		DataObject inpara = XMLUtil.xmlStringToDataObject(inparaDO);
		// A blank CurrentUser replaces any "_user" the caller supplied, so the SAPO runs with no
		// user details.
		inpara.put("_user",new CurrentUser());
		
		// With initialize set to false, no static code of a rejected class runs before the type
		// check.
		Class cla = Class.forName(sapofullname, false, SAPODebugServiceASO.class.getClassLoader());
		if(!SAPO.class.isAssignableFrom(cla)){
			throw new AppException("调用SAPODebugService.dSAPOMethod时出错：类["+sapofullname+"]不是SAPO。");
		}
		SAPO sapo = newSAPO(cla);
		
		// The SAPO's own output is not passed back; this method always returns null.
		sapo.entry(inpara);
		
		return null;
	}

}
