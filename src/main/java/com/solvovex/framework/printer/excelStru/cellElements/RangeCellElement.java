package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

import java.util.ArrayList;

/**
 * $R(value) finds every template cell whose original content contains the value and returns the
 * range from the first to the last of them, over the dataset rows of the current page.
 */
public class RangeCellElement extends CellElement {
  public RangeCellElement()
  {
    this.operator = "$R";
  }

  public String getResult(PrintInfo pi)
  {
    ExcelCell first = null;
    ExcelCell last = null;
    CellElement ce = (CellElement) this.getValue();
    String value = ce.getResult(pi);
    ExcelCell ec = this.getParentCell();
    ExcelSheet es = ec.getParentSheet();
    ArrayList<?> excelBody = es.getExcelBody();
    for (int i = 0; i < excelBody.size(); i++)
    {
      ExcelRow row = (ExcelRow) excelBody.get(i);
      ArrayList<?> cells = row.getCells();
      for (int j = 0; j < cells.size(); j++)
      {
        ExcelCell cell = (ExcelCell) cells.get(j);
        if (cell == null || cell == ec)
        {
          continue;
        }
        String content = cell.getOriginalContent();
        if (content == null || content.indexOf(value) < 0)
        {
          continue;
        }
        if (first == null)
        {
          first = cell;
        }
        last = cell;
      }
    }
    // If nothing matches, an error is recorded and the message itself becomes the cell's result.
    if (first == null)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("在模板文件中，行：[").append(ec.getMRowId()).append("],列：[")
          .append(ec.getMColumnId()).append("]").append(this.getOperator())
          .append("(").append(value).append(")");
      es.addAsmErrIntoSet(sb.toString());
      return sb.toString();
    }
    // 1-based, in the order the functions read it: first column, first row, last column, last
    // row, break-column flag, whole-dataset flag.
    int firstColumn = Math.min(first.getMColumnId(), last.getMColumnId()) + 1;
    int lastColumn = Math.max(first.getMColumnId(), last.getMColumnId()) + 1;
    StringBuffer result = new StringBuffer();
    result.append(firstColumn).append(",").append(first.getMRowId() + 1)
        .append(",").append(lastColumn)
        .append(",").append(last.getMRowId() + 1).append(",").append("false,false");
    return result.toString();
  }
}
