/*
 * Issues, replaces, looks up and deletes login tokens kept as rows of sep.token, each row holding
 * the token, login name, password, the app id from BusinessNames.APPID and custom info. Public
 * methods read their parameters from a DataObject and validate them, then use private helpers:
 * generateToken draws a token not yet in the table, insertTokenInDB writes the row and
 * deleteTokenInDB removes one by token. Deletions by user are limited to the current app id, but
 * lookups and deletions by token are not.
 */
package com.solvovex.muif.token;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.duid.DuidUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.muif.common.WingNames;

/**
 * muif模块的token常用功能方法bpo
 */
public class WingTokenBPO extends BPO{
 
  /**
   * 生产token；如果token已经存在于数据字典中，重新生成并且检查 
   * @return
   * @throws AppException
   */
  private String generateToken()throws AppException
  {
	  // Draws a candidate token, then queries the table for it; a non-empty result means the value
	  // is already taken.
	  String token=DuidUtil.generate("logon_token");
	  
      Sql sql=new Sql();
      
      StringBuffer sqlStr=new StringBuffer();
      sqlStr.append("select 1  " );
      sqlStr.append("from  sep.token " );
      sqlStr.append("where  token =? ");
      sql.setSql(sqlStr.toString());
      sql.setString(1, token);
      DataStore vds=new DataStore();
      vds=sql.executeQuery();
      // Repeats with a fresh candidate until the lookup returns no rows, so the returned token
      // matched no existing row at its last check.
      while(vds.rowCount()!=0)
      {
    	  token=DuidUtil.generate("logon_token");
    	  // The buffer is cleared before the statement is rebuilt; without setLength(0) the SQL
    	  // text would be appended twice and the query would break.
    	  sqlStr.setLength(0);
    	  sqlStr.append("select 1  " );
          sqlStr.append("from  sep.token " );
          sqlStr.append("where  token=? ");
          sql.setSql(sqlStr.toString());
          sql.setString(1, token);
          vds=sql.executeQuery();
      }
      return token;
  }
  
  /**
   * 数据入库
   * @param para
   * @throws Exception
   */
  private void insertTokenInDB(DataObject para) throws Exception 
  {
	  String token=para.getString("token");
	  String loginName=para.getString("loginName");
	  String passwd=para.getString("passwd");
	  // customInfo defaults to an empty string when absent, so it is the only column that may be
	  // blank; the other three are checked below.
	  String customInfo=para.getString("customInfo","");

	  // Both null and empty values are rejected with AppException before any SQL runs; for
	  // example, a token of "" fails here without touching the table.
	  if (token==null||"".equalsIgnoreCase(token)) {
	    	throw new AppException("token入参不能为空！");
	    }
	  if (loginName==null||"".equalsIgnoreCase(loginName)) {
	    	throw new AppException("loginName入参不能为空！");
	    }
	  if (passwd==null||"".equalsIgnoreCase(passwd)) {
	    	throw new AppException("passwd入参不能为空！");
	    }

	  Sql sql = new Sql();
	    StringBuffer sqlStr = new StringBuffer();
	    sqlStr.append("insert into sep.token(token,loginName,passwd,appid,customInfo)   ");
	    sqlStr.append("values(?,   ?,   ? , ? ,?) ");
	    
	    sql.setSql(sqlStr.toString());
	    sql.setString(1, token);
	    sql.setString(2, loginName);
	    sql.setString(3, passwd);
	    // The app id comes from BusinessNames.APPID rather than from the caller, which ties each
	    // row to the running application for the per-user deletes below.
	    sql.setString(4, BusinessNames.APPID);
	    sql.setString(5, customInfo);
	    
	    sql.executeUpdate();
  }
  
