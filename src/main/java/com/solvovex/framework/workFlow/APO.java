/*
 * Base for objects run through doEntry, which stores the institution and invokes the subclass's
 * entry method by reflection via doMethod. doMethod calls init first, opens a call-stack node
 * around the call, logs large DataStores in the result and converts reflection failures to
 * AppException. The new* helpers create collaborator objects of four related kinds.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.session.SessionDataStoreSizeLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class APO extends AbstractBusinessSupport {
    public abstract DataObject entry(DataObject para) throws Exception;

    /**
     * Each factory uses the no-arg constructor and, when instantiation or access fails, prints the
     * trace and returns null.
     */
    protected <T extends ACO> T newACO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }

    protected <T extends APO> T newAPO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();

        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }

    protected <T extends SACO> T newSACO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }

    protected <T extends SAPO> T newSAPO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }

    public final DataObject doEntry(String pBizInstitution,DataObject para) throws Exception {
        // The institution has to be set before doMethod, because getCustomMethod receives
        // getBizInstitution() to resolve the method to run.
        this.setBizInstitution(pBizInstitution);
        return doMethod("entry", para);
    }

    @SuppressWarnings("unchecked")
    protected final DataObject doMethod(String pMethodName, DataObject para)
            throws BusinessException, AppException {
        // init runs on every doMethod call, before the method name is resolved; here it is an
        // empty hook that subclasses may override.
        init();
        String pMethodFullName = this.getClass().getName() + "." + pMethodName;
        String vMethodName = "";
        try {
            vMethodName = getCustomMethod(this.getBizInstitution(), pMethodFullName);
            CallStackTracer.startNode(this.getClass().getName(),vMethodName);
            // Only methods declared on the concrete class with a single DataObject parameter are
            // found; inherited ones give NoSuchMethodException, which becomes AppException.
            Method method = this.getClass().getDeclaredMethod(vMethodName,
                    new Class[] { DataObject.class });
            DataObject ret = (DataObject) method.invoke(this,
                    new Object[] { para });
            SessionDataStoreSizeLogger.log(getClass().getName(), vMethodName, ret);
            return ret;
        } catch (SecurityException e) {
            throw new AppException(e);
        } catch (NoSuchMethodException e) {
            throw new AppException(e);
        } catch (IllegalArgumentException e) {
            throw new AppException(e);
        } catch (IllegalAccessException e) {
            throw new AppException(e);
        } catch (AppException e) {
            // An AppException raised in the try block itself is wrapped in a new AppException
            // rather than rethrown as is.
            throw new AppException(e);
        } catch (InvocationTargetException e) {
            // The invoked method's own exception is unwrapped: BusinessException and AppException
            // propagate unchanged, and any other cause is wrapped in AppException.
            Throwable t = e.getCause();
            if (t instanceof BusinessException) {
                throw (BusinessException) t;
            } else if (t instanceof AppException) {
                throw (AppException) t;
            } else {
                throw new AppException(t);
            }
        }finally {
            // Closes the call-stack node on every exit path, including when the invoked method
            // throws.
            CallStackTracer.endNode();
        }
    }

    protected void init() {

    }

     public void bizException(String msg) throws BusinessException {
         throw new BusinessException(msg);
    }
     public void bizException(int stateFlag,String msg) throws BusinessException
    {
         throw new BusinessException(stateFlag,msg);
    }
}
