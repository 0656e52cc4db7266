/*
 * Serves the pages for a workflow item (keyed by oti_piid or piid) and its template (keyed by
 * oti_pdid): each public method takes a DataObject of request values and returns a DataObject of
 * results. The methods read bpzone tables and views and the Activiti user and history tables,
 * whose schema name comes from ProcessConstants.ACTIVITI_DB_NAME. Most statements go through the
 * inherited sql object, which is reused: for every query its text is replaced with setSql and its
 * parameters are bound again, so one statement must run before the next is prepared. Attachments
 * are stored as blobs in bpzone.oti_attachment. importOTIAttachment inserts them with empty task
 * ids, setBelongtp fills those ids in, and the listing methods pick an icon from the file
 * extension and from whether belong_tpid is set. Several methods branch on
 * DatabaseSessionUtil.getDBType() and throw AppException for any type other than Oracle or
 * PostgreSQL.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.duid.DuidUtil;
import com.solvovex.framework.workFlow.BPO;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.axis2.classloader.IoUtil;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Extends BPO, from which it takes the sql statement helper and getUser(), whose getUserid()
 * identifies the logged-in user in the permission checks and the per-user filters.
 */
public class OTIBPO extends BPO {

    /**
     * Loads the template behind an item instance and returns the flags the item page needs. The
     * join with process_define_in_activiti means a piid with no oti_d row, or whose oti_pdid has
     * no definition row, ends in AppException.
     */
    public DataObject fwdOTIPI(DataObject para)
            throws AppException, BusinessException {
        String piid = para.getString("piid");
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select a.oti_pdid, ");
        sqlBF.append("       a.oti_bpmn_deploy_version, ");
        sqlBF.append("       a.oti_pd_createuser, ");
        sqlBF.append("       b.pdlabel ");
        sqlBF.append("  from bpzone.oti_d a, bpzone.process_define_in_activiti b ");
        sqlBF.append(" where a.oti_piid = ? ");
        sqlBF.append("   and a.oti_pdid = b.pdid ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        // A null result and an empty result are both treated as "not found".
        DataStore vds = sql.executeQuery();
        if (vds == null || vds.rowCount() == 0) {
            throw new AppException("一次性事项开启失败！");
        } else {
            // Only row 0 is read; if the join gave several rows, the rest are ignored.
            String oti_pdid = vds.getString(0, "oti_pdid");
            String oti_bpmn_deploy_version = vds.getString(0, "oti_bpmn_deploy_version");
            String oti_pd_createuser = vds.getString(0, "oti_pd_createuser");
            String oti_pdlabel = vds.getString(0, "pdlabel");
            // The buffer is cleared before it is reused, so the second query does not carry the
            // first one's text.
            sqlBF.setLength(0);
            sqlBF.append("select 1 from bpzone.pi_view a where a.piid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            DataStore vds_tmp = sql.executeQuery();
            // isPIend is "true" when piid has no row in pi_view. It is passed on as a string,
            // while canedit below is a real boolean.
            String isPIend = "false";
            if (vds_tmp == null || vds_tmp.rowCount() == 0) {
                isPIend = "true";
            }
            boolean canedit = false;
            // Calling equals on the current user's id means a null creator column gives canedit
            // false rather than an exception.
            if (getUser().getUserid().equals(oti_pd_createuser)) {
                canedit = true;
            }
            DataObject vdo = new DataObject();
            vdo.put("oti_piid", piid);
            vdo.put("oti_pdid", oti_pdid);
            vdo.put("isPIend", isPIend);
            vdo.put("canedit", canedit);
            // The deploy version is returned under the key pdid_in_act, not under its column name.
            vdo.put("pdid_in_act", oti_bpmn_deploy_version);
            vdo.put("oti_pdlabel", oti_pdlabel);
            return vdo;
        }
    }

    /**
     * Gathers what the page shows for one task element (elementid) of an item. That covers the
     * template task settings plus a list of candidate names, whether a live task exists for the
     * element, and the newest handling record with its handler turned into a name.
     */
    public DataObject fwdOTITPInfo(DataObject para) throws AppException {
        String oti_pdid = para.getString("oti_pdid");
        String elementid = para.getString("elementid");
        String oti_piid = para.getString("oti_piid");
        String activiflag = "false";
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);

        // The two dialects differ only in how yyyy is turned into text: '1' becomes 'true', while
        // '0', any other value and NULL become 'false'. Oracle does this with decode, PostgreSQL
        // with a CASE.
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {       //oracle
            sqlBF.append(" select a.tpid,a.tdlabel oti_tp_label,b.cqsj,b.gjsj,b.task_description,decode(b.yyzb,'0','false','1','true','false') yyzb ");
            sqlBF.append("   from bpzone.task_point a,bpzone.oti_d_tp b  ");
            sqlBF.append("  where a.tpid = b.tpid  ");
            sqlBF.append("    and a.pdid = ?  ");
            sqlBF.append("    and a.elementid = ?  ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) { //postgre
            sqlBF.append(" select a.tpid,a.tdlabel oti_tp_label,b.cqsj,b.gjsj,b.task_description,case b.yyzb when '0' then 'false' when '1' then 'true' else 'false' end yyzb ");
            sqlBF.append("   from bpzone.task_point a,bpzone.oti_d_tp b  ");
            sqlBF.append("  where a.tpid = b.tpid  ");
            sqlBF.append("    and a.pdid = ?  ");
            sqlBF.append("    and a.elementid = ?  ");
        } else { //mysql or other
            // Any other database type throws before a query is run, so nothing is partly read.
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }

        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_pdid);
        sql.setString(2, elementid);
        // Row 0 of this result is read without a row check. Its tpid keys the candidate-user query
        // below, and the label is returned as oti_tp_label.
        DataStore vds1 = sql.executeQuery();
        String tpid = vds1.getString(0, "tpid");
        String oti_tp_label = vds1.getString(0, "oti_tp_label");
        sqlBF.setLength(0);
        // The database || operator joins last_ and first_ into one display name per candidate.
        sqlBF.append("  select b.last_ || b.first_ username ");
        sqlBF.append("    from bpzone.oti_d_task_users a, " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b  ");
        sqlBF.append("   where a.userid = b.id_  ");
        sqlBF.append("     and a.tpid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tpid);
        DataStore vds2 = sql.executeQuery();
        String username = "";
        // Names are joined with commas in query order, so candidates A, B and C give "A,B,C". With
        // no candidates the value stays the empty string.
        for (int i = 0; i < vds2.rowCount(); i++) {
            if (i == 0) {
                username = vds2.getString(i, "username");
            } else {
                username = username + "," + vds2.getString(i, "username");
            }
        }
        // The joined names are added as an extra column on row 0 of vds1, which is returned whole
        // as tpinfor.
        vds1.put(0, "username", username);

        // activiflag turns "true" when ti_view has at least one row for this instance at this
        // element. The query selects a constant because only the row count matters.
        sqlBF.setLength(0);
        sqlBF.append(" select 1  ");
        sqlBF.append("     from bpzone.ti_view a, bpzone.task_point b  ");
        sqlBF.append("    where a.tpid = b.tpid  ");
        sqlBF.append("      and a.piid = ?  ");
        sqlBF.append("      and b.elementid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, elementid);
        DataStore tivds = sql.executeQuery();
        if (tivds.rowCount() > 0)
            activiflag = "true";

        // This lists handling records for the element, newest first by handle_sj. Only row 0's
        // handler is resolved to a name below.
        sqlBF.setLength(0);
        sqlBF.append(" select b.name_, a.handler, a.handle_sj, a.work_summary  ");
        sqlBF.append("      from bpzone.ws_oti_i_ti a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst b, bpzone.task_point c  ");
        sqlBF.append("     where a.tid = b.id_  ");
        sqlBF.append("       and b.task_def_key_ = c.task_def_key_  ");
        sqlBF.append("       and b.proc_inst_id_ = ?  ");
        sqlBF.append("       and c.elementid = ?  ");
        sqlBF.append("       order by a.handle_sj desc ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, elementid);
        DataStore singletplist = sql.executeQuery();
        if(singletplist!=null && singletplist.rowCount()>0){
            String handler=singletplist.getString(0,"handler");
            sqlBF.setLength(0);
            // Only last_ is used for the handler here, and the raw handler id is kept when
            // act_id_user has no match.
            sqlBF.append("select b.last_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b where b.id_ = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, handler);
            DataStore handlerds = sql.executeQuery();
            String handlername="";
            if(handlerds==null || handlerds.rowCount()==0){
                handlername=handler;
            }else{
                handlername=handlerds.getString(0,"last_");
            }
            // The name replaces the handler id in row 0 only; any later rows still carry raw ids.
            singletplist.put(0,"handler",handlername);

        }



        // The page gets the settings row, the handling history, the live-task flag and the label
        // under separate keys.
        DataObject vdo = new DataObject();
        vdo.put("tpinfor", vds1);
        vdo.put("singletplist", singletplist);
        vdo.put("activiflag", activiflag);
        vdo.put("oti_tp_label", oti_tp_label);
        return vdo;
    }

    /**
     * Builds two HTML fragments for one element of an item. pdinfor holds the template task
     * settings. tiinfor holds a single timeline that mixes handling records and attachments
     * uploaded at that element, newest first.
     */
    public DataObject fwdOTITPHisList(DataObject para) throws AppException {
        StringBuffer pdinfor = new StringBuffer();
        StringBuffer tiinfor = new StringBuffer();

        String elementid = para.getString("elementid");
        String oti_piid = para.getString("oti_piid");
        // tmpds collects one row per timeline entry, with a "time" column and an "sbf" HTML
        // column, so that records from two queries can be sorted together.
        DataStore tmpds = new DataStore();          //备用DS

        //获取模板事项任务信息
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // The template is found through oti_d.oti_piid, so only the instance id and the element id
        // are needed.
        sqlBF.append(" select a.tdlabel oti_tp_label,b.cqsj,b.gjsj,b.task_description ");
        sqlBF.append("   from bpzone.task_point a,bpzone.oti_d_tp b,bpzone.oti_d c  ");
        sqlBF.append("  where a.tpid = b.tpid  ");
        sqlBF.append("    and a.pdid = c.oti_pdid  ");
        sqlBF.append("    and c.oti_piid = ?  ");
        sqlBF.append("    and a.elementid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, elementid);
        DataStore vds1 = sql.executeQuery();
        // Row 0 is read without a row check, as in fwdOTITPInfo.
        String oti_tp_label = vds1.getString(0, "oti_tp_label");
        String task_description = vds1.getString(0, "task_description");
        String gjsj = vds1.getString(0, "gjsj");
        String cqsj = vds1.getString(0, "cqsj");
        pdinfor.append("<div style=\"margin-left:20px;font-size:20px;color:#4682B4\">任务安排信息</div>");
        pdinfor.append("<div style=\"margin-left:40px;\">任务名称：" + oti_tp_label + "</div>");
        // The description goes through escapeHTMLCharacterEntities, and pre-wrap keeps its line
        // breaks when it is shown.
        if (task_description != null && !task_description.equals("")) {
            pdinfor.append("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp任务描述：<div style=\"margin-left:70px;margin-right:20px;padding-bottom:0px;white-space:pre-wrap\">" + FormUtil.escapeHTMLCharacterEntities(task_description) + "</div>");
        }

        // There are three cases. If gjsj is set, both values are shown in floated divs side by
        // side, with cqsj printed even when it is empty. If gjsj is empty and cqsj is set, only
        // cqsj is shown. If both are empty, neither is shown.
        if (gjsj != null && !gjsj.equals("")) {
            pdinfor.append("<div style=\"margin-left:40px;float:left;\">告警日期：" + gjsj + "</div>"
                    + "<div style=\"margin-left:40px;float:left;\">超期日期：" + cqsj + "</div>");
        }
        if (gjsj == null || gjsj.equals("")) {
            if (cqsj != null && !cqsj.equals("")) {
                pdinfor.append("<div style=\"margin-left:40px;\">超期日期：" + cqsj + "</div>");
            }
        }
        // The line break ends the settings block, so the floated divs above do not run into what
        // follows.
        pdinfor.append("<br/>");

        //获取流水事项任务信息
        tiinfor.append("<div style=\"margin-left:20px;font-size:20px;color:#4682B4\">任务办理信息</div>");
        sqlBF.setLength(0);
        sqlBF.append(" select a.tid, b.name_, a.handler, a.handle_sj, b.start_time_, a.work_summary  ");
        sqlBF.append("      from bpzone.ws_oti_i_ti a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst b, bpzone.task_point c  ");
        sqlBF.append("     where a.tid = b.id_  ");
        sqlBF.append("       and b.task_def_key_ = c.task_def_key_  ");
        sqlBF.append("       and b.proc_inst_id_ = ?  ");
        sqlBF.append("       and c.elementid = ?  ");
        sqlBF.append("       order by a.handle_sj desc ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, elementid);

        DataStore vds2 = sql.executeQuery();
        // For each handling record the handler id becomes a last_ name, or stays the raw id when
        // no user row exists. The record's HTML is then built and queued in tmpds.
        for (int i = 0; i < vds2.rowCount(); i++) {
            StringBuffer work_summraySBF = new StringBuffer();
            String handle_sj = vds2.getString(i, "handle_sj");
            String handler= vds2.getString(i,"handler");
            sqlBF.setLength(0);
            sqlBF.append("select b.last_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b where b.id_ = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, handler);
            DataStore handlerds = sql.executeQuery();
            String handlername="";
            if(handlerds==null || handlerds.rowCount()==0){
                handlername=handler;
            }else{
                handlername=handlerds.getString(0,"last_");
            }
            String work_summary = vds2.getString(i, "work_summary");
            // The handler name and the summary are HTML-escaped; the summary keeps its line breaks
            // through pre-wrap.
            work_summraySBF.append("<div style=\"margin-left:40px;\">●" + handle_sj + " 由【" + FormUtil.escapeHTMLCharacterEntities(handlername) + "】办理</div>");
            work_summraySBF.append("<div style=\"margin-left:50px;\">任务办理纪要：</div>");
            work_summraySBF.append("<div style=\"margin-left:70px;margin-right:20px;padding-bottom:0px;white-space:pre-wrap\">" + FormUtil.escapeHTMLCharacterEntities(work_summary) + "</div>");

            //把这条记录缓存到tmp里面去插入
            tmpds.put(tmpds.rowCount(), "time", handle_sj);
            // put at index rowCount() appends a new row, and rowCount() - 1 then points at that
            // same row to add its HTML. For example, with 2 rows queued the first put writes row
            // 2, the count becomes 3, and the second put also writes row 2.
            tmpds.put(tmpds.rowCount() - 1, "sbf", work_summraySBF.toString());
        }

        //查询任务关联的附件信息
        sqlBF.setLength(0);
        // The element's tpid is looked up through the instance's pdid in pi_hi_view. If it is
        // missing the method throws, so the handling records already queued are dropped with it.
        sqlBF.append("select a.tpid ");
        sqlBF.append("  from bpzone.task_point a, bpzone.pi_hi_view b ");
        sqlBF.append(" where a.pdid = b.pdid ");
        sqlBF.append("   and b.piid = ? ");
        sqlBF.append("   and a.elementid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, elementid);
        DataStore tpds = sql.executeQuery();
        if (tpds == null || tpds.rowCount() <= 0) {
            throw new AppException("找不到【" + elementid + "】对应的事项任务");
        }

        //获取该任务上传的附件
        String tpid = tpds.getString(0, "tpid");
        sqlBF.setLength(0);
        // Attachments are picked by upload_tpid, not belong_tpid, so both item and task
        // attachments uploaded at this element enter the timeline.
        sqlBF.append("select b.fileno,b.filename,b.belong_tpid,b.userid,b.upload_sj ");
        sqlBF.append("  from bpzone.oti_attachment b ");
        sqlBF.append(" where b.upload_tpid = ? ");
        sqlBF.append("   order by b.upload_sj desc ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tpid);
        DataStore vds3 = sql.executeQuery();

        if (vds3 != null && vds3.rowCount() > 0) {
            for (int j = 0; j < vds3.rowCount(); j++) {
                StringBuffer fileSBF = new StringBuffer();
                String fileno = vds3.getString(j, "fileno");
                String filename = vds3.getString(j, "filename");
                // The extension runs from the last dot to the end and is lowercased:
                // "report.final.DOCX" gives ".docx". A name with no dot gives "", which falls
                // through to the default icon.
                String file = filename.lastIndexOf(".") >= 0 ? filename.substring(filename.lastIndexOf("."), filename.length()) : "";
                String filetype = file.toLowerCase();

                String belong_tpid = vds3.getString(j, "belong_tpid");
                String tp = "";
                //不同文件图标不同,需要记录下文件类型
                if (belong_tpid != null && !belong_tpid.equals("")) { //任务附件,加载任务图片文件夹
                    // A non-empty belong_tpid marks a task attachment and selects icons from the
                    // task image folder; otherwise the item folder is used.
                    if (filetype != null && (filetype.equals(".doc") || filetype.equals(".docx"))) {
                        tp = "./jsp/workflow/OTI/images/task/word.png";
                    } else if (filetype != null && (filetype.equals(".xls") || filetype.equals(".xlsx"))) {
                        tp = "./jsp/workflow/OTI/images/task/exce.png";
                    } else if (filetype != null && (filetype.equals(".ppt") || filetype.equals(".pptx"))) {
                        tp = "./jsp/workflow/OTI/images/task/ppt.png";
                    } else if (filetype != null && (filetype.equals(".pdf"))) {
                        tp = "./jsp/workflow/OTI/images/task/pdf.png";
                    } else if (filetype != null && (filetype.equals(".txt"))) {
                        tp = "./jsp/workflow/OTI/images/task/txt.png";
                    } else if (filetype != null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))) {
                        tp = "./jsp/workflow/OTI/images/task/tp.png";
                    } else {
                        tp = "./jsp/workflow/OTI/images/task/qt.png";
                    }
                } else {
                    // The same extension-to-icon table as above, pointing at the item image
                    // folder.
                    if (filetype != null && (filetype.equals(".doc") || filetype.equals(".docx"))) {
                        tp = "./jsp/workflow/OTI/images/item/word.png";
                    } else if (filetype != null && (filetype.equals(".xls") || filetype.equals(".xlsx"))) {
                        tp = "./jsp/workflow/OTI/images/item/exce.png";
                    } else if (filetype != null && (filetype.equals(".ppt") || filetype.equals(".pptx"))) {
                        tp = "./jsp/workflow/OTI/images/item/ppt.png";
                    } else if (filetype != null && (filetype.equals(".pdf"))) {
                        tp = "./jsp/workflow/OTI/images/item/pdf.png";
                    } else if (filetype != null && (filetype.equals(".txt"))) {
                        tp = "./jsp/workflow/OTI/images/item/txt.png";
                    } else if (filetype != null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))) {
                        tp = "./jsp/workflow/OTI/images/item/tp.png";
                    } else {
                        tp = "./jsp/workflow/OTI/images/item/qt.png";
                    }
                }

                // The uploader's id is shown as last_, or as the raw id when there is no user row.
                String userid = vds3.getString(j, "userid");
                String upload_sj = vds3.getString(j, "upload_sj");
                sqlBF.setLength(0);
                sqlBF.append("select b.last_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b where b.id_ = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, userid);
                DataStore usernameds = sql.executeQuery();
                String username = "";
                if (usernameds == null || usernameds.rowCount() == 0) {
                    username = userid;
                } else {
                    username = usernameds.getString(0, "last_");
                }
                fileSBF.append("<div style=\"margin-left:40px;\">●" + upload_sj + "  由【" + FormUtil.escapeHTMLCharacterEntities(username) + "】添加附件</div>");
                fileSBF.append("<div style=\"margin-left:40px;\">");
                // tp is always one of the fixed relative image paths chosen above.
                fileSBF.append("<img style=\"float:left; margin-left:10px;\" src=" + tp + ">");
                // fileno and filename are first passed through escapeJs so they fit inside
                // single-quoted JavaScript strings, then HTML-escaped so they fit inside the
                // double-quoted onclick attribute. The order matters because the browser decodes
                // the attribute's HTML entities before the JavaScript runs.
                fileSBF.append("<div style=\"margin-left:10px;cursor: pointer;color:#4682B4;text-decoration:underline;float:left;font-size:16px;\" onclick=\"downloadOTIAttachment('" + FormUtil.escapeHTMLCharacterEntities(escapeJs(fileno)) + "','" + FormUtil.escapeHTMLCharacterEntities(escapeJs(filename)) + "')\">" + FormUtil.escapeHTMLCharacterEntities(filename) + "</div>");
                fileSBF.append("</div>");
                fileSBF.append("</br>");

                //把这条记录缓存到tmp里面去插入
                tmpds.put(tmpds.rowCount(), "time", upload_sj);
                // Same append pattern as for handling records: the first put adds a row, and
                // rowCount() - 1 addresses it.
                tmpds.put(tmpds.rowCount() - 1, "sbf", fileSBF.toString());
            }
        }

        //附件、事项任务都缓存完成，进行时间排序后存储
        tmpds.sortdesc("time");   //降序排时间
        // After the descending sort on "time", the fragments are appended in that order, so
        // handling records and attachments are interleaved by time. With no rows, tiinfor holds
        // only its heading.
        for (int t = 0; t < tmpds.rowCount(); t++) {
            String sbf = tmpds.getString(t, "sbf");
            tiinfor.append(sbf);
        }

        // Both fragments are returned as finished HTML strings, not as data rows.
        DataObject vdo = new DataObject();
        vdo.put("pdinfor", pdinfor.toString());
        vdo.put("tiinfor", tiinfor.toString());
        return vdo;
    }


    /**
     * 根据piid查询事项基本信息
     */
    public DataObject getProcessInfo(DataObject para) throws AppException {
        // A null or empty oti_piid is rejected before any query is run.
        String oti_piid = para.getString("oti_piid");
        if(oti_piid==null || oti_piid.equals("")){
            throw new AppException("业务流水号为空。");
        }
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select b.oti_pdlabel, ");
        sqlBF.append("       a.oti_pdcomments, ");
        sqlBF.append("       c.last_||c.first_ oti_pd_createuser, ");
        sqlBF.append("       b.oti_pi_create_sj, ");
        sqlBF.append("       b.oti_pi_end_sj ");
        // The inner join on act_id_user means an item whose creator has no user row comes back
        // with no rows. The DataStore is returned as it is, whether empty or not.
        sqlBF.append("  from bpzone.oti_d a, bpzone.oti_d_view b, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user c ");
        sqlBF.append(" where a.oti_pdid = b.oti_pdid ");
        sqlBF.append("   and b.oti_pd_createuser = c.id_ ");
        sqlBF.append("   and a.oti_piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        DataStore vds = sql.executeQuery();
        DataObject result = new DataObject();
        result.put("pdinfo", vds);
        return result;
    }

    /**
     * 判断事项是否办理完毕
     */
    public DataObject checkOTIEnd(DataObject para) throws AppException, BusinessException {
        // The item counts as finished when pi_hi_view has an endtime for it. msg is "end" in that
        // case and message text otherwise, so callers must compare msg with "end".
        String oti_piid = para.getString("oti_piid");
        DataObject vdo;
        vdo = new DataObject();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select a.endtime from bpzone.pi_hi_view a ");
        sqlBF.append("    where a.piid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        DataStore vds = sql.executeQuery();
        // Row 0 is read without a row check, and the value is taken as a Date through getDate.
        Date endTime = vds.getDate(0, "endtime");
        if (endTime == null) {
            vdo.put("msg", "事项未办理完毕，不能执行下一步。");
            return vdo;
        } else {
            vdo.put("msg", "end");
            return vdo;
        }
    }


    /**
     * Validates a proposed item name. resulttxt is "true" when the name is accepted, otherwise it
     * holds the message to show. The checks run in order: empty, then too long, then already in
     * use.
     */
    public DataObject checkOTIPdalias(DataObject para) throws AppException, BusinessException {
        String oti_pdalias = para.getString("oti_pdalias");
        DataObject result=new DataObject();
        if(oti_pdalias==null || oti_pdalias.equals("")){
            result.put("resulttxt", "事项名称不能为空，请重新填写！");
            return result;
        }
        // length() counts UTF-16 characters, so the limit is 50 characters whatever the script.
        int length = oti_pdalias.length();
        if(length>50){
            result.put("resulttxt", "事项名称最多为50个英文或25个汉字，请重新填写！");
            return result;
        }
        // Any non-empty text from OTIUtil is treated as a rejection and shown as the message.
        String otiExistsMsg = OTIUtil.isOTI_PdlabelExists(oti_pdalias);  //校验事项名称是否存在
        if (otiExistsMsg != null && !otiExistsMsg.equals("")) {
            result.put("resulttxt", otiExistsMsg);
            return result;
        }
        result.put("resulttxt", "true");
        return result;
    }

    /**
     * 判断当前用户是否是该事项的关注人
     */
    public DataObject isCurrentUserOTIWatcher(DataObject para) throws AppException, BusinessException {
        // Reads the key "piid" (not "oti_piid") and answers with the string "true" or "false"
        // under isCurrentUserOTIWatcher.
        String oti_piid = para.getString("piid");
        String userid=getUser().getUserid();
        DataObject vdo;
        vdo = new DataObject();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select 1 from bpzone.oti_i_watcher_view a where a.oti_piid = ? and a.userid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, userid);
        DataStore vds = sql.executeQuery();
        String isCurrentUserOTIWatcher="true";
        if (vds == null || vds.rowCount() == 0) {
            isCurrentUserOTIWatcher="false";
        }
        vdo.put("isCurrentUserOTIWatcher", isCurrentUserOTIWatcher);
        return vdo;
    }

    /**
     * 删除当前事项的关注人
     */
    public DataObject deleteOTIWatcher(DataObject para) throws AppException, BusinessException {
        // Only a user that OTIUtil confirms as the item's assigner may remove a watcher. Otherwise
        // BusinessException is thrown before any delete. The result is an empty DataObject.
        String oti_piid = para.getString("piid");
        String watcherid=para.getString("userid");
        String userid = getUser().getUserid();
        if(!OTIUtil.isUserOTIAssignerByPiid(oti_piid, userid)){	throw new BusinessException("当前用户不是事项的安排人，无权删除事项关注人。");}
        OTIUtil.deleteOTIWatcher(oti_piid, watcherid);
        return new DataObject();
    }

    /**
     * 新增当前事项的关注人
     */
    public DataObject addOTIWatcher(DataObject para) throws AppException, BusinessException {
        // Uses the same assigner check as deleteOTIWatcher, which has to pass before the watcher
        // is added.
        String oti_piid = para.getString("piid");
        String watcherid=para.getString("userid");
        String userid = getUser().getUserid();
        if(!OTIUtil.isUserOTIAssignerByPiid(oti_piid, userid)){	throw new BusinessException("当前用户不是事项的安排人，无权删除事项关注人。");}
        OTIUtil.addOTIWatcher(oti_piid, watcherid);
        return new DataObject();
    }

    /**
     * Reports what an opened item is waiting for. resultcode is "1" for an assign_oti instance,
     * "2" for a modify_oti instance, and "0" when nothing matches or the pdid is anything else.
     */
    public DataObject showOTIAdjust(DataObject para) throws AppException, BusinessException {
        String piid = para.getString("piid");

        StringBuffer sqlBF = new StringBuffer();
        //首先判断是否有流水事项记录(未结束的)
        DataStore vds = new DataStore();
        sqlBF.setLength(0);
        // The join goes from piid through ws_oti_d to the item instance, then to its live tasks in
        // ti_view, their task points, and each point's candidate users with names. It yields one
        // row per live task per candidate.
        sqlBF.append("select a.pdid, b.oti_pdlabel, d.tdlabel, f.last_ || f.first_ username ");
        sqlBF.append("  from bpzone.pi_hi_view_with_define_info a, ");
        sqlBF.append("       bpzone.ws_oti_d                    b, ");
        sqlBF.append("       bpzone.ti_view                     c, ");
        sqlBF.append("       bpzone.task_point                  d, ");
        sqlBF.append("       bpzone.oti_d_task_users            e, ");
        sqlBF.append("       " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user               f ");
        sqlBF.append(" where a.piid = b.piid ");
        sqlBF.append("   and b.oti_piid = c.piid ");
        sqlBF.append("   and c.tpid = d.tpid ");
        sqlBF.append("   and d.tpid = e.tpid ");
        sqlBF.append("   and e.userid = f.id_ ");
        sqlBF.append("   and a.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        vds = sql.executeQuery();

        String Msg = "事项未开启成功或已结束，请检查！";
        String code = "0";
        // No row means the item never started, has no live task, or has no named candidate; all of
        // these give code "0".
        if (vds.rowCount() == 0) {
            //此时进入返回页面，是因为未开启成功,或者事项已经办理完毕。
            DataObject result = new DataObject();
            result.put("resultcode", code);
            result.put("resulttxt", Msg);
            return result;
        } else {
            //这里就只取第一个吧，虽然可能有多个任务
            String pdid = vds.getString(0, "pdid");
            String pdlabel = vds.getString(0, "oti_pdlabel");
            String username = vds.getString(0, "username");
            String tdlabel = vds.getString(0, "tdlabel");


            if (pdid != null && pdid.equals("assign_oti")) {
                if (vds.rowCount() == 1) {
                    Msg = "事项[" + pdlabel + "]已安排成功，等待[" + username + "]办理任务[" + tdlabel + "]";
                    code = "1";
                } else {
                    Msg = "事项[" + pdlabel + "]已安排成功，等待[" + username + "]等责任人办理任务[" + tdlabel + "]";
                    code = "1";
                }
                DataObject result = new DataObject();
                result.put("resultcode", code);
                result.put("resulttxt", Msg);
                return result;
            } else if (pdid != null && pdid.equals("modify_oti")) {
                if (vds.rowCount() == 1) {
                    Msg = "事项[" + pdlabel + "]已修改成功，等待[" + username + "]办理任务[" + tdlabel + "]";
                    code = "2";
                } else {
                    Msg = "事项[" + pdlabel + "]已修改成功，等待[" + username + "]等责任人办理任务[" + tdlabel + "]";
                    code = "2";
                }
                DataObject result = new DataObject();
                result.put("resultcode", code);
                result.put("resulttxt", Msg);
                return result;
            } else {
                DataObject result = new DataObject();
                result.put("resultcode", code);
                result.put("resulttxt", Msg);
                return result;
            }
        }


    }

    /**
     * Lists the items the current user watches whose label contains module_pdlabel, newest first,
     * and echoes oti_pdcomments back. Both keys default to "", and an empty label pattern "%%"
     * matches every non-null label.
     */
    public DataObject getModuleOTI(DataObject para) throws AppException, BusinessException {
        String module_pdlabel = para.getString("module_pdlabel", "");
        String oti_pdcomments = para.getString("oti_pdcomments", "");
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select a.oti_pdid module_pdid, a.oti_pdlabel module_pdlabel,c.oti_pdcomments, b.last_||b.first_ oti_pd_createuser, a.oti_pi_create_sj  ");
        sqlBF.append("  from bpzone.oti_i_watcher_view a,"+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b,bpzone.oti_d c  ");
        sqlBF.append(" where a.oti_pd_createuser = b.id_  ");
        sqlBF.append("   and a.oti_pdid = c.oti_pdid  ");
        sqlBF.append("   and a.oti_pdlabel like ?  ");
        sqlBF.append("   and a.userid = ? ");
        sqlBF.append("   order by oti_pi_create_sj desc ");
        sql.setSql(sqlBF.toString());
        sql.setSql(sqlBF.toString());
        // The wildcards are added here, so the caller passes plain text.
        sql.setString(1, "%" + module_pdlabel + "%");
        sql.setString(2, getUser().getUserid());
        DataStore vds = sql.executeQuery();
        DataObject vdo = new DataObject();
        vdo.put("moduleoti", vds);
        vdo.put("oti_pdcomments", oti_pdcomments);
        return vdo;
    }


    /**
     * 模板流程图预览
     */
    public DataObject viewProcessDiagram(DataObject para) throws AppException, UnsupportedEncodingException {
        //根据pdid读取数据库的dpmnpng
        String pdid = para.getString("pdid");
        // Returns the stored diagram blob of a definition as bytes under imageStream, and throws
        // AppException when the pdid has no row.
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select a.dpmnpng from bpzone.process_define_in_activiti a where a.pdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdid);
        DataStore vds = sql.executeQuery();
        if (vds != null && vds.rowCount() > 0) {
            byte[] dpmnpng = vds.getBlobAsByteArray(0,"dpmnpng");
            DataObject result = new DataObject();
            result.put("imageStream", dpmnpng);
            return result;
        } else {
            throw new AppException("查询的模板事项不存在流程图");
        }
    }


    /**
     * 打开事项查询页面
     */
    public DataObject fwdOTIQuery(DataObject para) throws AppException, BusinessException {
        //所有年份内容 动态生成
        DataStore yeards = new DataStore();
        // yeards gets one row per year, counting down from the current year to the fixed start
        // year in the loop bound. Row i stores year currentyear - i under the column named i, so
        // row 0 column "0" is the current year and row 1 column "1" the year before.
        int currentyear = DateUtil.getCurrentYear();
        String currentmonthStr = DateUtil.getCurrentDateToString("yyyyMM");
        // substring(4) of a yyyyMM string keeps the two-digit month, leading zero included, for
        // example "07".
        String currentmonth = currentmonthStr.substring(4);
        for (int i = 0; i <= (currentyear - 2017); i++) { //从2017年算起
            yeards.put(i, i + "", (currentyear - i) + "");
        }

        //获取当前登录人员的待安排事项数量
        DataObject countvdo = getPlaningOTICount(para);
        // The count is the row count of the same query that getPlaningOTI lists, so the page count
        // and the list stay in step.
        int count = countvdo.getInt("count");


        DataObject vdo = new DataObject();
        vdo.put("yeards", yeards);
        vdo.put("currentyear", currentyear + "");
        vdo.put("currentmonth", currentmonth);
        vdo.put("count", count);
        return vdo;
    }

    /**
     * 获取当前待安排的事项数量
     */
    public DataObject getPlaningOTICount(DataObject para) throws AppException, BusinessException {
        // Finds templates created by the current user that have no oti_piid yet and are tied
        // through ws_oti_d to a running assign_oti instance in pi_view_with_define_info.
        String userid = getUser().getUserid();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select distinct a.oti_pdid, ");
        sqlBF.append("                a.oti_pdalias oti_pdlabel, ");
        sqlBF.append("                a.oti_pd_create_sj, ");
        sqlBF.append("                b.piid ");
        sqlBF.append("  from bpzone.oti_d_view                  a, ");
        sqlBF.append("       bpzone.ws_oti_d                    b, ");
        sqlBF.append("       bpzone.pi_view_with_define_info d ");
        sqlBF.append(" where a.oti_pdid = b.oti_pdid ");
        // Both NULL and '' are tested, since an empty oti_piid may be stored either way depending
        // on the database.
        sqlBF.append("   and (a.oti_piid is null or a.oti_piid = '') ");
        sqlBF.append("   and b.piid = d.piid ");
        sqlBF.append("   and d.pdid = 'assign_oti' ");
        sqlBF.append("   and a.oti_pd_createuser = ? ");
        sqlBF.append(" order by oti_pd_create_sj desc ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, userid);
        DataStore vds = sql.executeQuery();
        // Because distinct covers all four columns, one template linked to two instance rows
        // counts twice.
        int count = vds.rowCount();
        DataObject vdo = new DataObject();
        vdo.put("count", count);
        return vdo;
    }

    /**
     * 获取当前全部待安排的事项
     */
    public DataObject getPlaningOTI(DataObject para) throws AppException, BusinessException {
        // Same SQL as getPlaningOTICount; a change to one must be made in the other to keep the
        // count matching the list.
        String userid = getUser().getUserid();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select distinct a.oti_pdid, ");
        sqlBF.append("                a.oti_pdalias oti_pdlabel, ");
        sqlBF.append("                a.oti_pd_create_sj, ");
        sqlBF.append("                b.piid ");
        sqlBF.append("  from bpzone.oti_d_view                  a, ");
        sqlBF.append("       bpzone.ws_oti_d                    b, ");
        sqlBF.append("       bpzone.pi_view_with_define_info d ");
        sqlBF.append(" where a.oti_pdid = b.oti_pdid ");
        sqlBF.append("   and (a.oti_piid is null or a.oti_piid = '') ");
        sqlBF.append("   and b.piid = d.piid ");
        sqlBF.append("   and d.pdid = 'assign_oti' ");
        sqlBF.append("   and a.oti_pd_createuser = ? ");
        sqlBF.append(" order by oti_pd_create_sj desc ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, userid);
        DataStore vds = sql.executeQuery();
        DataObject vdo = new DataObject();
        vdo.put("planingoti", vds);
        return vdo;
    }


    /**
     * 查询当前用户关注的事项
     */
    public DataObject queryWatchedOti(DataObject para) throws AppException, BusinessException {
        // Lists the items the current user watches, filtered by time window, state, creator and
        // label. Each row gets zt status text and a ztflag, and rows are ordered by ztflag.
        String querytype = para.getString("querytype");
        String oti_pdlabel = para.getString("oti_pdlabel");
        String userid = para.getString("userid");
        String querytimeyear = para.getString("querytimeyear");
        String querytimemonth = para.getString("querytimemonth");
        String currentUser = getUser().getUserid();
        //事先处理好月最后一天
        String endtime = "";
        //进行时间逻辑判断，有月必须有年，无年有月时，只查当前年
        if (querytimeyear == null || querytimeyear.equals("")) {
            // A month without a year is read as that month of the current year.
            if (querytimemonth != null && !querytimemonth.equals("")) {
                int currentyear = DateUtil.getCurrentYear();
                querytimeyear = currentyear + "";
            }
        }
        //进行时间逻辑判断， 都没给，查当前年月
        if ((querytimeyear == null || querytimeyear.equals("")) && (querytimemonth == null || querytimemonth.equals(""))) {
            // With neither value given, the current year and the characters from index 4 of
            // getCurrentYearMonthToString() are used.
            int currentyear = DateUtil.getCurrentYear();
            querytimeyear = currentyear + "";
            querytimemonth= DateUtil.getCurrentYearMonthToString().substring(4);
        }


        // By this point querytimeyear is always set, either passed in or defaulted above. A
        // non-numeric year makes parseInt throw NumberFormatException.
        String queryLastYear=(Integer.parseInt(querytimeyear)-1)+""; //上一年
        String queryNextYear=(Integer.parseInt(querytimeyear)+1)+""; //下一年

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select a.oti_pdid,c.oti_pdlabel,b.last_||b.first_ oti_pd_createuser,a.oti_pd_create_sj,a.oti_piid,a.oti_pi_create_sj,a.oti_pi_end_sj  ");
        sqlBF.append("   from bpzone.oti_i_watcher_view a,"+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b,bpzone.oti_d_view c ");
        sqlBF.append("  where a.oti_pd_createuser = b.id_  ");
        sqlBF.append("    and a.oti_pdid = c.oti_pdid  ");
        //开启或者结束时间
        if (querytimeyear != null && !querytimeyear.equals("") && (querytimemonth == null || querytimemonth.equals(""))) {
            // For year Y the bounds are the literal strings (Y-1)-12-31 and (Y+1)-01-01. A row
            // matches if it was created inside the window, ended inside it, spans all of it, or
            // was created before it and is still open.
            sqlBF.append("    and ((a.oti_pi_create_sj between '" + queryLastYear + "-12-31' and '" + queryNextYear + "-01-01') ");
            sqlBF.append("     or (a.oti_pi_end_sj between '" + queryLastYear + "-12-31' and '" + queryNextYear + "-01-01') ");
            sqlBF.append("     or (a.oti_pi_create_sj <= '" + queryLastYear + "-12-31' and a.oti_pi_end_sj >= '" + queryNextYear + "-01-01') ");
            sqlBF.append("     or (a.oti_pi_create_sj <= '" + queryLastYear + "-12-31' and a.oti_pi_end_sj is null)) ");
        }
        if (querytimeyear != null && !querytimeyear.equals("") && (querytimemonth != null && !querytimemonth.equals(""))) {
            // Neighbouring months are zero-padded to two digits: month "05" gives "04" and "06".
            // Month "01" gives 0, and month "12" gives 13; the lines after the existing comment
            // move both of these into the adjoining year.
            int lastMouth=Integer.parseInt(querytimemonth)-1;
            int nextMouth=Integer.parseInt(querytimemonth)+1;
            String queryLastMouth=lastMouth>=10?(lastMouth+""):("0"+lastMouth);
            String queryNextMouth=nextMouth>=10?(nextMouth+""):("0"+nextMouth);
            // the month before January is December of the year before, the one after December January of the next
            String lastYM = lastMouth == 0 ? queryLastYear + "-12" : querytimeyear + "-" + queryLastMouth;
            String nextYM = nextMouth == 13 ? queryNextYear + "-01" : querytimeyear + "-" + queryNextMouth;
            // endtime is the last day of the previous month, from the yyyyMM form of lastYM. For
            // month 03 of year Y the window therefore runs from Y-02-<that day> to Y-04-01, and it
            // matches in the same four ways as the yearly window.
            endtime= DateUtil.getLastDayOfMonth(lastYM.replace("-", ""));
            sqlBF.append("    and ((a.oti_pi_create_sj between '" + lastYM + "-" + endtime + "' and '" + nextYM + "-01') ");
            sqlBF.append("     or (a.oti_pi_end_sj between '" + lastYM + "-" + endtime + "' and '" + nextYM + "-01') ");
            sqlBF.append("     or (a.oti_pi_create_sj <= '" + lastYM + "-" + endtime + "' and a.oti_pi_end_sj >= '" + nextYM + "-01') ");
            sqlBF.append("     or (a.oti_pi_create_sj <= '" + lastYM + "-" + endtime + "' and a.oti_pi_end_sj is null)) ");
        }
        //存在条件查询类型
        if (querytype.equals("2")) { //如果是已结束
            // querytype "2" keeps only ended items and "3" only open ones; any other value adds no
            // state filter. querytype must not be null, because equals is called on it.
            sqlBF.append("    and a.oti_pi_end_sj is not null     ");
        }
        if (querytype.equals("3")) { //如果是未结束
            sqlBF.append("    and a.oti_pi_end_sj is null     ");
        }
        //存在条件查询用户
        if (userid != null && !userid.equals("")) {
            // The placeholders appear in a fixed order: creator, then label, then current user.
            // The binding below must follow the same conditions to keep the indexes in line.
            sqlBF.append("    and a.oti_pd_createuser = ?    ");
        }
        //存在安排事项模糊查询
        if (oti_pdlabel != null && !oti_pdlabel.equals("")) {
            sqlBF.append("    and a.oti_pdlabel like ?    ");
        }
        //当前人员限制
        sqlBF.append("    and a.userid = ?     ");
        sqlBF.append("   order by oti_pi_create_sj desc     ");
        sql.setSql(sqlBF.toString());
        // paraIndex only moves for clauses that were appended. With only a label given, the label
        // binds to 1 and the current user to 2; with neither given, the current user binds to 1.
        int paraIndex = 1;
        if (userid != null && !userid.equals("")) {
            sql.setString(paraIndex++, userid);
        }
        if (oti_pdlabel != null && !oti_pdlabel.equals("")) {
            sql.setString(paraIndex++, "%" + oti_pdlabel + "%");
        }
        sql.setString(paraIndex, currentUser);
        DataStore vds = sql.executeQuery();

        //增加事项状态
        DataStore labelds=new DataStore();
        // ztflag is "0" for a finished item, "1" for an open item with no live task, and "2" for
        // an open item with live tasks. zt holds the matching text.
        for(int i=0;i<vds.rowCount();i++){
            String zt="";
            String ztflag="0";
            String oti_pi_end_sj=vds.getString(i,"oti_pi_end_sj");
            if(oti_pi_end_sj==null || oti_pi_end_sj.equals("")){
                //说明还没完成 进入到查询任务接口拼接成语句，查询当前的任务
                //1.查询当前流程正在办理的任务
                String oti_piid=vds.getString(i,"oti_piid");
                sqlBF.setLength(0);
                // Live tasks of this instance, with their labels and any assignee.
                sqlBF.append("select b.tpid,b.tdlabel,a.assignee_ ");
                sqlBF.append("  from bpzone.ti_view a, bpzone.task_point b  ");
                sqlBF.append(" where a.tpid = b.tpid  ");
                sqlBF.append("   and a.piid = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, oti_piid);
                labelds=sql.executeQuery();
                if(labelds==null || labelds.rowCount()==0){
                    //没有正在办理的任务
                    zt="事项正在办理";
                    ztflag="1";
                    vds.put(i,"zt",zt);
                    vds.put(i,"ztflag",ztflag);
                }else{
                    DataStore usernameds=new DataStore();
                    //拼接任务语句
                    String tpid="";
                    String tdlabel="";
                    String assignee_user_id="";
                    String username="";
                    // zt is built task by task and joined with commas. An assigned task names its
                    // assignee (last_||first_). An unclaimed task names the first candidate, with
                    // different wording for none, one, or several candidates.
                    for(int j=0;j<labelds.rowCount();j++){
                        tdlabel=labelds.getString(j,"tdlabel");
                        assignee_user_id=labelds.getString(j,"assignee_");
                        if(j==0){
                            if(assignee_user_id!=null && !assignee_user_id.equals("")){
                                //说明是已签收的 需要获取姓名
                                sqlBF.setLength(0);
                                sqlBF.append("select a.last_ || a.first_ username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a where a.id_ = ? ");
                                sql.setSql(sqlBF.toString());
                                sql.setString(1,assignee_user_id);
                                usernameds=sql.executeQuery();
                                // In the assigned case row 0 of the name lookup is read without a
                                // row check.
                                username=usernameds.getString(0,"username");
                                zt="任务["+tdlabel+"]正在由["+username+"]办理";
                            }else{
                                //说明是未签收的 要获取当前的候选人
                                tpid=labelds.getString(j,"tpid");
                                sqlBF.setLength(0);
                                sqlBF.append("select b.last_ || b.first_ username ");
                                sqlBF.append("  from bpzone.oti_d_task_users a, " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b ");
                                sqlBF.append(" where a.userid = b.id_ ");
                                sqlBF.append("   and a.tpid = ? ");
                                sql.setSql(sqlBF.toString());
                                sql.setString(1, tpid);
                                usernameds = sql.executeQuery();
                                if(usernameds==null || usernameds.rowCount()==0){
                                    zt="任务["+tdlabel+"]正在等待签领";
                                }else{
                                    username=usernameds.getString(0,"username");
                                    if(usernameds.rowCount()==1){
                                        zt="任务["+tdlabel+"]正在等待["+username+"]签领";
                                    }else{
                                        zt="任务["+tdlabel+"]正在等待["+username+"]等人签领";
                                    }
                                }
                            }
                        }else{
                            // Same lookups as for the first task, but the text is appended after a
                            // comma.
                            if(assignee_user_id!=null && !assignee_user_id.equals("")){
                                sqlBF.setLength(0);
                                sqlBF.append("select a.last_ || a.first_ username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a where a.id_ = ? ");
                                sql.setSql(sqlBF.toString());
                                sql.setString(1,assignee_user_id);
                                usernameds=sql.executeQuery();
                                username=usernameds.getString(0,"username");
                                zt=zt+",任务["+tdlabel+"]正在由["+username+"]办理";
                            }else{
                                tpid=labelds.getString(j,"tpid");
                                sqlBF.setLength(0);
                                sqlBF.append("select b.last_ || b.first_ username ");
                                sqlBF.append("  from bpzone.oti_d_task_users a, " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b ");
                                sqlBF.append(" where a.userid = b.id_ ");
                                sqlBF.append("   and a.tpid = ? ");
                                sql.setSql(sqlBF.toString());
                                sql.setString(1, tpid);
                                usernameds = sql.executeQuery();
                                if(usernameds==null || usernameds.rowCount()==0){
                                    zt=zt+",任务["+tdlabel+"]正在等待签领";
                                }else{
                                    username=usernameds.getString(0,"username");
                                    if(usernameds.rowCount()==1){
                                        zt=zt+",任务["+tdlabel+"]正在等待["+username+"]签领";
                                    }else{
                                        zt=zt+",任务["+tdlabel+"]正在等待["+username+"]等人签领";
                                    }
                                }
                            }
                        }
                    }
                    ztflag="2";
                    vds.put(i,"zt",zt);
                    vds.put(i,"ztflag",ztflag);
                }
            }else{
                // A finished item keeps ztflag "0".
                zt="事项办理完成";
                vds.put(i,"zt",zt);
                vds.put(i,"ztflag",ztflag);
            }
        }

        //根据ztflag进行排序，降序
        vds.multiSort("ztflag:desc");


        // After the descending multiSort on ztflag, rows with live tasks ("2") come first, then
        // open items without a task ("1"), then finished items ("0").
        DataObject vdo = new DataObject();
        vdo.put("watchedotids", vds);
        return vdo;
    }


    /**
     * 用户选择窗-按照关注人的选择
     */
    public DataObject getUserInforByWatcher(DataObject para) throws AppException, BusinessException {
        // Lists the distinct creators of items the current user watches. When username is given,
        // creator id, last_ or first_ must contain it; the input is upper-cased but the columns
        // are not, so whether it matches depends on how names are stored.
        String username = para.getString("username"); //首次进入获取全部安排人信息,有的话就模糊查询
        DataStore vds=new DataStore();
        StringBuffer sqlBF = new StringBuffer();
        if(username!=null && !username.equals("")){
            sqlBF.setLength(0);
            sqlBF.append(" select distinct a.last_||a.first_ username,b.oti_pd_createuser userid  ");
            sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a,bpzone.oti_i_watcher_view b ");
            sqlBF.append("   where a.id_ = b.oti_pd_createuser ");
            sqlBF.append("     and b.userid = ? ");
            sqlBF.append("     and (a.id_ like ? or a.last_ like ? or a.first_ like ?)  ");
            sqlBF.append("   order by userid ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, getUser().getUserid());
            // The same upper-cased pattern binds to all three LIKE placeholders.
            sql.setString(2,"%"+username.toUpperCase()+"%");
            sql.setString(3,"%"+username.toUpperCase()+"%");
            sql.setString(4,"%"+username.toUpperCase()+"%");
            vds = sql.executeQuery();
        }else {
            sqlBF.setLength(0);
            sqlBF.append("select distinct a.last_||a.first_ username,b.oti_pd_createuser userid   ");
            sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a ,bpzone.oti_i_watcher_view b ");
            sqlBF.append("   where a.id_ = b.oti_pd_createuser ");
            sqlBF.append("     and b.userid = ? ");
            sqlBF.append("   order by userid ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, getUser().getUserid());
            vds=sql.executeQuery();
        }
        DataObject vdo = new DataObject();
        vdo.put("userinfor", vds);
        return vdo;
    }



    /**
     * 存入piid对应的模板事项
     */
    public DataObject saveModulePdid(DataObject para) throws Exception {
        // Saves module_pdid as the variable "module_pdid" on the process execution piid and
        // returns null.
        String piid = para.getString("piid");
        String module_pdid = para.getString("module_pdid");
        ProcessUtil.setEVarByEid(piid, "module_pdid", module_pdid);
        return null;
    }

    /**
     * 删除piid对应的事项bpmn
     */
    public DataObject deleteOTIinfor(DataObject para) throws Exception {
        // Clears the template link for piid in three separate writes. The execution variable is
        // set to "", then the ws_oti_d bpmn blob and comments are blanked, then the piid's
        // ws_oti_d_tp rows are deleted.
        String piid = para.getString("piid");
        ProcessUtil.setEVarByEid(piid, "module_pdid", ""); //清除piid关联的模板pdid
        //删除事项模板表bpmn
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("update bpzone.ws_oti_d a ");
        sqlBF.append("   set oti_bpmn   = ?, ");
        sqlBF.append("       oti_pdcomments   = ? ");
        sqlBF.append(" where a.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setBlob(1, "");
        sql.setString(2, "");
        sql.setString(3, piid);
        sql.executeUpdate();
        //删除事项任务表部分记录
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ws_oti_d_tp a where a.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        return null;
    }

    /**
     * 获取piid对应的模板事项名称
     */
    public DataObject getModulePdid(DataObject para) throws Exception {
        // Returns the template id stored on the execution and its label. Both stay "" when the
        // variable is absent or the template has no row in oti_d_view.
        String piid = para.getString("piid");
        String module_pdid = "";
        String module_pdlabel = "";
        if (ProcessUtil.containsEVarByEid(piid, "module_pdid")) {
            module_pdid = (String) ProcessUtil.getEVarByEid(piid, "module_pdid");
            StringBuffer sqlBF = new StringBuffer();
            DataStore vds = new DataStore();
            sqlBF.setLength(0);
            sqlBF.append("select a.oti_pdlabel from bpzone.oti_d_view a where a.oti_pdid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, module_pdid);
            vds = sql.executeQuery();
            if (vds != null && vds.rowCount() > 0) {
                module_pdlabel = vds.getString(0, "oti_pdlabel");
            }
        }
        DataObject vdo = new DataObject();
        vdo.put("module_pdid", module_pdid);
        vdo.put("module_pdlabel", module_pdlabel);
        return vdo;
    }

    /*
     * 导入附件
     * */
    public DataObject importOTIAttachment(DataObject para) throws AppException, BusinessException, IOException {
        // Reads the uploaded file from the "file" key; the cast requires a CommonsMultipartFile
        // there. IoUtil.getBytes below reads the whole stream into memory for the blob.
        CommonsMultipartFile file = (CommonsMultipartFile) para.get("file");
        InputStream stream = file.getInputStream();
        String oti_piid = para.getString("oti_piid");
        //填充其他信息，插入数据库attachment
        String fileno = DuidUtil.generate("file_seq");
        String userid = getUser().getUserid();
        String filename = file.getOriginalFilename();
        // The time comes from the database clock, formatted as yyyy-MM-dd HH:mm:ss.
        // fwdOTITPHisList sorts on this value as "time".
        String upload_sj = DateUtil.dateToString(DateUtil.getDBTime(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.oti_attachment ");
        sqlBF.append("  (fileno,oti_piid,belong_tpid,upload_tpid,filename,attachment,upload_sj,userid) ");
        sqlBF.append("values ");
        // Both task ids start as ''. Oracle stores '' as NULL, which is why the Oracle listing
        // queries test only "is null" while the PostgreSQL ones also test for ''.
        sqlBF.append("  (?, ?, '', '', ?, ?, ?, ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, fileno);
        sql.setString(2, oti_piid);
        sql.setString(3, filename);
        sql.setBlob(4, IoUtil.getBytes(stream));
        sql.setString(5, upload_sj);
        sql.setString(6, userid);

        sql.executeUpdate();
        DataObject result = new DataObject();
        result.put("msg", "上传附件成功");
        result.put("fileno", fileno);
        return result;
    }

    /**
     * 设置附件的存储方式(如果是任务附件，需要设置附件对应的tpid)
     */
    public DataObject setBelongtp(DataObject para) throws Exception {
        // Links an uploaded file to the task point of task tid. upload_tpid is always set to that
        // point. belong_tpid is set to it only for attachmenttype "2"; otherwise it gets "" and
        // the file stays an item attachment.
        String oti_piid = para.getString("oti_piid");
        String fileno = para.getString("fileno");
        String tid = para.getString("tid");

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select a.tpid from bpzone.ti_view a where a.tid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore tpds = sql.executeQuery();
        // Row 0 is read without a row check; the tid must exist in ti_view.
        String tpid = tpds.getString(0, "tpid");

        String belongtpid = "";   //规定如果不想显示在某个节点上的必须清空tpid
        String attachmenttype = para.getString("attachmenttype");
        // For example, type "2" sets both columns to the tpid, so listings show the task icon. Any
        // other type leaves belong_tpid empty, so the item icon is used while fwdOTITPHisList
        // still finds the file through upload_tpid.
        if (attachmenttype != null && attachmenttype.equals("2")) {
            belongtpid = tpid;
        }
        sqlBF.setLength(0);
        sqlBF.append("update bpzone.oti_attachment a ");
        sqlBF.append("   set belong_tpid = ?, upload_tpid = ? ");
        sqlBF.append(" where a.oti_piid = ? ");
        sqlBF.append("   and a.fileno = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, belongtpid);
        sql.setString(2, tpid);
        sql.setString(3, oti_piid);
        sql.setString(4, fileno);
        sql.executeUpdate();

        return null;
    }

    public DataObject downloadOTIAttachment(DataObject para) throws Exception {
        // 取出文件
        String fileno = para.getString("fileno");
        // Both keys are required, and the row must match fileno and oti_piid together, so a fileno
        // is only served within its own item.
        if (fileno == null || fileno.equals("")) {
            throw new AppException("传入的fileno为空");
        }
        String oti_piid = para.getString("oti_piid");
        if (oti_piid == null || oti_piid.equals("")) {
            throw new AppException("传入的oti_piid为空");
        }

        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();
        sqlBF.setLength(0);
        sqlBF.append("select a.attachment,a.filename from bpzone.oti_attachment a where a.fileno = ? and a.oti_piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, fileno);
        sql.setString(2, oti_piid);
        vds = sql.executeQuery();
        if (vds.rowCount() == 0) {
            throw new AppException("未找到该文件");
        }
        // The blob bytes and the stored original name are handed back for the response to write.
        byte[] filebyte = vds.getBlobAsByteArray(0, "attachment");
        String filename = vds.getString(0, "filename");
        DataObject vdo = new DataObject();
        vdo.put("file", filebyte);
        vdo.put("filename", filename);
        return vdo;
    }

    public DataObject priviewOTIAttachment(DataObject para) throws Exception {
        return null;
    }

    public DataObject deleteOTIAttachment(DataObject para) throws Exception {
        String fileno = para.getString("fileno");
        // As with download, fileno and oti_piid must both be present and match together.
        if (fileno == null || fileno.equals("")) {
            throw new AppException("传入的fileno为空");
        }
        String oti_piid = para.getString("oti_piid");
        if (oti_piid == null || oti_piid.equals("")) {
            throw new AppException("传入的oti_piid为空");
        }

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.oti_attachment a where a.fileno = ? and a.oti_piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, fileno);
        sql.setString(2, oti_piid);
        // msg is "true" whether or not a row matched.
        sql.executeUpdate();

        DataObject vdo = new DataObject();
        vdo.put("msg", "true");
        return vdo;
    }

    /**
     * 刷新当前事项附件列表
     */
    public DataObject refreshOTIAttachment(DataObject para) throws Exception {
        // typeflag "item" lists the item's attachments that have no belong_tpid. "task" lists
        // those plus the attachments belonging to task tid's point. Any other value leaves vds as
        // an empty DataStore.
        String oti_piid = para.getString("oti_piid");
        String typeflag = para.getString("typeflag");

        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();
        if (typeflag != null && !typeflag.equals("") && typeflag.equals("item")) {
            if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {  //oracle
                sqlBF.setLength(0);
                sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
                sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
                // On Oracle, "is null" also covers the '' that importOTIAttachment and setBelongtp
                // write.
                sqlBF.append("  and a.belong_tpid is null order by a.upload_sj desc ");
            } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) { //postgre
                sqlBF.setLength(0);
                sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
                sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
                sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = '') order by a.upload_sj desc ");
            } else {  //others
                throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
            }
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_piid);
            vds = sql.executeQuery();
        } else if (typeflag != null && !typeflag.equals("") && typeflag.equals("task")) {
            // tid is turned into its task point id; row 0 is read without a row check.
            String tid = para.getString("tid");
            sqlBF.setLength(0);
            sqlBF.append("select a.tpid from bpzone.ti_view a where a.tid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tid);
            DataStore tpds = sql.executeQuery();
            String tpid = tpds.getString(0, "tpid");
            if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {  //oracle
                sqlBF.setLength(0);
                sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
                sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
                sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = ?) order by a.upload_sj desc ");
            } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) { //postgre
                sqlBF.setLength(0);
                sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
                sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
                sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = '' or a.belong_tpid = ?) order by a.upload_sj desc ");
            } else {  //others
                throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
            }
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_piid);
            sql.setString(2, tpid);
            vds = sql.executeQuery();
        }

        // Each row gets a display name (last_||first_, or the raw id when no user row exists) and
        // a tp key naming an icon style, not an image path.
        for (int i = 0; i < vds.rowCount(); i++) {
            String userid = vds.getString(i, "userid");
            sqlBF.setLength(0);
            sqlBF.append("select a.last_||a.first_ username from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user a where a.id_ = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, userid);
            DataStore namevds = sql.executeQuery();
            String username = userid;  //put一个姓名出去
            if (namevds != null && namevds.rowCount() > 0) {
                username = namevds.getString(0, "username");
            }
            vds.put(i, "username", username);
            //不同文件图标不同,需要记录下文件类型
            String belong_tpid = vds.getString(i, "belong_tpid");
            String filename = vds.getString(i, "filename");
            // The extension is taken the same way as in fwdOTITPHisList: from the last dot,
            // lowercased, or "" when there is no dot.
            String file = filename.lastIndexOf(".") >= 0 ? filename.substring(filename.lastIndexOf("."), filename.length()) : "";
            String filetype = file.toLowerCase();
            // A non-empty belong_tpid selects the oti_task_* keys; otherwise the oti_item_* keys
            // are used.
            if (belong_tpid != null && !belong_tpid.equals("")) { //任务附件,加载任务图片文件夹
                if (filetype != null && (filetype.equals(".doc") || filetype.equals(".docx"))) {
                    vds.put(i, "tp", "oti_task_word");
                } else if (filetype != null && (filetype.equals(".xls") || filetype.equals(".xlsx"))) {
                    vds.put(i, "tp", "oti_task_excel");
                } else if (filetype != null && (filetype.equals(".ppt") || filetype.equals(".pptx"))) {
                    vds.put(i, "tp", "oti_task_ppt");
                } else if (filetype != null && (filetype.equals(".pdf"))) {
                    vds.put(i, "tp", "oti_task_pdf");
                } else if (filetype != null && (filetype.equals(".txt"))) {
                    vds.put(i, "tp", "oti_task_txt");
                } else if (filetype != null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))) {
                    vds.put(i, "tp", "oti_task_pic");
                } else {
                    vds.put(i, "tp", "oti_task_unknown");
                }
            } else {
                if (filetype != null && (filetype.equals(".doc") || filetype.equals(".docx"))) {
                    vds.put(i, "tp", "oti_item_word");
                } else if (filetype != null && (filetype.equals(".xls") || filetype.equals(".xlsx"))) {
                    vds.put(i, "tp", "oti_item_excel");
                } else if (filetype != null && (filetype.equals(".ppt") || filetype.equals(".pptx"))) {
                    vds.put(i, "tp", "oti_item_ppt");
                } else if (filetype != null && (filetype.equals(".pdf"))) {
                    vds.put(i, "tp", "oti_item_pdf");
                } else if (filetype != null && (filetype.equals(".txt"))) {
                    vds.put(i, "tp", "oti_item_txt");
                } else if (filetype != null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))) {
                    vds.put(i, "tp", "oti_item_pic");
                } else {
                    vds.put(i, "tp", "oti_item_unknown");
                }
            }
        }

        DataObject vdo=new DataObject();
        vdo.put("attachmentds",vds);
        return vdo;
    }

    /**
     * 获取最新的2条附件信息
     */
    public DataObject getOTIAttachmentOne(DataObject para) throws AppException, BusinessException {
        // Returns the two newest attachments visible at one element, meaning item attachments plus
        // those belonging to the element's task point. Each gets an icon path, and the user id,
        // instance id and tpid are returned with them.
        StringBuffer sqlBF = new StringBuffer();
        DataObject vdo = new DataObject();
        String oti_piid = para.getString("oti_piid");
        //这里要取到最新的2个事项附件图标
        String elementid = para.getString("elementid");
        sqlBF.setLength(0);
        sqlBF.append("select a.tpid ");
        sqlBF.append("  from bpzone.task_point a, bpzone.pi_hi_view b ");
        sqlBF.append(" where a.pdid = b.pdid ");
        sqlBF.append("   and b.piid = ? ");
        sqlBF.append("   and a.elementid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, elementid);
        DataStore tpds = sql.executeQuery();
        // Row 0 is read without a row check; its tpid binds to the second placeholder below.
        String tpid = tpds.getString(0, "tpid");

        //查询附件
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {  //oracle
            sqlBF.setLength(0);
            sqlBF.append("select * ");
            sqlBF.append("  from (select a.fileno,a.belong_tpid, a.upload_tpid,a.filename,a.upload_sj,a.userid ");
            sqlBF.append("          from bpzone.oti_attachment a ");
            sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = ?) ");
            sqlBF.append("         order by a.upload_sj desc) ");
            // rownum is applied outside the ordered subquery, so the two kept rows are the newest
            // by upload_sj; a rownum filter inside it would pick rows before sorting.
            sqlBF.append(" where rownum < 3 ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) { //postgre
            sqlBF.setLength(0);
            sqlBF.append("select * ");
            sqlBF.append("  from (select a.fileno,a.belong_tpid, a.upload_tpid,a.filename,a.upload_sj,a.userid ");
            sqlBF.append("          from bpzone.oti_attachment a ");
            sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = '' or a.belong_tpid = ?) ");
            sqlBF.append("         order by a.upload_sj desc) as a ");
            // PostgreSQL needs an alias on the subquery and uses LIMIT 2 for the same cut.
            sqlBF.append("  LIMIT 2 OFFSET 0 ");
        } else {  //others
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, tpid);
        DataStore attachmentds = sql.executeQuery();

        for (int i = 0; i < attachmentds.rowCount(); i++) {
            //不同文件图标不同,需要记录下文件类型
            String belong_tpid = attachmentds.getString(i, "belong_tpid");
            String filename = attachmentds.getString(i, "filename");
            String file = filename.lastIndexOf(".") >= 0 ? filename.substring(filename.lastIndexOf("."), filename.length()) : "";
            String filetype = file.toLowerCase();
            if (belong_tpid != null && !belong_tpid.equals("")) { //任务附件,加载任务图片文件夹
                if (filetype != null && (filetype.equals(".doc") || filetype.equals(".docx"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/word.png");
                } else if (filetype != null && (filetype.equals(".xls") || filetype.equals(".xlsx"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/exce.png");
                } else if (filetype != null && (filetype.equals(".ppt") || filetype.equals(".pptx"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/ppt.png");
                } else if (filetype != null && (filetype.equals(".pdf"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/pdf.png");
                } else if (filetype != null && (filetype.equals(".txt"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/txt.png");
                } else if (filetype != null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/tp.png");
                } else {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/qt.png");
                }
            } else {
                if (filetype != null && (filetype.equals(".doc") || filetype.equals(".docx"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/word.png");
                } else if (filetype != null && (filetype.equals(".xls") || filetype.equals(".xlsx"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/exce.png");
                } else if (filetype != null && (filetype.equals(".ppt") || filetype.equals(".pptx"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/ppt.png");
                } else if (filetype != null && (filetype.equals(".pdf"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/pdf.png");
                } else if (filetype != null && (filetype.equals(".txt"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/txt.png");
                } else if (filetype != null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))) {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/tp.png");
                } else {
                    attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/qt.png");
                }
            }
        }

        // The current user id is returned so the page can compare it with each row's userid.
        vdo.put("attachmentds", attachmentds);
        vdo.put("userid", getUser().getUserid());
        vdo.put("oti_piid", oti_piid);
        vdo.put("tpid", tpid);
        return vdo;
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string, and passes null through
     * unchanged. Backslashes are doubled first so that the backslashes added later are not doubled
     * again. For example, it's becomes it\'s and a\b becomes a\\b, while carriage return and
     * newline become \r and \n.
     */
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

}
