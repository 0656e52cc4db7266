/*
 * Renders one grid tag as HTML container markup plus a script that builds a client-side Grid
 * object. Tag attributes arrive through the setters. init() forces editable column types read-only
 * when the grid is read-only. The initSum/initAverage/initMax/initMin methods ask a GridDataSource
 * for per-column aggregates and store them on text-input columns. genHTML() picks a layout by
 * ThemeNames.THEME_TYPE, and genJS() registers an after-init script with the parent tag and emits
 * the Grid constructor call, whose first argument is toJSON(). The columns field must be set
 * before init() or the aggregate methods run, and orignDS and a parent must be set before genJS().
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects every attribute of one grid tag. Its fields feed both the HTML layout and the JSON
 * object handed to the client-side Grid constructor.
 */
public class GridTagImpl extends SImpl {
    private String name;
    private String dataSource;
    private String height;
    /**
     * When true, init() pushes read-only onto the column tags. The flag is also sent to the client
     * as "readonly".
     */
    private boolean readonly;
    /**
     * Only the exact value "multi" is ever compared. It makes the aggregate methods use selected
     * rows and adds a 33px footer to the layout. Any other value, null included, behaves as single
     * selection.
     */
    private String selectionMode;
    private boolean showLineNumbers;

    /**
     * The menu flags below are copied unchanged into the JSON under the same key names.
     */
    private boolean adjustColumnOrderMenu;
    private boolean appendRowMenu;
    private boolean deleteRowMenu;
    private boolean insertRowMenu;
    private boolean exportMenu;
    private boolean sortMenu;
    private boolean rowMoveMenu;
    private boolean dataFilterMenu;
    private boolean printMenu;

    /**
     * Event handler strings are passed through untouched into the JSON, one key per field.
     */
    private String onClickRow;
    private String onDblClickRow;
    private String onCheck;
    private String onCheckAll;
    private String onUncheckAll;
    private String onUncheck;
    private String onCurrentRowChanged;
    private String actionAfterMultiBatchSet;
    private String actionAfterDataFilter;
    private String actionAfterCancelDataFilter;
    private String onInsertRow;
    private String onAppendRow;
    private String onDeleteRow;
    private String onRowMove;
    private boolean autoAppendBlank;

    private String allRowsUrl;

    //自定义支持pageMode
    private boolean pageMode;
    private String rowCountUrl;
    private String pageRowsUrl;
    private String pageModeSortableColumn;
    /**
     * In the ext theme, a non-empty value reserves 30px for the description box and makes that box
     * visible.
     */
    private String summaryDescription;
    /**
     * Sent as "rowCountPerPage". It is separate from "pageSize", which always comes from
     * GridParas.GRID_PAGE_SIZE.
     */
    private int rowCountPerPage;
    private String exportFile;
    /**
     * Used only by the ext theme, where it takes 43px from the grid area for the export buttons.
     */
    private boolean showExportMenuInBottom;

    /**
     * Only stored and returned. The aggregate methods take their data source as a parameter
     * instead of reading this field.
     */
    private GridDataSource gds;
    /**
     * Base for every generated element id. For example, "g1" yields g1_container1, g1_container2,
     * pageBar_g1, loadingmask_g1 and g1_multiModeFooter.
     */
    private String domID; //在DOM树种的ID
    private String gridSessionID;
    /**
     * toJSON reads its row count without a null check, so it must be set before toJSON or genJS is
     * called.
     */
    private DataStore orignDS;

    /**
     * Title and columns each contribute their own genJS output as extra arguments to the Grid
     * constructor.
     */
    private GridTitleTagImpl title;
    private GridColumnsTagImpl columns;

    private boolean isHalfWake;
    /**
     * Height returned by calculateHeight whenever the height mode is not 0.
     */
    private final int MIN_HEIGHT = 100;
    /**
     * Menus are emitted in insertion order as the arguments of one GridMenu constructor.
     */
    private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();
    private boolean isLov;

