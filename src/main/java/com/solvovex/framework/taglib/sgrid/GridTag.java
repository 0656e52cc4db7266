/*
 * Turns a grid tag and its nested column, title and menu tags into a GridTagImpl render model plus
 * a GridDataSource kept in the session. doStartTag creates the impl, a DOM id and a session key,
 * resolves the margins and checks attribute rules. While the body is evaluated, child tags fill
 * the impl through addGridColumns, addPopMenu, setTitle and addChild. doEndTag then loads or
 * builds the DataStore, normalises height and menu flags and copies the attributes onto the impl.
 * It attaches the impl to the parent tag, derives per-column metadata into a GridDataSource and
 * stores that under the session key. It ends by calling release, so the impl and the attributes
 * last for one start/end cycle.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.FieldSet.FieldSetTag;
import com.solvovex.framework.taglib.FieldSet.FieldSetTagImpl;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.taglib.tab.TabPageTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * 构成列表grid所需要的grid标签.<BR>
 * <ul>
 * <li>grid表格构成上,行和列可分别定义列表描述信息。</li>
 * <li>grid表格显示的前提，是对数据表中grid各列的描述。</li>
 * <li>grid标签中使用&lt;dw:gridColumns&gt;和&lt;dw:gridColumns&gt;描述数据表中的各列信息。</li>
 * </ul>
 * <br>
 * 样例:<BR>
 * 
 * <pre>
 * &lt; sgrid:grid dataSource=&quot;dsSoe&quot; height=&quot;400px&quot; readonly=&quot;true&quot;
 *    appendRowMenu=&quot;false&quot; deleteRowMenu=&quot;false&quot; insertRowMenu=&quot;false&quot;&gt;
 * &lt; dw:popMenu id=&quot;s_popMenu1&quot; text=&quot;测试菜单项一&quot;/&gt;
 * &lt; dw:popMenu id=&quot;s_popMenu2&quot; text=&quot;测试菜单项二&quot;/&gt;
 * &lt; sgrid:gridColumns&gt;
 * &lt; sgrid:gridTextInput name=&quot;org_id&quot; head=&quot;单位编号&quot; cellEditable=&quot;true&quot; dataType=&quot;string&quot; sourceMask=&quot;&quot; mask=&quot;&quot; width=&quot;100&quot; align=&quot;&quot;/&gt;
 * &lt; sgrid:gridTextInput name=&quot;org_name&quot; head=&quot;单位名称&quot; width=&quot;50&quot; align=&quot;left&quot;/&gt;
 * &lt;/ sgrid:gridColumns&gt;
 * &lt; sgrid:gridColumns&gt;
 * &lt; sgrid:gridDropDown name=&quot;major&quot; head=&quot;专业&quot; dataSource=&quot;st_dropdown&quot; sourceName=&quot;cfdm&quot; sourceMask=&quot;&quot; mask=&quot;&quot; width=&quot;120&quot; align=&quot;&quot;/&gt;
 * &lt; sgrid:gridTextInput name=&quot;cname&quot; head=&quot;学生名称&quot; width=&quot;100&quot; align=&quot;&quot;/&gt;
 * &lt; sgrid:gridDropDownGrid name=&quot;major&quot; dataSource=&quot;st_dropdown&quot; displayColumns=&quot;num:zydm;name:zymc&quot; valueColum=&quot;num&quot; head=&quot;专业代码&quot; dataType=&quot;string&quot; sourceMask=&quot;&quot; mask=&quot;&quot; width=&quot;10&quot; align=&quot;&quot;/&gt;
 * &lt; sgrid:gridLovInput req_key=&quot;base.org.all&quot; name=&quot;org_name&quot; head=&quot;学生单位&quot;
 *    displayColumns=&quot;id:org_id;name:org_name&quot; valueColum=&quot;id&quot; dataType=&quot;string&quot;
 *    sourceMask=&quot;&quot; mask=&quot;如*3*&quot; width=&quot;&quot; align=&quot;left&quot; highlightCondition=&quot;org_name=='1'&quot; highlightColor=&quot;red&quot;/&gt;
 * &lt; sgrid:gridDate name=&quot;catch_date&quot; head=&quot;日期&quot; mask=&quot;yyyy-mm-dd&quot; sourceMask=&quot;yyyymmdd&quot; dataType=&quot;date&quot; cellEditable=&quot;true&quot;/&gt;
 * &lt; sgrid:gridNumber name=&quot;cname&quot; head=&quot;学生数量&quot; dataType=&quot;integer&quot; mask=&quot;#,##0&quot;  /&gt;
 * &lt; sgrid:gridCheckBox name=&quot;learning&quot; head=&quot;学习&quot; label=&quot;&quot; width=&quot;&quot; align=&quot;&quot; trueValue=&quot;是&quot; falseValue=&quot;否&quot; disabled=&quot;false&quot;/&gt;
 * &lt; sgrid:gridMultiSelect name=&quot;qt_selected&quot; displayColumns=&quot;id,name&quot; valueColumns=&quot;id&quot; head=&quot;群体类别&quot; dataType=&quot;&quot; dataSource=&quot;st_multiSelect&quot; separator=&quot;,&quot; width=&quot;90&quot; align=&quot;&quot; readonly=&quot;false&quot;/&gt;
 * &lt; sgrid:gridMultiEditType name=&quot;input_type&quot; value=&quot;textInout&quot; head=&quot;类型&quot; label=&quot;&quot; width=&quot;&quot; align=&quot;&quot;&gt;
 * &lt; sgrid:multiEditTextInput/&gt;
 * &lt; sgrid:multiEditDropDown/&gt;
 * &lt; sgrid:multiEditLOVInput req_key=&quot;base.org.all&quot; displayColumns=&quot;id:inner_code;name:org_name&quot; valueColum=&quot;id&quot;/&gt;
 * &lt;/ sgrid:gridMultiEditType&gt;
 * &lt; sgrid:gridTextInput name=&quot;start_date&quot; align=&quot;&quot; width=&quot;110&quot; head=&quot;开始时间&quot; sourceMask=&quot;yyyy-mm-dd&quot; mask=&quot;yyyy-mm-dd&quot; dataType=&quot;date&quot;/&gt;
 * &lt; sgrid:gridTextInput name=&quot;end_date&quot; align=&quot;&quot; width=&quot;110&quot; head=&quot;结束时间&quot; sourceMask=&quot;yyyy-mm-dd&quot; mask=&quot;yyyy-mm-dd&quot; dataType=&quot;date&quot;/&gt;
 * &lt; sgrid:gridTextInput name=&quot;begin_year&quot; align=&quot;&quot; width=&quot;50&quot; head=&quot;入校年份&quot; sourceMask=&quot;&quot; mask=&quot;&quot; dataType=&quot;string&quot;/&gt;
 * &lt; sgrid:gridTextInput name=&quot;end_year&quot; align=&quot;&quot; width=&quot;50&quot; head=&quot;毕业年份&quot; sourceMask=&quot;&quot; mask=&quot;&quot; dataType=&quot;string&quot;/&gt;
 * &lt; sgrid:gridTextInput name=&quot;post_name&quot; align=&quot;&quot; width=&quot;150&quot; head=&quot;任职整体&quot; sourceMask=&quot;&quot; mask=&quot;&quot; dataType=&quot;string&quot;/&gt;
 * &lt;/ sgrid:gridColumns&gt;
 * &lt;/ sgrid:grid&gt;
 * </pre>
 */
