/*
 * Builds a string cell's text by joining the result of the value element with the result of each
 * element chained after it through getNextElement, in chain order, all evaluated with the same
 * PrintInfo.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

/**
 * <p>Description: 字符类型的单元格元素</p>
 */

public class StringCellElement
    extends CellElement
{
    public StringCellElement()
    {
        operator = "$S";
    }

    public String getResult(PrintInfo pi)
    {
        StringBuffer sb = new StringBuffer();
        CellElement v=(CellElement)getValue();

        sb.append(v.getResult(pi));

        while(v.getNextElement()!=null){
            CellElement next = v.getNextElement();

            sb.append(next.getResult(pi));
            v=next;
        }

        return sb.toString();
    }
}
