/*
 * Lays a form's children out on a grid of colCount equal columns and renders that grid as an HTML
 * table inside a form element, plus a JS call that builds an SForm. calculateHeight builds the
 * FormMatrix and caches it in a field that handleChildrenHeight and genHTML reuse, each rebuilding
 * it only if it is still null. Cell widths are a unit width (content width divided by colCount)
 * times the element's real colspan, and each row is as tall as its tallest element. toJSON adds
 * the first row of the data store so the client can fill the fields.
 */
package com.solvovex.framework.taglib.sform;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单标签实现类：把子元素按列数(colCount)和各自占用的列数排成合并单元格的表格（FormMatrix），
 * 按行计算高度，输出表格HTML和SForm构造JS。表单数据(dataSource)取第一行放在JSON的data中。
 */
public class FormTagImpl extends SImpl
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String domID;
    private String action;
    private String dataSource;
    /**
     * Six columns unless the tag sets another value; calculateHeight rejects values below 1, while
     * the width and height passes use the whole width instead of dividing by them.
     */
    private int colCount = 6;
    /**
     * Only its first row reaches the client, through dataToJSON.
     */
    private DataStore data;

    // 当前的表格矩阵，计算高度时生成
    private FormMatrix matrix;

    public FormTagImpl()
    {
        super();
    }

    public void init() throws JspException
    {

    }

    /**
     * 把子元素排入表格矩阵：占0列的元素（标题、换行等）独占一行；放不下的元素另起一行；
     * 后面不允许跟元素的元素之后另起一行。隐藏的元素不占位置。
     */
    public static FormMatrix buildMatrix(List<SImpl> children, int colCount)
    {
        FormMatrix matrix = new FormMatrix(colCount);
        // Opening a line first gives getCurrentLine a line to return for the first element.
        matrix.newLine();
        for (int i = 0; i < children.size(); i++)
        {
            SImpl child = children.get(i);
            // Hidden children and non-form children get no cell; genMatrixHTML writes them after
            // the table.
            if (!(child instanceof FormElementImplI) || child.isHidden())
            {
                continue;
            }
            FormElementImplI element = (FormElementImplI) child;
            int need = element.getItemColspan();
            FormLine line = matrix.getCurrentLine();
            // A colspan of zero or less means a full row: the element starts a new line unless the
            // current one is empty, and a new line is opened after it.
            if (need <= 0)
            {
                if (line.getItemList().size() > 0)
                {
                    line = matrix.newLine();
                }
                line.addItem(element);
                matrix.newLine();
                continue;
            }
            // Capping the need at colCount lets an oversized element fit an empty line; with
            // colCount 6, a line reporting 2 free columns sends a 3-column element to a new line.
            if (line.getRemainingColCount() < Math.min(need, colCount))
            {
                line = matrix.newLine();
            }
            line.addItem(element);
            if (!element.getNextFollowed())
            {
                matrix.newLine();
            }
        }
        // The matrix may end with an empty line, which later gets zero height and no table row.
        return matrix;
    }

    /**
     * 元素实际占用的列数：占0列或超出列数的按整行计
     */
    public static int getRealColspan(FormElementImplI element, int colCount)
    {
        int colspan = element.getItemColspan();
        // With colCount 6, a colspan of 0 or 8 becomes 6 and 3 stays 3; the same value sizes the
        // element and its td, so the two agree.
        if (colspan <= 0 || colspan > colCount)
        {
            return colCount;
        }
        return colspan;
    }

    /**
     * 一行的高度为行内最高元素的高度
     */
    public static int calculateLineHeight(FormLine line, int unitWidth, int colCount) throws JspException
    {
        int lineHeight = 0;
        for (FormElementImplI element : line.getItemList())
        {
            // An element spanning 3 columns of 100 pixels is measured at 300 pixels.
            int h = element.calculateElementHeight(unitWidth * getRealColspan(element, colCount));
            if (h > lineHeight)
            {
                lineHeight = h;
            }
        }
        return lineHeight;
    }

    /**
     * 输出表格：每个FormLine一行，每个元素一个合并单元格；隐藏元素放在表格之后。
     */
    public static String genMatrixHTML(FormMatrix matrix, List<SImpl> children, int colCount) throws JspException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<table class=\"dw-sform-table\" style=\"width:100%;table-layout:fixed;\" cellspacing=\"0\" cellpadding=\"0\">");
        for (FormLine line : matrix.getFormLineList())
        {
            // Skips the empty lines buildMatrix can leave, so no row without cells is written.
            if (line.getItemList().size() == 0)
            {
                continue;
            }
            sb.append("<tr>");
            int used = 0;
            for (FormElementImplI element : line.getItemList())
            {
                int colspan = getRealColspan(element, colCount);
                used += colspan;
                String html = ((SImpl) element).genHTML();
                sb.append("<td colspan=\"" + colspan + "\">" + (html == null ? "" : html) + "</td>");
            }
            // With colCount 6 and colspans 2 and 3, used is 5 and a filler cell of colspan 1
            // completes the row.
            if (used < colCount)
            {
                sb.append("<td colspan=\"" + (colCount - used) + "\"></td>");
            }
            sb.append("</tr>");
        }
        sb.append("</table>");
        for (int i = 0; i < children.size(); i++)
        {
            SImpl child = children.get(i);
            // This is the complement of buildMatrix's filter, so each child is written once,
            // either in the table or here.
            if (child.isHidden() || !(child instanceof FormElementImplI))
            {
                String html = child.genHTML();
                if (html != null)
                {
                    sb.append(html);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 各行高度之和，不小于1行元素的高度
     */
    public int calculateHeight() throws JspException
    {
        // Checked before the division below, which would throw ArithmeticException for zero.
        if (colCount <= 0)
        {
            throw new JspException("表单【" + name + "】的列数colCount必须大于0!");
        }
        matrix = buildMatrix(getChildren(), colCount);
        // Integer division drops the remainder: 605 pixels over 6 columns gives a unit of 100.
        int unitWidth = getContentWidth() / colCount;
        int height = 0;
        for (FormLine line : matrix.getFormLineList())
        {
            height += calculateLineHeight(line, unitWidth, colCount);
        }
        return height;
    }

    public int calculateWidth() throws JspException
    {
        return getMinWidth();
    }

    /**
     * 子元素的宽度为其合并单元格的宽度
     */
    protected void handleChildrenWidth(int width) throws JspException
    {
        // A non-positive colCount uses the whole width as the unit instead of dividing; children
        // that are not form elements always get the whole width.
        int unitWidth = colCount > 0 ? width / colCount : width;
        for (SImpl child : getChildren())
        {
            if (child instanceof FormElementImplI)
                child.handleWidth(unitWidth * getRealColspan((FormElementImplI) child, colCount));
            else
                child.handleWidth(width);
        }
    }

    /**
     * 子元素的高度为其所在行的高度
     */
    protected void handleChildrenHeight(int height) throws JspException
    {
        if (matrix == null)
        {
            matrix = buildMatrix(getChildren(), colCount);
        }
        // Uses the same unit width as calculateHeight, so each line height matches the one summed
        // there.
        int unitWidth = colCount > 0 ? getContentWidth() / colCount : getContentWidth();
        List<SImpl> placed = new ArrayList<SImpl>();
        for (FormLine line : matrix.getFormLineList())
        {
            int lineHeight = calculateLineHeight(line, unitWidth, colCount);
            // Every element in a line gets the line's height so the cells of a table row line up.
            for (FormElementImplI element : line.getItemList())
            {
                ((SImpl) element).handleHeight(lineHeight);
                placed.add((SImpl) element);
            }
        }
        for (SImpl child : getChildren())
        {
            // Children placed in no line, whether hidden or not form elements, get height 0.
            if (!placed.contains(child))
            {
                child.handleHeight(0);
            }
        }
    }

    public String genHTML() throws JspException
    {
        if (matrix == null)
        {
            matrix = buildMatrix(getChildren(), colCount);
        }
        StringBuffer sb = new StringBuffer();
        // onsubmit returns false so the browser never submits the form by itself; method post is
        // written only together with a non-null action.
        sb.append("<form id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-sform\""
                + (action != null ? " action=\"" + action + "\" method=\"post\"" : "")
                + " onsubmit=\"return false;\" style=\"height:" + getContentHeight() + "px;width:" + getContentWidth() + "px;"
                + "margin-top:" + getMarginTop() + "px;margin-right:" + getMarginRight() + "px;margin-bottom:"
                + getMarginBottom() + "px;margin-left:" + getMarginLeft() + "px;"
                + (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:top;" : "")
                + (isHidden() ? "display:none;" : "") + "\">");
        sb.append(genMatrixHTML(matrix, getChildren(), colCount));
        sb.append("</form>");
        return sb.toString();
    }

    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("(function(){");
            sb.append("\t\treturn new SForm(");
            sb.append(toJSON());
            // Each child's JS, hidden children included, becomes a further SForm constructor
            // argument; null or empty results are skipped.
            for (int i = 0; i < getChildren().size(); i++)
            {
                String js = getChildren().get(i).genJS();
                if (js != null && !"".equals(js))
                {
                    sb.append("," + js);
                }
            }
            sb.append("\t\t);");
            sb.append("}())");
            return sb.toString();
        }
        catch (Exception e)
        {
            throw new JspException("生成标签【form:" + this.name + "】属性JSON数据时出错！", e);
        }
    }

    /**
     * 数据集第一行转为JSON，日期按标准格式转为字符串，null转为空串
     */
    public static JSONObject dataToJSON(DataStore data) throws JSONException, AppException
    {
        JSONObject jo = new JSONObject();
        if (data == null || data.rowCount() == 0)
        {
            return jo;
        }
        DataObject row = data.getRow(0);
        Iterator<?> keys = row.keySet().iterator();
        while (keys.hasNext())
        {
            // Keys are cast to String, so a row with another key type throws ClassCastException.
            String key = (String) keys.next();
            Object value = row.get(key);
            // Null becomes an empty string, which keeps the key, since org.json's put drops a key
            // whose value is null.
            if (value == null)
            {
                jo.put(key, "");
            }
            else if (value instanceof Date)
            {
                jo.put(key, DateUtil.FormatDate((Date) value, FormConstants.STANDARD_DATETIME_TRANSFORM_FORMAT));
            }
            else if (value instanceof Number || value instanceof Boolean || value instanceof String)
            {
                jo.put(key, value);
            }
            else
            {
                jo.put(key, value.toString());
            }
        }
        return jo;
    }

    public String toJSON() throws JspException
    {
        try
        {
            // A null name, domID, action or dataSource leaves that key out, as org.json's put
            // removes a key for a null value.
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("name", name);
            jsonObject.put("domID", domID);
            jsonObject.put("action", action);
            jsonObject.put("dataSource", dataSource);
            jsonObject.put("colCount", colCount);
            jsonObject.put("data", dataToJSON(data));
            return jsonObject.toString();
        }
        catch (Exception e)
        {
            throw new JspException(e);
        }
    }

    public void addAfterInitJS(String afterInitJS) throws JspException
    {
        // Passes the script up to an ancestor; a form with no parent has nowhere to put it and
        // fails.
        SImpl parent = this.getParent();
        if (parent != null)
        {
            parent.addAfterInitJS(afterInitJS);
        }
        else
        {
            throw new JspException("解析【FormTagImpl】时，找不到父元素。");
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDomID()
    {
        return domID;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setDataSource(String dataSource)
    {
        this.dataSource = dataSource;
    }

    public int getColCount()
    {
        return colCount;
    }

    public void setColCount(int colCount)
    {
        this.colCount = colCount;
    }

    public void setData(DataStore data)
    {
        this.data = data;
    }
}
