/*
 * Maintains the work-sheet copy of a one-time item in the bpzone.ws_oti_d tables, keyed by piid,
 * and takes it through creation, modification, deployment and the start of its own process
 * instance. initWS or initModifyWS fill the work-sheet rows, and copyModuleOTI can seed them from
 * a template definition. deployOTIToBPZoneSTM or checkAnddeployOTIToBPZoneSTM publish them through
 * OTIBPMNUtil, newOTIProcessSTM starts the item's instance, and checkotiend routes the outer flow
 * once that instance has an end time. Later steps read what earlier ones stored, chiefly oti_pdid,
 * oti_piid and the oti_bpmn blob, along with process variables read through
 * ProcessUtil.getEVarByEid.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.bean.BeanCacheUtil;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.taglib.lanePrompt.LanePromptUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.util.duid.DuidUtil;
import com.solvovex.framework.workFlow.WSO;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Work-sheet object for the one-time item flow. Every method shares the single sql statement
 * inherited from WSO, so each query is fully rebound (setSql, then every parameter) before it
 * runs, and its result is read before the next setSql replaces it.
 */
public class OTIWSO extends WSO
{

    /**
     * 流程定义-初始化工单
     *
     * @param para
     * @return
     * @throws Exception
     */
    public PRBean initWS(DataObject para) throws Exception
    {

        // The work-sheet's process instance id keys every ws_oti_d row written below.
        String piid = para.getString("piid");

        // A new definition id is minted on each call; for example, a sequence value of 123 gives
        // oti_123, and the deploy methods below append .1 to it for the Activiti-side id.
        String oti_pdid = "oti_" + DuidUtil.generate("oti_seq");
        // 事项名称
        String oti_pdalias = (String) ProcessUtil.getEVarByEid(piid, "oti_pdalias");
        //引用模板
        String module_pdid = (String) ProcessUtil.getEVarByEid(piid, "module_pdid");


        // An empty item name aborts before any table is touched. A non-empty template id only sets
        // the copyflag variable here; the template contents are copied in copyModuleOTI, which
        // reads the same module_pdid variable.
        if (oti_pdalias == null || oti_pdalias.equals("")) {
            throw new AppException("传入的事项名称为空，请重新填写！");
        } else {
            if (module_pdid != null && !module_pdid.equals("")) {
                ProcessUtil.setEVarByEid(piid, "copyflag", "true");
            }
        }

        String userid = getUser().getUserid();
        // The creation time comes from the database clock and is stored as a string with minute
        // precision.
        String createdate = DateUtil.FormatDate(DateUtil.getDBTime(), "yyyy-MM-dd HH:mm");

        StringBuffer sqlBF = new StringBuffer();

        // Deleting first makes the method rerunnable: a repeated call replaces the row instead of
        // adding a second one, and later methods read only row 0 for this piid.
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.ws_oti_d a ");
        sqlBF.append("     where a.piid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" insert into bpzone.ws_oti_d(piid,oti_pdid,oti_pdalias,oti_pd_createuser,oti_pd_create_sj,oti_pdlabel) ");
        sqlBF.append("     values( ?,?,?,?,?,? ) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.setString(2, oti_pdid);
        sql.setString(3, oti_pdalias);
        sql.setString(4, userid);
        sql.setString(5, createdate);
        // The label starts out equal to the item name.
        sql.setString(6, oti_pdalias);
        sql.executeUpdate();

        return setReport(PRBean.ALLDONE, "初始化工单成功");
    }

    /**
     * 将模板事项的信息拷贝至当前实例
     *
     * @param para
     * @return
     * @throws AppException
     * @throws BusinessException
     * @throws UnsupportedEncodingException
     */
    public PRBean copyModuleOTI(DataObject para) throws AppException, BusinessException,
            UnsupportedEncodingException
    {

        String piid = para.getString("piid");

        // The template id comes from the process variables. When it is empty, only the cleanup
        // below runs and the method still reports success.
        String module_pdid = (String) ProcessUtil.getEVarByEid(piid, "module_pdid");

        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        // Old task-point rows for this piid are cleared unconditionally, so a changed or removed
        // template leaves no stale points behind.
        sqlBF.append("delete from bpzone.ws_oti_d_tp a where a.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();

        if (module_pdid != null && !module_pdid.equals("")) {

            sqlBF.setLength(0);
            sqlBF.append(" select a.bpmn_orig,b.oti_pdcomments  ");
            sqlBF.append("   from bpzone.process_define_in_activiti a, bpzone.oti_d b ");
            sqlBF.append("   where a.pdid = b.oti_pdid ");
            sqlBF.append("     and a.pdid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, module_pdid);
            DataStore modulepdds = sql.executeQuery();
            // Only the first row of the template definition is used.
            byte[] bpmn_orig = modulepdds.getBlobAsByteArray(0, "bpmn_orig");
            String oti_pdcomments = modulepdds.getString(0, "oti_pdcomments");
            if (bpmn_orig == null) {
                throw new AppException("模板事项流程图为空");
            } else {
                // The stored diagram is decoded as UTF-8, stripped by covertOrigBPMNToRawBPMN and
                // written back as UTF-8 bytes into the row created by initWS. If no such row
                // exists for this piid, the update matches nothing.
                String bpmn_orig_STR = new String(bpmn_orig, "utf-8");
                String rowBpmn = covertOrigBPMNToRawBPMN(bpmn_orig_STR);
                //更新BPMN
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ws_oti_d a ");
                sqlBF.append("   set oti_bpmn   = ?, ");
                sqlBF.append("       oti_pdcomments   = ? ");
                sqlBF.append(" where a.piid = ? ");
                sql.setSql(sqlBF.toString());
                sql.setBlob(1, rowBpmn.getBytes("utf-8"));
                sql.setString(2, oti_pdcomments);
                sql.setString(3, piid);
                sql.executeUpdate();
            }

            sqlBF.setLength(0);
            // Each template task point becomes a work-sheet point keyed by its BPMN element id
            // rather than by tpid, and isused starts at 1.
            sqlBF.append(" select distinct b.elementid,b.tpid,b.tdlabel,  ");
            sqlBF.append("     c.task_description  ");
            sqlBF.append("   from bpzone.process_define_in_activiti a, ");
            sqlBF.append("        bpzone.task_point b, bpzone.oti_d_tp c ");
            sqlBF.append("   where a.pdaid = b.pdaid and b.tpid = c.tpid  ");
            sqlBF.append("     and a.pdid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, module_pdid);
            DataStore oldtpds = sql.executeQuery();
            for (int i = 0; i < oldtpds.rowCount(); i++) {
                String oti_tp_elementid = oldtpds.getString(i, "elementid");
                String oti_tp_label = oldtpds.getString(i, "tdlabel");
                String task_description = oldtpds.getString(i, "task_description");

                sqlBF.setLength(0);
                sqlBF
                        .append(" insert into bpzone.ws_oti_d_tp (piid,oti_tp_elementid,task_description,oti_tp_label,isused) ");
                sqlBF.append("     values (?,?,?,?,?)  ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, piid);
                sql.setString(2, oti_tp_elementid);
                sql.setString(3, task_description);
                sql.setString(4, oti_tp_label);
                sql.setString(5, "1");
                sql.executeUpdate();
            }
        }

        return setReport(PRBean.ALLDONE, "成功");
    }

    /**
     * 事项修改-工单初始化
     *
     * @param para
     * @return
     * @throws Exception
     */
    public PRBean initModifyWS(DataObject para) throws Exception
    {

        String piid = para.getString("piid");
        // Modification works on an existing definition whose id is read from the process variable
        // oti_pdid.
        String oti_pdid = (String) ProcessUtil.getEVarByEid(piid, "oti_pdid");

        StringBuffer sqlBF = new StringBuffer();

        // All three work-sheet tables for this piid are emptied before reloading, so rerunning the
        // method rebuilds them rather than duplicating rows.
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.ws_oti_d a ");
        sqlBF.append("     where a.piid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.ws_oti_d_tp a ");
        sqlBF.append("     where a.piid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.ws_oti_d_task_users a ");
        sqlBF.append("     where a.piid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();


        sqlBF.setLength(0);
        // One query joins the Activiti-side definition record with the item record, and only row 0
        // is read.
        sqlBF
                .append(" select a.pdlabel,a.pdalias,a.bpmn_orig,b.oti_pd_createuser,b.oti_pd_create_sj,b.oti_pdcomments,b.oti_bpmn_deploy_version,b.oti_piid  ");
        sqlBF.append("   from bpzone.process_define_in_activiti a, bpzone.oti_d b ");
        sqlBF.append("   where a.pdid = b.oti_pdid ");
        sqlBF.append("     and a.pdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_pdid);
        DataStore oldpdds = sql.executeQuery();
        String oti_pdlabel = oldpdds.getString(0, "pdlabel");

        // A missing original label aborts the method. Otherwise the label, and the alias below,
        // are written back into process variables, so later steps see the values of the definition
        // being edited.
        if (oti_pdlabel == null || oti_pdlabel.equals("")) {
            throw new AppException("原流程名称为空");
        } else {
            ProcessUtil.setEVarByEid(piid, "oti_pdlabel", oti_pdlabel);
            String oti_pdcomment = oldpdds.getString(0, "oti_pdcomments");

            byte[] bpmn_orig = oldpdds.getBlobAsByteArray(0, "bpmn_orig");
            if (bpmn_orig == null) {
                throw new AppException("原流程图为空");
            }
            String bpmn_orig_STR = new String(bpmn_orig, "utf-8");
            String rowBpmn = covertOrigBPMNToRawBPMN(bpmn_orig_STR);


            // Deployment version, running instance id, creator and creation time are carried over
            // unchanged. This keeps the edited work sheet pointing at the live instance that
            // checkAnddeployOTIToBPZoneSTM later updates.
            String oti_bpmn_deploy_version = oldpdds.getString(0, "oti_bpmn_deploy_version");

            String oti_piid = oldpdds.getString(0, "oti_piid");
            String oti_pd_createuser = oldpdds.getString(0, "oti_pd_createuser");
            String oti_pd_create_sj = oldpdds.getString(0, "oti_pd_create_sj");


            String oti_pdalias = oldpdds.getString(0, "pdalias");
            ProcessUtil.setEVarByEid(piid, "oti_pdalias", oti_pdalias);

            sqlBF.setLength(0);
            sqlBF
                    .append(" insert into bpzone.ws_oti_d (piid,oti_pdlabel,oti_pdcomments,oti_bpmn,oti_pdid,oti_bpmn_deploy_version,oti_piid,oti_pd_createuser,oti_pd_create_sj,oti_pdalias) ");
            sqlBF.append("     values (?,?,?,?,?,?,?,?,?,?)  ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            sql.setString(2, oti_pdlabel);
            sql.setString(3, oti_pdcomment);
            sql.setBlob(4, rowBpmn.getBytes("utf-8"));
            sql.setString(5, oti_pdid);
            sql.setString(6, oti_bpmn_deploy_version);
            sql.setString(7, oti_piid);
            sql.setString(8, oti_pd_createuser);
            sql.setString(9, oti_pd_create_sj);
            sql.setString(10, oti_pdalias);
            sql.executeUpdate();


            sqlBF.setLength(0);
            // Besides the fields that copyModuleOTI copies, this query also brings over cqsj, gjsj
            // and yyzb; the task users are copied per point further down.
            sqlBF.append(" select distinct b.elementid,b.tpid,b.tdlabel,c.gjsj,c.cqsj,  ");
            sqlBF.append("     c.task_description,c.yyzb  ");
            sqlBF.append("   from bpzone.process_define_in_activiti a, ");
            sqlBF.append("        bpzone.task_point b, bpzone.oti_d_tp c ");
            sqlBF.append("   where a.pdaid = b.pdaid and b.tpid = c.tpid  ");
            sqlBF.append("     and a.pdid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_pdid);
            DataStore oldtpds = sql.executeQuery();
            for (int i = 0; i < oldtpds.rowCount(); i++) {
                String oti_tp_elementid = oldtpds.getString(i, "elementid");
                String oti_tp_label = oldtpds.getString(i, "tdlabel");
                String task_description = oldtpds.getString(i, "task_description");

                // cqsj is parsed as a yyyy-MM-dd date only to compute the day difference, and it
                // is stored again as its raw string. gjts stays 0 unless both dates parse.
                java.util.Date gjsj = oldtpds.getStringDate(i, "gjsj", "yyyy-MM-dd");
                java.util.Date cqsj = oldtpds.getStringDate(i, "cqsj", "yyyy-MM-dd");
                String cqsjstr = oldtpds.getString(i, "cqsj");

                int gjts = 0;
                if (gjsj != null && cqsj != null) {
                    gjts = (int) DateUtil.getDayDifferenceBetweenTwoDate(gjsj, cqsj);
                }

                String tpid = oldtpds.getString(i, "tpid");
                String yyzb = oldtpds.getString(i, "yyzb");

                sqlBF.setLength(0);
                sqlBF
                        .append(" insert into bpzone.ws_oti_d_tp (piid,oti_tp_elementid,task_description,cqsj,gjts,oti_tp_label,isused,yyzb) ");
                sqlBF.append("     values (?,?,?,?,?,?,?,?)  ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, piid);
                sql.setString(2, oti_tp_elementid);
                sql.setString(3, task_description);
                sql.setString(4, cqsjstr);
                sql.setInt(5, gjts);
                sql.setString(6, oti_tp_label);
                sql.setString(7, "1");
                sql.setString(8, yyzb);
                sql.executeUpdate();


                // An insert-select copies every user assigned to the old tpid onto the element id,
                // so no per-user loop is needed. A point without users inserts nothing.
                sqlBF.setLength(0);
                sqlBF.append(" insert into bpzone.ws_oti_d_task_users (piid,oti_tp_elementid,userid) ");
                sqlBF.append("     select ?,?,a.userid from bpzone.oti_d_task_users a where a.tpid = ?  ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, piid);
                sql.setString(2, oti_tp_elementid);
                sql.setString(3, tpid);
                sql.executeUpdate();
            }
        }

        return setReport(PRBean.ALLDONE, "初始化工单成功");
    }


    /**
     * 检测一次性事项是否结束，并在流程上进行路由
     *
     * @param para
     * @return
     * @throws Exception
     */
    public DataObject checkotiend(DataObject para) throws Exception
    {
        String piid = para.getString("piid");

        String pathkey = "";
        StringBuffer sqlBF = new StringBuffer();
        //需要获取一次性内容项
        sqlBF.setLength(0);
        // oti_piid is filled in by newOTIProcessSTM; without it the item was never started and
        // this step throws.
        sqlBF.append(" select a.oti_piid from bpzone.ws_oti_d a  ");
        sqlBF.append("     where a.piid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore vds = sql.executeQuery();
        String oti_piid = vds.getString(0, "oti_piid");

        if (oti_piid == null || oti_piid.equals("")) {
            throw new AppException("一次性事项开启失败！");
        } else {

            //获取事项流程实例的结束时间
            sqlBF.setLength(0);
            // The item instance counts as finished once the history view gives it an end time.
            sqlBF.append(" select a.endtime from bpzone.pi_hi_view a  ");
            sqlBF.append("     where a.piid = ?  ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_piid);
            DataStore otivds = sql.executeQuery();
            Date endtime = otivds.getDate(0, "endtime");
            if (endtime != null) {
                // pathkey stays empty while the instance is running and becomes goNext once it has
                // ended. It is returned under the key pathkey for routing.
                pathkey = "goNext";
            }

        }
        DataObject vdo = new DataObject();
        vdo.put("pathkey", pathkey);
        return vdo;
    }

    /**
     * 处理父子级流程图中的事件，获取列表数据
     *
     * @param processEle 流程元素
     * @param elementName 节点元素名称
     * @return
     */
    public static List<Element> getAllElement(Element processEle, String elementName)
    {

        // Collects the named direct children of the process element, then those of each direct
        // subProcess child; deeper nesting is not searched. For example, two top-level userTasks
        // plus a subProcess holding one userTask give a list of three, with the top-level ones
        // first.
        List<Element> eles = processEle.elements(elementName);
        List<Element> subprocessEles = processEle.elements("subProcess");
        List<Element> subEles = new ArrayList<>();
        for (int i = 0; i < subprocessEles.size(); i++) {
            Element subprocessEle = subprocessEles.get(i);
            subEles.addAll(subprocessEle.elements(elementName));
        }
        List<Element> listFinal = new ArrayList<>();
        listFinal.addAll(eles);
        listFinal.addAll(subEles);
        return listFinal;
    }

    /**
     * 在业务流图上发布流程
     *
     * @param para
     * @return
     * @throws Exception
     */
    public PRBean deployOTIToBPZoneSTM(DataObject para) throws Exception
    {
        String piid = para.getString("piid");
        // 事项名称
        String oti_pdalias = (String) ProcessUtil.getEVarByEid(piid, "oti_pdalias");
        LanePromptUtil.promptToTrace("正在发布事项【" + oti_pdalias + "】");

        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();

        sqlBF.setLength(0);
        sqlBF.append("select oti_pdid,oti_pdlabel ");
        sqlBF.append("  from bpzone.ws_oti_d ");
        sqlBF.append(" where piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        vds = sql.executeQuery();
        // A missing work-sheet row raises one error, and an empty oti_pdid is reported separately
        // below.
        if (vds.rowCount() == 0) {
            throw new AppException("未获取到业务流水号为【" + piid + "】的信息。");
        }

        String oti_pdid = vds.getString(0, "oti_pdid");
        String oti_pdlabel = vds.getString(0, "oti_pdlabel");

        if (oti_pdid == null || oti_pdid.equals("")) {
            throw new AppException("流程定义ID不存在。");
        }

        // Both deployment calls share one try block. Any failure rolls back the current
        // transaction and returns NOTHINGDONE with the exception message instead of throwing, so
        // the success prompt is not sent.
        try {
            OTIBPMNUtil.deployOTIToBPZone(piid);
            // Called with oti_pdid plus .1 (oti_123 becomes oti_123.1), the same suffixed form
            // that checkAnddeployOTIToBPZoneSTM uses as the Activiti key.
            OTIBPMNUtil.deployBVBPMN(oti_pdid + ".1", oti_pdlabel);
        } catch (Exception e) {
            Transaction transaction = TransactionManager.getTransaction();
            transaction.rollback();
            return setReport(PRBean.NOTHINGDONE, e.getMessage());
        }

        LanePromptUtil.promptToTrace("事项【" + oti_pdalias + "】发布成功");
        return setReport(PRBean.ALLDONE, "将OTI流程发布到BPZone中成功。");
    }

    /**
     * 开启事项
     *
     * @param para
     * @return
     * @throws Exception
     */
    public PRBean newOTIProcessSTM(DataObject para) throws Exception
    {

        //事项
        String piid = para.getString("piid");

        // 事项名称
        String oti_pdalias = (String) ProcessUtil.getEVarByEid(piid, "oti_pdalias");
        LanePromptUtil.promptToTrace("正在开启事项【" + oti_pdalias + "】");

        sql.setSql("select a.oti_pdid,a.oti_piid from bpzone.ws_oti_d a where a.piid = ? ");
        sql.setString(1, piid);
        DataStore otids = sql.executeQuery();
        if (otids == null || otids.rowCount() == 0) {
            throw new AppException("未获取到业务流水号为【" + piid + "】的信息。");
        }
        String oti_pdid = otids.getString(0, "oti_pdid");
        String oti_piid = otids.getString(0, "oti_piid");
        // If an instance is already recorded, the method returns success without starting another,
        // so rerunning it creates no duplicate instance, watcher or deployment.
        if (oti_piid != null && !oti_piid.equals("")) {
            return setReport(PRBean.ALLDONE, "流程开启成功");
        }

        // The instance is started with ORGROOT for both organisation arguments and an empty start
        // DataObject.
        oti_piid = ProcessUtil.newProcessIndependently("ORGROOT", "ORGROOT", oti_pdid,
                new DataObject());
        // The new id is stored both on the work-sheet row and on the item record; checkotiend
        // reads the first and checkAnddeployOTIToBPZoneSTM reads the second.
        sql.setSql("update bpzone.ws_oti_d set oti_piid = ? where piid = ? ");
        sql.setString(1, oti_piid);
        sql.setString(2, piid);
        sql.executeUpdate();

        sql.setSql("update bpzone.oti_d set oti_piid = ? where oti_pdid = ? ");
        sql.setString(1, oti_piid);
        sql.setString(2, oti_pdid);
        sql.executeUpdate();


        /**********activiti部分流程发布 start**************/
        sql.setSql("select a.oti_bpmn from bpzone.ws_oti_d a where a.piid = ? ");
        sql.setString(1, piid);
        DataStore vds = sql.executeQuery();

        // The stripped diagram saved earlier in oti_bpmn is decoded as UTF-8 and deployed after
        // the instance has already been started above.
        byte[] oti_bpmnByte = vds.getBlobAsByteArray(0, "oti_bpmn");
        String oti_bpmn = new String(oti_bpmnByte, "utf-8");
        OTIBPMNUtil.deployBPMN(oti_pdid, piid, oti_bpmn);
        /**********activiti部分流程发布 end**************/


        String userid = getUser().getUserid();
        StringBuffer sqlBF = new StringBuffer();
        //事项流程实例责任人
        sqlBF.setLength(0);
        // The current user is registered as a watcher of the new instance, with send_msg set to 0.
        sqlBF.append("insert into bpzone.oti_i_watcher ");
        sqlBF.append("  (oti_piid, userid, send_msg) ");
        sqlBF.append("values ");
        sqlBF.append("  (?, ?, ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, userid);
        sql.setString(3, "0");
        sql.executeUpdate();


        LanePromptUtil.promptToTrace("事项【" + oti_pdalias + "】开启成功");
        return setReport(PRBean.ALLDONE, "开启OTI_PI成功");
    }

    /**
     * 由原流程图转化为Activiti引擎能够接收的流程图
     *
     * @param bpmnOrig
     * @return
     * @throws BusinessException
     */
    private String covertOrigBPMNToRawBPMN(String bpmnOrig) throws BusinessException
    {

        Document document = null;
        try {
            // 解析时不加载外部实体
            SAXReader reader = new SAXReader();
            // External general entities, external parameter entities and external DTD loading are
            // all turned off, so the parse uses only the given text.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = reader.read(new StringReader(bpmnOrig));
        } catch (Exception e) {
            // Any failure while configuring or parsing becomes this single BusinessException.
            throw new BusinessException("传入流程图无法转化为Document对象");
        }

        // 根元素
        Element root = document.getRootElement();
        // Only the first process element under the root is processed.
        Element processEle = root.element("process");

        // 开始事件处理表单(extension)
        List<Element> startList = getAllElement(processEle, "startEvent");
        for (int j = 0; j < startList.size(); j++) {

            Element startEventEle = startList.get(j);

            // element returns the first child with that name, so at most one extensionElements is
            // removed from each start event; userTasks and sequence flows are handled the same way
            // below.
            Element extEle = startEventEle.element("extensionElements");
            if (extEle != null) {
                startEventEle.remove(extEle);
            }
        }

        // 用户任务定位表单(extension)和(documentation)
        List<Element> utList = getAllElement(processEle, "userTask");
        for (int j = 0; j < utList.size(); j++) {

            Element userTaskEle = utList.get(j);
            // 删除extension
            Element extEle = userTaskEle.element("extensionElements");
            if (extEle != null) {
                userTaskEle.remove(extEle);
            }
            // 删除documentation
            Element docEle = userTaskEle.element("documentation");
            if (docEle != null) {
                userTaskEle.remove(docEle);
            }
        }

        // 连接线处理表达式和表单
        List<Element> flowList = getAllElement(processEle, "sequenceFlow");
        // Sequence flows lose both their extensions and their condition expression, so the
        // rewritten diagram has only unconditional flows.
        for (int j = 0; j < flowList.size(); j++) {

            Element flowEle = flowList.get(j);

            // 删除extension
            Element extEle = flowEle.element("extensionElements");
            if (extEle != null) {
                flowEle.remove(extEle);
            }
            // 删除条件表达式conditionExpression
            Element conEle = flowEle.element("conditionExpression");
            if (conEle != null) {
                flowEle.remove(conEle);
            }
        }

        // The document is modified in place and then serialized; the input string itself is
        // unchanged.
        String rawBPMN = document.asXML();
        return rawBPMN;
    }

    /**
     * 检测修改后的流程图，发布流程
     *
     * @param para
     * @return
     * @throws AppException
     * @throws BusinessException
     * @throws UnsupportedEncodingException
     */
    public PRBean checkAnddeployOTIToBPZoneSTM(DataObject para) throws AppException,
            BusinessException, UnsupportedEncodingException
    {
        String piid = para.getString("piid");
        // 事项名称
        String oti_pdalias = (String) ProcessUtil.getEVarByEid(piid, "oti_pdalias");
        LanePromptUtil.promptToTrace("正在修改事项【" + oti_pdalias + "】");

        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();

        sqlBF.setLength(0);
        sqlBF.append("select oti_pdid,oti_pdlabel ");
        sqlBF.append("  from bpzone.ws_oti_d ");
        sqlBF.append(" where piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        vds = sql.executeQuery();
        if (vds.rowCount() == 0) {
            throw new AppException("未获取到业务流水号为【" + piid + "】的信息。");
        }

        String oti_pdid = vds.getString(0, "oti_pdid");

        if (oti_pdid == null || oti_pdid.equals("")) {
            throw new AppException("流程定义ID不存在。");
        }

        // The join with pi_view keeps an item instance only if pi_view still lists it. If none is
        // found, the method returns NOTHINGDONE before deploying anything.
        sql.setSql("select a.oti_piid from bpzone.oti_d a,bpzone.pi_view b where a.oti_pdid = ? and a.oti_piid = b.piid ");
        sql.setString(1, oti_pdid);
        DataStore oti_pids = sql.executeQuery();

        if (oti_pids == null || oti_pids.rowCount() == 0) {
            return setReport(PRBean.NOTHINGDONE, "修改的流程未开启或者已经结束，请检查。");
        }
        String oti_piid = oti_pids.getString(0, "oti_piid");

        LanePromptUtil.promptToTrace("修改事项【" + oti_pdalias + "】--发布新流程图。");
        // A deployment failure rolls back the current transaction and returns NOTHINGDONE; the
        // updates below run only after both calls succeed.
        try {
            OTIBPMNUtil.deployOTIToBPZone(piid);
            OTIBPMNUtil.replaceOldBPMNInActiviti(oti_pdid + ".1");
        } catch (Exception e) {
            Transaction transaction = TransactionManager.getTransaction();
            transaction.rollback();
            return setReport(PRBean.NOTHINGDONE, e.getMessage());
        }

        LanePromptUtil.promptToTrace("修改事项【" + oti_pdalias + "】--修改活动节点有权处理人。");
        sqlBF.setLength(0);
        // For every task under the instance tree (matched by rootpiid) whose task point has
        // assigned users, each user is added as a candidate. Users added during the edit can
        // therefore act on tasks that are already open.
        sqlBF.append("select distinct a.tid, b.userid ");
        sqlBF.append("  from bpzone.ti_view a, bpzone.oti_d_task_users b ");
        sqlBF.append(" where a.rootpiid = ? ");
        sqlBF.append("   and a.tpid = b.tpid ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        vds = sql.executeQuery();
        for (int i = 0; i < vds.rowCount(); i++) {
            String tid = vds.getString(i, "tid");
            String userid = vds.getString(i, "userid");
            ProcessUtil.addCandidateUserForTid(tid, userid);
        }

        sql.setSql("select a.oti_bpmn from bpzone.ws_oti_d a where a.piid = ? ");
        sql.setString(1, piid);
        DataStore vdstmp = sql.executeQuery();

        byte[] oti_bpmnByte = vdstmp.getBlobAsByteArray(0, "oti_bpmn");
        String oti_bpmn = new String(oti_bpmnByte, "utf-8");
        OTIBPMNUtil.deployBPMN(oti_pdid, piid, oti_bpmn);


        sqlBF.setLength(0);
        sqlBF.append("update " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task c ");
        sqlBF.append("   set description_ = ");
        sqlBF.append("       (select b.todoabstractmodel ");
        sqlBF.append("          from bpzone.ti_addition a, bpzone.task_point b ");
        sqlBF.append("         where a.tpid = b.tpid ");
        sqlBF.append("           and a.tid = c.id_) ");
        sqlBF.append(" where c.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // The same refresh is applied to history rows, limited to tasks that are still in
        // act_ru_task for the same process instance.
        sqlBF.append("update " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst d ");
        sqlBF.append("   set description_ = ");
        sqlBF.append("       (select b.todoabstractmodel ");
        sqlBF.append("          from bpzone.ti_addition   a, ");
        sqlBF.append("               bpzone.task_point    b ");
        sqlBF.append("         where a.tpid = b.tpid ");
        sqlBF.append("           and a.tid = d.id_) ");
        sqlBF.append(" where d.id_ in (select e.id_ from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_ru_task e where e.proc_inst_id_ = d.proc_inst_id_) ");
        sqlBF.append("   and d.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.executeUpdate();


        LanePromptUtil.promptToTrace("修改事项【" + oti_pdalias + "】--清除缓存。");
        // Cached beans are evicted for the definition, its .1 variant, each of its task points and
        // each duty-position task, so later reads go back to the updated tables.
        BeanCacheUtil.removePDBean(oti_pdid);
        BeanCacheUtil.removePDABean(oti_pdid + ".1");

        sql.setSql("  select a.tpid from bpzone.task_point a where a.pdid = ? ");
        sql.setString(1, oti_pdid);
        DataStore otiTpDs = sql.executeQuery();
        for (int i = 0; i < otiTpDs.size(); i++) {
            String tpid = otiTpDs.getString(i, "tpid");
            BeanCacheUtil.removeTDBean(tpid);
        }
        sql.setSql("  select a.dptdid from bpzone.dutyposition_task a where a.pdid = ? ");
        sql.setString(1, oti_pdid);
        DataStore otiDptDs = sql.executeQuery();
        for (int i = 0; i < otiDptDs.size(); i++) {
            String dptdid = otiDptDs.getString(i, "dptdid");
            BeanCacheUtil.removeDPBean(oti_pdid, dptdid);
        }
        // Looks up the Activiti definition id whose key is oti_pdid plus .1 and removes it from
        // the engine's process-definition cache, so the cached copy of the old diagram is not
        // reused. When no row matches, the cache is left as it is.
        sql.setSql(" select a.id_ from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_re_procdef a where a.key_ = ? ");
        sql.setString(1, oti_pdid + ".1");
        DataStore procdefds = sql.executeQuery();
        if (procdefds != null && procdefds.size() > 0) {
            String id_ = procdefds.getString(0, "id_");
            ProcessEngineConfigurationImpl peci = (ProcessEngineConfigurationImpl) ProcessEngineAPI
                    .getProcessEngine().getProcessEngineConfiguration();
            DeploymentManager deploymentCache = peci.getDeploymentManager();
            deploymentCache.getProcessDefinitionCache().remove(id_);
        }

        LanePromptUtil.promptToTrace("事项【" + oti_pdalias + "】修改成功");

        return setReport(PRBean.ALLDONE, "将OTI流程发布到BPZone中成功。");
    }

    @Override
    public DataObject getProcessVarFromWS(DataObject para) throws Exception
    {
        // Returns null, so this work sheet supplies no process variables.
        return null;
    }

    @Override
    public DataObject getWSData(DataObject para) throws Exception
    {
        // Returns null, so this work sheet supplies no data through this call.
        return null;
    }

}
