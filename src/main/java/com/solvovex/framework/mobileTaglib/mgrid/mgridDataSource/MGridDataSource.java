/*
 * Holds the rows behind a mobile grid in an MDSView and hands them to callers as JSON strings or
 * DataStore copies. fillData loads rows, and appendRow and insertRow create rows. Each of these
 * stamps a Boolean _row_selected flag on the row and normalizes its cells according to the
 * columType map. setCellValue converts incoming strings by the same map. Selection methods flip
 * the flag, and the selected-only reads, sums and required checks filter on it. Row moves are
 * built from adjacent swaps. Any method that reads dataSource needs fillData or clear to have run
 * first, because the field starts as null.
 */
package com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MGridDataSource implements Serializable {

    /**
     * fillData synchronizes on this string. String literals are interned, so every instance of
     * this class locks the same object.
     */
    private final String signal="__signal";

    /**
     * These type names are matched against the values of columType. Normalization and the checkbox
     * and date branches of setCellValue ignore case, while the number and string branches of
     * setCellValue compare exactly.
     */
    public static final String COLUMN_TYPE_STRING = "string";
    public static final String COLUMN_TYPE_NUMBER = "number";
    public static final String COLUMN_TYPE_DATE = "date";

    public static final String COLUMN_TYPE_CHECKBOX = "checkbox";

    /**
     * Row key holding each row's Boolean selection state. doToJson always emits it, even for rows
     * that lack it.
     */
    private static final String SELECTED_STATE_COLUMN_KEY = "_row_selected";

    /**
     * Kept only for callers through setCurrentRowNumber and getCurrentRowNumber; nothing else in
     * this class reads it.
     */
    private int currentRowPoint;

    private static final long serialVersionUID = 6600998722170775302L; //客户端和服务器段反序列化时，相关类的serialVersionUID必须一致

    /**
     * Null until fillData or clear assigns a view. It is passed to Collections.swap, so it is a
     * java.util.List of rows, and sort returns it as a DataStore.
     */
    private MDSView dataSource;

    private String name = null;
    private String title = null;

    /**
     * Column name to config value. calculateSum and calculateSelectedSum use it both to check that
     * a column exists and to require the value "number".
     */
    private HashMap<String, String> columConfig = null; // 存储列的配置信息，列名、配置
    /**
     * Its keys decide which columns doToJson writes and which names addRequiredColumn accepts. Its
     * values are the labels used in checkRequired messages.
     */
    private HashMap<String, String> columNames = null;

    /**
     * Holds the caller's list object, so addRequiredColumn and removeRequiredColumn change that
     * shared list in place.
     */
    private ArrayList<String> requriedColumn = null; // 不能为空的列

    private ArrayList<String> sumColumn = null; // 需要计算合计的列

    /**
     * Drives both cell normalization and setCellValue. A column missing here is never converted.
     */
    private HashMap<String, String> columType = null; // 每一列的数据类型 【列名，数据类型】

    /**
     * 按列的数据类型，将行中各列的数据统一转换为对应的类型
     *
     * @param rowData
     * @throws AppException
     */
    private void normalizeRowDataByColumnDataType(DataObject rowData) throws AppException {

        // Rejects a null row before the loop below, which would otherwise write into it.
        if (rowData == null) {
            throw new AppException("normalizeRowDataByColumnDataType传入的参数【rowData】为null，请检查!");
        }


        // Only columns listed in columType are rewritten, and other keys in the row stay as they
        // are. A listed column that is missing from the row is read as null and so receives its
        // type's default.
        if (columType.size() > 0) {
            Iterator<String> it = columType.keySet().iterator();
            while (it.hasNext()) {
                String colName = it.next();
                String colType = columType.get(colName);

                // The normalized value is written back even when unchanged, so every typed column
                // becomes present in the row.
                rowData.put(colName, normalizeCellDataByDataType(colName, rowData.getObject(colName, null), colType));


            }
        }
    }

    /**
     * 按列的数据类型规范化单元格数据
     *
     * @param colName
     * @param rawData
     * @param type
     * @return
     * @throws AppException
     */
    private Object normalizeCellDataByDataType(String colName, Object rawData, String type) throws AppException {

        // Checkbox cells end up as "0" or "1": null, "" and any string other than "1" (for example
        // "true") become "0". A non-string value such as Integer 1 is rejected.
        if (COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(type)) {
            if (rawData == null) {
                rawData = "0";
            } else if (rawData instanceof String) {
                String t = (String) rawData;
                if (!"1".equals(t)) {
                    rawData = "0";
                }
            } else {
                throw new AppException("Grid中的<ng:gridCheckbox>列【"
                        + colName
                        + "】能接收的数据只能选自于【\"\"、null、\"0\"、\"1\"】，当前值为【"
                        + rawData + "】，请检查!");
            }
        } else if (COLUMN_TYPE_STRING.equalsIgnoreCase(type)) {
            // String cells: null becomes "". Integer and Double become their text, so Double 2
            // becomes "2.0". Other types such as Long pass through unchanged.
            if (rawData == null) {
                rawData = "";
            } else if (rawData instanceof String) {
                // do nothing
            } else {
                if (rawData instanceof Integer) {
                    rawData = Integer.toString((Integer) rawData);
                } else if (rawData instanceof Double) {
                    rawData = Double.toString((Double) rawData);
                }
            }

        } else if (COLUMN_TYPE_DATE.equalsIgnoreCase(type)) {
            // Date cells: null and Date values are kept, and a blank string becomes null. A
            // non-blank string is parsed with the column's pattern from dateColumnSourceMask, and
            // the parse fails without one.
            if (rawData == null) {
                // do nothing
            } else if (rawData instanceof String) {
                String t = (String) rawData;
                if ("".equals(t.trim())) {
                    rawData = null;
                } else {
                    String sourceMask = dateColumnSourceMask.get(colName);
                    if (sourceMask == null || "".equals(sourceMask)) {
                        throw new AppException("Grid中的<ng:gridTextInput>日期类型列【"
                                + colName + "】的日期数据来源为String类型，但未在标签上配置【sourceMask】属性，请检查!");
                    }
                    try {
                        rawData = DateUtil.stringToDate(t, sourceMask);
                    } catch (AppException em) {
                        throw new AppException("Grid中的<ng:gridTextInput>日期类型列【"
                                + colName + "】，将数据【" + t + "】按照sourceMask【" + sourceMask
                                + "】进行转换时出错，请检查数据源格式是否与标签上配置的sourceMask属性相匹配!");
                    }
                }
            } else if (rawData instanceof Date) {
                // do nothing
            }

        } else if (COLUMN_TYPE_NUMBER.equalsIgnoreCase(type)) {
            // Number cells: null or a blank string becomes Integer 0. A non-blank string is only
            // validated by stringToDouble; the result is discarded, so "12.5" stays the String
            // "12.5". This is why the sum methods also parse strings.
            if (rawData == null) {
                rawData = 0;
            } else if (rawData instanceof String) {
                String t = (String) rawData;
                if ("".equals(t.trim())) {
                    rawData = 0;
                } else {
                    try {
                        StringUtil.stringToDouble(t);
                    } catch (AppException e) {
                        throw new AppException("Grid中的<ng:gridTextInput>数字类型列【"
                                + colName + "】，数据【" + t + "】不能转为Number类型，请检查!", e);
                    }
                }
            }
        }

        // A type that matches none of the four names returns the raw value unchanged.
        return rawData;
    }


    /**
     * Stores the given maps and lists by reference without copying them. dataSource stays null
     * until fillData or clear runs.
     */
    public MGridDataSource(HashMap<String, String> columConfig, HashMap<String, String> columNames,
                           ArrayList<String> requriedColumn, ArrayList<String> sumColumn, HashMap<String, String> columType, HashMap<String, String> dateColumnSourceMask) {
        this.columConfig = columConfig;
        this.requriedColumn = requriedColumn;
        this.sumColumn = sumColumn;
        this.columNames = columNames;
        this.columType = columType;
        this.dateColumnSourceMask = dateColumnSourceMask;
    }


    public int setCurrentRowNumber(int currentRowNumber) {
        currentRowPoint = currentRowNumber;
        return currentRowPoint;
    }


    public int getCurrentRowNumber() {
        return currentRowPoint;
    }


    /**
     * Returns rows startRowNumber through endRowNumber inclusive, with the end clamped to the last
     * row. For example, with 10 rows, (8, 20) yields rows 8 and 9. The start is not clamped, so an
     * out-of-range start is left to getRow. Rows are added as returned by getRow, whereas getAllDS
     * clones them.
     */
    public DataStore getRowsDS(int startRowNumber, int endRowNumber)
            throws AppException {
        DataStore vds = new DataStore(endRowNumber - startRowNumber);
        if (endRowNumber >= dataSource.size()) {
            endRowNumber = dataSource.size() - 1;
        }
        for (int i = startRowNumber; i <= endRowNumber; i++) {
            vds.addRow(dataSource.getRow(i));
        }

        return vds;
    }


    /**
     * Builds the paging payload {"total": n, "rows": [...]}. The rows are serialized by
     * DataStore.toJSON rather than by this class's doToJson, so the columNames filtering and date
     * formatting of toJson are not applied here.
     */
    public String getPagedRows(int startRowNumber, int endRowNumber)
            throws AppException {
        DataStore resultDS = getRowsDS(startRowNumber, endRowNumber);
        JSONObject json = new JSONObject();
        try {
            // total is the number of rows in the whole grid, as the pager needs; rows holds this page.
            json.put("total", dataSource.rowCount());
            json.put("rows", new JSONArray(resultDS.toJSON()));

            return json.toString();

        } catch (JSONException e) {
            new AppException("构造json信息出错，错误信息为：" + e.getMessage());
        }
        return null;

    }


    /**
     * Gives a JSON array with one object per row, built by toJson and doToJson.
     */
    public String getRows(int startRowNumber, int endRowNumber)
            throws AppException {

        return toJson(getRowsDS(startRowNumber, endRowNumber));
    }


    /**
     * Still returns a one-element JSON array, not a bare object.
     */
    public String getRow(int rowNumber) throws AppException {
        return getRows(rowNumber, rowNumber);
    }


    /**
     * The column name is lowercased, so row keys are expected in lower case. Missing or null cells
     * give "". Dates are formatted as yyyyMMddHHmmss, the pattern setCellValue parses, so a date
     * read here can be written back. Other values use toString, so Integer 0 gives "0" and Double
     * 0.0 gives "0.0".
     */
    public String getCellValue(int rowNumber, String colName)
            throws AppException {

    	colName=colName.toLowerCase();

        DataObject row = dataSource.getRow(rowNumber);
        Object cellValue = row.getObject(colName, "");
        if (cellValue == null)
            cellValue = "";
        String strCellValue = null;
        if (cellValue instanceof Date) {
            Date dateValue = (Date) cellValue;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            strCellValue = sdf.format(dateValue);
        } else {
            strCellValue = cellValue.toString();
        }

        return strCellValue;
    }


    /**
     * Clones each row into a new DataStore, so the returned store holds separate row objects
     * rather than the grid's own.
     */
    public DataStore getAllDS() throws AppException {
        DataStore allRows = new DataStore();
        for (DataObject row : dataSource) {
            allRows.addRow(row.clone());
        }
        return allRows;
    }


    /**
     * Works like getAllDS but keeps only rows whose flag is true. Each row has the flag once it
     * has passed through fillData, appendRow or insertRow.
     */
    public DataStore getSelectedDS() throws AppException {
        DataStore selectedRows = new DataStore();
        for (DataObject row : dataSource) {
            if (row.getBoolean(SELECTED_STATE_COLUMN_KEY)) {
                selectedRows.addRow(row.clone());
            }
        }
        return selectedRows;
    }


    /**
     * Returns 1-based positions as a JSON array. For example, if rows 0 and 2 are selected, the
     * result is "[1,3]".
     */
    public String getSelectedRows() throws AppException {
        JSONArray selectedRowsNum = new JSONArray();
        DataObject row = new DataObject();
        for (int i = 0; i < dataSource.size(); i++) {
            row = dataSource.get(i);
            if (row.getBoolean(SELECTED_STATE_COLUMN_KEY)) {
                selectedRowsNum.put(i + 1);
            }

        }

        return selectedRowsNum.toString();
    }


    /**
     * Serializes the whole view through toJson, so only the columNames columns plus _row_selected
     * appear.
     */
    public String getAllRowData() throws AppException {
        return toJson(dataSource);
    }


    public String getSelectedRowData() throws AppException {
        return toJson(getSelectedDS());

    }


    public int getRowCount() {
        return dataSource.rowCount();
    }


    /**
     * Counts by building cloned copies of the selected rows.
     */
    public int getSelectedRowCount() throws AppException {
        return getSelectedDS().size();
    }


    /**
     * Modifies the caller's rows in place and then adopts that same store as the grid's data. If
     * normalization throws partway, earlier rows are already changed but dataSource still points
     * at the previous view.
     */
    public int fillData(DataStore rows) throws AppException {
        synchronized (signal) {
        for (DataObject row : rows) {
            // 保留已有的选中状态，缺省为未选中
            Boolean selected = row.getBoolean(
                    SELECTED_STATE_COLUMN_KEY, false);
            // Keeps an incoming selection flag and writes false when the row has none, so every
            // loaded row carries a Boolean.
            row.put(SELECTED_STATE_COLUMN_KEY, selected);
            // 按列的数据类型规范化该行数据
            normalizeRowDataByColumnDataType(row);

        }

        // The view is replaced only after every row has been normalized.
        dataSource = new MDSView(rows);
        }

        // The count is read outside the lock, so it reflects whatever view is current at that
        // moment.
        return dataSource.rowCount();
    }


    public void setCellValue(int rowIndex, String colName, String value)
            throws AppException {

        // Only the lower bound is checked here. An index past the end is left to dataSource.put.
        if (rowIndex < 0) {
            throw new AppException(
                    "GridDataSource.setCellValue入参【rowIndex】不能小于0，请检查!");
        }

        if (colName == null || "".equals(colName)) {
            throw new AppException(
                    "GridDataSource.setCellValue入参【colName】不能为空，请检查!");
        }
        try {
            
        	// Lowercased to match how columType keys are looked up. A name missing from columType
        	// yields null, no branch matches, and nothing is stored.
        	colName=colName.toLowerCase();
        	
            String colDataType = columType.get(colName);

            // Checkbox cells accept only null, "", "0" or "1". null and "" become "0", and
            // anything else is rejected.
            if (COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colDataType)) {
                if (value == null || "".equals(value)) {// 增加null值处理
                    value = "0";
                } else {
                    if ("0".equalsIgnoreCase(value))
                        value = "0";
                    else if ("1".equalsIgnoreCase(value))
                        value = "1";
                    else {
                        throw new AppException("gridCheckbox列【" + colName
                                + "】识别不了即将填充的值【" + value
                                + "】，请检查! gridCheckbox列能识别的值只能是【\"0\"、\"1\"、null、\"\"】中的一种!");
                    }
                }
                dataSource.put(rowIndex, colName, value);
            } else if (COLUMN_TYPE_DATE.equalsIgnoreCase(colDataType)) {
                // Date strings are parsed with the fixed pattern yyyyMMddHHmmss, the format
                // getCellValue and doToJson produce, not the column's sourceMask. An empty value
                // stores null.
                if (value == null || "".equals(value)) {
                    dataSource.put(rowIndex, colName, null);
                } else {
                    Date dateValue = DateUtil.stringToDate(value,
                            "yyyyMMddHHmmss");
                    dataSource.put(rowIndex, colName, dateValue);

                }

            } else if (COLUMN_TYPE_NUMBER.equals(colDataType)) {
                // Numbers are stored as Double, and an empty value stores 0.0. Freshly normalized
                // rows hold Integer 0 instead, so getCellValue shows "0" there and "0.0" after an
                // edit.
                Double doubleValue = 0.0;
                if (value != null && !"".equals(value)) {
                    doubleValue = StringUtil.stringToDouble(value);
                }
                dataSource.put(rowIndex, colName, doubleValue);

            } else if (COLUMN_TYPE_STRING.equals(colDataType)) {

                if (value == null || "".equals(value)) {
                    value = "";
                }
                dataSource.put(rowIndex, colName, value);
            }


        } catch (AppException ex) {
            // Every AppException raised above, including the checkbox rejection, is rethrown with
            // the 1-based row number, the column and the value.
            throw new AppException("处理第【" + (rowIndex + 1) + "】行，【" + colName
                    + "】列，【" + value + "】数据时发生异常!", ex);
        }
    }


    /**
     * A blank row receives false for selection and the type defaults: "" for string, "0" for
     * checkbox, Integer 0 for number, and null for date. Returns the new row count.
     */
    public int appendRow() throws AppException {

        DataObject newRow = new DataObject();
        // 新增空白行时，缺省给定 _row_selected 属性值，并根据列的数据类型填充相应数据
        newRow.put(SELECTED_STATE_COLUMN_KEY, new Boolean(false));
        normalizeRowDataByColumnDataType(newRow);

        dataSource.appendRow(newRow);

        return dataSource.rowCount();
    }


    /**
     * Unlike appendRow, this returns the index the row was inserted at, not the count.
     */
    public int insertRow(int rowNumber) throws AppException {
        DataObject newRow = new DataObject();
        // 新增空白行时，缺省给定 _row_selected 属性值，并根据列的数据类型填充相应数据
        newRow.put(SELECTED_STATE_COLUMN_KEY, new Boolean(false));
        normalizeRowDataByColumnDataType(newRow);

        dataSource.insertRow(rowNumber, newRow);

        return rowNumber;

    }


    /**
     * Returns the row's new index. Row 0 stays put; other indices are not range-checked.
     */
    public int moveUp(int rowIndex) {
        if (rowIndex == 0)
            return rowIndex;
        swap(rowIndex, rowIndex - 1);
        return rowIndex - 1;
    }


    /**
     * The last row stays put and its index is returned.
     */
    public int moveDown(int rowIndex) {
        if (rowIndex == (dataSource.rowCount() - 1))
            return rowIndex;
        swap(rowIndex, rowIndex + 1);
        return rowIndex + 1;
    }


    /**
     * Bubbles the row up with adjacent swaps, so the rows it passes keep their order. For example,
     * rowIndex 3 swaps (3,2), then (2,1), then (1,0); the old rows 0 to 2 end up at 1 to 3.
     */
    public int moveTop(int rowIndex) {
        if (rowIndex == 0)
            return rowIndex;
        for (int i = rowIndex; i > 0; i--) {
            swap(i, i - 1);
        }
        return 0;
    }


    /**
     * Bubbles the row down to the last index by adjacent swaps, and the rows below it each move up
     * one place.
     */
    public int moveBottom(int rowIndex) {
        if (rowIndex == (dataSource.rowCount() - 1))
            return rowIndex;
        for (int i = rowIndex; i < (dataSource.rowCount() - 1); i++) {
            swap(i, i + 1);
        }
        return dataSource.rowCount() - 1;
    }


    /**
     * All reordering in this class goes through this List swap on the view.
     */
    private void swap(int i, int j) {
        Collections.swap(dataSource, i, j);
    }


    /**
     * Returns the index passed in, not the new count.
     */
    public int deleteRow(int rowNumber) throws AppException {
        dataSource.deleteRow(rowNumber);
        return rowNumber;
    }

    // 清空数据
    public void clear() throws AppException{
        // Installs a new empty view, which also satisfies the non-null precondition for the other
        // methods.
        dataSource = new MDSView(new DataStore());
    }

    /**
     * The empty case is skipped because selectByRange(0, -1) would fail its from > to check.
     */
    public void selectAll() throws AppException{
        if(dataSource.rowCount()>0){
            selectByRange(0, dataSource.rowCount()-1);
        }
    }

    /**
     * Selects rows from through to, inclusive. All three checks run before any row changes, so a
     * bad range leaves the selection untouched. For example, with 5 rows, (1,3) selects rows 1, 2
     * and 3, while to = 5 throws.
     */
    public void selectByRange(int from,int to) throws AppException{
        if(from<0)
            throw new AppException("选择范围条件错误，from["+from+"]不能小于0。");
        if(to>=dataSource.rowCount())
            throw new AppException("选择范围条件错误，to["+to+"]不能大于总行数["+dataSource.rowCount()+"]。");
        if(from>to)
            throw new AppException("选择范围条件错误，to["+to+"]不能小于from["+from+"]。");

        for(int i=from;i<=to;i++){
            dataSource.put(i, SELECTED_STATE_COLUMN_KEY, true);
        }
    }

    public void unselectAll() throws AppException{
        if(dataSource.rowCount()>0){
            unselectByRange(0, dataSource.rowCount()-1);
        }
    }

    /**
     * Mirrors selectByRange and writes false.
     */
    public void unselectByRange(int from,int to) throws AppException{
        if(from<0)
            throw new AppException("选择范围条件错误，from["+from+"]不能小于0。");
        if(to>=dataSource.rowCount())
            throw new AppException("选择范围条件错误，to["+to+"]不能大于总行数["+dataSource.rowCount()+"]。");
        if(from>to)
            throw new AppException("选择范围条件错误，to["+to+"]不能小于from["+from+"]。");

        for(int i=from;i<=to;i++){
            dataSource.put(i, SELECTED_STATE_COLUMN_KEY, false);
        }
    }

    /**
     * 反选(选中的行变成未选中，未选中的行变成选中)
     *
     * @throws AppException
     */
    public void invertSelect() throws AppException {
        // Flips each row's flag, so selected rows become unselected and the rest become selected.
        for (int i = 0; i < dataSource.rowCount(); i++) {
            boolean selected = dataSource.getBoolean(i,
                    SELECTED_STATE_COLUMN_KEY);
            if (selected) {
                dataSource
                        .put(i, SELECTED_STATE_COLUMN_KEY, false);
            } else {
                dataSource
                        .put(i, SELECTED_STATE_COLUMN_KEY, true);
            }
        }
    }

    /**
     * Stops at the first invalid number. Rows already processed stay selected.
     */
    public void selectByArray(ArrayList<Integer> rowNumbers) throws AppException{

        for(Integer rowNumber : rowNumbers){
            selectRow(rowNumber);
        }
    }

    public void unselectByArray(ArrayList<Integer> rowNumbers) throws AppException{

        for(Integer rowNumber : rowNumbers){
            unselectRow(rowNumber);
        }
    }

    /**
     * The valid range is 0 to rowCount - 1. The message says "not greater than", but rowCount
     * itself is rejected too.
     */
    public void selectRow(int rowNumber) throws AppException{
        if(rowNumber>=0&&rowNumber<dataSource.rowCount()){
            dataSource.put(rowNumber, SELECTED_STATE_COLUMN_KEY, true);
        }else
            throw new AppException("选择范围条件错误，rowNumber["+rowNumber+"]不能小于0，不能大于总行数["+dataSource.rowCount()+"]。");
    }

    public void unselectRow(int rowNumber) throws AppException{
        if(rowNumber>=0&&rowNumber<dataSource.rowCount()){
            dataSource.put(rowNumber, SELECTED_STATE_COLUMN_KEY, false);
        }else
            throw new AppException("选择范围条件错误，rowNumber["+rowNumber+"]不能小于0，不能大于总行数["+dataSource.rowCount()+"]。");
    }

    /**
     * Applies the same range check as selectRow before reading the flag.
     */
    public boolean isRowSelected(int rowNumber) throws AppException{
        if(rowNumber>=0&&rowNumber<dataSource.rowCount()){
            return dataSource.getBoolean(rowNumber, SELECTED_STATE_COLUMN_KEY);
        }else
            throw new AppException("选择范围条件错误，rowNumber["+rowNumber+"]不能小于0，不能大于总行数["+dataSource.rowCount()+"]。");
    }

    /**
     * para needs "scope" set to "all" or "selected", plus "columnZeroDisplayAsEmptyInfo" holding
     * JSON-object text. The method checks rows in order and the required columns in list order,
     * and throws a BusinessException with the 1-based row at the first failure. It returns true
     * otherwise.
     */
    public boolean checkRequired(DataObject para) throws BusinessException, AppException, JSONException {
        String gridTitle = "";
        if (title != null && !"".equals(title)) {
            gridTitle = "【" + title + "】";
        }
        String scope = para.getString("scope");
        String columnZeroDisplayAsEmptyInfo = para
                .getString("columnZeroDisplayAsEmptyInfo");
        // Parsed before the scope is examined, so bad JSON fails even for an unknown scope.
        // org.json's getBoolean throws when a key is absent, so every required number column needs
        // an entry.
        JSONObject o = new JSONObject(columnZeroDisplayAsEmptyInfo);
        if ("all".equals(scope)) {
            // 全部校验
            for (int i = 0; i < dataSource.rowCount(); i++) {

                for (int j = 0; j < requriedColumn.size(); j++) {
                    String requriedColumnName = requriedColumn.get(j);
                    Object cellValue = getCellValue(i, requriedColumnName);
                    String colType = columType.get(requriedColumnName);
                    if (MGridDataSource.COLUMN_TYPE_NUMBER.equals(colType)) {
                        // If the flag is true, a zero is treated as empty. For example, an Integer
                        // 0 cell reads as "0" and a Double 0.0 cell as "0.0", and both become ""
                        // and fail the check.
                        Boolean zeroDisplayAsEmpty = o.getBoolean(requriedColumnName);
                        if (("0.0".equals(cellValue)||"0".equals(cellValue)) && zeroDisplayAsEmpty) {
                            cellValue = "";
                        }
                    }
                    if (cellValue == null || "".equals(cellValue)) {
                        throw new BusinessException("数据窗口" + gridTitle + "中的第" + (i + 1)
                                + "行中【" + columNames.get(requriedColumnName)
                                + "】列为空，请检查！");
                    } else {
                        // A required checkbox column must be ticked; "0" is reported as unchecked.
                        if (MGridDataSource.COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colType)
                                && cellValue.equals("0"))
                            throw new BusinessException("数据窗口" + gridTitle + "中的第"
                                    + (i + 1) + "行中【"
                                    + columNames.get(requriedColumnName)
                                    + "】列未选中，请检查！");
                    }
                }
            }
            return true;

        } else if ("selected".equals(scope)) {
            // 选中校验
            for (int i = 0; i < dataSource.rowCount(); i++) {
                // The same checks as the "all" branch, applied only to rows whose selection flag
                // is true.
                if (dataSource.getRow(i).getBoolean(SELECTED_STATE_COLUMN_KEY)) {
                    for (int j = 0; j < requriedColumn.size(); j++) {
                        String requriedColumnName = requriedColumn.get(j);
                        Object cellValue = getCellValue(i, requriedColumnName);
                        String colType = columType.get(requriedColumnName);
                        if (MGridDataSource.COLUMN_TYPE_NUMBER.equals(colType)) {
                            Boolean zeroDisplayAsEmpty = o
                                    .getBoolean(requriedColumnName);
                            if (("0.0".equals(cellValue)||"0".equals(cellValue)) && zeroDisplayAsEmpty) {
                                cellValue = "";
                            }
                        }
                        if (cellValue == null || "".equals(cellValue)) {
                            throw new BusinessException("数据窗口" + gridTitle
                                    + "中的第" + (i + 1) + "行中【"
                                    + columNames.get(requriedColumnName)
                                    + "】列为空，请检查！");
                        } else {
                            if (MGridDataSource.COLUMN_TYPE_CHECKBOX.equalsIgnoreCase(colType)
                                    && cellValue.equals("0"))
                                throw new BusinessException("数据窗口" + gridTitle
                                        + "中的第" + (i + 1) + "行中【"
                                        + columNames.get(requriedColumnName)
                                        + "】列未选中，请检查！");
                        }
                    }
                }
            }
            return true;
        } else {
            throw new AppException("入参仅支持all、selected!");
        }
    }

    /**
     * @param colList         用逗号分隔,如果该列是空，则会和空行认为相同
     * @param startRowIndex
     * @return 重复行信息的json，无重复时返回null
     * @throws AppException
     */
    public String checkRepeatedKeys(String colList, int startRowIndex) throws AppException {
        // Rejects an empty column list before splitting it.
        if (colList == null || "".equals(colList)) {
            throw new AppException("MGrid.checkRepeatedKeys方法的入参colList不能为空，请检查！");
        }

        // The row key joins each cell text prefixed by its length, so values "1","23" and "12","3"
        // give different keys.
        String[] colNameArr = colList.split(",");
        // Maps each row key to the index of the first row that produced it.
        HashMap<String, Integer> rowFeature = new HashMap<String, Integer>();

        // Rows before startRowIndex are neither compared nor remembered.
        for (int i = startRowIndex; i < dataSource.rowCount(); i++) {
            if (colNameArr.length > 0) {
                String rowKey = "";
                for (int j = 0; j < colNameArr.length; j++) {
                    // Names are trimmed, so "a, b" works, and getCellValue then lowercases them.
                    String curColName = StringUtil.trim(colNameArr[j]);
                    // getCellValue returns "" for missing cells, so every column adds a part. For
                    // example, values "x" and "" give the key "1:x0:".
                    if (getCellValue(i, curColName) != null)
                        rowKey += getCellValue(i, curColName).length() + ":" + getCellValue(i, curColName);
                }
                // The first repeat ends the scan with 1-based numbers: srcRowNum is the earlier
                // row and dstRowNum the current one.
                if (rowFeature.containsKey(rowKey)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("srcRowNum", rowFeature.get(rowKey) + 1);
                        json.put("dstRowNum", i + 1);
                        json.put("msg", "值相等");
                        return json.toString();
                    } catch (JSONException e) {
                        new AppException(e);
                    }
                }
                rowFeature.put(rowKey, i);
            }
        }

        // null means no two rows from startRowIndex onward share a key.
        return null;
    }

    // 与checkRepeatedKeys相同，但跳过所选列全为空的行
    public String checkRepeatedKeysIgnoreEmptyRows(String colList, int startRowIndex) throws AppException {

        if (null == colList || "".equals(colList))
            throw new AppException("MGrid.checkRepeatedKeysIgnoreEmptyRows方法的入参colList不能为空，请检查！");
        String[] colNameArr = colList.split(",");
        HashMap<String, Integer> rowFeature = new HashMap<String, Integer>();

        // Keys are built exactly as in checkRepeatedKeys. Only the all-empty rows are treated
        // differently.
        for (int i = startRowIndex; i < dataSource.rowCount(); i++) {
            if (colNameArr.length > 0) {
                String rowKey = "";
                for (int j = 0; j < colNameArr.length; j++) {
                    String curColName = StringUtil.trim(colNameArr[j]);
                    if (getCellValue(i, curColName) != null)
                        rowKey += getCellValue(i, curColName).length() + ":" + getCellValue(i, curColName);
                }

                // A row whose cells are all empty (key of "0:" parts only) is neither reported nor
                // remembered, so blank rows never count as repeats.
                if (!rowKey.matches("(0:)*")) {
                    if (rowFeature.containsKey(rowKey)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("srcRowNum", rowFeature.get(rowKey) + 1);
                            json.put("dstRowNum", i + 1);
                            json.put("msg", "值相等");
                            return json.toString();
                        } catch (JSONException e) {
                            new AppException(e);
                        }
                    }
                    rowFeature.put(rowKey, i);
                }
            }
        }

        return null;
    }

    /**
     * Delegates to the view and returns the view itself. The filter syntax is whatever
     * MDSView.setFilter accepts.
     */
    public MDSView setFilter(String filter) throws AppException{
        dataSource.setFilter(filter);
        return dataSource;
    }

    /**
     * Returns the same view object after the filter is dropped.
     */
    public MDSView removeFilter() throws AppException{
        dataSource.removeFilter();
        return dataSource;
    }

    /**
     * Column name to the date pattern used when a date column's source value is a String. It is
     * assigned in the constructor: field initializers run before the constructor body, so the null
     * here does not overwrite that assignment.
     */
    private HashMap<String, String> dateColumnSourceMask = null;

    /**
     * One entry per configured sum column. Names are passed on as stored, not lowercased.
     */
    public DataObject calculateAllSum() throws AppException {
        DataObject sumRes = new DataObject();
        // This loop variable hides the field of the same name.
        for (String sumColumn : this.sumColumn) {
            sumRes.put(sumColumn,calculateSum(sumColumn));
        }
        return sumRes;
    }

    /**
     * The column must exist in columConfig. The "number" type check sits inside the loop, so on an
     * empty grid a non-number column returns 0.0 without error. Cells that are Integer, Double,
     * Long or BigDecimal, or numeric Strings, are added; other values and missing cells ("") are
     * skipped.
     */
    public Double calculateSum(String columnName) throws AppException {

        if (!columConfig.containsKey(columnName)) {
            throw new AppException("需要计算合计的列[" + columnName + "]不存在列定义。");
        }

        BigDecimal sum = new BigDecimal(0);
        for (DataObject row : dataSource) {
            String columnType = columConfig.get(columnName);
            if (!COLUMN_TYPE_NUMBER.equals(columnType)) {
                throw new AppException("需要计算合计的列[" + columnName + "]类型不是数字型，无法计算。");
            }
            Object value = row.getObject(columnName, "");
            if (value instanceof Integer) {
                Integer intValue = (Integer) value;
                BigDecimal exactValue = new BigDecimal(intValue);
                sum = sum.add(exactValue);
                continue;
            }

            if (value instanceof Double) {
                Double doubleValue = (Double) value;
                // new BigDecimal(double) takes the exact binary value, so 0.1 adds
                // 0.1000000000000000055..., and the total is converted back to double at the end.
                BigDecimal exactValue = new BigDecimal(doubleValue);
                sum = sum.add(exactValue);
                continue;
            }

            if (value instanceof Long) {
                Long longValue = (Long) value;
                BigDecimal exactValue = new BigDecimal(longValue);
                sum = sum.add(exactValue);
                continue;
            }

            if (value instanceof BigDecimal) {
                BigDecimal exactValue = (BigDecimal) value;
                sum = sum.add(exactValue);
                continue;
            }

            if (value instanceof String) {
                if(value!=null && !"".equals(value)) {
                    try {
                        // Numeric strings left by normalization are parsed here. An unparsable
                        // string prints its stack trace and adds nothing.
                        Double doubleValue = Double.parseDouble((String) value);
                        BigDecimal exactValue = new BigDecimal(doubleValue);
                        sum = sum.add(exactValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sum.doubleValue();

    }

    /**
     * Like calculateAllSum but covers only selected rows.
     */
    public DataObject calculateAllSelectedSum() throws AppException {
        DataObject sumResult = new DataObject();
        for (String sumColumn : this.sumColumn) {
            sumResult.put(sumColumn, calculateSelectedSum(sumColumn));
        }
        return sumResult;
    }

    /**
     * Unlike calculateSum, the name is checked for empty and lowercased before the columConfig
     * lookup.
     */
    public Double calculateSelectedSum(String columnName) throws AppException{

        if(columnName==null||"".equals(columnName)){
            throw new AppException("calculateSelectedSum方法入参【columnName】不能为空，请检查!");
        }
        columnName=columnName.toLowerCase();

        if(!columConfig.containsKey(columnName)) {
            throw new AppException("需要计算合计的列[" + columnName + "]不存在列定义。");
        }

        BigDecimal sum = new BigDecimal(0);
        for (DataObject row : dataSource) {

            // The type check below runs only for selected rows, so with no rows selected a
            // non-number column returns 0.0.
            if(!row.getBoolean(SELECTED_STATE_COLUMN_KEY)) continue;

            String columnType = columConfig.get(columnName);
            if (!COLUMN_TYPE_NUMBER.equals(columnType)) {
                throw new AppException("需要计算合计的列[" + columnName + "]类型不是数字型，无法计算。");
            }
            Object value = row.getObject(columnName, "");
            if (value instanceof Integer) {
                Integer intValue = (Integer) value;
                BigDecimal exactValue = new BigDecimal(intValue);
                sum = sum.add(exactValue);
                continue;
            }

            if (value instanceof Double) {
                Double doubleValue = (Double) value;
                BigDecimal exactValue = new BigDecimal(doubleValue);
                sum = sum.add(exactValue);
                continue;
            }

            if (value instanceof Long) {
                Long longValue = (Long) value;
                BigDecimal exactValue = new BigDecimal(longValue);
                sum = sum.add(exactValue);
                continue;
            }

            if (value instanceof BigDecimal) {
                BigDecimal exactValue = (BigDecimal) value;
                sum = sum.add(exactValue);
                continue;
            }

            if (value instanceof String) {
                if(value!=null && !"".equals(value)) {
                    try {
                        Double doubleValue = Double.parseDouble((String) value);
                        BigDecimal exactValue = new BigDecimal(doubleValue);
                        sum = sum.add(exactValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sum.doubleValue();
    }

    /**
     * Builds one JSONObject per row from doToJson's text and wraps JSON errors in AppException.
     */
    public String toJson(DataStore pds) throws AppException {
        try {
            JSONArray jArrData = new JSONArray();
            for (int i = 0; i < pds.size(); i++) {
                DataObject row = pds.getRow(i);
                jArrData.put(new JSONObject(doToJson(row)));
            }
            return jArrData.toString();
        } catch (JSONException ex) {
            throw new AppException(ex);
        }
    }

    /**
     * Only columns keyed in columNames are written. null becomes "", a nested DataStore becomes an
     * array, a Date becomes a yyyyMMddHHmmss string, Numbers and Booleans keep their type, and
     * anything else is written as toString.
     */
    private String doToJson(DataObject o) throws AppException {

        try {
            JSONObject jobj = new JSONObject();

            Set<?> keySet = columNames.keySet();
            Iterator<?> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String varName = (String) iterator.next();
                Object varValue = o.getObject(varName, null);
                if (varValue == null) {
                    jobj.put(varName, "");
                } else {
                    if (varValue instanceof DataStore) {
                        jobj.put(varName, new JSONArray(((DataStore) varValue)
                                .toJSON()));
                    } else {
                        if (varValue instanceof Double) {
                            jobj.put(varName, ((Double) varValue).doubleValue());
                        } else if (varValue instanceof Date) {
                            jobj.put(varName, DateUtil.FormatDate((Date) varValue,
                                    "yyyyMMddHHmmss"));
                        } else if (varValue instanceof Number) {
                            jobj.put(varName, (Number) varValue);
                        } else if (varValue instanceof Boolean) {
                            jobj.put(varName, (Boolean) varValue);
                        } else {
                            jobj.put(varName, varValue.toString());
                        }
                    }
                }

            }
            // 行中没有选中状态时，默认_row_selected为false
            if (o.containsKey("_row_selected")) {
                jobj.put("_row_selected", o.getBoolean("_row_selected"));
            } else {
                jobj.put("_row_selected", false);
            }

            return jobj.toString();
        } catch (JSONException e) {
            throw new AppException(e);
        }

    }
    
	/**
	 * Sorts the view in place through multiSort and returns the same object, not a copy.
	 */
	public DataStore sort(String sortStr) throws AppException {
		dataSource.multiSort(sortStr);
		return dataSource;
	}

    /**
     * Returns the live map, so changes made by callers affect serialization and required-column
     * checks.
     */
    public HashMap<String, String> getColumNames() {
        return columNames;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    //将列名为 name 的列设置为必输
    public void addRequiredColumn(String name) throws AppException {
        // The name must match a columNames key exactly; no lowercasing is applied.
        if (!columNames.containsKey(name)) {
            throw new AppException("grid数据列中不包含name为【" + name + "】的列！");
        }
        // The list holds each name at most once.
        if (!requriedColumn.contains(name)) {
            requriedColumn.add(name);
        }
    }

    //撤销将列名为 name 的列设置为必输
    public void removeRequiredColumn(String name) throws AppException {
        if (!columNames.containsKey(name)) {
            throw new AppException("grid数据列中不包含name为【" + name + "】的列！");
        }
        // Removes by object, so only the matching name string is dropped.
        if (requriedColumn.contains(name)) {
            requriedColumn.remove(name);
        }

    }

    /**
     * 将【beginIndex,endIndex】数据块内部行之间的相对位置关系保持不变,且不改变该数据块左右和数据块内部行的属性。移动数据块到 moveToIndex 处
     *
     * @param beginIndex
     * @param endIndex
     * @param moveToIndex
     * @throws AppException
     */
    public void moveBlock(int beginIndex, int endIndex, int moveToIndex) throws AppException {
        // A target inside the block means no move.
        if (moveToIndex >= beginIndex && moveToIndex <= endIndex) {
            //not move
            return;
        }
        // Each block row, from first to last, is bubbled up beginIndex - moveToIndex places, so
        // the block ends up starting at moveToIndex. For example, in [A,B,C,D,E] with block 3..4
        // and target 1, the result is [A,D,E,B,C].
        if (moveToIndex < beginIndex) {
            //forward move
            int rowMoveCount = beginIndex - moveToIndex;
            int tempRow = -1;
            for (int i = beginIndex; i <= endIndex; ) {
                tempRow = i;
                for (int j = 0; j < rowMoveCount; j++) {
                    swap(tempRow, tempRow - 1);
                    tempRow--;
                }
                i++;
            }
        } else if (moveToIndex > endIndex) {
            //backward move
            int rowMoveCount = moveToIndex - endIndex - 1;
            int tempIndex = -1;
            for (int i = endIndex; i >= beginIndex; ) {
                tempIndex = i;
                for (int j = 0; j < rowMoveCount; j++) {
                    swap(tempIndex, tempIndex + 1);
                    tempIndex++;
                }
                i--;
            }
        }

    }

    /**
     * Does nothing when the block already ends at the last row. Each pass rotates rows beginIndex
     * to endIndex + 1 left by one, and block-size passes amount to one right rotation. For
     * example, [A,B,C,D] with block 1..2 becomes [A,D,B,C].
     */
    public void moveDownBlock(int beginIndex, int endIndex) throws AppException {
        if(endIndex ==(dataSource.rowCount()-1))
            return ;
        int rowMoveCount = endIndex-beginIndex+1;
        for(int i=0; i <rowMoveCount; i++){
            for(int j=beginIndex;j<endIndex+1;j++){
                swap(j, j + 1);
            }
        }
    }

    /**
     * Each pass rotates rows from beginIndex to the end left by one, and block-size passes carry
     * the block to the bottom. For example, [A,B,C,D,E] with block 1..2 becomes [A,D,E,B,C].
     */
    public void moveBottomBlock(int beginIndex, int endIndex) throws AppException {
        if(endIndex ==(dataSource.rowCount()-1))
            return ;
        int rowMoveCount = endIndex-beginIndex+1;
        for(int i=0; i <rowMoveCount; i++){
            for(int j=beginIndex;j<dataSource.rowCount()-1;j++){
                swap(j, j + 1);
            }
        }
    }


    /**
     * Delegates to the view. Bounds and inclusiveness are defined by MDSView.deleteRowBlock.
     */
    public void deleteRowBlock(int beginIndex, int endIndex) throws AppException {

        dataSource.deleteRowBlock(beginIndex, endIndex);
    }



}
