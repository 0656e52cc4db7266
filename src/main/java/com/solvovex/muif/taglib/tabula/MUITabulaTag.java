/*
 * A JSP body tag that gathers panel attributes and hands them to a MUITabulaTagImpl. doStartTag
 * creates that impl, assigns a fresh domID and resolves the margins. Nested tags in the body then
 * register through addChild, which forwards to the impl. doEndTag validates backgroundSize, copies
 * the attributes, derives the height and width modes, calls impl.init and adds the impl to the
 * enclosing MUISTagI. It then calls release so that a reused tag instance starts again from the
 * constructor defaults. addChild and getChildren work only between doStartTag and that release,
 * because impl is null outside that window.
 */
package com.solvovex.muif.taglib.tabula;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 框架面板容器标签Tag类。
 */
public class MUITabulaTag extends BodyTagSupport implements MUISTagI {

	private static final long serialVersionUID = 1L;
	
	//background 取值范围 fill或 auto  (auto是原图作为背景，fill是全屏拉伸作为背景）
	
	// *****************************************************************
	
	// Tag本部属性
	private String name = null; // Tag的名称。 
	private MUITabulaTagImpl impl; // MUISImpl实现类，框架面板的Tag部分由MUITabulaTagImpl处理。
	
	// *****************************************************************
	
	// Tag共用属性
	private String domID = null; // Tag的ID
	
	// *****************************************************************
		
	// Tag独有属性	
	private String backgroundImage = null; /* 标签背景图片 */
	private String backgroundColor = null; /* 标签背景色 */
	private String backgroundSize = null; /* 标签背景图片尺寸，取值范围: auto、fill */
	
	// *****************************************************************
	
	// Tag共用属性
	private String width; 
	private String height;
	private boolean hidden;
	private int minHeight;
	private int margin                       = -1; // 外边距。
	private int marginTop                    = -1; // 默认margin-top。
	private int marginRight                  = -1; // 默认margin-right。
	private int marginBottom                 = -1; // 默认margin-bottom。
	private int marginLeft                   = -1; // 默认margin-left。
	
	/**
	 * 构造函数。
	 */
	public MUITabulaTag() { 			
		height                     = null;
		width                      = null;
		hidden                     = false;
		minHeight                  = 10;
	}

