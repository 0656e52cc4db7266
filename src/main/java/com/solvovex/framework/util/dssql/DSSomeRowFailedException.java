/*
 * Carries a failed row's zero-based index, a numeric code and a text out of a batch SQL run; every
 * constructor ends in the three-argument one, which puts the code before the text in the base
 * message, while getClientDesc returns the text alone.
 */
package com.solvovex.framework.util.dssql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

public class DSSomeRowFailedException extends AppException {
	private static final long serialVersionUID = 1L;
	private int rowindex;
	private int errcode;
	private String errtext;

	public DSSomeRowFailedException(int rowindex) {
		// Shows the row one-based: rowindex 4 gives 5 in the message.
		this(rowindex, ExceptionCode.defaultCode,
				"执行批量sql时出错，产生错误的行数为【" + (rowindex + 1) + "】！");
	}

	public DSSomeRowFailedException(String errtext) {
		this(0, ExceptionCode.defaultCode, errtext);
	}

	public DSSomeRowFailedException(int rowindex, String errtext) {
		this(rowindex, ExceptionCode.defaultCode, errtext);
	}

	public DSSomeRowFailedException(int rowindex, int errcode, String errtext) {
		super(errcode + errtext);
		this.rowindex = rowindex;
		this.errcode = errcode;
		this.errtext = errtext;
	}

	public int getFailedRowindex() {
		return rowindex;
	}

	public String getClientDesc() {

		return errtext;
	}

	public int getErrorCode() {
		return errcode;
	}

}
