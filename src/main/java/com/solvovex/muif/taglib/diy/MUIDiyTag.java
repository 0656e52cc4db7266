/*
 * Turns a block of free-form body HTML into a MUIDiyTagImpl and attaches it to the enclosing tag.
 * doStartTag creates the impl so that nested tags can add children to it. doEndTag copies the
 * attributes and the buffered body text into it, derives a height mode, and clears the handler
 * state.
 */
package com.solvovex.muif.taglib.diy;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIDiyTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String name = null;

	private String height = null;

	private int minHeight = 10; // 默认最小高度为10

	private String domID = null;

	private MUIDiyTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException
	{
		// The name defaults to this generated id, so each instance without a name still gets a
		// distinct one.
		domID = "mui_diy_" + StringUtil.getUUID();
		if (this.name == null || "".equals(this.name))
		{// 未指定name时使用domID
			this.name = domID;
		}
		this.impl = new MUIDiyTagImpl();
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException
	{
		this.impl.setName(this.name);
		this.impl.setDomID(domID);
		this.impl.setHeight(this.height);
		this.impl.setMinHeight(this.minHeight);

		// Body content is null when the tag body is empty, so innerHTML then stays unset.
		if (getBodyContent() != null)
		{
			this.impl.setInnerHTML(getBodyContent().getString());
		}
		this.impl.setTagType(1);
		if ("fit".equals(this.height))
		{
			impl.setHeightMode(2);
		}
		else if (this.height == null || "".equals(this.height))
		{// 未指定高度时与fit相同
			this.impl.setHeightMode(2);
		}
		else
		{
			// A fixed height must be a plain integer with an optional px suffix: '120px' becomes
			// 120 with mode 0, and other text such as '50%' makes parseInt throw. The impl already
			// received the unstripped string above.
			if (this.height.indexOf("px") > -1)
			{// 以px结尾
				this.height = this.height.substring(0, this.height.length() - 2);
			}
			this.impl.setHeightMode(0);
			this.impl.setFixContentHeight(Integer.parseInt(this.height));
		}

		this.impl.setWidthMode(2);

		MUISTagI parent = (MUISTagI) this.getParent();

		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(this.impl);

		// Resets the fields so that a reused handler instance does not carry this use's values
		// into the next tag.
		release();

		return BodyTagSupport.EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		name = null;
		height = null;
		domID = null;
		impl = null;
		minHeight = 10;
	}

	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setInnerHTML(String innerHTML)
	{
		this.impl.setInnerHTML(innerHTML);
	}

	public void setMinHeight(int minHeight)
	{
		this.minHeight = minHeight;
	}
}