public class GridTag extends BodyTagSupport implements STagI
{

	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String name;

	@BizSceneTagAttr
	private String dataSource;

	@BizSceneTagAttr
	private String height;

	/**
	 * Floor for a fixed height: doEndTag raises a smaller numeric height to this value, and under
	 * the ext theme the wrapping field set gets 62 plus this value as its own minimum.
	 */
	@BizSceneTagAttr
	private int minHeight;

	@BizSceneTagAttr
	private int minWidth;

	@BizSceneTagAttr
	private boolean readonly;

	@BizSceneTagAttr
	private String selectionMode;

	@BizSceneTagAttr
	private boolean showLineNumbers;

	@BizSceneTagAttr
	private boolean hidden;

	@BizSceneTagAttr
	private boolean adjustColumnOrderMenu;

	@BizSceneTagAttr
	private boolean appendRowMenu;

	@BizSceneTagAttr
	private boolean deleteRowMenu;

	@BizSceneTagAttr
	private boolean insertRowMenu;

	@BizSceneTagAttr
	private boolean exportMenu;

	@BizSceneTagAttr
	private boolean sortMenu;

	@BizSceneTagAttr
	private boolean rowMoveMenu;

	@BizSceneTagAttr
	private boolean dataFilterMenu;

	@BizSceneTagAttr
	private boolean printMenu;

	@BizSceneTagAttr
	private String onClickRow;

	@BizSceneTagAttr
	private String onDblClickRow;

	@BizSceneTagAttr
	private String onCheck;

	@BizSceneTagAttr
	private String onCheckAll;

	@BizSceneTagAttr
	private String onUncheckAll;

	@BizSceneTagAttr
	private String onUncheck;

	@BizSceneTagAttr
	private String onCurrentRowChanged;

	@BizSceneTagAttr
	private String onInsertRow;

	@BizSceneTagAttr
	private String onAppendRow;

	@BizSceneTagAttr
	private String onDeleteRow;

	@BizSceneTagAttr
	private String onRowMove;

	@BizSceneTagAttr
	private String actionAfterMultiBatchSet;

	@BizSceneTagAttr
	private String actionAfterDataFilter;

	@BizSceneTagAttr
	private String actionAfterCancelDataFilter;

	@BizSceneTagAttr
	private boolean autoAppendBlank;

	/**
	 * Shared margin for every side whose own margin is still -1; if this is also -1, such sides
	 * become 0 in doStartTag.
	 */
	@BizSceneTagAttr
	private int margin;

	/**
	 * -1 is the "not set" marker that doStartTag replaces with margin, or with 0 when margin is
	 * also -1.
	 */
	@BizSceneTagAttr
	private int marginTop;

	@BizSceneTagAttr
	private int marginRight;

	@BizSceneTagAttr
	private int marginBottom;

	@BizSceneTagAttr
	private int marginLeft;

