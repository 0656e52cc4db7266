/*
 * Relays a browser request to a backend URL over HttpClient and copies the backend's status,
 * headers and body back to the servlet response, for both GET and POST. Each public entry point
 * registers an https protocol, builds its own pooled client, copies request headers and parameters
 * onto a method object, executes it and then writes the reply. Cookies are namespaced with a
 * prefix: outgoing Cookie headers keep only prefixed pairs and strip the prefix, while incoming
 * Set-Cookie values gain the prefix and get their Path rewritten to the proxy's own request URI. A
 * 302 reply is turned into a servlet redirect and only the headers are copied, through
 * HttpBEProxy.cookiesOnly.
 */
package com.solvovex.framework.roadShowServlet;

import com.solvovex.framework.deployConfig.FE.CustomFilePart;
import com.solvovex.framework.exception.AppException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class HttpsBEProxy
{

	private static Log log = LogFactory.getLog(HttpsBEProxy.class);
	/**
	 * Prefix that marks cookies belonging to the proxied backend; it is added to every backend
	 * Set-Cookie and required on every browser cookie that gets forwarded.
	 */
	private static final String ROAD_SHOW_COOKIE_KEY="_ROAD_SHOW_";
	
	/**
	 * Mutable statics read on each proxy call when the connection manager is built, so changing
	 * them affects only later calls.
	 */
	public static int MAX_TOTAL_CONNECTIONS = 4000;
    public static int MAX_CONNECTIONS_PER_HOST = 400;
	
	/**
	 * Forwards a GET to url; every checked failure, including a 302 without a Location header, is
	 * rethrown wrapped in RuntimeException, and the connection is released in all cases.
	 */
	public static void proxyGet(HttpServletRequest request,
			HttpServletResponse response, String url)
	{
		HttpClient httpclient = null;
		GetMethod method = null;
		try
		{				
			// Protocol.registerProtocol replaces the process-wide https registration, so this
			// socket factory applies to every HttpClient in the JVM, not just this call.
			Protocol myhttps = new Protocol("https", new HTTPSSecureProtocolSocketFactory(), 443);
			Protocol.registerProtocol("https", myhttps);
			// A fresh connection manager is created per request, so the pool limits bound only
			// this one call's connections; the finally block closes its idle connections.
			HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
			HttpConnectionManagerParams httpParams = httpConnectionManager.getParams();
			httpParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
			httpParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
			httpclient = new HttpClient(httpConnectionManager);

			method = new GetMethod(url);

			// The backend request uses the same character encoding the browser request declared; a
			// null encoding leaves HttpClient's default.
			method.getParams().setContentCharset(request.getCharacterEncoding());
			
			method = setGetRequestParameters(request, method);
			method = setGetRequestHeaders(request, method);
			httpclient.executeMethod(method);
			log.info("GET:" + url + ",StatusCode:" + method.getStatusCode());

			// Only 302 is turned into a servlet redirect; 301, 303 and 307 fall through and are
			// copied as ordinary status, headers and body.
			if(method.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY){
				Header head = method.getResponseHeader("location");
				if (head == null)
				{
					log.error("重定向url为空！");
					throw new AppException("重定向url为空！");
				}
				// Headers are written through HttpBEProxy.cookiesOnly before sendRedirect, and the
				// redirect target is the backend's Location value unchanged.
				setGetResponseHeaders(request, HttpBEProxy.cookiesOnly(response), method);
				response.sendRedirect(head.getValue());
				return;
			}
			// Status and headers must be set before the body is written, because writing the body
			// can commit the response and later header changes would be ignored.
			response.setStatus(method.getStatusCode());
			setGetResponseHeaders(request, response, method);
			setGetResponseBody(response, method);
		}
		catch (AppException e)
		{
			throw new RuntimeException(e);
		}
		catch (HttpException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if (method != null)
			{
				method.releaseConnection();
			}
			if (httpclient != null)
			{
				httpclient.getHttpConnectionManager().closeIdleConnections(0);
			}
		}
	}


	/**
	 * Copies every browser header onto the GET except four skipped names, with case-insensitive
	 * matching; Content-Length and Transfer-Encoding describe the browser's own message framing,
	 * and dropping If-None-Match means the backend gets no validator to answer with 304.
	 */
	@SuppressWarnings("unchecked")
	private static GetMethod setGetRequestHeaders(HttpServletRequest request,
			GetMethod method)
	{
		if (log.isDebugEnabled())
		{
			log.debug("------------------- [Get] [Request] [Headers] ------------------");
		}
		for (Enumeration<String> headersEnumeration = request
				.getHeaderNames(); headersEnumeration.hasMoreElements();)
		{
			String headerName = headersEnumeration.nextElement();
			String headerValue = request.getHeader(headerName);
			if (log.isDebugEnabled())
			{
				log.debug(headerName + ":" + headerValue);
			}
			if (headerName.equalsIgnoreCase("content-length"))
			{
				if (log.isDebugEnabled())
				{
					log.debug("[JUMPED]" + headerName);
				}
				continue;
			}
			if (headerName.equalsIgnoreCase("accept-encoding"))
			{
				if (log.isDebugEnabled())
				{
					log.debug("[JUMPED]" + headerName);
				}
				continue;
			}
			if (headerName.equalsIgnoreCase("if-none-match"))
			{
				if (log.isDebugEnabled())
				{
					log.debug("[JUMPED]" + headerName);
				}
				continue;
			}
			if (headerName.equalsIgnoreCase("Transfer-Encoding"))
			{
				if (log.isDebugEnabled())
				{
					log.debug("[JUMPED]" + headerName);
				}
				continue;
			}
			
			// keep only the proxied cookies and strip their prefix
			if("cookie".equalsIgnoreCase(headerName)){
				// Example: "a=1; _ROAD_SHOW_sid=abc" becomes "sid=abc;". The match uses indexOf,
				// so the prefix may appear anywhere in a pair; a header with no prefixed pair is
				// forwarded as an empty string.
				String cHeader="";
				String[] arr = headerValue.split(";");
				for(int i=0;i<arr.length;i++){
					String cPair = arr[i].trim();
					if(cPair.indexOf(ROAD_SHOW_COOKIE_KEY)!=-1){
						cPair=cPair.replaceAll(ROAD_SHOW_COOKIE_KEY, "");
						cHeader = cHeader+cPair+";";
					}
				}
				headerValue=cHeader;
				if (log.isDebugEnabled())
				{
					log.debug(headerName + ":" + headerValue);
				}
			}
			method.setRequestHeader(headerName, headerValue);
		}
		return method;
	}

	/**
	 * Returns the method unchanged, so the GET carries only what url already holds.
	 */
	private static GetMethod setGetRequestParameters(
			HttpServletRequest request, GetMethod method)
	{

		return method;
	}

	/**
	 * Copies every backend header except Transfer-Encoding, because the servlet container does its
	 * own framing of the buffered body.
	 */
	@SuppressWarnings("unchecked")
	private static void setGetResponseHeaders(HttpServletRequest request,
			HttpServletResponse response, GetMethod method)
	{
		if (log.isDebugEnabled())
		{
			log.debug("------------------- [Get] [Response] [Headers] ------------------");
		}
		Header[] responseheaders = method.getResponseHeaders();
		for (Header h : responseheaders)
		{
			String name = h.getName();
			String value = h.getValue();
			if (log.isDebugEnabled())
			{
				log.debug(name + ":" + value);
			}
			if (name.equalsIgnoreCase("Transfer-Encoding"))
			{
				log.debug("[JUMPED]" + name);
			}
			else
			{
				// The name match is case-sensitive, so a backend header spelled "set-cookie" is
				// copied without the prefix or path rewrite.
				if ("Set-Cookie".equals(name))
				{
					value = ROAD_SHOW_COOKIE_KEY+value;
					
					String path = request.getRequestURI();
					// Replaces the first Path attribute with the proxy request URI; with URI
					// /proxy/x, "_ROAD_SHOW_sid=abc; Path=/app; HttpOnly" becomes
					// "_ROAD_SHOW_sid=abc; Path=/proxy/x; HttpOnly", while a cookie with no Path
					// attribute is left as is.
					value = value.replaceFirst("(?i)Path=(.*?);|Path=(.*?)$", "Path=" + Matcher.quoteReplacement(path) + ";");
					
					// Every occurrence of "secure" or "Secure" is removed, including inside the
					// cookie name or value, leaving any surrounding separators in place.
					if("http".equals(request.getScheme())){
						// HTTP 就不需要关键字Secure了
						value = value.replace("secure", "");
						value = value.replace("Secure",""); 
					}
					if (log.isDebugEnabled())
					{
						log.debug(name + ":" + value);
					}
				}
				response.addHeader(name, value);
			}
		}
	}

	/**
	 * Buffers the whole backend body in memory before writing it; a null stream means nothing is
	 * written and the response body stays empty.
	 */
	private static void setGetResponseBody(HttpServletResponse response,
			GetMethod method)
	{
		InputStream is = null;
		try
		{
			is = method.getResponseBodyAsStream();
			if (is == null)
			{
				return;
			}
			byte[] bytes = IOUtils.toByteArray(is);
			response.getOutputStream().write(bytes);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					log.error("ERROR", e);
				}
			}
		}
	}
	
	/**
	 * Same flow as proxyGet, but the body is rebuilt from the browser request first and no status
	 * line is logged.
	 */
	public static void proxyPost(HttpServletRequest request,
			HttpServletResponse response, String url)
	{
		HttpClient httpclient = null;
		PostMethod method = null;
		try
		{
						
			Protocol myhttps = new Protocol("https", new HTTPSSecureProtocolSocketFactory(), 443);
			Protocol.registerProtocol("https", myhttps);
			HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
			HttpConnectionManagerParams httpParams = httpConnectionManager.getParams();
			httpParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
			httpParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
			httpclient = new HttpClient(httpConnectionManager);
			
			method = new PostMethod(url);

			method.getParams().setContentCharset(request.getCharacterEncoding());
			
			method = setPostRequestParameters(request, method);
			method = setPostRequestHeaders(request, method);
			httpclient.executeMethod(method);

			// The 302 branch matches proxyGet: a missing Location header raises AppException,
			// which is wrapped like the other failures.
			if(method.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY){
				Header head = method.getResponseHeader("location");

				if (head == null)
				{
					log.error("重定向url为空！");
					throw new AppException("重定向url为空！");
				}
				setPostResponseHeaders(request, HttpBEProxy.cookiesOnly(response), method);
				response.sendRedirect(head.getValue());
				return;
			}
			response.setStatus(method.getStatusCode());
			setPostResponseHeaders(request, response, method);
			setPostResponseBody(response, method);
		}
		catch (AppException e)
		{
			throw new RuntimeException(e);
		}
		catch (HttpException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if (method != null)
			{
				method.releaseConnection();
			}
			if (httpclient != null)
			{
				httpclient.getHttpConnectionManager().closeIdleConnections(0);
			}
		}
	}
	
	/**
	 * Content-Length is dropped because HttpClient computes it from the new request entity, and
	 * Accept-Encoding is dropped as in the GET path.
	 */
	@SuppressWarnings("unchecked")
	private static PostMethod setPostRequestHeaders(HttpServletRequest request,
			PostMethod method)
	{
		if (log.isDebugEnabled())
		{
			log.debug("------------------- [POST] [Request] [Headers] ------------------");
		}
		for (Enumeration<String> headersEnumeration = request
				.getHeaderNames(); headersEnumeration.hasMoreElements();)
		{
			String headerName = headersEnumeration.nextElement();
			String headerValue = request.getHeader(headerName);

			if (headerName.equalsIgnoreCase("content-length"))
			{
				continue;
			}
			if (headerName.equalsIgnoreCase("accept-encoding"))
			{
				continue;
			}
			// the multipart entity sets its own content type with boundary
			if (ServletFileUpload.isMultipartContent(request))
			{
				if (headerName.equalsIgnoreCase("content-type"))
				{
					continue;
				}
			}


			if (log.isDebugEnabled())
			{
				log.debug(headerName + ":" + headerValue);
			}
			// Cookie filtering is identical to the GET path: only prefixed pairs are kept, with
			// the prefix removed.
			if("cookie".equalsIgnoreCase(headerName)){
				String cHeader="";
				String[] arr = headerValue.split(";");
				for(int i=0;i<arr.length;i++){
					String cPair = arr[i].trim();
					if(cPair.indexOf(ROAD_SHOW_COOKIE_KEY)!=-1){
						cPair=cPair.replaceAll(ROAD_SHOW_COOKIE_KEY, "");
						cHeader = cHeader+cPair+";";
					}
				}
				headerValue=cHeader;
				if (log.isDebugEnabled())
				{
					log.debug(headerName + ":" + headerValue);
				}
			}
			method.setRequestHeader(headerName, headerValue);
		}

		return method;
	}

	/**
	 * Chooses the body in order: multipart requests are rebuilt part by part, then
	 * HttpBEProxy.copiedNonFormBody may handle the request, and only when it returns false are
	 * parameters sent as a form body.
	 */
	private static PostMethod setPostRequestParameters(
			HttpServletRequest request, PostMethod method) throws IOException
	{

		if (ServletFileUpload.isMultipartContent(request))
		{
			Part[] requestParts = genMultiPartParametersFromRequest(request);

			MultipartRequestEntity mre = new MultipartRequestEntity(
					requestParts, method.getParams());

			method.setRequestEntity(mre);
			return method;
		}
		else if (HttpBEProxy.copiedNonFormBody(request, method))
		{
			return method;
		}
		else
		{
			NameValuePair[] requestNameValuePairs = genNormalParametersFromRequest(request);
			method.setRequestBody(requestNameValuePairs);
		}

		return method;
	}

	/**
	 * Parses the multipart body with commons-fileupload and returns the servlet parameters first
	 * as string parts, followed by one part per parsed item.
	 */
	@SuppressWarnings("unchecked")
	private static Part[] genMultiPartParametersFromRequest(
			HttpServletRequest request)
	{
		try
		{
			int count = 0;
			Map<String, String> paraMap = getRequestParameterMap(request);

			// 1. Create a factory for disk-based file items
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// 2. Create a new file upload handler
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<FileItem> list = null;
			try
			{
				// 3. Parse the request
				list = upload.parseRequest(request);
			}
			catch (FileUploadException e)
			{
				throw new RuntimeException(e);
			}
			// The array is sized for every servlet parameter plus every parsed item, and each loop
			// fills the next slot via count.
			Part[] parts = new Part[list.size() + paraMap.size()];
			for (Iterator<Map.Entry<String, String>> paramsIter = paraMap.entrySet()
					.iterator(); paramsIter.hasNext();)
			{
				Map.Entry<String, String> entry = paramsIter.next();

				String key = entry.getKey();
				String value = entry.getValue();
				parts[count] = new StringPart(key, value);
				count += 1;
			}

			for (FileItem item : list)
			{
				if (item.isFormField())
				{
					String name = item.getFieldName();
					// Form fields inside the multipart body are always decoded as UTF-8, whatever
					// the request's declared encoding.
					String value = item.getString("UTF-8");
					parts[count] = new StringPart(name, value);
					count += 1;
				}
				else
				{
					String fileName = item.getName();
					String key = item.getFieldName();

					CommonsMultipartFile commonsMultipartFile = new CommonsMultipartFile(
							item);
					// File contents are read fully into a byte array, so large uploads are held in
					// memory while the request is forwarded.
					ByteArrayPartSource bps = new ByteArrayPartSource(fileName,
							commonsMultipartFile.getBytes());
					CustomFilePart filePart = new CustomFilePart(key, bps);

					parts[count] = filePart;
					count += 1;
				}
				// Each item is deleted right after conversion, which removes any temporary disk
				// storage the factory created for it; the part already holds a copy of the bytes.
				item.delete();
			}

			return parts;
		}
		catch (FileNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds one form pair per parameter name using the comma-joined values from
	 * getRequestParameterMap.
	 */
	private static NameValuePair[] genNormalParametersFromRequest(
			HttpServletRequest request)
	{
		// The array length equals the map's key count, so each name fills exactly one slot.
		NameValuePair[] nameValuePairs = new NameValuePair[request
				.getParameterMap().size()];

		int count = 0;

		Map<String, String> paraMap = getRequestParameterMap(request);

		for (Iterator<Map.Entry<String, String>> paramsIter = paraMap.entrySet()
				.iterator(); paramsIter.hasNext();)
		{
			Map.Entry<String, String> entry = paramsIter.next();

			String key = entry.getKey();
			String value = entry.getValue();

			nameValuePairs[count] = new NameValuePair(key, value);
			count += 1;
		}

		return nameValuePairs;
	}
	
	/**
	 * Collapses the servlet's multi-valued parameters to one string per name.
	 */
	private static Map<String, String> getRequestParameterMap(
			HttpServletRequest request)
	{

		Map<String, String> resultMap = new HashMap<String, String>();
		Map<String, String[]> paraMap = request.getParameterMap();
		Object[] keyArray = paraMap.keySet().toArray();

		// Keys are taken from an array snapshot and looked up again through getParameter and
		// getParameterValues.
		for (int i = 0; i < paraMap.size(); i++)
		{
			String paraName = (String) keyArray[i];
			String paraValue = request.getParameter(paraName);
			String[] paraValues = request.getParameterValues(paraName);

			// A name with no values maps to null; with one value, the value from getParameter is
			// used; for example a=[1,2,3] becomes "1,2,3".
			if (paraValues == null || paraValues.length == 0)
			{
				resultMap.put(paraName, null);
			}
			else if (paraValues.length == 1)
			{
				resultMap.put(paraName, paraValue);
			}
			else
			{
				// multiple values are joined with commas
				StringBuffer sb = new StringBuffer();

				for (int index = 0; index < paraValues.length; index++)
				{
					sb.append(paraValues[index]);

					if (index != paraValues.length - 1)
					{
						sb.append(",");
					}
				}

				resultMap.put(paraName, sb.toString());
			}
		}
		return resultMap;
	}
	
	/**
	 * Mirrors setGetResponseHeaders: Transfer-Encoding is skipped and Set-Cookie values are
	 * prefixed, re-pathed and, on plain http, stripped of Secure.
	 */
	@SuppressWarnings("unchecked")
	private static void setPostResponseHeaders(HttpServletRequest request,
			HttpServletResponse response, PostMethod method)
	{
		if (log.isDebugEnabled())
		{
			log.debug("------------------- [POST] [Response] [Headers] ------------------");
		}
		Header[] responseheaders = method.getResponseHeaders();
		for (Header h : responseheaders)
		{
			String name = h.getName();
			String value = h.getValue();
			if (log.isDebugEnabled())
			{
				log.debug(name + ":" + value);
			}
			if (name.equalsIgnoreCase("Transfer-Encoding"))
			{
				if (log.isDebugEnabled())
				{
					log.debug("[JUMPED]" + name);
				}
				continue;
			}
			else
			{
				if ("Set-Cookie".equals(name))
				{
					// With prefix and URI /p, "id=7; Path=/" becomes "_ROAD_SHOW_id=7; Path=/p;"
					// because the $ branch of the pattern also matches a trailing Path attribute.
					value=ROAD_SHOW_COOKIE_KEY+value;
					String path = request.getRequestURI();
					
					value = value.replaceFirst("(?i)Path=(.*?);|Path=(.*?)$", "Path=" + Matcher.quoteReplacement(path) + ";");
					
					if("http".equals(request.getScheme())){
						value = value.replace("secure", "");
						value = value.replace("Secure","");
					}
					if (log.isDebugEnabled())
					{
						log.debug(name + ":" + value);
					}
					
				}
				response.addHeader(name, value);
			}
		}
	}
	
	/**
	 * Same buffering as setGetResponseBody: read fully, write once, close the stream, and log any
	 * close failure instead of throwing it.
	 */
	private static void setPostResponseBody(HttpServletResponse response,
		PostMethod method)
	{
		InputStream is = null;
		try
		{
			is = method.getResponseBodyAsStream();
			if (is == null)
			{
				return;
			}
			byte[] bytes = IOUtils.toByteArray(is);
			response.getOutputStream().write(bytes);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					log.error("ERROR", e);
				}
			}
		}
	}
}
