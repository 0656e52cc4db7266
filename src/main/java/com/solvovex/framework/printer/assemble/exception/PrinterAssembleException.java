/*
 * Checked exception carrying a message for failures while assembling template printing data.
 */
package com.solvovex.framework.printer.assemble.exception;

/**
 * 本异常用来定义模板打印拼装时出现的各种异常。
 * 
 */
public class PrinterAssembleException extends Exception
{
	private static final long serialVersionUID = 4332398426206172805L;

	public PrinterAssembleException(String message)
	{
		super(message);
	}

}