  /**
   * 从数据字典中删除已生成的token,要求入参token非空。
   * @param para
   * @throws Exception
   */
  private void deleteTokenInDB(DataObject para) throws Exception {
    // Removes every row with this token, whatever its app id. An unknown token is not reported,
    // because the affected row count is never checked.
    String token = para.getString("token");

    if (token==null||"".equalsIgnoreCase(token)) {
    	throw new AppException("token入参不能为空！");
    }

    Sql sql = new Sql();
    StringBuffer sqlStr = new StringBuffer();
    sqlStr.append("delete from sep.token where token = ?   ");
    
    sql.setSql(sqlStr.toString());
    sql.setString(1, token);
    
    sql.executeUpdate();
    
  }

  // 生成新的token
  public DataObject insertToken(DataObject para) throws Exception {
  	// Unlike genTokenByLogonInfo, invalid input here throws AppException instead of returning a
  	// failure flag.
  	String loginName=para.getString("loginName");
  	String passwd=para.getString("passwd");
  	String customInfo=para.getString("customInfo","");
  	if (loginName==null||"".equalsIgnoreCase(loginName)) {
    	throw new AppException("loginName入参不能为空！");
    }

    if (passwd==null||"".equalsIgnoreCase(passwd)) {
    	throw new AppException("passwd入参不能为空！");
    }
    // The token is generated only after validation, so a rejected call runs no query.
    String token=this.generateToken();
    
    DataObject insertParaObj=new DataObject();
    insertParaObj.put("loginName", loginName);
    insertParaObj.put("passwd", passwd);
    insertParaObj.put("token", token);
    insertParaObj.put("customInfo", customInfo);
    
    this.insertTokenInDB(insertParaObj);
    
    //将token返回
    DataObject result=new DataObject();
    // Only the token is returned; the login name and password are not echoed back.
    result.put("token",token);
    
    return result;
  }
  
  // 更新token,（即删除旧token,生成新token）
  public DataObject updateToken(DataObject para) throws Exception {
    //先根据旧token删除
  	String oldToken=para.getString("oldToken");
  	String loginName=para.getString("loginName");
  	String passwd=para.getString("passwd");
  	String customInfo=para.getString("customInfo","");
  	// All three required inputs are checked before the delete, so a missing loginName or passwd
  	// leaves the old token in place.
  	if (oldToken==null||"".equalsIgnoreCase(oldToken)) {
    	throw new AppException("oldToken入参不能为空！");
    }
  	if (loginName==null||"".equalsIgnoreCase(loginName)) {
    	throw new AppException("loginName入参不能为空！");
    }

    if (passwd==null||"".equalsIgnoreCase(passwd)) {
    	throw new AppException("passwd入参不能为空！");
    }
    
    DataObject deletePara=new DataObject();
    deletePara.put("token", oldToken);
    // The old row is deleted before the new one is made. The loginName of the old row is never
    // compared with the one given, so the new row may belong to a different user.
    this.deleteTokenInDB(deletePara);
    
    //然后再根据新token入数据字典
    String newToken=this.generateToken();
    
    DataObject insertParaObj=new DataObject();
    insertParaObj.put("loginName", loginName);
    insertParaObj.put("passwd", passwd);
    insertParaObj.put("token", newToken);
    insertParaObj.put("customInfo", customInfo);
    
    this.insertTokenInDB(insertParaObj);
    
    //将新token返回
    DataObject result=new DataObject();
    result.put("token",newToken);
    
    return result;
  }
  
  //删除某个用户的全部token
  public DataObject deleteAllTokenWithTheSameUser(DataObject para) throws Exception {
  	String loginName=para.getString("loginName");
  	// Only rows for the current app id are removed; the same login name's tokens under another app
  	// id stay.
  	String appId=BusinessNames.APPID;
  	if (loginName==null||"".equalsIgnoreCase(loginName)) {
    	throw new AppException("loginName入参不能为空！");
    }

    Sql sql = new Sql();
    StringBuffer sqlStr = new StringBuffer();
    sqlStr.append("delete from sep.token where loginName = ?  and appid = ? ");
    
    sql.setSql(sqlStr.toString());
    sql.setString(1, loginName);
    sql.setString(2, appId);
    
    sql.executeUpdate();
    
    // Always returns null, so callers get no count of deleted rows.
    return null;
   
  }
  
