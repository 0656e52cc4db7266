/*
 * Turns a grid dropdown column tag into a column description and hands it to the enclosing grid
 * columns tag. doStartTag checks the attributes, fills in the defaults for head and tail
 * alignment, and loads the option map from one of three sources, plus any cascade map. doEndTag
 * then copies every attribute onto the MGridDropdownTagImpl created in doStartTag and registers it
 * with the parent. The two methods must run in that order, and the tag resets its state at the end
 * so a reused instance starts from the defaults.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.JspExceptionHandler;

import javax.servlet.jsp.JspException;

public class  MGridDropdownTag extends MGridSelectElement {

	private static final long serialVersionUID = 1L;

	/**
	 * Created anew by each doStartTag and filled in by doEndTag; null again after release.
	 */
	private MGridDropdownTagImpl impl = null;


	public int doStartTag() throws JspException {
		try {
			impl = new MGridDropdownTagImpl();
			// The name is required, so a missing or empty name stops the tag before any data is
			// loaded.
			if (name == null || "".equals(name)) {
				throw new JspException("GridDropdown标签的name属性不能为空，请检查!");
			}

			if (this.head == null) {
				this.head = "";
			}

			if (this.tailAlign == null) {// 如果没有设置tailalign，同bodyalign
				this.tailAlign = this.bodyAlign;
			}

			try {
				// Only the first non-empty source is used, checked in the order code, dsCode,
				// arrayCode; when none is set, codeMap keeps its current value.
				if( code!= null&&!"".equals(code)){
	    			codeMap = getDataSourceByCode();
	    		}else if( dsCode!= null&&!"".equals(dsCode)){
	    			codeMap = getDataSourceByDsCode();
	    		}else if(arrayCode!= null&&!"".equals(arrayCode)){
	    			codeMap = getDataSourceByArrayCode();
	    		}
	    		
			
				// Any opening parenthesis rejects the value: "refresh()" fails while "refresh"
				// passes.
				if(actionAfterBatchSet!=null && actionAfterBatchSet.indexOf("(")!=-1){
					throw new JspException("gridDropdown标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
				}
	    	} catch (Exception e) {
	    		// The handler records the failure against the page first, then rendering is
	    		// stopped by rethrowing.
	    		JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("解析标签时出现异常" + e.getMessage());
	    		
	    	}
			cascadeCodeMap = getCascadeCodeMap();

		} catch (Exception ex) {
			// Every failure in the start phase, including the JspExceptions thrown above, is
			// wrapped once more here.
			throw new JspException("doStartTag", ex);
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setAlign(bodyAlign);
		impl.setArrayCode(arrayCode);
		impl.setCascadeDataSource(cascadeDataSource);
		impl.setCascadeDependOnTagName(cascadeDependOnTagName);
		impl.setCode(code);
		impl.setDsCode(dsCode);
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setName(name);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setActionAfterBatchSet(actionAfterBatchSet);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setPrefix(prefix);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setCodeMap(codeMap);
		impl.setCascadeCodeMap(cascadeCodeMap);
		impl.setBodyBold(bodyBold);
		impl.setBodyFontColor(bodyFontColor);
		impl.setBodyOblique(bodyOblique);
		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);
		impl.setBatchSet(batchSet);
		// The column only exists once the parent adds it, so a dropdown outside a gridColumns tag
		// is an error rather than being silently dropped.
		if (getParent() instanceof MGridColumnsTag) {
			MGridColumnsTag gt = (MGridColumnsTag) getParent();
			gt.addColumn(impl);
		} else {
			throw new JspException("名称为【" + name
					+ "】的【gridDropdown】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
		
		// Runs after the impl is handed over, so the parent keeps its filled impl while this tag
		// returns to the default attributes.
		release();
		return super.doEndTag();
	}
	public void release(){
		super.release();
		impl = null;
	}
}
