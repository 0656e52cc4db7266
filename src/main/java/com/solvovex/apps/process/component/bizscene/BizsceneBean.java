/*
 * Collects a scene message, a list of detail lines and a list of menu entries, then hands them out
 * together as one DataObject. Each add call appends a row to its own DataStore. Every list starts
 * empty and msg starts as an empty string.
 */
package com.solvovex.apps.process.component.bizscene;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

public class BizsceneBean {
	private String msg;
	private DataStore msg_detail_ds;
	private DataStore menu_ds;

	public BizsceneBean() {
		msg = ""; // 一级信息
		msg_detail_ds = new DataStore();
		menu_ds = new DataStore();
	}

	/**
	 * Returns the live DataStores, not copies, so rows added later also show up in an object
	 * fetched earlier.
	 */
	public DataObject getBizsceneObj() throws AppException {
		DataObject result = new DataObject();
		result.put("msg", msg);
		result.put("msg_detail_ds", msg_detail_ds);
		result.put("menu_ds", menu_ds);
		return result;
	}

	public void setMsg(String pmsg) {
		msg = pmsg;
	}

	public void addMsgDetail(String pmsg_detail) throws AppException {
		DataObject msgdo = new DataObject();
		msgdo.put("msg_detail", pmsg_detail);
		msg_detail_ds.addRow(msgdo);
	}

	/**
	 * Each call adds one row with menu_id and menu_label; duplicates are not checked.
	 */
	public void addMenuItem(String menu_id, String menu_label) throws AppException {
		DataObject msgdo = new DataObject();
		msgdo.put("menu_id", menu_id);
		msgdo.put("menu_label", menu_label);
		menu_ds.addRow(msgdo);
	}

	public DataStore getMenuDs() {
		return menu_ds;
	}
}
