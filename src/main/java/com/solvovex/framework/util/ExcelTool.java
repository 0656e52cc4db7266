/*
 * Writes xls spreadsheets with jxl, driven by a column description DataStore in which each row
 * describes one output column. A caller creates the workbook on an output stream, adds a sheet,
 * writes a bold title row, writes data rows below it, then writes and closes the workbook before
 * closing the stream. Title and data writers walk tableinfo rows in the same order, so column
 * index col means the same column in both. jxl write failures are rewrapped as AppException
 * carrying the library message.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;

import jxl.Workbook;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * 用jxl导出Excel(xls)的工具类。
 * 列的说明(tableinfo)是一个DataStore，每行一列：
 * name 数据列名，columnName 表头文字，type 类型(string、number、date)，
 * mask 格式(为空或"null"时不用格式；number如"#,##0.00"，date如"yyyy-MM-dd")，length 列宽(字符数)。
 */
public class ExcelTool
{
	/**
	 * 在输出流上创建工作簿
	 * @param out 输出流
	 * @return 工作簿
	 * @throws AppException 创建出错
	 */
	public static WritableWorkbook createWorkbook(OutputStream out) throws AppException
	{
		try
		{
			return Workbook.createWorkbook(out);
		}
		catch (IOException e)
		{
			throw new AppException("创建Excel工作簿出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 创建工作表
	 * @param wwb 工作簿
	 * @param sheetName 工作表名
	 * @param index 位置，超过现有工作表个数时加在最后
	 * @return 工作表
	 * @throws AppException
	 */
	public static WritableSheet createSheet(WritableWorkbook wwb, String sheetName, int index) throws AppException
	{
		// Excel的工作表名最长31个字符，且不能含 : \ / ? * [ ]
		String name = sheetName == null ? "" : sheetName.replaceAll("[:\\\\/?*\\[\\]]", "_");
		// Example: "Q1/Q2 [draft]" becomes "Q1_Q2 _draft_"; a null name becomes the empty string.
		if (name.length() > 31)
		{
			name = name.substring(0, 31);
		}
		return wwb.createSheet(name, index);
	}

	/**
	 * 在指定行写表头(粗体)，并按length设置列宽
	 * @param ws 工作表
	 * @param row 行号(从0开始)
	 * @param tableinfo 列的说明
	 * @throws AppException
	 */
	public static void writeTitleToSheet(WritableSheet ws, int row, DataStore tableinfo) throws AppException
	{
		try
		{
			WritableCellFormat titleFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10,
					WritableFont.BOLD));
			for (int col = 0; col < tableinfo.rowCount(); col++)
			{
				String title = tableinfo.getString(col, "columnName");
				ws.addCell(new Label(col, row, title, titleFormat));
				// The width starts at chnStrLen of the title plus 2 and a numeric length can only
				// widen it: a title measuring 8 gives 10, length "20" raises it to 20, while "abc"
				// or a smaller number keeps 10.
				int width = StringUtil.chnStrLen(title) + 2;
				String length = tableinfo.getString(col, "length");
				if (!isEmpty(length))
				{
					try
					{
						width = Math.max(width, Integer.parseInt(length.trim()));
					}
					catch (NumberFormatException e)
					{
						// 列宽不是数字时按表头宽度
					}
				}
				ws.setColumnView(col, width);
			}
		}
		catch (WriteException e)
		{
			throw new AppException("写Excel表头出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 从指定行起把DataStore的数据逐行写入工作表，列的顺序和类型按tableinfo
	 * @param ws 工作表
	 * @param startRow 起始行号(从0开始)
	 * @param tableinfo 列的说明
	 * @param ds 数据
	 * @throws AppException
	 */
	public static void writeDataStoreToSheet(WritableSheet ws, int startRow, DataStore tableinfo, DataStore ds)
			throws AppException
	{
		try
		{
			int colCount = tableinfo.rowCount();
			WritableCellFormat[] formats = new WritableCellFormat[colCount];
			String[] names = new String[colCount];
			String[] types = new String[colCount];
			String[] masks = new String[colCount];
			// Per-column settings are resolved once before the row loop, so each column's cell
			// format is shared by all its cells; a missing type defaults to string.
			for (int col = 0; col < colCount; col++)
			{
				names[col] = tableinfo.getString(col, "name");
				types[col] = tableinfo.getString(col, "type");
				types[col] = types[col] == null ? "string" : types[col].trim().toLowerCase();
				masks[col] = tableinfo.getString(col, "mask");
				if (isEmpty(masks[col]))
				{
					masks[col] = null;
				}
				// A number column without a mask keeps a null format and is written as a plain
				// number; a date column always gets a format, falling back to yyyy-MM-dd.
				if ("number".equals(types[col]) && masks[col] != null)
				{
					formats[col] = new WritableCellFormat(new NumberFormat(masks[col]));
				}
				else if ("date".equals(types[col]))
				{
					formats[col] = new WritableCellFormat(new DateFormat(masks[col] == null ? "yyyy-MM-dd"
							: masks[col]));
				}
			}
			for (int i = 0; i < ds.rowCount(); i++)
			{
				int row = startRow + i;
				for (int col = 0; col < colCount; col++)
				{
					// Data row i lands on sheet row startRow + i; null values are skipped, leaving
					// that cell empty.
					Object value = ds.getObject(i, names[col]);
					if (value == null)
					{
						continue;
					}
					ws.addCell(toCell(col, row, value, types[col], formats[col]));
				}
			}
		}
		catch (WriteException e)
		{
			throw new AppException("写Excel数据出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 按类型生成单元格：number为数值单元格，date为日期单元格，其余(或转换不了的)写成文本
	 */
	private static WritableCell toCell(int col, int row, Object value, String type, WritableCellFormat format)
	{
		if ("number".equals(type))
		{
			Double number = null;
			if (value instanceof Number)
			{
				// Values that are not already a Number are trimmed and stripped of thousands
				// separators before parsing, so "1,234.50" becomes 1234.5; text such as "N/A"
				// leaves number null and falls through to a text cell.
				number = Double.valueOf(((Number) value).doubleValue());
			}
			else
			{
				try
				{
					number = Double.valueOf(new BigDecimal(value.toString().trim().replace(",", "")).doubleValue());
				}
				catch (NumberFormatException e)
				{
					number = null;
				}
			}
			if (number != null)
			{
				return format == null ? new jxl.write.Number(col, row, number.doubleValue())
						: new jxl.write.Number(col, row, number.doubleValue(), format);
			}
		}
		else if ("date".equals(type) && value instanceof Date)
		{
			// Only real Date values become date cells; a date column holding a string is written
			// as text.
			return new DateTime(col, row, (Date) value, format);
		}
		return new Label(col, row, value.toString());
	}

	/**
	 * 写出工作簿并关闭
	 * @param wwb 工作簿
	 * @throws AppException
	 */
	public static void writeWbootAndClose(WritableWorkbook wwb) throws AppException
	{
		try
		{
			// write emits the sheets to the stream and has to run before close.
			wwb.write();
			wwb.close();
		}
		catch (IOException e)
		{
			throw new AppException("输出Excel出错:" + e.getMessage(), e);
		}
		catch (WriteException e)
		{
			throw new AppException("输出Excel出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 刷新并关闭输出流，null时不处理
	 * @param out 输出流
	 * @throws AppException
	 */
	public static void closeOutputStream(OutputStream out) throws AppException
	{
		if (out == null)
		{
			return;
		}
		try
		{
			out.flush();
			out.close();
		}
		catch (IOException e)
		{
			throw new AppException("关闭输出流出错:" + e.getMessage(), e);
		}
	}

	private static boolean isEmpty(String s)
	{
		// The literal text "null" in any case counts as empty, matching the rule that a mask of
		// "null" means no format.
		return s == null || "".equals(s.trim()) || "null".equalsIgnoreCase(s.trim());
	}
}
