/*
 * Forwards a servlet GET or POST to a given HTTPS URL with Commons HttpClient and copies the
 * upstream status, headers and body back into the servlet response. Each proxy call registers an
 * "https" protocol on port 8443 with HTTPSSecureProtocolSocketFactory, builds a fresh pooled
 * client, copies the client's headers minus a skip list, and executes the method. A 302 reply
 * becomes a sendRedirect to its Location header, with headers first passed through
 * HttpBEProxy.cookiesOnly. Other replies are copied with Transfer-Encoding dropped and the body
 * buffered in memory. POST bodies are rebuilt as multipart parts, as a body copied by
 * HttpBEProxy.copiedNonFormBody, or as form pairs.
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

/**
 * Static-only helper; the only shared state is the logger and the two pool limits below.
 */
public class HttpsFEProxy
{
    private static Log log = LogFactory.getLog(HttpsFEProxy.class);
    /**
     * Pool limits applied to the MultiThreadedHttpConnectionManager that each call builds; they
     * are public and non-final, so a change affects later calls in every thread.
     */
    public static int MAX_TOTAL_CONNECTIONS = 4000;
    public static int MAX_CONNECTIONS_PER_HOST = 400;
    
    public static void proxyGet(HttpServletRequest request,HttpServletResponse response,String url)
    {
        HttpClient httpclient = null;
        GetMethod method = null;
        try
        {
            // Protocol.registerProtocol replaces the JVM-wide "https" entry, so any HttpClient
            // resolving "https" after this uses this factory, with 8443 as the port when the URL
            // names none.
            Protocol myhttps = new Protocol("https", new  HTTPSSecureProtocolSocketFactory(), 8443);
            Protocol.registerProtocol("https", myhttps);
            // A new manager per call means connections are never reused across calls; the finally
            // block closes its idle ones.
            HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
            HttpConnectionManagerParams httpParams = httpConnectionManager.getParams();
            httpParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
            httpParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
            httpclient = new HttpClient(httpConnectionManager);
            method = new GetMethod(url);
            // The outgoing charset follows the incoming request's encoding, which the servlet API
            // returns as null when the client declared none.
            method.getParams().setContentCharset(request.getCharacterEncoding());
            
            // setGetRequestParameters returns the method unchanged, so any query string must
            // already be part of url (RoadShowServlet appends it).
            method = setGetRequestParameters(request,method);
            method = setGetRequestHeaders(request,method);
            
            httpclient.executeMethod(method);
            log.info("GET:" + url + ",StatusCode:" + method.getStatusCode());
            // Only 302 is turned into a client redirect; any other status, including other 3xx
            // codes, falls through and is copied like an ordinary response.
            if(method.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY)
            {
                // HttpClient matches response header names ignoring case, so "Location" is found
                // under any capitalisation.
                Header head = method.getResponseHeader("location");
                if(head == null)
                {
                    log.error("重定向url为空！");
                    throw new AppException("重定向url为空！");
                }
                // Headers are copied through the wrapper from HttpBEProxy.cookiesOnly before
                // sendRedirect, which sets its own status and Location.
                setGetResponseHeaders(request,HttpBEProxy.cookiesOnly(response),method);
                response.sendRedirect(head.getValue());
                return;
            }
            // Status and headers are set before the body is written, because writing the output
            // stream can commit the response and freeze them.
            response.setStatus(method.getStatusCode());
            setGetResponseHeaders(request,response,method);
            setGetResponseBody(response,method);
        }
        catch (AppException e)
        {
            // Checked failures are rethrown unchecked; RoadShowServlet catches them, logs them and
            // sends 500 if the response is not yet committed.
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
            if(method != null)
            {
                // releaseConnection returns the connection to this call's manager;
                // closeIdleConnections(0L) then closes every idle connection, so no socket
                // outlives the call.
                method.releaseConnection();
            }
            if(httpclient != null)
            {
                httpclient.getHttpConnectionManager().closeIdleConnections(0L);
            }
        }
    }
    

