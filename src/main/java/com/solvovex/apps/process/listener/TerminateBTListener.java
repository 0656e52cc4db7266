/*
 * Marks the btlist row named by the process variable _process_btid as terminated when the
 * execution event fires, inside one framework transaction. An AppException from the update is
 * written to the listener exception log, and the finally block commits in every case. Other
 * exceptions are only printed, never rethrown.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

public class TerminateBTListener implements ExecutionListener
{
    private static final long serialVersionUID = 1L;

    public void notify(DelegateExecution execution)
    {
        Transaction tm;
        try
        {
            tm = TransactionManager.getTransaction();
            int tmflag = tm.begin();
            try
            {
                terminateBTListener(execution);
            }
            catch(AppException e)
            {
                e.printStackTrace();
                //记录应用监听器异常
                ListenerExceptionLog lel = new ListenerExceptionLog();
                lel.recordEiListenerExceptionLog(execution.getId(),
                        execution.getProcessInstanceId(), "TerminateBTListener",
                        e);
            }
            finally
            {
                if(tmflag == 1)
                {
                    tm.commitWithoutStart();
                }
                else
                {
                    tm.commit();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void terminateBTListener(DelegateExecution execution)
            throws AppException
    {
        // The variable must hold an Integer. If it is missing, unboxing throws
        // NullPointerException, which skips the exception log but still passes the commit in
        // finally and is printed by the outer catch.
        int _process_btid = (Integer) execution.getVariable("_process_btid");

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();

        sb.append(" update bpzone.btlist  ");
        sb.append(" set isterminate=? ");
        sb.append(" where btid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, "1");
        sql.setInt(2, _process_btid);
        sql.executeUpdate();

    }

}
