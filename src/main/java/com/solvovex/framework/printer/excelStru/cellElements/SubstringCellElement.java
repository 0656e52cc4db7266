/*
 * Evaluates the substring function by splitting the trimmed parameter on commas into source text,
 * start index and length. It returns the slice from start to start plus length, so start 1 and
 * length 3 take characters 1 through 3.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.parse.ParseTool;

import java.util.ArrayList;

/**
 * <p>Description:substring function object </p>
 */

public class SubstringCellElement
    extends FunctionCellElement
{
    public SubstringCellElement()
    {
        operator = "substring";
    }

    public String getFunctionResult(PrintInfo pi)
    {
        if (functionPara == null)
        {
            return null;
        }
        String content = functionPara.trim();
        String result = "";
        try{
            // Fewer than three parts, a non-numeric index or a slice past the text's end lands in
            // the catch, which records an assembly error on the sheet and keeps the empty result.
            ArrayList list = ParseTool.getWordBySpilt(content, ",");
            String st = list.get(0).toString();
            int start = Integer.valueOf(list.get(1).toString()).intValue();
            int len = Integer.valueOf(list.get(2).toString()).intValue();
            result = st.substring(start, start + len);
        }catch(Exception e){
            getParentCell().getParentSheet().addAsmErrIntoSet("装配问题:" + getOperator() + "方法，参数[" + content + "]");
        }



        return result;
    }
}
