/*
 * Loads one sheet of an Excel print template with jxl and turns it into an in-memory model: rows
 * of parsed cells, the sheet settings, merged ranges and the options written in cell A1.
 * readSheetFromFile opens the workbook, and genExcelSheet then parses the A1 configuration, reads
 * every later row into excelBody, stores settings and merged regions, and finally flags the
 * configured loop rows. Configuration problems are not thrown to the caller; they are collected in
 * parseErrorSet, and the affected options keep their defaults. Dataset, variable, function and
 * error lists are filled through public add methods, and getTotalPages uses the dataset list to
 * count pages.
 */
package com.solvovex.framework.printer.excelStru;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.parse.CellParser;
import com.solvovex.framework.printer.parse.ParseException;
import com.solvovex.framework.printer.parse.ParseTool;
import com.solvovex.framework.util.DataStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Range;
import jxl.Sheet;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.format.CellFormat;
import jxl.write.WritableCellFormat;

/**
 * The no-argument constructor leaves every option at its default: no overprint, no page break,
 * zero lines per page and a null group map.
 */
public class ExcelSheet{
	private String fileName;
	/**
	 * Each of these four lists keeps insertion order, and its add method skips a value that is
	 * already present, so no list holds duplicates.
	 */
	private ArrayList<String> variableSet = new ArrayList<String>();
	private ArrayList<String> functionSet = new ArrayList<String>();
	private ArrayList<String> parseErrorSet = new ArrayList<String>();
	private ArrayList<String> asmErrorSet  = new ArrayList<String>();
	
	
	/**
	 * While a sheet is read, settings is replaced twice: first by a copy in genRowColumnFromSheet,
	 * then by the sheet's own settings object in genExcelSheet.
	 */
	private SheetSettings settings;
	private Range[] mergedCells;
	
	/*!
	 * Excel模板excelSheet信息 
	 */
	private boolean isOverPrint;//是否可套打
	private boolean isPageBreak;//是否人工分页
	/**
	 * Stays null until a 分组 item is parsed, and each such item replaces the whole map with a
	 * single dataset-to-column entry.
	 */
	private HashMap<String,String> groupColumns;//分组标记列表
	private ArrayList<BreakColumn> breakColumnList;//分栏列表
	/**
	 * Stays 0 unless configured, and getPagesByPageBreak then reports a single page.
	 */
	private int linesPerPage;//循环体单页打印的行数
	/**
	 * Each inner list is one loop group of placeholder rows whose ids are zero-based sheet rows;
	 * setLoopBodyToSheet later gives them the real cells.
	 */
	private ArrayList<ArrayList<ExcelRow>> loopBodys;//循环打印体行信息
	/**
	 * Index k holds sheet row k+1, because sheet row 0 holds the configuration and is never read
	 * into the body.
	 */
	private ArrayList<ExcelRow> excelBody;//正文的行信息
	private ArrayList<DataSetElement> dataSet;//数据集名称的行信息
	
	public ExcelSheet(){
		loopBodys = new ArrayList<ArrayList<ExcelRow>>();
		excelBody = new ArrayList<ExcelRow>();
		dataSet = new ArrayList<DataSetElement>();
		settings = new SheetSettings();
		breakColumnList = new ArrayList<BreakColumn>();
	}
	
	/*
	 * 获取Excel模板Sheet中进行了单元格合并的位置信息
	 */
	public Range[] getMergedCells() {
		return mergedCells;
	}

	public void setMergedCells(Range[] mergedCells) {
		this.mergedCells = mergedCells;
	}

	//对模板中刚读到的行信息的设置
	private void setExcelBody(ArrayList<ExcelRow> excelBody) {
		this.excelBody = excelBody;
	}

	//对需要处理的模板文件名进行设置
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	//输入套打的参数信息
	private void setOverPrint(boolean isOverPrint) {
		this.isOverPrint = isOverPrint;
	}

	//输入分页的参数信息
	private void setPageBreak(boolean isPageBreak) {
		this.isPageBreak = isPageBreak;
	}

