/*
 * Backs the start of a workflow process instance. It checks whether a user may start a process,
 * lists the roles that may start it, and counts the existing instances for a business object. It
 * then builds the variable map and calls the shared WorkflowAPI. createPI sets the order: the
 * required-key check runs first, then genCreatePIPara builds the variables (this removes some keys
 * from the caller's para), and only then does wfAPI.createPI run.
 */
package com.solvovex.apps.process.component.request;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class NewProcess
{
  /**
   * Obtained once per NewProcess from WorkflowAPI.getDefaultWorkflowAPI() and used by createPI to
   * start the instance.
   */
  WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

  /**
   * Returns true when at least one membership row ties userid to a group matching the role
   * configuration for pdid and dptdid. A null or empty userid, bljgid, pdid or dptdid throws
   * AppException before any query runs.
   */
  public boolean checkNewProcessAuth(String userid,String bljgid,String pdid,String dptdid,String toccode) throws AppException
  {
	if(userid==null || "".equals(userid)){
	  throw new AppException("校验流程开启权限时出现异常：入参userid为空。");
	}
	if(bljgid==null || "".equals(bljgid)){
	  throw new AppException("校验流程开启权限时出现异常：入参bljgid为空。");
	}
	if(pdid==null || "".equals(pdid)){
	  throw new AppException("校验流程开启权限时出现异常：入参pdid为空。");
	}
	if(dptdid==null || "".equals(dptdid)){
	  throw new AppException("校验流程开启权限时出现异常：入参dptdid为空。");
	}
	
	Sql sql=new Sql();
	StringBuffer sqlBF=new StringBuffer();
	sqlBF.setLength(0);
	sqlBF.append("select 1\t\t\t\t ");
	sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership a ,\t\t\t\t ");
	sqlBF.append("     bpzone.dutyposition_task_role e\t\t\t\t ");
	// The group id is roleid, roleeffectmode and bljgid joined together. For example, roleid 'R1',
	// mode 'A' and bljgid '100' match group 'R1A100'.
	sqlBF.append("where a.group_id_=e.roleid||e.roleeffectmode||?\t\t\t\t ");
	sqlBF.append("      and e.pdid=?\t\t\t\t ");
	sqlBF.append("      and e.dptdid=?\t\t\t\t ");
	sqlBF.append("      and a.user_id_=? ");
	// This condition must match the one that sets parameter 5. The placeholder is added only when
	// toccode is non-empty, otherwise the statement and its bindings fall out of step.
	if(toccode!=null && !"".equals(toccode)){
	  sqlBF.append("      and e.toccode=? ");
	}
	sql.setSql(sqlBF.toString());
	sql.setString(1, bljgid);
	sql.setString(2, pdid);
	sql.setString(3, dptdid);
	sql.setString(4, userid);
	if(toccode!=null && !"".equals(toccode)){
	  sql.setString(5, toccode);
	}

	DataStore tmpds=sql.executeQuery();
	if(tmpds==null||tmpds.rowCount()==0){
	  return false;
	}else{
	  return true;
	}
  }

  /**
   * Returns one entry per matching act_id_group row. Finding no rows throws BusinessException
   * rather than returning an empty array.
   */
  public JSONArray getNewProcessRoleInfo(String bljgid,String pdid,String dptdid,String toccode) throws AppException, BusinessException
  {
	if(bljgid==null || "".equals(bljgid)){
	  throw new AppException("获取有权开启流程的角色时出现异常：入参bljgid为空。");
	}
	if(pdid==null || "".equals(pdid)){
	  throw new AppException("获取有权开启流程的角色时出现异常：入参pdid为空。");
	}
	if(dptdid==null || "".equals(dptdid)){
	  throw new AppException("获取有权开启流程的角色时出现异常：入参dptdid为空。");
	}

	Sql sql=new Sql();
	StringBuffer sqlBF=new StringBuffer();
	sqlBF.setLength(0);
	sqlBF.append("select a.id_ roleid, a.name_ rolename  ");
	sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group a ,    ");
	sqlBF.append("     bpzone.dutyposition_task_role e ");
	sqlBF.append("where a.id_=e.roleid||e.roleeffectmode||?  ");
	sqlBF.append("      and e.pdid=? ");
	sqlBF.append("      and e.dptdid=? ");
	// Same rule as in checkNewProcessAuth: the toccode filter and its fourth binding are added
	// together or not at all.
	if(toccode!=null && !"".equals(toccode)){
	  sqlBF.append("      and e.toccode=? ");
	}
	sql.setSql(sqlBF.toString());
	sql.setString(1, bljgid);
	sql.setString(2, pdid);
	sql.setString(3, dptdid);
	if(toccode!=null && !"".equals(toccode)){
	  sql.setString(4, toccode);
	}

	DataStore tmpds=sql.executeQuery();
	if(tmpds==null||tmpds.rowCount()==0){
	  throw new BusinessException("获取有权开启流程的角色时出错：当前系统中未配置在机构["+bljgid+"]下办理业务["+pdid+"]的角色。");
	}else{
	  JSONArray rolearr = new JSONArray();
	  for(int i=0;i<tmpds.rowCount();i++){
		String roleid = tmpds.getString(i, "roleid");
		String rolename = tmpds.getString(i, "rolename");
		
		// For example, roleid 'R1A100' and rolename 'Clerk' give the entry "[R1A100]:Clerk".
		rolearr.put("["+roleid+"]:"+rolename);
	  }
	  return rolearr;
	}
  }

  /**
   * The result always holds yztdlc and picount, and it holds pdaid and piid only when matching
   * instances exist. A null or empty yztdlc throws AppException. A yztdlc of "0", or no poid
   * definition, yields yztdlc "0" with picount 0.
   */
  public DataObject checkYztdlc(PDABean pdaBean, DataObject para) throws AppException
  {
	String yztdlc = pdaBean.getYztdlc();
	if(yztdlc==null || "".equals(yztdlc)){
	  throw new AppException("流程定义["+pdaBean.getPdaid()+"]未配置一主体多流程。");
	}
	
	DataObject result = new DataObject();
	//0代表不需要判断一主体多流程限制
	if("0".equals(yztdlc)){
	  result.put("yztdlc", "0");
	  result.put("picount", 0);
	  return result;
	}else{
	  String poidDefine=pdaBean.getPoid();
	  if(poidDefine==null||"".equals(poidDefine)){
		result.put("yztdlc", "0");
		result.put("picount", 0);
		return result;
	  }
		
	  ProcessTool protool = new ProcessTool();
	  // The configured poid may hold variable names, and replaceVarnameInConfig resolves them from
	  // para before the lookup.
	  String poid = protool.replaceVarnameInConfig(poidDefine, para);
	  Sql sql = new Sql();
	  StringBuffer sqlBF = new StringBuffer();
	  sqlBF.setLength(0);
	  sqlBF.append("select t.piid   ");
	  sqlBF.append("from bpzone.pi_view t  ");
	  sqlBF.append("where t.standardpdid=? and t.poid=? ");
	  sql.setSql(sqlBF.toString());
	  sql.setString(1, pdaBean.getStandardPdid());
	  sql.setString(2, poid);
	  DataStore pilist = sql.executeQuery();
	  
	  String piid = "";
	  if(pilist==null||pilist.rowCount()==0){
		//说明此业务对象从未开启过符合条件的流程。
		result.put("yztdlc", yztdlc);
		result.put("picount", 0);
		return result;
	  }else{
		// The query has no ORDER BY, so which instance is returned as piid depends on the row
		// order the database gives.
		piid=pilist.getString(0, "piid");
		int picount = pilist.rowCount();
		result.put("yztdlc", yztdlc);
		result.put("picount", picount);
		result.put("pdaid", pdaBean.getPdaid());
		result.put("piid", piid);
		return result;
	  }
	}
  }

  /**
   * Validation runs before genCreatePIPara, so a missing required key throws before para is
   * modified. The returned string is whatever wfAPI.createPI returns for pdaid and the built
   * variables.
   */
  public String createPI(PDABean pdaBean, DataObject para) throws AppException, UnsupportedEncodingException
  {
	checkCreatePIPara(pdaBean, para);
	DataObject varObj = genCreatePIPara(pdaBean, para);
	
	String pdaid=pdaBean.getPdaid();
	return wfAPI.createPI(pdaid, varObj);
  }
  
  private void checkCreatePIPara(PDABean pdaBean, DataObject para) throws AppException
  {
	List<String> requiredVarList = pdaBean.getRequiredVarList();
	// A null or empty required list means no key is required, and any para passes.
	if(requiredVarList==null||requiredVarList.size()==0)
	{
	  return;
	}
	for(int j=0;j<requiredVarList.size();j++)
	{
	  String varName=requiredVarList.get(j);
	  if(!para.containsKey(varName))
	  {
		throw new AppException("开启流程时未传入参数["+varName+"]。");
	  }
	}
  }
  
  /**
   * Performs the same presence check as the private overload, but takes the list directly instead
   * of reading it from a PDABean. Only the presence of each key is checked.
   */
  public void checkCreatePIPara(List<String> requiredVarList, DataObject para) throws AppException
  {
	if(requiredVarList==null||requiredVarList.size()==0)
	{
	  return;
	}
	for(int j=0;j<requiredVarList.size();j++)
	{
	  String varName=requiredVarList.get(j);
	  if(!para.containsKey(varName))
	  {
		throw new AppException("开启流程时未传入参数["+varName+"]。");
	  }
	}
  }

  /**
   * The system _process_* entries are written first, and every remaining para entry is copied
   * after them. A para key with the same name therefore replaces the system value. The caller's
   * para loses tocdmbh, toccode, _user, _random and pdaid.
   */
  public DataObject genCreatePIPara(PDABean pdaBean,DataObject para) throws AppException, UnsupportedEncodingException
  {
	String process_name = pdaBean.getPdlabel();
	String pdid=pdaBean.getPdid();
    String pdaid = pdaBean.getPdaid();
    String appid_pd=pdaBean.getWso_appid();
	String appid=BusinessNames.APPID;
	// When BusinessNames.APPID is null or empty, the instance is tagged with the PDA's wso_appid
	// instead.
	if(appid==null||"".equals(appid))
	{
	  appid=appid_pd;
	}
	
    DataObject variables = new DataObject();
    //========针对于全局及系统创建的变量============
    //为流程实例创建之时流程变量[_process_start_time]赋值
	SimpleDateFormat sdf   =   new   SimpleDateFormat("yyyy-MM-dd  HH:mm");
	String process_start_time = sdf.format(new Date());
	variables.put("_process_start_time", process_start_time);

	variables.put("_process_pdid", pdid);
	
	// A standard pdid supplied in para wins. Otherwise it comes from the PDBean for pdid, and if
	// that is empty too, pdid itself is used.
	String standard_pdid=para.getString("_process_standard_pdid","");
	if(standard_pdid==null||"".equals(standard_pdid)){
	  PDBean pdBean=PDBean.createPDBean(pdid);
	  standard_pdid=pdBean.getStandardPdid();
	  if(standard_pdid==null||"".equals(standard_pdid)){
		standard_pdid=pdid;
	  }
	}
	variables.put("_process_standard_pdid", standard_pdid);
	variables.put("_process_name", process_name);
	variables.put("_process_pdaid", pdaid);
	variables.put("_process_appid", appid);		
	variables.put("pathkey", "");
	
    String tocdmbh="";
    String toccode="";
    // Both keys must be present. For example, tocdmbh "ABC" and toccode "X1" produce the variable
    // "_process_abc" = "X1", because the whole name is lowercased.
    if(para.containsKey("tocdmbh")&&para.containsKey("toccode")){
      tocdmbh=para.getString("tocdmbh");
      toccode=para.getString("toccode");
      String tocdmbh_varname="_process_"+tocdmbh;
      variables.put(tocdmbh_varname.toLowerCase(), toccode);
      para.remove("tocdmbh");
      para.remove("toccode");
    }
    
    if(para.containsKey("_user")){
      para.remove("_user");
    }
    if(para.containsKey("_random")){
      para.remove("_random");
    }
    if(para.containsKey("pdaid")){
      para.remove("pdaid");
    }
    
    Iterator varKeys=para.keySet().iterator();
    while(varKeys.hasNext())
    {
      String varKey = (String)varKeys.next();
      Object varValue = para.get(varKey);
      if(varValue instanceof String){
      	// String values are turned into bytes with GBK, and those bytes
      	// are read back as GBK. Other values are copied as they are.
      	varValue=new String(((String)varValue).getBytes("GBK"),"GBK");
      }
      variables.put(varKey, varValue);
    }
    return variables;
  }

  /**
   * This overload builds the same map, except that it adds no _process_start_time or _process_name
   * entries. It also throws AppException when BusinessNames.APPID is missing, instead of falling
   * back to another appid.
   */
  public DataObject genCreatePIPara(String pdid,String pdaid,String pdlabel,DataObject para) throws AppException
  {
	String appid=BusinessNames.APPID;
	if(appid==null||"".equals(appid))
	{
	  throw new AppException("生成开启流程参数时出现异常：当前系统未配置appid。");
	}
	
    DataObject variables = new DataObject();
    //========针对于全局及系统创建的变量============

	variables.put("_process_pdid", pdid);
	
	String standard_pdid=para.getString("_process_standard_pdid","");
	if(standard_pdid==null||"".equals(standard_pdid)){
	  PDBean pdBean=PDBean.createPDBean(pdid);
	  standard_pdid=pdBean.getStandardPdid();
	  if(standard_pdid==null||"".equals(standard_pdid)){
		standard_pdid=pdid;
	  }
	}
	variables.put("_process_standard_pdid", standard_pdid);
	variables.put("_process_pdaid", pdaid);
	variables.put("_process_appid", appid);		
	variables.put("pathkey", "");
	
    String tocdmbh="";
    String toccode="";
    if(para.containsKey("tocdmbh")&&para.containsKey("toccode")){
      tocdmbh=para.getString("tocdmbh");
      toccode=para.getString("toccode");
      String tocdmbh_varname="_process_"+tocdmbh;
      variables.put(tocdmbh_varname.toLowerCase(), toccode);
      para.remove("tocdmbh");
      para.remove("toccode");
    }
    
    if(para.containsKey("_user")){
      para.remove("_user");
    }
    if(para.containsKey("_random")){
      para.remove("_random");
    }
    if(para.containsKey("pdaid")){
      para.remove("pdaid");
    }
    
    Iterator varKeys=para.keySet().iterator();
    while(varKeys.hasNext())
    {
      String varKey = (String)varKeys.next();
      Object varValue = para.get(varKey);
      if(varValue instanceof String){
      	try
		{
		  varValue=new String(((String)varValue).getBytes(),"GBK");
		}
		catch(UnsupportedEncodingException e)
		{
		  // The encoding exception is wrapped so that callers only deal with AppException.
		  throw new AppException(e);
		}
      }
      variables.put(varKey, varValue);
    }
    return variables;
  }
  
  /**
   * When wso_appid equals the current APPID or "SEFSupportApp", the method loads the wso class by
   * its full name and calls its getPolabel(String) on a new instance. Otherwise it calls the
   * "<wsoAppid>_AFSService" service through LocalServiceClient. In both branches any exception
   * yields "未定义".
   */
  private String getPolabelByPoid(String poid,PDABean pdaBean) throws AppException
  {
	String wsoFullName=pdaBean.getWso_fullname();
	String wsoAppid=pdaBean.getWso_appid();
	String appid_current=BusinessNames.APPID;
	String polabel="";
	// A null wso_appid would throw here, because this comparison sits outside both try blocks.
	if(wsoAppid.equals(appid_current)||wsoAppid.equals("SEFSupportApp"))
	{
	  try
		{
		  Class wsoClass = Class.forName(wsoFullName);
		  Method method = wsoClass.getDeclaredMethod("getPolabel", new Class[]{String.class}); 
		  polabel =(String) method.invoke(wsoClass.newInstance(), poid);  
		  return polabel;
		}
		catch (Exception e)
		{
		  return "未定义";
		}
	}
	else
	{
	  try
		{
		  String serviceName=wsoAppid+"_AFSService";
		  DataObject paraGet=new DataObject();
		  paraGet.put("wsoFullName", wsoFullName);
		  paraGet.put("poid", poid);
		  DataObject stoResult=LocalServiceClient.invokeService(serviceName, "getPolabel", paraGet);
		  // When the service result has no polabel, the method returns "0" rather than "未定义".
		  polabel=stoResult.getString("polabel","0");
		}
		catch (Exception e)
		{
		  return "未定义";
		}
	  return polabel;
	}
  }

}
