/*
 * Selects the executions at task points of type '1' whose ei_addition row has receivetask_workflag
 * '2', limited to process instances started by the current application, and passes each execution
 * id to ReceiveTaskExecutor.executeReceivetask. Each execution runs on its own, so a failure is
 * logged, saved through saveException, and the loop moves on to the next row.
 */
package com.solvovex.apps.process.component.receivetask.pwo;

import com.solvovex.apps.process.component.receivetask.ReceiveTaskExecutor;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorReceivetaskPWO extends PWO
{
  @Override
  public PlanedWorkReport execute(String xml) throws Exception
  {
    // When isPWIEEXceed() returns false, no query is run and the report carries a count of zero.
    if(!isPWIEEXceed())
    {
      return setReport(0, false);
    }
    
    Sql sql = new Sql();
    StringBuffer sqlBF = new StringBuffer();
    
    sqlBF.setLength(0);
    sqlBF.append("select e.id_ eid ");
    sqlBF.append("FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution e,    ");
    sqlBF.append("     bpzone.task_point         t,    ");
    sqlBF.append("     bpzone.pi_addition        pi,    ");
    sqlBF.append("     bpzone.ei_addition        m    ");
    sqlBF.append("where e.act_id_ = t.task_def_key_    ");
    sqlBF.append(" and e.proc_inst_id_ = pi.piid    ");
    sqlBF.append(" and e.id_ = m.eid   ");
    // The one placeholder is filled with BusinessNames.APPID, so only instances whose pistartappid
    // matches this application are picked up.
    sqlBF.append(" and pi.pistartappid = ?   ");
    sqlBF.append(" and t.task_type='1' ");
    sqlBF.append(" and m.receivetask_workflag='2' ");
    
    sql.setSql(sqlBF.toString());
    sql.setString(1, BusinessNames.APPID);
    DataStore tmpds =sql.executeQuery();
    if(tmpds==null||tmpds.rowCount()==0)
    {
      return setReport(0, false);
    }
    
    // The try sits inside the loop so that one failing execution does not stop the rows after it.
    for(int i=0;i<tmpds.size();i++)
    {
      try
      {
        ReceiveTaskExecutor re = new ReceiveTaskExecutor();
        re.executeReceivetask(tmpds.getString(i, "eid"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
        String errText = "";
        StringWriter sw = new StringWriter();      
        PrintWriter pw = new PrintWriter(sw);       
        //优先记录异常原因的堆栈
        Throwable e1 = e.getCause();
        if(e1==null)
          e.printStackTrace(pw);
        else
          e1.printStackTrace(pw);
        errText = sw.toString();
        saveException(errText);
      }
    }
    
    // The count is the number of rows selected, not the number that succeeded. For example, 5 rows
    // with 2 failures still report 5.
    return setReport(tmpds.size(), false);
  }

}
