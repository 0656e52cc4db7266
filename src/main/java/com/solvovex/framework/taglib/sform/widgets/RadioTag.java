/*
 * Builds a radio-button form widget from a JSP custom tag. doStartTag works out the option list
 * and layout attributes. doEndTag copies every attribute into a RadioTagImpl, computes its
 * label-to-content width scale from the enclosing form, and hands it to the parent tag. Options
 * come from at most one source: the first non-null of code, dsCode and arrayCode. They are held as
 * an insertion-ordered map from option value to display text. State lives in the tag's fields
 * between the two callbacks, so doStartTag must run first, and doEndTag ends by calling release so
 * a reused handler starts from defaults.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.CustomApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class RadioTag extends BodyTagSupport implements STagI {
    private static final long serialVersionUID = 1L;
    /**
     * Passed to the impl unchanged; release restores the default of 3, not zero.
     */
    @BizSceneTagAttr
    private int countPerRow = 3;
    /**
     * Regenerated with a random suffix on every doStartTag, so a value given through setDomID is
     * replaced before it reaches the impl.
     */
    private String domID = null;
    @BizSceneTagAttr
    private String invalideMessage;
    /**
     * Created in doStartTag and filled in doEndTag; doEndTag dereferences it, so it must not run
     * without a preceding doStartTag.
     */
    private RadioTagImpl impl = null;
    @BizSceneTagAttr
    private String code = null;
    @BizSceneTagAttr
    private String dsCode = null;
    @BizSceneTagAttr
    private String prefix = null;
    @BizSceneTagAttr
    private String arrayCode = null;
    @BizSceneTagAttr
    private String onclick = null;
    @BizSceneTagAttr
    private String onkeydown = null;
    @BizSceneTagAttr
    private String onchange = null;
    @BizSceneTagAttr
    private String onblur = null;
    @BizSceneTagAttr
    private String onfocus = null;
    @BizSceneTagAttr
    private String ondblclick = null;
    @BizSceneTagAttr
    private String value = null;
    @BizSceneTagAttr
    private String labelValue = null;
    @BizSceneTagAttr
    private boolean hidden = false;
    @BizSceneTagAttr
    private boolean required = false;
    @BizSceneTagAttr
    private boolean readonly = false;
    @BizSceneTagAttr
    private String fontColor = null;
    @BizSceneTagAttr
    private boolean bold = false;
    @BizSceneTagAttr
    private String backgroundColor = null;
    @BizSceneTagAttr
    private boolean underline = false;
    @BizSceneTagAttr
    private boolean oblique = false;
    /**
     * Options as value-to-text pairs in display order; overwritten in doStartTag when code, dsCode
     * or arrayCode is set, otherwise left as given through the setter.
     */
    private LinkedHashMap codeMap = null;
    @BizSceneTagAttr
    private boolean widthFixed = false;
    @BizSceneTagAttr
    private int width = 0;
    @BizSceneTagAttr
    private String title = null;
    /**
     * Zero or less means derive it: 1 without a label, 2 with one; hidden widgets end up with 0.
     */
    @BizSceneTagAttr
    private int colspan = 0;
    @BizSceneTagAttr
    private boolean nextTagFollowed = false;
    @BizSceneTagAttr
    private String name = null;
    /**
     * 自定义值，需要和CustomApplicationUtil.getCode(customVal,codeName)配套使用
     */
    @BizSceneTagAttr
    private String customVal = null;

    /**
     * The steps run in a fixed order because the label check needs the derived colspan, and hidden
     * must zero colspan only after that check.
     */
    public int doStartTag() throws JspException {
        domID = "__dw_sform_radio_" + StringUtil.getUUID();
        impl = new RadioTagImpl();
        try {
            // In custom mode, a tag without its own customVal inherits the logged-in user's
            // non-empty customVal attribute, which getDataSourceByCode then uses to pick the
            // customised code table.
            if (CustomApplicationUtil.isCustomValid()) {
                if (customVal == null || "".equalsIgnoreCase(customVal)) {
                    HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
                    CurrentUser user = SessionUtil.getUser(request);
                    if (user != null) {
                        if (user.getValue("customVal") != null)
                            if (!"".equalsIgnoreCase((String) user.getValue("customVal")))
                                customVal = (String) user.getValue("customVal");
                    }
                }
            }
        } catch (AppException e) {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException("解析标签时出现异常" + e.getMessage());
        }

        try {
            // Only the first configured source is used; for example, with both code and arrayCode
            // set, arrayCode is ignored.
            if (code != null) {
                codeMap = getDataSourceByCode();
            } else if (dsCode != null) {
                codeMap = getDataSourceByDsCode();
            } else if (arrayCode != null) {
                codeMap = this.getDataSourceByArrayCode();
            }
        } catch (Exception e) {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException("解析标签时出现异常" + e.getMessage());
        }
        // For the ext theme the label is translated before colspan is derived, for the default
        // theme after, so in the ext case the translated value decides colspan and the label
        // check.
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
            labelValue = LabelValueUtil.getLabelValue(labelValue);
        }
        // Example: no colspan and a labelValue of 'Type' give colspan 2, one cell for the label
        // and one for the buttons.
        if (colspan <= 0) {
            if (labelValue == null) {
                colspan = 1;
            } else {
                colspan = 2;
            }
        }

        // A label needs its own cell, so an explicit colspan of 1 together with a label is
        // rejected.
        if (labelValue != null && colspan <= 1) {
            throw new JspException("标签【" + name + "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【" + colspan + "】,请检查!");
        }

        // Runs after the check, so a hidden widget with a label passes it and then occupies no
        // columns.
        if (this.hidden)
            this.colspan = 0;
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
            labelValue = LabelValueUtil.getLabelValue(labelValue);
        }
        // The tag body is written straight to the page output without buffering.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        // Values derived in doStartTag, such as colspan, labelValue and codeMap, reach the impl in
        // their final form.
        impl.setArrayCode(arrayCode);
        impl.setBackgroundColor(backgroundColor);
        impl.setBold(bold);
        impl.setCode(code);
        impl.setColspan(colspan);
        impl.setDsCode(dsCode);
        impl.setFontColor(fontColor);
        impl.setHidden(hidden);
        impl.setLabelValue(labelValue);
        impl.setName(name);
        impl.setNextTagFollowed(nextTagFollowed);
        impl.setOblique(oblique);
        impl.setOnblur(onblur);
        impl.setOnchange(onchange);
        impl.setOnclick(onclick);
        impl.setOndblclick(ondblclick);
        impl.setOnfocus(onfocus);
        impl.setOnkeydown(onkeydown);
        impl.setPrefix(prefix);
        impl.setReadonly(readonly);
        impl.setRequired(required);
        impl.setTitle(title);
        impl.setUnderline(underline);
        impl.setValue(value);
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);
        impl.setCountPerRow(countPerRow);
        impl.setDomID(domID);
        impl.setCodeMap(codeMap);
        impl.setInvalideMessage(this.invalideMessage);
        impl.attachBizSceneTagInfo(this);
        // The parent must implement STagI; a missing parent means the page has no enclosing body
        // tag.
        STagI parent = (STagI) getParent();
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        // With a label inside a form, the label keeps the form's label share and the content share
        // widens with colspan. Example: form widthScale '1:2' and colspan 4 give contentScale
        // (1+2)*4/2-1 = 5, so the scale becomes '2:10'. Both parts are doubled, and the int cast
        // truncates a fractional content share.
        if ((parent instanceof FormTag) && labelValue != null) {
            if (!this.hidden) {
                String parentWidthScale = ((FormTag) parent).getWidthScale();
                // Each part goes through StringUtil.trim before parsing; a non-integer part throws
                // NumberFormatException, and a scale without a colon throws
                // ArrayIndexOutOfBoundsException.
                int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
                int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
                double contentScale = (double) (parentLabelScale + parentContentScale) * colspan / 2 - parentLabelScale;
                impl.setWidthScale((parentLabelScale * 2) + ":" + (int) (contentScale * 2));
            } else {
                impl.setWidthScale(((FormTag) parent).getWidthScale());
            }
            impl.setFormWidthScale(((FormTag) parent).getWidthScale());
        } else if ((parent instanceof CollapsibleBlockTag) && labelValue != null) {
            STagI grandParent = (STagI) ((CollapsibleBlockTag) parent).getParent();
            // A collapsible block with no parent is reported like a missing body tag.
            if (grandParent == null) {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            }
            if (grandParent instanceof FormTag) {
                if (!hidden) {
                    String grandParentWidthScale = ((FormTag) grandParent).getWidthScale();
                    int grandParentLabelScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[0]));
                    int grandParentContentScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[1]));
                    // Same formula as the direct form case, using the grandparent's widthScale.
                    double contentScale = (double) (grandParentLabelScale + grandParentContentScale) * colspan / 2 - grandParentLabelScale;
                    impl.setWidthScale((grandParentLabelScale * 2) + ":" + (int) (contentScale * 2));
                } else {
                    impl.setWidthScale(((FormTag) grandParent).getWidthScale());
                }
                impl.setFormWidthScale(((FormTag) grandParent).getWidthScale());
            } else {
                impl.setWidthScale("1:2");
            }
        } else {
            // Unlabelled widgets, and widgets inside any parent other than a form or collapsible
            // block, get the fixed '1:2' scale.
            impl.setWidthScale("1:2");
        }
        // The impl is handed over before release clears this tag's reference to it.
        parent.addChild(impl);
        // release also runs super.release, which clears the parent; super.doEndTag still returns
        // EVAL_PAGE, so the rest of the page is processed.
        release();
        return super.doEndTag();
    }

    /**
     * Resets the attribute fields listed below to their declared defaults; doEndTag calls it
     * itself, and the container may call it again.
     */
    public void release() {
        super.release();
        countPerRow = 3;
        domID = null;
        impl = null;
        code = null;
        dsCode = null;
        prefix = null;
        arrayCode = null;
        onclick = null;
        onkeydown = null;
        onchange = null;
        onblur = null;
        onfocus = null;
        ondblclick = null;
        value = null;
        labelValue = null;
        fontColor = null;
        backgroundColor = null;
        hidden = false;
        required = false;
        readonly = false;
        bold = false;
        underline = false;
        oblique = false;
        codeMap = null;
        widthFixed = false;
        width = 0;
        title = null;
        colspan = 0;
        nextTagFollowed = false;
        name = null;
        customVal = null;
    }

    public void setCountPerRow(int countPerRow) {
        this.countPerRow = countPerRow;
    }

    /**
     * 从后台配置代码中取选项，prefix可用逗号分隔多个前缀
     */
    private LinkedHashMap getDataSourceByCode() {
        // Starts as an empty map but is replaced by the code table lookup below, which may be
        // null.
        LinkedHashMap list = new LinkedHashMap();
        // In custom mode a non-empty customVal selects the customised code table; otherwise the
        // standard table for code is read.
        if (CustomApplicationUtil.isCustomValid()) {
            if (customVal != null && !"".equalsIgnoreCase(customVal)) {
                list = (LinkedHashMap) CustomApplicationUtil.getCode(customVal, code);
            } else {
                list = (LinkedHashMap) ApplicationUtil.getCode(code);
            }
        } else {
            list = (LinkedHashMap) ApplicationUtil.getCode(code);
        }

        // With a prefix, only entries whose key starts with one of the comma-separated prefixes
        // are kept, in their original order. Example: prefix '01,02' keeps keys '0101' and '0205'
        // and drops '0301'. A key matching several prefixes is stored once. A missing code table
        // yields an empty map here, but null when no prefix is set.
        if (prefix != null && !"".equalsIgnoreCase(prefix)) {
            String[] prefixs = prefix.split(",");
            LinkedHashMap listRe = new LinkedHashMap();
            if (list != null) {
                listRe = new LinkedHashMap();
                // Keys and values are walked in step because both iterators follow the same
                // insertion order; keys must be Strings or the cast fails.
                Iterator itKey = list.keySet().iterator();
                Iterator itValue = list.values().iterator();
                while (itKey.hasNext()) {
                    String key = (String) itKey.next();
                    Object obj = itValue.next();
                    for (int i = 0; i < prefixs.length; i++) {
                        if (key.startsWith(prefixs[i])) {
                            listRe.put(key, obj);
                        }
                    }
                }
                return listRe;
            } else {
                return listRe = new LinkedHashMap();
            }
        } else {
            return list;
        }
    }

    /**
     * 从servlet上下文内获取dataStore,以列名"value"为单选框真实值，列名"content"为单选框的显示值
     */
    private LinkedHashMap getDataSourceByDsCode() throws JspException {
        // findAttribute searches page, request, session and application scope in that order; an
        // absent DataStore leaves the widget without options.
        DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
        if (ds == null)
            return null;
        LinkedHashMap mapReturn = new LinkedHashMap();
        try {

            for (int i = 0; i < ds.size(); i++) {
                DataObject para = ds.get(i);
                Object srcValue = para.get("value");
                Object srcContent = para.get("content");
                // Only Integer, Double, Long, BigDecimal and String are accepted, and each is
                // stored in its string form; for example, Integer 3 becomes '3'. Null or any other
                // type stops the tag with a JspException.
                if (srcValue instanceof Integer || srcValue instanceof Double || srcValue instanceof Long
                        || srcValue instanceof BigDecimal || srcValue instanceof String) {
                    srcValue = srcValue.toString();
                } else {
                    throw new JspException("标签在从后台取数据时出现异常:dsCode中列【value】对应的数据类型不是number或者string，请检查！");
                }
                if (srcContent instanceof Integer || srcContent instanceof Double || srcContent instanceof Long
                        || srcContent instanceof BigDecimal || srcContent instanceof String) {
                    srcContent = srcContent.toString();
                } else {
                    throw new JspException("标签在从后台取数据时出现异常:dsCode中列【content】对应的数据类型不是number或者string，请检查！");
                }
                // A repeated value replaces the earlier text but keeps the first occurrence's
                // position in the map.
                mapReturn.put(srcValue, srcContent);
            }
            return mapReturn;

        } catch (AppException e) {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException("标签在从后台取数据时出现异常" + e.getClientDesc());
        } catch (Exception e) {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
        }
    }

    /**
     * 从直接配置了标签属性内配置选型，odd:垃圾邮件，even:信件，even:普通邮件，odd:传真
     */
    private LinkedHashMap getDataSourceByArrayCode() throws JspException {
        LinkedHashMap mapReturn = new LinkedHashMap();
        // Each comma-separated entry is value:text; for example, 'A:Yes,B:No' gives A mapped to
        // Yes and B mapped to No.
        String[] dataSource = arrayCode.split(",");
        if (dataSource == null)
            return null;
        else {
            for (int i = 0; i < dataSource.length; i++) {
                // The -1 limit keeps an empty text, so 'A:' maps A to an empty string. Text after
                // a second colon is dropped, and an entry with no colon throws
                // ArrayIndexOutOfBoundsException.
                String[] data = dataSource[i].split(":", -1);
                mapReturn.put(data[0], data[1]);
            }
            return mapReturn;
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDsCode(String dsCode) {
        this.dsCode = dsCode;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setArrayCode(String arrayCode) {
        this.arrayCode = arrayCode;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public void setOnkeydown(String onkeydown) {
        this.onkeydown = onkeydown;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public void setOnblur(String onblur) {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus) {
        this.onfocus = onfocus;
    }

    public void setOndblclick(String ondblclick) {
        this.ondblclick = ondblclick;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setOblique(boolean oblique) {
        this.oblique = oblique;
    }

    public void setCodeMap(LinkedHashMap codeMap) {
        this.codeMap = codeMap;
    }

    public void setWidthFixed(boolean widthFixed) {
        this.widthFixed = widthFixed;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public void setNextTagFollowed(boolean nextTagFollowed) {
        this.nextTagFollowed = nextTagFollowed;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A radio widget takes no child components, so anything a nested tag adds is discarded.
     */
    @Override
    public void addChild(SImpl impl) throws JspException {
    }

    /**
     * Reports no children; callers receive null, not an empty list.
     */
    @Override
    public List<SImpl> getChildren() throws JspException {
        return null;
    }

    public void setInvalideMessage(String invalideMessage) {
        this.invalideMessage = invalideMessage;
    }

    public String getCustomVal() {
        return customVal;
    }

    public void setCustomVal(String customVal) {
        this.customVal = customVal;
    }
}
