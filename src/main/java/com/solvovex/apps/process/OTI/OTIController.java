package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.FileIOTool;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONObject;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

/**
 * Every public handler takes (request, response, para), where para carries the values the handler
 * reads. The class declares no fields, so state that lasts across requests lives only in the HTTP
 * session or behind the services.
 */
public class OTIController extends BizDispatchControler {
    /**
     * Builds the custom-info edit page. The fwdTxzdyxx operation of EditOTI_ZDYXXUTO prepares the
     * data, and the whole result becomes the model of editOTIPdInfor.jsp.
     */
    public ModelAndView fwdTxzdyxx(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {

        UTO iuto = newUTO(EditOTI_ZDYXXUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwdTxzdyxx", para, getUser(request));


        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/editOTIPdInfor.jsp", result);
    }

    public ModelAndView saveOTIInfor(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {

        UTO iuto = newUTO(EditOTI_ZDYXXUTO.class);

        // The saveOTIInfor operation does the saving. Its msg text is then written back unchanged
        // as the reply body, and no page is rendered.
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "saveOTIInfor", para, getUser(request));
        String msg = result.getString("msg");
        ActionUtil.writeMessageToResponse(response, msg);
        return null;
    }

    public ModelAndView fwBPMNEdit(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        // piid is both the service input and the session key under which every later
        // diagram-editing handler finds the cached diagram and task infos.
        String piid = para.getString("piid");
        UTO iuto = newUTO(EditOTIBPMNUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "getOTIInfo", para, getUser(request));

        DataObject otido = result.getDataObject("otido");
        // Removing before putting replaces any editing state already stored under this piid.
        // Reopening the editor therefore throws away earlier unsaved session changes and starts
        // again from the service copy in otido.
        SessionUtil.removeObject(request, piid);
        SessionUtil.putObject(request,piid, otido);

        request.setAttribute("piid",piid);
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/editOTIBPMN.jsp");

    }
    //获取模型
    public ModelAndView fwPageModelEditor(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {

        // Only piid is handed to the model editor page. There is no service call and no session
        // access here.
        request.setAttribute("piid",para.getString("piid"));
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/modelEditor.jsp");

    }

    public ModelAndView getBPMNStrByPiid(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        UTO iuto = newUTO(EditOTIBPMNUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "getBPMNStrByPiid", para, getUser(request));

        // The empty-string default keeps the bpmn_str key in the JSON even when the service
        // returns no diagram, so the reply always has the shape {"bpmn_str":"..."}.
        String bpmn_str = result.getString("bpmn_str","");
        JSONObject jobj = new JSONObject();
        jobj.put("bpmn_str",bpmn_str);
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }

    public ModelAndView saveEditBPMN(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        String piid = para.getString("piid");
        // Needs a session entry already stored for piid, for example by fwBPMNEdit. Without one,
        // bpmninfo is null and reading bpmn_xml on the next line throws.
        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request, piid);
        String current_xml = bpmninfo.getString("bpmn_xml");
        Document document = DocumentHelper.parseText(current_xml);
        Element root = document.getRootElement();
        // Only the userTask children of the root's process element are visited, in document order.
        // A task removed from the XML but still cached in the session is therefore not sent to the
        // service.
        Element processEle = root.element("process");
        List<Element> userTaskEles = processEle.elements("userTask");
        DataObject utoPara = new DataObject();
        DataStore tpds = new DataStore();
        for (int i = 0; i < userTaskEles.size(); i++) {
            Element userTaskEle = userTaskEles.get(i);
            String elementid = userTaskEle.attributeValue("id");
            DataObject tpinfo = bpmninfo.getDataObject(elementid);
            // Using rowCount() as the row index appends one row per task. With three userTasks the
            // rows are 0, 1 and 2, each holding that task's cached info in the column tp.
            tpds.put(tpds.rowCount(),"tp",tpinfo);
        }
        utoPara.put("tpds", tpds);
        // The service gets the task rows together with the full XML and piid. The session entry is
        // left in place after the save.
        utoPara.put("bpmn_xml", current_xml);
        utoPara.put("piid", piid);

        UTO iuto = newUTO(EditOTIBPMNUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "saveEditBPMN", utoPara, getUser(request));

        ActionUtil.writeMessageToResponse(response,result.getString("msg"));
        return null;
    }
    /*
    * 将流程的修改，存入Session
    * */
    public ModelAndView saveBPMNToSession(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        String piid = para.getString("piid");
        // Needs an existing session entry for piid. The client's whole XML replaces the cached
        // diagram, and the cached task infos are kept as they are, even for tasks the new XML no
        // longer contains.
        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request, piid);
        String bpmn_xml = para.getString("bpmn_xml");
        bpmninfo.put("bpmn_xml",bpmn_xml);

        // The same remove-then-put order used by every handler that rewrites the entry.
        SessionUtil.removeObject(request, piid);
        SessionUtil.putObject(request,piid, bpmninfo);
        return null;
    }

    /*
* 清除流程Session
* */
    public ModelAndView removeBPMNInSession(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        String piid = para.getString("piid");
        SessionUtil.removeObject(request, piid);
        // Replies with the literal text true once the entry is removed.
        ActionUtil.writeMessageToResponse(response, "true");
        return null;
    }

    /*处理人员授权*/
    public final ModelAndView openOTIUserLov(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {

        // Fills the user picker for handler authorisation from EditOTI_TPUTO.getUserInfor.
        UTO iuto = newUTO(EditOTI_TPUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "getUserInfor", para, getUser(request));

        // Both the service result and the original para are passed to the picker page.
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/OTIUserLov.jsp", result, para);
    }

    /*保存信息后检测信息是否全部填写*/
    public final ModelAndView checkOTITPInfor(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        UTO iuto = newUTO(EditOTI_TPUTO.class);

        // The returned DataObject is ignored and nothing is written to the response, so the caller
        // only sees an outcome if doMethod throws.
        iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkOTITPInfor", para,
                getUser(request));
        return null;
    }

    /**
     * 对模型中元素的颜色进行判断
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView analysisBPMNElementColor(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        UTO iuto = newUTO(EditOTI_TPUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "analysisBPMNElementColor", para, getUser(request));
        // The service's process_data_str is passed through unchanged as the reply body.
        ActionUtil.writeMessageToResponse(response,result.getString(
                "process_data_str"));
        return null;
    }

    /*TP流程控制页面*/
    public final ModelAndView fwdOTIProcessUTC(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        String tid = para.getString("tid");
        String piid = para.getString("piid");
        // tid and piid are set as attributes before the service call. The page gets them from the
        // request even though the service result is also forwarded.
        request.setAttribute("tid", tid);
        request.setAttribute("piid", piid);
        UTO iuto = newUTO(OTIProcessUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwdOTIProcessUTC", para, getUser(request));
        // elementid and otitpinfor are exposed twice: as separate request attributes and inside
        // the forwarded result.
        String elementid = result.getString("elementid");
        DataStore otitpinfor = result.getDataStore("otitpinfor");
        request.setAttribute("elementid", elementid);
        request.setAttribute("otitpinfor", otitpinfor);
        return forward(
                GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiProcessUTC.jsp",
                result);
    }
    /*自定义信息流程控制时单独保存*/
    public final ModelAndView saveTiInfor(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        UTO iuto = newUTO(OTIProcessUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "saveTiInfor", para, getUser(request));

        String msg = result.getString("msg");

        ActionUtil.writeMessageToResponse(response, msg);
        return null;
    }

    /*前往TP信息页面*/
    public final ModelAndView fwdOTITPInfo(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        // elementid and oti_piid come from the request, while singletplist, activiflag and
        // oti_tp_label come from OTIBPO.fwdOTITPInfo. All five become request attributes.
        String elementid = para.getString("elementid");
        String oti_piid = para.getString("oti_piid");
        BPO ibpo = newBPO(OTIBPO.class);

        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwdOTITPInfo", para, getUser(request));
        DataStore singletplist = result.getDataStore("singletplist");
        String activiflag = result.getString("activiflag");
        String oti_tp_label = result.getString("oti_tp_label");
        request.setAttribute("singletplist", singletplist);
        request.setAttribute("activiflag", activiflag);
        request.setAttribute("elementid", elementid);
        request.setAttribute("oti_piid", oti_piid);
        request.setAttribute("oti_tp_label", oti_tp_label);
        return forward(
                GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/otiTpDefineAndHandleInfo.jsp", result);

    }

    public final ModelAndView checkOTIEnd(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "checkOTIEnd", para, getUser(request));
        // The msg from checkOTIEnd is written verbatim as the reply.
        String msg = result.getString("msg");
        ActionUtil.writeMessageToResponse(response, msg);

        return null;
    }

    /*跳转到OTI任务列表*/
    public final ModelAndView fwdOTITaskList(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {

        UTO iuto = newUTO(OTITaskListUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwdOTITaskList", para, getUser(request));

        // oti_piid is read from the service result rather than from para. Only that value reaches
        // the page, because the result itself is not forwarded.
        String oti_piid = result.getString("oti_piid");
        request.setAttribute("oti_piid", oti_piid);

        return forward(
                GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiPiDetails.jsp");
    }

    public final ModelAndView fwdOTISummary(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        // Calls the operation fwdOTIPI. Its six returned values become request attributes, and the
        // result object is not passed to forward.
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwdOTIPI", para, getUser(request));
        String oti_piid = result.getString("oti_piid");
        String oti_pdid = result.getString("oti_pdid");
        String pdid_in_act = result.getString("pdid_in_act");
        String isPIend = result.getString("isPIend");
        String oti_pdlabel = result.getString("oti_pdlabel");
        // getBoolean gives a primitive, so canedit is stored as a Boolean attribute, while the
        // other five are strings.
        boolean canedit = result.getBoolean("canedit");


        request.setAttribute("oti_piid", oti_piid);
        request.setAttribute("oti_pdid", oti_pdid);
        request.setAttribute("pdid_in_act", pdid_in_act);
        request.setAttribute("isPIend", isPIend);
        request.setAttribute("canedit", canedit);
        request.setAttribute("oti_pdlabel", oti_pdlabel);

        return forward(
                GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiSummary.jsp");
    }

    /*判断当前人员是否为OTI跟踪人*/
    public ModelAndView isCurrentUserOTIWatcher(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "isCurrentUserOTIWatcher", para, getUser(request));
        // The watcher check's text answer is written as the reply body without any wrapping.
        String isCurrentUserOTIWatcher = result.getString(
                "isCurrentUserOTIWatcher");
        ActionUtil.writeMessageToResponse(response, isCurrentUserOTIWatcher);
        return null;
    }

    /*删除跟踪人*/
    public ModelAndView deleteOTIWatcher(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        // Replies true once doMethod returns. A failure surfaces as an exception from doMethod,
        // never as a false reply.
        ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "deleteOTIWatcher", para, getUser(request));

        ActionUtil.writeMessageToResponse(response, "true");

        return null;
    }

    /*添加跟踪人*/
    public ModelAndView addOTIWatcher(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        // Same pattern as deleteOTIWatcher: run the service operation, then reply with the literal
        // true.
        ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "addOTIWatcher", para, getUser(request));

        ActionUtil.writeMessageToResponse(response, "true");
        return null;
    }

    /*跳转的临时任务面板*/
    public final ModelAndView fwdTaskListForOTI(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        UTO iuto = newUTO(OTITaskListUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwdTaskListForOTI", para, getUser(request));
        // otialltask is passed on as a string attribute, and the result is not forwarded.
        String otialltask = result.getString("otialltask");
        request.setAttribute("otialltask", otialltask);


        return forward(
                GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiTaskList.jsp");
    }

    /*获取当前session中的流程信息*/
    public ModelAndView getCurrentBPMNStrBySession(
            HttpServletRequest request,
            HttpServletResponse response, DataObject para)
            throws Exception {
        String piid = para.getString("piid");
        // Needs an existing session entry for piid. The reply wraps the cached, possibly unsaved,
        // diagram as {"current_xml":"..."}, which can differ from the stored copy returned by
        // getBPMNStrByPiid.
        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request, piid);

        String current_xml = bpmninfo.getString("bpmn_xml");

        JSONObject jobj = new JSONObject();
        jobj.put("current_xml", current_xml);
        ActionUtil.writeMessageToResponse(response, jobj.toString());

        return null;
    }

    /*更改流程重设名称*/
    public ModelAndView setCurrentNameToSession(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        String piid = para.getString("piid");
        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request, piid);
        // Here a missing entry gives a fresh DataObject, and the entry is stored back at the end,
        // so the session always holds an entry for piid afterwards.
        if (bpmninfo == null) {
            bpmninfo = new DataObject();
        }
        String current_xml = bpmninfo.getString("bpmn_xml", "");
        String elementId = para.getString("id");
        String newname = para.getString("newname");

        Document document = DocumentHelper.parseText(current_xml);
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> usertasksEles = processEle.elements("userTask");
        for (int i = 0; i < usertasksEles.size(); i++) {
            Element usertasks = usertasksEles.get(i);
            String elementid = usertasks.attributeValue("id");
            // Every userTask whose id equals the requested id gets the new name. If none matches,
            // the document is serialised again unchanged.
            if (elementid.equals(elementId)) {
                usertasks.setAttributeValue("name", newname);
            }
        }
        // asXML serialises the whole modified document, and that text replaces bpmn_xml in the
        // entry.
        String bpmnNewStr = document.asXML();

        // When the task already has cached info, it gets the same new name under elementname. This
        // keeps the label that saveEditBPMN later sends in line with the diagram.
        DataObject tpinfo = bpmninfo.getDataObject(elementId, null);
        if (tpinfo != null) {
            tpinfo.put("elementname", newname);

            bpmninfo.put(elementId,tpinfo);
        }
        bpmninfo.put("bpmn_xml",bpmnNewStr);

        SessionUtil.removeObject(request, piid);
        SessionUtil.putObject(request,piid, bpmninfo);
        return null;
    }

    /*前往TP编辑页面*/
    public ModelAndView fwTPEdit(HttpServletRequest request,
                                 HttpServletResponse response, DataObject para)
            throws Exception {
        String piid = para.getString("piid");
        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request, piid);
        if (bpmninfo == null) {
            bpmninfo = new DataObject();
        }
        // The client's current_xml overwrites the cached diagram first, so the session reflects
        // the editor's state at the moment the task dialog opens.
        bpmninfo.put("bpmn_xml",para.getObject("current_xml"));

        String elementId = para.getString("elementid");
        String elementname = para.getString("elementname");

        request.setAttribute("piid", piid);
        DataObject tpinfo = bpmninfo.getDataObject(elementId, null);
        // Task info is fetched from EditOTI_TPUTO.getSingleOTI_TP only the first time this element
        // is opened. Later opens reuse the cached, possibly edited, info.
        if (tpinfo == null) {
            UTO iUto = newUTO(EditOTI_TPUTO.class);

            tpinfo = iUto.doMethod(GlobalNames.DEFAULT_BIZ, "getSingleOTI_TP",
                    para, getUser(request));
            bpmninfo.put(elementId,tpinfo);

        }

        // Builds the form's single row at index 0. task_description defaults to an empty string
        // and gjts to 0, while cqsj is added only when the cached info has that key, so an unset
        // cqsj leaves the column absent.
        DataStore tpds = new DataStore();
        tpds.put(0, "elementid", elementId);
        tpds.put(0, "elementname", elementname);
        tpds.put(0, "task_description", tpinfo.getString("task_description", ""));
        if(tpinfo.containsKey("cqsj")){
            tpds.put(0, "cqsj", tpinfo.getString("cqsj"));
        }
        tpds.put(0, "gjts", tpinfo.getInt("gjts", 0));
        tpds.put(0, "yyzb", tpinfo.getBoolean("yyzb"));

        // The form row is attached to tpinfo under tpinfor, and tpinfo itself is the model
        // rendered by BPMNTPEdit.jsp.
        tpinfo.put("tpinfor", tpds);
        /*将信息存入Session*/
        SessionUtil.removeObject(request, piid);
        // The entry is stored back with the refreshed bpmn_xml and any newly fetched task info.
        SessionUtil.putObject(request,piid, bpmninfo);
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/BPMNTPEdit.jsp", tpinfo);
    }

    /*当更改TP信息改变后，存入session*/
    public ModelAndView setCurrentTP(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para)
            throws Exception {
        String piid = para.getString("piid");
        String elementId = para.getString("elementid");
        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request, piid);
        if (bpmninfo == null) {
            bpmninfo = new DataObject();
        }

        UTO iuto = newUTO(EditOTI_TPUTO.class);
        // The checkTime operation looks at the posted values first. When its msg is anything other
        // than the text true, that msg is written as the reply.
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkTime",
                para, getUser(request));
        String msg = result.getString("msg");
        if (!msg.equals("true"))
            ActionUtil.writeMessageToResponse(response, msg);

        // The whole posted para becomes the cached info for the element, whatever checkTime
        // returned. The info therefore carries every posted value, including elementid, which
        // checkOTIConfig later reads to key the entry.
        bpmninfo.put(elementId,para);

        // piid is read from para again here. It is the same key read at the start of the method.
        SessionUtil.removeObject(request, para.getString("piid"));
        SessionUtil.putObject(request, para.getString("piid"),bpmninfo);

        return null;
    }

