/*
 * Resolves a cell to one printed value. The inner element's result names a data set and a column
 * as "dataset.column", and the row comes from the parent cell's data-row index. A null data set
 * prints empty. Lookup failures are added to the sheet's assembly error set with the template row
 * and column, and the cell then prints empty.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.util.DataStore;

/**
 * $R{数据集.列}：取数据集中本单元格所在数据行（单元格的dsRowId）该列的值。
 * 循环行中的单元格每印一行数据就读下一行；$D/$P/$B 只给出函数用的区域串，不取值。
 */
public class RangeCellElement extends CellElement {
  public RangeCellElement()
  {
    this.operator = "$R";
  }

  public String getResult(PrintInfo pi)
  {
    CellElement ce = (CellElement) this.getValue();
    String value = ce.getResult(pi);
    ExcelCell ec = this.getParentCell();
    ExcelSheet es = ec.getParentSheet();
    // The text must hold a dot and is split at the first one, so "emp.name" gives set "emp" and
    // column "name", and "a.b.c" gives column "b.c".
    int dotPos = value.indexOf(".");
    String dsname = value.substring(0, dotPos);
    String cname = value.substring(dotPos + 1);
    int dsRowId = ec.getDsRowId();
    try
    {
      DataStore vds = pi.getDataStore(dsname);
      // Rows past the end of the data set (a forced page's spare lines) print empty.
      if (vds == null || dsRowId >= vds.rowCount())
      {
        return "";
      }
      Object obj = vds.getObject(dsRowId, cname);
      return obj == null ? "" : obj.toString();
    }
    catch (PrinterAssembleException e)
    {
      es.addAsmErrIntoSet("在模板文件中，行：[" + ec.getMRowId() + "],列：[" + ec.getMColumnId() + "]"
          + this.getOperator() + "{" + value + "}：" + e.getMessage());
    }
    catch (AppException e)
    {
      es.addAsmErrIntoSet("在模板文件中，行：[" + ec.getMRowId() + "],列：[" + ec.getMColumnId() + "]"
          + this.getOperator() + "{" + value + "}：数据集[" + dsname + "]中不存在第[" + dsRowId + "]行的[" + cname + "]列!");
    }
    // This line is reached only after an error has been recorded.
    return "";
  }
}
