/*
 * Serializable holder for one print job's settings: which template file to use and where it lives,
 * its raw bytes, paging and fixed-row ranges, sum and grouping options, and the column codes and
 * names to print. It has no logic, and every field is a plain getter and setter pair. Most
 * switches are strings such as "true" or "false" rather than booleans, and their defaults are set
 * on the fields.
 */
package com.solvovex.framework.dwPrint;

import java.io.Serializable;

public class PrintConfigInfo  implements Serializable{
	/*
	 * 1、fileName：模板的文件名
	 * 2、filePath模板的文件所在目录，以分隔符结束
	 * 3、filePathPrefix：打印工程中ccj目录的路径，如服务器路径为D:/tomcatdb/apache-tomcat-6.0.35/webapps/dw_print/ccj/
	 */
	private static final long serialVersionUID = 7091562912294591423L;
	private String fileName;
	private String filePath;		
	private String filePathPrefix;
	/**
	 * Null until set; the getter and setter pass the same array reference, so a caller's later
	 * changes to it show here.
	 */
	private byte[] fileContent;
	private String printStyle;		//请保证是yes或no
	/**
	 * Null until set and kept as a string, so callers that compute with it must parse it.
	 */
	private String rowsPerPage;
	/**
	 * The four fixed-row bounds are strings defaulting to "0", not ints, so any arithmetic on them
	 * needs parsing first.
	 */
	private String fixedTopBeginRow="0";
	private String fixedTopEndRow="0";
	private String fixedBottomBeginRow="0";
	private String fixedBottomEndRow="0";
	/**
	 * A string flag defaulting to "false", compared as text rather than as a boolean.
	 */
	private String tblInvoice="false";
	/**
	 * The sum options default to an empty string, whereas paggingPrint below starts as null, so
	 * readers must handle both empty and null.
	 */
	private String pageSum="";
	private String sum="";
	private String groupSum="";
	private String paggingPrint;
	private String groupPrint="";
	private String subfieldPrint ="";
	private String havePageNo="";
	private String printData="";
	private String printTitle="";
	/**
	 * colCode and colName start null and colNum starts at 0; the setters don't tie colNum to the
	 * array lengths, so callers keep all three consistent.
	 */
	private String[] colCode=null;
	private String[] colName=null;
	private int    colNum=0;
	/**
	 * The only switch whose default is "true".
	 */
	private String displayDlg ="true";
	/**
	 * Defaults to "false"; PrintDataInfo carries its own printDirectH with the same default.
	 */
	private String printDirectH="false";
	
	
	public String getDisplayDlg() {
		return displayDlg;
	}
	public void setDisplayDlg(String displayDlg) {
		this.displayDlg = displayDlg;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public byte[] getFileContent() {
		return fileContent;
	}
	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}
	public String getPrintStyle() {
		return printStyle;
	}
	public void setPrintStyle(String printStyle) {
		this.printStyle = printStyle;
	}
	public String getRowsPerPage() {
		return rowsPerPage;
	}
	public void setRowsPerPage(String rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}
	public String getFixedTopBeginRow() {
		return fixedTopBeginRow;
	}
	public void setFixedTopBeginRow(String fixedTopBeginRow) {
		this.fixedTopBeginRow = fixedTopBeginRow;
	}
	public String getFixedTopEndRow() {
		return fixedTopEndRow;
	}
	public void setFixedTopEndRow(String fixedTopEndRow) {
		this.fixedTopEndRow = fixedTopEndRow;
	}
	public String getFixedBottomBeginRow() {
		return fixedBottomBeginRow;
	}
	public void setFixedBottomBeginRow(String fixedBottomBeginRow) {
		this.fixedBottomBeginRow = fixedBottomBeginRow;
	}
	public String getFixedBottomEndRow() {
		return fixedBottomEndRow;
	}
	public void setFixedBottomEndRow(String fixedBottomEndRow) {
		this.fixedBottomEndRow = fixedBottomEndRow;
	}
	public String getTblInvoice() {
		return tblInvoice;
	}
	public void setTblInvoice(String tblInvoice) {
		this.tblInvoice = tblInvoice;
	}
	public String getPageSum() {
		return pageSum;
	}
	public void setPageSum(String pageSum) {
		this.pageSum = pageSum;
	}
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	public String getGroupSum() {
		return groupSum;
	}
	public void setGroupSum(String groupSum) {
		this.groupSum = groupSum;
	}
	public String getPaggingPrint() {
		return paggingPrint;
	}
	public void setPaggingPrint(String paggingPrint) {
		this.paggingPrint = paggingPrint;
	}
	public String getGroupPrint() {
		return groupPrint;
	}
	public void setGroupPrint(String groupPrint) {
		this.groupPrint = groupPrint;
	}
	public String getSubfieldPrint() {
		return subfieldPrint;
	}
	public void setSubfieldPrint(String subfieldPrint) {
		this.subfieldPrint = subfieldPrint;
	}
	public String getPrintData() {
		return printData;
	}
	public void setPrintData(String printData) {
		this.printData = printData;
	}
	public String getHavePageNo() {
		return havePageNo;
	}
	public void setHavePageNo(String havePageNo) {
		this.havePageNo = havePageNo;
	}
	public String getPrintTitle() {
		return printTitle;
	}
	public void setPrintTitle(String printTitle) {
		this.printTitle = printTitle;
	}
	public String[] getColCode() {
		return colCode;
	}
	public void setColCode(String[] colCode) {
		this.colCode = colCode;
	}
	public String[] getColName() {
		return colName;
	}
	public void setColName(String[] colName) {
		this.colName = colName;
	}
	public int getColNum() {
		return colNum;
	}
	/**
	 * Sets the count on its own, with no check against colCode or colName.
	 */
	public void setColNum(int colNum) {
		this.colNum = colNum;
	}
	public String getFilePathPrefix() {
		return filePathPrefix;
	}
	public void setFilePathPrefix(String filePathPrefix) {
		this.filePathPrefix = filePathPrefix;
	}
	public void setPrintDirectH(String printDirectH) {
		this.printDirectH = printDirectH;
	}
	public String getPrintDirectH() {
		return printDirectH;
	}
	
}
