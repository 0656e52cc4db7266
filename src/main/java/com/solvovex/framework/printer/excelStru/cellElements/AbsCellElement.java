/*
 * Computes the absolute value of the function parameter and returns it as text. A parameter
 * containing a dot after its first character is parsed as a double, and anything else as a long.
 * For example, -2.5 gives 2.5 and -7 gives 7. Text that cannot be parsed adds an error to the
 * sheet and returns null.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

public class AbsCellElement extends FunctionCellElement {
  public AbsCellElement()
  {
    this.operator = "abs";
  }
  
  protected String getFunctionResult(PrintInfo pi)
  {
    String result = null;
    if(functionPara == null)
    {
      return null;
    }
    String content = functionPara.trim();
    
    int dotPos = content.indexOf(".");
    try{
    if(dotPos > 0)
    {
      Double dbl = new Double(content);
      result = String.valueOf(Math.abs(dbl.doubleValue()));
    }
    else{
      Long lng = new Long(content);
      result = String.valueOf(Math.abs(lng.longValue()));
    }
    }catch(Exception e){
      this.getParentCell().getParentSheet().addAsmErrIntoSet("装配问题:" +
        this.getOperator() + "方法，参数["+content+"]");
    }
    return result;
  }

}
