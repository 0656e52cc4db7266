/*
 * Builds an analysis report for a print template sheet, either as a sheet in a jxl writable
 * workbook or as plain text. Each path first copies the sheet's file name, variable, function,
 * data-set and error sets into an ExcelReport, then writes sections in a fixed order: file name,
 * custom variables, built-in functions, data sets, parse errors. The static sheet writer also adds
 * assemble errors. When writing a sheet, a row index is passed through the pushWs calls, and each
 * call returns the next free row, so the order of the calls decides the layout. genReporter reads
 * the template's default sheet, and genReportXls writes the report to a new workbook file and
 * closes it.
 */
package com.solvovex.framework.printer.report;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.DsNameColumn;
import com.solvovex.framework.printer.excelStru.ExcelReport;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

import java.io.File;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

//用来记录解析的结果信息
public class ParseReporter {

	// 分析报告的解析过程
	private ExcelReport parseExcelSheetToReport(ExcelSheet sheet) {
		// The report object is created before the null check, so a null sheet still allocates one
		// and then gets null back; both sheet writers reject a null sheet before reaching this
		// method.
		ExcelReport report = new ExcelReport();

		if (sheet == null)
			return null;

		report.setFileName(sheet.getFileName());
		report.setAsmErrorSet(sheet.getAsmErrSet());
		report.setFunctionSet(sheet.getFunctionSet());
		report.setDataSet(sheet.getDataSet());
		report.setParseErrorSet(sheet.getParseErrSet());
		report.setVariableSet(sheet.getVariableSet());

		return report;
	}

	/**
	 * Returns silently on a null sheet or workbook, always names the sheet "分析报告", and unlike the
	 * private variant also writes the assemble-error section.
	 */
	public static void genReportSheet(ExcelSheet sheet, WritableWorkbook wwb)
			throws WriteException {
		if (sheet == null || wwb == null) {
			return;
		}
		int rowid;

		ParseReporter pr = new ParseReporter();
		// Index 0 inserts the report as the first sheet of the workbook.
		WritableSheet ws = wwb.createSheet("分析报告", 0); // 产生结果信息
		// 产生一个报告
		ExcelReport report = pr.parseExcelSheetToReport(sheet);

		// 标题信息设置
		WritableCellFormat headFormat = pr.getHeadFontFormat();
		// Label takes column, then row; the title sits at column 1, row 2 and is later merged
		// across columns 1 to 4.
		Label lb = new Label(1, 2, "打印模板分析报告", headFormat);
		ws.addCell(lb);

		// 文件名设置
		String s = "模板文件：";
		String content = report.getFileName();
		// Sections start at row 3, right under the title; a single-row section returns 4 as the
		// next row.
		rowid = pr.pushWs(s, 3, content, ws);

		// 变量设置
		s = "自定义变量:";
		content = pr.getStringFromList(report.getVariableSet());
		rowid = pr.pushWs(s, rowid, content, ws);

		// 函数设置
		s = "内置函数:";
		content = pr.getStringFromList(report.getFunctionSet());
		rowid = pr.pushWs(s, rowid, content, ws);

		// 数据集合设置
		s = "数据集合:";
		// Each data set becomes one string, so the list form of pushWs gives every data set its
		// own numbered row.
		ArrayList<?> list = pr.getStringFromDs(report.getDataSet());
		rowid = pr.pushWs(s, rowid, list, ws);

		// 解析错误列表设置
		s = "解析错误列表:";
		list = report.getParseErrorSet();
		rowid = pr.pushWs(s, rowid, list, ws);

		// 装配错误列表设置
		s = "装配错误列表:";
		list = report.getAsmErrorSet();
		rowid = pr.pushWs(s, rowid, list, ws);

		ws.mergeCells(1, 2, 4, 2);

		// For every i from 1 to rowid-1, sets both column i's width and row i's height; for
		// example, rowid 9 sizes columns 1 to 8 and rows 1 to 8.
		for (int i = 1; i < rowid; i++) {
			ws.setColumnView(i, 30);
			ws.setRowView(i, 400);
		}
		// Must follow the loop, which had set row 2 to 400; this gives the title row its taller
		// height.
		ws.setRowView(2, 700);
	}

