/*
 * Models a mobile grid tag on the server and turns its attributes into page markup and a script
 * that builds the client-side MGrid. Setters fill the attributes, and the columns and optional
 * title are attached before rendering. init() pushes the grid's read-only flag down to its text
 * and select columns. initSum() stores totals on numeric columns. genHTML() sizes nested divs from
 * the content height, and genJS() registers a post-init script with the parent and returns an
 * expression built from toJSON() plus the title and column scripts. toJSON() reads orignDS's row
 * count, so setOrignDS must be called before it.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource.MGridDataSource;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MGridTagImpl extends MImpl {
	private String name;

	private String dataSource;

	private String height;

	private boolean readonly;

	private String selectionMode;

	private boolean showLineNumbers;

	private boolean adjustColumnOrderMenu;

	private boolean appendRowMenu;

	private boolean deleteRowMenu;

	private boolean insertRowMenu;

	private boolean exportMenu;

	private boolean sortMenu;

	private boolean rowMoveMenu;

	private boolean dataFilterMenu;

	private String onClickRow;

	private String onDblClickRow;

	private String onCheck;

	private String onCheckAll;

	private String onUncheckAll;

	private String onUncheck;

	private String onCurrentRowChanged;

	private String actionAfterMultiBatchSet;

	private String onInsertRow;

	private String onAppendRow;

	private String onDeleteRow;

	private String onRowMove;

	private boolean autoAppendBlank;

	private String allRowsUrl;

	private boolean pageMode;

	private String rowCountUrl;

	private String pageRowsUrl;

	private String pageModeSortableColumn;

	private String summaryDescription;

	private String exportFile;

	/**
	 * Data source held only for callers of getGds/setGds; rendering and initSum use the sources
	 * passed to them instead.
	 */
	private MGridDataSource gds;

	private String domID;

	private String gridSessionID;

	/**
	 * toJSON sends this store's rowCount() to the client as "rowCount".
	 */
	private DataStore orignDS;

	private MGridColumnsTagImpl columns;

	private MGridTitleTagImpl title;

	/**
	 * Sent to the client as "isHalfWake"; set through setHalfWake.
	 */
	private boolean isHalfWake;

	/**
	 * Height used by calculateHeight whenever heightMode is not 0.
	 */
	private final int MIN_HEIGHT = 180;

	private boolean isLov;

	@Override
	public void init() throws JspException {
		// 如果grid处于只读状态，则置gridColumn属性
		ArrayList<MGridColumnI> gridColumnArr = columns.getGridColumnArr();
		// columns must already be attached, since its list is read before this check. Columns that
		// are neither text nor select elements keep their own readonly setting.
		if (readonly) {
			for (int i = 0; i < gridColumnArr.size(); i++) {
				// Each entry is cast to MGridColumnElement first, so any other MGridColumnI
				// implementation in the list throws ClassCastException.
				MGridColumnElement gridColumn = (MGridColumnElement) gridColumnArr.get(i);
				if (gridColumn instanceof MGridTextElement) {
					((MGridTextElement) gridColumn).setReadonly(true);
				} else if (gridColumn instanceof MGridSelectElement) {
					((MGridSelectElement) gridColumn).setReadonly(true);
				}
			}
		}

	}

	// 根据数据源为带sum尾注的数值列计算合计
	public void initSum(MGridDataSource gridSource) throws JspException, AppException {
		// Only MGridTextInputTagImpl columns can carry a total; other column types are skipped.
		for (int i = 0; i < columns.getGridColumnArr().size(); i++) {
			if (columns.getGridColumnArr().get(i) instanceof MGridTextInputTagImpl) {
				MGridTextInputTagImpl column = (MGridTextInputTagImpl) columns.getGridColumnArr().get(i);
				// The name is lowercased before the data source lookup, which matches the
				// lowercased keys genJSONData writes.
				String columnName = column.getName().toLowerCase();
				String tail = column.getTail();
				// The tail needs "sum" anywhere in it, so "sum" and "avg,sum" both qualify, and
				// the data type must be exactly "number".
				if (tail != null && tail.indexOf("sum") >= 0 && "number".equals(column.getDataType())) {
					double sum;
					// In "multi" selection mode the total covers only selected rows; every other
					// mode, including null, totals all rows.
					if ("multi".equals(selectionMode)) {
						sum = gridSource.calculateSelectedSum(columnName);
					} else {
						sum = gridSource.calculateSum(columnName);
					}
					column.setSum(sum);
				}
			}
		}

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The outer container takes the content size and margins. displayType 0 adds inline-block
		// styling, and hidden appends display:none after it, so the hidden setting wins.
		sb.append("<div style=\"position:relative;height:" + getContentHeight() + "px;width:" + getContentWidth()
				+ "px;margin-top:" + getMarginTop() + "px;margin-right:" + getMarginRight() + "px;margin-bottom:"
				+ getMarginBottom() + "px;margin-left:" + getMarginLeft() + "px;"
				+ (getDisplayType() == 0
						? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;"
						: "")
				+ (isHidden() ? "display:none;" : "") + "\"" + "  id=\"" + domID + "_container1\">");
		// The inner container has the same size and clips overflow, so the grid never grows past
		// the computed height.
		sb.append("\t\t<div style=\"width:" + getContentWidth() + "px;height:" + getContentHeight()
				+ "px;overflow:hidden;\"" + " id=\"" + domID + "_container2\">");

		// With a title, 50px goes to the title strip. The view gets contentHeight-50 and the body
		// gets contentHeight-50-37-1, so a content height of 300 gives a view of 250 and a body of
		// 212.
		if (getTitle() != null) {
			sb.append("\t\t\t<div id=\"" + domID + "_mgrid_title\" class=\"dw-mgrid-title\"></div>");
			sb.append("\t\t\t<div id=\"" + domID + "\" name=\"" + name + "\" " + " _height=\""
					+ (getContentHeight() - 50) + "\" class=\"dw-mgrid-view\"" + " style=\"height:"
					+ (getContentHeight() - 50) + "px;\">");
			sb.append("\t\t\t\t<div id=\"" + domID + "_mgrid_head\" class=\"dw-mgrid-head\"></div>");
			sb.append("\t\t\t\t<div id=\"" + domID + "_mgrid_body\" class=\"dw-mgrid-body\" style=\"height:"
					+ (getContentHeight() - 50 - 37 - 1) + "px;\"></div>");
			sb.append("\t\t\t</div>");
		} else {
			// Without a title, the view has no inline height and the body is contentHeight-38, so
			// 300 gives 262.
			sb.append("\t\t\t<div id=\"" + domID + "\" name=\"" + name + "\" " + " _height=\"" + getContentHeight()
					+ "\" class=\"dw-mgrid-view\"" + ">");
			sb.append("\t\t\t\t<div id=\"" + domID + "_mgrid_head\" class=\"dw-mgrid-head\"></div>");
			sb.append("\t\t\t\t<div id=\"" + domID + "_mgrid_body\" class=\"dw-mgrid-body\" style=\"height:"
					+ (getContentHeight() - 37 - 1) + "px;\"></div>");
			sb.append("\t\t\t</div>");
		}
		sb.append("\t\t</div>");

		// 增加页面loading遮罩
		sb.append("<div class=\"dw-mgrid-loadingmask\" id=\"loadingmask_" + domID + "\"></div>");

		// The loading mask sits inside the outer container, after the clipped inner one.
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {

		// 在数据源初始化前，把MGrid对象捕捉到预备起来，供以后用。
		StringBuffer afterJS = new StringBuffer();
		// The post-init script finds the grid by name. If that name belongs to a different page
		// object, it alerts and stops instead of calling doActionAfterInit. Any thrown error is
		// reported through an alert.
		afterJS.append("(function(){");
		afterJS.append("\ttry{");// 少数情况下JSP页面上和MGrid标签同名，MGrid加了后缀递增的名字，而页面上的没有加，因此捕捉不到
		afterJS.append("\t\tvar o = getObject(\"" + name + "\");");
		afterJS.append("\t\tif(!(o instanceof MGrid)){");
		afterJS.append("\t\t\talert(\"初始化GRID标签【" + name + "】时，在JSP中发现一个与MGRID同名的对象，请检查!\");");
		afterJS.append("\t\t\treturn;");
		afterJS.append("\t\t}");
		afterJS.append("\t\to.doActionAfterInit();");
		afterJS.append("\t}catch(oE){ ");
		afterJS.append("\t\talert(\"MGrid【" + name + "】初始化失败!\"+oE.message);");
		afterJS.append("\t}");
		afterJS.append("}());");
		// The script is forwarded to the parent, so genJS fails with JspException when the tag has
		// no parent.
		this.addAfterInitJS(afterJS.toString());
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");// 使得js中的变量不泄露
		// The result is an expression, not a statement: new MGrid(config[, title][, columns]). The
		// arguments are positional, so with no title the columns script becomes the second
		// argument.
		sb.append("\t return\t\tnew MGrid(" + toJSON() + "");
		if (title != null)
			sb.append("\t\t," + title.genJS() + "");// 增加分组title功能
		if (columns != null)
			sb.append("\t\t," + columns.genJS() + "");
		sb.append("\t\t);");
		sb.append("}())");// 使得js中的变量不泄露
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// Starts from the superclass JSON and overlays the grid attributes. org.json drops a
			// key whose value is null, so unset string attributes such as event handlers are
			// missing from the output, not sent as null.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			jsonObject.put("gridSessionID", gridSessionID);
			jsonObject.put("dataSource", dataSource);
			jsonObject.put("height", height);
			jsonObject.put("readonly", readonly);
			jsonObject.put("selectionMode", selectionMode);
			jsonObject.put("showLineNumbers", showLineNumbers);
			jsonObject.put("appendRowMenu", appendRowMenu);
			jsonObject.put("deleteRowMenu", deleteRowMenu);
			jsonObject.put("insertRowMenu", insertRowMenu);
			jsonObject.put("exportMenu", exportMenu);
			jsonObject.put("sortMenu", sortMenu);
			jsonObject.put("rowMoveMenu", rowMoveMenu);
			jsonObject.put("dataFilterMenu", dataFilterMenu);
			jsonObject.put("onClickRow", onClickRow);
			jsonObject.put("onDblClickRow", onDblClickRow);
			jsonObject.put("onCheck", onCheck);
			jsonObject.put("onCheckAll", onCheckAll);
			jsonObject.put("onUncheckAll", onUncheckAll);
			jsonObject.put("onUncheck", onUncheck);
			jsonObject.put("onCurrentRowChanged", onCurrentRowChanged);
			jsonObject.put("onInsertRow", onInsertRow);
			jsonObject.put("onAppendRow", onAppendRow);
			jsonObject.put("onDeleteRow", onDeleteRow);
			jsonObject.put("onRowMove", onRowMove);
			jsonObject.put("actionAfterMultiBatchSet", actionAfterMultiBatchSet);
			jsonObject.put("autoAppendBlank", autoAppendBlank);
			jsonObject.put("isHalfWake", isHalfWake);
			jsonObject.put("allRowsUrl", allRowsUrl);
			jsonObject.put("pageMode", pageMode);
			jsonObject.put("rowCountUrl", rowCountUrl);
			jsonObject.put("pageRowsUrl", pageRowsUrl);
			jsonObject.put("pageModeSortableColumn", pageModeSortableColumn);
			jsonObject.put("summaryDescription", summaryDescription);
			jsonObject.put("exportFile", exportFile);
			jsonObject.put("isLov", isLov);
			// The debug flag comes from global configuration, not from a tag attribute.
			jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
			jsonObject.put("adjustColumnOrderMenu", adjustColumnOrderMenu);
			jsonObject.put("rowCount", orignDS.rowCount());
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException("解析Grid标签【" + name + "】的属性时出错，请检查！", e);
		} catch (AppException e) {
			throw new JspException("解析Grid标签【" + name + "】的属性时出错，请检查！", e);
		}

	}

	/**
	 * Builds one JSON object per data row with one key per grid column, giving an empty array for
	 * a null or empty store.
	 */
	private JSONArray genJSONData(DataStore data) throws JspException {
		try {
			ArrayList<MGridColumnI> gridColumnArr = null;
			if (columns != null) {
				gridColumnArr = columns.getGridColumnArr();
			}
			JSONArray jArrData = new JSONArray();
			if (data != null && data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
					JSONObject jObj = new JSONObject();
					// When the store has rows, columns must be attached, because gridColumnArr is
					// only filled from columns.
					for (int k = 0; k < gridColumnArr.size(); k++) {
						MGridColumnI colI = gridColumnArr.get(k);
						String columnName = colI.getName();

						// A column the row lacks becomes an empty string, so each object has
						// exactly one key per column.
						Object cellValue = "";
						if (data.containsItem(i, columnName)) {
							cellValue = data.getObject(i, columnName);
							// Strings pass through unchanged. Doubles become primitive doubles,
							// Dates become yyyyMMddHHmmss text, and nulls become "". Any other
							// type is stored as is.
							if (!(cellValue instanceof String)) {
								if (cellValue instanceof Double) {
									cellValue = ((Double) cellValue).doubleValue();
								} else if (cellValue instanceof Date) {
									cellValue = DateUtil.FormatDate((Date) cellValue, "yyyyMMddHHmmss");
								} else if (cellValue == null) {
									cellValue = "";
								}
							}
						}
						// Keys are lowercased, so a column named "UserName" is written as
						// "username".
						jObj.put(columnName.toLowerCase(), cellValue);
					}

					jArrData.put(jObj);
				}
			}
			return jArrData;
		} catch (Exception e) {
			// Any failure, including a missing columns list, is wrapped in a JspException naming
			// the grid.
			throw new JspException("解析MGrid标签【" + name + "】时,生成JSON数据时出错!", e);
		}
	}

	/**
	 * Same effect as setColumns: it replaces any earlier columns object.
	 */
	public void addGridColumns(MGridColumnsTagImpl columns) {
		this.columns = columns;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setSelectionMode(String selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setShowLineNumbers(boolean showLineNumbers) {
		this.showLineNumbers = showLineNumbers;
	}

	public void setAppendRowMenu(boolean appendRowMenu) {
		this.appendRowMenu = appendRowMenu;
	}

	public void setDeleteRowMenu(boolean deleteRowMenu) {
		this.deleteRowMenu = deleteRowMenu;
	}

	public void setInsertRowMenu(boolean insertRowMenu) {
		this.insertRowMenu = insertRowMenu;
	}

	public void setExportMenu(boolean exportMenu) {
		this.exportMenu = exportMenu;
	}

	public void setOnClickRow(String onClickRow) {
		this.onClickRow = onClickRow;
	}

	public void setOnDblClickRow(String onDblClickRow) {
		this.onDblClickRow = onDblClickRow;
	}

	public void setColumns(MGridColumnsTagImpl columns) {
		this.columns = columns;
	}

	public MGridColumnsTagImpl getColumns() {
		return columns;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setSortMenu(boolean sortMenu) {
		this.sortMenu = sortMenu;
	}

	public void setRowMoveMenu(boolean rowMoveMenu) {
		this.rowMoveMenu = rowMoveMenu;
	}

	public void setOnCheck(String onCheck) {
		this.onCheck = onCheck;
	}

	public void setOnCheckAll(String onCheckAll) {
		this.onCheckAll = onCheckAll;
	}

	public void setOnUncheckAll(String onUncheckAll) {
		this.onUncheckAll = onUncheckAll;
	}

	public void setOnUncheck(String onUncheck) {
		this.onUncheck = onUncheck;
	}

	public void setGridSessionID(String gridSessionID) {
		this.gridSessionID = gridSessionID;
	}

	// Session中的DS
	public void setOrignDS(DataStore orignDS) {
		this.orignDS = orignDS;
	}

	public void setDataFilterMenu(boolean dataFilterMenu) {
		this.dataFilterMenu = dataFilterMenu;
	}

	public void setHalfWake(boolean isHalfWake) {
		this.isHalfWake = isHalfWake;
	}

	/**
	 * A hidden grid takes no height. In height mode 0 the height attribute must be a plain integer
	 * string: "200" parses, but "200px" or null throws NumberFormatException.
	 */
	@Override
	public int calculateHeight() throws JspException {
		if (this.isHidden()) {
			return 0;
		}
		int heightMode = this.getHeightMode();
		if (heightMode == 0) {
			return Integer.parseInt(this.height);
		} else {
			return MIN_HEIGHT;
		}
	}

	/**
	 * Width is fixed at 350 whatever the attributes say.
	 */
	@Override
	public int calculateWidth() throws JspException {
		return 350;
	}

	public void setAllRowsUrl(String allRowsUrl) {
		this.allRowsUrl = allRowsUrl;
	}

	public void setPageMode(boolean pageMode) {
		this.pageMode = pageMode;
	}

	public void setRowCountUrl(String rowCountUrl) {
		this.rowCountUrl = rowCountUrl;
	}

	public void setPageRowsUrl(String pageRowsUrl) {
		this.pageRowsUrl = pageRowsUrl;
	}

	public void setPageModeSortableColumn(String pageModeSortableColumn) {
		this.pageModeSortableColumn = pageModeSortableColumn;
	}

	public String getSummaryDescription() {
		return summaryDescription;
	}

	public void setSummaryDescription(String summaryDescription) {
		this.summaryDescription = summaryDescription;
	}

	public void setExportFile(String exportFile) {
		this.exportFile = exportFile;
	}

	public void setLov(boolean isLov) {
		this.isLov = isLov;
	}

	/**
	 * Post-init scripts gather on the ancestor tag rather than here, and there must be a parent
	 * for them to go to.
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		MImpl parent = this.getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("解析【GridTagImpl】时，找不到父元素。");
		}
	}

	public String getOnCurrentRowChanged() {
		return onCurrentRowChanged;
	}

	public void setOnCurrentRowChanged(String onCurrentRowChanged) {
		this.onCurrentRowChanged = onCurrentRowChanged;
	}

	public void setActionAfterMultiBatchSet(String actionAfterMultiBatchSet) {
		this.actionAfterMultiBatchSet = actionAfterMultiBatchSet;
	}

	public MGridDataSource getGds() {
		return gds;
	}

	public void setGds(MGridDataSource gds) {
		this.gds = gds;
	}

	public boolean isAdjustColumnOrderMenu() {
		return adjustColumnOrderMenu;
	}

	public void setAdjustColumnOrderMenu(boolean adjustColumnOrderMenu) {
		this.adjustColumnOrderMenu = adjustColumnOrderMenu;
	}

	public String getOnInsertRow() {
		return onInsertRow;
	}

	public void setOnInsertRow(String onInsertRow) {
		this.onInsertRow = onInsertRow;
	}

	public String getOnAppendRow() {
		return onAppendRow;
	}

	public void setOnAppendRow(String onAppendRow) {
		this.onAppendRow = onAppendRow;
	}

	public String getOnDeleteRow() {
		return onDeleteRow;
	}

	public void setOnDeleteRow(String onDeleteRow) {
		this.onDeleteRow = onDeleteRow;
	}

	public String getOnRowMove() {
		return onRowMove;
	}

	public void setOnRowMove(String onRowMove) {
		this.onRowMove = onRowMove;
	}

	public boolean isAutoAppendBlank() {
		return autoAppendBlank;
	}

	public void setAutoAppendBlank(boolean autoAppendBlank) {
		this.autoAppendBlank = autoAppendBlank;
	}

	public void setTitle(MGridTitleTagImpl title) {
		this.title = title;
	}

	public MGridTitleTagImpl getTitle() {
		return title;
	}

}
