/*
 * Base for business process objects: it raises business exceptions whose message goes to the user,
 * and creates helper objects of a given class through their no-argument constructors.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.BusinessException;

/**
 * 业务处理对象（Business Process Object）的基类。
 * <p>
 * 调用方通过doMethod(biz, "方法名", para, user)在事务中反射调用子类的public DataObject 方法名(DataObject)方法，
 * 事务、调用跟踪及异常处理见AbstractTrancationObject。
 */
public class BPO extends AbstractTrancationObject
{
	/**
	 * 抛出业务异常，消息直接提示给用户。
	 */
	public void bizException(String msg) throws BusinessException
	{
		throw new BusinessException(msg);
	}

	protected <T extends WSO> T newWSO(Class<T> clazz)
	{
		return newInstance(clazz);
	}

	protected <T extends BKO> T newBKO(Class<T> clazz)
	{
		return newInstance(clazz);
	}

	protected <T extends SACO> T newSACO(Class<T> clazz)
	{
		return newInstance(clazz);
	}

	/**
	 * 实例化失败时返回null，异常只打印。
	 */
	private static <T> T newInstance(Class<T> clazz)
	{
		T clazzObj = null;
		try
		{
			// Class.newInstance needs a reachable no-argument constructor, and a failure here
			// reaches the caller only as null; exceptions thrown inside the constructor itself are
			// not caught here.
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
}
