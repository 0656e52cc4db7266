/*
 * Wraps the payment service for one order's life: create it, query its state, list and pick banks,
 * move it onto a new order, and seed and finish the workflow subprocess that drives payment. Every
 * versioned wrapper first asks getIBankVersion. For 1.0 it reads the service address from
 * sep.syspara and calls IBankService through DirectServiceClient. For 2.0 it calls IBank20Service
 * locally and turns an errcode of -1 into an AppException. The two seed methods map a task to its
 * execution id and gather process variables, arguments and the task's candidates, writing the seed
 * only after every check passes. endPayProcessAboutSuccessOrder and assertOrderFail move an
 * order's process on by completing its current task as an anonymous user.
 */
package com.solvovex.framework.iBank;

import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.apps.process.util.TaskUtil;
import com.solvovex.apps.serviceclient.DirectServiceClient;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields of its own; the configured version lives in the static iBankNames.iBankVersion,
 * which every versioned method reads anew through getIBankVersion, so a change to it alters the
 * branch the next call takes.
 */
public class iBankUtil
{
	//获取IBank版本号
	public static String getIBankVersion() throws AppException
	{
		// Null and the empty string are both treated as unconfigured and fail before the value
		// check below.
		if(iBankNames.iBankVersion == null || "".equals(iBankNames.iBankVersion))
			throw new AppException("应用系统中没有配置iBank版本号变量【iBankNames.iBankVersion】，请检查!");
		// Only the exact strings 1.0 and 2.0 pass; a value such as 2, or 2.0 with a trailing
		// space, reaches the else branch and throws, so callers can rely on the returned string
		// being one of the two.
		if("1.0".equals(iBankNames.iBankVersion) || "2.0".equals(iBankNames.iBankVersion)) 
		{
			return iBankNames.iBankVersion;
		}
		else
		{
			throw new AppException("应用系统中配置的iBank版本号为【"+iBankNames.iBankVersion+"】，正确的值可选择【1.0】或【2.0】，请检查!");
		}
	}
	
	/**************************缴费结果单边账推送****************************/
	public static void rollUnilateralAccountToNewOrder(String appid,String oldorderid,String oldjym,String neworderid,String newjym) throws AppException, BusinessException
	{
		// This always goes through IBank20Service, whatever the configured version. An errcode of
		// "-1" is reported as an AppException carrying errtext.
		DataObject paravdo=new DataObject();
		paravdo.put("appid", appid);
		paravdo.put("oldorderid", oldorderid); 
		paravdo.put("neworderid", neworderid);
		paravdo.put("oldjym", oldjym);
		paravdo.put("newjym", newjym); 	
		
		DataObject resultvdo = LocalServiceClient.invokeService("IBank20Service","appRequestRebirthOrder",paravdo);
		// Any other errcode, including a missing one read as the empty default, counts as success,
		// and the method returns without reading anything else from the response.
		if("-1".equals(resultvdo.getString("errcode","")))
		{
			throw new AppException(resultvdo.getString("errtext"));
		}
	}
	
	/**********************生成订单信息相关************************/
	public static ShopOrderHeadBean generateOrder(String appid,String dsforderid,String jgid,String ywlxid,String jfje,String customtype,String customid,String customname,String description) throws AppException,BusinessException
	{
		// Required arguments are rejected when null or blank after trim, so a string of spaces
		// fails like null; the checks run top to bottom, so the first failing one decides the
		// message.
		if (appid==null||appid.trim().isEmpty())throw new BusinessException("初始化订单异常：业务系统appid为空");
		if (jgid==null||jgid.trim().isEmpty())throw new BusinessException("初始化订单异常：收费机构ID为空");
		if (ywlxid==null||ywlxid.trim().isEmpty())throw new BusinessException("初始化订单异常：业务类型ID为空");
		if (jfje==null||jfje.trim().isEmpty())throw new BusinessException("初始化订单异常：缴费金额为空");
		// Amounts must be whole numbers in string form: "1050" passes, while "10.50" is stopped
		// here. Text that is not a number, such as "abc", gets past this check and makes
		// Long.valueOf throw NumberFormatException, which is not wrapped.
		if (jfje.contains("."))throw new BusinessException("初始化订单异常：缴费金额为空");
		long jfjel=Long.valueOf(jfje);
		// Zero and negatives are refused after parsing: "0" gives 0 and "-5" gives -5, and both
		// throw. The parsed long is used only for this test; the request carries the original
		// string.
		if ( jfjel <=0)throw new BusinessException("初始化订单异常：缴费金额为负数或0");
		// dsforderid, customname and description are optional and become empty strings, so the
		// request never carries null for them.
		if (dsforderid==null)dsforderid="";
		if (customtype==null||customtype.trim().isEmpty())throw new BusinessException("初始化订单异常：客户类型为空");
		if (customid==null||customid.trim().isEmpty())throw new BusinessException("初始化订单异常：客户ID为空");
		if (customname==null)customname="";
		if (description==null)description="";
		
		DataObject paravdo=new DataObject();
		paravdo.put("appid", appid);
		paravdo.put("jgid", jgid);
		paravdo.put("ywlxid", ywlxid);
		paravdo.put("jfje", jfje);
		paravdo.put("dsforderid", dsforderid);
		paravdo.put("customtype", customtype);
		paravdo.put("customid", customid);
		paravdo.put("customname", customname);
		paravdo.put("description", description);
	
		DataObject resultvdo = new DataObject();
		
		// Each version test calls getIBankVersion again, which re-validates the setting and throws
		// for anything other than 1.0 or 2.0 before either branch runs.
		if(getIBankVersion().equals("1.0"))
		{
			//为了获取服务地址，查询syspara表数据
			StringBuffer sqlBF=new StringBuffer();
			Sql sql = new Sql();
			
			sqlBF.setLength(0);
			// The 1.0 service address is the csz column of the first sep.syspara row whose csbh is
			// IBank_URL. With no such row the call stops with an AppException; with several rows
			// only row 0 is used. The same lookup is repeated in every 1.0 branch below.
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			
			if(ds.rowCount()==0)
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			String iBankUrl = ds.getString(0, "csz");
			
			// The 1.0 path calls generateOrder20 on IBankService and, unlike 2.0, does not inspect
			// errcode; the response is used as returned.
			resultvdo = DirectServiceClient.invokeService(iBankUrl,"IBankService","generateOrder20",paravdo);
		}
		else if(getIBankVersion().equals("2.0"))
		{
			// The 2.0 path calls generateOrder on IBank20Service; errcode -1 becomes an
			// AppException carrying errtext, and any other errcode is taken as success.
			resultvdo = LocalServiceClient.invokeService("IBank20Service","generateOrder",paravdo);
			String errcode = resultvdo.getString("errcode","");
			if("-1".equals(errcode))
			{
				throw new AppException(resultvdo.getString("errtext"));
			}
		}
		else
		{
			throw new AppException("应用系统中配置的iBank版本号为【"+iBankNames.iBankVersion+"】，正确的值可选择【1.0】或【2.0】，请检查!");
		}
		
		// Only orderid and jym are taken from the response; together they are the pair that the
		// query, bank and rebirth methods below need to address this order again.
		ShopOrderHeadBean shopOrderHeadBean = new ShopOrderHeadBean();
		shopOrderHeadBean.setOrderid(resultvdo.getString("orderid"));
		shopOrderHeadBean.setJym(resultvdo.getString("jym"));
		
		return shopOrderHeadBean;
	}

