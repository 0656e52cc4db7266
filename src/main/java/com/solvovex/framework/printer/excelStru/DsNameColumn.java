/*
 * Holds one mapping from a template position (mRowId, mColumnId) within a named dataset to that
 * dataset's column name. DataSetElement.getColumnName matches all three keys to find dscolumn.
 */
package com.solvovex.framework.printer.excelStru;

public class DsNameColumn 
{
  private String dsname;
  private String dscolumn;
  private int mRowId;
  private int mColumnId;
  public DsNameColumn() {
  }
  public int getMColumnId() {
    return mColumnId;
  }
  public void setMColumnId(int columnId) {
    mColumnId = columnId;
  }
  public int getMRowId() {
    return mRowId;
  }
  public void setMRowId(int rowId) {
    mRowId = rowId;
  }
  public String getDscolumn() {
    return dscolumn;
  }
  public void setDscolumn(String dscolumn) {
    this.dscolumn = dscolumn;
  }
  public String getDsname() {
    return dsname;
  }
  public void setDsname(String dsname) {
    this.dsname = dsname;
  }
}
