package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.BusinessException;

/**
 * 流程人工任务（User Task）处理对象的基类。
 * <p>
 * 调用方通过doMethod(biz, "方法名", para, user)在事务中反射调用子类的public DataObject 方法名(DataObject)方法，
 * 事务、调用跟踪及异常处理见AbstractTrancationObject。
 */
public class UTO extends AbstractTrancationObject
{
	public UTO()
	{
		super();
	}

	/**
	 * 抛出业务异常，消息直接提示给用户。
	 */
	public void bizException(String msg) throws BusinessException
	{
		throw new BusinessException(msg);
	}
}
