/*
 * Defines the JSP tag for a multi-edit grid column. At start it resolves the header label and
 * creates a new column object, and nested menu tags then add pop-up menus to it through
 * addPopMenu. At end the tag copies its attributes onto the object and hands it to the enclosing
 * GridColumnsTag. The tag's own fields then go back to their defaults so the instance can be used
 * again.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

public class GridMultiEditTypeTag extends GridColumnElement
{
    private static final long serialVersionUID = 1L;
    @BizSceneTagAttr
    private boolean required; //是否校验必输
    @BizSceneTagAttr
    private boolean hidden; //列是否隐藏，在按设定宽度显示时有效
    @BizSceneTagAttr
    private boolean readonly; //只读
    @BizSceneTagAttr
    private String width = "160"; //列的宽度，在按设定宽度显示时有效
    @BizSceneTagAttr
    private boolean widthFixed = false; //是否按设定宽度显示，若为true，则宽度固定
    /**
     * Column object being built for the current tag use. It is non-null only between doStartTag
     * and the release call at the end of doEndTag, so addPopMenu works only while the body is
     * running.
     */
    GridMultiEditTypeTagImpl impl = null; 

    public GridMultiEditTypeTag(){
        hidden=false;
        readonly=false;
        required=false;
        impl = null;
    }

    public int doStartTag() throws JspException
    {
        if(head==null)
        	head = "";
        head = LabelValueUtil.getLabelValue(head);
        // A fresh impl on every use, so the object given to the parent is not changed when this
        // tag instance is reused; nested menu tags add to it through addPopMenu before doEndTag.
        impl = new GridMultiEditTypeTagImpl();
        // Returning 1 (EVAL_BODY_INCLUDE) evaluates the body, which is where nested menu tags call
        // addPopMenu.
        return 1;
    }
    
    public int doEndTag() throws JspException
    {
    	impl.setHead(head);
    	impl.setHidden(hidden);
    	impl.setReadonly(readonly);
    	impl.setRequired(required);
    	impl.setName(name);
    	impl.setTail(tail);
    	impl.setTailAlign(tailAlign);
    	impl.setWidth(width);
    	impl.setWidthFixed(widthFixed);
    	
    	impl.setHeadBold(headBold);
    	impl.setHeadFontColor(headFontColor);
    	impl.setHeadOblique(headOblique);
    	impl.setTailBold(tailBold);
    	impl.setTailFontColor(tailFontColor);
    	impl.setTailOblique(tailOblique);
    	
    	// The column is added to the parent before release runs, so the impl keeps the copied
    	// values while this tag's fields return to defaults such as width 160.
    	if(getParent() instanceof GridColumnsTag)
        {
    		GridColumnsTag gt = (GridColumnsTag)this.getParent();
    		gt.addColumn(impl);
            
            impl.attachBizSceneTagInfo(this);
            
    		release();
    		return super.doEndTag();
        } else
        {
            throw new JspException("名称为【" + name + "】的【gridHyperlink】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
        }
    }

    public void release()
    {
        super.release();
        width = "160";
        widthFixed = false;
        hidden = false;
        readonly = false;
        required = false; 
    	impl = null;
    }

    public void addPopMenu(GridPopMenuI popMenu)
    {
    	impl.addPopMenu(popMenu);
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
    public void setReadonly(boolean readonly){
    	this.readonly = readonly;
    }
    public void setWidth(String width)
    {
        this.width = width;
    }

    public void setWidthFixed(boolean widthFixed)
    {
        this.widthFixed = widthFixed;
    }
}