	/**
	 * Regenerated in every doStartTag, so each rendering of the tag gets its own DOM id even when
	 * the handler instance is reused.
	 */
	private String domID = null;

	/**
	 * Key under which doEndTag stores the GridDataSource in the session; it is also handed to the
	 * impl so the rendered grid can refer to that entry.
	 */
	private String gridSessionID = null;

	/**
	 * Created in doStartTag and nulled by release, so the delegating methods such as
	 * addGridColumns, addPopMenu, setTitle and addChild only work while the tag body is being
	 * processed.
	 */
	private GridTagImpl impl;

	// --分页用属性--------
	/**
	 * 分页模式下获取grid所有数据的URL值
	 */
	@BizSceneTagAttr
	private String allRowsUrl;
	/**
	 * 标识该列表是否采用分页的方式加载数据，默认false
	 */
	@BizSceneTagAttr
	private boolean pageMode;
	/**
	 * 分页模式下获取grid总行数的URL值
	 */
	@BizSceneTagAttr
	private String rowCountUrl;
	/**
	 * 分页模式下获取某页数据的URL值
	 */
	@BizSceneTagAttr
	private String pageRowsUrl;

	/**
	 * 分页模式下可排序的列
	 */
	@BizSceneTagAttr
	private String pageModeSortableColumn;

	/**
	 * 分页模式下，分页工具栏上统计信息的描述
	 */
	@BizSceneTagAttr
	private String summaryDescription;

	/**
	 * 分页模式下，grid每页显示的行数
	 */
	@BizSceneTagAttr
	private int rowCountPerPage;

	/**
	 * 配置Grid导出信息，比如：studend_id:学号:20,student_name:姓名:20
	 */
	@BizSceneTagAttr
	private String exportFile;

	/**
	 * 隐藏或位于tabpage中时为true，默认false
	 */
	private boolean isHalfWake;

	@BizSceneTagAttr
	private boolean isLov;

	/**
	 * Not copied to the grid impl; it only controls the field set that wraps a titled grid under
	 * the ext theme.
	 */
	private boolean expandable;

	@BizSceneTagAttr
	private boolean showExportMenuInBottom;

	@BizSceneTagAttr
	private boolean showMsgFillEmpty;

	@BizSceneTagAttr
	private boolean showTailPageMode;

	/**
	 * Default state; release restores these same values, so a reused handler starts each use from
	 * identical defaults.
	 */
	private String checkActionOnDeleteRowMenu;