	//循环体单页打印的行数的参数输入
	private void setLinesPerPage(int linesPerPage) {
		this.linesPerPage = linesPerPage;
	}

	//循环体行信息的设置
	private void setLoopBodys(ArrayList<ArrayList<ExcelRow>> loopBodys) {
		this.loopBodys = loopBodys;
	}
	
	//模板中提取的变量信息
	public void addVariableIntoSet(String vName){
		ArrayList<String> list = getVariableSet();
		boolean exists = list.contains(vName);
		if(!exists){
			this.variableSet.add(vName);
		}
	}

	//提取变量的参数信息
	public ArrayList<String> getVariableSet() {
		return variableSet;
	}

	//从模板中读取的以数据集为单位的列表
	public void addDataSetName(DataSetElement dse){
		this.dataSet.add(dse);
	}
	
	//从模板中获取的数据集名称信息
	public void addDataSetName(String dsname,String columnName,int columnId,int rowid){
		// Blank names and negative positions are ignored without error. A known dataset gains the
		// column only if it has no column of that name yet, and an unknown dataset becomes a new
		// element whose row id is this first column's row. Example: (orders,id,2,5) then
		// (orders,qty,3,5) gives one element with two columns, and repeating (orders,id,…) changes
		// nothing.
		if(dsname==null||"".equals(dsname)){
			return;
		}
		if(columnName==null||"".equals(columnName)){
			return;
		}
		if(columnId<0||rowid<0){
			return;
		}
		ArrayList<DataSetElement> list = getDataSet();
		
		//封装DsNameColumn
		DsNameColumn dnc = new DsNameColumn();
		dnc.setDsname(dsname);
		dnc.setDscolumn(columnName);
		dnc.setMColumnId(columnId);
		dnc.setMRowId(rowid);
		
        boolean exists = existsInDataSet(dsname);
		if(exists){
			boolean flag = existsInDseOfDataset(dsname,columnName);
			if(!flag){
				int index = findInDataset(dsname);
				if(index>=0){
					DataSetElement dse = list.get(index);
					dse.setColumnlist(dnc);
				}
			}
		}else{
			ArrayList<DsNameColumn> column = new ArrayList<DsNameColumn>();
			column.add(dnc);
			DataSetElement dse = new DataSetElement(dsname,rowid,column);
			addDataSetName(dse);
		}
	}
	
