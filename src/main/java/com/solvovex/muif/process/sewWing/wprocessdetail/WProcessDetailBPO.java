/*
 * Looks up the mwsdataurl of the process definition behind one process instance. It joins the
 * instance view to process_define on pdid, binds piid as the only parameter and returns the value
 * under "mwsdataurl". A missing or empty piid raises AppException before any query runs.
 */
package com.solvovex.muif.process.sewWing.wprocessdetail;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

public class WProcessDetailBPO extends BPO {

    public DataObject getMWsDataUrl(DataObject para) throws AppException {
        String piid = para.getString("piid");
        if (piid != null && (!piid.equals(""))) {
            StringBuffer sqlBF = new StringBuffer();
            sqlBF.setLength(0);
            sqlBF.append("select b.mwsdataurl ");
            sqlBF.append("  from bpzone.pi_hi_view_with_define_info a, bpzone.process_define b ");
            sqlBF.append(" where a.pdid = b.pdid ");
            sqlBF.append("   and a.piid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            DataStore vds = sql.executeQuery();
            // Only row 0 is read, so if the join yields several rows, all but the first are
            // ignored.
            String mwsdataurl = vds.getString(0, "mwsdataurl");
            DataObject vdo = new DataObject();
            vdo.put("mwsdataurl", mwsdataurl);
            return vdo;
        } else {
            throw new AppException("传入的piid为空");
        }
    }
}
