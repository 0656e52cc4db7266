/*
 * Runs a named business method by reflection within a database transaction and wraps it in
 * call-stack and thread tracing. doMethod first stores the user and institution on this object,
 * then resolves the possibly customized method name, opens both traces and begins the transaction,
 * then invokes a public method that takes one DataObject. Commit, rollback and trace closing
 * depend on how that call ends. saveBizLog reads the stored user, so it relies on doMethod having
 * set it first.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.threadTrace.ThreadTracer;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.util.session.SessionDataStoreSizeLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Abstract基类，带事务控制的业务对象基类<br>
 * 
 * doMethod按方法名反射调用业务方法；若事务由本次调用开启，则由本次调用提交，出错时回滚。
 * 
 */

public class AbstractTrancationObject extends AbstractBusinessSupport
{
  private CurrentUser _user = null;

  protected CurrentUser getUser()
  {
    return _user;
  }

  protected void setUser(CurrentUser user)
  {
    _user = user;
  }

  public void saveBizLog(DataObject para) throws Exception
  {
    para.put("jbr", getUser().getUserid());
    LogHandler.saveBizLog(para);
  }

  public final DataObject doMethod(String pBizInstitution, String pMethodName, DataObject para, CurrentUser user)
      throws Exception
  {
    setUser(user);
    setBizInstitution(pBizInstitution);

    String dbName = null;
    // The optional "dbName" key picks the data source; when the key is absent, null is passed to
    // TransactionManager.
    if (para.containsKey("dbName"))
    {
      dbName = para.getString("dbName");
    }

    Transaction tm = TransactionManager.getTransaction(dbName);
    // 1 表示事务由本次调用开启
    int tmFlag = 0;

    try
    {
      try
      {
        String pMethodFullName = this.getClass().getName() + "." + pMethodName;
        String customMethodName = getCustomMethod(pBizInstitution,
            pMethodFullName);

        CallStackTracer.startNode(this.getClass().getName(), customMethodName);
        ThreadTracer.startTraceObj(this.getClass().getName(), customMethodName);
        // Only a call whose begin returned 1 commits or rolls back, so a transaction opened by an
        // enclosing caller is left for that caller to finish.
        tmFlag = tm.begin();
        // getMethod finds only public methods, inherited ones included, whose single parameter
        // type is exactly DataObject.
        Method method = this.getClass().getMethod(customMethodName, DataObject.class);
        DataObject vdo = (DataObject) method.invoke(this, para);
        if (tmFlag == 1)
        {
          tm.commitWithoutStart();
        }
        ThreadTracer.endTraceObj();
        SessionDataStoreSizeLogger.log(this.getClass().getName(), customMethodName, vdo);
        return vdo;
      } catch (SecurityException e)
      {
        throw new AppException(e);
      } catch (NoSuchMethodException e)
      {
        throw new AppException(e);
      } catch (IllegalArgumentException e)
      {
        throw new AppException(e);
      } catch (IllegalAccessException e)
      {
        throw new AppException(e);
      } catch (InvocationTargetException e)
      {
        // Exceptions thrown inside the business method arrive wrapped; BusinessException and
        // AppException are rethrown unchanged so callers keep their codes and messages, and
        // anything else is wrapped in a new AppException.
        Throwable t = e.getCause();
        if (t instanceof BusinessException)
        {
          throw (BusinessException) t;
        } else if (t instanceof AppException)
        {
          throw (AppException) t;
        } else
        {
          throw new AppException(t);
        }
      }
    } catch (Exception e)
    {
      ThreadTracer.endTraceObj(e);
      if (tmFlag == 1)
      {
        try
        {
          tm.rollbackWithoutStart();
        } catch (AppException ae)
        {
          // If rollback itself fails, the new AppException carries the original failure as its
          // cause, so neither error is lost.
          throw new AppException("事务回滚出错！" + ae.getMessage(), e);
        }
      }

      throw e;
    } finally
    {
      // Runs after success and failure alike, so the call-stack node opened above is closed on
      // every path out of the method.
      CallStackTracer.endNode();
    }
  }

  /**
   * This throws an unchecked exception when instantiation fails.
   */
  protected  <T extends BPO> T newBPO(Class<T> clazz)
  {
     T clazzObj = null;
     try
	{
		clazzObj = clazz.newInstance();
	} catch (InstantiationException e)
	{
		throw new IllegalStateException(e);
	} catch (IllegalAccessException e)
	{
		throw new IllegalStateException(e);
	}
     return clazzObj;
  }
  
}
