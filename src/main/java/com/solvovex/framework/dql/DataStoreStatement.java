/*
 * Filters and edits the rows of a DataStore with a small where-style condition, in the manner of a
 * prepared SQL statement. The caller sets the DataStore and the condition, binds positional
 * parameters through the set methods, and then calls queryResult, queryResultByMask,
 * updateDataStore or delSelectedRow. Each of these parses the condition once with ExpressParser
 * into a postfix token list. For every row it copies that list, points rowObject at the row,
 * replaces parameters and column names with values, and evaluates the result, and a Boolean true
 * selects the row. rowObject and para are the state that the row loop and the replacement methods
 * share.
 */
package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DataStoreStatement implements PrepareStatement{

	/**
	 * 内部类:Type <br>
	 * 定义类型
	 */
	static class Type {

		/**
		 * Wraps String values on both sides so they match the quoted form the parser gives string
		 * constants; for example abc becomes 'abc'.
		 */
		static final char STRING_UNIT_FLAG = '\'';

		static final char BOOL_TRUE_FLAG = 't';
		static final char BOOL_FALSE_FLAG = 'f';

		static final char NUMBER_0_FLAG = '0';
		static final char NUMBER_1_FLAG = '1';
		static final char NUMBER_2_FLAG = '2';
		static final char NUMBER_3_FLAG = '3';
		static final char NUMBER_4_FLAG = '4';
		static final char NUMBER_5_FLAG = '5';
		static final char NUMBER_6_FLAG = '6';
		static final char NUMBER_7_FLAG = '7';
		static final char NUMBER_8_FLAG = '8';
		static final char NUMBER_9_FLAG = '9';

		static final char NUMBER_DOT_FLAG = '.';
	}

	/**
	 * 内部类:Function <br>
	 * 目前只支持nvl函数
	 */
	static class Function {
		static final String NVL = "nvl";
	}

	/**
	 * 内部类:Para <br>
	 * 参数列表
	 */
	static class Para {
		/**
		 * nvl arguments use square brackets because the parser splits a token at '(', ')' and
		 * spaces, so nvl[col,?] must be written without spaces to reach filterFunction as one
		 * token.
		 */
		static final char PARA_LEFT = '[';
		static final char PARA_RIGHT = ']';

		static final String SEPARATOR = ",";// 参数之间的分隔符
	}

	/**
	 * Row that the replacement methods read column values from; the query and update loops set it
	 * before each replacement, so a direct caller of replaceParaAndKey must set it first.
	 */
	private DataObject rowObject = null;// 当前DataStore中使用的数据行
	private DataStore resultSet = null;//数据集
	private String logicExpress = null;//逻辑表达式

	public DataObject getRowObject() {
		return rowObject;
	}

	public void setRowObject(DataObject rowObject) {
		this.rowObject = rowObject;
	}

	/**
	 * Parameter values keyed by 1-based position and matched to each '?' in the left-to-right
	 * order of the condition; setting a position twice keeps the last value, and values stay
	 * across calls until they are overwritten.
	 */
	public Map<Integer, Object> para = new HashMap<Integer, Object>();// 逻辑表达式及其参数列表

	/**
	 * Each setter boxes its value into para under the given position without recording a type, so
	 * evaluation sees the boxed class: Double, Integer, Float, Long, Date, String, BigDecimal or
	 * Boolean.
	 */
	@Override
	public void setDouble(int position, double value) {
		para.put(position, value);
	}

	@Override
	public void setInt(int position, int value) {
		para.put(position, value);
	}

	@Override
	public void setFloat(int position, float value) {
		para.put(position, value);
	}

	@Override
	public void setLong(int position, long value) {
		para.put(position, value);
	}

	@Override
	public void setDate(int position, Date value) {
		para.put(position, value);
	}

	@Override
	public void setString(int position, String value) {
		para.put(position, value);
	}

	@Override
	public void setBigDecimal(int position, BigDecimal value) {
		para.put(position, value);
	}

	@Override
	public void setBool(int position, Boolean bool) {
		para.put(position, bool);
	}
	@Override
	public List<Object> replaceParaAndKey(List<Object> infixExpList)
			throws AppException {

		// '?' tokens and nvl tokens both take their position from this one counter in the order
		// they are met; in a = ? & nvl[b,?] > ? they take 1, 2 and 3.
		int paraPosition = 1;// 参数位置从1开始
		for (int i = 0; i < infixExpList.size(); i++) {

			Object infixValue = infixExpList.get(i);
			if ("?".equals(infixValue)) {// 如果是"?" 说明当前位置是参数linked
				Object value = para.get(paraPosition);// 获得"?"对应的表达式的值
				// String parameters are quoted so evaluation treats them as string constants
				// rather than column names; a position with no bound value inserts null.
				if (value instanceof String) {
					value = Type.STRING_UNIT_FLAG + value.toString()
							+ Type.STRING_UNIT_FLAG;
				}
				infixExpList.set(i, value);
				paraPosition++;
			} else if (Operator.isOperator(infixValue)
					|| Operand.isConstanceString(infixValue)) {
				continue;// 对于运算符和字符串常量不做任何处理
			} else if (Operand.isConstanceBoolean(infixValue)) {
				// The text true or false, in any letter case, becomes a Boolean before any column
				// lookup is tried.
				infixExpList.set(i, Boolean.valueOf(infixValue.toString()));
			} else {//剩下的就是运算符的操作数
				
				Object columnValue;
				//如果包含字符?为nvl函数表达式，对其进行处理
				if (infixValue.toString().contains("?")) {

					// A remaining token that holds '?' is taken as an nvl call, and it uses up the
					// next parameter position even when the column value is not null.
					columnValue = filterFunction(rowObject,infixValue,paraPosition);
					paraPosition++;
				}else {
					// Any other token is a column name, and the value it has in rowObject replaces
					// it.
					columnValue =  rowObject.get(infixValue);
				}
				
				// Column String values are quoted the same way as parameters; for example a column
				// holding abc becomes 'abc'.
				if (columnValue instanceof String) {
					columnValue = Type.STRING_UNIT_FLAG + columnValue.toString()
							+ Type.STRING_UNIT_FLAG;
				} 
				infixExpList.set(i, columnValue);
			}
		}
		// The given list is changed in place and returned, which is why the row loops pass in a
		// copy made by clone.
		return infixExpList;
	}
	/**
	 * 方法：replaceParaAndKeyByMask <br>
	 * 逻辑表达式转换成运算值时，运用掩码格式化逻辑参数的值
	 * @param infixExpList
	 * @param columnMaskMap
	 * @return
	 * @throws AppException
	 */
	public List<Object> replaceParaAndKeyByMask(List<Object> infixExpList,DataObject columnMaskMap)
			throws AppException {

		// Numbering and token handling are the same as in replaceParaAndKey; only plain column
		// tokens differ, and '?' values and nvl results are never masked.
		int paraPosition = 1;// 参数位置从1开始
		for (int i = 0; i < infixExpList.size(); i++) {

			Object infixValue = infixExpList.get(i);
			if ("?".equals(infixValue)) {// 如果是"?" 说明当前位置是参数linked
				Object value = para.get(paraPosition);// 获得"?"对应的表达式的值
				if (value instanceof String) {
					value = Type.STRING_UNIT_FLAG + value.toString()
							+ Type.STRING_UNIT_FLAG;
				}
				infixExpList.set(i, value);
				paraPosition++;
			} else if (Operator.isOperator(infixValue)
					|| Operand.isConstanceString(infixValue)) {
				continue;// 对于运算符和字符串常量不做任何处理
			} else if (Operand.isConstanceBoolean(infixValue)) {
				infixExpList.set(i, Boolean.valueOf(infixValue.toString()));
			} else {//剩下的就是运算符的操作数
				
				Object columnValue;
				//如果包含字符?为nvl函数表达式，对其进行处理
				if (infixValue.toString().contains("?")) {

					columnValue = filterFunction(rowObject,infixValue,paraPosition);
					paraPosition++;
				}else {
					columnValue =  rowObject.get(infixValue);
					//先对操作的列名取格式化的掩码
					String mask = columnMaskMap.getString(infixValue.toString());
					// A null or empty mask, or the mask card, leaves the value as read. With any
					// other mask, Date, Integer, Double and BigDecimal values are formatted with
					// the mask and converted back to their own type, and values of other types
					// pass through unformatted.
					if(mask == null || "".equalsIgnoreCase(mask) || "card".equals(mask)){
						//掩码为空或为card时不做格式化处理，直接比较
					}else{
						if(columnValue instanceof Date){
							columnValue =  DateUtil.stringToDate(DataFormat.formatValue(columnValue,mask));
							
						}else if(columnValue instanceof Integer){
							columnValue = StringUtil.stringToInt(DataFormat.formatValue(columnValue,mask));
							
						}else if(columnValue instanceof Double){
							columnValue = StringUtil.stringToDouble(DataFormat.formatValue(columnValue,mask));
							
						}else if(columnValue instanceof BigDecimal ){
							// Before parsing, every character other than digits, '.', 'E' and '-'
							// is removed from the formatted text; for example 1,234.50 becomes
							// 1234.50.
							columnValue = new BigDecimal(DataFormat.formatValue(columnValue,mask).replaceAll("[^0-9.E\\-]", ""));}
					}
				}
				
				if (columnValue instanceof String) {
					columnValue = Type.STRING_UNIT_FLAG + columnValue.toString()
							+ Type.STRING_UNIT_FLAG;
				} 
				infixExpList.set(i, columnValue);
			}
		}
		return infixExpList;
	}
	/**
	 * 方法：filterFunction <br>
	 * 计算nvl[列名,?]函数表达式的值
	 * 
	 * @param rowObject
	 * @param infixValue
	 * @param position
	 * @return
	 * @throws AppException 
	 */
	private Object filterFunction(DataObject rowObject, Object infixValue,int position) throws AppException {
		String infixString = String.valueOf(infixValue);
		
		
		// Uses the first '[' and the first ']'. Both must be present, or the expression is
		// rejected as unterminated.
		int indexOfLeftFlag = infixString.indexOf(Para.PARA_LEFT);
		int indexOfRightFlag = infixString.indexOf(Para.PARA_RIGHT);
		
		if (indexOfLeftFlag > -1 && indexOfRightFlag > -1) {
			// The text before '[' must read nvl in any letter case after trimming; any other name
			// is rejected.
			if(Function.NVL.equalsIgnoreCase(infixString.substring(0,indexOfLeftFlag).trim())){
				
				String infix = infixString.substring(indexOfLeftFlag + 1,indexOfRightFlag);
				// Only the first comma-separated argument is read, as a column name, and the text
				// after the comma is ignored. The parameter at the given position supplies the
				// fallback, so nvl[amount,?] on a row whose amount is null yields the value bound
				// to that position.
				Object result = rowObject.get(infix.split(Para.SEPARATOR)[0].trim());
				
				if (result == null) {
					result = para.get(position);
				}
				return result;
			}else{
				throw new AppException(ExceptionCode.DQLEXCEPTION,"除nvl函数外，暂不支持其他函数格式");
			}
		}else{
			throw new AppException(ExceptionCode.DQLEXCEPTION,"当前输入的逻辑表达式有误：函数表达式没有正确终止 "+infixValue);
		}
	}

	/**
	 * Sets every column in columnsAndPara on each row whose condition is true and returns how many
	 * rows matched; with an empty map, matching rows are still counted but not changed.
	 */
	public int updateDataStore(Map<String,Object> columnsAndPara) throws AppException{
		// Parsed once per call; each row then evaluates its own copy of the postfix list.
		List<Object> infixList = ExpressParser.infixExpToPostExp(logicExpress);
		
		int affectedRows = 0;//受影响的行数
		
		for (int i = resultSet.size()-1 ; i >= 0; i--) {
			List<Object> tmpList = clone(infixList);
			DataObject rowObject = resultSet.get(i);
			setRowObject(rowObject);
			tmpList = replaceParaAndKey(tmpList);		
			Object where = ExpressParser.doEval(tmpList);
			// Any result other than a Boolean aborts the whole call, and rows already updated stay
			// updated.
			if(!(where instanceof Boolean)){
				throw new AppException(ExceptionCode.DQLEXCEPTION,"where条件的返回值不是Boolean类型"+" 逻辑表达式计算有误");
			}
			//判断当where中的条件值为true时，对数据集update
			if((Boolean)where){
				Set<Entry<String, Object>>entrySet = columnsAndPara.entrySet();
				for (Entry<String, Object> entry : entrySet) {
					rowObject.put(entry.getKey(),entry.getValue());
				}
				affectedRows ++;
			}
		}
		return affectedRows;
	}
	
	/**
	 * 拷贝逻辑表达式以便进行值替换
	 * @param infixList
	 * @return
	 */
	private List<Object> clone(List<Object> infixList) {
		// Shallow copy of the token list, so substitution for one row leaves the parsed list
		// intact for the next row.
		List<Object> lst = new ArrayList<Object>();
		int size = infixList.size();
		for(int i=0;i<size;i++)
		{
			lst.add(infixList.get(i));
		}
		return lst;
	}
	public DataStore getResultSet() {
		return resultSet;
	}
	public void setResultSet(DataStore resultSet) {
		this.resultSet = resultSet;
	}
	public void setLogicExpress(String logicExpress) {
		this.logicExpress = logicExpress;
	}
	
	/**
	 * 方法：queryResult <br>
	 * 
	 * @return
	 * @throws AppException 
	 */
	public DataStore queryResult() throws AppException{
		// Copies the type list so the result carries the same column types; matching rows are
		// added in visit order, which runs from the last row to the first.
		List<Object> infixList = ExpressParser.infixExpToPostExp(logicExpress);
		DataStore queryResult = new DataStore();
		queryResult.setTypeList(resultSet.getTypeList());
				
		for (int i = resultSet.size()-1 ; i >= 0; i--) {
			List<Object> tmpList = clone(infixList);
			DataObject rowObject = resultSet.get(i);
			setRowObject(rowObject);
			tmpList = replaceParaAndKey(tmpList);		
			Object where = ExpressParser.doEval(tmpList);
			if(!(where instanceof Boolean)){
				throw new AppException(ExceptionCode.DQLEXCEPTION,"where条件的返回值不是Boolean类型"+" 逻辑表达式计算有误");
			}
			//判断当where中的条件值为true时，将条件定位的这一行复制到被返回的dataStore中
			if((Boolean)where){
				queryResult.addRow(rowObject);
			}
		}
		return queryResult;
	}

	/**
	 * 方法：queryResultByMask <br>
	 * 根据输入的掩码数组遍历数据集，对rowObject设置格式化
	 * @param columnMask 列名对应的掩码
	 * @return queryResult满足条件的DataStore
	 * @throws AppException
	 */
	public DataStore queryResultByMask(DataObject columnMask) throws AppException{
		// Same row loop as queryResult, but column values are masked by replaceParaAndKeyByMask
		// before they are compared; columnMask maps column names to masks.
		List<Object> infixList = ExpressParser.infixExpToPostExp(logicExpress);
		DataStore queryResult = new DataStore();
		queryResult.setTypeList(resultSet.getTypeList());
		
		for (int i = resultSet.size()-1 ; i >= 0; i--) {
			
			List<Object> tmpList = clone(infixList);
			DataObject rowObject = resultSet.get(i);
			setRowObject(rowObject);
			tmpList = replaceParaAndKeyByMask(tmpList,columnMask);		
			Object where = ExpressParser.doEval(tmpList);
			if(!(where instanceof Boolean)){
				throw new AppException(ExceptionCode.DQLEXCEPTION,"where条件的返回值不是Boolean类型"+" 逻辑表达式计算有误");
			}
			//判断当where中的条件值为true时，将条件定位的这一行复制到被返回的dataStore中
			if((Boolean)where){
				queryResult.addRow(rowObject);
			}
		}
		return queryResult;
	}
	
	
	/**
	 * Removes each row whose condition is true and returns the count; on a non-Boolean result it
	 * throws, and rows already removed stay removed.
	 */
	public int delSelectedRow() throws AppException{
		List<Object> infixList = ExpressParser.infixExpToPostExp(logicExpress);
		int affectedRows = 0;//受影响的行数
		
		// Walking from the last row down means that removing a row never shifts the rows still
		// waiting to be visited.
		for (int i = resultSet.size()-1 ; i >= 0; i--) {
			List<Object> tmpList = clone(infixList);
			DataObject rowObject = resultSet.get(i);
			setRowObject(rowObject);
			tmpList = replaceParaAndKey(tmpList);		
			Object where = ExpressParser.doEval(tmpList);
			if(!(where instanceof Boolean)){
				throw new AppException(ExceptionCode.DQLEXCEPTION,"where条件的返回值不是Boolean类型"+" 逻辑表达式计算有误");
			}
			//判断当where中的条件值为true时，将此行数据删除
			if((Boolean)where){
				resultSet.remove(rowObject);
				affectedRows ++;
			}
		}
		return affectedRows;
	}
}
