/*
 * Runs a batch of SQL statements whose parameters come from the rows of a DataStore plus named
 * variables set beforehand. Callers set variables with the set*Var methods, then call
 * executeUpdate with SQL holding :{name} placeholders or insertTable with a column mapping. Each
 * call checks names, builds SqlVarBean entries in binding order, rewrites them to ? marks, binds
 * one batch entry per row and runs the batch through the shared Sql object. Every path, success or
 * failure, ends in reset, which clears the variables, so they must be set again before the next
 * call; getSqlExecuteResult reads the counts afterwards.
 */
package com.solvovex.framework.util.dssql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.sql.BatchUpdateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DSSql {
	/**
	 * canSetPara values: variables are accepted while it is true; executeUpdate and insertTable
	 * set it false until their closing reset.
	 */
	static boolean RECEIVEPARA = true;
	static boolean REJECTPARA = false;
	/**
	 * sqlstate values for not run, running and finished; getSqlExecuteResult accepts only the
	 * finished state.
	 */
	static String SQLUNDONE = "0";
	static String SQLISRUNNING = "1";
	static String SQLDONE = "2";
	/**
	 * index stays -1 unless a batch ran or a BatchUpdateException reported counts.
	 */
	private int UNKOWNIDEX = -1;
	/**
	 * Variables keyed by lowercased name; each holds a type of string, number or date and one
	 * value shared by all rows.
	 */
	private HashMap<String, VarBean> varMap;
	/**
	 * Placeholders or insert columns in binding order; position i in this list is JDBC parameter
	 * i+1.
	 */
	private ArrayList<SqlVarBean> sqlvarlist;
	private String sqlString;
	private DataStore paras;
	private int index;
	/**
	 * Update counts from the last executeBatch; null until one succeeds.
	 */
	private int row[];
	private boolean canSetPara;
	private String sqlstate;

	private Sql sql = new Sql();

	public DSSql() {

		reset();
	}

	/**
	 * Restores the idle state and drops all variables, parameters and placeholder lists; the Sql
	 * object is not touched here, so its batch is cleared separately by resetBatch.
	 */
	public void reset() {
		canSetPara = RECEIVEPARA;
		sqlstate = SQLUNDONE;
		paras = new DataStore();
		sqlString = "";
		row = null;
		index = UNKOWNIDEX;
		varMap = new HashMap<String, VarBean>();
		sqlvarlist = new ArrayList<SqlVarBean>();
	}

	/**
	 * All four setters reject a null name and any call while canSetPara is false; setIntVar and
	 * setDoubleVar both store type number.
	 */
	public void setStringVar(String var, String value) throws AppException {
		if (var == null) {
			throw new AppException("DSSql类中中传入的参数名为空！");
		}
		if (!canSetPara) {
			throw new AppException("有批量操作正在执行，此时不允许设置辅助参数!");
		}
		setVar("string", var, value);
	}

	public void setIntVar(String var, int value) throws AppException {
		if (var == null) {
			throw new AppException("DSSql类中中传入的参数名为空！");
		}
		if (!canSetPara) {
			throw new AppException("有批量操作正在执行，此时不允许设置辅助参数!");
		}
		setVar("number", var, value);
	}

	public void setDoubleVar(String var, double value) throws AppException {
		if (var == null) {
			throw new AppException("DSSql类中中传入的参数名为空！");
		}
		if (!canSetPara) {
			throw new AppException("有批量操作正在执行，此时不允许设置辅助参数!");
		}
		setVar("number", var, value);
	}

	public void setDateVar(String var, Date value) throws AppException {
		if (var == null) {
			throw new AppException("DSSql类中中传入的参数名为空！");
		}
		if (!canSetPara) {
			throw new AppException("有批量操作正在执行，此时不允许设置辅助参数!");
		}
		setVar("date", var, value);
	}

	/**
	 * Lowercases the name so a variable set as "Id" matches :{ID}; a second call with the same
	 * name replaces both type and value.
	 */
	private void setVar(String type, String var, Object value)
			throws AppException {
		var = var.toLowerCase();
		if (varMap.containsKey(var)) {

			VarBean vb = varMap.get(var);
			vb.setType(type);
			vb.setValue(value);
			varMap.put(var, vb);
		} else {
			VarBean vb = new VarBean();
			vb.setType(type);
			vb.setValue(value);
			varMap.put(var, vb);
		}
	}

	/**
	 * Checks, binds and runs sqlString once per DataStore row, or once from variables alone when
	 * the DataStore is empty; an execution failure surfaces as DSSomeRowFailedException.
	 */
	public void executeUpdate(String sqlString, DataStore paras)
			throws AppException {

		// Blocks set*Var calls until a reset re-enables them.
		canSetPara = REJECTPARA;
		sqlstate = SQLUNDONE;
		if (sqlString == null || sqlString.trim().isEmpty()) {
			reset();
			throw new AppException("DSSql类中excuteUpdate方法,传入的参数sqlString为空！");
		}
		if (paras == null) {
			reset();
			throw new AppException("DSSql类中excuteUpdate方法,传入的参数ds为空！");
		}
		// Lowercasing placeholder names matches the names stored by setVar; DataStore column names
		// are compared as returned, so only lowercase columns can match a placeholder.
		this.sqlString = lowerCasePlaceholders(sqlString);
		this.paras = paras;
		checkDataStoreRepeatWithVar();
		checkSqlStringValidation();
		// Nothing to bind and nothing to run: sqlstate is left finished with row null, so
		// getSqlExecuteResult returns an empty array.
		if (paras.rowCount() == 0 && varMap.size() == 0) {
			reset();
			sqlstate = SQLDONE;
			index = UNKOWNIDEX;
			return;
		}
		getSqlVarListFromSqlString();
		sql.resetBatch();
		// Example: update t set a=:{x} where id=:{id} becomes update t set a=? where id=?, with x
		// and id as parameters 1 and 2.
		sql.setSql(replaceSqlString());

		// For each row, each entry binds in list order: a variable supplies its fixed value, a
		// column supplies that row's cell; null binds SQL NULL of the entry's type, and any type
		// other than string, number or date aborts.
		for (int i = 0; i < paras.rowCount(); i++) {
			int count = 1;
			for (SqlVarBean sqlvarBean : sqlvarlist) {
				boolean isvar = sqlvarBean.isIsvar();
				String type = sqlvarBean.getType();
				String sqlvar = sqlvarBean.getSqlvar();
				Object value = null;
				if (isvar == true) {
					value = sqlvarBean.getValue();
				} else {
					value = paras.getObject(i, sqlvar);
				}
				if (value == null) {
					if ("string".equals(type)) {
						sql.setNull(count, java.sql.Types.VARCHAR);
					} else if ("number".equals(type)) {
						sql.setNull(count, java.sql.Types.DOUBLE);
					} else if ("date".equals(type)) {
						sql.setNull(count, java.sql.Types.DATE);
					} else {
						reset();
						throw new AppException("参数【 " + sqlvar
								+ "】，对应的参数变量存在错误。");
					}
				} else {
					if ("string".equals(type)) {
						sql.setString(count, String.valueOf(value));
					} else if ("number".equals(type)) {
						// Numbers go through their text form, so Integer 5 binds as 5.0; a
						// non-numeric text throws NumberFormatException.
						sql.setDouble(count, Double.valueOf(value.toString()));
					} else if ("date".equals(type)) {
						sql.setDateTime(count, (Date) value);
					} else {
						reset();
						throw new AppException("参数【 " + sqlvar
								+ "】，对应的参数变量存在错误。");
					}
				}

				count++;
			}

			sql.addBatch();
		}

		// With no rows but some variables, one batch entry is bound from the entries' stored
		// values.
		if (paras.rowCount() == 0 && varMap.size() > 0) {
			int count = 1;
			for (SqlVarBean sqlvarBean : sqlvarlist) {
				String type = sqlvarBean.getType();
				String sqlvar = sqlvarBean.getSqlvar();
				Object value = sqlvarBean.getValue();
				if (value == null) {
					if ("string".equals(type)) {
						sql.setNull(count, java.sql.Types.VARCHAR);
					} else if ("number".equals(type)) {
						sql.setNull(count, java.sql.Types.DOUBLE);
					} else if ("date".equals(type)) {
						sql.setNull(count, java.sql.Types.DATE);
					} else {
						reset();
						throw new AppException("参数【 " + sqlvar
								+ "】，对应的参数变量存在错误。");
					}
				} else {
					if ("string".equals(type)) {
						sql.setString(count, String.valueOf(value));
					} else if ("number".equals(type)) {
						sql.setDouble(count, Double.valueOf(value.toString()));
					} else if ("date".equals(type)) {
						sql.setDateTime(count, (Date) value);
					} else {
						reset();
						throw new AppException("参数【 " + sqlvar
								+ "】，对应的参数变量存在错误。");
					}
				}

				count++;
			}

			sql.addBatch();
		}
		// Clearing before execution leaves the variables unset whether the batch succeeds or
		// fails; row and index are filled in afterwards.
		reset();
		sqlstate = SQLISRUNNING;
		try {
			row = sql.executeBatch();
			sqlstate = SQLDONE;
			index = row == null ? UNKOWNIDEX : row.length;
		} catch (Exception e) {
			// Only a BatchUpdateException sets index, to the number of update counts the driver
			// returned, which becomes the reported row; other exceptions report -1. row stays
			// null, so getSqlExecuteResult then returns an empty array.
			if (e instanceof BatchUpdateException) {
				BatchUpdateException b = (BatchUpdateException) e;
				int[] updateCounts = b.getUpdateCounts();

				index = updateCounts.length;
			}
			sqlstate = SQLDONE;
			throw new DSSomeRowFailedException(index, e.getMessage());
		}
	}

	/**
	 * Builds an insert from columnlist, a comma list of field or field:source items where source
	 * is a DataStore column or variable name, then batches one insert per row. Example:
	 * name:username,age yields insert into s.t ( name,age) values( ?, ? ) bound from username and
	 * age.
	 */
	public void insertTable(String tablename, DataStore paras, String columnlist)
			throws AppException {
		canSetPara = REJECTPARA;
		// Stored before the null check; the null branch's reset replaces it.
		this.paras = paras;
		if (tablename == null || tablename.trim().isEmpty()) {
			reset();
			throw new AppException("批量插入数据时，传入的参数tablename不能为空！");
		}
		if (paras == null) {
			reset();
			throw new AppException("批量插入数据时，传入的参数集不能为空！");
		}
		if (columnlist == null || columnlist.trim().isEmpty()) {
			reset();
			throw new AppException("批量插入数据时，传入的字段与列名的关系不能为空！");
		}
		if (!tablename.contains(".")) {
			reset();
			throw new AppException("批量插入数据时，表名必须包含所属的用户名!");
		}
		// Lowercasing makes source names match variables; DataStore columns still match only if
		// their names are lowercase.
		tablename = tablename.toLowerCase();
		columnlist = columnlist.toLowerCase();
		checkDataStoreRepeatWithVar();
		checkColumnListInDsOrVars(columnlist);
		geSqlvarListfromColumnList(columnlist);
		sql.resetBatch();
		sql.setSql(getInsertSql(tablename));
		setInsertPara();
		reset();
		sqlstate = SQLISRUNNING;
		try {
			row = sql.executeBatch();
			sqlstate = SQLDONE;
			index = row == null ? UNKOWNIDEX : row.length;
		} catch (Exception e) {
			if (e instanceof BatchUpdateException) {
				BatchUpdateException b = (BatchUpdateException) e;
				int[] updateCounts = b.getUpdateCounts();

				index = updateCounts.length;
			}
			sqlstate = SQLDONE;
			throw new DSSomeRowFailedException(index, e.getMessage());

		}

	}

	/**
	 * Callable only once a run has finished, including a failed one.
	 */
	public int[] getSqlExecuteResult() throws AppException {
		if (!SQLDONE.equals(sqlstate)) {
			throw new AppException("当前sql未执行完成，不可使用该方法！");
		}
		if (row == null) {
			row = new int[0];
		}
		return row;
	}

	/**
	 * A name used both as variable and as DataStore column would be ambiguous, so any overlap
	 * aborts; columns are compared exactly as the DataStore returns them.
	 */
	private void checkDataStoreRepeatWithVar() throws AppException {
		String[] columns = paras.getColumnName();
		for (String column : columns) {
			if (varMap.containsKey(column)) {
				reset();
				throw new AppException("dssql类中传入的辅助变量【" + column
						+ "】,与datastore变量集中的列名存在重复情况。");
			}
		}

	}

	/**
	 * Splitting on ':' or '}' leaves each placeholder as a piece starting with '{': in a=:{x}
	 * where id=:{id} the pieces {x and {id give x and id. Every such name must be a variable or a
	 * column.
	 */
	private void checkSqlStringValidation() throws AppException {

		String columns[] = paras.getColumnName();
		HashMap<String, String> dscolmap = new HashMap<String, String>();
		for (String column : columns) {
			dscolmap.put(column, null);
		}

		String[] sqlStrs = sqlString.split(":|}");
		for (String sqlstr : sqlStrs) {
			if (sqlstr.startsWith("{")) {
				sqlstr = sqlstr.substring(1);
				if (varMap.containsKey(sqlstr) || dscolmap.containsKey(sqlstr)) {

				} else {
					reset();
					throw new AppException(
							"sql语句中的变量未找到对应的参数值，请检查参数设置或修改sql语句！");
				}
			}
		}
	}

	/**
	 * Uses the same split as checkSqlStringValidation, so a placeholder written twice yields two
	 * entries, matching its two ? marks. Variables take priority; column entries take the
	 * DataStore's type for that column, and a missing type or type "null" aborts.
	 */
	private void getSqlVarListFromSqlString() throws AppException {
		String columns[] = paras.getColumnName();
		HashMap<String, String> dscolmap = new HashMap<String, String>();
		for (String column : columns) {
			dscolmap.put(column, null);
		}

		String[] sqlStrs = sqlString.split(":|}");
		for (String sqlstr : sqlStrs) {
			if (sqlstr.startsWith("{")) {
				sqlstr = sqlstr.substring(1);
				if (varMap.containsKey(sqlstr)) {
					SqlVarBean svb = new SqlVarBean();
					svb.setIsvar(true);
					svb.setSqlvar(sqlstr);
					svb.setType(varMap.get(sqlstr).getType());
					svb.setValue(varMap.get(sqlstr).getValue());
					sqlvarlist.add(svb);
				} else if (dscolmap.containsKey(sqlstr)) {
					LinkedHashMap<String, String> paratype = paras.getTypeMap();
					String type = "";
					if (paratype.containsKey(sqlstr)) {
						type = paratype.get(sqlstr);
						if ("null".equals(type)) {
							reset();
							throw new AppException("对应关系中的参数【" + sqlstr
									+ "】,未查询到对应的参数值！");
						}

					} else {
						reset();
						throw new AppException("对应关系中的参数【" + sqlstr
								+ "】,未查询到对应的参数值！");
					}

					SqlVarBean vb = new SqlVarBean();
					vb.setIsvar(false);
					vb.setSqlvar(sqlstr);
					vb.setType(type);
					vb.setParaname(sqlstr);
					sqlvarlist.add(vb);
				} else {
					reset();
					throw new AppException(
							"sql语句中的变量未找到对应的参数值，请检查参数设置或修改sql语句！");
				}
			}
		}

	}

	/**
	 * Lowercases each {…} run that starts the text or follows ':' or '}', up to the next ':' or
	 * '}'; where id=:{ID} becomes where id=:{id}. Only those runs change, so the rest of the SQL
	 * keeps its case.
	 */
	private String lowerCasePlaceholders(String s) {
		Matcher m = Pattern.compile("(^|[:}])\\{[^:}]*").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group().toLowerCase()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * String.replace swaps every occurrence, so a repeated placeholder is fully replaced on its
	 * first entry.
	 */
	private String replaceSqlString() {
		String sql = sqlString;
		for (SqlVarBean sqlVarbean : sqlvarlist) {
			String sqlVar = sqlVarbean.getSqlvar();
			sql = sql.replace(":{" + sqlVar + "}", "?");
		}

		return sql;
	}

	/**
	 * Checks only the source side of each item; the field is the source too when no colon is
	 * given.
	 */
	private void checkColumnListInDsOrVars(String columnList) throws AppException {
		String columnslist[] = paras.getColumnName();
		HashMap<String, String> dscolmap = new HashMap<String, String>();
		for (String column : columnslist) {
			dscolmap.put(column, null);
		}
		String columns[] = columnList.split(",");
		for (String col : columns) {
			String colname = col.split(":").length == 1 ? col : col.split(":")[1];
			if (varMap.containsKey(colname) || dscolmap.containsKey(colname)) {

			} else {
				reset();
				throw new AppException("未获取到关系中的变量【" + colname
						+ "】,对应的变量值！");
			}
		}

	}

	/**
	 * Variables are checked first; each entry keeps the table column as sqlvar and the source as
	 * paraname, so setInsertPara reads cells by paraname. Needs paras and varMap already set,
	 * since it reads both.
	 */
	public void geSqlvarListfromColumnList(String columnlist)
			throws AppException {
		String columns[] = paras.getColumnName();
		HashMap<String, String> dscolmap = new HashMap<String, String>();
		for (String column : columns) {
			dscolmap.put(column, null);
		}

		String columnsrela[] = columnlist.split(",");
		for (String columnrela : columnsrela) {
			String fieldname = columnrela.split(":")[0];

			String columnname = columnrela.split(":").length == 1 ? fieldname : columnrela
					.split(":")[1];
			if (varMap.containsKey(columnname)) {
				SqlVarBean vb = new SqlVarBean();
				vb.setIsvar(true);
				vb.setSqlvar(fieldname);
				vb.setType(varMap.get(columnname).getType());
				vb.setParaname(columnname);
				vb.setValue(varMap.get(columnname).getValue());
				sqlvarlist.add(vb);
			} else if (dscolmap.containsKey(columnname)) {
				LinkedHashMap<String, String> paratype = paras.getTypeMap();
				String type = "";
				if (paratype.containsKey(columnname)) {
					type = paratype.get(columnname);
					if ("null".equals(type)) {
						reset();
						throw new AppException("对应关系中的参数【" + fieldname
								+ "】,未查询到对应的参数值！");
					}

				} else {
					reset();
					throw new AppException("对应关系中的参数【" + fieldname
							+ "】,未查询到对应的参数值！");
				}

				SqlVarBean vb = new SqlVarBean();
				vb.setIsvar(false);
				vb.setSqlvar(fieldname);
				vb.setType(type);
				vb.setParaname(columnname);
				sqlvarlist.add(vb);
			} else {
				reset();
				throw new AppException("对应关系中的参数【" + fieldname
						+ "】,未查询到对应的参数值！");
			}
		}

	}

	/**
	 * Columns and ? marks appear in sqlvarlist order, which setInsertPara also follows.
	 */
	private String getInsertSql(String tablename) {
		StringBuffer insertBF = new StringBuffer();
		insertBF.setLength(0);
		insertBF.append("insert into " + tablename + " ( ");
		for (int i = 0; i < sqlvarlist.size(); i++) {
			SqlVarBean vb = sqlvarlist.get(i);
			String sqlvar = vb.getSqlvar();
			if (i == sqlvarlist.size() - 1) {
				insertBF.append(sqlvar + ")");
			} else {
				insertBF.append(sqlvar + ",");
			}
		}
		insertBF.append(" values( ");
		for (int i = 0; i < sqlvarlist.size(); i++) {

			if (i == sqlvarlist.size() - 1) {
				insertBF.append("? )");
			} else {
				insertBF.append("?, ");
			}
		}
		return insertBF.toString();
	}

	/**
	 * Same binding rules as executeUpdate, except column cells are read by paraname rather than by
	 * the table column name.
	 */
	private void setInsertPara() throws AppException {
		for (int i = 0; i < paras.rowCount(); i++) {
			int count = 1;
			for (SqlVarBean sqlvarBean : sqlvarlist) {
				boolean isvar = sqlvarBean.isIsvar();
				String type = sqlvarBean.getType();
				String sqlvar = sqlvarBean.getSqlvar();
				String paraname = sqlvarBean.getParaname();
				Object value = null;
				if (isvar == true) {
					value = sqlvarBean.getValue();
				} else {
					value = paras.getObject(i, paraname);
				}
				if (value == null) {
					if ("string".equals(type)) {
						sql.setNull(count, java.sql.Types.VARCHAR);
					} else if ("number".equals(type)) {
						sql.setNull(count, java.sql.Types.DOUBLE);
					} else if ("date".equals(type)) {
						sql.setNull(count, java.sql.Types.DATE);
					} else {
						reset();
						throw new AppException("参数【 " + sqlvar
								+ "】，对应的参数变量存在错误。");
					}
				} else {
					if ("string".equals(type)) {
						sql.setString(count, String.valueOf(value));
					} else if ("number".equals(type)) {
						sql.setDouble(count, Double.valueOf(value.toString()));
					} else if ("date".equals(type)) {
						sql.setDateTime(count, (Date) value);
					} else {
						reset();
						throw new AppException("参数【 " + sqlvar
								+ "】，对应的参数变量存在错误。");
					}
				}

				count++;
			}

			sql.addBatch();
		}
		// Empty DataStore with variables: a single insert built from stored values.
		if (paras.rowCount() == 0 && varMap.size() > 0) {
			int count = 1;
			for (SqlVarBean sqlvarBean : sqlvarlist) {
				String type = sqlvarBean.getType();
				String sqlvar = sqlvarBean.getSqlvar();
				Object value = sqlvarBean.getValue();
				if (value == null) {
					if ("string".equals(type)) {
						sql.setNull(count, java.sql.Types.VARCHAR);
					} else if ("number".equals(type)) {
						sql.setNull(count, java.sql.Types.DOUBLE);
					} else if ("date".equals(type)) {
						sql.setNull(count, java.sql.Types.DATE);
					} else {
						reset();
						throw new AppException("参数【 " + sqlvar
								+ "】，对应的参数变量存在错误。");
					}
				} else {
					if ("string".equals(type)) {
						sql.setString(count, String.valueOf(value));
					} else if ("number".equals(type)) {
						sql.setDouble(count, Double.valueOf(value.toString()));
					} else if ("date".equals(type)) {
						sql.setDateTime(count, (Date) value);
					} else {
						reset();
						throw new AppException("参数【 " + sqlvar
								+ "】，对应的参数变量存在错误。");
					}
				}

				count++;
			}

			sql.addBatch();
		}

	}

}
