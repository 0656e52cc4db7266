/*
 * Base for objects run through doEntry, which stores the institution and then calls the subclass's
 * entry method by reflection through doMethod. doMethod resolves the method name with
 * getCustomMethod and wraps the call in a call-stack node and a thread trace. It then hands the
 * result to the session size logger and maps reflection failures to AppException.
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

public abstract class ACO extends AbstractBusinessSupport {

	public abstract DataObject entry(DataObject para) throws Exception;

	/**
	 * Uses the no-arg constructor; on instantiation or access failure it prints the trace and
	 * returns null, so callers must check the result.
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

	public final DataObject doEntry(String pBizInstitution,DataObject para) throws Exception {
		this.setBizInstitution(pBizInstitution);
		return doMethod("entry", para);
	}

	@SuppressWarnings("unchecked")
	protected final DataObject doMethod(String pMethodName, DataObject para)
			throws BusinessException, AppException {
		String pMethodFullName = this.getClass().getName() + "." + pMethodName;
		String vMethodName = "";
		try {
            // The resolved name may differ from pMethodName; it is used both for tracing and for
            // the lookup below.
            vMethodName = getCustomMethod(this.getBizInstitution(), pMethodFullName);
			CallStackTracer.startNode(this.getClass().getName(),vMethodName);
			ThreadTracer.startTraceObj(this.getClass().getName(),vMethodName);
			// getDeclaredMethod finds only methods declared on the concrete class itself that take
			// exactly one DataObject, so an entry defined only in a superclass raises
			// NoSuchMethodException.
			Method method = this.getClass().getDeclaredMethod(vMethodName,
					new Class[] { DataObject.class });
			DataObject ret = (DataObject) method.invoke(this,
					new Object[] { para });
            // The thread trace is closed without an error only here; each catch branch closes it
            // with the caught exception instead.
            ThreadTracer.endTraceObj();
            SessionDataStoreSizeLogger.log(getClass().getName(), vMethodName, ret);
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
			ThreadTracer.endTraceObj(e);
			throw new AppException(e);
		} catch (InvocationTargetException e) {
			ThreadTracer.endTraceObj(e);
			// The invoked method's own failure arrives wrapped: BusinessException and AppException
			// are rethrown unchanged, and any other cause is wrapped in a new AppException.
			Throwable t = e.getCause();
			if (t instanceof BusinessException) {
				throw (BusinessException) t;
			} else if (t instanceof AppException) {
				throw (AppException) t;
			} else {
				throw new AppException(t);
			}
		}finally {
			// Runs on every exit path, success or failure.
			CallStackTracer.endNode();
		}
	}

	/**
	 * Empty hook for subclasses; doMethod in this class does not call it.
	 */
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
