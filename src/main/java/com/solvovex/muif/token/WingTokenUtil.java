/*
 * Offers static token lookups made directly against sep.token, with no BPO or current user
 * involved: one method reads the login data for a token and the other tests whether the token
 * exists.
 */
package com.solvovex.muif.token;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class WingTokenUtil {

  // 根据token获取登录信息
  public static DataObject getLogonInfoByToken(String token) throws AppException {
    // A null or empty token throws NullPointerException, not the declared AppException, so callers
    // that catch only AppException will not catch it.
    if (token == null || "".equalsIgnoreCase(token)) {
      throw new NullPointerException("入参[token]为空,请检查！");
    }

    Sql sql = new Sql();
    sql.setSql(" select a.loginName,a.passwd,a.custominfo from sep.token a where token = ?   ");
    sql.setString(1, token);
    DataStore vds = sql.executeQuery();
    // When nothing matches, the method returns null; when several rows match, only row 0 is used.
    // The result key custominfo is in lower case, unlike the customInfo key used by the BPO.
    if (vds.rowCount() == 0) {
      return null;
    } else {
      DataObject result = new DataObject();
      result.put("loginName", vds.getString(0, "loginName"));
      result.put("passwd", vds.getString(0, "passwd"));
      result.put("custominfo", vds.getString(0, "custominfo"));
      return result;
    }
  }

  // 判断token是否在数据字典中存在
  public static boolean isTokenInDB(String token) throws AppException {
    if (token == null || "".equalsIgnoreCase(token)) {
      throw new NullPointerException("入参[token]为空,请检查！");
    }

    Sql sql = new Sql();
    sql.setSql(" select 1 from sep.token a where token = ?   ");
    sql.setString(1, token);
    
    DataStore vds=sql.executeQuery();
    // The check looks at the token alone and ignores the app id.
    if (vds.rowCount()>0)
      return true;
    else 
      return false;
  }
  

}
