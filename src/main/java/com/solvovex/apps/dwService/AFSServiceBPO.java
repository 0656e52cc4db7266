/*
 * Exposes service entry points that load WSO or BKO classes named by the caller and run one of
 * their operations, and handles order callbacks from the i币 payment platform. Every reflective
 * entry point first passes the caller's class name through classOfKind, so no class is used until
 * it is confirmed to be a WSO or BKO. The rebirth-order request validates the input against the
 * stored order, tries to push an existing unpaid process into the transfer path through
 * letIPayProcessRollPay, and starts a new transfer process only if none accepts. The three
 * notification methods update paystate in bpzone.ws_ipay_order, but only for rows still at '1'.
 * All SQL goes through the same inherited sql object, which each step sets up again with setSql
 * and its own parameters.
 */
package com.solvovex.apps.dwService;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.apps.process.util.TaskUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.iBank.ShopOrderBean;
import com.solvovex.framework.iBank.iBankUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.WSO;

import java.lang.reflect.Method;
import java.util.List;

public class AFSServiceBPO extends BPO{	
	/**WSO接口：获取流程变量
	 * 参数
	 * ：	wsoFullName：调用的WSO名*/
	
	public DataObject get_bpvar_from_wso(DataObject para)throws Exception {
		String wsoFullName=para.getString("wsoFullName");
		
		// The operation label given here only appears in the error text when the class check
		// fails; the WSO call itself always uses DEFAULT_BIZ and the fixed method name
		// getProcessVarFromWS.
		Class wsoClass = classOfKind(wsoFullName, WSO.class, "get_bpvar_from_wso");
		WSO mwso = newWSO(wsoClass);
		
		return mwso.doMethod(GlobalNames.DEFAULT_BIZ,"getProcessVarFromWS", para,getUser());
	}
	
	/**WSO公共接口：获取流程需要的数据
	 * 参数
	 * ：	wsoFullName：调用的WSO名*/
	public DataObject getWSData(DataObject para)throws Exception {

		String wsoFullName=para.getString("wsoFullName");
		
		// Same path as get_bpvar_from_wso: check the class, create the WSO, and forward the whole
		// para map with the current user. The only difference is the fixed target method
		// getWSData.
		Class wsoClass = classOfKind(wsoFullName, WSO.class, "getWSData");
		WSO mwso = newWSO(wsoClass);
		
		return mwso.doMethod(GlobalNames.DEFAULT_BIZ,"getWSData", para,getUser());	
	}
	
	/**BKO公共接口：执行业务流程中的业务
	 * 	参数：bkoFullName：类名；bkoMethodName：调用的方法名*/
	public DataObject executeBKO(DataObject para) throws Exception {
		String bkoFullName = para.getString("bkoFullName");
		
		// The label "ws_bookkeeping" shapes only the error message when bkoFullName is not a BKO.
		// The method to run comes separately from para.bkoMethodName and receives the full para
		// map.
		Class bkoClass = classOfKind(bkoFullName, BKO.class, "ws_bookkeeping");
		BKO mbko = newBKO(bkoClass);		
		PRBean prbean = mbko.doMethod(para.getString("bkoMethodName"), para);
		String jzbz = prbean.getWorkFlag();
		String reportText = prbean.getReportText();
		// The PRBean is reduced to just workFlag and reportText; any other state it holds is not
		// returned to the caller.
		DataObject result = new DataObject();
		result.put("workFlag", jzbz);
		result.put("reportText", reportText);
		return result;
	}
	
