/*
 * Serves aggregation pages: it reads an aggregation definition through ADBean to return its
 * buttons and page address, and completes a single task through WorkflowAPI. Button data goes back
 * as two parallel JSON arrays in btnsn order, so index i of btnspicarr is the icon of button i in
 * btnsarr.
 */
package com.solvovex.apps.process.query.wlEngine;

import com.solvovex.apps.process.bean.ADBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聚集（多处理待办）业务逻辑：聚集定义上的按钮、聚集页面地址，以及完成聚集中的待办事项。
 */
public class AggregationBPO extends BPO {

	/**
	 * 查询聚集定义(_config_adid)上的按钮（按btnsn排序）、按钮图标及adcurl。
	 */
	public DataObject getAdcInfo(DataObject para) throws Exception {
		String adid = para.getString("_config_adid");
		ADBean adBean = ADBean.createADBean(adid);
		// The buttons are copied into a new list before sorting, so the order of the list held by
		// the ADBean is left as it is.
		List<DataObject> buttons = new ArrayList<DataObject>(adBean.getADButtons());
		Collections.sort(buttons, new Comparator<DataObject>() {
			public int compare(DataObject a, DataObject b) {
				try {
					// A missing btnsn counts as 0, so such buttons sort before those with positive
					// numbers; the checked AppException is wrapped because compare cannot declare
					// it.
					return a.getInt("btnsn", 0) - b.getInt("btnsn", 0);
				} catch (AppException e) {
					throw new RuntimeException(e);
				}
			}
		});
		JSONArray btnsArr = new JSONArray();
		JSONArray btnsPicArr = new JSONArray();
		for (DataObject btn : buttons) {
			JSONObject jbtn = new JSONObject();
			jbtn.put("btnid", btn.getString("btnid", ""));
			jbtn.put("btnlabel", btn.getString("btnlabel", ""));
			jbtn.put("btnactionmethod", btn.getString("btnactionmethod", ""));
			jbtn.put("tosubmit", btn.getString("tosubmit", ""));
			jbtn.put("btnname", btn.getString("btnname", ""));
			btnsArr.put(jbtn);
			// A missing iconid still adds an empty string, which keeps both arrays the same
			// length.
			btnsPicArr.put(btn.getString("iconid", ""));
		}
		DataObject result = new DataObject();
		result.put("btnsarr", btnsArr);
		result.put("btnspicarr", btnsPicArr);
		result.put("adcurl", adBean.getAdcurl());
		return result;
	}

	/**
	 * 完成聚集中当前的待办事项(tid)。
	 */
	public DataObject completeAggTask(DataObject para) throws Exception {
		String tid = para.getString("tid");
		if (tid == null || "".equals(tid)) {
			this.bizException("完成聚集待办事项时出错：入参tid为空。");
		}
		WorkflowAPI.getDefaultWorkflowAPI().completeTask(tid, new JSONArray());
		return new DataObject();
	}

	/**
	 * 按adid查询聚集页面的标题(adptitle)和地址(adcurl)。
	 */
	public DataObject getAdInforByAdid(DataObject para) throws Exception {
		String adid = para.getString("adid");
		ADBean adBean = ADBean.createADBean(adid);
		DataObject result = new DataObject();
		result.put("title", adBean.getAdptitle());
		result.put("url", adBean.getAdcurl());
		return result;
	}
}
