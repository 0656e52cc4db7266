/*
 * Saves and replays page snapshots ("business scenes"). Each snapshot is a tree of tag JSON nodes
 * stored in a MongoDB collection and keyed by tid. log walks the posted tree, replaces each grid
 * node's data with all rows from the matching session grid data source, and replaces any stored
 * record for that tid. restore loads the whole tree and fillSheet loads one sheet of a sheet
 * container; both build page dataSource and dsCode objects from it, run recursive copy-and-rewrite
 * passes that make the tree inert for viewing, and forward to the restore JSP. Nodes may carry
 * bizSceneTagName, bizSceneTagAttrs, bizSceneData and a bizSceneChildren array, and the walkers
 * recurse through that array.
 */
package com.solvovex.framework.bizscene.controller;

import com.solvovex.apps.process.query.wlEngine.Worklist;
import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneMongoDBUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.bar.SDockBarTag;
import com.solvovex.framework.taglib.multiFileUpload.MultiFileUploadTag;
import com.solvovex.framework.taglib.segment.widgets.LinkButtonTag;
import com.solvovex.framework.taglib.sform.widgets.ButtonTag;
import com.solvovex.framework.taglib.sform.widgets.CheckboxListTag;
import com.solvovex.framework.taglib.sform.widgets.CheckboxTag;
import com.solvovex.framework.taglib.sform.widgets.CollapsibleBlockTag;
import com.solvovex.framework.taglib.sform.widgets.DropdownTag;
import com.solvovex.framework.taglib.sform.widgets.FileSelectorTag;
import com.solvovex.framework.taglib.sform.widgets.LovInputTag;
import com.solvovex.framework.taglib.sform.widgets.MultiLineTextTag;
import com.solvovex.framework.taglib.sform.widgets.MultiSelectTag;
import com.solvovex.framework.taglib.sform.widgets.PasswordTag;
import com.solvovex.framework.taglib.sform.widgets.PicButtonTag;
import com.solvovex.framework.taglib.sform.widgets.PopMenuTag;
import com.solvovex.framework.taglib.sform.widgets.RadioTag;
import com.solvovex.framework.taglib.sform.widgets.SmallerButtonTag;
import com.solvovex.framework.taglib.sform.widgets.TextInputTag;
import com.solvovex.framework.taglib.sgrid.GridHyperlinkTag;
import com.solvovex.framework.taglib.sgrid.GridIconTag;
import com.solvovex.framework.taglib.sgrid.GridPicButtonTag;
import com.solvovex.framework.taglib.sgrid.GridTag;
import com.solvovex.framework.taglib.sgrid.GridTextInputTag;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.taglib.sheetContainer.SheetContainerTag;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * Handler methods share the (request, response, para) signature, and fillSheet is addressed by
 * method=fillSheet in the URLs this class builds for dock-bar items; a null return means the
 * response was written directly or nothing is rendered.
 */
public class BizSceneLoggerController extends BizDispatchControler {
    /**
     * Base collection name; each Mongo access here prefixes it with BusinessNames.DBID and an
     * underscore, so each database id gets its own collection.
     */
    private static final String MONGO_COLLECTION_NAME = BizSceneLoggerConstant.MOGODB_COLLECTIONNAME;

