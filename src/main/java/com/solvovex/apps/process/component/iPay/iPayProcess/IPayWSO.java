/*
 * Keeps one row per process instance (piid) in bpzone.ws_ipay_order and moves it through an iBank
 * payment lifecycle as workflow steps call in. Methods returning PRBean are steps: they create the
 * row from the process seed, get an iBank order id and check code, abandon the order, archive and
 * reset it for repayment, copy results into process variables, and request and confirm a move to a
 * new order. Methods returning DataObject are watchdogs: they poll iBank or the task table and
 * answer with a "pathkey" that picks the next workflow path. All share the inherited sql object,
 * setting its text before binding, and most updates come in a PostgreSQL form and an Oracle-style
 * default form. paystate carries the state: null, empty or "1" is pending, "2" is success and "3"
 * is failure or abandoned.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.iBank.ShopOrderBean;
import com.solvovex.framework.iBank.ShopOrderHeadBean;
import com.solvovex.framework.iBank.iBankUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.WSO;

import java.util.Date;

/**
 * Steps report through PRBean: ALLDONE marks the step as finished, while NOTHINGDONE marks it as
 * not done. Every query and update reuses the one inherited sql object, so each statement's text
 * is set before its parameters are bound.
 */
public class IPayWSO extends WSO {
	@Override
	public DataObject getProcessVarFromWS(DataObject para) throws Exception {
		// Supplies no process variables through this hook and always returns null.
		return null;
	}

	@Override
	public DataObject getWSData(DataObject para) throws Exception {
		// Supplies no web-service data through this hook and always returns null.
		return null;
	}

