/*
 * Evaluates a function element in three steps: the operand's result becomes functionPara, the
 * subclass computes getFunctionResult from it, and a following element's result may be appended.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

/**
 * 计算结果
 * 
 * 
 */
public abstract class FunctionCellElement extends CellElement
{
	/**
	 * 函数的参数
	 */
	protected String functionPara = null;
	
	public String getResult(PrintInfo pi)
	{
		String result = null;
		
		CellElement v = (CellElement) this.getValue();
		// Must run before getFunctionResult, since the subclasses shown read functionPara; if it
		// is null, they return null.
		functionPara = v.getResult(pi);
		result = getFunctionResult(pi);
		if (this.getNextElement() != null)
		{
			CellElement nextElement = this.getNextElement();
			// A following TextCellElement is left out of this result. Any other next element is
			// concatenated, e.g. "3" and "5" give "35".
			if (nextElement instanceof TextCellElement)
			{
				return result;
			} else
			{
				String nextResult = nextElement.getResult(pi);
				result = result + nextResult;
				return result;
			}
			
		}
		return result;
	}
	
	protected String getFunctionResult(PrintInfo pi)
	{
		return "";
	}
	
}
