/*
 * Serves the grid tag on the server through handlers that each take the request, the response and
 * a DataObject of request parameters. Most of them fetch a GridDataSource kept in the HTTP session
 * under the value of gridSessionid, read or change it, write it back under the same key, and
 * answer with plain text or JSON through ActionUtil.writeMessageToResponse or with a view from
 * fillData or forward. That session entry is the only state shared between calls: a grid must be
 * stored there before any handler that reads it runs, and release removes it. Row numbers sent by
 * the page are mostly 1-based and are shifted down by one before they reach the grid. Other paths
 * forward to helper pages for sorting, filtering, batch setting and column order, or render a text
 * print template through SPrinter. The export path writes excel, txt, dbf or pdf bytes as a
 * download and can log each export to MongoDB.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.dwPrint.absoultePrint.AbsolutePrintUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.mongoDB.MongoDBUtil;
import com.solvovex.framework.smartPrinter.SPrinter;
import com.solvovex.framework.taglib.sgrid.gridDataSource.DSView;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * Uses fillData, forward and getUser from BizDispatchControler; the class declares only static
 * constants, so all per-grid state lives in the session and not in the controller instance.
 */
public class SGridController extends BizDispatchControler {
	
	/**
     * Grid SessionID key in request parameter.
     * 通过此参数取出session中的GRID实例
     */
    public static final String GRID_SESSIONID_KEY_IN_PARA = "gridSessionid";

	/**
	 * dbf文件头中字段长度占一个字节，字段长度最大为255
	 */
	private static final int DBF_MAX_FIELD_LENGTH = 255;
	
	/**
	 * Resolves the session grid for almost every handler below. It fails with AppException when
	 * the gridSessionid key is absent, when its value is null or empty, or when nothing is stored
	 * under that value, so callers never receive null.
	 */
	private GridDataSource getGridFromSession(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException {
		String gridSessionID = null;
		GridDataSource gridSource = null;
		if (!para.containsKey(GRID_SESSIONID_KEY_IN_PARA)){
			throw new AppException("请求的URL中不包含关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】，无法在Session中获取Grid实例!");
		}else{
			gridSessionID = para.getString(GRID_SESSIONID_KEY_IN_PARA);
			if (gridSessionID == null || "".equals(gridSessionID)){
				throw new AppException("请求的URL中关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】的值为空，无法在Session中获取Grid实例!");
			}else{
				// The cast assumes the entry under this key was stored as a GridDataSource, which
				// is what putGridIntoSession writes.
				gridSource = (GridDataSource) SessionUtil.getObjectAlone(request, gridSessionID);
				if (gridSource == null){
					throw new AppException("SESSION中不存在以【" + gridSessionID + "】为Key的Grid实例!");
				}
			}
		}
		return gridSource;
	}
	
	/**
	 * Runs the same two parameter checks as getGridFromSession and then removes the session entry
	 * named by gridSessionid; release calls it when the page is done with the grid.
	 */
	private void removeGridFromSession(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException {
		String gridSessionID = null;
		if (!para.containsKey(GRID_SESSIONID_KEY_IN_PARA)){
			throw new AppException("请求的URL中不包含关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】，无法在Session中获取Grid实例!");
		}
		gridSessionID = para.getString(GRID_SESSIONID_KEY_IN_PARA);
		if (gridSessionID == null || "".equals(gridSessionID)){
			throw new AppException("请求的URL中关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】的值为空，无法在Session中获取Grid实例!");
		}
		SessionUtil.removeObjectAlone(request, gridSessionID);
	}
	
	/**
	 * Mutating handlers call this after changing the grid, storing it again under the same key so
	 * the next request that reads gridSessionid sees the updated instance.
	 */
	private void putGridIntoSession(HttpServletRequest request, HttpServletResponse response, DataObject para, GridDataSource gridSource) throws AppException {
		String gridSessionID = null;
		if (!para.containsKey(GRID_SESSIONID_KEY_IN_PARA)){
			throw new AppException("请求的URL中不包含关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】，无法在Session中获取Grid实例!");
		}
		gridSessionID = para.getString(GRID_SESSIONID_KEY_IN_PARA);
		if (gridSessionID == null || "".equals(gridSessionID)){
			throw new AppException("请求的URL中关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】的值为空，无法在Session中获取Grid实例!");
		}
		SessionUtil.putObjectAlone(request, gridSessionID, gridSource);
	}
	
	private String genTempleByGridColumns(String gridTitle, List<String> columnNames, Map<String, String> columns, Map<String, Integer> columnWidths) throws AppException, BusinessException {
		String temp = "";
    	temp += "~ht16 \n";
    	// Every line of the table starts with the same five-space left margin.
    	for (int i = 0; i < 5; i++) {
    		temp += " ";
    	}
    	// titleOffSet centres the title. It is the sum of all column widths plus two per column,
    	// minus the title's own cell width, divided by 3.7. For example, columns of width 6 and 10
    	// with a four-character Chinese title give (6+2+10+2-8)/3.7 = 3.24, so three leading
    	// spaces.
    	int titleOffSet = 0;
    	for (int i = 0; i < columnNames.size(); i++) {
    		titleOffSet += columnWidths.get(columnNames.get(i));
    		titleOffSet += 2;
    	}
    	for (int w = 0; w < gridTitle.length(); w++) {
    		if (AbsolutePrintUtil.isChinese(gridTitle.charAt(w))) {
    			titleOffSet -= 2;
    		} else {
    			titleOffSet -= 1;
    		}
    	}
    	// The cast truncates toward zero; when the title is wider than the table the offset is
    	// zero or negative, and the loop below then adds no spaces.
    	titleOffSet = (int) (titleOffSet/3.7);
    	for (int i = 0; i < titleOffSet; i++) {
    		temp += " ";
    	}
    	temp += gridTitle;
    	temp += "\n";
    	
    	// 表头
    	temp += "~zt00 \n";
    	for (int i = 0; i < 5; i++) {
    		temp += " ";
    	}
		for (int i = 0; i < columnNames.size(); i++) {
			String colName = columnNames.get(i);
			int headLength = columnWidths.get(colName);
			
			// The first column opens with a corner and later columns with a tee. The closing
			// corner is added only after the last column, because i > size-2 holds only for i ==
			// size-1.
			if (i < 1) {
				temp += "┌";
			} else {
				temp += "┬";
			}
			// Each box-drawing dash is taken as two cells wide, so a column of width w gets w/2
			// dashes. genColWidth makes every width even, so this division loses nothing.
			for (int j = 0; j < headLength/2; j++) {
				temp += "─";
			}
			if (i > columnNames.size() - 2) {
				temp += "┐";
			}
		}
		temp += "\n";
		for (int i = 0; i < 5; i++) {
    		temp += " ";
    	}
		for (int i = 0; i < columnNames.size(); i++) {
			String head = columns.get(columnNames.get(i));
			int headLength = columnWidths.get(columnNames.get(i));
			
			// offSet starts at the column width and drops by each character's cell width. Once it
			// falls below 1, the head is cut after that character, and any width that is left is
			// padded with spaces. For width 4 and head ABCDE, offSet reaches 0 at D, so the head
			// becomes ABCD with no padding.
			int offSet = headLength;
			for (int w = 0; w < head.length(); w++) {
				if (AbsolutePrintUtil.isChinese(head.charAt(w))) {
					offSet -= 2;
				} else {
					offSet -= 1;
				}
				if (offSet < 1) {
					head = head.substring(0, w+1);
					break;
				}
			}
			
			// Each cell opens with a vertical bar and only the last column adds a closing bar, so
			// n columns give n+1 bars per line.
			temp += "│";
			temp += head;
			for (int j = 0; j < offSet; j++) {
				temp += " ";
			}
			
			
			if (i > columnNames.size() - 2) {
				temp += "│";
			}
		}
		temp += "\n";
		temp += "#eoh\n";
		
		for (int i = 0; i < 5; i++) {
    		temp += " ";
    	}
		for (int i = 0; i < columnNames.size(); i++) {
			int headLength = columnWidths.get(columnNames.get(i));
			if (i < 1) {
				temp += "├";
			} else {
				temp += "┼";
			}
			for (int j = 0; j < headLength/2; j++) {
				temp += "─";
			}
			if (i > columnNames.size() - 2) {
				temp += "┤";
			}
		}
		temp += "\n";
		
    	// 数据
    	for (int i = 0; i < 5; i++) {
    		temp += " ";
    	}
		for (int i = 0; i < columnNames.size(); i++) {
			String colName = columnNames.get(i);
			int headLength = columnWidths.get(columnNames.get(i));
			
			// length is the cell width of the printed placeholder, which is the name's width plus
			// one for the @ sign. The rest of the column is padded so the body line lines up with
			// the borders. For __xh this is 4+1 = 5 in a column of 6, leaving one space;
			// genColWidth already widens each column to fit @ plus its name.
			int length = 0;
			for (int w = 0; w < colName.length(); w++) {
				if (AbsolutePrintUtil.isChinese(colName.charAt(w))) {
					length += 2;
				} else {
					length += 1;
				}
			}
			length++;
			
			int offSet = headLength - length;
			
			temp += "│";
			temp += "@";
			temp += columnNames.get(i);
			for (int j = 0; j < offSet; j++) {
				temp += " ";
			}
			
			
			if (i > columnNames.size() - 2) {
				temp += "│";
			}
		}
		temp += "\n";
		temp += "#eob\n";
		for (int i = 0; i < 5; i++) {
    		temp += " ";
    	}
		for (int i = 0; i < columnNames.size(); i++) {
			int headLength = columnWidths.get(columnNames.get(i));
			if (i < 1) {
				temp += "└";
			} else {
				temp += "┴";
			}
			for (int j = 0; j < headLength/2; j++) {
				temp += "─";
			}
			if (i > columnNames.size() - 2) {
				temp += "┘";
			}
		}
		temp += "\n";
		temp += "#eot\n";
    	// The three trailer lines follow #eot and end with \r\n, while the table lines above end
    	// with \n; they are appended verbatim.
    	temp += "grid打印 \r\n";
    	temp += "60\r\n";
    	temp += "paper_width=0;paper_length=0";
    	
    	return temp;
    }
    
    /**
     * Copies the grid rows into a new DataStore of strings keyed by column name, which SPrinter
     * fills into the template. Date columns are formatted with the column's mask for every row;
     * other columns are copied as text only where the row holds that item. Afterwards each row
     * gets a 1-based serial number under __xh, the first column that initGridPrinter puts in the
     * template.
     */
    private DataStore genPrintDataByGridData(JSONArray columnInfos, DataStore gridData) throws AppException {
    	DataStore printData = new DataStore();
    	for (int i = 0; i < columnInfos.length(); i++) {
    		try {
				String name = columnInfos.getJSONObject(i).getString("name");
				String dataType = columnInfos.getJSONObject(i).getString("type");
				
				for (int row = 0; row < gridData.size(); row++) {
					// A date column's JSON entry must carry mask; if it lacks one, getString
					// throws and the whole print fails through the catch below.
					if (dataType.equals("date")) {
						String mask = columnInfos.getJSONObject(i).getString("mask");
						String date = DateUtil.FormatDate(gridData.getDate(row, name), mask);
						printData.put(row, name, date);
					} else {
						if (gridData.containsItem(row, name)) {
							printData.put(row, name, gridData.getObject(row, name)+"");
						}
					}
				}
			} catch (Exception e) {
				// Any JSON or data error for a column is wrapped and rethrown, so one bad column
				// entry aborts the print instead of being skipped.
				throw new AppException(e);
			}
    	}
    	
    	// Serial numbers run from 1 to printData.size() and are stored as strings, like every
    	// other print value.
    	for (int i = 0; i < printData.size(); i++) {
	    	printData.put(i, "__xh", (i+1) + "");
    	}
    	
    	return printData;
    }
    
    /**
     * Derives a width per column in character cells. It starts from the configured pixel width
     * divided by 7 and raises it, when needed, to fit @ plus the name and to fit the head text,
     * with Chinese characters counting two. It then rounds up to an even number so
     * genTempleByGridColumns can draw width/2 dashes. For example, width 64, name price and a
     * three-character Chinese head give 9, then 6 and 6 needed, so 9 stays and becomes 10.
     */
    private Map<String, Integer> genColWidth(JSONArray columnInfos) throws AppException {
    	Map<String, Integer> colWidths = new HashMap<>();
    	try {
			for (int i = 0; i < columnInfos.length(); i++) {
				// Integer division: any width below 7 pixels starts at 0 cells, leaving the name
				// and head checks to set the width.
				int colWidth = columnInfos.getJSONObject(i).getInt("width") / 7;
				String name = "@" + columnInfos.getJSONObject(i).getString("name");
				
				int nameWidth = 0;
				for (int w = 0; w < name.length(); w++) {
					if (AbsolutePrintUtil.isChinese(name.charAt(w))) {
						nameWidth+=2;
					} else {
						nameWidth+=1;
					}
				}
				// The @ sign is included because the body line prints the placeholder as @name
				// inside this column.
				if(nameWidth > colWidth) {
					colWidth = nameWidth;
				}
				
				
				String head = columnInfos.getJSONObject(i).getString("head");
				int headWidth = 0;
				for (int w = 0; w < head.length(); w++) {
					if (AbsolutePrintUtil.isChinese(head.charAt(w))) {
						headWidth+=2;
					} else {
						headWidth+=1;
					}
				}
				if(colWidth < headWidth) {
					colWidth = headWidth;
				}
				
				// For non-negative widths colWidth % 2 is 0 or 1, so comparing with 0.1 simply
				// tests for an odd width.
				if(colWidth%2 > 0.1) {
					colWidth++;
				}
				
				// The map is keyed by the bare name, which is how genTempleByGridColumns looks
				// widths up, and not by the @ form measured above.
				colWidths.put(columnInfos.getJSONObject(i).getString("name"), colWidth);
			}
		} catch (Exception e) {
			throw new AppException(e);
		}
    	
    	
    	// The serial column has no JSON entry, so its width is fixed at 6, enough for No. and
    	// numbers up to five digits beside the border.
    	colWidths.put("__xh", 6);
    	return colWidths;
    }
    
	/**
	 * Renders the session grid to HTML for printing. It lists the columns with __xh first and then
	 * the names from the columnInfos JSON array, derives widths and the text template, converts
	 * all grid rows to print strings, and passes the template and data to SPrinter. The HTML goes
	 * back under htmlStr through fillData. Each columnInfos entry needs name, type, width and
	 * head, and date entries also need mask.
	 */
	public ModelAndView initGridPrinter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		String gridSessionID = para.getString("gridSessionid");
		if (gridSessionID == null || "".equals(gridSessionID)){
			throw new AppException("请求的URL中键字【gridSessionid】的值为空，无法在Session中获取Grid实例!");
		}
		GridDataSource gridSource = (GridDataSource) SessionUtil.getObjectAlone(request, gridSessionID);
		if (gridSource == null){
			throw new AppException("SESSION中不存在以【" + gridSessionID + "】为Key的Grid实例!");
		}
		String columnInfosStr = para.getString("columnInfos");
		if(columnInfosStr == null || columnInfosStr.equals("")) {
			throw new AppException("请求的URL中键字【columnNames】的值为空!");
		}
		// The JSON is parsed before any other work, so malformed columnInfos fails here and no
		// template is built.
		JSONArray columnInfos = new JSONArray(columnInfosStr);
		String gridTitle = para.getString("gridTitle");
		List<String> columnNames = new ArrayList<>();
		// __xh must come first so the serial-number column, filled by genPrintDataByGridData,
		// becomes the leftmost box of the template.
		columnNames.add("__xh");
		for(int i=0; i<columnInfos.length(); i++) {
			columnNames.add(columnInfos.getJSONObject(i).getString("name"));
		}
		
		Map<String, String> columns = gridSource.getColumNames();
		// Gives the serial column a head, because genTempleByGridColumns needs a head for every
		// name in columnNames.
		columns.put("__xh", "No.");
		
		// 获得每一列的宽度
		Map<String, Integer> colWidths = genColWidth(columnInfos);
		
		// 创建模板
		String template = genTempleByGridColumns(gridTitle, columnNames, columns, colWidths);

		// 获取数据
		DataStore printData = genPrintDataByGridData(columnInfos, gridSource.getAllDS());
		
		// 打印
		SPrinter sp = new SPrinter();
		sp.putPara("dwbm", "001");
		sp.putPara("dwmc", "示例单位");
		sp.putDataStore(printData);
		String html = sp.printWithTxtModel(template, true, true);
		DataObject ret = new DataObject();
		ret.put("htmlStr", html);
		
		return fillData(request, response, ret);
	}
	
	/**
	 * Requires gridSessionID and columnInfos, while gridTitle may be absent. It exposes all three
	 * as request attributes and forwards to the printer page.
	 */
	public ModelAndView fwdGridPrinter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		String gridSessionID = para.getString("gridSessionID");
		if(gridSessionID == null || gridSessionID.equals("")) {
			throw new AppException("sgrid.fwdGridPrinter: gridSessionId没有设置！");
		}
		
		String columnInfos = para.getString("columnInfos");
		String gridTiltle = para.getString("gridTitle");
		if(columnInfos == null || columnInfos.equals("")) {
			throw new AppException("sgrid.fwdGridPrinter: columnInfos没有设置！");
		}
		
		request.setAttribute("gridSessionID", gridSessionID);
		request.setAttribute("columnInfos", columnInfos);
		request.setAttribute("gridTitle", gridTiltle);
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridPrinter.jsp", null);
	}
	
