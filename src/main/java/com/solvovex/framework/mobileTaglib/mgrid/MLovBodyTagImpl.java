/*
 * Builds the body of a list-of-values popup. genHTML emits a sized wrapper div holding a hidden
 * call-stack block and the children's HTML. genJS defines a global function under the returnAction
 * name: it reads the current row of the grid named dataWindowName and closes the popup with that
 * row as a map, then builds a LayoutPanel from this object's JSON and the children's JS. When
 * isSingleBack holds, the page is skipped: genHTML returns nothing and genJS queues a script that
 * closes at once with lovDS's only row, which genAfterInitJS later emits. The setters must run
 * before genHTML and genJS, because both read the same fields.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MLovBodyTagImpl extends MImpl {
    /**
     * 是否包含右侧的功能按钮
     */
    private boolean haveLovButtons;
    /**
     * 行点击和选择后，回调函数
     */
    private String returnAction;

    /**
     * 列表绑定的数据源名字
     */
    private String dataWindowName;
    /**
     * Id of the wrapper div; it also suffixes the hidden call-stack div and is copied into toJSON.
     */
    private String domID;

    /**
     * Written as it is into the hidden "jspPath" div by genHTML.
     */
    private String jspPath;

    /**
     * Written as it is into the hidden "callStack" div by genHTML.
     */
    private String callStackJson;

    /**
     * Scripts queued by addAfterInitJS, kept in insertion order and emitted by genAfterInitJS.
     */
    private ArrayList<String> afterInitFun = new ArrayList<String>();

    /**
     * 当lovDS中只有一行时，回填的条件，格式为：key1:value1,key2:value2,...
     * 其中key为queryParamsDO中的某个key，例如COM_LOV_FLAG，value为
     * lovDS中某一个字段，例如LOV_CODE，key:value表示，当queryParamsDO中
     * 的(COM_LOV_FLAG，queryParamsDO中保存的值)与(LOV_CODE，lovDS中LOV_CODE保存的值)
     * 相等时，回填，否则不回填。
     */
    private String autoFillCondition;

    /**
     * 查询参数
     */
    private DataObject queryParamsDO;
    /**
     * 列表数据
     */
    private DataStore lovDS;
    /**
     * 列表MTag解析对象
     */
    private MGridTagImpl lovImpl;

    /**
     * Nothing to prepare here; every value comes in through the setters.
     */
    @Override
    public void init() throws JspException {
    }

    /**
     * 是否需要单行回填
     */
    private boolean isSingleBack() throws AppException {
        // All four conditions must hold: exactly one row, a query object, and a non-empty
        // condition; otherwise the method falls through to false.
        if (lovDS != null && lovDS.rowCount() == 1 && queryParamsDO != null && (autoFillCondition != null && !"".equals(autoFillCondition))) {
            String[] cdnPairs = null;
            String cdnKey = null;
            String cdnValue = null;
            cdnPairs = autoFillCondition.split(",");
            // Pairs are checked left to right and the first match returns true, so the pairs act
            // as alternatives. A key missing from queryParamsDO throws before any later pair is
            // tried. Example: "COM_LOV_FLAG:LOV_CODE" with COM_LOV_FLAG="A" in queryParamsDO and
            // LOV_CODE "A" in row 0 gives true.
            for (int i = 0; i < cdnPairs.length; i++) {
                cdnKey = (cdnPairs[i].split(":"))[0];
                // Each pair must contain a colon, since index 1 of the split is read directly.
                cdnValue = (cdnPairs[i].split(":"))[1];
                if (!queryParamsDO.containsKey(cdnKey)) {
                    throw new AppException("单行回填出错：openLOV的请求中，不包含关键字为【" + cdnKey + "】的参数，请检查!");
                } else {
                    try {
                        if (queryParamsDO.getString(cdnKey).equals(lovDS.getString(0, cdnValue))) {
                            return true;
                        }
                    } catch (AppException e) {
                        // Failures while reading either value are rewrapped with a single-row-fill
                        // message.
                        throw new AppException("单行回填解析出错", e);
                    }
                }
            }

        }
        // Reached when a precondition fails or when no pair's values are equal.
        return false;
    }

    @Override
    public String genHTML(
    ) throws JspException {
        try {
            // In single-row fill no markup is produced; genJS closes the popup with that row
            // instead.
            if (isSingleBack()) {
                return "";
            }
        } catch (AppException e) {
            throw new JspException(e);
        }

        StringBuffer sb = new StringBuffer();
        // The size comes from the inherited content size, not from calculateWidth or
        // calculateHeight.
        sb.append("<div id=\"" + domID + "\"" + " class=\"dw-body\" "
                + "style=\"width:" + getContentWidth() + "px; height:" + getContentHeight() + "px;\""
                + "_frame_refreshable"
                + ">");
        //====== 调用堆栈信息 begin ========
        sb.append("<div id=\"" + "callStackTraceInfo_" + domID + "\" style=\"display:none;\">");
        // These inner ids are fixed, so only the wrapper id "callStackTraceInfo_"+domID tells them
        // apart between bodies.
        sb.append("<div id=\"" + "jspPath" + "\">" + getJspPath() + "</div>");
        sb.append("<div id=\"" + "callStack" + "\">" + getCallStackJson() + "</div>");
        sb.append("</div>");
        //====== 调用堆栈信息 end ========
        for (int i = 0; i < getChildren().size(); i++) {//解析子对象
            String html = getChildren().get(i).genHTML();
            // A child that yields null or empty HTML adds nothing.
            if (html != null && !"".equals(html)) {
                sb.append(html);
            }
        }
        sb.append("</div>");
        return sb.toString();
    }

    @Override
    public String genJS(
    ) throws JspException {
        try {
            // 单行回填时，直接在初始化后关闭并回传该行数据
            if (isSingleBack()) {
                String lovDSJson = this.lovDS.toJSON();
                StringBuffer sbAutoInit = new StringBuffer();
                sbAutoInit.append("(function(){\t\t");
                sbAutoInit.append("\t\tvar rawObj = " + lovDSJson + ";\t\t\t ");
                sbAutoInit.append("\t\tvar map = new HashMap();\t\t\t");
                // Only row 0 is copied into the map; the single-row condition guarantees that it
                // is the only row.
                sbAutoInit.append("\t\tfor(var key in rawObj[0]){" + "\t\t\t");
                sbAutoInit.append("\t\t\tmap.put(key, rawObj[0][key]);\t");
                sbAutoInit.append("\t\t}\t\t\t\t\t\t\t\t\t");
                sbAutoInit.append("\t\tgetRES().closeRES(map);\t\t\t\t");
                sbAutoInit.append("}());");
                // Returning "" means no LayoutPanel is built; the closing script runs only when
                // genAfterInitJS output is placed on the page.
                this.addAfterInitJS(sbAutoInit.toString());
                return "";
            }

            StringBuffer sb = new StringBuffer();
            sb.append("(function(){");
            sb.append("\t\t;(function(){");
            // Installs window[returnAction]; MLovTableTag binds this name to the grid's row click
            // when the body has no LOV buttons.
            sb.append("\t\t\twindow." + this.returnAction + " = function(){");
            sb.append("\t\t\t\ttry{");
            sb.append("\t\t\t\t\tvar lovTableObj = getObject('" + this.dataWindowName + "');");
            sb.append("\t\t\t\t\tif(!lovTableObj){");
            sb.append("\t\t\t\t\t\treturn null;");
            sb.append("\t\t\t\t\t}");
            sb.append("\t\t\t\t\tvar curRowNum = lovTableObj.getCurrentRow();");
            // A falsy current row closes the popup without passing a map.
            sb.append("\t\t\t\t\tif(!curRowNum){");
            sb.append("\t\t\t\t\t\tgetRES().closeRES();");
            sb.append("\t\t\t\t\t\treturn;");
            sb.append("\t\t\t\t\t}");
            sb.append("\t\t\t\t\tvar curRowData = lovTableObj.getRowData(curRowNum);");
            sb.append("\t\t\t\t\tvar key = null;");
            sb.append("\t\t\t\t\tvar map = new HashMap();");
            sb.append("\t\t\t\t\tfor(key in curRowData){");
            sb.append("\t\t\t\t\t\tmap.put(key, curRowData[key]);");
            sb.append("\t\t\t\t\t}");
            sb.append("\t\t\t\t\tgetRES().closeRES(map);");
            sb.append("\t\t\t\t}catch(oE){");
            sb.append("\t\t\t\t\tException.handler('LovBody处理回填时出错', oE);");
            sb.append("\t\t\t\t}");
            sb.append("\t\t\t} ");
            sb.append("\t\t}());");
            // LayoutPanel receives this JSON as its first argument and each non-empty child script
            // as a further comma-separated argument.
            sb.append("\t\treturn new " + "LayoutPanel" + "(");
            sb.append(toJSON());
            for (int i = 0; i < getChildren().size(); i++) {//解析子对象
                String tagJS = getChildren().get(i).genJS();
                if (tagJS != null && !"".equals(tagJS)) {
                    sb.append("," + tagJS);
                }
            }
            sb.append("\t\t);");
            sb.append("}())");
            return sb.toString();
        } catch (Exception ex) {
            throw new JspException(ex);
        }
    }

    @Override
    public String toJSON(
    ) throws JspException {
        try {
            // super.toJSON must return a JSON object string; domID and dataWindowName are added to
            // it, or replace keys of the same name.
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("domID", domID);
            jsonObject.put("dataWindowName", dataWindowName);
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new JspException(e);
        }
    }

    @Override
    public int calculateHeight(
    ) throws JspException {
        // Fixed values; the body's own size is not derived from its children here.
        return 0;
    }

    @Override
    public int calculateWidth(
    ) throws JspException {
        return 10;
    }

    /**
     * Example: queued scripts A and B yield ";(function(){;A;B}());", and an empty list yields an
     * empty wrapper function.
     */
    public String genAfterInitJS(
    ) throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append(";(function(){");
        for (int i = 0; i < afterInitFun.size(); i++) {
            sb.append(";" + this.afterInitFun.get(i));
        }
        sb.append("}());");
        return sb.toString();
    }

    public boolean isHaveLovButtons(
    ) {
        return haveLovButtons;
    }

    public void setHaveLovButtons(boolean haveLovButtons) {
        this.haveLovButtons = haveLovButtons;
    }

    public String getReturnAction(
    ) {
        return returnAction;
    }

    public void setReturnAction(String returnAction) {
        this.returnAction = returnAction;
    }

    public String getDataWindowName(
    ) {
        return dataWindowName;
    }

    public void setDataWindowName(String dataWindowName) {
        this.dataWindowName = dataWindowName;
    }

    public String getDomID() {
        return domID;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    /**
     * Keeps scripts locally instead of passing them to a parent, so genAfterInitJS is where they
     * reach the page.
     */
    @Override
    public void addAfterInitJS(
            String afterInitJS) throws JspException {
        this.afterInitFun.add(afterInitJS);
    }

    public String getAutoFillCondition(
    ) {
        return autoFillCondition;
    }

    public void setAutoFillCondition(String autoFillCondition) {
        this.autoFillCondition = autoFillCondition;
    }

    public void setQueryParamsDO(
            DataObject queryParamsDO) {
        this.queryParamsDO = queryParamsDO;
    }

    public void setLovDS(
            DataStore lovDS) {
        this.lovDS = lovDS;
    }

    public void setLovImpl(
            MGridTagImpl lovImpl) {
        this.lovImpl = lovImpl;
    }

    public void setJspPath(String jspPath) {
        this.jspPath = jspPath;
    }

    public String getJspPath() {
        return jspPath;
    }

    public void setCallStackJson(String callStackJson) {
        this.callStackJson = callStackJson;
    }

    public String getCallStackJson() {
        return callStackJson;
    }
}