  //删除某个用户的除了当前token之外的其他token
  public DataObject deleteOtherTokenWithTheSameUser(DataObject para) throws Exception {
  	String loginName=para.getString("loginName");
  	String appId=BusinessNames.APPID;
  	String token=para.getString("token");
  	if (loginName==null||"".equalsIgnoreCase(loginName)) {
    	throw new AppException("loginName入参不能为空！");
    }
  	if (token==null||"".equalsIgnoreCase(token)) {
    	throw new AppException("token入参不能为空！");
    }

    Sql sql = new Sql();
    StringBuffer sqlStr = new StringBuffer();
    // The token <> ? clause keeps the caller's current token. For example, with rows T1, T2 and T3
    // for the user and token T2, rows T1 and T3 are removed. If the given token is not in the
    // table, all of the user's rows for this app id go.
    sqlStr.append("delete from sep.token where loginName = ?  and appid = ? and token <> ? ");
    
    sql.setSql(sqlStr.toString());
    sql.setString(1, loginName);
    sql.setString(2, appId);
    sql.setString(3, token);
    
    sql.executeUpdate();
    
    return null;
   
  }
  
  //根据token查找logininfo
  public DataObject getLogonInfo(DataObject para)throws Exception
  {
  	String token=para.getString("token");
  	if (token==null||"".equalsIgnoreCase(token)) {
    	throw new AppException("token入参不能为空！");
    }
  	
  	Sql sql=new Sql();
    StringBuffer sqlStr=new StringBuffer();
    sqlStr.append("select loginName, passwd,customInfo " );
    sqlStr.append("from sep.token " );
    sqlStr.append("where  token =? ");
    
    sql.setSql(sqlStr.toString());
    sql.setString(1, token);
    
    // The whole result set is returned under logoninfo, so an unknown token gives an empty
    // DataStore rather than an error, and callers must check its row count.
    DataStore vds=sql.executeQuery();
    
    DataObject result=new DataObject();
    result.put("logoninfo", vds);
    return result;
  }
  
  /**
   * 根据登录信息生成token。
   * 如果 WingNames.SINGLE_USER_MODE=true,则会删除相同用户的已有的token，即只保留最新的token
   * @param para
   * @return
   * @throws Exception
   */
  public DataObject genTokenByLogonInfo(DataObject para) throws Exception
  {
	  DataObject result=new DataObject();
	  
	  //入参
	  String loginName=para.getString("loginName");
	  String passwd=para.getString("passwd");
	  String customInfo=para.getString("customInfo","");
	  // A failed check here returns deal_result false with a deal_message instead of throwing, so
	  // validation failures come back as an ordinary result object.
	  if (loginName==null||"".equalsIgnoreCase(loginName)) {
	    result.put("deal_result", false);
	    result.put("deal_message", "获取token失败，loginName入参为空！");
	    return result;
	    }
	  if (passwd==null||"".equalsIgnoreCase(passwd)) {
		result.put("deal_result", false);
	    result.put("deal_message", "获取token失败，passwd入参为空！");
	    return result;
	  }
	  //若为单用户登录模式，需要删除所有的用户：已经登录的信息
	  if(WingNames.SINGLE_USER_MODE)
	  {
		DataObject deletePara=new DataObject();
		deletePara.put("loginName", loginName);
	    this.deleteAllTokenWithTheSameUser(para);
	  }
	  // Generation and insertion follow the same path as insertToken. deal_result true is set only
	  // after the row has been written.
	  String token=this.generateToken();
	  
    DataObject insertParaObj=new DataObject();
    insertParaObj.put("loginName", loginName);
    insertParaObj.put("passwd", passwd);
    insertParaObj.put("token", token);
    insertParaObj.put("customInfo", customInfo);
    
    this.insertTokenInDB(insertParaObj);
    
    result.put("token", token);
    result.put("deal_result", true);
    result.put("deal_message", "获取token成功！");
	return result;
  }
  
}
