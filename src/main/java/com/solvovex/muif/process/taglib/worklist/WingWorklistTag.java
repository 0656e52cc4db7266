/*
 * Container JSP tag for a work list. doStartTag creates a WingWorklistTagImpl and a random DOM id
 * and lets the body run once, so nested title tags register their impls into it through addChild.
 * doEndTag copies the attributes, turns the height attribute into a layout mode, adds the impl to
 * the enclosing tag and resets the attributes.
 */
package com.solvovex.muif.process.taglib.worklist;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 工作流工作列表
 */

public class WingWorklistTag extends BodyTagSupport implements MUISTagI {

	private static final long serialVersionUID = 1L;
	
	private String name="";
	private String height=null;//工作列表是否总是固定高度。是否需要设置？
	private String refreshInterval="30";//多长时间刷新一次，单位：秒。默认30秒。
	private String scope="3";//流程范围，用于wing
	private String refreshCallBackFn=null;//刷新回调函数
	private boolean showtlsj=false;//是否显示停留时间，默认不显示
	private boolean showEmptyPic=true;//是否显示无数据时的图片，默认true 显示
	private String domID;
	
	private WingWorklistTagImpl impl;
	
	
	public WingWorklistTag(){
		super();
	}
	
	public int doStartTag() throws JspException {
		domID = "mui_worklist_" + StringUtil.getUUID();
		impl = new WingWorklistTagImpl();
		return EVAL_BODY_INCLUDE;
	}
	
	
	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		impl.setDomID(domID);
		impl.setName(name);
		impl.setHeight(height);
		impl.setRefreshInterval(refreshInterval);
		impl.setRefreshCallBackFn(refreshCallBackFn);
		impl.setScope(scope);
		impl.setShowEmptyPic(showEmptyPic);
		impl.setShowtlsj(showtlsj);
		
		//在布局中显示，如果不设置高度，默认填满父元素。
		//在link，frame中显示，worklist不能填满父元素，应该设置为budding或者flow，作为子元素最小尺寸显示。
		
		if("fit".equals(height)){
			impl.setHeightMode(2);
		}else{
			if(height==null || "".equals(height))impl.setHeightMode(2);
			else{
				if(height.indexOf("px")>-1){
					// Only the local field is trimmed. The impl already received the original
					// string, so its JSON keeps the unit.
					height=height.substring(0,height.length()-2);
				}
				try{
					impl.setFixContentHeight(Integer.parseInt(height));
					impl.setHeightMode(0);
				}catch(NumberFormatException e){
					impl.setHeightMode(2);
				}
			}
		}
		impl.setTagType(1);
		impl.setWidthMode(2);
		
		// The enclosing tag is cast to MUISTagI, and a null parent means the worklist is not
		// nested in any tag.
		MUISTagI parent=(MUISTagI) getParent();
		if(parent==null)throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);
		impl.attachBizSceneTagInfo(this);
		release();
		return EVAL_PAGE;
	}

	
	@Override
	public void release() {
		super.release();
		name="";
		refreshInterval="30";
		scope="3";
		refreshCallBackFn=null;
		showtlsj=false;
		showEmptyPic=true;
		height=null;

	}
	
	
	
	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}
	

	public void setRefreshInterval(String refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
	
	

	public void setRefreshCallBackFn(String refreshCallBackFn) {
		this.refreshCallBackFn = refreshCallBackFn;
	}

	public void setShowEmptyPic(boolean showEmptyPic) {
		this.showEmptyPic = showEmptyPic;
	}

	public void setShowtlsj(boolean showtlsj) {
		this.showtlsj = showtlsj;
	}

	public void addChild(MUISImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
		
	}

	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
	
	
}
