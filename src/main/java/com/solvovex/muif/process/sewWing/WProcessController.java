/*
 * Serves requests from sew for doing tasks and starting new processes. Each answer is either a
 * JSON string written straight to the response or a forward to a JSP under
 * muif/jsp/workflow/sewWing. The JSON handlers create a WProcessBPO and invoke one of its methods
 * by name with the request parameters and the current user. They copy a few string fields from the
 * returned DataObject and return null so that no view is rendered. The other handlers forward to
 * fixed pages, some after putting parameters or BPO results into request attributes, and the two
 * version pickers share getSelectPDADs to reshape ProcessBPO version rows for display.
 */
package com.solvovex.muif.process.sewWing;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * 处理sew给过来的办理任务及启动新流程请求
 */
public class WProcessController extends BizDispatchControler {

    //处理来自sew的办理任务请求，返回标题、url及待办摘要
    public ModelAndView handleDoTaskByWingRequest(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // The business method is named by a string passed to doMethod, so the compiler does not
        // check it against WProcessBPO; renaming that method means changing this literal as well.
        BPO mbpo = this.newBPO(WProcessBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "handleDoTaskByWingRequest", para, this.getUser(request));

        // Only these three fields reach the caller, and anything else in result is dropped. With
        // org.json, putting a null value removes the key, so a field the BPO did not supply is
        // simply absent from the JSON.
        JSONObject jobj = new JSONObject();
        jobj.put("title", result.getString("title"));
        jobj.put("url", result.getString("url"));
        jobj.put("todoabstractmodel", result.getString("todoabstractmodel"));

        ActionUtil.writeMessageToResponse(response, jobj.toString());

        // Returning null tells Spring MVC that the response is already written and no view should
        // be rendered.
        return null;
    }

    //任务不存在的提示
    public ModelAndView fwTiNotExistJSP(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        // No request attributes are set before this forward, so the page gets only what the
        // request already carries.
        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/doTask/tiNotExist.jsp");
    }

    //认领无效的提示
    public ModelAndView fwClaimInvalidJSP(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/doTask/claimInvalid.jsp");
    }

    //手机不支持该任务节点执行的提示
    public ModelAndView fwNotSupportMobileJSP(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/doTask/tiNotSupportMobile.jsp");
    }

    //准备办理任务的参数后forward到mutp界面
    public ModelAndView fwMUTP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        BPO mbpo = this.newBPO(WProcessBPO.class);
        // The BPO result comes first and resTitle is laid on top of it, so a resTitle key returned
        // by the BPO would be overwritten by the incoming title parameter.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "prepareDoTaskByWing", para, this.getUser(request));

        String resTitle = para.getString("title");
        result.put("resTitle", resTitle);

