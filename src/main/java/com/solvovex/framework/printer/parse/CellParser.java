/*
 * Turns one template cell's text into a cell object: text starting with "$" becomes an expression
 * cell that holds a tree of elements, and anything else becomes a plain text cell. genExcelCell
 * stores the cell in a shared field and calls toParse, which reads the outer $X{...} keyword.
 * toParseContent splits that keyword's inner text on "+" into a linked chain, and genCellElement
 * builds each piece, recursing into brace or parenthesis contents. Dataset columns, variables,
 * functions and parse errors are recorded on the owning sheet. Any failure becomes ParseException,
 * and the cell then falls back to text.
 */
package com.solvovex.framework.printer.parse;

import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelExpressionCell;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.excelStru.ExcelTextCell;
import com.solvovex.framework.printer.excelStru.cellElements.AbsCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.AvgCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.BreakcolumnCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.CellElement;
import com.solvovex.framework.printer.excelStru.cellElements.ConcatCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.CountCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.CurrentPageCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.DatasetCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.IntCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.LenCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.LowerCaseCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.MaxCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.MinCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.PageCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.RangeCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.RoundCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.StringCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.SubstringCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.SumCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.TextCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.TotalPageCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.UpperCaseCellElement;
import com.solvovex.framework.printer.excelStru.cellElements.VariableCellElement;

/**
 * 封装对象，解析单元格
 */
public class CellParser {
	
	/**
	 * The sheet passed here receives every dataset, variable, function and error record made while
	 * parsing.
	 */
	public CellParser(ExcelSheet sheet) {
		parentSheet = sheet;
	}
	
	/**解析单元格内容，生成单元格对象*/
	public ExcelCell genExcelCell(String content, int column, int row) {
		String cntnt = content;
		ExcelCell ec = null;
		
		// Null or empty text, or a negative position, yields null rather than a cell.
		if(cntnt==null||"".equals(cntnt)|| column<0 ||row<0)
			return ec;
		
		if (ParseTool.isExpression(cntnt)) {
			ec = new ExcelExpressionCell();
			ec.setOriginalContent(cntnt);
			ec.setMRowId(row);
			ec.setMColumnId(column);
			
			// Must be set before toParse, because elements take it as their parent and dataset
			// registration reads its row and column. This shared field means one parser handles
			// one cell at a time.
			parentCell = ec;
			try{
				toParse(ec);//解析单元格中的表达式
			}catch (ParseException e) {
				// Row and column are zero-based, so row 0, column 2 is reported as row 1, column
				// 3.
				parentSheet.addParseErrIntoSet("模板文件中，第["+(row+1)+"]行，第["+(column+1)+"]列，解析失败的表达式:"+cntnt);
				ec = new ExcelTextCell();
				ec.setOriginalContent(cntnt);
				ec.setMRowId(row);
				ec.setMColumnId(column);
				ec.setParentSheet(parentSheet);
				return ec;
			}
		}
		else {
			ec = new ExcelTextCell();
			ec.setOriginalContent(cntnt);
			ec.setMRowId(row);
			ec.setMColumnId(column);
		}
		
		ec.setParentSheet(parentSheet);
		
		return ec;
	}
	
	/**解析单元格对象中的内容*/
	private CellElement toParse(ExcelCell cell) throws ParseException {
		ExcelCell excelCell = cell ;
		if (excelCell == null) {
			return null;
		}
		String eStr = excelCell.getOriginalContent();
		CellElement ce = null;
		if(eStr == null){
			return ce;
		}
		// Any exception, such as StringIndexOutOfBoundsException from a missing brace or dot, is
		// rethrown as ParseException so genExcelCell can fall back to a text cell.
		try{
			ce = toParse(eStr);
		}catch(Exception e){
			
			throw new ParseException("解析时出现异常！");
		}
		if(cell instanceof ExcelExpressionCell){
			((ExcelExpressionCell)cell).setElement(ce);
			ce.setParentCell(parentCell);
		}
		return ce;
	}
	