	/**
	 * 标签打开时调用此方法。
	 */
	public int doStartTag() throws JspException{		
		// 创建Tag的实现类对象。
		impl = new MUITabulaTagImpl();
		
		// The id is regenerated on every start from StringUtil.getUUID, and a missing or empty
		// name falls back to that id.
		domID = "mui_tabula_" + StringUtil.getUUID();
		if(name == null || "".equals(name)) name = domID;
		
		// 外边距设置: 将所有的最终默认值都修正到0, 共用属性魔数-1只在构建时有效。
		if(marginTop == -1) {
			if(margin == -1) {
				marginTop = 0;
			} else {
				marginTop = margin;
			}
		}	
		
		if(marginRight == -1) {
			if(margin == -1) {
				marginRight = 0;
			} else {
				marginRight = margin;
			}
		}
			
		if(marginBottom == -1) {
			if(margin == -1) {
				marginBottom = 0;
			} else {
				marginBottom = margin;
			}
		}
	
		if(marginLeft == -1) {
			if(margin == -1) {
				marginLeft = 0;
			} else {
				marginLeft = margin;
			}
		}			
			
		// 外边距设置: 检查外边距合法性
		if(
			(marginLeft < 0)
			|| (marginTop < 0)
			|| (marginRight < 0) 
			|| (marginBottom < 0)
		) {
			throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		
		// The body is written straight to the page output, and the nested tags in it run now and
		// attach their impls to this tag's impl.
		return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * doAfterBody()方法在body体的内容执行之后执行，因此，在此方法中就可以获取标签的body体内容，以及doStartTag()中的body内容。
	 */
	public int doAfterBody() throws JspException{
		// Returning SKIP_BODY means the body is evaluated only once.
		return SKIP_BODY;	
	}

	/**
	 * doEndTag()方法在doAfterBody()方法之后执行。
	 */
	public int doEndTag() throws JspException{
		try{// 将属性值赋给标签实现类。
			
			// Null, empty, "auto" and "fill" pass the check in any letter case; any other value
			// throws, and the catch below reports it and rethrows it wrapped.
			if(backgroundSize != null && !"".equalsIgnoreCase(backgroundSize) && !"auto".equalsIgnoreCase(backgroundSize) && !"fill".equalsIgnoreCase(backgroundSize)){
				throw new JspException("mTabula标签【backgroudSize】的属性值只能为【fill】或【auto】!");
			}
			
			// 共用属性
			impl.setName(name);
			impl.setDomID(domID);		
			impl.setBackgroundImage(backgroundImage);
			impl.setBackgroundColor(backgroundColor);
			impl.setBackgroundSize(backgroundSize);
			impl.setMarginBottom(marginBottom);
			impl.setMarginLeft(marginLeft);
			impl.setMarginRight(marginRight);
			impl.setMarginTop(marginTop);
			impl.setHeight(height);
			impl.setWidth(width);
			impl.setMinHeight(minHeight);
			impl.setHidden(hidden);					
			

			impl.setTagType(2);
			
			// The width block below is skipped when hidden, so the zero width set here stays in
			// effect.
			if(hidden) {
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);
				
				impl.setWidthMode(0);				
				impl.setFixContentWidth(0);
			} else {
				// "auto" (any case) gives height mode 1 and a missing height gives mode 2. Any
				// other value gives the fixed mode 0, where the last two characters are cut if
				// "px" occurs anywhere in it, so "120px" becomes 120. A value such as "50%" makes
				// parseInt throw NumberFormatException, which the catch turns into a JspException.
				if("auto".equalsIgnoreCase(height)) {
					impl.setHeightMode(1);			
				} else if (height == null || "".equals(height)) {
					impl.setHeightMode(2);					
				} else {
					if(height.indexOf("px") > -1) {
						height = height.substring(0, height.length() - 2);
					}
					impl.setHeightMode(0);			
					impl.setFixContentHeight(Integer.parseInt(height));
				}			
			}			
				
			// Unlike height, width has no "auto" case: missing gives mode 2, and anything else is
			// parsed as fixed pixels the same way.
			if(!hidden && (width == null || "".equals(width))) {
				impl.setWidthMode(2);								
			} else if(!hidden) {
				if(width.indexOf("px") > -1) {
					width = width.substring(0, width.length() - 2);	
				}
				impl.setWidthMode(0);				
				impl.setFixContentWidth(Integer.parseInt(width));
			}
						
			// init runs after the body has been evaluated, so the children added by nested tags
			// are present when it configures them.
			impl.init();

			// The enclosing tag must implement MUISTagI, otherwise this cast throws
			// ClassCastException.
			MUISTagI parent = (MUISTagI)getParent(); // 获得父Taglib对象。
			if(parent == null) {
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			
			
			parent.addChild(impl); // 将Tag对象添加到父Taglib的子节点中，供父Taglib在后续处理过程中使用。	
			
			// 将业主场景标签中的信息附加到实现类。业主场景标签中存储着页面初始化信息和页面的某些生命周期事件处理方法。所以，需要将该信息传输到核心处理类中，最终输出到前端页面。
			impl.attachBizSceneTagInfo(this);
			// Clearing the fields drops this tag's reference to impl, but the parent keeps the
			// impl it received above.
			release(); // 释放资源。
			return EVAL_PAGE; // 执行JSP页面接下的内容。
		}catch(Exception ex){
			// The handler is given the page context first, and the exception is then always
			// rethrown, wrapped in a JspException.
			JspExceptionHandler.HandleJspException(pageContext,ex);
			throw new JspException(ex);
		}
	}
	
	/**
	 * 释放资源。
	 */
	public void release(){
		// Restores exactly the constructor defaults, including the -1 margin markers and minHeight
		// 10, so the next doStartTag resolves the margins afresh.
		super.release();
		name        = null;
		domID       = null;
		backgroundImage  = null;
		backgroundColor  = null;
		backgroundSize  = null;
		this.impl   = null;
		
		margin                       = -1; // 外边距。
		marginTop                    = -1; // 默认margin-top。
		marginRight                  = -1; // 默认margin-right。
		marginBottom                 = -1; // 默认margin-bottom。
		marginLeft                   = -1; // 默认margin-left。
		
		height                     = null;
		width                      = null;
		hidden                     = false;		
		minHeight                  = 10;
	}

	public void addChild(MUISImpl tagImpl) throws JspException {
		this.impl.addChild(tagImpl);	
	}

	public List<MUISImpl> getChildren() throws JspException {
		// 取得当前容器中下级节点的信息。
		return this.impl.getChildren();
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}
	
	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void setWidth(String width) {
		this.width = width;
	}
	
	public void setHeight(String height) {
		this.height = height;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setBackgroundSize(String backgroundSize) {
		this.backgroundSize = backgroundSize;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
	
	
}
