/*
 * Defines the JSP tag for one pop-up menu item. It creates a new item object at start, copies the
 * text, click handler and row-only flag onto it at the end, and hands it to the enclosing grid or
 * column tag through that tag's addPopMenu.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

import javax.servlet.jsp.JspException;

public class GridPopMenuTag extends GridPopMenuI
{
    private static final long serialVersionUID = 1L;
    @BizSceneTagAttr
	private String value = null;//右键文字 
    @BizSceneTagAttr
	private String onclick = null;//右键功能，填函数 
	@BizSceneTagAttr
    private boolean onRowOnly = false; //是否仅在行上方选中出现菜单项
    private GridPopMenuTagImpl impl = null;
    public GridPopMenuTag()
    {
    }
    
    public int doStartTag() throws JspException
    {
    	impl = new GridPopMenuTagImpl();
        return 1;
    }
    
    public int doEndTag() throws JspException
    {
    	impl.setOnclick(onclick);
    	impl.setOnRowOnly(onRowOnly);
    	impl.setValue(value);
        // A GridTag parent takes the item as a grid-wide menu, and any column element takes it as
        // that column's menu. Any other parent fails.
        if(getParent() instanceof GridTag)
        {
            GridTag gt = (GridTag)getParent();
            gt.addPopMenu(impl);
        }else if(getParent() instanceof GridColumnElement)
        {
        	GridColumnElement gt = (GridColumnElement)getParent();
        	gt.addPopMenu(impl);
        }else
        {
            throw new JspException("【gridPopMenu】标签只能嵌套在【grid】或各实体列标签下，请检查JSP代码!");
        }
        
        impl.attachBizSceneTagInfo(this);

        // Release comes last because it nulls impl, which the calls above still use.
        release();
        return super.doEndTag();
    }

    public void release()
    {
        super.release();
        
        value = null;
        onclick = null;
        onRowOnly = false;
        impl = null;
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