	/**
	 * Forwards the incoming parameters unchanged to the page for setting one value.
	 */
	public ModelAndView enterSingleBatchSet(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridSingleBatchSet.jsp", para);
	}
	
	/**
	 * Forwards the incoming parameters unchanged to the page for setting many values in one
	 * column.
	 */
	public ModelAndView enterMultiBatchSetOneColumn(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridMultiBatchSetOneColumn.jsp", para);
	}
	
	/**
	 * Forwards the incoming parameters unchanged to the page for setting values in several
	 * columns.
	 */
	public ModelAndView enterMultiBatchSetColumns(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridMultiBatchSetColumns.jsp", para);
	}
	
	/**
	 * Passes the widthConfig text through as a request attribute and returns the page view
	 * directly instead of going through forward.
	 */
	public ModelAndView enterGetWidthConfig(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		String widthConfig = para.getString("widthConfig");
		request.setAttribute("widthConfig", widthConfig);
		return new ModelAndView("/jsp/sgrid/gridWidthConfig.jsp");
	}
	
	/**
	 * Turns the jSortableColumns JSON array into a code list with one row per column, holding the
	 * name under value and the head under content, and hands it to the combined-sort page as
	 * dscolumns. Every entry must have columnName and columnHead, or getString throws.
	 */
	public ModelAndView enterCombinedSort(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		DataStore dsCode = new DataStore();
		JSONArray jSortableColumns = new JSONArray(para.getString("jSortableColumns"));
		for (int i = 0; i < jSortableColumns.length(); i++) {
			JSONObject jColumn = jSortableColumns.getJSONObject(i);
			String columnName = jColumn.getString("columnName");
			String columnHead = jColumn.getString("columnHead");
			DataObject item = new DataObject();
			item.put("value", columnName);
			item.put("content", columnHead);
			dsCode.addRow(item);
		}
		DataObject myPara = new DataObject();
		myPara.put("dscolumns", dsCode);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridCombinedSort.jsp", myPara);
	}
	
	/**
	 * Sorts the session grid with the client's sortStr, returns the rows sort gives back as vds,
	 * and stores the grid again so later requests see whatever state sort left in it.
	 */
	public ModelAndView sort(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		String sortStr = para.getString("sortStr");
		DataStore dsAfterSort = gridSource.sort(sortStr);
		DataObject ret = new DataObject();
		ret.put("vds", dsAfterSort);
		this.putGridIntoSession(request, response, para, gridSource);
		return this.fillData(request, response, ret);
	}
	
	/**
	 * Builds the same value/content code list as enterCombinedSort from jFilterColumns for the
	 * filter page, and passes columnsInfo through unparsed.
	 */
	public ModelAndView enterFilter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		DataStore dsCode = new DataStore();
		JSONArray jFilterColumns = new JSONArray(para.getString("jFilterColumns"));
		for (int i = 0; i < jFilterColumns.length(); i++) {
			JSONObject jColumn = jFilterColumns.getJSONObject(i);
			String columnName = jColumn.getString("columnName");
			String columnHead = jColumn.getString("columnHead");
			DataObject item = new DataObject();
			item.put("value", columnName);
			item.put("content", columnHead);
			dsCode.addRow(item);
		}
		DataObject myPara = new DataObject();
		myPara.put("dscolumns", dsCode);
		myPara.put("columnsInfo", para.getString("columnsInfo"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridFilter.jsp", myPara);
	}
	
	/**
	 * Applies the filter text to the session grid and returns the resulting view as vds, storing
	 * the grid back afterwards.
	 */
	public ModelAndView setFilter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		String filter = para.getString("filter");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		DSView view = gridSource.setFilter(filter);
		DataObject ret = new DataObject();
		ret.put("vds", view);
		this.putGridIntoSession(request, response, para, gridSource);
		return this.fillData(request, response, ret);
	}
	
