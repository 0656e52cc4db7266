/*
 * Shared base for grid columns whose cells show a choice from a code list; it holds the attributes
 * a JSP author sets and turns them into the JSON the client grid reads. Option lists come from one
 * of three loaders: a named code table optionally filtered by key prefixes, a DataStore found in
 * the page scopes, or an inline value:label string. Cascade options come from a request attribute
 * through getCascadeCodeMap. The loaders only return maps, while toJSON reads the cascadeCodeMap
 * field, so a loaded cascade map appears in the output only after it has been stored with
 * setCascadeCodeMap.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.CustomApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridSelectElement extends GridColumnElement
{

    private static final long serialVersionUID = 1L;

    /**
     * Each BizSceneTagAttr field starts with the same value that release restores. A new attribute
     * needs both an initial value here and a matching reset there.
     */
    @BizSceneTagAttr
    protected String bodyAlign = "left";

    @BizSceneTagAttr
    protected boolean required = false;

    @BizSceneTagAttr
    protected boolean hidden = false;

    @BizSceneTagAttr
    protected boolean readonly = false;

    @BizSceneTagAttr
    protected String width = "160";

    @BizSceneTagAttr
    protected boolean widthFixed = false;

    @BizSceneTagAttr
    protected String onclick = null;

    @BizSceneTagAttr
    protected String ondblclick = null;

    @BizSceneTagAttr
    protected String onkeydown = null;

    @BizSceneTagAttr
    protected String onchange = null;

    @BizSceneTagAttr
    protected String actionAfterBatchSet = null;

    @BizSceneTagAttr
    protected String onblur = null;

    @BizSceneTagAttr
    protected String onfocus = null;

    @BizSceneTagAttr
    protected String code = null;

    @BizSceneTagAttr
    protected String dsCode = null;

    @BizSceneTagAttr
    protected String prefix = null;

    @BizSceneTagAttr
    protected String arrayCode = null;

    @BizSceneTagAttr
    protected String cascadeDependOnTagName = null;

    @BizSceneTagAttr
    protected String cascadeDataSource = null;

    /**
     * codeMap and cascadeCodeMap are filled only through their setters, not from tag attributes.
     */
    protected LinkedHashMap<?, ?> codeMap;

    protected LinkedHashMap<?, ?> cascadeCodeMap;

    @BizSceneTagAttr
    protected String bodyFontColor = null;

    @BizSceneTagAttr
    protected boolean bodyBold = false;

    @BizSceneTagAttr
    protected boolean bodyOblique = false;

    @BizSceneTagAttr
    protected boolean batchSet = false;

    @BizSceneTagAttr
    protected String customVal = null;

    public GridSelectElement()
    {

    }

    /**
     * Puts each attribute back to its field default, so a reused handler carries no values from an
     * earlier use. The parent's state is reset last.
     */
    public void release()
    {
        bodyAlign = "left";
        required = false;
        hidden = false;
        readonly = false;
        width = "160";
        widthFixed = false;
        onclick = null;
        ondblclick = null;
        onkeydown = null;
        onchange = null;
        actionAfterBatchSet = null;
        onblur = null;
        onfocus = null;
        code = null;
        dsCode = null;
        prefix = null;
        arrayCode = null;
        cascadeDependOnTagName = null;
        cascadeDataSource = null;
        bodyFontColor = null;
        bodyBold = false;
        bodyOblique = false;
        batchSet = false;
        customVal = null;
        super.release();
    }

    public String toJSON() throws Exception
    {
        String jsonStr = super.toJSON();
        JSONObject jCascadeCode = null;

        // A null or empty map leaves jCascadeCode null, and org.json then omits the cascadeCodeMap
        // key rather than writing an empty object.
        if (cascadeCodeMap != null && !cascadeCodeMap.isEmpty())
        {
            jCascadeCode = new JSONObject();

            Iterator<?> cascadeKeys = cascadeCodeMap.keySet().iterator();
            while (cascadeKeys.hasNext())
            {
                String curCascadeKey = (String) cascadeKeys.next();
                LinkedHashMap<?, ?> curCascadeCode = (LinkedHashMap<?, ?>) cascadeCodeMap.get(curCascadeKey);
                // Each option becomes its own one-entry object, so the array keeps option order;
                // {"01": {"a": "x", "b": "y"}} becomes {"01": [{"a": "x"}, {"b": "y"}]}. A null
                // sub-map still yields an empty array for its key.
                JSONArray jSubCodeArray = new JSONArray();

                if (curCascadeCode != null)
                {
                    Iterator<?> varKeys = curCascadeCode.keySet().iterator();
                    while (varKeys.hasNext())
                    {
                        JSONObject jObj = new JSONObject();
                        // Keys and values are cast to String, so a map holding other types fails
                        // here with a ClassCastException.
                        String varKey = (String) varKeys.next();
                        String varValue = (String) curCascadeCode.get(varKey);
                        jObj.put(varKey, varValue);
                        jSubCodeArray.put(jObj);
                    }
                }

                jCascadeCode.put(curCascadeKey, jSubCodeArray);
            }

        }
        // String attributes still null are left out by org.json, while the boolean attributes are
        // always written.
        JSONObject jsonObject = new JSONObject(jsonStr);
        jsonObject.put("bodyAlign", bodyAlign);
        jsonObject.put("required", required);
        jsonObject.put("hidden", hidden);
        jsonObject.put("readonly", readonly);
        jsonObject.put("width", width);
        jsonObject.put("widthFixed", widthFixed);
        jsonObject.put("onclick", onclick);
        jsonObject.put("ondblclick", ondblclick);
        jsonObject.put("onkeydown", onkeydown);
        jsonObject.put("onchange", onchange);
        jsonObject.put("actionAfterBatchSet", actionAfterBatchSet);
        jsonObject.put("onblur", onblur);
        jsonObject.put("onfocus", onfocus);
        jsonObject.put("code", code);
        jsonObject.put("dsCode", dsCode);
        jsonObject.put("prefix", prefix);
        jsonObject.put("arrayCode", arrayCode);
        jsonObject.put("cascadeDependOnTagName", cascadeDependOnTagName);
        jsonObject.put("cascadeDataSource", cascadeDataSource);
        jsonObject.put("cascadeCodeMap", jCascadeCode);
        jsonObject.put("bodyFontColor", bodyFontColor);
        jsonObject.put("bodyBold", bodyBold);
        jsonObject.put("bodyOblique", bodyOblique);
        jsonObject.put("batchSet", batchSet);
        return jsonObject.toString();
    }

    /**
     * Loads a code table from the custom source when the custom check passes and customVal is
     * non-empty, and from the shared source otherwise, then applies the optional prefix filter.
     * Without a prefix, the table is returned as fetched, which may be null. With a prefix, a
     * missing table gives an empty map.
     */
    protected LinkedHashMap<?, ?> getDataSourceByCode()
    {
        LinkedHashMap<String, String> list = null;
        if (CustomApplicationUtil.isCustomValid() && customVal != null && !"".equalsIgnoreCase(customVal))
        {
            list = (LinkedHashMap<String, String>) CustomApplicationUtil.getCode(customVal, code);
        }
        else
        {
            list = (LinkedHashMap<String, String>) ApplicationUtil.getCode(code);
        }
        if (prefix == null || "".equalsIgnoreCase(prefix))
        {
            return list;
        }
        else
        {
            // prefix is a comma-separated list, and a key is kept when it starts with any entry.
            // With prefix "01,03", the keys 0101, 0201 and 0301 reduce to 0101 and 0301, in table
            // order.
            String[] prefixs = prefix.split(",");
            LinkedHashMap<String, Object> listRe = new LinkedHashMap<String, Object>();
            if (list != null)
            {
                listRe = new LinkedHashMap<String, Object>();
                Iterator<String> itKey = list.keySet().iterator();
                // Keys and values are walked in step. Both iterators follow the LinkedHashMap's
                // insertion order, so each key meets its own value.
                Iterator<String> itValue = list.values().iterator();
                while (itKey.hasNext())
                {
                    String key = itKey.next();
                    Object obj = itValue.next();
                    for (int i = 0; i < prefixs.length; i++)
                    {
                        if (key.startsWith(prefixs[i]))
                        {
                            // A key that matches several prefixes is put more than once, which
                            // still leaves a single entry at its first position.
                            listRe.put(key, obj);
                        }
                    }
                }
                return listRe;
            }
            else
            {
                listRe = new LinkedHashMap<String, Object>();
                return listRe;
            }

        }
    }

    /**
     * Looks up dsCode with findAttribute, which searches page, request, session and application
     * scope in that order. A missing attribute returns null rather than an empty map. Each row
     * maps the string form of its value column to the string form of its content column.
     */
    protected LinkedHashMap<?, ?> getDataSourceByDsCode() throws JspException
    {
        DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
        if (ds == null) return null;
        LinkedHashMap mapReturn = new LinkedHashMap<>();
        try
        {
            for (int i = 0; i < ds.size(); i++)
            {
                DataObject para = ds.get(i);
                Object srcValue = para.get("value");
                Object srcContent = para.get("content");
                // Only Integer, Double, Long, BigDecimal and String pass this check. A null also
                // fails it, so every row must carry both columns.
                if (!(srcValue instanceof Integer) && !(srcValue instanceof Double) && !(srcValue instanceof Long) && !(srcValue instanceof BigDecimal) && !(srcValue instanceof String)) throw new JspException(
                        "标签在从后台取数据时出现异常:dsCode中列【value】对应的数据类型不是number或者string，请检查！");

                srcValue = srcValue.toString();
                if (!(srcContent instanceof Integer) && !(srcContent instanceof Double) && !(srcContent instanceof Long)
                        && !(srcContent instanceof BigDecimal) && !(srcContent instanceof String))
                    throw new JspException(
                            "标签在从后台取数据时出现异常:dsCode中列【content】对应的数据类型不是number或者string，请检查！");
                srcContent = srcContent.toString();
                // A repeated value overwrites the earlier content but keeps the earlier position;
                // rows (1, A) and (1, B) give {1=B}.
                mapReturn.put(srcValue, srcContent);
            }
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
        return mapReturn;
    }

    /**
     * Parses arrayCode as comma-separated value:label pairs in order; "1:Yes,2:No" gives {1=Yes,
     * 2=No}. arrayCode must be non-null before this runs.
     */
    protected LinkedHashMap<?, ?> getDataSourceByArrayCode() throws JspException
    {
        LinkedHashMap<String, String> mapReturn = new LinkedHashMap<String, String>();
        String[] dataSource = arrayCode.split(",");
        if (dataSource == null) return null;
        for (int i = 0; i < dataSource.length; i++)
        {
            // The -1 limit keeps an empty label, so "3:" maps 3 to an empty string. An entry with
            // no colon has no data[1] and throws ArrayIndexOutOfBoundsException. Text after a
            // second colon is dropped.
            String data[] = dataSource[i].split(":", -1);
            mapReturn.put(data[0], data[1]);
        }
        return mapReturn;
    }

    /**
     * Reads only when both cascade attributes are non-blank; otherwise the result is an empty map,
     * never null. The source is looked up in request scope only; a missing one gives an empty map.
     * Each of its values must be a LinkedHashMap of options for that parent key.
     */
    protected LinkedHashMap<?, LinkedHashMap<?, ?>> getCascadeCodeMap() throws AppException
    {
        LinkedHashMap<String, LinkedHashMap<?, ?>> cascadeCodeMap = new LinkedHashMap<String, LinkedHashMap<?, ?>>();
        if (cascadeDependOnTagName != null && !cascadeDependOnTagName.equals("") && cascadeDataSource != null
                && !cascadeDataSource.equals(""))
        {
            DataObject cascadeDO = (DataObject) pageContext.getRequest().getAttribute(cascadeDataSource);
            if (cascadeDO == null) return cascadeCodeMap;
            // Parent keys keep the DataObject's iteration order, which toJSON later preserves when
            // it turns each sub-map into an option array.
            Iterator<?> cascadeKeys = cascadeDO.keySet().iterator();
            while (cascadeKeys.hasNext())
            {
                String curCascadeKey = (String) cascadeKeys.next();
                LinkedHashMap<?, ?> subCodeMap = (LinkedHashMap<?, ?>) cascadeDO.get(curCascadeKey);
                cascadeCodeMap.put(curCascadeKey, subCodeMap);
            }
        }
        return cascadeCodeMap;
    }

    public void setCodeMap(LinkedHashMap<?, ?> codeMap)
    {
        this.codeMap = codeMap;
    }

    public void setCascadeCodeMap(LinkedHashMap<?, ?> cascadeCodeMap)
    {
        this.cascadeCodeMap = cascadeCodeMap;
    }

    /**
     * setAlign and setBodyAlign write the same field, so whichever runs later decides bodyAlign.
     */
    public void setAlign(String align)
    {
        this.bodyAlign = align;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public void setWidthFixed(boolean widthFixed)
    {
        this.widthFixed = widthFixed;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setOndblclick(String ondblclick)
    {
        this.ondblclick = ondblclick;
    }

    public void setOnkeydown(String onkeydown)
    {
        this.onkeydown = onkeydown;
    }

    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }

    public void setActionAfterBatchSet(String actionAfterBatchSet)
    {
        this.actionAfterBatchSet = actionAfterBatchSet;
    }

    public void setOnblur(String onblur)
    {
        this.onblur = onblur;
    }

    public void setOnfocus(String onfocus)
    {
        this.onfocus = onfocus;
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

    public void setCascadeDependOnTagName(String cascadeDependOnTagName)
    {
        this.cascadeDependOnTagName = cascadeDependOnTagName;
    }

    public void setCascadeDataSource(String cascadeDataSource)
    {
        this.cascadeDataSource = cascadeDataSource;
    }

    public void setBodyAlign(String bodyAlign)
    {
        this.bodyAlign = bodyAlign;
    }

    public void setBodyFontColor(String bodyFontColor)
    {
        this.bodyFontColor = bodyFontColor;
    }

    public void setBodyBold(boolean bodyBold)
    {
        this.bodyBold = bodyBold;
    }

    public void setBodyOblique(boolean bodyOblique)
    {
        this.bodyOblique = bodyOblique;
    }

    public void setBatchSet(boolean batchSet)
    {
        this.batchSet = batchSet;
    }

    public String getCustomVal()
    {
        return customVal;
    }

    /**
     * A non-empty customVal makes getDataSourceByCode read from the custom code source when the
     * custom check also passes.
     */
    public void setCustomVal(String customVal)
    {
        this.customVal = customVal;
    }

}