    /**
     * 记录业务现场
     *
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView log(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        String tid = para.getString("tid"); // 业务现场ID
        String bizSceneJson = para.getString("biz_scene"); // 业务现场数据

        // 1.将 <grid></grid> 中指定的 session 中的 grid 的 gridData 更新到 bizSceneJson 中
        String bizSceneJsonAfterConvertGrid = this.convertGridDataFromSession(request, new JSONObject(bizSceneJson)).toString();

        // The stored JSON holds grid rows taken from the server-side grid data sources rather than
        // what the browser posted for those grids, and it replaces any earlier record with the
        // same tid.
        saveBizSceneToMongoDB(tid, bizSceneJsonAfterConvertGrid);

        // Nothing is written to the response on success; any exception from conversion or storage
        // propagates out of the method.
        return null;
    }

    /**
     * 恢复业务现场
     *
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView restore(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        String tid = para.getString("tid");
        String bizSceneJson = getBizSceneFromMongo(tid);
        // Null and empty string both count as no record, and the request then ends without a
        // forward.
        if (bizSceneJson == null || bizSceneJson.equals("")) {
            return null;
        }

        // 构造页面需要的DataObject数据：dataSource、dsCodes等
        DataObject dataSource = genBizSceneDataSource(new JSONObject(bizSceneJson));
        // dataSource and dsCodes are built from the stored tree before the rewrite passes below;
        // those passes only change event, readonly, disabled, href, action, sourceMask and
        // refreshIconVisible attributes, so the name, dsCode and cascadeDataSource values read
        // here are the same either way.
        DataObject dsCodes = genBizSceneDsCode(new JSONObject(bizSceneJson));
        DataObject ret = new DataObject();
        ret.putAll(dataSource);
        // Both maps merge into one model; on a key clash the dsCodes entry wins because it is put
        // second.
        ret.putAll(dsCodes);

        // 过滤掉json中的标签事件相关的属性
        bizSceneJson = disableBizSceneTagEvents(new JSONObject(bizSceneJson)).toString();

        // 设置grid中文本输入框的数据源格式
        bizSceneJson = configGridDateSourceMask(new JSONObject(bizSceneJson)).toString();

        // The rewritten tree and the tid go to the restore JSP as request attributes, while ret
        // travels as the forward's model.
        request.setAttribute("bizScene", bizSceneJson);
        request.setAttribute("tid", tid);
        return this.forward(null, "jsp/bizscene/bizSceneRestorePage.jsp", ret);
    }

    /**
     * 判断业务现场数据是否已经存在
     *
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView isLogExist(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        String tid = para.getString("tid");
        String bizScene = getBizSceneFromMongo(tid);
        boolean exists = true;
        // Null and empty string both count as absent.
        if (bizScene == null || bizScene.equals("")) {
            exists = false;
        }

        // The whole response body is the literal text true or false.
        ActionUtil.writeMessageToResponse(response, "" + exists);
        return null;
    }

    /**
     * 恢复页签现场
     *
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fillSheet(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        String tid = para.getString("tid");

        DataObject queryDo = new DataObject();
        queryDo.put("tid", tid);
        String collectionName = BusinessNames.DBID + "_" + MONGO_COLLECTION_NAME;
        DataStore result = BizSceneMongoDBUtil.getMongoDBUtil().query(collectionName, queryDo);
        if (result == null || result.isEmpty()) {
            return null;
        }

        // Only the first matching row is used; saveBizSceneToMongoDB deletes before inserting, so
        // one row per tid is expected.
        String bizSceneJson = result.getString(0, "biz_scene");
        String sheetContainer = para.getString("sheet_container");
        String sheet = para.getString("sheet");
        // Yields the first child of the matching sheet node, an empty object for a sheet with an
        // empty child list, or null when no container and sheet pair matches.
        JSONObject sheetContent = getSheetContent(new JSONObject(bizSceneJson), sheetContainer, sheet);
        // No match ends the request without a forward.
        if (sheetContent == null) {
            return null;
        }
        // The extracted sheet content becomes the root for every following step, so only that
        // subtree's data sources and code lists reach the model.
        String ret = sheetContent.toString();

        // 构造页面需要的DataObject数据：dataSource、dsCodes等
        DataObject dataSource = genBizSceneDataSource(new JSONObject(ret));
        DataObject dsCodes = genBizSceneDsCode(new JSONObject(ret));
        DataObject retDo = new DataObject();
        retDo.putAll(dataSource);
        retDo.putAll(dsCodes);

        // 过滤掉json中的标签事件相关的属性
        ret = disableBizSceneTagEvents(new JSONObject(ret)).toString();

        // 给页签的DockBar项添加记录恢复链接
        ret = addUrlToDockBarItem(tid, new JSONObject(ret)).toString();

        // 设置grid中文本输入框的数据源格式
        ret = configGridDateSourceMask(new JSONObject(ret)).toString();

        // Unlike restore, this path also gives dock-bar items fillSheet URLs, so a dock bar inside
        // the restored sheet can load its own sheets from the same record.
        request.setAttribute("bizScene", ret);
        request.setAttribute("tid", tid);
        return this.forward(null, "jsp/bizscene/bizSceneRestorePage.jsp", retDo);
    }

    /**
     * Writes the value of BIZ_SCENE_RESTORE_MARK_TAG as text, so the client can read the constant
     * through this URL.
     */
    public ModelAndView isBizSceneRestoreMarkTag(HttpServletRequest request, HttpServletResponse response,
                                                 DataObject para) throws Exception {
        ActionUtil.writeMessageToResponse(response, String.valueOf(
                BizSceneLoggerConstant.BIZ_SCENE_RESTORE_MARK_TAG));
        return null;
    }

