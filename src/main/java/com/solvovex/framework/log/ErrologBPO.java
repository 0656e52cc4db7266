/*
 * Inserts one ErrorMessage, taken from the "error" entry of para, as a row of sep.error_log whose
 * key comes from the sep.seq_errorlogid sequence, then returns null.
 */
package com.solvovex.framework.log;

import com.solvovex.framework.bubanStandard.BubanStandard;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

/**
 * 框架内部使用的BPO，仅用于辅助容器中的错误消息生成器向数据库中写入错误日志，请不要主动调用
 * 
 */
public class ErrologBPO extends BPO 
{
	public DataObject saveErroLog(DataObject para) throws Exception
	{
		// A missing entry leaves e null, which fails at the first getter call.
		ErrorMessage e = (ErrorMessage) para.get("error");

		String logid = DBUtil.getSequence("sep.seq_errorlogid");

		// Both branches run the same insert and differ only in binding the key as a BigDecimal
		// when BubanStandard.BUBAN_STANDARD is true and as a String otherwise.
		if (BubanStandard.BUBAN_STANDARD)
		{
			sql.setSql(" insert into sep.error_log (errorlogid, requri, reqpara, errormsg, errorstack, createtime) values (?, ?, ?, ?, ?, ?)");

			sql.setBigDecimal(1, logid);
			sql.setString(2, e.getReqUri());
			sql.setClob(3, e.getReqPara());
			sql.setString(4, e.getErrorMsg());
			sql.setClob(5, e.getErrorStack());
			sql.setDateTime(6, e.getCreateTime());
		} else
		{
			sql.setSql(" insert into sep.error_log (errorlogid, requri, reqpara, errormsg, errorstack, createtime) values (?, ?, ?, ?, ?, ?)");

			sql.setString(1, logid);
			sql.setString(2, e.getReqUri());
			sql.setClob(3, e.getReqPara());

			sql.setString(4, e.getErrorMsg());

			sql.setClob(5, e.getErrorStack());
			sql.setDateTime(6, e.getCreateTime());
		}

		sql.executeUpdate();

		return null;
	}
}