    private String checkActionOnDeleteRowMenu;
    /**
     * Takes effect only together with the global GridParas.FILL_EMPTY_IS_SHOW_MSGBOX_EXT flag.
     */
    private boolean showMsgFillEmpty;

    private boolean showTailPageMode;

    /**
     * Runs only when the grid is read-only. It marks text, select and checkbox columns read-only
     * and leaves other column types as they were. When readonly is false nothing is reset, so each
     * column keeps its own setting. The columns field must be set before this runs.
     */
    @Override
    public void init() throws JspException {
            /*根据只读属性，更改gris中column的只读属性*/
        ArrayList<GridColumnI> gridColumnArr = columns.getGridColumnArr();
        if (readonly) {
            for (int i = 0; i < gridColumnArr.size(); i++) {
                // Every entry is cast to GridColumnElement before the type checks, so the column
                // list may only hold such elements.
                GridColumnElement gridColumn = (GridColumnElement) gridColumnArr.get(i);
                if (gridColumn instanceof GridTextElement) {
                    ((GridTextElement) gridColumn).setReadonly(true);
                } else if (gridColumn instanceof GridSelectElement) {
                    ((GridSelectElement) gridColumn).setReadonly(true);
                } else if (gridColumn instanceof GridCheckboxTagImpl) {
                    ((GridCheckboxTagImpl) gridColumn).setReadonly(true);
                }
            }
        }
    }

    /**
     * For each text-input column whose tail asks for a sum and whose dataType is "number", stores
     * the sum computed by gridSource. In "multi" selection mode only selected rows are summed. For
     * example, a column "Amount" with tail "sum" in multi mode gets
     * calculateSelectedSum("amount"). Columns that do not qualify keep whatever sum they already
     * had.
     */
    public void initSum(GridDataSource gridSource) throws JspException, AppException {
        for (int i = 0; i < columns.getGridColumnArr().size(); i++) {
            if (columns.getGridColumnArr().get(i) instanceof GridTextInputTagImpl) {
                GridTextInputTagImpl column = (GridTextInputTagImpl) columns.getGridColumnArr().get(i);
                // The name is lowercased before lookup, which matches the lowercased keys that
                // genJSONData writes for row data.
                String columnName = column.getName().toLowerCase();
                String tail = column.getTail();
                // The tail is a substring match, so one tail such as "sum,max" triggers both
                // initSum and initMax.
                if (tail != null && (tail.indexOf("sum") >= 0)
                        && "number".equals(column.getDataType())) {//只有当要求显示合计，并且该列是数字类型，合计才有意义。
                    //当开启了“多行选取”时，显示“已选中”的合计
                    double sum;
                    // Only the exact string "multi" selects the selected-rows variant. Null falls
                    // through to the all-rows calculation.
                    if ("multi".equals(this.selectionMode)) {//多选情况，需要计算已选中的合计；
                        sum = gridSource.calculateSelectedSum(columnName);
                    } else {
                        sum = gridSource.calculateSum(columnName);
                    }
                    column.setSum(sum);
                }
            }
        }
    }

    /**
     * Same scan as initSum, but it looks for "average" in the tail and stores calculateAverage, or
     * calculateSelectedAverage in multi mode, on each qualifying number column.
     */
    public void initAverage(GridDataSource gridSource) throws JspException, AppException {
        for (int i = 0; i < columns.getGridColumnArr().size(); i++) {
            if (columns.getGridColumnArr().get(i) instanceof GridTextInputTagImpl) {
                GridTextInputTagImpl column = (GridTextInputTagImpl) columns.getGridColumnArr().get(i);
                String columnName = column.getName().toLowerCase();
                String tail = column.getTail();
                // Substring test: any tail containing "average" qualifies, whatever else it lists.
                if (tail != null && (tail.indexOf("average") >= 0)
                        && "number".equals(column.getDataType())) {//只有当要求显示平均值，并且该列是数字类型，平均值才有意义。
                    //当开启了“多行选取”时，显示“已选中”的平均值
                    double average;
                    if ("multi".equals(this.selectionMode)) {//多选情况，需要计算已选中的平均值；
                        average = gridSource.calculateSelectedAverage(columnName);
                    } else {
                        average = gridSource.calculateAverage(columnName);
                    }
                    column.setAverage(average);
                }
            }
        }
    }