    /**
     * Answers true only when a record exists for tid and the named sheet's content has at least
     * one key; a missing record, a missing sheet or an empty object all give false.
     */
    public ModelAndView isSheetEmpty(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        String tid = para.getString("tid");

        DataObject queryDo = new DataObject();
        queryDo.put("tid", tid);
        String collectionName = BusinessNames.DBID + "_" + MONGO_COLLECTION_NAME;
        DataStore result = BizSceneMongoDBUtil.getMongoDBUtil().query(collectionName, queryDo);
        if (result == null || result.isEmpty()) {
            ActionUtil.writeMessageToResponse(response, "false");
            return null;
        }

        String bizSceneJson = result.getString(0, "biz_scene");
        String sheetContainer = para.getString("sheet_container");
        String sheet = para.getString("sheet");
        JSONObject ret = getSheetContent(new JSONObject(bizSceneJson), sheetContainer, sheet);
        // names() is null for an object with no keys, so the null check must come before length();
        // this also covers the empty object getSheetContent returns for a sheet with an empty
        // child list.
        if (ret == null || ret.names() == null || ret.names().length() < 1) {
            ActionUtil.writeMessageToResponse(response, "false");
        } else {
            ActionUtil.writeMessageToResponse(response, "true");
        }
        return null;
    }

    /**
     * Returns a copy of the tree in which every GridTextInputTag node's attributes get sourceMask
     * yyyyMMddhhmmss. The toString-and-parse round trip makes the copy, so only the copy is edited
     * and the caller's object stays as it was.
     */
    private JSONObject configGridDateSourceMask(JSONObject object) throws JSONException {
        JSONObject jsonObject = new JSONObject(object.toString());

        // isNull is true for an absent key as well as a JSON null, so nodes without a tag name or
        // attribute object are left as they are, but their children are still walked.
        if (!jsonObject.isNull("bizSceneTagName") && !jsonObject.isNull("bizSceneTagAttrs")) {
            String bizSceneTagName = jsonObject.getString("bizSceneTagName");
            JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs"); // 标签属性

            if (bizSceneTagName.equals(GridTextInputTag.class.getName())) {
                bizSceneTagAttrs.put("sourceMask", "yyyyMMddhhmmss");
            }
        }

        // 处理子节点
        if (jsonObject.isNull("bizSceneChildren")) {
            return jsonObject;
        } else {
            JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
            for (int i = 0; i < children.length(); i++) {
                // Each child is replaced at the same index by its rewritten copy, which keeps the
                // order and count of children.
                children.put(i, configGridDateSourceMask(children.getJSONObject(i)));
            }
        }

        return jsonObject;
    }

