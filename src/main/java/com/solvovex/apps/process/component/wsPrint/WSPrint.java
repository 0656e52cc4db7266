/*
 * Builds printable HTML for a process instance's work order. getWDH and getWIH look up the
 * instance's pdaid and read a template id from process_define_in_activiti: getWDH reads the wpt
 * column and getWIH reads the wit column. Both pass that id to getWSHtmlByTemplet. That method
 * gets the work order's data from the WSO configured on PDABean, copies it into an SPrinter, then
 * adds each related work order listed in bpzone.loadws under keys prefixed with its wsdid. It
 * prints using the process's biz variable and the template id. A missing pdaid, template, WSO
 * class name or app id raises an exception rather than returning empty HTML.
 */
package com.solvovex.apps.process.component.wsPrint;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.smartPrinter.DataStoreLoader;
import com.solvovex.framework.smartPrinter.SPrinter;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public class WSPrint {
	/**
	 * Throws BusinessException when the piid has no pdaid, and AppException when no configuration
	 * row exists or the wpt template is blank.
	 */
	public String getWDH(String piid) throws AppException,BusinessException{
		ProcessBPO bpo=new ProcessBPO();
		String pdaid=bpo.getPdaidByPiid(piid);
		String htmlstr="";
		if(pdaid==null||pdaid.trim().isEmpty())
			throw new BusinessException("根据piid【"+piid+"】取到的pdaid为空，请联系开发人员！");
		Sql sql=new Sql();
		StringBuffer str=new StringBuffer();
		str.append(" select  wpt ");
		str.append(" from   bpzone.process_define_in_activiti t ");
		str.append(" where  t.pdaid=?  ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vdsWS=sql.executeQuery();
		if(vdsWS==null||vdsWS.rowCount()==0)
			throw new AppException("未配置工单信息，请联系开发人员。");
		// Only row 0 is read, so if several configuration rows share this pdaid, the rest are
		// ignored.
		String wdt=vdsWS.getString(0, "wpt");
		if(wdt!=null&&!wdt.trim().isEmpty())
			htmlstr=this.getWSHtmlByTemplet(piid, wdt);
		else
			throw new AppException("未取到工单打印模板，请联系开发人员");
		return htmlstr;
	}
	
	/**
	 * Follows the same steps and raises the same exceptions as getWDH, but reads the wit column.
	 */
	public String getWIH(String piid) throws AppException,BusinessException{
		ProcessBPO bpo=new ProcessBPO();
		String pdaid=bpo.getPdaidByPiid(piid);
		String htmlstr="";
		if(pdaid==null||pdaid.trim().isEmpty())
			throw new BusinessException("根据piid【"+piid+"】取到的pdaid为空，请联系开发人员！");
		Sql sql=new Sql();
		StringBuffer str=new StringBuffer();
		str.append(" select wit ");
		str.append(" from   bpzone.process_define_in_activiti t ");
		str.append(" where  t.pdaid=?  ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vdsWS=sql.executeQuery();
		if(vdsWS==null||vdsWS.rowCount()==0)
			throw new AppException("未配置工单信息，请联系开发人员。");
		String wit=vdsWS.getString(0, "wit");
		if(wit!=null&&!wit.trim().isEmpty())
			htmlstr=this.getWSHtmlByTemplet(piid, wit);
		else
			throw new AppException("未取到工单打印模板，请联系开发人员！");
		return htmlstr;
	}
	
	/**
	 * Resolves pdaid again on its own, so it can also be called directly with any template id;
	 * dygsid is passed to SPrinter.print unchanged.
	 */
	public String getWSHtmlByTemplet(String piid,String dygsid)throws AppException,BusinessException{
		ProcessBPO bpo=new ProcessBPO();
		String pdaid=bpo.getPdaidByPiid(piid);
		if(pdaid==null||pdaid.trim().isEmpty())
			throw new BusinessException("根据piid【"+piid+"】取到的pdaid为空，请联系开发人员！");
		Sql sql=new Sql();
		PDABean pdaBean=PDABean.createPDABean(pdaid);
		String wsoName=pdaBean.getWso_fullname();
		String wso_appid=pdaBean.getWso_appid();
		if(wsoName==null||wsoName.trim().isEmpty())
			throw new AppException("未配置WSO全路径，请联系开发人员");
		if(wso_appid==null||wso_appid.trim().isEmpty())
			throw new AppException("未配置WSO_APPID，请联系开发人员");
		DataObject result=this.getWSDataByWsofullname(piid, wso_appid, wsoName);
		if(result==null)
			throw new BusinessException("未取到本工单数据，请联系开发人员。");
		SPrinter sprinter=new SPrinter();
		// The main work order's entries go in under their plain keys, while related orders below
		// use "wsdid." prefixed keys.
		this.putDOToJR(result,sprinter);

		//处理关联工单信息
		StringBuffer str=new StringBuffer();
		str.setLength(0);
		str.append(" select wsdid,wsoname,wso_appid ");
		str.append(" from bpzone.loadws ");
		str.append(" where pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);		
		DataStore vdsloadws=sql.executeQuery();
		// Related-order rows with a blank wsoname are skipped, but a blank wsdid fails even on
		// such rows because that check runs first.
		for(int i=0;i<vdsloadws.rowCount();i++){
			String wsdid=vdsloadws.getString(i, "wsdid");
			String wsoname=vdsloadws.getString(i, "wsoname");
			String wso_appid_load=vdsloadws.getString(i, "wso_appid");
			if(wsdid==null||wsdid.trim().isEmpty())
				throw new AppException("未取到的载入的工单wsdid为空，请联系开发人员。");
			if(wsoname!=null&&!wsoname.trim().isEmpty()){
				if(wso_appid_load==null||wso_appid_load.trim().isEmpty())
					throw new AppException("根据pdaid【"+pdaid+"】取到的载入的工单中第【"+i+"】个工单的wso_appid为空，请联系开发人员。");
				DataObject result_load=this.getWSDataByWsofullname(piid, wso_appid_load, wsoname);
				if(result_load==null)
					throw new BusinessException("没有查询到工单【"+wsdid+"】的信息，请联系开发人员。");
				this.putLoadWSDOToJR(wsdid,result_load,sprinter);
			}
		}
		
		//按流程的biz变量取模板打印
		String pBiz=(String)ProcessUtil.getTEEVarByPiid(piid, "biz");
		return sprinter.print(pBiz,dygsid);
	}

	/**
	 * Chooses how to fetch data: if wso_appid is neither the current BusinessNames.APPID nor
	 * "SEFSupportApp", it calls the local service "<appid>_AFSService" with wsoFullName,
	 * wsoMethodName and piid, so for example appid "X" calls "X_AFSService". Otherwise it
	 * instantiates wsoname by reflection through its no-argument constructor and calls
	 * getWSData(DataObject) with only piid set.
	 */
	private DataObject getWSDataByWsofullname(String piid, String wso_appid,String wsoname) throws AppException,
			BusinessException {
		String app_current=BusinessNames.APPID;
		DataObject vdo=new DataObject();
		// wso_appid must be non-null here, because equals is called on it; getWSHtmlByTemplet
		// checks this before each call.
		if(!wso_appid.equals(app_current)&&!wso_appid.equals("SEFSupportApp")){
			String serviceName=wso_appid+"_AFSService";
			DataObject paraWSData=new DataObject();
			paraWSData.put("wsoFullName", wsoname);
			paraWSData.put("wsoMethodName", "getWSData");
			paraWSData.put("piid", piid);
			vdo=LocalServiceClient.invokeService(serviceName, "getWSData", paraWSData);
		}else{
			try {
				Class simpleClass=Class.forName(wsoname);
				Object simpelObject=simpleClass.newInstance();
				// getDeclaredMethod finds only a method declared directly on this class, not an
				// inherited one; setAccessible lets a non-public getWSData be invoked.
				Method simpleMethod=simpleClass.getDeclaredMethod("getWSData",DataObject.class);
				simpleMethod.setAccessible(true);
				DataObject para=new DataObject();
				para.put("piid", piid);
				vdo=(DataObject)simpleMethod.invoke(simpelObject,para);
			} catch (ClassNotFoundException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错："+e);
			} catch (InstantiationException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错："+e);
			} catch (SecurityException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错："+e);
			} catch (NoSuchMethodException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错："+e);
			} catch (IllegalArgumentException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错："+e);
			} catch (IllegalAccessException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错："+e);
			} catch (InvocationTargetException e) {
				// Unwraps the reflective wrapper so callers receive the original BusinessException
				// or AppException thrown by getWSData; any other cause is wrapped in AppException.
				Throwable t=e.getCause();
				if(t instanceof BusinessException)
					throw (BusinessException)t;
				else if(t instanceof AppException)
					throw (AppException)t;
				else
					throw new AppException(t);
			}
		}
		return vdo;
	}
	
	/**
	 * Nested DataObject values are skipped, and each DataStore is wrapped in a DataStoreLoader so
	 * the printer gets it as a dataset. Every other value, including null, is passed as it is.
	 */
	private void putDOToJR(DataObject para,SPrinter sprinter){
		Iterator<Map.Entry<String,Object>> paraKeyIterator=para.entrySet().iterator();
		while(paraKeyIterator.hasNext()){
			Map.Entry<String, Object> e=paraKeyIterator.next();
			Object value=e.getValue();
			String key=e.getKey();
			if(value instanceof DataObject){
				continue;
			}else if(value instanceof DataStore){
				DataStore vdsvalue=(DataStore)value;
				DataStoreLoader dataset=new DataStoreLoader(vdsvalue);
				sprinter.putPara(key, dataset);
			}else{
				sprinter.putPara(key, value);
			}
		}
	}
	
	/**
	 * Works like putDOToJR but prefixes each key with the work order id, so wsdid "A01" and key
	 * "name" become "A01.name".
	 */
	private void putLoadWSDOToJR(String wsdid,DataObject para,SPrinter sprinter){
		Iterator<Map.Entry<String,Object>> paraKeyIterator=para.entrySet().iterator();
		while(paraKeyIterator.hasNext()){
			Map.Entry<String, Object> e=paraKeyIterator.next();
			Object value=e.getValue();
			String key=e.getKey();
			if(value instanceof DataObject){
				continue;
			}else if(value instanceof DataStore){
				DataStore vdsvalue=(DataStore)value;
				DataStoreLoader dataset=new DataStoreLoader(vdsvalue);
				sprinter.putPara(wsdid+"."+key, dataset);
			}else{
				sprinter.putPara(wsdid+"."+key, value);
			}

		}		
	}
}