	/**解析表达式内容*/
	private CellElement toParse(String content) throws ParseException {
		if (content == null) {
			return null;
		}
		String cecontent = content.trim();

		if (!cecontent.startsWith("$")) {
			throw new ParseException("要解析的字符串[" + content + "]不符合要求！");
		}

		// With no "{", the substring(0, -1) below throws, and the cell becomes text.
		int bLeftBrace = cecontent.indexOf("{");

		// "$D{ds.amt}" gives key "$D" and inner text "ds.amt". Anything after the matching "}" is
		// not parsed.
		String key = "$" + ParseTool.getWordFromExpression(cecontent.substring(0, bLeftBrace));
		String bbcontent = getContentFromExpression(cecontent, "{", "}");
		CellElement cellelement = toParseReserveWord(key, bbcontent);//解析关键字表达式
		//将list类型名保存到模板中
		String parentOp = cellelement.getOperator();
		// The inner text is split at the first dot, so "ds.amt" gives dataset "ds" and column
		// "amt". Only the outermost keyword is recorded here; nested keywords skip this step.
		if("$P".equalsIgnoreCase(parentOp) || "$R".equalsIgnoreCase(parentOp) || "$D".equalsIgnoreCase(parentOp) || "$B".equalsIgnoreCase(parentOp)){
			int pos = bbcontent.indexOf(".");
			String dsname = bbcontent.substring(0,pos);
			String columnName = bbcontent.substring(pos+1);
			int rowid = parentCell.getMRowId();  
			int columnid = parentCell.getMColumnId();
			parentSheet.addDataSetName(dsname, columnName,columnid,rowid);
		}
		if("$V".equalsIgnoreCase(parentOp)){
			parentSheet.addVariableIntoSet( "["+bbcontent+"]  ");
		}

		// The inner text is parsed again, so for "$D{ds.amt}" the value is a text element holding
		// "ds.amt".
		cellelement.setValue(toParseContent(bbcontent));

		return cellelement;

	}

	/**解析内容*/
	private CellElement toParseContent(String content) throws ParseException {
		CellElement cellelement = null;
		if(content==null||"".equals(content)){
			cellelement = new TextCellElement();
			cellelement.setValue("");
			
			return cellelement;
		}
		// For "'a'+$V{x}", the first segment "'a'" becomes a text element. The rest, "+$V{x}",
		// yields a variable element chained after it, and len reaches 3+5+1=9, the full length.
		String sfcontent = getFirstCecontent(content);
		CellElement ce = genCellElement(sfcontent);//解析首字符串
		if (ce == null) {
			return cellelement;
		}
		
		CellElement cetmp = ce;
		int ceclen = content.length();
		int len = sfcontent.length();
			
		// len counts the characters consumed, adding one for each "+". Any other character at that
		// position throws.
		while (len < ceclen) {
			String tmpcontent = content.substring(len);
			
			if (!tmpcontent.startsWith("+")) {
				throw new ParseException("要解析的字符串[" + content + "]不符合要求！");
			}
			
			sfcontent = getFirstCecontent(tmpcontent.substring(1));
			CellElement tmpce = genCellElement(sfcontent);
			ce.setNextElement(tmpce);
			ce = tmpce;
			
			len = len + sfcontent.length() + 1;
		}
		cellelement = cetmp;

		return cellelement;
	}

	/**从表达式中获取第一个子表达式的内容*/
	private String getFirstCecontent(String s) throws ParseException {
		String result = null;
		if (s == null || "".equals(s)) {
			return result;
		}
		int rightBrace = -1;
		String content = s.trim();
		// With no bracket or quote anywhere, the whole string is one segment, so "a+b" stays one
		// text and is not split.
		if(content.indexOf("{") == -1 && content.indexOf("(") == -1 && content.indexOf("'")==-1){
			return content;
		}
		// The first character picks the closing mark: "$" looks for a matching "}", a letter for a
		// matching ")", and a quote for the next quote. Any other start, or a letter segment
		// without parentheses, leaves -1 and throws.
		if (content.startsWith("$")){
			rightBrace = ParseTool.getMatchedBracePos(content, "{", "}");
		}else if(Character.isLetter(content.charAt(0))){
			rightBrace = ParseTool.getMatchedBracePos(content, "(", ")");
		}
		else if(content.startsWith("'")){
			// The position is counted in the full string: for "'ab'+x" this gives 3, so the
			// segment is "'ab'".
			rightBrace = content.substring(1).indexOf("'")+1;
		}
		if (-1 == rightBrace) {
			throw new ParseException("要解析的字符串[" + content + "]不符合要求！");
		}
		result = content.substring(0, rightBrace + 1);

		return result;

	}

