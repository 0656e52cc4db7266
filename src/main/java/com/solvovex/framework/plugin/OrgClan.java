/*
 * Finds an organization's parent by querying odsv.ir_grant_view and caches each answer in a static
 * map for the life of the process. DEFAULT_ROOTORG has no parent and returns null. A blank input,
 * an unknown organization or a missing parent throws AppException. To walk up to the root, call
 * getParentOrg again on each result until it returns null.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrgClan{
	/**
	 * The instance has no fields of its own. All lookup state is the static map.
	 */
	private static OrgClan orgClan = null;
	private static Map<String,String> orgClanMap = new ConcurrentHashMap<String,String>();
	public static final String DEFAULT_ROOTORG = "ORGROOT";
	
	private static OrgClan getOrgClan(){
		if(orgClan == null){
			orgClan = new OrgClan();
		}
		return orgClan;
	}
	
	public static String getParentOrg( String corg ) throws AppException{
		return getOrgClan().getParentOrgInternal( corg );
	}
	
	private String getParentOrgInternal( String corg ) throws AppException{
		if(corg == null || "".equals(corg)){
			throw new AppException( "机构族谱查询父机构时出错：入参为空。" ); // 机构族谱 入参为空
		}else if( DEFAULT_ROOTORG.equals( corg ) ){ // 根机构没有父机构
			return null;
		}
		
		// 已缓存的机构直接返回父机构
		if(orgClanMap == null){
			orgClanMap = new HashMap<String,String>();
		}else if( orgClanMap.containsKey( corg ) ){
			String porg = orgClanMap.get( corg );
			return porg;
		}

		StringBuffer sb = new StringBuffer();
		Sql sql = new Sql();
		sb.append(" select t.pidenttno ");
		sb.append(" from odsv.ir_grant_view t ");
		// Only rows where both the parent and child types are '1' count. If several rows match,
		// the first row's parent is used.
		sb.append(" where t.pidentttype='1' ");
		sb.append("       and t.cidentttype='1' ");
		sb.append("       and t.cidenttno=? ");
		sql.setSql( sb.toString() );
		sql.setString( 1 , corg );
		DataStore vdsPorg = sql.executeQuery();
		if (vdsPorg == null ||vdsPorg.rowCount() == 0){
			throw new AppException( "机构族谱查询父机构时出错：不存在机构["+corg+"]。" ); // 机构族谱 机构不存在
		}

		String porg = vdsPorg.getString( 0 , "pidenttno" );
		if(porg == null || "".equals( porg )){
			throw new AppException( "机构族谱查询父机构时出错：机构["+corg+"]未配置父机构。" ); // 机构族谱 机构未配置父机构
		}
		
		// Only a non-empty parent reaches the cache.
		orgClanMap.put( corg , porg );
		return porg;
	}
}
