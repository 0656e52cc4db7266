/*
 * Wraps a SQL string that uses ":name" placeholders. getSqlString turns each placeholder into "?",
 * and getParamNames lists the names in the same order. executeQuery binds values from a DataObject
 * by position, using each value's column type. A colon counts as a placeholder only when an even
 * number of single quotes precede it.
 */
package com.solvovex.framework.sms;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.Serializable;
import java.util.ArrayList;

public class SmsSqlUtil implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sqlStr;//Sql语句
	public  SmsSqlUtil(String sqlStr) {
		this.sqlStr = sqlStr;
	}
	
	/**
	 * 判断以sqlStr传进来的sql字符串中位置为index的字符是否在常数字符中
	 */
	private boolean isIndexInConstantString(String sqlStr,int index){
		// Counts the quotes before index, and an odd count means index lies inside a literal. For
		// example, in "a='x:y'" the colon follows one quote, so it is skipped. An escaped '' adds
		// two quotes and keeps the parity.
		char[] ca = sqlStr.substring(0, index).toCharArray();
		int count = 0;
		for(int i=0;i<ca.length;i++){
			if(ca[i]=='\''){
				count++;
			}
		}
		return count%2==1;
	}
	
	/**
	 * 把源字符串中的":"参数用"?"替换
	 * @throws AppException 
	 */
	public String getSqlString() throws AppException
	{
		String sql = sqlStr;
		int paramBegin = -1;
		while (true)
		{
			// The search resumes just after the "?" written in the previous pass. For example,
			// "id=:id and n=:n" becomes "id=? and n=?".
			paramBegin = sql.indexOf(":", paramBegin + 1);
			if (paramBegin == -1)
				break;
			//如果位置paramBegin的冒号字符在常数字符中，则跳过
			if(isIndexInConstantString(sql, paramBegin))
				continue;
			int paramEnd = paramBegin + 1;
			for (; paramEnd != sql.length() && Character.isJavaIdentifierPart(sql.charAt(paramEnd)); paramEnd++) ;
			sql = sql.substring(0, paramBegin) + "?" + sql.substring(paramEnd);
		}
		return sql;
	}
	
	/**
	 * 
	 * 把源字符里":some_var"用para中名为some_var的字段替换后执行查询
	 * 
	 * @see DataStore
	 * @param paraDataObj
	 * @throws AppException
	 */
	public DataStore executeQuery(DataObject paraDataObj) throws AppException
	{
		Sql sql = new Sql();
		DataStore paraStore = new DataStore();
		String sqlStr = getSqlString();
		// Names come from the original string in the same order as the "?" marks, so name i binds
		// to parameter i+1.
		ArrayList<String> paramsNames = getParamNames();
		sql.setSql(sqlStr);
		String type;

		if (paramsNames.size() > 0)
		{
			// A null parameter object is an error only when the SQL has placeholders.
			if (null == paraDataObj)
				throw new AppException("没有获取到参数集！");
			// The one-row DataStore serves only to read each value's column type.
			paraStore.addRow(paraDataObj);
			for (int i = 0; i < paramsNames.size(); i++)
			{
				String paramName = paramsNames.get(i).toString();
				// A name used twice yields two entries, and each binds the same value to its own
				// "?".
				if(!paraDataObj.containsKey(paramName)){
					throw new AppException("取值参数中不存在变量"+paramName+",请检查！");
				}
				type = paraStore.getColumnType(paramName);
				
				// 按参数列类型设值，date与datetime类型也能取到
				if("string".equalsIgnoreCase(type)){
					sql.setString(i + 1, paraDataObj.getString(paramName));
				}
				else if("number".equalsIgnoreCase(type)){
					sql.setDouble(i + 1, paraDataObj.getDouble(paramName));
				}
				else if("date".equalsIgnoreCase(type)){
					sql.setDate(i + 1, paraDataObj.getDate(paramName));
				}
				else if("datetime".equalsIgnoreCase(type)){
					sql.setDateTime(i + 1, paraDataObj.getDate(paramName));
				}
				else {
					// Unrecognised column types are bound as strings.
					sql.setString(i + 1, paraDataObj.getString(paramName));
				}
			}
		}

		// With no placeholders, the SQL runs unbound.
		return sql.executeQuery();
	}
	
	/**
	 * 返回源SQL中参数名的List,顺序是按照参数在源SQL中的位置来排的.
	 * 单引号常数字符中的冒号不作为参数.
	 * 
	 * @return 参数名的List
	 */
	public ArrayList<String> getParamNames(){
		String sqlStr = this.sqlStr;
		ArrayList<String> orderedParamNames = new ArrayList<String>();
		int paramBegin = -1;
		while (true)
		{
			paramBegin = sqlStr.indexOf(":", paramBegin + 1);
			if (paramBegin == -1)
				break;
			//如果位置paramBegin的冒号字符在常数字符中，则跳过
			if(isIndexInConstantString(sqlStr, paramBegin))
				continue;
			int paramEnd = paramBegin + 1;
			for (; paramEnd != sqlStr.length()
					&& Character.isJavaIdentifierPart(sqlStr.charAt(paramEnd)); paramEnd++)
				;

			// The stored name excludes the leading colon.
			String paramName = sqlStr.substring(paramBegin + 1, paramEnd);
			orderedParamNames.add(paramName);
		}

		return orderedParamNames;
	}
}
