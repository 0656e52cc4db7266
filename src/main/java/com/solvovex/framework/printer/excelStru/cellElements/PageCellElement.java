package com.solvovex.framework.printer.excelStru.cellElements;

/**
 * $P(value) finds the first template cell whose original content contains the value and returns a
 * one-cell range string for it, over the dataset rows of the current page: as $B, with neither break
 * columns nor the whole dataset ("3,7,3,7,false,false" for column 2, row 6).
 */
public class PageCellElement extends BreakcolumnCellElement {
  public PageCellElement()
  {
    this.operator = "$P";
    this.rangeFlags = "false,false";
  }
}
