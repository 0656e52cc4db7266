/*
 * Manages update notices across three tables: it imports notices, records reads per user and
 * suppressions per organisation, and lists the notices a user still has to see. Each method calls
 * setSql on the shared sql object from BPO, sets its parameters and executes before the next
 * setSql, so statements run strictly one after another on that object. The organisation is always
 * the business institution. A notice counts as pending for a user only when that user has not read
 * it and the user's organisation has not suppressed it.
 */
package com.solvovex.framework.updateLog;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.workFlow.BPO;

import java.io.UnsupportedEncodingException;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * 更新公告管理：公告存于 sep.update_log；用户已读记录存于 sep.update_log_read；
 * 机构整体设置的公戳（机构内不再提示该公告）存于 sep.update_log_custom，机构取业务机构（bizInstitution）。
 */
public class UpdateLogBPO extends BPO
{
	/**
	 * 导入更新资料：上传文件（UTF-8文本）为一条公告，文件名（去扩展名）为标题，文件内容为正文。
	 * 入参 importLogFile
	 */
	public DataObject importUpdateLog(DataObject para) throws AppException, BusinessException
	{
		// A missing key or an empty upload both end in the business error below.
		CommonsMultipartFile file = (CommonsMultipartFile) para.getObject("importLogFile", null);
		if (file == null || file.isEmpty())
		{
			throw new BusinessException("请选择要导入的更新资料文件!");
		}
		String title = file.getOriginalFilename();
		if (title == null)
		{
			title = "";
		}
		// The title is the bare file name: backslashes become slashes, only the part after the
		// last slash is kept, and the extension is cut only when a dot appears after the first
		// character; e.g. C:\docs\v2.1.txt gives v2.1, while .notes keeps its leading dot.
		title = title.replace('\\', '/');
		title = title.substring(title.lastIndexOf('/') + 1);
		if (title.lastIndexOf('.') > 0)
		{
			title = title.substring(0, title.lastIndexOf('.'));
		}
		String content;
		try
		{
			// The bytes are decoded as UTF-8 whatever the file's real encoding; every Java
			// platform supports UTF-8, but the checked exception still has to be caught.
			content = new String(file.getBytes(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AppException(e);
		}
		// The id comes from the sequence before the insert so that it can be returned to the
		// caller.
		String logid = DBUtil.getSequence("sep.seq_update_log");
		sql.setSql(" insert into sep.update_log (logid, title, content, importtime) values (?, ?, ?, ?) ");
		sql.setString(1, logid);
		sql.setString(2, title);
		sql.setString(3, content);
		sql.setDateTime(4, DateUtil.getDBTime());
		sql.executeUpdate();
		DataObject result = new DataObject();
		result.put("logid", logid);
		return result;
	}

	/**
	 * 查询机构的设置公戳
	 */
	public DataObject queryCustomUpdateLog(DataObject para) throws AppException
	{
		sql.setSql(" select a.logid, a.title, a.importtime, b.customtime, b.userid "
				+ "   from sep.update_log a, sep.update_log_custom b "
				+ "  where a.logid = b.logid and b.orgid = ? order by a.importtime desc ");
		sql.setString(1, getOrgid());
		DataObject result = new DataObject();
		result.put("logds", sql.executeQuery());
		return result;
	}

	/**
	 * 取消机构设置公戳，入参 logid
	 */
	public DataObject cancelCustomLog(DataObject para) throws AppException
	{
		String logid = para.getString("logid");
		sql.setSql(" delete from sep.update_log_custom where logid = ? and orgid = ? ");
		sql.setString(1, logid);
		sql.setString(2, getOrgid());
		// count is the number of rows deleted, as text; it is 0 when the organisation had no
		// suppression for that notice.
		int cnt = sql.executeUpdate();
		DataObject result = new DataObject();
		result.put("count", Integer.toString(cnt));
		return result;
	}

	/**
	 * 关闭公告并把该公告设置为当前用户已读，入参 logid
	 */
	public DataObject cancelLogAndRead(DataObject para) throws AppException
	{
		String logid = para.getString("logid");
		String userid = getUser().getUserid();
		// Checking first avoids a second read row when this user has already read the notice;
		// calling this again does nothing.
		sql.setSql(" select 1 from sep.update_log_read where logid = ? and userid = ? ");
		sql.setString(1, logid);
		sql.setString(2, userid);
		if (sql.executeQuery().rowCount() == 0)
		{
			sql.setSql(" insert into sep.update_log_read (logid, userid, readtime) values (?, ?, ?) ");
			sql.setString(1, logid);
			sql.setString(2, userid);
			sql.setDateTime(3, DateUtil.getDBTime());
			sql.executeUpdate();
		}
		return new DataObject();
	}

	/**
	 * 给机构整体设置公戳，入参 logid
	 */
	public DataObject customLog(DataObject para) throws AppException, BusinessException
	{
		String logid = para.getString("logid");
		// The notice must exist before a suppression is written for it.
		sql.setSql(" select 1 from sep.update_log where logid = ? ");
		sql.setString(1, logid);
		if (sql.executeQuery().rowCount() == 0)
		{
			throw new BusinessException("公告【" + logid + "】不存在!");
		}
		// Delete then insert replaces any earlier suppression by this organisation, so suppressing
		// again updates the user and time instead of adding a second row.
		sql.setSql(" delete from sep.update_log_custom where logid = ? and orgid = ? ");
		sql.setString(1, logid);
		sql.setString(2, getOrgid());
		sql.executeUpdate();
		sql.setSql(" insert into sep.update_log_custom (logid, orgid, userid, customtime) values (?, ?, ?, ?) ");
		sql.setString(1, logid);
		sql.setString(2, getOrgid());
		sql.setString(3, getUser().getUserid());
		sql.setDateTime(4, DateUtil.getDBTime());
		sql.executeUpdate();
		return new DataObject();
	}

	/**
	 * 查询当前用户已读的公告
	 */
	public DataObject queryUpdatedLog(DataObject para) throws AppException
	{
		sql.setSql(" select a.logid, a.title, a.importtime, b.readtime "
				+ "   from sep.update_log a, sep.update_log_read b "
				+ "  where a.logid = b.logid and b.userid = ? order by a.importtime desc ");
		sql.setString(1, getUser().getUserid());
		DataObject result = new DataObject();
		result.put("logds", sql.executeQuery());
		return result;
	}

	/**
	 * 显示当前用户尚未读、机构也未设置公戳的公告
	 */
	public DataObject showUpdateLog(DataObject para) throws AppException
	{
		DataObject result = new DataObject();
		// Uses the same query as isShowUpdataLog, so the list and the flag always agree.
		result.put("logds", queryUnreadLog());
		return result;
	}

	/**
	 * 显示更新公告详细内容，入参 logid
	 */
	public DataObject showDetailUpdateLog(DataObject para) throws AppException, BusinessException
	{
		String logid = para.getString("logid");
		sql.setSql(" select logid, title, content, importtime from sep.update_log where logid = ? ");
		sql.setString(1, logid);
		DataStore vds = sql.executeQuery();
		if (vds.rowCount() == 0)
		{
			throw new BusinessException("公告【" + logid + "】不存在!");
		}
		// The first row is returned as it is, so the caller gets logid, title, content and
		// importtime as top-level items.
		return vds.getRow(0);
	}

	/**
	 * 取消本机构全部公戳
	 */
	public DataObject cancelCustomUpdateLog(DataObject para) throws AppException
	{
		sql.setSql(" delete from sep.update_log_custom where orgid = ? ");
		sql.setString(1, getOrgid());
		int cnt = sql.executeUpdate();
		DataObject result = new DataObject();
		result.put("count", Integer.toString(cnt));
		return result;
	}

	/**
	 * 取消选中的公戳，入参 logids（逗号分隔）
	 */
	public DataObject cancelSelectedCustomLog(DataObject para) throws AppException
	{
		// A missing logids becomes an empty string, which splits into one blank entry that is
		// skipped, giving a count of 0.
		String logids = para.getString("logids", "");
		String[] ids = logids.split(",");
		int cnt = 0;
		for (int i = 0; i < ids.length; i++)
		{
			// Ids are trimmed and blank entries from doubled commas are skipped, so "a, b,,c"
			// deletes a, b and c.
			if (ids[i].trim().length() == 0)
			{
				continue;
			}
			sql.setSql(" delete from sep.update_log_custom where logid = ? and orgid = ? ");
			sql.setString(1, ids[i].trim());
			sql.setString(2, getOrgid());
			// The count adds up the rows deleted for every id.
			cnt += sql.executeUpdate();
		}
		DataObject result = new DataObject();
		result.put("count", Integer.toString(cnt));
		return result;
	}

	/**
	 * 是否显示更新日志：有未读且未设公戳的公告时 showUpdateLog 为 true
	 */
	public DataObject isShowUpdataLog(DataObject para) throws AppException
	{
		DataObject result = new DataObject();
		// The flag is the text true or false, not a boolean.
		result.put("showUpdateLog", queryUnreadLog().rowCount() > 0 ? "true" : "false");
		return result;
	}

	/**
	 * A notice is pending when no read row exists for this user and no suppression exists for this
	 * organisation; newest first.
	 */
	private DataStore queryUnreadLog() throws AppException
	{
		sql.setSql(" select a.logid, a.title, a.importtime from sep.update_log a "
				+ "  where not exists (select 1 from sep.update_log_read b where b.logid = a.logid and b.userid = ?) "
				+ "    and not exists (select 1 from sep.update_log_custom c where c.logid = a.logid and c.orgid = ?) "
				+ "  order by a.importtime desc ");
		sql.setString(1, getUser().getUserid());
		sql.setString(2, getOrgid());
		return sql.executeQuery();
	}

	/**
	 * Every organisation filter in this class uses the business institution.
	 */
	private String getOrgid()
	{
		return getBizInstitution();
	}
}
