/*
 * Plain holder for one user's id and display name; the setters store any value, null included,
 * without checking it.
 */
package com.solvovex.apps.process.bean;

/**
 * Activiti中的用户：用户id及其显示名称。
 */
public class ActivitiUserDefine {
	private String userid;
	private String username;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