	/**生成单元格对象元素*/
	private CellElement genCellElement(String expression) throws ParseException{
		String eStr = expression;
		CellElement ce = null;
		if(eStr == null){
			return ce;
		}
		
		int bBracePos = eStr.indexOf("{");
		int sBracePos = eStr.indexOf("(");
		
		// Whichever bracket comes first decides the element kind, and a bracket at index 0 does
		// not count. "sum($D{ds.amt})" has "(" at 3 before "{" at 4, so it becomes the sum
		// function, whose argument is parsed recursively.
		if ((sBracePos > bBracePos && bBracePos > 0) || (bBracePos > 0 && sBracePos < 0)) {
			String key = "$" + ParseTool.getWordFromExpression(eStr.substring(0, bBracePos));
			String content = getContentFromExpression(eStr, "{", "}");
			
			ce = toParseReserveWord(key, content);
			ce.setValue(toParseContent(content));
			
		} else if ((bBracePos > sBracePos && sBracePos > 0) || (sBracePos > 0 && bBracePos < 0)) {
			String key = ParseTool.getWordFromExpression(eStr.substring(0, sBracePos));
			String content = getContentFromExpression(eStr, "(", ")");
			
			ce = toParseFunction(key, content);
			ce.setValue(toParseContent(content));
			
		} else {
			ce = new TextCellElement();
			ce.setValue(eStr);
		}
		
		ce.setParentCell(parentCell);
		
		return ce;
	}

	/**解析关键字表达式，生成相应的记录单*/
	private CellElement toParseReserveWord(String key, String content) throws ParseException {
		CellElement ce = null;
		
		// Keys compare case-insensitively, so "$d" equals "$D". An unknown key throws, and the
		// cell becomes text.
		if ("$V".equalsIgnoreCase(key)) {
			ce = new VariableCellElement();
		} else if ("$S".equalsIgnoreCase(key)) {
			ce = new StringCellElement();
		} else if ("$R".equalsIgnoreCase(key)) {
			ce = new RangeCellElement();
		} else if ("$P".equalsIgnoreCase(key)) {
			ce = new PageCellElement();
		} else if("$D".equalsIgnoreCase(key)){
			ce = new DatasetCellElement();
		}else if("$B".equalsIgnoreCase(key)){
			ce = new BreakcolumnCellElement();
		}
		else {
			throw new ParseException("解析错误，不存在关键字！");
		}
		return ce;
	}

	/**解析内置函数表达式，生成相应的记录单*/
	private CellElement toParseFunction(String key, String content) throws ParseException {
		CellElement ce = null;
		
		if ("sum".equalsIgnoreCase(key)) {
			ce = new SumCellElement();
		} else if ("avg".equalsIgnoreCase(key)) {
			ce = new AvgCellElement();
		} else if ("min".equalsIgnoreCase(key)) {
			ce = new MinCellElement();
		} else if ("max".equalsIgnoreCase(key)) {
			ce = new MaxCellElement();
		} else if ("count".equalsIgnoreCase(key)) {
			ce = new CountCellElement();
		} else if ("abs".equalsIgnoreCase(key)) {
			ce = new AbsCellElement();
		} else if ("int".equalsIgnoreCase(key)) {
			ce = new IntCellElement();
		} else if ("round".equalsIgnoreCase(key)) {
			ce = new RoundCellElement();
		} else if ("substring".equalsIgnoreCase(key)) {
			ce = new SubstringCellElement();
		} else if ("concat".equalsIgnoreCase(key)) {
			ce = new ConcatCellElement();
		} else if ("lowerCase".equalsIgnoreCase(key)) {
			ce = new LowerCaseCellElement();
		} else if ("upperCase".equalsIgnoreCase(key)) {
			ce = new UpperCaseCellElement();
		} else if ("len".equalsIgnoreCase(key)) {
			ce = new LenCellElement();
		} else if("currentPage".equalsIgnoreCase(key)){
			ce = new CurrentPageCellElement();
		} else if("totalPage".equalsIgnoreCase(key)){
			ce = new TotalPageCellElement();
		}
		else {
			throw new ParseException("解析错误，不存在内置函数名！");
		}
		//保存内置函数名到模板中
		parentSheet.addFuncIntoSet("["+ce.getOperator()+"]  ");
		return ce;
	}
	
	/**从字符串内容中获取对应的表达式内容
	 * @param content 包含括弧的字符串
	 * @param leftBrace 左括号
	 * @param rightBrace 右括号
	 * @return String 返回去读括号后的内容
	 * */
	private static String getContentFromExpression(String content,String leftBrace,String rightBrace){
		// For "$V{a{b}}" this returns "a{b}". With no match, the -1 end makes substring throw.
		int firstPos = content.indexOf(leftBrace)+1;
		int lastPos = ParseTool.getMatchedBracePos(content, leftBrace, rightBrace);
		return content.substring(firstPos,lastPos);
		
	}

	private ExcelSheet parentSheet;
	/**
	 * The cell currently being parsed, replaced on each expression cell by genExcelCell.
	 */
	private ExcelCell parentCell;

}
