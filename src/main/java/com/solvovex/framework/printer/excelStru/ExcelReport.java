/*
 * Carries the report-wide state: the output file name, the dataset elements, and name and error
 * lists. The getters return the live lists, so callers add to them in place, and the setters
 * replace a whole list.
 */
package com.solvovex.framework.printer.excelStru;

import java.util.ArrayList;

public class ExcelReport {
  /**
   * Defaults to report.xls when no name is set.
   */
  private String fileName = "report" + ".xls";
  private ArrayList<DataSetElement> dataSet = new ArrayList<DataSetElement>();
  private ArrayList<String> variableSet = new ArrayList<String>();
  private ArrayList<String> functionSet = new ArrayList<String>();
  /**
   * Kept apart from asmErrorSet, so problems found while parsing the template and problems found
   * while assembling output can be reported separately.
   */
  private ArrayList<String> parseErrorSet = new ArrayList<String>();
  private ArrayList<String> asmErrorSet = new ArrayList<String>();
  public ExcelReport()
  {
    
  }
  public ArrayList<String> getAsmErrorSet() {
    return asmErrorSet;
  }
  public void setAsmErrorSet(ArrayList<String> asmErrorSet) {
    this.asmErrorSet = asmErrorSet;
  }
  public ArrayList<DataSetElement> getDataSet() {
    return dataSet;
  }
  public void setDataSet(ArrayList<DataSetElement> dataSet) {
    this.dataSet = dataSet;
  }
  public String getFileName() {
    return fileName;
  }
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
  public ArrayList<String> getFunctionSet() {
    return functionSet;
  }
  public void setFunctionSet(ArrayList<String> functionSet) {
    this.functionSet = functionSet;
  }
  public ArrayList<String> getParseErrorSet() {
    return parseErrorSet;
  }
  public void setParseErrorSet(ArrayList<String> parseErrorSet) {
    this.parseErrorSet = parseErrorSet;
  }
  public ArrayList<String> getVariableSet() {
    return variableSet;
  }
  public void setVariableSet(ArrayList<String> variableSet) {
    this.variableSet = variableSet;
  }
  
}
