/*
 * Tag handler for a mobile multi-select field. At the start tag it builds an ordered option map
 * from one of three sources: a named code list, optionally filtered by key prefixes; a DataStore
 * found in a page scope; or an inline "value:label" string. It also builds a separate map of
 * dependent option lists for cascading. At the end tag it copies the attributes and both maps into
 * a fresh MMultiSelectTagImpl, hands that to the enclosing MTagI parent and clears its own state.
 * doStartTag must run before doEndTag because doEndTag fills the impl created there.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Attribute setters fill the fields, doStartTag and doEndTag read them, and release clears most of
 * them, so each field holds state for one tag use.
 */
public class MMultiSelectTag extends BodyTagSupport implements MTagI
{
    private static final long      serialVersionUID              = 1L;
    private boolean                border                        = true;
    private MMultiSelectTagImpl    impl                          = null;
    private String                 cascadeDependOnTagName        = null; //级联下拉框panel依赖的tag名称
    private String                 cascadeDataSource             = null; //级联下拉框panel依赖的数据源,requestScope中是一个DataObject，key是依赖项的值，value是对应的备选项
    private LinkedHashMap          cascadeCodeMap                = null; //存储级联下拉框备选项的Map
    /**
     * Name of an application code list; when non-null it takes precedence over dsCode and
     * arrayCode.
     */
    private String                 code                          = null;
    private String                 dsCode                        = null;
    /**
     * Comma-separated key prefixes, applied only with code; for example "01,02" keeps keys such as
     * "0105" and "0233" and drops "0301".
     */
    private String                 prefix                        = null;
    /**
     * Inline options as "key:label" pairs separated by commas, used only when code and dsCode are
     * both null.
     */
    private String                 arrayCode                     = null;
    private String                 onclick                       = null;
    private String                 onkeydown                     = null;
    private String                 onchange                      = null;
    private String                 onblur                        = null;
    private String                 onfocus                       = null;
    private String                 ondblclick                    = null;
    private String                 value                         = null;
    private String                 labelValue                    = null;
    private String                 invalidMessage                = null;
    private String                 align                         = null;
    private String                 fontColor                     = null;
    private String                 backgroundColor               = null;
    private boolean                hidden                        = false;
    private boolean                required                      = false;
    private boolean                readonly                      = false;
    private boolean                bold                          = false;
    private boolean                underline                     = false;
    private boolean                oblique                       = false;
    /**
     * Options handed to the impl; doStartTag replaces this whenever a source attribute is set,
     * otherwise the value from setCodeMap is kept.
     */
    private LinkedHashMap          codeMap                       = null;
    private boolean                widthFixed                    = false;
    private int                    width                         = 0;
    private String                 title                         = null;
    /**
     * doStartTag always overwrites this with 2 for a visible field or 0 for a hidden one, so a
     * value from setColspan never reaches the output.
     */
    private int                    colspan                       = 0;
    private boolean                nextTagFollowed               = false;
    private String                 name                          = null;
    /**
     * A new id is generated on each tag use, so repeated tags on one page get distinct element
     * ids.
     */
    private String                 domID                         = null;
    public MMultiSelectTag()
    {
        cascadeDependOnTagName = null;
        cascadeDataSource = null;
        cascadeCodeMap = null;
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
        align = null;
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
    }

    /**
     * Creates the impl and id, resolves the options and cascade data, then fixes colspan and the
     * label text; returns EVAL_BODY_INCLUDE so the body content is rendered.
     */
    public int doStartTag() throws JspException
    {
        try
        {
            impl = new MMultiSelectTagImpl();
            domID = "__dw_mform_mmultiselect_" + StringUtil.getUUID();
            try
            {
                //依次按code、dsCode、arrayCode取选项，均未配置时保留已设置的codeMap。
                if (code != null)
                {
                    codeMap = getDataSourceByCode();
                }
                else if (dsCode != null)
                {
                    codeMap = getDataSourceByDsCode();
                }
                else if (arrayCode != null)
                {
                    codeMap = getDataSourceByArrayCode();
                }
            }
            catch (Exception e)
            {
                // Failures while loading options go to the page error handler before being
                // rethrown; this JspException is itself caught by the outer catch and wrapped
                // again with the message "doStartTag".
                JspExceptionHandler.HandleJspException(pageContext, e);
                throw new JspException("解析标签时出现异常" + e.getMessage());
            }
            
            // Runs outside the inner try, so a failure here, such as the 100-option limit, skips
            // JspExceptionHandler and reaches only the outer wrap.
            this.cascadeCodeMap = getCascadeCodeMap();
            // A visible field spans two columns; a hidden one spans none.
            colspan = 2;
            if (hidden)
            {
                 colspan = 0;
            }
            // Resolves the raw labelValue attribute through LabelValueUtil before it is handed to
            // the impl.
            labelValue = LabelValueUtil.getLabelValue(labelValue);
            return EVAL_BODY_INCLUDE;
        }
        catch (Exception ex)
        {
           throw new JspException("doStartTag", ex);
        }
    }
    
