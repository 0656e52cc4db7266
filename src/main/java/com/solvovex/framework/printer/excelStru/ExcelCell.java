/*
 * Serves as the abstract base for every template cell. It holds where the cell sits in the
 * template and in the output, its dataset row, its jxl format and sizing views, and its sheet and
 * logical page. Subclasses decide the printed text through getResultString, which may read a
 * PrintInfo. Format, sheet and the two CellViews start as new default objects, so their getters
 * return non-null until a setter passes null. parentPage has no default and stays null until set.
 */
package com.solvovex.framework.printer.excelStru;

import com.solvovex.framework.printer.assemble.LogicalPage;
import com.solvovex.framework.printer.data.PrintInfo;

import jxl.CellType;
import jxl.CellView;
import jxl.write.WritableCellFormat;

public abstract class ExcelCell {
  private String originalContent = null; //原始内容,不论是表达式还是纯文本.
  private int mRowId = 0; //含有完全相同单元格的行id,与rowId有区别.
  private int mColumnId = 0; //含有完全相同单元格的列id,与columnId有区别.
  private int rowId = 0; //该单元格所在行id
  private int columnId = 0; //该单元格所在列id;
  private int dsRowId = 0; //该单元格数据集Id,所有的单元格都归属于一个数据集.
  /**
   * Starts as a separate default format for each cell. Setting a shared format object makes
   * changes to it visible in every cell that holds it.
   */
  private WritableCellFormat format = new WritableCellFormat();
  /**
   * Expression elements reach the sheet through here to record assembly errors and read the body
   * rows. A cell left with this default sheet sees an empty context.
   */
  private ExcelSheet parentSheet = new ExcelSheet(); //单元格所在sheet页.
  /**
   * Stays null until set. Aggregate elements call getParentPage().getPageSettings() with no null
   * check, so a looping-row function fails unless this was set first.
   */
  private LogicalPage parentPage; //该单元格所在逻辑页.
  private CellType type = CellType.LABEL; //单元格类型,目前均为文本输出
  private CellView rowCellViews = new CellView(); //纵向高
  private CellView columnCellView = new CellView(); //横向宽

  public ExcelCell()
  {

  }

  public String getOriginalContent() {
    return originalContent;
  }

  /**
   * Must return the display text. Aggregates parse the returned text as a double, and both null
   * and an empty string count as a blank cell.
   */
  public abstract String getResultString(PrintInfo pi); //返回该单元格最终应该显示的内容


  public void setOriginalContent(String originalContent)
  {
    this.originalContent = originalContent;
  }

  public int getMColumnId() {
    return mColumnId;
  }

  public void setMColumnId(int columnId)
  {
    mColumnId = columnId;
  }

  public int getMRowId()

  {
    return mRowId;
  }

  public void setMRowId(int rowId)
  {
    mRowId = rowId;
  }

  public int getRowId() {
    return rowId;
  }

  public void setRowId(int rowId)
  {
    this.rowId = rowId;
  }

  public ExcelSheet getParentSheet()
  {
    return parentSheet;
  }

  public void setParentSheet(ExcelSheet parentSheet) {
    this.parentSheet = parentSheet;
  }

  public int getColumnId()
  {
    return columnId;
  }

  public void setColumnId(int columnId) {
    this.columnId = columnId;
  }

  public int getDsRowId()
  {
    return dsRowId;
  }

  public void setDsRowId(int dsRowId)
  {
    this.dsRowId = dsRowId;
  }

  public LogicalPage getParentPage()
  {
    return parentPage;
  }

  public void setParentPage(LogicalPage parentPage) {
    this.parentPage = parentPage;
  }

  public CellType getType()
  {
    return this.type;
  }

  public void setType(CellType type)
  {
    this.type = type;
  }

  public CellView getColumnCellView()
  {
    return columnCellView;
  }

  public void setColumnCellView(CellView columnCellView) {
    this.columnCellView = columnCellView;
  }

  public CellView getRowCellViews()
  {
    return rowCellViews;
  }

  public void setRowCellViews(CellView rowCellViews)
  {
    this.rowCellViews = rowCellViews;
  }

  public WritableCellFormat getFormat()
  {
    return format;
  }

  public void setFormat(WritableCellFormat format) {
    this.format = format;
  }

}
