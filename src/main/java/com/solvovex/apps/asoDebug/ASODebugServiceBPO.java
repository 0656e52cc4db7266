/*
 * Bridges the service to ASODebugServiceBKO: it calls the BKO's dASOMethod by name and copies the
 * PRBean report text, the output XML, into outparado with an empty exceptioninfo.
 */
package com.solvovex.apps.asoDebug;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.BPO;

public class ASODebugServiceBPO extends BPO
{
    public ASODebugServiceBPO()
    {
    }

    public DataObject dASOMethod(DataObject para) throws Exception
    {
        BKO mbko = this.newBKO(ASODebugServiceBKO.class);
        PRBean bean = mbko.doMethod("dASOMethod", para);
        DataObject result = new DataObject();
        result.put("exceptioninfo", "");
        result.put("outparado", bean.getReportText());
        return result;
    }

}
