/*
 * Serves the task views of a one-off item whose handled tasks are recorded in ws_oti_i_ti and
 * joined to Activiti task history. fwdOTITaskList turns a business piid into the item's oti_piid,
 * and the other two methods take that oti_piid. fwdOTISingleTP returns the handled tasks for one
 * element along with that element's task-point row. fwdTaskListForOTI renders every handled task
 * as one HTML string. All queries share the inherited sql object, so each query calls setSql first
 * and binds its parameters afterwards.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

public class OTITaskListUTO extends UTO {
    public OTITaskListUTO() {
    }

    /**
     * Reads oti_piid from ws_oti_d for the given piid and returns it under the key "oti_piid".
     */
    public DataObject fwdOTITaskList(DataObject para) throws AppException, BusinessException {
        String piid = para.getString("piid");
        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        sqlBF.append(" select a.oti_piid from bpzone.ws_oti_d a  ");
        sqlBF.append("     where a.piid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore vds = sql.executeQuery();
        // Only row 0 is read, so if several rows match the piid, the others are ignored.
        String oti_piid = vds.getString(0, "oti_piid");

        DataObject vdo = new DataObject();
        vdo.put("oti_piid", oti_piid);

        return vdo;
    }

    public DataObject fwdOTISingleTP(DataObject para) throws AppException, BusinessException {
        String oti_piid = para.getString("oti_piid");
        String oti_pdid = para.getString("oti_pdid");
        String elementid = para.getString("elementid");
        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        sqlBF.append(" select b.name_, a.handler,a.handle_sj, a.work_summary  ");
        // Joining task_point on task_def_key_ keeps only the Activiti tasks whose definition
        // belongs to the requested elementid within this process instance.
        sqlBF.append("      from bpzone.ws_oti_i_ti a, " + ProcessConstants.ACTIVITI_DB_NAME +".act_hi_taskinst b, bpzone.task_point c  ");
        sqlBF.append("     where a.tid = b.id_  ");
        sqlBF.append("       and b.task_def_key_ = c.task_def_key_  ");
        sqlBF.append("       and b.proc_inst_id_ = ?  ");
        sqlBF.append("       and c.elementid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, elementid);
        DataStore sjngletplist = sql.executeQuery();

        //查询任务节点信息
        sqlBF.setLength(0);
        // The second query reads the task-point definition of the same element within process
        // definition oti_pdid, with its oti_d_tp columns, and renames tdlabel to oti_tp_label.
        sqlBF.append(" select a.tpid,a.tdlabel oti_tp_label,b.cqsj,b.gjsj,b.task_description ");
        sqlBF.append("   from bpzone.task_point a,bpzone.oti_d_tp b  ");
        sqlBF.append("  where a.tpid = b.tpid  ");
        sqlBF.append("    and a.pdid = ?  ");
        sqlBF.append("    and a.elementid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_pdid);
        sql.setString(2, elementid);
        DataStore vds1 = sql.executeQuery();
        // The tpid from row 0 keys the responsible-user query, and that row is also the one that
        // later receives the username column.
        String tpid = vds1.getString(0,"tpid");

        //获取责任人
        sqlBF.setLength(0);
        // Each name is built in SQL as last_ followed directly by first_, with no separator.
        sqlBF.append("  select b.last_ || b.first_ username ");
        sqlBF.append("    from bpzone.oti_d_task_users a, " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b  ");
        sqlBF.append("   where a.userid = b.id_  ");
        sqlBF.append("     and a.tpid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tpid);
        DataStore vds2 = sql.executeQuery();
        String username = "";
        // Joins the names with commas and no trailing separator: rows "A", "B", "C" give "A,B,C",
        // and no rows give "".
        for(int i = 0 ; i < vds2.rowCount(); i++){
            if(i == 0){
                username = vds2.getString(i,"username");
            }else{
                username = username + "," + vds2.getString(i,"username");
            }
        }
        // Stores the joined names in row 0 of the task-point result, so callers find them under
        // tpinfor and not as a separate key.
        vds1.put(0,"username",username);

        DataObject vdo = new DataObject();
        // The key is spelled "sjngletplist", and callers must read it with that exact spelling.
        vdo.put("sjngletplist",sjngletplist);
        vdo.put("tpinfor",vds1);

        return vdo;
    }

    public DataObject fwdTaskListForOTI(DataObject para) throws AppException, BusinessException {
        String oti_piid = para.getString("oti_piid");
        StringBuffer otialltask = new StringBuffer();
        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        sqlBF.append(" select b.name_, a.handler, a.handle_sj, a.work_summary  ");
        sqlBF.append("      from bpzone.ws_oti_i_ti a, " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst b  ");
        sqlBF.append("     where a.tid = b.id_  ");
        sqlBF.append("       and b.proc_inst_id_ = ?  ");
        // Newest handling time comes first, and the HTML blocks are appended in this order.
        sqlBF.append("       order by a.handle_sj desc  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        DataStore vds = sql.executeQuery();

        DataObject vdo = new DataObject();

        // When there are no rows, control falls through to the final put, and otialltask is
        // returned as an empty string.
        if(vds == null || vds.rowCount() <= 0){
            //未启动
        }else{
            //已启动
            for(int i = 0 ; i < vds.rowCount() ; i ++){
                String name = vds.getString(i,"name_");
                String handler = vds.getString(i,"handler");
                sqlBF.setLength(0);
                // The handler id is resolved to last_ only, unlike the other user queries, which
                // join last_ and first_.
                sqlBF.append("select b.last_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b where b.id_ = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1,handler);
                DataStore handlerds = sql.executeQuery();
                String handlername = "";
                // If no user row matches, the raw handler id is shown instead of a name.
                if(handlerds == null || handlerds.rowCount() == 0){
                    handlername = handler;
                }else{
                    handlername = handlerds.getString(0,"last_");
                }

                String handle_sj = vds.getString(i,"handle_sj");
                String work_summary = vds.getString(i,"work_summary");
                //添加样式
                otialltask.append("<font size=4 color=#4682B4>&nbsp&nbsp&nbsp&nbsp" + escapeHtml(name) + "</font><br/>");
                otialltask.append("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + escapeHtml(handle_sj) +"  由【"+escapeHtml(handlername)+"】办理<br/>");
                otialltask.append("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp任务办理纪要：<div style=padding-left:70px;padding-right:40px;padding-bottom:0px;white-space:pre-wrap>" + escapeHtml(work_summary) + "</div>");
                otialltask.append("<div style='height:20px;'></div>");

            }

            vdo.put("otialltask",otialltask.toString());

            return vdo;
        }
        vdo.put("otialltask",otialltask.toString());
        return vdo;
    }

    /**
     * Escapes the five HTML-special characters one at a time, so "a<b&c" becomes "a&lt;b&amp;c".
     * Because String.valueOf is used, a null argument is rendered as the text "null".
     */
    private static String escapeHtml(String s) {
        String text = String.valueOf(s);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