	/**
	 * Clears the grid's filter and returns the view that removeFilter gives back, storing the grid
	 * afterwards.
	 */
	public ModelAndView removeFilter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		DSView view = gridSource.removeFilter();
		DataObject ret = new DataObject();
		ret.put("vds", view);
		this.putGridIntoSession(request, response, para, gridSource);
		return this.fillData(request, response, ret);
	}
	
	/**
	 * Calls removeFilter first and discards its view; only the view from setFilter on the fresh
	 * filter reaches the page.
	 */
	public ModelAndView removeAndSetFilter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		String filter = para.getString("filter");
		gridSource.removeFilter();
		DSView view = gridSource.setFilter(filter);
		DataObject ret = new DataObject();
		ret.put("vds", view);
		this.putGridIntoSession(request, response, para, gridSource);
		return this.fillData(request, response, ret);
	}
	
	/**
	  * fillSGridDataByFilter
	  * 向页面返回session中业务查询中间结果的记录数
	  * 
	  * @param	request HttpServletRequest 请求对象
	  * @param	response	HttpServletResponse 相应对象
	  * @param	para DataObject
	  *
	  * @return ModelAndView 
	  * 	null
	  *
	  * @exception
	  */
	public ModelAndView fillSGridDataByFilter(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Looks up the query result DataObject stored under tagsessionid and writes the row count
		// of its DataStore named tagdsname to the response. The grid is only fetched and stored
		// back unchanged, so this call fails when no grid sits under gridSessionid.
		String tagDsName = para.getString("tagdsname");
		String tagSessionId = para.getString("tagsessionid");
		DataObject vdo = (DataObject) com.solvovex.framework.util.SessionUtil.getObjectAlone(request, tagSessionId);
		if (vdo == null) {
			throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");
		}else{
			DataStore data = vdo.getDataStore(tagDsName);
			// A missing DataStore counts as zero rows rather than an error.
			if(data == null) data = new DataStore();
			GridDataSource grid = this.getGridFromSession(request, response, para);
			this.putGridIntoSession(request, response, para, grid);
			//向jsp页面返回请求grid组件的总记录数的信息
			ActionUtil.writeMessageToResponse(response, String.valueOf(data.size()));
		}
		return null;
	}
	
	/**
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * tagdsname 业务查询中间结果记录集名字
	 * tagsessionid 业务查询中间结果在session中对应的key值
	 * columnname 要展示的字段
	 * 
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fillSGridData(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Loads a stored query result into the session grid. It decodes columnname, finds the
		// DataStore named tagdsname in the DataObject stored under tagsessionid, and gives it a
		// type list when it has none. It then fills the grid with it, stores the grid again and
		// writes the row count. Every Throwable, including Error subclasses, is rethrown as
		// AppException.
		try{
			
			String tagDsName = para.getString("tagdsname");					//业务查询中间结果记录集名字
			String tagSessionId = para.getString("tagsessionid");			//业务查询中间结果在session中对应的key值
			String columnName = para.getString("columnname");				//要展示的字段
			//对要显示的字段进行base64解码
			columnName = new String(SecUtil.base64Decode(columnName));		//解码
			//从session中取中间结果
			DataObject vdo = (DataObject) com.solvovex.framework.util.SessionUtil.getObjectAlone(request, tagSessionId);
			if (vdo == null) {
				throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");
			}else{
				DataStore data = vdo.getDataStore(tagDsName);
				if(data == null) data = new DataStore();
				
				//取出grid
				GridDataSource grid = this.getGridFromSession(request, response, para);
				//拆分元数据
				String[] temp = columnName.split(",");
				
				//设置元数据
				if(data.getTypeList() == null || "".equals(data.getTypeList())){
					String typelist = "";
					String colName = "",colType = "s";
					for(int h=0;h<temp.length;h++){
						colName = temp[h];
						colName = new String(SecUtil.base64Decode(colName));		//解码
						typelist += colName+":"+colType;
						if(h<temp.length-1)
							typelist += ",";
					}
					data.setTypeList(typelist);
				}
				
				// The grid is filled before it is stored back, so the session entry holds the
				// loaded data for the following requests.
				grid.fillData(data);
				this.putGridIntoSession(request, response, para, grid);
				ActionUtil.writeMessageToResponse(response, String.valueOf(data.size()));
			}
		}catch (Throwable t) {
			throw new AppException(t);
		}
		return null;
	}
	
	/**
	 * Writes the code table named by code as a JSON array of single-pair objects, one per map
	 * entry in iteration order, for example [{"01":"A"},{"02":"B"}]. When getCode returns null,
	 * the reply is the empty array [].
	 */
	public ModelAndView getCodeInJSON(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		String code = para.getString("code");
		JSONArray jArr = new JSONArray();
		// The cast requires getCode to return a LinkedHashMap or null; any other map type throws
		// ClassCastException.
		LinkedHashMap<?, ?> list = (LinkedHashMap<?, ?> ) ApplicationUtil.getCode(code);
		if (list!=null) {
			// Keys and values are walked with two iterators in step; they stay aligned because a
			// LinkedHashMap returns both views in the same insertion order.
			Iterator<?> itKey = list.keySet().iterator();
			Iterator<?> itValue = list.values().iterator();
			while (itKey.hasNext()) {
				String key = (String) itKey.next();
				Object obj = itValue.next();
				JSONObject jObj = new JSONObject();
				jObj.put(key, obj);
				jArr.put(jObj);
			}
		}
		ActionUtil.writeMessageToResponse(response, jArr.toString());
		return null;
	}
	
	
	/**
	 * codeString is a semicolon-separated list of value:content pairs such as A:Yes;B:No. Each
	 * pair becomes a row with the value under the column name given by colName and the text under
	 * content, for the drop-down page. Rows use the item's position as index, and every non-empty
	 * item must contain a colon, or split(":")[1] throws.
	 */
	public ModelAndView showSelectInGrid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		String key = para.getString("colName");
		//拼可选数据
        DataStore vds = new DataStore();
        String[] keyArray = para.getString("codeString").split(";");
        for (int i = 0; i < keyArray.length; i++) {
            // Empty items, such as the one after a trailing semicolon in the middle of the list,
            // are skipped.
            if (!"".equals(keyArray[i])) {
            	vds.put(i, key, keyArray[i].split(":")[0]);
                vds.put(i, "content",  keyArray[i].split(":")[1]);
 			}
		}
		request.setAttribute("key", key);
		return new ModelAndView("/jsp/sgrid/dropDownLovInGrid.jsp", "vds", vds);
	}
	
	/**
	 * 客户端修改grid中的值后调用此方法同步视图与界面数据
	 * @param para
	 * updateBeginRowIndex 从哪行开始修改
	 * updateRows 更新的数据
	 */
	public ModelAndView synchViewData(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		GridDataSource gridSource = this.getGridFromSession(request, response, para);;
		int updateBeginRowIndex = para.getInt("updateBeginRowIndex", -1);
		String updateRows = para.getString("updateRows", null);
		// Updates are applied only when updateRows is non-empty and updateBeginRowIndex was sent;
		// -1 is the default that marks a missing index.
		if (updateRows != null && !"".equals(updateRows) && updateBeginRowIndex != -1) {
			JSONArray jArr = new JSONArray(updateRows);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jO = jArr.getJSONObject(i);
				Iterator iter = jO.keys();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					String value = jO.getString(key);
					// The selection flag travels with each row but is not written as a cell value;
					// the key comparison ignores case.
					if (!"_row_selected".equalsIgnoreCase(key)) {
						gridSource.setCellValue(updateBeginRowIndex + i, key, value);
					}
				}
			}

			
		}
		this.putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * Serves one page of rows to the scrolling grid. It first applies pending edits exactly as
	 * synchViewData does, then answers with JSON holding total and rows for the requested page,
	 * and stores the grid again. A missing grid or a page below 1 ends the request with no
	 * response body.
	 */
	public ModelAndView virtualScrollView(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		GridDataSource gridSource = null;
		try {
			// Only AppException is caught, which is what getGridFromSession raises for a missing
			// key, empty value or absent grid.
			gridSource = this.getGridFromSession(request, response, para);
		} catch (AppException ex) {
			//session中取不到grid实例时直接返回
			return null;
		}
		int updateBeginRowIndex = para.getInt("updateBeginRowIndex", -1);
		String updateRows = para.getString("updateRows", null);
		if (updateRows != null && !"".equals(updateRows) && updateBeginRowIndex != -1) {
			JSONArray jArr = new JSONArray(updateRows);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jO = jArr.getJSONObject(i);
				Iterator iter = jO.keys();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					String value = jO.getString(key);
					if (!"_row_selected".equalsIgnoreCase(key)) {
						gridSource.setCellValue(updateBeginRowIndex + i, key, value);
					}
				}
			}
		}
		/* 从数据源中取出要展示的数据 */
		int rowCountPerPage = GridParas.GRID_PAGE_SIZE;
		// Pages hold GridParas.GRID_PAGE_SIZE rows and are numbered from 1; the default page is 1.
		int totalRowCount = gridSource.getRowCount();
		int curPage = para.getInt("page", 1);
		if (curPage < 1) {
			return null;
		}
		// 显示的数据与页面大小以及当前页数相关
		int beginRowIndex = (curPage - 1) * rowCountPerPage > totalRowCount ? totalRowCount - 1 : (curPage - 1)
				* rowCountPerPage;
		int endRowIndex = (curPage * rowCountPerPage > totalRowCount ? totalRowCount : curPage * rowCountPerPage) - 1;
		// With an empty grid the end index works out as -1 and is raised to 0, so page 1 asks for
		// 0..0.
		if (endRowIndex < 0) {
			endRowIndex = 0;
		}
		// endRowIndex is computed as an inclusive last index, so both bounds name rows that belong
		// to the page.
		DataStore curPageVds = gridSource.getRowsDS(beginRowIndex, endRowIndex);
		DataObject result = new DataObject();
		result.put("total", totalRowCount);
		result.put("rows", curPageVds);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}
	
	/**
	 * 查找满足条件的记录索引，行索引从1开始 
	 * @param request
	 * @param response
	 * @param para
	 * 			condition		格式为：name='王二',age=100,birthdate=2011/09/09
	 * @return
	 * @throws Exception
	 */
	public ModelAndView findRow(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		String condition = para.getString("condition");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		DataStore gridAllData = gridSource.getAllDS();
		int row = gridAllData.find(condition);
		ActionUtil.writeMessageToResponse(response, row+1+"");  //行索引从1开始
		return null;
	}
	
	/**
	 * 得到所有数据 返回json
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getAllData(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		String gridAllData = gridSource.getAllRowData();
		ActionUtil.writeMessageToResponse(response, gridAllData);
		return null;
	}
	
	/**
	 * 获取指定行数据 返回json
	 * @param request
	 * @param response
	 * @param para
	 * 		rowNum		所在行
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getRowData(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// rowNum arrives 1-based and is shifted to the grid's 0-based index; the grid is only
		// read.
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		String gridRowData = gridSource.getRow(rowNum-1); //行索引从1开始
		ActionUtil.writeMessageToResponse(response, gridRowData);
		return null;
	}
	
	/**
	 * 获取指定单元格的值
	 * @param request
	 * @param response
	 * @param para
	 * 		rowNum		所在行
	 * 		colName		所在列
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Both rowNum, shifted down by one, and colName are passed to the grid, and its cell text
		// is written unchanged.
		int rowNum = para.getInt("rowNum");
		String colName = para.getString("colName");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		String data = gridSource.getCellValue(rowNum-1, colName);
		ActionUtil.writeMessageToResponse(response, data);
		return null;
	}
	
	/**
	 * 获取多选框选择的行数据 返回json
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getSelectedRowData(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Read-only: the grid's own text for the selected rows is written as is.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		String gridSelectedData = gridSource.getSelectedRowData();
		ActionUtil.writeMessageToResponse(response, gridSelectedData);
		return null;
	}
	
	/**
	 * 获取grid中的总行数
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getRowCount(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// The count is sent as plain text such as 42.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		int gridCount = gridSource.getRowCount();
		ActionUtil.writeMessageToResponse(response, gridCount+"");
		return null;
	}
	
	/**
	 * 获取grid中的选中的行数
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getSelectedRowCount(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Like getRowCount, but counts only selected rows.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		int gridCount = gridSource.getSelectedRowCount();
		ActionUtil.writeMessageToResponse(response, gridCount+"");
		return null;
	}
	
	/**
	 * 获取笔选中行的行索引 行索引从1开始 返回json
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getSelectedRows(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Read-only: writes the grid's list of selected row indexes as the grid formats it.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		String gridSelectedRows = gridSource.getSelectedRows();
		ActionUtil.writeMessageToResponse(response, gridSelectedRows);
		return null;
	}
	
	/**
	 * 对grid中某列取和
	 * @param request
	 * @param response
	 * @param para
	 * 			colName	列名
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getSum(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// The Double is turned into text by concatenation, so the reply looks like 12.5, or null
		// when calculateSum gives null.
		String colName = para.getString("colName");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		Double gridColSum = gridSource.calculateSum(colName);
		ActionUtil.writeMessageToResponse(response, gridColSum+"");
		return null;
	}
	
	/**
	 * 对gide中选中的数据某列取和
	 * @param request
	 * @param response
	 * @param para
	 * 			colName	列名
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getSelectedSum(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Same as getSum, but over the selected rows only.
		String colName = para.getString("colName");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		Double gridColSum = gridSource.calculateSelectedSum(colName);
		ActionUtil.writeMessageToResponse(response, gridColSum+"");
		return null;
	}
	
	/**
	 * 为grid中指定的单元格赋值
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView setCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Unlike the other rowNum handlers, rowNum goes to setCellValue as given, without
		// subtracting one. The grid is then stored and success is written.
		String colName = para.getString("colName");
		int rowNum = para.getInt("rowNum");
		String value = para.getString("value");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.setCellValue(rowNum, colName, value);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	
	/**
	 * 添加行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView appendRow(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Adds a row to the end of the grid, stores it and writes success.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.appendRow();
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 插入行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView insertRow(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// rowNum is 1-based; the grid receives rowNum-1 as the insert position.
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.insertRow(rowNum-1);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 删除行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView deleteRow(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// rowNum is 1-based; the row at rowNum-1 is deleted before the grid is stored again.
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.deleteRow(rowNum-1);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	  * deleteEmptyRows
	  * 删除全部为空的行，返回删除后的全部数据 
	  *
	  * @param	request	    HttpServletRequest
	  * @param	response 	HttpServletResponse
	  * @param	para	DataObject
	  * @return ModelAndView
	  * @throws Exception
	  */
	public ModelAndView deleteEmptyRows(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Removes the rows the grid treats as empty and, unlike most mutating handlers that only
		// answer success, returns all remaining data as vds through fillData.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.deleteEmptyRows();
		DataObject ret = new DataObject();
		ret.put("vds", gridSource.getAllDS());
		this.putGridIntoSession(request, response, para, gridSource);
		return this.fillData(request, response, ret);
	}
	
	/**
	 * 清空grid
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView clear(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Empties the grid but keeps it in the session under the same key; release is what removes
		// it.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.clear();
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * grid全选
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView selectAll(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Marks every row selected and stores the grid so later selection queries see it.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.selectAll();
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * grid全不选
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView unselectAll(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Clears every selection mark and stores the grid.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.unselectAll();
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * grid选中指定的行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView selectRow(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// rowNum is 1-based and shifted before the row is marked selected.
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.selectRow(rowNum-1);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * grid不选中指定的行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView unselectRow(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// rowNum is 1-based and shifted before the row's selection mark is cleared.
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.unselectRow(rowNum-1);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * grid反选
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView invertSelect(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Flips the selection of every row and stores the grid.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.invertSelect();
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 选中连续范围内的行
	 * @param request
	 * @param response
	 * @param para
	 * 		startRowNum		开始行
	 * 		endRowNum		结束行
	 * @return
	 * @throws Exception
	 */
	public ModelAndView selectByRange(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Both bounds are 1-based and shifted, so startRowNum 2 and endRowNum 5 reach the grid as
		// 1 and 4.
		int startRowNum = para.getInt("startRowNum");
		int endRowNum = para.getInt("endRowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.selectByRange(startRowNum-1, endRowNum-1);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 取消选中连续范围内的行
	 * @param request
	 * @param response
	 * @param para
	 * 		startRowNum		开始行
	 * 		endRowNum		结束行
	 * @return
	 * @throws Exception
	 */
	public ModelAndView unselectByRange(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Same shifting as selectByRange, clearing instead of setting the selection.
		int startRowNum = para.getInt("startRowNum");
		int endRowNum = para.getInt("endRowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.unselectByRange(startRowNum-1, endRowNum-1);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	/**
	 * 选中指定的离散行
	 * @param request
	 * @param response
	 * @param para
	 * 		selectArray		要选择的离散行
	 * @return
	 * @throws Exception
	 */
	public ModelAndView selectByArray(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// selectArray is a JSON array of 1-based row numbers such as [1,3,7], converted to [0,2,6]
		// before the grid selects them.
		JSONArray selectArray = new JSONArray(para.getString("selectArray"));
		ArrayList<Integer> rowsArr = new ArrayList<Integer>();
		for (int i = 0; i < selectArray.length(); i++) {
			rowsArr.add(selectArray.getInt(i)-1);
		}
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.selectByArray(rowsArr);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 取消选中指定的离散行
	 * @param request
	 * @param response
	 * @param para
	 * 		selectArray		要取消选择的离散行
	 * @return
	 * @throws Exception
	 */
	public ModelAndView unselectByArray(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Same conversion as selectByArray, clearing the listed rows instead of selecting them.
		JSONArray selectArray = new JSONArray(para.getString("selectArray"));
		ArrayList<Integer> rowsArr = new ArrayList<Integer>();
		for (int i = 0; i < selectArray.length(); i++) {
			rowsArr.add(selectArray.getInt(i)-1);
		}
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.unselectByArray(rowsArr);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 当前行上移
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveUp(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// rowNum is 1-based and shifted; the grid moves that row one place up.
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.moveUp(rowNum-1);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 当前行下移
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveDown(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// rowNum is 1-based and shifted; the grid moves that row one place down.
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.moveDown(rowNum-1);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 当前行置顶
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveTop(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// rowNum is 1-based and shifted; the grid moves that row to the top.
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.moveTop(rowNum-1);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 当前行置底
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveBottom(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// rowNum is 1-based and shifted; the grid moves that row to the bottom.
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.moveBottom(rowNum-1);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 对所有数据进行批量赋值
	 * @param request
	 * @param response
	 * @param para
	 * 		batchSetMapping 批量赋值列和值维护 Json对象{key:value} key为列名 value为要赋的值
	 * @return
	 * @throws Exception
	 */
	public ModelAndView batchSetAllData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		// batchSetMapping is a JSON object from column name to value, for example {"status":"1"}.
		// Each listed column is set on every row from 0 to getRowCount()-1, the grid is stored
		// again, and nothing is written to the response.
		String batchSetMappingStr = para.getString("batchSetMapping");
		JSONObject batchSetMapping = new JSONObject(batchSetMappingStr);
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		Iterator<String> iter = batchSetMapping.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = batchSetMapping.getString(key);
			for (int i = 0; i < gridSource.getRowCount(); i++) {
				gridSource.setCellValue(i, key, value);
			}
		}
		this.putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * 对选中数据进行批量赋值
	 * @param request
	 * @param response
	 * @param para
	 * 		batchSetMapping 批量赋值列和值维护 Json对象{key:value} key为列名 value为要赋的值
	 * @return
	 * @throws Exception
	 */
	public ModelAndView batchSetSelectedData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		// Same mapping as batchSetAllData, applied only to rows for which isRowSelected is true;
		// the loop index is already 0-based, so no shift is needed.
		String batchSetMappingStr = para.getString("batchSetMapping");
		JSONObject batchSetMapping = new JSONObject(batchSetMappingStr);
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		Iterator<String> iter = batchSetMapping.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = batchSetMapping.getString(key);
			for (int i = 0; i < gridSource.getRowCount(); i++) {
				// Selection is checked for each column and each row, so every listed column is
				// written on the same set of selected rows.
				if(gridSource.isRowSelected(i)){
					gridSource.setCellValue(i, key, value);
				}
			}
		}
		this.putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * 查看序号为rowNum的行的是否被选中
	 * @param request
	 * @param response
	 * @param para
	 * 			rowNum	要检查的行号
	 * @return
	 * @throws Exception
	 */
	public ModelAndView isRowSelected(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// rowNum is 1-based and shifted; the reply is the text true or false.
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		boolean isRowSelected = gridSource.isRowSelected(rowNum-1);
		ActionUtil.writeMessageToResponse(response, isRowSelected+"");
		return null;
	}
	
	/**
	 * 检查grid是否全部填写
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView checkRequired(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Passes the whole parameter object to the grid's check and writes the text result
		// unchanged; the grid is not stored back.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		String result = gridSource.checkRequired(para);
		ActionUtil.writeMessageToResponse(response, result);
		return null;
	}
	
	/**
	 * 添加必填项
	 * @param request
	 * @param response
	 * @param para
	 * 		columnName	必填项列名
	 * 
	 * @return
	 * @throws Exception
	 */
	public ModelAndView addRequiredColumn(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Rejects an empty columnName, lower-cases it and registers it as a required column,
		// answering true.
		String colName = para.getString("columnName");
		if(colName == null || "".equals(colName)) {
			throw new AppException("设置必填项时，传入的name参数不能为空！");
		}
		// Lower-casing happens here and in removeRequiredColumn, so a name sent in any case
		// reaches the grid in the same form for both calls.
		colName = colName.toLowerCase();
		GridDataSource gridSource = this.getGridFromSession(request,response, para);;
		gridSource.addRequiredColumn(colName);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}
	
	/**
	 * 移除必填项
	 * @param request
	 * @param response
	 * @param para
	 * 		columnName	必填项列名
	 * 
	 * @return
	 * @throws Exception
	 */
	public ModelAndView removeRequiredColumn(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Mirror of addRequiredColumn: same check and lower-casing, then the column is dropped
		// from the required set.
		String colName = para.getString("columnName");
		if(colName == null || "".equals(colName)) {
			throw new AppException("设置必填项时，传入的name参数不能为空！");
		}
		colName = colName.toLowerCase();
		GridDataSource gridSource = this.getGridFromSession(request,response, para);
		gridSource.removeRequiredColumn(colName);
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}
	
	/**
	 * 检查重复项
	 * @param request
	 * @param response
	 * @param para
	 * 		colList	列号
	 * 		startRowNum	开始行
	 * @return
	 * @throws Exception
	 */
	public ModelAndView checkRepeatedKeys(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// colList is passed through as text, startRowNum is shifted to 0-based, and the grid's
		// message is written unchanged.
		String colList = para.getString("colList");
		int startRowNum = para.getInt("startRowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);;
		String msg = gridSource.checkRepeatedKeys(colList, startRowNum-1);
		ActionUtil.writeMessageToResponse(response,msg);
		return null;
	}
	
	/**
	 * 检查重复项 并忽略空行
	 * @param request
	 * @param response
	 * @param para
	 * 		colList	列号
	 * 		startRowNum	开始行
	 * @return
	 * @throws Exception
	 */
	public ModelAndView checkRepeatedKeysIgnoreEmptyRows(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Same parameters as checkRepeatedKeys, using the grid's variant that leaves empty rows
		// out of the duplicate check.
		String colList = para.getString("colList");
		int startRowNum = para.getInt("startRowNum");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);;
		String msg = gridSource.checkRepeatedKeysIgnoreEmptyRows(colList, startRowNum-1);
		ActionUtil.writeMessageToResponse(response,msg);
		return null;
	}
	
	/**
	 * 同步某行信息
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView synchrodata(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Writes every key/value pair of the changeData JSON object into row rowNum, passed as
		// given without the minus-one shift, and then stores the grid and answers success.
		int rowNum = para.getInt("rowNum");
		JSONObject changeData = new JSONObject(para.getString("changeData"));
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		Iterator<String> iterator = changeData.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = changeData.getString(key);
			gridSource.setCellValue(rowNum, key, value);
		}
		this.putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response,"success");
		return null;
	}
	
	/**
	 * 判断当前grid是否全部选中了
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView isAllRowChecked(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Answers true only when the grid has at least one row and every row is selected; an empty
		// grid answers false.
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		if (gridSource.getRowCount() > 0 && gridSource.getSelectedRowCount() == gridSource.getRowCount()) {
			ActionUtil.writeMessageToResponse(response, "true");
		} else {
			ActionUtil.writeMessageToResponse(response, "false");
		}
		return null;
	}
	
	/**
	 * 同步grid底部合计信息
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView synchTail(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Collects footer figures for the grid: per-column sum, max, min and average over all
		// rows, each converted with toJSON, plus the row count. The grid is only read, so it is
		// not stored back.
		String selectMode = para.getString("selectMode");
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		DataObject vdo = new DataObject();
		// 所有数据合计
		DataObject sumResult = gridSource.calculateAllSum(); 
		int rowCount = gridSource.getRowCount();
		// 所有数据最大值
		DataObject maxResult = gridSource.calculateAllMax();
		// 所有数据最小值
		DataObject minResult = gridSource.calculateAllMin();
		// 所有数据平均值
		DataObject averageResult = gridSource.calculateAllAverage();
		// 数据合计存入
		vdo.put("sumresult", sumResult.toJSON());
		vdo.put("rowcount", rowCount);
		vdo.put("maxresult", maxResult.toJSON());
		vdo.put("minresult", minResult.toJSON());
		vdo.put("averageresult", averageResult.toJSON());
		// 所有选中数据合计
		if ("multi".equals(selectMode)){
			DataObject selectSumResult = gridSource.calculateAllSelectedSum(); 
			int selectRowCount = gridSource.getSelectedRowCount();
			// 所有选中数据最大值
			DataObject selectMaxResult = gridSource.calculateAllSelectedMax();
			// 所有选中数据最小值
			DataObject selectMinResult = gridSource.calculateAllSelectedMin();
			// 所有选中数据平均值
			DataObject selectAverageResult = gridSource.calculateAllSelectedAverage();
			// 所有选中数据合计存入
			vdo.put("selectsumresult", selectSumResult.toJSON());
			vdo.put("selectrowcount", selectRowCount);
			vdo.put("selectmaxresult", selectMaxResult.toJSON());
			vdo.put("selectminresult", selectMinResult.toJSON());
			vdo.put("selectaverageresult", selectAverageResult.toJSON());
		}
		ActionUtil.writeMessageToResponse(response,vdo.toJSON());
		return null;
	}

	/**
	 * grid使用完成后释放占有内存
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView release(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		//清除session缓存
		removeGridFromSession(request, response, para);
		// Nothing is written to the response; once the entry is gone, handlers that fetch the grid
		// by this gridSessionid raise AppException until a grid is stored again.
		return null;
	}
	
	/**
	 * 调整列顺序页面
	 * @param request
	 * @param response
	 * @param para
	 * 			frozenColumnInfoArr  	冻结列的设置信息
	 * 			unFrozenColumnInfoArr	非冻结列的设置信息
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fwdAdjustColumnOrder(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// At least one of frozenColumnInfoArr and unFrozenColumnInfoArr must be non-empty,
		// otherwise AppException is raised. Both are parsed into DataStores and forwarded to the
		// column-order page.
		String frozenColumnInfo = para.getString("frozenColumnInfoArr", "");
		String unFrozenColumnInfo = para.getString("unFrozenColumnInfoArr", "");
		if((frozenColumnInfo !=null && !"".equals(frozenColumnInfo)) || (unFrozenColumnInfo !=null && !"".equals(unFrozenColumnInfo))){
			DataObject o = new DataObject();
			o.put("frozencolumninfo", DataStoreUtil.parseJSON(frozenColumnInfo));
			o.put("unfrozencolumninfo", DataStoreUtil.parseJSON(unFrozenColumnInfo));
			return this.forward(GlobalNames.DEFAULT_BIZ, "./jsp/sgrid/adjustColumnOrder.jsp", o);
		} else {
			throw new AppException("提交的数据中不包含列信息定义!");
		}
	}
	
	/**
	 * 获得调整列顺序结果信息
	 * @param request
	 * @param response
	 * @param para
	 * 		frozencolumnconfig		冻结列的设置信息
	 * 		unfrozencolumnconfig	非冻结列的设置信息
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getAdjustColumnOrder(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Echoes the two configurations posted by the column-order page as one JSON object with
		// frozencolumns and unfrozencolumns; no grid is touched.
		DataObject o = new DataObject();
		o.put("frozencolumns",para.getDataStore("frozencolumnconfig"));
		o.put("unfrozencolumns",para.getDataStore("unfrozencolumnconfig"));
		ActionUtil.writeMessageToResponse(response,o.toJSON());
		return null;
	}
	
	/**
	 * 移动连续行
	 * @param request
	 * @param response
	 * @param para
	 * 			beginRowNum 开始行数
	 * 			endRowNum	结束行数
	 * 			moveToRowNum 移动到的位置
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveBlock(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		
		// All three row numbers are 1-based and shifted before the grid moves rows begin..end to
		// the new position. No response body is written.
		int beginRowNum = para.getInt("beginRowNum");
		int endRowNum = para.getInt("endRowNum");
		int moveToRowNum = para.getInt("moveToRowNum");
		/* 从session中取出grid */
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.moveBlock(beginRowNum - 1, endRowNum - 1, moveToRowNum - 1);
		this.putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * 连续行下移
	 * @param request
	 * @param response
	 * @param para
	 * 			beginRowNum 开始行数
	 * 			endRowNum 	结束行数
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveDownBlock(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Both bounds are shifted to 0-based before the grid moves the block down; nothing is
		// written to the response.
		int beginRowNum = para.getInt("beginRowNum");
		int endRowNum = para.getInt("endRowNum");
		
		/* 从session中取出grid */
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.moveDownBlock(beginRowNum - 1, endRowNum - 1);
		this.putGridIntoSession(request, response, para, gridSource);
		return null;
	}

	/**
	 * 连续行置底
	 * @param request
	 * @param response
	 * @param para
	 * 			beginRowNum 开始行数
	 * 			endRowNum	结束行数
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveBottomBlock(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Both bounds are shifted to 0-based before the grid moves the block to the bottom.
		int beginRowNum = para.getInt("beginRowNum");
		int endRowNum = para.getInt("endRowNum");
		/* 从session中取出grid */
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.moveBottomBlock(beginRowNum - 1, endRowNum - 1);
		this.putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * 删除连续行
	 * @param request
	 * @param response
	 * @param para
	 * 			beginRowNum 开始行数
	 * 			endRowNum	结束行数
	 * @return
	 * @throws Exception
	 */
	public ModelAndView deleteRowBlock(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		// Both bounds are shifted to 0-based before the grid deletes that block of rows.
		int beginRowNum = para.getInt("beginRowNum");
		int endRowNum = para.getInt("endRowNum");
		/* 从session中取出grid */
		GridDataSource gridSource = this.getGridFromSession(request, response, para);
		gridSource.deleteRowBlock(beginRowNum - 1, endRowNum - 1);
		this.putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * 导出页面的逻辑处理转发
	 * @param request
	 * @param response
	 * @param para
	 * 		format			文件格式 excel、txt、dbf、pdf
	 * 		scope			导出范围 all selected
	 * 		fileName		文件名
	 * 		exportSum		是否导出合计数据
	 * 		exportableColumnCode	导出范围可选值
	 * @return
	 * @throws AppException
	 */
	public ModelAndView forwardExportGridRes(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException {
		// Prepares the export dialog. The current choices go into a one-row vds, fixed code lists
		// supply the format, scope and sum options, and the exportable columns are parsed from
		// exportableColumnCode. Defaults are excel, all, the default file name and true; any
		// failure is wrapped in AppException.
		try {
			String format = para.getString("format", "excel");
			String scope = para.getString("scope", "all");
			String fileName = para.getString("fileName", "导出数据");
			String exportSum = para.getString("exportSum", "true");
			String selectionMode = para.getString("selectionMode","single");
			String exportableColumnCodeStr = para.getString("exportableColumnCode");
			DataStore  exportableColumnCode = DataStoreUtil.parseJSON(exportableColumnCodeStr);
			
			DataStore vds = new DataStore();
			vds.put(0, "format", format);
			vds.put(0, "scope", scope);
			vds.put(0, "fileName", fileName);
			vds.put(0, "exportSum", exportSum);
			//导出类型下拉框数据
			DataStore formatCode = new DataStore();
			formatCode.put(0, "value", "excel");
			formatCode.put(0, "content", "excel");
			formatCode.put(1, "value", "txt");
			formatCode.put(1, "content", "txt");
			formatCode.put(2, "value", "dbf");
			formatCode.put(2, "content", "dbf");
			formatCode.put(3, "value", "pdf");
			formatCode.put(3, "content", "pdf");
			//导出范围可选值
			DataStore scopeCode = new DataStore();
			// In single selection mode the scope list offers only all; otherwise it offers all and
			// selected.
			if ("single".equals(selectionMode)) {
				scopeCode.put(0, "content", "全部");
				scopeCode.put(0, "value", "all");
			} else {
				scopeCode.put(0, "content", "全部");
				scopeCode.put(0, "value", "all");
				scopeCode.put(1, "content", "选中行");
				scopeCode.put(1, "value", "selected");
			}
			//是否导出合计数据
			DataStore exportsumCode = new DataStore();
			exportsumCode.put(0, "value", "true");
			exportsumCode.put(0, "content", "导出合计");
			exportsumCode.put(1, "value", "false");
			exportsumCode.put(1, "content", "不导出合计");
			DataObject vdo = new DataObject();
			vdo.put("vds", vds);
			vdo.put("exportcol", exportableColumnCode);
			vdo.put("format",formatCode);
			vdo.put("scope",scopeCode);
			vdo.put("exportsum", exportsumCode);
			return this.forward(null, "/jsp/sgrid/printTable.jsp", vdo);
		} catch (Exception e) {
			throw new AppException(e);
		}
	}
	
	/**
	 * 为导出提供服务，通过Request中的数据类型决定导出数据类型
	 * 前台传入的参数：
	 * 		format: 		导出文件格式 excel、dbf、txt、pdf
	 * 		scope: 			导出范围 all、selected、currentrow
	 * 		fileName: 		文件名
	 * 		exportSum: 		是否到处合计数据 true、false
	 */
	public ModelAndView exportGridData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException {
		// Builds and sends an export file. It picks the rows by scope, builds column metadata from
		// columnsInfo, exportCol and exportFile, and replaces drop-down codes with their text on a
		// clone of the rows. It then writes excel, txt, dbf or pdf bytes as a download and finally
		// logs the export. When the row lookup returns null, the request ends with no response
		// body.
		try {
			/* format，scope，fileName，excel导出时使用 */
			String format = para.getString("format", "excel");
			String fileName = para.getString("fileName", "导出数据");
			//文件名中文格式URL转码
			fileName = URLEncoder.encode(fileName, "UTF-8");
			String exportSum = para.getString("exportSum", "true");
			String scope = para.getString("scope", "all");
			String exportFile = para.getString("exportFile", "");
			String exportCol = para.getString("exportCol", "");
			
			/* gridSessionID，用来取出数据源 */
			String gridSessionID = para.getString("gridSessionID");
			
			DataStore dsData = new DataStore();
			// currentrow exports only the row named by the 1-based currentrow parameter; every
			// other scope goes through getDsByScope.
			if(scope.equalsIgnoreCase("currentrow")){
				dsData = getCurrentRowDS(request,response,para); 
				if(dsData==null){
					//如果currentrow没有选中行，则直接返回
					return null;
				}
			}else{
				// getDsByScope treats any scope other than all as selected rows.
				dsData = getDsByScope(request, gridSessionID, scope);
				if(dsData==null){
					//如果scope是selected，但是没有选中行，则直接返回
					return null;
				}
			}
			
			
			/* columnInfoArray:元数据信息
			 * exportcol:      要导出的列name 以逗号为分隔符
			 * 例 {"columnsInfo":[
							{"name":"a","head":"表头","columnName":"列中文名","type":"number","mask":"00.00","width":64,"datasource":"a:Number;b:String:b"},
							{"name":"b","head":"表头b","columnName":"列中文名b","type":"number","mask":"#,##.00","width":64,"datasource":"a:Number;b:String:b"},
							{"name":"c","head":"表头c","columnName":"列中文名c","type":"date","mask":"yyyymmdd","width":123,"datasource":"a:Number;b:String:b"},
							{"name":"d","head":"表头d","columnName":"列中文名d","type":"dropdown","mask":"","width":64,"datasource":"a:Number;b:String:b"},
							{"name":"e","head":"表头e","columnName":"列中文名e","type":"string","mask":"","width":64,"datasource":"a:Number;b:String:b"}
						]}
			 * columnsInfoArray:    [{"type":"number","mask":"00.00","name":"a","head":"表头","columnName":"列中文名"},
			   					 	{"type":"number","mask":"#,##.00","name":"b","head":"表头","columnName":"列中文名"},
			   					 	{"type":"date","mask":"yyyymmdd","name":"c","head":"表头","columnName":"列中文名"},
			   					 	{"type":"dropdown","mask":"","name":"d","head":"表头","columnName":"列中文名"},
			   					 	{"type":"string","mask":"","name":"e","head":"表头","columnName":"列中文名"}]
			   					 	先从中取出type，mask，columnName(要导出列的信息)
			 */
			JSONArray columnsInfoArray = new JSONArray(para.getString("columnsInfo"));
			
			/* 导出要用到的列信息
			 * name：列name
			 * columnname:列中文名
			 * type：列数据类型
			 * mask :  列格式
			 * length: 列长度
			 * 
			 * exportCol:  要导出列的name d,b,a 以逗号分隔
			 * exportFile: 导出列信息，有的话用此处真实的OFIS字段信息
			 * 			   e.g. name:columnName:length,name2:columnName:length
			 * 
			 * tableinfo--[{"name":"d","columnName":"City","type":"dropdown","mask":"","length":64},
			 * 			   {"name":"a","columnName":"P_CODE","type":"number","mask":"#,##0.00","length":10},
			 * 			   {"name":"b","columnName":"P_NAME","type":"string","mask":"","length":64}]
			 */
			DataStore tableinfo = genTableInfo(columnsInfoArray, exportCol, exportFile); 
			
			//把格式转换成可读格式
			DataStore exportData = convertCodeValueToContent(columnsInfoArray, dsData.clone());
			
			// Only the excel branch appends the footer sum. When exportSum is true and the sum is
			// not empty, it becomes one extra row at the end; because it is added to exportData,
			// the MongoDB log below includes that row too.
			if ("excel".equals(format)) {
				
				if("true".equalsIgnoreCase(exportSum)) {
					DataObject sum = getSumByScope(request, gridSessionID, scope);
					if(!sum.isEmpty()){
						exportData.addRow(sum);
					}
				}
				
				byte[] excelBytes = ExcelHelper.dsToExcel(exportData, tableinfo);
				writeBytesToResponse(response, fileName + ".xls", excelBytes, "application/x-download");
			} else if ("txt".equals(format)) {
				// txt and pdf use tableinfo as genTableInfo built it, without the dbf length pass
				// and without the sum row.
				byte[] txtBytes = dsToTxt(tableinfo, exportData);
				writeBytesToResponse(response, fileName + ".txt", txtBytes, "application/octet-stream");
			} else if ("dbf".equals(format)) {
				// [{"type":"dropdown","name":"d","listtype":"code","listparam":"LDTHREECODE","columnname":"City","text":"content","value":"value"},{"type":"number","name":"a","mask":"#,##0.00","columnname":"Import"},{"type":"string","name":"b","columnname":"P_NAME"},{"width":"170","plugin":"inputtext","name":"e","columnname":"2222"}]
				handleDbfLength(exportData, tableinfo, exportFile);
				// handleDbfLength runs just before this and writes a length for every column, plus
				// a rebuilt mask for numbers when exportFile is set; dsToDbf reads both for field
				// sizes and decimal counts.
				byte[] bdfBytes = dsToDbf(exportData, tableinfo);
				writeBytesToResponse(response, fileName + ".dbf", bdfBytes, "application/x-download");
			} else if ("pdf".equals(format)) {
				byte[] pdfBytes = dsToPdf(exportData, tableinfo);
				writeBytesToResponse(response,fileName + ".pdf", pdfBytes, "application/x-download");
			} else {
				// An unknown format fails before any bytes are written, so nothing is sent and no
				// log entry is made.
				throw new AppException("Grid目前不能导出格式为【" + format + "】的文件!");
			}
			
			/**
			 * 导出Grid数据到MongoDB
			 */
			DataObject gridInfo = new DataObject();
			// The log records the page path and grid title as sent by the client, with the current
			// user and remote address. It runs only after the file bytes were written.
			gridInfo.put("jsp_path", para.getString("jspPath"));
			gridInfo.put("grid_title", para.getString("gridTitle"));
			exportGridToMongoDB(this.getUser(request).getUserid(), getUser(request).getUsername(), request.getRemoteAddr(), gridInfo, exportData);
			
			return null;
		} catch (Exception e) {
			throw new AppException(e);
		}
	}
	
	/**
	 * 将Grid当前导出的数据存储至MogoDB。
	 * @param empno		导出数据的雇员编号
	 * @param username	导出数据的雇员姓名
	 * @param ip		导出数据请求的IP
	 * @param gridInfo	导出GRID的头信息
	 * @param gridData	导出GRID的数据
	 * @throws AppException
	 */
	private void exportGridToMongoDB(String empno, String username, String ip, DataObject gridInfo, DataStore gridData) throws AppException {
		// Does nothing unless GridParas.SAVE_EXPORT_LOG_2_MOGODB is true. Otherwise it inserts one
		// document per export into GridParas.MOGODB_COLLECTIONNAME, holding the application and
		// database ids, user, address, current date, grid info and the exported rows as JSON.
		if(!GridParas.SAVE_EXPORT_LOG_2_MOGODB){
			return;
		}
		DataObject doc = new DataObject();
		doc.put("appid", BusinessNames.APPID);
		doc.put("dbid", BusinessNames.DBID);
		doc.put("empno", empno);
		doc.put("username", username);
		doc.put("ip", ip);
		doc.put("export_time", DateUtil.getCurrentDate());
		doc.put("grid_info", gridInfo);
		doc.put("grid_data", gridData.toJSON());
		MongoDBUtil util = MongoDBUtil.getMongoDBUtil();
		util.insert(GridParas.MOGODB_COLLECTIONNAME, doc);
	}
	private DataStore handleDbfLength(DataStore vds,DataStore tableinfo,String exportFile) throws AppException {
		try{
			//在导出文件格式为.dbf时，长度分以下情况：
			//1.导出信息中的 type 为 "string" 且 存在导出文件信息exportFile 且 Grid列的名字等于exportFile中维护的名字
			//   dbf中的列的长度 = exportFile中维护的Grid列对应的长度
			//2.导出信息中的 type 为 "string" 且 不存在导出文件信息exportFile或 Grid列的名字等于exportFile中维护的名字
			//    dbf中的列的长度 = exportData中对应列最长的记录
			//3.导出信息中的 type 为 "nuber" 且存在导出文件信息exportFile 且 Grid列的名字等于exportFile中维护的名字
			//   dbf中的列的长度 = exportFile中维护的Grid列对应的length
			//4.导出信息中的 type 为 "nuber" 且不存在导出文件信息exportFile 或 Grid列的名字等于exportFile中维护的名字
			//   dbf中的列的长度 = exportData中对应列的长度
			//5.其它type且存在导出文件信息exportFile 且Grid列的名字等于exportFile中维护的名字
			 //   dbf中的列的长度 = exportFile中维护的Grid列对应的length
			//6.其它type且不存在导出文件信息exportFile或 Grid列的名字等于exportFile中维护的名字
			//  dbf中的列的长度为  20
			
			//tableinfo [{"columnname":"CD_TEST"--网格对应列的标题(默认是数据库的列名),"name":"code"--网格对应列的name,"type":"number","length":6},
			//           {"columnname":"CD_WORDNUM","name":"name","type":"string","length":0},
			//           {"columnname":"CD_TEST2","mask":"yyyy-mm-dd","name":"categorycode","type":"date","length":0},
			//           {"columnname":"CD_CHILD_WORDNUM","name":"v1","type":"dropdown","length":0},
			//           {"columnname":"CD_WORDNUM","name":"v2","type":"checkbox","length":0}]
			//{"columnname":"last_update_time","name":"last_update_time","type":"date","length":0,"mask":"yyyy-MM-dd"}]
			for (int i = 0; i < tableinfo.rowCount(); i++) {
				// Sets each tableinfo row's length for dbf output in place and returns the same
				// DataStore. String columns without exportFile are sized from the data, with 10 as
				// the least. With exportFile they take the configured length, and a 0 there also
				// becomes 10.
				int length = 0;
				String colName = tableinfo.getString(i,"name");
				String dataType = tableinfo.getString(i,"type");
				// Types are compared ignoring case, so string and String take the same branch;
				// anything other than string or number falls into the last branch.
				if(dataType.equalsIgnoreCase("string")){
					if (exportFile == null || exportFile.equals("")){
						//根据导出内容长度来设置dbf字段的长度
						int columnLength = 10;
						for( int j = 0; j < vds.rowCount(); j++){
							if(vds.getObject(j, colName)!=null){ //排除为空的情况
								String value = vds.getString(j, colName);
								// Each value measures StringUtil.getChnNumber times two plus
								// StringUtil.getchrNumber times two. The column keeps the largest
								// result over non-null cells, starting from 10, so short columns
								// stay at 10.
								int curLength = StringUtil.getChnNumber(value) * 2 + StringUtil.getchrNumber(value) * 2;
								if(columnLength < curLength ){
									columnLength = curLength;
								}
							}
						}	
						length = columnLength;
					}else{
						length = tableinfo.getInt(i, "length");
					}
					if(length == 0){
						length = 10;
					}
				}else if(dataType.equalsIgnoreCase("number")){
					// Without exportFile, the field length is the mask's character count; for
					// example #,##0.00 gives 8. The mask must not be null here.
					String mask = tableinfo.getString(i, "mask");
					if (exportFile == null || exportFile.equals("")){
						length = mask.length();
					}else{
						// With exportFile, the configured length reads as integer digits with
						// optional decimals. For example, 10.2 passes the range check, becomes
						// 10+2+1 = 13, and rebuilds the mask as ten # followed by .00. The value 8
						// gives length 8 and ########, while 8.0 gives 9 with the same mask and no
						// decimals.
						String len = tableinfo.getString(i, "length");
						mask = "";
						// A part that is not a decimal integer makes parseInt throw
						// NumberFormatException, which the catch below turns into AppException.
						int intLen = Integer.parseInt(len.split("\\.")[0],10);
						int decLen = len.indexOf(".") != -1 ? Integer.parseInt(len.split("\\.")[1],10) : 0;
						// The check counts one extra position for the decimal point: 250.4 totals
						// 255 and passes, while 250.5 totals 256 and is rejected.
						if(intLen < 0 || decLen < 0 || intLen + decLen + (len.indexOf(".") != -1 ? 1 : 0) > DBF_MAX_FIELD_LENGTH){
							throw new AppException("导出dbf文件时，列【" + colName + "】配置的长度【" + len + "】超出dbf字段允许的长度范围！");
						}
						if(len.indexOf(".") != -1){
							length = Integer.parseInt(len.split("\\.")[0],10) + Integer.parseInt(len.split("\\.")[1],10) + 1;
						}else{
							length = Integer.parseInt(len,10);
						}
						
						// One # per integer digit, then a point and one 0 per decimal digit only
						// when the decimal part is non-zero.
						for(int j = 0; j< Integer.parseInt(len.split("\\.")[0],10);j++){
							mask += "#";
						}
						if(len.indexOf(".") != -1){
							if(Integer.parseInt(len.split("\\.")[1],10) != 0){
								mask += ".";
							}
							for(int j = 0; j< Integer.parseInt(len.split("\\.")[1],10);j++){
								mask += "0";
							}
						}
						// The rebuilt mask replaces the grid's own mask, so dsToDbf takes the
						// decimal count from the configured length instead.
						tableinfo.put(i, "mask", mask);
						
					}
				}else{
					// Dates, drop-downs and any other types get 20 without exportFile, or the
					// configured length with it.
					if (exportFile == null||exportFile.equals("")){
						length = 20;
					}else{
						length = tableinfo.getInt(i, "length");
					}
				}
				// A length is written for every column on every path, so dsToDbf can read it with
				// getInt.
				tableinfo.put(i, "length", length);
			}
			return tableinfo;
		}catch(Exception e){
			throw new AppException(e);
		}
	}
	
	/**
	 * 验证Grid中配置的列的导出信息属性exportFile是否正确。
	 * 信息包括：Grid列name、导出列显示标题、导出列长度。
	 * 格式为：(Grid列name):(导出列显示标题):(导出列长度)
	 * 导出多列用逗号分隔
	 * @param exportFile
	 * @throws AppException
	 */
	private void validateExportfileAttr(String exportFile) throws AppException{
		// A null or empty exportFile passes. Otherwise each comma-separated item must split into
		// exactly three parts on a colon, as in code:Code:10, so a title containing a colon or
		// comma fails the check.
		if (exportFile == null || "".equals(exportFile)){
			return;
		}
		
		// String.split drops trailing empty parts, so an item ending in a colon, such as
		// code:Code:, also counts as two parts and fails.
		String[] colInfoArrInExportFile = exportFile.split(",");
		for(int i = 0; i < colInfoArrInExportFile.length; i++){
			if(colInfoArrInExportFile[i].split(":").length != 3){
				throw new AppException("Grid导出信息相关属性【exportFile】格式配置错误，现配置为【" + exportFile + "】，正确格式为【(Grid列name):(导出列显示标题):(导出列长度)】，导出多列用【,】分隔！");
			}
		}
	}
	
	/**
	 * 生成导出内容要展现在的表格头信息
	 * @param columnsInfoArray
	 * @param exportCol 导出的列name
	 * @return  [{"name":"d","columnName":"City","type":"dropdown","mask":"","length":64},
	 * 			   {"name":"a","columnName":"P_CODE","type":"number","mask":"#,##0.00","length":10},
	 * 			   {"name":"b","columnName":"P_NAME","type":"string","mask":"","length":64}]
	 */
	private DataStore genTableInfo(JSONArray columnsInfoArray,String exportCol,String exportFile) throws AppException{
		// Builds one tableinfo row per grid column whose name, ignoring case, appears in
		// exportCol, following the column order of columnsInfo rather than exportCol. The name is
		// lower-cased, and type and mask come from the grid column. Title and length come from
		// exportFile when it is given, else from the column's columnName and length.
		try{
			// 验证属性exportFile的格式是否正确
			validateExportfileAttr(exportFile);
			
			//a,b,c
			String[] colNameArrToExport = exportCol.split(",");
			
			// When exportFile is given, this holds its items, already validated above to have
			// three colon-separated parts each.
			String[] colInfoArrInExportFile = null;
			if(exportFile != null && !"".equals(exportFile)){
				//(N_ORDER_NUM:主订单号:100,C_ERP_ORDER_NUM:外部订单号:100,C_ORDER_NAME:随机标识:100)
				colInfoArrInExportFile = exportFile.split(",");
			}
			
			DataStore tableinfo = new DataStore();
			
			// k counts the rows actually written, so tableinfo stays dense even when most grid
			// columns are not exported; a name listed twice in exportCol produces two rows.
			int k = 0;//用于记录要导出的grid的列
			for (int i = 0; i < columnsInfoArray.length(); i++) {
				JSONObject columnInfo = (JSONObject) columnsInfoArray.get(i);
				//判定提交参数exportCol中是否存在Json中当前元素name
				
				for (int h=0; h<colNameArrToExport.length ; h++){
					if (columnInfo.getString("name").equalsIgnoreCase(colNameArrToExport[h])){
						String columnName = "";
						String length = "";
						// When exportFile is given but has no item for this column, title and
						// length stay empty strings.
						if (colInfoArrInExportFile != null ){//exportFile存在
							for (int j=0; j<colInfoArrInExportFile.length; j++){
								if (colInfoArrInExportFile[j].split(":")[0].equalsIgnoreCase(columnInfo.getString("name"))){
									columnName = colInfoArrInExportFile[j].split(":")[1];
									length = colInfoArrInExportFile[j].split(":")[2];
									break;
								}
							}
						} else {
							columnName = columnInfo.getString("columnName");
							// Without exportFile, every exported column must carry columnName and
							// length, or getString throws and the call fails with AppException.
							length = columnInfo.getString("length");
						}
						
						tableinfo.put(k, "name", columnInfo.getString("name").toLowerCase());
						tableinfo.put(k, "columnName", columnName);
						tableinfo.put(k, "type", columnInfo.getString("type"));
						tableinfo.put(k, "mask", columnInfo.getString("mask"));
						tableinfo.put(k, "length", length);
						k ++;
					}
				}
			}
			
			return tableinfo;
		} catch(Exception e) {
			throw new AppException(e);
		}
	}
	
	
	/**
	 * 从session中取出的数据
	 * @param gridSessionID
	 * @return
	 */
	private DataStore getDsByScope(HttpServletRequest request,String gridSessionID,String scope) throws AppException {
		// Reads the grid straight from the session by the given id, without the checks of
		// getGridFromSession; a missing grid surfaces as a NullPointerException wrapped in
		// AppException. A null scope counts as selected.
		try {
			GridDataSource gds = (GridDataSource) SessionUtil.getObjectAlone(request, gridSessionID);
			DataStore dataStore = new DataStore();
			if ("all".equalsIgnoreCase(scope)) {
				dataStore = gds.getAllDS();
			} else {
				dataStore = gds.getSelectedDS();
			}
			return dataStore;
		} catch (Exception e) {
			throw new AppException(e);
		}
	}
	
	/**
	 * Uses the checked lookup by gridSessionid and the 1-based currentrow parameter. A missing
	 * currentrow returns null, which exportGridData treats as nothing to send; otherwise the
	 * single row at currentrow-1 is returned.
	 */
	private DataStore getCurrentRowDS(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException {
		try {
			
			GridDataSource gds = getGridFromSession(request, response, para);
			// getIntClass is used rather than getInt so that a missing parameter can be told apart
			// as null.
			Integer currentRow = para.getIntClass("currentrow");
			if(currentRow==null){
				return null;
			}
			return gds.getRowsDS(currentRow-1, currentRow-1);  //得到当前行的数据
		} catch (Exception e) {
			throw new AppException(e);
		}
	}
	/**
	 * 从session中取出合计数据
	 * @param request
	 * @param gridSessionID
	 * @param scope
	 * @return
	 * @throws AppException
	 */
	private DataObject getSumByScope(HttpServletRequest request,String gridSessionID,String scope) throws AppException {
		// Same scope rule as getDsByScope: all sums every row, and any other value sums only the
		// selected rows. The excel export then appends the result as a row.
		try {
			GridDataSource gds = (GridDataSource) SessionUtil.getObjectAlone(request, gridSessionID);
			DataObject sum = null;
			if ("all".equalsIgnoreCase(scope)) {
				sum = gds.calculateAllSum();
			} else {
				sum = gds.calculateAllSelectedSum();
			}
			return sum;
		} catch (Exception e) {
			throw new AppException(e);
		}
	}
	
	/**
	 * 将数据转换为dbf格式的字节，
	 * dbf文件的Charset Name设置为GBK，
	 * 先写入ByteArrayOutputStream再返回其中的内容
	 * 
	 * @param tableinfo
	 * @param vds
	 */
	private byte[] dsToDbf(DataStore vds, DataStore tableinfo) throws AppException {
		//用于在内存中输出dbf的bytes
		ByteArrayOutputStream dbfBaos = new ByteArrayOutputStream();
		// Builds one DBFField per tableinfo row. Dates become type D, numbers become type N with
		// the length from handleDbfLength and decimals taken from the mask, and everything else
		// becomes type C with that length. Each row is then written with its values converted to
		// match these field types.
		try {
			DBFField[] columns = new DBFField[tableinfo.rowCount()];
			for (int i = 0; i < tableinfo.rowCount(); i++) {
				columns[i] = new DBFField();
				
				String colLabel = tableinfo.getString(i, "columnname");
				if(colLabel!=null && !"".equals(colLabel)){
					// dBASE field names hold at most ten characters, so longer titles are cut
					// using StringUtil's measure of the title.
					if(StringUtil.chnStrLen(colLabel)>10){
						colLabel = StringUtil.chnSubstring(colLabel, 0, 10);
					}
				}
				columns[i].setName(colLabel);
				
				String dataType = tableinfo.getString(i, "type");
				//导出时列代码仍然用的是默认的,例如dropdown
				if (dataType.equalsIgnoreCase("date")) {
					columns[i].setDataType(DBFField.FIELD_TYPE_D); // 时间类型:D
				} else if (dataType.equalsIgnoreCase("number")) {
					String mask = tableinfo.getString(i, "mask");
					int decimalCount = 0;
					int length = tableinfo.getInt(i, "length");
					if (mask.indexOf(".") != -1) {
						// decimalCount is the number of characters after the last point; #,##0.00
						// gives 8-(5+1) = 2, and a mask without a point gives 0.
						decimalCount = mask.length() - (mask.lastIndexOf(".") + 1);
					}
					
					columns[i].setDataType(DBFField.FIELD_TYPE_N); // 数值类型:N
					// 设置字段长度与小数位长度
					columns[i].setFieldLength(length);
					columns[i].setDecimalCount(decimalCount);
				} else { // 默认字符类型
					columns[i].setDataType(DBFField.FIELD_TYPE_C);
					
					int length = tableinfo.getInt(i, "length");
					columns[i].setFieldLength(length);
				}
			}
			
			DBFWriter writer = new DBFWriter();
			writer.setFields(columns);
			
			DataStore data  = vds;
			// Null cells stay null in rowData. String cells use getString, dates getDate and
			// numbers getDouble, and every other type uses toString, matching the C, D, N and C
			// field types chosen above.
			for (int i = 0; i < data.rowCount(); i++) {
				Object[] rowData = new Object[tableinfo.rowCount()];
				for (int j = 0; j < tableinfo.rowCount(); j++) {

					String name = tableinfo.getString(j, "name");
					String type = tableinfo.getString(j, "type");

					if (type.equalsIgnoreCase("string")) {
						if (data.getObject(i, name) != null) {
							rowData[j] = data.getString(i, name);
						}
					} else if (type.equalsIgnoreCase("date")) {
						if (data.getObject(i, name) != null) {
							rowData[j] = data.getDate(i, name);
						}
					} else if (type.equalsIgnoreCase("number")) {
						if (data.getObject(i, name) != null) {
							rowData[j] = data.getDouble(i, name);
						}
					} else {
						if (data.getObject(i, name) != null) {
							rowData[j] = data.getObject(i, name).toString();
						} 
					}
				}
				writer.addRecord(rowData);
			}
			
			//将dbf字符集设置为GBK
			writer.setCharactersetName("GBK");
			writer.write(dbfBaos);
			
			// Closing a ByteArrayOutputStream has no effect, and the bytes are already copied out
			// here, so the finally block cannot lose data.
			return dbfBaos.toByteArray();
		} catch(Exception e) {
			throw new AppException(e);
		} finally {
			if (dbfBaos != null) {
				try {
					dbfBaos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * dsToTxt
	 * 将数据按txt的格式导出,列值以|分隔
	 * @param	vds		DataStore 需要导出的数据
	 * 			tableinfo 	DataStore   表头数据 
	 * @return byte[] 
	 *
	 * @exception AppException
	 */
	private byte[] dsToTxt(DataStore tableinfo, DataStore vds) throws AppException{
		// Writes a header line of titles, each followed by two spaces, then one line per row in
		// which every value, including the last, is followed by a vertical bar. Lines end with
		// \r\n, and getBytes uses the platform default charset.
		ByteArrayOutputStream txtbaos = new ByteArrayOutputStream();
		try{
			//列标题
			for (int i=0; i<tableinfo.rowCount(); i++){
				// Concatenation turns a null title into the text null.
				txtbaos.write((tableinfo.getString(i,"columnname")+"  ").getBytes());
			}
			txtbaos.write("\r\n".getBytes());
			//列值
			for (int i=0; i<vds.rowCount(); i++){
				for (int j=0; j<tableinfo.rowCount(); j++){
					String value = "";
					String name = tableinfo.getString(j, "name");
					String type = tableinfo.getString(j, "type");
					String mask = tableinfo.getString(j, "mask");
					// Strings print as is, dates with the column mask, numbers through
					// DataFormat.formatValue with the mask, and other types through toString; a
					// null cell prints only the bar. A row of a and null gives a||.
					if (type.equalsIgnoreCase("string")) {
						if (vds.getObject(i, name) != null) {
							value = vds.getString(i, name)+"|";
						} else {
							value = "|";
						}
					} else if (type.equalsIgnoreCase("date")) {
						if (vds.getObject(i, name) != null) {
							value = vds.getDateToString(i, name,mask)+"|";
						} else {
							value = "|";
						}
					}else if (type.equalsIgnoreCase("number")) {
						if (vds.getObject(i, name) != null) {
							value = DataFormat.formatValue(vds.getObject(i, name),mask)+"|";
						} else {
							value = "|";
						}
					}else {
						if (vds.getObject(i, name) != null) {
							value = vds.getObject(i, name).toString()+"|";
						} else {
							value = "|";
						}
					}
					txtbaos.write(value.getBytes());
				}
				txtbaos.write("\r\n".getBytes());
			}
			return txtbaos.toByteArray();
		}catch (Exception e){
			throw new AppException(e);
		} finally {
			if (txtbaos != null) {
				try {
					txtbaos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * dsToPdf
	 * 将数据转换为pdf文件的字节。使用开源包iText.jar
	 * @param	vds		DataStore 需要导出的数据
	 * 			tableinfo 	DataStore   表头数据 
	 * @return byte[] 
	 *
	 * @exception AppException
	 */
	private byte[] dsToPdf(DataStore vds, DataStore tableinfo) throws AppException{
		//用于在内存中输出pdf的bytes
		ByteArrayOutputStream pdfBaos = new ByteArrayOutputStream();
		// Lays the rows out as a single table on one large page, with titles as the first row of
		// cells and every value formatted the same way as in dsToTxt.
		try{
			Document doc = new Document();
			
			float columnCount = (float) tableinfo.rowCount();
			// Page width grows with the column count: 800 points for up to 15 columns, then 800
			// times columns/15, so 30 columns give 1600. Height stays 1000.
			float width = ((columnCount/15) < 1? 1 : (columnCount/15)) * 800;  //按列数放大页面宽度
			Rectangle rectangle = new Rectangle(width, 1000);
			doc.setPageSize(rectangle);
			// The writer must be attached before doc.open(), and doc.close() must run before
			// toByteArray so that the finished PDF is in pdfBaos.
			PdfWriter.getInstance(doc, pdfBaos);
			doc.open();
			// STSong-Light with UniGB-UCS2-H is iText's CJK font pair for Chinese text; it is
			// referenced and not embedded in the file.
			BaseFont bfSong = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H" ,  BaseFont.NOT_EMBEDDED);
			Font font = new Font(bfSong, 9, Font.NORMAL);
			
			//根据字段数量新建表格
            PdfPTable table = new PdfPTable(tableinfo.rowCount());
            //设置表格的宽度占页面的宽度
            table.setWidthPercentage(100);
            //列标题
			for (int i=0; i<tableinfo.rowCount(); i++){
				// The table has exactly tableinfo.rowCount() columns, so after the title cells
				// each group of that many cells below forms one data row.
				String colunmName = tableinfo.getString(i,"columnname");
				table.addCell(new Paragraph(colunmName, font));    
			}
			//列值
			for (int i=0; i<vds.rowCount(); i++){
				for (int j=0; j<tableinfo.rowCount(); j++){
					String value = "";
					String name = tableinfo.getString(j, "name");
					String type = tableinfo.getString(j, "type");
					String mask = tableinfo.getString(j, "mask");
					// Same per-type formatting as dsToTxt, but without separators and with an
					// empty string for null cells.
					if (type.equalsIgnoreCase("string")) {
						if (vds.getObject(i, name) != null) {
							value = vds.getString(i, name);
						} else {
							value = "";
						}
					} else if (type.equalsIgnoreCase("date")) {
						if (vds.getObject(i, name) != null) {
							value = vds.getDateToString(i, name,mask);
						} else {
							value = "";
						}
					}else if (type.equalsIgnoreCase("number")) {
						if (vds.getObject(i, name) != null) {
							value = DataFormat.formatValue(vds.getObject(i, name),mask);
						} else {
							value = "";
						}
					}else {
						if (vds.getObject(i, name) != null) {
							value = vds.getObject(i, name).toString();
						} else {
							value = "";
						}
					}
					table.addCell(new Paragraph(value, font));
				}
			}
			// The whole table is added at once; when it grows taller than the page, iText
			// continues it on following pages.
			doc.add(table);
			
			doc.close();
			return pdfBaos.toByteArray();
		}catch(Exception e) {
			throw new AppException(e);
		} finally {
			if (pdfBaos != null) {
				try {
					pdfBaos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * writeBytesToResponse
	 * 向用户输出文件的信息  
	 * 		#1，重置response信息
	 * 		#2，更改response的content信息
	 * 		#3，更改response的文件头信息
	 * 		#4，写入文件发送到浏览器  
	 *
	 * @param	response	HttpServletResponse
	 * 			fileName	String
	 * 			fileBytes	byte[]
	 * 			contentType	String （e.g. "application/x-download"）
	 *
	 * @exception AppException
	 */
	private void writeBytesToResponse(HttpServletResponse response, String fileName, byte[] fileBytes, String contentType) throws AppException {
		//## 1、2，重置response并更改response的content信息
		response.reset();
		// reset() clears earlier headers and buffered output, so it must run before the content
		// type and header are set; it throws IllegalStateException when the response is already
		// committed.
		response.setContentType(contentType);
		//## 3，更改response的文件头信息
		response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
		//## 4，写入文件bytes发送到浏览器
		OutputStream out = null;
		// The file is written in one call from memory. The stream is closed in finally whether or
		// not the write succeeded, and an error while closing replaces any earlier one.
		try {
			//获得用于返回响应数据的输出流
			out = response.getOutputStream();
			out.write(fileBytes);
		} catch (IOException e) {
			throw new AppException(e);
		} finally {
			//不论是否传输正常，都要关闭输出流
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				throw new AppException(e);
			}
		}
	}
	
	/**
	 * 将原DataStore中的格式转换为文本
	 * @param columnsInfoArray
	 * @param vds
	 * @return
	 * @throws AppException
	 */
	private DataStore convertCodeValueToContent(JSONArray columnsInfoArray, DataStore vds)  throws AppException{
		// For each column whose dataType is dropdown, replaces every row's stored code with
		// display text from that column's codeMap, changing vds in place and returning it. Every
		// columnsInfo entry must carry dataType, and drop-down entries need codeMap too, or
		// getString and getJSONObject throw.
		try {
			for (int i = 0; i < columnsInfoArray.length(); i++) {
				JSONObject columnInfo = (JSONObject) columnsInfoArray.get(i);
				
				if ("dropdown".equals(columnInfo.getString("dataType"))) {
					JSONObject codeMap = columnInfo.getJSONObject("codeMap");
					for (int j = 0; j < vds.size(); j++) {
						String value = vds.getString(j, columnInfo.getString("name"));
						String content = getContentFromCode(value, codeMap);
						vds.put(j, columnInfo.getString("name"), content);
					}
				}
			}
			return vds;
		} catch(Exception e) {
			throw new AppException(e);
		}
	}
	
	/**
	 * 根据下拉框的code类型列表，所代表的value获得用户能看到的content内容
	 * @param value
	 * @param codeMap
	 * @return
	 * @throws AppException
	 */
	private String getContentFromCode(String value, JSONObject codeMap) throws AppException{
		try {
			// Null or empty values become empty strings rather than a marker.
			if (value == null || "".equals(value)) {
				return "";
			} else {
				ArrayList<String> contentArr = new ArrayList<String>();
				// Values are split on commas so multi-select codes map item by item. For codes A,Z
				// with the map {A: Apple}, the result is Apple,Z(?).
				String[] keyArray = value.split(",");
				for (int i=0; i<keyArray.length; i++) {
					String key = keyArray[i];
					// Codes missing from the map keep their own text with (?) appended instead of
					// failing the export.
					if (codeMap.has(key)) {
						contentArr.add(codeMap.getString(key));
					} else {
						contentArr.add(key + "(?)");
					}
				}
				
				// The mapped texts are joined back with commas in their original order.
				return StringUtils.join(contentArr.toArray(), ","); 
			}
		} catch(JSONException e) {
			throw new AppException(e);
		}
		
	}

}