    /**
     * Copies each client header onto the outgoing GET except Content-Length, Accept-Encoding,
     * If-None-Match and Transfer-Encoding, matched ignoring case. Dropping Accept-Encoding keeps
     * the upstream from being asked for a compressed body, and dropping If-None-Match means the
     * upstream gets no ETag condition to answer 304 on. getHeader returns only the first value and
     * setRequestHeader replaces earlier ones, so a header the client sent several times is
     * forwarded once.
     */
    @SuppressWarnings("unchecked")
    private static GetMethod setGetRequestHeaders(HttpServletRequest request,GetMethod method)
    {
        if(log.isDebugEnabled())
        {
            log.debug("------------------- [Get] [Request] [Headers] ------------------");
        }
        Enumeration<String> headersEnumeration = request.getHeaderNames();
        while(headersEnumeration.hasMoreElements())
        {
            String headerName = headersEnumeration.nextElement();
            String headerValue = request.getHeader(headerName);
            if(log.isDebugEnabled())
            {
                log.debug(headerName + ":" + headerValue);
            }
            if(headerName.equalsIgnoreCase("content-length"))
            {
                log.debug("[JUMPED]" + headerName);
            }
            else if(headerName.equalsIgnoreCase("accept-encoding"))
            {
                log.debug("[JUMPED]" + headerName);
            }
            else if(headerName.equalsIgnoreCase("if-none-match"))
            {
                log.debug("[JUMPED]" + headerName);
            }
            else if(headerName.equalsIgnoreCase("Transfer-Encoding"))
            {
                log.debug("[JUMPED]" + headerName);
            }
            else
            {
                method.setRequestHeader(headerName, headerValue);
            }
        }
        return method;
    }

    /**
     * Returns the GET unchanged; parameters travel only in the URL's query string.
     */
    private static GetMethod setGetRequestParameters(HttpServletRequest request,GetMethod method)
    {
        return method;
    }
    
    /**
     * Adds every upstream header except Transfer-Encoding, since the body is re-sent from a buffer
     * and the container frames it itself. addHeader keeps repeated headers such as several
     * Set-Cookie lines.
     */
    private static void setGetResponseHeaders(HttpServletRequest request,HttpServletResponse response,GetMethod method)
    {
        if(log.isDebugEnabled())
        {
            log.debug("------------------- [Get] [Response] [Headers] ------------------");
        }
        Header[] responseheaders = method.getResponseHeaders();
        for(Header h : responseheaders)
        {
            String name = h.getName();
            String value = h.getValue();
            if(log.isDebugEnabled())
            {
                log.debug(name + ":" + value);
            }
            if(name.equalsIgnoreCase("Transfer-Encoding"))
            {
                log.debug("[JUMPED]" + name);
            }
            else
            {
                response.addHeader(name, value);
            }
        }
    }
    
