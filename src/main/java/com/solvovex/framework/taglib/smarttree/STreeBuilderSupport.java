/*
 * Builds tree node data for subclasses: the business class supplies methods that are found by
 * reflection and run on this object, and these methods call addChildItem or addChildFromOtherClass
 * to fill nodeMap. Before generateRoot or generateChildNode runs, the caller sets
 * currentClassName, currentMethod, currentPara, currentNodeId and bizInstitution through the
 * setters. Each generate method then counts the nodes in nodeMap whose parent id matches. New
 * nodes are checked against existing ones with equals, keyed by a fresh UUID and linked into their
 * parent's child list. The attach methods keep DataStores in the SmartTree's attach map, and the
 * cut and paste methods give defaults for subclasses to override.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.CustomizationCache;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.framework.workFlow.ACO;
import com.solvovex.framework.workFlow.BPO;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 该类是树数据生成器的基类,不能直接使用.<br>
 * 业务类继承该类后,以方法的形式，编写树形数据生成逻辑。
 *
 */

public class STreeBuilderSupport implements Serializable
{
    private static final long serialVersionUID = 1L;
    //存放树上节点数据.
    protected LinkedHashMap<String, TreeItemImpl> nodeMap = new LinkedHashMap<String, TreeItemImpl>();
    //父节点ID.
    protected String currentNodeId;
    //父节点所在类名.
    protected String currentClassName;
    //生成子节点的方法名.
    protected String currentMethod;
    //父节点数据.
    protected DataObject currentPara;
    //当前登录用户机构ID.
    private String bizInstitution;
    //当前登录用户.
    private CurrentUser user;
    //树对象.
    protected SmartTree smartTree;


    /**
     * 此方法用于生成根节点.
     *
     * @param initMethod 业务类中生成根节点的方法名.
     * @throws AppException
     * @return int 生成的根节点个数
     */
    public int generateRoot(String initMethod)
            throws AppException
    {
        int nodeNum = 0;

        // The root method is called with currentPara as its only argument, so it must be public
        // and take exactly one DataObject.
        Object[] para = new Object[] {currentPara};

        Class cls;
        try
        {
            // The class is loaded from currentClassName, but the method is invoked on this object,
            // so the name must be this object's class or one of its supertypes; otherwise invoke
            // throws IllegalArgumentException.
            cls = Class.forName(currentClassName);
            Method method = cls.getMethod(initMethod, new Class[] {DataObject.class});
            // A missing class, a missing public method with this signature, or an exception thrown
            // inside the business method all end up wrapped in the AppException below.
            method.invoke(this, para);
        } catch (Exception e)
        {
            throw new AppException("执行方法【" + currentClassName + "." +
                                   initMethod + "】方法创建根节点时出错,请检查详细报错信息！", e);
        }

        // Counts every node in nodeMap whose parent id is "0", which is what the add methods
        // record when currentNodeId is "0", so nodes left from earlier calls are counted too.
        Iterator<String> iter = nodeMap.keySet().iterator();
        while (iter.hasNext())
        {
            String nodeId = iter.next();
            TreeItemImpl node = nodeMap.get(nodeId);
            String parentNodeId = node.getParentNodeId();
            if ("0".equals(parentNodeId)) {
                nodeNum++;
            }
        }
        return nodeNum;
    }


    /**
     * 此方法用于生成指定节点下的下级节点.
     *
     * @throws AppException
     * @return int 生成的子节点个数
     */
    public int generateChildNode()
            throws AppException
    {
        //当前已生成的当前节点的子节点个数
        int nodeNum = 0;

        // Child methods receive the institution id first and the current node's parameters second,
        // matching the String, DataObject signature looked up below.
        Object[] para = new Object[] {bizInstitution, currentPara};
        Class cls;
        try
        {
            // The method name may be replaced by a per-institution customization, and only the
            // resulting name is looked up on the class.
            String customMethod = getCustomMethod(bizInstitution, currentClassName, currentMethod);
            cls = Class.forName(currentClassName);
            Method method = cls.getMethod(customMethod, new Class[] {String.class, DataObject.class});
            method.invoke(this, para);
        } catch (Exception e)
        {
            throw new AppException("执行方法【" + currentClassName + "." +
                                   currentMethod + "】创建节点时出错,请检查详细报错信息！", e);
        }

        Iterator<String> iter = nodeMap.keySet().iterator();
        while (iter.hasNext())
        {
            String nodeId = iter.next();
            TreeItemImpl node = nodeMap.get(nodeId);
            String parentNodeId = node.getParentNodeId();
            // currentNodeId must not be null here or equals throws; every node in the map with
            // this parent is counted, including ones added by earlier calls.
            if (currentNodeId.equals(parentNodeId)) {
                nodeNum++;
            }
        }
        return nodeNum;
    }

