/*
 * Ends process instances that nobody has acted on. It selects the distinct instances whose
 * definition for this application has unoperated auto-end enabled and whose addition row still has
 * operatedflag '0'. Each instance created more than two workdays ago is then aborted with a fixed
 * reason text.
 */
package com.solvovex.apps.process.component.unoperatedAutoEnd;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.WorkdayUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;

import java.util.Date;

/**
 * 功能说明：超期未操作的流程实例自动结束
 */
public class UnoperatedAutoEndPWO extends PWO {

    @Override
    public PlanedWorkReport execute(String xml) throws Exception
    {
        StringBuffer sqlBuilder = new StringBuffer();
        Sql sql = new Sql();
        sqlBuilder.setLength(0);
        sqlBuilder.append("select distinct b.piid,b.createtime  ");
        sqlBuilder.append("  from bpzone.process_define_in_activiti a, bpzone.pi_addition b ");
        sqlBuilder.append(" where a.pdaid = b.pdaid  ");
        sqlBuilder.append("   and a.support_unoperatedautoend = '1' ");
        sqlBuilder.append("   and b.operatedflag = '0'  ");
        sqlBuilder.append("   and a.wso_appid = ? ");
        sql.setSql(sqlBuilder.toString());
        sql.setString(1, BusinessNames.APPID);


        DataStore piDataStore = sql.executeQuery();
        if (piDataStore != null && piDataStore.rowCount() > 0)
        {
            int i = 0;
            String piid = "";
            Date createtime = null;
            for (i = 0; i < piDataStore.rowCount(); i++)
            {
                piid = piDataStore.getString(i, "piid");
                createtime = piDataStore.getDate(i, "createtime");
                // The current date is passed first and the creation time second, so the value
                // grows with age. A value of exactly 2 is not enough; only values strictly above 2
                // trigger the abort.
                if (WorkdayUtil.workdayBetween(DateUtil.getCurrentDate(), createtime) > 2f)
                {
                    WorkflowAPI.getDefaultWorkflowAPI().abortPI(piid, "未填写信息超期自动结束");
                }
            }
            // After the loop, i equals rowCount, so the report counts every candidate examined,
            // including those left running.
            return setReport(i, false);
        }
        // A null result or an empty result reports zero.
        return setReport(0, false);

    }

}
