/*
 * Serves the OTI task handling pages. It loads a task's point label, settings and saved handling
 * record, and saves the handler's work summary. It maintains the responsible users of a task point
 * while keeping the workflow engine's candidate users in step, and hands a claimed task on to
 * another user. It also lists attachments with an icon per file type. Every method runs its SQL
 * through the one inherited sql object, calling setSql and then binding parameters, so the queries
 * inside a method run strictly one after another. Task ids are resolved to a tpid through ti_view
 * or Activiti's act_ru_task, and display names come from act_id_user as last_ joined to first_.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class OTIProcessUTO extends UTO {
    /**
     * Default workflow API shared by all calls on this instance; rwts uses it to check the target
     * user and to release and re-claim the task.
     */
    WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

    //初始化OTI处理页面（任务信息、任务办理信息、任务节点的elementid）
    public DataObject fwdOTIProcessUTC(DataObject para) throws AppException, BusinessException {
        // Runs three queries keyed by tid: the task point label with its OTI settings, any saved
        // handling record for this tid and piid, and the task point's elementid. The results go
        // back under otitpinfor, tids and elementid.
        String tid = para.getString("tid");
        String piid = para.getString("piid");
        StringBuffer sqlBF = new StringBuffer();

        //获取事项任务信息
        sqlBF.setLength(0);
        sqlBF.append(" select b.tdlabel oti_tp_label, c.task_description, c.cqsj, c.gjsj, c.yyzb ");
        sqlBF.append("    from bpzone.ti_view a, bpzone.task_point b, bpzone.oti_d_tp c  ");
        sqlBF.append("     where a.tpid = b.tpid  ");
        sqlBF.append("       and a.tpid = c.tpid  ");
        sqlBF.append("       and a.tid = ?  ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore vds = sql.executeQuery();
        // The buffer is cleared before each new statement; without setLength(0) the next select
        // would be appended to the previous SQL text.
        sqlBF.setLength(0);
        sqlBF.append(" select *  from  bpzone.ws_oti_i_ti where tid = ? and piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        sql.setString(2, piid);
        DataStore tids = sql.executeQuery();
        sqlBF.setLength(0);
        sqlBF.append("select b.elementid ");
        sqlBF.append("  from bpzone.ti_view a, bpzone.task_point b ");
        sqlBF.append(" where a.tpid = b.tpid ");
        sqlBF.append("   and a.tid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore elementds = sql.executeQuery();
        // Only the first row is read, so a single elementid is returned even if the join yields
        // several rows.
        String elementid = elementds.getString(0, "elementid");
        DataObject vdo = new DataObject();
        vdo.put("otitpinfor", vds);
        vdo.put("tids", tids);
        vdo.put("elementid", elementid);
        return vdo;
    }

    //保存事项任务办理信息
    public DataObject saveTiInfor(DataObject para) throws AppException, BusinessException{
        // Keeps at most one handling record per tid and oti_piid by deleting and then inserting. A
        // null or empty work_summary writes nothing and returns the error text in msg instead of
        // throwing.
        String tid = para.getString("tid");
        String oti_piid = para.getString("oti_piid");
        String work_summary = para.getString("work_summary");
        DataObject vdo = new DataObject();
        if(work_summary != null && !work_summary.equals("")){
            String handlerid = this.getUser().getUserid();
            String handlername = this.getUser().getUsername();
            // The time is formatted as yyyy-MM-dd HH:mm:ss text because handle_sj is bound with
            // setString like every other column.
            String handle_sj = DateUtil.FormatDate(DateUtil.getDBTime(), "yyyy-MM-dd HH:mm:ss");
            StringBuffer sqlBF = new StringBuffer();
            String handler = "";
            // The user id is stored as handler when present; the user name is stored only when the
            // id is null or empty.
            if(handlerid != null && !handlerid.equals("")){
                handler = handlerid;
            }else{
                handler = handlername;
            }
            //修改的时候删除原有的办理信息
            sqlBF.append(" delete from  bpzone.ws_oti_i_ti where tid = ? and piid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1,tid);
            sql.setString(2,oti_piid);
            sql.executeUpdate();

            sqlBF.setLength(0);
            // The insert follows the delete, so saving a second time replaces the row for this tid
            // and piid instead of adding another one.
            sqlBF.append(" insert into bpzone.ws_oti_i_ti (tid,work_summary,handler,handle_sj,piid) ");
            sqlBF.append("    values (?,?,?,?,?)  ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tid);
            sql.setString(2, work_summary);
            sql.setString(3, handler);
            sql.setString(4, handle_sj);
            sql.setString(5, oti_piid);
            sql.executeUpdate();
            // Success is signalled by the text true in msg; the failure branch puts its message in
            // the same key.
            vdo.put("msg", "true");
            return vdo;
        }else{
            vdo.put("msg", "任务办理纪要不能为空，请重新填写");
            return vdo;
        }
    }

    //获取配置任务的负责人
    public DataObject getOTITaskUser(DataObject para) throws AppException, BusinessException {
        // Joins the configured users of the task point to the running Activiti task tid through
        // task_def_key_, so tid must still be an active task. Users missing from act_id_user drop
        // out of the join.
        String tid = para.getString("tid");
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select a.userid taskuserid, c.last_ || c.first_ taskusername, a.tpid ");
        sqlBF.append("  from bpzone.oti_d_task_users a, ");
        sqlBF.append("       "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task    b, ");
        sqlBF.append("       "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user    c ");
        sqlBF.append(" where a.tpid = b.task_def_key_ ");
        sqlBF.append("   and a.userid = c.id_ ");
        sqlBF.append("   and b.id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,tid);

        DataStore vds = sql.executeQuery();
        // An empty result throws, so a normal return always carries at least one user and a tpid.
        if(vds.rowCount() == 0){
            throw new AppException("事项没有配置责任人");
        }
        // Reading tpid from the first row is enough: b.id_ fixes one task, and a.tpid must equal
        // its task_def_key_, so every row has the same tpid.
        String tpid = vds.getString(0,"tpid");
        DataObject vdo = new DataObject();
        vdo.put("taskuserlist",vds);
        vdo.put("tpid",tpid);
        vdo.put("tid",tid);
        return vdo;
    }

    //删除配置任务的负责人
    public DataObject deleteOTITaskUser(DataObject para) throws AppException, BusinessException {
        // Checks run in this order: tpid and userid must be present, then removing oneself is
        // refused with resultcode 1 as a normal return, and only after that is tid required.
        String tpid = para.getString("tpid");
        String Msg = "删除成功";
        String code = "0";
        if(tpid == null || tpid.equals("")){
            throw new AppException("传入的tpid为空");
        }
        String userid = para.getString("userid");
        if(userid == null || userid.equals("")){
            throw new AppException("传入的userid为空");
        }
        //判断删除的责任人是否是自己
        if(userid.equals(this.getUser().getUserid())){
            Msg = "责任人不允许删除自己";
            code = "1";
            DataObject refused = new DataObject();
            refused.put("resultcode",code);
            refused.put("resulttxt",Msg);
            return refused;
        }
        String tid = para.getString("tid");
        if(tid == null || tid.equals("")){
            throw new AppException("传入的tid为空");
        }
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select 1 ");
        sqlBF.append("  from bpzone.oti_d_task_users a ");
        sqlBF.append(" where a.tpid = ? ");
        sqlBF.append("   and a.userid = ? ");

        sql.setSql(sqlBF.toString());
        sql.setString(1,tpid);
        sql.setString(2,userid);
        DataStore vds = sql.executeQuery();
        // Existence is checked first so an unknown tpid and userid pair raises an error instead of
        // a silent delete of zero rows.
        if(vds == null || vds.rowCount() == 0){
            throw new AppException("不存在该责任人，无法删除");
        }
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.oti_d_task_users a where a.tpid = ? and a.userid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,tpid);
        sql.setString(2,userid);
        sql.executeUpdate();

        // After the table row is gone, the same user is removed as a candidate of the running task
        // tid, keeping the engine's candidates in line with oti_d_task_users; on success
        // resultcode is 0.
        ProcessUtil.removeCandidateUserForTid(tid,userid);
        DataObject result = new DataObject();
        result.put("resultcode",code);
        result.put("resulttxt",Msg);
        return result;
    }

    //新增配置任务的负责人
    public DataObject addOTITaskUser(DataObject para) throws AppException, BusinessException {
        // Mirror of deleteOTITaskUser: all three ids are required, a duplicate tpid and userid
        // pair is rejected, then the row is inserted and the user is added as a candidate of task
        // tid.
        String tpid = para.getString("tpid");
        if(tpid == null || tpid.equals("")){
            throw new AppException("传入的tpid为空");
        }
        String userid = para.getString("userid");
        if(userid == null || userid.equals("")){
            throw new AppException("传入的userid为空");
        }
        String tid = para.getString("tid");
        if(tid == null || tid.equals("")){
            throw new AppException("传入的tid为空");
        }

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select 1 ");
        sqlBF.append("  from bpzone.oti_d_task_users a ");
        sqlBF.append(" where a.tpid = ? ");
        sqlBF.append("   and a.userid = ? ");

        sql.setSql(sqlBF.toString());
        sql.setString(1,tpid);
        sql.setString(2,userid);
        DataStore vds = sql.executeQuery();
        // This pre-check rejects a repeat call before any insert or candidate change takes place.
        if(vds.rowCount() > 0){
            throw new AppException("该责任人已存在，不需要重复添加");
        }

        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.oti_d_task_users (tpid, userid) values (?,?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,tpid);
        sql.setString(2,userid);
        sql.executeUpdate();

        ProcessUtil.addCandidateUserForTid(tid,userid);
        // Returns null on success, unlike deleteOTITaskUser, which returns a result object.
        return null;
    }

    /**
     * 任务推送
     */
    public DataObject rwts(DataObject para) throws AppException, BusinessException {

        // Hands the current task to taskuserid, but only while the logged-in user is still its
        // assignee.
        String tid = para.getString("tid");// 当前任务
        String taskuserid = para.getString("taskuserid");
        if (tid == null || "".equals(tid)) {
            throw new AppException("调用OTIProcessUTO.rwts出错：入参tid为空。");
        }
        if (taskuserid == null || "".equals(taskuserid)) {
            throw new AppException("调用OTIProcessUTO.rwts出错：入参taskuserid为空。");
        }
        // 如果人员无效,报错提示.
        if (!wfAPI.isActivitiUser(taskuserid)) {
            bizException("调用OTIProcessUTO.rwts出错：ryid为[" + taskuserid + "]的用户已失效，请刷新页面重新选择任务的推送人。");
        }
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // Reads assignee_ straight from act_ru_task. A missing row is reported as an already
        // handled task, and an empty assignee_ as a claim that has lapsed.
        sqlBF.append("select t.assignee_ ");
        sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
        sqlBF.append("where t.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore ti_ds = sql.executeQuery();
        if(ti_ds==null||ti_ds.rowCount()==0){
            throw new BusinessException("任务推送失败：任务["+tid+"]已经被处理。");
        }
        String assignee_ = ti_ds.getString(0,"assignee_");
        if(assignee_==null||"".equals(assignee_)){
            throw new BusinessException("任务推送失败：您对任务["+tid+"]的签领已失效，不能推送任务。");
        }
        // If the caller holds the task, it is unclaimed and then claimed by taskuserid. The
        // unclaim comes first because Activiti refuses to claim a task already assigned to someone
        // else. If another user holds the task, the method throws and names that user.
        if(assignee_.equals(this.getUser().getUserid())){
            wfAPI.unclaimTask(tid);// 取消任务签领
            wfAPI.claimTask(tid, taskuserid);// 重新签领
            RecordDPLog dplog = new RecordDPLog();
            // The log records the id of the pushing user, not taskuserid.
            dplog.recordDPFirstClaimInfo(tid, getUser().getUserid());
        }else{
            sqlBF.setLength(0);
            sqlBF.append("select t.last_||t.first_ username  ");
            sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user t  ");
            sqlBF.append("where t.id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, assignee_);
            DataStore user_ds = sql.executeQuery();
            // Shown as username(id) when the holder exists in act_id_user, and as the bare
            // assignee_ id otherwise.
            String userinfo = "";
            if(user_ds!=null&&user_ds.rowCount()>0){
                userinfo = user_ds.getString(0,"username")+"("+assignee_+")";
            }else{
                userinfo = assignee_;
            }
            throw new BusinessException("任务推送失败：您对任务["+tid+"]的签领已失效，用户["+userinfo+"]已签领此任务。");
        }
        return null;
    }

    //获取附件信息，最近的四条
    public DataObject getOTIAttachment(DataObject para) throws AppException, BusinessException {
        // Returns the four newest attachments of process oti_piid that belong either to the whole
        // item (no belong_tpid) or to this task's point. It also returns the total count of such
        // attachments, and tags each row with an icon path in column tp.
        StringBuffer sqlBF = new StringBuffer();
        DataObject vdo = new DataObject();
        String oti_piid = para.getString("oti_piid");
        String tid = para.getString("tid");
        sqlBF.setLength(0);
        sqlBF.append("select a.tpid from bpzone.ti_view a where a.tid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,tid);
        DataStore tpds = sql.executeQuery();
        // The tpid of the current task limits task-level attachments to this point; item-level
        // ones are matched regardless of tpid.
        String tpid = tpds.getString(0,"tpid");
        //查询附件个数（事项的附件和本任务的附件）
        if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
            sqlBF.setLength(0);
            sqlBF.append("  select count(a.fileno) count ");
            sqlBF.append("          from bpzone.oti_attachment a ");
            sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = ?) ");
        } else if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
            sqlBF.setLength(0);
            sqlBF.append("  select count(a.fileno) count ");
            sqlBF.append("          from bpzone.oti_attachment a ");
            sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = '' or a.belong_tpid = ?) ");
        }else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1,oti_piid);
        sql.setString(2,tpid);
        DataStore countds = sql.executeQuery();
        // count covers all matching attachments, so it can exceed the rows returned; for example,
        // 9 files give count 9 but only 4 rows.
        int count = countds.getInt(0,"count");
        //获取最近的四个附件
        if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
            sqlBF.setLength(0);
            sqlBF.append("select * ");
            sqlBF.append("  from (select a.fileno,a.belong_tpid, a.upload_tpid,a.filename,a.upload_sj,a.userid ");
            sqlBF.append("          from bpzone.oti_attachment a ");
            sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = ?) ");
            sqlBF.append("         order by a.upload_sj desc) ");
            sqlBF.append(" where rownum < 5 ");
        }else if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
            sqlBF.setLength(0);
            sqlBF.append("select * ");
            sqlBF.append("  from (select a.fileno,a.belong_tpid, a.upload_tpid,a.filename,a.upload_sj,a.userid ");
            sqlBF.append("          from bpzone.oti_attachment a "); 
            sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = '' or a.belong_tpid = ?) ");
            sqlBF.append("         order by a.upload_sj desc) as a ");
            sqlBF.append("  LIMIT 4 OFFSET 0 ");
        }else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1,oti_piid);
        sql.setString(2,tpid);
        DataStore attachmentds = sql.executeQuery();
        for(int i=0;i<attachmentds.rowCount();i++){
            String belong_tpid = attachmentds.getString(i,"belong_tpid");
            String filename = attachmentds.getString(i,"filename");
            //无扩展名的文件按其他类型处理
            String file = filename.lastIndexOf(".") >= 0 ? filename.substring(filename.lastIndexOf("."),filename.length()) : "";
            // Example: Plan.V2.DOCX gives .DOCX from the last dot, lowered to .docx, so it gets
            // the word icon. A name with no dot gives an empty string and falls through to qt.png.
            String filetype = file.toLowerCase();
            //belong_tpid:Task point ID，如果有，就是任务附件；没有，就是事项附件
            if(belong_tpid != null && !belong_tpid.equals("")){
                // Task-level rows use icons under images/task, and item-level rows use the same
                // file names under images/item; the extension checks are identical in both
                // branches.
                if(filetype != null && (filetype.equals(".doc") || filetype.equals(".docx"))){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/task/word.png");
                }else if(filetype != null && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/task/exce.png");
                }else if(filetype != null && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/task/ppt.png");
                }else if(filetype != null && filetype.equals(".pdf")){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/task/pdf.png");
                }else if(filetype != null && filetype.equals(".txt")){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/task/txt.png");
                }else if(filetype != null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/task/tp.png");
                }else{
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/task/qt.png");
                }
            }else{
                if(filetype != null && (filetype.equals(".doc") || filetype.equals(".docx"))){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/item/word.png");
                }else if(filetype != null && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/item/exce.png");
                }else if(filetype != null && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/item/ppt.png");
                }else if(filetype != null && filetype.equals(".pdf")){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/item/pdf.png");
                }else if(filetype != null && filetype.equals(".txt")){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/item/txt.png");
                }else if(filetype != null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/item/tp.png");
                }else{
                    attachmentds.put(i,"tp","./jsp/workflow/OTI/images/item/qt.png");
                }
            }
        }
        vdo.put("attachmentds", attachmentds);
        vdo.put("count", count);
        return vdo;
    }

    //获取附件信息，所有的都展示出来
    public DataObject viewAllOTIAttachment(DataObject para)throws AppException, BusinessException{
        // Unlike getOTIAttachment, this returns every matching attachment, adds the uploader's
        // name to each row, and puts a style key rather than an image path in tp.
        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();
        DataObject vdo = new DataObject();
        String oti_piid = para.getString("oti_piid");
        String tpid = "";
        // tpid comes from tid when given, otherwise from a tpid parameter. With neither, it stays
        // empty and the belong_tpid = ? test adds nothing beyond the item-level rows.
        if(para.containsKey("tid")){
            String tid = para.getString("tid");
            sqlBF.setLength(0);
            sqlBF.append("select a.tpid from bpzone.ti_view a where a.tid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1,tid);
            DataStore tpds = sql.executeQuery();
            tpid = tpds.getString(0,"tpid");
        }else if(para.containsKey("tpid")){
            tpid = para.getString("tpid");
        }

        // Same database split as getOTIAttachment, but without a row limit.
        if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
            //获取所有的附件
            sqlBF.setLength(0);
            sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
            sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
            sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = ?) order by a.upload_sj desc ");
        }else if(DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
            //获取所有的附件
            sqlBF.setLength(0);
            sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
            sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
            sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = '' or a.belong_tpid = ?) order by a.upload_sj desc ");
        }else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1,oti_piid);
        sql.setString(2,tpid);
        vds = sql.executeQuery();
        //处理每行的附件信息
        for(int i=0;i<vds.rowCount();i++){
            String userid = vds.getString(i,"userid");
            //获取每行的上传附件用户信息
            sqlBF.setLength(0);
            sqlBF.append("select a.last_||a.first_ username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a where a.id_ = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1,userid);
            DataStore namevds = sql.executeQuery();
            // The first row's name is written back into the same attachment row as a new username
            // column.
            String username = namevds.getString(0,"username");
            vds.put(i,"username",username);
            String belong_tpid = vds.getString(i,"belong_tpid");
            String filename = vds.getString(i,"filename");
            //无扩展名的文件按其他类型处理
            String file = filename.lastIndexOf(".") >= 0 ? filename.substring(filename.lastIndexOf("."),filename.length()) : "";
            String filetype = file.toLowerCase();
            //belong_tpid:Task point ID，如果有，就是任务附件；没有，就是事项附件
            if(belong_tpid != null && !belong_tpid.equals("")){
                // tp gets a key such as oti_task_word or oti_item_pic. For example, an item-level
                // scan.JPEG lowers to .jpeg and is given oti_item_pic.
                if(filetype != null && (filetype.equals(".doc") || filetype.equals(".docx"))){
                    vds.put(i,"tp","oti_task_word");
                }else if(filetype != null && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
                    vds.put(i,"tp","oti_task_excel");
                }else if(filetype != null && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
                    vds.put(i,"tp","oti_task_ppt");
                }else if(filetype != null && filetype.equals(".pdf")){
                    vds.put(i,"tp","oti_task_pdf");
                }else if(filetype != null && filetype.equals(".txt")){
                    vds.put(i,"tp","oti_task_txt");
                }else if(filetype != null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
                    vds.put(i,"tp","oti_task_pic");
                }else{
                    vds.put(i,"tp","oti_task_unknown");
                }
            }else{
                if(filetype != null && (filetype.equals(".doc") || filetype.equals(".docx"))){
                    vds.put(i,"tp","oti_item_word");
                }else if(filetype != null && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
                    vds.put(i,"tp","oti_item_excel");
                }else if(filetype != null && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
                    vds.put(i,"tp","oti_item_ppt");
                }else if(filetype != null && filetype.equals(".pdf")){
                    vds.put(i,"tp","oti_item_pdf");
                }else if(filetype != null && filetype.equals(".txt")){
                    vds.put(i,"tp","oti_item_txt");
                }else if(filetype != null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
                    vds.put(i,"tp","oti_item_pic");
                }else{
                    vds.put(i,"tp","oti_item_unknown");
                }
            }
        }
        vdo.put("attachmentds",vds);
        vdo.put("oti_piid",oti_piid);
        // The list is returned with oti_piid echoed back and the logged-in user's id under
        // currentuser.
        vdo.put("currentuser",this.getUser().getUserid());

        return vdo;
    }

}
