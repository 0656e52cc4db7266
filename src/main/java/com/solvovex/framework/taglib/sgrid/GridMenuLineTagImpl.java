/*
 * Menu entry with no state whose script is always the fixed text "new GridMenuItem()".
 */
package com.solvovex.framework.taglib.sgrid;

import javax.servlet.jsp.JspException;

public class GridMenuLineTagImpl extends GridPopMenuI
{
	private static final long serialVersionUID = 1L;

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new GridMenuItem()");
			return sb.toString();
		}
		catch (Exception ex)
		{
			throw new JspException(ex.getMessage(), ex);
		}
	}
}
