/*
 * Defines the JSP tag for a multi-select grid column. doStartTag checks the name and fills
 * defaults, and it takes a custom value from the logged-in user when needed. It then loads the
 * option map from one configured source plus the cascade map, and lets the body run so nested menu
 * tags can add to a new column object. doEndTag copies every attribute and both maps onto that
 * object, adds it to the enclosing GridColumnsTag and resets the tag for reuse.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.CustomApplicationUtil;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class GridMultiSelectTag extends GridSelectElement 
{
	private static final long serialVersionUID = 1L;
	private GridMultiSelectTagImpl impl = null;
	private String placeHolder = null;
	public int doStartTag() throws JspException {
		try {
			impl = new GridMultiSelectTagImpl();
			if (head == null)
				head = "";
			// This JspException is caught by the outer catch below and rethrown wrapped with the
			// message "doStartTag", as is any other failure in this method.
			if (name == null || "".equals(name))
				throw new JspException("GridMultiSelect标签的name属性不能为空，请检查!");
			if (tailAlign == null)
				tailAlign = bodyAlign;

			// The user's session value is copied in only when custom mode is on and the tag has no
			// customVal of its own. A null user, or a null or empty session value, leaves
			// customVal as it was.
			if (CustomApplicationUtil.isCustomValid()) {
				if (customVal == null
						|| "".equalsIgnoreCase(customVal)) {
					HttpServletRequest request = (HttpServletRequest) pageContext
							.getRequest();
					CurrentUser user = SessionUtil.getUser(request);
					if ((user != null)
							&& (user.getValue("customVal") != null)
							&& (!"".equalsIgnoreCase((String) user
									.getValue("customVal")))) {
						customVal = (String) user.getValue("customVal");
					}
				}
			}
			try {
				// Only the first non-empty source is used, in the order code, dsCode, arrayCode.
				// When none is set, codeMap is not assigned here.
				if ((code != null) && (!"".equals(code))) {
					codeMap = getDataSourceByCode();
				} else if ((dsCode != null) && (!"".equals(dsCode))) {
					codeMap = getDataSourceByDsCode();
				} else if ((arrayCode != null) && (!"".equals(arrayCode))) {
					codeMap = getDataSourceByArrayCode();
				}
				// The batch-set action must be a bare function name: "afterSet" passes, while
				// "afterSet()" is rejected because it contains an opening parenthesis.
				if ((actionAfterBatchSet != null)
						&& (actionAfterBatchSet.indexOf("(") != -1)) {
					throw new JspException(
							"GridMultiSelect标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
				}
			} catch (Exception e) {
				// The handler receives the original exception before it is rethrown with its
				// message appended.
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("解析标签时出现异常" + e.getMessage());
			}

			cascadeCodeMap = getCascadeCodeMap();

			head = LabelValueUtil.getLabelValue(head);
			return 1;
		} catch (Exception ex) {
			throw new JspException("doStartTag", ex);
		}
	}

	public int doEndTag() throws JspException
    {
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
        impl.setPlaceHolder(placeHolder);
        
        if(getParent() instanceof GridColumnsTag)
        {
            GridColumnsTag gt = (GridColumnsTag)getParent();
            gt.addColumn(impl);
            
            impl.attachBizSceneTagInfo(this);
            
            // Release runs only after the column object is added, and it nulls impl, so addPopMenu
            // must not be called once this tag has ended.
            release();
            return super.doEndTag();
        } else
        {
            throw new JspException("名称为【" + name + "】的【gridMultiSelect】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
        }
    }

    public void addPopMenu(GridPopMenuI popMenu)
    {
        impl.addPopMenu(popMenu);
    }

    public void release()
    {
        super.release();
        
        impl = null;
        placeHolder = null;
    }
    
	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}
}