	/**********************查询订单状态************************/
	public static ShopOrderBean queryOrderState(String orderid,String jym,String appid,int jfje_fen) throws AppException,BusinessException
	{
		// orderid, jym and appid must each be non-blank; jfje_fen is not checked here but is
		// compared with the amount the service returns at the end.
		if (orderid==null||orderid.trim().isEmpty())throw new BusinessException("订单查询异常：订单号为空！");
		if (jym==null||jym.trim().isEmpty())throw new BusinessException("订单查询异常：校验码为空！");
		if (appid==null||appid.trim().isEmpty())throw new BusinessException("订单查询异常：业务系统APPID为空！");
			
		DataObject paravdo=new DataObject();
		paravdo.put("orderid", orderid);
		paravdo.put("jym", jym);
		paravdo.put("appid", appid);

		DataObject resultvdo = new DataObject();
		ShopOrderBean shopOrderBean = new ShopOrderBean();
		
		if(getIBankVersion().equals("1.0"))
		{
			//为了获取服务地址，查询syspara表数据
			StringBuffer sqlBF=new StringBuffer();
			Sql sql = new Sql();
			
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			
			if(ds.rowCount()==0)
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			String iBankUrl = ds.getString(0, "csz");
			
			// Version 1.0 answers queryOrder with the state in orderzt and the payment time in
			// jfsj; the code maps these onto the bean's statecode, statecontent and jfdzsj.
			resultvdo = DirectServiceClient.invokeService(iBankUrl,"IBankService","queryOrder",paravdo);

			String statecontent = "";
			String statecode = resultvdo.getString("orderzt");

		    // The three codes map to fixed texts: 1 to waiting, 2 to successed, 3 to failed. Any
		    // other value, including a missing orderzt, throws, so a 1.0 result always carries one
		    // of these three pairs.
		    if("1".equals(statecode))  statecontent = "waiting";
		    else if("2".equals(statecode))  statecontent = "successed"; 
		    else if("3".equals(statecode))  statecontent = "failed";
		    else  throw  new  AppException("查询订单异常：订单状态返回非法！");

			// orderid and jym are copied from the arguments rather than the response, and the
			// fields that 1.0 does not supply are filled with empty strings.
			shopOrderBean.setOrderid(orderid);
			shopOrderBean.setJym(jym);
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			// The amount arrives as a number and is cast to int, which drops any fraction: 1050.0
			// becomes 1050, and so does 1050.9, before the amount check below.
			shopOrderBean.setJfjeFen((int) resultvdo.getDouble("jfje"));
			shopOrderBean.setStatecode(statecode);
			shopOrderBean.setStatecontent(statecontent);
			shopOrderBean.setJfdzsj(resultvdo.getString("jfsj"));
			shopOrderBean.setDsforderid("");
			shopOrderBean.setCustomtype("");
			shopOrderBean.setCustomid("");
			shopOrderBean.setCustomname("");
			shopOrderBean.setDescription("");
			shopOrderBean.setYhid("");
		}
		else if(getIBankVersion().equals("2.0"))
		{
			// 2.0 uses appQueryOrder, whose response already holds statecode and statecontent, so
			// no mapping is done and the order fields are copied as returned.
			resultvdo = LocalServiceClient.invokeService("IBank20Service","appQueryOrder",paravdo);
			String errcode = resultvdo.getString("errcode","");
			if("-1".equals(errcode))
			{
				throw new AppException(resultvdo.getString("errtext"));
			}
			
			shopOrderBean.setOrderid(resultvdo.getString("orderid"));
			shopOrderBean.setJym(resultvdo.getString("jym"));
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setDsforderid(resultvdo.getString("dsforderid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			// Here jfje is parsed as text: "1050" gives 1050, while "1050.00" or a missing value
			// makes Integer.parseInt throw NumberFormatException.
			shopOrderBean.setJfjeFen(Integer.parseInt(resultvdo.getString("jfje")));
			shopOrderBean.setCustomtype(resultvdo.getString("customtype"));
			shopOrderBean.setCustomid(resultvdo.getString("customid"));
			shopOrderBean.setCustomname(resultvdo.getString("customname"));
			shopOrderBean.setDescription(resultvdo.getString("description"));
			shopOrderBean.setStatecode(resultvdo.getString("statecode"));
			shopOrderBean.setStatecontent(resultvdo.getString("statecontent"));
			shopOrderBean.setJfdzsj(resultvdo.getString("jfdzsj"));
			// yhid alone is read with an empty-string default, so an order without a chosen bank
			// gets an empty yhid.
			shopOrderBean.setYhid(resultvdo.getString("yhid",""));
		}
		else
		{
			throw new AppException("应用系统中配置的iBank版本号为【"+iBankNames.iBankVersion+"】，正确的值可选择【1.0】或【2.0】，请检查!");
		}			

		// The amount check runs after either branch. A caller passing 1000 for an order that the
		// service reports as 1050 gets an AppException even when the order is paid, so a state is
		// returned only when both sides agree on the amount.
		if (shopOrderBean.getJfjeFen() != jfje_fen)throw new AppException("调用iBankUtil.queryOrderState异常：传入的缴费金额与查询的订单金额不一致！");

		return shopOrderBean;
	}
	

	/**
	 * Validation, the 1.0 branch and the final amount check match queryOrderState exactly; only
	 * the 2.0 branch differs, calling appQueryOrderLightly and mapping the same response fields.
	 */
	public static ShopOrderBean queryOrderStateLightly(String orderid,String jym,String appid,int jfje_fen) throws AppException,BusinessException
	{
		if (orderid==null||orderid.trim().isEmpty())throw new BusinessException("订单查询异常：订单号为空！");
		if (jym==null||jym.trim().isEmpty())throw new BusinessException("订单查询异常：校验码为空！");
		if (appid==null||appid.trim().isEmpty())throw new BusinessException("订单查询异常：业务系统APPID为空！");
			
		DataObject paravdo=new DataObject();
		paravdo.put("orderid", orderid);
		paravdo.put("jym", jym);
		paravdo.put("appid", appid);

		DataObject resultvdo = new DataObject();
		ShopOrderBean shopOrderBean = new ShopOrderBean();
		
		if(getIBankVersion().equals("1.0"))
		{
			//为了获取服务地址，查询syspara表数据
			StringBuffer sqlBF=new StringBuffer();
			Sql sql = new Sql();
			
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			
			if(ds.rowCount()==0)
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			String iBankUrl = ds.getString(0, "csz");
			
			resultvdo = DirectServiceClient.invokeService(iBankUrl,"IBankService","queryOrder",paravdo);

			String statecontent = "";
			String statecode = resultvdo.getString("orderzt");

		    if("1".equals(statecode))  statecontent = "waiting";
		    else if("2".equals(statecode))  statecontent = "successed"; 
		    else if("3".equals(statecode))  statecontent = "failed";
		    else  throw  new  AppException("查询订单异常：订单状态返回非法！");

			shopOrderBean.setOrderid(orderid);
			shopOrderBean.setJym(jym);
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			shopOrderBean.setJfjeFen((int) resultvdo.getDouble("jfje"));
			shopOrderBean.setStatecode(statecode);
			shopOrderBean.setStatecontent(statecontent);
			shopOrderBean.setJfdzsj(resultvdo.getString("jfsj"));
			shopOrderBean.setDsforderid("");
			shopOrderBean.setCustomtype("");
			shopOrderBean.setCustomid("");
			shopOrderBean.setCustomname("");
			shopOrderBean.setDescription("");
			shopOrderBean.setYhid("");
		}
		else if(getIBankVersion().equals("2.0"))
		{
			// The response is read with the same keys as appQueryOrder, and parseInt below needs
			// jfje as an integer string.
			resultvdo = LocalServiceClient.invokeService("IBank20Service","appQueryOrderLightly",paravdo);
			String errcode = resultvdo.getString("errcode","");
			if("-1".equals(errcode))
			{
				throw new AppException(resultvdo.getString("errtext"));
			}
			
			shopOrderBean.setOrderid(resultvdo.getString("orderid"));
			shopOrderBean.setJym(resultvdo.getString("jym"));
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setDsforderid(resultvdo.getString("dsforderid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			shopOrderBean.setJfjeFen(Integer.parseInt(resultvdo.getString("jfje")));
			shopOrderBean.setCustomtype(resultvdo.getString("customtype"));
			shopOrderBean.setCustomid(resultvdo.getString("customid"));
			shopOrderBean.setCustomname(resultvdo.getString("customname"));
			shopOrderBean.setDescription(resultvdo.getString("description"));
			shopOrderBean.setStatecode(resultvdo.getString("statecode"));
			shopOrderBean.setStatecontent(resultvdo.getString("statecontent"));
			shopOrderBean.setJfdzsj(resultvdo.getString("jfdzsj"));
			shopOrderBean.setYhid(resultvdo.getString("yhid",""));

		}
		else
		{
			throw new AppException("应用系统中配置的iBank版本号为【"+iBankNames.iBankVersion+"】，正确的值可选择【1.0】或【2.0】，请检查!");
		}			

		// The jfje_fen argument must equal the queried amount exactly, as in queryOrderState.
		if (shopOrderBean.getJfjeFen() != jfje_fen)throw new AppException("调用iBankUtil.queryOrderState异常：传入的缴费金额与查询的订单金额不一致！");

		return shopOrderBean;
	}

	/**
	 * This is the same as queryOrderState except that version 2.0 calls appQueryOrderHeavy. The
	 * 1.0 branch is identical. assertOrderFail uses this variant.
	 */
	public static ShopOrderBean queryOrderStateHeavy(String orderid,String jym,String appid,int jfje_fen) throws AppException,BusinessException
	{
		if (orderid==null||orderid.trim().isEmpty())throw new BusinessException("订单查询异常：订单号为空！");
		if (jym==null||jym.trim().isEmpty())throw new BusinessException("订单查询异常：校验码为空！");
		if (appid==null||appid.trim().isEmpty())throw new BusinessException("订单查询异常：业务系统APPID为空！");
			
		DataObject paravdo=new DataObject();
		paravdo.put("orderid", orderid);
		paravdo.put("jym", jym);
		paravdo.put("appid", appid);

		DataObject resultvdo = new DataObject();
		ShopOrderBean shopOrderBean = new ShopOrderBean();
		
		if(getIBankVersion().equals("1.0"))
		{
			//为了获取服务地址，查询syspara表数据
			StringBuffer sqlBF=new StringBuffer();
			Sql sql = new Sql();
			
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			
			if(ds.rowCount()==0)
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			String iBankUrl = ds.getString(0, "csz");
			
			resultvdo = DirectServiceClient.invokeService(iBankUrl,"IBankService","queryOrder",paravdo);

			String statecontent = "";
			String statecode = resultvdo.getString("orderzt");

		    if("1".equals(statecode))  statecontent = "waiting";
		    else if("2".equals(statecode))  statecontent = "successed"; 
		    else if("3".equals(statecode))  statecontent = "failed";
		    else  throw  new  AppException("查询订单异常：订单状态返回非法！");

			shopOrderBean.setOrderid(orderid);
			shopOrderBean.setJym(jym);
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			shopOrderBean.setJfjeFen((int) resultvdo.getDouble("jfje"));
			shopOrderBean.setStatecode(statecode);
			shopOrderBean.setStatecontent(statecontent);
			shopOrderBean.setJfdzsj(resultvdo.getString("jfsj"));
			shopOrderBean.setDsforderid("");
			shopOrderBean.setCustomtype("");
			shopOrderBean.setCustomid("");
			shopOrderBean.setCustomname("");
			shopOrderBean.setDescription("");
			shopOrderBean.setYhid("");
		}
		else if(getIBankVersion().equals("2.0"))
		{
			resultvdo = LocalServiceClient.invokeService("IBank20Service","appQueryOrderHeavy",paravdo);
			String errcode = resultvdo.getString("errcode","");
			if("-1".equals(errcode))
			{
				throw new AppException(resultvdo.getString("errtext"));
			}
			
			shopOrderBean.setOrderid(resultvdo.getString("orderid"));
			shopOrderBean.setJym(resultvdo.getString("jym"));
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setDsforderid(resultvdo.getString("dsforderid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			shopOrderBean.setJfjeFen(Integer.parseInt(resultvdo.getString("jfje")));
			shopOrderBean.setCustomtype(resultvdo.getString("customtype"));
			shopOrderBean.setCustomid(resultvdo.getString("customid"));
			shopOrderBean.setCustomname(resultvdo.getString("customname"));
			shopOrderBean.setDescription(resultvdo.getString("description"));
			shopOrderBean.setStatecode(resultvdo.getString("statecode"));
			shopOrderBean.setStatecontent(resultvdo.getString("statecontent"));
			shopOrderBean.setJfdzsj(resultvdo.getString("jfdzsj"));
			shopOrderBean.setYhid(resultvdo.getString("yhid",""));
		}
		else
		{
			throw new AppException("应用系统中配置的iBank版本号为【"+iBankNames.iBankVersion+"】，正确的值可选择【1.0】或【2.0】，请检查!");
		}			

		// assertOrderFail passes the jfje stored in bpzone.ws_ipay_order, so for it this check
		// compares the local record with the service's amount.
		if (shopOrderBean.getJfjeFen() != jfje_fen)throw new AppException("调用iBankUtil.queryOrderState异常：传入的缴费金额与查询的订单金额不一致！");

		return shopOrderBean;
	}

	/************************************点击去缴费时 准备缴费子流程种子数据*************************************************/
	/**
	 * 在BPZone.ti_addition中写入以后子流程做刷新界面所需的数据
	 * 本方法是把支付系统子流程需要用的初始化数据，都存到BPZone.ti_addition中。
	 */
	public static void prepareIPayProcessSeed(String tid,String dsforderid,String jgid,
			String ywlxid,int jfje_fen,String customtype,String customid,String customname,
			String description,String rebirthPdid,String jfjzrq) throws AppException,BusinessException
	{
		// tid is checked first because every later lookup, the execution id and the candidate
		// list, is keyed by it; a blank tid is not rejected here and fails the lookup below
		// instead.
		if(tid==null||"".equals(tid)) throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：tid不能为空。");
		
		Sql sql=new Sql();
		DataStore tmpds;
		StringBuffer sqlBF=new StringBuffer();
		String eid;
		
		sqlBF.setLength(0);
		// bpzone.ti_addition maps the task to its execution id eid; the process variables read
		// next and the seed written at the end are both addressed by that eid, and only the first
		// matching row is used.
		sqlBF.append("select t.eid from bpzone.ti_addition t where t.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		tmpds=sql.executeQuery();
		if(tmpds==null||tmpds.rowCount()==0){ throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：在BPZone.ti_addtion中未创建tid为["+tid+"]的记录。"); }
		eid=tmpds.getString(0, "eid");
		
		DataObject ipaySeed=new DataObject();
		Object bizObj;
		String biz;
		Object bljgidObj;
		String bljgid;
		List<String> _process_candidaterolelist;
		
		// biz and bljgid come from process variables and must be non-empty; each is cast to
		// String, so a variable stored with another type fails with ClassCastException.
		bizObj = ProcessUtil.getEVarByEid(eid, "biz");
		if(bizObj==null){ throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：流程变量biz为空。"); }
		biz=(String)bizObj;
		if("".equals(biz)){ throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：流程变量biz为空。"); }
		ipaySeed.put("biz", biz);
		
		bljgidObj = ProcessUtil.getEVarByEid(eid, "bljgid");
		if(bljgidObj==null){ throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：流程变量bljgid为空。"); }
		bljgid=(String)bljgidObj;
		if("".equals(bljgid)){ throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：流程变量bljgid为空。"); }
		ipaySeed.put("bljgid", bljgid);
		
		// The argument checks run only after the process variables are read, so a missing variable
		// is reported before a missing argument.
		if(dsforderid==null||"".equals(dsforderid)) throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参dsforderid为空。");
		ipaySeed.put("dsforderid", dsforderid);
		
		if(jgid==null||"".equals(jgid)) throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参jgid为空。");
		ipaySeed.put("jgid", jgid);
		
		if(ywlxid==null||"".equals(ywlxid)) throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参ywlxid为空。");
		ipaySeed.put("ywlxid", ywlxid);
		
		// jfje_fen goes into the seed under the key jfje as an int with no range check, unlike
		// generateOrder, which rejects zero and negative amounts.
		ipaySeed.put("jfje", jfje_fen);
		
		if(customtype==null||"".equals(customtype)) throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参customtype为空。");
		ipaySeed.put("customtype", customtype);
		
		if(customid==null||"".equals(customid)) throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参customid为空。");
		ipaySeed.put("customid", customid);
		
		if(customname==null||"".equals(customname)) throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参customname为空。");
		ipaySeed.put("customname", customname);
		
		// description is optional and stored as an empty string when null.
		if(description==null) description="";
		
		if(jfjzrq==null) jfjzrq="";
		// An empty or blank jfjzrq means no deadline; otherwise it is compared as text with
		// today's date in yyyyMMdd form, which orders correctly only when jfjzrq uses the same
		// eight-digit form. A deadline equal to today passes because compareTo returns 0;
		// yesterday's gives a negative result and throws.
		if(!jfjzrq.trim().isEmpty()){
			//判断缴费截止时间>=当前时间
			String cur_date_str = DateUtil.getCurrentDateToString("yyyyMMdd");
			if(jfjzrq.compareTo(cur_date_str)<0)
				throw new BusinessException("缴费截止日期【"+jfjzrq+"】小于当前日期！");
		}
		
		ipaySeed.put("description",description);
		ipaySeed.put("jfjzrq",jfjzrq);
		// rebirthPdid is stored as given, including null, with no check.
		ipaySeed.put("rebirthPdid",rebirthPdid);
		
		sqlBF.setLength(0);
		// A dsforderid already present in bpzone.ws_ipay_order for this application's
		// BusinessNames.APPID means that third-party order has already gone to payment, so a
		// second seed for it is refused with a BusinessException rather than an AppException.
		sqlBF.append("select 1 from bpzone.ws_ipay_order t ");
		sqlBF.append("where t.dsforderid=?  ");
		sqlBF.append("      and t.appid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, dsforderid);
		sql.setString(2, BusinessNames.APPID);
		tmpds=sql.executeQuery();
		if(tmpds!=null&&tmpds.rowCount()>0)throw new BusinessException("调用IBankUtil.prepareIPayProcessSeed出错：对于第三方订单id，已经办理过支付业务，请检查。");

		sqlBF.setLength(0);
		// Candidates are the group ids and user ids linked to task tid in the Activiti
		// identity-link table, each joined with the group or user table so only ids that exist
		// there count. UNION merges both lists and drops duplicates, and both placeholders are
		// bound to the same tid.
		sqlBF.append("select a.group_id_ candidateid ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink a, ");
		sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group m ");
		sqlBF.append("where a.task_id_=? ");
		sqlBF.append("      and a.group_id_=m.id_ ");
		sqlBF.append("union        ");
		sqlBF.append("select a.user_id_ candidateid ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink a, ");
		sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user m  ");
		sqlBF.append("where a.task_id_=? ");
		sqlBF.append("      and a.user_id_=m.id_ ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		sql.setString(2, tid);
		tmpds=sql.executeQuery();
		// A task with no candidate at all is an error; otherwise every candidate id is kept in row
		// order and handed to the subprocess as _process_candidaterolelist.
		if(tmpds==null||tmpds.rowCount()==0) throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：当前任务节点["+tid+"]上没有设置有效的有权处理人。");
		_process_candidaterolelist=new ArrayList<String>();
		for(int i=0; i<tmpds.rowCount(); i++){ _process_candidaterolelist.add(tmpds.getString(i, "candidateid")); }
		// This is the last seed entry; the whole seed is then written with setCalleeSeedByEid,
		// which happens only once every check above has passed, so a rejected call leaves nothing
		// written by this method.
		ipaySeed.put("_process_candidaterolelist", _process_candidaterolelist);
	
		//在BPZone.ti_addition中写入子流程种子数据
		ProcessUtil.setCalleeSeedByEid(eid, ipaySeed);
	}
	
	
	/************************************重新提交订单时 准备缴费子流程种子数据*************************************************/
	/**
	 * 在BPZone.ti_addition中写入以后子流程做刷新界面所需的数据
	 * 
	 * 重新提交订单与普通的初始化订单不同是，该流程是对先前废弃的支付订单再次发起的支付操作，其中涉及到用户新填写的订单信息和先前废弃的订单信息的
	 * 前后对比逻辑
	 * 
	 */
	public static void prepareIPayRebirthProcessSeed(String tid, String oldDsforderid, String newDsforderid,
			String jgid, String ywlxid, int jfje, String customtype, String customid, String customname, String newdescription) throws AppException, BusinessException
	{
		// As in prepareIPayProcessSeed, tid keys both the execution-id lookup and the candidate
		// lookup, so it is required first.
		if(tid==null||"".equals(tid)) throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：tid不能为空。");
		
		Sql sql=new Sql();
		DataStore tmpds;
		StringBuffer sqlBF=new StringBuffer();
		String eid;
		
		sqlBF.setLength(0);
		sqlBF.append("select t.eid from bpzone.ti_addition t where t.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		tmpds=sql.executeQuery();
		if(tmpds==null||tmpds.rowCount()==0){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：在BPZone.ti_addtion中未创建tid为["+tid+"]的记录。"); }
		eid=tmpds.getString(0, "eid");
		
		// The order being replaced is named by the process variables oldorderid and oldjym rather
		// than by arguments; both must be present, and an empty oldjym then fails the comparison
		// with the stored jym.
		Object oldorderidObj = ProcessUtil.getEVarByEid(eid, "oldorderid");
		if(oldorderidObj==null){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量中oldorderid为空。"); }
		String oldorderid=(String)oldorderidObj;
		
		Object oldjymObj = ProcessUtil.getEVarByEid(eid, "oldjym");
		if(oldjymObj==null){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量中oldjym为空。"); }
		String oldjym=(String)oldjymObj;
		
		DataObject ipaySeed=new DataObject();
		
		sqlBF.setLength(0);
		// The old order is looked up in both bpzone.ws_ipay_order and
		// bpzone.ws_ipay_abandon_order, so it is found whether or not it has been moved to the
		// abandoned table; each placeholder is bound to oldorderid, and only row 0 of the result
		// is compared.
		sqlBF.append("select t.jym, t.dsforderid, t.jgid, t.ywlxid, t.jfje, t.customtype, t.customid, t.customname   ");
		sqlBF.append("\t\tfrom bpzone.ws_ipay_order t ");
		sqlBF.append("\t\twhere t.orderid=? union  ");
		sqlBF.append("select t2.jym, t2.dsforderid, t2.jgid, t2.ywlxid, t2.jfje, t2.customtype, t2.customid, t2.customname   ");
		sqlBF.append("    from  bpzone.ws_ipay_abandon_order t2  ");
		sqlBF.append("    where t2.orderid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oldorderid);
		sql.setString(2, oldorderid);
		tmpds=sql.executeQuery();
		if(tmpds==null||tmpds.rowCount()==0) throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：不存在orderid为["+oldorderid+"]的订单信息。");
		
		String jymInTable;
		jymInTable = tmpds.getString(0, "jym");
		if(jymInTable==null||"".equals(jymInTable)){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+"]的订单在数据库中记录的校验码为空。"); }
		// Every comparison below needs the stored value to be non-empty and equal to the caller's
		// value; for example, a stored jym that differs from oldjym throws, naming both values,
		// and nothing is written.
		if(!oldjym.equals(jymInTable)){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+"]的订单在数据库中记录的校验码为["+jymInTable+"]，与流程变量中的校验码["
															+oldjym+"]不一致。"); }
		ipaySeed.put("oldorderid", oldorderid);
		ipaySeed.put("oldjym", oldjym);
		
		String dsforderidInTable;
		dsforderidInTable=tmpds.getString(0, "dsforderid");
		if(dsforderidInTable==null||"".equals(dsforderidInTable)) throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+"]的订单在数据库中记录的第三方订单号为空。");
		// The stored third-party order id must match oldDsforderid but is not put into the seed;
		// the seed's dsforderid is newDsforderid.
		if(!dsforderidInTable.equals(oldDsforderid)){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+
																"]的订单在数据库中记录的第三方订单号为["+dsforderidInTable+"]，与入参中的第三方订单号["+oldDsforderid+"]不一致。"); }
		
		String jgidInTable;
		jgidInTable=tmpds.getString(0, "jgid");
		if(jgidInTable==null||"".equals(jgidInTable)) throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+"]的订单在数据库中记录的机构编号为空。");
		if(!jgidInTable.equals(jgid)){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+
														"]的订单在数据库中记录的机构编号为["+jgidInTable+"]，与入参中的机构编号["+jgid+"]不一致。"); }
		ipaySeed.put("jgid", jgid);
		
		String ywlxidInTable;
		ywlxidInTable=tmpds.getString(0, "ywlxid");
		if(ywlxidInTable==null||"".equals(ywlxidInTable)) throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+"]的订单在数据库中记录的业务类型编号为空。");
		if(!ywlxid.equals(ywlxidInTable)){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+
																"]的订单在数据库中记录的业务类型编号为["+ywlxidInTable+"]，与流程变量中的业务类型编号["+ywlxid+"]不一致。"); }
		ipaySeed.put("ywlxid", ywlxid);
		
		int jfjeInTable;
		// jfje is compared as an int, so a stored 1050 and an argument of 1050 match, while any
		// other amount stops the rebirth. Together these checks mean a rebirth cannot change the
		// amount, institution, business type, customer type or customer id.
		jfjeInTable=tmpds.getInt(0, "jfje");
		if(jfjeInTable!=jfje){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+
															"]的订单在数据库中记录的缴费金额为["+jfjeInTable+"]，与流程变量中的缴费金额["+jfje+"]不一致。"); }
		ipaySeed.put("jfje", jfje);
		
		String customtypeInTable;
		customtypeInTable=tmpds.getString(0, "customtype");
		if(customtypeInTable==null||"".equals(customtypeInTable)) throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+"]的订单在数据库中记录的客户类型为空。");
		if(!customtype.equals(customtypeInTable)){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+
																"]的订单在数据库中记录的客户类型为["+customtypeInTable+"]，与流程变量中的客户类型["+customtype+"]不一致。"); }
		ipaySeed.put("customtype", customtype);
		
		String customidInTable;
		customidInTable=tmpds.getString(0, "customid");
		if(customidInTable==null||"".equals(customidInTable)) throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+"]的订单在数据库中记录的客户编号为空。");
		if(!customid.equals(customidInTable)){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为["+oldorderid+
																"]的订单在数据库中记录的客户编号为["+customidInTable+"]，与流程变量中的客户编号["+customid+"]不一致。"); }
		ipaySeed.put("customid", customid);
		
		Object bizObj = ProcessUtil.getEVarByEid(eid, "biz");
		if(bizObj==null){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量biz为空。"); }
		String biz=(String)bizObj;
		if("".equals(biz)){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量biz为空。"); }
		ipaySeed.put("biz", biz);
		
		Object bljgidObj = ProcessUtil.getEVarByEid(eid, "bljgid");
		if(bljgidObj==null){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量bljgid为空。"); }
		String bljgid=(String)bljgidObj;
		if("".equals(bljgid)){ throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量bljgid为空。"); }
		ipaySeed.put("bljgid", bljgid);
		
		if(newDsforderid==null||"".equals(newDsforderid)) throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：入参newDsforderid为空。");
		ipaySeed.put("dsforderid", newDsforderid);
		
		// customname and description are the fields the caller may change: customname must be
		// non-empty and is not compared with the stored name, and description defaults to an empty
		// string.
		if(customname==null||"".equals(customname)) throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：入参customname为空。");
		ipaySeed.put("customname", customname);
		
		if(newdescription==null) newdescription="";
		ipaySeed.put("description",newdescription);
		
		sqlBF.setLength(0);
		sqlBF.append("select 1 from bpzone.ws_ipay_order t ");
		sqlBF.append("where t.dsforderid=?  ");
		sqlBF.append("      and t.appid=? ");
		sql.setSql(sqlBF.toString());
		// The duplicate test uses newDsforderid, so a new id already recorded in
		// bpzone.ws_ipay_order for BusinessNames.APPID is refused; ids found only in the abandoned
		// table are not checked.
		sql.setString(1, newDsforderid);
		sql.setString(2, BusinessNames.APPID);
		tmpds=sql.executeQuery();
		if(tmpds!=null&&tmpds.rowCount()>0)throw new BusinessException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：对于第三方订单id，已经办理过支付业务，请检查。");
	
		sqlBF.setLength(0);
		// This is the same candidate lookup as in prepareIPayProcessSeed: group and user ids
		// linked to tid, merged without duplicates.
		sqlBF.append("select a.group_id_ candidateid ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink a, ");
		sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group m ");
		sqlBF.append("where a.task_id_=? ");
		sqlBF.append("      and a.group_id_=m.id_ ");
		sqlBF.append("union        ");
		sqlBF.append("select a.user_id_ candidateid ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink a, ");
		sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user m  ");
		sqlBF.append("where a.task_id_=? ");
		sqlBF.append("      and a.user_id_=m.id_ ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		sql.setString(2, tid);
		tmpds=sql.executeQuery();
		if(tmpds==null||tmpds.rowCount()==0) throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：当前任务节点["+tid+"]上没有设置有效的有权处理人。");
		List<String> _process_candidaterolelist=new ArrayList<String>();
		for(int i=0; i<tmpds.rowCount(); i++){ _process_candidaterolelist.add(tmpds.getString(i, "candidateid")); }
		// As in prepareIPayProcessSeed, the seed is written only after every check passes; unlike
		// that seed, this one carries oldorderid and oldjym and has no jfjzrq or rebirthPdid.
		ipaySeed.put("_process_candidaterolelist", _process_candidaterolelist);
	
		//在BPZone.ti_addition中写入子流程种子数据
		ProcessUtil.setCalleeSeedByEid(eid, ipaySeed);
	}

	/**
	 * 获取订单可选的缴费银行
	 * 当用户在选择缴费银行之前要预先获取银行信息使用
	 * @param orderid
	 * @param jym
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static DataStore getOrderOptionalBanks(String orderid,String jym) throws AppException,BusinessException
	{
		// Starts as an empty DataStore but is replaced by the service result in either version
		// branch, since every other outcome throws.
		DataStore yhidvds = new DataStore();
		if (orderid==null||orderid.trim().isEmpty())throw new BusinessException("订单查询异常：订单号为空！");
		if (jym==null||jym.trim().isEmpty())throw new BusinessException("订单查询异常：校验码为空！");
		
		if(getIBankVersion().equals("1.0"))
		{
			//为了获取服务地址，查询syspara表数据
			StringBuffer sqlBF=new StringBuffer();
			Sql sql = new Sql();
			
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			
			if(ds.rowCount()==0)
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			String iBankUrl = ds.getString(0, "csz");
			
			DataObject servicePara = new DataObject();
			servicePara.put("orderid", orderid);
			servicePara.put("jym", jym);
			// 1.0 calls getOrderOptionBanks20; an empty response object is the only failure it
			// detects, and the bank list is read from the response's yhidvds entry.
			DataObject vdo = DirectServiceClient.invokeService(iBankUrl, "IBankService", "getOrderOptionBanks20", servicePara);
			if(vdo.isEmpty()) 
				throw new BusinessException("取订单对应的缴费银行失败！");
			yhidvds = vdo.getDataStore("yhidvds");
		}
		else if(getIBankVersion().equals("2.0"))
		{
			DataObject servicePara = new DataObject();
			servicePara.put("orderid", orderid);
			servicePara.put("jym", jym);
			DataObject vdo = LocalServiceClient.invokeService("IBank20Service", "getOrderOptionalBanks", servicePara);
			String errcode = vdo.getString("errcode","");
			if("-1".equals(errcode))
			{
				throw new AppException(vdo.getString("errtext"));
			}
			// In 2.0, errcode -1 is checked first, so a service error surfaces as an AppException
			// with errtext, and only a response with no entries at all becomes the
			// BusinessException.
			if(vdo.isEmpty()) 
				throw new BusinessException("取订单对应的缴费银行失败！");
			yhidvds = vdo.getDataStore("yhidvds");
		}
		else
		{
			throw new AppException("应用系统中配置的iBank版本号为【"+iBankNames.iBankVersion+"】，正确的值可选择【1.0】或【2.0】，请检查!");
		}
		return yhidvds;
	}

	/**************************网银支付************************/
	//设置订单选定的支付银行，返回支付银行信息
	public static DataObject setSelectedBank(String orderid,String yhid, String jym) throws AppException,BusinessException
	{
		DataObject vdo = new DataObject();
		if (orderid==null||orderid.trim().isEmpty())throw new BusinessException("获取支付银行信息异常：订单号为空！");
		if (yhid==null||yhid.trim().isEmpty())throw new BusinessException("获取支付银行信息异常：传入的银行ID为空！");
		if (jym==null||jym.trim().isEmpty())throw new BusinessException("获取支付银行信息异常：传入的校验码为空！");

		if(getIBankVersion().equals("1.0"))
		{
			//为了获取服务地址，查询syspara表数据
			StringBuffer sqlBF=new StringBuffer();
			Sql sql = new Sql();
			
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			
			if(ds.rowCount()==0)
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			String iBankUrl = ds.getString(0, "csz");
			
			DataObject servicePara = new DataObject();	
			servicePara.put("yhid", yhid);
			servicePara.put("orderid", orderid);
			servicePara.put("jym", jym);
			// 1.0 calls setSelectedBank20 with the same three fields, and its response goes
			// through the shared empty check after the branches.
			vdo = DirectServiceClient.invokeService(iBankUrl, "IBankService", "setSelectedBank20", servicePara);
		}
		else if(getIBankVersion().equals("2.0"))
		{
			DataObject servicePara = new DataObject();	
			servicePara.put("yhid", yhid);
			servicePara.put("orderid", orderid);
			servicePara.put("jym", jym);
			vdo = LocalServiceClient.invokeService("IBank20Service", "setSelectedBank", servicePara);
			String errcode = vdo.getString("errcode","");
			if("-1".equals(errcode))
			{
				throw new AppException(vdo.getString("errtext"));
			}

		}
		else
		{
			throw new AppException("应用系统中配置的iBank版本号为【"+iBankNames.iBankVersion+"】，正确的值可选择【1.0】或【2.0】，请检查!");
		}		
		
		// This empty check covers both versions; on success the whole response object is returned
		// as the bank information, not a single field.
		if(vdo.isEmpty())throw new BusinessException("获取支付银行信息失败！");
		
		return vdo;
	}
	
	/**************************IBank订单缴费成功后后续处理流程************************/	
	/**
	 * 订单缴费成功后结束缴费子流程：
	 * 先执行流程的自动任务，再重新读取支付状态；若支付成功且流程处于等待网银支付或支付成功报告节点，
	 * 则以匿名用户完成该任务。流程已结束时直接返回。
	 * @param orderid
	 * @return piid
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static String endPayProcessAboutSuccessOrder(String orderid) throws AppException,BusinessException
	{
		Sql sql = new Sql();
		// Reads the process instance id and the stored paystate for the order; a missing order is
		// an AppException, and with several rows only the first is used.
		sql.setSql("  select a.piid, a.paystate from bpzone.ws_ipay_order a where a.orderid = ? ");
		sql.setString(1, orderid);
		DataStore ds = sql.executeQuery();
		
		if(ds.rowCount()==0)
			throw new AppException("调用iBankUtil.endPayProcessAboutSuccessOrder时出错：不存在orderid为["+orderid+"]的订单信息。");
		
		String piid = ds.getString(0, "piid");
		String paystatetmp = ds.getString(0, "paystate"); 
		PIBean pibean= ProcessUtil.getPIBean(piid);
		// An Isrun of 0 means the process has already ended, and its piid is returned without
		// touching it, so a repeated call for the same order returns at once.
		if("0".equals(pibean.getIsrun()))
		{
			//流程已结束
			return piid;
		}
		// Automatic tasks run before paystate is read again, so the test below sees paystate and
		// the active task as they stand after those tasks; the paystate read above is overwritten.
		ProcessUtil.doAT(piid);
		
		//重新获取一下支付状态
		sql.setSql("  select a.paystate from bpzone.ws_ipay_order a where a.orderid = ? ");
		sql.setString(1, orderid);
		DataStore dsTemp = sql.executeQuery();
		paystatetmp = dsTemp.getString(0, "paystate");
		
		pibean= ProcessUtil.getPIBean(piid);
		// The end test is repeated on a freshly read process bean, so if the process has ended by
		// now its piid is returned instead of looking for a task.
		if("0".equals(pibean.getIsrun()))
		{
			//流程已结束
			return piid;
		}
		List<String> tidList = ProcessUtil.getActiveTidList(piid);
		// Exactly one active task is required; none or several is an error, because the method
		// completes a single tid.
		if(tidList == null || tidList.size() != 1)
			throw new AppException("调用iBankUtil.endPayProcessAboutSuccessOrder时出错：根据PIID查询tid信息出错。");
		
		String tid = tidList.get(0);
		TIBean tibean = new TIBean(tid);
		
		String tdid = tibean.getTdid();
		String tname = tibean.getTname();
		// Only paystate 2 at node waitNetBankPay or paySucceedReport is completed with btn_goNext;
		// for example, paystate 3 at waitNetBankPay, or any paystate at another node, throws an
		// AppException naming the node.
		if("2".equals(paystatetmp) && ("waitNetBankPay".equals(tdid) || "paySucceedReport".equals(tdid)))
		{
			try 
			{
				// Any failure while completing the task is rethrown as an AppException built from
				// the caught exception.
				TaskUtil.completeTask(tid, "btn_goNext", getAnonymousUser());
			} 
			catch (Exception e) 
			{
				throw new AppException(e);
			}
		}
		else
		{
			throw new AppException("调用iBankUtil.endPayProcessAboutSuccessOrder时出错：支付子流程处在节点"+tname);
		}
		return piid;
	}
	
	/**
	 * 作废超时订单
	 * {
	        XML:
	            <uproc name="iBankUtil.assertOrderFail" inputs="appid=String;piid=String" outputs="" />
	   }
	 * @param piid
	 * @param appid
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static void assertOrderFail(String piid,String appid) throws AppException,BusinessException
	{
		Sql sql = new Sql();
		// The order is found by both appid and piid; when no row matches, the method ends with the
		// BusinessException in the else branch, and with several rows only the first is used.
		sql.setSql("select piid,orderid,jym,appid,jfje   from bpzone.ws_ipay_order t  where appid=?   and piid = ? " );
		sql.setString(1,appid);
		sql.setString(2,piid);
		DataStore ibcds = sql.executeQuery();
		if(ibcds.rowCount()>0){
			String orderid = ibcds.getString(0,"orderid");
			String jym = ibcds.getString(0,"jym");
			// The stored jfje is passed on as the expected amount, so queryOrderStateHeavy throws
			// if the service reports a different amount.
			int jfje_fen = ibcds.getInt(0,"jfje");
			
			try {
				// Only the first task row for the process is considered; tpid tells which node it
				// sits on, and tid is the task that gets completed.
				sql.setSql("select tpid,tid from bpzone.ti_view a where a.piid = ?");
				sql.setString(1,piid);
				DataStore tpds  = sql.executeQuery();
				if(tpds.rowCount() == 0)throw new BusinessException("没有可以进行处理的UT");
				
				String tid = tpds.getString(0,"tid");
				String tpid  = tpds.getString(0,"tpid");
				// Because && binds tighter than ||, this throws when tpid is null or contains none
				// of selectBank, waitNetBankPay and payFailReport; a tpid containing any one of
				// them passes.
				if(tpid==null || tpid.indexOf("selectBank")<0 && tpid.indexOf("waitNetBankPay")<0 && tpid.indexOf("payFailReport")<0){
					throw new BusinessException("只能处理处于【选择银行】、【等待网银支付】、【支付失败】三个UT上的任务。");
				}
			
				//先调用查询订单接口
				ShopOrderBean shopOrderBean = queryOrderStateHeavy(orderid,jym,appid,jfje_fen);
				String state = shopOrderBean.getStatecode();
				// Only statecode 3 lets the order be voided; a state of 1 or 2, or a null state,
				// throws.
				if (state==null||!"3".equals(state))
					throw new AppException("校验网银支付状态时出错：piid为["+piid+"]的工单查询到的网银支付状态不合法，查询到的支付状态为["+state+"]，允许的合法值为2或3。");

				// The branches test the substrings in the order selectBank, waitNetBankPay,
				// payFailReport, so a tpid matching more than one takes the first. At selectBank
				// the task is ended with btn_goAbort; the other two nodes move on with btn_goNext.
				if (tpid.indexOf("selectBank")>=0){
					TaskUtil.completeTask(tid, "btn_goAbort", getAnonymousUser());
				}
				else if(tpid.indexOf("waitNetBankPay")>=0){
					// At waitNetBankPay the failed state 3 is written to the process variable and
					// to the order row before the task is completed, so the next node and later
					// reads of bpzone.ws_ipay_order both see the failure.
					ProcessUtil.setEVarByTid(tid, "paystate", "3");
					sql.setSql("update bpzone.ws_ipay_order set paystate='3' where piid = ? ");
					sql.setString(1,piid);
					sql.executeUpdate();
					TaskUtil.completeTask(tid, "btn_goNext", getAnonymousUser());
				}
				else if(tpid.indexOf("payFailReport")>=0){
					TaskUtil.completeTask(tid, "btn_goNext", getAnonymousUser());
				}
			}
			catch(Exception e)
			{
				// Every exception raised in the try, including the BusinessException and
				// AppException thrown above, is replaced by this one, so callers see the same
				// message for any failure inside it.
				throw new BusinessException("作废超时订单失败!");
			}
		}
		else
		{
			throw new BusinessException("作废超时订单失败:无ibank订单");
		}	
	}
	
	/**
	 * Builds a new CurrentUser on each call with userid anonymous and a display name; it is the
	 * acting user for every task this class completes.
	 */
	private static CurrentUser getAnonymousUser(){
		CurrentUser cuser=new CurrentUser();
		cuser.setUserid("anonymous");
		cuser.setUsername("匿名");
		
		return cuser;
	}
}
