/*
 * Implements a JSP tag that turns its attributes into a pie chart component and hands it to the
 * enclosing tag. Attributes arrive through the setters, and doStartTag normalises the legend
 * orientation and skips the body. doEndTag resolves the data store from a scoped attribute, copies
 * the settings onto a new PieTagImpl, works out its sizing modes, initialises it and adds it to
 * the parent. release then resets the fields, so the same instance starts from defaults on its
 * next use.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.chart.pie.Pie;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 图形饼图标签
 * PieTag
 *
 */

public class PieTag extends BodyTagSupport implements STagI {

    private static final long serialVersionUID = 1L;

    private String title;
    private String subTitle;
    private boolean showToolbox;
    private String legendOrient;
    private String width;
    private String height;
    private String inRadius;
    private String outRadius;
    private String center_x;
    private String center_y;
    private String keyDsColunmName;
    private String valueDsColunmName;
    private String dataSource;
    private String onclick;
    /**
     * Starts as an empty DataStore and is replaced in doEndTag only when dataSource names a scoped
     * attribute holding a DataStore.
     */
    private DataStore dataStore;
    private String name;
    /**
     * There is no setter for this field, so it is always generated: "piechart_" plus a fresh UUID,
     * created again in release, so each rendered chart gets its own element id.
     */
    private String domID;
    private boolean hidden;

    /**
     * 构造函数.
     * 初始化所有属性
     */
    public PieTag() {
        this.title = "";
        this.subTitle = "";
        this.showToolbox = false;
        this.legendOrient = "";
        this.width = "";
        this.height = "";
        // inRadius starts at "0" while outRadius starts empty here; PieTagImpl later replaces an
        // empty outRadius with "100", the value release uses.
        this.inRadius = "0";
        this.outRadius = "";
        this.center_x = "0";
        this.center_y = "0";
        this.dataStore = new DataStore();
        this.dataSource = "";
        this.keyDsColunmName = "";
        this.valueDsColunmName = "";
        this.onclick = "";
        this.name = "";
        this.hidden = false;
        this.domID = "piechart_" + StringUtil.getUUID();
    }

    /**
     * doStartTag.
     * 标签体不做处理
     */
    @Override
    public int doStartTag() {
        if (!this.showToolbox) {
            this.showToolbox = false;
        }
        // Any orientation other than the exact string "horizontal" is cleared to "", e.g.
        // "vertical" becomes "".
        if (!this.legendOrient.equals("horizontal")) {
            this.legendOrient = "";
        }
        // The tag body is never evaluated.
        return SKIP_BODY;
    }

    /**
     * 初始化数据源.
     */
    private void initDataStore() {
        if (this.dataSource != null && !this.dataSource.equals("")) {
            // findAttribute searches page, request, session and application scope in turn; a
            // missing attribute, or one of another type, leaves the current store in place, which
            // is empty by default.
            Object o = pageContext.findAttribute(this.dataSource);
            if (o instanceof DataStore) {
                this.dataStore = (DataStore) o;
            }
        }
    }

    /**
     * doEndTag.
     *
     * @throws JspException JspException
     */
    @Override
    public int doEndTag() throws JspException {
        try {
            PieTagImpl pieImpl = new PieTagImpl();

            // The store must be resolved before setDataStore below, otherwise the impl receives
            // the empty default.
            initDataStore();
            // A fresh Pie must be set before init, because PieTagImpl.init writes the title,
            // legend and series straight into it.
            pieImpl.setPie(new Pie());
            pieImpl.setTitle(this.title);
            pieImpl.setSubTitle(this.subTitle);
            pieImpl.setShowToolbox(this.showToolbox);
            pieImpl.setLegendOrient(this.legendOrient);
            pieImpl.setHeight(this.height);
            pieImpl.setWidth(this.width);
            pieImpl.setInRadius(this.inRadius);
            pieImpl.setOutRadius(this.outRadius);
            pieImpl.setCenter_x(this.center_x);
            pieImpl.setCenter_y(this.center_y);
            pieImpl.setKeyDsColunmName(this.keyDsColunmName);
            pieImpl.setValueDsColunmName(this.valueDsColunmName);
            pieImpl.setOnclick(this.onclick);
            pieImpl.setDataStore(this.dataStore);
            pieImpl.setName(this.name);
            pieImpl.setDomID(this.domID);
            pieImpl.setHidden(this.hidden);
            
            // A hidden chart gets mode 0 and zero fixed sizes in both directions; otherwise width
            // always uses mode 2 and height depends on the attribute.
            if (this.hidden) {
            	pieImpl.setHeightMode(0);
    			pieImpl.setFixContentHeight(0);
    			pieImpl.setWidthMode(0);
    			pieImpl.setFixContentWidth(0);
            } else {
            	if("fit".equals(this.height)) {
        			pieImpl.setHeightMode(2);
        		} else if(this.height == null || "".equals(this.height)) {
        			pieImpl.setHeightMode(2);
        		} else {
                    // 去掉末尾的单位 "px"
                    if (height.indexOf("px") > -1) {
                        this.height = height.substring(0,height.length()-2);
                    }
        			pieImpl.setHeightMode(0);
        			pieImpl.setFixContentHeight(Integer.parseInt(height));
        		}
            	pieImpl.setWidthMode(2);
            }

            pieImpl.setTagType(1);
            pieImpl.init();
            // The cast throws ClassCastException if the enclosing tag is not an STagI; that
            // exception, like the JspException for a null parent, lands in the catch below.
            STagI parent = (STagI) getParent();
            if (parent == null) {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            }
            parent.addChild(pieImpl);
            // Resetting here leaves the current dataStore object with the impl and gives the tag a
            // new empty one for its next use.
            release();
            return EVAL_PAGE;

        } catch (Exception e) {
            // Every failure in the block is passed to JspExceptionHandler with the page context
            // first, then rethrown wrapped in a JspException.
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }
    }

    /**
     * 释放所有属性
     */
    @Override
    public void release() {
        this.title = "";
        this.subTitle = "";
        this.showToolbox = false;
        this.legendOrient = "";
        this.width = "";
        this.height = "";
        this.inRadius = "0";
        this.outRadius = "100";
        this.center_x = "0";
        this.center_y = "0";
        this.dataStore = new DataStore();
        this.dataSource = "";
        this.keyDsColunmName = "";
        this.valueDsColunmName = "";
        this.onclick = "";
        this.name = "";
        this.hidden = false;
        this.domID = "piechart_" + StringUtil.getUUID();
    }

    /**
     * Pie tags take no child components; anything offered is dropped, and getChildren reports
     * null.
     */
    @Override
    public void addChild(SImpl impl) throws JspException {
    }

    @Override
    public List<SImpl> getChildren() throws JspException {
        return null;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setShowToolbox(boolean showToolbox) {
        this.showToolbox = showToolbox;
    }

    public void setLegendOrient(String legendOrient) {
        this.legendOrient = legendOrient;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setOutRadius(String outRadius) {
        this.outRadius = outRadius;
    }

    public void setInRadius(String inRadius) {
        this.inRadius = inRadius;
    }

    public void setCenter_x(String centerX) {
        center_x = centerX;
    }

    public void setCenter_y(String centerY) {
        center_y = centerY;
    }

    public void setKeyDsColunmName(String keyDsColunmName) {
        this.keyDsColunmName = keyDsColunmName;
    }

    public void setValueDsColunmName(String valueDsColunmName) {
        this.valueDsColunmName = valueDsColunmName;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }


    public void setName(String name) {
        this.name = name;
    }
}
