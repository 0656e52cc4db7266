package com.solvovex.muif.taglib.restitle;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;
import com.solvovex.muif.taglib.body.MUIBodyTag;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * JSP tag for a resource title bar. It creates a MUIResTitleTagImpl at the start tag, fills it at
 * the end tag and hands it to the enclosing body tag.
 */
public class MUIResTitleTag extends BodyTagSupport implements MUISTagI {
    private static final long       serialVersionUID = 1L;
    private               String name;
    private               String value;
    private               String domID;
    private MUIResTitleTagImpl impl             = null;
    private boolean         hidden;
    private String backgroundColor;
    /**
     *资源标题栏的默认高度
     */
    public static final int RES_TITLE_HEIGHT=45;
    /**
     * 创建一个MUIResTitle对象
     */
    public MUIResTitleTag() {
		
        this.name = null;
        this.value = null;
        this.domID = null;
        this.backgroundColor=null;
    }

    /** (非 Javadoc) 
     * <p>Title: doStartTag</p> 
     * <p>Description: </p> 
     * @return
     * @throws JspException 
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspException {
        //创建Impl类
        this.impl = new MUIResTitleTagImpl();
        //创建ID和name
        this.domID = "mui_restitle_" + StringUtil.getUUID();
        // A missing or empty name falls back to the DOM id generated just above, so each use gets
        // a unique name.
        if (this.name == null || "".equals(this.name)) {
            this.name = domID;
        }
        // 1 is EVAL_BODY_INCLUDE, so the body runs without buffering. Nested tags register with
        // impl through addChild while it exists.
        return 1;
    }

    /** (非 Javadoc) 
     * <p>Title: doAfterBody</p> 
     * <p>Description: </p> 
     * @return
     * @throws JspException 
     * @see javax.servlet.jsp.tagext.IterationTag#doAfterBody()
     */
    public int doAfterBody() throws JspException {
        // The body is evaluated only once.
        return SKIP_BODY;
    }

    /** (非 Javadoc) 
     * <p>Title: doEndTag</p> 
     * <p>Description: </p> 
     * @return
     * @throws JspException 
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     */
    public int doEndTag() throws JspException {
		
        //给impl类赋值
        impl.setName(this.name);
        impl.setValue(this.value);
        impl.setDomID(this.domID);
        impl.setHidden(this.hidden);
        impl.setBackgroundColor(this.backgroundColor);
        // A hidden title takes no space because height and width are both fixed to zero.
        if(this.hidden){
            //隐藏的时候，宽、高为0
            impl.setHeightMode(0);
            impl.setFixContentHeight(0);
            impl.setWidthMode(0);
            impl.setFixContentWidth(0);
        }else{
            //显示的时候，高度固定为标题栏高度
            impl.setHeightMode(0);
            // When shown, only the height is fixed, at 45 px. Width uses mode 2 instead of a fixed
            // value.
            impl.setFixContentHeight(RES_TITLE_HEIGHT);
            impl.setWidthMode(2);
        }

        impl.setTagType(1);

        // Only a MUIBodyTag may enclose this tag. A missing parent and any other parent type both
        // end the page with a JspException.
        Tag parent = this.getParent();
        if (parent == null) {
            throw new JspException("JSP\u9875\u9762\u4e2d\u7f3a\u5c11body\u6807\u7b7e\uff0cbody\u6807\u7b7e\u5fc5\u987b\u4f5c\u4e3aJSP\u9875\u9762\u4e2d\u7684\u9876\u7ea7\u6807\u7b7e\uff0c\u8bf7\u68c0\u67e5\u3002");
        }
        if (!(parent instanceof MUIBodyTag)) {
            throw new JspException("MUIRestitle\u6807\u7b7e\u7684\u7236\u7ec4\u4ef6\u5fc5\u987b\u662fbody\uff01\u8bf7\u68c0\u67e5");
        }

        // After this the parent owns impl. release() must come after addChild because it nulls
        // impl. It also resets every field so a reused instance starts clean.
        ((MUISTagI) parent).addChild(impl);
        release();

        return EVAL_PAGE;
    }

    /** (非 Javadoc) 
     * <p>Title: release</p> 
     * <p>Description: </p>  
     * @see javax.servlet.jsp.tagext.TagSupport#release()
     */
    public void release() {
        super.release();
        this.impl = null;
        this.name = null;
        this.value = null;
        this.domID = null;
        // hidden goes back to false, its default.
        this.hidden = false;
        this.backgroundColor=null;
    }
	
    //以下为属性描述的get和set方法
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * <p>Title: setHidden</p>
     * <p>Description: 是否显示，true：不显示，false:显示。默认为false。 </p>
     * @param hidden 要设置的 hidden
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * <p>Title: isHidden</p>
     * <p>Description: 是否显示，true：不显示，false:显示。默认为false。</p>
     * @return 要返回的 hidden
     */
    public boolean isHidden() {
        return hidden;
    }
	
    /* (非 Javadoc) 
     * <p>Title: addChild</p> 
     * <p>Description: </p> 
     * @param tagImpl
     * @throws JspException 
     */
    public void addChild(MUISImpl tagImpl) throws JspException {
        // This works only between doStartTag and doEndTag, because impl is null before and after.
        this.impl.addChild(tagImpl);
    }
	
    /* (非 Javadoc) 
     * <p>Title: getChildren</p> 
     * <p>Description: </p> 
     * @return
     * @throws JspException 
     */
    public List<MUISImpl> getChildren() throws JspException {
        return this.impl.getChildren();
    }

	
}
