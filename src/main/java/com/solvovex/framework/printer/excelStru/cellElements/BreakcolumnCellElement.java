/*
 * Finds the first template cell, scanning rows then columns, whose original content contains the
 * child element's result. It returns that cell's position as a one-based range string with fixed
 * flags, in the form column,row,column,row,flags. When nothing matches, it records a message in
 * the sheet's error set and returns the same message as the cell's text.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

import java.util.ArrayList;

public class BreakcolumnCellElement extends CellElement {
  /** The two flags of the range string: isBreakColumn and isTotalPage. */
  protected String rangeFlags = "true,false";

  public BreakcolumnCellElement()
  {
    this.operator = "$B";
  }

  public String getResult(PrintInfo pi)
  {
    StringBuffer result = new StringBuffer();
    ExcelCell exclCll = null;
    CellElement ce = (CellElement) this.getValue();
    String value = ce.getResult(pi);
    ExcelCell ec = this.getParentCell();
    ExcelSheet es = ec.getParentSheet();
    ArrayList<?> excelBody = es.getExcelBody();
    boolean flag = false;

    for (int i = 0; i < excelBody.size(); i++)
    {
      ExcelRow row = (ExcelRow) excelBody.get(i);
      ArrayList<?> cells = row.getCells();
      for (int j = 0; j < cells.size(); j++)
      {
        ExcelCell cell = (ExcelCell) cells.get(j);
        if (cell == null)
        {
          continue;
        }
        String content = cell.getOriginalContent();
        // The containment test makes the cell's content a required field. Null entries are skipped
        // before it, but a cell with null content would throw here.
        int pos = content.indexOf(value);
        //如果content = "$(hahahahahh)", value = "hahahahahh".
        //此处content不能用equal否则$(oddrowbegin(jjjsdf)) ->  elTableBegin(jjjsdf)
        //这种格式下变化不能察觉, indexOf("") 都是0.
        if (pos < 0)
        {
          continue;
        }
        else
        {
          exclCll = cell; //这里不能用equal必须用包含,取第一个匹配的单元格.
          //示例见$(s{groupbreak,${qqq}$(20)aaa$(20)bbb,$(endcolumn),true}s).
          flag = true;
          break;
        }
      }
      if (flag)
      {
        break;
      }
    }
    if (exclCll == null)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("在模板文件中，行：[").append(ec.getMRowId()).append("],列：[")
          .append(ec.getMColumnId()).append("]").append(this.getOperator())
          .append("(").append(value).append(")");
      es.addAsmErrIntoSet(sb.toString());
      return sb.toString();
    }
    // Converts the zero-based template ids to one-based values. A match at mRowId 4 and mColumnId
    // 2 yields "3,5,3,5,true,false", a range covering that single cell.
    int mRowId = exclCll.getMRowId() + 1;
    int mColumnId = exclCll.getMColumnId() + 1;
    result.append(mColumnId).append(",").append(mRowId)
        .append(",").append(mColumnId)
        .append(",").append(mRowId).append(",").append(rangeFlags);
    return result.toString();
  }
}
