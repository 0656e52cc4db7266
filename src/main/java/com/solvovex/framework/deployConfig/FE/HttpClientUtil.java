/*
 * Forwards a front-end call to the back-end server as an HTTP POST and returns the raw response
 * body. executeBeMethod adds version parameters, prefixes the back-end address and chooses one of
 * three executors depending on which servlet objects are present. Each executor builds a fresh
 * pooled client, fills the body through setRequestParameters, optionally copies headers, buffers
 * the response and releases the connection. The session bridge works across calls: the back-end
 * JSESSIONID from a response is stored in the front-end session, and replaceJsessionid swaps it
 * into the Cookie header of the next forwarded request. The back-end JSESSIONID cookie is not
 * forwarded to the browser.
 */
package com.solvovex.framework.deployConfig.FE;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class HttpClientUtil {

	private static Log log = LogFactory.getLog(HttpClientUtil.class);
	
	/**
	 * Not final, and read each time an executor builds its connection manager, so changing these
	 * values affects only calls made afterwards.
	 */
	public static int MAX_TOTAL_CONNECTIONS = 4000;
	public static int MAX_CONNECTIONS_PER_HOST = 400 ;
	
	/**
	 * 调用BE的URL，params中的参数会添加到请求中。
	 * 注意：1.如需保存fe端到be端的session对应关系（即多用户时，交替反复请求FE端，BE端的Session要保持不同），请使用带request的方法；
	 *       2.params里面会添加两个参数：__app_version_key和__frame_version_key
	 * 
	 * @param request
	 * @param response
	 * @param url
	 * @param params
	 * @return
	 * @throws AppException 
	 */
	public static byte[] executeBeMethod(HttpServletRequest request,HttpServletResponse response,String url,DataObject params) throws AppException {
		
		try{
			// A null url becomes "", so the request still goes to the back-end root after the
			// address prefix is added.
			if(url==null){
				url = "";
			}
			if(params==null){
				params=new DataObject();
			}
			
			//请求前加入应用和框架的版本号，并拼接BE端地址
			String appVersion = BusinessCustomHandler.getAppVersion();
			// The version must be non-empty before anything is sent; the AppException thrown here
			// is caught by the outer catch and wrapped again.
			if(appVersion==null || "".equals(appVersion)){
				throw new AppException("\u5206\u79bb\u6a21\u5f0f\u4e0b\uff0c\u5fc5\u987b\u5b9e\u73b0\u3010BusinessCustomHandler\u7684getAppVersion()\u3011\u63a5\u53e3\uff0c\u8bf7\u68c0\u67e5\uff01");
			}else{
				params.put("__app_version_key", BusinessCustomHandler.getAppVersion());
				params.put("__frame_version_key", GlobalNames.FRAMEWORK_VERSION);
				// For example, url "user/list" becomes getBeAddress() + WEB_APP + "/user/list";
				// the caller's url must be relative and must not start with a slash if a double
				// slash is unwanted.
				url=DeployPluginNames.getBeAddress() + GlobalNames.WEB_APP + "/"  + url;
			}
			byte[] resultByte = null;
			if(log.isDebugEnabled()){
				log.debug("HTTPCLIENT-URL:[" + url + "]");
			}
			// Both null uses the fixed-charset path without headers or cookies; request only
			// forwards headers and tracks the session; any other combination also copies response
			// headers and handles redirects.
			if(request==null && response==null){
				resultByte = executeBeMethodWithoutRequestAndResponse(url,params);
			}else if(request!=null && response==null){
				resultByte = executeBeMethodWithRequest(request,url,params);
			}else{
				resultByte = executeBeMethodWithReqAndRes(request,response,url,params);
			}
			return resultByte;
		}catch(Exception e){
			log.error("\u8bf7\u6c42[" + url + "]\u65f6\u5f02\u5e38!",e);
			throw new AppException(e);
		}
	}
	
	/**
	 * Posts params as form fields encoded in GBK, with no headers or cookies from a browser, so no
	 * session bridging happens here.
	 */
	private static byte[] executeBeMethodWithoutRequestAndResponse(String url,DataObject params) throws AppException, HttpException, IOException{
		if(url==null || "".equals(url)){
			throw new AppException("\u8bf7\u6c42\u53c2\u6570url\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		}
		if(params==null){
			throw new AppException("\u8bf7\u6c42\u53c2\u6570params\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		}
		InputStream resultStream = null;
		HttpClient httpclient = null;
		PostMethod method = null;
		try {
			// A new manager per call means no connection is reused across calls; the limits only
			// bound concurrency inside this one client.
			HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
			httpConnectionManager.getParams().setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST); //同 IP
			httpConnectionManager.getParams().setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
			httpclient = new HttpClient(httpConnectionManager);
			method = new PostMethod(url);
			method.getParams().setContentCharset("GBK");
			method = setRequestParameters(null,params,method);
			httpclient.executeMethod(method);
			resultStream = method.getResponseBodyAsStream();
			// The body is read fully before the finally block, because releaseConnection makes the
			// response stream unusable.
			byte[] resultByte = IOUtils.toByteArray(resultStream);
			// A 500 response is only logged, with the body decoded as GBK; its bytes are still
			// returned to the caller like any other status.
			if(method.getStatusCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
				StringBuilder sb = new StringBuilder();
				sb.append("HttpClient[500]Error:\r\n");
				sb.append("ReqUrl:[" + url + "]\r\n");
				sb.append("\u9519\u8bef\u4fe1\u606f:[" + new String(resultByte,"GBK") + "]\r\n");
				log.error(sb.toString());
			}
			return resultByte;
		}finally{
			if(resultStream!=null){
				try {
					resultStream.close();
				} catch (IOException e) {
					log.error("ERROR", e);
					// Unlike the other two executors, a failure to close the stream here is
					// rethrown rather than only logged.
					throw new AppException(e.getMessage(),e);
				}
			}
			// Release comes first so the connection returns to the manager as idle;
			// closeIdleConnections(0) can then close it at once.
			if(method!=null){
				method.releaseConnection();
			}
			if(httpclient!=null){
				httpclient.getHttpConnectionManager().closeIdleConnections(0);
			}
		}
	}
	
	/**
	 * Forwards the browser's parameters and headers along with params, and records any back-end
	 * session id, but leaves the servlet response untouched.
	 */
	private static byte[] executeBeMethodWithRequest(HttpServletRequest request,String url,DataObject params) throws AppException, IOException{
		if(url==null || "".equals(url)){
			throw new AppException("\u8bf7\u6c42\u53c2\u6570url\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		}
		if(params==null){
			throw new AppException("\u8bf7\u6c42\u53c2\u6570params\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		}
		InputStream resultStream = null;
		HttpClient httpclient = null;
		PostMethod method = null;
		try {
			
			HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
			httpConnectionManager.getParams().setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
			httpConnectionManager.getParams().setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
			httpclient = new HttpClient(httpConnectionManager);
			
			method = new PostMethod(url);
			
			// The body charset follows the incoming request's encoding, so form fields reach the
			// back-end in the encoding the browser used.
			method.getParams().setContentCharset(request.getCharacterEncoding());
			method = setRequestParameters(request,params,method);
			
			method = setRequestHeaders(request,method);
			
			httpclient.executeMethod(method);
			
			// Must run after executeMethod, since it reads the back-end's Set-Cookie headers from
			// the response.
			saveBeJsessionidToFeSession(request,method);
			
			resultStream = method.getResponseBodyAsStream();
			byte[] resultByte = IOUtils.toByteArray(resultStream);
			
			if(method.getStatusCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
				StringBuilder sb = new StringBuilder();
				sb.append("HttpClient[500]Error:\r\n");
				sb.append("ReqUrl:[" + url + "]\r\n");
				sb.append("\u9519\u8bef\u4fe1\u606f:[" + new String(resultByte,"GBK") + "]\r\n");
				log.error(sb.toString());
			}

			return resultByte;
		}finally{
			if(resultStream!=null){
				try {
					resultStream.close();
				} catch (IOException e) {
					log.error("ERROR",e);
				}
			}
			if(method!=null){
				method.releaseConnection();
			}
			if(httpclient!=null){
				httpclient.getHttpConnectionManager().closeIdleConnections(0);
			}
		}
	}
	
	/**
	 * Like executeBeMethodWithRequest, but also copies the back-end's response headers onto the
	 * servlet response and follows a 302 by redirecting the browser.
	 */
	private static byte[] executeBeMethodWithReqAndRes(HttpServletRequest request, HttpServletResponse response,
			String url, DataObject params) throws AppException,
			HttpException, IOException {
		if(url==null || "".equals(url)){
			throw new AppException("\u8bf7\u6c42\u53c2\u6570url\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		}
		if(params==null){
			throw new AppException("\u8bf7\u6c42\u53c2\u6570params\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		}

		InputStream resultStream = null;
		HttpClient httpclient = null;
		PostMethod method = null;
		try {
			HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
			httpConnectionManager.getParams().setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
			httpConnectionManager.getParams().setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
			httpclient = new HttpClient(httpConnectionManager);
			
			method = new PostMethod(url);
			
			method.getParams().setContentCharset(request.getCharacterEncoding());
			method = setRequestParameters(request,params,method);
			
			method = setRequestHeaders(request,method);
			
			httpclient.executeMethod(method);

			// A 302 without a Location header is an error; with one, the browser is redirected to
			// that value and execution then goes on to copy headers and read the body.
			if(method.getStatusCode()==HttpStatus.SC_MOVED_TEMPORARILY){
				Header head = method.getResponseHeader("location");
				if(head==null){
					log.error("\u5411BE\u7aef\u53d1\u8bf7\u6c42\u3010" + url + "\u3011\u65f6\u8fdb\u884c\u91cd\u5b9a\u5411\u51fa\u9519\uff0c\u91cd\u5b9a\u5411url\u4e3a\u7a7a\uff01");
					throw new AppException("\u5411BE\u7aef\u53d1\u8bf7\u6c42\u3010" + url + "\u3011\u65f6\u8fdb\u884c\u91cd\u5b9a\u5411\u51fa\u9519\uff0c\u91cd\u5b9a\u5411url\u4e3a\u7a7a\uff01");
				}
					response.sendRedirect(head.getValue());
			}
			
			// Saving happens before setResponseHeaders, which drops the JSESSIONID Set-Cookie, so
			// the back-end id is kept only in the front-end session.
			saveBeJsessionidToFeSession(request,method);
			
			setResponseHeaders(response,method);

			resultStream = method.getResponseBodyAsStream();
			byte[] resultByte = IOUtils.toByteArray(resultStream);
			
			if(method.getStatusCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
				StringBuilder sb = new StringBuilder();
				sb.append("HttpClient[500]Error:\r\n");
				sb.append("ReqUrl:[" + url + "]\r\n");
				sb.append("\u9519\u8bef\u4fe1\u606f:[" + new String(resultByte,"GBK") + "]\r\n");
				log.error(sb.toString());
			}
			
			return resultByte;
		}finally{
			if(resultStream!=null){
				try {
					resultStream.close();
				} catch (IOException e) {
					log.error("ERROR",e);
				}
			}
			if(method!=null){
				method.releaseConnection();
			}
			if(httpclient!=null){
				httpclient.getHttpConnectionManager().closeIdleConnections(0);
			}
		}
	}
	
	/**
	 * Chooses one of three body formats: plain form fields from params when there is no request,
	 * multipart parts for a MultipartHttpServletRequest, and otherwise form fields from params
	 * followed by the request's own parameters.
	 */
	private static PostMethod setRequestParameters(HttpServletRequest request,DataObject params,PostMethod method) throws AppException{
		//不带request
		if(request==null){
			NameValuePair[] nameValuePairs = genNormalParametersFromDataObject(params);
			method.setRequestBody(nameValuePairs);
			
			return method;
		}
		
		//带request
		//判断文件上传，不论是否有session，都看做是上传文件
		if(request instanceof MultipartHttpServletRequest){
			Part[] dataObjectParts = genMultiPartParametersFromDataObject(params);
			Part[] requestParts = genMultiPartParametersFromRequest(request);
			// DataObject parts come first and request parts follow; a name present in both is sent
			// twice rather than merged.
			Part[] parts = (Part[]) ArrayUtils.addAll(dataObjectParts,requestParts);
			// The entity is built with the method's params, so it uses the content charset set on
			// the method just before.
			MultipartRequestEntity mre = new MultipartRequestEntity(parts, method.getParams());
			method.setRequestEntity(mre);
			return method;
		}
		
		NameValuePair[] dataObjectNameValuePairs = genNormalParametersFromDataObject(params);
		NameValuePair[] requestNameValuePairs = genNormalParametersFromRequest(request);
		NameValuePair[] nameValuePairs = (NameValuePair[]) ArrayUtils.addAll(dataObjectNameValuePairs,requestNameValuePairs);
		method.setRequestBody(nameValuePairs);
		
		return method;
	}
	
	/**
	 * Builds one pair per DataObject entry in the order its entrySet iterates; an empty DataObject
	 * gives an empty array, and values are read through getString.
	 */
	private static NameValuePair[] genNormalParametersFromDataObject(DataObject params) throws AppException{
		if(params==null){
			throw new AppException("\u5165\u53c2DataObject\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		}
		NameValuePair[] nameValuePairs = new NameValuePair[params.size()];
		int i =0;
		
		Set<Entry<String,String>> paramsSet = params.entrySet();
		Iterator<Entry<String,String>> paramsIter = paramsSet.iterator();
		while(paramsIter.hasNext()){
			Entry<String,String> entry = paramsIter.next();
			String key = entry.getKey();
			String value = params.getString(key);
			nameValuePairs[i] = new NameValuePair(key,value);
			i++;
		}
		return nameValuePairs;
	}
	
	/**
	 * Same walk as genNormalParametersFromDataObject but producing StringParts; these keep
	 * StringPart's default charset, while request parts are set to GBK.
	 */
	private static Part[] genMultiPartParametersFromDataObject(DataObject params) throws AppException{
		if(params==null){
			throw new AppException("\u5165\u53c2DataObject\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		}
		Part[] parts = new Part[params.size()];
		int i =0;
		Set<Entry<String,String>> paramsSet = params.entrySet();
		Iterator<Entry<String,String>> paramsIter = paramsSet.iterator();
		while(paramsIter.hasNext()){
			Entry<String,String> entry = paramsIter.next();
			String key = entry.getKey();
			String value = params.getString(key);
			parts[i] = new StringPart(key,value);
			i++;
		}
		return parts;
	}
	
	private static Part[] genMultiPartParametersFromRequest(HttpServletRequest request) throws AppException{
		try {
			// Sized as parameter count plus number of file field names: every string parameter
			// fills one slot first, then each file field fills one slot.
			Part[] parts = new Part[request.getParameterMap().size()+((MultipartHttpServletRequest)request).getMultiFileMap().size()];
			int count =0;
			Map<String, String> paraMap = getRequestParameterMap(request);
			Iterator<Entry<String,String>> paramsIter = paraMap.entrySet().iterator();
			while(paramsIter.hasNext()){
				Entry<String,String> entry = paramsIter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				
				StringPart part = new StringPart(key,value);			
				// Request text fields are always sent as GBK in multipart bodies, independent of
				// the request's character encoding.
				part.setCharSet("GBK");
				parts[count] = part;		
				
				count++;
			}
			MultiValueMap<String,MultipartFile> fileParts=((MultipartHttpServletRequest)request).getMultiFileMap();
			if(fileParts!=null){
				Iterator<Entry<String,List<MultipartFile>>> filePartIt=fileParts.entrySet().iterator();
				while(filePartIt.hasNext()){
					Entry<String,List<MultipartFile>> entry=filePartIt.next();
					String key=entry.getKey();
					// Only the file returned by getFile for each field name is sent, wrapped in
					// memory with its original filename and full bytes.
					CommonsMultipartFile file=(CommonsMultipartFile)((MultipartHttpServletRequest)request).getFile(key);
					ByteArrayPartSource bps=new ByteArrayPartSource(file.getOriginalFilename(),file.getBytes());
					CustomFilePart filePart=new CustomFilePart(key,bps);
					parts[count]=filePart;
					count++;
				}
			}
			return parts;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		
	}
	
	/**
	 * One pair per request parameter name, with multiple values already joined by
	 * getRequestParameterMap.
	 */
	private static NameValuePair[] genNormalParametersFromRequest(HttpServletRequest request){
		NameValuePair[] nameValuePairs = new NameValuePair[request.getParameterMap().size()];
		int count =0;
		Map<String, String> paraMap = getRequestParameterMap(request);
		Iterator<Entry<String,String>> paramsIter = paraMap.entrySet().iterator();
		while(paramsIter.hasNext()){
			Entry<String,String> entry = paramsIter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			
			nameValuePairs[count] = new NameValuePair(key,value);
			count++;
		}
		return nameValuePairs;
	}
	
	/**
	 * Flattens each parameter to one string: no values give null, one value is kept as is, and
	 * several are joined with commas, so a=1&a=2 becomes "1,2".
	 */
	private static Map<String, String> getRequestParameterMap(HttpServletRequest request){
		Map<String, String> resultMap = new HashMap<String, String>();
		Map<String,String[]> paraMap = request.getParameterMap();
		Object[] keyArray = paraMap.keySet().toArray();
		for(int i=0;i<paraMap.size();i++){
			String paraName = (String)keyArray[i];
			String paraValue = request.getParameter(paraName);
			String[] paraValues = request.getParameterValues(paraName);
			if(paraValues==null || paraValues.length==0){
				resultMap.put(paraName,null);
			}else if(paraValues.length==1){
				resultMap.put(paraName,paraValue);
			}else{
				StringBuffer sb = new StringBuffer();
				for(int index=0;index<paraValues.length;index++){
					sb.append(paraValues[index]);
					if(index!=paraValues.length-1){
						sb.append(",");
					}
				}
				resultMap.put(paraName,sb.toString());
			}
		}
		return resultMap;
	}
	
	/**
	 * Copies every incoming header onto the outgoing POST, except those that would contradict the
	 * rebuilt body, and rewrites the Cookie header for the back-end session.
	 */
	private static PostMethod setRequestHeaders(HttpServletRequest request,PostMethod method){
		
		if(log.isDebugEnabled()){
			log.debug("------------------- [FE] [Request] [Headers] ------------------");
		}
		
		Enumeration<String> headersEnumeration = request.getHeaderNames();
		
		while(headersEnumeration.hasMoreElements()){
			
			String headerName = headersEnumeration.nextElement();
			String headerValue = request.getHeader(headerName);
			
			// The body is rebuilt from parameters, so the browser's length would not match what is
			// actually sent.
			if(headerName.equalsIgnoreCase("content-length")){
				continue;
			}
			
			// For multipart uploads the MultipartRequestEntity supplies its own Content-Type with
			// a new boundary, so the browser's value must not override it.
			if(ServletFileUpload.isMultipartContent(request) && headerName.equalsIgnoreCase("content-type")){
				continue;
			}
			
			//替换be和fe的Session
			if(headerName.equalsIgnoreCase("cookie")){
				// Only the header name is logged, so cookie values do not appear in logs.
				if(log.isDebugEnabled()){
					log.debug("before:" + headerName);
				}
				headerValue = replaceJsessionid(request,headerValue);
				if(log.isDebugEnabled()){
					log.debug("after:" + headerName);
				}
			}
			
			method.setRequestHeader(headerName,headerValue);
		}
		
		return method;
	
	}
	
	/**
	 * Returns the cookie string unchanged until a back-end session id has been saved; after that
	 * the front-end JSESSIONID value is replaced by the back-end one, or appended if absent.
	 */
	private static String replaceJsessionid(HttpServletRequest request,String cookieValue){
		String beJsessionidStr = (String)request.getSession().getAttribute("__bejsessionid_save_key");
		if(beJsessionidStr==null){
			return cookieValue;
		}else{
			String feJsessionidStr =  getFeJsessionid(cookieValue);
			if(feJsessionidStr!=null){
				// String.replace substitutes every occurrence of the front-end id text; for "a=1;
				// JSESSIONID=fe1" with saved "be9" the result is "a=1; JSESSIONID=be9".
				cookieValue = cookieValue.replace(feJsessionidStr,beJsessionidStr);
			}else{
				// For "a=1" with saved "be9" the result is "a=1; JSESSIONID=be9".
				cookieValue = cookieValue + "; JSESSIONID=" + beJsessionidStr;
			}
			return cookieValue;
		}
	}
	
	/**
	 * Splits the Cookie header on ";" and returns the trimmed value of the first cookie whose name
	 * contains JSESSIONID and not _ROAD_SHOW_; segments without "=" are skipped and null means
	 * none matched.
	 */
	private static String getFeJsessionid(String cookieValue){
		String feJsessionidStr = null;
		String[] cookies = cookieValue.split(";");
		String tempCookieStr = null;
		String tempCookieName = null;
		String tempCookieValue = null;
		int index;

		for (int i = 0; i < cookies.length; i++) {
			tempCookieStr = cookies[i];
			index = tempCookieStr.indexOf("=");
			if (index == -1) {
				continue;
			}
			tempCookieName = tempCookieStr.substring(0, index).trim();
			tempCookieValue = tempCookieStr.substring(index + 1).trim();

			// "JSESSIONID_ROAD_SHOW_=x; JSESSIONID=abc" yields "abc", since the first name is
			// excluded by the _ROAD_SHOW_ check.
			if (tempCookieName.indexOf("JSESSIONID") > -1 && tempCookieName.indexOf("_ROAD_SHOW_") == -1) {
				feJsessionidStr = tempCookieValue;
				break;
			}
		}
		return feJsessionidStr;
	}
	
	/**
	 * Stores the back-end session id in the front-end session, creating that session when none
	 * exists; nothing is written if the response carried no matching cookie.
	 */
	private static void saveBeJsessionidToFeSession(HttpServletRequest request,PostMethod method){
		String beJsessionidValue = getBeJsessionidFromResponse(method);
		if(beJsessionidValue!=null){
			
			if(log.isDebugEnabled()){
				log.debug("------------------- [FE Save BE JESSIONID] ------------------");
			}
			if(log.isDebugEnabled()){
				log.debug("BE JESSIONID to save");
				log.debug("FE Session " + (request.getSession(false)==null?"is null":"not null"));
			}
			// Overwrites any earlier id, so the most recent back-end session is the one forwarded
			// on later calls.
			request.getSession().setAttribute("__bejsessionid_save_key",beJsessionidValue);
			if(log.isDebugEnabled()){
				log.debug("FE Session saved");
			}
		}
	}
	
	/**
	 * Only headers named exactly "Set-Cookie" are read. The loop stops at the first one that
	 * holds a JSESSIONID cookie not named with _ROAD_SHOW_, and null comes back when none does.
	 */
	private static String getBeJsessionidFromResponse(PostMethod method){
		Header[]  responseheaders =method.getResponseHeaders();
		String beJsessionidValue = null;
		String tempCookieStr = null;
		String tempCookieName = null;
		String tempCookieValue = null;
		int index;
		
		for(Header h : responseheaders){
			if(!h.getName().equals("Set-Cookie")){
				continue;
			}
			// A quick substring check skips Set-Cookie headers that cannot hold the session cookie
			// before splitting them into name=value pairs.
			if(h.getValue().indexOf("JSESSIONID")>-1){
				String[] cookies = h.getValue().split(";");
				for (int i = 0; i < cookies.length; i++) {
					tempCookieStr = cookies[i];
					index = tempCookieStr.indexOf("=");
					if (index == -1) {
						continue;
					}
					tempCookieName = tempCookieStr.substring(0, index).trim();
					tempCookieValue = tempCookieStr.substring(index + 1).trim();

					if (tempCookieName.indexOf("JSESSIONID") > -1 && tempCookieName.indexOf("_ROAD_SHOW_") == -1) {
						beJsessionidValue = tempCookieValue;
						break;
					}
				}
				if(beJsessionidValue!=null){
					break;
				}
			}
		}
		return beJsessionidValue;
	}
	
	/**
	 * Copies back-end response headers onto the servlet response with addHeader, so repeated
	 * headers such as several Set-Cookie lines are all kept.
	 */
	private static void setResponseHeaders(HttpServletResponse response,PostMethod method){
		
		if(log.isDebugEnabled()){
			log.debug("------------------- [FE Receive Headers] ------------------");
		}
		
		Header[]  responseheaders =method.getResponseHeaders();
		
		for(Header h : responseheaders){
			String name = h.getName();
			String value = h.getValue();
			
			if(log.isDebugEnabled()){
				// Set-Cookie values are masked in the debug log while other header values are
				// logged in full.
				log.debug(name + ":" + (name.equalsIgnoreCase("Set-Cookie") ? "***" : value));
			}
			
			// The body has already been buffered into a byte array, so the back-end's transfer
			// encoding no longer describes what the front-end sends.
			if(name.equalsIgnoreCase("Transfer-Encoding")){
				if(log.isDebugEnabled()){
					log.debug("[JUMPED]" + name);
				}
				continue;
			}
			
			//不引入be端的session向后台传递
			if(name.equals("Set-Cookie")){
				// Dropping this keeps the browser's JSESSIONID bound to the front-end session; the
				// back-end id lives only in the saved session attribute.
				if(value.indexOf("JSESSIONID")>-1){
					if(log.isDebugEnabled()){
						log.debug("[JUMPED]" + name);
					}
					continue;
				};
			}
			
			// Other cookies from the back-end and all remaining headers pass through unchanged.
			response.addHeader(name,value);
		}
	}
}