    /**
     * Same scan as initSum for tails containing "max". It stores the column maximum, taken over
     * selected rows when selectionMode is "multi".
     */
    public void initMax(GridDataSource gridSource) throws JspException, AppException {
        for (int i = 0; i < columns.getGridColumnArr().size(); i++) {
            if (columns.getGridColumnArr().get(i) instanceof GridTextInputTagImpl) {
                GridTextInputTagImpl column = (GridTextInputTagImpl) columns.getGridColumnArr().get(i);
                String columnName = column.getName().toLowerCase();
                String tail = column.getTail();
                if (tail != null && (tail.indexOf("max") >= 0)
                        && "number".equals(column.getDataType())) {//只有当要求显示最大值，并且该列是数字类型，最大值才有意义。
                    //当开启了“多行选取”时，显示“已选中”的最大值
                    double max;
                    if ("multi".equals(this.selectionMode)) {//多选情况，需要计算已选中的最大值；
                        max = gridSource.calculateSelectedMax(columnName);
                    } else {
                        max = gridSource.calculateMax(columnName);
                    }
                    column.setMax(max);
                }
            }
        }
    }

    /**
     * Same scan as initSum for tails containing "min". It stores the column minimum, taken over
     * selected rows when selectionMode is "multi".
     */
    public void initMin(GridDataSource gridSource) throws JspException, AppException {
        for (int i = 0; i < columns.getGridColumnArr().size(); i++) {
            if (columns.getGridColumnArr().get(i) instanceof GridTextInputTagImpl) {
                GridTextInputTagImpl column = (GridTextInputTagImpl) columns.getGridColumnArr().get(i);
                String columnName = column.getName().toLowerCase();
                String tail = column.getTail();
                if (tail != null && (tail.indexOf("min") >= 0)
                        && "number".equals(column.getDataType())) {//只有当要求显示最小值，并且该列是数字类型，最小值才有意义。
                    //当开启了“多行选取”时，显示“已选中”的最小值
                    double min;
                    if ("multi".equals(this.selectionMode)) {//多选情况，需要计算已选中的最小值；
                        min = gridSource.calculateSelectedMin(columnName);
                    } else {
                        min = gridSource.calculateMin(columnName);
                    }
                    column.setMin(min);
                }
            }
        }
    }

