/*
 * Exposes the session store to remote callers over HTTP. Each handler reads string parameters from
 * the DataObject, calls the matching static SessionUtil method, writes a plain-text body and
 * returns null. Results are the literal "true", a Boolean string, or a SerializeUtil string of the
 * returned object, and objects to store arrive in that same string form and are deserialized
 * first. On a caught exception the handler logs it and writes its stack trace in GBK as the body
 * instead of a result. User-scoped and "Alone" handlers pair one to one, differing in the
 * SessionUtil method they call and, for contains and remove, in parameter names.
 */
package com.solvovex.framework.deployConfig.BE;

import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class BeSessionUtilController extends BizDispatchControler {
	private static Log log = LogFactory.getLog(BeSessionUtilController.class);

	/**
	 * Writes the text "true" or "false"; unlike most handlers here it also catches any Exception,
	 * so every failure comes back as stack-trace text.
	 */
	public ModelAndView isUserExist(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		try {
			boolean result = SessionUtil.isUserExist(request);
			ActionUtil.writeMessageToResponse(response, Boolean
					.toString(result));
		} catch (AppException e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		} catch (Exception e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		// A null ModelAndView means no view is rendered, so the body written above is the whole
		// response.
		return null;
	}

	public ModelAndView getUser(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		try {
			// Whatever SessionUtil returns, including null, is passed to serialize as is.
			CurrentUser user = SessionUtil.getUser(request);
			String userStr = SerializeUtil.serialize(user);
			ActionUtil.writeMessageToResponse(response, userStr);
		} catch (AppException e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	public ModelAndView putObject(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		try {
			// objPutKey names the slot, and objBase64Str carries the value in the string form
			// SerializeUtil.serialize produces, which deserialize turns back into an object before
			// storing.
			String sesionPutKey = para.getString("objPutKey");
			String objBase64Str = para.getString("objBase64Str");
			Object object = SerializeUtil.deserialize(objBase64Str);
			SessionUtil.putObject(request, sesionPutKey, object);
			// The literal "true" is written only after the put returns without an exception.
			ActionUtil.writeMessageToResponse(response, "true");
		} catch (AppException e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	public ModelAndView getObject(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		try {
			// The key parameter is "getObjkey" with a lowercase k, the same name getObjectAlone
			// reads; the stored value goes back to the caller as a serialized string.
			String sessiongetKey = para.getString("getObjkey");
			Object object = SessionUtil.getObject(request, sessiongetKey);
			String returnStr = SerializeUtil.serialize(object);
			ActionUtil.writeMessageToResponse(response, returnStr);
		} catch (AppException e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	public ModelAndView removeObject(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		try {
			// User-scoped removal reads removeObjKey while removeObjectAlone reads
			// removeObjAloneKey, whereas the put and get pairs share their parameter names.
			String removeObjKey = para.getString("removeObjKey");
			SessionUtil.removeObject(request, removeObjKey);
			ActionUtil.writeMessageToResponse(response, "true");
		} catch (AppException e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	public ModelAndView containsObject(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		try {
			// The parameter is containsObjectKey here and containsObjAloneKey in
			// containsObjectAlone.
			String sesionrecontainsKey = para.getString("containsObjectKey");
			boolean result = SessionUtil.containsObject(request,
					sesionrecontainsKey);
			ActionUtil.writeMessageToResponse(response, Boolean
					.toString(result));
		} catch (AppException e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	/**
	 * The Alone handlers declare throws Exception and call SessionUtil's Alone methods, otherwise
	 * mirroring the user-scoped handlers step for step.
	 */
	public ModelAndView putObjectAlone(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		try {
			String sesionPutKey = para.getString("objPutKey");
			String objBase64Str = para.getString("objBase64Str");
			Object object = SerializeUtil.deserialize(objBase64Str);
			SessionUtil.putObjectAlone(request, sesionPutKey, object);
			ActionUtil.writeMessageToResponse(response, "true");
		} catch (AppException e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	public ModelAndView getObjectAlone(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		try {
			String sessiongetKey = para.getString("getObjkey");
			Object object = SessionUtil.getObjectAlone(request, sessiongetKey);
			String returnStr = SerializeUtil.serialize(object);
			ActionUtil.writeMessageToResponse(response, returnStr);
		} catch (Exception e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	public ModelAndView containsObjectAlone(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		try {
			String sesionrecontainsKey = para.getString("containsObjAloneKey");
			boolean result = SessionUtil.containsObjectAlone(request,
					sesionrecontainsKey);
			ActionUtil.writeMessageToResponse(response, Boolean
					.toString(result));
		} catch (AppException e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	public ModelAndView removeObjectAlone(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		try {
			String removeObjKey = para.getString("removeObjAloneKey");
			SessionUtil.removeObjectAlone(request, removeObjKey);
			ActionUtil.writeMessageToResponse(response, "true");
		} catch (AppException e) {
			log.error("BeSessionUtilControllerError", e);
			ActionUtil.writeMessageToResponse(response, this
					.getErrorStack(e), "GBK");
		}
		return null;
	}

	/**
	 * printStackTrace includes the cause chain, and CharArrayWriter keeps everything in memory, so
	 * toString returns the whole trace without closing the writer.
	 */
	private String getErrorStack(Exception  exception)
	{
		CharArrayWriter cw=new CharArrayWriter();
		PrintWriter pw=new PrintWriter(cw,true);
		exception.printStackTrace(pw);
		return cw.toString();
	}
}
