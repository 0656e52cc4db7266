/*
 * Produces its text by handing the PrintInfo to its CellElement. setElement must therefore be
 * called before getResultString, or that call throws a NullPointerException.
 */
package com.solvovex.framework.printer.excelStru;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.cellElements.CellElement;

public class ExcelExpressionCell extends ExcelCell
{
  private CellElement element;
  public ExcelExpressionCell()
  {
    super();
  }
  public String getResultString(PrintInfo pi)
  {
    return this.element.getResult(pi);
  }
  public CellElement getElement()
  {
    return element;
  }
  public void setElement(CellElement element)
  {
    this.element = element;
  }
}