	/**执行WSO的Stm方法
	 * 	参数：wsoFullName：类名；wsoMethodName：调用的方法名 */
	public DataObject executeSTM(DataObject para) throws Exception {
		CurrentUser cuser = new CurrentUser();
		cuser.setUserid("admin");
		String wsoFullName = para.getString("wsoFullName");
		String wsoMethodName=para.getString("wsoMethodName");
		Class wsoClass = classOfKind(wsoFullName, WSO.class, "doSTM");
		WSO mwso = newWSO(wsoClass);		
		// Unlike executeBKO, the WSO call gets getUser() as the acting user, and the method name
		// comes from para.wsoMethodName.
		PRBean prbean = mwso.doSTMMethod(wsoMethodName,para, getUser());
		String jzbz = prbean.getWorkFlag();
		String reportText = prbean.getReportText();
		DataObject result = new DataObject();
		result.put("workFlag", jzbz);
		result.put("reportText", reportText);
		return result;
	}
	
	/**获取polabel，从各个wso根据poid中获取标签**/
	public DataObject getPolabel(DataObject para)throws Exception{
		String wsoFullName=para.getString("wsoFullName");
		String poid=para.getString("poid");
		Class wsoClass = classOfKind(wsoFullName, WSO.class, "getPolabel");
		// getDeclaredMethod only finds a getPolabel(String) declared on the named class itself,
		// not one it inherits. newInstance needs an accessible no-argument constructor. Reflection
		// failures such as NoSuchMethodException propagate out of this method unchanged.
		Method method=wsoClass.getDeclaredMethod("getPolabel",String.class);	
		String polabel=(String)method.invoke(wsoClass.newInstance(), poid);	
		
		DataObject result=new DataObject();
		result.put("polabel", polabel);
		
		return result;
	}
	
	
	public DataObject doWatchdog(DataObject para)throws Exception{
		String wsoFullName=para.getString("wsoFullName");
		String wsoMethodName=para.getString("wsoMethodName");
		Class wsoClass = classOfKind(wsoFullName, WSO.class, "doWatchdog");
		// The method name comes from the caller and must be declared on the class itself with
		// exactly one DataObject parameter. Its return value is cast to DataObject and passed back
		// as is.
		Method method=wsoClass.getDeclaredMethod(wsoMethodName,DataObject.class);
		return (DataObject)method.invoke(wsoClass.newInstance(), para);
	}
	/**
	 * i币平台-请求再生订单服务
	 * 逻辑：
	 * 	1、校验参数是否符合要求；若不符合，抛错。
	 * 	2、校验数据库中是否存在该订单，且其信息与入参一致；若不是，抛错。
	 * 	3、查询相同业务信息、未支付的在途流程，若能推动，将流程变量“oldorderid”和“oldjym”分别赋值为入参中的原订单的orderID和jym后推动流程，并跳出该方法。
	 * 	4、否则启动转单流程，返回其result和comment。
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject iBankRequestRebirthOrder(DataObject para)throws Exception{
		//1、校验参数是否符合要求
		String orderid=para.getString("orderid");
		// Each required string parameter is rejected if it is null or empty, so an empty string
		// counts as missing. The checks run in order, and the first failure stops the call.
		if(orderid==null||"".equals(orderid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数orderid为空。");
		}
		String jym=para.getString("jym");
		if(jym == null || "".equals(jym)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数jym为空。");
		}
		String dsforderid=para.getString("dsforderid");
		if(dsforderid==null||"".equals(dsforderid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数dsforderid为空。");
		}
		String appid=para.getString("appid");
		if(appid==null||"".equals(appid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数appid为空。");
		}
		String jgid=para.getString("jgid");
		if(jgid==null||"".equals(jgid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数jgid为空。");
		}
		String ywlxid=para.getString("ywlxid");
		if(ywlxid==null||"".equals(ywlxid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数ywlxid为空。");
		}
		String customtype=para.getString("customtype");
		if(customtype==null||"".equals(customtype)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数customtype为空。");
		}
		// jfje is read as an int and must be positive; for example 0 or -5 is rejected before any
		// database access.
		int jfje=para.getInt("jfje");
		if(jfje<=0){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数jfje小于等于0。");
		}
		String customid=para.getString("customid");
		if(customid==null||"".equals(customid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数customid为空。");
		}
		
		
		
		//该订单查询结果的数据源
		StringBuffer sqlBF=new StringBuffer();
		// The order is looked up in both the live order table and the abandoned-order table, so an
		// order that was already abandoned can still be reborn. Both placeholders get the same
		// orderid, UNION removes identical rows, and only row 0 is used afterwards.
		sqlBF.append(" select t.jym oldjym,t.dsforderid olddsforderid, ");
		sqlBF.append(" 	t.appid,t.jgid,t.ywlxid,t.jfje,t.customtype, ");
		sqlBF.append(" 	t.customid,t.rebirthpdid,t.biz,t.bljgid  ");
		sqlBF.append(" from bpzone.ws_ipay_order t ");
		sqlBF.append(" where t.orderid=? ");
		sqlBF.append(" 	union ");
		sqlBF.append(" select t2.jym oldjym,t2.dsforderid olddsforderid, ");
		sqlBF.append("  t2.appid,t2.jgid,t2.ywlxid,t2.jfje,t2.customtype, ");
		sqlBF.append(" 	t2.customid,t2.rebirthpdid,t2.biz,t2.bljgid  ");
		sqlBF.append(" from  bpzone.ws_ipay_abandon_order t2  ");
		sqlBF.append(" where t2.orderid=? ");
		
		//2、校验数据库中是否存在该订单
		sql.setSql(sqlBF.toString());
		sql.setString(1, orderid);
		sql.setString(2, orderid);
		DataStore tmpds=sql.executeQuery();
		//若不存在，抛错
		if(tmpds==null||tmpds.rowCount()==0){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：不存在orderid为["+orderid+"]的订单信息。");
		}
		
		//【3】校验参数中的信息与该订单在数据库中所对应的信息是否一致
		//校验dsforderid
		if(!tmpds.getString(0, "olddsforderid").equals(dsforderid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：" +
					"orderid为["+orderid+"]的订单在数据库中记录的第三方订单号为["
					+tmpds.getString(0, "olddsforderid")+"]，与入参中的第三方订单号["+dsforderid+"]不一致。");
		}
		if(!tmpds.getString(0, "oldjym").equals(jym)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：" +
					"orderid为["+orderid+"]的订单在数据库中记录的校验码为["
					+tmpds.getString(0, "oldjym")+"]，与入参中的校验码号["+jym+"]不一致。");
		}
		if(!tmpds.getString(0, "jgid").equals(jgid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：" +
					"orderid为["+orderid+"]的订单在数据库中记录的机构编号为["
					+tmpds.getString(0, "jgid")+"]，与入参中的机构编号["+jgid+"]不一致。");
		}
		if(!tmpds.getString(0, "ywlxid").equals(ywlxid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：" +
					"orderid为["+orderid+"]的订单在数据库中记录的业务类型为["
					+tmpds.getString(0, "ywlxid")+"]，与入参中的业务类型["+ywlxid+"]不一致。");
		}
		// jfje is compared as an int on both sides. For example, a stored 100 and an input of 100
		// pass, while 100 against 99 throws.
		if(tmpds.getInt(0, "jfje") != jfje){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：" +
					"orderid为["+orderid+"]的订单在数据库中记录的缴费金额为["
					+tmpds.getInt(0, "jfje")+"]，与入参中的缴费金额["+jfje+"]不一致。");
		}
		if(!tmpds.getString(0, "customtype").equals(customtype)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：" +
					"orderid为["+orderid+"]的订单在数据库中记录的客户类型为["
					+tmpds.getString(0, "customtype")+"]，与入参中的客户类型["+customtype+"]不一致。");
		}
		if(!tmpds.getString(0, "customid").equals(customid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：" +
					"orderid为["+orderid+"]的订单在数据库中记录的业务编号为["
					+tmpds.getString(0, "customid")+"]，与入参中的业务编号["+customid+"]不一致。");
		}	
		// appid must pass two checks: it must equal the appid stored on the order, and it must
		// equal this system's BusinessNames.APPID.
		if(!appid.equals(tmpds.getString(0, "appid"))){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：" +
					"orderid为["+orderid+"]的订单在数据库中记录的appid为["
					+appid+"]，与子流程的appid["+tmpds.getString(0, "appid")+"]不一致。");
		}
		if(!BusinessNames.APPID.equals(appid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：" +
					"orderid为["+orderid+"]的订单在数据库中记录的appid为["
					+appid+"]，与当前系统的appid["+BusinessNames.APPID+"]不一致。");
		}
		//判断该订单是否配置了rebirth_pdid
		String rebirth_pdid=tmpds.getString(0, "rebirthpdid");
		if(rebirth_pdid==null||"".equals(rebirth_pdid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单未配置转单流程。");
		}
		//判断该订单是否配置了biz
		String biz=tmpds.getString(0, "biz");
		if(biz==null||"".equals(biz)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单未配置biz。");
		}
		//判断该订单是否配置了bljgid
		String bljgid=tmpds.getString(0, "bljgid");
		if(bljgid==null||"".equals(bljgid)){
			throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单未配置bljgid。");
		}				
		
		
		//4、查询相同业务信息且未支付的在途流程
		sqlBF.setLength(0);
		sqlBF.append(" select piid ");
		sqlBF.append(" from bpzone.ws_ipay_order t ");
		sqlBF.append(" where t.appid = ? and t.jgid = ? and t.ywlxid = ? ");
		sqlBF.append(" 		and t.jfje = ? and t.customtype = ? ");
		// Only the null-handling function differs between the PostgreSQL and other-database
		// branches; the filter logic is the same.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			sqlBF.append(" 		and t.customid = ? and coalesce(t.paystate,'1') != '2' ");
		} else {
		sqlBF.append(" 		and t.customid = ? and nvl(t.paystate,'1') != '2' ");
		}
		sqlBF.append(" 		and exists ");
		sqlBF.append(" 		(select * ");
		sqlBF.append("  	from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a ");
		sqlBF.append(" 		where a.id_ = t.piid) ");
		
		sql.setSql(sqlBF.toString());
		// Parameter positions must follow the placeholder order in the WHERE clause: appid, jgid,
		// ywlxid, jfje, customtype, customid.
		sql.setString(1, appid);
		sql.setString(2, jgid);
		sql.setString(3, ywlxid);
		sql.setInt(4, jfje);
		sql.setString(5, customtype);
		sql.setString(6, customid);
		DataStore piid_vds = sql.executeQuery();
		if(piid_vds != null && piid_vds.rowCount() > 0){
			for(int i = 0;i < piid_vds.rowCount();i ++){
				// doAT runs on each candidate before its active tasks are counted. Only a process
				// with exactly one active task is offered to letIPayProcessRollPay, which checks
				// the count again itself.
				String piid = piid_vds.getString(i, "piid");
				ProcessUtil.doAT(piid);
				List<String> tidList = ProcessUtil.getActiveTidList(piid);//查询出该父流程下在途的所有任务
				
				if(tidList != null && tidList.size() == 1){
					//尝试将流程推往转单，成功则跳出该方法
					if(letIPayProcessRollPay(piid, orderid, tmpds.getString(0, "oldjym"))){
						// A successful push returns null instead of a DataObject, so callers get
						// no result or comment in that case. A false result moves on to the next
						// candidate.
						return null;
					}
				}
			}
		}
		
		
		//5、启动转单流程
		DataObject newProcessPara = new DataObject();
		newProcessPara.put("olddsforderid", tmpds.getString(0, "olddsforderid"));
		newProcessPara.put("oldorderid", orderid);
		newProcessPara.put("oldjym", tmpds.getString(0, "oldjym"));		
		String piid = ProcessUtil.newProcessIndependently(biz, bljgid, rebirth_pdid, newProcessPara);
		//获取result和comment
		String result = (String)ProcessUtil.getTEEVarByPiid(piid, "result");
		String comment = (String)ProcessUtil.getTEEVarByPiid(piid, "comment");
		
		DataObject rdo = new DataObject();
		rdo.put("result", result);
		rdo.put("comment", comment);
		return rdo;
	}
	
	
	
	
	
	/**
	 * 校验子流程的状态，并根据校验的结果推进流程走向。<br/>
	 * 逻辑如下：<br/>
	 * 1、获取该流程在途任务的TDID。如果是【AUTWithoutPre】或【AUTWithPre】，直接返回false。<br/>
	 * 2、如果是【selectBank】或【payFailReport】，设置oldorderid和oldjym后将流程推往转单（btn_goRollPay），返回true。<br/>
	 * 3、如果是【waitNetBankPay】，根据数据库中的支付状态处理：<br/>
	 * 	3.1、支付状态为【3】，设置oldorderid和oldjym后将流程推往转单，返回true。<br/>
	 * 	3.2、支付状态为【2】，将流程推往下一步（btn_goNext），返回false。<br/>
	 * 	3.3、支付状态为【1】，向网银系统查询现在的支付状态：<br/>
	 * 		I、已支付，数据库更新支付状态为【2】，并将流程推往下一步，返回false。<br/>
	 * 		II、支付失败，数据库更新支付状态为【3】，并将流程推往转单，返回true。<br/>
	 * 		其余情况抛错。<br/>
	 * 4、其他TDID抛错。
	 * @param piid
	 * @param oldOrderID
	 * @param oldjym
	 * @return 返回true表示已在本次调用中将流程推往转单，返回false表示未推往转单
	 * @throws AppException
	 * @throws BusinessException
	 */
	private boolean letIPayProcessRollPay(String piid, String oldOrderID, 
			String oldjym)throws AppException, BusinessException{
		// The active tasks are fetched again here rather than trusted from the caller. Anything
		// other than exactly one task makes the method return false without touching the process.
		List<String> tidList = ProcessUtil.getActiveTidList(piid);//查询出该父流程下在途的所有任务
		if(tidList != null && tidList.size() == 1){
			//【1】获取在途任务的TDID
			String tid = tidList.get(0);
			// Which branch runs depends on the task definition id (tdid) of the single active
			// task.
			TIBean tibean = new TIBean(tid);
			String tdid = tibean.getTdid();
			
			//公用变量
			StringBuffer sqlBF=new StringBuffer();
			DataStore tempds = null;
			
			//【2】开始分支，对各类情况做推进。
			if("AUTWithoutPre".equals(tdid)||"AUTWithPre".equals(tdid))//不做处理
			{
				return false;
			}
			// oldorderid and oldjym are set before the task is completed with btn_goRollPay, so
			// they are in place when the transfer path runs. doAT then runs on the process again.
			if("selectBank".equals(tdid)||"payFailReport".equals(tdid)){
				try {
					ProcessUtil.setTEEVarByPiid(piid, "oldorderid", oldOrderID);
					ProcessUtil.setTEEVarByPiid(piid, "oldjym", oldjym);
					TaskUtil.completeTask(tid, "btn_goRollPay", getUser());
					ProcessUtil.doAT(piid);
				} catch (Exception e) {
					// Any failure in setting variables or completing the task is rethrown as an
					// AppException wrapping the cause.
					throw new AppException(e);
				}
				return true;
			}
			
			if("waitNetBankPay".equals(tdid)){
				//根据piid查询该流程订单的支付状态
				sqlBF.setLength(0);
				sqlBF.append(" select t.orderid, t.jym, t.jfje, t.paystate ");
				sqlBF.append(" from bpzone.ws_ipay_order t where t.piid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, piid);
				tempds = sql.executeQuery();
				if(tempds == null || tempds.size() == 0){
					throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：piid为["+piid+"]的信息不存在。");
				}
				
				String paystateDB = tempds.getString(0, "paystate");
				// A stored state of '3' follows the same transfer path as selectBank and
				// payFailReport, and the method returns true.
				if("3".equals(paystateDB)){
					//支付失败：将流程推往转单
					try {
						ProcessUtil.setTEEVarByPiid(piid, "oldorderid", oldOrderID);
						ProcessUtil.setTEEVarByPiid(piid, "oldjym", oldjym);
						TaskUtil.completeTask(tid, "btn_goRollPay", getUser());
						ProcessUtil.doAT(piid);
					} catch (Exception e) {
						throw new AppException(e);
					}
					return true;
				}
				// A stored state of '2' moves the process forward with btn_goNext. The method
				// returns false because no transfer happened, so the caller keeps looking or
				// starts a new process.
				if("2".equals(paystateDB)){
					//已支付：将流程推往下一步
					try {
						TaskUtil.completeTask(tid, "btn_goNext", getUser());
						ProcessUtil.doAT(piid);
					} catch (Exception e) {
						throw new AppException(e);
					}
					return false;
				}
				if("1".equals(paystateDB)){
					//支付中：向网银系统查询支付状态
					ShopOrderBean	result = iBankUtil.queryOrderStateHeavy(tempds.getString(0, "orderid"), 
							tempds.getString(0, "jym"), BusinessNames.APPID, tempds.getInt(0, "jfje"));
					String paystate = result.getStatecode();
					if(paystate != null && !"".equals(paystate))
					{
						// The update is committed before the task is completed. If completing the
						// task then fails, the new paystate stays in the database even though the
						// process does not move.
						Transaction ts = TransactionManager.getTransaction();
						if(paystate.equals("2"))//已支付
						{
							sqlBF.setLength(0);
							if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
								// On PostgreSQL the payment time string is cast to timestamp; the
								// other branch binds it as is.
								sqlBF.append(" update bpzone.ws_ipay_order t set paystate='2', jfdzsj=cast(? as timestamp) where t.piid=? ");
							} else {
							sqlBF.append(" update bpzone.ws_ipay_order t  ");
							sqlBF.append(" set t.paystate='2', t.jfdzsj=?  ");	
							sqlBF.append(" where t.piid=? ");
							}
							sql.setSql(sqlBF.toString());	
							// The jfdzsj value returned by the platform becomes the stored payment
							// time.
							sql.setString(1, result.getJfdzsj());
							sql.setString(2, piid);
							
							sql.executeUpdate();		
							ts.commit();
							try {
								TaskUtil.completeTask(tid, "btn_goNext", getUser());
								ProcessUtil.doAT(piid);
							} catch (Exception e) {
								throw new AppException(e);
							}				
							return false;
						}
						else if(paystate.equals("3"))//支付失败
						{
							// A failed payment is stored as '3' and committed. The process then
							// takes the same transfer path as the other failure branches and
							// returns true.
							sqlBF.setLength(0);
							if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
								sqlBF.append(" update bpzone.ws_ipay_order t set paystate='3' where t.piid=? ");
							} else {
							sqlBF.append(" update bpzone.ws_ipay_order t  ");
							sqlBF.append(" set t.paystate='3'  ");
							sqlBF.append(" where t.piid=? ");
							}
							sql.setSql(sqlBF.toString());	
							sql.setString(1, piid);
							sql.executeUpdate();		
							ts.commit();
								
							try {
								ProcessUtil.setTEEVarByPiid(piid, "oldorderid", oldOrderID);
								ProcessUtil.setTEEVarByPiid(piid, "oldjym", oldjym);
								TaskUtil.completeTask(tid, "btn_goRollPay", getUser());
								ProcessUtil.doAT(piid);
							} catch (Exception e) {
								throw new AppException(e);
							}
							return true;
						}
						// Any other non-empty state from the platform throws. For example, a reply
						// still at '1' ends the whole rebirth request with this error.
						throw new AppException("校验网银支付状态时出错：订单号为["+oldOrderID+"]的订单heavyQurey查询到的转单结果中支付状态为"+paystate+"。");
					}
					else
					{//此时查询的结果状态为空
						throw new AppException("校验网银支付状态时出错：订单号为["+oldOrderID+"]的订单查询到的转单结果中支付状态为空。");
					}
				}
				// A stored paystate other than '1', '2' or '3', including null, throws here.
				throw new AppException("子流程中支付状态非法！");
			}
			// A single active task in any step not listed above throws instead of returning false.
			throw new AppException("子流程中TDID非法！");
		}
		return false;
	}
	
	
	
	
	
	
	/**
	 * i币平台-告知我方订单支付成功服务<br/>
	 * 逻辑：
	 * 			1、校验参数是否符合要求<br/>
	 * 			2、若校验通过，更新该数据在订单临时表中的数据，否则，抛错。<br/>
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject iBankTellOrderPaySuccessed(DataObject para)throws AppException{
		String orderid=para.getString("orderid");
		// All four parameters are required, and an empty string is treated the same as null.
		if(orderid == null || "".equals(orderid)){
			throw new AppException("调用AFService.iBankTellOrderPaySuccessed时出错：参数orderid为空。");
		}
		String jym=para.getString("jym");
		if(jym == null || "".equals(jym)){
			throw new AppException("调用AFService.iBankTellOrderPaySuccessed时出错：参数jym为空。");
		}
		String jfje=para.getString("jfje");
		if(jfje == null || "".equals(jfje)){
			throw new AppException("调用AFService.iBankTellOrderPaySuccessed时出错：参数jfje为空。");
		}
		String jfdzsj=para.getString("jfdzsj");
		if(jfdzsj == null || "".equals(jfdzsj)){
			throw new AppException("调用AFService.iBankTellOrderPaySuccessed时出错：参数jfdzsj为空。");
		}
		
		StringBuffer sqlBF=new StringBuffer();
		// The paystate='1' condition makes this update apply only once. A repeated notification,
		// or one for an order already failed, updates no row and does not raise an error.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			sqlBF.append(" update bpzone.ws_ipay_order t set paystate='2', jfdzsj=cast(? as timestamp) ");
			sqlBF.append(" where t.orderid=? and jym= ? and jfje= ? and paystate='1' ");
		} else {
		sqlBF.append(" update bpzone.ws_ipay_order t  ");
		sqlBF.append(" set t.paystate='2', t.jfdzsj=?  ");	
		sqlBF.append(" where t.orderid=? ");
		sqlBF.append("   and jym= ? ");
		sqlBF.append("   and jfje= ? ");
		sqlBF.append("   and paystate='1' ");
		}
		
		sql.setSql(sqlBF.toString());	
		sql.setString(1, jfdzsj);
		sql.setString(2, orderid);
		sql.setString(3, jym);
		// jfje arrives as a string and is parsed with Double.valueOf. A non-numeric value throws
		// NumberFormatException before the update runs.
		sql.setDouble(4, Double.valueOf(jfje).doubleValue());
		// The number of updated rows is not checked, so an orderid/jym/jfje combination that
		// matches nothing still returns an empty DataObject.
		sql.executeUpdate();
		return new DataObject();
	}
	
	/**
	 * i币平台-告知支付失败服务<br/>
	 * 逻辑：<br/>
	 * 				1、检验参数<br/>
	 * 				2、把数据库中该订单（处于待支付状态）的状态置为“3:支付失败”。<br/>

	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject iBankTellOrderPayFailed(DataObject para)throws AppException{

		//1、检验参数
		String orderid=para.getString("orderid");
		// Only orderid and jym are required here; the amount is not part of the match.
		if(orderid == null || "".equals(orderid)){
			throw new AppException("调用AFService.iBankTellOrderPayFailed时出错：参数orderid为空。");
		}
		String jym=para.getString("jym");
		if(jym == null || "".equals(jym)){
			throw new AppException("调用AFService.iBankTellOrderPayFailed时出错：参数jym为空。");
		}
		
		
		//2、根据orderid和jym把处于待支付状态的订单状态置为“3:支付失败”。
		StringBuffer sqlBF=new StringBuffer();
		// Like the success notice, only a row still at '1' moves, here to '3'. Orders already paid
		// or failed are left unchanged.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			sqlBF.append(" update bpzone.ws_ipay_order t set paystate='3' ");
			sqlBF.append(" where t.orderid=? and t.jym= ? and t.paystate='1' ");
		} else {
		sqlBF.append(" update bpzone.ws_ipay_order t ");
		sqlBF.append(" set t.paystate='3' ");
		sqlBF.append(" where t.orderid=? ");
		sqlBF.append("   and t.jym= ? ");
		sqlBF.append("   and t.paystate='1' ");		
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, orderid);
		sql.setString(2, jym);
		sql.executeUpdate();
		return new DataObject();
	}
	
	/**
	 * i币平台-告知我方订单支付状态服务<br/>
	 * 逻辑：
	 * 			1、校验参数是否符合要求<br/>
	 * 			2、若校验通过，更新该数据在订单临时表中的数据，否则，抛错。<br/>
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject iBank10TellOrderPayState(DataObject para)throws AppException{
		String orderid=para.getString("orderid");
		if(orderid == null || "".equals(orderid)){
			throw new AppException("调用AFService.iBank10TellOrderPayState时出错：参数orderid为空。");
		}
		// The new state comes from the para key "orderzt" and is stored exactly as received, with
		// no check on its value.
		String paystate=para.getString("orderzt");
		if(paystate == null || "".equals(paystate)){
			throw new AppException("调用AFService.iBank10TellOrderPayState时出错：参数paystate为空。");
		}
				
		StringBuffer sqlBF=new StringBuffer();
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			// '' counts as no time, as on Oracle
			sqlBF.append(" update bpzone.ws_ipay_order t set paystate=?, jfdzsj=cast(nullif(?, '') as timestamp) ");
			// Only rows still at '1' change, so a later notice for the same order has no effect.
			sqlBF.append(" where t.orderid=? and t.paystate = '1' ");
		} else {
		sqlBF.append(" update bpzone.ws_ipay_order t  ");
		sqlBF.append(" set t.paystate=?,t.jfdzsj=?  ");	
		sqlBF.append(" where t.orderid=? ");
		sqlBF.append("   and t.paystate = '1' ");
		}
		
		sql.setSql(sqlBF.toString());	
		sql.setString(1, paystate);
		// jfsj is optional and defaults to an empty string, which PostgreSQL turns into a null
		// timestamp through nullif.
		sql.setString(2, para.getString("jfsj", ""));
		sql.setString(3, orderid);
		sql.executeUpdate();
		return new DataObject();
	}

	/**
	 * 按调用方给出的类名取类：不初始化该类，先校验其为kind（WSO或BKO），否则抛错，其静态代码不会执行
	 */
	private static Class classOfKind(String fullName, Class kind, String operation) throws Exception{
		// Passing false to Class.forName loads the class without running its static initializers,
		// and this class's own loader is used. For example, "java.lang.String" checked against
		// WSO.class loads fine but fails isAssignableFrom, so an AppException is thrown before any
		// instance is created.
		Class cla = Class.forName(fullName, false, AFSServiceBPO.class.getClassLoader());
		if(!kind.isAssignableFrom(cla)){
			throw new AppException("调用AFService."+operation+"时出错：类["+fullName+"]不是"+kind.getSimpleName()+"。");
		}
		return cla;
	}
}
