package com.solvovex.muif.taglib.restitle;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * JSP tag for the title button group. Unlike the title tag, it accepts any MUISTagI parent, not
 * only a body tag.
 */
public class MUITitleButtonGroupTag extends BodyTagSupport implements MUISTagI{
	
	private static final long serialVersionUID						= 1L;
	private String name														= null;
	private MUITitleButtonGroupTagImpl impl=null;
	private String domID;

    /**
     *每一个按钮的高度
     */
    public static final int TITLE_BUTTON_HEIGHT =45;

	/* (非 Javadoc) 
	 * <p>Title: doStartTag</p> 
	 * <p>Description: </p> 
	 * @return
	 * @throws JspException 
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	public int doStartTag() throws JspException {
		
		impl=new MUITitleButtonGroupTagImpl();
		//创建ID和name
		domID = "mui_titleButtonGroup_"
				+ StringUtil.getUUID();
		// A missing or empty name falls back to the freshly generated DOM id.
		if (this.name == null || "".equals(this.name)) {
			this.name = domID;
		}
		return 1;
	}

	/* (非 Javadoc) 
	 * <p>Title: doAfterBody</p> 
	 * <p>Description: </p> 
	 * @return
	 * @throws JspException 
	 * @see javax.servlet.jsp.tagext.IterationTag#doAfterBody()
	 */
	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}

	/* (非 Javadoc) 
	 * <p>Title: doEndTag</p> 
	 * <p>Description: </p> 
	 * @return
	 * @throws JspException 
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException {
		// Every exception, including the missing-parent one below, is rethrown wrapped in a new
		// JspException.
		try {
			//给impl类赋值
			impl.setName(this.name);
			impl.setDomID(this.domID);
            // The group is fixed to zero width and height, so it takes no layout space of its own.
            impl.setHeightMode(0);
            impl.setFixContentHeight(0);
            impl.setWidthMode(0);
            impl.setFixContentWidth(0);
			impl.setTagType(1);
			MUISTagI parent = (MUISTagI) this.getParent();
			if (parent == null) {
				throw new JspException("JSP\u9875\u9762\u4e2d\u7f3a\u5c11body\u6807\u7b7e\uff0cbody\u6807\u7b7e\u5fc5\u987b\u4f5c\u4e3aJSP\u9875\u9762\u4e2d\u7684\u9876\u7ea7\u6807\u7b7e\uff0c\u8bf7\u68c0\u67e5\u3002");
			}
			parent.addChild(impl);
			// release() nulls impl, so it must run after the parent has taken ownership.
			release();
			return EVAL_PAGE;
		} catch (Exception e) {
			throw new JspException(e);
		}

	}

	/* (非 Javadoc) 
	 * <p>Title: release</p> 
	 * <p>Description: </p>  
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	public void release() {
		super.release();
		this.name = null;
		impl = null;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setImpl(MUITitleButtonGroupTagImpl impl) {
		this.impl = impl;
	}

	/* (非 Javadoc) 
	 * <p>Title: addChild</p> 
	 * <p>Description: </p> 
	 * @param impl
	 * @throws JspException 
	 */
	public void addChild(MUISImpl impl) throws JspException {
		// This works only between doStartTag and doEndTag, while impl is set.
		this.impl.addChild(impl);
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
