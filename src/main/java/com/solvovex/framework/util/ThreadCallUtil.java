/*
 * Runs a Callable on its own single-thread pool and blocks until it returns, and executeBPO uses
 * that to load a BPO class by name and invoke its doMethod reflectively. A BusinessException or
 * AppException thrown by the task reaches the caller unwrapped; any other failure is wrapped in an
 * AppException.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.workFlow.BPO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 去调用 线程<br>
 *
 */
public class ThreadCallUtil {
	
	public static DataObject execute(Callable<DataObject> bo ) throws BusinessException, AppException {
		// A new pool is made per call and shut down in finally; shutdown does not cancel a running
		// task, so after an interrupt the task keeps running.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		Future<DataObject> result = executor.submit(bo);
		try {
			return result.get();
		} catch (InterruptedException e) { 
			throw new AppException(e);
		} catch (ExecutionException e) {
			// get wraps the task's exception in ExecutionException, so the cause is rethrown as-is
			// when it is one of the two framework types.
			Throwable except = e.getCause();
			if(except instanceof BusinessException){
				throw (BusinessException) except;
			}
			if(except instanceof AppException){
				throw (AppException) except;
			}
			throw new AppException(except);
		} finally {
			executor.shutdown();
		}
	}
	/**
	 * 调用办理单据的BPO<br>
	 * @param bizInstitution 业务单位<br>
	 * @param className bpo类名<br>
	 * @param methodName 方法名<br>
	 * @param para 参数<br>
	 * @param cuser 当前用户<br>
	 * @return doMethod的返回值<br>
	 * @throws AppException 异常<br>
	 * @throws BusinessException 异常<br>
	 */
	@Deprecated
	public static DataObject executeBPO(final String bizInstitution, String className, final String methodName,
									final DataObject para, final CurrentUser cuser)
					throws BusinessException, AppException {
		DataObject result = null;
		try {
			// newInstance needs an accessible no-argument constructor; its failures and an unknown
			// class name go to the three catch blocks at the end.
			Object o = Class.forName(className).newInstance();
			if (o instanceof BPO) {
				final BPO bpo = (BPO) o;
				result = execute(new Callable<DataObject>() {
					public DataObject call() throws AppException, BusinessException {
						try {
							// getMethod matches only a public method with exactly these parameter
							// types (String, String, DataObject, CurrentUser).
							Method method = bpo.getClass().getMethod("doMethod", 
									String.class, String.class, DataObject.class, CurrentUser.class);

							return (DataObject) method.invoke(bpo, bizInstitution, methodName, para, cuser);

						} catch (SecurityException e) {
							throw new AppException("无权访问方法[doMethod]。", e);
						} catch (IllegalArgumentException e) {
							throw new AppException("调用[doMethod]参数不合法。", e);
						} catch (NoSuchMethodException e) {
							throw new AppException("不存在方法[doMethod]。", e);
						} catch (IllegalAccessException e) {
							throw new AppException("无权访问方法[doMethod]。", e);
						} catch (InvocationTargetException e) {
							// invoke wraps whatever doMethod threw; unwrapping it here and again
							// in execute lets a BusinessException from doMethod reach the caller
							// unchanged.
							Throwable t = e.getCause();
							if (t instanceof BusinessException) {
								throw (BusinessException) t;
							}
							if (t instanceof AppException) {
								throw (AppException) t;
							}
							throw new AppException(t);
						}
					}
				});
			} else {
				// AppException is not one of the caught types below, so this leaves the method as
				// is.
				throw new AppException("[" + className + "]不是BPO。");
			}
			return result;
		} catch (InstantiationException e) {
			throw new AppException("[" + className + "]实例化出错。", e);
		} catch (IllegalAccessException e) {
			throw new AppException("[" + className + "]实例化出错。", e);
		} catch (ClassNotFoundException e) {
			throw new AppException("[" + className + "]实例化出错。", e);
		}
	}
}
