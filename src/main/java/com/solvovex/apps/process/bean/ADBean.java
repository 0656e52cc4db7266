/*
 * Loads one aggregation definition, matched on its id without regard to case, and exposes it
 * through read-only getters. createADBean goes through BeanCacheUtil, so callers may share one
 * instance. createNewADBean always runs the private constructor. The constructor reuses one Sql
 * object for five queries in a fixed order: the definition row (exactly one must exist), one task
 * point's task_appid, the buttons, the task points attached directly, and the task points linked
 * through ad_td. The last two queries feed a single task-point list that is kept free of
 * duplicates.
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
 * 用于存储聚集对象定义的Bean类。<br>
 * ADBean是Aggregation Define Bean的缩写。
 */
public class ADBean {

	/**
	 * Keeps the caller's casing; every query compares a lowercased copy against lower(adid) in the
	 * table.
	 */
	private String adid;//聚集对象id
	private String jjms;//聚集操作模式
	private String jjfs;//聚集展示方式
	private String adptitle;//聚集页面上Panel的title
	private String adcurl;
	private String wsdid;//聚集定义对应的主表实体id
	private String wso_appid;
	private List<String> tpidlist;	//聚集相关任务点id集合
	private List<DataObject> buttons = new ArrayList<DataObject>();//聚集定义上配置的按钮信息

	/**
	 * 根据聚集对象id获取ADBean对象。<br>
	 * 这个方法的特殊之处在于：如果ADBean对象已经缓存，该方法总是返回缓存中的。<br>
	 * 使用这个方法需要确保：如果配置信息更改时要调用{@link BeanCacheUtil#removeADBean(String)}清除缓存。
	 * @param adid String 聚集对象id
	 * @return ADBean 返回ADBean对象
	 * @throws AppException 出错时抛出异常
	 */
	public static final ADBean createADBean(String adid) throws AppException {
		// Returns the cached instance when one exists; otherwise BeanCacheUtil builds one through
		// createNewADBean and caches it under the raw adid.
		return BeanCacheUtil.getADBean(adid);
	}

	/**
	 * 根据聚集对象id获取ADBean对象。<br>
	 * 这个方法的特殊之处在于：每次调用该方法都会根据聚集对象id从数据库里重新查询信息封装ADBean，不会到缓存里取。
	 * @param adid String 聚集对象id
	 * @return ADBean 返回ADBean对象
	 * @throws AppException 出错时抛出异常
	 */
	public static ADBean createNewADBean(String adid) throws AppException {
		// Bypasses the cache, so each call runs all five constructor queries again.
		return new ADBean(adid);
	}

