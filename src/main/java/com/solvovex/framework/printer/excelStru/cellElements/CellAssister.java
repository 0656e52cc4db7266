/*
 * Converts one template ExcelCell into a jxl WritableCell at a given column and row. getCellType
 * picks DATE or NUMBER from the cell's format record and otherwise keeps the cell's own type.
 * getCell then parses the original text to match that type, and any parse failure yields a text
 * Label, so a cell is always returned.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.excelStru.ExcelCell;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jxl.CellType;
import jxl.biff.FormatRecord;
import jxl.format.Format;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;

public class CellAssister
{
	private int columnid = -1;
	private int rowid = -1;
	private ExcelCell cell;
	
	public CellAssister(int columnid, int rowid, ExcelCell cell)
	{
		this.columnid = columnid;
		this.rowid = rowid;
		this.cell = cell;
	}
	
	/**
	 * When the format is a FormatRecord that reports both date and number, the NUMBER check runs
	 * second and wins. Without a format, or with a format that is not a FormatRecord, the type
	 * stays as the cell reports it.
	 */
	private CellType getCellType()
	{
		CellType type = cell.getType();
		WritableCellFormat cf = cell.getFormat();
		if (cf == null)
		{
			type = cell.getType();
		} else
		{
			Format ft = cf.getFormat();
			if (ft instanceof FormatRecord)
			{
				FormatRecord fr = (FormatRecord) ft;
				if (fr.isDate())
					type = CellType.DATE;
				if (fr.isNumber())
					type = CellType.NUMBER;
			}
		}
		return type;
	}
	
	public WritableCell getCell()
	{
		WritableCell wcell = null;
		WritableCellFormat wcfDF = cell.getFormat();// 样式
		CellType type = getCellType();
		String result = cell.getOriginalContent();
		Object o;
		try
		{
			if (CellType.DATE == type)// 日期型
			{
				// The text must be in the Date.toString layout, e.g. "Mon Jan 05 10:30:00 GMT
				// 2015". The US locale makes the English day and month names match; any other text
				// throws and falls back to a Label.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
				Date date = sdf.parse(result);
				o = new DateTime(columnid, rowid, date, wcfDF);
			} else if (CellType.NUMBER == type)// 是数字
			{
				// Double.valueOf throws on null or non-numeric text such as "12a", which lands in
				// the catch below.
				double dcontent = Double.valueOf(result);
				o = new jxl.write.Number(columnid, rowid, dcontent, wcfDF);
			} else
			{
				o = new Label(columnid, rowid, result, wcfDF);
			}
		} catch (Exception e)
		{
			// Any failure still returns a text cell holding the raw content with the same format.
			o = new Label(columnid, rowid, result, wcfDF);
		}
		return (WritableCell) o;
	}
}
