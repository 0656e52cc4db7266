/*
 * Base class for workflow nodes that run through doEntry. doEntry calls doMethod with "entry".
 * doMethod runs init, resolves the actual method name from the business institution and the fully
 * qualified name, and opens call-stack and thread traces. It then invokes that method reflectively
 * on the runtime class, passes the result to SessionDataStoreSizeLogger and closes the traces.
 * Reflection and tracing failures become AppException, while a BusinessException or AppException
 * thrown by the invoked method reaches the caller unwrapped. The factory helpers create related
 * objects by class.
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

public abstract class SAPO extends AbstractBusinessSupport {

    /**
     * 节点主入口方法，由JPDL指定，根据DataObject数据进行业务处理。
     * @param para DataObject，传入对节点的各种控制数据数据。
     * @return DataObject 传出节点返回数据。
     */
    abstract public DataObject entry(DataObject para) throws Exception;

    /**
     * Creates an instance through the no-argument constructor. If instantiation or access fails,
     * the stack trace is printed and null is returned, so callers must handle null.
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
     * Same reflective creation as newACO, for APO types, with the same null result on failure.
     */
    protected <T extends APO> T newAPO(Class<T> clazz){
    	T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}//end try catch
		return clazzObj;
    }//end newAPO method
    
    /**
     * Same reflective creation for SACO types; returns null on failure.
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
     * Same reflective creation for SAPO types; the new node does no work until its doEntry is
     * called.
     */
    protected <T extends SAPO> T newSAPO(Class<T> clazz){
    	T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}//end try catch
		return clazzObj;
    }//end newSAPO method
    
    /**
     * 流程接口调用的主入口方法，该方法会完成调用跟踪和日志记录功能。
     * @param para DataObject，传入节点的各种控制数据数据。
     * @return DataObject 传出节点返回数据。
     * @throws Exception
     */
    final public DataObject doEntry(DataObject para) throws Exception {
    	// Routing through doMethod gives entry the name resolution, tracing and exception
    	// translation described there.
    	return doMethod("entry",para);
    }//end doEntry method
    
    final protected DataObject doMethod(String pMethodName,DataObject para) throws BusinessException, AppException {
        // The subclass hook runs before every dispatch, even before the method name is resolved.
        init();
        String pMethodFullName = getClass().getName()+"."+pMethodName;
        String vMethodName = "";
        try {
        	// The name actually invoked may differ from pMethodName. getCustomMethod receives the
        	// institution and a qualified name such as com.x.MyNode.entry, and its result is what
        	// gets looked up, traced and logged.
        	vMethodName = getCustomMethod(getBizInstitution(),pMethodFullName);
        	
            CallStackTracer.startNode(getClass().getName(), vMethodName);
            ThreadTracer.startTraceObj(getClass().getName(), vMethodName);

            // getDeclaredMethod searches only the runtime class itself, so the target must be
            // declared in the concrete subclass with one DataObject parameter. An inherited method
            // raises NoSuchMethodException, which becomes AppException.
            Method method = getClass().getDeclaredMethod(vMethodName, DataObject.class);
            DataObject ret = (DataObject) method.invoke(this, para);
            
            // The trace is closed here on success; each catch branch below closes it with the
            // exception instead.
            ThreadTracer.endTraceObj();
            SessionDataStoreSizeLogger.log(getClass().getName(),vMethodName,ret);
            
            return ret;
        } catch (SecurityException e) {
            ThreadTracer.endTraceObj(e);
            throw new AppException(e);
        } catch (NoSuchMethodException e) {
            ThreadTracer.endTraceObj(e);
            throw new AppException(e);
        } catch (IllegalArgumentException e) {
            ThreadTracer.endTraceObj(e);
            throw new AppException(e);
        } catch (IllegalAccessException e) {
            ThreadTracer.endTraceObj(e);
            throw new AppException(e);
        } catch (AppException e) {
            // An AppException raised inside the try but outside the invoked method is wrapped in a
            // new AppException. One thrown by the target method arrives as
            // InvocationTargetException instead.
            ThreadTracer.endTraceObj(e);
            throw new AppException(e);
        } catch (InvocationTargetException e) {
            ThreadTracer.endTraceObj(e);
            // Method.invoke wraps whatever the target threw. Unwrapping the cause lets
            // BusinessException and AppException propagate with their original type, while any
            // other throwable, such as a NullPointerException, is wrapped in AppException.
            Throwable t = e.getCause();

            if (t instanceof BusinessException) {
                throw (BusinessException) t;
            } else if (t instanceof AppException) {
                throw (AppException) t;
            } else {
                throw new AppException(t);
            }
        } finally {
            // Runs whether the call returned or threw, closing the call-stack node.
            CallStackTracer.endNode();
        }
    }//end doMethod method

    protected void init() {
    }//end init method

    /**
     * Always throws, so a call aborts the node with a business message.
     */
    public void bizException(String msg) throws BusinessException {
        throw new BusinessException(msg);
    }//end bizException method

    /**
     * Variant that carries a state flag with the message into the BusinessException.
     */
    public void bizException(int stateFlag, String msg) throws BusinessException {
        throw new BusinessException(stateFlag, msg);
    }//end bizException method

}//end SAPO class
