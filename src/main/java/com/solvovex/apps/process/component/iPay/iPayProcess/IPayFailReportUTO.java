/*
 * Loads the order for para's piid and shapes it for the failure report: a two-decimal amount,
 * order id, description, deadline and bank icon path by yhid.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.apps.process.component.iPay.iBankIconMap;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

import java.text.DecimalFormat;

public class IPayFailReportUTO extends UTO {
	public DataObject getFailReport(DataObject para) throws Exception {
		StringBuffer sqlBF = new StringBuffer();

		sqlBF.setLength(0);
		sqlBF.append("select t.jfje,t.yhid,t.orderid, t.description,t.jfjzrq  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, para.getString("piid"));

		// No matching row raises AppException; if several rows match, row 0 is used.
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0)
			throw new AppException("打开网银时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");

		DataObject result = new DataObject();
		// jfje is read as an integer in hundredths and divided by 100. The pattern keeps a leading
		// zero and two decimals, so 12345 gives 123.45 and 5 gives 0.05.
		double ddje = Double.valueOf(tmpds.getInt(0, "jfje"));
		DecimalFormat df = new DecimalFormat("######0.00");
		String orderje = df.format(ddje / 100);

		result.put("orderid", tmpds.getString(0, "orderid"));
		result.put("jfje", orderje);
		result.put("description", tmpds.getString(0, "description"));
		result.put("jfjzrq", tmpds.getString(0, "jfjzrq") == null ? "" : tmpds.getString(0, "jfjzrq"));

		result.put("yhiconpath", iBankIconMap.iconPath.get(tmpds.getString(0, "yhid")));
		return result;
	}
}
