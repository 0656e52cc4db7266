/*
 * Relays requests that carry a non-empty __swfjsessionid parameter by re-posting them over HTTP to
 * this same server and copying the answer back; all other requests go down the filter chain
 * unchanged. doFilter derives a relative URL and a method name from __action. genServicePara packs
 * the encoding, headers, ordinary parameters and multipart items (files base64-encoded) into a
 * DataObject of strings. executeBeMethodInBe unpacks that object, rebuilds a POST with HttpClient,
 * and returns the base64 body and the kept response headers. On the way out the Cookie header's
 * JSESSIONID is replaced by the __swfjsessionid value, and on the way back Set-Cookie values
 * holding JSESSIONID are dropped.
 */
package com.solvovex.framework.taglib.multiFileUpload;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.deployConfig.FE.CustomFilePart;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SecUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SWFUploadFilter implements Filter {
	
	 	protected FilterConfig config=null;
	 	
	    public  void init(FilterConfig filterConfig) throws ServletException
	    {
	        config = filterConfig;
	    }
	    
	    /**
	     * Packs string entries for executeBeMethodInBe: characterEncoding, params (as JSON) and
	     * url always. requestHeaders and requestParameters are added only when a request is given,
	     * and fileUploadRequestParameters only for multipart bodies. The "GBK" default applies
	     * only to a null request; otherwise the request's own encoding is used, even when the
	     * container reports none.
	     */
	    private static DataObject genServicePara(
			HttpServletRequest request, HttpServletResponse response,
			String url, DataObject params) throws AppException {
		DataObject result = new DataObject();

		String characterEncoding = "GBK";
		if (request != null) {
			characterEncoding = request.getCharacterEncoding();
		}
		result.put("characterEncoding", characterEncoding);
		result.put("params", params.toJSON());
		result.put("url", url);
		if (request == null) {
			return result;
		}

		JSONObject requestHeaders = genRequestHeaders(request);
		result.put("requestHeaders", requestHeaders.toString());

		String requestParameterStr = getNormalRequestStr(request);
		result.put("requestParameters", requestParameterStr);

		if (request != null && ServletFileUpload.isMultipartContent(request)) {
			// Only multipart bodies produce this entry, and its presence later makes
			// setRequestParameters build a multipart entity.
			String multiRequestStr = getMultiRequestStr(request);// 上传
			result.put("fileUploadRequestParameters", multiRequestStr);
		}
		return result;
	}

	/**
	 * 生成请求头参数
	 * 
	 * @param request
	 * @return
	 * @throws AppException
	 */
	private static JSONObject genRequestHeaders(HttpServletRequest request)
			throws AppException {
		// Builds a name-to-value JSON object of the incoming headers for replay on the relayed
		// POST; getHeader yields only the first value of each header.
		JSONObject headersResult = new JSONObject();
		Enumeration<String> headersEnumeration = request.getHeaderNames();
		boolean cookieExist = false;
		while (headersEnumeration.hasMoreElements()) {
			String hearderName = headersEnumeration.nextElement();
			String headerValue = request.getHeader(hearderName);
			// Get and put the header value(s)
			/*
			 * 修改cookie为jsessionid
			 */
			if (hearderName.equalsIgnoreCase("content-length")
					|| ServletFileUpload.isMultipartContent(request)
					&& hearderName.equalsIgnoreCase("content-type")) {// 去掉请求头中的content-length:带传输文件大小，去掉多文件情况下的content-type
				// Content-Length is always dropped because HttpClient computes the length of the
				// rebuilt body. Content-Type is dropped only for multipart requests, because the
				// new multipart entity writes its own boundary. Since && binds tighter than ||,
				// the multipart test applies only to content-type.
				continue;
			} else {
				if (hearderName.equalsIgnoreCase("cookie")) {
					cookieExist = true;
					headerValue = replaceJsessionid(request, headerValue);
				}
				try {
					headersResult.put(hearderName, headerValue);
				} catch (JSONException e) {
					throw new AppException(e);
				}
			}
		}
		// With no Cookie header at all, a cookie holding only JSESSIONID set to __swfjsessionid is
		// added. On the doFilter path that parameter is always non-empty.
		if (!cookieExist) {// 如果请求头部没有Cookie，则在cookie节点上加上__swfjsessionid
			String beJsessionidStr = request.getParameter("__swfjsessionid");
			try {
				headersResult.put("cookie", "JSESSIONID=" + beJsessionidStr);
			} catch (JSONException e) {
				throw new AppException(e);
			}
		}
		return headersResult;
	}
	
	/**
	 * 得到非上传的请求参数
	 * 
	 * @param request
	 * @return
	 * @throws AppException
	 */
	private static String getNormalRequestStr(HttpServletRequest request)
			throws AppException {
		// Serialises every request parameter except __swfjsessionid into a JSON object string.
		// Single values are kept as they are, and repeated names are joined with commas, so values
		// ["a","b"] become "a,b".
		JSONObject result = new JSONObject();
		try {
			Map<String, String[]> paraMap = request.getParameterMap();
			// Keys are taken from a snapshot array of the key set, whose length equals
			// paraMap.size(), the loop bound.
			Object[] keyArray = paraMap.keySet().toArray();
			for (int i = 0; i < paraMap.size(); i++) {
				String paraName = (String) keyArray[i];
				// __swfjsessionid is left out here because its value travels in the Cookie header
				// instead.
				if (!"__swfjsessionid".equals(paraName)) {
					String paraValue = request.getParameter(paraName);
					String[] paraValues = request.getParameterValues(paraName);
					// 为空的参数值也要加进去
					if (paraValues == null || paraValues.length == 0) {
						result.put(paraName, paraValues);
						continue;
					}
					// 一般情况下都只有一个值
					if (paraValues.length == 1) {
						result.put(paraName, paraValue);
					} else {
						// 多个同名变量放在一起，用逗号分隔
						StringBuffer sb = new StringBuffer();
						for (int index = 0; index < paraValues.length; index++) {
							sb.append(paraValues[index]);
							if (index != paraValues.length - 1) {
								sb.append(",");
							}
						}
						result.put(paraName, sb.toString());
					}
				}// 不传递请求参数里面的swf JSESSIONID，防止污染post请求参数
			}
		} catch (JSONException e) {
			throw new AppException(e);
		}
		return result.toString();
	}
	
	/**
	 * 获取文件上传的请求参数
	 * 
	 * @param request
	 *            fileuploadRequestParameters={
	 * 
	 *            paramName:{isFormField:false,originalName
	 *            :'3.jpg',fileByteStr:''},paramName2
	 *            :{isFormField:true,fieldValue:'0TN6'} } }
	 * @return
	 * @throws AppException
	 */
	@SuppressWarnings("unchecked")
	private static String getMultiRequestStr(HttpServletRequest request)
			throws AppException {
		// Reads the whole multipart body with commons-fileupload and turns each item into a JSON
		// entry keyed by field name. Files become {isFormField:false, originalName, fileByteStr in
		// base64} and fields become {isFormField:true, fieldValue}. Because JSONObject.put
		// replaces, a field name that occurs twice keeps only its last item. Parsing consumes the
		// request body, so this can run only once per request.
		JSONObject fileuploadRequestParameters = new JSONObject();
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// 所有的请求信息都会被封装到ServletFileUpload对象中
			ServletFileUpload upload = new ServletFileUpload(factory);
			// 判断上传表单是否是multipart/form-data类型：FileUpload包中提供的方法
			if (!ServletFileUpload.isMultipartContent(request)) {
				// Non-multipart requests return null; genServicePara calls this only for multipart
				// requests.
				return null;
			}
			// commons-fileUpload工具会将随请求发送的相应表单项全部都用
			// 由name = value组成的字符串保存起来。同时，将上传的文件保存成InputStream
			List<FileItem> list = upload.parseRequest(request);

			Iterator<FileItem> it = list.iterator();
			while (it.hasNext()) {
				FileItem item = it.next();

				if (!item.isFormField()) {// 文件
					String fieldame = item.getFieldName();
					String nama = item.getName();
					InputStream fileIn = item.getInputStream();
					byte[] fileBytes;
					try {
						// Each file is loaded fully into memory. The finally block closes the
						// stream and deletes the item's temporary storage even when reading fails.
						fileBytes = IOUtils.toByteArray(fileIn);
					} finally {
						IOUtils.closeQuietly(fileIn);
						item.delete();
					}
					JSONObject object = new JSONObject();
					object.put("isFormField", false);
					object.put("originalName", nama);
					object.put("fileByteStr", SecUtil.base64Encode(fileBytes));
					fileuploadRequestParameters.put(fieldame, object);
				} else {
					String fieldame = item.getFieldName();
					// Field text is decoded with the request's encoding when one was declared,
					// otherwise with FileItem's default.
					String fieldEncoding = request.getCharacterEncoding();
					String fieldvalue = fieldEncoding != null ? item
							.getString(fieldEncoding) : item.getString();
					JSONObject object = new JSONObject();
					object.put("isFormField", true);
					object.put("fieldValue", fieldvalue);
					fileuploadRequestParameters.put(fieldame, object);
				}
			}
		} catch (IOException e) {
			throw new AppException(e);
		} catch (FileUploadException e) {
			throw new AppException(e);
		} catch (JSONException e) {
			throw new AppException(e);
		}
		return fileuploadRequestParameters.toString();
	}

	
	/**
	 * 替换cookie中的jsessionid，如果cookie中存在JSESSIONID=BBB，那么就替换掉。如果不存在，则新添加一个
	 * 
	 * @param request
	 * @param cookieValue
	 * @return
	 * @throws AppException
	 */
	private static String replaceJsessionid(HttpServletRequest request,
			String cookieValue) throws AppException {
		// Returns the Cookie header unchanged when __swfjsessionid is absent. Otherwise it
		// replaces the value found by getFeJsessionid, or appends a pair when there is none.
		// Example with parameter "XYZ": "a=1; JSESSIONID=ABC" becomes "a=1; JSESSIONID=XYZ", and
		// "a=1" becomes "a=1; JSESSIONID=XYZ". String.replace swaps every occurrence of the old
		// value text anywhere in the header.
		String beJsessionidStr = request.getParameter("__swfjsessionid");// 先前的BE的jsessionid
		if (beJsessionidStr == null) {
			return cookieValue;
		}
		String feJsessionidStr = getFeJsessionid(cookieValue);
		if (feJsessionidStr != null) {
			cookieValue = cookieValue.replace(feJsessionidStr, beJsessionidStr);// 替换FE的JSESSIONID为上次BE的JSESSIONID
		} else {
			cookieValue = cookieValue + "; " + "JSESSIONID="
					+ beJsessionidStr;// FE没有JSESSIONID时直接添加一个JSESSIONID
		}
		return cookieValue;
	}
	
	/**
	 * 获取cookie中包含的JSESSIONID的值
	 * 
	 * @param cookieValue
	 * @return
	 * @throws AppException
	 */
	private static String getFeJsessionid(String cookieValue)
			throws AppException {
		// Splits on ";" and takes the first segment containing JSESSIONID, returning everything
		// after its first "=". For "a=1; JSESSIONID=ABC" the segment " JSESSIONID=ABC" yields
		// "ABC". The match is case-sensitive and also hits any cookie name that merely contains
		// JSESSIONID. Returns null when no segment matches.
		String feJsessionidStr = null;
		String[] cookies = cookieValue.split(";");
		for (int i = 0; i < cookies.length; i++) {
			if (cookies[i].indexOf("JSESSIONID") > -1) {
				int index = cookies[i].indexOf("=");
				feJsessionidStr = cookies[i].substring(index + 1);
				break;
			}
		}
		return feJsessionidStr;
	}
	
	 public void doFilter ( ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain )
	       throws IOException, ServletException
	     {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		String __swfjsessionid = request.getParameter("__swfjsessionid");
		// A non-empty __swfjsessionid marks a request to relay. The relayed response is written
		// here and the chain is not continued, so later filters and the target servlet never see
		// the original request.
		if (__swfjsessionid != null && !"".equals(__swfjsessionid)) {// 表示此请求为基于swf过来的请求
			String __action = request.getParameter("__action");
			// __action must look like "path?method=name[&...]". The part before "?" becomes the
			// relative URL, and the query from character 7 ("method=".length()) up to the first
			// "&" becomes the method name. Example: query "method=save&x=1" has "&" at index 11,
			// so substring(7, 11) gives "save". Query text after that "&" is not forwarded from
			// __action.
			String url = __action.split("\\?")[0];
			String method = null;// ext接口方法
			String query = __action.split("\\?")[1];
			if (query.indexOf("&") < 0) {
				method = query.substring("method=".length());
			} else {
				method = query.substring("method=".length(), query.indexOf("&"));
			}

			DataObject params = new DataObject();
			try {
				// method is the only entry in params, so it is sent alongside the request's own
				// parameters in every relayed body.
				params.put("method", method);
				DataObject servicePara = genServicePara(
						request, response, url, params);
				DataObject result = executeBeMethodInBe(servicePara);
				String responseStr = result.getString("responseHeader", "");
				JSONObject responseObj = new JSONObject(responseStr);
				// Headers are set before any body bytes are written, since once output starts the
				// response may be committed and later header changes ignored.
				setResponseHeaders(response, responseObj);

				String resultStr = result.getString("resultStr");
				// resultStr is the base64 produced by executeBeMethodInBe, so decoding restores
				// the exact bytes of the relayed response body.
				byte[] resultByte = SecUtil.base64Decode(resultStr);
				ServletOutputStream outputStream = response.getOutputStream();
				outputStream.write(resultByte);
				return;
			} catch (AppException e) {
				e.printStackTrace();
				throw new ServletException(e);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new ServletException(e);
			}
		} else//不是swf以及ext过来的普通请求，直接访问即可
		{
			chain.doFilter(servletRequest, servletResponse);
		}
	 }
	 
	 public void destroy()
	    {
	        config = null;
	    }
	 
	/**
	 * 根据跨域参数在BE端调用指定方法进行数据转发
	 * 
	 * @param para
	 *            DataObject类型的参数值
	 * @return
	 * @throws AppException
	 */
	public static DataObject executeBeMethodInBe(DataObject para)
			throws AppException {
		// Unpacks the DataObject built by genServicePara, re-posts it to this server, and returns
		// resultStr (base64 body), beJsessionId and responseHeader (JSON of the kept response
		// headers). Missing requestHeaders, requestParameters or fileUploadRequestParameters
		// become empty JSON objects. characterEncoding and url are read without defaults.
		try {
			String characterEncoding = para.getString("characterEncoding");
			String url = para.getString("url");
			String requestHeaders = para.getString("requestHeaders", "");// 请求头参数
			String params = para.getString("params", "");
			String requestParameterStr = para.getString("requestParameters",
					"");// 非上传类普通参数
			String fileUploadRequestParameterStr = para.getString(
					"fileUploadRequestParameters", "");// 上传参数

			JSONObject headerObj = new JSONObject();
			if (!requestHeaders.equals("")) {
				headerObj = new JSONObject(requestHeaders);
			}
			DataObject paramsObj = DataObject.parseJSON(params);
			JSONObject requestParameterObj = new JSONObject();
			if (!requestParameterStr.equals("")) {
				requestParameterObj = new JSONObject(requestParameterStr);
			}
			JSONObject fileUploadRequestParameterObj = new JSONObject();
			if (!fileUploadRequestParameterStr.equals("")) {
				fileUploadRequestParameterObj = new JSONObject(
						fileUploadRequestParameterStr);
			}

			HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
					.getRequestAttributes()).getRequest();
			url = request.getScheme() + "://" + request.getLocalAddr() + ":"
					+ request.getLocalPort() + GlobalNames.WEB_APP + "/" + url;

			InputStream resultStream = null;
			HttpClient httpclient = null;
			PostMethod method = null;
			/* 默认的请求方式 */
				httpclient = new HttpClient();
				method = new PostMethod(url);
			// The charset is set before the parameters are built because setRequestParameters
			// passes method.getParams().getContentCharset() on to the multipart form fields.
			try {
			// 设置字符集
			method.getParams().setContentCharset(characterEncoding);
			// 设置请求头
			method = setRequestHeaders(method, headerObj);
			// 设置请求参数
			method = setRequestParameters(method, paramsObj,
					requestParameterObj, fileUploadRequestParameterObj);
			httpclient.executeMethod(method);
			// Any status other than 200, redirects included, is logged with the response body and
			// becomes an AppException, so no headers or body reach the caller.
			if (method.getStatusCode() != 200) {
				String resBody = method.getResponseBodyAsString();
				LogHandler
						.saveException("向BE端发请求【" + url + "】时出错，返回结果为：" + resBody);
				throw new AppException("向BE端发请求时出错，返回结果为：" + resBody);
			}
			// 获取新的BE服务器分配的Jsessionid
			String beJsessionId = getBeJsessionidFromResponse(method);
			// 获取响应头参数
			JSONObject responseObj = getResponseHeadersObj(method);
			// 获取响应内容参数
			resultStream = method.getResponseBodyAsStream();
			// The body is read fully into memory here because the finally block releases the
			// connection, after which the response stream cannot be used.
			byte[] resultByte = IOUtils.toByteArray(resultStream);
			String resultStr = SecUtil.base64Encode(resultByte);
			DataObject result = new DataObject();
			result.put("resultStr", resultStr);
			result.put("beJsessionId", beJsessionId);
			result.put("responseHeader", responseObj.toString());
			return result;
			} finally {
				method.releaseConnection();
			}
		} catch (JSONException e) {
			throw new AppException(e);
		} catch (HttpException e) {
			throw new AppException(e);
		} catch (IOException e) {
			throw new AppException(e);
		}
	}
	 
	/**
	 * 设置后台请求头参数
	 * 
	 * @param method
	 * @param headerObj
	 * @return
	 * @throws AppException
	 */
	private static PostMethod setRequestHeaders(PostMethod method,
			JSONObject headerObj) throws AppException {
		try {
			// Copies each JSON entry as a request header, replacing any earlier header of that
			// name. The Cookie entry therefore carries the swapped JSESSIONID.
			Iterator headerNames = headerObj.keys();
			while (headerNames.hasNext()) {
				String hearderName = (String) headerNames.next();
				String headerValue = headerObj.getString(hearderName);
				method.setRequestHeader(hearderName, headerValue);
			}
			return method;
		} catch (JSONException e) {
			throw new AppException(e);
		}
	}
	
	/**
	 * 
	 * 设置请求参数
	 * 
	 * @param method
	 * @param paramsObj
	 * @param requestParameterObj
	 * @param fileUploadRequestParameterObj
	 * @return
	 * @throws AppException
	 */
	private static PostMethod setRequestParameters(PostMethod method,
			DataObject paramsObj, JSONObject requestParameterObj,
			JSONObject fileUploadRequestParameterObj) throws AppException {
		try {
			// Chooses the body form. With no ordinary request parameters, only the params
			// DataObject is sent, url-encoded, and upload entries are not used. With ordinary
			// parameters but no upload entries, both sets are sent as url-encoded pairs,
			// DataObject pairs first. Otherwise a multipart entity is built from DataObject string
			// parts followed by the request parts.
			if (requestParameterObj.length() == 0) {// 普通请求，参数在DO
				NameValuePair[] dataObjectNameValuePairs = genNormalParametersFromDataObject(paramsObj);
				method.setRequestBody(dataObjectNameValuePairs);
			} else {
				if (fileUploadRequestParameterObj.length() == 0) {
					NameValuePair[] dataObjectNameValuePairs = genNormalParametersFromDataObject(paramsObj);
					NameValuePair[] requestNameValuePairs = genNormalParametersFromJSONObject(requestParameterObj);
					NameValuePair[] nameValuePairs = (NameValuePair[]) ArrayUtils
							.addAll(dataObjectNameValuePairs,
									requestNameValuePairs);
					method.setRequestBody(nameValuePairs);
				} else {
					Part[] dataObjectParts = genMultiPartParametersFromDataObject(paramsObj);
					Part[] requestParts = genMultiPartParametersFromRequest(
							requestParameterObj,
							fileUploadRequestParameterObj, method.getParams()
									.getContentCharset());
					Part[] parts = (Part[]) ArrayUtils.addAll(
							dataObjectParts, requestParts);
					// MultipartRequestEntity reads the content charset from the method params and
					// generates its own boundary. This is why genRequestHeaders drops the original
					// multipart Content-Type.
					MultipartRequestEntity mre = new MultipartRequestEntity(
							parts, method.getParams());
					method.setRequestEntity(mre);
				}
			}
			return method;
		} catch (JSONException e) {
			throw new AppException(e);
		}
	}
	
	/**
	 * 根据DO类型的参数值生成NameValuePair[]格式的参数值
	 * 
	 * @param params
	 * @return
	 * @throws AppException
	 */
	private static NameValuePair[] genNormalParametersFromDataObject(
			DataObject params) throws AppException {
		// Fills an array sized to params.size() in entrySet order, reading each value through
		// getString rather than from the entry. A null DataObject raises AppException.
		if (params == null) {
			throw new AppException("入参DataObject不能为空！");
		}
		NameValuePair[] nameValuePairs = new NameValuePair[params.size()];
		int i = 0;
		Iterator<Map.Entry<String, String>> paramsIter = params.entrySet()
				.iterator();
		while (paramsIter.hasNext()) {
			Map.Entry<String, String> entry = paramsIter
					.next();
			String key = entry.getKey();
			String value = params.getString(key);
			nameValuePairs[i] = new NameValuePair(key, value);
			i++;
		}
		return nameValuePairs;
	}
	
	/**
	 * 根据JSONObject中的参数值转化为NameValuePair[]格式
	 * 
	 * @param params
	 * @return
	 * @throws AppException
	 * @throws JSONException
	 */
	private static NameValuePair[] genNormalParametersFromJSONObject(
			JSONObject params) throws AppException, JSONException {
		if (params == null) {
			throw new AppException("入参DataObject不能为空！");
		}
		// Does the same conversion for a JSONObject. The order of keys() follows the JSONObject's
		// internal map and need not match the original parameter order.
		NameValuePair[] nameValuePairs = new NameValuePair[params.length()];
		int i = 0;
		Iterator paramsIter = params.keys();
		while (paramsIter.hasNext()) {
			String key = (String) paramsIter.next();
			String value = params.getString(key);
			nameValuePairs[i] = new NameValuePair(key, value);
			i++;
		}
		return nameValuePairs;
	}

	/**
	 * 根据DO类型的参数值生成MutiPartRequestEntity格式的参数值
	 * 
	 * @param params
	 * @return
	 * @throws AppException
	 */
	private static Part[] genMultiPartParametersFromDataObject(
			DataObject params) throws AppException {
		if (params == null) {
			throw new AppException("入参DataObject不能为空！");
		}
		Part[] parts = new Part[params.size()];
		int i = 0;
		Iterator<Map.Entry<String, String>> paramsIter = params.entrySet()
				.iterator();
		while (paramsIter.hasNext()) {
			Map.Entry<String, String> entry = paramsIter
					.next();
			String key = entry.getKey();
			String value = params.getString(key);
			parts[i] = new StringPart(key, value);
			i++;
		}
		return parts;
	}
	
	/**
	 * 
	 * 根据普通类型的参数值和文件上传的参数值生成Part[]格式的参数值
	 * 
	 * @param requestParameterObj
	 * @param fileUploadRequestParameterObj
	 * @return
	 * @throws AppException
	 */
	private static Part[] genMultiPartParametersFromRequest(
			JSONObject requestParameterObj,
			JSONObject fileUploadRequestParameterObj, String fieldCharset)
			throws AppException {
		// The array size is the ordinary count plus the upload count. Every upload entry is either
		// a file or a field, so the two loops over it together fill exactly the remaining slots.
		// Parts are ordered as ordinary parameters, then files, then form fields, and a name
		// present in both objects yields two parts.
		Part[] parts = new Part[requestParameterObj.length()
				+ fileUploadRequestParameterObj.length()];
		try {
			int count = 0;
			Iterator paramsIter = requestParameterObj.keys();
			while (paramsIter.hasNext()) {
				String key = (String) paramsIter.next();
				String value = requestParameterObj.getString(key);
				// Ordinary parameters use StringPart's default charset, unlike the form fields
				// below.
				parts[count] = new StringPart(key, value);
				count++;
			}
			Iterator fielParamsIter4File = fileUploadRequestParameterObj
					.keys();
			while (fielParamsIter4File.hasNext()) {
				String key = (String) fielParamsIter4File.next();
				JSONObject value = fileUploadRequestParameterObj
						.getJSONObject(key);
				if (!value.getBoolean("isFormField")) {// 文件类型
					String originalFilename = value
							.getString("originalName");
					String byteStr = value.getString("fileByteStr");
					// File bytes are decoded from base64 and wrapped, with the original file name,
					// in a ByteArrayPartSource for CustomFilePart.
					byte[] filebytes = SecUtil.base64Decode(byteStr);
					ByteArrayPartSource bps = new ByteArrayPartSource(
							originalFilename, filebytes);
					CustomFilePart filePart = new CustomFilePart(key, bps);
					parts[count] = filePart;
					count++;
				}
			}
			Iterator fielParamsIter = fileUploadRequestParameterObj.keys();
			while (fielParamsIter.hasNext()) {
				String key = (String) fielParamsIter.next();
				JSONObject value = fileUploadRequestParameterObj
						.getJSONObject(key);
				if (value.getBoolean("isFormField")) {// 文本类型
					String fieldValue = value.getString("fieldValue");
					// Form fields use fieldCharset, which is the method's content charset taken
					// from the original request encoding.
					parts[count] = new StringPart(key, fieldValue, fieldCharset);
					count++;
				}
			}

			return parts;
		} catch (JSONException e) {
			throw new AppException(e);
		} catch (FileNotFoundException e) {
			throw new AppException(e);
		} catch (Exception e) {
			throw new AppException(e);
		}
	}

	/**
	 * 从请求响应cookie中获取Beservice生成的新的JSESSIONID
	 * 
	 * @param method
	 * @return
	 * @throws AppException
	 */
	private static String getBeJsessionidFromResponse(PostMethod method)
			throws AppException {
		// Scans the response headers for the first Set-Cookie (exact case) whose value contains
		// JSESSIONID. It then takes the text after the first "=" of the last ";" segment
		// containing JSESSIONID; for example, "JSESSIONID=XYZ; Path=/app" gives "XYZ". Returns
		// null when no such header exists.
		Header[] responseheaders = method.getResponseHeaders();
		String beJsessionidValue = null;
		for (Header h : responseheaders) {
			if (h.getName().equals("Set-Cookie")) {// 一般只有一个Cookie
				if (h.getValue().indexOf("JSESSIONID") > -1) {
					String[] cookies = h.getValue().split(";");
					for (int j = 0; j < cookies.length; j++) {
						if (cookies[j].indexOf("JSESSIONID") > -1) {
							int index = cookies[j].indexOf("=");
							beJsessionidValue = cookies[j]
									.substring(index + 1);
						}
					}
					break;
				}
			}
		}
		return beJsessionidValue;
	}

	private static JSONObject getResponseHeadersObj(PostMethod method)
			throws AppException {
		// Collects every response header except Set-Cookie values containing JSESSIONID.
		// accumulate keeps a single value as a string and turns repeated names into a JSONArray,
		// so Set-Cookie values "a=1" and "b=2" become ["a=1","b=2"].
		JSONObject result = new JSONObject();
		Header[] responseheaders = method.getResponseHeaders();
		for (Header h : responseheaders) {
			if (h.getName().equals("Set-Cookie")) {// 一般只有一个Cookie
				if (h.getValue().indexOf("JSESSIONID") > -1) {
					continue;
				}
			}
			try {
				result.accumulate(h.getName(), h.getValue());// 同名的头（如多个Cookie）存为值的JSONArray
			} catch (JSONException e) {
				throw new AppException(e);
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 设置响应头参数
	 * 
	 * @param response
	 * @param responseObj
	 * @throws AppException
	 */
	private static void setResponseHeaders(HttpServletResponse response,
			JSONObject responseObj) throws AppException {
		try {
			// Replays the headers collected by getResponseHeadersObj onto the servlet response,
			// using addHeader so that repeated values are all kept rather than overwritten.
			Iterator headerIter = responseObj.keys();
			while (headerIter.hasNext()) {
				String hearderName = (String) headerIter.next();
				// optJSONArray returns null for a single string value, which is then wrapped in a
				// one-element array, so both shapes produced by getResponseHeadersObj go through
				// one loop.
				JSONArray headerValues = responseObj.optJSONArray(hearderName);// 同名的头有多个值
				if (headerValues == null) {
					headerValues = new JSONArray().put(responseObj.getString(hearderName));
				}
				for (int i = 0; i < headerValues.length(); i++) {
					String headerValue = headerValues.getString(i);
					if (hearderName.equals("Set-Cookie")) {
						if (headerValue.indexOf("JSESSIONID") > -1) {
							continue;// 该cookie由BE容器产生，不传回给浏览器
						}
					}
					response.addHeader(hearderName, headerValue);
				}
			}
		} catch (JSONException e) {
			throw new AppException(e);
		}
	}

}
