/*
 * Converts a DataStore of rows into the bytes of an XLS workbook, splitting the rows across sheets
 * of at most 65535 data rows each. dsToExcel first asks getSheetNum for the sheet count. For each
 * sheet it writes a header row from the columnName values in tableInfo, then fills the data rows
 * column by column from that sheet's slice of data. For each column, tableInfo supplies the name,
 * type and mask that decide how each cell is read and formatted. Empty data yields null, and any
 * failure is rethrown as AppException.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelHelper {

/**
 * Data rows per sheet; row 0 holds the headers, so a full sheet uses 65536 rows, the XLS format's
 * row limit.
 */
private static final int EXPORT_ROWCOUNT_IN_ONE_SHEET = 65535;
	
	/**
	 * Ceiling division done by repeated subtraction: 70000 rows leave 4465 after one pass, and
	 * that remainder adds a second sheet, giving 2; exactly 65535 rows gives 1; 0 rows gives 0.
	 */
	private static int getSheetNum(DataStore data){
		int sheetNum = 0;
		int remainRowCount = data.size();
		while(remainRowCount/EXPORT_ROWCOUNT_IN_ONE_SHEET > 0){
			remainRowCount = remainRowCount - EXPORT_ROWCOUNT_IN_ONE_SHEET;
			sheetNum++;
		}
		if(remainRowCount > 0){
			sheetNum++;
		}
		return sheetNum;
	}

	/**
	 * 将数据导出为XLS文件内容，数据为空时返回null
	 * @param data
	 * @param tableInfo
	 * @throws AppException
	 */
	public static byte[] dsToExcel(DataStore data, DataStore tableInfo) throws AppException {
		ByteArrayOutputStream baos = null;
		try {
			// Empty data returns null before any workbook is built; the finally block still runs,
			// but baos is null there.
			if (data.size() <= 0) {
				return null;
			}
			int sheetNum = getSheetNum(data);
			HSSFWorkbook workbook = new HSSFWorkbook();
			for(int i=0;i<sheetNum;i++){
				HSSFSheet sheet = workbook.createSheet("sheet" + i);
				HSSFRow row = sheet.createRow(0);
				for(int j=0;j<tableInfo.size();j++){
					HSSFCell cell = row.createCell(j);
					HSSFCellStyle cellStyle = workbook.createCellStyle();
					HSSFDataFormat dataFormat = workbook.createDataFormat();
					String value = tableInfo.getString(j, "columnName");
					cell.setCellValue(value);
					// "@" is Excel's text format, applied to every header cell.
					cellStyle.setDataFormat(dataFormat.getFormat("@"));
					cell.setCellStyle(cellStyle);
				}
				
				// The last sheet ends at data.size(), so it takes the remainder; with 70000 rows,
				// sheet 1 gets indices 65535 and 70000.
				int startIndex = i*EXPORT_ROWCOUNT_IN_ONE_SHEET;
				int endIndex = 0;
				if(i != sheetNum-1){
					endIndex = (i+1)*EXPORT_ROWCOUNT_IN_ONE_SHEET;
				}else{
					endIndex = data.size();
				}
				DataStore sheetData = data.subDataStore(startIndex, endIndex);
				for(int j=0;j<tableInfo.size();j++){
					// One style and one format object per column, shared by all of that column's
					// cells in this sheet.
					HSSFCellStyle cellStyle = workbook.createCellStyle();
					HSSFDataFormat dataFormat = workbook.createDataFormat();
					String colType = tableInfo.getString(j, "type");
					String colMask = tableInfo.getString(j, "mask");
					String colName = tableInfo.getString(j, "name");
					for(int k=0;k<sheetData.size();k++){
						// Column 0 creates each data row at k+1, below the header, and later
						// columns fetch that row. Column 0 must therefore be filled first, which
						// the loop over j ensures.
						if(j==0){
							row = sheet.createRow(k+1);
						}else{
							row =  sheet.getRow(k+1);
						}
						HSSFCell cell = row.createCell(j);
						// The column type decides how a value is read. A missing item leaves ""
						// for string, an empty cell for date and 0 for number, and any unknown
						// type is handled as string. A null type throws here and surfaces as
						// AppException.
						if (colType.equalsIgnoreCase("string")) {
							String value = "";
							if(sheetData.containsItem(k, colName)){
								value = sheetData.getString(k, colName);
							}
							cell.setCellValue(value);
							cellStyle.setDataFormat(dataFormat.getFormat("@"));
							cell.setCellStyle(cellStyle);
						} else if (colType.equalsIgnoreCase("date")) {
							Date value = null;
							if(sheetData.containsItem(k, colName)){
								value = sheetData.getDate(k, colName);
							}
							if(value!=null){
								cell.setCellValue(value);
							}
							// Date and number cells use the column's mask as their Excel format
							// string.
							cellStyle.setDataFormat(dataFormat.getFormat(colMask));
							cell.setCellStyle(cellStyle);
						} else if (colType.equalsIgnoreCase("number")) {
							double value = 0;
							if(sheetData.containsItem(k, colName)){
								value = sheetData.getDouble(k, colName);
							}
							cell.setCellValue(value);
							cellStyle.setDataFormat(dataFormat.getFormat(colMask));
							cell.setCellStyle(cellStyle);
						} else {
							String value = "";
							if(sheetData.containsItem(k, colName)){
								value = sheetData.getString(k, colName);
							}
							cell.setCellValue(value);
							cellStyle.setDataFormat(dataFormat.getFormat("@"));
							cell.setCellStyle(cellStyle);
						}
					}
				}
			}
			baos = new ByteArrayOutputStream();
			workbook.write(baos);
			return baos.toByteArray();
		} catch (Exception e) {
			throw new AppException(e);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
