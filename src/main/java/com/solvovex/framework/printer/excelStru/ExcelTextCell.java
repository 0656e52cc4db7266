/*
 * Outputs its original content unchanged, ignoring the PrintInfo.
 */
package com.solvovex.framework.printer.excelStru;

import com.solvovex.framework.printer.data.PrintInfo;

public class ExcelTextCell extends ExcelCell
{
  public ExcelTextCell()
  {
    super();
  }
  public String getResultString(PrintInfo pi)
  {
    return this.getOriginalContent();
  }
}
