/*
 * Loads one process definition by its pdid from bpzone.process_define. It decides from
 * standardflag whether the process is standard or customised, and checks standard_pdid against
 * that. It then collects the pdaid of every version row in bpzone.process_define_in_activiti.
 * createPDBean delegates to BeanCacheUtil, while createNewPDBean always queries. After the
 * constructor returns, the fields are only read.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程发布Bean，主键pdid
 */
public class PDBean
{
	private String pdid;
	private String activePdaid;
	private String pdlabel;
	private String pdalias;
	private String status;
	/**
	 * pdaid values in query order; holds at least one entry once construction succeeds.
	 */
	private List<String> pdaidList= new ArrayList<String>();
	/**
	 * The same version result set kept whole, with pdaid and publish_time columns.
	 */
	private DataStore pdaDS = null;
	
	// 客户化流程用
	private boolean standard;
	private String standard_pdid;
	private String classificationbh;
	private String wsdataurl;
	
	public static final PDBean createPDBean(String pdid) throws AppException {
		return BeanCacheUtil.getPDBean(pdid);
	}
	
	public static PDBean createNewPDBean(String pdid) throws AppException {
		return new PDBean(pdid);
	}
	
	private PDBean(String pdid) throws AppException{
		
		this.pdid = pdid;
		Sql sql = new Sql();
		DataStore vdsPD;
		DataStore vdsPDA;
		
		// 0、读取流程定义信息
		sql.setSql(" select t.pdaid activepdaid, t.standardflag, t.wsdataurl,t.pdlabel,t.pdalias,t.status,t.standard_pdid,t.classificationbh "
				+ " from bpzone.process_define t " + " where t.pdid=? ");

		sql.setString(1, this.pdid);
		vdsPD = sql.executeQuery();
		if (vdsPD == null || vdsPD.rowCount() == 0) {
			throw new AppException("获取流程信息时出错：不存在pdid为[" + pdid + "]的流程定义信息。");
		}
		if (vdsPD.rowCount() > 1) {
			throw new AppException("获取流程信息时出错：存在多条pdid为[" + pdid + "]的流程定义信息。");
		}

		// 1、获取流程部署版本规则
		String standardflag = vdsPD.getString(0, "standardflag");
        standard_pdid=vdsPD.getString(0,"standard_pdid");

		// Example: flag "2" with standard_pdid "P1" gives standard=false and keeps "P1". Flag "1"
		// with an empty standard_pdid gives standard=true and sets standard_pdid to this pdid.
		if (standardflag == null || "".equals(standardflag)
				|| "0".equals(standardflag) || "1".equals(standardflag)) {
			standard = true;
			// 配置的是标准流程的，与standard_pdid字段一致
			if(standard_pdid!=null && !standard_pdid.equals("") &&!standard_pdid.equals(this.pdid)){
				throw new AppException("获取流程信息时出错：流程["+ this.pdid + "]是标准流程，但其配置的标准流程定义为["+standard_pdid+"]，请检查。");
			}
			standard_pdid=this.pdid;
		} else {
			standard = false;
			// A customised process must name its standard process.
			if(standard_pdid==null || standard_pdid.equals("") ){
				throw new AppException("获取流程信息时出错：流程["+ this.pdid + "]是客户化流程，但未配置标准流程，请检查。");
			}
		}

		// 2、获取最新发布版本号
		activePdaid = vdsPD.getString(0, "activepdaid");
		
		wsdataurl = vdsPD.getString(0, "wsdataurl");
		pdlabel = vdsPD.getString(0, "pdlabel");
		pdalias = vdsPD.getString(0, "pdalias");
		status  = vdsPD.getString(0, "status");
		classificationbh = vdsPD.getString(0, "classificationbh");

		// 3、获取当前可用流程版本集合
		sql.setSql(" select t.pdaid, t.publish_time "
				+ " from bpzone.process_define_in_activiti t " + " where t.pdid=?");
		sql.setString(1, this.pdid);
		vdsPDA = sql.executeQuery();
		// A definition without any version row fails with the same message as a missing
		// definition.
		if (vdsPDA == null || vdsPDA.rowCount() == 0) {
			throw new AppException("获取流程信息时出错：不存在pdid为[" + pdid + "]的流程定义信息。");
		}
		for (int i = 0; i < vdsPDA.rowCount(); i++) {
			pdaidList.add(vdsPDA.getString(i, "pdaid"));
		}
		pdaDS = vdsPDA;
		

	}
	
	public String getPdid()
	{
		return pdid;
	}

	public String getActivePdaid()
	{
		return activePdaid;
	}


	public String getPdlabel()
	{
		return pdlabel;
	}
	
	public String getPdalias()
	{
		return pdalias;
	}
	public String getPDStatus()
	{
		return status;
	}
	
	public String getClassificationBH()
	{
		return classificationbh;
	}

	public List<String> getPdaidList()
	{
		return pdaidList;
	}

	public DataStore getPdaDS()
	{
		return pdaDS;
	}

	public boolean isStandard()
	{
		return standard;
	}
	
	public String getStandardPdid()
	{
		return standard_pdid;
	}

	public String getWsdataurl()
	{
		return wsdataurl;
	}
}
