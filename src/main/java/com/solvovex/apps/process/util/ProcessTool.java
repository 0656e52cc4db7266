/*
 * Utility methods for process handling: converting between framework DataStore/DataObject rows,
 * org.json arrays and maps; escaping strings; and looking up workflow data with SQL against the
 * bpzone, sep, odssu and Activiti schemas. The dsToJSON and doToJSON methods produce
 * name/value(/type) object arrays, which jsonToMap can turn back into a plain map. Most lookup
 * methods share the instance's Sql object, resetting its statement and binding fresh parameters on
 * each call; getDpLabel and getWdPiid use their own local Sql. Lookups reject empty required ids
 * with AppException, and treat missing rows either as an empty/null result or as an AppException,
 * depending on the method.
 */
package com.solvovex.apps.process.util;

import com.solvovex.apps.process.bean.DPBean;
import com.solvovex.apps.process.bean.ProcessButton;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hsqldb.types.Binary;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessTool{
	/**
	 * Shared statement holder used by most query methods; each call replaces the SQL text and
	 * rebinds every placeholder before executing, so nothing from an earlier query is reused.
	 */
	Sql sql=new Sql();
	/**
	 * DataStore转JSONArray
	 * @param DataStore vds
	 * @return JSONArray jarr
	 * @throws AppException
	 * @throws JSONException
	 * @throws BusinessException 
	 */
	public JSONArray dsToJSON(DataStore vds) throws AppException, JSONException, BusinessException{
		// Each row becomes {name, type, value}, with value read by the getter that matches the
		// row's type; a null or empty store gives an empty array.
		JSONArray jarr=new JSONArray();
		if(null!=vds && vds.rowCount()>0){
			for(int i=0;i<vds.rowCount();i++){
				JSONObject jobj=new JSONObject();
				String name=vds.getString(i,"name");
				// The type key is written only when the row has a type column, so untyped rows
				// produce just {name, value}.
				if(vds.containsItem(i, "type")){
					String type=vds.getString(i,"type");
					jobj.put("type", type);
					if("string".equals(type)){
						String value=vds.getString(i,"value");
						jobj.put("value", value);
					}else if("integer".equals(type)||"short".equals(type)){
						int value=vds.getInt(i,"value");
						jobj.put("value", value);
					}else if("long".equals(type)){
						// A long is read through BigDecimal so a null value can fall back to 0
						// rather than failing; e.g. BigDecimal 12 becomes 12L.
						BigDecimal b=vds.getBigDecimal(i, "value");
						long value=b==null?0:b.longValue();
						jobj.put("value", value);
					}else if("double".equals(type)){
						double value=vds.getDouble(i, "value");
						jobj.put("value", value);
					}else if("boolean".equals(type)){
						boolean value=vds.getBoolean(i, "value");
						jobj.put("value", value);
					}else if("date".equals(type)){
						Date value=vds.getDate(i, "value");
						jobj.put("value", value);
					}else if("binary".equals(type)){
						// The stored object must be an HSQLDB Binary instance, otherwise this cast
						// throws ClassCastException.
						Binary value=(Binary)vds.getObject(i, "value");
						jobj.put("value", value);
					}else{
						// Any type string outside the listed set aborts the whole conversion with
						// a BusinessException naming the offending parameter.
						throw new BusinessException("参数【"+name+"】的类型不正确，请检查！");
					}
				}else{//若取不到type即认为是String
					String value=vds.getString(i,"value");
					jobj.put("value", value);
				}
				jobj.put("name", name);
				jarr.put(jobj);
			}
		}
		return jarr;		
	}
	
	/**
	 * DataObject转JSONArray
	 * @param DataObject vdo
	 * @return JSONArray jarr
	 * @throws AppException
	 * @throws JSONException
	 * @throws BusinessException 
	 */	
	public JSONArray doToJSON(DataObject vdo) throws AppException, JSONException, BusinessException{
		// Works in the reverse direction to dsToJSON: the type is inferred from the Java class of
		// each value rather than read from a column.
		JSONArray jarr=new JSONArray();
		Set keySet=vdo.keySet();
		Iterator keyiterator=keySet.iterator();
		while(keyiterator.hasNext()){
			String name=(String)keyiterator.next();
			Object value=vdo.get(name);
			// org.json drops a key whose value is null, so null is replaced by "" to keep the
			// value entry in the object; the empty string then gets no type.
			if(value==null){	//针对DataObject 中放进null值
				value="";
			}
			JSONObject jobj=new JSONObject();
			jobj.put("name", name);
			jobj.put("value", value);
			if(value instanceof Integer){
				jobj.put("type", "integer");
			}else if(value instanceof Double){
				jobj.put("type", "double");
			}else if(value instanceof Short){
				jobj.put("type", "short");
			}else if(value instanceof Boolean ){
				jobj.put("type", "boolean");
			}else if(value instanceof Long){
				jobj.put("type", "long");
			}else if(value instanceof Byte){
				// A Byte value is labelled "binary"; Date and String values, and any other class,
				// get no type key.
				jobj.put("type", "binary");
			}else if(value instanceof Date){
				
			}				
			jarr.put(jobj);
		}
		return jarr;
	}
	
    //json字符转义
    public String JsonEncode(String jsonString) throws AppException{
         if (jsonString == null)
             jsonString = "";
         // Each special character is swapped for an entity-style token; replaceAll treats these
         // patterns as regexes, but the single control characters and quotes match literally. A
         // null input is treated as "" and so yields "".
         jsonString=jsonString.replaceAll("\r", "&#xD;");
         jsonString=jsonString.replaceAll("\n", "&#xA;");
         jsonString=jsonString.replaceAll("\t", "&#x9;");
         jsonString=jsonString.replaceAll("'", "&apos;");
         jsonString=jsonString.replaceAll("\"", "&quot;");
         jsonString=jsonString.replaceAll("\b", "&back;");
         jsonString=jsonString.replaceAll("\f", "&page;");
         // "\\\\" is the regex for one backslash. It runs last, and none of the entities added
         // above contain a backslash, so nothing is encoded twice. For example, a"b\c becomes
         // a&quot;b&slash;c.
         jsonString=jsonString.replaceAll("\\\\", "&slash;");
         return jsonString;
    }
    
    //二进制流转Base64
		public String ioToBase64(byte[] bytes) throws AppException{
			 String strBase64 = null ;
			 // Returns the encoding produced by SecUtil.base64Encode for the given bytes.
			 strBase64=SecUtil.base64Encode(bytes);
			 return strBase64;
		}
		/**
	     * 将name/value格式的JSONArray转换成Map
	     * @param jsonarray
	     * @return
	     * @throws JSONException
	     */
	    public Map<String, Object> jsonToMap(JSONArray jsonarray)throws JSONException{
	        Map<String, Object> varMap = new HashMap<String, Object>();
	        // Expects each element to carry "name" and "value"; a repeated name keeps only the
	        // last value, and a missing key makes getString/get throw JSONException.
	        for(int i=0;i<jsonarray.length();i++){
	        	JSONObject jsonobject =jsonarray.getJSONObject(i);
	        	varMap.put(jsonobject.getString("name"), jsonobject.get("value"));
	        }
	        return varMap;
	    }
	    /**
	     * 把DataObject转换成Map
	     * @param para
	     * @return
	     * @throws AppException
	     */
	    public Map<String, Object> doToMap(DataObject para)throws AppException{
	        Map<String, Object> varMap = new HashMap<String, Object>();
	        // Copies every key of the DataObject as is, with no type conversion, into a new
	        // HashMap.
	        Iterator iterator=para.keySet().iterator();
	        while(iterator.hasNext()){	        	
	        	String name =(String)iterator.next();
	        	Object value=para.get(name);
	        	varMap.put(name, value);
	        }
	        return varMap;
	    }	    
	    
	    //把List按照“,”拼成String
	    public String ListToString(List<String> list){
	    	String str="";
	    	if(list!=null&&list.size()>0){
	    		for(int j=0;j<list.size();j++){
	    			// Appends a comma after every element and then cuts the last one, e.g.
	    			// ["a","b"] gives "a,b," then lastIndexOf(",") = 3 so the result is "a,b";
	    			// null or empty lists give "".
	    			str=str+list.get(j)+",";
	    		}
	    		int locate=str.lastIndexOf(",");
	    		str=str.substring(0,locate);
	    	}	    
	    	return str;
	    }
	    /**
	     * 获取匿名用户
	     * @return
	     */
	    public CurrentUser getAnonymousUser(){
	    	// The returned user carries only the fixed userid "anonymous" and the display name; no
	    	// other fields are set.
	    	CurrentUser cuser=new CurrentUser();
	    	cuser.setUserid("anonymous");
	    	cuser.setUsername("匿名");
	    	return cuser;
	    }
	    /**
	     * 获取某环节的角色信息
	     * @param bljgid
	     * @param pdid
	     * @param dptdid
	     * @return
	     * @throws AppException
	     */
	    public List<String> getRoleList(String bljgid, String pdid,String dptdid)throws AppException { 
	    	// Role rows come from the DPBean built for the process definition and duty position; a
	    	// null or empty role store gives an empty list.
	    	DPBean dpBean=DPBean.createDPBean(pdid, dptdid);
	    	DataStore vdsRole=dpBean.getVdsRole();
	    	List<String> roleList=new ArrayList<String>();
	    	if(vdsRole!=null&&vdsRole.rowCount()>0){
	    		for(int m=0;m<vdsRole.rowCount();m++){
	    			String roleid=vdsRole.getString(m, "roleid");
	    			String roleeffectmode=vdsRole.getString(m, "roleeffectmode");
	    			// The role key is the plain concatenation roleid + roleeffectmode + bljgid,
	    			// e.g. "R1", "2" and "B9" give "R12B9".
	    			String role_in_activiti=roleid+roleeffectmode+bljgid;
	    			roleList.add(role_in_activiti);
	    		}
	    	}   	
	    	
	    	return roleList;    	
	    }	   
	    
        /**
    	 * bpmn格式中变量的格式像:${timeout3}
    	 * 该函数用于将字符串reStr中的格式${timeout3}替换成para中timeout3的值
    	 *@param reStr
    	 *@param para
    	 *@return
    	 *@throws AppException
    	 */
    	public String replaceVarnameInConfig(String reStr,DataObject para) throws AppException{
    		
    		// Handles the first ${...} in the string and then recurses on the text after its
    		// closing brace, so every placeholder is replaced left to right.
    		int locate_begin=reStr.indexOf("${");
    		if(locate_begin<0){
    			return reStr;
    		}
    		int locate_end=reStr.indexOf("}",locate_begin);
    		// An opening ${ with no closing brace leaves the rest of the string unchanged.
    		if(locate_end<0){
    			return reStr;
    		}
    		String varname=reStr.substring(locate_begin+2,locate_end);
    		Object varvalueobj=para.get(varname);
    		String varvalue=("");
    		// BigDecimal values are written with toString; any other value is cast to String. For
    		// example "wait ${t} then ${u}" with t = 30 and u = "x" becomes "wait 30 then x".
    		if(varvalueobj instanceof BigDecimal){
    			BigDecimal varvaluenum=(BigDecimal)varvalueobj;
    			varvalue=varvaluenum.toString();
    		}else{
    			varvalue=((String)varvalueobj);
    		}   		
    		return reStr.substring(0,locate_begin)+varvalue+replaceVarnameInConfig(reStr.substring(locate_end+1),para);
    	}  	
    	/**
    	 * 根据流程实例eid获取对应pi下的主业务数据oid
    	 * @param eid
    	 * @return
    	 * @throws AppException
    	 */
    	public String getMainPoidByEid(String eid) throws AppException{
    		String poid=null;
    		if(eid!=null && !"".equals(eid)){
    			//根据eid找到对应piid，再在pi_addition里根据piid获取主业务数据oid
    			StringBuffer sqlBF=new StringBuffer();
    			
    			// Joins pi_addition to the Activiti execution table on process instance id, so the
    			// execution id eid leads to the instance and then to its main business object id.
    			sqlBF.setLength(0);
    			sqlBF.append("select a.poid   ");
    			sqlBF.append("from bpzone.pi_addition a,  ");
    			sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution b  ");
    			sqlBF.append("where a.piid=b.proc_inst_id_  ");
    			sqlBF.append("      and b.id_=? ");
    			sql.setSql(sqlBF.toString());
    			sql.setString(1, eid);
    			DataStore tmpds=sql.executeQuery();
    			if(null!=tmpds && tmpds.rowCount()>0){
    				poid=tmpds.getString(0, "poid");
    			}else{
    				// No matching execution or pi_addition row gives null, while an empty eid is
    				// treated as a caller error.
    				return null;
    			}    	
    		}else{
    		    throw new AppException("调用ProcessTool.getMainPoidByEid时出错：入参eid为空。");
    		}
    		return poid;
    	}
    	//根据从bsp界面传过来的dataobject来生成ProcessButton对象
    	public ProcessButton genProcessButtonByDataObject(DataObject btndo) throws AppException{
    		// label and name are read without defaults; every other property defaults to "",
    		// except changePiOperatedFlag, which defaults to "1".
    		ProcessButton ptn = new ProcessButton();
    		ptn.setLabel(btndo.getString("label"));
    		ptn.setName(btndo.getString("name"));
    		ptn.setBPMethod(btndo.getString("bpmethod",""));
    		ptn.setCheckPreSubmit(btndo.getString("checkPreSubmit",""));
    		ptn.setToSubmit(btndo.getString("tosubmit",""));
    		ptn.setCloseWindow(btndo.getString("closewindow",""));
    		ptn.setIconid(btndo.getString("iconid",""));
    		ptn.setM_Iconid(btndo.getString("m_iconid",""));
    		ptn.setIsvisible(btndo.getString("isvisible",""));
    		ptn.setDesktopadjustjsp(btndo.getString("desktopadjustjsp",""));
    		ptn.setDesktopadjustjs(btndo.getString("desktopadjustjs",""));
    		ptn.setChangePiOperatedFlag(btndo.getString("changePiOperatedFlag","1"));
    		return ptn;
    	}
    	//判断某个业务环节的办理结果代码是否有效
    	public boolean checkTOCCodeVaild(String tocdmbh,String toccode) throws AppException{
    		StringBuffer sqlBF=new StringBuffer();
    		DataStore vds=new DataStore();  		
    		sqlBF.setLength(0);
    		// Only the existence of a syscode row for this code, value and BusinessNames.DBID
    		// matters, so the query selects a constant.
    		sqlBF.append("select 1  ");
    		sqlBF.append("from bpzone.syscode t  ");
    		sqlBF.append("where t.code=?  ");
    		sqlBF.append("      and t.value=?  ");
    		sqlBF.append("      and t.dbid=? ");
    		sql.setSql(sqlBF.toString());
    		sql.setString(1, tocdmbh);
    		sql.setString(2, toccode);
    		sql.setString(3, BusinessNames.DBID);
    		vds=sql.executeQuery();
    		if(vds!=null && vds.rowCount()!=0){   			
    			return true;
    		}else{
    			return false;
    		}
    		
    	}
    	//判断某个流程是否能在该租户下运行
    	public boolean isRunnableInTZ(String pdid) throws AppException{
    		// An empty pdid throws; otherwise the process counts as runnable exactly when at least
    		// one pdid_runnable_in_tz row exists for it.
    		if(pdid==null || "".equals(pdid)){
    			throw new AppException("调用ProcessTool.isRunnableInTZ时出错：入参pdid为空。");
    		}
    		StringBuffer sqlBF=new StringBuffer();
    		DataStore vds=new DataStore();  		
    		sqlBF.setLength(0);
    		sqlBF.append("select 1  ");
    		sqlBF.append("from sep.pdid_runnable_in_tz t  ");
    		sqlBF.append("where t.pdid=?  ");
    		sql.setSql(sqlBF.toString());
    		sql.setString(1, pdid);
    		vds=sql.executeQuery();
    		if(vds!=null && vds.rowCount()!=0){   			
    			return true;
    		}else{
    			return false;
    		}
    	}
    	//判断前一任务ptid与当前任务ctid对应的dptdid是否不同
    	public boolean isChangeDP(String ptid,String ctid) throws AppException{
    		if(ptid==null || "".equals(ptid)){
    			throw new AppException("调用ProcessTool.isChangeDP时出错：入参ptid为空。");
    		}
    		if(ctid==null || "".equals(ctid)){
    			throw new AppException("调用ProcessTool.isChangeDP时出错：入参ctid为空。");
    		}
    		StringBuffer sqlBF=new StringBuffer();
    		sqlBF.setLength(0);
    		sqlBF.append("select b.dptdid  ");
    		// The previous task is looked up in the Activiti history table and the current one in
    		// the runtime table, each joined to task_point by task definition key to get its
    		// dptdid.
    		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst a , ");
    		sqlBF.append("     bpzone.task_point b ");
    		sqlBF.append("where a.task_def_key_=b.task_def_key_  ");
    		sqlBF.append("      and a.id_=? ");
    		sql.setSql(sqlBF.toString());
    		sql.setString(1, ptid);
    		DataStore vds=sql.executeQuery();
    		if(vds!=null && vds.rowCount()!=0){
    			String pdptdid=vds.getString(0, "dptdid");    			
    			sqlBF.setLength(0);
        		sqlBF.append("select b.dptdid  ");
        		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a , ");
        		sqlBF.append("     bpzone.task_point b ");
        		sqlBF.append("where a.task_def_key_=b.task_def_key_  ");
        		sqlBF.append("      and a.id_=? ");
        		sql.setSql(sqlBF.toString());
        		sql.setString(1, ctid);
        		vds=sql.executeQuery();
        		if(vds!=null && vds.rowCount()!=0){
        			String cdptdid=vds.getString(0, "dptdid");
        			// Only two equal non-null dptdids count as unchanged; a null on either side is
        			// reported as a change.
        			if(pdptdid!=null && cdptdid!=null && pdptdid.equals(cdptdid)){
        				return false;
        			}else{
        				return true;
        			}
        		}else{
        			throw new AppException("调用ProcessTool.isChangeDP时出错：tid"+ctid+"对应的任务节点不存在定义信息。");
        		}
    		}else{
    			// A previous task with no task_point definition is an error rather than a change.
    			throw new AppException("调用ProcessTool.isChangeDP时出错：tid"+ptid+"对应的任务节点不存在定义信息。");
    		}
    	}
    	//判断piid对应的流程是否是归档流程
    	public boolean isPIArchive(String piid) throws AppException{
    		if(piid==null || "".equals(piid)){
    			throw new AppException("调用ProcessTool.isPIArchive时出错：入参piid为空。");
    		}
    		StringBuffer sqlBF=new StringBuffer();
    		sqlBF.setLength(0);
    		sqlBF.append("select t.archive_flag   ");
    		sqlBF.append("from bpzone.pi_hi_addition t   ");
    		sqlBF.append("where t.piid=? ");
    		sql.setSql(sqlBF.toString());
    		sql.setString(1, piid);
    		DataStore vds=sql.executeQuery();
    		if(vds!=null && vds.rowCount()!=0){
    			String archive_flag=vds.getString(0, "archive_flag");
    			// Only the exact string "1" marks an archived instance; null or any other flag
    			// returns false.
    			if(archive_flag!=null && "1".equals(archive_flag)){
    				return true;
    			}else{
    				return false;
    			}
    		}else{
    			throw new AppException("调用ProcessTool.isPIArchive时出错：不存在piid为["+piid+"]的流程实例。");    			
    		}
    	}
    	//获取assigneeid对应的assigneesname
    	public String getAssigneeName(String assigneeid) throws AppException{
    		if(assigneeid!=null && !"".equals(assigneeid)){
    			DataStore assigneevds=new DataStore();
    			StringBuffer sqlBF=new StringBuffer();
    			sqlBF.setLength(0);
    			//数据库类型：0为oracle，1为postgre
    			if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
        			sqlBF.append("select a.last_||a.first_ assigneesname ");
            		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a  ");
            		sqlBF.append("where a.id_=? ");			
    			}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
    				sqlBF.append("select COALESCE(a.last_,'') || COALESCE(a.first_,'') assigneesname ");
            		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a  ");
            		sqlBF.append("where a.id_=? ");	
    			}else{
    				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
    			}
        		
        		sql.setSql(sqlBF.toString());
        		sql.setString(1, assigneeid);
        		assigneevds=sql.executeQuery();
        		// With a row found, a null or empty name falls back to the id itself; no row, or
        		// an empty id, gives "".
        		if(assigneevds!=null && assigneevds.rowCount()>0){
        			String assigneesname=assigneevds.getString(0, "assigneesname");
        			if(assigneesname!=null && !"".equals(assigneesname)){
        				return assigneesname;
        			}else{
        				return assigneeid;
        			}
        		}else{
        			return "";
        		}
    		}else{
    			return "";
    		}
    		
    	}
    	
    	//计算当事人类型
    	public String getDsrlx(String poid){
    		if(poid==null || "".equals(poid)){
    			return "";
    		}
    		String dsrlx="";
    		// The id is trimmed and matched by prefix; each known prefix maps to one code, and
    		// anything else gives "9".
    		poid=poid.trim();
    		if(poid.startsWith("SIMS.JBJG:JBJGID=")){
    			dsrlx="4";
    		}else if(poid.startsWith("SIMS.ORG:DWID=")){
    			dsrlx="1";
    		}else if(poid.startsWith("SIMS.PER:RYID=")){
    			dsrlx="2";
    		}else if(poid.startsWith("SIMS.PROJECT:XMID=")){
    			dsrlx="7";
    		}else if(poid.startsWith("SIMS.XX:XXID=")){
    			dsrlx="6";
    		}else{
    			dsrlx="9";
    		}
    		return dsrlx;
    	}
    	//取岗位标签
    	public String getDpLabel(String pdid,String dptdid) throws AppException{
    		Sql sql = new Sql();
    		StringBuffer sb = new StringBuffer();
    		// distinct collapses repeated labels for the same position and definition; if several
    		// distinct labels exist, the first row returned is used.
    		sb.append(" select distinct t.dptdlabel ");
    		sb.append(" from bpzone.dutyposition_task t ");
    		sb.append(" where t.dptdid=?  ");
    		sb.append("       and t.pdid=? ");
    		sql.setSql(sb.toString());
    		sql.setString(1, dptdid);
    		sql.setString(2, pdid);
    		DataStore vdsDP = sql.executeQuery();
    		if(vdsDP!=null && vdsDP.rowCount()!=0){
    			return vdsDP.getString(0, "dptdlabel");
    		}else{
    			return "";
    		}
    	}
    	/**
    	 * 获取万达配置的流水号
    	 * 区划简码+业务类型编码+日期(yyMMdd)+序列号
         * @param pdid 流程定义id
         * @param bljgid 办理机构id
    	 */
    	public String  getWdPiid(String pdid,String bljgid) throws AppException{
    		// Builds the number in three lookups: the area code from the organisation, the
    		// business type code from the process definition, then a value from the database
    		// sequence.
    		StringBuffer sqlBF=new StringBuffer();
    		Sql sql=new Sql();
    		/**区划代码*/
    		sqlBF.setLength(0);
			// A missing organisation row, or later a missing process definition row, throws
			// AppException; both must exist before the sequence is consumed.
			sqlBF.append(" select a.wd_xzqhjm from odssu.orginfor a where a.ORGNO = ?    ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, bljgid);
			DataStore orgds=sql.executeQuery();
			if(orgds!=null && orgds.rowCount()!=0){
				String wd_xzqhjm = orgds.getString(0, "wd_xzqhjm");
				/**业务类型编码*/
				sqlBF.setLength(0);
				sqlBF.append(" select a.wd_ywlxbm from bpzone.process_define a where a.PDID=?    ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, pdid);
				DataStore pdds=sql.executeQuery();
				if(pdds!=null && pdds.rowCount()!=0){
					String wd_ywlxbm = pdds.getString(0, "wd_ywlxbm");
					/**日期yyMMdd*/
					String datestr=DateUtil.getCurrentDateToString("yyyyMMdd").substring(2);
					/**流水号*/
					String seq_wd_piid = DBUtil.getSequence("bpzone.seq_wd_piid");
					//拼接
					String wdPiid = wd_xzqhjm+wd_ywlxbm+datestr+seq_wd_piid ;
					return wdPiid;
				}else{
					throw new AppException("获取万达业务流水号时出错：获取万达业务类型编码时出错，pdid["+pdid+"]不存在。");
				}
				
			}else{
				throw new AppException("获取万达业务流水号时出错：获取万达行政区划简码时出错，bljgid["+bljgid+"]不存在。");
			}
    	}
}
