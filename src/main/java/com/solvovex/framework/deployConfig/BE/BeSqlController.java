/*
 * Runs database queries for a remote caller. The request carries a Sql object serialized by
 * SerializeUtil, which each handler decodes, executes with the given row bounds or paging
 * settings, and returns as a DataStore. executeQuery and selectPageRows write the DataStore's
 * serialized string, while the two numbered variants write a DataObject holding it under
 * "dsResult", so callers must read each handler's own format. AppException failures are logged and
 * written back as GBK stack-trace text, and each handler returns null.
 */
package com.solvovex.framework.deployConfig.BE;

import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class BeSqlController extends BizDispatchControler {
	private static Log log = LogFactory.getLog(BeSqlController.class);

	public ModelAndView executeQuery(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		try {
			//反序列化Sql对象
			String objStr = para.getString("sqlObjBase64Str");
			// If the decoded object is not a Sql, the cast throws ClassCastException, which is not
			// an AppException, so it leaves the handler instead of being written as error text.
			Sql sql = (Sql) SerializeUtil.deserialize(objStr);

			DataStore dsResult = sql.executeQuery();

			//序列化数据并返回
			DataObject dataObject = new DataObject();
			dataObject.put("dsResult", dsResult);
			// The response body is the serialized DataStore itself, the same format selectPageRows
			// writes and different from the DataObject envelope of the numbered handlers.
			String resultStr = SerializeUtil.serialize(dsResult);
			ActionUtil.writeMessageToResponse(response, resultStr);
		} catch (AppException e) {
			log.error("BeSqlControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	public ModelAndView executeQueryWithNum(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		// minNum and maxNum must be decimal strings; a missing or non-numeric value makes parseInt
		// throw NumberFormatException, which the AppException catch does not handle.
		try {
			//解析最小行、最大行参数
			int minNum = Integer.parseInt(para.getString("minNum"));
			int maxNum = Integer.parseInt(para.getString("maxNum"));
			//反序列化Sql对象
			String objStr = para.getString("sqlObjBase64Str");
			Sql sql = (Sql) SerializeUtil.deserialize(objStr);
			//sql对象执行并返回结果
			DataStore dsResult = sql.executeQuery(minNum, maxNum);
			//序列化数据并返回
			DataObject dataObject = new DataObject();
			dataObject.put("dsResult", dsResult);
			// The DataStore is sent wrapped in a DataObject under "dsResult" through
			// writeDataObjectToResponse, so clients parse a different format than for
			// executeQuery.
			ActionUtil.writeDataObjectToResponse(response, dataObject);
		} catch (AppException e) {
			log.error("BeSqlControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	public ModelAndView executeQueryWithMinNum(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		// minNum follows the same parse rule as in executeQueryWithNum, and the result uses the
		// same DataObject envelope.
		try {
			//解析最小行参数
			int minNum = Integer.parseInt(para.getString("minNum"));
			//反序列化Sql对象
			String objStr = para.getString("sqlObjBase64Str");
			Sql sql = (Sql) SerializeUtil.deserialize(objStr);
			//sql对象执行并返回结果
			DataStore dsResult = sql.executeQuery(minNum);
			//序列化数据并返回
			DataObject dataObject = new DataObject();
			dataObject.put("dsResult", dsResult);
			ActionUtil.writeDataObjectToResponse(response, dataObject);
		} catch (AppException e) {
			log.error("BeSqlControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	public ModelAndView selectPageRows(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		try {
			// The row numbers follow the same parse rule as the numbered handlers, and
			// orderByExpress is passed to selectPageRows unchanged.
			int beginRowNo = Integer.parseInt(para.getString("beginRowNo"));
			int endRowNo = Integer.parseInt(para.getString("endRowNo"));
			String orderByExpress = para.getString("orderByExpress");
			//反序列化Sql对象
			String objStr = para.getString("sqlObjBase64Str");
			Sql sql = (Sql) SerializeUtil.deserialize(objStr);
			DataStore dsResult = sql.selectPageRows(beginRowNo, endRowNo,
					orderByExpress);

			DataObject doResult = new DataObject();
			doResult.put("dsResult", dsResult);
			// As in executeQuery, the serialized DataStore string is the whole body.
			String resultStr = SerializeUtil.serialize(dsResult);
			ActionUtil.writeMessageToResponse(response, resultStr);
		} catch (AppException e) {
			log.error("BeSqlControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	/**
	 * Same stack-trace rendering as in the session controller; the full trace goes to the client
	 * in GBK.
	 */
	private String getErrorStack(Exception  exception)
	{
		CharArrayWriter cw=new CharArrayWriter();
		PrintWriter pw=new PrintWriter(cw,true);
		exception.printStackTrace(pw);
		return cw.toString();
	}
}
