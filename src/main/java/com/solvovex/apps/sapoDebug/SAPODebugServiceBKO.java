/*
 * Adapts the SAPO debug call to the BKO contract. It runs SAPODebugServiceASO and packs the
 * serialized output into a PRBean that is marked as fully done.
 */
package com.solvovex.apps.sapoDebug;

import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.ASO;
import com.solvovex.framework.workFlow.BKO;

public class SAPODebugServiceBKO extends BKO {

	public PRBean dSAPOMethod(DataObject para) throws Exception {
		// The parameters passed on to the ASO carry a blank user under "_user".
		para.put("_user",new CurrentUser());
		ASO aso = newASO(SAPODebugServiceASO.class);
		DataObject outpara = aso.doEntry(para);
		PRBean bean = new PRBean();
		bean.setWorkFlag(PRBean.ALLDONE);
		// The ASO output is serialized to XML, and that text becomes the report text the BPO
		// reads.
		bean.setReportText(XMLUtil.DataObjectToXmlString(outpara));
		return bean;
	}

}
