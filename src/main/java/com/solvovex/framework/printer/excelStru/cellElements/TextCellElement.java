/*
 * Holds literal text. setValue strips one pair of single quotes when a string both starts and ends
 * with one, rejects a string quoted on one side only with a ParseException, and getResult returns
 * the stored value's text.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.parse.ParseException;

/**
 * <p>Description: 单元格文本元素</p>
 */

public class TextCellElement
    extends CellElement
{
	public TextCellElement()
    {
		operator="text";
		value=null;
    }

    public String getResult(PrintInfo pi)
    {
        return value.toString();
    }

    public void setValue(Object value)throws ParseException{
    	if (value instanceof String) {
			String s = ((String) value);

			if (s.startsWith("'") && s.endsWith("'")) {
				value = s.substring(1, s.length() - 1);
			} else if ((s.startsWith("'") && !s.endsWith("'"))
					|| (!s.startsWith("'") && s.endsWith("'"))) {

				throw new ParseException("解析失败的表达式:" + s);
			}
		}
        this.value = value;
    }
}
