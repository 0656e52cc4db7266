/*
 * Serves the mobile workflow entry points for tasks and new processes. handleDoTaskByWingRequest
 * checks a task through the inherited sql helper and returns a title, a page url and a summary,
 * pointing either to the task page or to a page explaining why it cannot be opened.
 * prepareDoTaskByWing then claims the task for the current user and gathers the business page
 * address, ids and three button lists as JSON arrays. handleDoNewProcessByWingRequest hands
 * process start to ProcessBPO, and the two get...EntranceInfo methods look up an application id
 * and title for a task or a process definition.
 */
package com.solvovex.muif.process.sewWing;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.framework.workFlow.BPO;

import java.util.List;

import org.json.JSONArray;

public class WProcessBPO extends BPO {
    /**
     * Default workflow engine handle, used to claim tasks.
     */
    WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

    public DataObject handleDoTaskByWingRequest(DataObject para)
            throws AppException, BusinessException {
        String tid = para.getString("tid");
        String userid = this.getUser().getUserid();

        if (tid == null || tid.equals("")) {
            this.bizException("处理doTaskByWing请求时出现异常：入参tid为空。");
        }

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // The three-way join returns a row only while the task is still in the engine's runtime
        // task table and has both its addition record and its task point.
        sqlBF.append("select a.name_, a.description_, a.assignee_, c.mutc_url, b.utpdistitle ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a, ");
        sqlBF.append("     bpzone.ti_addition b, ");
        sqlBF.append("     bpzone.task_point c ");
        sqlBF.append("where b.tpid=c.tpid ");
        sqlBF.append("      and b.tid=? ");
        sqlBF.append("      and a.id_=b.tid ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, tid);
        DataStore vds = this.sql.executeQuery();

        DataObject result = new DataObject();
        if (vds == null || vds.rowCount() == 0) {
            result.put("title", "任务已经被处理");
            result.put("url", "wprocess.do?method=fwTiNotExistJSP");
            result.put("todoabstractmodel", "");

            return result;
        }

        String assignee_ = vds.getString(0, "assignee_");
        // A null assignee means the task is not yet claimed and may proceed; only a claim held by
        // another user is refused.
        if (assignee_ != null && !assignee_.equals(userid)) {
            result.put("title", "任务签领已失效");
            result.put("url", "wprocess.do?method=fwClaimInvalidJSP");
            result.put("todoabstractmodel", vds.getString(0, "description_"));

            return result;
        }

        // 没有手机端地址的任务不允许在手机端办理
        String mutc_url = vds.getString(0, "mutc_url");
        if (mutc_url == null || "".equals(mutc_url)) {
            result.put("title", "任务不允许在手机端办理");
            result.put("url", "wprocess.do?method=fwNotSupportMobileJSP");
            result.put("todoabstractmodel", vds.getString(0, "description_"));

            return result;
        }

        result.put("title", vds.getString(0, "utpdistitle"));
        result.put("todoabstractmodel", vds.getString(0, "description_"));
        // The title is URL-encoded because it is placed inside the query string next to tid.
        result.put("url", "wprocess.do?method=fwMUTP&tid=" + tid + "&title=" + StringUtil.encodeURLParam(vds.getString(0, "utpdistitle")));

        return result;
    }

    public DataObject prepareDoTaskByWing(DataObject para)
            throws AppException, BusinessException {
        String tid = para.getString("tid", "");
        if (tid != null && !"".equals(tid)) {
            // The task is claimed for the current user and the first-claim record is written
            // before any page data is built.
            wfAPI.claimTask(tid, this.getUser().getUserid());//签领任务
            RecordDPLog dplog = new RecordDPLog();
            dplog.recordDPFirstClaimInfo(tid, getUser().getUserid());//记录首次签领信息

            TIBean ti = new TIBean(tid);
            String piid = ti.getPiid();
            String eid = ti.getEid();
            String tpid = ti.getTpid();
            String pdaid = ti.getPdaid();

            TDBean td = TDBean.createTDBean(tpid);

            String mutc_url = td.getMUTCURL();

            DataObject result = new DataObject();
            // A .jsp address gets a new query string, while any other address is assumed to carry
            // one already, e.g. edit.jsp gives edit.jsp?piid=P&tid=T&eid=E while
            // biz.do?method=edit gives biz.do?method=edit&piid=P&tid=T&eid=E.
            if (mutc_url.endsWith(".jsp")) {
                result.put("businessUrl", mutc_url + "?piid=" + piid + "&tid="
                        + tid + "&eid=" + eid);
            } else {
                result.put("businessUrl", mutc_url + "&piid=" + piid + "&tid="
                        + tid + "&eid=" + eid);
            }

            List<DataObject> btnsList = td.getmButtons();
            List<DataObject> btnsPicList = td.getmButtonsPic();
            List<DataObject> hiddenBtns = td.getmHiddenButtons();

            JSONArray btnsArr = new JSONArray();
            JSONArray btnsPicArr = new JSONArray();
            JSONArray hiddenBtnsArr = new JSONArray();

            ProcessTool ptool = new ProcessTool();

            // All three button lists are converted the same way by ProcessTool, keeping their
            // order.
            for (int i = 0; i < btnsList.size(); i++) {
                btnsArr.put(ptool.genProcessButtonByDataObject(btnsList.get(i)));
            }

            for (int i = 0; i < btnsPicList.size(); i++) {
                btnsPicArr.put(ptool.genProcessButtonByDataObject(btnsPicList.get(i)));
            }

            for (int i = 0; i < hiddenBtns.size(); i++) {
                hiddenBtnsArr.put(ptool.genProcessButtonByDataObject(hiddenBtns.get(i)));
            }

            result.put("piid", piid);
            result.put("tid", tid);
            result.put("eid", eid);
            result.put("dpdeal", td.isAutodpclaim());
            result.put("pdaid", pdaid);
            result.put("tpid", tpid);
            result.put("close_btn_visible", td.getCloseBtnVisible());
            result.put("btnsArr", btnsArr);
            result.put("btnsPicArr", btnsPicArr);//带图片的按钮
            result.put("hiddenBtnsArr", hiddenBtnsArr);

            return result;
        } else {
            // An empty or missing tid is an AppException here, unlike the business error the other
            // methods report.
            throw new AppException("准备处理任务数据时出错：入参tid为空。");
        }
    }

    public DataObject handleDoNewProcessByWingRequest(DataObject para) throws Exception {
        ProcessBPO pbpo = new ProcessBPO();
        // Process start is delegated unchanged to ProcessBPO.doMethod under the default business
        // name, running doNewProcess as the current user.
        return pbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doNewProcess", para, this.getUser());
    }

    public DataObject getDoTaskByWingEntranceInfo(DataObject para) throws AppException, BusinessException {
        String tid = para.getBlob("tid");

        if (tid == null || tid.equals("")) {
            this.bizException("获取应用切入点doTaskByWing参数时出现异常：入参tid为空。");
        }

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.pistartappid, t.utpdistitle   ");
        sqlBF.append("from bpzone.ti_addition t  ");
        // Only the task's addition record is needed here, so a task with no row in
        // bpzone.ti_addition is reported as already handled.
        sqlBF.append("where t.tid=? ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, tid);
        DataStore vds = this.sql.executeQuery();

        if (vds == null || vds.rowCount() == 0) {
            this.bizException("获取应用切入点doTaskByWing参数时出现异常：tid[" + tid + "]已经被处理。");
        }

        DataObject result = new DataObject();

        // appid is read from pistartappid and title from utpdistitle of the first row.
        result.put("appid", vds.getString(0, "pistartappid"));

        result.put("title", vds.getString(0, "utpdistitle"));

        return result;
    }

    public DataObject getDoNewProcessByWingEntranceInfo(DataObject para) throws AppException, BusinessException {
        String pdid = para.getBlob("pdid");

        if (pdid == null || pdid.equals("")) {
            this.bizException("获取应用切入点doNewProcessByWing参数时出现异常：入参pdid为空。");
        }

        String bljgid = para.getBlob("bljgid");
        if (bljgid == null || bljgid.equals("")) {
            this.bizException("获取应用切入点doNewProcessByWing参数时出现异常：入参bljgid为空。");
        }


        ProcessBPO pbpo = new ProcessBPO();
        // The definition lookup below uses the custom pdid resolved from bljgid and pdid, not the
        // pdid passed in, and the error message names that custom id.
        String custom_pdid = pbpo.getCustomPdid(bljgid, pdid);

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select a.pdlabel, b.wso_appid  ");
        sqlBF.append("from bpzone.process_define a , ");
        sqlBF.append("     bpzone.process_define_in_activiti b  ");
        sqlBF.append("where a.pdaid=b.pdaid  ");
        sqlBF.append("      and a.pdid=? ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, custom_pdid);
        DataStore vds = this.sql.executeQuery();

        if (vds == null || vds.rowCount() == 0) {
            this.bizException("获取应用切入点doNewProcessByWing参数时出现异常：不存在流程【" + custom_pdid + "】的定义信息。");
        }

        DataObject result = new DataObject();

        // appid comes from wso_appid of the linked activiti definition, and title comes from
        // pdlabel.
        result.put("appid", vds.getString(0, "wso_appid"));

        result.put("title", vds.getString(0, "pdlabel"));

        return result;
    }
}
