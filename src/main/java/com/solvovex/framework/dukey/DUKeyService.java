/*
 * Imports a DUKEY record into sep.dukey_info when asked. It first checks whether the dukeyid
 * already exists and, only if it doesn't, runs the import statement the caller passes in,
 * reporting the outcome through the impflag and impcont fields.
 */
package com.solvovex.framework.dukey;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.lesb.workFlow.SIO;

public class DUKeyService extends SIO {
	public DataObject importDUKeyToSep(DataObject para) throws AppException {
		String dukeyid = para.getString("dukeyid");
		if(dukeyid == null || dukeyid.trim().isEmpty()){
			throw new AppException("服务调用失败：DUKEYID为空！");
		}
		String dukimpsql = para.getString("dukimpsql");
		if(dukimpsql == null || dukimpsql.trim().isEmpty()){
			throw new AppException("服务调用失败：DUKEY导入语句为空！");
		}
		
		DataObject ret_vdo = new DataObject();
		// impflag codes: "0" means neither present nor imported, "1" means already present, "2"
		// means imported; impcont holds the matching text.
		String imp_flag = "0";
		String imp_cont="即不存在，也未导入";	
		StringBuffer sb = new StringBuffer();
		sb.append(" select 1 from sep.dukey_info a ");
		sb.append(" where a.dukeyid = ? ");
		
		sql.setSql(sb.toString());
		sql.setString(1, dukeyid);
		
		DataStore vds = sql.executeQuery();
		// Exactly one existing row returns flag "1" without running the import.
		if(vds.rowCount()==1){
			imp_flag="1";
			imp_cont="已存在，无需导入";	
			ret_vdo.put("impflag", imp_flag);
			ret_vdo.put("impcont", imp_cont);
			return ret_vdo;			
		}
			
		// The supplied statement replaces the lookup on the shared sql object and runs with no
		// parameters bound.
		sql.setSql(dukimpsql);
		
		int i = sql.executeUpdate();
		// Only exactly one affected row counts as success; any other count returns flag "0".
		if(i == 1){
			imp_flag = "2";
			imp_cont = "成功导入";
			ret_vdo.put("impflag", imp_flag);
			ret_vdo.put("impcont", imp_cont);
			return ret_vdo;
		}else{
			ret_vdo.put("impflag", imp_flag);
			ret_vdo.put("impcont", imp_cont);
			return ret_vdo;
		}
	}
}
