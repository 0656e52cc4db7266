/*
 * Builds the success report for a paid iPay order: it reads the order by piid, formats the stored
 * amount as yuan with two decimals, and looks up the chosen bank's icon path.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.apps.process.component.iPay.iBankIconMap;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

import java.text.DecimalFormat;

/*
获取缴费成功的后台信息
 */
public class IPaySucceedReportUTO extends UTO {
    public DataObject getSucceedReport(DataObject para) throws Exception {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.jfje , t.yhid,t.orderid, t.description  ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));

        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new AppException("打开网银时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
        }
        DataObject result = new DataObject();
        //获取交费的金额
        double ddje = Double.valueOf(tmpds.getInt(0, "jfje"));
        DecimalFormat df = new DecimalFormat("######0.00");
        String orderje = df.format(ddje / 100);

        result.put("orderid", tmpds.getString(0, "orderid"));
        result.put("jfje", orderje);
        result.put("description", tmpds.getString(0,"description")); //备注
        // The icon is looked up by the yhid stored on the order, not by a value from para.
        result.put("yhiconpath", iBankIconMap.iconPath.get(tmpds.getString(0, "yhid")));
        return result;
    }
}
