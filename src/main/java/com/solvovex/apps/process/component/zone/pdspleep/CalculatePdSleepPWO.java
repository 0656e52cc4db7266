/*
 * Runs CalculatePdSleepBPO.calculatePdSleep through doMethod under a fixed anonymous CurrentUser
 * with empty parameters, then reports how many process definitions that call moved from status '1'
 * to '2'.
 */
package com.solvovex.apps.process.component.zone.pdspleep;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;

public class CalculatePdSleepPWO extends PWO {

    @Override
    public PlanedWorkReport execute(String xml) throws Exception {

        CalculatePdSleepBPO ibpo = new CalculatePdSleepBPO();
        CurrentUser cuser = new CurrentUser();
        cuser.setUserid("Anonymous");
        cuser.setUsername("定时任务_计算流程休眠");

        // The method is chosen by its name string, so renaming calculatePdSleep breaks this call.
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "calculatePdSleep", new DataObject(), cuser);
        int pdSettedNum = result.getInt("pdSettedNum");
        return setReport(pdSettedNum, false);
    }

}