    /**
     * Returns a copy of the tree made inert for viewing: input-like tags get readonly true,
     * buttons lose onclick and some are also disabled, grids lose their row and check handlers,
     * and upload, hyperlink and worklist tags have their actions, links or refresh icon turned
     * off. Matching compares the stored bizSceneTagName with tag class names, so renaming or
     * moving a tag class changes which stored nodes match.
     */
    private JSONObject disableBizSceneTagEvents(JSONObject object) throws JSONException {
        JSONObject jsonObject = new JSONObject(object.toString());

        if (!jsonObject.isNull("bizSceneTagName") && !jsonObject.isNull("bizSceneTagAttrs")) {
            String bizSceneTagName = jsonObject.getString("bizSceneTagName");
            JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs"); // 标签属性

            // Only exact class-name matches are handled; a node of any other tag passes through
            // unchanged apart from its children.
            if (bizSceneTagName.equals(CollapsibleBlockTag.class.getName())) {
                bizSceneTagAttrs.put("onExpand", "");
                bizSceneTagAttrs.put("onCollapse", "");
            } else if (bizSceneTagName.equals(CheckboxTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
            } else if (bizSceneTagName.equals(FileSelectorTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
            } else if (bizSceneTagName.equals(MultiLineTextTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
            } else if (bizSceneTagName.equals(PasswordTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
            } else if (bizSceneTagName.equals(RadioTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
            } else if (bizSceneTagName.equals(CheckboxListTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
            } else if (bizSceneTagName.equals(DropdownTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
            } else if (bizSceneTagName.equals(MultiSelectTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
            } else if (bizSceneTagName.equals(TextInputTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
            } else if (bizSceneTagName.equals(LovInputTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
            } else if (bizSceneTagName.equals(ButtonTag.class.getName())) {
                bizSceneTagAttrs.put("onclick", "");
                bizSceneTagAttrs.put("disabled", true); // 普通按钮通过disable实现
            } else if (bizSceneTagName.equals(PicButtonTag.class.getName())) {
                bizSceneTagAttrs.put("onclick", "");
            } else if (bizSceneTagName.equals(PopMenuTag.class.getName())) {
                bizSceneTagAttrs.put("href", "");
            } else if (bizSceneTagName.equals(SmallerButtonTag.class.getName())) {
                bizSceneTagAttrs.put("onclick", "");
                bizSceneTagAttrs.put("disabled", true); // 普通按钮通过disable实现
            } else if (bizSceneTagName.equals(GridTag.class.getName())) {
                bizSceneTagAttrs.put("readonly", true);
                bizSceneTagAttrs.put("onClickRow", "");
                bizSceneTagAttrs.put("onDblClickRow", "");
                bizSceneTagAttrs.put("onCheck", "");
                bizSceneTagAttrs.put("onUncheck", "");
                bizSceneTagAttrs.put("onCheckAll", "");
                bizSceneTagAttrs.put("onUncheckAll", "");
                bizSceneTagAttrs.put("onCurrentRowChanged", "");
                bizSceneTagAttrs.put("actionAfterMultiBatchSet", "");
                bizSceneTagAttrs.put("onInsertRow", "");
                bizSceneTagAttrs.put("onAppendRow", "");
                bizSceneTagAttrs.put("onDeleteRow", "");
                bizSceneTagAttrs.put("onRowMove", "");
            } else if (bizSceneTagName.equals(LinkButtonTag.class.getName())) {
                bizSceneTagAttrs.put("onclick", "");
            } else if (bizSceneTagName.equals(MultiFileUploadTag.class.getName())) {
                bizSceneTagAttrs.put("action", "");
                bizSceneTagAttrs.put("onCanceled", "");
                bizSceneTagAttrs.put("onAllFileUploadSuccess", "");
                bizSceneTagAttrs.put("onEachFileUploadSuccess", "");
                bizSceneTagAttrs.put("onEachFileSelected", "");
            } else if (bizSceneTagName.equals(GridTextInputTag.class.getName())) {
                // This is the same mask configGridDateSourceMask sets, so grid text inputs get it
                // from either pass.
                bizSceneTagAttrs.put("sourceMask", "yyyyMMddhhmmss");
            } else if (bizSceneTagName.equals(GridHyperlinkTag.class.getName())) {
                bizSceneTagAttrs.put("href", "");
                bizSceneTagAttrs.put("onclick", "");
                bizSceneTagAttrs.put("ondblclick", "");
                bizSceneTagAttrs.put("onkeydown", "");
                bizSceneTagAttrs.put("onchange", "");
                bizSceneTagAttrs.put("onblur", "");
                bizSceneTagAttrs.put("onfocus", "");
            } else if (bizSceneTagName.equals(GridPicButtonTag.class.getName())) {
                bizSceneTagAttrs.put("onclick", "");
            } else if (bizSceneTagName.equals(GridIconTag.class.getName())) {
                bizSceneTagAttrs.put("onclick", "");
            } else if (bizSceneTagName.equals(Worklist.class.getName())) {
                // Set as the string false, not as a boolean.
                bizSceneTagAttrs.put("refreshIconVisible", "false");
            }
        }

        // 处理子节点
        if (jsonObject.isNull("bizSceneChildren")) {
            return jsonObject;
        } else {
            JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
            for (int i = 0; i < children.length(); i++) {
                children.put(i, disableBizSceneTagEvents(children.getJSONObject(i)));
            }
        }

        return jsonObject;
    }

    /**
     * Returns a copy of the tree in which each direct child of an SDockBarTag node that has a
     * container attribute gets a url pointing at fillSheet for this tid, the container and the
     * child's name. Example: tid T1, container sc1 and a child named s2 give
     * bizscenelogger.do?method=fillSheet&tid=T1&sheet_container=sc1&sheet=s2.
     */
    private JSONObject addUrlToDockBarItem(String tid, JSONObject object) throws JSONException {
        JSONObject jsonObject = new JSONObject(object.toString());

        if (!jsonObject.isNull("bizSceneTagName")) {
            String bizSceneTagName = jsonObject.getString("bizSceneTagName");
            if (bizSceneTagName.equals(SDockBarTag.class.getName())
                    && !jsonObject.isNull("bizSceneTagAttrs")) {
                JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs"); // 标签属性
                if (!bizSceneTagAttrs.isNull("container")) {
                    String container = bizSceneTagAttrs.getString("container");
                    if (!jsonObject.isNull("bizSceneChildren")) {
                        JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
                        for (int i = 0; i < children.length(); i++) {
                            JSONObject item = children.getJSONObject(i);
                            // Every dock-bar child must have bizSceneTagAttrs with a name;
                            // otherwise getJSONObject or getString throws JSONException and the
                            // whole request fails.
                            String itemName = item.getJSONObject("bizSceneTagAttrs").getString("name");
                            item.getJSONObject("bizSceneTagAttrs").put("url",
                                    "bizscenelogger.do?method=fillSheet&tid=" + tid
                                            + "&sheet_container=" + container + "&sheet=" + itemName);
                        }
                    }
                }
            }
        }

        // 处理子节点
        if (jsonObject.isNull("bizSceneChildren")) {
            return jsonObject;
        } else {
            JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
            for (int i = 0; i < children.length(); i++) {
                // The dock-bar children edited above are walked again here, and their url survives
                // because each recursive call copies the already edited child.
                children.put(i, addUrlToDockBarItem(tid, children.getJSONObject(i)));
            }
        }

        return jsonObject;
    }

    /**
     * Depth-first search for the sheet keyed sheet inside the sheet container named
     * sheetContainer, returning the first node found or null. A container whose name differs
     * returns null at once, so nothing inside it is searched; a matching container with no usable
     * sheet falls through to search its own children.
     */
    private JSONObject getSheetContent(JSONObject jsonObject, String sheetContainer, String sheet)
            throws AppException, JSONException {
        if (!jsonObject.isNull("bizSceneTagName")) {
            String tagName = jsonObject.getString("bizSceneTagName");
            if (tagName.equals(SheetContainerTag.class.getName())) {
                // sheetcontainer
                JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs"); // 标签属性
                // getString throws JSONException if the container node has no name attribute.
                String name = bizSceneTagAttrs.getString("name");
                if (!name.equals(sheetContainer)) {
                    return null;
                }

                if (jsonObject.isNull("bizSceneChildren")) {
                    return null;
                }
                JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
                for (int i = 0; i < children.length(); i++) {
                    JSONObject sheetChildren = children.getJSONObject(i);
                    // Every child of a matching container must carry bizSceneTagName; sheets are
                    // nodes whose tag name is the plain word sheet, and they are matched on their
                    // sheetKey attribute, not on name.
                    if (sheetChildren.getString("bizSceneTagName").equals("sheet")
                        && sheetChildren.getJSONObject("bizSceneTagAttrs")
                            .getString("sheetKey").equals(sheet)) {
                        // A matched sheet without a child list is skipped, and the scan goes on to
                        // later children.
                        if (sheetChildren.isNull("bizSceneChildren")) {
                            continue;
                        }

                        if (sheetChildren.getJSONArray("bizSceneChildren").length() < 1) {
                            return new JSONObject();
                        } else {
                            // Only the sheet's first child is returned; any further children are
                            // not included.
                            return sheetChildren.getJSONArray("bizSceneChildren").getJSONObject(0);
                        }
                    }
                }
            }
        }

        // 处理子节点
        if (jsonObject.isNull("bizSceneChildren")) {
            return null;
        } else {
            JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
            for (int i = 0; i < children.length(); i++) {
                // The first non-null result in child order wins, so with duplicate container and
                // sheet names the earliest in document order is used.
                JSONObject ret = getSheetContent(children.getJSONObject(i),
                        sheetContainer, sheet);
                if (ret != null) {
                    return ret;
                }
            }
        }

        return null;
    }

    /**
     * 将 {@code <grid></grid>} 中指定的 session 中的 grid 的 gridData 更新到bizSceneJson中
     *
     * @param request 请求
     * @param bizSceneTagObject 业务现场标签json
     * @return
     * @throws JSONException
     * @throws AppException
     */
    private JSONObject convertGridDataFromSession(HttpServletRequest request, JSONObject bizSceneTagObject)
            throws JSONException, AppException {
        // Edits the given object in place, unlike the copying passes, and returns the same
        // reference. A grid node returns as soon as its data is replaced, so nodes below a grid
        // are not visited.
        if (!bizSceneTagObject.isNull("bizSceneTagName")) {
            String bizSceneTagName = bizSceneTagObject.getString("bizSceneTagName");
            // Compared with a literal class name instead of GridTag.class.getName(), so it matches
            // stored values only while the class keeps that package and name.
            if (bizSceneTagName != null
                    && bizSceneTagName.equals("com.solvovex.framework.taglib.sgrid.GridTag")
                    && !bizSceneTagObject.isNull("bizSceneData")) {
                JSONObject paraJson = bizSceneTagObject.getJSONObject("bizSceneData");
                DataObject para = new DataObject();
                // getString throws JSONException if the recorded grid data lacks gridSessionID or
                // dataScope.
                para.put("gridSessionID", paraJson.getString("gridSessionID"));
                para.put("dataScope", paraJson.getString("dataScope"));
                GridDataSource gridSource = getGridFromSession(request, para);
                // The row data must be JSON array text, since it is parsed with new JSONArray;
                // otherwise a JSONException ends the save, and bizSceneData then holds an array
                // rather than a string.
                String gridData = gridSource.getAllRowData();

                bizSceneTagObject.put("bizSceneData", new JSONArray(gridData));
                return bizSceneTagObject;
            }
        }

        // 处理子节点
        if (bizSceneTagObject.isNull("bizSceneChildren")) {
            return bizSceneTagObject;
        } else {
            JSONArray children = bizSceneTagObject.getJSONArray("bizSceneChildren");
            for (int i = 0; i < children.length(); i++) {
                children.put(i, convertGridDataFromSession(request, children.getJSONObject(i)));
            }
        }

        return bizSceneTagObject;
    }

    /**
     * Looks up the grid data source stored in the session under the id taken from para, and throws
     * AppException when the key is absent, its value is null or empty, or the session holds
     * nothing under it.
     */
    private GridDataSource getGridFromSession(HttpServletRequest request, DataObject para) throws AppException {
        String gridSessionID = null;
        Object object = null;
        if (!para.containsKey("gridSessionid")) {
            throw new AppException("请求的URL中不包含关键字【gridSessionid】，无法在Session中获取Grid实例!");
        }

        gridSessionID = para.getString("gridSessionid");
        if (gridSessionID == null || "".equals(gridSessionID)) {
            throw new AppException("请求的URL中键字【gridSessionid】的值为空，无法在Session中获取Grid实例!");
        }

        // get the gridDataSource
        object = SessionUtil.getObjectAlone(request, gridSessionID);
        if (object == null) {
            throw new AppException("SESSION中不存在以【" + gridSessionID + "】为Key的Grid实例!");
        }

        // The cast throws ClassCastException if the session object under that id is of another
        // type.
        return (GridDataSource) object;
    }

    /**
     * 根据记录的业务现场json，生成页面所需的 dscode
     *
     * @param jsonObject json
     * @return
     * @throws AppException
     */
    private DataObject genBizSceneDsCode(JSONObject jsonObject) throws AppException {
        // Collects code lists from the whole subtree, keyed by each node's dsCode attribute, and
        // cascade maps keyed by its cascadeDataSource attribute. Children are merged after the
        // node itself, so a repeated key keeps the value from the last node visited in depth-first
        // order.
        DataObject dsCodes = new DataObject();
        try {
            // dsCode
            if (!jsonObject.isNull("bizSceneDsCode")) {
                DataStore dsCodeValue = new DataStore();
                // Each key in keyArray becomes row i, with value set to the key and content set to
                // the text under that key in values; keyArray [01, 02] with values {01: A, 02: B}
                // gives rows (01, A) and (02, B) in keyArray order.
                JSONArray keyArray = jsonObject.getJSONObject("bizSceneDsCode").getJSONArray("keyArray");
                JSONObject values = jsonObject.getJSONObject("bizSceneDsCode").getJSONObject("values");
                for (int i = 0; i < keyArray.length(); i++) {
                    String keyName = keyArray.getString(i);
                    String value = values.getString(keyName);
                    dsCodeValue.put(i, "value", keyName);
                    dsCodeValue.put(i, "content", value);
                }

                // A node with bizSceneDsCode must also have bizSceneTagAttrs.dsCode; otherwise the
                // JSONException is rethrown as AppException.
                String dsCodeName = jsonObject.getJSONObject("bizSceneTagAttrs").getString("dsCode");
                dsCodes.put(dsCodeName, dsCodeValue);
            }

            // cascadeDataSource
            if (!jsonObject.isNull("bizSceneCascadeCodeMap")) {
                JSONObject cascadeCodeMap = jsonObject.getJSONObject("bizSceneCascadeCodeMap");
                // Each cascade key maps to an array of single-key objects, and only the first key
                // of each object is read, while the LinkedHashMap keeps array order; {p1: [{a: x},
                // {b: y}]} becomes section p1 -> {a=x, b=y}.
                Iterator<String> keys = cascadeCodeMap.keys();
                DataObject section = new DataObject();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray array = cascadeCodeMap.getJSONArray(key);
                    LinkedHashMap<String, Object> link = new LinkedHashMap<String, Object>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String cascadeName = (String) object.keys().next();
                        Object cascadeValue = object.get(cascadeName);
                        link.put(cascadeName, cascadeValue);
                    }
                    section.put(key, link);
                }

                String cascadeDataSource = jsonObject.getJSONObject("bizSceneTagAttrs").getString("cascadeDataSource");
                dsCodes.put(cascadeDataSource, section);
            }

            // 处理孩子节点
            if (jsonObject.isNull("bizSceneChildren")) {
                return dsCodes;
            } else {
                JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
                for (int i = 0; i < children.length(); i++) {
                    dsCodes.putAll(genBizSceneDsCode(children.getJSONObject(i)));
                }
            }

            return dsCodes;
        } catch (JSONException e) {
            // A JSON error at any level is wrapped at that level, so callers only ever see
            // AppException.
            throw new AppException(e);
        }
    }

    /**
     * 根据记录的业务现场json，生成页面所需的 dataSource
     *
     * @param jsonObject json
     * @return
     * @throws AppException
     */
    private DataObject genBizSceneDataSource(JSONObject jsonObject) throws AppException {
        // Collects, from the whole subtree, the recorded data of nodes whose
        // bizSceneDataRefreshType is dataSource and that have a name attribute, as DataStores
        // keyed by the lower-cased name; a node named GridMain lands under gridmain. Later nodes
        // in depth-first order overwrite earlier ones with the same key.
        DataObject dataSource = new DataObject();
        try {
            // 看本节点是否需要放到dataSource中
            String bizSceneDataRefreshType;
            if (jsonObject.isNull("bizSceneDataRefreshType")) {
                // 如果页面生成时没有该属性，默认用这个
                bizSceneDataRefreshType = "setBizSceneData";
            } else {
                // A missing type defaults to setBizSceneData, which never equals dataSource, so
                // such nodes add nothing themselves.
                bizSceneDataRefreshType = jsonObject.getString("bizSceneDataRefreshType");
            }
            if (bizSceneDataRefreshType.equals("dataSource") && !jsonObject.isNull("bizSceneData")) {
                String bizSceneData = jsonObject.getString("bizSceneData");
                if (!jsonObject.isNull("bizSceneTagAttrs")) {
                    JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs"); // 标签属性
                    if (!bizSceneTagAttrs.isNull("name")) {
                        String name = bizSceneTagAttrs.getString("name");

                        // 表格数据再次转成DataStore
                        DataStore bizSceneDataDs = DataStoreUtil.parseJSON(bizSceneData);

                        dataSource.put(name.toLowerCase(), bizSceneDataDs);
                    }
                }
            }

            // 处理孩子节点
            if (jsonObject.isNull("bizSceneChildren")) {
                return dataSource;
            } else {
                JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
                for (int i = 0; i < children.length(); i++) {
                    dataSource.putAll(genBizSceneDataSource(children.getJSONObject(i)));
                }
            }

            return dataSource;
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    /**
     * Deletes first and then inserts, so a later query by tid finds only this save's row; the
     * steps are separate calls, and if the insert fails after the delete, no record is left for
     * the tid.
     */
    private void saveBizSceneToMongoDB(String tid, String bizSceneJson) throws AppException {
        String collectionName = BusinessNames.DBID + "_" + MONGO_COLLECTION_NAME;

        // delete
        DataObject deleteDo = new DataObject();
        deleteDo.put("tid", tid);
        BizSceneMongoDBUtil.getMongoDBUtil().delete(collectionName, deleteDo);

        // insert
        DataObject insertDo = new DataObject();
        insertDo.put("tid", tid);
        insertDo.put("biz_scene", bizSceneJson);
        BizSceneMongoDBUtil.getMongoDBUtil().insert(collectionName, insertDo);
    }

    /**
     * Returns the biz_scene field of the first row for tid, or null when no row exists; restore
     * and isLogExist treat null and empty alike.
     */
    private String getBizSceneFromMongo(String tid) throws AppException {
        String collectionName = BusinessNames.DBID + "_" + MONGO_COLLECTION_NAME;

        DataObject queryDo = new DataObject();
        queryDo.put("tid", tid);
        DataStore result = BizSceneMongoDBUtil.getMongoDBUtil().query(collectionName, queryDo);
        if (result == null || result.isEmpty()) {
            return null;
        }

        String bizSceneJson = result.getBlob(0, "biz_scene");
        return bizSceneJson;
    }
}
