/*
 * Base class for transactional workflow service objects invoked by method name. Each doSTMMethod
 * overload traces the call, stores the current user and obtains a Transaction. It then begins the
 * transaction, invokes the named method reflectively and commits; on any exception it rolls back
 * and rethrows. Commit and rollback happen only when begin returned 1. Subclasses supply getWSData
 * and getProcessVarFromWS and may override canNewProcess and getPolabel, and setReport builds the
 * PRBean reports the first overload returns.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.threadTrace.ThreadTracer;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class WSO extends AbstractTrancationObject {

    abstract public DataObject getWSData(DataObject para)throws Exception;
    abstract public DataObject getProcessVarFromWS(DataObject para)throws Exception;

    /**
     * Runs the named method, which must be declared on the runtime class with one DataObject
     * parameter and return a PRBean. The transaction is chosen by the optional dbName key of para.
     */
    public PRBean doSTMMethod(String pMethodName,DataObject para,CurrentUser user)throws Exception
    {
        ThreadTracer.startTraceObj(getClass().getName(), pMethodName);
        CallStackTracer.startNode(getClass().getName(), pMethodName);
        // The user is set before the reflective call, so it is in place for the invoked method.
        setUser(user);
        String dbName=null;
        // When para has no dbName key, null is passed to TransactionManager.getTransaction.
        if(para.containsKey("dbName"))
            dbName=para.getString("dbName");
        Transaction tm = TransactionManager.getTransaction(dbName);
        int tmFlag = 0;
        try{
            try{
                // The value begin returns governs the end of the transaction here. If it returns
                // 1, this call commits on success and rolls back on failure; for any other value,
                // such as 0, it does neither.
                tmFlag = tm.begin();
                Method method = getClass().getDeclaredMethod(pMethodName, DataObject.class);
                PRBean prbean = (PRBean) method.invoke(this, para);

                if (tmFlag == 1)
                    tm.commitWithoutStart();

                // The trace ends only after the commit. A commit failure skips this line and
                // reaches the outer handler, which ends the trace with that exception and attempts
                // a rollback.
                ThreadTracer.endTraceObj();
                return prbean;
            } catch (SecurityException e) {
                throw new AppException(e);
            } catch (NoSuchMethodException e) {
                throw new AppException(e);
            } catch (IllegalArgumentException e) {
                throw new AppException(e);
            } catch (IllegalAccessException e) {
                throw new AppException(e);
            } catch (InvocationTargetException e) {
                // The target's own exception is unwrapped, keeping BusinessException and
                // AppException types, and other causes are wrapped in AppException. All of them
                // then pass through the rollback handler below.
                Throwable t = e.getCause();

                if (t instanceof BusinessException) {
                    throw (BusinessException) t;
                } else if (t instanceof AppException) {
                    throw (AppException) t;
                } else {
                    throw new AppException(t);
                }
            }
        }catch (Exception e) {
            ThreadTracer.endTraceObj(e);
            if (tmFlag == 1)
            {
                try {
                    tm.rollbackWithoutStart();
                } catch (AppException ae) {
                    e.addSuppressed(new AppException("事务回滚出错！" + ae.getMessage()));
                }
            }
            // Rethrows the original exception after rollback; a rollback error is attached as suppressed.
            throw e;
        } finally {
            CallStackTracer.endNode();
        }    
    }
    /**
     * Variant that invokes a declared method with three String parameters, passing tid, eid and
     * piid in that order, and expects a DataObject back. It always calls getTransaction with null
     * and opens only a call-stack node, with no thread trace.
     */
    public DataObject doSTMMethod(String pMethodName,String tid,String eid,String piid,CurrentUser user)throws Exception
    {
        CallStackTracer.startNode(getClass().getName(), pMethodName);
        setUser(user);
        String dbName=null;
        Transaction tm = TransactionManager.getTransaction(dbName);
        int tmFlag = 0;
        try{
            try{
                tmFlag = tm.begin();
                Method method = getClass().getDeclaredMethod(pMethodName, String.class,String.class,String.class);
                DataObject dataobj = (DataObject) method.invoke(this, tid,eid,piid);

                if (tmFlag == 1)
                    tm.commitWithoutStart();

                return dataobj;
            } catch (SecurityException e) {
                throw new AppException(e);
            } catch (NoSuchMethodException e) {
                throw new AppException(e);
            } catch (IllegalArgumentException e) {
                throw new AppException(e);
            } catch (IllegalAccessException e) {
                throw new AppException(e);
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();

                if (t instanceof BusinessException) {
                    throw (BusinessException) t;
                } else if (t instanceof AppException) {
                    throw (AppException) t;
                } else {
                    throw new AppException(t);
                }
            }
        }catch (Exception e) {
            // Same rollback rule as the first overload, without ending a thread trace since none
            // was started here.
            if (tmFlag == 1)
            {
                try {
                    tm.rollbackWithoutStart();
                } catch (AppException ae) {
                    e.addSuppressed(new AppException("事务回滚出错！" + ae.getMessage()));
                }
            }
            throw e;
        } finally {
            CallStackTracer.endNode();
        }    
    }
    /**
     * Reflective creation through the no-argument constructor; prints the stack trace and returns
     * null on failure.
     */
    protected <T extends ACO> T newACO(Class<T> clazz){
    	T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}//end try catch
		return clazzObj;
    }//end newACO method
    
    /**
     * Same as newACO, for SACO types.
     */
    protected <T extends SACO> T newSACO(Class<T> clazz){
    	T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}//end try catch
		return clazzObj;
    }//end newSACO method

    /**
     * 生成报告对象，workFlag只能为0或1。
     */
    public PRBean setReport(String workFlag, String reportText) throws AppException {
        // equals is called on the constants, so a null workFlag fails both checks and raises
        // AppException.
        if (!PRBean.NOTHINGDONE.equals(workFlag) && !PRBean.ALLDONE.equals(workFlag))
            throw new AppException("PRBean对象的workFlag值只能为0或1。");

        PRBean prBean = new PRBean();
        prBean.setWorkFlag(workFlag);
        prBean.setReportText(reportText);

        return prBean;
    }

    /**
     * 是否允许新建流程，默认为false，子类可覆盖。
     * @param bljgid 办理机构
     * @param biz 流程业务标识
     * @param pdid 流程定义ID
     */
    public boolean canNewProcess(String bljgid,String biz,String pdid)
    {
        return false;
    }

    /**
     * 获取自定义的polabel。默认空字符串，子类可覆盖此方法。
     */
    public String getPolabel(String piid)
    {
        return "";
    }
    
    /**
     * Always throws; lets subclass code abort with a business message.
     */
    public void bizException(String msg) throws BusinessException {
        throw new BusinessException(msg);
    }

    /**
     * Variant that passes a state flag into the BusinessException.
     */
    public void bizException(int stateFlag, String msg) throws BusinessException {
        throw new BusinessException(stateFlag, msg);
    }
}
