/*
 * JSP tag handler for an input field with a list-of-values lookup and an optional leading label.
 * doStartTag creates the impl and a DOM id, then settles colspan and the label text. doEndTag
 * copies every attribute to a LovInputTagImpl and works out the field's width scale. That scale is
 * derived from the enclosing FormTag, or from the FormTag around an enclosing CollapsibleBlockTag,
 * and is otherwise 1:2. The impl then goes to the parent tag, and the handler resets itself. In
 * the ext theme, nested picture buttons are attached to the impl through addChild while the body
 * is processed.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LovInputTag extends BodyTagSupport implements STagI {
    private static final long serialVersionUID = 1L;
    @BizSceneTagAttr
    private String  fillMapping= null;//填充的 映射关系
    @BizSceneTagAttr
    private int maxLength = 0;//字段进行限定的 最大长度
    @BizSceneTagAttr
    private String  lovUrl = null;
    @BizSceneTagAttr
    private String  lovJS = null;
    @BizSceneTagAttr
    private String  jsAfterFill = null;
    @BizSceneTagAttr
    private String  fieldsClearOnChange = null;
    @BizSceneTagAttr
    private String align ;//对齐
    @BizSceneTagAttr
    private String fontColor ;//字体-颜色
    @BizSceneTagAttr
    private boolean bold ;//字体是否 粗体
    @BizSceneTagAttr
    private String backgroundColor ;//背景色
    @BizSceneTagAttr
    private boolean underline ;//下划线
    @BizSceneTagAttr
    private boolean oblique ;//斜体
    @BizSceneTagAttr
    private boolean border ;//边框
    @BizSceneTagAttr
    private String value ;//默认值
    @BizSceneTagAttr
    private String onclick ;//js事件
    @BizSceneTagAttr
    private String onkeydown ;//js事件
    @BizSceneTagAttr
    private String onchange ;//js事件
    @BizSceneTagAttr
    private String onblur ;//js事件
    @BizSceneTagAttr
    private String onfocus ;//js事件
    @BizSceneTagAttr
    private String ondblclick ;//js事件
    @BizSceneTagAttr
    private String labelValue ;//标示
    @BizSceneTagAttr
    private boolean hidden ;//隐藏
    @BizSceneTagAttr
    private boolean required ;//必填
    @BizSceneTagAttr
    private boolean readonly ;//只读
    @BizSceneTagAttr
    private int colspan ;//跨列
    @BizSceneTagAttr
    private boolean nextTagFollowed ;//后面元素跟随
    @BizSceneTagAttr
    private boolean widthFixed ;//宽度固定
    @BizSceneTagAttr
    private int width ;//宽度
    @BizSceneTagAttr
    private String title ;//标题
    @BizSceneTagAttr
    private String name ;//名称
    @BizSceneTagAttr
    private boolean enterable;
    @BizSceneTagAttr
    private String invalideMessage;
    @BizSceneTagAttr
    private String placeHolder;

    /**
     * A fresh value is generated in every doStartTag, so whatever setDomID stored is replaced.
     */
    private String domID = null;
    /**
     * Created in doStartTag so that nested tags can add buttons to it during the body; filled in
     * doEndTag and then cleared by release.
     */
    private LovInputTagImpl impl = null;

    public LovInputTag() {
        align = null;
        fontColor = null;
        bold = false;
        backgroundColor = null;
        underline = false;
        oblique = false;
        // border and enterable default to true here and in release, unlike the other booleans.
        border = true;
        value = null;
        onclick = null;
        onkeydown = null;
        onchange = null;
        onblur = null;
        onfocus = null;
        ondblclick = null;
        labelValue = null;
        hidden = false;
        required = false;
        readonly = false;
        colspan = 0;
        nextTagFollowed=false;
        widthFixed = false;
        width = 0;
        title = null;
        name = null;
        enterable = true;
        placeHolder = null;
    }

    public int doStartTag() throws JspException {
        // new impl
        domID = "__dw_sform_lovInput_"+StringUtil.getUUID();
        impl = new LovInputTagImpl();
        // In the ext theme the label text is resolved before the colspan rules below, so the
        // resolved value decides them; the default theme resolves it only after the checks.
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
            labelValue = LabelValueUtil.getLabelValue(labelValue);
        }
        // An unset colspan (0) or a negative one defaults to 1 for a bare field and to 2 when a
        // label shares the field's columns.
        if (colspan <= 0) {
            if (labelValue == null) {
                colspan = 1;
            } else {
                colspan = 2;
            }
        } 
        //有labelValue时colspan必须大于1，否则抛异常
        if (labelValue!=null && colspan<=1){
            throw new JspException("标签【"+name+"】配置了labelValue时，colspan属性必须大于1，当前colspan值为【"+colspan+"】,请检查!");
        }
        // Hidden fields occupy no columns; this comes after the check, so a hidden labelled field
        // still needs a valid colspan.
        if (hidden) {
            colspan = 0;
        }
        if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
            labelValue = LabelValueUtil.getLabelValue(labelValue);
        }
        // The body is included, and nested tags reach this handler's addChild while impl already
        // exists.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Copies the attributes first, then derives the width scale from the container; release must
     * come last because it nulls impl.
     */
    public int doEndTag() throws JspException {
        impl.setAlign(align);
        impl.setBackgroundColor(backgroundColor);
        impl.setBold(bold);
        impl.setBorder(border);
        impl.setColspan(colspan);
        impl.setDomID(domID);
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
        impl.setReadonly(readonly);
        impl.setRequired(required);
        impl.setTitle(title);
        impl.setUnderline(underline);
        impl.setValue(value);
        impl.setWidth(width);
        impl.setWidthFixed(widthFixed);

        impl.setFillMapping(fillMapping);                
        impl.setMaxLength(maxLength);
        impl.setLovUrl(lovUrl);
        impl.setLovJS(lovJS);
        impl.setJsAfterFill(jsAfterFill);
        impl.setFieldsClearOnChange(fieldsClearOnChange);
        
        impl.setEnterable(enterable);
        impl.setInvalideMessage(invalideMessage);
        impl.setPlaceHolder(placeHolder);
        // A field with no enclosing tag is rejected with the message below, not passed on.
        STagI parent = (STagI) this.getParent();
        if (parent == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        // In a form, a visible labelled field rescales the form's label:content ratio over its
        // colspan. A hidden or unlabelled field keeps the form's ratio unchanged.
        if(parent instanceof FormTag) {
            if(labelValue!=null) {
                if (hidden==false){
                    String parentWidthScale=((FormTag) parent).getWidthScale();
                    // The form's widthScale must be two integers separated by a colon, with spaces
                    // trimmed; any other shape makes the parse or the split indexing throw.
                    int parentLabelScale=Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
                    int parentContentScale=Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
                    //单列的控件基本单元是1：2
                    double contentScale=(parentLabelScale+parentContentScale)*colspan/2.0-parentLabelScale;
                    // For a form scale of 1:2 and colspan 4, contentScale = 3*4/2.0-1 = 5, so the
                    // field gets 2:10. Colspan 2 gives 2:4, the same proportion as the form; any
                    // fractional half is truncated by the int cast.
                    impl.setWidthScale(parentLabelScale*2+":"+(int)(contentScale*2.0));
                }else{
                    impl.setWidthScale(((FormTag) parent).getWidthScale());
                }
            }else{
                impl.setWidthScale(((FormTag) parent).getWidthScale());
            }
            // formWidthScale always carries the form's own ratio, whichever widthScale was chosen
            // above.
            impl.setFormWidthScale(((FormTag) parent).getWidthScale());
        } else 
            //collapsible块中带label的控件按外层form的widthScale计算
            if(parent instanceof CollapsibleBlockTag) {
                if (labelValue!=null) {
                    // Only a labelled field looks past the block to its parent, with the same null
                    // check as for the direct parent.
                    STagI parentParent = (STagI) ((CollapsibleBlockTag) parent).getParent();
                    if (parentParent == null) {
                        throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
                    }
                    if (parentParent instanceof FormTag) {
                        if (hidden==false){
                            String parentWidthScale=((FormTag) parentParent).getWidthScale();
                            int parentLabelScale=Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
                            int parentContentScale=Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
                            //单列的控件基本单元是1：2
                            double contentScale=(parentLabelScale+parentContentScale)*colspan/2.0-parentLabelScale;
                            impl.setWidthScale(parentLabelScale*2+":"+(int)(contentScale*2.0));
                        }else{
                            impl.setWidthScale(((FormTag) parentParent).getWidthScale());
                        }
                        impl.setFormWidthScale(((FormTag) parentParent).getWidthScale());
                    } else {
                        // When the block is not inside a form, only the field's own scale is set
                        // here; formWidthScale is left unset.
                        impl.setWidthScale("1:2");
                    }
                }else{
                    // An unlabelled field in a block needs no form ratio, so both scales fall back
                    // to 1:2.
                    impl.setWidthScale("1:2");
                    impl.setFormWidthScale("1:2");
                }
            }else{
                // Any other container uses the single-column 1:2 proportion for both scales.
                impl.setWidthScale("1:2");
                impl.setFormWidthScale("1:2");
            }
        // The impl is added to the parent before the scene info is attached, and both happen
        // before release clears the reference.
        parent.addChild(impl);
        impl.attachBizSceneTagInfo(this);
        release();
        return super.doEndTag();
    }

    public void release() {
        super.release();
        fillMapping = null;//填充的映射关系
        maxLength = 0;//最大长度
        lovUrl = null;
        lovJS = null;
        jsAfterFill = null;
        fieldsClearOnChange = null;
        domID = null;//控件id
        impl = null;//impl类
        align = null;//对齐
        fontColor = null;//字体颜色
        bold = false;//是否是加粗
        backgroundColor = null;//背景色
        underline = false;//下划线
        oblique = false;//斜体
        border = true;//边框
        value = null;//默认值
        onclick = null;//js点击事件
        onkeydown = null;//js点击按键事情
        onchange = null;//js改变事件
        onblur = null;//js 失焦
        onfocus = null;//js 聚焦
        ondblclick = null;//js 双击
        labelValue = null;//标签值
        hidden = false;//是否隐藏
        required = false;//是否必填
        readonly = false;//是否只读
        colspan = 0;//跨列
        nextTagFollowed = false;//后面的标签是否跟随着
        widthFixed = false;//元素是否是真实宽度
        width = 0;//设置元素的宽度
        title = null;//title名称
        name = null;//label 的name
        enterable = true;
        placeHolder = null;
    }

    /**
     * Only the ext theme collects nested widgets. If this field is not directly inside a CellTag,
     * picture buttons are passed on to the impl, and all other children are dropped.
     */
    public void addChild(SImpl impl) throws JspException {
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
            STagI parent = (STagI) this.getParent();
            if (!(parent instanceof CellTag)) {
                if (impl instanceof PicButtonTagImpl) {
                    this.impl.addChild(impl);
                }
            }
        }
    }

    /**
     * Callers must treat null as meaning no children, even though addChild can forward buttons to
     * the impl.
     */
    public List<SImpl> getChildren() throws JspException {
        return null;
    }

    public void setFillMapping(String fillMapping) {
        this.fillMapping = fillMapping;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setLovUrl(String lovUrl) {
        this.lovUrl = lovUrl;
    }

    public void setLovJS(String lovJS) {
        this.lovJS = lovJS;
    }

    public void setJsAfterFill(String jsAfterFill) {
        this.jsAfterFill = jsAfterFill;
    }

    public void setFieldsClearOnChange(String fieldsClearOnChange) {
        this.fieldsClearOnChange = fieldsClearOnChange;
    }
    public void setAlign(String align) {
        this.align = align;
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

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setValue(String value) {
        this.value = value;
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

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public void setNextTagFollowed(boolean nextTagFollowed) {
        this.nextTagFollowed = nextTagFollowed;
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

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnterable(boolean enterable) {
        this.enterable = enterable;
    }

    public void setInvalideMessage(String invalideMessage) {
        this.invalideMessage = invalideMessage;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

}
