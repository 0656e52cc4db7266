/*
 * Builds the list-view component model for a JSP page, sizes it, attaches it to the enclosing
 * component tag and stores its row data in the session. doStartTag creates a fresh
 * MUIListViewTagImpl with a generated DOM id and session key. While the body is evaluated,
 * addChild forwards children into that impl. doEndTag copies the attributes into the impl, works
 * out the height and width modes and registers the impl with the parent tag. It then builds a
 * DataStore and metadata maps from the collected column components, stores an
 * MUIListViewDataSource under the session key and calls release so the tag instance starts clean
 * next time.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;
import com.solvovex.muif.taglib.listview.dataSource.MUIListViewDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIListViewTag extends BodyTagSupport implements MUISTagI {
    private static final long serialVersionUID = 1L;

    //组件名称
    private String name = null;

    //高度
    private String height = null;

    //是否隐藏
    private boolean hidden = false;

    //数据源
    private String dataSource = null;

    //单击事件
    private String onclick = null;

    //控件在html中对应的dom元素id
    private String domID;

    /**
     * Session key under which initDataSource stores the MUIListViewDataSource; the impl also
     * receives it and emits it in its JSON.
     */
    private String listViewSessionId = null;

    //最小高度默认为20px
    private String minHeight = "20";
    /**
     * Passed unchanged to the impl, which emits it as "cacheInView" in its JSON.
     */
    private boolean cacheInView;


    /**
     * Created in doStartTag and nulled in release; addChild and getChildren dereference it, so
     * they only work between those two calls.
     */
    private MUIListViewTagImpl impl = null;


    public MUIListViewTag() {
        domID = null;
        listViewSessionId = null;
        impl = null;
        cacheInView = false;
    }

    /**
     * Each start gets a new UUID, so every list view on a page has its own DOM id and session key;
     * an absent or empty name falls back to the DOM id.
     */
    public int doStartTag() throws JspException {
        domID = "mui_listview_" + StringUtil.getUUID();
        if (this.name == null || "".equals(this.name)) {
            name = domID;
        }
        listViewSessionId = "mui_listview_sessionId_" + StringUtil.getUUID();
        impl = new MUIListViewTagImpl();
        return EVAL_BODY_BUFFERED;
    }


    public int doEndTag() throws JspException {
        try {
            // onclick must be a bare function name, so any "(" is rejected; because the check is
            // inside the try, this JspException is caught by the generic handler below and
            // rethrown wrapped.
            if (onclick != null && onclick.indexOf("(") > -1) {
                throw new JspException("ListView标签属性onclick配置的值不能带括号！请检查！");
            }

            impl.setName(this.name);
            impl.setHeight(this.height);
            impl.setHidden(this.hidden);
            impl.setDataSource(this.dataSource);
            impl.setOnclick(this.onclick);
            impl.setListViewSessionId(this.listViewSessionId);
            impl.setDomID(domID);
            impl.setCacheInView(cacheInView);

            if (this.minHeight != null && !"".equals(this.minHeight)) {
                // Only a trailing "px" is expected, e.g. "30px" becomes "30"; anything else that
                // is not an integer, such as "2em", makes parseInt throw, which ends up as a
                // JspException.
                if (this.minHeight.indexOf("px") > -1) {
                    this.minHeight = this.minHeight.substring(0, this.minHeight.length() - 2);
                }
                impl.setMinHeight(Integer.parseInt(this.minHeight));
            }

            impl.setMarginTop(0);
            impl.setMarginBottom(0);
            impl.setTagType(1);

            // A hidden list view gets fixed mode with zero content width and height, so it takes
            // no layout space; a visible one always uses width mode 2.
            if (hidden) {
                impl.setHeightMode(0);
                impl.setFixContentHeight(0);

                impl.setWidthMode(0);
                impl.setFixContentWidth(0);
            } else {
                impl.setWidthMode(2);
                // Height "auto" or "fit" selects mode 1, a number selects fixed mode 0, and no
                // height selects mode 2.
                if ("auto".equalsIgnoreCase(height) || "fit".equalsIgnoreCase(height)) {
                    impl.setHeightMode(1);
                } else {
                    if (height != null && !"".equals(height)) {
                        if (height.indexOf("px") > -1) {
                            height = height.substring(0, height.length() - 2);
                        }

                        impl.setHeightMode(0);
                        // The fixed height is clamped to at least minHeight, which was already
                        // stripped of "px": height "10" with minHeight "20" gives 20, and "300px"
                        // gives 300. If minHeight is empty, parseInt("") throws here.
                        if (Integer.parseInt(height) > Integer.parseInt(this.minHeight)) {
                            impl.setFixContentHeight(Integer.parseInt(height));
                        } else {
                            impl.setFixContentHeight(Integer.parseInt(this.minHeight));
                        }
                    } else {
                        //未设置高度，则使用容器的高度作为自己高度
                        impl.setHeightMode(2);
                    }
                }
            }

            // In mode 1 the minimum height is cleared, which overrides the value set above;
            // MUIListViewTagImpl.calculateHeight returns this minimum, so it then reports 0.
            if (impl.getHeightMode() == 1) {
                impl.setMinHeight(0);
            }

            // A parent that is not an MUISTagI causes a ClassCastException, which is wrapped like
            // any other failure.
            MUISTagI parent = (MUISTagI) getParent();
            if (parent == null) {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            } else {
                // The impl is attached before the data source is built; initDataSource reads the
                // impl's children, which were collected while the body was evaluated.
                parent.addChild(impl);

                initDataSource();

                // Resets every field here, since the impl reference is no longer needed once it
                // has been handed to the parent.
                release();
                return EVAL_PAGE;
            }
        } catch (AppException e) {
            e.printStackTrace();
            JspExceptionHandler.HandleJspException(this.pageContext, e);
            throw new JspException(e);
        } catch (Exception exception) {
            exception.printStackTrace();
            JspExceptionHandler.HandleJspException(this.pageContext, exception);
            throw new JspException(exception);
        }
    }

    /**
     * Flattens the column components, builds their DataStore and hands it to the impl, where
     * toJSON reads its row count. It then builds per-column label, type, required, number and
     * date-mask metadata and stores the filled MUIListViewDataSource in the session under
     * listViewSessionId.
     */
    private void initDataSource() throws JspException, AppException {
        ArrayList<MUISImpl> entityColumns = getEntityColumns();//数据源列
        DataStore orignDS = genDataSource(entityColumns);//数据源原ds
        impl.setDataSourceDS(orignDS);

        HashMap<String, String> columNames = new HashMap<String, String>();//所有列名称：列名字
        HashMap<String, String> columnType = new HashMap<String, String>();//列类型：列类型
        HashMap<String, String> dateColumnSourceMask = new HashMap<String, String>();//时间型列类型：时间格式
        ArrayList<String> requriedColumn = new ArrayList<String>();//必录字段
        ArrayList<String> numberColumn = new ArrayList<String>();//数值类型列

        for (int i = 0; i < entityColumns.size(); i++) {
            String sourceMask = null;
            // Every collected column must implement MUIListViewColumnI, or this cast throws.
            MUIListViewColumnI childImpl = (MUIListViewColumnI) entityColumns.get(i);
            // Keys are lower-cased, so names that differ only in case share one map entry, with
            // the later column winning, while the lists can hold the name twice.
            String name = childImpl.getName().toLowerCase();
            String labelValue = childImpl.getLabelValue();
            boolean isRequired = childImpl.isRequired();
            columNames.put(name, labelValue);

            if (isRequired) {
                requriedColumn.add(name);
            }

            // Number and date columns get their own types, and everything else is "string". An
            // image column's corner tip is registered as a number under its name as written, not
            // lower-cased.
            if (childImpl instanceof MUIListNumberTagImpl) {
                columnType.put(name, "number");
                numberColumn.add(name);
            } else if (childImpl instanceof MUIListDateTagImpl) {//date tag add date mask
                sourceMask = ((MUIListDateTagImpl) childImpl).getSourceMask();
                columnType.put(name, "date");
                dateColumnSourceMask.put(name, sourceMask);//date tag不处理mask，原样传入
            } else if (childImpl instanceof MUIListImageTagImpl) {
                columnType.put(name, "string");
                String cornerTipName = ((MUIListImageTagImpl) childImpl).getCornerTipName();
                if (cornerTipName != null && !"".equalsIgnoreCase(cornerTipName)) {
                    columnType.put(cornerTipName, "number");
                }
            } else {
                columnType.put(name, "string");
            }
        }
        MUIListViewDataSource listViewDataSource = new MUIListViewDataSource(columNames, columnType, requriedColumn, numberColumn, dateColumnSourceMask);
        listViewDataSource.setName(this.name);
        listViewDataSource.fillData(orignDS);
        SessionUtil.putObjectAlone((HttpServletRequest) this.pageContext.getRequest(), listViewSessionId, listViewDataSource);
    }

    /**
     * Looks the dataSource attribute up with findAttribute, which searches the page, request,
     * session and application scopes. If the name is absent or the attribute is not a DataStore,
     * an empty store with a generated type list is used. The returned store gets a type list if it
     * has none, and every row is padded so each column and corner tip key exists.
     */
    protected DataStore genDataSource(ArrayList<MUISImpl> entityColumns) throws JspException, AppException {
        DataStore ds = null;
        if (dataSource != null && !"".equals(dataSource)) {
            Object o = pageContext.findAttribute(dataSource);

            if (o instanceof DataStore) {
                ds = (DataStore) o;
            } else {
                ds = genEmptyDS(entityColumns);
            }
        } else {
            ds = genEmptyDS(entityColumns);
        }

        // The type list is built as in genEmptyDS. For example, a text column "title" and an image
        // column "pic" with corner tip "cnt" give "title:s,pic:s,cnt:n". With no columns the list
        // stays empty and is not set.
        if (ds.getTypeList() == null || "".equals(ds.getTypeList())) {
            String typelist = "";
            String colName = null;
            String colType = "s";
            for (int i = 0; i < entityColumns.size(); i++) {
                MUIListViewSImpl entityImpl = (MUIListViewSImpl) entityColumns.get(i);
                colName = entityImpl.getName();
                typelist = typelist + colName + ":" + colType;

                if (entityImpl instanceof MUIListImageTagImpl) {
                    String cornerTipName = ((MUIListImageTagImpl) entityImpl).getCornerTipName();
                    if (cornerTipName != null && !"".equalsIgnoreCase(cornerTipName)) {
                        typelist = typelist + "," + cornerTipName + ":n";
                    }
                }

                if (i < entityColumns.size() - 1) {
                    typelist = typelist + ",";
                }
            }

            if (typelist != null && !"".equals(typelist)) {
                ds.setTypeList(typelist);
            }
        }

        // Padding only adds keys that are missing: a missing column value becomes null and a
        // missing corner tip becomes 0, so every column key exists in each row.
        for (int i = 0; i < ds.rowCount(); i++) {
            for (int j = 0; j < entityColumns.size(); j++) {
                MUIListViewSImpl childImpl = (MUIListViewSImpl) entityColumns.get(j);
                String colName = childImpl.getName();
                if (!ds.getRow(i).containsKey(colName)) {
                    ds.put(i, colName, null);
                }

                if (childImpl instanceof MUIListImageTagImpl) {
                    String cornerTipName = ((MUIListImageTagImpl) childImpl).getCornerTipName();
                    if (cornerTipName != null && !"".equalsIgnoreCase(cornerTipName) && !ds.getRow(i).containsKey(cornerTipName)) {
                        ds.put(i, cornerTipName, 0);
                    }
                }
            }
        }

        return ds;
    }

    /**
     * Collects column components in document order from each direct child of the list view.
     */
    private ArrayList<MUISImpl> getEntityColumns() throws JspException {
        ArrayList<MUISImpl> entityColumns = new ArrayList<MUISImpl>();

        ArrayList<MUISImpl> childrenArrayList = (ArrayList<MUISImpl>) impl.getChildren();
        ArrayList<MUISImpl> tempList = null;
        for (int i = 0; i < childrenArrayList.size(); i++) {
            MUISImpl childImpl = childrenArrayList.get(i);
            tempList = getEntityColumnsByChild(childImpl);
            entityColumns.addAll(tempList);
        }
        return entityColumns;
    }

    /**
     * Includes the node itself if it is a column type, then walks its direct children. Panel and
     * tabula children are searched recursively, and column children are added without looking
     * inside them. Children of any other type, and everything beneath them, are skipped. The
     * parameter shadows the impl field.
     */
    private ArrayList<MUISImpl> getEntityColumnsByChild(MUISImpl impl) throws JspException {
        ArrayList<MUISImpl> entityColumns = new ArrayList<MUISImpl>();

        ArrayList<MUISImpl> childrenArrayList = (ArrayList<MUISImpl>) impl.getChildren();
        if (impl instanceof MUIListImageTagImpl ||
                impl instanceof MUIListTextTagImpl ||
                impl instanceof MUIListNumberTagImpl ||
                impl instanceof MUIListDateTagImpl ||
                impl instanceof MUIListDropdownTagImpl) {
            entityColumns.add(impl);
        }

        for (int i = 0; i < childrenArrayList.size(); i++) {
            MUISImpl childImpl = childrenArrayList.get(i);

            if (childImpl instanceof MUIListPanelTagImpl ||
                    childImpl instanceof MUIListTabulaTagImpl) {
                ArrayList<MUISImpl> tempList = getEntityColumnsByChild(childImpl);
                entityColumns.addAll(tempList);
            } else if (childImpl instanceof MUIListImageTagImpl ||
                    childImpl instanceof MUIListTextTagImpl ||
                    childImpl instanceof MUIListNumberTagImpl ||
                    childImpl instanceof MUIListDateTagImpl ||
                    childImpl instanceof MUIListDropdownTagImpl) {
                entityColumns.add(childImpl);
            }
        }
        return entityColumns;
    }

    /**
     * Returns a DataStore with no rows and only a type list, which is "title:s,pic:s,cnt:n" for
     * the example columns above. Any failure, including an AppException, is rethrown as a
     * JspException whose message includes the cause.
     */
    private DataStore genEmptyDS(ArrayList<MUISImpl> entityColumns) throws JspException {
        try {
            DataStore ds = new DataStore();
            String typelist = "";
            String colName = null;
            String colType = "s";
            for (int i = 0; i < entityColumns.size(); i++) {
                MUIListViewSImpl entityImpl = (MUIListViewSImpl) entityColumns.get(i);
                colName = entityImpl.getName();
                typelist = typelist + colName + ":" + colType;

                if (entityImpl instanceof MUIListImageTagImpl) {
                    String cornerTipName = ((MUIListImageTagImpl) entityImpl).getCornerTipName();
                    if (cornerTipName != null && !"".equalsIgnoreCase(cornerTipName)) {
                        typelist = typelist + "," + cornerTipName + ":n";
                    }
                }

                if (i < entityColumns.size() - 1) {
                    typelist = typelist + ",";
                }
            }

            if (typelist != null && !"".equals(typelist)) {
                ds.setTypeList(typelist);
            }

            return ds;
        } catch (AppException e) {
            throw new JspException("初始化listview数据源时出错：" + e);
        } catch (Exception e) {
            throw new JspException("初始化listview数据源时出错：" + e);
        }
    }

    /**
     * Restores every field to its initial value, including minHeight back to "20", so a reused tag
     * instance carries nothing over.
     */
    public void release() {
        super.release();
        this.name = null;
        this.height = null;
        this.hidden = false;
        this.dataSource = null;
        this.onclick = null;

        this.minHeight = "20";

        this.domID = null;
        this.impl = null;
        this.listViewSessionId = null;
        this.cacheInView = false;
    }

    public void addChild(MUISImpl tagImpl) throws JspException {
        impl.addChild(tagImpl);
    }

    public List<MUISImpl> getChildren() throws JspException {
        return impl.getChildren();
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public void setListViewSessionId(String listViewSessionId) {
        this.listViewSessionId = listViewSessionId;
    }

    /**
     * Accepts a plain integer or one ending in "px"; doEndTag strips the suffix before parsing.
     */
    public void setMinHeight(String minHeight) {
        this.minHeight = minHeight;
    }

    public void setCacheInView(boolean cacheInView) {
        this.cacheInView = cacheInView;
    }
}
