/*
 * Relays a servlet request to a backend URL with commons-httpclient and copies the backend's
 * answer back into the servlet response. proxyGet and proxyPost each follow the same path: forward
 * the request headers, forward the parameters or body (POST only), execute, then either turn a 302
 * into a redirect or copy status, headers and body. Cookies travel through a prefix rename both
 * ways. Only browser cookies carrying ROAD_SHOW_COOKIE_KEY reach the backend, with the prefix
 * removed. Backend Set-Cookie headers get the prefix added and their Path set to this request's
 * URI. Every checked failure is rethrown as a RuntimeException.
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
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class HttpBEProxy {

  private static Log log = LogFactory.getLog(HttpBEProxy.class);

  /**
   * Marker text put in front of backend cookie names sent to the browser and stripped from browser
   * cookies sent to the backend; for example, a browser cookie "_ROAD_SHOW_sid=abc" reaches the
   * backend as "sid=abc".
   */
  private static final String ROAD_SHOW_COOKIE_KEY = "_ROAD_SHOW_";

  /**
   * Mutable statics read each time a proxy call builds its connection manager, so a change affects
   * only later calls.
   */
  public static int MAX_TOTAL_CONNECTIONS = 4000;

  public static int MAX_CONNECTIONS_PER_HOST = 400;

  /**
   * Runs the GET through a connection manager built for this call alone; the url is used as given,
   * since setGetRequestParameters adds nothing to it.
   */
  public static void proxyGet(HttpServletRequest request, HttpServletResponse response,
      String url) {
    HttpClient httpclient = null;
    GetMethod method = null;
    try {
      HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
      HttpConnectionManagerParams httpParams = httpConnectionManager.getParams();
      httpParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
      httpParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
      httpclient = new HttpClient(httpConnectionManager);

      method = new GetMethod(url);

      method.getParams().setContentCharset(request.getCharacterEncoding());

      // 设置GET参数
      method = setGetRequestParameters(request, method);

      // 设置GET头文件
      method = setGetRequestHeaders(request, method);

      // Any status, including 4xx and 5xx, comes back here without an exception; only I/O and
      // protocol failures throw.
      httpclient.executeMethod(method);

      log.info("GET:" + url + ",StatusCode:" + method.getStatusCode());

      // Only 302 is turned into a local redirect; other 3xx answers fall through and are copied
      // back with their status and Location header as they are.
      if (method.getStatusCode() == HttpServletResponse.SC_MOVED_TEMPORARILY) {
        Header head = method.getResponseHeader("location");
        if (head == null) {
          log.error("重定向url为空！");
          throw new AppException("重定向url为空！");
        }
        // Cookies must be added before sendRedirect, which commits the response; the Location
        // value is passed on unchanged, so a relative or backend-host URL reaches the browser as
        // the backend wrote it.
        setGetResponseHeaders(request, cookiesOnly(response), method);
        response.sendRedirect(head.getValue());
        return;
      }

      // Status and headers are set before the body is written, because once the body write commits
      // the response, later header changes are ignored.
      response.setStatus(method.getStatusCode());
      // 设置GET HEAD
      setGetResponseHeaders(request, response, method);

      // 设置GET返回文件内容
      setGetResponseBody(response, method);
    } catch (AppException e) {
      throw new RuntimeException(e);
    } catch (HttpException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      // Releases this call's connection; closeIdleConnections(0) then closes every idle connection
      // the per-call manager holds.
      if (method != null) {
        method.releaseConnection();
      }
      if (httpclient != null) {
        httpclient.getHttpConnectionManager().closeIdleConnections(0);
      }
    }

  }

  /**
   * On a redirect only the upstream's cookies go along: its body headers (Content-Length of its
   * redirect page) do not fit the empty redirect that sendRedirect writes. The other proxies use it too.
   */
  static HttpServletResponse cookiesOnly(HttpServletResponse response) {
    return new HttpServletResponseWrapper(response) {
      public void addHeader(String name, String value) {
        if ("Set-Cookie".equalsIgnoreCase(name)) {
          super.addHeader(name, value);
        }
      }
    };
  }

  /**
   * Copies each incoming header onto the backend request. getHeader gives only the first value of
   * a repeated header, and setRequestHeader replaces any earlier one, so one value per name is
   * sent.
   */
  private static GetMethod setGetRequestHeaders(HttpServletRequest request, GetMethod method) {
    if (log.isDebugEnabled()) {
      log.debug("------------------- [Get] [Request] [Headers] ------------------");
    }
    Enumeration<String> headersEnumeration = request.getHeaderNames();
    while (headersEnumeration.hasMoreElements()) {
      String headerName = headersEnumeration.nextElement();
      String headerValue = request.getHeader(headerName);
      if (log.isDebugEnabled()) {
        log.debug(headerName + ":" + headerValue);
      }
      if (headerName.equalsIgnoreCase("content-length")) {
        log.debug("[JUMPED]" + headerName);
        continue;
      }
      if (headerName.equalsIgnoreCase("accept-encoding")) {
        log.debug("[JUMPED]" + headerName);
        continue;
      }
      // Dropping If-None-Match keeps the backend from answering 304 against the browser's cached
      // entity tag.
      if (headerName.equalsIgnoreCase("if-none-match")) {
        log.debug("[JUMPED]" + headerName);
        continue;
      }
      if (headerName.equalsIgnoreCase("Transfer-Encoding")) {
        log.debug("[JUMPED]" + headerName);
        continue;
      }
      // cookie值处理
      if ("cookie".equalsIgnoreCase(headerName)) {
        // Keeps only pairs containing the marker, with the marker removed, each ending in ";". For
        // example, "a=1; _ROAD_SHOW_sid=abc" becomes "sid=abc;". If no pair matches, the header is
        // still sent, but with an empty value.
        String cHeader = "";
        String[] arr = headerValue.split(";");
        for (int i = 0; i < arr.length; i++) {
          String cPair = arr[i].trim();
          if (cPair.indexOf(ROAD_SHOW_COOKIE_KEY) != -1) {
            cPair = cPair.replaceAll(ROAD_SHOW_COOKIE_KEY, "");
            cHeader += (cPair + ";");
          }
        }
        headerValue = cHeader;

        if (log.isDebugEnabled()) {
          log.debug(headerName + ":" + headerValue);
        }
      }

      method.setRequestHeader(headerName, headerValue);
    }

    return method;
  }

  private static GetMethod setGetRequestParameters(HttpServletRequest request, GetMethod method) {
    // 参数原样返回
    return method;
  }

  /**
   * Copies every backend response header except Transfer-Encoding. Transfer-Encoding does not
   * apply because the body is buffered whole and written in one piece. addHeader keeps repeated
   * headers such as several Set-Cookie lines.
   */
  private static void setGetResponseHeaders(HttpServletRequest request,
      HttpServletResponse response, GetMethod method) {
    if (log.isDebugEnabled()) {
      log.debug("------------------- [Get] [Response] [Headers] ------------------");
    }
    Header[] responseheaders = method.getResponseHeaders();
    for (Header h : responseheaders) {
      String name = h.getName();
      String value = h.getValue();
      if (log.isDebugEnabled()) {
        log.debug(name + ":" + value);
      }

      if (name.equalsIgnoreCase("Transfer-Encoding")) {
        log.debug("[JUMPED]" + name);
      } else {
        // cookie 值处理
        if ("Set-Cookie".equals(name)) {
          // Only the exact-case name "Set-Cookie" is rewritten. The first Path attribute is
          // replaced by the request URI. For example, "sid=abc; Path=/app; HttpOnly" at URI
          // "/proxy/x" becomes "_ROAD_SHOW_sid=abc; Path=/proxy/x; HttpOnly". A trailing "Path=/"
          // becomes "Path=/proxy/x;". With no Path, only the prefix is added.
          value = ROAD_SHOW_COOKIE_KEY + value;
          String path = request.getRequestURI();
          value = value.replaceFirst("(?i)Path=(.*?);|Path=(.*?)$", "Path="
              + Matcher.quoteReplacement(path) + ";");
          if (log.isDebugEnabled()) {
            log.debug(name + ":" + value);
          }
        }
        response.addHeader(name, value);
      }
    }
  }

  private static void setGetResponseBody(HttpServletResponse response, GetMethod method) {
    InputStream is = null;
    try {
      is = method.getResponseBodyAsStream();
      if (is == null) {
        return;
      }

      // The whole body is held in memory before writing; the byte count matches the upstream
      // Content-Length header copied earlier, since the bytes are not decoded.
      byte[] bytes = IOUtils.toByteArray(is);

      response.getOutputStream().write(bytes);

    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          log.error("ERROR", e);
        }
      }
    }
  }

  // ////////////////////////////////////////////////////////////

  public static void proxyPost(HttpServletRequest request, HttpServletResponse response,
      String url) {
    HttpClient httpclient = null;
    PostMethod method = null;
    try {
      HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
      HttpConnectionManagerParams httpParams = httpConnectionManager.getParams();
      httpParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
      httpParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
      httpclient = new HttpClient(httpConnectionManager);

      // The url is used without the incoming query string; for form posts the query parameters
      // still arrive through getParameterMap and go into the body, and copiedNonFormBody adds the
      // query string for other bodies.
      method = new PostMethod(url);

      if (log.isDebugEnabled()) {
        log.debug("BE请求url->[" + url + "]");
      }

      method.getParams().setContentCharset(request.getCharacterEncoding());

      // 设置POST参数
      method = setPostRequestParameters(request, method);

      // 设置POST头文件
      method = setPostRequestHeaders(request, method);

      // Parameters must be set before headers are copied only in the sense that both are ready
      // before execution; headers such as Content-Type for a form body are forwarded from the
      // original request.
      httpclient.executeMethod(method);

      // 如果是302，直接将location信息返回
      if (method.getStatusCode() == HttpServletResponse.SC_MOVED_TEMPORARILY) {
        // A 302 without a Location header ends in AppException, which the catch below rewraps as a
        // RuntimeException.
        Header head = method.getResponseHeader("location");
        if (head == null) {
          log.error("重定向url为空！");
          throw new AppException("重定向url为空！");
        }
        setPostResponseHeaders(request, cookiesOnly(response), method);
        response.sendRedirect(head.getValue());
        return;
      }

      response.setStatus(method.getStatusCode());
      // 设置返回的HEAD
      setPostResponseHeaders(request, response, method);

      // 设置返回的BODY
      setPostResponseBody(response, method);
    } catch (AppException e) {
      throw new RuntimeException(e);
    } catch (HttpException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      if (method != null) {
        method.releaseConnection();
      }
      if (httpclient != null) {
        httpclient.getHttpConnectionManager().closeIdleConnections(0);
      }
    }

  }

  /**
   * Same cookie filtering as the GET path, but Content-Type is also dropped for multipart requests
   * because MultipartRequestEntity writes its own Content-Type with a new boundary.
   */
  private static PostMethod setPostRequestHeaders(HttpServletRequest request, PostMethod method) {
    if (log.isDebugEnabled()) {
      log.debug("------------------- [BE POST Send Headers] ------------------");
    }
    Enumeration<String> headersEnumeration = request.getHeaderNames();
    while (headersEnumeration.hasMoreElements()) {
      String headerName = headersEnumeration.nextElement();
      String headerValue = request.getHeader(headerName);
      // The body is rebuilt or copied by setPostRequestParameters, so the original length and
      // encoding offer do not apply.
      if (headerName.equalsIgnoreCase("content-length")
          || headerName.equalsIgnoreCase("accept-encoding")) {
        continue;
      }
      // multipart请求不转发原content-type，由httpClient重新生成
      if (ServletFileUpload.isMultipartContent(request)
          && headerName.equalsIgnoreCase("content-type")) {
        continue;
      }
      if (log.isDebugEnabled()) {
        log.debug(headerName + ":" + headerValue);
      }
      // cookie值处理
      if ("cookie".equalsIgnoreCase(headerName)) {
        String cHeader = "";
        String[] arr = headerValue.split(";");
        for (int i = 0; i < arr.length; i++) {
          String cPair = arr[i].trim();
          if (cPair.indexOf(ROAD_SHOW_COOKIE_KEY) != -1) {
            cPair = cPair.replaceAll(ROAD_SHOW_COOKIE_KEY, "");
            cHeader += (cPair + ";");
          }
        }
        headerValue = cHeader;

        if (log.isDebugEnabled()) {
          log.debug("[MODIFIED]" + headerName + ":" + headerValue);
        }
      }

      method.setRequestHeader(headerName, headerValue);
    }

    return method;
  }

  /**
   * Picks one of three bodies in order: a multipart body rebuilt from parsed items; a non-form
   * body streamed as is; or otherwise url-encoded name/value pairs.
   */
  private static PostMethod setPostRequestParameters(HttpServletRequest request, PostMethod method)
      throws IOException {
    if (ServletFileUpload.isMultipartContent(request)) {
      Part[] requestParts = genMultiPartParametersFromRequest(request);
      MultipartRequestEntity mre = new MultipartRequestEntity(requestParts, method.getParams());
      method.setRequestEntity(mre);
      return method;
    } else if (copiedNonFormBody(request, method)) {
      return method;
    } else {
      // A form body here means a urlencoded type or no Content-Type at all. A parameter with
      // several values is sent once, joined by commas.
      NameValuePair[] requestNameValuePairs = genNormalParametersFromRequest(request);
      method.setRequestBody(requestNameValuePairs);
      return method;
    }
  }

  /**
   * A body that is no form (JSON, XML, ...) is not in the servlet parameters: it goes on as it came,
   * and the query string, which the url lacks, with it. Answers whether it did so. The other
   * proxies use it too.
   */
  static boolean copiedNonFormBody(HttpServletRequest request, PostMethod method) throws IOException {
    // The content type is compared in lower case with startsWith, so
    // "application/x-www-form-urlencoded; charset=UTF-8" still counts as a form.
    String contentType = request.getContentType();
    if (contentType == null
        || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
      return false;
    }
    // The entity streams the servlet input directly, so nothing may read the body or the parameter
    // map before this point for the copy to be complete.
    method.setQueryString(request.getQueryString());
    method.setRequestEntity(new InputStreamRequestEntity(request.getInputStream(), contentType));
    return true;
  }

  /**
   * Builds the multipart parts in two runs. First come the container's parameters, then every item
   * parsed from the body. Each form field goes in as a UTF-8 StringPart, and each file as a
   * CustomFilePart over its bytes.
   */
  private static Part[] genMultiPartParametersFromRequest(HttpServletRequest request) {
    try {
      int count = 0;
      // The parameter map is read before parseRequest consumes the body stream; it holds what the
      // container exposes, such as query-string parameters.
      Map<String, String> paraMap = getRequestParameterMap(request);
      DiskFileItemFactory factory = new DiskFileItemFactory();
      ServletFileUpload upload = new ServletFileUpload(factory);

      List<FileItem> list = null;
      try {
        list = upload.parseRequest(request);
      } catch (FileUploadException e) {
        throw new RuntimeException(e);
      }
      // Sized for both sources, so every slot is filled; a name present in both appears twice.
      Part[] parts = new Part[list.size() + paraMap.size()];

      // 处理普通参数
      for (Iterator<Map.Entry<String, String>> paramsIter = paraMap.entrySet().iterator(); paramsIter
          .hasNext();) {
        Map.Entry<String, String> entry = paramsIter.next();
        String key = entry.getKey();
        String value = entry.getValue();
        // StringPart representing a string type multi-part item
        parts[count] = new StringPart(key, value, "UTF-8");
        count++;
      }

      // 处理表单项与文件
      for (FileItem item : list) {
        if (item.isFormField()) {
          String name = item.getFieldName();
          String value = item.getString("UTF-8");
          // StringPart representing a string type multi-part item
          parts[count] = new StringPart(name, value, "UTF-8");
          count++;
        } else {// FilePart representing a file type multi-part item
          // getName is the file name the client sent; getBytes loads the whole upload into memory
          // for ByteArrayPartSource.
          String fileName = item.getName();
          String key = item.getFieldName();
          CommonsMultipartFile commonsMultipartFile = new CommonsMultipartFile(item);
          ByteArrayPartSource bps = new ByteArrayPartSource(fileName, commonsMultipartFile
              .getBytes());
          CustomFilePart filePart = new CustomFilePart(key, bps);
          parts[count] = filePart;
          count++;
        }
      }

      return parts;
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Sizes the array from the raw parameter map, whose keys match those of getRequestParameterMap,
   * so every slot is filled in map order.
   */
  private static NameValuePair[] genNormalParametersFromRequest(HttpServletRequest request) {
    NameValuePair[] nameValuePairs = new NameValuePair[request.getParameterMap().size()];
    int count = 0;
    Map<String, String> paraMap = getRequestParameterMap(request);
    for (Iterator<Map.Entry<String, String>> paramsIter = paraMap.entrySet().iterator(); paramsIter
        .hasNext();) {
      Map.Entry<String, String> entry = paramsIter.next();
      String key = entry.getKey();
      String value = entry.getValue();
      nameValuePairs[count] = new NameValuePair(key, value);
      count++;
    }
    return nameValuePairs;
  }

  /**
   * @param request
   *          HttpServletRequest
   * @return Map 每个Key值下，参数均为String类型. 参数值之间均以","分割.
   */
  private static Map<String, String> getRequestParameterMap(HttpServletRequest request) {
    // Flattens each parameter to one string. A single value comes through getParameter, and
    // several values are joined with ","; for example, a=1&a=2 gives "1,2". A name with no values
    // maps to null.
    Map<String, String> resultMap = new HashMap<String, String>();
    Map<String, String[]> paraMap = request.getParameterMap();
    Object[] keyArray = paraMap.keySet().toArray(); // 将此映射中包含的键取成数组
    for (int i = 0; i < paraMap.size(); i++) {
      String paraName = (String) keyArray[i];
      // 返回单值
      String paraValue = request.getParameter(paraName);
      // 返回一个String对象的数组。
      String[] paraValues = request.getParameterValues(paraName);

      if ((paraValues == null) || (paraValues.length == 0)) {
        resultMap.put(paraName, null);
      } else {
        if (paraValues.length == 1) {
          resultMap.put(paraName, paraValue);
        } else {
          StringBuffer sb = new StringBuffer();
          for (int index = 0; index < paraValues.length; index++) {
            sb.append(paraValues[index]);
            if (index != (paraValues.length - 1)) {
              sb.append(",");
            }
          }
          resultMap.put(paraName, sb.toString());
        }
      }
    }
    return resultMap;
  }

  /**
   * Mirrors setGetResponseHeaders for the POST answer, with the same prefix and Path rewrite
   * applied to Set-Cookie.
   */
  private static void setPostResponseHeaders(HttpServletRequest request,
      HttpServletResponse response, PostMethod method) {
    if (log.isDebugEnabled()) {
      log.debug("------------------- [BE POST Receive Headers] ------------------");
    }
    Header[] responseheaders = method.getResponseHeaders();
    for (Header h : responseheaders) {
      String name = h.getName();
      String value = h.getValue();
      if (log.isDebugEnabled()) {
        log.debug(name + ":" + value);
      }

      if (name.equalsIgnoreCase("Transfer-Encoding")) {
        if (log.isDebugEnabled()) {
          log.debug("[JUMPED]" + name + ":" + value);
        }
      } else {
        // cookie 值处理
        if ("Set-Cookie".equals(name)) {
          value = ROAD_SHOW_COOKIE_KEY + value;
          String path = request.getRequestURI();
          value = value.replaceFirst("(?i)Path=(.*?);|Path=(.*?)$", "Path="
              + Matcher.quoteReplacement(path) + ";");

          if (log.isDebugEnabled()) {
            log.debug("[MODIFIED]" + name + ":" + value);
          }
        }
        response.addHeader(name, value);
      }
    }
  }

  @SuppressWarnings("resource")
  private static void setPostResponseBody(HttpServletResponse response, PostMethod method) {
    InputStream is = null;
    try {
      is = method.getResponseBodyAsStream();
      if (is == null) {
        return;
      }

      // As on the GET path, a missing body stream means nothing is written after the status and
      // headers.
      byte[] bytes = IOUtils.toByteArray(is);

      response.getOutputStream().write(bytes);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          log.error("ERROR", e);
        }
      }
    }
  }

}
