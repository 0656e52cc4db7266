/*
 * Holds one pop-up menu item and renders it as a GridMenuItem JavaScript constructor call, with
 * the base JSON extended by the item's text, handler and row-only flag.
 */
package com.solvovex.framework.taglib.sgrid;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridPopMenuTagImpl extends GridPopMenuI
{
	private static final long serialVersionUID = 1L;
	private String value;//右键文字 
	private String onclick;//右键功能，填函数 
    private boolean onRowOnly; //是否仅在行上方选中出现菜单项
    
    public GridPopMenuTagImpl()
    {
    }
    
    public String genJS() throws JspException
    {
    	try
        {
            StringBuffer sb = new StringBuffer();
            // Value "Delete", onclick "del" and onRowOnly true give new GridMenuItem holding those
            // three keys plus any scene fields. A null value or onclick drops that key, and
            // failures are rethrown as JspException.
            sb.append("new GridMenuItem("+toJSON()+")");
            return sb.toString();
        }catch(Exception ex)
        {
            throw new JspException(ex.getMessage(), ex);
        }
    }
    
    public String toJSON() throws Exception
    {
    	JSONObject jsonObject = new JSONObject(super.toJSON());
		jsonObject.put("value", value);
		jsonObject.put("onclick", onclick);
		jsonObject.put("onRowOnly", onRowOnly);
        return jsonObject.toString();
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setOnRowOnly(boolean onRowOnly)
    {
        this.onRowOnly = onRowOnly;
    }
}
