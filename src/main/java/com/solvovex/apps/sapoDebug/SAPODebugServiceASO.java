package com.solvovex.apps.sapoDebug;

import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.ASO;
import com.solvovex.framework.workFlow.SAPO;

public class SAPODebugServiceASO extends ASO {

	@Override
	public DataObject entry(DataObject para) throws Exception {
		String sapofullname = para.getString("asofullname","");
		String inparaDO = para.getString("inparado","");
		DataObject inpara = XMLUtil.xmlStringToDataObject(inparaDO);
		inpara.put("_user",new CurrentUser());
		
		Class cla = Class.forName(sapofullname);
		SAPO sapo = newSAPO(cla);
		
		sapo.entry(inpara);
		
		return null;
	}

}
