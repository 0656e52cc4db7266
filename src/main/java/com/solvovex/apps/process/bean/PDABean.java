/*
 * Loads one published process version by its pdaid. It reads the version row joined to its
 * time-limit row, using Oracle or PostgreSQL outer-join syntax. It then resolves the first post's
 * tocdmbh, the standard pdid through PDBean, and the VAP rows, required variable names and
 * additional business objects for the version. All of this runs in the private constructor, and
 * the object only exposes getters afterwards. createPDABean goes through BeanCacheUtil, while
 * createNewPDABean always runs every query. One Sql object is reused, and each step sets new SQL
 * text and rebinds its parameters before executing.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程版本信息Bean，主键pdaid
 */
public class PDABean
{
	private String			pdaid;
	private String			pdid;
	private String			pdlabel;
	private String			wsdid;
	private String			wso_fullname;
	private String			wso_appid;
	private String			poid;
	private String			potypeid;
	private String			firstdptdid;
	private String			yztdlc;
    private String 			peqlabel;
    private String 			pequrl;
	private int				gjsj;
	private int				cqsj;
	private String			versionType;
	private String			status;
	/**
	 * Rows of bpzone.process_vapinfor for this pdaid in result order; after construction it is an
	 * empty list, not null, when there are none.
	 */
	private List<DataObject>	vapList;

	/**
	 * var_name of each process variable with isnotnull='1'; empty when no variable is required.
	 */
	private List<String>	requiredVarList;

	/**
	 * Each entry is a fresh DataObject holding only the keys potypeid and poid.
	 */
	private List<DataObject> additionalPOList;
	// 客户化流程用
	private String			standardPdid;

	/**
	 * Empty string when the version has no first post, or when the post's tocdmbh is null or "-".
	 */
	private String			firstdp_tocdmbh;

	/**
	 * Delegates to BeanCacheUtil.getPDABean; createNewPDABean below bypasses it and builds the
	 * bean from the database directly.
	 */
	public static final PDABean createPDABean(String pdaid) throws AppException
	{
		return BeanCacheUtil.getPDABean(pdaid);
	}

	public static PDABean createNewPDABean(String pdaid) throws AppException
	{
		return new PDABean(pdaid);
	}


