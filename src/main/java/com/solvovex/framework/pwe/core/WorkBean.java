package com.solvovex.framework.pwe.core;

/**
 * 定时器作业内部装载逻辑实例时的属性设置和返回对象， 该类设置定时器作业逻辑实例ID和内嵌超出时间。
 */
public class WorkBean {
	/**
	 * The same pwdid that PWO's queries join between planed_work_define and planed_work_instance.
	 */
	private String pwdid;
	private String pwiid;
	/**
	 * In minutes, the same unit that PWO.setInterval expects.
	 */
	private int interval;

	/**
	 * 取得定时器作业定义ID
	 * @return 定时器作业定义ID
	 */
	public String getPwdid() {
		return pwdid;
	}

	/**
	 * 设置定时器作业定义ID
	 * @param pwdid 定时器作业定义ID
	 */
	public void setPwdid(String pwdid) {
		this.pwdid = pwdid;
	}

	/**
	 * 取得定时器作业实例ID
	 * @return 定时器作业实例ID
	 */
	public String getPwiid() {
		return pwiid;
	}

	/**
	 * 设置定时器作业实例ID
	 * @param pwiid 定时器作业实例ID
	 */
	public void setPwiid(String pwiid) {
		this.pwiid = pwiid;
	}

	/**
	 * 取得定时器作业实例内嵌超出时间
	 * @return 定时器作业实例内嵌超出时间，单位为分钟
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * 设置定时器作业实例内嵌超出时间。
	 * @param interval 定时器作业实例内嵌超出时间，单位为分钟
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}
}