    /**
     * 得到定制组件的method
     * @param biz  机构id
     * @param className 类名
     * @param methodName 方法名，与类名共同组成定制组件中定制用的键值
     * @return 定制过后的method
     */
    private String getCustomMethod(String biz, String className, String methodName) {
        // A null methodName throws here. The lookup key joins class and trimmed method, for
        // example "a.B" and " load " give "a.B.load"; with no customization the trimmed "load" is
        // returned.
        String trimmedName = methodName.trim();
        String customName = CustomizationCache.getCustomization(biz, className + "." + trimmedName);
        if (customName == null){
            return trimmedName;
        }else {
            return customName;
        }
    }


    /**
     * 此方法用于在当前节点下增加子节点.
     * <br><br>请在业务方法中根据需要调用此方法来生成相应节点.
     *
     * @param pBizInstitution 父菜单的机构号.
     * @param childNodeSearchName 子节点搜索/排序字段.
     * 此搜索/排序字段有两个作用：树界面定位搜索，根据该字段来定位某个节点；树上排序，它会根据树的节点上设置的搜索/排序字段，自动重新排序树上节点.
     * 也就是说，在树上的每个节点，都需要设置此字段.
     * 如果在业务方法中不写此字段,则根据此参数,在树界面上无法定位到此节点,同时，此节点在树上的位置，将按照新建时的系统节点号排列，也即：按照新增的顺序来排列.
     * @param childNodeLabel 子节点名称.
     * @param onFocusUrl 子节点对应的显示页面.
     * @param addChildMethod 给此子节点增加下级节点的方法名.
     * @param childNodePara 增加下级节点时需要的参数.
     *
     * @return 子菜单对象.
     */