	// 报告标题字体
	private WritableCellFormat getHeadFontFormat() throws WriteException {
		WritableFont wf = new WritableFont(WritableFont.createFont("宋体"), 20,
				WritableFont.BOLD);
		WritableCellFormat wcf = new WritableCellFormat(wf);

		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);

		wcf.setAlignment(Alignment.CENTRE);
		wcf.setVerticalAlignment(VerticalAlignment.CENTRE);

		return wcf;
	}

	/**
	 * Joins the elements with no separator, casting each to String, so a non-String element throws
	 * ClassCastException; a null or empty list yields "无".
	 */
	private String getStringFromList(ArrayList<?> list) {
		StringBuffer sb = new StringBuffer();

		if (list == null || list.size() == 0) {
			sb.append("无");
			return sb.toString();
		}

		for (int i = 0; i < list.size(); i++) {
			String s = (String) list.get(i);
			sb.append(s);
		}

		return sb.toString();
	}

	/**
	 * For example, a set named A with columns x and y yields "数据集合[A]包含的数据项： [x]  [y] ". A null or
	 * empty input returns an empty list, never null.
	 */
	private ArrayList<String> getStringFromDs(ArrayList<?> dsList) {
		ArrayList<String> list = new ArrayList<String>();

		if (dsList == null || dsList.size() == 0)
			return list;

		for (int i = 0; i < dsList.size(); i++) {
			StringBuffer sb = new StringBuffer(); // 一个数据集中有一个SB
			DataSetElement dse = (DataSetElement) dsList.get(i);

			String dsname = dse.getDsName();
			sb.append("数据集合[").append(dsname).append("]包含的数据项：");

			ArrayList<?> columns = dse.getColumnlist();

			for (int j = 0; j < columns.size(); j++) {
				DsNameColumn dnc = (DsNameColumn) columns.get(j);
				String columnName = dnc.getDscolumn();
				sb.append(" [").append(columnName).append("] ");
			}

			list.add(sb.toString());
		}

		return list;
	}

	// 项目标题字体
	private WritableCellFormat getTitleFontFormat() throws WriteException {
		WritableFont wf = new WritableFont(WritableFont.createFont("宋体"), 12,
				WritableFont.NO_BOLD);

		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setVerticalAlignment(VerticalAlignment.CENTRE);

		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}

	// 项目内容字体
	private WritableCellFormat getContentFontFormat() throws WriteException {
		WritableFont wf = new WritableFont(WritableFont.createFont("宋体"), 10,
				WritableFont.NO_BOLD);

		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}

	/**
	 * Writes the title in column 1 and the content in column 2, merged through column 4, on a
	 * single row. Null or empty content is shown as "无". A null or empty title writes nothing and
	 * returns the same row.
	 */
	private int pushWs(String title, int rowid, String content, WritableSheet ws)
			throws RowsExceededException, WriteException {
		if (title == null || "".equals(title))
			return rowid;
		WritableCellFormat wcf = getTitleFontFormat();
		WritableCellFormat wcfc = getContentFontFormat();

		Label lb1 = new Label(1, rowid, title, wcf); // (1, rowid)
		ws.addCell(lb1);

		Label lb11 = null;
		if (content != null && !"".equals(content)) {
			lb11 = new Label(2, rowid, content, wcfc); // (2, rowid)
		} else {
			lb11 = new Label(2, rowid, "无", wcfc);
		}

		ws.addCell(lb11);
		ws.mergeCells(2, rowid, 4, rowid);
		return rowid + 1;
	}

	/**
	 * Writes each item on its own row, numbered from 1, with columns 2 to 4 merged, then merges
	 * the title cell down over all item rows. For example, rowid 6 with three items fills rows 6
	 * to 8, merges (1,6) to (1,8) and returns 9.
	 */
	private int pushWs(String title, int rowid, ArrayList<?> list,
			WritableSheet ws) throws RowsExceededException, WriteException {
		if (title == null || "".equals(title))
			return rowid;

		WritableCellFormat wcf = getTitleFontFormat();
		WritableCellFormat wcfc = getContentFontFormat();
		Label lb1 = new Label(1, rowid, title, wcf); // (1, rowid)
		Label lb11 = null;

		// An empty section still takes one row, showing "无".
		if (list == null || list.size() == 0) {
			lb11 = new Label(2, rowid, "无", wcfc);
			ws.addCell(lb1);
			ws.addCell(lb11);

			ws.mergeCells(2, rowid, 4, rowid);
			return (rowid + 1);
		}

		ws.addCell(lb1);

		int mrow = rowid;
		for (int i = 0; i < list.size(); i++) {
			// Uses toString, so unlike getStringFromList the elements need not be Strings.
			String content = list.get(i).toString();
			StringBuffer sb = new StringBuffer();
			sb.append(i + 1).append(". ").append(content);

			lb11 = new Label(2, mrow, sb.toString(), wcfc);

			ws.addCell(lb11);
			ws.mergeCells(2, mrow, 4, mrow);

			mrow++;
		}
		ws.mergeCells(1, rowid, 1, mrow - 1);

		return mrow;
	}

	public void genReporter(String modelXlsPath, String genFileName)
			throws PrinterAssembleException {
		// A null sheet name makes the sheet writer fall back to "sheet1".
		genReporter(modelXlsPath, null, genFileName);
	}

	public void genReporter(String modelXlsPath, String sheetName,
			String genFileName) throws PrinterAssembleException {
		if (modelXlsPath == null || "".equals(modelXlsPath)) {
			throw new PrinterAssembleException("模板文件名为空，请维护！");
		}

		if (genFileName == null || "".equals(genFileName)) {
			throw new PrinterAssembleException("生成文件名为空，请维护！");
		}

		ExcelSheet excelsheet = ExcelSheet.readDefaultSheetFromFile(modelXlsPath);
		// The stored file name is replaced with the path given by the caller, so the report shows
		// that path.
		excelsheet.setFileName(modelXlsPath);

		genReportXls(excelsheet, sheetName, genFileName);
	}

	public String genReporterString(String modelXlsPath)
			throws PrinterAssembleException {
		if (modelXlsPath == null || "".equals(modelXlsPath)) {
			throw new PrinterAssembleException("模板文件名为空，请维护！");
		}

		ExcelSheet excelsheet = ExcelSheet.readDefaultSheetFromFile(modelXlsPath);
		excelsheet.setFileName(modelXlsPath);

		return genReportSheetString(excelsheet);
	}

	/**
	 * Throws instead of returning quietly on a null input, and writes no assemble-error section.
	 */
	private void genReportSheet(String sheetname, ExcelSheet sheet,
			WritableWorkbook wwb) throws WriteException,
			PrinterAssembleException {
		if (sheet == null || wwb == null) {
			throw new PrinterAssembleException("生成报告时，传入的SHEET或WORKBOOK为空，请检查！");
		}
		if (sheetname == null || "".equals(sheetname)) {
			sheetname = "sheet1";
		}

		int rowid;

		WritableSheet ws = wwb.createSheet(sheetname, 0); // 产生结果信息
		// 产生一个报告
		ExcelReport report = parseExcelSheetToReport(sheet);

		// 标题信息设置
		WritableCellFormat headFormat = getHeadFontFormat();
		Label lb = new Label(1, 2, "打印模板分析报告", headFormat);
		ws.addCell(lb);

		// 文件名设置
		String s = "模板文件：";
		String content = report.getFileName();
		rowid = pushWs(s, 3, content, ws);

		// 变量设置
		s = "自定义变量:";
		content = getStringFromList(report.getVariableSet());
		rowid = pushWs(s, rowid, content, ws);

		// 函数设置
		s = "内置函数:";
		content = getStringFromList(report.getFunctionSet());
		rowid = pushWs(s, rowid, content, ws);

		// 数据集合设置
		s = "数据集合:";
		ArrayList<?> list = getStringFromDs(report.getDataSet());
		rowid = pushWs(s, rowid, list, ws);

		// 解析错误列表设置
		s = "解析错误列表:";
		list = report.getParseErrorSet();
		rowid = pushWs(s, rowid, list, ws);

		ws.mergeCells(1, 2, 4, 2);

		for (int i = 1; i < rowid; i++) {
			ws.setColumnView(i, 30);
			ws.setRowView(i, 400);
		}
		ws.setRowView(2, 700);
	}

	/**
	 * Emits each section header on its own line, followed by its content, with numbering that
	 * matches the sheet layout and no assemble-error section.
	 */
	private String genReportSheetString(ExcelSheet sheet)
			throws PrinterAssembleException {
		StringBuffer sb = new StringBuffer();

		if (sheet == null) {
			throw new PrinterAssembleException("生成报告时，传入的SHEET或WORKBOOK为空，请检查！");
		}

		// 产生一个报告
		ExcelReport report = parseExcelSheetToReport(sheet);

		// 文件名设置
		sb.append("模板文件：").append("\n");
		String content = report.getFileName();
		sb.append(content).append("\n");

		// 变量设置
		sb.append("自定义变量：").append("\n");
		content = getStringFromList(report.getVariableSet());
		sb.append(content).append("\n");

		// 函数设置
		sb.append("内置函数：").append("\n");
		content = getStringFromList(report.getFunctionSet());
		sb.append(content).append("\n");

		// 数据集合设置
		sb.append("数据集合：").append("\n");
		ArrayList<?> list = getStringFromDs(report.getDataSet());
		// getStringFromDs never returns null, so this branch is taken only for an empty data-set
		// list.
		if (list == null || list.size() == 0) {
			sb.append("无").append("\n");
		} else {
			for (int i = 0; i < list.size(); i++) {
				content = list.get(i).toString();
				sb.append(i + 1).append(". ").append(content).append("\n");
			}
		}

		// 解析错误列表设置
		sb.append("解析错误列表:").append("\n");
		list = report.getParseErrorSet();
		if (list == null || list.size() == 0) {
			sb.append("无").append("\n");
		} else {
			for (int i = 0; i < list.size(); i++) {
				content = list.get(i).toString();
				sb.append(i + 1).append(". ").append(content).append("\n");
			}
		}

		return sb.toString();
	}

	private void genReportXls(ExcelSheet sheet, String sheetName,
			String fileName) throws PrinterAssembleException {
		if (sheet == null) {
			throw new PrinterAssembleException("产生检查文件时，传入的SHEET为空，请检查！");
		}

		if (fileName == null || "".equals(fileName)) {
			throw new PrinterAssembleException("产生检查文件时，生成的文件名为空，请检查！");
		}

		WritableWorkbook wwb = null;
		try {
			// Workbook.createWorkbook targets a new file at this path; nothing is stored there
			// until write is called.
			wwb = Workbook.createWorkbook(new File(fileName));
			genReportSheet(sheetName, sheet, wwb);
			wwb.write();
			wwb.close();
			// Clearing the reference after a successful close keeps the finally block from closing
			// the workbook a second time.
			wwb = null;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one from the sheet writer, is wrapped with its message; the
			// finally block still closes a workbook that was left open.
			throw new PrinterAssembleException("产生检查文件时，写入文件失败：" + e.getMessage());
		} finally {
			if (wwb != null) {
				try {
					wwb.close();
				} catch (Exception ce) {
					// An exception from the cleanup close is only printed, so it cannot hide the
					// exception already being thrown.
					ce.printStackTrace();
				}
			}
		}

	}
}
