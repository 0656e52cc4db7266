/*
 * JSP body tag for a sheet container. doStartTag creates a fresh SheetContainerTagImpl, gives it a
 * UUID-based DOM id and resolves the four margins from the shared margin. The body is buffered so
 * nested tags can register their impls through addChild. doEndTag copies the attributes into the
 * impl and turns the height and width strings into fixed or content-driven modes. It then either
 * hands the impl to the parent tag or, when there is no parent, writes the HTML and the script
 * itself. release resets every field to its default.
 */
package com.solvovex.framework.taglib.sheetContainer;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SheetContainerTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;

	/** 名称，未指定时使用domID */
	@BizSceneTagAttr
	private String name = null;

	/** 指定高度，单位为像素。 */
	@BizSceneTagAttr
	private String height = null;

	/** 指定宽度，单位为像素。 */
	@BizSceneTagAttr
	private String width = null;

	private String domID = null;
	
	/**
	 * Created anew in each doStartTag and nulled by release, so addChild and getChildren work only
	 * between the start and end of one tag.
	 */
	private SheetContainerTagImpl impl=null;
	
	/**四边距离**/
	/**作为margin-Top/margin-Right..统一值**/
	@BizSceneTagAttr
	private int margin=-1;
	/**
	 * -1 means the attribute was not set. Any other negative value is rejected in doStartTag.
	 */
	@BizSceneTagAttr
	private int marginTop=-1;
	@BizSceneTagAttr
	private int marginRight=-1;
	@BizSceneTagAttr
	private int marginBottom=-1;
	@BizSceneTagAttr
	private int marginLeft=-1;
	
	/** 最小高度 */
	@BizSceneTagAttr
	private int minHeight=0;

	public SheetContainerTag()
	{

	}

	@Override
	public int doStartTag() throws JspException
	{
		// A new id is made on every start tag. It doubles as the name when no name is given.
		domID = "dw_sheetcontainer_" + StringUtil.getUUID();

		if (name == null || "".equals(name))
		{
			name = domID;
		}
		impl=new SheetContainerTagImpl();
		//属性方面的建议检查在starttag来做
		//如果为-1，说明没有单独设定，使用统一Margin
		if(this.marginTop==-1){
			if(margin==-1){
				marginTop=0;//默认为0
			}else{
				marginTop=margin;
			}
		}
		if(this.marginRight==-1){
			if(margin==-1){
				marginRight=0;
			}else{
				marginRight=margin;
			}
		}
		if(this.marginBottom==-1){
			if(margin==-1){
				marginBottom=0;
			}else{
				marginBottom=margin;
			}
		}
		if(this.marginLeft==-1){
			if(margin==-1){
				marginLeft=0;
			}else{
				marginLeft=margin;
			}
		}
		if(marginLeft<0||marginTop<0||marginRight<0||marginBottom<0){
			throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName() + "】"
					+ "指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		// Buffering the body lets nested tags run and call addChild on this tag before doEndTag.
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doAfterBody() throws JspException
	{
		// The body runs once, and its buffered text is never written out.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException
	{
		try
		{
			impl.setName(name);
			impl.setHeight(height);
			impl.setWidth(width);
			impl.setDomID(domID);
			
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setMinHeight(minHeight);

			/** 设置初始化模式 **/
			if (this.height != null && !"".equals(height))
			{
				// The last two characters are cut off whenever "px" appears. "300px" becomes 300
				// with mode 0. A value that is not numeric makes parseInt throw, and the catch
				// below wraps the error.
				if (height.indexOf("px") > -1)
				{
					height = height.substring(0, height.length() - 2);
				}
				impl.setHeightMode(0);//固定高度
				impl.setFixContentHeight(Integer.parseInt(height));
			}
			else
			{
				// Mode 2 means the height follows the content. The same holds for width below.
				impl.setHeightMode(2);//随内容
			}
			if (this.width != null && !"".equals(width))
			{
				if (width.indexOf("px") > -1)
				{
					width = width.substring(0, width.length() - 2);
				}
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(width));
			}
			else
			{
				impl.setWidthMode(2);
			}
			
			impl.setTagType(4);
			STagI parent = (STagI) getParent();
			// A nested container passes its impl up to the parent. A top-level one writes its own
			// markup and a deferred script holding genJS.
			if (parent != null)
			{
				parent.addChild(impl);
			}
			else
			{// 没有父标签时直接输出html和脚本
				this.pageContext.getOut().println(impl.__genHTML());
				this.pageContext.getOut().println(
						"<script type=\"text/javascript\" defer=\"defer\">");
				this.pageContext.getOut().println(impl.genJS());
				this.pageContext.getOut().println("</script>");
			}
			
			// This runs before release, while the attributes still hold the page's values.
			impl.attachBizSceneTagInfo(this);
			// Resetting here means a reused tag instance starts with default values again.
			release();
			return EVAL_PAGE;
		}
		catch (Exception e)
		{
			// The handler is given the exception first, and then it is rethrown as a JspException.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	@Override
	public void release()
	{
		super.release();
		this.name = null;
		this.height = null;
		this.width = null;
		this.domID = null;
		impl = null;
		margin=-1;
		marginTop=-1;
		marginRight=-1;
		marginBottom=-1;
		marginLeft=-1;
		minHeight=0;
	}

	@Override
	public void addChild(SImpl tagImpl) throws JspException
	{
		impl.addChild(tagImpl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException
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

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setImpl(SheetContainerTagImpl impl)
	{
		this.impl = impl;
	}

	public void setMarginTop(int marginTop)
	{
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight)
	{
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom)
	{
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft)
	{
		this.marginLeft = marginLeft;
	}


	public void setMargin(int margin)
	{
		this.margin = margin;
	}

	public void setMinHeight(int minHeight)
	{
		this.minHeight = minHeight;
	}

}
