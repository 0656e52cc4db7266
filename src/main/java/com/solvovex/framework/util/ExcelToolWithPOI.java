/*
 * Moves tabular data between legacy .xls workbooks and DataStore rows using Apache POI's HSSF
 * classes. On import, an uploaded file is buffered into an in-memory stream and parsed into an
 * HSSFWorkbook, and a sheet is picked by index. getDataStoreByHSSFSheet then turns a row range
 * into one DataObject per row, matching columns by a title row or by position and converting cells
 * by an optional per-column type, and removeBlankRow or removeBlankRowWithTrim can drop empty rows
 * afterwards. On export, writeTitleToSheet and writeDataStoreToSheet fill a sheet from a
 * column-description DataStore whose rows carry name, columnName, type and mask items. All methods
 * are static and share no state; the caller owns the streams and closes them with the close
 * helpers.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class ExcelToolWithPOI
{
    /**
     * Reads the whole upload into memory with getBytes, so the returned stream does not depend on
     * the multipart file afterwards. A null file yields null without any check or error.
     */
    public static InputStream getStreamByFile(CommonsMultipartFile file) throws AppException,BusinessException
    {
        InputStream inputstream = null;
        if (file != null)
        {
            String fileName = file.getOriginalFilename();
            // The match is case-sensitive and needs the extension after the first character.
            // "report.xlsx" and "a.xlsx.bak" are rejected, but "REPORT.XLSX" passes this check,
            // and so does a name that is exactly ".xlsx", where indexOf returns 0.
            if (fileName.indexOf(".xlsx") > 0)
            {
                throw new BusinessException("目前暂不支持office2007，请用转成xls文件");
            }
            try
            {
                inputstream = new ByteArrayInputStream(file.getBytes());
            }
            catch (Exception e)
            {
                // Read failures are passed to Alert.FileError with the exception's message
                // appended, and inputstream is still null at this point.
                Alert.FileError("文件读取异常，获取文件流时出错!错误信息为：" + e.getMessage());
            }
        }
        return inputstream;
    }

    /**
     * A null stream is accepted and nothing happens; a failure while closing is reported through
     * Alert.FileError rather than propagated directly.
     */
    public static void closeInputStream(InputStream inputstream) throws AppException
    {
        try
        {
            if (inputstream != null)
            {
                inputstream.close();
                inputstream = null;
            }
        }
        catch (Exception e)
        {
             Alert.FileError("文件读取异常，关闭文件流时出错!错误信息为：" + e.getMessage());
        }
    }

    /**
     * Flushes before closing so buffered workbook bytes reach the target; a null stream is a
     * no-op. Any failure in either call becomes an AppException carrying the original message.
     */
    public static void closeOutputStream(OutputStream out) throws AppException
    {
        try
        {
            if (out != null)
            {
                out.flush();
                out.close();
            }
        }
        catch (Exception e)
        {
            throw new AppException("在下载时构建excel文件出现错误。" + e.getMessage());
        }
    }

    /**
     * Parses the stream as a binary .xls workbook. rwb is set only if the HSSFWorkbook constructor
     * succeeds; any exception is handed to Alert.FileError.
     */
    public static HSSFWorkbook getExcelFileByStreamWithPOI(InputStream inputstream) throws AppException
    {
        HSSFWorkbook rwb = null;

        try
        {
            rwb = new HSSFWorkbook(inputstream);
        }
        catch (Exception e)
        {
            Alert.FileError("文件读取异常，获取文件流时出错!错误信息为：" + e.getMessage());
        }
        return rwb;
    }

    /**
     * sheetNumber is the zero-based sheet position, passed straight to getSheetAt without any
     * range check here.
     */
    public static HSSFSheet getSheet(HSSFWorkbook rwb, int sheetNumber) throws AppException
    {
        return rwb.getSheetAt(sheetNumber);
    }

    /**
     * Passes an empty column description, so the columns come entirely from the title row. With
     * titleLine -1 this overload always ends in the "no column structure" BusinessException,
     * because the main overload needs a non-empty description when there is no title row.
     */
    public static DataStore getDataStoreByHSSFSheet(HSSFSheet rs, int titleLine, int startLine, int endLine)
            throws AppException,BusinessException
    {
        return getDataStoreByHSSFSheet(rs, titleLine, startLine, endLine, new DataStore());
    }

     /**
     * 取得起始行的所有列名称
     * @param rs HSSFSheet
     * @param line int
     * @return String[]
     */
    public static String[] getColumnsByHSSFSheet(HSSFSheet rs, int line) throws AppException
    {
        // The names are read with getStringCellValue, so the title cells are expected to be text.
        // Example: titles "Name", "", "Age" in cells 0 to 2 give indexes [0, 2] and names ["Name",
        // "Age"].
        HSSFRow row = rs.getRow(line);
        int[] indexArray = getColumnIndexesByHSSFSheet(rs, line);
        String[] keyArray = new String[indexArray.length];
        for (int i = 0; i < keyArray.length; i++)
        {
            keyArray[i] = row.getCell(indexArray[i]).getStringCellValue();
        }
        return keyArray;
    }

    /**
     * The cell indexes of the row's non-blank titles, in order: the columns getColumnsByHSSFSheet names.
     */
    private static int[] getColumnIndexesByHSSFSheet(HSSFSheet rs, int line)
    {
        HSSFRow row = rs.getRow(line);
        ArrayList<Integer> list = new ArrayList<Integer>();
        // getLastCellNum is one past the last cell index, so the loop covers every cell up to the
        // row's last one.
        for (int i = 0; i < row.getLastCellNum(); i++)
        {
            if (!row.getCell(i).getStringCellValue().equalsIgnoreCase(""))
            {
                list.add(i);
            }
        }
        int[] indexArray = new int[list.size()];
        for (int i = 0; i < indexArray.length; i++)
        {
            indexArray[i] = list.get(i);
        }
        return indexArray;
    }


    /**
     * Builds a fresh DataStore from the sheet rows in [startLine, endLine). tableInfo only
     * describes the columns: its i-th row may give columnName (the title text to look up), name
     * (the key in the result) and type (string, number or date). vds also receives a type map when
     * the first column has a type.
     */
    public static DataStore getDataStoreByHSSFSheet(HSSFSheet rs, int titleLine, int startLine,
                                                                 int endLine,
                                                                 DataStore tableInfo) throws AppException,BusinessException
    {
        DataStore vds = new DataStore();
        String[] title = null;
        int[] titleIndex = null;
        int length = 0;
        // Rows are zero-based, and the title row must come strictly before the first data row.
        if (titleLine >= startLine)
        {
            throw new BusinessException("标题行行号大于等于开始行数，请检查");
        }
        // startLine equal to endLine is allowed and gives an empty result.
        if (startLine > endLine)
        {
            throw new BusinessException("开始行行号大于结束行行号");
        }

        // endLine is exclusive and is capped at one past the sheet's last row index. For example,
        // with endLine 1000 and last row index 49, reading stops before row index 50.
        if (rs.getLastRowNum() + 1 < endLine)
        {
            endLine = rs.getLastRowNum() + 1;
        }

        int titleLenght = 0;
        //1、取得列名称列表
        if (titleLine != -1)
        {

            // title and titleIndex are parallel arrays: title[k] is the text of the k-th non-blank
            // title cell and titleIndex[k] is its cell index.
            title = getColumnsByHSSFSheet(rs, titleLine);
            titleIndex = getColumnIndexesByHSSFSheet(rs, titleLine);
            titleLenght    = title.length;

            // Without a description, every non-blank title becomes a column. With one, its row
            // count sets the column count and may not exceed the title count. For example, 3
            // description rows with 5 titles reads 3 columns, but 6 description rows with 5 titles
            // throws.
            if (tableInfo == null || tableInfo.size() == 0)
            {
                tableInfo = new DataStore();
                length    = titleLenght;
            }
            else
            {
                length    = tableInfo.size();
                if (titleLenght < length)
                {
                    throw new BusinessException("模板期望的列数跟实际模板的列数不一致,请检查模板并重新上传");
                }
            }
        }
        else
        {
            // Without a title row, columns are positional, and the count of defined cells in the
            // first data row must equal the description size exactly. getPhysicalNumberOfCells
            // counts only the cells that exist, so cells at indexes 0, 1 and 3 count as 3.
            titleLenght = rs.getRow(startLine).getPhysicalNumberOfCells();
            if (tableInfo == null || tableInfo.size() == 0)
            {
                throw new BusinessException("没有定义列结构，不能导入");
            }
            else
            {
                length = tableInfo.size();
                if (titleLenght != length)
                {
                    throw new BusinessException("模板期望的列数跟实际模板的列数不一致,请检查模板并重新上传");
                }
            }
        }


        // For column i, keyArray holds the output key, valueArray the title text used to find the
        // sheet column, and typeArray the declared type or null.
        String[] keyArray = new String[length];
        String[] valueArray = new String[length];
        String[] typeArray = new String[length];

        for (int i = 0; i < length; i++)
        {
            // Without a columnName item, column i takes the i-th non-blank title, so the
            // description then pairs with the titles by position.
            if (tableInfo.size() > 0 && tableInfo.containsItem(i, "columnName"))
            {
                valueArray[i] = tableInfo.getString(i, "columnName");
            }
            else
            {
                valueArray[i] = title[i];
            }

            // Without a name item, the output key is the same as the column name.
            if (tableInfo.size() > 0 && tableInfo.containsItem(i, "name"))
            {
                keyArray[i] = tableInfo.getString(i, "name");
            }
            else
            {
                keyArray[i] = valueArray[i];
            }

            if (tableInfo.size() > 0 && tableInfo.containsItem(i, "type"))
            {
                typeArray[i] = tableInfo.getString(i, "type");
            }

        }

        // The type map is built only when the first column declares a non-empty type. It is keyed
        // by output key, with each type lower-cased.
        if (typeArray.length > 0 && typeArray[0] != null &&
            !typeArray[0].equalsIgnoreCase(""))
        {
            HashMap<String,String> typeMap = new HashMap<String,String>();
            for (int i = 0; i < typeArray.length; i++)
            {
                typeMap.put(keyArray[i],typeArray[i].toLowerCase());
            }
            vds.setTypeList(typeMap);
        }
        //写入vds
        for (int i = startLine; i < endLine; i++)
        {
            // Every row in the range adds one DataObject, even when the sheet has no such row. A
            // missing row gives an object with no entries, which removeBlankRow later treats as
            // blank.
            DataObject temp = new DataObject();

            for (int j = 0; j < keyArray.length; j++)
            {
                String key = keyArray[j];
                String type = typeArray[j];
                String columnName = valueArray[j];
                int index = -1;//Excel中对应的列号
                // With a title row, the sheet column is found by a case-insensitive match of the
                // column name against the titles, and the first match wins. For example,
                // columnName "age" matches title "Age" at k = 1, so index is titleIndex[1] = 2.
                // Without a title row, column j is read from cell j.
                if (title != null)
                {
                    for (int k = 0; k < title.length; k++)
                    {
                        if (title[k].equalsIgnoreCase(columnName))
                        {
                            index = titleIndex[k];
                            break;
                        }
                    }
                    if (index == -1)
                    {
                        throw new BusinessException("Excel中不存在列名为【" + columnName +
                                            "】的列");
                    }
                }
                else
                {
                    index = j;
                }

                HSSFRow row = rs.getRow(i);
                if (row != null)
                {
                    HSSFCell cell = row.getCell(index);
                    // A cell that does not exist gets a per-type default: "" for string, 0.0 for
                    // number, and null for date or no type. A type outside these three puts no key
                    // at all, and continue moves on to the next column.
                    if (cell == null)
                    {
                        if (type != null && !type.equalsIgnoreCase(""))
                        {
                            if (type.equalsIgnoreCase("string"))
                            {
                                temp.put(key, "");
                            }
                            else if (type.equalsIgnoreCase("number"))
                            {
                                temp.put(key, 0.0);
                            }
                            else if (type.equalsIgnoreCase("date"))
                            {
                                temp.put(key, null);
                            }
                        }
                        else
                        {
                            temp.put(key, null);
                        }

                        continue;
                    }

                    //根据Type，判断内容的类型。如果类型不正确，报错
                    //如果类型正确：
                    //1、String类型，如果是数字，则转成字符串
                    //2、Number类型，直接取出
                    //3、Date类型，如果是字符，尝试格式化
                    //4、其他类型，忽略

                    if (type != null && !type.equalsIgnoreCase(""))
                    {
                        // Row and column in the messages are 1-based. The column is the
                        // description position j + 1, not the sheet cell index, so i = 4, j = 0
                        // reports row 5, column 1.
                        if (type.equalsIgnoreCase("string"))
                        {
                            String value = "";
                            if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK)
                            {
                                value = "";
                            }
                            else if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING)
                            {
                                value = cell.getStringCellValue();
                            }
                            else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
                            {
                                // The fully qualified POI DateUtil is needed because the
                                // unqualified DateUtil used next resolves to a different class in
                                // this package. A date-formatted numeric cell is turned into text
                                // by that class's FormatDate, and other numbers by
                                // DataFormat.formatDouble.
                                if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell))
                                {
                                    value = DateUtil.FormatDate(cell.getDateCellValue());
                                }
                                else
                                {
                                    value = DataFormat.formatDouble(cell.
                                            getNumericCellValue());
                                }
                            }
                            else
                            {
                                // For string columns, formula, boolean and error cells are
                                // rejected rather than converted.
                                throw new BusinessException("第" + (i + 1) + "行第" + (j + 1) +
                                                    "列期望文本类型的值，但存在其他类型的值");
                            }
                            temp.put(key, value);
                        }
                        else if (type.equalsIgnoreCase("number"))
                        {
                            // Blank and whitespace-only text both give 0. Other text goes through
                            // Double.valueOf, so "12.5" gives 12.5, while "abc" is turned into the
                            // text-value BusinessException by the catch. Numeric cells are read
                            // as-is, so a date-formatted cell gives its Excel serial number.
                            double value;
                            if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK)
                            {
                                value = 0;
                            }
                            else if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING)
                            {
                                try
                                {
                                    String text = cell.getStringCellValue();
                                    if (text.trim().equalsIgnoreCase(""))
                                        {
                                            value = 0;
                                        }
                                        else
                                        {
                                            value = Double.valueOf(cell.getStringCellValue());
                                        }

                                }
                                catch (Exception e)
                                {
                                    throw new BusinessException("第" + (i + 1) + "行第" +
                                                        (j + 1) +
                                                        "列期望数字类型的值，但存在文本类型的值");
                                }
                            }
                            else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
                            {
                                value = cell.getNumericCellValue();
                            }
                            else
                            {
                                throw new BusinessException("第" + (i + 1) + "行第" + (j + 1) +
                                                    "列期望数字类型的值，但存在非法类型的值");
                            }
                            temp.put(key, value);

                        }
                        else if (type.equalsIgnoreCase("date"))
                        {
                            // Date columns accept real date cells, or text that
                            // DateUtil.stringToDate can parse. A numeric cell without a date
                            // format, or any other cell type, throws. Blank and whitespace-only
                            // text give null.
                            Date date = null;
                            if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK)
                            {
                                date = null;
                            }
                            else if (cell.getCellType() ==
                                        HSSFCell.CELL_TYPE_STRING)
                            {
                                try
                                {
                                    String text = cell.getStringCellValue();
                                    if (text.trim().equalsIgnoreCase(""))
                                        {
                                            date = null;
                                        }
                                        else
                                        {
                                            date = DateUtil.stringToDate(cell.getStringCellValue());
                                        }
                                }
                                catch (Exception e)
                                {
                                    throw new BusinessException("第" + (i + 1) + "行第" +
                                                        (j + 1) +
                                                        "列期望日期类型的值，但存在文本类型的值");
                                }
                            }
                            else if (cell.getCellType() ==
                                        HSSFCell.CELL_TYPE_NUMERIC)
                            {
                                if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(
                                        cell))
                                {
                                    date = cell.getDateCellValue();
                                }
                                else
                                {
                                    throw new BusinessException("第" + (i + 1) + "行第" +
                                                        (j + 1) +
                                                        "列期望日期类型的值，但存在数字类型的值");
                                }
                            }
                            else
                            {
                                throw new BusinessException("第" + (i + 1) + "行第" + (j + 1) +
                                                    "列期望日期类型的值，但存在非法类型的值");
                            }
                            temp.put(key, date);
                        }
                    }
                    else
                    {
                        // Untyped columns keep the cell's own type. Note that an existing blank
                        // cell gives "" while a missing cell gave null. Each continue skips the
                        // remaining checks for this cell.
                        if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK)
                        {
                            temp.put(key, "");
                            continue;
                        }

                        if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING)
                        {
                            temp.put(key, cell.getStringCellValue());
                            continue;
                        }

                        if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
                        {
                            // Date-formatted numbers are stored as Date and plain numbers as
                            // Double, which is what removeBlankRow compares against.
                            if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell))
                            {
                                temp.put(key, cell.getDateCellValue());
                            }
                            else
                            {
                                temp.put(key, cell.getNumericCellValue());
                            }
                            continue;
                        }
                        // Formulas are not evaluated here; the result cached in the file is used.
                        // Boolean and error cells, and formulas with other cached results, fall
                        // back to cell.toString().
                        if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA
                            && cell.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_NUMERIC)
                        {
                            temp.put(key, cell.getNumericCellValue());
                        }
                        else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA
                            && cell.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_STRING)
                        {
                            temp.put(key, cell.getStringCellValue());
                        }
                        else
                        {
                            temp.put(key, cell.toString());
                        }
                    }

                }
            }
            // Rows are appended in sheet order, one per row index from startLine up to the capped
            // endLine.
            vds.addRow(temp);
        }
        return vds;
    }


    /**
     * 移除在EXCEL文件中出现的空行（每一列的值均为空、null或0时）
     * @param vds DataStore
     * @return DataStore
     * @throws AppException
     */
    public static DataStore removeBlankRow(DataStore vds) throws AppException
    {
        // A row counts as blank when every value is null, "" or Double 0. Double.equals compares
        // exactly, so -0.0, an Integer 0 or a whitespace string each keep the row. A row with no
        // entries at all counts as blank, and kept rows are passed to ds.addRow in their original
        // order.
        DataStore ds = new DataStore();
        for (int i = 0; i < vds.size(); i++)
        {
            boolean blankRow = true;
            DataObject row = vds.getRow(i);
            Iterator<?> iterator = row.entrySet().iterator();

            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getValue() != null &&
                    !entry.getValue().equals("") &&
                    !entry.getValue().equals(new Double(0)))
                {
                    blankRow = false;
                    break;
                }
            }

            if (!blankRow)
            {
                ds.addRow(row);
            }
        }
        return ds;
    }

    /**
     * Same as removeBlankRow, except each value's toString is trimmed first. So "   " also counts
     * as empty, and so does any object whose string form is only whitespace.
     */
    public static DataStore removeBlankRowWithTrim(DataStore vds) throws AppException
    {
        DataStore ds = new DataStore();
        for (int i = 0; i < vds.size(); i++)
        {
            boolean blankRow = true;
            DataObject row = vds.getRow(i);
            Iterator<?> iterator = row.entrySet().iterator();

            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getValue() != null &&
                    !entry.getValue().toString().trim().equals("") &&
                    !entry.getValue().equals(new Double(0)))
                {
                    blankRow = false;
                    break;
                }
            }

            if (!blankRow)
            {
                ds.addRow(row);
            }
        }
        return ds;
    }


    /**
     * 写入标题行
     * rs:需要写入的sheet
     * line:标题所在行
     * exportInfo:需要用到的列名称
     * 注意：行号跟列号均从0开始计算
     */
    public static void writeTitleToSheet(HSSFSheet rs, int line,
                                               DataStore exportInfo
                                               ) throws AppException
    {
        // A null sheet is rejected with an AppException before the workbook is touched.
        if (rs == null)
        {
            throw new AppException("ExcelToolWithPoi:writeTitleToSheet方法的入参【HSSFSheet】为空，请检查！");
        }

        // One text-format ("@") style is created and shared by all title cells, so a title call
        // adds a single style to the workbook.
        HSSFWorkbook workbook = rs.getWorkbook();
        HSSFCellStyle cellStyle = workbook.createCellStyle();
        HSSFDataFormat format = workbook.createDataFormat();

        cellStyle.setDataFormat(format.getFormat("@"));

        HSSFRow row = null;
        // An existing row is reused, and createCell replaces only cells 0 to size-1, so cells
        // beyond the title width are left as they were.
        row = rs.getRow(line);
        if (row == null)
        {
            row = rs.createRow(line);
        }

        HSSFCell cell = null;
        // Title cell i takes the columnName of description row i, so titles always start at column
        // 0 and follow the description order.
        for (int i = 0; i < exportInfo.size(); i++)
        {
            cell = row.createCell(i);
            cell.setCellValue(exportInfo.getString(i, "columnName"));
            cell.setCellStyle(cellStyle);
        }
    }

    /**
     * 根据格式的要求，将值输出到Excel文件
     * rs:需要写入的sheet
     * startLine:开始写入的行
     * exportInfo:格式
     * vds:需要写入的值
     * 注意：行号跟列号均从0开始计算
     */

    public static void writeDataStoreToSheet(HSSFSheet rs, int startLine,
                                                   DataStore exportInfo,
                                                   DataStore vds) throws AppException
    {
        // Fills the sheet column by column: for each description row, it writes that column for
        // every vds row, starting at startLine.
        if (rs == null)
        {
            throw new AppException("ExcelToolWithPoi:writeDataStoreToSheet方法的入参【HSSFSheet】为空，请检查！");
        }

        HSSFWorkbook workbook = rs.getWorkbook();

        HSSFCell cell = null;

        for (int i = 0; i < exportInfo.size(); i++)
        {
            String type = exportInfo.getString(i, "type");
            String mask = exportInfo.getString(i, "mask");

            // One style is created per column and shared by all of that column's cells, so the
            // number of styles grows with the column count and not the row count.
            HSSFCellStyle cellStyle = workbook.createCellStyle();

            HSSFDataFormat format = workbook.createDataFormat();

            // Sheet row j holds vds row j - startLine. With startLine 1, j = 3 reads vds row 2.
            // Rows created by an earlier column, or written by writeTitleToSheet, are reused.
            for (int j = startLine; j < startLine + vds.size(); j++)
            {
                HSSFRow currentRow = rs.getRow(j);
                if (currentRow == null)
                {
                    currentRow = rs.createRow(j);
                }
                cell = currentRow.createCell(i);

                // A missing string value becomes "". A missing or null date leaves the cell with
                // no value but still applies the mask format. A missing number becomes 0.
                if (type.equalsIgnoreCase("string"))
                {
                    String value = "";
                    if (vds.containsItem(j - startLine, exportInfo.getString(i, "name")))
                    {
                        value = vds.getString(j - startLine,
                                              exportInfo.getString(i, "name"));
                    }
                    cell.setCellValue(value);
                    cellStyle.setDataFormat(format.getFormat("@"));
                    cell.setCellStyle(cellStyle);
                }
                else if (type.equalsIgnoreCase("date"))
                {
                    Date value = null;
                    if (vds.containsItem(j - startLine, exportInfo.getString(i, "name")))
                    {
                        value = vds.getDate(j - startLine,
                                            exportInfo.getString(i, "name"));
                    }
                    if (value != null)
                    {
                        cell.setCellValue(value);
                    }
                    // mask is the format string from the description row, and
                    // HSSFDataFormat.getFormat returns its format index for the style.
                    cellStyle.setDataFormat(format.getFormat(mask));
                    cell.setCellStyle(cellStyle);
                }
                else if (type.equalsIgnoreCase("number"))
                {
                    double value = 0;
                    if (vds.containsItem(j - startLine, exportInfo.getString(i, "name")))
                    {
                        value = vds.getDouble(j - startLine,
                                              exportInfo.getString(i, "name"));
                    }
                    cell.setCellValue(value);
                    cellStyle.setDataFormat(format.getFormat(mask));
                    cell.setCellStyle(cellStyle);
                }
                else
                {
                    String value = "";
                    if (vds.containsItem(j - startLine, exportInfo.getString(i, "name")))
                    {
                        value = vds.getString(j - startLine,
                                              exportInfo.getString(i, "name"));
                    }
                    cell.setCellValue(value);
                    cellStyle.setDataFormat(format.getFormat("@"));
                    cell.setCellStyle(cellStyle);
                }
            }
        }
    }



	/**
	 * All members are static, so an instance carries no state.
	 */
	public ExcelToolWithPOI()
    {
    }

    public static void main(String[] args)
    {

    }



}
