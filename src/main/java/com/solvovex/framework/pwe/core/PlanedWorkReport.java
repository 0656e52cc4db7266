package com.solvovex.framework.pwe.core;

/**
 * 独立定时器作业在执行完一次业务处理之后会返回PlanedWorkReport对象给定时器引擎，
 * 该对象中包含了本次业务处理的结果汇报以及是否还需要越限业务处理。
 */
public class PlanedWorkReport {
	/**
	 * With these defaults, a report left unset says nothing was processed and no further run is
	 * needed.
	 */
	private int objectDoneNumber = 0; //本次运行处理的对象个数  

	private boolean existsObjectToDual = false; //是否还有对象需要处理，true为有，false为没有，如果为true则代表需要下次运行越限运行

	/**
	 * 取得本次运行处理对象个数。
	 * @return 本次运行处理的对象个数
	 */
	public int getObjectDoneNumber() {
		return objectDoneNumber;
	}

	/**
	 * 设置本次运行处理对象数量。
	 * @param objectDoneNumber 本次运行处理对象数量
	 */
	public void setObjectDoneNumber(int objectDoneNumber) {
		this.objectDoneNumber = objectDoneNumber;
	}

	/**
	 * 取得是否本次运行后还有对象需要处理，true为有，false为没有，如果为true则代表需要下次运行越限运行。
	 * @return 是否还有对象需要处理，true为有，false为没有
	 */
	public boolean getExistsObjectToDual() {
		return existsObjectToDual;
	}

	/**
	 * 设置本次运行后是否还有对象需要处理。
	 * @param existsObjectToDual 本次运行后是否还有对象需要处理
	 */
	public void setExistsObjectToDual(boolean existsObjectToDual) {
		this.existsObjectToDual = existsObjectToDual;
	}
}