    /*前往连接线编辑页面*/
    public ModelAndView fwFlowEdit(HttpServletRequest request,
                                   HttpServletResponse response,
                                   DataObject para)
            throws Exception {

        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request,
                para.getString("piid"));
        if(bpmninfo == null){
            bpmninfo = new DataObject();
        }
        // Same session refresh as fwTPEdit: the client's current_xml replaces the cached diagram.
        // No per-flow info is cached.
        bpmninfo.put("bpmn_xml",para.getObject("current_xml"));

        SessionUtil.removeObject(request, para.getString("piid"));
        SessionUtil.putObject(request, para.getString("piid"), bpmninfo);
        DataObject result = new DataObject();
        // The page gets only a one-row store holding the flow's id and name as sent by the client.
        DataStore info = new DataStore();
        info.put(0, "elementid", para.getString("elementid"));
        info.put(0, "elementname", para.getString("elementname"));

        result.put("info", info);

        request.setAttribute("piid", para.getString("piid"));
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/BPMNFlowEdit.jsp", result);
    }

    /*连接线改名更改*/
    public ModelAndView setFlowNameToSession(HttpServletRequest request,
                                             HttpServletResponse response,
                                             DataObject para)
            throws Exception {

        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request,
                para.getString("piid"));
        if (bpmninfo == null) {
            bpmninfo = new DataObject();
        }
        String current_xml = bpmninfo.getString("bpmn_xml", "");
        String id = para.getString("id");

        Document document = DocumentHelper.parseText(current_xml);
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        // Same rename as setCurrentNameToSession, but over sequenceFlow elements. Flows have no
        // cached info entry, so only the XML changes.
        List<Element> sequenceFlowEles = processEle.elements("sequenceFlow");
        for (int i = 0; i < sequenceFlowEles.size(); i++) {
            Element sequenceFlow = sequenceFlowEles.get(i);
            String elementid = sequenceFlow.attributeValue("id");
            if (elementid.equals(id)) {
                sequenceFlow.setAttributeValue("name", para.getString(
                        "newname"));
            }
        }
        String bpmnNewStr = document.asXML();

        bpmninfo.put("bpmn_xml",bpmnNewStr);

        SessionUtil.removeObject(request, para.getString("piid"));
        SessionUtil.putObject(request, para.getString("piid"),bpmninfo);
        return null;
    }

    public ModelAndView fwEvent(HttpServletRequest request,
                                HttpServletResponse response, DataObject para)
            throws Exception {

        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request,
                para.getString("piid"));
        if(bpmninfo == null){
            bpmninfo = new DataObject();
        }
        // Refreshes the cached diagram exactly as fwFlowEdit does, but renders blankPage.jsp and
        // sets no piid attribute.
        bpmninfo.put("bpmn_xml",para.getObject("current_xml"));

        SessionUtil.removeObject(request, para.getString("piid"));
        SessionUtil.putObject(request, para.getString("piid"), bpmninfo);
        DataObject result = new DataObject();
        DataStore info = new DataStore();
        info.put(0, "elementid", para.getString("elementid"));
        info.put(0, "elementname", para.getString("elementname"));

        result.put("info", info);

        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/blankPage.jsp", result);
    }

    /*开始节点编辑页面*/
    public ModelAndView fwStartEvent(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para)
            throws Exception {

        UTO iUto = newUTO(EditOTIBPMNUTO.class);

        DataObject result = iUto.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwStartEvent", para, getUser(request));
        // Builds the ModelAndView directly from the view path and the result instead of going
        // through forward.
        ModelAndView vm = new ModelAndView(
                "/jsp/workflow/OTI/BPMNStartEvent.jsp", result);
        return vm;
    }

    /*前往OTI流程信息页面*/
    public ModelAndView fwdProcessInfo(HttpServletRequest request,
                                       HttpServletResponse response,
                                       DataObject para)
            throws Exception {

        UTO iUto = newUTO(EditOTIBPMNUTO.class);

        // Renders the same page as fwdOTIProcessInfo, but takes the data from
        // EditOTIBPMNUTO.getProcessInfo instead of OTIBPO.
        DataObject result = iUto.doMethod(GlobalNames.DEFAULT_BIZ,
                "getProcessInfo", para, getUser(request));

        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/otiPdInfo.jsp", result);
    }

    /*OTI流程信息查看详细页面*/
    public ModelAndView fwdOTIProcessInfo(HttpServletRequest request,
                                          HttpServletResponse response,
                                          DataObject para)
            throws Exception {
        BPO iBpo = newBPO(OTIBPO.class);

        DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getProcessInfo", para, getUser(request));

        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/otiPdInfo.jsp", result);
    }

    public ModelAndView fwdOTIAgg(HttpServletRequest request,
                                  HttpServletResponse response,
                                  DataObject para)
            throws Exception {
        // Loads the aggregate view from OTIAggBPO.fwdOTIAgg.
        BPO iBpo = newBPO(OTIAggBPO.class);

        DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwdOTIAgg", para, getUser(request));

        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/otiAgg.jsp", result);
    }

    public ModelAndView refreshOtiAgg(HttpServletRequest request,
                                      HttpServletResponse response,
                                      DataObject para) throws Exception {
        BPO iBpo = newBPO(OTIAggBPO.class);

        // Runs the same fwdOTIAgg operation as fwdOTIAgg, but returns the result through fillData
        // instead of rendering otiAgg.jsp.
        DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwdOTIAgg", para, getUser(request));

        return fillData(request, response, result);
    }

    public ModelAndView fwdOTITPHisList(HttpServletRequest request,
                                        HttpServletResponse response,
                                        DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwdOTITPHisList", para, getUser(request));
        // pdinfor and tiinfor come from the service as strings, while oti_piid is taken from the
        // request.
        String pdinfor = result.getString("pdinfor");

        String tiinfor = result.getString("tiinfor");
        String oti_piid = para.getString("oti_piid");

        request.setAttribute("pdinfor", pdinfor);
        request.setAttribute("tiinfor", tiinfor);

        request.setAttribute("oti_piid", oti_piid);
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/OTITPHisList.jsp", result);
    }

    /*检查流程图中不可到达的元素，并生成提示信息*/
    public ModelAndView checkSeparateElement(HttpServletRequest request,
                                             HttpServletResponse response,
                                             DataObject para)
            throws Exception {
        String piid = para.getString("piid");
        // Needs an existing session entry for piid. The check runs against the cached, possibly
        // unsaved, diagram.
        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request, piid);
        String current_xml = bpmninfo.getString("bpmn_xml");

        String msg = null;
        // The util returns the unreachable elements as rows with at least type and name columns. A
        // null or empty result gives msg true with an empty infor text.
        DataStore separateElements = OTIBPMNUtil.checkSeparateElement(
                current_xml);
        DataObject result = new DataObject();
        StringBuffer infor = new StringBuffer();

        if (separateElements == null || separateElements.rowCount() == 0) {
            msg = "true";
        } else {
            msg = "false";
            infor.append("流程图中");
            // Rows of type 1 are collected so they can be named. find returns the first matching
            // row index, and the code treats zero or more as present, so wgid and endid only
            // record whether any row of type 3 or type 8 exists.
            DataStore utele = separateElements.findAll(
                    " type == 1");
            int wgid = separateElements.find(
                    " type == 3");
            int endid = separateElements.find(
                    " type == 8");
            // Example: type-1 rows named A and B plus rows of types 3 and 8 give the text
            // 流程图中存在不可到达的任务【A】【B】,同时存在不可到达的路由和结束任务，是否删除？
            if (utele != null && utele.rowCount() > 0 &&
                wgid >= 0 && endid >= 0) {
                infor.append("存在不可到达的任务");

                for (int i = 0; i < utele.rowCount(); i++) {
                    String name = utele.getString(i, "name");

                    infor.append("【" + name + "】");
                }

                infor.append(",同时存在不可到达的路由和结束任务，是否删除？");
            } else if (utele != null && utele.rowCount() > 0 &&
                       wgid >= 0 && endid < 0) {
                infor.append("存在不可到达的任务");

                for (int i = 0; i < utele.rowCount(); i++) {
                    String name = utele.getString(i, "name");

                    infor.append("【" + name + "】");
                }

                infor.append(",同时存在不可到达的路由，是否删除？");
            } else if (utele != null && utele.rowCount() > 0 &&
                       wgid < 0 && endid >= 0) {
                infor.append("存在不可到达的任务");

                for (int i = 0; i < utele.rowCount(); i++) {
                    String name = utele.getString(i, "name");

                    infor.append("【" + name + "】");
                }

                infor.append(",同时存在不可到达的结束任务，是否删除？");
            } else if (utele != null && utele.rowCount() > 0 || wgid < 0 ||
                       endid < 0) {
                if (utele != null && utele.rowCount() > 0 && wgid < 0 &&
                    endid < 0) {
                    infor.append("存在不可到达的任务");

                    for (int i = 0; i < utele.rowCount(); i++) {
                        String name = utele.getString(i, "name");

                        infor.append("【" + name + "】");
                    }

                    infor.append(",是否删除？");
                } else if (utele != null && utele.rowCount() > 0 ||
                           wgid >= 0 || endid < 0) {
                    if ((utele == null || utele.rowCount() <= 0) &&
                        wgid >= 0 && endid < 0)
                        infor.append("存在不可到达的路由，是否删除？");
                } else
                    infor.append("存在不可到达的结束任务，是否删除？");
            } else
                infor.append("存在不可到达的路由和结束任务，是否删除？");
        }

        // msg is the text true or false and infor is the built sentence. Both go back together as
        // one DataObject.
        result.put("infor", infor.toString());
        result.put("msg", msg);
        ActionUtil.writeDataObjectToResponse(response, result);
        return null;
    }

    public ModelAndView checkOTIConfig(HttpServletRequest request,
                                       HttpServletResponse response,
                                       DataObject para)
            throws Exception {
        String piid = para.getString("piid");
        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request, piid);
        String current_xml = bpmninfo.getString("bpmn_xml");

        // Collects the cached task infos in userTask order exactly as saveEditBPMN does, so the
        // service checks the same data that a save would send.
        Document document = DocumentHelper.parseText(current_xml);
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> userTaskEles = processEle.elements("userTask");
        DataObject utoPara = new DataObject();
        DataStore tpds = new DataStore();
        for (int i = 0; i < userTaskEles.size(); i++) {
            Element userTaskEle = userTaskEles.get(i);
            String elementid = userTaskEle.attributeValue("id");
            DataObject tpinfo = bpmninfo.getDataObject(elementid);
            tpds.put(tpds.rowCount(),"tp",tpinfo);
        }
        utoPara.put("tpds", tpds);
        utoPara.put("bpmn_xml", current_xml);
        utoPara.put("piid", piid);


        UTO iuto = newUTO(EditOTIBPMNUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "checkOTIConfig", utoPara, getUser(request));
        // When the result contains bpmn_xml, the service has changed the diagram. The session
        // entry is then rebuilt from nothing, so only the task infos listed in tpeditds survive,
        // each keyed by its own elementid.
        if (result.containsKey("bpmn_xml")) {
            bpmninfo = new DataObject();
            DataStore tpeditds = result.getDataStore("tpeditds");
            for (int i = 0; i < tpeditds.rowCount(); i++) {
                DataObject tp = (DataObject)tpeditds.getObject(i, "tp");
                String oti_tp_elementid = tp.getString("elementid");
                bpmninfo.put(oti_tp_elementid,tp);
            }
            bpmninfo.put("bpmn_xml", result.getString("bpmn_xml"));
            SessionUtil.removeObject(request, piid);
            SessionUtil.putObject(request, piid, bpmninfo);
            // The XML and the task store are stripped before replying. The client sees the
            // service's other keys plus bpmnupdate set to true.
            result.remove("bpmn_xml");
            result.remove("tpeditds");
            result.put("bpmnupdate", "true");
        } else {
            // With no new diagram, the session entry is left as it was and the reply says
            // bpmnupdate false.
            result.put("bpmnupdate", "false");
        }

        ActionUtil.writeDataObjectToResponse(response, result);

        return null;
    }

    public ModelAndView deleteSeparateElement(HttpServletRequest request,
                                              HttpServletResponse response,
                                              DataObject para)
            throws Exception {
        String piid = para.getString("piid");
        DataObject bpmninfo = (DataObject)SessionUtil.getObject(request, piid);
        String current_xml = bpmninfo.getString("bpmn_xml");

        // Works out the unreachable set again from the cached XML instead of taking it from the
        // client. The deletion therefore matches what checkSeparateElement reports for the same
        // diagram.
        DataStore separateElements = OTIBPMNUtil.checkSeparateElement(
                current_xml);
        String bpmnNewStr = OTIBPMNUtil.deleteSeparateElement(current_xml,
                separateElements);

        // Only the XML is replaced. Cached task infos for deleted elements stay in the entry, and
        // no reply body is written.
        bpmninfo.put("bpmn_xml",bpmnNewStr);

        SessionUtil.removeObject(request, piid);
        SessionUtil.putObject(request, piid, bpmninfo);
        return null;
    }

    /*跳转跟踪人页面*/
    public ModelAndView fwdPzsxgzr(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {
        UTO iuto = newUTO(OTIWatcherUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "getOTIPiid", para, getUser(request));

        // oti_piid from OTIWatcherUTO.getOTIPiid is exposed both as an attribute and inside the
        // forwarded result.
        String oti_piid = result.getString("oti_piid");
        request.setAttribute("oti_piid", oti_piid);
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/otiWatcher.jsp", result);

    }

    public ModelAndView openOTIWatcherLov(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {

        UTO iuto = newUTO(OTIWatcherUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "getOTIWatcher", para, getUser(request));


        // Reuses OTIUserLov.jsp, the same picker as openOTIUserLov, but fills it with watcher data
        // and does not forward para.
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/OTIUserLov.jsp", result);
    }

    /*跳转责任主体页面*/
    public ModelAndView fwdRwzbRES(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {

        UTO iuto = newUTO(OTIProcessUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "getOTITaskUser", para, getUser(request));

        String tpid = result.getString("tpid");
        request.setAttribute("tpid", tpid);
        String tid = result.getString("tid");
        request.setAttribute("tid", tid);
        // The tid returned by the service builds a TIBean, whose to-do abstract model is exposed
        // to the page alongside tpid and tid.
        TIBean tiBean = new TIBean(tid);
        String todoAbstractModel = tiBean.getToDoAbstractModel();
        request.setAttribute("todoAbstractModel", todoAbstractModel);
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/OTITaskUser.jsp", result);

    }

    /*删除责任主体*/
    public ModelAndView deleteOTITaskUser(HttpServletRequest request,
                                          HttpServletResponse response,
                                          DataObject para)
            throws Exception {
        UTO iuto = newUTO(OTIProcessUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "deleteOTITaskUser", para, getUser(request));
        String resultcode = result.getString("resultcode");
        String resulttxt = result.getString("resulttxt");
        // The reply is JSON with the service's resultcode and resulttxt under keys of the same
        // names.
        JSONObject jobj = new JSONObject();
        jobj.put("resultcode", resultcode);
        jobj.put("resulttxt", resulttxt);
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }


    /*添加责任主体*/
    public ModelAndView addOTITaskUser(HttpServletRequest request,
                                       HttpServletResponse response,
                                       DataObject para)
            throws Exception {
        UTO iuto = newUTO(OTIProcessUTO.class);

        // Nothing is written back. The caller only learns of a failure through an exception from
        // doMethod.
        iuto.doMethod(GlobalNames.DEFAULT_BIZ, "addOTITaskUser", para,
                getUser(request));
        return null;
    }

    /*任务提示*/
    public ModelAndView rwts(HttpServletRequest request,
                             HttpServletResponse response, DataObject para)
            throws Exception {
        UTO iuto = newUTO(OTIProcessUTO.class);

        // Same pattern: only the side effect of the rwts operation, with no reply body.
        iuto.doMethod(GlobalNames.DEFAULT_BIZ, "rwts", para, getUser(request));
        return null;
    }

    /*前往流程别名维护页面*/
    public ModelAndView openOTIPdaliasRES(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {
        String oti_pdid = para.getString("oti_pdid");
        String oti_pdlabel = para.getString("oti_pdlabel");
        // Both values are copied from the request to the alias page without any service call.
        request.setAttribute("oti_pdid", oti_pdid);
        request.setAttribute("oti_pdlabel", oti_pdlabel);
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/OTIPdalias.jsp");
    }

    /*校验已输入别名*/
    public ModelAndView checkOTIPdalias(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws AppException, Exception {
        BPO ibpo = newBPO(OTIBPO.class);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "checkOTIPdalias", para, getUser(request));
        // Only resulttxt is written back. Any other keys in the result are dropped.
        String resulttext = result.getString("resulttxt");
        ActionUtil.writeMessageToResponse(response, resulttext);

        return null;
    }

    /*流程调整功能*/
    public ModelAndView showOTIAdjust(HttpServletRequest request,
                                      HttpServletResponse response,
                                      DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "showOTIAdjust", para, getUser(request));
        String resultcode = result.getString("resultcode");
        String resulttxt = result.getString("resulttxt");
        // Same JSON reply shape as deleteOTITaskUser: {"resultcode":...,"resulttxt":...}.
        JSONObject jobj = new JSONObject();
        jobj.put("resultcode", resultcode);
        jobj.put("resulttxt", resulttxt);
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }





    /*模板流程模块定义页面*/
    public final ModelAndView openModuleOTI(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {

        BPO ibpo = newBPO(OTIBPO.class);

        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getModuleOTI", para, getUser(request));
        // module_pdlabel comes from the request, not from the getModuleOTI result.
        String module_pdlabel = para.getString("module_pdlabel");
        request.setAttribute("module_pdlabel", module_pdlabel);
        return forward(
                GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/ModuleOTIRES.jsp",
                result, para);
    }

    /*查询模块流程*/
    public final ModelAndView queryModuleOTI(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        // Runs the same getModuleOTI operation as openModuleOTI, but returns the data through
        // fillData for a query instead of rendering ModuleOTIRES.jsp.
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getModuleOTI", para, getUser(request));

        return fillData(request, response, result);
    }

    /*临时流程展示图*/
    public ModelAndView viewProcessDiagram(HttpServletRequest request,
                                           HttpServletResponse response,
                                           DataObject para) {
        // Declares no checked exceptions. Every failure, including a missing or non-byte[]
        // imageStream, is caught, its stack trace printed and the status set to 500.
        DataObject result = new DataObject();
        try {
            BPO mbpo = newBPO(OTIBPO.class);
            result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                    "viewProcessDiagram", para, getUser(request));
            // 获取流程图像
            InputStream imageStream = new ByteArrayInputStream(
                    (byte[])result.get("imageStream"));
            // Set before anything is written, because headers cannot change once the response is
            // committed.
            response.setContentType("image/png"); // 设置response内容的类型
            ServletOutputStream fos = response.getOutputStream();
            int i = 0;
            byte[] buffer = new byte[2048];
            // Copies the image in 2048-byte chunks. read returns -1 at the end, and each write
            // sends only the i bytes actually read, so a 5000-byte image goes out as 2048, 2048
            // and 904 bytes.
            while ((i = imageStream.read(buffer)) != -1) {
                fos.write(buffer, 0, i);
            }
            fos.flush();
            imageStream.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return null;

    }

    /*前往OTI查询页面*/
    public ModelAndView fwdOTIQuery(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwdOTIQuery", para, getUser(request));
        String currentyear = result.getString("currentyear");

        String currentmonth = result.getString("currentmonth");

        int count = result.getInt("count");

        request.setAttribute("currentyear", currentyear);
        request.setAttribute("currentmonth", currentmonth);
        // count is stored as an Integer attribute, while the year and month are strings.
        request.setAttribute("count", count);
        DataStore yeards = result.getDataStore("yeards");
        DataStore dsyear = new DataStore();
        String year = "";

        // Each row of yeards is read from the column named after its own index: row 0 from column
        // "0", row 1 from column "1". The text is copied into dsyear as both value and content.
        for (int i = 0; i < yeards.rowCount(); i++) {
            year = yeards.getString(i, i + "");
            dsyear.put(i, "value", year);
            dsyear.put(i, "content", year);
        }
        result.put("dsyear",dsyear);

        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/otiQuery.jsp", result);
    }

    /*前往策划临时流程页面*/
    public final ModelAndView getPlaningOTI(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getPlaningOTI", para, getUser(request));

        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/PlaningOTI.jsp", result, para);
    }

    /* 查询跟踪的临时流程 */
    public final ModelAndView queryWatchedOti(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);


        // Returns the watched processes through fillData rather than rendering a page.
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "queryWatchedOti", para, getUser(request));

        return fillData(request, response, result);

    }

    /*在添加跟踪人页面跳转选择用户*/
    public final ModelAndView openOTIUserLovByWatcher(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {

        BPO ibpo = newBPO(OTIBPO.class);


        // Third use of OTIUserLov.jsp, filled here from getUserInforByWatcher, with para forwarded
        // as well.
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getUserInforByWatcher", para, getUser(request));

        return forward(
                GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/OTIUserLov.jsp",
                result, para);
    }

    public final ModelAndView openCreateNewOTIRes(
            HttpServletRequest request, HttpServletResponse response,
            DataObject para)
            throws Exception {

        BPO ibpo = newBPO(OTIBPO.class);

        // Runs the same getPlaningOTI operation as getPlaningOTI, but renders createNewOTI.jsp.
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getPlaningOTI", para, getUser(request));

        return forward(
                GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/createNewOTI.jsp",
                result, para);
    }

    /*选择临时流程的启动方式，
    * 1.通过流程模板启动
    * 2.自行定义*/
    public ModelAndView fwdXzapfs(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {

        // Reads the process variable oti_pdalias of instance piid directly through ProcessUtil,
        // without a service call. The cast expects the stored value to be a String.
        String oti_pdalias = (String)ProcessUtil.getEVarByEid(
                para.getString("piid"), "oti_pdalias");
        request.setAttribute("oti_pdalias", oti_pdalias);
        return forward(
                GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/ChoosePatternRes.jsp",
                para);
    }

    /*选择临时模板流程*/
    public ModelAndView fwdXzmbsx(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getModulePdid", para, getUser(request));
        String module_pdid = result.getString("module_pdid");

        String module_pdlabel = result.getString("module_pdlabel");

        // module_pdid and module_pdlabel from getModulePdid become attributes, but only para is
        // forwarded as the model.
        request.setAttribute("module_pdid", module_pdid);
        request.setAttribute("module_pdlabel", module_pdlabel);
        return forward(
                GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiModuleQuery.jsp",
                para);
    }


    /*保存模板流程*/
    public ModelAndView saveModulePdid(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        // Saves the chosen template and writes no reply body.
        ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "saveModulePdid", para,
                getUser(request));
        return null;
    }

    /*获取当前临时流程启动数量*/
    public ModelAndView getPlaningOTICount(HttpServletRequest request,
                                           HttpServletResponse response,
                                           DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getPlaningOTICount", para, getUser(request));
        int count = vdo.getInt("count");
        Map<String, String> article = new HashMap<String, String>();
        // count is turned into text before it goes into the map, so the reply looks like
        // {"count":"5"}, with a string value rather than a number.
        article.put("count", count + "");
        JSONObject obj = new JSONObject(article);
        ActionUtil.writeMessageToResponse(response, obj.toString());
        return null;
    }

    /*删除临时流程信息*/
    public ModelAndView deleteOTIinfor(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        // Deletes through the service and writes no reply body.
        ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "deleteOTIinfor", para,
                getUser(request));
        return null;
    }

    /*跳转OTI申报的附件*/
    public ModelAndView fwdSxfjgl(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para) throws Exception {

        UTO iuto = newUTO(OTIAttachmentUTO.class);

        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "getOTIAttachment", para, getUser(request));
        // Uses OTIAttachmentUTO, whereas the refresh handlers further down use OTIProcessUTO or
        // OTIBPO for attachment lists.
        String oti_piid = result.getString("oti_piid");
        String currentuser = result.getString("currentuser");
        request.setAttribute("oti_piid", oti_piid);
        request.setAttribute("currentuser", currentuser);
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/otiAttachment.jsp", result);
    }

    /* 附件上传 */
    public ModelAndView importOTIAttachment(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {

        // The cast needs a multipart request, and the upload must be sent in the part named
        // fileAddress.
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest)request;

        CommonsMultipartFile file = (CommonsMultipartFile)multipartRequest.getFile(
                "fileAddress");

        // The file goes into para before the name check, but para only reaches the service when
        // the name passes.
        para.put("file", file);

        String filename = file.getOriginalFilename();
        int length = 0;
        // Characters with code 0–255 count 1 and all others count 2. A name of two Chinese
        // characters plus .docx counts 4 + 5 = 9.
        for (int i = 0; i < filename.length(); i++) {
            int ascii = Character.codePointAt(filename, i);
            if (ascii >= 0 && ascii <= 255)
                length++;
            else
                length += 2;
        }
        String filemsg = "";
        // 60 units allow 30 double-width characters: 30 Chinese characters count 60 and pass,
        // while 31 count 62 and are rejected without calling the service.
        if(length > 60) {
            filemsg = "文件名称最长为三十个汉字或六十个英文";

            JSONObject json = new JSONObject();
            json.put("msg", "文件名称最长为三十个汉字或六十个英文，请修改后重新上传");
            json.put("flag", false);
            // The upload page gets its JSON through the parameters request attribute. On rejection
            // the flag is false and no fileno is set.
            request.setAttribute("parameters", json.toString());
        } else {
            BPO ibpo = newBPO(OTIBPO.class);

            DataObject dataobj = ibpo.doMethod(
                    GlobalNames.DEFAULT_BIZ, "importOTIAttachment", para, getUser(request));
            String msg = dataobj.getString("msg");
            String fileno = dataobj.getString("fileno");
            filemsg = msg;

            JSONObject json = new JSONObject();
            json.put("msg", msg);
            json.put("flag", true);
            json.put("fileno", fileno);
            request.setAttribute("parameters", json.toString());
        }

        // filemsg is either the rejection text or the service's msg, and the base-class helper
        // builds the page from it.
        return showMessageForFileUploadWithAfterAction(filemsg);
    }

    /*  附件下载  */
    public ModelAndView downloadOTIAttachment(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {

        BPO ibpo = newBPO(OTIBPO.class);

        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "downloadOTIAttachment", para, getUser(request));

        byte[] file = (byte[])result.get("file");
        String filename = result.getString("filename");
        // reset clears any buffered body and headers before the file is written, so the download
        // starts clean. It throws IllegalStateException if the response is already committed.
        response.reset();
        FileIOTool.writeByteToResponse(file, filename, response);

        return null;
    }

    /*  删除附件  */
    public ModelAndView deleteOTIAttachment(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para)
            throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "deleteOTIAttachment", para, getUser(request));

        String msg = vdo.getString("msg");

        // The delete result's msg is written verbatim as the reply.
        ActionUtil.writeMessageToResponse(response, msg);
        return null;
    }

    /*刷新附件*/
    public ModelAndView refreshAttachmentView(
            HttpServletRequest request,
            HttpServletResponse response,
            DataObject para) throws Exception {
        String oti_piid = para.getString("oti_piid");
        String tid = para.getString("tid");
        request.setAttribute("oti_piid", oti_piid);
        request.setAttribute("tid", tid);
        // Lists attachments through OTIProcessUTO.getOTIAttachment, not the OTIAttachmentUTO
        // operation of the same name used by fwdSxfjgl.
        UTO iUto = newUTO(OTIProcessUTO.class);

        DataObject result = iUto.doMethod(GlobalNames.DEFAULT_BIZ,
                "getOTIAttachment", para, getUser(request));

        DataStore attachmentds = result.getDataStore("attachmentds");
        // count is stored as an Integer attribute next to the attachment rows.
        int count = result.getInt("count");
        request.setAttribute("attachmentds", attachmentds);
        request.setAttribute("count", count);

        return forward(
                GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/attachmentView.jsp", result);
    }

    public ModelAndView fwdAddOTIAttachment(HttpServletRequest request,
                                            HttpServletResponse response,
                                            DataObject para) throws Exception {
        String oti_piid = para.getString("oti_piid");
        String tid = para.getString("tid");

        // Passes the two ids to the upload form without any service call.
        request.setAttribute("oti_piid", oti_piid);
        request.setAttribute("tid", tid);
        return forward(
                GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/addOTIAttachment.jsp");
    }

    public ModelAndView setBelongtp(HttpServletRequest request,
                                    HttpServletResponse response,
                                    DataObject para) throws Exception {
        BPO ibpo = newBPO(OTIBPO.class);

        // Sets the attachment's owning task point through the service, with no reply body.
        ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "setBelongtp",
                para, getUser(request));
        return null;
    }

    public ModelAndView viewAllOTIAttachment(HttpServletRequest request,
                                             HttpServletResponse response,
                                             DataObject para) throws Exception {
        String oti_piid = para.getString("oti_piid");
        String tid = para.getString("tid");
        request.setAttribute("tid", tid);
        request.setAttribute("oti_piid", oti_piid);

        UTO iUto = newUTO(OTIProcessUTO.class);

        // tid and oti_piid come from the request and are set before the call. The read-only
        // variant below takes oti_piid from the result instead.
        DataObject result = iUto.doMethod(GlobalNames.DEFAULT_BIZ,
                "viewAllOTIAttachment",
                para, getUser(request));


        return forward(
                GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/otiProcessAttachment.jsp", result);
    }

    public ModelAndView refreshOTIAttachment(HttpServletRequest request,
                                             HttpServletResponse response,
                                             DataObject para) throws Exception {
        BPO iBpo = newBPO(OTIBPO.class);

        DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "refreshOTIAttachment",
                para, getUser(request));
        // Returns refreshOTIAttachment's data through fillData rather than rendering a page.
        return fillData(request, response, result);
    }

    public ModelAndView refreshAttachmentViewOne(HttpServletRequest request,
                                                 HttpServletResponse response,
                                                 DataObject para) throws
            Exception {
        BPO iBpo = newBPO(OTIBPO.class);

        DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getOTIAttachmentOne",
                para, getUser(request));

        DataStore attachmentds = result.getDataStore("attachmentds");
        // oti_tp_label comes from the request, while oti_piid and tpid come from
        // getOTIAttachmentOne.
        String oti_tp_label = para.getString("oti_tp_label");
        String oti_piid = result.getString("oti_piid");
        String tpid = result.getString("tpid");
        request.setAttribute("attachmentds", attachmentds);
        request.setAttribute("oti_piid", oti_piid);
        request.setAttribute("tpid", tpid);
        request.setAttribute("oti_tp_label", oti_tp_label);
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/attachmentViewOne.jsp", result);
    }

    public ModelAndView viewAllOTIAttachmentForReadonly(HttpServletRequest
            request,
            HttpServletResponse response,
            DataObject para) throws Exception {
        UTO iUto = newUTO(OTIProcessUTO.class);

        DataObject result = iUto.doMethod(GlobalNames.DEFAULT_BIZ,
                "viewAllOTIAttachment",
                para, getUser(request));
        String oti_piid = result.getString("oti_piid");
        request.setAttribute("oti_piid", oti_piid);
        return forward(
                GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/otiAttachmentForReadonly.jsp", result);
    }

    public ModelAndView enterAttachmentView(HttpServletRequest request,
                                            HttpServletResponse response,
                                            DataObject para) throws Exception {
        String fileno = para.getString("fileno");
        String filename = para.getString("filename");
        // Passes fileno and filename from the request to the preview shell page, which has no data
        // of its own.
        request.setAttribute("fileno", fileno);
        request.setAttribute("filename", filename);
        return forward(
                GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/OTI/previewAttachment.jsp");
    }

    //文件预览逻辑
    public ModelAndView priviewOTIAttachment(HttpServletRequest request,
                                             HttpServletResponse response,
                                             DataObject para) throws Exception {
        String fileno = para.getString("fileno");
        // 获取附件的文件后缀
        BPO iBpo = newBPO(OTIAttachmentBPO.class);

        // getWjhz returns the stored file suffix, and that suffix alone decides which preview page
        // is used.
        DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWjhz",
                para, getUser(request));

        String wjhz = result.getString("wjhz");
        request.setAttribute("fileno", fileno);
        request.setAttribute("wjhz", wjhz);
          // Comparisons are exact and case-sensitive. doc, docx, xls, xlsx, ppt and pptx go to the
          // office page; png, bmp, jpg and jpeg go to the image page.
          if(wjhz.equals("doc") || wjhz.equals("docx") ||
                   wjhz.equals("xls") ||
                   wjhz.equals("xlsx") || wjhz.equals("ppt") ||
                   wjhz.equals("pptx") ) {
               return forward(
                       GlobalNames.DEFAULT_BIZ,
                       "/jsp/workflow/OTI/officeAttachment.jsp");
           } else if (wjhz.equals("png") || wjhz.equals("bmp")
                      || wjhz.equals("jpg") || wjhz.equals("jpeg")) {
               return forward(
                       GlobalNames.DEFAULT_BIZ,
                       "/jsp/workflow/OTI/previewIcon.jsp");
           } else if (wjhz.equals("txt")) {
               // Only text files are read here. The other two pages fetch their content later
               // through priviewOTIAttachmentOffice or viewAttachIcon.
               DataObject vdo = iBpo.doMethod(GlobalNames.DEFAULT_BIZ,
                       "priviewOTIAttachment",
                       para, getUser(request));
               // new String(bytes) decodes with the platform default charset. Escaping comes
               // before the CRLF replacement, so the added <br> tags survive while markup inside
               // the file shows as text: a<b> followed by CRLF and c becomes a&lt;b&gt;<br>c. A
               // lone \n is not replaced.
               String nr = HtmlUtils.htmlEscape(new String(
                       (byte[])vdo.
                       get("filebyte"))).replace(
                       "\r\n", "<br>");
               //将\r\n转换为html的换行
               request.setAttribute("strhtml", "<html><body>" + nr + "<body/><html/>");
               return forward(GlobalNames.DEFAULT_BIZ,
                       "/jsp/workflow/OTI/previewTXT.jsp");
           }


           // Any other suffix returns null without writing a body.
           return null;
    }
    
    public ModelAndView priviewOTIAttachmentOffice(HttpServletRequest request,
    		HttpServletResponse response,
    		DataObject para) throws Exception {
    	BPO iBpo = newBPO(OTIAttachmentBPO.class);
    	DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "priviewOTIAttachment",
    			para, getUser(request));
    	// A null byte array is rejected with a BusinessException before any encoding.
    	byte[] content = (byte[]) result.get("filebyte");
        if(content==null){
        	throw new BusinessException("空文件不支持预览。");
        }
        String base64 = SecUtil.base64Encode(content);
        JSONObject o = new JSONObject();
        // fileType is echoed from the request's wjhz rather than looked up again. The JSON text is
        // wrapped under fileData and returned through fillData.
        o.put("fileType", para.getString("wjhz"));
        o.put("fileBase64", base64);
        DataObject vdo = new DataObject();
        vdo.put("fileData", o.toString());
        return fillData(request,response,vdo);
    }

    public ModelAndView viewAttachIcon(HttpServletRequest request,
                                        HttpServletResponse response,
                                        DataObject para) throws Exception {
        BPO iBpo = newBPO(OTIAttachmentBPO.class);

        DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "priviewOTIAttachment",
                para, getUser(request));

        byte[] iconbyte = (byte[]) result.get("filebyte");
        // Writes the stored bytes straight to the output stream without setting a content type.
        response.getOutputStream().write(iconbyte);
        return null;
    }

    public ModelAndView viewAttachPDF(HttpServletRequest request,
   	     HttpServletResponse response,
   	     DataObject para) throws Exception {
		// getRealPath("") gives the web application's root directory on disk, which is passed to
		// priviewOTIAttachmentPDF as basePath.
		String basePath = request.getSession().getServletContext().getRealPath("");
		para.put("basePath", basePath);
		BPO iBpo = newBPO(OTIAttachmentBPO.class);
		 DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "priviewOTIAttachmentPDF",
                 para, getUser(request));
      // Backslashes in savePath become forward slashes, so a relative path such as temp\a.pdf
      // turns into temp/a.pdf for use in the URL.
      String savePath = result.getString("savePath").replace("\\","/");
		// The URL is always built with the http scheme, from the request's server name and port,
		// the WEB_APP prefix and savePath, and it is returned as plain text.
		String fileSrc= "http://" + request.getServerName() + ":" + request.getServerPort() + GlobalNames.WEB_APP+"/"+savePath;
		ActionUtil.writeMessageToResponse(response, fileSrc);
		return null;
	}
}
