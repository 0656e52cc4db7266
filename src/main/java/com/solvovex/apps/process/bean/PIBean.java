/*
 * Resolves a process instance by piid. It looks first in the running table bpzone.pi_addition,
 * then in the history view bpzone.pi_hi_view. From whichever matches first it records the pdaid
 * and create time, plus the end time for history. The constructor throws when neither source has
 * the piid. getPdlabel looks the version label up through PDABean on each call.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.Date;

public class PIBean
{
	private String piid;
	private String pdaid;
	private Date pctime;
	private Date petime;
	private String isrun;
	/**
	 * Only ever "1" on a constructed bean, since a missing instance throws instead.
	 */
	private String isExist;

	public PIBean(String piid) throws AppException
	{
		this.piid = piid;
		initPIBean();
	}

	private void initPIBean() throws AppException
	{
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		// 先在运行表里找
		sqlBF.setLength(0);
		sqlBF.append(" select a.pdaid,a.createtime from bpzone.pi_addition a where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore runPiDs = sql.executeQuery();
		// 如果不为空，说明在运行表里有，调出来在运行表里找出createtime
		if(runPiDs != null && runPiDs.rowCount() != 0){
			isExist = "1";
			isrun = "1";
			pctime = runPiDs.getDate(0, "createtime");
			petime = null;
			pdaid = runPiDs.getString(0, "pdaid");
			return ;
		}
		else
		{
			// 为空的话，就到历史里面找
			sqlBF.setLength(0);
			sqlBF.append(" select a.pdaid,a.createtime,a.endtime from bpzone.pi_hi_view a where a.piid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			DataStore hisPiDs = sql.executeQuery();
			// 找到就记录结束时间，找不到就抛出实例不存在异常
			if(hisPiDs != null && hisPiDs.rowCount() > 0){
				isExist = "1";
				isrun = "0";
				pctime = hisPiDs.getDate(0, "createtime");
				petime = hisPiDs.getDate(0, "endtime");
				pdaid = hisPiDs.getString(0, "pdaid");
				return ;
			}
		}
		throw new AppException("初始化流程实例出错：不存在piid为["+piid+"]的流程实例。");
	}

	public String getPdaid()
	{
		return pdaid;
	}

	public Date getPctime()
	{
		return pctime;
	}

	public Date getPetime()
	{
		return petime;
	}

	public String getIsrun()
	{
		return isrun;
	}

	public String getIsExist()
	{
		return isExist;
	}
	
	/**
	 * Each call goes through PDABean.createPDABean with the stored pdaid and can throw if that
	 * version fails to load.
	 */
	public String getPdlabel() throws AppException
	{
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		return pdaBean.getPdlabel();
	}

}
