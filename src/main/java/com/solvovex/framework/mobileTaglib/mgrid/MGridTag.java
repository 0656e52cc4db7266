/*
 * Implements a JSP body tag for a data grid: it checks and stores its attributes, builds the grid
 * model and registers it with the enclosing tag. doStartTag creates a fresh MGridTagImpl, assigns
 * new DOM and session ids and resolves the margins. Column, title and child registrations forward
 * to that impl while the body is evaluated. doEndTag runs after them because it reads impl's
 * columns to shape the row data, builds an MGridDataSource and stores it in the session under the
 * session id. release then resets every attribute, so a reused tag instance starts from defaults.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource.MGridDataSource;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MGridTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	/**
	 * Created anew in each doStartTag and set to null in release; every method that forwards to it
	 * only works between those two calls.
	 */
	private MGridTagImpl impl;
	private String name = null; // 设置参数
	private String dataSource = null;// 设置参数
	/**
	 * "fit" means auto-sized; any other value is a pixel count with an optional "px" suffix,
	 * parsed in doEndTag.
	 */
	private String height = "fit";// 设置参数
	/**
	 * A fixed height below this is raised to it, e.g. "100px" becomes "160".
	 */
	private int minHeight=160;//最小高度设置

	private int minWidth=150;//最小宽度设置
	private boolean readonly = true;// 设置参数
	private String selectionMode = "single";// 设置参数
	private boolean showLineNumbers = true;// 设置参数
	private boolean adjustColumnOrderMenu = false;// 设置参数
	private boolean appendRowMenu = false;// 设置参数
	private boolean deleteRowMenu = false;// 设置参数
	private boolean insertRowMenu = false;// 设置参数
	private boolean exportMenu = true;// 设置参数
	private boolean sortMenu = true;
	private boolean rowMoveMenu = false;
	private boolean dataFilterMenu = false;// 设置参数
	private String onClickRow = null;// 设置参数
	private String onDblClickRow = null;// 设置参数
	private String onCheck = null; //设置参数
	private String onCheckAll = null; //设置参数
	private String onUncheckAll = null; //设置参数
	private String onUncheck = null; //设置参数
	private String onCurrentRowChanged = null; //当前行发生改变的事件
	private String onInsertRow;
	private String onAppendRow;
	private String onDeleteRow;
	private String onRowMove;
	private String actionAfterMultiBatchSet = null;// 设置参数

	private boolean autoAppendBlank = false;

	/**
	 * Fallback for any side still at -1 when doStartTag runs; if this is -1 too, such sides become
	 * 0.
	 */
	private int margin = 3; // 上下左右四个方向的外边距,默认是3，未单独配置的边使用这个值

	/**
	 * -1 marks a side as not set, so an explicit -1 on a side is replaced by the fallback rather
	 * than rejected.
	 */
	private int marginTop = -1;
	private int marginRight = -1;
	private int marginBottom = -1;
	private int marginLeft = -1;

	/**
	 * Never set by an attribute; doEndTag forces it to true when the grid is hidden.
	 */
	private boolean isHalfWake=false;
	private String domID = null;
	/**
	 * A new UUID per tag run; it keys the MGridDataSource in the session and is also handed to
	 * impl.
	 */
	private String gridSessionID = null;
	
	private boolean hidden=false;
	private String allRowsUrl=null;
	/**
	 * When true the grid may not use dataSource, and doEndTag forces it read-only with no row-move
	 * or filter menus.
	 */
	private boolean pageMode=false;
	private String rowCountUrl=null;
	private String pageRowsUrl=null;
	private String pageModeSortableColumn=null;

	private String summaryDescription=null;
	private String exportFile=null;
	
	private boolean isLov;
	/**
	 * Sets the same defaults as the field initializers; release repeats most of this list, so a
	 * new default must be added in all three places.
	 */
	public MGridTag()
	{
		super();
		name = null;// 设置参数
	    dataSource = null;// 设置参数
		height = "fit";// 设置参数
		minHeight=160;//最小高度设置
		minWidth=150;//最小宽度设置
		readonly = true;// 设置参数
		selectionMode = "single";// 设置参数
		showLineNumbers = true;// 设置参数
		adjustColumnOrderMenu = false;// 设置参数
		appendRowMenu = false;// 设置参数
		deleteRowMenu = false;// 设置参数
		insertRowMenu = false;// 设置参数
		exportMenu = true;// 设置参数
		sortMenu = true;
		rowMoveMenu = false;
		dataFilterMenu = false;// 设置参数
		onClickRow = null;// 设置参数
		onDblClickRow = null;// 设置参数
		onCheck = null; //设置参数
		onCheckAll = null; //设置参数
		onUncheckAll = null; //设置参数
		onUncheck = null; //设置参数
		onCurrentRowChanged = null; //设置参数


		actionAfterMultiBatchSet = null;// 设置参数

		onInsertRow=null;
		onAppendRow=null;
		onDeleteRow=null;
		onRowMove=null;
		
		autoAppendBlank = false;

		margin = 3; // 上下左右四个方向的外边距,默认是3
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
		
		isHalfWake=false;
		hidden=false;

		allRowsUrl=null;
		pageMode=false;
		rowCountUrl=null;
		pageRowsUrl=null;
		pageModeSortableColumn=null;

		summaryDescription=null;

	}

	public String getName()
	{
		return name;
	}

	public String getOnClickRow()
	{
		return onClickRow;
	}

	public String getOnDblClickRow()
	{
		return onDblClickRow;
	}

	/**
	 * Returns EVAL_BODY_INCLUDE so nested tags run directly against this tag. Any failure,
	 * including the checks' own JspExceptions, goes to JspExceptionHandler first and is then
	 * rethrown wrapped in a new JspException.
	 */
	public int doStartTag() throws JspException
	{
		try
		{
			domID = StringUtil.getUUID();
			gridSessionID = StringUtil.getUUID();
			impl = new MGridTagImpl();
			//Tag Attribute的检查
			if(true==pageMode&&(null!=dataSource)){
				throw new JspException("Grid在分页模式下【pageMode=true】，不能通过【dataSource】属性初始化GRID数据源!");
			}
			// Each unset side takes margin, e.g. margin=5, marginTop unset and marginLeft=2 gives
			// top 5 and left 2; with margin=-1 the unset sides become 0.
			if(marginTop==-1){
				if(margin==-1){
					marginTop=0;
				}else{
					marginTop=margin;
				}
			}
			
			if(marginRight==-1){
				if(margin==-1){
					marginRight=0;
				}else{
					marginRight=margin;
				}
			}
			
			if(marginBottom==-1){
				if(margin==-1){
					marginBottom=0;
				}else{
					marginBottom=margin;
				}
			}
			
			if(marginLeft==-1){
				if(margin==-1){
					marginLeft=0;
				}else{
					marginLeft=margin;
				}
			}
			
			// Catches explicit negatives other than -1 on a side, and a negative margin such as -4
			// copied into an unset side.
			if(marginLeft <0 || marginTop <0 || marginRight <0 || marginBottom <0){
				throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
			}
			
			// Must be a bare function name, so "afterSet" passes and "afterSet()" is rejected.
			if(( null!=actionAfterMultiBatchSet) && (actionAfterMultiBatchSet.indexOf("(")!=-1)){
				throw new JspException("grid标签actionAfterMultiBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
			}
			return EVAL_BODY_INCLUDE;
		}
		catch (Exception ex)
		{
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}

	/**
	 * Order matters: the data source is built from impl's columns, then impl is configured,
	 * initialised and attached to the parent, and only then are the column metadata and data
	 * wrapped and stored in the session.
	 */
	public int doEndTag() throws JspException
	{
		try
		{
			// Must run before release clears impl, and after the body has registered the columns
			// it pads rows against.
			DataStore orignDS = genDataSource();
			
              if(hidden==true){
				 isHalfWake=true;
			}
			
			// "300px" and "300" both parse to 300; a non-numeric value throws
			// NumberFormatException out of this method.
			if ((null != height) && (!"".equals(height))&&(!"fit".equals(height)))
			{
				int gridSettedHeight;
				if (height.indexOf("px") > -1)
				{
					gridSettedHeight = Integer.parseInt(height.substring(0, height.length() - 2));
				}
				else
				{
					gridSettedHeight = Integer.parseInt(height);
				}
				
				if(gridSettedHeight<minHeight){
					// Stored without "px", which the later height-mode branch accepts.
					height=String.valueOf(minHeight);
				}
			}
			
			if(pageMode){
				//分页模式下只读，且不提供行移动和数据过滤菜单
				readonly=true;
				rowMoveMenu=false;
				dataFilterMenu=false;
			}
			
			// Read-only grids never auto-append a blank row, so page mode turns this off too.
			if(readonly){
				autoAppendBlank=false;
			}
				
			// Every setting is copied to impl before impl.init() is called.
			impl.setDomID(domID);
			impl.setGridSessionID(gridSessionID);
			impl.setAppendRowMenu(this.appendRowMenu);
			impl.setAutoAppendBlank(this.autoAppendBlank);
			impl.setDataSource(this.dataSource);
			impl.setDeleteRowMenu(this.deleteRowMenu);
			impl.setExportMenu(this.exportMenu);
			impl.setHeight(this.height);
			impl.setInsertRowMenu(this.insertRowMenu);
			impl.setName(this.name);
			impl.setOnClickRow(this.onClickRow);
			impl.setOnDblClickRow(this.onDblClickRow);
			impl.setReadonly(this.readonly);
			impl.setSelectionMode(this.selectionMode);
			impl.setShowLineNumbers(this.showLineNumbers);
			impl.setSortMenu(sortMenu);
			impl.setRowMoveMenu(rowMoveMenu);
			impl.setDataFilterMenu(dataFilterMenu);
			impl.setOnCheck(onCheck);
			impl.setOnCheckAll(onCheckAll);
			impl.setOnUncheck(onUncheck);
			impl.setOnUncheckAll(onUncheckAll);
			impl.setOnAppendRow(onAppendRow);
			impl.setOnInsertRow(onInsertRow);
			impl.setOnRowMove(onRowMove);
			impl.setOnDeleteRow(onDeleteRow);
			
			impl.setActionAfterMultiBatchSet(actionAfterMultiBatchSet);
			
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setHalfWake(isHalfWake);
			impl.setOrignDS(orignDS);
			impl.setHidden(hidden);
			impl.setAllRowsUrl(allRowsUrl);
			impl.setPageMode(pageMode);
			impl.setRowCountUrl(rowCountUrl);
			impl.setPageRowsUrl(pageRowsUrl);
			impl.setPageModeSortableColumn(pageModeSortableColumn);
			
			impl.setSummaryDescription(summaryDescription);
			impl.setExportFile(exportFile);
			impl.setLov(isLov);
			impl.setOnCurrentRowChanged(onCurrentRowChanged);
			impl.setMinHeight(minHeight);
			impl.setMinWidth(minWidth);
	        impl.setAdjustColumnOrderMenu(this.adjustColumnOrderMenu);
			impl.init();

			// A hidden grid uses fixed mode with zero content size. Otherwise null, empty or "fit"
			// gives mode 2, and any other value gives mode 0 with its parsed pixel height.
			if(hidden==true){
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			}else{
				if ("fit".equals(height))
				{
					impl.setHeightMode(2);
				}
				else if ((null != height) && (!"".equals(height)))
				{
					if (height.indexOf("px") > -1)
					{
						// Still needed because height keeps its "px" suffix when it was not raised
						// to minHeight.
						height = height.substring(0, height.length() - 2);
					}
					impl.setHeightMode(0); // 0：固定高度
					impl.setFixContentHeight(Integer.parseInt(height));
				}
				else
				{
					impl.setHeightMode(2); // 默认是fit，即高度自适应
				}
				impl.setWidthMode(2); // 默认是fit，即宽度自适应
			}
			
			impl.setTagType(1);
			// Null when there is no enclosing tag; an enclosing tag that does not implement MTagI
			// makes the cast throw ClassCastException.
			MTagI parent = (MTagI) (getParent());
			if(null==parent){
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}

			parent.addChild(impl);
			// 将Grid的columns属性处理完毕，把column域的名称和类型放到DataStore里
			MGridColumnsTagImpl gridColumns = this.impl.getColumns();
			ArrayList<MGridColumnI> columnsArr = gridColumns.getGridColumnArr();
			HashMap<String, String> columConfig = new HashMap<String, String>();// <columnName,dataType>
			HashMap<String, String> columNames = new HashMap<String, String>();// <columnName,columnHead>
			ArrayList<String> requriedColumn = new ArrayList<String>();// <columnName1,columnName2>
			ArrayList<String> sumColumn = new ArrayList<String>();// <column_Name>
			HashMap<String, String> columnType = new HashMap<String, String>();
			HashMap<String, String> dateColumnSourceMask = new HashMap<String, String>();// <columnName,dataSourceformat>

			for (int i = 0; i < columnsArr.size(); i++)
			{
				boolean hasSum = false;
				String type = null;
				String sourceMask = null;
				MGridColumnI gridColumn = columnsArr.get(i);
				String name = gridColumn.getName().toLowerCase();
				String head = gridColumn.getHead();
				boolean isRequired = gridColumn.getRequired();
				// 构造界面上的column标签的信息，为了封装到GridDataSource对象中,传入GridSource的构造函数。
				columNames.put(name, head);
				if (isRequired)
				{
					requriedColumn.add(name);
				}

				if (gridColumn instanceof MGridTextInputTagImpl)
				{
					type = ((MGridTextInputTagImpl) gridColumn).getDataType();
					hasSum = ((MGridTextInputTagImpl) gridColumn).hasSum();
					if (hasSum)
					{
						sumColumn.add(name);
					}
					columConfig.put(name, type);
				}

				// Dropdowns are always typed as strings. Other column kinds that are neither
				// dropdowns nor text inputs get no type entry.
				if (gridColumn instanceof MGridDropdownTagImpl)
				{
					columnType.put(name, "string");
				}
				else if (gridColumn instanceof MGridTextInputTagImpl)
				{
					type = ((MGridTextInputTagImpl) gridColumn).getDataType();
					sourceMask = ((MGridTextInputTagImpl) gridColumn).getSourceMask();
					// Matching ignores case, so "Number" is accepted. Any other value, or a null
					// type, stops page rendering with this error.
					if ("string".equalsIgnoreCase(type))
					{
						columnType.put(name, "string");
					}
					else if ("date".equalsIgnoreCase(type))
					{
						columnType.put(name, "date");
						dateColumnSourceMask.put(name, sourceMask);
					}
					else if ("number".equalsIgnoreCase(type))
					{
						columnType.put(name, "number");
					}
					else
					{
						
						throw new JspException("MGrid【" + this.name + "】中定义的列【" + name + "】数据类型为【" + type
								+ "】，不是【date、string、number】中的一种，请检查!");
					}
				}
			}

			// fillData loads the resolved rows, and the sums are then computed from the filled
			// source before impl keeps it.
			MGridDataSource gridSource = new MGridDataSource(columConfig, columNames, requriedColumn, sumColumn,columnType, dateColumnSourceMask);
			gridSource.setName(this.name);
			
			gridSource.fillData(orignDS);
			impl.initSum(gridSource);
			impl.setGds(gridSource);

			// The grid's data stays in the session under the same id given to impl, after this
			// request's tag run ends.
			SessionUtil.putObjectAlone((HttpServletRequest) pageContext.getRequest(), gridSessionID, gridSource);

			// Clears impl and all attributes, so no code after this point may touch impl; the
			// parent already holds its own reference.
			this.release();//收集资源
			return super.doEndTag();
		}
		catch (AppException ex)
		{
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}

	/**
	 * Looks up dataSource by name across all scopes with findAttribute. A missing name, or an
	 * attribute that is not a DataStore, falls back to an empty store shaped after the columns.
	 * JspException from building that store is wrapped in AppException.
	 */
	protected DataStore genDataSource() throws AppException{
		try
		{
			DataStore ds = null;
			if ((null == dataSource) || ("".equals(dataSource)))
			{
				ds = genEmptyDS();
			}
			else
			{
				Object o = pageContext.findAttribute(dataSource);

				if (o instanceof DataStore)
				{
					ds = (DataStore) o;
				}
				else
				{
					ds=genEmptyDS();
				}
			}

			// A store without a type list gets one listing every column as a string type.
			if ((null == ds.getTypeList()) || ("".equals(ds.getTypeList())))
			{
				String typelist = "";
				String colName = null;
				String colType = "s";
				int i = 0;
	
				// For columns "id" and "name" the result is "id:s,name:s".
				for (i = 0; i < impl.getColumns().getGridColumnArr().size(); i++)
				{
					colName = (impl.getColumns()).getGridColumnArr().get(i).getName();
					typelist = typelist + colName + ":" + colType;
	
					if (i < (impl.getColumns().getGridColumnArr().size() - 1))
					{
						typelist = typelist + ",";
					}
				}
	
				if ((null != typelist) && (!"".equals(typelist)))
				{
					ds.setTypeList(typelist);
				}
	
			}
			// 补充字段，将界面上定义的列，但是后台未传递值的字段默认赋值为：null
			for (int i = 0; i < ds.rowCount(); i++)
			{
				// Only dropdown and text columns are padded; other column kinds hold no row data.
				for (int j = 0; j < impl.getColumns().getGridColumnArr().size(); j++)
				{
					MGridColumnI curCol = (impl.getColumns()).getGridColumnArr().get(j);
					if ((curCol instanceof MGridDropdownTagImpl) || (curCol instanceof MGridTextInputTagImpl))
					{
						String colName = curCol.getName();
						// Only absent keys are added, so values already present, including nulls,
						// are kept as they are.
						if (!ds.getRow(i).containsKey(colName))
						{
							ds.put(i, colName, null);
						}
					}
				}
			}
			return ds;
		}
		catch (JspException ex)
		{
			throw new AppException(ex);
		}
	}
	

	/**
	 * Builds a row-less DataStore whose type list names only dropdown and text columns, each as
	 * string type "s", e.g. "id:s,name:s". With no such columns, no type list is set.
	 */
	private DataStore genEmptyDS() throws JspException,AppException
	{
		DataStore ds = new DataStore();
		String typelist = "";
		String colName = null;
		String colType = "s";
		int i = 0;

		for (i = 0; i < impl.getColumns().getGridColumnArr().size(); i++)
		{
			// dropdown类型和textInput类型的控件，都认为是数据列，对于button类型的列，不参与grid数据交互
		    MGridColumnI curCol = (impl.getColumns()).getGridColumnArr().get(i);
			if ((curCol instanceof MGridDropdownTagImpl) || (curCol instanceof MGridTextInputTagImpl))
			{
				colName = curCol.getName();
				typelist = typelist + colName + ":" + colType;

				if (i < (impl.getColumns().getGridColumnArr().size() - 1))
				{
					typelist = typelist + ",";
				}
			}
		}

		if ((null != typelist) && (!"".equals(typelist)))
		{
			ds.setTypeList(typelist);
		}

		return ds;
	}

	
	/**
	 * Resets the instance to its constructor defaults and drops impl and both ids, so state from
	 * one use cannot leak into the next.
	 */
	public void release()
	{
		super.release();
		domID = null;
		gridSessionID = null;
		impl = null;
		
		name = null;
		dataSource = null;
		height = "fit";
		minHeight=160;//最小高度设置
		minWidth=150;
		readonly = true;
		selectionMode = "single";
		showLineNumbers = true;
		adjustColumnOrderMenu = false;
		appendRowMenu = false;
		deleteRowMenu = false;
		insertRowMenu = false;
		exportMenu = true;
		sortMenu = true;
		rowMoveMenu = false;
		dataFilterMenu = false;
		onClickRow = null;
		onDblClickRow = null;
		onCheck = null;
		onCheckAll = null;
		onUncheckAll = null;
		onUncheck = null;
		onCurrentRowChanged = null;
		actionAfterMultiBatchSet=null;
		
		onInsertRow=null;
		onAppendRow=null;
		onDeleteRow=null;
		onRowMove=null;

		autoAppendBlank = false;

		margin = 3; // 上下左右四个方向的外边距,默认是3
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
		
		isHalfWake=false;
		hidden=false;
		
		allRowsUrl=null;
		pageMode=false;
		rowCountUrl=null;
		pageRowsUrl=null;
		pageModeSortableColumn=null;
		summaryDescription=null;

	}
	
	public void setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
	}
	
	public void setMinHeight(int minHeight)
	{
		this.minHeight = minHeight;
	}
	
	/**
	 * Forwards to impl, so it only works after doStartTag has created impl.
	 */
	public void addGridColumns(MGridColumnsTagImpl columns)
	{
		impl.addGridColumns(columns);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public void setSelectionMode(String selectionMode)
	{
		this.selectionMode = selectionMode;
	}

	public void setShowLineNumbers(boolean showLineNumbers)
	{
		this.showLineNumbers = showLineNumbers;
	}

	public void setAppendRowMenu(boolean appendRowMenu)
	{
		this.appendRowMenu = appendRowMenu;
	}

	public void setDeleteRowMenu(boolean deleteRowMenu)
	{
		this.deleteRowMenu = deleteRowMenu;
	}

	public void setInsertRowMenu(boolean insertRowMenu)
	{
		this.insertRowMenu = insertRowMenu;
	}

	public void setExportMenu(boolean exportMenu)
	{
		this.exportMenu = exportMenu;
	}

	public void setOnClickRow(String onClickRow)
	{
		this.onClickRow = onClickRow;
	}

	public void setOnDblClickRow(String onDblClickRow)
	{
		this.onDblClickRow = onDblClickRow;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setImpl(MGridTagImpl impl)
	{
		this.impl = impl;
	}

	public void setSortMenu(boolean sortMenu)
	{
		this.sortMenu = sortMenu;
	}

	public void setRowMoveMenu(boolean rowMoveMenu)
	{
		this.rowMoveMenu = rowMoveMenu;
	}

	public void setDataFilterMenu(boolean dataFilterMenu)
	{
		this.dataFilterMenu = dataFilterMenu;
	}

	public void setOnCheck(String onCheck)
	{
		this.onCheck = onCheck;
	}

	public void setOnCheckAll(String onCheckAll)
	{
		this.onCheckAll = onCheckAll;
	}

	public void setOnUncheckAll(String onUncheckAll)
	{
		this.onUncheckAll = onUncheckAll;
	}

	public void setOnUncheck(String onUncheck)
	{
		this.onUncheck = onUncheck;
	}

	/**
	 * Delegates to impl, so it only works between doStartTag and release.
	 */
	public List<MImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	public void setAllRowsUrl(String allRowsUrl)
	{
		this.allRowsUrl = allRowsUrl;
	}
	
	public void setPageMode(boolean pageMode)
	{
		this.pageMode = pageMode;
	}
	
	public void setRowCountUrl(String rowCountUrl)
	{
		this.rowCountUrl = rowCountUrl;
	}
	
	public void setPageRowsUrl(String pageRowsUrl)
	{
		this.pageRowsUrl = pageRowsUrl;
	}
	
	public void setPageModeSortableColumn(String pageModeSortableColumn)
	{
		this.pageModeSortableColumn = pageModeSortableColumn;
	}
	

	public void setSummaryDescription(String summaryDescription)
	{
		this.summaryDescription = summaryDescription;
	}
	
	public void setExportFile(String exportFile)
	{
		this.exportFile = exportFile;
	}

	public void setLov(boolean isLov)
	{
		this.isLov=isLov;
	}

	public void setMarginTop(int marginTop)
	{
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight)
	{
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom)
	{
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft)
	{
		this.marginLeft = marginLeft;
	}

	/**
	 * Sets the fallback applied in doStartTag to each side still at -1.
	 */
	public void setMargin(int margin)
	{
		this.margin = margin;
	}

	public void setOnCurrentRowChanged(String onCurrentRowChanged)
	{
		this.onCurrentRowChanged = onCurrentRowChanged;
	}

	public void setActionAfterMultiBatchSet(String actionAfterMultiBatchSet)
	{
		this.actionAfterMultiBatchSet = actionAfterMultiBatchSet;
	}

	public MGridTagImpl getImpl()
	{
		return impl;
	}

	public void setAdjustColumnOrderMenu(boolean adjustColumnOrderMenu)
	{
		this.adjustColumnOrderMenu = adjustColumnOrderMenu;
	}

	public void setAutoAppendBlank(boolean autoAppendBlank)
	{
		this.autoAppendBlank = autoAppendBlank;
	}

	public void setOnAppendRow(String onAppendRow)
	{
		this.onAppendRow = onAppendRow;
	}

	public void setOnInsertRow(String onInsertRow)
	{
		this.onInsertRow = onInsertRow;
	}

	public void setOnDeleteRow(String onDeleteRow)
	{
		this.onDeleteRow = onDeleteRow;
	}

	public void setOnRowMove(String onRowMove)
	{
		this.onRowMove = onRowMove;
	}

	/**
	 * Child models go into impl, which doEndTag later hands to the parent tag.
	 */
	public void addChild(MImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	/**
	 * Forwards to impl, which must already exist from doStartTag.
	 */
	public void setTitle(MGridTitleTagImpl titleTag)
	{
		impl.setTitle(titleTag);
	}
}
