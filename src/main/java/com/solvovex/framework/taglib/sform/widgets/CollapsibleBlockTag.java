/*
 * Turns a collapsible-block JSP tag into a CollapsibleBlockTagImpl that groups the form widgets
 * nested in it. doStartTag creates the impl and copies the column count and data-source name from
 * the enclosing FormTag. While the body runs, nested tags add their impls to it through addChild.
 * doEndTag then fills in the remaining attributes, resolves the data source, attaches the impl to
 * the form and checks the order of its children.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 可伸缩层标签。
 */
public class CollapsibleBlockTag extends BodyTagSupport implements STagI
{	
	private static final long serialVersionUID = 1L;

	/**
	 * @throws JspException 
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
	    // 元素有唯一性
		domID = "__dw_sform_collapsiableblock_"
			+ StringUtil.getUUID();
		
		// 在这里建立实现类
		impl = new CollapsibleBlockTagImpl();
		
		// The direct parent must be a FormTag; any other parent makes this cast fail.
		FormTag sTagParent = (FormTag)getParent();
        colCount = sTagParent.getColCount();
        dataSource = sTagParent.getDataSource();
        
        impl.setColCount(colCount);

	    return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * @throws JspException 
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException
	{
		/*********设置Impl属性*********/
		impl.setName(this.name);
		impl.setCollapsed(this.collapsed);
		impl.setDomID(this.domID);
		impl.setFontColor(this.fontColor);
		impl.setValue(this.value);
		impl.setOnCollapse(this.onCollapse);
		impl.setOnExpand(this.onExpand);
		
		// 如果datasource属性存在，则根据datasource的值去查找变量，并设置给data
        if(this.dataSource!=null && !"".equals(this.dataSource)){
            DataStore vds = null;
            Object o = pageContext.findAttribute(this.dataSource);
            
            if(o instanceof DataStore)
                vds = (DataStore)o;
            
            impl.setData(vds);
        }
		
		/*********附加业务场景标签信息*********/
		impl.attachBizSceneTagInfo(this);

		/*********获取父标签*********/
    	STagI sTagParent = (STagI)getParent();
    	
    	if(sTagParent == null)
    		throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");

		/*********将impl加入父标签*********/
		sTagParent.addChild(impl);	
		
    	/*********检查标题标签必须是第一个子标签*********/
		List<SImpl> children = this.getChildren();
		// A title is allowed only at index 0: children [field, title] throw, while [title, field]
		// or no title at all pass. Children enter the list as each nested tag ends, so the index
		// follows their order in the page.
		for (int i = 0; i < children.size(); i++) 
        {
            SImpl child = children.get(i);
            if(children.get(i) instanceof CollapsibleBlockTitleTagImpl 
            		&& i != 0){
                throw new JspException("JSP页面中标签【CollapsibleBlockTitle】必须作为标签【CollapsibleBlock】的第一个子标签，" +  
                        "请检查。");
            }
        }
			
		// Clearing here also restores collapsed to its default of true for the next use of this
		// instance.
		release();
		
		return super.doEndTag();
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#release()
	 */
	public void release()
	{
		super.release();
		
		name = null;
		domID = null;
		value = null;
		collapsed = true;
		fontColor = null;
		colCount = 0;
		dataSource = null;
		onExpand = null;
		onCollapse = null;
		impl = null;
	}
	
	/**
	 * Delegates to the impl, so it works only between doStartTag and release, while impl is set.
	 */
	public void addChild(SImpl impl) throws JspException
	{
	    this.impl.addChild(impl);
	}
	
	public List<SImpl> getChildren() throws JspException
	{
	    return this.impl.getChildren();
	}
	
	public void setValue(String value)
	{
	    this.value = value;
	}

	public void setCollapsed(boolean collapsed)
	{
	    this.collapsed = collapsed;
	}

	public void setFontColor(String fontColor)
	{
	    this.fontColor = fontColor;
	}

	public void setColCount(int colCount)
	{
	    this.colCount = colCount;
	}
	
    public int getColCount()
    {
        return this.colCount;
    }
    
    public void setDomID(String domID)
    {
        this.domID = domID;
    }
    
	public void setName(String name)
    {
        this.name = name;
    }
    
    // 展开时执行的方法
	public void setOnExpand(String onExpand) {
		this.onExpand = onExpand;
	}

	// 收起时执行的方法
	public void setOnCollapse(String onCollapse) {
		this.onCollapse = onCollapse;
	}

	@BizSceneTagAttr
    private String name = null;
    // 提供给标签作为id属性使用
    private String domID = null;
    @BizSceneTagAttr
    private String value = null;
    @BizSceneTagAttr
    private boolean collapsed = true;
    @BizSceneTagAttr
	private String fontColor = null;
	@BizSceneTagAttr
	private String onExpand = null;
	@BizSceneTagAttr
	private String onCollapse = null;
    @BizSceneTagAttr
	private int colCount = 0;
    @BizSceneTagAttr
	private String dataSource = null;
    
    // 对SImpl的引用
    private CollapsibleBlockTagImpl impl = null;
}
