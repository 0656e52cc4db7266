/*
 * A JSP body tag that builds one form component and attaches it to the enclosing tag. doStartTag
 * creates a fresh MUIFormTagImpl and fills in a generated DOM id, a default name and default
 * margins. Nested tags attach their own impls through addChild, which hands them on to that impl.
 * addChild and getChildren therefore work only between doStartTag and the release call at the end
 * of doEndTag. doEndTag parses the margins, copies the attributes, looks up the data source, picks
 * the layout modes from hidden, calls init and registers the impl with the parent tag.
 */
package com.solvovex.muif.taglib.mform;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIFormTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;
	private String name =null;
	private String dataSource =null;
	private boolean hidden; 
	private String widthScale;
	private String marginLeft;
	private String marginRight;
	
	private String domID = null;
	private MUIFormTagImpl impl = null;
	
	public MUIFormTag()
	{
		this.widthScale = null;
		this.hidden = false;
		this.marginLeft = null;
		this.marginRight = null;
	}
	
	
	public int doStartTag() throws JspException {
		
		// A new id is made on every use of the tag, and an unnamed form takes it as its name.
		domID = "__dw_mui_mform_mform_" + StringUtil.getUUID();
		if (name == null || "".equals(name))
			name = domID;
		
		// The margins default to "3px" so that doEndTag always has a string to parse.
		if(marginLeft == null || marginLeft.equals(""))
			marginLeft = "3px";
		
		if(marginRight == null || marginRight.equals(""))
			marginRight = "3px";
		
		impl = new MUIFormTagImpl();
		return EVAL_BODY_INCLUDE;
	}
	
	public int doEndTag() throws JspException {
		try
		{	
			try {
				// A trailing "px" is cut off before parsing, so "12px" and "12" both give 12. A
				// value such as "12em" fails parseInt and is reported as a JspException.
				marginLeft = marginLeft.endsWith("px") ? marginLeft.substring(0, marginLeft.lastIndexOf("px")) : marginLeft;
				impl.setMarginLeft(Integer.parseInt(marginLeft));
			} catch (Exception e) {
			    throw new JspException("MUIForm属性【marginLeft】只能以《\"正整数\"或\"正整数px\"》的形式配置，请检查！");
            }
			
			try {
				marginRight = marginRight.endsWith("px") ? marginRight.substring(0, marginRight.lastIndexOf("px")) : marginRight;
                impl.setMarginRight(Integer.parseInt(marginRight));
            } catch (Exception e) {
                throw new JspException("MUIForm属性【marginRight】只能以《\"正整数\"或\"正整数px\"》的形式配置，请检查！");
            }
			
			
			impl.setDataSource(dataSource);
			impl.setDomID(domID);
			impl.setName(name);
			impl.setWidthScale(widthScale);
			
			// findAttribute searches the page, request, session and application scopes in turn. If
			// the attribute is missing or is not a DataStore, null is passed to setData.
			if (dataSource != null && !"".equals(dataSource))
			{
				DataStore vds = null;
				Object o = pageContext.findAttribute(dataSource);
				if (o instanceof DataStore)
					vds = (DataStore) o;
				impl.setData(vds);
			}
			impl.setHidden(hidden);
			// A hidden form gets mode 0 and zero fixed content sizes in both directions. A visible
			// form gets height mode 1 and width mode 2.
			if(hidden)
			{
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			}
			else
			{
				impl.setHeightMode(1);
				impl.setWidthMode(2);
			}
			impl.setTagType(1);
			impl.init();
			
			// The cast requires the enclosing tag to implement MUISTagI. A ClassCastException
			// falls into the outer catch.
			MUISTagI parent = (MUISTagI) getParent();
			if (parent == null)
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			parent.addChild(impl);
			// The fields are cleared before returning so the handler instance can be reused for
			// the next tag.
			release();
			return super.doEndTag();
		}
		catch (Exception ex)
		{
			// Every failure above, including the margin and parent JspExceptions, goes to the page
			// handler before it is wrapped and rethrown.
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}
	
	public void release() {
		this.name = null;
		this.dataSource = null;
		this.domID = null;
		this.impl = null;
		this.widthScale = null;
		this.hidden = false;
		this.marginLeft = null;
		this.marginRight = null;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	public String getDataSource() {
		return this.dataSource;
	}

	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	
	public void setWidthScale(String widthScale) {
		this.widthScale = widthScale;
	}
	
	public void setMarginLeft(String marginLeft) {
        this.marginLeft = marginLeft;
    }
	
	public void setMarginRight(String marginRight) {
        this.marginRight = marginRight;
    }


	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}


	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}
}