	/**
	 * 构造方法。<br>
	 * 注意ADBean的构造方法是private的，在创建ADBean的唯一方式是调用静态方法createNewADBean。
	 * @param adid String
	 * @throws AppException
	 */
	private ADBean(String adid) throws AppException {
		this.adid = adid;

		Sql sql = new Sql();
		sql.setSql("select distinct t.adid, t.adlabel, t.jjfs, t.jjms, t.adcurl, adptitle ,t.wsdid   "
				+ "from bpzone.aggregation_define t   "
				+ "where lower(t.adid)=?  ");
		// A null adid fails here with a NullPointerException before any query runs; "AD01" and
		// "ad01" load the same rows.
		sql.setString(1, adid.toLowerCase());

		DataStore adVds = sql.executeQuery();
		// A null or empty result throws, so no bean exists without its definition row.
		if (adVds == null || adVds.rowCount() == 0) {
			throw new AppException("获取聚集定义信息时出错：" + "不存在adid为[" + adid + "]的聚集定义信息。");
		} else if (adVds.rowCount() > 1) {
			// distinct collapses identical rows only; two rows that differ in any selected column
			// still count as duplicates and throw.
			throw new AppException("获取聚集定义信息时出错：" + "存在多条adid为[" + adid + "]的聚集定义信息。");
		}

		// Only row 0 is read, and the checks above guarantee it is the only row.
		this.jjms = adVds.getString(0, "jjms");
		this.adcurl = adVds.getString(0, "adcurl");
		this.jjfs = adVds.getString(0, "jjfs");
		this.adptitle = adVds.getString(0, "adptitle");
		this.wsdid = adVds.getString(0, "wsdid");

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// The database type decides how the query is cut to one row: rownum=1 on Oracle, limit 1
		// on PostgreSQL. Only the PostgreSQL form also skips empty task_appid values. Any other
		// type throws, even though the definition query has already run.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {//oracle
			sqlBF.append("select t.tpid, t.task_appid  ");
			sqlBF.append("from bpzone.task_point t ");
			sqlBF.append("where lower(t.adid)=? ");
			sqlBF.append("      and t.task_appid is not null  ");
			sqlBF.append("  and rownum=1 ");
		} else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {//postgre
			sqlBF.append("select t.tpid, t.task_appid  ");
			sqlBF.append("from bpzone.task_point t ");
			sqlBF.append("where lower(t.adid)=? ");
			sqlBF.append("      and t.task_appid is not null  ");
			sqlBF.append("      and t.task_appid <>''  ");
			sqlBF.append("  limit 1   "); 
		} else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType()
					+ "】，不支持。");
		}
		// The same Sql object is reused: each query sets its statement and then binds parameter 1
		// again.
		sql.setSql(sqlBF.toString());
		sql.setString(1, adid.toLowerCase());

		DataStore tmpds = sql.executeQuery();
		// Both a missing row and a null column give "", so a constructed bean never returns null
		// from getWsoAppid.
		if (tmpds == null || tmpds.rowCount() == 0) {
			wso_appid = "";
		} else {
			wso_appid = tmpds.getString(0, "task_appid");
			if (wso_appid == null) {
				wso_appid = "";
			}
		}

		// The buffer is cleared before each new statement, otherwise the text would be appended to
		// the previous query.
		sqlBF.setLength(0);
		sqlBF.append("SELECT ab.btnid,  ");
		sqlBF.append("       ab.btnlabel,  ");
		sqlBF.append("       ab.btnactionmethod,  ");
		sqlBF.append("       ab.tosubmit,  ");
		sqlBF.append("       ab.btnname,  ");
		sqlBF.append("       ab.btnsn,  ");
		sqlBF.append("       ab.iconid  ");
		sqlBF.append("  FROM bpzone.aggdefine_btn ab  ");
		sqlBF.append(" WHERE lower(ab.adid) = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, this.adid.toLowerCase());

		DataStore btnds = sql.executeQuery();
		// With no button rows, buttons stays the empty list from its initialiser, never null.
		if (btnds != null && btnds.rowCount() > 0) {
			for (int i = 0; i < btnds.rowCount(); i++) {
				DataObject temp = new DataObject();
				temp.put("btnid", btnds.getString(i, "btnid"));
				temp.put("btnlabel", btnds.getString(i, "btnlabel"));
				temp.put("btnactionmethod",
						btnds.getString(i, "btnactionmethod"));
				temp.put("tosubmit", btnds.getString(i, "tosubmit"));
				temp.put("btnname", btnds.getString(i, "btnname"));
				// btnsn is stored as an int and the other fields as strings. The query has no
				// ORDER BY, so the button order is whatever the database returns.
				temp.put("btnsn", btnds.getInt(i, "btnsn"));
				temp.put("iconid", btnds.getString(i, "iconid"));
				this.buttons.add(temp);
			}
		}

        //获取任务点id集合，包括：A集合和B集合
		this.tpidlist = new ArrayList<String>();
		sqlBF.setLength(0);

		//A集合：直接挂在该聚集上的任务点
		sqlBF.append(" SELECT t.tpid "
				+ "  FROM bpzone.task_point t "
				+ " WHERE lower(t.adid)=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, adid.toLowerCase());
		// Set A is the task points whose own adid matches.
		DataStore vdsTP = sql.executeQuery();
		if (vdsTP != null && vdsTP.rowCount() > 0) {
			for (int i = 0; i < vdsTP.rowCount(); i++) {
                String tpid = vdsTP.getString( i, "tpid" );
                // The contains check keeps the first occurrence and preserves order. For example,
                // A=[tp1,tp2] and B=[tp2,tp3] give [tp1,tp2,tp3].
                if( !this.tpidlist.contains( tpid ) )
                    this.tpidlist.add(tpid);
			}
		}

        //B集合：通过ad_td关联到该聚集的任务点
		sqlBF.setLength(0);
		// Set B joins task_point to ad_td on tdid, picking up task points whose definition is
		// linked to this aggregation.
		sqlBF.append(" SELECT a.tpid  "); 
		sqlBF.append(" FROM bpzone.task_point a, "); 
		sqlBF.append("      bpzone.ad_td b "); 
		sqlBF.append(" WHERE a.tdid=b.tdid "); 
		sqlBF.append(" AND lower(b.adid)=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, adid.toLowerCase());
		DataStore vdsTD = sql.executeQuery();
		if (vdsTD != null && vdsTD.rowCount() > 0) {
			for (int j = 0; j < vdsTD.rowCount(); j++) {
                String tpid = vdsTD.getString( j, "tpid" );
                if( !this.tpidlist.contains( tpid ) )
                    this.tpidlist.add(tpid);
			}
		}

		return;
	}

	/**
	 * 返回Bean对应的adid。
	 * @return String 返回Bean对应的adid
	 */
	public String getAdid() {
		return this.adid;
	}

	/**
	 * 返回Bean对应的jjms。
	 * @return String 返回Bean对应的jjms
	 */
	public String getJjms() {
		return this.jjms;
	}

	/**
	 * 返回Bean对应的jjfs。
	 * @return String 返回Bean对应的jjfs
	 */
	public String getJjfs(){
		return this.jjfs;
	}

	/**
	 * 返回Bean对应的adptitle。
	 * @return String 返回Bean对应的adptitle
	 */
	public String getAdptitle(){
	  return this.adptitle;
	}

	/**
	 * 返回Bean对应的adcurl。
	 * @return String 返回Bean对应的adcurl
	 */
	public String getAdcurl(){
	  return this.adcurl;
	}

	/**
	 * 返回Bean对应的主表实体id。
	 * @return String 返回Bean对应的wsdid
	 */
	public String getWsdid(){
	 return this.wsdid;
	}

    /**
     * 返回聚集相关任务点上配置的task_appid，不存在时返回空串。
     * @return String 返回ADBean的wso_appid
     */
    public String getWsoAppid() {
        return this.wso_appid;
    }

    /**
     * 返回聚集相关任务点id集合，包括：A集合和B集合
     * @return List<String>
     */
	public List<String> getTpidlist(){
	  // Returns the internal list itself, so a caller that changes it also changes the cached bean
	  // seen by every other caller.
	  return this.tpidlist;
	}

	/**
	 * 返回ADBean中配置的按钮信息。
	 * @return List<DataObject> 返回ADBean中配置的按钮信息
	 */
	public List<DataObject> getADButtons() {
		// Also returns the internal list, with the same sharing as getTpidlist.
		return buttons;
	}



}
