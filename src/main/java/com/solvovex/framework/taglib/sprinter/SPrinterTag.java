/*
 * JSP body tag that places a printer control on a page. doStartTag creates a fresh SPrinterTagImpl
 * and a new UUID as DOM id, and marks the tag hidden when an enclosing PanelTag is hidden. Child
 * tags in the body register with that impl through addChild. doEndTag copies the attributes into
 * the impl, loads the optional page-scope data source, sets sizing modes and attaches the impl to
 * the parent STagI. It then clears every field through release, so no value carries over if the
 * instance is reused.
 */
package com.solvovex.framework.taglib.sprinter;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.smartPrinter.SPrinter;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.layout.PanelTag;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class SPrinterTag  extends BodyTagSupport implements STagI
{
   private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name="";
	@BizSceneTagAttr
	private boolean hidden = false;
	private String domID=null;
	private String dataSource = null;   //非BIZAPP编译结果JSP,获取Sprinter页面内容的ObjTagName

	private SPrinterTagImpl impl=null;

	public SPrinterTag()
	{
		super();
		dataSource= null;
	}

	public int doStartTag() throws JspException
	{ 
		domID = StringUtil.getUUID();
		impl = new SPrinterTagImpl();
		
		//查找所有父节点是否有隐藏属性
		Tag pTag = getParent();
		
		// Walks up the whole tag chain and stops at the first hidden PanelTag; other tag types are
		// passed through, and a hidden attribute already set to true stays true.
		while(pTag!=null){
			if(pTag instanceof PanelTag){
				if(((PanelTag)pTag).isHidden()){
					hidden = true;
					break;
				}else{
					pTag = pTag.getParent();
				}
			}else{
				pTag = pTag.getParent();
			}
		}
		

		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			impl.setDomID(domID);
			impl.setHidden(hidden);
			impl.setName(name);
			impl.setDataSource(dataSource);
			if(dataSource!=null && !"".equals(dataSource)){//按BIZAPP编译后JSP设置dataSourceHTML
				// The attribute name is lowercased and searched across all JSP scopes; if nothing
				// is found, dataSourceHTML stays unset and no error is raised.
				Object o = this.pageContext.findAttribute(dataSource.toLowerCase());
				if(o!=null){
					if(o instanceof String){
						String htmlStr = o.toString();
						SPrinter sPrinter = new SPrinter();
						// Only text containing the ~n marker is converted to HTML; any other
						// string is used as is.
						if(htmlStr.indexOf( "~n" )!=-1)
							htmlStr = sPrinter.resolveTxtStrToHTML(htmlStr);
						
						impl.setDataSourceHTML(htmlStr);
					}else{
						throw new JspException("Sprinter的数据源【"+dataSource+"】不是【String】类型，请检查!");
					}
							
				}
			}
			
			if(hidden){
				//隐藏时，控件不需要显示，所以宽高由控件自动生成
				impl.setHeightMode( 0 );
				impl.setFixContentHeight( 0 );
				
				impl.setWidthMode( 0 );
				impl.setFixContentWidth( 0 );
			}else{
				impl.setHeightMode( 2 );
				impl.setWidthMode( 2 );
			}
			impl.setTagType(1);
			// A parent that is not an STagI fails this cast; that failure and every other
			// exception below are rewrapped as JspException.
			STagI parent =(STagI) getParent();
			if(parent==null){
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}
			parent.addChild(impl);
			
			impl.attachBizSceneTagInfo(this);
			release();
		}catch(Exception ex){
			throw new JspException(ex);
		}

		return Tag.EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		name="";
		hidden= false;
		domID=null;
		impl=null;
		dataSource=null;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setHidden(boolean b)
	{
		hidden = b;
	}
	
	public void setDataSource(String dataSource){
		this.dataSource = dataSource;
	}

	public void addChild(SImpl tagImpl) throws JspException
	{
		impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
}
