/*
 * Builds a password input for the form layout from the attributes set on this JSP tag. doStartTag
 * gives the occurrence a new DOM id and a new PasswordTagImpl, and it settles colspan and the
 * label text. doEndTag copies the attributes into that impl and works out a label:content width
 * ratio from the enclosing FormTag, either the direct parent or one reached through a
 * CollapsibleBlockTag. It then hands the impl to the parent STagI. The impl and domID are created
 * in doStartTag and read in doEndTag, so the two must run in that order. release() then resets the
 * attribute fields so the tag instance can be reused.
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

/**
 * 密码框标签
 * 
 */
public class PasswordTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;
 
    /**
     * 最大可输入字符数
     */
    @BizSceneTagAttr
    private int maxLength = 0; 
    
    /**
     * 对齐方式
     */
    @BizSceneTagAttr
    private String align = null;

    /**
     * 字体颜色
     */
    @BizSceneTagAttr
    private String fontColor = null;

    /**
     * 是否黑体显示
     */
    @BizSceneTagAttr
    private boolean bold = false;

    /**
     * 背景颜色
     */
    @BizSceneTagAttr
    private String backgroundColor = null;

    /**
     * 是否底线显示
     */
    @BizSceneTagAttr
    private boolean underline = false;

    /**
     * 是否加倾斜效果
     */
    @BizSceneTagAttr
    private boolean oblique = false;

    /**
     * 是否显示边框
     */
    @BizSceneTagAttr
    private boolean border = true;

    /**
     * 默认值
     */
    @BizSceneTagAttr
    private String value = null;

    /**
     * 标签上点击事件执行函数
     */
    @BizSceneTagAttr
    private String onclick = null;

    /**
     * 标签上按下键盘事件执行函数
     */
    @BizSceneTagAttr
    private String onkeydown = null;

    /**
     * 标签上键盘输入事件执行函数
     */
    @BizSceneTagAttr
    private String onchange = null;

    /**
     * 标签失去焦点事件执行函数
     */
    @BizSceneTagAttr
    private String onblur = null;

    /**
     * 标签获取焦点事件执行函数
     */
    @BizSceneTagAttr
    private String onfocus = null;

    /**
     * 标签双击事件执行函数
     */
    @BizSceneTagAttr
    private String ondblclick = null;

    /**
     * 标签文字
     */
    @BizSceneTagAttr
    private String labelValue = null;

    /**
     * 是否隐藏
     */
    @BizSceneTagAttr
    private boolean hidden = false;

    /**
     * 是否必填
     */
    @BizSceneTagAttr
    private boolean required = false;

    /**
     * 是否只读
     */
    @BizSceneTagAttr
    private boolean readonly = false;

    /**
     * 所占列数
     */
    @BizSceneTagAttr
    private int colspan = 0;

    /**
     * 下一个元素是否接在本元素后面显示
     */
    @BizSceneTagAttr
    private boolean nextTagFollowed = false;

    /**
     * 标签宽度是否固定，为false标签宽度为“标签宽度”设置的比例，为true标签宽度为“元素宽度”像素值.
     */
    @BizSceneTagAttr
    private boolean widthFixed = false;

    /**
     * 元素宽度
     */
    @BizSceneTagAttr
    private int width = 0;

    /**
     * 标签标题
     */
    @BizSceneTagAttr
    private String title = null;

    /**
     * 标签名称
     */
    @BizSceneTagAttr
    private String name = null;
    
    /**
     * 非法输入提示信息 
     */
    @BizSceneTagAttr
    private String invalideMessage;

    /**
     * 密码框DOM ID
     */
    private String domID = null;

    /**
     * 密码框标签实现类
     */
    private PasswordTagImpl impl = null;

    public PasswordTag()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException
    {
        // Each tag occurrence gets a UUID-suffixed id, so two password fields on one page never
        // share a DOM id. It is made here because doEndTag passes it to the impl.
        domID = "__dw_sform_password_" + StringUtil.getUUID();
        // A fresh impl is made per occurrence. The previous one already belongs to its parent, and
        // release() drops this tag's reference to it, so a reused tag instance never changes an
        // impl that was handed out earlier.
        impl = new PasswordTagImpl();
        // Under the "ext" theme the label text is converted before the colspan defaulting and the
        // label check below. Those steps therefore test the converted value, while the "default"
        // theme converts only after them.
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            labelValue = LabelValueUtil.getLabelValue(labelValue);
        }
        // A colspan of zero or less means "derive it". Without a label the field takes 1 column
        // (input only); with a label it takes 2 (label cell plus input cell).
        if (colspan <= 0)
        {
            if (labelValue == null)
            {
                colspan = 1;
            }
            else
            {
                colspan = 2;
            }
        }

        // A label needs a column of its own, so an explicit colspan of 1 with a label is rejected.
        // For example, labelValue set with colspan=1 throws, while colspan=0 becomes 2 above and
        // passes.
        if (labelValue != null && colspan <= 1)
        {
            throw new JspException("标签【" + name + "】配置了label" + "Value时，colspan属性必须大于1，当前colspan值为【" + colspan + "】,请检查!");
        }
        // Hidden is applied after validation, so a hidden labelled field must still pass the
        // check. The impl then receives colspan 0.
        if (hidden)
        {
            colspan = 0;
        }
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {
            labelValue = LabelValueUtil.getLabelValue(labelValue);
        }
        return EVAL_BODY_INCLUDE;
    }

    /**
     * This relies on doStartTag having set impl, domID and the final colspan. It pushes all
     * attributes into the impl, chooses the width ratio, registers the impl with the parent and
     * then resets the tag.
     */
    public int doEndTag() throws JspException
    {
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
        impl.setMaxLength(maxLength);
        impl.setInvalideMessage(invalideMessage);       
             
        // A parent tag that is not an STagI fails this cast with a ClassCastException. A null
        // parent means the tag has no enclosing tag at all.
        STagI parent = (STagI) getParent();
        if (parent == null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }

        // The ratio is derived from the form only for labelled fields sitting directly in a
        // FormTag. Unlabelled fields and other parents fall through to the branches below.
        if (parent instanceof FormTag && labelValue != null)
        {
            if (!hidden)
            {
                String parentWidthScale = ((FormTag) parent).getWidthScale();
                // The form's ratio is read as "label:content", for example " 1 : 2 ". A value with
                // no ':' would throw ArrayIndexOutOfBoundsException at index 1, and non-numeric
                // parts would throw NumberFormatException.
                int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
                int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
                
                // Each pair of form columns is one label plus one content part, and the field's
                // label keeps one label part. Form "1:2" with colspan 2 gives 3*2/2-1 = 2, so
                // "2:4". Colspan 3 gives 3.5, so "2:7". Doubling both sides makes the result
                // whole, because (label+content)*colspan-2*label is an integer.
                double contentScale = (parentLabelScale + parentContentScale) * colspan / 2.0 - parentLabelScale;              
                impl.setWidthScale(parentLabelScale * 2 + ":" + (int)(contentScale * 2));
            }
            else
            {
                // A hidden field has colspan 0, for which the formula would go negative, so it
                // simply takes the form's ratio unchanged.
                impl.setWidthScale(((FormTag) parent).getWidthScale());
            }
            // The form's own ratio is passed along for both visible and hidden labelled fields.
            impl.setFormWidthScale(((FormTag) parent).getWidthScale());
        }
        else if (parent instanceof CollapsibleBlockTag && labelValue != null)
        {
            // Inside a collapsible block the form is looked up one level higher, through the
            // block's parent. The same calculation as the direct-form branch is then applied.
            STagI grandParent = (STagI) ((CollapsibleBlockTag) parent).getParent();
            if (grandParent == null)
            {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            }
            if (grandParent instanceof FormTag)
            {
                if (!hidden)
                {
                    String grandParentWidthScale = ((FormTag) grandParent).getWidthScale();
                    int grandParentLabelScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[0]));
                    int grandParentContentScale = Integer.parseInt(StringUtil.trim(grandParentWidthScale.split(":")[1]));
                    
                    double contentScale = (grandParentLabelScale + grandParentContentScale) * colspan / 2.0 - grandParentLabelScale; 
                    impl.setWidthScale(grandParentLabelScale * 2 + ":" + (int)(contentScale * 2));
                }
                else
                {
                    impl.setWidthScale(((FormTag) grandParent).getWidthScale());
                }
                impl.setFormWidthScale(((FormTag) grandParent).getWidthScale());
            }
            else
            {
                // If the block is not inside a form, the fixed "1:2" ratio is used and no form
                // ratio is passed to the impl.
                impl.setWidthScale("1:2");
            }
        }
        else
        {
            // Unlabelled fields, and labelled fields under any other parent, get the fixed "1:2"
            // ratio.
            impl.setWidthScale("1:2");
        }

        // The parent is given the impl only after every setter and the width ratio are applied, so
        // it receives a fully configured element.
        parent.addChild(impl);

        // The tag is passed in before release() runs, while its fields still hold this
        // occurrence's attribute values.
        impl.attachBizSceneTagInfo(this);
        // The fields are reset now, so the next use of this instance starts from the declared
        // defaults. Note that border goes back to true, not false.
        release();

        return super.doEndTag();
    }

    /**
     * Restores the attribute fields to their declared initial values and drops the domID and impl
     * of the finished occurrence.
     */
    public void release()
    {
        super.release();

        maxLength = 0;
        domID = null;
        impl = null;
        align = null;
        fontColor = null;
        bold = false;
        backgroundColor = null;
        underline = false;
        oblique = false;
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
        nextTagFollowed = false;
        widthFixed = false;
        width = 0;
        title = null;
        name = null;
    }

    /**
     * A password field accepts no child elements: addChild ignores its argument and getChildren
     * returns null, so callers must cope with null.
     */
    public void addChild(SImpl impl) throws JspException
    {
    }

    public List<SImpl> getChildren() throws JspException
    {
        return null;
    }

    /**
     * @param maxLength the maxLength to set
     */
    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    /**
     * @param align
     *            the align to set
     */
    public void setAlign(String align)
    {
        this.align = align;
    }

    /**
     * @param fontColor
     *            the fontColor to set
     */
    public void setFontColor(String fontColor)
    {
        this.fontColor = fontColor;
    }

    /**
     * @param bold
     *            the bold to set
     */
    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    /**
     * @param backgroundColor
     *            the backgroundColor to set
     */
    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    /**
     * @param underline
     *            the underline to set
     */
    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    /**
     * @param oblique
     *            the oblique to set
     */
    public void setOblique(boolean oblique)
    {
        this.oblique = oblique;
    }

    /**
     * @param border
     *            the border to set
     */
    public void setBorder(boolean border)
    {
        this.border = border;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * @param onclick
     *            the onclick to set
     */
    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    /**
     * @param onkeydown
     *            the onkeydown to set
     */
    public void setOnkeydown(String onkeydown)
    {
        this.onkeydown = onkeydown;
    }

    /**
     * @param onchange
     *            the onchange to set
     */
    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    /**
     * @param onblur
     *            the onblur to set
     */
    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    /**
     * @param onfocus
     *            the onfocus to set
     */
    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
    }

    /**
     * @param ondblclick
     *            the ondblclick to set
     */
    public void setOndblclick(String ondblclick)
    {
        this.ondblclick = ondblclick;
    }

    /**
     * @param labelValue
     *            the labelValue to set
     */
    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    /**
     * @param hidden
     *            the hidden to set
     */
    public void setHidden(boolean hidden)
    {
        // When true, doStartTag forces colspan to 0 after the label check, and doEndTag copies the
        // form's width ratio unchanged.
        this.hidden = hidden;
    }

    /**
     * @param required
     *            the required to set
     */
    public void setRequired(boolean required)
    {
        this.required = required;
    }

    /**
     * @param readonly
     *            the readonly to set
     */
    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    /**
     * @param colspan
     *            the colspan to set
     */
    public void setColspan(int colspan)
    {
        // A value of zero or less is replaced in doStartTag by 1 or 2, depending on whether a
        // label is set.
        this.colspan = colspan;
    }

    /**
     * @param nextTagFollowed
     *            the nextTagFollowed to set
     */
    public void setNextTagFollowed(boolean nextTagFollowed)
    {
        this.nextTagFollowed = nextTagFollowed;
    }

    /**
     * @param widthFixed
     *            the widthFixed to set
     */
    public void setWidthFixed(boolean widthFixed)
    {
        this.widthFixed = widthFixed;
    }

    /**
     * @param width
     *            the width to set
     */
    public void setWidth(int width)
    {
        this.width = width;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @param domID the domID to set
     */
    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

	/**
	 * @param invalideMessage the invalideMessage to set
	 */
	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}
      
}
