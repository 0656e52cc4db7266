/*
 * JSP tag for a work list. It collects attributes, resolves margins in doStartTag, and evaluates
 * its body once so that nested item tags can add columns. In doEndTag it copies everything into a
 * WorklistTagImpl and hands that impl to the enclosing STagI parent. Columns and children are
 * forwarded straight to the impl, so they must arrive while the body runs. release() restores the
 * defaults and creates a new impl and domID, so a reused handler never adds to a list already
 * passed to a parent.
 */
package com.solvovex.apps.process.taglib.worklist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeI;
import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class WorklistTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	/*name属性，标签名*/
	@BizSceneTagAttr
	private String name = "";	
	/*height属性，非必填*/
	@BizSceneTagAttr
	private String height;
	/*columnCount属性，非必填，默认设置为1列*/
	@BizSceneTagAttr
	private String columnCount = "1";
	/*refreshIconVisible属性，非必填，默认设置为可刷新*/
	@BizSceneTagAttr
	private String refreshIconVisible = "true";
	/*refreshInterval属性，非必填，默认设置为10*/
	@BizSceneTagAttr
	private String refreshInterval = "10";
	/*callbackFn属性，非必填*/
	@BizSceneTagAttr
	private String callbackFn = null;
	/*scope属性，非必填，默认设置为3*/
	@BizSceneTagAttr
	private String scope = "3";
	/*refreshCallBackFn属性，非必填*/
	@BizSceneTagAttr
	private String refreshCallBackFn = null;
	/*工作列表时间显示设置，非必填*/
	@BizSceneTagAttr
	private String showtlsj = "false";
	@BizSceneTagAttr	
	private String showBusinessTime = "false";	
	@BizSceneTagAttr	
	private String showPICreateTime = "false";		
	private String domID = StringUtil.getUUID();
	private WorklistTagImpl impl = new WorklistTagImpl();	
	/**
	 * -1 marks a side as unset; doStartTag replaces it with margin, or with 0 when margin is also
	 * -1.
	 */
	private int margin=-1;
	private int marginTop=-1;
	private int marginRight=-1;
	private int marginBottom=-1;
	private int marginLeft=-1;	

	/*是否开启聚合功能*/
	@BizSceneTagAttr
	private String aggSupportedFlag="0";
	/* 如果没有数据，是否显示默认图片及描述信息，默认为true */
	@BizSceneTagAttr
	private String showEmptyPic="true";

	public int doStartTag() throws JspException {
		
		
		// Each side resolves the same way. With margin="5" and no marginTop, marginTop becomes 5;
		// with neither set it becomes 0; an explicit marginTop="2" stays 2. An explicit -1 counts
		// as unset.
		if (marginTop == -1) {
			if (margin == -1) {
				marginTop = 0;
			} else {
				marginTop = margin;
			}
		}
		if (marginRight == -1) {
			if (margin == -1) {
				marginRight = 0;
			} else {
				marginRight = margin;
			}
		}
		if (marginBottom == -1) {
			if (margin == -1) {
				marginBottom = 0;
			} else {
				marginBottom = margin;
			}
		}
		if (marginLeft == -1) {
			if (margin == -1) {
				marginLeft = 0;
			} else {
				marginLeft = margin;
			}
		}
		
		// Only negative values other than the sentinel fail here, for example marginLeft="-3", or
		// margin="-3" with an unset side, which copies -3 onto that side.
		if (marginLeft >= 0 && marginTop >= 0 && marginRight >= 0 && marginBottom >= 0) {
			

		} else {
			throw new JspException("对名为【" + name + "】的标签【" + this.getClass().getName() + "】指定的外边距属性不能为负值，请检查标签属性是否配置正确!");
		}
		
		
		// Including the body lets the nested item tags run their doEndTag, and so addColumn,
		// before this tag's doEndTag passes the impl on.
		return EVAL_BODY_INCLUDE;
	}
	
	public int doAfterBody() throws JspException {
		
				
		// SKIP_BODY stops after a single pass over the body.
		return SKIP_BODY;

	}

	public int doEndTag() throws JspException {

		impl.setColumnCount(columnCount);
		impl.setDomID(domID);
		impl.setName(name);
		impl.setHeight(height);
		impl.setRefreshIconVisible(refreshIconVisible);
		impl.setRefreshInterval(refreshInterval);
		impl.setCallbackFn(callbackFn);
		impl.setScope(scope);
		impl.setRefreshCallBackFn(refreshCallBackFn);
		impl.setMarginBottom(marginBottom);
		impl.setMarginLeft(marginLeft);
		impl.setMarginRight(marginRight);
		impl.setMarginTop(marginTop);	
		impl.setAggSupportedFlag(aggSupportedFlag);
		impl.setShowEmptyPic(showEmptyPic);
		
		/* 工作列表时间显示设置，非必填 */
		impl.setShowtlsj(showtlsj);
		impl.setShowBusinessTime(showBusinessTime);
		impl.setShowPICreateTime(showPICreateTime);
				

		// 解析设置高宽，模式2为自适应，模式0为固定高度
		if ("fit".equals(height)) {
			// "fit" selects mode 2 here, and so does a null or empty height in the final else.
			impl.setHeightMode(2);
		} else if (height != null && !"".equals(height)) {
			// "120px" loses its last two characters and becomes a fixed height of 120. Text
			// without a usable number, such as "12em", makes parseInt throw NumberFormatException.
			if (height.indexOf("px") > -1) {
				height = height.substring(0, height.length() - 2);
			}
			impl.setHeightMode(0);
			impl.setFixContentHeight(Integer.parseInt(height));
		} else {
			// 缺省是fit
			impl.setHeightMode(2);
		}
		impl.setTagType(1);
		// 标签的宽度默认设置为自适应占父元素
		impl.setWidthMode(2);

		// A parent that is not an STagI fails this cast with ClassCastException; only a missing
		// parent reaches the JspException below.
		STagI parent = (STagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		impl.attachBizSceneTagInfo(this);
		// This call comes last, after the impl is registered, because it swaps in a new impl and
		// the default values for the handler's next use.
		release();
		return EVAL_PAGE;
	}

	public void release() {
		super.release();
		name = "";
		columnCount = "1";
		refreshIconVisible = "true";
		refreshInterval = "10";
		callbackFn = null;
		scope = "3";
		showtlsj = "false";
		showBusinessTime = "false";
		showPICreateTime = "false";
		domID = StringUtil.getUUID();
		impl = new WorklistTagImpl();
		
		margin=-1;
		marginTop=-1;
		marginRight=-1;
		marginBottom=-1;
		marginLeft=-1;
		aggSupportedFlag = "0";
		showEmptyPic = "true";
	
	}

	/**
	 * The item tags call this from their doEndTag. Columns keep their body order, and that order
	 * becomes the argument order of the Worklist constructor in genJS.
	 */
	public void addColumn(AlarmTypeI tag) {

		impl.addColumn(tag);
	}
	
	
	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setColumnCount(String columnCount) {
		this.columnCount = columnCount;
	}

	public void setRefreshIconVisible(String refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	public void setRefreshInterval(String refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setCallbackFn(String callbackFn) {
		this.callbackFn = callbackFn;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setRefreshCallBackFn(String refreshCallBackFn) {
		this.refreshCallBackFn = refreshCallBackFn;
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

	public void setAggSupportedFlag(String aggSupportedFlag) {
		this.aggSupportedFlag = aggSupportedFlag;
	}

	public void setShowEmptyPic(String showEmptyPic) {
		this.showEmptyPic = showEmptyPic;
	}

	public void setShowtlsj(String showtlsj) {
		this.showtlsj = showtlsj;
	}
	public void setShowBusinessTime(String showBusinessTime) {
		this.showBusinessTime = showBusinessTime;
	}
	public void setShowPICreateTime(String showPICreateTime) {
		this.showPICreateTime = showPICreateTime;
	}

	/**
	 * Children go to the same impl, so they too must be added before release() replaces it in
	 * doEndTag.
	 */
	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
		
	}

	public List<SImpl> getChildren() throws JspException {
		
		return impl.getChildren();
	}
	
	
}
