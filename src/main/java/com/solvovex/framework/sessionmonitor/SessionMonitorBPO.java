/*
 * Business object for session summary data; getSessionSummaryInfo returns null for any input, so
 * callers receive no data from it.
 */
package com.solvovex.framework.sessionmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

public class SessionMonitorBPO extends BPO {
    /**
     * 获取所有session的摘要信息
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject getSessionSummaryInfo(DataObject para)
            throws AppException {
        return null;

    }

}
