/*
 * Plain holder for one group's id and display name, read and written only through its getters and
 * setters, with no checks.
 */
package com.solvovex.apps.process.bean;

/**
 * Activiti中的用户组：组id及其名称。
 */
public class ActivitiGroupDefine {
	private String groupid;
	private String groupname;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
}