    public TreeItem addChildItem(String pBizInstitution, String childNodeSearchName,
                                 String childNodeLabel,
                                 String onFocusUrl, String addChildMethod,
                                 DataObject childNodePara)
    {
        // Copies the entries into a new DataObject, so later puts on the caller's object do not
        // change this node's parameters, though the values themselves are shared.
        DataObject nodePara = new DataObject();
        if (childNodePara != null)
        {//将传入的参数对象拷贝至一个新的数据对象中.
         //这样，这个新的对象需要传入点击该节点后的相关方法中去.
            Iterator<?> iter = childNodePara.keySet().iterator();
            while (iter.hasNext())
            {
                Object key = iter.next();
                Object value = childNodePara.get(key);
                nodePara.put(key, value);
            }
        }
        // The new node records currentNodeId as its parent id and currentClassName as the class
        // whose method will expand it.
        TreeItemImpl treeItem = new TreeItemImpl(pBizInstitution,
                                                 childNodeSearchName, childNodeLabel,
                                                 onFocusUrl,
                                                 addChildMethod, nodePara,
                                                 currentNodeId,
                                                 currentClassName);

        //添加父子节点
        TreeItemList childList = null;
        // Only a real parent (not null, not empty, not "0") is linked; currentNodeId must then be
        // a key in nodeMap, or currentNode is null and getChildren throws NullPointerException.
        if (currentNodeId != null && !"".equals(currentNodeId) && !("0").equals(currentNodeId))
        {
            TreeItemImpl currentNode = nodeMap.get(currentNodeId);
            treeItem.setParentNode(currentNode);

            childList = currentNode.getChildren();
        }

        try
        {
            // Linear scan using TreeItemImpl.equals; on the first match that existing node is
            // returned with its context-menu action cleared, and the new item is dropped without a
            // key.
            LinkedHashMap<String, TreeItemImpl> currentMap = nodeMap;
            if (currentMap.size() > 0) {
                Iterator iter = currentMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    TreeItemImpl node = currentMap.get(key);
                    if (node.equals(treeItem)) {
                        node.setOnContextMenuJsaction(null);
                        return node;
                    }
                }

                // Both branches do the same thing; because nodeMap is a LinkedHashMap, the
                // counting loops in the generate methods see nodes in the order they were added.
                String nodeId = StringUtil.getUUID();
                treeItem.setNodeId(nodeId);
                nodeMap.put(nodeId, treeItem);
            } else {
                String nodeId = StringUtil.getUUID();
                treeItem.setNodeId(nodeId);
                nodeMap.put(nodeId, treeItem);
            }
        } catch (Exception e)
        {
            // An insertion failure is logged and swallowed, and the new item is still returned and
            // added to the parent's list.
            e.printStackTrace();
            LogHandler.saveException(e);
        }
        // An equal existing node was returned above, so only a new item is added to the parent.
        if (childList != null)
        {
            childList.add(treeItem);
        }
        return treeItem;
    }


    /**
     * 增加有权限控制的树节点.
     * 注意，如果控制的功能号的权限不存在，当前结点及下级结点，都不会被创建.
     */

    public TreeItem addChildItem(String pBizInstitution, String childNodeSearchName,
                                 String childNodeLabel, String onFocusUrl,
                                 String addChildMethod,
                                 DataObject childNodePara,
                                 String functionId)
    {
        // Returns null when the user lacks functionId or when the check throws, for example if
        // user was never set, so callers must handle null.
        TreeItem item = null;
        try
        {
            if (user.hasFunction(functionId))
            {
                item = addChildItem(pBizInstitution, childNodeSearchName, childNodeLabel,
                                    onFocusUrl,
                                    addChildMethod, childNodePara);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            LogHandler.saveException(e);
        }
        return item;
    }


    /**
     * 此方法用于在当前节点下增加子节点.
     * <br><br>请在业务方法中根据需要调用此方法来生成相应节点.
     *
     * @param pBizInstitution 父菜单的机构号.
     * @param childNodeSearchName 子节点搜索/排序字段.
     * 此搜索/排序字段有两个作用：树界面定位搜索，根据该字段来定位某个节点；树上排序，它会根据树的节点上设置的搜索/排序字段，自动重新排序树上节点.
     * 也就是说，在树上的每个节点，都需要设置此字段.
     * 如果在业务方法中不写此字段,则根据此参数,在树界面上无法定位到此节点,同时，此节点在树上的位置，将按照新建时的系统节点号排列，也即：按照新增的顺序来排列.
     * @param childNodeLabel 子节点名称.
     * @param onFocusUrl 子节点对应的显示页面.
     * @param addChildClass 进行添加子节点操作的业务类名.
     * @param addChildMethod 给此子节点增加下级节点的方法名.
     * @param childNodePara 增加下级节点时需要的参数.
     *
     * @return 子菜单对象.
     */

    public TreeItem addChildFromOtherClass(String pBizInstitution, String childNodeSearchName,
                                   String childNodeLabel,
                                   String onFocusUrl, String addChildClass,
                                   String addChildMethod,
                                   DataObject childNodePara)
    {
        DataObject nodePara = new DataObject();
        if (childNodePara != null)
        {//将传入的参数对象拷贝至一个新的数据对象中.
         //这样，这个新的对象需要传入点击该节点后的相关方法中去.
            Iterator<?> iter = childNodePara.keySet().iterator();
            while (iter.hasNext())
            {
                Object key = iter.next();
                Object value = childNodePara.get(key);
                nodePara.put(key, value);
            }
        }
        // Same steps as addChildItem, except that the node records addChildClass instead of
        // currentClassName as the class that expands it.
        TreeItemImpl treeItem = new TreeItemImpl(pBizInstitution,
                                                 childNodeSearchName, childNodeLabel,
                                                 onFocusUrl,
                                                 addChildMethod, nodePara,
                                                 currentNodeId,
                                                 addChildClass);

        //添加父子节点
        TreeItemList childList = null;
        if (currentNodeId != null && !"".equals(currentNodeId) && !("0").equals(currentNodeId))
        {
            TreeItemImpl currentNode = nodeMap.get(currentNodeId);
            treeItem.setParentNode(currentNode);

            childList = currentNode.getChildren();
        }

        try
        {
            LinkedHashMap<String, TreeItemImpl> currentMap = nodeMap;
            if (currentMap.size() > 0) {
                Iterator iter = currentMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    TreeItemImpl node = currentMap.get(key);
                    if (node.equals(treeItem)) {
                        node.setOnContextMenuJsaction(null);
                        return node;
                    }
                }

                String nodeId = StringUtil.getUUID();
                treeItem.setNodeId(nodeId);
                nodeMap.put(nodeId, treeItem);
            } else {
                String nodeId = StringUtil.getUUID();
                treeItem.setNodeId(nodeId);
                nodeMap.put(nodeId, treeItem);
            }
        } catch (Exception e)
        {
            // Unlike addChildItem, the exception here is only printed and not passed to
            // LogHandler.
            e.printStackTrace();
        }
        // An equal existing node was returned above, so only a new item is added to the parent.
        if (childList != null)
        {
            childList.add(treeItem);
        }
        return treeItem;
    }

    //==============================标准场景处理的代码=======================================

    protected <T extends ACO> T newACO(Class<T> clazz)
    {
        // Returns null when the class is abstract or has no accessible no-argument constructor, so
        // callers should check the result.
        T clazzObj = null;
        try
        {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return clazzObj;
    }

    protected <T extends BPO> T newBPO(Class<T> clazz)
    {
        // Same as newACO: null comes back when InstantiationException or IllegalAccessException
        // occurs.
        T clazzObj = null;
        try
        {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return clazzObj;
    }

    @SuppressWarnings("unchecked")
    protected void attachDS(String dsName, DataStore ds)
            throws AppException
    {
        // A null or empty name is ignored silently instead of being stored.
        if (dsName == null || "".equals(dsName))
        {
            return;
        }

        // smartTree is null when no tree was set on this builder, and then no attached DataStore
        // can be reached.
        if (smartTree == null)
        {
            throw new AppException("从其他类上增加节点时，不能访问对应Session中的DataStore数据！");
        }

        // A DataStore already stored under the same name is replaced.
        smartTree.getAttachMap().put(dsName, ds);

    }

    protected DataStore getAttachedDS(String dsName)
            throws AppException
    {
        // A blank name and an unknown name both give null, so callers cannot tell them apart.
        if (dsName == null || "".equals(dsName))
        {
            return null;
        }

        if (smartTree == null)
        {
            throw new AppException("从其他类上增加节点时，不能访问对应Session中的DataStore数据！");
        }

        if (!smartTree.getAttachMap().containsKey(dsName))
        {
            return null;
        }

        return smartTree.getAttachMap().get(dsName);


    }

    protected void removeAttachedDS(String dsName)
            throws AppException
    {
        if (dsName == null || "".equals(dsName))
        {
            return;
        }

        if (smartTree == null)
        {
            throw new AppException("从其他类上增加节点时，不能访问对应Session中的DataStore数据！");
        }

        // Removing a name that is not present does nothing.
        if (smartTree.getAttachMap().containsKey(dsName))
        {
            smartTree.getAttachMap().remove(dsName);
        }

    }

    /**
     * The default is false, and the three canPaste methods below also return false; a subclass
     * overrides them to allow these operations.
     */
    protected boolean canCut(TreeItemView sourceNode)
            throws Exception
    {

        return false;
    }

    protected boolean canPasteAsChild(TreeItemView sourceNode,
                                      TreeItemView targetNode) throws Exception
    {

        return false;
    }

    protected boolean canPasteToFront(TreeItemView sourceNode,
                                      TreeItemView targetNode) throws Exception
    {

        return false;
    }

    protected boolean canPasteToBehind(TreeItemView sourceNode,
                                       TreeItemView targetNode) throws Exception
    {

        return false;
    }

    /**
     * The paste defaults return true without changing any node or DataStore.
     */
    protected boolean pasteToFront(TreeItemView sourceNode,
                                   TreeItemView targetNode) throws Exception
    {

        return true;
    }

    protected boolean pasteToBehind(TreeItemView sourceNode,
                                    TreeItemView targetNode) throws Exception
    {

        return true;
    }

    protected boolean pasteAsChild(TreeItemView sourceNode,
                                   TreeItemView targetNode) throws Exception
    {

        return true;
    }

    //=====================================内部数据===============================================
    public void setNodeMap(LinkedHashMap<String, TreeItemImpl> nodeMap)
    {
        // Replaces the whole map; the generate and add methods work on whichever map is set, so
        // builders given the same map share their nodes.
        this.nodeMap = nodeMap;
    }

    public LinkedHashMap<String, TreeItemImpl> getNodeMap()
    {
        return nodeMap;
    }

    public String getCurrentNodeId()
    {
        return currentNodeId;
    }

    /**
     * This is the node under which the add methods attach children and whose children
     * generateChildNode counts; set it to "0" for roots.
     */
    public void setCurrentNodeId(String parentNodeId)
    {
        this.currentNodeId = parentNodeId;
    }

    public String getCurrentClassName()
    {
        return currentClassName;
    }

    /**
     * Used both to load the class for reflection and as the prefix of the customization key.
     */
    public void setCurrentClassName(String className)
    {
        this.currentClassName = className;
    }

    public String getCurrentMethod()
    {
        return currentMethod;
    }

    public void setCurrentMethod(String currentMethod)
    {
        // Used only by generateChildNode, which may swap it for a customized name.
        this.currentMethod = currentMethod;
    }

    public DataObject getCurrentPara()
    {
        return currentPara;
    }

    public void setCurrentPara(DataObject currentPara)
    {
        this.currentPara = currentPara;
    }

    public String getBizInstitution()
    {
        return bizInstitution;
    }

    /**
     * Passed as the first argument to every child method and used to pick the customization.
     */
    public void setBizInstitution(String bizInstitution)
    {
        this.bizInstitution = bizInstitution;
    }


    public CurrentUser getUser()
    {
        return user;
    }

    /**
     * Must be set before the functionId overload of addChildItem is used.
     */
    public void setUser(CurrentUser user)
    {
        this.user = user;
    }

    /**
     * Must be set before the attach methods are used, or they throw AppException.
     */
    public void setSmartTree(SmartTree smartTree)
    {
        this.smartTree = smartTree;
    }

}
