/*
 * Evaluates an average function over a six-token range of column, row, column, row, a break-column
 * flag and a total-page flag. It checks the token count and the range order, then looks at whether
 * the template row is a looping row. A looping row takes values from the bound DataStore across
 * the rows of the current page or of the whole dataset. Other rows take values from the sheet's
 * own cells. Errors go into the sheet's assembly error set, and an empty range gives an empty
 * string.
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

public class AvgCellElement extends FunctionCellElement
{
  public AvgCellElement()
  {
    this.operator = "avg";
  }

  public String getFunctionResult(PrintInfo pi)
  {
    String result = null;
    double avg = Double.NaN;
    // Holds the template position and the expression text, which every error message appends for
    // context.
    StringBuffer s = new StringBuffer();

    if (this.functionPara == null)
    {
      return (null);
    }
    String content = this.functionPara.trim();
    /**
     * 本内容是 avg(D7:D11,false, false)
     **/
    ExcelCell ec = this.getParentCell();
    ExcelSheet es = ec.getParentSheet();
    String op = this.getOperator();
    CellElement vl = (CellElement) this.getValue();
    int clmn = ec.getMColumnId();
    int row = ec.getMRowId();
    s.append("在模板文件中，行：[").append(row).append("],列：[")
        .append(clmn).append("]").append(op)
        .append("(").append(vl.getResult(pi)).append(")");
    try{
    /**
     * String[]= [D]  [7]  [D]  [11]  [false]  [false]
     **/
    String[] str = ParseTool.getStr(content);
    int length = str.length;
    // Rejects any token count other than six and returns null, unlike the exception paths below,
    // which return "".
    if (6 > length || 6 < length)
    {
      es.addAsmErrIntoSet("不合法的表达式:" + content +"--" + s.toString());
      return result;
    }
    // The first four tokens are one-based in the template and become zero-based here. For example,
    // 7 becomes 6.
    int firstClmn = Integer.valueOf(str[0]).intValue() - 1;
    int firstRow = Integer.valueOf(str[1]).intValue() - 1;
    int secondClmn = Integer.valueOf(str[2]).intValue() - 1;
    int secondRow = Integer.valueOf(str[3]).intValue() - 1;
    boolean isBreakColumn = Boolean.valueOf(str[4]).booleanValue();
    boolean isTotalPage = Boolean.valueOf(str[5]).booleanValue();
    // A reversed range such as column 4 to column 2 is rejected before any data is read.
    if (firstClmn > secondClmn || firstRow > secondRow)
    {
      es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
      return result;
    }
    ExcelRow er = es.getExcelBody().get(firstRow-1);
    boolean isLoopRow = er.isLoop();
    try{
    if (isLoopRow)
    {
      avg = handleLoopRow(firstClmn,firstRow,secondClmn,secondRow,
                          isBreakColumn,isTotalPage,pi);
    }else
    {
      avg = handleNoLoopRow(firstClmn,firstRow,secondClmn,secondRow,pi);
    }
    }catch(PrinterAssembleException e){
      es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
      return "";
    }catch(AppException e){
      es.addAsmErrIntoSet("不合法的表达式:" + content + "--"+ s.toString()+"，在从数据集中取数据时出错！");
      return "";
    }
        
    }catch(ParseException e1){
      es.addAsmErrIntoSet("不合法的表达式:"+content+"--"+s.toString());
      return "";
    }
    if (Double.isNaN(avg))
    {
      result = "";
    }
    else
    {
      result = String.valueOf(avg);
    }

    return (result);
  }

  /**
   * Picks the dataset rows to scan, then averages every value the scan visits. A same-row range
   * that spans several columns reads only this cell's own dataset row. A total-page range reads
   * every dataset row. Otherwise the scan starts after the rows used by earlier pages.
   */
  private double handleLoopRow(int startColumn,int startRow,int endColumn,
                              int endRow,boolean isBreakColumn,
                              boolean isTotalPage,PrintInfo pInfo) throws PrinterAssembleException, AppException
  {
    PrintInfo pi = pInfo;
    double avg = Double.NaN;
    //当前函数所在的单元格
    ExcelCell ec = this.getParentCell();
    //当前函数所在的sheet也
    ExcelSheet es = ec.getParentSheet();
    //循环行中用于确定一页打印行的标记
    int breakColumnNum = 1;
    //此处的rowId前面有,用于定位isLoop为真的行.
    DataSetElement dse = ec.getParentPage().getPageSettings()
        .getDataSetElementByRowid(startRow);
    String dsname = dse.getDsName();
    DataStore vds = dse.getDataStore(dsname, pi);
    int startRowNum;
    int endRowNum;
    if (startRow == endRow && startColumn != endColumn)
    {
      // Limits the scan to a single row: the dataset row this cell was filled from.
      startRowNum = ec.getDsRowId();
      endRowNum = startRowNum + 1;
    }
    else
    {
      int rowid = dse.getRowId();
      // 此值是循环行中需要取值行的个数
      int loopsize = es.getLoopSizeFromRowid(rowid);
      // Returns NaN when the looping row has no rows to take. The caller turns NaN into an empty
      // string.
      if (loopsize <= 0)
      {
        return avg;
      }
      //需要处理循环行中的多行合并成一页的情况.
      BreakColumn bc = ec.getParentPage().getPageSettings().getBreakColumn(rowid);
      if(bc == null){
        //说明,每一个循环行占一页.
        breakColumnNum = 1;
      }else{
        // 获取一页打印的行数
        breakColumnNum = bc.getBreakColumns();
      }
      // 是否进行分页
      boolean isPageBreak = es.isPageBreak();
      //每页循环行的行数由此值确定.
      int linesPerPage = es.getLinesPerPage();
      int currentPageNum = ec.getParentPage().getCurrentPage();
      //previous Dataset lines.上一页走完之后共走过多少dataset行数.
      int preDslines = (currentPageNum -1) * linesPerPage *breakColumnNum;
      int dsTotalLines = vds.rowCount();
      if (isTotalPage)
      {
        //分总页的情况.
        startRowNum = 0;
        endRowNum = dsTotalLines;
      }
      else if (isBreakColumn && bc != null) //分组分页.
      {
        // Measures how far this cell lies to the right of the break column's end. A cell at or
        // before the end starts at the page offset itself.
        int diff = this.getParentCell().getColumnId() - bc.getEndColumn();
        int bclen = bc.getBreakColumnLen();
        int currentbcnum;
        if (diff <= 0)
        {
          currentbcnum = 0;
        }
        else
        {
          currentbcnum = ParseTool.getDivTop(diff,bclen);
        }
        startRowNum = preDslines + currentbcnum;
        if (isPageBreak)
        {
          endRowNum = startRowNum + linesPerPage *breakColumnNum;
        }
        else
        {
          // Without page breaks, the range spans the whole dataset, grouped breakColumnNum rows
          // per line.
          int lpp = ParseTool.getDivTop(dsTotalLines, breakColumnNum);
          endRowNum = startRowNum + lpp *breakColumnNum;
        }
      }
      else
      {
        //正常情况.
        startRowNum = preDslines;
        endRowNum = dsTotalLines;
        if (isPageBreak)
        {
          // In the normal case the scan is capped at one page of rows but never past the dataset's
          // end. For example, offset 40, 10 lines and 2 rows per line caps it at 60 out of 100.
          int maxPagelines = startRowNum + linesPerPage *breakColumnNum;
          if (maxPagelines < dsTotalLines)
          {
            endRowNum = maxPagelines;
          }
        }
      }
    }
    // times starts at 1 and is reduced by 1 at the end, so the divisor is the number of cells
    // visited. Null values count in the divisor but add nothing to the sum, so values 2, null and
    // 4 give 6/3 = 2.0.
    int times = 1; // 记录值的次数用于求平均值
    double sum = 0; // 累计求和用于求平均值

    // Also bounded by rowCount, so an end index past the data just stops the scan early.
    for (int i = startRowNum; i < endRowNum && i < vds.rowCount(); i++)
    {
      for (int j = startColumn; j <= endColumn; j++)
      {
        // Maps each template column to its dataset column through the DataSetElement's list. A
        // position with no mapping passes a null name to getObject.
        String cname = dse.getColumnName(j,startRow,dsname);
        try
        {
          Object obj = vds.getObject(i, cname);
          if (obj == null)
          {
            times++;
            continue;
          }
          else
          {
            sum += Double.parseDouble(obj.toString());
            times++;
          }
        }catch(AppException e1){
          // Loses the original message. The caller reports any AppException as a data read error.
          throw new AppException();
        }
        catch (Exception e)
        {
          //通过抛出异常可以中断如count(B1:B2,false,false),而实际上没有1,2两行的情况.
          throw new PrinterAssembleException("数据集[" + dsname + "]中不存在第["
                                             + i + "]行的[" + cname + "]列!");
        }
      }
      if(isBreakColumn)
      {
        // With the break-column flag set, the scan takes one row per group and jumps
        // breakColumnNum rows at a time. For example, starting at 40 with 3 per group it reads 40,
        // 43, 46 and so on.
        i = i + breakColumnNum - 1;
      }
    }
    if (times != 1)
    {
      times--;
      avg = sum / times;
    }
    return avg;
  }

  /**
   * Averages the sheet's own cells over the rows in the range (each inclusive) and columns. A null
   * cell or empty text counts in the divisor as a blank. Any failure, such as non-numeric text or
   * a row or column outside the body, becomes a PrinterAssembleException.
   */
  private double handleNoLoopRow(int startColumn,int startRow,int endColumn,
                               int endRow,PrintInfo pi)throws PrinterAssembleException
  {
    double avg = Double.NaN;
    double sum = 0;
    int times = 1;
    try
    {
      ArrayList<?> excelBody = getParentCell().getParentSheet().getExcelBody();

      for (int i = startRow; i <= endRow; i++)
      {
        ExcelRow excelRow = (ExcelRow) excelBody.get(i - 1);
        ArrayList<?> cells = excelRow.getCells();
        
        for (int j = startColumn; j <= endColumn; j++)
        {
          ExcelCell cell = (ExcelCell) cells.get(j);
          if (cell == null)
          { //通过在Excel中输入空格键时,应对该情况,即,["","空格键","","空格键"].
            times++;
            continue;
          }
          String value = cell.getResultString(pi);
          if (value == null || "".equals(value))
          {
            times++;
            continue;
          }
          else
          {
            sum += Double.parseDouble(value);
            times++;
          }

        }
      }
    }
    catch (Exception e)
    {
      throw new PrinterAssembleException("处理普通行求平均时出错！");
    }
    if (times != 1)
    {
      times--;
      avg = sum / times;
    }
    return avg;
  }

}
