/*
 * Renders a resource title bar as an HTML block and as a JavaScript expression that builds a
 * MUIResTitle object. The tag class fills name, value, domID, hidden state and background color,
 * then attaches this object to its body parent. genHTML lays out a left placeholder, the title
 * text and a toolbar div holding each child's markup. genJS wraps the JSON from toJSON and each
 * child's script into an immediately invoked function. addAfterInitJS passes scripts up to the
 * parent object and throws when there is none.
 */
package com.solvovex.muif.taglib.restitle;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIResTitleTagImpl extends MUISImpl {
	
	private String name;
	private String value;
	private String domID;
	private String backgroundImage;
	private String backgroundColor;	
	
	
	/* (非 Javadoc) 
	 * <p>Title: init</p> 
	 * <p>Description: </p> 
	 * @throws JspException 
	 * @see com.solvovex.muif.taglib.MUISImpl#init()
	 */
	public void init() throws JspException {

	}

	/* (非 Javadoc) 
	 * <p>Title: genHTML</p> 
	 * <p>Description: </p> 
	 * @return
	 * @throws JspException 
	 * @see com.solvovex.muif.taglib.MUISImpl#genHTML()
	 */
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
        // The style reads the inherited layout getters. display:none is added when the object is
        // hidden or its box height is 0, so a hidden title still emits markup but is not shown.
        // The inline-block rules are added only when the display type is 0. A background image or
        // color is written only when it is non-null and non-empty; otherwise two spaces are
        // written in its place.
        sb.append("<div id=\"" + domID + "\" name=\"" + name + "\""
            +" \tstyle=\"height:" + getContentHeight() + "px; width:"+getContentWidth()+"px; margin-top:"+getMarginTop()+"px; margin-right:"
            + getMarginRight() + "px; margin-bottom:"
            + getMarginBottom() + "px; margin-left:"
            + getMarginLeft() + "px;"
            + ((getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;"
            : ""))
            + (!isHidden() && getBoxHeight() != 0 ? "" : "display:none;")
            + (backgroundImage != null
            && !"".equals(backgroundImage) ? "background:url("
            + backgroundImage + ") no-repeat; " : "  ")
            + (backgroundColor != null
            && !"".equals(backgroundColor) ? "background-color:"
            + backgroundColor + "; " : "  ") + "\" ");

        sb.append("     class=\"mui-restitle-container\">");

		// 标题左边放一块空白，用于放下面的关闭按钮，这样标题会居中。
		sb.append("<div class=\"mui-restitle-close-placeholder\"></div>");
		//标题
		sb.append("<div class=\"mui-restitle-value-container\">");
		// The title text is appended as given, and a null value appends the text null.
		sb.append(value);
		sb.append("</div>");
		
		//按钮工具条
		sb.append("<div class=\"mui-restitle-suffix\">");

		// 生成子元素的HTML。
		List<MUISImpl> children = getChildren();
		// Children are rendered in list order into the toolbar div. A child that returns null or
		// empty HTML adds nothing.
		for (int i = 0; i < children.size(); i++) {
			String html = children.get(i).genHTML(); 
			if (html != null && !"".equals(html)) {
				sb.append(html);
			}
		}
		
		// The first close ends the toolbar div and the second ends the outer container.
		sb.append("</div>");
		sb.append("</div>");
		return sb.toString();
	}

	/*
     * (非 Javadoc) <p>Title: genJS</p> <p>Description: </p>
     *
     * @return
     *
     * @throws JspException
     *
     * @see com.solvovex.muif.taglib.MUISImpl#genJS()
     */
	public String genJS() throws JspException {
		try {
			
			StringBuffer sb = new StringBuffer();
            sb.append("(function(){");
            sb.append("\t\treturn new MUIResTitle(");
			// The constructor gets the JSON config first, then one argument per child that
			// produced script, each prefixed by a comma. For example, two children give new
			// MUIResTitle({...},(function(){...}()),(function(){...}())).
			sb.append(this.toJSON());
			
			// 生成子元素的JS。
            for (int i = 0; i < getChildren().size(); i++) {
				String tagJS = getChildren().get(i).genJS();
				if(tagJS!=null&&!"".equals(tagJS))
					sb.append(","+tagJS);
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception ex) {
			// Any failure, including one from a child's genJS, reaches the caller as a
			// JspException.
			throw new JspException(ex);
		}
	}

//	自已的属性。
	/*
     * (非 Javadoc) 
     * <p>Title: toJSON</p> 
     * <p>Description: 子类覆盖此方法，以便生成适合自已的Json字符串，以初始化Js对象</p> 
     * @return
     * @throws JspException 
     * @see com.solvovex.muif.taglib.MUISImpl#toJSON()
     */
	public String toJSON() throws JspException {
		//把自已的属性也添加进去
		try {
            // The base JSON is parsed and this object's own keys are added to it. put overwrites a
            // base key with the same name, and in org.json a null value removes the key, so an
            // unset backgroundColor is left out.
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("domID", domID);
            jsonObject.put("name", name);
            jsonObject.put("backgroundColor", backgroundColor);
            jsonObject.put("value", value);
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new JspException(e);
        }
	}
    /*
     * (非 Javadoc) 
     * <p>Title: calculateHeight</p> 
     * <p>Description: 计算并返回此标签本身应该显示的高度（如果显示，即(super.hidden==false)）。
     * 对于固定高度的控件来说，一般就是相应的属性；（注意：对于布局控件，高度可能不固定）。</p> 
     * @return
     * @throws JspException 
     * @see com.solvovex.muif.taglib.MUISImpl#calculateHeight()
     */
	public int calculateHeight() throws JspException {
        // The height is the tag's fixed title height, whatever the content is.
        return MUIResTitleTag.RES_TITLE_HEIGHT;

	}
    /*
     * (非 Javadoc) 
     * <p>Title: calculateWidth</p> 
     * <p>Description: 计算并返回此标签本身应该显示的宽度（如果显示，即(super.hidden==false)）。</p> 
     * @return
     * @throws JspException 
     * @see com.solvovex.muif.taglib.MUISImpl#calculateWidth()
     */
	public int calculateWidth() throws JspException {
		// The width is a constant and does not depend on the title text or the children.
		return 10;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getDomID() {
		return domID;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * <p>
	 * Title: setBackgroundImage
	 * </p>
	 * <p>
	 * Description: 设置背景图片
	 * </p>
	 * 
	 * @param backgroundImage 要设置的背景图片
	 */
	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	/*
	 * (非 Javadoc) <p>Title: addAfterInitJS</p> <p>Description: </p>
	 * 
	 * @param afterInitJS
	 * 
	 * @throws JspException
	 * 
	 * @see
	 * com.solvovex.muif.taglib.MUISImpl#addAfterInitJS(java.lang.String)
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Scripts climb the parent chain until some ancestor handles them. A detached title fails
		// here with a JspException.
		MUISImpl parent = getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("\u89e3\u6790\u3010MPanelTagImpl\u3011\u65f6\uff0c\u627e\u4e0d\u5230\u7236\u5143\u7d20\u3002");
		}
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	
}
