/*
 * Base of a parsed cell expression. Each element holds an operator, an operand value, the
 * ExcelCell it belongs to and an optional next element, so elements form a chain. Subclasses
 * compute getResult from a PrintInfo, usually by first evaluating the operand, which is itself a
 * CellElement.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.parse.ParseException;

public abstract class CellElement
{
	protected String operator;
	
	protected Object value;
	
	/**
	 * Must be set before getResult runs, because subclasses reach the sheet and the page through
	 * it for paging and error reporting.
	 */
	private ExcelCell parentCell;
	
	/**
	 * Links elements into a singly linked chain; FunctionCellElement appends the next element's
	 * result to its own.
	 */
	private CellElement nextCellElement;

	/**
	 * 执行该值元素之前的操作符
	 * 
	 * @return
	 */
	public String getOperator()
	{
		return operator;
	}
	
	public void setOperator(String operator)
	{
		this.operator = operator;
	}
	
	/**
	 * 该值元素是此操作符的操作对象
	 * 
	 * @return
	 */
	public Object getValue()
	{
		return value;
	}
	
	public void setValue(Object value) throws ParseException
	{
		this.value = value;
	}
	
	/**
	 * 值元素的操作结果
	 * 
	 * @return
	 */
	public abstract String getResult(PrintInfo pi);
	
	public ExcelCell getParentCell()
	{
		return parentCell;
	}
	
	public void setParentCell(ExcelCell parent)
	{
		this.parentCell = parent;
	}
	
	public CellElement getNextElement()
	{
		return nextCellElement;
	}
	
	public void setNextElement(CellElement ce)
	{
		nextCellElement = ce;
	}
}
