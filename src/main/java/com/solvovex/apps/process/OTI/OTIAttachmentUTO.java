/*
 * Builds the list of an item's general attachments for display. getOTIAttachment first maps the
 * item piid to its oti_piid through ws_oti_d. It then selects the attachments of that oti_piid
 * that have no owning task point, newest first, using SQL chosen by database type. Each row then
 * gets a display username from the Activiti user table and a tp key built from whether it belongs
 * to a task and from its file extension.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class OTIAttachmentUTO extends UTO {
	/**
	 * 功能说明：获取事项附件信息（所属任务标识为空的附件）
	 * 输入：piid ：事项流程标识
	 * 期望输出：vdo{attachmentds}:事项附件信息
	 */
	public DataObject getOTIAttachment(DataObject para) throws AppException, BusinessException {

		// 定义变量
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		DataObject vdo = new DataObject();
		// 获取传入的参数 // 事项ID
		String piid = para.getString("piid");
		//获取当前事项流程标识
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_piid from bpzone.ws_oti_d a where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore otipiidds = sql.executeQuery();
		// A missing row and an empty oti_piid both end the call with the same error, because
		// attachments are stored against oti_piid.
		if(null == otipiidds || otipiidds.rowCount() == 0){
			throw new AppException("未找到事项信息");
		}
		String oti_piid = otipiidds.getString(0, "oti_piid");
		if(null == oti_piid || oti_piid.equals("")){
			throw new AppException("未找到事项信息");
		}
		// 获取事项附件信息
		if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_ORACLE){
			//oracle
			sqlBF.setLength(0);
			sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
			sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ? ");
			sqlBF.append("  and a.belong_tpid is null order by a.upload_sj desc ");
		}else if(DatabaseSessionUtil.getDBType()==DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
			//postgre
			sqlBF.setLength(0);
			sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
			sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ? ");
			sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = '') order by a.upload_sj desc ");
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		vds = sql.executeQuery();
		//根据用户id获取用户名称
		for(int i=0;i<vds.rowCount();i++){
			String userid = vds.getString(i, "userid");
			sqlBF.setLength(0);
			// One lookup is made per attachment row. The name is the last name followed directly
			// by the first name, joined with the || operator that both supported databases accept.
			sqlBF.append("select a.last_||a.first_ username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a where a.id_ = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, userid);
			DataStore namevds = sql.executeQuery();
			// When no user row exists, the raw userid is shown instead.
			String username = (null == namevds || namevds.rowCount() == 0) ? userid : namevds.getString(0, "username");
			vds.put(i, "username", username);
			
			String belong_tpid = vds.getString(i, "belong_tpid");//获取所属任务标识
			String filename = vds.getString(i, "filename");
			// 文件名没有后缀时按未知类型处理
			int dotIndex = filename.lastIndexOf(".");
			// The extension keeps its dot: "Plan.DOCX" gives ".docx" after lower-casing. A name
			// without a dot gives "", which falls through to the unknown key.
			String file = dotIndex >= 0 ? filename.substring(dotIndex, filename.length()) : "";
			String filetype = file.toLowerCase();//其他都转小写
			// Rows with an owning task point get oti_task_* keys and the rest get oti_item_* keys.
			// Within each group, word, excel, ppt, pdf, txt and pic cover the listed extensions,
			// and anything else is unknown.
			if (null != belong_tpid && !belong_tpid.equals("")) {//所属任务标识 有值代表任务资料
				if (null != filetype && (filetype.equals(".doc") || filetype.equals(".docx"))) {
					vds.put(i, "tp", "oti_task_word");
				}else if(null != filetype && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
					vds.put(i, "tp", "oti_task_excel");
				}else if(null != filetype && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
					vds.put(i, "tp", "oti_task_ppt");
				}else if(null != filetype && (filetype.equals(".pdf"))){
					vds.put(i, "tp", "oti_task_pdf");
				}else if(null != filetype && (filetype.equals(".txt"))){
					vds.put(i, "tp", "oti_task_txt");
				}else if(null != filetype && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
					vds.put(i, "tp", "oti_task_pic");
				}else{
					vds.put(i, "tp", "oti_task_unknown");
				}
			}else {//事项资料
				if (null != filetype && (filetype.equals(".doc") || filetype.equals(".docx"))) {
					vds.put(i, "tp", "oti_item_word");
				}else if(null != filetype && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
					vds.put(i, "tp", "oti_item_excel");
				}else if(null != filetype && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
					vds.put(i, "tp", "oti_item_ppt");
				}else if(null != filetype && (filetype.equals(".pdf"))){
					vds.put(i, "tp", "oti_item_pdf");
				}else if(null != filetype && (filetype.equals(".txt"))){
					vds.put(i, "tp", "oti_item_txt");
				}else if(null != filetype && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
					vds.put(i, "tp", "oti_item_pic");
				}else{
					vds.put(i, "tp", "oti_item_unknown");
				}
			}
		}
		
		
		// 赋值给返回值
		vdo.put("attachmentds", vds);
		// oti_piid is returned alongside the list, together with the current user's id.
		vdo.put("oti_piid", oti_piid);
		vdo.put("currentuser", getUser().getUserid());
		
		return vdo;
	}
	
	
}
