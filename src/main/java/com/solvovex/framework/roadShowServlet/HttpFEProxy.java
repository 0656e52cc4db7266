/*
 * Forwards a browser's GET or POST request to another URL with Commons HttpClient and writes the
 * target's answer back onto the servlet response. Each public proxy method builds its own
 * connection manager and client, copies the browser's headers minus a skip list, sends the call,
 * and then either turns a 302 into a browser redirect or copies the status, headers and buffered
 * body. A POST body is rebuilt in one of three ways: a fresh multipart entity, a body placed by
 * HttpBEProxy.copiedNonFormBody, or URL-encoded key-value pairs built from the servlet parameters.
 * The two connection limits are static and read by every call, and each finally block releases the
 * connection and closes idle ones whether the call succeeded or failed.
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
import java.util.Map.Entry;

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
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class HttpFEProxy
{
    private static Log log = LogFactory.getLog(HttpFEProxy.class);

    /**
     * Public and mutable, so a change applies to every connection manager built afterwards; since
     * each proxy call makes its own manager, the cap limits one call's client and not all calls
     * together.
     */
    public static int MAX_TOTAL_CONNECTIONS = 4000;

    public static int MAX_CONNECTIONS_PER_HOST = 400;

    /**
     * 处理GET请求的代理方法
     * @param request JavaEE Web应用服务器传入的request，用于获取请求参数、请求头信息
     * @param response JavaEE Web应用服务器传入的response，用于构造响应
     * @param url 请求的目标url
     */
    public static void proxyGet(HttpServletRequest request,
                                HttpServletResponse response,
                                String url)
    {
        // Declared outside the try so the finally block can still release and close when setup or
        // execution throws; null there means the failure came before that object was created.
        HttpClient httpclient = null;
        GetMethod method = null;

        try
        {

            //代理对象初始化
            HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
            HttpConnectionManagerParams httpParams = httpConnectionManager.getParams();
            httpParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
            httpParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
            httpclient = new HttpClient(httpConnectionManager);

            //初始化get请求
            method = new GetMethod(url);

            method.getParams().setContentCharset(
                request.getCharacterEncoding());//HTTP请求的编码方式需要与浏览器请求一致
            // Both helpers return the same method object they were given. No parameters are added
            // here, so the target receives only the query string already inside url.
            method = setGetRequestParameters(request, method);
            method = setGetRequestHeaders(request, method);
            // executeMethod returns once the status line and headers are read; the body is still
            // on the connection and must be read by setGetResponseBody before releaseConnection
            // runs in finally.
            httpclient.executeMethod(method);
            log.info("GET:"+url+",StatusCode:"+method.getStatusCode());
            // Only a 302 is handled specially: headers are copied through the wrapper from
            // HttpBEProxy.cookiesOnly, then sendRedirect sends the browser to the Location value.
            // Any other status is passed through as is.
            if (method.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY)
            {
                // HttpClient matches header names case-insensitively, so "location" also finds
                // "Location".
                Header head = method.getResponseHeader("location");
                if (head == null)
                {
                    log.error("重定向url为空！");
                    // Caught a few lines below and rethrown inside a RuntimeException, so the
                    // caller sees an unchecked error while finally still releases the connection.
                    throw new AppException("重定向url为空！");
                }
                setGetResponseHeaders(request, HttpBEProxy.cookiesOnly(response), method);
                response.sendRedirect(head.getValue());//与浏览器重定向
                return;

            }
            // The status is set before any header or body byte is written, because once the output
            // stream is written the response is committed and a later status change would have no
            // effect.
            response.setStatus(method.getStatusCode());
            setGetResponseHeaders(request, response, method);
            setGetResponseBody(response, method);
        }
        catch (AppException e)
        {
            // Every checked failure is wrapped unchanged in RuntimeException, so the calling
            // servlet handles only unchecked errors.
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
                // A zero idle time closes every idle connection; the manager belongs to this call
                // alone, so its pool is emptied.
                httpclient.getHttpConnectionManager().closeIdleConnections(0);
            }
        }
    }


    /**
     * 构造Get请求的请求头
     * @param request 浏览器请求上下文
     * @param method
     * @return
     */
    private static GetMethod setGetRequestHeaders(HttpServletRequest request,
        GetMethod method)
    {
        if (log.isDebugEnabled())
        {
            log.debug("------------------- [Get] [Request] [Headers] ------------------");
        }
        Enumeration<String> headersEnumeration = request.getHeaderNames();
        while (headersEnumeration.hasMoreElements())
        {
            String headerName = headersEnumeration.nextElement();
            String headerValue = request.getHeader(headerName);
            if (log.isDebugEnabled())
            {
                log.debug(headerName + ":" + headerValue);
            }

            //记录待排除的请求头
            if (headerName.equalsIgnoreCase("content-length"))
            {
                log.debug("[JUMPED]" + headerName);
                continue;

            }

            if (headerName.equalsIgnoreCase("accept-encoding"))
            {
                log.debug("[JUMPED]" + headerName);
                continue;

            }

            if (headerName.equalsIgnoreCase("if-none-match"))
            {
                log.debug("[JUMPED]" + headerName);
                continue;

            }

            if (headerName.equalsIgnoreCase("Transfer-Encoding"))
            {
                log.debug("[JUMPED]" + headerName);
                continue;

            }

            // getHeader returns only the first value of a repeated header, so extra values of the
            // same header are not forwarded. Headers not in the skip list, Host included, go to
            // the target unchanged.
            method.setRequestHeader(headerName, headerValue);

        }
        return method;
    }

    /**
     * 处理get请求参数（不设置参数，原样返回）
     * @param request 前端请求上下文
     * @param method 代理请求
     * @return method 代理请求
     */
    private static GetMethod setGetRequestParameters(
        HttpServletRequest request, GetMethod method)
    {//此方法不设置无妨
        // Returning the method untouched is enough for GET, because url already carries the query.
        return method;

    }

    /**
     * 处理Get请求返回的Response Headers
     * @param request
     * @param response
     * @param method
     */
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
            // Transfer-Encoding describes how the target framed its reply; the body is written
            // here as one buffered byte array and the container frames it itself. addHeader rather
            // than setHeader keeps repeated headers such as several Set-Cookie lines.
            if (name.equalsIgnoreCase("Transfer-Encoding"))
            {
                log.debug("[JUMPED]" + name);
                continue;

            }
            response.addHeader(name, value);

        }
    }

    /**
     * 提取Get请求的response中的Body
     * @param response
     * @param method
     */
    private static void setGetResponseBody(HttpServletResponse response,
        GetMethod method)
    {
        InputStream is = null;
        try
        {
            is = method.getResponseBodyAsStream();
            // A null stream means the reply had no body, and nothing is written to the browser.
            if (is == null)
            {
                return;

            }
            // The whole body is buffered in memory before writing, so memory grows with the size
            // of the reply.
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
                    // A failed close is only logged, so bytes already written to the browser still
                    // stand.
                    log.error("ERROR", e);

                }

            }

        }
    }


    /**
    * 处理POST请求的代理方法
    * @param request JavaEE Web应用服务器传入的request，用于获取请求参数、请求头信息
    * @param response JavaEE Web应用服务器传入的response，用于构造响应
    * @param url 请求的目标url
    */
    public static void proxyPost(HttpServletRequest request,
                                 HttpServletResponse response,
                                 String url)
    {
        HttpClient httpclient = null;
        PostMethod method = null;

        try
        {

            //代理对象初始化
            HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
            HttpConnectionManagerParams httpParams = httpConnectionManager.getParams();
            httpParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
            httpParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
            httpclient = new HttpClient(httpConnectionManager);

            //初始化post请求
            method = new PostMethod(url);
            if(log.isDebugEnabled()){
                log.debug("FE请求url->["+url+"]");
            }

            method.getParams().setContentCharset(
                request.getCharacterEncoding());//HTTP请求的编码方式需要与浏览器请求一致
            // The body must be set before the headers are copied. For multipart,
            // setPostRequestHeaders leaves out the browser's Content-Type, whose boundary belongs
            // to the browser's body and not to the new entity.
            method = setPostRequestParameters(request, method);
            method = setPostRequestHeaders(request, method);
            httpclient.executeMethod(method);
            // Same 302 handling as in proxyGet: headers go through HttpBEProxy.cookiesOnly and the
            // browser is sent to the Location value.
            if (method.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY)
            {
                Header head = method.getResponseHeader("location");
                if (head == null)
                {
                    log.error("重定向url为空！");
                    throw new AppException("重定向url为空！");
                }
                setPostResponseHeaders(request, HttpBEProxy.cookiesOnly(response), method);
                response.sendRedirect(head.getValue());//与浏览器重定向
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
     * 构造Post请求的请求头
     * @param request 浏览器请求上下文
     * @param method
     * @return
     */
    private static PostMethod setPostRequestHeaders(HttpServletRequest request,
        PostMethod method)
    {
        if (log.isDebugEnabled())
        {
            log.debug("------------------- [FE POST Send Headers] ------------------");
        }
        Enumeration<String> headersEnumeration = request.getHeaderNames();
        while (headersEnumeration.hasMoreElements())
        {
            String headerName = headersEnumeration.nextElement();
            String headerValue = request.getHeader(headerName);

            //记录待排除的请求头
            if (     headerName.equalsIgnoreCase("content-length")
                  || headerName.equalsIgnoreCase("accept-encoding")
                  || (    ServletFileUpload.isMultipartContent(request)
                       && headerName.equalsIgnoreCase("content-type")))
            {
                continue;

            }
            if (log.isDebugEnabled())
            {
                log.debug(headerName + ":" + headerValue);
            }

            method.setRequestHeader(headerName, headerValue);

        }
        return method;
    }

    /**
     * 处理post请求参数：multipart请求设置multipart实体，非表单请求体原样转发，否则设置key-value请求体
     * @param request
     * @param method
     * @return
     */
    private static PostMethod setPostRequestParameters(
        HttpServletRequest request, PostMethod method) throws IOException
    {
        // isMultipartContent is true for a POST whose Content-Type starts with multipart/.
        if (ServletFileUpload.isMultipartContent(request))
        {
            // A multipart request is sent on as a freshly built multipart entity; a form POST is
            // re-encoded as key-value pairs, and any other body is copied as it came.
            Part[] requestParts = genMultiPartParametersFromRequest(request);
            // The entity is given method.getParams(), which proxyPost has already set to the
            // browser's charset, so this has to run after that setup.
            MultipartRequestEntity mre = new MultipartRequestEntity(
                requestParts, method.getParams());
            method.setRequestEntity(mre);
            return method;

        }
        // When HttpBEProxy.copiedNonFormBody returns true the method is returned as it stands, so
        // no key-value body is added on top of what it placed.
        if (HttpBEProxy.copiedNonFormBody(request, method))
        {
            return method;

        }
        NameValuePair[] requestNameValuePairs = genNormalParametersFromRequest(request);
        // The pairs are URL-encoded as a form body using the content charset set in proxyPost.
        // With no parameters, an empty body is sent.
        method.setRequestBody(requestNameValuePairs);
        return method;
    }

    /**
     * 获取请求request中的multipart数据
     * @param request
     * @return
     */
    private static Part[] genMultiPartParametersFromRequest(
        HttpServletRequest request)
    {
        try
        {

            // Index of the next free slot in parts, shared by both loops that fill the array.
            int count = 0;
            // Servlet parameters go in first and parsed form fields after, so a name present in
            // both is sent twice.
            Map<String, String> paraMap = getRequestParameterMap(request);
            DiskFileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            List<FileItem> list = null;
            try
            {
                // parseRequest reads the request input stream, so nothing may consume that stream
                // before this point.
                list = upload.parseRequest(request);

            }
            catch (FileUploadException e)
            {
                throw new RuntimeException(e);

            }
            // The size is exact because each map entry and each parsed item fills one slot.
            // Example: query a=1 plus a form with field b and file f gives 1 + 2 = 3 parts.
            Part[] parts = new Part[list.size() + paraMap.size()];
            Iterator<Entry<String, String>> paramsIter = paraMap.entrySet()
                .iterator();
            while (paramsIter.hasNext())
            {
                Entry<String, String> entry = paramsIter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                parts[count] = new StringPart(key, value, request.getCharacterEncoding());
                count++;

            }
            for (FileItem item : list)
            {
                if (item.isFormField())
                {
                    String name = item.getFieldName();
                    // Form fields are decoded as UTF-8 whatever the browser declared, then
                    // re-encoded in the request's charset by StringPart.
                    String value = item.getString("UTF-8");

                    parts[count] = new StringPart(name, value, request.getCharacterEncoding());
                    count++;
                    continue;

                }
                //proxy 模式只处理Multipart Form，不考虑二进制流
                String fileName = item.getName();
                String key = item.getFieldName();
                // The file content is copied into a byte array, so the whole upload is held in
                // memory while the proxied call is built.
                CommonsMultipartFile commonsMultipartFile = new CommonsMultipartFile(item);
                ByteArrayPartSource bps = new ByteArrayPartSource(fileName,
                    commonsMultipartFile.getBytes());
                CustomFilePart filePart = new CustomFilePart(key, bps);
                parts[count] = filePart;
                count++;

            }
            // Temporary storage for the items is deleted only after every part holds its own
            // string or byte copy, so the parts stay usable after the delete.
            for (FileItem item : list)
            {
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
            // Declared by getString("UTF-8"); it is wrapped like the other failures.
            throw new RuntimeException(e);

        }
    }

    /**
     * 获取请求request中的key-value数据
     * @param request
     * @return
     */
    private static NameValuePair[] genNormalParametersFromRequest(
        HttpServletRequest request)
    {
        // Sized from getParameterMap(), the same map that getRequestParameterMap walks, so every
        // slot gets filled; no parameters give an empty array.
        NameValuePair[] nameValuePairs = new NameValuePair[request.getParameterMap()
            .size()];
        int count = 0;
        Map<String, String> paraMap = getRequestParameterMap(request);
        Iterator<Entry<String, String>> paramsIter = paraMap.entrySet()
            .iterator();
        while (paramsIter.hasNext())
        {
            Entry<String, String> entry = paramsIter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            nameValuePairs[count] = new NameValuePair(key, value);
            count++;

        }
        return nameValuePairs;
    }

    /**
     * Map<String,String[]> 转换 Map<String,String>，多值以逗号拼接
     * @param request
     * @return
     */
    private static Map<String, String> getRequestParameterMap(
        HttpServletRequest request)
    {
        Map<String, String> resultMap = new HashMap();
        Map<String, String[]> paraMap = request.getParameterMap();
        // Keys are copied into an array once and indexed up to the map's size, so each parameter
        // name is visited once.
        Object[] keyArray = paraMap.keySet().toArray();
        for (int i = 0; i < paraMap.size(); i++)
        {
            String paraName = (String)keyArray[i];
            String paraValue = request.getParameter(paraName);
            String[] paraValues = request.getParameterValues(paraName);
            // A name without values maps to null.
            if (paraValues == null || paraValues.length == 0)
            {
                resultMap.put(paraName, null);

            }
            else if (paraValues.length == 1)
            {
                // getParameter returns the first value, which with one value is the only one.
                resultMap.put(paraName, paraValue);
            }
            else
            {
                // Joined values travel as one field: a=[1,2,3] becomes the single value "1,2,3",
                // not three a fields, and a value that itself contains a comma can no longer be
                // told apart.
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
     * 处理POST请求返回的Response Headers
     * @param request
     * @param response
     * @param method
     */
    private static void setPostResponseHeaders(HttpServletRequest request,
        HttpServletResponse response, PostMethod method)
    {
        if (log.isDebugEnabled())
        {
            log.debug("------------------- [FE POST Receive Headers] ------------------");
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
            // Dropped for the same reason as in setGetResponseHeaders: the container frames the
            // buffered body itself. Every other header is added, repeats included.
            if (name.equalsIgnoreCase("Transfer-Encoding"))
            {
                if (log.isDebugEnabled())
                {
                    log.debug("[JUMPED]" + name + ":" + value);
                }
                continue;

            }
            response.addHeader(name, value);

        }
    }

    /**
     * 提取POST请求的response中的Body
     * @param response
     * @param method
     */
    private static void setPostResponseBody(HttpServletResponse response,
        PostMethod method)
    {
        InputStream is = null;
        try
        {
            is = method.getResponseBodyAsStream();
            // No body in the reply means nothing is written, leaving the status and headers
            // already set.
            if (is == null)
            {
                return;

            }
            // Buffered whole in memory and written in one call; this must finish before
            // proxyPost's finally releases the connection.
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
