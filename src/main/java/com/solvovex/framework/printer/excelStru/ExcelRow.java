/*
 * Holds one template row as an ordered list of cells plus its ids and a loop flag. The aggregate
 * functions read cells by zero-based column index from this list and check isLoop to choose how to
 * sum a range.
 */
package com.solvovex.framework.printer.excelStru;

import java.util.ArrayList;

public class ExcelRow {
  private ArrayList<ExcelCell> cells = new ArrayList<ExcelCell>();
  private int mRowId = 0; //含有完全相同单元格的行Id
  private int rowID = 0; //当前行Id,与mRowId不同.
  /**
   * Not given a default, so it reads 0 until setDsRowId is called.
   */
  private int dsRowId;
  /**
   * When true, aggregates over a range starting in this row read values from the bound DataStore
   * rather than from the row's own cells.
   */
  private boolean isLoop = false;
  private ExcelSheet parentSheet = new ExcelSheet();
  
  public ExcelRow()
  {
    
  }

  public ExcelSheet getParentSheet()
  {
    return parentSheet;
  }

  public void setParentSheet(ExcelSheet parent)
  {
    this.parentSheet = parent;
  }

  public boolean isLoop()
  {
    return isLoop;
  }

  public void setLoop(boolean isLoop)
  {
    this.isLoop = isLoop;
  }

  public void setCells(ExcelCell cell)
  {
    this.cells.add(cell);
  }
  /**
   * Inserts at the index and shifts later cells right. The index must lie between 0 and the
   * current size.
   */
  public void setCells(int index, ExcelCell cell)
  {
    this.cells.add(index, cell);
  }
  public int getMRowId()
  {
    return mRowId;
  }
  public void setMRowId(int rowId)
  {
    mRowId = rowId;
  }
  public int getRowID()
  {
    return rowID;
  }
  public void setRowID(int rowID)
  {
    this.rowID = rowID;
  }
  public int getDsRowId()
  {
    return dsRowId;
  }
  public void setDsRowId(int dsRowId)
  {
    this.dsRowId = dsRowId;
  }
  public ArrayList<ExcelCell> getCells()
  {
    return cells;
  }
  /**
   * Replaces the whole list rather than appending. Other references to the old list no longer see
   * this row's changes.
   */
  public void setCells(ArrayList<ExcelCell> cells)
  {
    this.cells = cells;
  }
}
