/*
 * Provides the base for page-level controllers whose flow methods each take and return a
 * DataObject. doEntry and doMethod run these methods by reflection. The method actually invoked is
 * whatever name getCustomMethod gives for the business institution and the full method name. Each
 * call is wrapped in call-stack and thread tracing, and the result size is logged. newACO and
 * newSACO create helper controllers through their no-argument constructors.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.threadTrace.ThreadTracer;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.session.SessionDataStoreSizeLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SACO类表示是一个呈现结构的控制器类，它的方法是一个流程，是与html对应的，一个SACO类有一个到多个与业务相关的ACO类的方法组合。
 */
public abstract class  SACO  extends AbstractBusinessSupport
{

    /**
     * 构造方法
     */
    public SACO(){

    }


    /**
     * 方法入口
     * @param para DataObject
     * @return DataObject
     * @throws Exception
     */
    public abstract DataObject entry(DataObject para) throws Exception;

    /**
     * If instantiation fails, the stack trace is printed and null is returned, so callers receive
     * null rather than an exception.
     */
    protected <T extends ACO> T newACO(Class<T> clazz)
    {
        T clazzObj = null;
        try
        {
            clazzObj = clazz.newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return clazzObj;
    }

    protected <T extends SACO> T newSACO(Class<T> clazz) { 
        T clazzObj = null; 
        try 
        { 
             clazzObj = clazz.newInstance(); 
        } 
        catch (InstantiationException e)
        { 
            e.printStackTrace(); 
        } 
        catch (IllegalAccessException e) 
        { 
            e.printStackTrace(); 
        } return clazzObj; }


    /**
     * Routing entry through doMethod applies init, the institution-specific method mapping,
     * tracing and exception unwrapping to the entry call.
     */
    public final DataObject doEntry(DataObject para) throws Exception
    {
        return doMethod("entry", para);
    }

    /**
     * 执行流程方法，不允许子类覆盖
     *
     * @param pMethodName String
     * @param para DataObject
     * @return DataObject
     * @throws BusinessException
     * @throws AppException
     */
    protected final DataObject doMethod(String pMethodName, DataObject para)
            throws BusinessException, AppException
    {
        DataObject ret;
         // The init hook runs before every dispatch, not only once per instance.
         this.init();


        //作为个性化配置的key
        String pMethodFullName=this.getClass().getName() + "." + pMethodName;


        String vMethodName = "";
        try
        {

            vMethodName=this.getCustomMethod(this.getBizInstitution(),pMethodFullName);
            CallStackTracer.startNode(this.getClass().getName(), vMethodName);
            ThreadTracer.startTraceObj(this.getClass().getName(), vMethodName);

            // getDeclaredMethod only finds a method declared directly on the runtime class that
            // takes exactly one DataObject; inherited methods are not found and raise
            // NoSuchMethodException.
            Method method = this.getClass().getDeclaredMethod(vMethodName, new Class[]
            { DataObject.class });

            ret = (DataObject) method.invoke(this, new Object[]
            { para });
            // On success the thread trace is ended here, each catch ends it with the exception,
            // and the finally block closes the call-stack node on every path.
            ThreadTracer.endTraceObj();
            SessionDataStoreSizeLogger.log(this.getClass().getName(), vMethodName, ret);
            return ret;

        }
        catch (SecurityException e)
        {
            ThreadTracer.endTraceObj(e);
            throw new AppException(e);
        }
        catch (NoSuchMethodException e)
        {
            ThreadTracer.endTraceObj(e);
            throw new AppException(e);

        }
        catch (IllegalArgumentException e)
        {
            ThreadTracer.endTraceObj(e);
            throw new AppException(e);
        }
        catch (IllegalAccessException e)
        {
            ThreadTracer.endTraceObj(e);
            throw new AppException(e);
        }
        catch(AppException e){
            ThreadTracer.endTraceObj(e);
            throw new AppException(e);
        }
        catch (InvocationTargetException e)
        {
            ThreadTracer.endTraceObj(e);
            // Exceptions thrown inside the invoked method arrive wrapped by reflection. Their
            // cause is unwrapped so that BusinessException and AppException reach the caller
            // unchanged, and anything else is wrapped as an AppException.
            Throwable t = e.getCause();
            if(t instanceof BusinessException)
            {
                throw (BusinessException) t;
            }
            else if(t instanceof AppException)
            {
                throw (AppException) t;
            }
            else
            {
                throw new AppException(t);
            }
        }
        finally
        {
            CallStackTracer.endNode();
        }
    }

     /**
      * Does nothing by default; subclasses override it to prepare state before each doMethod
      * dispatch.
      */
     protected void init(){

     }

     /**
      * 抛出BusinessException异常
      * @throws BusinessException
      */
     public void bizException(String msg) throws BusinessException {
    	 throw new BusinessException(msg);
     }
     
     /**
      * 抛出BusinessException异常
      * @throws BusinessException
      */
     public void bizException(int stateFlag,String msg) throws BusinessException {
    	 throw new BusinessException(stateFlag,msg);
     }
}
