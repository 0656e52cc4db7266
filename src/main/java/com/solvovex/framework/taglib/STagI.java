/*
 * Lets a tag receive child tag implementations and return those collected so far.
 */
package com.solvovex.framework.taglib;

import java.util.List;

import javax.servlet.jsp.JspException;

public interface STagI
{
    public void addChild(SImpl tagImpl) throws JspException;

    public List<SImpl> getChildren() throws JspException;

}