	// 初始化工单
	public PRBean initWSSTM(DataObject para) throws Exception {
		// 获取必要变量
		String piid = para.getString("piid");
		// Creates the order row for piid from the seed DataObject held in process variable
		// "_process_calleeseed" on execution eid. If a row already exists for the piid, the method
		// returns ALLDONE without reading the seed, so a rerun never inserts a second row. A
		// missing seed throws AppException. orderid, jym and paystate are left out of the insert,
		// and later steps read their absence as "no order yet" and "pending".
		String eid = para.getString("eid");
		StringBuffer sqlBF = new StringBuffer();

		// 幂等
		sqlBF.setLength(0);
		sqlBF.append("select 1 from bpzone.ws_ipay_order t where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds != null && tmpds.rowCount() > 0) {
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("初始化iPay工单成功");
			return prbean;
		}
		// --获取种子
		Object seedObject = ProcessUtil.getEVarByEid(eid, "_process_calleeseed");
		if (seedObject == null) {
			throw new AppException("业务[智能支付]初始化订单时出错：未成功获取iPaySeed。");
		}
		// The seed must be a DataObject, otherwise this cast throws ClassCastException.
		DataObject seedDO = (DataObject) seedObject;

		// 建立wsData
		sqlBF.setLength(0);
		sqlBF.append("insert into bpzone.ws_ipay_order  ");
		sqlBF.append("(piid, appid, dsforderid, jgid, ywlxid, jfje, customtype, customid, customname, description, netbank_opened, biz, bljgid, rebirthpdid,jfjzrq ) values  ");
		// Fifteen columns but only fourteen placeholders, because netbank_opened is always
		// inserted as the literal '0'. Placeholders 1–14 are bound below in column order, with
		// jfje bound as an int.
		sqlBF.append("(?,    ?,     ?,          ?,    ?,      ?,    ?,          ?,        ?,          ?,           '0',            ?,   ?,      ?  ,  ? ) ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.setString(2, BusinessNames.APPID);
		sql.setString(3, seedDO.getString("dsforderid"));
		sql.setString(4, seedDO.getString("jgid"));
		sql.setString(5, seedDO.getString("ywlxid"));
		sql.setInt(6, seedDO.getInt("jfje"));
		sql.setString(7, seedDO.getString("customtype"));
		sql.setString(8, seedDO.getString("customid"));
		sql.setString(9, seedDO.getString("customname"));
		sql.setString(10, seedDO.getString("description"));
		sql.setString(11, seedDO.getString("biz"));
		sql.setString(12, seedDO.getString("bljgid"));
		sql.setString(13, seedDO.getString("rebirthpdid"));
		sql.setString(14, seedDO.getString("jfjzrq"));
		sql.executeUpdate();

		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("初始化iPay工单成功");
		return prbean;
	}

	// 发起订单
	public PRBean createIBankOrderSTM(DataObject para) throws Exception {
		// 获取必要变量
		String piid = para.getString("piid");
		// Requires the row written by initWSSTM and throws AppException when it is missing. If
		// orderid is already set, the method returns ALLDONE without calling iBank, so the step
		// can be repeated. Otherwise it sends the stored fields to iBankUtil.generateOrder,
		// turning jfje into text by concatenation (1250 becomes "1250").
		StringBuffer sqlBF = new StringBuffer();

		// 若orderid已经有值则放行
		sqlBF.setLength(0);
		sqlBF.append(" select t.orderid, t.appid, t.dsforderid, t.jgid, t.ywlxid, t.jfje, t.customtype, t.customid, t.customname, t.description ");
		sqlBF.append(" from bpzone.ws_ipay_order t where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("不存在piid为[" + piid + "]的工单信息。");
		}

		String orderid = tmpds.getString(0, "orderid");
		if (orderid != null && !"".equals(orderid)) {
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("piid为[" + piid + "]的工单已经设置过orderid。");
			return prbean;
		}

		// 调通用发起订单
		ShopOrderHeadBean sbean = iBankUtil.generateOrder(tmpds.getString(0, "appid"), tmpds.getString(0, "dsforderid"), tmpds.getString(0, "jgid"), tmpds.getString(0, "ywlxid"), tmpds.getInt(0, "jfje") + "", tmpds.getString(0, "customtype"), tmpds.getString(0, "customid"), tmpds.getString(0, "customname"), tmpds.getString(0, "description"));
		orderid = sbean.getOrderid();
		String jym = sbean.getJym();
		// Both the order id and the check code are needed by the later query and move calls. If
		// either comes back null or empty, the method reports NOTHINGDONE and writes nothing.
		if (orderid == null || "".equals(orderid) || jym == null || "".equals(jym)) {
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.NOTHINGDONE);
			prbean.setReportText("创建iBank订单失败");
			return prbean;
		}

		// 设置orderid
		sqlBF.setLength(0);
		// The guard on an unset orderid means that if another run has already stored an order,
		// this update changes zero rows. The method still returns ALLDONE, because the
		// affected-row count is not checked.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			// PostgreSQL takes no table alias on the columns it sets; '' counts as unset as on Oracle.
			sqlBF.append("update bpzone.ws_ipay_order t set orderid=?, jym=? ");
			sqlBF.append("where t.piid=? and coalesce(t.orderid, '') = '' ");
		} else {
		sqlBF.append("update bpzone.ws_ipay_order t ");
		sqlBF.append("set t.orderid=?, t.jym=? ");
		sqlBF.append("where t.piid=? ");
		sqlBF.append("      and t.orderid is null ");
		}
		sql.setSql(sqlBF.toString());

