package com.solvovex.apps.sacoDebug;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.SACO;

public class SACODebugServiceBPO extends BPO {

	public DataObject dSACOMethod(DataObject para)throws Exception {
		
		String asofullname = para.getString("asofullname","");
		String inparaDO = para.getString("inparado","");
		DataObject inpara = XMLUtil.xmlStringToDataObject(inparaDO);
		inpara.put("_user",getUser());
		
		Class cla = Class.forName(asofullname);
		SACO saco = newSACO(cla);
		
		return saco.doEntry(inpara);
	}

	
}
