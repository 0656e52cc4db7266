/*
 * Backs the bank-selection step of an iPay order, keyed by the piid of its row in
 * bpzone.ws_ipay_order. fwSelectBankUTC loads the order and turns its amount from hundredths into
 * yuan. It also returns the banks the order may use, with their icon paths. saveSelectedYh writes
 * the chosen bank only while none is stored, and checkYhidExists reports whether one is. All three
 * methods share the inherited sql statement, setting its text, binding parameters and executing in
 * that order, so calls on one instance must not interleave.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.apps.process.component.iPay.iBankIconMap;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.iBank.iBankNames;
import com.solvovex.framework.iBank.iBankUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

import java.text.DecimalFormat;
import java.util.HashMap;

public class IPaySelectBankUTO extends UTO {

    /**
     * 根据piid取出相应工单中的orderid、jym等信息，以及该订单可选的银行列表。
     * 如果工单不存在，或orderid、jym为空，则抛出异常
     */
    public DataObject fwSelectBankUTC(DataObject para) throws Exception {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.orderid, t.jym, t.jfje,t.description,t.jfjzrq from bpzone.ws_ipay_order t where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));

        DataStore tmpds = sql.executeQuery();
        // A null store and an empty one both mean there is no order for this piid; only row 0 is
        // read afterwards.
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new AppException("打开【选择银行】页面时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
        }

        String orderid = tmpds.getString(0, "orderid");
        if (orderid == null || "".equals(orderid)) {
            throw new AppException("打开【选择银行】页面时出错：piid为[" + para.getString("piid") + "]的工单中orderid为空。");
        }
        String jym = tmpds.getString(0, "jym");
        if (jym == null || "".equals(jym)) {
            throw new AppException("打开【选择银行】页面时出错：piid为[" + para.getString("piid") + "]的工单中jym为空。");
        }
        // A missing due date becomes an empty string so the result never holds null for it, while
        // description is passed on exactly as read.
        String jfjzrq = tmpds.getString(0, "jfjzrq");
        if (jfjzrq == null) {
            jfjzrq = "";
        }
        String description = tmpds.getString(0, "description");

        double ddje = tmpds.getDouble(0, "jfje");
        String yhid;
        HashMap<String, String> imgMap = new HashMap<>();
        // The optional banks depend on the order id and jym, which is why both were checked for
        // emptiness above; each bank's yhid is mapped to its icon path.
        DataStore yhidvds = iBankUtil.getOrderOptionalBanks(orderid, jym);
        for (int i = 0; i < yhidvds.rowCount(); i++) {
            yhid = yhidvds.getString(i, "yhid");
            imgMap.put(yhid, iBankIconMap.iconPath.get(yhid));
        }

        DecimalFormat df = new DecimalFormat("######0.00");
        // jfje is stored in hundredths of a yuan: 12345 divides to 123.45 and formats as "123.45",
        // and 5 gives "0.05", since the pattern keeps at least one integer digit and exactly two
        // decimals.
        String orderje = df.format(ddje / 100);

        if ("0".equals(iBankNames.SFXSQBYH)) {                       //SFXSQBYH为0时，移除jsbz为0的银行
            for (int i = 0; i < yhidvds.rowCount(); i++) {
                DataObject rowi = yhidvds.getRow(i);
                // A row without jsbz defaults to "1" and is kept.
                String jsbzi = rowi.getString("jsbz", "1");
                if ("0".equals(jsbzi)) {
                    yhidvds.remove(i);
                    // Stepping i back rechecks the index the next row shifted into; without it, of
                    // two adjacent rows with jsbz "0" the second would survive.
                    i--;
                }
            }
        }

        DataObject result = new DataObject();
        result.put("jfje", orderje);               //返回给前台的金额，是以元为单位的
        result.put("orderid", orderid);
        result.put("jfjzrq", jfjzrq);
        result.put("description",description);
        result.put("yhidvds", yhidvds);
        result.put("yhidmap", imgMap);
        return result;
    }

    /**
     * 保存选择的银行到ipay表中对应的工单下
     * 涉及工单表：iPay缴费信息表
     */
    public DataObject saveSelectedYh(DataObject para) throws Exception {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // Both branches set yhid, paystate '1' and netbank_opened '0' only while no bank is
        // stored, but the coalesce guard also treats an empty string as unset, whereas the other
        // branch matches only null.
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
            // PostgreSQL takes no table alias on the columns it sets.
            sqlBF.append("update bpzone.ws_ipay_order t ");
            sqlBF.append("   set yhid=?, paystate = '1', netbank_opened = '0'  ");
            sqlBF.append(" where t.piid=? ");
            sqlBF.append("   and coalesce(t.yhid, '') = '' ");
        } else {
        sqlBF.append("update bpzone.ws_ipay_order t ");
        sqlBF.append("   set t.yhid=?, t.paystate = '1', t.netbank_opened = '0'  ");
        sqlBF.append(" where t.piid=? ");
        //yhid字段不为空，则不更新
        sqlBF.append("   and t.yhid is null ");
        }

        sql.setSql(sqlBF.toString());
        // Parameter 1 is the chosen yhid and 2 the piid, matching the placeholder order of both
        // statements; the update count is not checked, so an order that already has a bank is left
        // unchanged without an error.
        sql.setString(1, para.getString("yhid"));
        sql.setString(2, para.getString("piid"));
        sql.executeUpdate();

        return null;
    }

    /**
     * 判断工单中的yhid是否存在
     */
    public DataObject checkYhidExists(DataObject para) throws Exception {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.yhid  ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new AppException("打开【选择银行】页面时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
        }
        String yhid = tmpds.getString(0, "yhid");
        DataObject result = new DataObject();
        // Null and empty string both count as no bank, like the PostgreSQL guard in
        // saveSelectedYh.
        if (yhid == null || "".equals(yhid)) {
            result.put("yhidExists", false);
        } else {
            result.put("yhidExists", true);
        }
        return result;
    }
}
