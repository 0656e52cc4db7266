/*
 * Resolves a variable whose name is the result of the wrapped element, looked up with
 * getSingleValue on the PrintInfo. A missing value gives null. A lookup failure records an
 * assembly error naming the expression on the sheet and also gives null; otherwise the value's
 * toString is printed.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

/**
 * <p>Description: 变量值单元格元素</p>
 */

public class VariableCellElement
    extends CellElement
{
    public VariableCellElement()
    {
          operator = "$V";
    }

    public String getResult(PrintInfo pi)
    {
        CellElement ce = (CellElement) getValue();
        String  content = ce.getResult(pi);
        String result = null;
        ExcelSheet sheet = getParentCell().getParentSheet();
        try
        {
            Object obj  = pi.getSingleValue(content);

            if (obj==null) return null;
            else result = obj.toString();
        }
        catch (PrinterAssembleException e)
        {
            sheet.addAsmErrIntoSet("不存在变量表达式:"+content);
            return null;
        }
        return result;
    }
}
