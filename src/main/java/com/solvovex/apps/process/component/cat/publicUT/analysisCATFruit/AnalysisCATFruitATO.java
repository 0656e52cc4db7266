/*
 * Runs as an automatic task step: it resolves the task id to its eid, piid and tpid through
 * bpzone.ti_view and reads the comma-separated key list from the task definition's
 * varkey_from_catfruit attribute. It then copies each listed entry out of the DataObject held in
 * _process_calleefruit into a process variable of the same name for that eid. If the key list is
 * empty or absent, the step copies nothing and still reports ALLDONE.
 */
package com.solvovex.apps.process.component.cat.publicUT.analysisCATFruit;

import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;

/**
 * 从被调用流程的出参集（流程变量_process_calleefruit）中取出varkey_from_catfruit所列的变量，
 * 并写入当前任务所在流程的流程变量中。
 * varkey_from_catfruit中多个变量用逗号分隔，逗号前后不能有空格。
 */
public class AnalysisCATFruitATO extends ATO {

	@Override
	protected PRBean autoExcuteMethod(String tid, CurrentUser cuser) throws AppException, BusinessException {

		Sql sql = new Sql();
		sql.setSql(" select eid,piid,tpid from bpzone.ti_view t where t.tid=? ");
		sql.setString(1, tid);
		DataStore tids = sql.executeQuery();
		if (tids == null || tids.rowCount() == 0) {
			throw new BusinessException("执行AnalysisCATFruitATO时出错：任务号" + tid + "在ti_view中不存在，请联系开发法人员！");
		}

		String tpid = tids.getString(0, "tpid");
		String piid = tids.getString(0, "piid");
		String eid = tids.getString(0, "eid");
		// Both tpid and piid must be non-empty; each failure stops the step with a
		// BusinessException that names the task id.
		if (tpid == null || tpid.equals("")) {
			throw new BusinessException("执行AnalysisCATFruitATO时出错：任务号" + tid + "的tpid为空，请联系开发法人员！");
		}

		if (piid == null || piid.equals("")) {
			throw new BusinessException("执行AnalysisCATFruitATO时出错：任务号" + tid + "的piid为空，请联系开发法人员！");
		}

		TDBean tdBean = TDBean.createTDBean(tpid);
		String varkeyStr = tdBean.getFjsxMap().get("varkey_from_catfruit");
		
		//当未定义varkey_from_catfruit或它为空时，不将调用流程的出参拷贝到调用者中
		if (varkeyStr == null || "".equals(varkeyStr)) {
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("执行AnalysisCATFruitATO成功。");
			return prbean;
		}
		
		// String.split drops trailing empty pieces and does no trimming, so "a,b," gives [a, b]
		// while "a, b" looks up the key " b".
		String[] varkey = varkeyStr.split(",");
		Object calleeFruitObj = ProcessUtil.getEVarByEid(eid, "_process_calleefruit");

		if (calleeFruitObj == null) {
			throw new AppException("执行AnalysisCATFruitATO时出错：不存在流程变量[_process_calleefruit]！");
		}

		// Any value stored under that name other than a DataObject fails this cast with a
		// ClassCastException.
		DataObject calleeFruit = (DataObject) calleeFruitObj;

		for (int i = 0; i < varkey.length; i++) {
			String varkeyi = varkey[i];
			Object varvalue = calleeFruit.get(varkey[i]);

			// A key missing from the callee's output is still written, as an empty string, so null
			// is never passed to setEVarByEid.
			if (varvalue == null) {
				varvalue = "";
			}
			ProcessUtil.setEVarByEid(eid, varkeyi, varvalue);
		}

		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("执行AnalysisCATFruitATO成功");
		return prbean;

	}

}
