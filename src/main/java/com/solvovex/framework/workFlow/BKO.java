/*
 * Base for objects whose business methods take a DataObject and return a PRBean, invoked by name
 * through doMethod with call and thread tracing but no transaction handling. The method name is
 * resolved through getCustomMethod using whatever institution was set on this object beforehand.
 * The newACO, newSACO and newASO helpers create collaborator objects by reflection, and setReport
 * builds a PRBean result after checking its flag.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.threadTrace.ThreadTracer;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 
 * 基类，按方法名反射调用业务方法并返回PRBean。<br>
 *
 */

public class BKO extends AbstractBusinessSupport 
{
	/**
	 * Returns null when instantiation fails; the exception is only printed, so callers must check
	 * the result. newSACO and newASO behave the same way.
	 */
	protected <T extends ACO> T newACO(Class<T> clazz)
	{
		 T clazzObj = null;
		 try
		{
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	     return clazzObj;	
	}
	protected <T extends SACO> T newSACO(Class<T> clazz)
	{
		 T clazzObj = null;
		 try
		{
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	     return clazzObj;	
	}
	protected <T extends ASO> T newASO(Class<T> clazz)
	{
		 T clazzObj = null;
		 try
		{
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	     return clazzObj;	
	}
	
public final PRBean doMethod(String pMethodName, DataObject para) throws BusinessException, AppException
{
	try
	{
		String BKOClassName = this.getClass().getName();
		String pMethodFullName = BKOClassName + "." + pMethodName;
		String vMethodName = "";

		vMethodName = getCustomMethod(getBizInstitution(), pMethodFullName);

		// The traces record the requested method name, not the customized name actually invoked.
		CallStackTracer.startNode(BKOClassName, pMethodName);
		ThreadTracer.startTraceObj(BKOClassName, pMethodName);
		// getDeclaredMethod looks only at methods declared on the concrete class itself, not
		// inherited ones, with exactly one DataObject parameter.
		Method method = this.getClass().getDeclaredMethod(vMethodName, DataObject.class);
		PRBean ret = (PRBean) method.invoke(this, para);
		ThreadTracer.endTraceObj();
		return ret;
	} catch (SecurityException e)
	{
		ThreadTracer.endTraceObj(e);
		throw new AppException(e);
	} catch (NoSuchMethodException e)
	{
		ThreadTracer.endTraceObj(e);
		throw new AppException(e);
	} catch (IllegalArgumentException e)
	{
		ThreadTracer.endTraceObj(e);
		throw new AppException(e);
	} catch (IllegalAccessException e)
	{
		ThreadTracer.endTraceObj(e);
		throw new AppException(e);
	} catch (RuntimeException e)
	{
		ThreadTracer.endTraceObj(e);
		throw e;
	} catch (InvocationTargetException e)
	{
		ThreadTracer.endTraceObj(e);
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
	} finally
	{
		CallStackTracer.endNode();
	}
}
	
	public PRBean setReport(String workFlag, String reportText) throws AppException
	{
		// Only the NOTHINGDONE and ALLDONE constants are accepted; any other flag, null included,
		// raises AppException.
		if (!(PRBean.NOTHINGDONE.equals(workFlag) || PRBean.ALLDONE.equals(workFlag)))
			throw new AppException("PRBean对象的workFlag值只能为0或1。");
		PRBean prBean = new PRBean();
		prBean.setWorkFlag(workFlag);
		prBean.setReportText(reportText);
		return prBean;
	}

}