	public GridTag()
	{
		name = null;
		dataSource = null;
		// "fit" selects height mode 2 in doEndTag; a number, with or without "px", gives a fixed
		// height.
		height = "fit";
		minHeight = 150;
		minWidth = 150;
		// Grids start read-only, and read-only forces autoAppendBlank off in doEndTag.
		readonly = true;
		selectionMode = "single";
		showLineNumbers = true;
		adjustColumnOrderMenu = false;
		appendRowMenu = false;
		deleteRowMenu = false;
		insertRowMenu = false;
		exportMenu = true;
		sortMenu = true;
		printMenu = false;
		rowMoveMenu = false;
		dataFilterMenu = false;
		onClickRow = null;
		onDblClickRow = null;
		onCheck = null;
		onCheckAll = null;
		onUncheckAll = null;
		onUncheck = null;
		onCurrentRowChanged = null;
		actionAfterMultiBatchSet = null;
		actionAfterDataFilter = null;
		actionAfterCancelDataFilter = null;
		onInsertRow = null;
		onAppendRow = null;
		onDeleteRow = null;
		onRowMove = null;
		autoAppendBlank = false;
		// Side margins start at -1 so that, unless set, they take this shared value of 10 in
		// doStartTag.
		margin = 10;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
		isHalfWake = false;
		hidden = false;
		allRowsUrl = null;
		pageMode = false;
		rowCountUrl = null;
		pageRowsUrl = null;
		pageModeSortableColumn = null;
		summaryDescription = null;
		expandable = true;
		showExportMenuInBottom = false;
		checkActionOnDeleteRowMenu = null;
		showMsgFillEmpty = true;
		showTailPageMode = false;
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

	public int doStartTag() throws JspException
	{
		try
		{
			// Both identifiers are drawn here rather than in the constructor because the container
			// may reuse one handler for several tags.
			domID = StringUtil.getUUID();
			gridSessionID = StringUtil.getUUID();
			// The impl has to exist before the body runs, because nested column and menu tags add
			// themselves to it through this tag.
			impl = new GridTagImpl();
			// In page mode rows come from the page URLs, so naming a dataSource as well is
			// rejected.
			if (pageMode == true)
			{
				if (dataSource != null)
				{
					throw new JspException("Grid在分页模式下【pageMode=true】，不能通过【dataSource】属性初始化GRID数据源!");
				}
			}
			// Each side resolves the same way; for example margin=5 and marginTop=20 gives top 20
			// and right, bottom and left 5, while margin=-1 leaves the unset sides at 0.
			if (marginTop == -1)
			{
				if (margin == -1)
				{
					marginTop = 0;
				}
				else
				{
					marginTop = margin;
				}
			}
			if (marginRight == -1)
			{
				if (margin == -1)
				{
					marginRight = 0;
				}
				else
				{
					marginRight = margin;
				}
			}

			if (marginBottom == -1)
			{
				if (margin == -1)
				{
					marginBottom = 0;
				}
				else
				{
					marginBottom = margin;
				}
			}

			if (marginLeft == -1)
			{
				if (margin == -1)
				{
					marginLeft = 0;
				}
				else
				{
					marginLeft = margin;
				}
			}

			// Reached only with an explicit negative value, for example marginLeft=-3, or
			// margin=-2 with a side left unset.
			if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0)
			{
				throw new JspException("对名为【" + this.name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
			}

			// The value is passed on as a bare function name, so a call form such as "afterSet()"
			// is refused.
			if (actionAfterMultiBatchSet != null && actionAfterMultiBatchSet.indexOf("(") != -1)
			{
				throw new JspException("grid标签actionAfterMultiBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
			}

			// Walks all ancestors; the first hidden PanelTag marks this grid hidden as well, and
			// the body is still included either way.
			Tag pTag = this.getParent();
			while (pTag != null)
			{
				if (pTag instanceof PanelTag && ((PanelTag) pTag).isHidden())
				{
					hidden = true;
					return EVAL_BODY_INCLUDE;
				}
				pTag = pTag.getParent();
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
	 * Returns the nearest TabPageTag ancestor at any depth, or null when the grid is not inside a
	 * tab page.
	 */
	private TabPageTag inWhichTabPage()
	{
		Tag p = this;
		while ((p = p.getParent()) != null)
		{
			if (p instanceof TabPageTag)
			{
				return (TabPageTag) p;
			}
		}
		return null;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			// Must run before release and after the body, because the empty type list is built
			// from the columns that child tags have added to impl.
			DataStore orignDS = genDataSource();
			// A grid that is hidden or inside a tab page is marked half-awake; only a visible grid
			// is registered with its tab page by name.
			if (hidden)
				isHalfWake = true;
			TabPageTag t = inWhichTabPage();
			if (t != null)
			{
				isHalfWake = true;// 只要在tabpage中，就设置为半唤醒
				if (!hidden)
					t.addGrid(this.name);
			}

			// Clamps a fixed height to minHeight; for example with the default 150, "100px"
			// becomes "150" with the unit dropped, while "400px" stays unchanged.
			if (height != null && !"".equals(height) && !"fit".equals(height))
			{
				int gridSettedHeight = 0;
				if (height.indexOf("px") > -1)
				{
					// A "px" suffix is cut off as the last two characters before parsing, so
					// "400px" parses as 400.
					gridSettedHeight = Integer.parseInt(height.substring(0, height.length() - 2));
				}
				else
				{
					gridSettedHeight = Integer.parseInt(height);
				}
				if (gridSettedHeight < minHeight)
				{
					height = String.valueOf(minHeight);
				}
			}
			// Page mode forces read-only and turns off row moving and data filtering; read-only in
			// turn forces autoAppendBlank off, so the two checks must stay in this order.
			if (pageMode)
			{
				readonly = true;
				rowMoveMenu = false;
				dataFilterMenu = false;
			}
			if (readonly)
			{
				autoAppendBlank = false;
			}
			// Each comma-separated entry must have exactly three colon-separated parts: column
			// name, export title and width. For example "a:A:20,b:B:20" passes, while "a:A"
			// throws.
			if ((exportFile != null) && (!exportFile.equals("")))
			{
				String[] exportColInfo = exportFile.split(",");
				String[] exportColName = new String[exportColInfo.length];
				for (int i = 0; i < exportColInfo.length; i++)
				{
					exportColName[i] = exportColInfo[i].split(":")[0];
					if (exportColInfo[i].split(":").length != 3)
					{
						throw new JspException("Grid导出信息相关属性【exportFile】格式配置错误，现配置为【" + exportFile + "】，正确格式为【(Grid列name):(导出列显示标题):(导出列长度)】，导出多列用【,】分隔！请检查！");
					}
				}
			}
			// Attributes are copied only after all normalisation above, so the impl sees the
			// clamped height and the forced menu flags.
			impl.setDomID(domID);
			impl.setGridSessionID(gridSessionID);
			impl.setAppendRowMenu(appendRowMenu);
			impl.setAutoAppendBlank(autoAppendBlank);
			impl.setDataSource(dataSource);
			impl.setDeleteRowMenu(deleteRowMenu);
			impl.setExportMenu(exportMenu);
			impl.setHeight(height);
			impl.setInsertRowMenu(insertRowMenu);
			impl.setName(name);
			impl.setOnClickRow(onClickRow);
			impl.setOnDblClickRow(onDblClickRow);
			impl.setReadonly(readonly);
			impl.setSelectionMode(selectionMode);
			impl.setShowLineNumbers(showLineNumbers);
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
			impl.setActionAfterDataFilter(actionAfterDataFilter);
			impl.setActionAfterCancelDataFilter(actionAfterCancelDataFilter);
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
			impl.setRowCountPerPage(rowCountPerPage);
			impl.setExportFile(exportFile);
			impl.setLov(isLov);
			impl.setOnCurrentRowChanged(onCurrentRowChanged);
			impl.setMinHeight(minHeight);
			impl.setMinWidth(minWidth);
			impl.setAdjustColumnOrderMenu(adjustColumnOrderMenu);
			impl.setShowExportMenuInBottom(showExportMenuInBottom);
			impl.setPrintMenu(printMenu);
			impl.setCheckActionOnDeleteRowMenu(checkActionOnDeleteRowMenu);
			impl.setShowMsgFillEmpty(showMsgFillEmpty);
			impl.setShowTailPageMode(showTailPageMode);
			// init runs after every setter; the height and width modes set next come afterwards
			// and are not seen by init.
			impl.init();

			// Hidden grids get fixed zero sizes. Otherwise "fit", null or "" select mode 2, and a
			// number selects mode 0 with that fixed content height, for example "400px" giving
			// 400.
			if (hidden)
			{
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			}
			else
			{
				if ("fit".equals(height))
				{
					impl.setHeightMode(2);

				}
				else if (height != null && !"".equals(height))
				{
					if (height.indexOf("px") > -1)
					{
						height = height.substring(0, height.length() - 2);
					}
					impl.setHeightMode(0);
					impl.setFixContentHeight(Integer.parseInt(height));
				}
				else
				{
					impl.setHeightMode(2);
				}
				impl.setWidthMode(2);
			}

			this.impl.setTagType(1);
			// The parent must be an STagI; a null parent means the grid is not nested under the
			// page's body tag.
			STagI parent = (STagI) getParent();
			if (parent == null)
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			else
			{
				// The nesting level is looked up only when a title is set, because the loop
				// conditions check the title. The nearest FieldSetTag, PanelTag or BodyTag
				// supplies the level.
				int parentLevel = 0;
				Tag pTag = this.getParent();
				while (pTag != null && impl.getTitle() != null)
				{
					if (pTag instanceof FieldSetTag)
					{
						parentLevel = ((FieldSetTag) pTag).getLevel();
						break;
					}
					else if (pTag instanceof PanelTag)
					{
						parentLevel = ((PanelTag) pTag).getLevel();
						break;
					}
					else if (pTag instanceof BodyTag)
					{
						parentLevel = ((BodyTag) pTag).getLevel();
						break;
					}
					pTag = pTag.getParent();
				}
				pTag = this.getParent();
				// When no container supplied a level, a TabPageTag ancestor counts as level 1.
				if (parentLevel == 0)
				{
					while (pTag != null && impl.getTitle() != null)
					{
						if (pTag instanceof TabPageTag)
						{
							parentLevel = 1;
							break;
						}
						pTag = pTag.getParent();
					}
				}
				// Under the default theme, or under ext with a parent level of 2, the grid impl is
				// added directly to the parent.
				if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")|| (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")&&parentLevel==2))
				{
					parent.addChild(impl);
				}
				else
				{
					if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
					{
						// Under ext, a titled grid is wrapped in a new bordered field set one
						// level deeper than its container. The field set takes the title text and
						// a random DOM id, and the grid becomes its only child.
						if (impl.getTitle() != null)// 设置过title
						{
							String labelValue = impl.getTitle().getValue();
							FieldSetTagImpl fieldSetImpl = new FieldSetTagImpl();
							String fieldSetImplDomID = "dw_fieldSet_" + StringUtil.getUUID();
							fieldSetImpl.setBorderLeft(1);
							fieldSetImpl.setBorderRight(1);
							fieldSetImpl.setBorderTop(1);
							fieldSetImpl.setBorderBottom(1);
							fieldSetImpl.setName(fieldSetImplDomID);
							fieldSetImpl.setDomID(fieldSetImplDomID);
							fieldSetImpl.setMarginBottom(10);
							fieldSetImpl.setMarginLeft(10);
							fieldSetImpl.setMarginRight(10);
							fieldSetImpl.setMarginTop(10);
							fieldSetImpl.setHidden(hidden);
							fieldSetImpl.setExpandable(expandable);
							fieldSetImpl.setLevel(parentLevel + 1);
							fieldSetImpl.setLabelValue(labelValue);
							// The extra 62 on top of the grid's minimum height is for the field
							// set around it; with the default 150 the field set minimum is 212.
							fieldSetImpl.setMinHeight(62 + minHeight);
							fieldSetImpl.setHasTag(false);
							if (hidden)
							{
								fieldSetImpl.setHeightMode(0);
								fieldSetImpl.setFixContentHeight(0);
								fieldSetImpl.setWidthMode(0);
								fieldSetImpl.setFixContentWidth(0);
							}
							else
							{
								// A fixed-height grid (mode 0) gets field set height mode 1, and a
								// fitting grid gets mode 2.
								if (impl.getHeightMode() != 2)
								{
									fieldSetImpl.setHeightMode(1);
								}
								else
								{
									fieldSetImpl.setHeightMode(2);
								}
								fieldSetImpl.setWidthMode(2);
							}
							// Only a direct TabPageTag parent drops the field set's horizontal
							// margins; deeper nesting keeps the 10 set above.
							if (this.getParent() instanceof TabPageTag)
							{
								fieldSetImpl.setMarginLeft(0);
								fieldSetImpl.setMarginRight(0);
							}
							fieldSetImpl.setTagType(6);
							fieldSetImpl.addChild(impl);
							parent.addChild(fieldSetImpl);
						}
						else
						{
							parent.addChild(impl);
						}
					}
				}
			}

			// Builds the column metadata for the GridDataSource; column names are lowercased here
			// and used as keys in every map and list below.
			GridColumnsTagImpl gridColumns = impl.getColumns();
			ArrayList<GridColumnI> columnsArr = gridColumns.getGridColumnArr();
			// 列所支持的格式
			HashMap<String, String> columConfig = new HashMap<String, String>();

			HashMap<String, String> columNames = new HashMap<String, String>();
			ArrayList<String> requriedColumn = new ArrayList<String>();
			ArrayList<String> sumColumn = new ArrayList<String>();
			ArrayList<String> maxColumn = new ArrayList<String>();
			ArrayList<String> minColumn = new ArrayList<String>();
			ArrayList<String> averageColumn = new ArrayList<String>();
			// Grid列中实际存在的数据类型
			HashMap<String, String> columnType = new HashMap<String, String>();
			// Grid列中为日期时的SourceMask
			HashMap<String, String> dateColumnSourceMask = new HashMap<String, String>();

			for (int i = 0; i < columnsArr.size(); i++)
			{
				boolean hasSum = false;
				boolean hasMax = false;
				boolean hasMin = false;
				boolean hasAverage = false;
				String type = null;
				String sourceMask = null;
				GridColumnI gridColumn = columnsArr.get(i);
				// This local name hides the field of the same name inside the loop, which is why
				// the error below uses this.name for the grid's own name.
				String name = gridColumn.getName().toLowerCase();
				String head = gridColumn.getHead();
				boolean isRequired = gridColumn.getRequired();
				columNames.put(name, head);
				if (isRequired)
				{
					requriedColumn.add(name);
				}
				// Only text-input columns report a data type and aggregates. Their type goes to
				// columConfig, and each aggregate flag adds the column to the matching sum, max,
				// min or average list.
				if (gridColumn instanceof GridTextInputTagImpl)
				{
					type = ((GridTextInputTagImpl) gridColumn).getDataType();
					hasSum = ((GridTextInputTagImpl) gridColumn).hasSum();
					hasMax = ((GridTextInputTagImpl) gridColumn).hasMax();
					hasMin = ((GridTextInputTagImpl) gridColumn).hasMin();
					hasAverage = ((GridTextInputTagImpl) gridColumn).hasAverage();
					if (hasSum)
					{
						sumColumn.add(name);
					}
					if (hasMax)
					{
						maxColumn.add(name);
					}
					if (hasMin)
					{
						minColumn.add(name);
					}
					if (hasAverage)
					{
						averageColumn.add(name);
					}
					columConfig.put(name, type);
				}

				// Picks the data type the GridDataSource expects. Checkbox columns are "checkbox"
				// and the listed widget types are "string". Text inputs map their declared type,
				// and a column of any other class gets no entry.
				if (gridColumn instanceof GridCheckboxTagImpl)
				{
					columnType.put(name, "checkbox");
				}
				else if (gridColumn instanceof GridDropdownTagImpl)
				{
					columnType.put(name, "string");
				}
				else if (gridColumn instanceof GridMultiSelectTagImpl)
				{
					columnType.put(name, "string");
				}
				else if (gridColumn instanceof GridLovInputTagImpl)
				{
					columnType.put(name, "string");
				}
				else if (gridColumn instanceof GridTextInputTagImpl)
				{
					type = ((GridTextInputTagImpl) gridColumn).getDataType();
					sourceMask = ((GridTextInputTagImpl) gridColumn).getSourceMask();
					// A text input's dataType must be string, date or number, in any letter case;
					// anything else aborts the tag. Date columns also record their source mask for
					// parsing.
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
						throw new JspException("Grid【" + this.name + "】中定义的列【" + name + "】数据类型为【" + type + "】，不是【date、string、number】中的一种，请检查!");
					}
				}
				else if (gridColumn instanceof GridMultiEditTypeTagImpl)
				{
					columnType.put(name, "string");
				}
				else if (gridColumn instanceof GridHyperlinkTagImpl)
				{
					columnType.put(name, "string");
				}
				else if (gridColumn instanceof GridDropdownGridTagImpl)
				{
					columnType.put(name, "string");
				}
				else if (gridColumn instanceof GridProgressTagImpl)
				{
					columnType.put(name, "string");
				}
			}

			// The GridDataSource holds the column metadata and is filled from the same DataStore
			// that was given to the impl as orignDS.
			GridDataSource gridSource = new GridDataSource(columConfig, columNames, requriedColumn, sumColumn, maxColumn, minColumn, averageColumn, columnType, dateColumnSourceMask);
			// 解析grid标题
			if (impl.getTitle() != null && impl.getTitle().getValue() != null && !"".equals(impl.getTitle().getValue()))
			{
				gridSource.setTitle(impl.getTitle().getValue());
			}
			// Outside the loop, name again refers to the field, so the data source gets the grid's
			// own name.
			gridSource.setName(name);
			gridSource.fillData(orignDS);
			// The aggregate initialisers run after fillData, since they read the filled
			// GridDataSource.
			impl.initSum(gridSource);
			impl.initAverage(gridSource);
			impl.initMax(gridSource);
			impl.initMin(gridSource);
			impl.setGds(gridSource);
			// Stored under gridSessionID, the key also given to the impl, so the rendered grid and
			// the session copy share the same id.
			SessionUtil.putObjectAlone((HttpServletRequest) pageContext.getRequest(), gridSessionID, gridSource);
			// Must run before release, which resets the attribute fields this call reads from the
			// tag.
			impl.attachBizSceneTagInfo(this);
			// Resets every attribute and drops impl before returning, so nothing from this grid
			// leaks into a reused handler.
			this.release();
			return super.doEndTag();
		}
		catch (AppException ex)
		{
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}

	/**
	 * Returns the DataStore named by dataSource, searched with findAttribute, or a new empty store
	 * when the attribute is absent or is not a DataStore. It gives a missing type list every
	 * column as type "s" and fills absent cells with null.
	 */
	protected DataStore genDataSource() throws AppException
	{

		try
		{
			DataStore ds = null;
			if (this.dataSource != null && !"".equals(this.dataSource))
			{

				Object o = pageContext.findAttribute(this.dataSource);
				if (o instanceof DataStore)
				{
					ds = (DataStore) o;
				}
				else
				{
					ds = genEmptyDS();
				}
			}
			else
			{
				ds = genEmptyDS();
			}
			// An existing store without a type list gets one built from all grid columns, for
			// example "org_id:s,org_name:s" for those two columns.
			if (ds.getTypeList() == null || "".equals(ds.getTypeList()))
			{
				String typelist = "";
				String colName = null;
				String colType = "s";
				for (int i = 0; i < this.impl.getColumns().getGridColumnArr().size(); i++)
				{
					colName = this.impl.getColumns().getGridColumnArr().get(i).getName();
					typelist += colName + ":" + colType;
					if (i < this.impl.getColumns().getGridColumnArr().size() - 1)
						typelist += ",";
				}
				if (typelist != null && !"".equals(typelist))
				{
					ds.setTypeList(typelist);
				}
			}
			// --------如果某列没有，就补上空值----------------
			for (int i = 0; i < ds.rowCount(); i++)
			{
				for (int j = 0; j < this.impl.getColumns().getGridColumnArr().size(); j++)
				{
					GridColumnI curCol = this.impl.getColumns().getGridColumnArr().get(j);
					if (curCol instanceof GridCheckboxTagImpl || curCol instanceof GridDropdownTagImpl || curCol instanceof GridMultiSelectTagImpl || curCol instanceof GridLovInputTagImpl
							|| curCol instanceof GridTextInputTagImpl || curCol instanceof GridMultiEditTypeTagImpl || curCol instanceof GridHyperlinkTagImpl)
					{
						String colName = curCol.getName();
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
	 * Builds a DataStore with no rows whose type list names each column of the listed classes as
	 * type "s"; columns of other classes are left out.
	 */
	private DataStore genEmptyDS() throws JspException, AppException
	{
		DataStore ds = new DataStore();

		String typelist = "";
		String colName = null;
		String colType = "s";
		for (int i = 0; i < this.impl.getColumns().getGridColumnArr().size(); i++)
		{
			GridColumnI curCol = this.impl.getColumns().getGridColumnArr().get(i);
			if (curCol instanceof GridCheckboxTagImpl || curCol instanceof GridDropdownTagImpl || curCol instanceof GridMultiSelectTagImpl || curCol instanceof GridLovInputTagImpl
					|| curCol instanceof GridTextInputTagImpl || curCol instanceof GridMultiEditTypeTagImpl || curCol instanceof GridHyperlinkTagImpl)
			{
				colName = curCol.getName();
				typelist += colName + ":" + colType;
				// The comma test compares against the full column list, not against the columns
				// actually included.
				if (i < this.impl.getColumns().getGridColumnArr().size() - 1)
					typelist += ",";
			}
		}
		// An empty type list, which happens when there are no matching columns, is not set on the
		// store.
		if (typelist != null && !"".equals(typelist))
		{
			ds.setTypeList(typelist);
		}
		return ds;
	}

	/**
	 * Restores the constructor defaults and drops domID, gridSessionID and impl; doEndTag calls it
	 * itself before returning.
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
		minHeight = 150;
		minWidth = 150;
		readonly = true;
		selectionMode = "single";
		showLineNumbers = true;
		adjustColumnOrderMenu = false;
		appendRowMenu = false;
		deleteRowMenu = false;
		insertRowMenu = false;
		exportMenu = true;
		sortMenu = true;
		printMenu = false;
		rowMoveMenu = false;
		dataFilterMenu = false;
		onClickRow = null;
		onDblClickRow = null;
		onCheck = null;
		onCheckAll = null;
		onUncheckAll = null;
		onUncheck = null;
		onCurrentRowChanged = null;
		actionAfterMultiBatchSet = null;
		actionAfterDataFilter = null;
		actionAfterCancelDataFilter = null;
		onInsertRow = null;
		onAppendRow = null;
		onDeleteRow = null;
		onRowMove = null;
		autoAppendBlank = false;
		margin = 10;
		marginTop = -1;
		marginRight = -1;
		marginBottom = -1;
		marginLeft = -1;
		isHalfWake = false;
		hidden = false;
		allRowsUrl = null;
		pageMode = false;
		rowCountUrl = null;
		pageRowsUrl = null;
		pageModeSortableColumn = null;
		summaryDescription = null;
		expandable = true;
		showExportMenuInBottom = false;
		checkActionOnDeleteRowMenu = null;
		showMsgFillEmpty = true;
		showTailPageMode = false;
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
	 * Called by nested column tags during the body; impl is null before doStartTag and after
	 * release.
	 */
	public void addGridColumns(GridColumnsTagImpl columns)
	{
		this.impl.addGridColumns(columns);
	}

	public void addPopMenu(GridPopMenuI popMenu)
	{
		impl.addPopMenu(popMenu);
	}

	/**
	 * The title set here decides both the level lookup and the field set wrapping under the ext
	 * theme in doEndTag.
	 */
	public void setTitle(GridTitleTagImpl titleTag)
	{
		impl.setTitle(titleTag);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Names a scoped attribute holding a DataStore; it must stay unset when pageMode is true, or
	 * doStartTag throws.
	 */
	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * Accepts "fit", empty, a plain number or a number ending in "px"; doEndTag parses the numeric
	 * forms with Integer.parseInt.
	 */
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

	/**
	 * Has no lasting effect on a tag run, because doStartTag overwrites domID with a fresh value.
	 */
	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	/**
	 * The impl set here is replaced by a new one in doStartTag.
	 */
	public void setImpl(GridTagImpl impl)
	{
		this.impl = impl;
	}

	public void setSortMenu(boolean sortMenu)
	{
		this.sortMenu = sortMenu;
	}

	public void setPrintMenu(boolean printMenu)
	{
		this.printMenu = printMenu;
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
	 * Forwards any child model to the grid impl, so nested tags only need this tag's STagI
	 * interface.
	 */
	public void addChild(SImpl tagImpl) throws JspException
	{
		impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

	/**
	 * Also set by doStartTag when any enclosing PanelTag is hidden; a hidden grid is half-awake
	 * and gets zero fixed sizes.
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setAllRowsUrl(String allRowsUrl)
	{
		this.allRowsUrl = allRowsUrl;
	}

	/**
	 * Enabling page mode forbids dataSource and forces read-only with row moving and data
	 * filtering off in doEndTag.
	 */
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

	/**
	 * Expects entries like "col:Title:20" separated by commas; doEndTag rejects any entry without
	 * exactly three parts.
	 */
	public void setExportFile(String exportFile)
	{
		this.exportFile = exportFile;
	}

	public void setLov(boolean isLov)
	{
		this.isLov = isLov;
	}

	/**
	 * A value of -1 makes doStartTag fall back to margin; any other negative result is rejected
	 * there.
	 */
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
	 * The fallback for each side still at -1; -1 here makes those sides 0.
	 */
	public void setMargin(int margin)
	{
		this.margin = margin;
	}

	public void setOnCurrentRowChanged(String onCurrentRowChanged)
	{
		this.onCurrentRowChanged = onCurrentRowChanged;
	}

	/**
	 * Takes a function name only; doStartTag rejects any value containing "(".
	 */
	public void setActionAfterMultiBatchSet(String actionAfterMultiBatchSet)
	{
		this.actionAfterMultiBatchSet = actionAfterMultiBatchSet;
	}

	/**
	 * Returns null before doStartTag and after doEndTag, since release clears the impl reference.
	 */
	public GridTagImpl getImpl()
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

	public boolean isExpandable()
	{
		return expandable;
	}

	/**
	 * Only used for the field set that wraps a titled grid under the ext theme.
	 */
	public void setExpandable(boolean expandable)
	{
		this.expandable = expandable;
	}

	public void setShowExportMenuInBottom(boolean showExportMenuInBottom)
	{
		this.showExportMenuInBottom = showExportMenuInBottom;
	}

	public void setCheckActionOnDeleteRowMenu(String checkActionOnDeleteRowMenu)
	{
		this.checkActionOnDeleteRowMenu = checkActionOnDeleteRowMenu;
	}

	public void setActionAfterDataFilter(String actionAfterDataFilter)
	{
		this.actionAfterDataFilter = actionAfterDataFilter;
	}

	public void setActionAfterCancelDataFilter(String actionAfterCancelDataFilter)
	{
		this.actionAfterCancelDataFilter = actionAfterCancelDataFilter;
	}

	public void setShowMsgFillEmpty(boolean showMsgFillEmpty)
	{
		this.showMsgFillEmpty = showMsgFillEmpty;
	}

	/**
	 * Passed straight to the impl in doEndTag; the constructor does not set it, so it starts at 0.
	 */
	public void setRowCountPerPage(int rowCountPerPage)
	{
		this.rowCountPerPage = rowCountPerPage;
	}

	/**
	 * @return the showTailPageMode
	 */
	public boolean isShowTailPageMode()
	{
		return showTailPageMode;
	}

	/**
	 * @param showTailPageMode
	 *            the showTailPageMode to set
	 */
	public void setShowTailPageMode(boolean showTailPageMode)
	{
		// Reset to false by release, like the other display flags.
		this.showTailPageMode = showTailPageMode;
	}

}