        // The forwarded page receives the whole prepared DataObject under the single attribute
        // mutp_para, so any new field must be put into result before this line.
        request.setAttribute("mutp_para", result);

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/mutp.jsp");
    }

    //处理来自sew的启动新流程请求
    public ModelAndView handleDoNewProcessByWingRequest(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        BPO mbpo = this.newBPO(WProcessBPO.class);
        // Same call pattern as handleDoTaskByWingRequest, but against the BPO method for starting
        // a new process.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "handleDoNewProcessByWingRequest", para, this.getUser(request));

        String newprocess_code = result.getString("newprocess_code");
        String newprocess_info = result.getString("newprocess_info");

        // The code and info values are passed through as strings; the controller does not
        // interpret them.
        JSONObject jobj = new JSONObject();
        jobj.put("newprocess_code", newprocess_code);
        jobj.put("newprocess_info", newprocess_info);

        ActionUtil.writeMessageToResponse(response, jobj.toString());

        return null;
    }

    //没有新流程启动权限
    public ModelAndView fwNoRightNewProcessJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // The four parameters are copied to request attributes of the same names for the page,
        // with no check that they are present.
        request.setAttribute("bljgid", para.getString("bljgid"));
        request.setAttribute("pdlabel", para.getString("pdlabel"));
        request.setAttribute("pdid", para.getString("pdid"));
        request.setAttribute("rolelist", para.getString("rolelist"));

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/newprocess/noRightNewProcess.jsp");
    }

    /**
     * Turns version rows from getPDAVersion into display rows with three columns. pdaid is kept as
     * it is; pdaidinfo is the prefix 流程版本： plus the pdaid; publish_time is the date formatted as
     * yyyy-MM-dd HH:mm behind the prefix 发布时间：. For a row whose pdaid is 3, pdaidinfo becomes
     * 流程版本：3. Rows keep their input order, and an empty store yields an empty result.
     */
    private DataStore getSelectPDADs(DataStore originalDs) throws AppException {
        String pdaid = "";
        String publish_time = "";
        DataStore resultVds = new DataStore();
        for (int i = 0; i < originalDs.rowCount(); i++) {
            pdaid = originalDs.getString(i, "pdaid");
            // The date is turned into text here, so the page receives ready strings rather than
            // date values.
            publish_time = originalDs.getDateToString(i, "publish_time", "yyyy-MM-dd HH:mm");

            DataObject vdo = new DataObject();
            vdo.put("pdaid", pdaid);
            vdo.put("pdaidinfo", "流程版本：" + pdaid);
            vdo.put("publish_time", "发布时间：" + publish_time);
            resultVds.addRow(vdo);
        }
        return resultVds;
    }

    //选择流程版本
    public ModelAndView fwSelectPDARES(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // pdid and jpara are read only to hand them back to the page; the BPO call itself receives
        // the whole para.
        String pdid = para.getString("pdid");
        String jpara = para.getString("jpara");

        BPO mbpo = this.newBPO(ProcessBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPDAVersion", para, this.getUser(request));
        // The BPO result must hold its version rows under vds; they are reshaped and then handed
        // to the page under the same name vds.
        DataStore vds = result.getDataStore("vds");
        DataStore resultVds = getSelectPDADs(vds);

        request.setAttribute("pdid", pdid);
        request.setAttribute("jpara", jpara);

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/newprocess/selectPdaVersion.jsp", "vds", resultVds);
    }

    //"发起人"处，选择流程版本
    public ModelAndView fwSelectPDARESForMe(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Same steps as fwSelectPDARES with only the target page differing, so a change to the
        // shared steps belongs in both methods.
        String pdid = para.getString("pdid");
        String jpara = para.getString("jpara");

        BPO mbpo = this.newBPO(ProcessBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPDAVersion", para, this.getUser(request));
        DataStore vds = result.getDataStore("vds");
        DataStore resultVds = getSelectPDADs(vds);

        request.setAttribute("pdid", pdid);
        request.setAttribute("jpara", jpara);

        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/newprocess/selectPdaVersionForMe.jsp", "vds", resultVds);
    }

    //获取办理任务入口的标题和appid
    public ModelAndView getDoTaskByWingEntranceInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Same pattern as handleDoTaskByWingRequest, but the JSON carries only title and appid.
        BPO mbpo = this.newBPO(WProcessBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDoTaskByWingEntranceInfo", para, this.getUser(request));

        JSONObject jobj = new JSONObject();
        jobj.put("title", result.getString("title"));
        jobj.put("appid", result.getString("appid"));

        ActionUtil.writeMessageToResponse(response, jobj.toString());

        return null;
    }

    //办理任务入口
    public ModelAndView doTaskByWingEntrance(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/entrance/doTaskByWingEntrance.jsp");
    }

    //获取启动新流程入口的标题和appid
    public ModelAndView getDoNewProcessByWingEntranceInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Mirrors getDoTaskByWingEntranceInfo with a different BPO method name, so both return the
        // same JSON shape.
        BPO mbpo = this.newBPO(WProcessBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDoNewProcessByWingEntranceInfo", para, this.getUser(request));

        JSONObject jobj = new JSONObject();
        jobj.put("title", result.getString("title"));
        jobj.put("appid", result.getString("appid"));

        ActionUtil.writeMessageToResponse(response, jobj.toString());

        return null;
    }

    //"发起人"处待发起流程入口
    public ModelAndView doNewProcessForMeByWingEntrance(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // Plain forward with no BPO call and no attributes, like the other entrance handlers
        // below.
        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/entrance/doNewProcessForMeByWingEntrance.jsp");
    }

    //待发起流程总入口
    public ModelAndView doNewProcessByWingEntrance(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/entrance/doNewProcessByWingEntrance.jsp");
    }

    //流程入口
    public ModelAndView goMProcessEntrance(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        return this.forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/entrance/goProcessByWingEntrance.jsp");
    }
}
