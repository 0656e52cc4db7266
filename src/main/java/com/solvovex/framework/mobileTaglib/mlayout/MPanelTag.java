/*
 * Turns the attributes of a panel tag in a JSP page into an MPanelTagImpl and attaches it to the
 * enclosing tag's child list. doStartTag creates the impl and generates a DOM id that also serves
 * as the name when none is given. It also sets border widths and works out the four margins. While
 * the body runs, nested tags register through addChild, which forwards to the impl. doEndTag
 * copies the attributes over, derives the height and width modes, passes the impl to the parent
 * and resets every field through release. addChild and getChildren therefore only work between
 * doStartTag and the end of doEndTag, while impl is not null.
 */
package com.solvovex.framework.mobileTaglib.mlayout;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class MPanelTag extends BodyTagSupport implements MTagI{

	private static final long serialVersionUID = 1L;
	
	private String name=null;
	private String height=null;
	private int minHeight;
	private String width=null;
	private int minWidth;
	private boolean leftBorder=false;
	private boolean rightBorder=false;
	private boolean topBorder=false;
	private boolean bottomBorder=false;
	/**
	 * A value of -1 means unset for each margin field, and release() restores that value.
	 */
	private int margin=-1;
	private int marginTop=-1;
	private int marginRight=-1;
	private int marginBottom=-1;
	private int marginLeft=-1;
	private String domID=null;
	private MPanelTagImpl impl=null;
	private boolean hidden=false;
	private String backgroundImage=null;
	private String backgroundColor=null;
	
	@Override
	public int doStartTag() throws JspException {
		try{
		impl=new MPanelTagImpl();
		
		// A new id is generated on every start, so each tag run gets its own id even if the
		// container reuses the instance.
		domID="dw_panel_"+StringUtil.getUUID();
		if(name==null || "".equals(name)){
			name=domID;
		}
		
		// Each enabled side gets a border width of 5 on the impl; sides that are not enabled keep
		// whatever the impl has by default.
		if(leftBorder){
			impl.setBorderLeft(5);
		}
		
		if(rightBorder){
			impl.setBorderRight(5);
		}
		
		if(topBorder){
			impl.setBorderTop(5);
		}
		
		if(bottomBorder){
			impl.setBorderBottom(5);
		}
		
		// The margin for a side comes from its own attribute first, then the shared margin, then
		// 0. Example: margin=8 with marginTop=2 gives top 2 and 8 on the other three sides.
		if(marginTop==-1){
			if(margin==-1){
				marginTop=0;
			}else{
				marginTop=margin;
			}
		}
		if(marginRight==-1){
			if(margin==-1){
				marginRight=0;
			}else{
				marginRight=margin;
			}
		}
		if(marginBottom==-1){
			if(margin==-1){
				marginBottom=0;
			}else{
				marginBottom=margin;
			}
		}
		if(marginLeft==-1){
			if(margin==-1){
				marginLeft=0;
			}else{
				marginLeft=margin;
			}
		}
		
		// Because -1 always reads as unset, this fires only for other negative values, either set
		// on a side or inherited from margin. Example: marginLeft=-3 throws.
		if(marginLeft<0 || marginTop<0 || marginRight<0 || marginBottom<0){
			throw new JspException("对名为【"+name+"】的标签【"+this.getClass().getName()+"】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		
		// The body is written straight to the output, so nested tags run now and add their impls
		// to this panel.
		return Tag.EVAL_BODY_INCLUDE;
		}catch(Exception e){
			// The handler is given the page context first, and the exception is then rethrown
			// wrapped, so the page still fails; this also catches the negative-margin exception
			// above.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	@Override
	public int doAfterBody() throws JspException {
		// The body is evaluated only once.
		return Tag.SKIP_BODY;
	}

	@Override
  	public int doEndTag() throws JspException {
		impl.setName(name);
		impl.setDomID(domID);
		impl.setHeight(height);
		impl.setWidth(width);
		impl.setLeftBorder(leftBorder);
		impl.setRightBorder(rightBorder);
		impl.setTopBorder(topBorder);
		impl.setBottomBorder(bottomBorder);
		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);
		impl.setHidden(hidden);
		impl.setBackgroundImage(backgroundImage);
		impl.setBackgroundColor(backgroundColor);
		
		impl.setMinHeight(minHeight);
		impl.setMinWidth(minWidth);
		
		
		// A hidden panel ignores its height and width attributes and gets fixed mode with zero
		// content size.
		if(hidden){
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		}else{
			// Height maps to mode 1 for "auto", mode 0 with a fixed size for a value, and mode 2
			// when empty. Example: "120px" loses its last two characters, becoming 120 with mode
			// 0. A value that still isn't an integer throws NumberFormatException, which is not
			// caught here.
			if("auto".equalsIgnoreCase(height)){
				//根据子元素中最大的一个值计算出高度
				impl.setHeightMode(1);
			}else if(height != null && !"".equals(height)){
				if(height.indexOf("px")>-1){
					height=height.substring(0, height.length()-2);
				}
				impl.setHeightMode(0);
				impl.setFixContentHeight(Integer.parseInt(height));
			}else{
				//根据页面大小自行进行伸缩处理
				impl.setHeightMode(2);
			}
			
			// Width has no auto mode, so any non-empty width must be an integer with an optional
			// px suffix.
			if(width != null && !"".equals(width)){
				if(width.indexOf("px")>-1){
					width=width.substring(0, width.length()-2);
				}
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(width));
			}else{
				//根据页面大小自行进行伸缩处理
				impl.setWidthMode(2);
			}
			
		}
		
		
		impl.setTagType(0);
		
		// The enclosing tag is cast to MTagI; null means the panel has no enclosing tag at all.
		MTagI parent=(MTagI)this.getParent();
		if(parent==null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// The impl is handed over only after all its settings are filled in.
		parent.addChild(impl);
		
		// This must come after addChild because it nulls impl; it also clears every attribute for
		// the next use of this instance.
		release();
		return Tag.EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		impl=null;
		name=null;
		height=null;
		minHeight=0;
		width=null;
		minWidth=0;
		leftBorder=false;
		rightBorder=false;
		topBorder=false;
		bottomBorder=false;
		margin=-1;
		marginTop=-1;
		marginRight=-1;
		marginBottom=-1;
		marginLeft=-1;
		domID=null;
		hidden=false;
		backgroundImage=null;
		backgroundColor=null;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}


	public void setLeftBorder(boolean leftBorder) {
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder) {
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder) {
		this.bottomBorder = bottomBorder;
	}
	
	public void setWidth(String width) {
		this.width = width;
	}
	
	public void setBackgroundImage(String backgroundImage){
		this.backgroundImage=backgroundImage;
	}
	
	public void setMarginTop(int marginTop){
		this.marginTop=marginTop;
	}
	public void setMarginRight(int marginRight){
		this.marginRight=marginRight;
	}
	public void setMarginBottom(int marginBottom){
		this.marginBottom=marginBottom;
	}
	public void setMarginLeft(int marginLeft){
		this.marginLeft=marginLeft;
	}
	
	public void setMargin(int margin){
		this.margin=margin;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public boolean isHidden() {
		return hidden;
	}

	@Override
	public void addChild(MImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}
	
	@Override
	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
