/*
 * Runs the SAPO debug BKO and turns its PRBean report text into the "exceptioninfo"/"outparado"
 * result the service returns.
 */
package com.solvovex.apps.sapoDebug;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.BPO;

public class SAPODebugServiceBPO extends BPO {

	public DataObject dSAPOMethod(DataObject para)throws Exception {

		PRBean bean;
		
		BKO mbko = newBKO(SAPODebugServiceBKO.class);
		bean = mbko.doMethod("dSAPOMethod", para);
		
		DataObject result = new DataObject();
		// An empty "exceptioninfo" signals success; failures surface as exceptions that the
		// calling service converts.
		result.put("exceptioninfo", "");
		result.put("outparado", bean.getReportText());
		return result;
	}

}