		sql.setString(1, orderid);
		sql.setString(2, jym);
		sql.setString(3, piid);
		sql.executeUpdate();

		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("创建iBank订单成功");
		return prbean;
	}

	// 放弃订单
	public PRBean abortOrderSTM(DataObject para) throws Exception {
		// 幂等更新paystate
		StringBuffer sqlBF = new StringBuffer();
		// Marks the order abandoned ("3") only while it is still pending, so a stored success "2"
		// is never overwritten. It then reads the row back and succeeds only if paystate is "3".
		// For example, a row already at "2" gets zero rows updated, reads back "2" and throws
		// BusinessException. A row already at "3" also gets zero rows updated but reads back "3",
		// so repeat calls still return ALLDONE.
		sqlBF.setLength(0);
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			sqlBF.append("update bpzone.ws_ipay_order t set paystate='3' ");
			sqlBF.append(" where t.piid=? and coalesce(nullif(t.paystate, ''), '1') = '1' ");
		} else {
		sqlBF.append("update bpzone.ws_ipay_order t  ");
		sqlBF.append("   set t.paystate='3'  ");
		sqlBF.append(" where t.piid=?  ");
		sqlBF.append("   and nvl(t.paystate, '1') = '1' ");
		}
		sql.setSql(sqlBF.toString());

		sql.setString(1, para.getString("piid"));
		sql.executeUpdate();

		// 检验
		sqlBF.setLength(0);
		sqlBF.append("select paystate   ");
		sqlBF.append("  from bpzone.ws_ipay_order  ");
		sqlBF.append(" where piid=?  ");
		sql.setSql(sqlBF.toString());

		sql.setString(1, para.getString("piid"));
		DataStore vds = sql.executeQuery();
		// With no row for the piid, the update above changes nothing and this check raises
		// BusinessException.
		if (vds.rowCount() == 0) {
			throw new BusinessException("查询订单失败：根据传入的piid" + para.getString("piid") + "查询订单信息失败！");
		}
		String paystate = vds.getString(0, "paystate");
		if (!"3".equals(paystate)) {
			throw new BusinessException("piid为[" + para.getString("piid") + "]的工单中paystate值不为废弃状态。");
		}
		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("废弃订单成功。");
		return prbean;
	}

	// 准备重新支付数据
	public PRBean prepareRepaySTM(DataObject para) throws Exception {
		// Archives a failed order and clears it so that createIBankOrderSTM will request a new
		// one. A row with no orderid has nothing to archive and returns ALLDONE. A row with an
		// orderid must have paystate "3", and any other value, including pending, throws
		// AppException. The copy into ws_ipay_abandon_order must come before the clearing update,
		// or the archive would receive the emptied fields.
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.orderid, t.paystate,t.jym, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");
		sql.setSql(sqlBF.toString());

		sql.setString(1, para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("准备重新支付数据时出错：piid为[" + para.getString("piid") + "]的订单记录查询失败。");
		}
		String orderid = tmpds.getString(0, "orderid");
		String payState = tmpds.getString(0, "paystate");
		// A rerun after a completed reset lands here because orderid is already cleared, so the
		// same order is never archived twice.
		if (orderid == null || "".equals(orderid)) {
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("准备重新支付数据成功");
			return prbean;
		}
		if (!"3".equals(payState)) {
			throw new AppException("准备重新支付数据时出错：订单号为[" + orderid + "]的订单记录的支付状态不是失败，当前状态是[" + payState + "]。");
		}

		// 归档
		sqlBF.setLength(0);
		sqlBF.append("insert into bpzone.ws_ipay_abandon_order  ");
		sqlBF.append("       ( piid,   orderid,   jym,   appid,   dsforderid,   jgid,   ywlxid,   jfje,   customtype,    customid,  customname,    description,   paystate,   jfdzsj,   yhid,   netbank_opened,   rebirthpdid,   biz,   bljgid ,jfjzrq) ");
		sqlBF.append("select t.piid, t.orderid, t.jym, t.appid, t.dsforderid, t.jgid, t.ywlxid, t.jfje, t.customtype,  t.customid, t.customname, t.description, t.paystate, t.jfdzsj, t.yhid, t.netbank_opened, t.rebirthpdid, t.biz, t.bljgid ,t.jfjzrq ");
		sqlBF.append("from bpzone.ws_ipay_order t ");
		sqlBF.append("where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, para.getString("piid"));
		sql.executeUpdate();

		// 清除字段
		sqlBF.setLength(0);
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			// Oracle stores '' as NULL, so the cleared fields are NULL on PostgreSQL too.
			sqlBF.append("update bpzone.ws_ipay_order t set orderid=null, jym=null, paystate=null, jfdzsj=null, yhid=null, netbank_opened='0' ");
			sqlBF.append("where t.piid=? ");
		} else {
		sqlBF.append("update bpzone.ws_ipay_order t  ");
		// Because Oracle stores '' as null, this reset satisfies the "orderid is null" guard in
		// createIBankOrderSTM. netbank_opened goes back to '0', as initWSSTM first set it.
		sqlBF.append("set t.orderid='', t.jym='', t.paystate='', t.jfdzsj='', t.yhid='', t.netbank_opened='0'  ");
		sqlBF.append("where t.piid=? ");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, para.getString("piid"));
		sql.executeUpdate();

		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("准备重新支付数据成功");
		return prbean;
	}

	// 设置订单Fruit
	public PRBean setOrderFruitSTM(DataObject para) throws Exception {
		// Publishes the stored result as process variables "paystate" and "jfdzsj" on execution
		// eid. A null jfdzsj is replaced by "", while paystate is passed on exactly as read, so it
		// may be null. Throws AppException when the row is missing.
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.paystate, t.jfdzsj  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=?  ");
		sql.setSql(sqlBF.toString());

		sql.setString(1, para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("设置订单Fruit时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
		}

		// 设置流程变量，即订单Fruit
		ProcessUtil.setEVarByEid(para.getString("eid"), "paystate", tmpds.getString(0, "paystate"));
		String jfdzsj = tmpds.getString(0, "jfdzsj");
		if (jfdzsj == null) {
			jfdzsj = "";
		}
		ProcessUtil.setEVarByEid(para.getString("eid"), "jfdzsj", jfdzsj);
		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("设置订单Fruit成功");
		return prbean;
	}

	// 等待网银支付完成看门狗
	public DataObject waitNetBankPayWatchdog(DataObject para) throws AppException, BusinessException {
		// 控制查询频率
		Date now = new Date();
		// Rate limit: the stored order and iBank are checked only when the first character of the
		// "min" formatted time is "0" or "1". At any other time the method returns an empty
		// pathkey and touches neither the database nor iBank.
		String time = DateUtil.dateToString(now, "min");
		String min = time.substring(0, 1);
		if (!"0".equals(min) && !"1".equals(min)) {
			DataObject result = new DataObject();
			result.put("pathkey", "");
			return result;
		}

		// 更新状态
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");
		sql.setSql(sqlBF.toString());

		sql.setString(1, para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("校验网银支付状态时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
		}

		// iBank is asked only while the stored state is pending, so a final "2" or "3" already
		// stored is never queried again.
		String paystateDB = tmpds.getString(0, "paystate");// 只有支付状态为待定的才发查询请求。
		if (paystateDB == null || "".equals(paystateDB) || "1".equals(paystateDB)) {

			ShopOrderBean orderResult = iBankUtil.queryOrderStateLightly(tmpds.getString(0, "orderid"), tmpds.getString(0, "jym"), tmpds.getString(0, "appid"), tmpds.getInt(0, "jfje"));

			String paystate = orderResult.getStatecode();
			String jfdzsj = orderResult.getJfdzsj();
			// A "1" answer leaves the row as it is. A "2" answer stores the time iBank returned,
			// which PostgreSQL casts from text to timestamp. A "3" answer stores only the state.
			// Any other answer throws AppException.
			if (!"1".equals(paystate)) {
				if ("2".equals(paystate)) {
					sqlBF.setLength(0);
					if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
						sqlBF.append("update bpzone.ws_ipay_order t set paystate='2', jfdzsj=cast(? as timestamp) ");
						// Both updates repeat the pending guard, so a concurrent change such as
						// abortOrderSTM setting "3" is not overwritten by this poll.
						sqlBF.append(" where t.piid=? and coalesce(nullif(t.paystate, ''), '1') = '1' ");
					} else {
					sqlBF.append("update bpzone.ws_ipay_order t ");
					sqlBF.append("   set t.paystate='2', t.jfdzsj=?  ");
					sqlBF.append(" where t.piid=? ");
					sqlBF.append("   and nvl(t.paystate, '1') = '1' ");
					}
					sql.setSql(sqlBF.toString());
					sql.setString(1, jfdzsj);
					sql.setString(2, para.getString("piid"));
					sql.executeUpdate();
				} else if ("3".equals(paystate)) {
					sqlBF.setLength(0);
					if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
						sqlBF.append("update bpzone.ws_ipay_order t set paystate='3' ");
						sqlBF.append(" where t.piid=? and coalesce(nullif(t.paystate, ''), '1') = '1' ");
					} else {
					sqlBF.append("update bpzone.ws_ipay_order t ");
					sqlBF.append("set t.paystate='3'  ");
					sqlBF.append("where t.piid=? ");
					sqlBF.append("   and nvl(t.paystate, '1') = '1' ");
					}
					sql.setSql(sqlBF.toString());
					sql.setString(1, para.getString("piid"));
					sql.executeUpdate();
				} else {
					throw new AppException("校验网银支付状态时出错：piid为[" + para.getString("piid") + "]的工单查询到的网银支付状态不合法，" + "查询到的支付状态为[" + paystate + "]，允许的合法值为1或2或3。");
				}
			}
		}

		// 根据支付状态决定流向
		sqlBF.setLength(0);
		// The row is re-read instead of reusing the iBank answer, so the chosen path reflects what
		// is stored, including changes made by other steps. "2" maps to "successed", "3" to
		// "failed", pending to "", and any other value throws AppException.
		sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");
		sql.setSql(sqlBF.toString());

		sql.setString(1, para.getString("piid"));
		tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("校验网银支付状态时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
		}
		paystateDB = tmpds.getString(0, "paystate");
		if ("2".equals(paystateDB)) {
			DataObject result = new DataObject();
			result.put("pathkey", "successed");
			return result;
		} else if ("3".equals(paystateDB)) {
			DataObject result = new DataObject();
			result.put("pathkey", "failed");
			return result;
		} else if (paystateDB == null || "".equals(paystateDB) || "1".equals(paystateDB)) {
			DataObject result = new DataObject();
			result.put("pathkey", "");
			return result;
		} else {
			throw new AppException("校验网银支付状态时出错：piid为[" + para.getString("piid") + "]的工单记录的网银支付状态不合法，" + "当前支付状态为[" + paystateDB + "]，允许的合法值为1或2或3。");
		}
	}

	/**
	 * Does the same job as initWSSTM, with the same check for an existing row and the same seed
	 * variable, but inserts twelve columns and leaves out rebirthpdid and jfjzrq. Its report text
	 * and error text name the iPay order-transfer business.
	 */
	public PRBean initIPayRebirthProcessWSSTM(DataObject para) throws AppException {
		// 获取必要变量
		String piid = para.getString("piid");
		String eid = para.getString("eid");
		StringBuffer sqlBF = new StringBuffer();

		// 幂等
		sqlBF.setLength(0);
		sqlBF.append("select * from bpzone.ws_ipay_order t where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds != null && tmpds.rowCount() > 0) {
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("业务[iPay转单]初始化工单成功");
			return prbean;
		}

		Object seedObject = ProcessUtil.getEVarByEid(eid, "_process_calleeseed");
		if (seedObject == null) {
			throw new AppException("业务[iPay转单]初始化订单时出错：未成功获取iPayRebirthSeed。");
		}

		DataObject seedDO = (DataObject) seedObject;
		// 建立wsData
		sqlBF.setLength(0);
		sqlBF.append(" insert into bpzone.ws_ipay_order  ");
		sqlBF.append(" (piid, appid, dsforderid, jgid, ywlxid, jfje, customtype, customid, customname, description, netbank_opened, biz, bljgid) values ");
		sqlBF.append(" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0', ?, ?) ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.setString(2, BusinessNames.APPID);
		sql.setString(3, seedDO.getString("dsforderid"));
		sql.setString(4, seedDO.getString("jgid"));
		sql.setString(5, seedDO.getString("ywlxid"));
		sql.setInt(6, seedDO.getInt("jfje"));
		sql.setString(7, seedDO.getString("customtype"));
		sql.setString(8, seedDO.getString("customid"));
		sql.setString(9, seedDO.getString("customname"));
		sql.setString(10, seedDO.getString("description"));
		sql.setString(11, seedDO.getString("biz"));
		sql.setString(12, seedDO.getString("bljgid"));
		sql.executeUpdate();

		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("业务[iPay转单]初始化工单成功");
		return prbean;
	}

	// 请求iBank转单
	public PRBean rollPayRequestSTM(DataObject para) throws AppException, BusinessException {
		// Sends iBank a request to move the old order (oldorderid and oldjym, from process
		// variables on eid) onto the new order stored in the row. The whole body is inside a try
		// block that discards every Exception. A missing row, empty fields, a variable that is not
		// a String, or a failed iBank call therefore all end in ALLDONE "请求iBank转单结束". The outcome
		// is known only through paystate, which the confirm methods below read.
		try{
		// 获取必要变量
		String piid = para.getString("piid");
		String eid = para.getString("eid");
		// 获取新的订单信息
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.orderid neworderid, t.jym newjym, t.appid  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("请求iBank转单时出错：不存在piid为[" + piid + "]的工单信息。");
		}

		String neworderid = tmpds.getString(0, "neworderid");
		if (neworderid == null || "".equals(neworderid)) {
			throw new AppException("请求iBank转单时出错：piid未[" + piid + "]的工单中记录的订单号为空。");
		}

		String newjym = tmpds.getString(0, "newjym");
		if (newjym == null || "".equals(newjym)) {
			throw new AppException("请求iBank转单时出错：piid未[" + piid + "]的工单中记录的校验码为空。");
		}

		String appid = tmpds.getString(0, "appid");
		if (appid == null || "".equals(appid)) {
			throw new AppException("请求iBank转单时出错：piid未[" + piid + "]的工单中记录的appid为空。");
		}

		// 从流程变量获取老订单信息(oldorderid,oldjym)
		Object oldorderidObj = ProcessUtil.getEVarByEid(eid, "oldorderid");
		if (oldorderidObj == null) {
			throw new AppException("请求iBank转单时出错：流程分支[" + eid + "]上记录的流程变量oldorderid为空。");
		}
		// A non-String variable makes this cast throw ClassCastException, which the catch below
		// swallows like every other exception.
		String oldorderid = (String) oldorderidObj;
		if ("".equals(oldorderid)) {
			throw new AppException("请求iBank转单时出错：流程分支[" + eid + "]上记录的流程变量oldorderid为空。");
		}

		Object oldjymObj = ProcessUtil.getEVarByEid(eid, "oldjym");
		if (oldjymObj == null) {
			throw new AppException("请求iBank转单时出错：流程分支[" + eid + "]上记录的流程变量oldjym为空。");
		}
		String oldjym = (String) oldjymObj;
		if ("".equals(oldjym)) {
			throw new AppException("请求iBank转单时出错：流程分支[" + eid + "]上记录的流程变量oldjym为空。");
		}

		// iBank请求转单
		iBankUtil.rollUnilateralAccountToNewOrder(appid, oldorderid, oldjym, neworderid, newjym);
		}catch (Exception e) {
			// 忽略转单请求中的所有异常
		}
		

		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("请求iBank转单结束");
		return prbean;
	}

	// 确认转单结果
	public PRBean confirmRollPayResultSTM(DataObject para) throws AppException, BusinessException {

		// 获取必要变量
		String piid = para.getString("piid");
		// 获取订单状态
		StringBuffer sqlBF = new StringBuffer();
		// The select maps a null paystate (and '' on PostgreSQL) to "1", so pending arrives as
		// "1". A stored "2" or "3" returns ALLDONE without calling iBank. A stored value outside
		// 1, 2 and 3 throws AppException.
		sqlBF.setLength(0);
		sqlBF.append(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL ? "select coalesce(nullif(t.paystate, ''), '1') paystate, jfdzsj, orderid, jym, appid, jfje "
				: "select nvl(t.paystate, '1') paystate, jfdzsj, orderid, jym, appid, jfje ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=?  ");
		sql.setSql(sqlBF.toString());

		// 准备数据和条件
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("确认iBank转单结果时出错：不存在piid为[" + piid + "]的工单信息。");
		}

		String payState = tmpds.getString(0, "paystate");
		if (!"2".equals(payState) && !"3".equals(payState)) {
			if ("1".equals(payState)) {
				// 状态为待定,查询订单状态
				String orderid = tmpds.getString(0, "orderid");
				// This uses the full queryOrderState, not the lighter call used by
				// waitNetBankPayWatchdog. An empty state code throws AppException.
				ShopOrderBean orderResult = iBankUtil.queryOrderState(orderid, tmpds.getString(0, "jym"), tmpds.getString(0, "appid"), tmpds.getInt(0, "jfje"));

				// 分情况更新数据库
				payState = orderResult.getStatecode();
				if (payState == null || "".equals(payState)) {
					throw new AppException("确认iBank转单结果时出错：订单号为[" + orderid + "]的订单查询到的转单结果中支付状态为空。");
				}

				// These updates have no pending guard, so they overwrite whatever paystate is
				// stored. A "2" answer also stores the payment time and yhid. A "1" answer yields
				// NOTHINGDONE with no write, and an unknown code throws AppException.
				if ("2".equals(payState)) {
					sqlBF.setLength(0);
					sqlBF.append("update bpzone.ws_ipay_order t ");
					sqlBF.append(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL ? "set paystate=?, jfdzsj=cast(? as timestamp), yhid=? "
							: "set t.paystate=?, t.jfdzsj=?, t.yhid=? ");
					sqlBF.append("where t.piid=? ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, payState);
					sql.setString(2, orderResult.getJfdzsj());
					sql.setString(3, orderResult.getYhid());
					sql.setString(4, piid);
					sql.executeUpdate();

					PRBean prbean = new PRBean();
					prbean.setWorkFlag(PRBean.ALLDONE);
					prbean.setReportText("确认iBank转单结果成功");
					return prbean;

				} else if ("3".equals(payState)) {
					sqlBF.setLength(0);
					sqlBF.append("update bpzone.ws_ipay_order t ");
					sqlBF.append(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL ? "set paystate=? " : "set t.paystate=?  ");
					sqlBF.append("where t.piid=? ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, payState);
					sql.setString(2, piid);
					sql.executeUpdate();

					PRBean prbean = new PRBean();
					prbean.setWorkFlag(PRBean.ALLDONE);
					prbean.setReportText("确认iBank转单结果成功");
					return prbean;
				} else if ("1".equals(payState)) {
					// 支付状态依旧是待定
					PRBean prbean = new PRBean();
					prbean.setWorkFlag(PRBean.NOTHINGDONE);
					prbean.setReportText("确认iBank转单结果失败");
					return prbean;

				} else {
					throw new AppException("确认iBank转单结果时出错：订单号为[" + orderid + "]的订单查询到的转单结果不合法，" + "查询到的结果为[" + payState + "]，合法状态为1或2或3。");
				}
			} else {
				throw new AppException("确认iBank转单结果时出错：piid为[" + piid + "]的工单中记录的支付状态不合法，" + "当前状态为[" + payState + "]，合法状态为1或2或3。");
			}
		} else {
			// 支付状态为成功或失败
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("确认iBank转单结果成功");
			return prbean;
		}
	}

	// 确认转单结果看门狗
	public DataObject confirmRollPayResultWatchdog(DataObject para) throws AppException, BusinessException {

		// 获取必要变量
		String piid = para.getString("piid");
		// 获取订单状态
		StringBuffer sqlBF = new StringBuffer();
		// Follows the same lookup, query and update rules as confirmRollPayResultSTM, but answers
		// with a pathkey instead of a PRBean. A final state, whether already stored or just
		// received as "2" or "3", gives "confirm". A still-pending answer gives "". Unlike
		// waitNetBankPayWatchdog, this watchdog has no time-of-day limit and queries iBank on
		// every call while the order is pending.
		sqlBF.setLength(0);
		sqlBF.append(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL ? "select coalesce(nullif(t.paystate, ''), '1') paystate, jfdzsj, orderid, jym, appid, jfje "
				: "select nvl(t.paystate, '1') paystate, jfdzsj, orderid, jym, appid, jfje ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=?  ");
		sql.setSql(sqlBF.toString());

		// 准备数据和条件
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("确认iBank转单结果时出错：不存在piid为[" + piid + "]的工单信息。");
		}

		String payState = tmpds.getString(0, "paystate");
		if (!"2".equals(payState) && !"3".equals(payState)) {
			if ("1".equals(payState)) {
				// 状态为待定,查询订单状态
				String orderid = tmpds.getString(0, "orderid");
				ShopOrderBean orderResult = iBankUtil.queryOrderState(orderid, tmpds.getString(0, "jym"), tmpds.getString(0, "appid"), tmpds.getInt(0, "jfje"));

				// 分情况更新数据库
				payState = orderResult.getStatecode();
				if (payState == null || "".equals(payState)) {
					throw new AppException("确认iBank转单结果时出错：订单号为[" + orderid + "]的订单查询到的转单结果中支付状态为空。");
				}

				if ("3".equals(payState)) {
					sqlBF.setLength(0);
					sqlBF.append("update bpzone.ws_ipay_order t ");
					sqlBF.append(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL ? "set paystate=? " : "set t.paystate=? ");
					sqlBF.append("where t.piid=? ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, payState);
					sql.setString(2, piid);
					sql.executeUpdate();
					DataObject result = new DataObject();
					result.put("pathkey", "confirm");
					return result;
				} else if ("2".equals(payState)) {
					sqlBF.setLength(0);
					sqlBF.append("update bpzone.ws_ipay_order t ");
					sqlBF.append(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL ? "set paystate=?, jfdzsj=cast(? as timestamp), yhid=? "
							: "set t.paystate=?, t.jfdzsj=?, t.yhid=? ");
					sqlBF.append("where t.piid=? ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, payState);
					sql.setString(2, orderResult.getJfdzsj());
					sql.setString(3, orderResult.getYhid());
					sql.setString(4, piid);
					sql.executeUpdate();

					DataObject result = new DataObject();
					result.put("pathkey", "confirm");
					return result;

				} else if ("1".equals(payState)) {
					// 支付状态依旧是待定
					DataObject result = new DataObject();
					result.put("pathkey", "");
					return result;

				} else {
					throw new AppException("确认iBank转单结果时出错：订单号为[" + orderid + "]的订单查询到的转单结果不合法，" + "查询到的结果为[" + payState + "]，合法状态为1或2或3。");
				}
			} else {
				throw new AppException("确认iBank转单结果时出错：piid为[" + piid + "]的工单中记录的支付状态不合法，" + "当前状态为[" + payState + "]，合法状态为1或2或3。");
			}
		} else {
			// 支付状态为成功或失败
			DataObject result = new DataObject();
			result.put("pathkey", "confirm");
			return result;
		}
	}

	// 支付成功报告看门狗
	public DataObject paySucceedReportWatchdog(DataObject para) throws AppException, BusinessException {
		// Looks in the ACTIVITI_DB_NAME schema's act_ru_task for the task on execution eid that
		// has a creation time, and decides whether the flow may move on. If the task is
		// unassigned, the method returns "gonext" at once. If it is assigned, the method waits
		// until 30 minutes have passed since the task was created. For example, 45 minutes gives
		// 2,700,000 ms, which is at least 1,800,000, so the answer is "gonext". At 20 minutes the
		// value is 1,200,000 ms and the answer is "".
		String eid = para.getString("eid");
		StringBuffer sqlBF = new StringBuffer();
		Date now = new Date();
		long dqsj = now.getTime();
		// 获取当前子流程节点(人工)的创建时间并判断
		sqlBF.setLength(0);
		sqlBF.append(" select a.create_time_ createtime, a.assignee_ assignee ");
		sqlBF.append("   from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a ");
		sqlBF.append("  where a.execution_id_ = ? ");
		sqlBF.append("    and a.create_time_ is not null ");
		sql.setSql(sqlBF.toString());

		sql.setString(1, eid);
		DataStore ds = sql.executeQuery();
		// Only exactly one matching task counts. Zero rows, or more than one, returns "" and the
		// flow does not move on.
		if (ds.rowCount() == 1) {
			// 检查该子流程是否已经被受理
			String assignee = ds.getString(0, "assignee");
			if (!"".equals(assignee) && assignee != null) {
				Date createtime = ds.getDate(0, "createtime");
				long createtime_long = createtime.getTime();
				// Math.abs makes a task whose creation time lies ahead of this server's clock
				// count by the size of the difference, rather than yielding a negative age.
				long time = Math.abs(dqsj - createtime_long);
			
				if (time >= 1800000L) {// 延时为1800000毫秒（0.5小时）
					DataObject result = new DataObject();
					result.put("pathkey", "gonext");
					return result;
				} else {
					DataObject result = new DataObject();
					result.put("pathkey", "");
					return result;
				}
			} else {// 该节点未被受理，则向下继续执行
				DataObject result = new DataObject();
				result.put("pathkey", "gonext");
				return result;
			}
		} else {
			// 还没有创建子流程，不进入下一阶段。
			DataObject result = new DataObject();
			result.put("pathkey", "");
			return result;
		}
	}
}