    /**
     * Reads the whole upstream body into memory and writes it in one call; a null stream means
     * there is no body, and the response is left empty. A failure while closing is only logged, so
     * it cannot hide an exception thrown earlier.
     */
    private static void setGetResponseBody(HttpServletResponse response,GetMethod method)
    {
        InputStream is = null;
        try
        {
            is = method.getResponseBodyAsStream();
            if(is == null)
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
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    log.error("ERROR",e);
                }
            }
        }
    }
    
    /**
     * Same flow as proxyGet, except the body is rebuilt by setPostRequestParameters and the status
     * code is not logged.
     */
    public static void proxyPost(HttpServletRequest request,HttpServletResponse response,String url)
    {
        HttpClient httpclient = null;
        PostMethod method = null;
        try
        {
            Protocol myhttps = new Protocol("https", new  HTTPSSecureProtocolSocketFactory(), 8443);  
            Protocol.registerProtocol("https", myhttps);    
            HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
            HttpConnectionManagerParams httpParams = httpConnectionManager.getParams();
            httpParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
            httpParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);
            httpclient = new HttpClient(httpConnectionManager);
            method = new PostMethod(url);
            method.getParams().setContentCharset(request.getCharacterEncoding());
            
            // Parameters are set before headers: the new entity carries its own Content-Type and
            // length, which is why setPostRequestHeaders always drops the client's Content-Length
            // and, for multipart, its Content-Type.
            method = setPostRequestParameters(request,method);
            method = setPostRequestHeaders(request,method);
            
            httpclient.executeMethod(method);
            if(method.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY)
            {
                Header head = method.getResponseHeader("location");
                if(head == null)
                {
                    log.error("重定向url为空！");
                    throw new AppException("重定向url为空！");
                }
                setPostResponseHeaders(request,HttpBEProxy.cookiesOnly(response),method);
                response.sendRedirect(head.getValue());
                return;
            }
            response.setStatus(method.getStatusCode());
            setPostResponseHeaders(request,response,method);
            setPostResponseBody(response,method);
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
            if(method != null)
            {
                method.releaseConnection();
            }
            if(httpclient != null)
            {
                httpclient.getHttpConnectionManager().closeIdleConnections(0L);
            }
        }
    }
    
    /**
     * Copies client headers onto the POST, skipping Content-Length and Accept-Encoding, plus
     * Content-Type when the request is multipart, because the rebuilt multipart entity uses its
     * own boundary. Unlike the GET version, If-None-Match and Transfer-Encoding are forwarded, and
     * skipped headers are not logged.
     */
    @SuppressWarnings("unchecked")
    private static PostMethod setPostRequestHeaders(HttpServletRequest request,PostMethod method)
    {
        if(log.isDebugEnabled())
        {
            log.debug("------------------- [POST] [Request] [Headers] ------------------");
        }
        Enumeration<String> headersEnumeration = request.getHeaderNames();
        while(headersEnumeration.hasMoreElements())
        {
            String headerName = headersEnumeration.nextElement();
            String headerValue = request.getHeader(headerName);
            if(headerName.equalsIgnoreCase("content-length"))
            {
                continue;
            }
            else if(headerName.equalsIgnoreCase("accept-encoding"))
            {
                continue;
            }
            else if(ServletFileUpload.isMultipartContent(request) && headerName.equalsIgnoreCase("content-type"))
            {
                continue;
            }
            if(log.isDebugEnabled())
            {
                log.debug(headerName + ":" + headerValue);
            }
            method.setRequestHeader(headerName, headerValue);
        }
        return method;
    }
    
    /**
     * Picks one of three bodies in order: multipart parts when ServletFileUpload sees multipart
     * content; else whatever HttpBEProxy.copiedNonFormBody has set, when it returns true; else the
     * request parameters as form pairs.
     */
    private static PostMethod setPostRequestParameters(HttpServletRequest request,PostMethod method) throws IOException
    {
        if(ServletFileUpload.isMultipartContent(request))
        {
            Part[] requestParts = genMultiPartParametersFromRequest(request);
            // MultipartRequestEntity makes its own boundary and Content-Type from the method
            // parameters, so the client's original boundary is not reused.
            MultipartRequestEntity mre = new MultipartRequestEntity(requestParts, method.getParams());
            method.setRequestEntity(mre);
            return method;
        }
        if(HttpBEProxy.copiedNonFormBody(request,method))
        {
            return method;
        }
        NameValuePair[] requestNameValuePairs = genNormalParametersFromRequest(request);
        method.setRequestBody(requestNameValuePairs);
        return method;
    }
    
    /**
     * Builds the part array with the servlet parameters first, then every item parsed from the raw
     * multipart stream. For multipart content the container does not parse the body into
     * parameters, so paraMap normally holds only query-string values. Example: 2 query parameters
     * and 3 multipart items give 5 slots, 0 to 1 from paraMap and 2 to 4 from list.
     */
    private static Part[] genMultiPartParametersFromRequest(HttpServletRequest request)
    {
        try
        {
            int count = 0;
            Map<String,String> paraMap = getRequestParameterMap(request);
            DiskFileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            List<FileItem> list = null;
            try
            {
                // parseRequest consumes the request input stream, so the body can be parsed this
                // way only once per request.
                list = upload.parseRequest(request);
            }
            catch (FileUploadException e)
            {
                throw new RuntimeException(e);
            }
            Part parts[] = new Part[list.size() + paraMap.size()];
            Iterator<Map.Entry<String,String>> paramsIter = paraMap.entrySet().iterator();
            while (paramsIter.hasNext())
            {
                Map.Entry<String,String> entry = paramsIter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                parts[count] = new StringPart(key, value);
                count++;
            }
            for(FileItem item : list)
            {
                if(item.isFormField())
                {
                    String name = item.getFieldName();
                    // Form fields are always decoded as UTF-8, whatever encoding the request
                    // declared.
                    String value = item.getString("UTF-8");
                    parts[count] = new StringPart(name, value);
                    count++;
                }
                else
                {
                    String fileName = item.getName();
                    String key = item.getFieldName();
                    // getBytes loads the whole uploaded file into memory; the part is re-sent
                    // under the same field name and the client-supplied file name.
                    CommonsMultipartFile commonsMultipartFile = new CommonsMultipartFile(item);
                    ByteArrayPartSource bps = new ByteArrayPartSource(fileName, commonsMultipartFile.getBytes());
                    CustomFilePart filePart = new CustomFilePart(key, bps);
                    parts[count] = filePart;
                    count ++;
                }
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
     * Turns the flattened parameter map into form pairs. Example: a=1&a=2&b=3 gives two pairs,
     * ("a","1,2") and ("b","3"). The array is sized from getParameterMap().size(), which matches
     * the flattened map because it is built from the same keys.
     */
    private static NameValuePair[] genNormalParametersFromRequest(HttpServletRequest request)
    {
        NameValuePair[] nameValuePairs = new NameValuePair[request.getParameterMap().size()];
        int count = 0;
        Map<String,String> paraMap = getRequestParameterMap(request);
        Iterator<Map.Entry<String,String>> paramsIter = paraMap.entrySet().iterator();
        while (paramsIter.hasNext())
        {
            Map.Entry<String,String> entry = paramsIter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            nameValuePairs[count] = new NameValuePair(key, value);
            count++;
        }
        return nameValuePairs;
    }
    
    /**
     * Flattens each parameter to one string: null when it has no values, the single value when it
     * has one, and all values joined by commas otherwise, so tag=x&tag=y becomes tag -> "x,y".
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> getRequestParameterMap(HttpServletRequest request)
    {
        Map<String, String> resultMap = new HashMap<String, String>();
        Map paraMap = request.getParameterMap();
        Object[] keyArray = paraMap.keySet().toArray();
        // paraMap.size() equals keyArray.length here, because the array is taken from the same key
        // set.
        for (int i = 0; i < paraMap.size(); i++)
        {
            String paraName = (String) keyArray[i];
            String paraValue = request.getParameter(paraName);
            String[] paraValues = request.getParameterValues(paraName);
            if ((paraValues == null || paraValues.length == 0))
            {
                resultMap.put(paraName, null);
            }
            else if (paraValues.length == 1)
            {
                resultMap.put(paraName, paraValue);
            }
            else
            {
                // 有重复的参数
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
     * Same filtering as setGetResponseHeaders; here the skip message is built only when debug
     * logging is on.
     */
    private static void setPostResponseHeaders(HttpServletRequest request,HttpServletResponse response,PostMethod method)
    {
        if(log.isDebugEnabled())
        {
            log.debug("------------------- [POST] [Response] [Headers] ------------------");
        }
        Header[] responseheaders = method.getResponseHeaders();
        for(Header h : responseheaders)
        {
            String name = h.getName();
            String value = h.getValue();
            if(log.isDebugEnabled())
            {
                log.debug(name + ":" + value);
            }
            if(name.equalsIgnoreCase("Transfer-Encoding"))
            {
                if(log.isDebugEnabled())
                {
                    log.debug("[JUMPED]" + name);
                }
            }
            else
            {
                response.addHeader(name, value);
            }
        }
    }
    
    /**
     * Same in-memory buffering and close handling as setGetResponseBody, for a PostMethod.
     */
    private static void setPostResponseBody(HttpServletResponse response,PostMethod method)
    {
        InputStream is = null;
        try
        {
            is = method.getResponseBodyAsStream();
            if(is == null)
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
            if(is != null)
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