	/**
	 * Throws AppException for an unsupported database type, for zero or several version rows, for
	 * a first post with no definition, or when PDBean.createPDBean fails for the version's pdid.
	 */
	private PDABean(String pdaid) throws AppException
	{
		this.pdaid = pdaid;
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();

		sqlBF.setLength(0);
		// 0：oracle，1：postgre
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)
		{
			sqlBF.append("select t.pdid, t.pdlabel, t.wsdid, t.wso_fullname, t.wso_appid, t.poid,t.potypeid,  ");
			sqlBF.append("       t.firstdptdid, t.yztdlc, m.gjsj, m.cqsj, t.versiontype,t.peqlabel,t.pequrl,status  ");
			sqlBF.append("from bpzone.process_define_in_activiti t,  ");
			sqlBF.append("      bpzone.pd_timelimit m   ");
			sqlBF.append("where t.pdid=m.pdid(+) and  t.pdaid=? ");
		}
		else if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			sqlBF.append("select t.pdid, t.pdlabel, t.wsdid, t.wso_fullname, t.wso_appid, t.poid,t.potypeid,  ");
			sqlBF.append("       t.firstdptdid, t.yztdlc, m.gjsj, m.cqsj, t.versiontype,t.peqlabel,t.pequrl,status   ");
			sqlBF.append("from bpzone.process_define_in_activiti t  ");
			sqlBF.append("     left outer join bpzone.pd_timelimit m   ");
			sqlBF.append("     on t.pdid=m.pdid  ");
			sqlBF.append("where t.pdaid=? ");
		}
		else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}

		
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid);
		DataStore vdsPDA = sql.executeQuery();
		// Exactly one version row must exist; every field below is read from row 0.
		if (vdsPDA == null || vdsPDA.rowCount() == 0)
		{
			throw new AppException("获取流程信息时出错：不存在pdaid为[" + pdaid + "]的流程定义信息。");
		}
		if (vdsPDA.rowCount() > 1)
		{
			throw new AppException("获取流程信息时出错：存在多条pdaid为[" + pdaid + "]的流程定义信息。");
		}
		
		pdid = vdsPDA.getString(0, "pdid");
		pdlabel = vdsPDA.getString(0, "pdlabel");
		wsdid = vdsPDA.getString(0, "wsdid");
		wso_fullname = vdsPDA.getString(0, "wso_fullname");
		wso_appid = vdsPDA.getString(0, "wso_appid");
		poid = vdsPDA.getString(0, "poid");
		potypeid = vdsPDA.getString(0, "potypeid");
		firstdptdid = vdsPDA.getString(0, "firstdptdid");
		gjsj = vdsPDA.getInt(0, "gjsj");
		cqsj = vdsPDA.getInt(0, "cqsj");
		yztdlc = vdsPDA.getString(0, "yztdlc");
		versionType = vdsPDA.getString(0, "versiontype");
		peqlabel = vdsPDA.getString(0, "peqlabel");
		pequrl = vdsPDA.getString(0, "pequrl");
		status= vdsPDA.getString(0, "status");

		// A zero read for either value is replaced by 10000. For example, a stored cqsj of 0 is
		// reported by getCqsj as 10000, so neither getter returns 0.
		if (gjsj == 0)
		{
			gjsj = 10000;
		}
		if (cqsj == 0)
		{
			cqsj = 10000;
		}
		// 流程版本初始首个岗位，可有可无
		if (firstdptdid != null && !"".equals(firstdptdid))
		{
			// Looks up the post by the version's pdid, not its pdaid, together with firstdptdid;
			// only the first distinct tocdmbh is used.
			sqlBF.setLength(0);
			sqlBF.append("select distinct t.tocdmbh   ");
			sqlBF.append("from bpzone.dutyposition_task t  ");
			sqlBF.append("where t.pdid=?  ");
			sqlBF.append("      and t.dptdid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, pdid);
			sql.setString(2, firstdptdid);
			DataStore dpds = sql.executeQuery();
			// A first post that is set but has no dutyposition_task row stops construction instead
			// of leaving tocdmbh empty.
			if (dpds == null || dpds.rowCount() == 0)
			{
				throw new AppException("获取流程信息时出错：流程版本[" + pdaid + "]的首个岗位[" + firstdptdid + "]不存在岗位定义信息。");
			}
			firstdp_tocdmbh = dpds.getString(0, "tocdmbh");
			// Normalises "-" and null to "", so callers only need to test for the empty string.
			if (firstdp_tocdmbh == null || "-".equals(firstdp_tocdmbh))
			{
				firstdp_tocdmbh = "";
			}
		}
		else
		{
			firstdp_tocdmbh = "";
		}

		// The standard pdid comes from the definition bean, so a version whose pdid has no single
		// process_define row fails here too.
		PDBean pdBean =PDBean.createPDBean(pdid);
		standardPdid = pdBean.getStandardPdid();
		
		// 获取vapList
		sql.setSql("select t.vapsn, t.vapid, t.vaptype, t.vapwintitle, t.vapurl,  "
				+ "t.vaptreeclassname, t.vaptreeinitmethod, t.vaptreepara, t.vaptreekey, t.vaplabel, t.iconid  "
				+ "from bpzone.process_vapinfor t  " + "where t.pdaid=? ");
		// Parameter 1 must be rebound because the Sql object still carries the bindings of the
		// post query.
		sql.setString(1, pdaid);
		DataStore vdsVAP = sql.executeQuery();

		// The rows are copied into a new list rather than kept in the DataStore.
		List<DataObject> vapList = new ArrayList<DataObject>();
		if (vdsVAP != null && vdsVAP.rowCount() > 0)
		{
			DataObject vapObj;
			for (int n = 0; n < vdsVAP.rowCount(); n++)
			{
				vapObj = vdsVAP.get(n);
				vapList.add(vapObj);
			}
		}
		this.vapList = vapList;
		// 获取 requreid_vars
		StringBuffer sb = new StringBuffer();
		sb.append(" select t.var_name ");
		sb.append(" from bpzone.process_var t ");
		sb.append(" where t.isnotnull='1' ");
		sb.append(" 	  and t.pdaid=? ");
		sql.setSql(sb.toString());
		sql.setString(1, this.pdaid);

		DataStore vdsVar = sql.executeQuery();
		// Both branches below assign this list, so the field is empty rather than null when no
		// variable row exists.
		List<String> requiredVarList = new ArrayList<String>();
		if (vdsVar != null && vdsVar.rowCount() != 0)
		{	
			for (int i = 0; i < vdsVar.rowCount(); i++)
			{
				String var_name=vdsVar.getString(i,"var_name");
				requiredVarList.add(var_name);
			}

			this.requiredVarList = requiredVarList;
		}
		else
		{
			this.requiredVarList = requiredVarList;
		}
		
		
		// 附加业务对象
		sb.setLength(0);
		sb.append(" select ap.potypeid,ap.poid ");
		sb.append(" from bpzone.additionalpo ap ");
		sb.append(" where ap.pdaid=? ");
		sql.setSql(sb.toString());
		sql.setString(1, this.pdaid);
		DataStore vdsPO = sql.executeQuery();
		// A new DataObject is built per row, so only potypeid and poid are kept, not the whole
		// row.
		List<DataObject> additionalPOList =new ArrayList<DataObject>();
		if(vdsPO!=null&&vdsPO.rowCount()!=0){
			for(int i=0;i<vdsPO.rowCount();i++){
				DataObject addtionalPOObj=new DataObject();
				String potypeid=vdsPO.getString(i,"potypeid");
				String poid=vdsPO.getString(i,"poid");
				addtionalPOObj.put("potypeid", potypeid);
				addtionalPOObj.put("poid", poid);
				additionalPOList.add(addtionalPOObj);				
			}
			this.additionalPOList=additionalPOList;
		}
		else{
			this.additionalPOList=additionalPOList;
		}
		
	}


	public String getPdaid()
	{
		return pdaid;
	}


	public String getPdid()
	{
		return pdid;
	}


	public String getPdlabel()
	{
		return pdlabel;
	}


	public String getWsdid()
	{
		return wsdid;
	}


	public String getWso_fullname()
	{
		return wso_fullname;
	}


	public String getWso_appid()
	{
		return wso_appid;
	}


	public String getPoid()
	{
		return poid;
	}

	public String getFirstdptdid()
	{
		return firstdptdid;
	}


	public String getPotypeid()
	{
		return potypeid;
	}


	public String getYztdlc()
	{
		return yztdlc;
	}
	
	public String getPeqlabel()
	{
		return peqlabel;
	}
	public String getPequrl()
	{
		return pequrl;
	}

	/**
	 * Value of the status column of the version row.
	 */
	public String getPDAStatus()
	{
		return status;
	}


	/**
	 * Never 0 after construction; see the 10000 default above.
	 */
	public int getGjsj()
	{
		return gjsj;
	}


	public int getCqsj()
	{
		return cqsj;
	}
	
	public String getVersionType()
	{
		return versionType;
	}
	

	public List<DataObject> getVapList()
	{
		return vapList;
	}

	public List<String> getRequiredVarList()
	{
		return requiredVarList;
	}
	
	public List<DataObject> getAdditionalPOList(){
		return additionalPOList;
	}


	public String getStandardPdid()
	{
		return standardPdid;
	}


	public String getFirstDPTocdmbh()
	{
		return firstdp_tocdmbh;
	}
}
