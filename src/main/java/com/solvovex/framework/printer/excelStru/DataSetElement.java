/*
 * Groups one dataset name, the template row id it is bound to, and a list of position-to-column
 * mappings, and answers column questions about that dataset. The DataStore lookups go through
 * getDataStore, which hands back an empty DataStore on every failure, so getColumns and
 * getColumnPos return 0 and -1 instead of throwing. getColumnName reads only the local mapping
 * list, never a DataStore.
 */
package com.solvovex.framework.printer.excelStru;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

public class DataSetElement {
  private String      dsName;
  private ArrayList<DsNameColumn> columnlist;
  private int         rowId;
  /**
   * Starts with no name, rowId -1 and an empty list, so the single-column setColumnlist can append
   * right away.
   */
  public DataSetElement()
  {
    this(null,-1,new ArrayList<DsNameColumn>());
  }
  public DataSetElement(String dsName, int rowId,ArrayList<DsNameColumn> list)
  {
    this.dsName = dsName;
    this.rowId = rowId;
    this.columnlist = list;
  }
  
  public int getRowId()
  {
    return rowId;
  }
  public void setRowId(int rowId)
  {
    this.rowId = rowId;
  }
  public ArrayList<DsNameColumn> getColumnlist()
  {
    return columnlist;
  }
  public void setColumnlist(ArrayList<DsNameColumn> columnlist)
  {
    this.columnlist = columnlist;
  }
  /**
   * Appends a single mapping rather than replacing the list. It needs columnlist to be non-null.
   */
  public void setColumnlist(DsNameColumn column)
  {
    this.columnlist.add(column);
  }
  public String getDsName()
  {
    return dsName;
  }
  public void setDsName(String dsName)
  {
    this.dsName = dsName;
  }
    public DataStore getDataStore(PrintInfo pi){
      return getDataStore(this.getDsName(), pi);
    }
    
    /**
     * Returns a fresh empty DataStore when pi is null, the name is null or empty, or
     * pi.getDataStore throws PrinterAssembleException. Callers therefore always get a non-null
     * store.
     */
    public DataStore getDataStore(String dsname, PrintInfo pi){
       DataStore vds = new DataStore();
       if(pi != null && dsname != null && !"".equals(dsname)){
         try{
           vds = pi.getDataStore(dsname);
         }catch(PrinterAssembleException e){
           
         }
       }
       return vds;
    }
    
    /**
     * Counts the column names of the named DataStore. The result is 0 when the inputs are blank or
     * reading the names throws AppException.
     */
    public int getColumns(String dsname, PrintInfo pi){
      int columns = 0;
      if(pi != null && dsname != null && !"".equals(dsname)){
        DataStore vds = getDataStore(dsname, pi);
        try{
           String[] s = vds.getColumnName();
           columns = s.length;
        }catch(AppException e){
          
        }
      }
      return columns;
    }
    
     /**
      * The loop does not stop at a match, so if a name appears twice the last index wins. For
      * columns [a, b, a] and column "a" the result is 2; with no match it stays -1.
      */
     public int getColumnPos(String column, String dsname, PrintInfo pi){
        int pos  = -1;
        if(pi != null && dsname != null && !"".equals(dsname) && column != null && !"".equals(column)){
         DataStore vds = getDataStore(dsname, pi);
         try{
            String[] s = vds.getColumnName();
           for(int i=0; i<s.length; i++){
              if(column.equals(s[i])){
                pos = i;
              }
            }
         }catch(AppException e){
        
         }
        }
        return pos;
      }
     
     /**
      * Returns the dataset column of the first mapping whose row, column and dataset name all
      * match. It returns null on negative ids, a blank name or no match.
      */
     public String getColumnName(int columnId, int rowId, String dsName){
       String columnName  = null;
       if(columnId >=0 && rowId >=0 && dsName != null && !"".equals(dsName)){
        ArrayList<DsNameColumn> list = this.getColumnlist();
         for(int i=0; i<list.size(); i++){
           DsNameColumn dnc = list.get(i);
           int rid = dnc.getMRowId();
           int cid = dnc.getMColumnId();
           String name = dnc.getDsname();
           String cname = dnc.getDscolumn();
           if(columnId == cid && rowId == rid && dsName.equals(name)){
             columnName = cname;
             break;
           }
         }
       }
       return columnName;
     }
}
