/*
 * Drives the wait-for-online-banking payment page for one order row in bpzone.ws_ipay_order,
 * picked by the piid in the input. checkNetBankOpened reads the opened flag that openNetBank sets
 * to '1' before it selects the order's bank through iBankUtil. fwWaitNetBankPayUTC supplies the
 * amount, order id, description and bank icon shown on the page. The remaining methods report
 * paystate ('1' unpaid, '2' paid, '3' failed); the button and heavy-query handlers ask iBankUtil
 * for the remote state first while the row is still '1', write '2' or '3' only if the row is still
 * unpaid, and then re-read the row so they return what is actually stored.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.apps.process.component.iPay.iBankIconMap;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.iBank.ShopOrderBean;
import com.solvovex.framework.iBank.iBankUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

import java.text.DecimalFormat;

/**
 * Each method runs its statements through the inherited sql helper, setting new SQL text and
 * parameters before every execute, so one helper serves several queries and updates within a call;
 * a missing row for the piid always raises AppException.
 */
public class IPayWaitNetBankPayUTO extends UTO{

	/**
	 * 绘制【等待网银支付】页面之前的校验：是否已经打开过网银。
	 *  
	 * @param para 本地的变量输入数据
	 * @return 回写到变量数据
	 * @throws Exception Exception
	 */
	public DataObject checkNetBankOpened(DataObject para) throws Exception{
		
		//'1'：已经打开过网银页面。
		//'0'：尚未打开过网银页面。
		
		StringBuffer sqlBF = new StringBuffer();
		// Only the flag column is read; a missing row is raised as an error rather than returned
		// as an empty result.
		sqlBF.setLength(0);
		sqlBF.append("select t.netbank_opened  ");
		sqlBF.append("  from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");			
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));		
		DataStore tmpds = sql.executeQuery();
		
		if (tmpds==null||tmpds.rowCount()==0){
			throw new AppException("根据PIID取工单信息出错：工单信息不存在！");
		}
		else {
		
			String netbank_opened = tmpds.getString(0,"netbank_opened");
			DataObject result = new DataObject();
			// Only "1" and "0" pass through; null or any other stored value reaches the else
			// branch and throws, so the page never receives a flag it cannot interpret.
			if ("1".equals(netbank_opened)){
				
				result.put("netbank_opened","1");				
			}
			else if ("0".equals(netbank_opened)){
				
				result.put("netbank_opened","0");				
			}
			else{
				throw	new AppException("校验是否打开过网银失败：netbank_opened状态不合法！");
			}
			
			return result;
		}
	}

	/**
	 * 绘制【等待网银支付】页面。
	 * 
	 * @param para 本地的变量输入数据
	 * @return 回写到变量数据
	 * @throws Exception Exception
	 */
	public DataObject fwWaitNetBankPayUTC(DataObject para) throws Exception{
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.orderid, t.jfje, t.yhid, t.description from bpzone.ws_ipay_order t where t.piid=? ");	
		
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		
		if (tmpds==null||tmpds.rowCount()==0){
			
			throw new AppException("打开【等待网银支付】页面时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
		}
		
		// A null or empty orderid is raised as an error, since the page cannot show an order
		// without it.
		String orderid = tmpds.getString(0,"orderid");		
		if (orderid==null||"".equals(orderid)){
			
			throw new AppException("打开【等待网银支付】页面时出错：piid为["+para.getString("piid")+"]的工单中orderid为空。");
		}
		
		// jfje is stored in fen and read as an int. Example: 12345 becomes 123.45 and is formatted
		// as "123.45"; 5 becomes "0.05" because the pattern requires a digit before the point;
		// 100000 becomes "1000.00", with no grouping separators.
		double ddje = Double.valueOf(tmpds.getInt(0,"jfje"));
		DecimalFormat df = new DecimalFormat("######0.00");
		//缴费金额单位为分，此处转换为元，保留小数点后两位
		String orderje = df.format(ddje/100);
		
		DataObject result = new DataObject();
		result.put("jfje",orderje);
		result.put("orderid",orderid);		
		result.put("description",tmpds.getString(0,"description"));
		// The stored yhid is the key into iconPath, and whatever value the map holds for that key
		// is passed to the page as the icon path.
		result.put("yhiconpath", iBankIconMap.iconPath.get(tmpds.getString(0,"yhid")));
			
		return result;		
	}

	/**
	 * 
	 * 1，记录我已打开过网银。和“是否已经打开过网银页面”的校验，相对应。
	 * 2，选定工单中记录的银行，并返回银行信息。
	 * 
	 * @param para 本地的变量输入数据
	 * @return 回写到变量数据
	 * @throws Exception Exception
	 */
	public DataObject openNetBank(DataObject para) throws Exception{
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// The flag is written before the row is read back, so a later checkNetBankOpened returns
		// "1" even if bank selection below throws. If no row matches the piid, the update changes
		// nothing and the select below raises the error.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			// PostgreSQL takes no table alias on the columns it sets.
			sqlBF.append("update bpzone.ws_ipay_order t set netbank_opened='1' where t.piid=? ");
		} else {
		sqlBF.append("update bpzone.ws_ipay_order t  ");
		sqlBF.append("set t.netbank_opened='1'  ");
		sqlBF.append("where t.piid=?  ");			
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));		
		sql.executeUpdate();
		
		//需要返回给页面，选定相应的银行	
		sqlBF.setLength(0);
		// yhid, orderid and jym are the three values the bank selection call needs.
		sqlBF.append("select t.yhid, t.orderid, jym  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");			
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		
		if (tmpds==null||tmpds.rowCount()==0){
			
			throw new AppException("打开网银时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
		}
		
		//选定工单中记录的银行
		String yhid = tmpds.getString(0,"yhid");
		String orderid = tmpds.getString(0,"orderid");
		String jym = tmpds.getString(0,"jym");
		
		// An empty DataObject from setSelectedBank counts as failure and is raised as a
		// BusinessException. Otherwise the stored yhid is added to the result, replacing any yhid
		// entry the call returned, so the page can mark the selected bank.
		DataObject result = iBankUtil.setSelectedBank(orderid,yhid,jym);
		if (result.isEmpty()){

			throw new BusinessException("选中银行，更新缴费银行失败");
		}
		result.put("yhid", tmpds.getString(0,"yhid"));
		return result;
	}
	
	/**
	 * 
	 * 仅从本地工单表校验网银支付状态。
	 * 
	 * @param para 本地的变量输入数据
	 * @return 回写到变量数据
	 * @throws Exception Exception
	 */
	public DataObject checkPayStateOnlyFromLocalDB(DataObject para) throws Exception{
		
		StringBuffer sqlBF = new StringBuffer();
		String paystate = null;
		
		sqlBF.setLength(0);
		// A missing paystate defaults to '1'. Example: a stored null gives '1' on both databases,
		// and on PostgreSQL a stored '' also gives '1' through nullif. Oracle stores '' as null,
		// so nvl alone covers that case there.
		sqlBF.append(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL ? "select coalesce(nullif(t.paystate, ''), '1') paystate  "
				: "select nvl(t.paystate, '1') paystate  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");			
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		
		if (tmpds==null||tmpds.rowCount()==0){			
			throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
		}
		paystate = tmpds.getString(0,"paystate");
		
		/**
		 * 网银支付状态值。
		 * paystate，网银支付状态值，1：未支付，2：支付成功，3：支付失败。默认值为1
		 */
		if("1".equals(paystate))
		{	
			// Each accepted value is returned as the same string in a new DataObject with the
			// single key paystate.
			DataObject result = new DataObject();		
			result.put("paystate","1");	
			return result;
		}
		else if("2".equals(paystate)){
			
			DataObject result = new DataObject();		
			result.put("paystate","2");	
			return result;
		}
		else if("3".equals(paystate)){
			
			DataObject result = new DataObject();		
			result.put("paystate","3");	
			return result;
		}
		else{
			// Any other value, for example "4", throws with the stored value quoted in the
			// message.
			throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+
					"]的工单记录的网银支付状态不合法，当前支付状态为["+paystate+
					"]，允许的合法值为1或2或3。");
		}
		
	}
	
	/**
	 * 页面按下【支付成功】按钮之后，本地工单未支付时查询网银订单状态并更新本地工单paystate，然后返回本地工单的支付状态（1：未支付，2：支付成功，3：支付失败。默认值为1）。
	 * 
	 * @param para 本地的变量输入数据
	 * @return 回写到变量数据
	 * @throws Exception Exception
	 */
	public DataObject pressSucceedBtn(DataObject para) throws Exception{
		
		StringBuffer sqlBF = new StringBuffer();
		
		sqlBF.setLength(0);
		// orderid, jym, appid and jfje are read together with paystate because they are the inputs
		// to the remote query below.
		sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");			
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		
		if (tmpds==null||tmpds.rowCount()==0){			
			throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
		}
		
		String paystateDB = tmpds.getString(0,"paystate");  
		String paystate = null;
		/**
		 * 网银支付状态值。paystate，网银支付状态值，1：未支付，2：支付成功，3：支付失败。默认值为1
		 */
		
		if("1".equals(paystateDB))
		{		
			//本地未支付时，查询网银订单状态。			
			ShopOrderBean orderResult = iBankUtil.queryOrderStateLightly(tmpds.getString(0,"orderid"),tmpds.getString(0,"jym"),tmpds.getString(0,"appid"),tmpds.getInt(0,"jfje")); 				
			
			// jfdzsj is read before branching but is used only when the remote state is "2".
			paystate = orderResult.getStatecode();
			String jfdzsj = orderResult.getJfdzsj();
			
			// A remote "1" leaves the row untouched, so it stays pending and the next press
			// queries the bank again.
			if ("1".equals(paystate)){
				//不更新数据。					
			}
			else if ("2".equals(paystate)){
				//更新DB，paystate状态置为2.并存储缴费到账时间
				sqlBF.setLength(0);
				// The extra paystate condition limits the write to rows that are still unpaid. If
				// another call has already set '2' or '3' between the read above and this update,
				// nothing matches and that value is kept. On PostgreSQL the time string is cast to
				// timestamp; on the other branch it is bound as a plain string.
				if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
					// PostgreSQL takes no table alias on the columns it sets; '' counts as unset as on Oracle.
					sqlBF.append("update bpzone.ws_ipay_order t set paystate='2', jfdzsj=cast(? as timestamp) ");
					sqlBF.append(" where t.piid=? and coalesce(nullif(t.paystate, ''), '1') = '1' ");
				} else {
				sqlBF.append("update bpzone.ws_ipay_order t ");
				sqlBF.append("   set t.paystate='2', t.jfdzsj=?  ");
				sqlBF.append(" where t.piid=? ");				
				sqlBF.append("   and nvl(t.paystate, '1') = '1' ");
				}
				sql.setSql(sqlBF.toString());
				// Parameter 1 is the arrival time and parameter 2 is the piid, matching the
				// placeholder order in both SQL variants.
				sql.setString(1,jfdzsj);
				sql.setString(2,para.getString("piid"));				
				sql.executeUpdate();
			}
			else if ("3".equals(paystate)){
				//更新DB，paystate状态置为3
				sqlBF.setLength(0);
				// The same guard applies here, so a failed result never overwrites a row that has
				// already been marked paid.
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
				sql.setString(1,para.getString("piid"));				
				sql.executeUpdate();			
			}
			else{
				//1：未支付，2：支付成功，3：支付失败。默认值为1
				throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+
						"]的工单查询到的网银支付状态不合法，查询到的支付状态为["+paystate+
						"]，允许的合法值为1或2或3。");	
			}			
		} 
		
		// Re-reading returns the state actually stored. Example: the bank reports "2" but a
		// concurrent call has already set '3', so the update matches no row and '3' is returned.
		sqlBF.setLength(0);
		sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");			
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));
		tmpds = sql.executeQuery();
		
		if (tmpds==null||tmpds.rowCount()==0){			
			throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
		}
		
		paystateDB = tmpds.getString(0,"paystate");  
		
		// '1' is also returned normally, so the page can keep waiting; only a value outside 1–3
		// throws.
		if("2".equals(paystateDB)){
			DataObject result = new DataObject();		
			result.put("paystate","2");	
			return result;
		}
		else if("3".equals(paystateDB)){
			DataObject result = new DataObject();		
			result.put("paystate","3");	
			return result;
		}
		else if("1".equals(paystateDB)){
			DataObject result = new DataObject();		
			result.put("paystate","1");	
			return result;
		}
		else{
			throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+
					"]的工单记录的网银支付状态不合法，当前支付状态为["+paystateDB+
					"]，允许的合法值为1或2或3。");
		}
		
	}

	/**
	 * 页面按下【支付失败】按钮之后，本地工单未支付时查询网银订单状态并更新本地工单paystate，然后返回本地工单的支付状态（1：未支付，2：支付成功，3：支付失败。默认值为1）。
	 * 
	 * @param para 本地的变量输入数据
	 * @return 回写到变量数据
	 * @throws Exception Exception
	 */
	public DataObject pressFailBtn(DataObject para) throws Exception{
		
		StringBuffer sqlBF = new StringBuffer();
		
		sqlBF.setLength(0);
		sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");			
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		
		if (tmpds==null||tmpds.rowCount()==0){			
			throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
		}
				
		String paystateDB = tmpds.getString(0,"paystate");   
		String paystate = null;
		/**
		 * 网银支付状态值。paystate，网银支付状态值，1：未支付，2：支付成功，3：支付失败。默认值为1
		 */
		
		if("1".equals(paystateDB))
		{		
			//本地未支付时，查询网银订单状态。						
			ShopOrderBean sbean = iBankUtil.queryOrderState(tmpds.getString(0,"orderid"),tmpds.getString(0,"jym"),tmpds.getString(0,"appid"),tmpds.getInt(0,"jfje"));
			
			// Unlike pressSucceedBtn, this calls queryOrderState and rejects a null or empty
			// remote status with its own error before any branch is tried.
			paystate = sbean.getStatecode();
			if (paystate==null||"".equals(paystate)){
				
				throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+
						"]的工单获取的网银支付状态为空。");
			}
			
			// A remote "1" causes no write; the re-read below then returns '1'.
			if ("1".equals(paystate)){
				//不更新数据。					
			}
			else if ("2".equals(paystate)){
				//更新DB，paystate状态置为2.并存储缴费到账时间
				sqlBF.setLength(0);
				if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
					// PostgreSQL takes no table alias on the columns it sets; '' counts as unset as on Oracle.
					sqlBF.append("update bpzone.ws_ipay_order t set paystate='2', jfdzsj=cast(? as timestamp) ");
					sqlBF.append(" where t.piid=? and coalesce(nullif(t.paystate, ''), '1') = '1' ");
				} else {
				sqlBF.append("update bpzone.ws_ipay_order t ");
				sqlBF.append("   set t.paystate='2', t.jfdzsj=?  ");
				sqlBF.append(" where t.piid=? ");				
				sqlBF.append("   and nvl(t.paystate,'1')='1' ");
				}
				sql.setSql(sqlBF.toString());
				// The arrival time is taken directly from the bean; parameter 2 is the piid.
				sql.setString(1,sbean.getJfdzsj());
				sql.setString(2,para.getString("piid"));				
				sql.executeUpdate();
			}
			else if ("3".equals(paystate)){
				//更新DB，paystate状态置为3
				sqlBF.setLength(0);
				if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
					sqlBF.append("update bpzone.ws_ipay_order t set paystate='3' ");
					sqlBF.append(" where t.piid=? and coalesce(nullif(t.paystate, ''), '1') = '1' ");
				} else {
				sqlBF.append("update bpzone.ws_ipay_order t ");
				sqlBF.append("   set t.paystate='3'  ");
				sqlBF.append(" where t.piid=? ");				
				sqlBF.append("   and nvl(t.paystate,'1')='1' ");
				}
				sql.setSql(sqlBF.toString());
				sql.setString(1,para.getString("piid"));				
				sql.executeUpdate();			
			}
			else{
				//1：未支付，2：支付成功，3：支付失败。默认值为1
				throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+
						"]的工单查询到的网银支付状态不合法，查询到的支付状态为["+paystate+
						"]，允许的合法值为1或2或3。");	
			}			
		} 	
		
		// This re-read serves the same purpose as in pressSucceedBtn: the returned state reflects
		// both this update and any concurrent one.
		sqlBF.setLength(0);
		sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");			
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));
		tmpds = sql.executeQuery();
		
		if (tmpds==null||tmpds.rowCount()==0){			
			throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
		}
		
		paystateDB = tmpds.getString(0,"paystate");  
		
		if("2".equals(paystateDB)){
			DataObject result = new DataObject();		
			result.put("paystate","2");	
			return result;
		}
		else if("3".equals(paystateDB)){
			DataObject result = new DataObject();		
			result.put("paystate","3");	
			return result;
		}
		else if("1".equals(paystateDB)){
			DataObject result = new DataObject();		
			result.put("paystate","1");	
			return result;
		}
		else{
			throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+
					"]的工单记录的网银支付状态不合法，当前支付状态为["+paystateDB+
					"]，允许的合法值为1或2或3。");
		}
		
	}

	/**
	 * 
	 * 重量级查询网银订单状态：本地工单未支付时查询网银订单状态并更新本地工单paystate，然后返回本地工单的支付状态，只允许2或3。
	 * @param para 本地的变量输入数据
	 * @return 回写到变量数据 
	 * @throws Exception 
	 */
	public DataObject queryOrderHeavy(DataObject para) throws Exception{
		
		StringBuffer sqlBF = new StringBuffer();
		
		sqlBF.setLength(0);
		sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");			
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		
		if (tmpds==null||tmpds.rowCount()==0){			
			throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
		}
				
		String paystateDB = tmpds.getString(0,"paystate");   
		String paystate = null;
		/**
		 * 网银支付状态值。paystate，网银支付状态值，1：未支付，2：支付成功，3：支付失败。默认值为1
		 */
		
		if("1".equals(paystateDB))
		{					
			// The heavy variant calls queryOrderStateHeavy with the same four stored inputs, and
			// an empty status is rejected just as in pressFailBtn.
			ShopOrderBean sbean = iBankUtil.queryOrderStateHeavy(tmpds.getString(0,"orderid"),tmpds.getString(0,"jym"),tmpds.getString(0,"appid"),tmpds.getInt(0,"jfje"));
			
			paystate = sbean.getStatecode();
			if (paystate==null||"".equals(paystate)){
				
				throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+
						"]的工单获取的网银支付状态为空。");
			}
			
			// Only "2" and "3" are accepted from the heavy query; a remote "1" or any other value
			// falls to the final else and throws, so this path never leaves the order pending by
			// design.
			if ("2".equals(paystate)){
				//更新DB，paystate状态置为2.并存储缴费到账时间
				sqlBF.setLength(0);
				if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
					// PostgreSQL takes no table alias on the columns it sets; '' counts as unset as on Oracle.
					sqlBF.append("update bpzone.ws_ipay_order t set paystate='2', jfdzsj=cast(? as timestamp) ");
					sqlBF.append(" where t.piid=? and coalesce(nullif(t.paystate, ''), '1') = '1' ");
				} else {
				sqlBF.append("update bpzone.ws_ipay_order t ");
				sqlBF.append("   set t.paystate='2', t.jfdzsj=?  ");
				sqlBF.append(" where t.piid=? ");				
				sqlBF.append("   and nvl(t.paystate,'1')='1' ");
				}
				sql.setSql(sqlBF.toString());
				sql.setString(1,sbean.getJfdzsj());
				sql.setString(2,para.getString("piid"));				
				sql.executeUpdate();
			}
			else if ("3".equals(paystate)){
				//更新DB，paystate状态置为3
				sqlBF.setLength(0);
				// The still-unpaid guard keeps a concurrent '2' from being overwritten by '3'.
				if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
					sqlBF.append("update bpzone.ws_ipay_order t set paystate='3' ");
					sqlBF.append(" where t.piid=? and coalesce(nullif(t.paystate, ''), '1') = '1' ");
				} else {
				sqlBF.append("update bpzone.ws_ipay_order t ");
				sqlBF.append("   set t.paystate='3'  ");
				sqlBF.append(" where t.piid=? ");				
				sqlBF.append("   and nvl(t.paystate,'1')='1' ");
				}
				sql.setSql(sqlBF.toString());
				sql.setString(1,para.getString("piid"));				
				sql.executeUpdate();			
			}
			else{
				//重量级查询只允许2：支付成功，3：支付失败
				throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+
						"]的工单查询到的网银支付状态不合法，查询到的支付状态为["+paystate+
						"]，允许的合法值为2或3。");	
			}			
		} 	
		
		// The stored state is re-read so the returned value is whatever the row holds after the
		// guarded update.
		sqlBF.setLength(0);
		sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");			
		sql.setSql(sqlBF.toString());
		sql.setString(1,para.getString("piid"));
		tmpds = sql.executeQuery();
		
		if (tmpds==null||tmpds.rowCount()==0){			
			throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
		}
		
		paystateDB = tmpds.getString(0,"paystate");  
		
		// Only '2' or '3' are returned. A row still holding '1', null or any other value throws,
		// naming 2 or 3 as the allowed values.
		if("2".equals(paystateDB)){
			DataObject result = new DataObject();		
			result.put("paystate","2");	
			return result;
		}
		else if("3".equals(paystateDB)){
			DataObject result = new DataObject();		
			result.put("paystate","3");	
			return result;
		}		
		else{
			throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+
					"]的工单记录的网银支付状态不合法，当前支付状态为["+paystateDB+
					"]，允许的合法值为2或3。");
		}
		
	}
	
}