    /**
     * Maps each value of the depended-on tag to its option map, read from a DataObject stored as a
     * request attribute named by cascadeDataSource. Returns an empty map, never null, when either
     * cascade attribute is null or empty or when the attribute is absent. Keys must be Strings and
     * values LinkedHashMaps, or the casts below throw ClassCastException.
     */
    private LinkedHashMap getCascadeCodeMap() throws AppException
    {
        LinkedHashMap cascadeCodeMap = new LinkedHashMap();
        
        if (this.cascadeDependOnTagName==null || this.cascadeDependOnTagName.equals("") ||
            this.cascadeDataSource == null || this.cascadeDataSource.equals(""))
        {
            return cascadeCodeMap;
        }

        DataObject cascadeDO = (DataObject) this.pageContext.getRequest()
                                                            .getAttribute(this.cascadeDataSource);
        if (cascadeDO == null)
            return cascadeCodeMap;
        Iterator cascadeKeys = cascadeDO.keySet().iterator();

        while (cascadeKeys.hasNext())
        {
            String curCascadeKey = (String) cascadeKeys.next();
            LinkedHashMap subCodeMap = (LinkedHashMap) cascadeDO.get(curCascadeKey);
            // A dependent list with more than 100 entries stops rendering with an AppException
            // naming this tag; exactly 100 passes, and a null list is stored as it is.
            if(subCodeMap!=null && subCodeMap.size()>100)
            {
                throw new AppException("级联下拉框【" + this.name + "】选项个数超过" +
                                       100 + "条，请检查！");
            }
            cascadeCodeMap.put(curCascadeKey, subCodeMap);
        }
        return cascadeCodeMap;
    }

    /**
     * Copies the configured state into the impl, attaches it to the enclosing tag, then clears
     * this handler. With no enclosing tag it throws a JspException; an enclosing tag that is not
     * an MTagI makes the cast throw ClassCastException.
     */
    public int doEndTag() throws JspException
    {
        impl.setAlign(align);
        impl.setArrayCode(arrayCode);
        impl.setBackgroundColor(backgroundColor);
        impl.setBold(bold);
        impl.setCode(code);
        impl.setColspan(colspan);
        impl.setDsCode(dsCode);
        impl.setFontColor(fontColor);
        impl.setBorder(border);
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
        impl.setDomID(domID);
        impl.setCascadeDataSource(this.cascadeDataSource);
        impl.setCascadeDependOnTagName(this.cascadeDependOnTagName);
        impl.setCodeMap(codeMap);
        impl.setCascadeCodeMap(cascadeCodeMap);
        impl.setInvalidMessage(invalidMessage);
        MTagI parent = (MTagI) getParent();
        if (parent == null)
        {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为"
                                   + "JSP页面中的顶级标签，请检查。");
        }
        // The parent now holds the impl; release below drops only this handler's reference, so the
        // registered impl keeps its values.
        parent.addChild(impl);
        release();

