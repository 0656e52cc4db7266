/*
 * Builds the model of a page body for a JSP page, lets nested tags attach their component models
 * to it, and at the end either prints its HTML and scripts or hands it to the enclosing tag.
 * doStartTag creates a fresh BodyTagImpl and a random DOM id. For a top-level body it reads the
 * container size from the request parameters "_width" and "_height". Under the ext theme, a titled
 * nested body works out a nesting level from its ancestors and may be wrapped in a
 * FieldSetTagImpl. doEndTag copies the attributes into the impl and routes the output, then
 * release() resets every field so the tag instance can be reused.
 */
package com.solvovex.framework.taglib.body;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.FieldSet.FieldSetTag;
import com.solvovex.framework.taglib.FieldSet.FieldSetTagImpl;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.taglib.tab.TabPageTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class BodyTag extends BodyTagSupport implements STagI  {


	private static final long serialVersionUID = 1L;
	
	//属性
	@BizSceneTagAttr
	private String backgroundImage=null;
	@BizSceneTagAttr
	private String backgroundColor=null;  
	@BizSceneTagAttr
	private String backgroundPosition=null;  
	//私有变量
	private BodyTagImpl impl=null;
	/**
	 * Stays -1 unless this is a top-level body, because only that case reads the size from the
	 * request.
	 */
	private int containerWidth =-1;
	private int containerHeight =-1;
	private String domID =null;
	//ext专用属性
	private String title=null;
	private boolean expandable=true;
	private int level=0;//如果是嵌套FieldSet时，标识FieldSet的层级
	/**
	 * Set in doStartTag only for a titled, nested body under the ext theme whose computed level is
	 * below 2; doEndTag then wraps the impl in a FieldSetTagImpl.
	 */
	private boolean transferFlag=false;;//用于ext主题，嵌套level<2时设置transferFlag，结束时用FieldSetTagImpl包装后分配到父标签
	
	/**
	 * Order matters: the impl must exist before the body is evaluated, because nested tags call
	 * addChild on this tag.
	 */
	public int doStartTag() throws JspException {
		try{
			impl=new BodyTagImpl();
			domID="dw_body_"+StringUtil.getUUID();
			if(this.getParent()==null){//body一般是jsp中的第一个标签
				String containerWidthInReq=pageContext.getRequest().getParameter("_width");
				String containerHeightInReq=pageContext.getRequest().getParameter("_height");
				// The JspException thrown here lands in the generic catch below, which reports it
				// and rethrows it wrapped when the theme is default or ext.
				if(containerWidthInReq==null||"".equals(containerWidthInReq)||containerHeightInReq==null||"".equals(containerHeightInReq))
					throw new JspException("本次请求中没有附带宽度参数或高度参数，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
				else{
					//直接赋值给containerWidth containerHeight
					this.containerWidth=Integer.parseInt(containerWidthInReq);
					// A value such as "800" parses to 800; "800px" throws NumberFormatException,
					// which the first catch handles.
					this.containerHeight=Integer.parseInt(containerHeightInReq);
				}
			}else{
				if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")&&this.title!=null){
					Tag pTag=this.getParent();
					// Walks up the ancestors and copies the level of the nearest FieldSetTag,
					// BodyTag or PanelTag; other tag types are passed over.
					while(pTag!=null)
					{

						if (pTag instanceof FieldSetTag) {
							this.level = ((FieldSetTag)pTag).getLevel();
							break;
						} 
						else if (pTag instanceof BodyTag) {
							this.level = ((BodyTag)pTag).getLevel();
							break;
						} 
						else if (pTag instanceof PanelTag) {
							this.level = ((PanelTag)pTag).getLevel();
							break;
						}
						pTag = pTag.getParent();
					}

					pTag = this.getParent();
					// With no levelled ancestor, a TabPageTag anywhere above counts as level 1.
					if (this.level == 0) {
						while (pTag != null){
							if (this.title == null) {
								break;
							}
							if (pTag instanceof TabPageTag) {
								this.level = 1;
								break;
							}
							pTag = pTag.getParent();
						}
					}
					// Examples: with no levelled container the level becomes 1 and the body is
					// wrapped; inside a level-1 container it becomes 2 and is wrapped; inside a
					// level-2 container it stays 2 and is not wrapped.
					if (this.level < 2) {
						this.level += 1;
						this.transferFlag = true;
					} else {
						this.transferFlag = false;
					}
				}
			}
		}
		catch (NumberFormatException e) {
			// In the default theme without DEFAULT_THEME_IN_SZ, the servlet path is written as an
			// HTML comment before the error is reported. For themes other than default and ext,
			// neither branch runs and the method returns EVAL_BODY_INCLUDE.
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")&&!GlobalNames.DEFAULT_THEME_IN_SZ){
				try{
					this.pageContext.getOut().print("<!--% "+((HttpServletRequest)pageContext.getRequest()).getServletPath()+"%-->");
				}catch(IOException ex){
					ex.printStackTrace();
				}
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("本次请求【"+((HttpServletRequest)pageContext.getRequest()).getRequestURI()+"】中附带的宽度或高度参数不是合法的十进制数字，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
			}
			if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")||ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("本次请求中附带的宽度或高度参数不是合法的十进制数字，Body标签无法进行宽度、高度布局计算，请检查请求参数!");
			}
		} 
		catch (Exception e) {
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")&&!GlobalNames.DEFAULT_THEME_IN_SZ){
				try{
					this.pageContext.getOut().print("<!--% "+((HttpServletRequest)pageContext.getRequest()).getServletPath()+"%-->");
				}catch(IOException ex){
					ex.printStackTrace();
				}
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException(e);
			}
			if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")||ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException(e);
			}
		}
		// Including the body runs the nested tags, which attach their impls through addChild.
		return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * 生成body的HTML和JS并输出到页面，或将impl加到父标签中
	 */
	public int doEndTag() throws JspException {
		try {
			HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
			impl.setBackgroundImage(backgroundImage);
			impl.setBackgroundColor(backgroundColor);
			impl.setDomID(domID);
			impl.setBackgroundPosition(backgroundPosition);
			impl.setTitle(title);
			impl.setTagType(0);
			impl.setHeightMode(2);
			impl.setWidthMode(2);
			//将请求中的调用堆栈信息放入body
			if(request.getAttribute("__requestTraceStr__")!=null){
				impl.setCallStackJson((String)request.getAttribute("__requestTraceStr__"));
			}else{
				impl.setCallStackJson("");
			}
			impl.setJspPath(request.getServletPath());
			// Only a body with no parent tag prints output. A nested body passes its impl to the
			// parent, which must implement STagI; otherwise the cast fails and the catch below
			// wraps the error.
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){//通用主题
				if(this.getParent()==null){//如果tag没有父标签
					impl.handleWidth(containerWidth);
					impl.handleHeight(containerHeight);
					if(!GlobalNames.DEFAULT_THEME_IN_SZ)
						pageContext.getOut().print("<!--% "+request.getServletPath()+"%-->");
					pageContext.getOut().print(impl.genHTML());
					// The first script holds the layout construction from genJS. The second runs
					// the collected after-init fragments and is printed after it.
					pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
					pageContext.getOut().print(impl.genJS());
					pageContext.getOut().print("</script>");
					pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
					pageContext.getOut().print(impl.genAfterInitJS());
					pageContext.getOut().print("</script>");
				}else{
					//如果tag有父Tag
					STagI parent=(STagI)this.getParent();
					parent.addChild(impl);//给父标签加子元素
				}
			}else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
				// Same routing as the default theme, but without the servlet-path comment.
				if (transferFlag == false) {
					if (this.getParent() == null) {
						impl.handleWidth(this.containerWidth);
						impl.handleHeight(this.containerHeight);
						pageContext.getOut().print(impl.genHTML());
						pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
						pageContext.getOut().print(impl.genJS());
						pageContext.getOut().print("</script>");
						pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
						pageContext.getOut().print(impl.genAfterInitJS());
						pageContext.getOut().print("</script>");
					} else {
						STagI parent = (STagI)this.getParent();
						parent.addChild(impl);
					}
				} else {
					// The impl becomes the only child of a synthetic field set labelled with the
					// title. It has border 1 and margin 10 on every side, and its level is the one
					// computed in doStartTag. setHasTag(false) lets BodyTagImpl.addAfterInitJS
					// skip this wrapper.
					STagI parent = (STagI)this.getParent();
					FieldSetTagImpl fieldSetImpl = new FieldSetTagImpl();
					String fieldSetImplDomID = "dw_fieldSet_" + StringUtil.getUUID();
					fieldSetImpl.setBorderLeft(1);
					fieldSetImpl.setBorderRight(1);
					fieldSetImpl.setBorderTop(1);
					fieldSetImpl.setBorderBottom(1);
					fieldSetImpl.setName(fieldSetImplDomID);
					fieldSetImpl.setDomID(fieldSetImplDomID);
					fieldSetImpl.setMarginBottom(10);
					fieldSetImpl.setMarginLeft(10);
					fieldSetImpl.setMarginRight(10);
					fieldSetImpl.setMarginTop(10);
					fieldSetImpl.setExpandable(this.expandable);
					fieldSetImpl.setLabelValue(this. title);
					fieldSetImpl.setLevel(this.level);
					
					fieldSetImpl.setMinHeight(62);
					fieldSetImpl.setHasTag(false);
					fieldSetImpl.setHeightMode(2);
					fieldSetImpl.setWidthMode(2);
					fieldSetImpl.setTagType(6);
					fieldSetImpl.addChild(impl);

					// A direct TabPageTag parent gets no left or right margin on the wrapper.
					if (getParent() instanceof TabPageTag) {
						fieldSetImpl.setMarginLeft(0);
						fieldSetImpl.setMarginRight(0);
					}
					fieldSetImpl.handleWidth(this.containerWidth);
					fieldSetImpl.handleHeight(this.containerHeight);
					if (parent == null) {
						pageContext.getOut().print(fieldSetImpl.genHTML());
						pageContext.getOut().print("<script type=\"text/javascript\" _taglib_js_fragment defer=\"defer\">");
						pageContext.getOut().print(fieldSetImpl.genJS());
						pageContext.getOut().print("</script>");
						pageContext.getOut().print("<script type=\"text/javascript\" defer=\"defer\">");
						pageContext.getOut().print(impl.genAfterInitJS());
						pageContext.getOut().print("</script>");
					} else {
						parent.addChild(fieldSetImpl);
					}
				}
			}
			// Must run before release(), because release() nulls impl and clears the annotated
			// attributes.
			impl.attachBizSceneTagInfo(this);
			//释放参数
			this.release();
			return EVAL_PAGE;
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}
	
	/**
	 * 对父类方法进行重写，释放成员属性和私有属性所占用的资源
	 */
	public void release() {
		super.release();
		backgroundImage=null;
		backgroundColor=null;
		backgroundPosition=null;
		domID=null;
		impl=null;
		containerWidth=-1;
		containerHeight=-1;
		title=null;
		expandable=true;
		level=0;
		transferFlag=false;
	}
	
	/**
	 * 给当前tag的impl增加子元素
	 * @param pImpl
	 * @throws JspException
	 */
	public void addChild(SImpl pImpl)throws JspException{
		// Valid only between doStartTag and release, while impl is set.
		this.impl.addChild(pImpl);
	}

	/**
	 * 获取当前tag的所有子元素
	 * @return impl的子元素列表
	 * @throws JspException
	 */
	public List<SImpl> getChildren()throws JspException{
		return this.impl.getChildren();
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public void setBackgroundPosition(String backgroundPosition) {
		this.backgroundPosition = backgroundPosition;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * A nested titled BodyTag reads this value in its doStartTag to derive its own level.
	 */
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}	
	
	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
	
	
}