	//DataSet中是否存在
	private boolean existsInDataSet(String dsname){
		// Linear scan by exact name, stopping at the first match.
		if(dsname==null||"".equals(dsname)){
			return false;
		}
		boolean exists = false;
		ArrayList<DataSetElement> list = getDataSet();
		for(int i=0;i<list.size();i++){
			DataSetElement dse = list.get(i);
			String name =  dse.getDsName();
			if(dsname.equals(name)){
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	
	//Dse中是否存在
	private boolean existsInDseOfDataset(String dsname,String columnName){
		if(dsname==null||"".equals(dsname)){
			return false;
		}
		if(columnName==null||"".equals(columnName)){
			return false;
		}
		boolean exists = false;
		// The column name is compared exactly and case-sensitively, and only within the first
		// element that has this dataset name.
		int index = findInDataset(dsname);
		ArrayList<DataSetElement> list = getDataSet();
		if(index>=0){
			DataSetElement dse = list.get(index);
			ArrayList<DsNameColumn> array = dse.getColumnlist();
			for(int i=0;i<array.size();i++){
				DsNameColumn dnc = array.get(i);
				String cname = dnc.getDscolumn();
				if(columnName.equals(cname)){
					exists = true;
					break;
				}
			}
		}
		return exists;
	}

	//从DataSet中找到对应数据集名称的那个列表项
	private int findInDataset(String dsname){
		// Returns -1 for a blank name or a name that is not in the list.
		if(dsname==null||"".equals(dsname)){
			return -1;
		}
		int index = -1;
		ArrayList<DataSetElement> list = getDataSet();
		for(int i=0;i<list.size();i++){
			DataSetElement element = list.get(i);
			String name =  element.getDsName();
			if(dsname.equals(name)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	//模板中提取的方法信息
	public void addFuncIntoSet(String fName){
		ArrayList<String> list = getFunctionSet();
		boolean exists = list.contains(fName);
		if(!exists){
			this.functionSet.add(fName);
		}
	}

	//方法信息的列表参数信息
	public ArrayList<String> getFunctionSet() {
		return functionSet;
	}
	
	//错误信息参数提取
	public void addParseErrIntoSet(String errName){
		ArrayList<String> list = getParseErrSet();
		boolean exists = list.contains(errName);
		if(!exists){
			this.parseErrorSet.add(errName);
		}
	}
	
	//错误信息列表参数提取
	public ArrayList<String> getParseErrSet() {
		return parseErrorSet;
	}
	
	public void addAsmErrIntoSet(String errName){
		ArrayList<String> list = getAsmErrSet();
		boolean exists = list.contains(errName);
		if(!exists){
			this.asmErrorSet.add(errName);
		}		
	}
	
	public ArrayList<String> getAsmErrSet() {
		return asmErrorSet;
	}

	//解析模板第一个单元格中的配置参数信息
	private void getParas(String configurations){
		// After the $ and { checks, the text between them must be exactly CONF, and the text up to
		// the matching brace goes to putParas. Example: $CONF{套打=true;循环体行数=20} passes
		// 套打=true;循环体行数=20. Every failure here only records a message, so reading the sheet
		// continues with default options.
		StringBuffer sb = new StringBuffer(configurations);
		//配置应以$开头，$与左大括号之间为关键字
		int dollarPos = sb.indexOf("$");
		int blBracePos = sb.indexOf("{");
		if(dollarPos==0&&blBracePos>0){
			String conf = sb.substring(dollarPos+1,blBracePos);
			if("CONF".equals(conf)){
				// A negative result is treated as having no closing brace.
				int brBracePos = ParseTool.getMatchedBracePos(sb.toString(), "{", "}");
				if(brBracePos<0){
					String content = sb.toString();
					this.addParseErrIntoSet("读取模板文件中配置时出错："+"配置文件内容为\""+content+"\" ! ");
					return;
				}
				String confContent = sb.substring(blBracePos+1,brBracePos);
				try{
					this.putParas(confContent);
				}catch(ParseException e){
					this.addParseErrIntoSet("读取模板文件中配置时出错："+e.getMessage());
				}
			}else{
				this.addParseErrIntoSet("读取模板文件中配置时出错：关键字不是CONF,而是["+conf+"]! ");
			}
		}else{
			String content = sb.toString();
			if(content==null||"".equals(content)){
				content = "空";
			}
			this.addParseErrIntoSet("模板中第一个单元格没有配置参数或配置出错，其内容为："+"\""+content+"\",将实行默认设置！");
		}
	}
	
	//获取对应的配置参数信息
	private void putParas(String config) throws ParseException{
		String str = config;
		if(str!=null&&!"".equals(str)){
			// Items are split on semicolons and their keys are compared ignoring case. The first
			// bad item throws, so the items before it stay in effect and the items after it are
			// never applied.
			String[] array = str.split(";");
			for(int i=0;i<array.length;i++){
				String item = array[i];
				// Stays true only when no known key matched, which raises the unknown-key error at
				// the end of this iteration.
				boolean flag = true;
				
				//获取equal号的位置
				int equalPos = item.indexOf("=");
				// equalPos<=0 rejects both a missing = and an empty key. The value is everything
				// after the first =.
				if(equalPos<=0){
					throw new ParseException("解析配置时，取=出错，\"=\"可能为大写！");
				}
				String conf = item.substring(0, equalPos);
				
				//解析套打
				if(conf.equalsIgnoreCase("套打")){
					flag = false;
					String bln = item.substring(equalPos+1);
					if("true".equalsIgnoreCase(bln)){
						this.setOverPrint(true);
					}else if("false".equalsIgnoreCase(bln)){
						this.setOverPrint(false);
					}else{
						// An invalid value still sets overprint to false before the exception is
						// thrown.
						this.setOverPrint(false);
						throw new ParseException("解析套打错误，其内容为："+"\""+item+"\",将默认处理为FALSE！ ");
					}
				}
				
				//解析分栏
				if(conf.equalsIgnoreCase("分栏")){
					flag = false;
					String content = item.substring(equalPos+1);
					try{
						// The value is passed whole to setBreakColumnList, which appends entries,
						// so several 分栏 items add up.
						this.setBreakColumnList(content);
					}catch(Exception e){
						throw new ParseException("解析分栏错误，其内容为："+"\""+item+"\" ！ ");
					}
				}
				
				//解析分组
				if(conf.equalsIgnoreCase("分组")){
					flag = false;
					// Uses the first { and } of the item and splits at the first dot, so
					// 分组={orders.type} maps orders to type. A missing brace or dot causes an index
					// exception, which is turned into a ParseException.
					int start = item.indexOf("{");
					int end = item.indexOf("}");
					try{
						StringBuffer groupSpec = new StringBuffer(item.substring(start+1,end));
						int dotPos = groupSpec.indexOf(".");
						String dsName = groupSpec.substring(0,dotPos);
						String dsColumn = groupSpec.substring(dotPos+1);
						HashMap<String,String> map = new HashMap<String,String>();
						map.put(dsName,dsColumn);
						this.setGroupColumns(map);
					}catch(Exception e){
						throw new ParseException("解析分组错误，其内容为："+"\""+item+"\" ！ ");
					}
				}
				
				//解析强制分页
				if(conf.equalsIgnoreCase("强制分页")){
					flag = false;
					String bln = item.substring(equalPos+1);
					if("true".equalsIgnoreCase(bln)){
						this.setPageBreak(true);
					}else if("false".equalsIgnoreCase(bln)){
						this.setPageBreak(false);
					}else{
						this.setPageBreak(false);
						throw new ParseException("解析强制分页错误，其内容为："+"\""+item+"\",将默认处理为FALSE");
					}
				}

				//解析循环体单页打印的行数
				if(conf.equalsIgnoreCase("循环体行数")){
					flag = false;
					try{
						String lines = item.substring(equalPos+1);
						// Integer.valueOf fails on spaces or non-digits. That failure is caught
						// and rethrown as a ParseException.
						int linesPerPage = Integer.valueOf(lines).intValue();
						this.setLinesPerPage(linesPerPage);
					} catch(Exception e){
						throw new ParseException("解析循环体行数错误，其内容为："+"\""+item+"\" ！ ");
					}					
				}
				
				//解析循环体
				if(conf.equalsIgnoreCase("循环体")){
					flag = false;
					try{
						// The whole item, key included, is passed on, because setLoopBody finds
						// the braces itself.
						this.setLoopBody(item);
					}catch(Exception e){
						throw new ParseException("解析循环体行数错误，其内容为："+"\""+item+"\" ！ ");
					}
				}
				
				if(flag){
					throw new ParseException("解析配置参数错误，关键字不存在，内容为："+"\""+item+"\" ！ ");
				}
			}
		}
	}

	//参数具体解析为循环体行信息
	public void setLoopBody(String config) {
		String item = config;
		if(item!=null&&!"".equals(item)){
			// The outer braces must hold {start,end} pairs of one-based, inclusive Excel row
			// numbers, and each pair becomes one group. Example: 循环体={{3,5},{8,8}} gives a group
			// with ids 2,3,4 and a group with id 7. A pair whose start is greater than its end
			// gives an empty group, and each call replaces all groups.
			int lBracePos = item.indexOf("{");
			int rBracePos = ParseTool.getMatchedBracePos(item,"{","}");
			StringBuffer braceContent = new StringBuffer(item.substring(lBracePos+1,rBracePos));
			ArrayList<ArrayList<ExcelRow>> groups = new ArrayList<ArrayList<ExcelRow>>();
			int braceEndPos;
			// Scanning resumes after the previous closing brace, so pairs are read from left to
			// right.
			for(int braceStartPos = braceContent.indexOf("{");braceStartPos>=0;braceStartPos = braceContent.indexOf("{",braceEndPos)){
				braceEndPos = braceContent.indexOf("}",braceStartPos);
				String s = braceContent.substring(braceStartPos+1,braceEndPos);
				StringBuffer listItem = new StringBuffer(s);
				int commaPos = listItem.indexOf(",");
				ArrayList<ExcelRow> listGroup = new ArrayList<ExcelRow>();
				int start = Integer.valueOf(listItem.substring(0,commaPos)).intValue();
				int end = Integer.valueOf(listItem.substring(commaPos+1,listItem.length())).intValue();
				for(int k=start;k<=end;k++){
					ExcelRow row = new ExcelRow();
					// Subtracting one turns the row number into the zero-based sheet row id that
					// excelBody rows carry.
					row.setMRowId(k-1);
					row.setLoop(true);
					listGroup.add(row);
				}
				groups.add(listGroup);
			}
			this.setLoopBodys(groups);
		}
	}
	
	private static ExcelSheet genExcelSheet(Sheet sheet){
		// Order matters here: A1 is parsed first, then the rows are read, and loop flags can be
		// applied only after excelBody exists.
		ExcelSheet excelSheet = new ExcelSheet();
		String configurations = sheet.getCell(0, 0).getContents();
		excelSheet.getParas(configurations);
		excelSheet.genRowColumnFromSheet(sheet);
		// This replaces the copied settings stored by genRowColumnFromSheet with the sheet's own
		// settings object.
		excelSheet.setSettings(sheet.getSettings());
		excelSheet.setMergedCells(sheet.getMergedCells());
		
		excelSheet.setLoopBodyToSheet();
		return excelSheet;
	}
	
	//从模板中读取的行信息的转化
	private void genRowColumnFromSheet(Sheet sheet){
		ArrayList<ExcelRow> excelBody = new ArrayList<ExcelRow>();
		
		//Excel总体信息配置,行列的大小信息和具体单元格风格的设置
		SheetSettings ss = new SheetSettings(sheet.getSettings());
		this.setSettings(ss);
		
		//从第二行起逐行逐列读取单元格信息，第一行为配置
		for(int i=1;i<sheet.getRows();i++){
			ExcelRow row = new ExcelRow();
			ArrayList<ExcelCell> list = new ArrayList<ExcelCell>();
			for(int j=0;j<sheet.getColumns();j++){
				// A fresh CellParser bound to this sheet is created for every cell.
				CellParser cellParser = new CellParser(this);
				Cell sheetCell = sheet.getCell(j,i);
				//获取每一个模板文件中每一个单元格的信息
				CellType type = sheetCell.getType();
				String content = null;
				//是否是时间单元格
				if(CellType.DATE==type){
					DateCell dt = (DateCell)sheetCell;
	                // Dates are turned into text with a fixed US-English pattern in GMT, so the
	                // result does not depend on the JVM's default locale or time zone.
	                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.US);
	                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	                content = sdf.format(dt.getDate());
	            }else if(type==CellType.NUMBER){
	            	NumberCell numberCell = (NumberCell)sheetCell;
	            	// String.valueOf(double) is used, so a cell showing 5 becomes "5.0".
	            	content =  String.valueOf(numberCell.getValue());
	            }else{
	            	content =  sheetCell.getContents();
	            }
				//获取每个单元格的风格样式
	            CellFormat cellFormat = sheetCell.getCellFormat();

				ExcelCell cell = cellParser.genExcelCell(content,j,i);
				// An empty cell is stored as null so that list index j still equals the column.
				// Only non-empty cells get a format, position, type and row/column view sizes.
				if(sheetCell!=null&&content!=null&&!"".equals(content)){
					// The template format is copied into a WritableCellFormat for later writing.
					WritableCellFormat wcf = new WritableCellFormat(cellFormat);
					cell.setFormat(wcf);
					cell.setMColumnId(j);
					cell.setMRowId(i);
					cell.setType(type);
					//具体行和具体列的尺寸大小信息
					cell.setRowCellViews(sheet.getRowView(i));
					cell.setColumnCellView(sheet.getColumnView(j));
					list.add(cell);
				}else{
					list.add(null);
				}
			}	
			row.setMRowId(i);
			row.setCells(list);
			// Each row keeps a back-reference to this sheet.
			row.setParentSheet(this);
			excelBody.add(row);
		}
		this.setExcelBody(excelBody);
	}
	
	//从默认的第一个sheet读取模板信息
	public static ExcelSheet readDefaultSheetFromFile(String fileName) throws PrinterAssembleException {
		// Sheet index 0 is the first sheet of the workbook.
		return readSheetFromFile(fileName, 0);
	}
	
	public static ExcelSheet readSheetFromFile(String fileName,int sheetNo) throws PrinterAssembleException{
		Workbook book = openExcel(fileName);
		Sheet sheet = book.getSheet(sheetNo);
		return ExcelSheet.genExcelSheet(sheet);
	}
	
	public static ExcelSheet readSheetFromFile(String fileName,String sheetName) throws PrinterAssembleException{
		Workbook book = openExcel(fileName);
		Sheet sheet = book.getSheet(sheetName);
		return ExcelSheet.genExcelSheet(sheet);
	}
	
	//打开Excel的方法
	private static Workbook openExcel(String fileName) throws PrinterAssembleException{
		Workbook inBook = null;
		try {
			// Any failure while reading the file becomes a PrinterAssembleException that carries
			// only the file name; the original exception is not attached.
			inBook = Workbook.getWorkbook(new File(fileName));
		}catch (Exception e) {
			throw new PrinterAssembleException("打印模板文件[" + fileName + "]不存在或者无法打开，请检查！");
		}
		return inBook;
	}

	//获取处理结果的那个行信息
	public ArrayList<ExcelRow> getExcelBody() {
		return excelBody;
	}

	//套打是否进行的参数以及人工分页的判断
	public boolean isOverPrint() {
		return isOverPrint;
	}

	public boolean isPageBreak() {
		return isPageBreak;
	}

	//传递进去的循环体行信息
	public ArrayList<ArrayList<ExcelRow>> getLoopBodys() {
		return loopBodys;
	}

	//循环体单页打印的行数
	public int getLinesPerPage() {
		return linesPerPage;
	}

	//excel模板文件的名字
	public String getFileName() {
		return fileName;
	}

	//对数据集的处理
	public ArrayList<DataSetElement> getDataSet() {
		return dataSet;
	}

	//循环体具体分行的标注
	private void setLoopBodyToSheet(){
		// For each configured loop row, the excelBody row with the same id is marked as loop, and
		// the placeholder shares that row's cell list. A configured id with no matching body row
		// leaves its placeholder without cells.
		ArrayList<?> loopBody = this.getLoopBodys();
		if(loopBody==null){
			return;
		}
		for(int i=0;i<loopBody.size();i++){
			ArrayList<?> loopGroup = (ArrayList<?>)loopBody.get(i);
			for(int j=0;j<loopGroup.size();j++){
				ExcelRow row = (ExcelRow)loopGroup.get(j);
				int rowId = row.getMRowId();
				ArrayList<?> body = this.getExcelBody();
				for(int k=0;k<body.size();k++){
					ExcelRow excelRow = (ExcelRow)body.get(k);
					int excelRowId = excelRow.getMRowId();
					if(rowId==excelRowId){
						excelRow.setLoop(true);
						row.setCells(excelRow.getCells());
					}
				}
			}
		}
	}

	public void genLoopBodyList(ExcelRow row,ArrayList<ExcelRow> list){
		if(row==null){
			return;
		}
		// The starting row is added whatever its loop flag is.
		list.add(row);
		int id = row.getMRowId();
		// In the body built by genRowColumnFromSheet, index k holds the row with id k+1, so
		// rows[id] is the row just below. Example: starting at id 4, with ids 5 and 6 flagged as
		// loop and id 7 not, the list collects 4, 5, 6; recursion stops at the first non-loop row
		// or at the end of the body.
		Object[] rows = (this.getExcelBody()).toArray();
		int nextId = id;
		if(nextId<rows.length){
			ExcelRow excelRow = (ExcelRow)rows[nextId];
			if(excelRow.isLoop()){
				genLoopBodyList(excelRow,list);
			}
		}
	}

	public SheetSettings getSettings() {
		return settings;
	}

	//获取模板文件的各种风格
	public void setSettings(SheetSettings settings) {
		this.settings = settings;
	}
	
	public int getTotalPages(PrintInfo pi){
		// Returns one page unless 强制分页 is true.
		int pages = 1;
		boolean isPageBreak = this.isPageBreak();
		if(isPageBreak){
			pages = this.getPagesByPageBreak(pi);
			return pages;
		}
		return pages;
	}

	/**
	 * Computes ceil(dataRows × loopSize ÷ rowsPerPage), where rowsPerPage is multiplied by the
	 * break-column count when that count is above 1. Example: 25 data rows with a 2-row loop give
	 * 50 lines; at 20 lines per page and 2 break columns that is 40 per page, so 1 page plus
	 * remainder 10 gives 2 pages. A data store with no rows yields 0.
	 */
	private int getPagesByPageBreak(PrintInfo pi){
		int pages = 1;
		//获取单页打印行数设置
		int linesPerPage = this.getLinesPerPage();
		if(linesPerPage<=0){
			return pages;
		}
		//获取数据集列表
		ArrayList<?> list = this.getDataSet();
		if(list==null||list.size()==0){
			return pages;
		}
		
		//下面只获取第一个数据集的行数
		DataSetElement dse = (DataSetElement)list.get(0);
		if(dse==null){
			return pages;
		}
		
		//取得循环体大小
		int rowid = dse.getRowId();
		int size = this.getLoopSizeFromRowid(rowid);
		if(size<=0){
			return pages;
		}
		
		//获取数据集DataStore
		DataStore vds = dse.getDataStore(dse.getDsName(),pi);
		int dsLines = vds.rowCount();
		
		//获取分栏信息
		ArrayList<BreakColumn> bcl = this.getBreakColumnList();
		if(bcl!=null&&bcl.size()!=0){
			BreakColumn bc = bcl.get(0);
			int breakClmn = bc.getBreakColumns();
			if(breakClmn>1){
				// Break columns multiply the capacity of a page: 20 lines over 3 columns hold 60
				// loop lines.
				int lines = linesPerPage * breakClmn;
				int tmpPages = (dsLines*size)/lines;
				int remainder = (dsLines*size)%lines;
				if(remainder>0){
					tmpPages++;
				}
				pages = tmpPages;
			}else{
				int tmpPages = (dsLines*size)/linesPerPage;
				int remainder = (dsLines*size)%linesPerPage;
				if(remainder>0){
					tmpPages++;
				}
				pages = tmpPages;
			}
		}else{
			// With no break columns, this is the same ceiling division as the single-column
			// branch.
			int tmpPages = (dsLines*size)/linesPerPage;
			int remainder = (dsLines*size)%linesPerPage;
			if(remainder>0){
				tmpPages++;
			}
			pages = tmpPages;
		}
		return pages;
	}

	/**
	 * Counts the run of loop-flagged rows around list index rowid. The downward pass includes
	 * rowid, the upward pass starts at rowid-1, and each pass stops at the first non-loop row.
	 * Example: with indexes 3 to 6 flagged and rowid 4, the downward pass counts 4, 5, 6 and the
	 * upward pass counts 3, giving 4. If index rowid is not a loop row, the downward pass counts
	 * nothing, but loop rows just above it are still counted.
	 */
	public int getLoopSizeFromRowid(int rowid){
		int count = 0;
		if(rowid<0){
			return count;
		}
		//向下获取循环体片段
		ArrayList<?> list = this.getExcelBody();
		for(int i=rowid;i<list.size();i++){
			ExcelRow row = (ExcelRow)list.get(i);
			boolean isLoop = row.isLoop();
			if(!isLoop){
				break;
			}
			count++;
		}
		
		//向上获取循环体片段
		for(int i=rowid-1;i>=0;i--){
			ExcelRow row = (ExcelRow)list.get(i);
			boolean isLoop = row.isLoop();
			if(!isLoop){
				break;
			}
			count++;
		}
		return count;
	}
	
	/**
	 * Looks the element up by dataset name, returning null for a blank name or a name that is not
	 * in the list.
	 */
	public DataSetElement getDataSetElementByRowid(String dsname){
		DataSetElement dse = null;
		if(dsname==null||"".equals(dsname)){
			return dse;
		}
		ArrayList<?> list = this.getDataSet();
		for(int i=0;i<list.size();i++){
			DataSetElement vdse = (DataSetElement)list.get(i);
			String name =  vdse.getDsName();
			if(dsname.equals(name)){
				dse = vdse;
				break;
			}
		}
		return dse;
	}

	public HashMap<String,String> getGroupColumns() {
		return groupColumns;
	}

	public void setGroupColumns(HashMap<String,String> groupColumns) {
		this.groupColumns = groupColumns;
	}

	public ArrayList<BreakColumn> getBreakColumnList() {
		return breakColumnList;
	}

	public void setBreakColumnList(ArrayList<BreakColumn> breakColumnList) {
		this.breakColumnList = breakColumnList;
	}

	public void setBreakColumnList(String config) throws ParseException {
		String item = config;
		if(item!=null&&!"".equals(item)){
			// The value must be wrapped in braces and hold comma-separated pieces, each of the
			// form {start:end=count}.
			if(!item.startsWith("{")||!item.endsWith("}")){
				throw new ParseException("分栏设置错误，请检查！");
			}
			String itemtmp = item.substring(1,item.length()-1);
			String[] sList = itemtmp.split(",");
			for(int i=0;i<sList.length;i++){
				String checkS = sList[i];
				if(!checkS.startsWith("{")||!checkS.endsWith("}")){
					throw new ParseException("分栏设置错误，请检查！");
				}
				int coPos = checkS.indexOf(":");
				int eqPos = checkS.indexOf("=");
				// The colon must come before the equals sign. The text before the colon gives the
				// start, the text between them gives the end, and the text after the equals sign
				// gives the column count.
				if(coPos>=eqPos){
					throw new ParseException("分栏设置错误，请检查！");
				}
				String first = checkS.substring(1,coPos);
				String second = checkS.substring(coPos+1,eqPos);
				String third = checkS.substring(eqPos+1,checkS.length()-1);
				
				String pf = ParseTool.getS(first);
				String ps = ParseTool.getS(second);
				
				// Each ParseTool.getS result must read column,row with integers on both sides, or
				// the number parsing throws.
				int dotPosf = pf.indexOf(",");
				int startColumn = Integer.valueOf(pf.substring(0,dotPosf)).intValue();
				int startRow = Integer.valueOf(pf.substring(dotPosf+1)).intValue();
				
				int dotPoss = ps.indexOf(",");
				int endColumn = Integer.valueOf(ps.substring(0,dotPoss)).intValue();
				int endRow = Integer.valueOf(ps.substring(dotPoss+1)).intValue();
				
				int breakColumns = Integer.valueOf(third).intValue();
				BreakColumn bk = new BreakColumn(startColumn,endColumn,startRow,endRow,breakColumns);
				// Entries are appended, so entries from earlier calls are kept.
				this.breakColumnList.add(bk);
			}
		}else{
			// A null or empty value is rejected outright.
			throw new ParseException("分栏设置没有参数，请检查！");
		}
	}
}
