/*
 * Implements the session-access interface by forwarding each operation to a remote endpoint
 * instead of reading a local session. Every method builds a DataObject whose "method" entry names
 * the operation, sends it with the incoming request to beSessionUtil.do through
 * HttpClientUtilViaLesb, and decodes the reply bytes as GBK text. Stored values travel as strings
 * from SerializeUtil.serialize and come back through SerializeUtil.deserialize. Boolean queries
 * expect the reply text true or false, and writes and removals expect true; any other reply text
 * becomes the message of an AppException. The class holds no fields, so its calls share no state
 * and need no particular order.
 */
package com.solvovex.framework.deployConfig.LESBFE;

import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtilInterface;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

public class LesbFeSessionUtil implements SessionUtilInterface {

	/**
	 * Unlike containsObject, the reply is matched ignoring case, so TRUE or False are accepted as
	 * well.
	 */
	public boolean isUserExist(HttpServletRequest request) throws AppException {
		try {
			String url = "beSessionUtil.do";
			DataObject params = new DataObject();
			params.put("method", "isUserExist");
			byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
			// An error reply containing non-ASCII text reads correctly here only if the remote
			// side wrote it in GBK.
			String resultStr = new String(resultByte, "GBK");
			boolean isUserExist = false;
			try {
				// Any reply other than true or false is treated as an error message. The
				// AppException thrown here is caught just below and rebuilt with the same text,
				// then wrapped again by the outer catch, so the caller gets an AppException around
				// one whose message is the reply.
				if (!"true".equalsIgnoreCase(resultStr) && !"false".equalsIgnoreCase(resultStr)) {
					throw new AppException(resultStr);
				}
				isUserExist = Boolean.parseBoolean(resultStr);
			} catch (Exception e) {
				throw new AppException(resultStr);
			}
			return isUserExist;
		} catch (AppException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	/**
	 * The reply is treated as serialized text and cast to CurrentUser. Unlike getObject, there is
	 * no inner catch that turns a failed deserialization into an AppException carrying the reply
	 * text.
	 */
	public CurrentUser getUser(HttpServletRequest request) throws AppException {
		try {
			String url = "beSessionUtil.do";
			DataObject params = new DataObject();
			params.put("method", "getUser");
			byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
			String msgStr = new String(resultByte, "GBK");
			return (CurrentUser) SerializeUtil.deserialize(msgStr);
		} catch (AppException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	/**
	 * The object is checked for serializability before any request is made, so a value that fails
	 * the check is never sent.
	 */
	public void putObject(HttpServletRequest request, String key, Object obj) throws AppException {
		try {
			SerializeUtil.validObjectSerializable(obj, null);
			String url = "beSessionUtil.do";
			DataObject params = new DataObject();
			String objBase64Str = SerializeUtil.serialize(obj);
			params.put("objBase64Str", objBase64Str);
			params.put("method", "putObject");
			params.put("objPutKey", key);
			byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
			String resultStr = new String(resultByte, "GBK");
			// The comparison is exact and case-sensitive, so a reply such as TRUE, or true with
			// trailing whitespace, counts as failure.
			if (!resultStr.equals("true")) {
				throw new AppException(resultStr);
			}
		} catch (AppException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	public Object getObject(HttpServletRequest request, String key) throws AppException {
		try {
			String url = "beSessionUtil.do";
			DataObject params = new DataObject();
			params.put("method", "getObject");
			params.put("getObjkey", key);
			byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
			String resultStr = new String(resultByte, "GBK");
			// If the reply is an error message rather than serialized data, deserializing it fails
			// and the raw reply becomes the AppException message.
			try {
				return SerializeUtil.deserialize(resultStr);
			} catch (Exception e) {
				throw new AppException(resultStr);
			}
		} catch (AppException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Only the exact strings true and false are valid answers; any other text is thrown as an
	 * error message. The key is sent under containsObjectKey.
	 */
	public boolean containsObject(HttpServletRequest request, String key) throws AppException {
		try {
			String url = "beSessionUtil.do";
			DataObject params = new DataObject();
			params.put("method", "containsObject");
			params.put("containsObjectKey", key);
			byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
			String resultStr = new String(resultByte, "GBK");
			if (resultStr.equals("true")) {
				return true;
			} else if (resultStr.equals("false")) {
				return false;
			} else {
				throw new AppException(resultStr);
			}
		} catch (AppException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	/**
	 * The removal succeeds only when the reply is exactly true.
	 */
	public void removeObject(HttpServletRequest request, String key) throws AppException {
		try {
			String url = "beSessionUtil.do";
			DataObject params = new DataObject();
			params.put("method", "removeObject");
			params.put("removeObjKey", key);
			byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
			String resultStr = new String(resultByte, "GBK");
			if (!resultStr.equals("true")) {
				throw new AppException(resultStr);
			}
		} catch (AppException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Same flow as putObject, including the objPutKey parameter name; only the remote operation
	 * name differs.
	 */
	public void putObjectAlone(HttpServletRequest request, String key, Object obj) throws AppException {
		try {
			SerializeUtil.validObjectSerializable(obj, null);
			String url = "beSessionUtil.do";
			DataObject params = new DataObject();
			String objBase64Str = SerializeUtil.serialize(obj);
			params.put("objBase64Str", objBase64Str);
			params.put("method", "putObjectAlone");
			params.put("objPutKey", key);
			byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
			String resultStr = new String(resultByte, "GBK");
			if (!resultStr.equals("true")) {
				throw new AppException(resultStr);
			}
		} catch (AppException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Mirrors getObject, down to the getObjkey parameter name, but asks for the getObjectAlone
	 * operation.
	 */
	public Object getObjectAlone(HttpServletRequest request, String key) throws AppException {
		try {
			String url = "beSessionUtil.do";
			DataObject params = new DataObject();
			params.put("method", "getObjectAlone");
			params.put("getObjkey", key);
			byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
			String resultStr = new String(resultByte, "GBK");
			try {
				return SerializeUtil.deserialize(resultStr);
			} catch (Exception e) {
				throw new AppException(resultStr);
			}
		} catch (AppException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Mirrors containsObject, but sends the key as containsObjAloneKey.
	 */
	public boolean containsObjectAlone(HttpServletRequest request, String key) throws AppException {
		try {
			String url = "beSessionUtil.do";
			DataObject params = new DataObject();
			params.put("method", "containsObjectAlone");
			params.put("containsObjAloneKey", key);
			byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
			String resultStr = new String(resultByte, "GBK");
			if (resultStr.equals("true")) {
				return true;
			} else if (resultStr.equals("false")) {
				return false;
			} else {
				throw new AppException(resultStr);
			}
		} catch (AppException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Mirrors removeObject, using the removeObjectAlone operation and the removeObjAloneKey
	 * parameter.
	 */
	public void removeObjectAlone(HttpServletRequest request, String key) throws AppException {
		try {
			String url = "beSessionUtil.do";
			DataObject params = new DataObject();
			params.put("method", "removeObjectAlone");
			params.put("removeObjAloneKey", key);
			byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
			String resultStr = new String(resultByte, "GBK");
			if (!resultStr.equals("true")) {
				throw new AppException(resultStr);
			}
		} catch (AppException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

}
