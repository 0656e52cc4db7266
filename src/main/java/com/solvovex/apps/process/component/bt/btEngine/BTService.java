/*
 * Lists the unterminated background tasks for a given poid from bpzone.btlist, ordered by
 * ascending btid. The public static methods delegate to a single, lazily created instance. One
 * overload adds pdid and pdlabel to each row by resolving the row's piid through PIBean and
 * PDABean. The other keeps only the rows whose instance resolves to the requested pdid.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class BTService {

	private static BTService btService = null;

	/**
	 * The instance is created on first use and reused afterwards; it holds no state of its own.
	 */
	private static BTService getBTService() {
		if (btService == null) {
			btService = new BTService();
		}
		return btService;
	}

	/**
	 * 根据后台任务根节点id获取未完结的后台任务
	 * 
	 * @param poid
	 * @return
	 * @throws AppException
	 */
	public static DataStore getUnTerminateBT(String poid) throws AppException {
		return getBTService().getUnTerminateBTInternal(poid);
	}

	/**
	 * 根据后台任务根节点id和pdid获取未完结的后台任务
	 * 
	 * @param poid
	 * @param pdid
	 * @return
	 * @throws AppException
	 */
	public static DataStore getUnTerminateBT(String poid, String pdid) throws AppException {
		return getBTService().getUnTerminateBTInternal(poid, pdid);
	}

	/**
	 * <br>
	 * 1、根据后台任务根节点id获取未完结的后台任务，其中各字段含义如下： <br>
	 * BTID:后台任务id <br>
	 * BTLABEL:后台任务标签
	 * <br>
	 * PIID:实例ID
	 * <br>
	 * PDID:活动ID <br>
	 * PDLABEL:活动名称 <br>
	 * EID:事件id <br>
	 */
	private DataStore getUnTerminateBTInternal(String poid) throws AppException {
		// poid is required. A null or empty value throws before any query is run.
		if (poid == null || "".equals(poid)) {
			throw new AppException("调用BTService.getUnTerminateBT出错：入参poid不能为空。");
		}
		Sql sql = new Sql();
		StringBuffer sb = new StringBuffer();
		sb.append(" select t.btid, t.btlabel, t.piid, t.eid, t.btflag, t.createtime ");
		sb.append(" from bpzone.btlist t ");
		sb.append(" where t.poid=? and t.isterminate=? ");
		sb.append(" order by t.btid asc ");
		sql.setSql(sb.toString());
		sql.setString(1, poid);
		sql.setString(2, BTConstants.BT_ISTERMINATE_NO);
		DataStore vdsBT = sql.executeQuery();
		// When there are no matching rows this returns null rather than an empty store, so callers
		// must check for null.
		if (vdsBT == null || vdsBT.rowCount() == 0) {
			return null;
		}

		// Each row costs two lookups. For example, piid → PIBean.getPdaid() → PDABean gives the
		// pdid and pdlabel that are written into the same row.
		for (int i = 0; i < vdsBT.rowCount(); i++) {
			String piid = vdsBT.getString(i, "piid");
			PIBean piBean = new PIBean(piid);
			String pdaid = piBean.getPdaid();
			PDABean pdaBean = PDABean.createPDABean(pdaid);
			String pdid = pdaBean.getPdid();
			String pdlabel = pdaBean.getPdlabel();
			vdsBT.put(i, "pdid", pdid);
			vdsBT.put(i, "pdlabel", pdlabel);
		}
		return vdsBT;
	}

	/**
	 * <br>
	 * 2、根据后台任务根节点id和pdid获取未完结的后台任务，其中各字段含义如下： <br>
	 * BTID:后台任务id <br>
	 * BTLABEL:后台任务标签
	 * <br>
	 * PIID:实例ID
	 * <br>
	 * EID:事件id <br>
	 */
	private DataStore getUnTerminateBTInternal(String poid, String pdid) throws AppException {
		if (poid == null || "".equals(poid)) {
			throw new AppException("调用BTService.getUnTerminateBT出错：入参poid不能为空。");
		}
		Sql sql = new Sql();
		StringBuffer sb = new StringBuffer();
		sb.append(" select t.btid, t.btlabel, t.piid, t.eid, t.btflag, t.createtime ");
		sb.append(" from bpzone.btlist t ");
		sb.append(" where t.poid=? and t.isterminate=? ");
		sb.append(" order by t.btid asc ");
		sql.setSql(sb.toString());
		sql.setString(1, poid);
		sql.setString(2, BTConstants.BT_ISTERMINATE_NO);
		DataStore vdsBT = sql.executeQuery();
		// Null is returned only when the query itself finds nothing. If rows exist but none match
		// pdid, an empty DataStore comes back instead.
		if (vdsBT == null || vdsBT.rowCount() == 0) {
			return null;
		}
		DataStore vdsResult = new DataStore();

		for (int i = 0; i < vdsBT.rowCount(); i++) {
			String piid = vdsBT.getString(i, "piid");
			PIBean piBean = new PIBean(piid);
			String pdaid = piBean.getPdaid();
			PDABean pdaBean = PDABean.createPDABean(pdaid);
			String vpdid = pdaBean.getPdid();
			// Matching rows are copied as they stand; unlike the other overload, pdid and pdlabel
			// are not added to them.
			if (vpdid.equals(pdid)) {
				DataObject vdoBT = vdsBT.get(i);
				vdsResult.addRow(vdoBT);
			}
		}
		return vdsResult;
	}
}