    /**
     * The theme name is compared case-insensitively, so "EXT" also matches. Any value other than
     * default or ext makes rendering fail with a JspException rather than falling back.
     */
    @Override
    public String genHTML() throws JspException {
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
            return genHTMLWithDefaultTheme();
        } else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
            return genHTMLWithExtTheme();
        } else {
            throw new JspException("系统风格【ThemeNames.THEME_TYPE】变量配置错误！请检查！可选值为【default】或【ext】");
        }
    }

    /**
     * Builds three nested divs: container1 carries size and margins, container2 clips the grid
     * area, and the innermost div with id domID carries the same height in its _height attribute.
     * Example with a content height of 400: page mode gives a 320px grid area, multi mode gives
     * 367px, and other modes give the full 400px.
     */
    public String genHTMLWithDefaultTheme() throws JspException {
        StringBuffer sb = new StringBuffer();
        if (pageMode) {
            // displayType 0 adds inline-block rules. A hidden grid appends display:none after
            // them, and since the later CSS declaration wins, the grid stays hidden.
            sb.append("<div style=\"position:relative;height:" + getContentHeight() + "px;width:" + getContentWidth() + "px;margin-top:" + getMarginTop() + "px;margin-right:" + getMarginRight() + "px;margin-bottom:" + getMarginBottom() + "px;margin-left:" + getMarginLeft() + "px;"
                    + (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "") + (isHidden() ? "display:none;" : "") + "\"" + " id=\"" + domID + "_container1\">");
            // 80px is reserved below the grid area for the page bar.
            sb.append("\t\t<div style=\"width:" + getContentWidth() + "px;height:" + (getContentHeight() - 80) + "px;overflow:hidden;\" id=\"" + domID + "_container2\">");
            // _height is kept equal to container2's height, so change the two numbers together.
            sb.append("\t\t\t<div id=\"" + domID + "\" name=\"" + name + "\" _height=\"" + (getContentHeight() - 80) + "\"></div>");
            sb.append("\t\t</div>");
            // The page bar is emitted empty; only its id pageBar_domID ties it to this grid.
            sb.append("\t\t<div class=\"dw-sgrid-pageBar\" style=\"width:" + getContentWidth() + "px;overflow:auto;\" id=\"pageBar_" + domID + "\">");
            sb.append("\t\t</div>");
            // One loading mask per grid, addressed by the id loadingmask_domID.
            sb.append("\t\t<div class=\"dw-sgrid-loadingmask\" id=\"loadingmask_" + domID + "\"></div>");
            sb.append("</div>");
        } else {
            sb.append("<div style=\"position:relative;height:" + getContentHeight() + "px;width:" + getContentWidth() + "px;margin-top:" + getMarginTop() + "px;margin-right:" + getMarginRight() + "px;margin-bottom:" + getMarginBottom() + "px;margin-left:" + getMarginLeft() + "px;"
                    + (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "") + (isHidden() ? "display:none;" : "") + "\" " + " id=\"" + domID + "_container1\">");
            if ("multi".equals(this.selectionMode)) {
                // 33px is taken for the multi-selection footer emitted after container2.
                sb.append("\t\t<div style=\"width:" + getContentWidth() + "px;height:" + (getContentHeight() - 33) + "px;overflow:hidden;\" id=\"" + domID + "_container2\">");
                sb.append("\t\t\t<div id=\"" + domID + "\" name=\"" + name + "\"  _height=\"" + (getContentHeight() - 33) + "\"></div>");
                sb.append("\t\t</div>");
                sb.append("<div class=\"dw-sgrid-multiModeFooter\" id=\"" + domID + "_multiModeFooter\" name= \"multiModeFooter\">            这是多选模式下的grid底部组件</div>");
            } else {
                // Without a footer, the grid area uses the whole content height.
                sb.append("\t\t<div style=\"width:" + getContentWidth() + "px;height:" + getContentHeight() + "px;overflow:hidden;\" id=\"" + domID + "_container2\">");
                sb.append("\t\t\t<div id=\"" + domID + "\" name=\"" + name + "\"  _height=\"" + getContentHeight() + "\"></div>");
                sb.append("\t\t</div>");
            }
            sb.append("<div class=\"dw-sgrid-loadingmask\" id=\"loadingmask_" + domID + "\"></div>");
            sb.append("</div>");
        }

        return sb.toString();
    }

    /**
     * Same nesting as the default theme with different reserved heights. Page mode subtracts 50,
     * plus 30 when summaryDescription is non-empty: 400 becomes 320 with a description and 350
     * without one. Otherwise, multi mode subtracts 33, and showExportMenuInBottom subtracts 43
     * more, so 400 in multi mode with the export menu gives 324.
     */
    public String genHTMLWithExtTheme() throws JspException {
        StringBuffer sb = new StringBuffer();
        if (pageMode) {
            int descriptionInfoHeight = 30;
            // Null and the empty string both count as "no description". A string of spaces still
            // reserves the 30px.
            descriptionInfoHeight = ((summaryDescription == null || "".equals(summaryDescription)) ? 0 : descriptionInfoHeight);
            sb.append("<div style=\"position:relative;height:" + getContentHeight() + "px;width:" + getContentWidth() + "px;margin-top:" + getMarginTop() + "px;margin-right:" + getMarginRight() + "px;margin-bottom:" + getMarginBottom() + "px;margin-left:" + getMarginLeft() + "px;"
                    + (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "") + (isHidden() ? "display:none;" : "") + "\"" + " id=\"" + domID + "_container1\">");
            sb.append("\t\t<div style=\"width:" + getContentWidth() + "px;height:" + (getContentHeight() - 50 - descriptionInfoHeight) + "px;overflow:hidden;\" id=\"" + domID + "_container2\">");
            sb.append("\t\t\t<div id=\"" + domID + "\" name=\"" + name + "\" _height=\"" + (getContentHeight() - 50 - descriptionInfoHeight) + "\"></div>");
            sb.append("\t\t</div>");
            sb.append("\t\t<div class=\"dw-sgrid-ext-pageBar\" style=\"width:" + getContentWidth() + "px;overflow:auto;\" id=\"pageBar_" + domID + "\"></div>");
            // The same emptiness test chooses display none or block, so the box is shown exactly
            // when its 30px was reserved.
            sb.append("\t\t<div class=\"dw-sgrid-ext-descriptionInfo\" style=\"width:" + getContentWidth() + "px;overflow:auto;display:" + ((summaryDescription == null || "".equals(summaryDescription)) ? "none" : "block") + ";\" id=\"descriptionInfo_" + domID + "\"></div>");
            sb.append("\t\t<div class=\"dw-sgrid-loadingmask\" id=\"loadingmask_" + domID + "\"></div>");
            sb.append("</div>");
        } else {
            sb.append("<div style=\"position:relative;height:" + getContentHeight() + "px;width:" + getContentWidth() + "px;margin-top:" + getMarginTop() + "px;margin-right:" + getMarginRight() + "px;margin-bottom:" + getMarginBottom() + "px;margin-left:" + getMarginLeft() + "px;"
                    + (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "") + (isHidden() ? "display:none;" : "") + "\" " + " id=\"" + domID + "_container1\">");
            if ("multi".equals(this.selectionMode)) {
                int actualHeight = 0;
                if (this.showExportMenuInBottom) {
                    // Both the 33px footer and the 43px export bar are taken from the grid area.
                    actualHeight = getContentHeight() - 33 - 43;
                } else {
                    actualHeight = getContentHeight() - 33;
                }
                sb.append("\t\t<div style=\"width:" + getContentWidth() + "px;height:" + actualHeight + "px;overflow:hidden;\" id=\"" + domID + "_container2\">");

                sb.append("\t\t\t<div id=\"" + domID + "\" name=\"" + name + "\"  _height=\"" + actualHeight + "\"></div>");
                sb.append("\t\t</div>");

                // The export buttons carry only class names and no inline handlers. The markup is
                // identical to the non-multi branch, so edit both copies together.
                if (this.showExportMenuInBottom) {
                    sb.append("<div class=\"dw-sgrid-exportBtns\" id=\"" + domID + "_exportBtns\" name= \"exportBtns\">");
                    sb.append("<table>");
                    sb.append("<tr>");
                    sb.append("<td>");
                    sb.append("<div class=\"dw-sgrid-exportBtns-item-all\">");
                    sb.append("<span class=\"dw-sgrid-exportBtns-icon\"></span>");
                    sb.append("<span class=\"dw-sgrid-exportBtns-text\">导出全部</span>");
                    sb.append("</div>");
                    sb.append("</td>");
                    sb.append("<td style=\"padding-left:20px;\">");
                    sb.append("<div class=\"dw-sgrid-exportBtns-item-selected\">");
                    sb.append("<span class=\"dw-sgrid-exportBtns-icon\"></span>");
                    sb.append("<span class=\"dw-sgrid-exportBtns-text\">导出选取</span>");
                    sb.append("</div>");
                    sb.append("</td>");
                    sb.append("</tr>");
                    sb.append("</table>");
                    sb.append("</div>");
                }
                // The footer comes after the export buttons, giving the DOM order grid, export
                // bar, footer.
                sb.append("<div class=\"dw-sgrid-multiModeFooter\" id=\"" + domID + "_multiModeFooter\" name= \"multiModeFooter\">这是多选模式下的grid底部组件</div>");
            } else {
                int actualHeight = 0;
                if (this.showExportMenuInBottom) {
                    // Only the 43px export bar is reserved here, because there is no footer
                    // outside multi mode.
                    actualHeight = getContentHeight() - 43;
                } else {
                    actualHeight = getContentHeight();
                }
                sb.append("\t\t<div style=\"width:" + getContentWidth() + "px;height:" + actualHeight + "px;overflow:hidden;\" id=\"" + domID + "_container2\">");
                sb.append("\t\t\t<div id=\"" + domID + "\" name=\"" + name + "\"  _height=\"" + actualHeight + "\"></div>");
                sb.append("\t\t</div>");

                if (this.showExportMenuInBottom) {
                    sb.append("<div class=\"dw-sgrid-exportBtns\" id=\"" + domID + "_exportBtns\" name= \"exportBtns\">");
                    sb.append("<table>");
                    sb.append("<tr>");
                    sb.append("<td>");
                    sb.append("<div class=\"dw-sgrid-exportBtns-item-all\">");
                    sb.append("<span class=\"dw-sgrid-exportBtns-icon\"></span>");
                    sb.append("<span class=\"dw-sgrid-exportBtns-text\">导出全部</span>");
                    sb.append("</div>");
                    sb.append("</td>");
                    sb.append("<td style=\"padding-left:20px;\">");
                    sb.append("<div class=\"dw-sgrid-exportBtns-item-selected\">");
                    sb.append("<span class=\"dw-sgrid-exportBtns-icon\"></span>");
                    sb.append("<span class=\"dw-sgrid-exportBtns-text\">导出选取</span>");
                    sb.append("</div>");
                    sb.append("</td>");
                    sb.append("</tr>");
                    sb.append("</table>");
                    sb.append("</div>");
                }
            }
            // The mask and closing div are shared by both non-page branches.
            sb.append("<div class=\"dw-sgrid-loadingmask\" id=\"loadingmask_" + domID + "\"></div>");
            sb.append("</div>");
        }

        return sb.toString();
    }

    /**
     * Produces two scripts. The after-init script finds the object registered under name, alerts
     * and stops if that object is not a Grid (a name clash in the JSP), and otherwise calls
     * doActionAfterInit, alerting any error. The returned script is a function expression that
     * returns new Grid(json, title, columns, new GridMenu(...)). For example, two menus m1 and m2
     * produce "new GridMenu( m1, m2 )".
     */
    @Override
    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        StringBuffer afterJS = new StringBuffer();
        afterJS.append("(function(){");
        afterJS.append("\ttry{");
        afterJS.append("\t\tvar o = getObject(\"" + name + "\");");
        afterJS.append("\t\tif(!(o instanceof Grid)){");
        afterJS.append("\t\t\talert(\"初始化GRID标签【" + name + "】时，在JSP中发现一个与GRID同名的对象，请检查!\");");
        afterJS.append("\t\t\treturn;");
        afterJS.append("\t\t}");
        afterJS.append("\t\to.doActionAfterInit();");
        afterJS.append("\t}catch(oE){ ");
        afterJS.append("\t\talert(\"Grid【" + name + "】初始化失败!\"+oE.message);");
        afterJS.append("\t}");
        afterJS.append("}());");
        // Registration goes through the parent, so a grid without a parent throws here, before any
        // constructor script is built.
        this.addAfterInitJS(afterJS.toString());

        sb.append("(function(){");
        sb.append("\t return\t\tnew Grid(" + toJSON() + "");
        // A null title or columns is left out entirely rather than passed as null, so the later
        // arguments move one position forward.
        if (title != null)
            sb.append("\t\t," + title.genJS() + "");
        if (columns != null)
            sb.append("\t\t," + columns.genJS() + "");

        // An empty menu list still emits "new GridMenu()" with no arguments.
        if (gridPopMenu != null) {
            sb.append("\t\t, new GridMenu( \t");
            for (int i = 0; i < gridPopMenu.size(); i++) {
                // Only the first menu is written without a leading comma, which keeps the argument
                // list valid.
                if (i == 0)
                    sb.append(gridPopMenu.get(i).genJS());
                else
                    sb.append("\t\t," + gridPopMenu.get(i).genJS());
            }
            sb.append("\t\t)\t\t");
        }
        sb.append("\t\t);");
        sb.append("}())");
        return sb.toString();
    }

    /**
     * Starts from the parent's JSON and adds this tag's fields on top. With org.json, putting a
     * null value removes the key, so unset string attributes are absent from the result rather
     * than null.
     */
    @Override
    public String toJSON() throws JspException {
        try {
            JSONObject jsonObject = new JSONObject(super.toJSON());

            //整个属性列表都是这样处理的，一个属性占一行。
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
            jsonObject.put("printMenu", printMenu);
            jsonObject.put("sortMenu", sortMenu);
            jsonObject.put("rowMoveMenu", rowMoveMenu);
            jsonObject.put("dataFilterMenu", dataFilterMenu);
            jsonObject.put("actionAfterDataFilter", actionAfterDataFilter);
            jsonObject.put("actionAfterCancelDataFilter", actionAfterCancelDataFilter);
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
            jsonObject.put("rowCountPerPage", rowCountPerPage);
            jsonObject.put("exportFile", exportFile);

            jsonObject.put("isLov", isLov);
            // Debug mode comes from the plugin configuration, not from a tag attribute.
            jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
            jsonObject.put("adjustColumnOrderMenu", adjustColumnOrderMenu);

            jsonObject.put("pageSize", GridParas.GRID_PAGE_SIZE);

            // True only when both the global GridParas switch and this tag's showMsgFillEmpty are
            // true.
            jsonObject.put("fillEmptyShowMsg", GridParas.FILL_EMPTY_IS_SHOW_MSGBOX_EXT && showMsgFillEmpty);
            // The row count comes from orignDS. Any AppException it raises is caught below and
            // rethrown as a JspException.
            jsonObject.put("rowCount", orignDS.rowCount());
            jsonObject.put("showExportMenuInBottom", this.showExportMenuInBottom);

            jsonObject.put("checkActionOnDeleteRowMenu", this.checkActionOnDeleteRowMenu);

            jsonObject.put("showTailPageMode", this.showTailPageMode);
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new JspException("解析Grid标签【" + name + "】的属性时出错，请检查！", e);
        } catch (AppException e) {
            throw new JspException("解析Grid标签【" + name + "】的属性时出错，请检查！", e);
        }
    }

    /**
     * Converts each data row into a JSON object with one lowercased key per grid column. A column
     * missing from the row, or holding null, becomes "". A Date becomes a 14-digit yyyyMMddHHmmss
     * string. A Double stays numeric, and any other object is stored as-is. Any exception,
     * including one from unset columns when data has rows, is wrapped in a JspException.
     */
    private JSONArray genJSONData(DataStore data) throws JspException {
        try {

            ArrayList<GridColumnI> gridColumnArr = null;
            if (columns != null)
                gridColumnArr = columns.getGridColumnArr();

            JSONArray jArrData = new JSONArray();
            // Null or empty data yields an empty array, and the column list is never touched in
            // that case.
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    JSONObject jObj = new JSONObject();
                    for (int k = 0; k < gridColumnArr.size(); k++) {
                        GridColumnI colI = gridColumnArr.get(k);
                        String columnName = colI.getName();
                        Object cellValue = "";
                        // Checking containsItem first keeps absent columns at "" instead of asking
                        // the store for a missing item.
                        if (data.containsItem(i, columnName)) {
                            cellValue = data.getObject(i, columnName);
                            if (!(cellValue instanceof String)) {
                                if (cellValue instanceof Double)
                                    cellValue = ((Double) cellValue).doubleValue();
                                else if (cellValue instanceof Date)
                                    cellValue = DateUtil.FormatDate((Date) cellValue, "yyyyMMddHHmmss");
                                else if (cellValue == null)
                                    cellValue = "";
                            }
                        }

                        // Keys are lowercased, matching the lowercased names used by the aggregate
                        // lookups.
                        jObj.put(columnName.toLowerCase(), cellValue);
                    }

                    jArrData.put(jObj);
                }
            }
            return jArrData;
        } catch (Exception e) {
            throw new JspException("解析Grid标签【" + name + "】时,生成JSON数据时出错!", e);
        }
    }

    /**
     * Assigns the same field as setColumns; whichever is called last wins.
     */
    public void addGridColumns(GridColumnsTagImpl columns) {
        this.columns = columns;
    }

    /**
     * Appends, so menus keep the order in which they were added when genJS emits them.
     */
    public void addPopMenu(GridPopMenuI columns) {
        gridPopMenu.add(columns);
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param dataSource the dataSource to set
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * @param readonly the readonly to set
     */
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * @param selectionMode the selectionMode to set
     */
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

    public void setPrintMenu(boolean printMenu) {
        this.printMenu = printMenu;
    }

    public void setOnClickRow(String onClickRow) {
        this.onClickRow = onClickRow;
    }

    public void setOnDblClickRow(String onDblClickRow) {
        this.onDblClickRow = onDblClickRow;
    }

    public void setTitle(GridTitleTagImpl title) {
        this.title = title;
    }


    public void setColumns(GridColumnsTagImpl columns) {
        this.columns = columns;
    }

    public GridColumnsTagImpl getColumns() {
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

    /**
     * Required before toJSON, which reads this store's row count.
     */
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
     * A hidden grid takes no height. In height mode 0 the height attribute is parsed as an
     * integer, so "300" gives 300, and a non-numeric or null value throws NumberFormatException.
     * Any other mode returns MIN_HEIGHT, which is 100.
     */
    @Override
    public int calculateHeight() throws JspException {
        if (isHidden()) return 0;
        int heightMode = getHeightMode();
        if (heightMode == 0) {
            return Integer.parseInt(this.height);
        } else {
            return MIN_HEIGHT;
        }
    }

    /**
     * The width does not depend on columns or attributes.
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
     * Scripts are not kept on the grid; they are forwarded to the parent tag, so a grid used
     * without a parent fails with a JspException.
     */
    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {
        SImpl parent = getParent();
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else
            throw new JspException("解析【GridTagImpl】时，找不到父元素。");
    }

    public GridTitleTagImpl getTitle() {
        return title;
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

    public GridDataSource getGds() {
        return gds;
    }

    /**
     * Only stored for getGds; the aggregate methods receive their source as an argument instead.
     */
    public void setGds(GridDataSource gds) {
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

    /**
     * Read only by the ext theme layout, and also sent to the client as "showExportMenuInBottom".
     */
    public void setShowExportMenuInBottom(boolean showExportMenuInBottom) {
        this.showExportMenuInBottom = showExportMenuInBottom;
    }

    public String getCheckActionOnDeleteRowMenu() {
        return checkActionOnDeleteRowMenu;
    }

    public void setCheckActionOnDeleteRowMenu(String checkActionOnDeleteRowMenu) {
        this.checkActionOnDeleteRowMenu = checkActionOnDeleteRowMenu;
    }

    public void setActionAfterDataFilter(String actionAfterDataFilter) {
        this.actionAfterDataFilter = actionAfterDataFilter;
    }

    public void setActionAfterCancelDataFilter(String actionAfterCancelDataFilter) {
        this.actionAfterCancelDataFilter = actionAfterCancelDataFilter;
    }

    /**
     * The message is enabled only if the global GridParas flag is also on; see toJSON.
     */
    public void setShowMsgFillEmpty(boolean showMsgFillEmpty) {
        this.showMsgFillEmpty = showMsgFillEmpty;
    }

    /**
     * Sent as-is; it does not change the pageSize value taken from GridParas.
     */
    public void setRowCountPerPage(int rowCountPerPage) {
        this.rowCountPerPage = rowCountPerPage;
    }

    public boolean isShowTailPageMode() {
        return showTailPageMode;
    }

    public void setShowTailPageMode(boolean showTailPageMode) {
        this.showTailPageMode = showTailPageMode;
    }

}