        return super.doEndTag();
    }

    /**
     * Drops the impl and id and resets the attribute fields listed below to their defaults;
     * doEndTag calls it after registration.
     */
    public void release()
    {
        super.release();
        this.impl = null;
        this.domID = null;
        this.cascadeDependOnTagName = null;
        this.cascadeDataSource = null;
        this.cascadeCodeMap = null;
        this.code = null;
        this.dsCode = null;
        this.prefix = null;
        this.arrayCode = null;
        this.onclick = null;
        this.onkeydown = null;
        this.onchange = null;
        this.onblur = null;
        this.onfocus = null;
        this.ondblclick = null;
        this.value = null;
        this.labelValue = null;
        this.align = null;
        this.fontColor = null;
        this.backgroundColor = null;
        this.hidden = false;
        this.required = false;
        this.readonly = false;
        this.bold = false;
        this.underline = false;
        this.oblique = false;
        this.codeMap = null;
        this.widthFixed = false;
        this.width = 0;
        this.title = null;
        this.colspan = 0;
        this.nextTagFollowed = false;
        this.name = null;
    }

    public void setBorder(boolean border)
    {
        this.border = border;
    }

    public void setCascadeDependOnTagName(String cascadeDependOnTagName)
    {
        this.cascadeDependOnTagName = cascadeDependOnTagName;
    }

    public void setCascadeDataSource(String cascadeDataSource)
    {
        this.cascadeDataSource = cascadeDataSource;
    }

    public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap)
    {
        this.cascadeCodeMap = cascadeCodeMap;
    }
    
    /**
     * Loads the code list named by code and, when prefix is non-empty, keeps only entries whose
     * key starts with one of the listed prefixes, in the original order. Example: {"0101"=A,
     * "0201"=B, "0301"=C} with prefix "01,02" gives {"0101"=A, "0201"=B}. A key matching several
     * prefixes is stored once, because each later put hits the same key.
     */
    private LinkedHashMap getDataSourceByCode()
    {
        LinkedHashMap list = new LinkedHashMap();
        // The result of ApplicationUtil.getCode must be a LinkedHashMap or the cast fails; the map
        // created on the previous line is discarded.
        list = (LinkedHashMap)ApplicationUtil.getCode(code);
        if (prefix != null && !"".equalsIgnoreCase(prefix))
        {
            String[] prefixs = prefix.split(",");
            LinkedHashMap listRe = new LinkedHashMap();
            if (list != null)
            {
                listRe = new LinkedHashMap();
                Iterator itKey = list.keySet().iterator();
                // The key and value iterators walk the same map and each advances once per loop,
                // so every key stays paired with its value.
                Iterator itValue = list.values().iterator();
                while (itKey.hasNext())
                {
                    String key = (String)itKey.next();
                    Object obj = itValue.next();
                    for (int i = 0; i < prefixs.length; i++)
                    {
                        if (key.startsWith(prefixs[i]))
                        {
                            listRe.put(key, obj);
                        }
                    }
                }
                return listRe;
            }
            else
            {
                // With a prefix configured but no code list, an empty map is returned rather than
                // null.
                return (listRe = new LinkedHashMap());
            }
        }
        else
        {
            // Without a prefix the list is returned unfiltered, and it may be null.
            return list;
        }
    }
    
    /**
     * Looks up a DataStore by name with findAttribute, which searches page, request, session and
     * then application scope, and maps each row's "value" column to its "content" column. A
     * missing DataStore yields null. A repeated value keeps its first position but takes the
     * content of the last row that has it.
     */
    private LinkedHashMap getDataSourceByDsCode() throws JspException
    {
        DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
        if (ds == null)
        {
            return null;
        }
        LinkedHashMap mapReturn = new LinkedHashMap();
        try
        {
            for (int i = 0; i < ds.size(); i++)
            {
                mapReturn.put(ds.getString(i, "value"), ds.getString(i, "content"));
            }
            return mapReturn;
        }
        catch (AppException e)
        {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException("标签在从后台取数据时出现异常" + e.getClientDesc());
        }
        catch (Exception e)
        {
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
        }
    }
    
    /**
     * Parses arrayCode such as "1:Yes,2:No" into {"1"=Yes, "2"=No} in input order; a repeated key
     * keeps the later label.
     */
    private LinkedHashMap getDataSourceByArrayCode()  throws JspException
    {
        LinkedHashMap mapReturn = new LinkedHashMap();
        String[] dataSource = arrayCode.split(",");
        if(dataSource == null)
        {
            return null;
        }
        for (int i = 0; i < dataSource.length; i++)
        {
            // The -1 limit keeps a trailing empty label, so "3:" maps key "3" to ""; parts after a
            // second colon are ignored, so "a:b:c" maps "a" to "b".
            String[] data = dataSource[i].split(":", -1);
            // A pair with no colon splits into one element, so this index throws
            // ArrayIndexOutOfBoundsException, which doStartTag reports as a tag failure.
            mapReturn.put(data[0], data[1]);
        }
        return mapReturn;
    }
    
    /**
     * Nested widget children are ignored, and getChildren below returns null.
     */
    public void addChild(MImpl impl) throws JspException
    {
        return;
    }

    public List<MImpl> getChildren() throws JspException
    {
        return null;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setDsCode(String dsCode)
    {
        this.dsCode = dsCode;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public void setArrayCode(String arrayCode)
    {
        this.arrayCode = arrayCode;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setOnkeydown(String onkeydown)
    {
        this.onkeydown = onkeydown;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
    }

    public void setOndblclick(String ondblclick)
    {
        this.ondblclick = ondblclick;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setLabelValue(String labelValue)
    {
        this.labelValue = labelValue;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    public void setAlign(String align)
    {
        this.align = align;
    }

    public void setFontColor(String fontColor)
    {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    public void setOblique(boolean oblique)
    {
        this.oblique = oblique;
    }

    public void setCodeMap(LinkedHashMap codeMap)
    {
        this.codeMap = codeMap;
    }

    public void setWidthFixed(boolean widthFixed)
    {
        this.widthFixed = widthFixed;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setColspan(int colspan)
    {
        this.colspan = colspan;
    }

    public void setNextTagFollowed(boolean nextTagFollowed)
    {
        this.nextTagFollowed = nextTagFollowed;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }
}
