/*
 * Builds a smart tree that lists the attributes of the current HTTP session. init adds one root
 * whose node method is enumSessionItems. That method reads the request stored for this thread by
 * RequestLocalUtil and adds one child node per session attribute. Each node is labelled with the
 * attribute's short class name and links to the session monitor controller's leaf view.
 */
package com.solvovex.framework.sessionmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionItemsEnumTree extends STreeBuilderSupport {

    private static final long serialVersionUID = 1L;

    /**
     * 这个方法必须要实现，要初始化树，比如创建一些根节点，参见DemoBuilder，或者加入一些事件，等等，否则，
     * 树无法显示，事件无法处理
     *
     * @param para
     *            输入参数。
     * @throws Exception
     */
    public void init(DataObject para) throws Exception {
        // 树的根节点，addChildItem(null, "nodeKey", "节点标签值", "节点URL",
        // "点击节点后执行的SmtreeBuilder对象的方法名",
        // "图标名,图片在【webapp根目录】/images/stree/下面，可省略图标名，则显示默认图片");
        addChildItem(null, "root", "SESSION监控", "", "enumSessionItems", null);
    }

    public void enumSessionItems(String pBiz, DataObject para)
            throws AppException {
        // 获取HttpServletRequest对象
        HttpServletRequest req = RequestLocalUtil.getRequest();
        // A null request means setRequest was not called on this thread, so the session cannot be
        // reached and the tree reports the feature as disabled instead of failing later.
        if (req == null) {
            throw new AppException(
                    "树里面获取SESSION的接口已经删除(存在此接口时，SmartTree对象不能序列化)，SESSION监控功能停用!");
        }
        // 获取HttpSession对象
        HttpSession ses = req.getSession();
        // 如果还没有建立HttpSession对象，则返回
        if (ses == null) {
            return;
        }

        // 枚举Session中的条目
        Enumeration e;
        e = ses.getAttributeNames();

        // 构造session属性树节点
        String attrName;// session属性名
        Object attrObj;// session属性对应的对象
        String attrClassName;// 对象类型名称
        String nodeKey;// 节点取key值
        String nodeUrl;// 点击节点查看详情的URL链接
        String nodeLabelValue;// 树节点标签取值
        while (e.hasMoreElements()) {
            attrName = (String) e.nextElement();
            attrObj = ses.getAttribute(attrName);
            attrClassName = null;
            if (attrObj != null) {
                attrClassName = attrObj.getClass().getName();
                if (attrClassName != null && !"".equals(attrClassName)) {
                    // Keeps only the simple class name, so "java.util.HashMap" becomes "HashMap";
                    // a name without a dot stays whole because lastIndexOf returns -1 and
                    // substring starts at 0.
                    attrClassName = attrClassName.substring(attrClassName
                            .lastIndexOf(".") + 1);
                }
            }
            // The attribute name becomes the sessionattrid parameter, which
            // SessionMonitorControler.entreSessionMonitorLeaf copies into a request attribute.
            nodeUrl = "sessionMonitor.do?method=entreSessionMonitorLeaf&sessionattrid="
                    + attrName;
            // A null attribute value leaves attrClassName null, which gives a label such as
            // "(null)userId".
            nodeLabelValue = "(" + attrClassName + ")" + attrName;
            nodeKey = attrName;

            addChildItem(null, nodeKey, nodeLabelValue, nodeUrl, null, null);
        }
    }
}
