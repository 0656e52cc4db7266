/*
 * Chooses the workflow path for a process instance from the state of its trading service. The
 * watchdog first resolves a tsid from the dwlesb.tapregister row for the piid, falling back to the
 * Activiti runtime variable _process_tsid. It then reads that service's tsflag and maps it to a
 * pathkey in the result: "next", "abort" or an empty string. A missing tsid, a missing service or
 * an unknown flag raises AppException. The two inherited web-service hooks return null.
 */
package com.solvovex.apps.process.component.tap;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.WSO;

/**
 * 交易组件
 */
public class TAPWSO extends WSO {

    @Override
    public DataObject getWSData(DataObject para) throws Exception {
        // No web-service data is built for this component, so callers always get null.
        return null;
    }

    @Override
    public DataObject getProcessVarFromWS(DataObject para) throws Exception {
        // No process variables are derived from a web service here; the result is always null.
        return null;
    }

    /**
     * TIO执行看门狗
     *
     * @param para piid
     * @return pathkey
     * @throws Exception 找不到tsid或找不到对应的交易服务信息
     */
    public DataObject TIOExecutionWatchdog(DataObject para) throws Exception {
        String piid = para.getString("piid");


        StringBuffer sb = new StringBuffer();
        // One buffer and the inherited sql object are reused for every query below, so each query
        // clears the buffer and calls setSql before binding its parameters.
        sb.setLength(0);
        sb.append(" select t.tsid from dwlesb.tapregister t where t.tappiid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, piid);
        DataStore vdstmp = sql.executeQuery();
        String tsid = "";

        // A registered piid takes precedence; only the first row's tsid is used.
        if (vdstmp != null && vdstmp.rowCount() > 0) {
            tsid = vdstmp.getString(0, "tsid");
        } else {
            sb.setLength(0);
            sb.append("select t.text_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable t   ");
            sb.append("where t.proc_inst_id_=?  ");
            sb.append("      and t.name_='_process_tsid' ");
            sql.setSql(sb.toString());
            sql.setString(1, piid);
            DataStore tmpds = sql.executeQuery();

            if (tmpds == null || tmpds.rowCount() == 0) {
                throw new AppException("TAP执行watchdog时出错：piid为[" + piid + "]的流程未找到流程变量tsid。");
            }

            // The variable's text_ column holds the tsid when the process has no register row.
            tsid = tmpds.getString(0, "text_");
        }

        DataObject result = new DataObject();
        String pathkey = "";

        // Either source can yield null or an empty value, which is rejected here.
        if (tsid == null || "".equals(tsid)) {
            throw new AppException("TAP执行watchdog时出错：piid为[" + piid + "]的流程未找到tsid。");
        }

        sb.setLength(0);
        sb.append(" select t.tsflag  ");
        sb.append(" from dwlesb.tradingcredential t ");
        sb.append(" where t.tsid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, tsid);
        DataStore vdsTS = sql.executeQuery();

        if (vdsTS == null || vdsTS.rowCount() == 0) {
            throw new AppException("TAP执行watchdog时出错：piid为[" + piid + "]的流程对应的交易服务[" + tsid + "]不存在。");
        }

        String tsflag = vdsTS.getString(0, "tsflag");

        // Flag 1 repeats the register lookup: a row for the piid gives "next" and none gives
        // "abort". For example, a tsid found only through the process variable normally leads to
        // "abort".
        if ("1".equals(tsflag)) {
            sb.setLength(0);
            sb.append(" select t.tsid from dwlesb.tapregister t where t.tappiid=? ");
            sql.setSql(sb.toString());
            sql.setString(1, piid);
            vdstmp = sql.executeQuery();

            if (vdstmp != null && vdstmp.rowCount() > 0) {
                pathkey = "next";
            } else {
                pathkey = "abort";
            }

            result.put("pathkey", pathkey);
            return result;
        } else if ("2".equals(tsflag)) {
            pathkey = "abort";
            result.put("pathkey", pathkey);
            return result;
        } else if ("3".equals(tsflag)) {
            // Flag 3 returns an empty pathkey rather than a named path.
            pathkey = "";
            result.put("pathkey", pathkey);
            return result;
        } else {
            // Any other value, including a null tsflag, is an error.
            throw new AppException(
                    "TAP执行watchdog时出错：tsid为[" + tsid + "]的交易服务tsflag不合法，当前tsflag为[" + tsflag + "]。");
        }

    }


}
