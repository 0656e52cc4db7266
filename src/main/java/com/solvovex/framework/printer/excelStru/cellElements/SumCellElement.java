/*
 * Aggregates the numbers in a rectangular template range named by the function parameter.
 * getFunctionResult parses six parts: first column, first row, second column, second row, a
 * break-column flag and a total-page flag. It makes the coordinates zero-based, then uses
 * handleLoopRow when the starting template row loops, reading the data set bound to it, or
 * handleNoLoopRow, which reads the computed results of template cells. Both helpers start from NaN
 * and fold each parsed number in with pick. Errors are recorded on the sheet and give an empty or
 * null result.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.BreakColumn;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.parse.ParseException;
import com.solvovex.framework.printer.parse.ParseTool;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

/**
 * <p>Description: 单元格求和元素</p>
 */

public class SumCellElement
    extends FunctionCellElement
{
    public SumCellElement()
    {
    	operator="sum";
    }

    /**
     * 在已读到的结果与新值之间合并（求和为相加；MaxCellElement、MinCellElement取其一）
     */
    protected double pick(double sum, double v)
    {
        return sum + v;
    }

    /**
     * 普通行取值出错时的提示
     */
    protected String noLoopRowErrorMessage()
    {
        return "处理普通行求和时出错！";
    }

    public String getFunctionResult(PrintInfo pi)
    {
        String result = null;
        // NaN marks that nothing has been read yet, so the first number is taken as it is and pick
        // never sees an invented starting value, which matters when pick keeps one of its two
        // arguments.
        double sum = Double.NaN;
        StringBuffer s = new StringBuffer();

        if (functionPara == null)
        {
            return null;
        }
        String content =functionPara.trim();

        ExcelCell ec = getParentCell();
        ExcelSheet es = ec.getParentSheet();
        String op = getOperator();
        CellElement vl = (CellElement) getValue();

        int clmn = ec.getMColumnId();
        int row = ec.getMRowId();

        // Template location and raw expression, appended to every error recorded by this call.
        s.append("在模板文件中，行：[").append(row).append("],列：[").append(clmn)
                .append("]").append(op).append("(").append(vl.getResult(pi)).
                append(")");

        String[] str;
        int firstClmn;
        int firstRow;
        int secondClmn;
        int secondRow;
        boolean isBreakColumn;
        boolean isTotalPage;

        try
        {

            str = ParseTool.getStr(content);
            int length = str.length;
            // Exactly six parts are accepted; any other count is logged as an illegal expression
            // and null is returned.
            if (6 > length || 6 < length)
            {
                es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
                return result;
            }

            // Template coordinates are one-based, so parts 2,3,4,3 become columns 1 to 3 of row 2.
            firstClmn = Integer.valueOf(str[0]).intValue() - 1;
            firstRow = Integer.valueOf(str[1]).intValue() - 1;
            secondClmn = Integer.valueOf(str[2]).intValue() - 1;
            secondRow = Integer.valueOf(str[3]).intValue() - 1;
            // Boolean.valueOf gives true only for "true" in any letter case; any other text reads
            // as false instead of failing.
            isBreakColumn = Boolean.valueOf(str[4]).booleanValue();
            isTotalPage = Boolean.valueOf(str[5]).booleanValue();

            //对范围的有效性进行验证
            if (firstClmn > secondClmn || firstRow > secondRow)
            {
                es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
                return result;
            }

            ExcelRow er = es.getExcelBody().get(firstRow - 1);
            // The loop flag of the starting template row decides whether the values come from a
            // data set or from other cells.
            boolean isLoopRow = er.isLoop();

            try{
	            if (isLoopRow)
	            {
	                sum = handleLoopRow(firstClmn, firstRow, secondClmn,
	                                    secondRow, isBreakColumn,
	                                    isTotalPage, pi);
	            }
	            else
	            {
	                sum = handleNoLoopRow(firstClmn, firstRow, secondClmn,
	                                      secondRow, pi);
	            }
            }catch(PrinterAssembleException e){
            	es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
                return "";
            }catch(AppException e){
            	es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString()+"在从数据集中取数据时出错！");
            	return "";
            }
        }
        catch (ParseException e1)
        {
        	es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
            return "";
        }

        // NaN here means no value was read, for example an empty range or a loop count of zero, so
        // the cell prints empty instead of "NaN".
        if (Double.isNaN(sum))
        {
            result = "";
        }
        else
        {
            result = String.valueOf(sum);
        }

        return result;
    }

    /**
     * 表达式在一循环行上的处理
     */
    private double handleLoopRow(int startColumn, int startRow, int endColumn,
                                 int endRow, boolean isBreakColumn,boolean isTotalPage,PrintInfo pInfo) throws PrinterAssembleException,AppException
    {
    	PrintInfo pi=pInfo;
        double sum = Double.NaN;

        ExcelCell ec = getParentCell();
        ExcelSheet es = ec.getParentSheet();

        
        DataStore vds;

        int breakColumnNum = 1;

        // The data set bound to the starting row supplies the values, and its name is also used to
        // map template columns to data column names below.
        DataSetElement dse = ec.getParentPage().getPageSettings().
                             getDataSetElementByRowid(startRow);
        String dsname = dse.getDsName();
        vds = dse.getDataStore(dsname, pi);

        //计算表达式的有效范围, 要迭代的开始行,和结束行
        int s_row;
        int e_row;
        boolean isPageBreak;

        // Different columns on one row sum across the single record this cell is printed for.
        if (startRow == endRow && startColumn != endColumn)
        { //表达式在同一循环行中,但不在同一列
            s_row = ec.getDsRowId();
            e_row = s_row + 1;
        }
        else
        {
            //循环次数
            int loopsize;
            int rowid = dse.getRowId();
            loopsize = es.getLoopSizeFromRowid(rowid);

            // A loop count of zero or less returns NaN at once, so the caller prints an empty
            // cell.
            if (loopsize <= 0)
            {
                return sum;
            }

            BreakColumn bc = ec.getParentPage().getPageSettings().getBreakColumn(
                    rowid);

            if (bc == null)
            {
                breakColumnNum = 1;
            }
            else
            {
                breakColumnNum = bc.getBreakColumns();
            }

            isPageBreak = es.isPageBreak();

            // 每页行数
            int linesPerPage = es.getLinesPerPage();
            // 当前页
            int currentPageNum = ec.getParentPage().getCurrentPage();
            // Records used by earlier pages: each page has linesPerPage lines of breakColumnNum
            // records, so page 3 with 20 lines and 2 columns starts at record 80.
            int preDslines = (currentPageNum - 1) * linesPerPage * breakColumnNum;

            //数据集总的行数
            int dsTotalLines = vds.rowCount();

            if (isTotalPage)
            { //汇总数据集全部行
                s_row = 0;
                e_row = dsTotalLines;
            }
            else if (!isBreakColumn || bc == null)
            { //不分列
                s_row = preDslines;
                e_row = dsTotalLines;
                // With page breaks the range is clipped to this page's share, so a start of 80
                // with 20 lines and 2 columns ends at 120 unless fewer rows exist.
                if (isPageBreak)
                { //分页
                    int maxPagelines = s_row + linesPerPage * breakColumnNum;
                    if (maxPagelines < dsTotalLines)
                    {
                        e_row = maxPagelines;
                    }
                }
            }
            else
            { //分列

                // Distance from this cell to the end of the break-column block. Cells at or left
                // of that end get offset 0; cells further right get the getDivTop of the distance
                // and the block length.
                int diff = getParentCell().getColumnId() -
                           bc.getEndColumn();

                int bclen = bc.getBreakColumnLen();
                int currentBcnum;

                if (diff <= 0)
                {
                    currentBcnum = 0;
                }
                else
                {
                    currentBcnum = ParseTool.getDivTop(diff, bclen);
                }

                // Starting at the page's first record plus that offset and stepping by
                // breakColumnNum picks only the records of this column copy, so offset 1 with 2
                // columns takes 81, 83, 85 and so on.
                s_row = preDslines +
                        currentBcnum;

                if (isPageBreak)
                {
                    e_row = s_row + linesPerPage * breakColumnNum;
                }
                else
                {

                    // Without page breaks the span covers every record spread over the break
                    // columns, taken from getDivTop of the row count and the column count.
                    int lpp = ParseTool.getDivTop(dsTotalLines,
                                                  breakColumnNum);
                    e_row = s_row + lpp * breakColumnNum;
                }
            }
        }

        // The counter advances at the end of the body. The row-count check stops the loop early
        // when e_row lies beyond the real data, as the unclipped ranges above can.
        for (int i = s_row; i < e_row; )
        {
            //判断不能超过实际数据范围
            if (i >= vds.rowCount())
            {
                break;
            }
            for (int j = startColumn; j <= endColumn; j++)
            {
                Object obj;
                String cname = dse.getColumnName(j, startRow, dsname);

                try
                {
                    obj = vds.getObject(i, cname);
                    // Null values are skipped. A non-numeric value is rethrown as a
                    // PrinterAssembleException naming the data set, row and column. An
                    // AppException is rethrown as a new AppException, which the caller reports as
                    // a data set error.
                    if (obj != null)
                    {
                        double v = Double.parseDouble(obj.toString());
                        sum = Double.isNaN(sum) ? v : pick(sum, v);
                    }
                }
                catch (AppException e1)
                {
                    throw new AppException();
                }
                catch (Exception e)
                {
                    throw new PrinterAssembleException("数据集[" + dsname + "]中不存在第[" + i + "]行的[" + cname + "]列!");
                }

            }
            // With no break-column settings breakColumnNum is 1, so the step is 1 even when the
            // flag is set.
            if (isBreakColumn)
            {
                i += breakColumnNum;
            }
            else
            {
                i++;
            }
        }

        return sum;
    }

    /**
     * 表达式在一个非循环行上的处理
     */
    private double handleNoLoopRow(int startColumn, int startRow, int endColumn,
                                   int endRow, PrintInfo pi) throws PrinterAssembleException
    {
        double sum = Double.NaN;
        ArrayList excelBody =
                getParentCell().getParentSheet().getExcelBody();

        // Walks every template row and column of the range and parses each non-null cell's result.
        // An empty or non-numeric result throws with noLoopRowErrorMessage, so one bad cell fails
        // the whole aggregate.
        for (int i = startRow; i <= endRow; i++)
        {
            ExcelRow excelRow = (ExcelRow) excelBody.get(i - 1);
            ArrayList cells = excelRow.getCells();
            for (int j = startColumn; j <= endColumn; j++)
            {
                ExcelCell cell = (ExcelCell) cells.get(j);
                if (cell != null)
                {
                    try
                    {
                        String value = cell.getResultString(pi);
                        double v = Double.parseDouble(value);
                        sum = Double.isNaN(sum) ? v : pick(sum, v);
                    }
                    catch (Exception e)
                    {
                        throw new PrinterAssembleException(noLoopRowErrorMessage());
                    }
                }
            }
        }
        return sum;
    }
}
