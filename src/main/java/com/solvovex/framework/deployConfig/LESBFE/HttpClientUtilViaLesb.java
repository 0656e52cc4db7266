/*
 * Relays a front-end servlet call to the back end through the LESB service bus and replays it
 * there as a local HTTP POST. On the front end, executeBeMethodViaLesb flattens the request's
 * encoding, DataObject parameters, target url, headers, form fields and uploaded files into
 * strings (file contents as Base64) and invokes the bus service by UDDI address. On the back end,
 * executeBeMethodInBe parses those strings back, rebuilds the headers and a form or multipart
 * body, POSTs to its own server address, and returns the Base64 body, the back-end JSESSIONID and
 * the remaining response headers. The front end keeps that JSESSIONID in its HTTP session under
 * __bejsessionid_save_key and swaps it into the Cookie header of later calls, so the back end sees
 * one continuing session.
 */
package com.solvovex.framework.deployConfig.LESBFE;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.FE.CustomFilePart;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.lesb.AppInstanceConfig;
import com.solvovex.lesb.serviceclient.LocalServiceClient;
import com.solvovex.lesb.serviceengine.ServiceClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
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
import org.springframework.util.MultiValueMap;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * 用于从前台向BE端请求相关方法
 */
public class HttpClientUtilViaLesb {

    /**
     * description:前后台这样分离时，需要有一个标志表明是哪个业务系统。在此处就体现在dataObject的key-value上，key为:__app_version_key，value为
     * {@link BusinessCustomHandler#getAppVersion()}方法返回值
     * <p>
     * <p>
     * 因此如果使用前后台这样分离的模式，需要让你的平台BusinessCustomHandler类继承自{@link BusinessCustomHandler}，并实现：
     * {@link BusinessCustomHandler#getAppVersion()}方法
     * <p>
     * <p>
     * 参见{@link BusinessCustomHandler}
     *
     * @param url     请求地址
     * @param params  请求参数
     * @return byte[] BE端方法的返回值
     * @throws AppException
     */
    public static byte[] executeBeMethodViaLesb(HttpServletRequest request,HttpServletResponse response, String  url, DataObject params)
            throws AppException {
        // Every failure, including the missing app version check below, is logged through
        // LogHandler and rethrown as a new AppException that carries the original message and
        // cause.
        try {
        	// A null url becomes empty and null params a fresh DataObject, so genServicePara can
        	// always call toJSON and store the url.
        	if(url==null){
        		url="";
        	}
        	if(params==null){
        		params=new DataObject();		
        	}
            String appVersion=BusinessCustomHandler.getAppVersion();
            // The check runs before any bus call, so nothing is sent without an app version.
            if(appVersion==null || "".equals(appVersion)){
                throw new AppException("FE、BE分离模式下，必须实现【BusinessCustomHandler的getAppVersion()】接口，请检查！");
            }
            // When the caller passed its own params object, that object keeps this key after the
            // call returns.
            params.put("__app_version_key",BusinessCustomHandler.getAppVersion());
            String serviceName= DeployPluginNames.getLesbBeServiceName();
            DataObject result=new DataObject();
            // Only the DataObject crosses the bus, so all request data is packed into plain
            // strings here; executeBeMethodInBe performs the reverse conversion.
            DataObject servicePara=genServicePara(request,response,url,params);
            String uddiaddress=DeployPluginNames.getLesbAddress();
            AppInstanceConfig appInstanceConfig=AppInstanceConfig.getInstance();
            appInstanceConfig.setNetAble(false);
            // The reply is read for resultStr, beJsessionId and responseHeader, the three keys
            // that executeBeMethodInBe puts into its result.
            result=LocalServiceClient.invokeServiceByUddiAddress(uddiaddress,serviceName,"executeBeMethodViaLesb",servicePara,1000*ServiceClient.getSERVICE_INVOKE_TIMEOUT());
            //执行完毕后，判断是否有beJsessionid , 如有，要存入session
            String beJsessionId=result.getString("beJsessionId");
            // Stored per front-end session; replaceJsessionid reads the same key on the next call
            // to swap it into the Cookie header. A null request skips this, so no session is
            // touched.
            if (beJsessionId!=null && request!=null){
                request.getSession().setAttribute("__bejsessionid_save_key", beJsessionId);
            }
            //执行完毕后，判断要不要设置responseHeader
            if(response!=null){
                // responseHeader is the JSON built by getResponseHeadersObj, which already leaves
                // out any Set-Cookie carrying JSESSIONID.
                String responseStr=result.getString("responseHeader","");
                JSONObject responseObj=new JSONObject(responseStr);
                setResponseHeaders(response,responseObj);
            }

            //返回执行路径方法的返回值，此处为byte数组
            String resultStr=result.getString("resultStr");
            // resultStr holds the back end's raw response body in Base64, so decoding restores the
            // exact bytes, whether text or binary.
            return SecUtil.base64Decode(resultStr);
        } catch (AppException e) {
            LogHandler.saveException(e);
            throw new AppException(e.getMessage(), e);
        }catch (BusinessException e) {
            LogHandler.saveException(e);
            throw new AppException(e.getMessage(), e);
        } catch (Exception e){
            LogHandler.saveException(e);
            throw new AppException(e.getMessage(), e);
        }
    }
    /*
    根据servlet相关参数,生产需要的数据
     */
    private static DataObject genServicePara(HttpServletRequest request,HttpServletResponse response, String  url, DataObject params) throws AppException {
        // The keys written here (characterEncoding, params, url, requestHeaders,
        // requestParameters, fileUploadRequestParameters) are the ones executeBeMethodInBe reads
        // back, each as a string.
        DataObject result=new DataObject();

        //**************获取编码类型**************
        String characterEncoding="GBK";//默认的编码
        // GBK is used only when there is no request; with one, its declared encoding is passed
        // even when it is null, which the servlet API returns if the client declared none.
        if (request!=null){
            characterEncoding=request.getCharacterEncoding();
        }
        result.put("characterEncoding",characterEncoding);

        //**************请求的数据**************
        String paramObjStr=params.toJSON();
        // params already includes __app_version_key, added by the caller before this method runs.
        result.put("params",paramObjStr);

        //**************请求的地址**************
        result.put("url",url);

        // Without a request only encoding, params and url are sent; the back end then defaults the
        // other values to empty and sends a plain form body built from params alone.
        if (request==null){
            return result;
        }

        //**************请求的Header**************
        JSONObject requestHeaders = genRequestHeaders(request);
        result.put("requestHeaders",requestHeaders.toString());

        //**************请求的参数**************
        //如果含有multi的 post参数，则用不同的代码去获取参数
        String requestParameterStr=getNormalRequestStr(request);//获取普通发送请求，生产参数，返回json串
        // Text fields of a multipart request also come through the parameter map, so only the
        // files are added separately below.
        result.put("requestParameters",requestParameterStr);

        //多部分文件上传
        if (request!=null && request instanceof MultipartHttpServletRequest) {
            //执行部分
            String multiRequestStr=getMultiRequestStr(request);
            //返回执行
            result.put("fileUploadRequestParameters",multiRequestStr);
        }

        return result;
    }

    /**
     * Only the first value of each header name is taken through getHeader, and each name maps to a
     * single JSON string.
     */
    private static JSONObject genRequestHeaders(HttpServletRequest request) throws AppException {
        JSONObject headersResult=new JSONObject();
        Enumeration<String> headersEnumeration = request.getHeaderNames();
        //遍历请求头，找到cookie，修改其中的jsessionid
        while (headersEnumeration.hasMoreElements()) {
            String headerName = headersEnumeration.nextElement();
            String headerValue = request.getHeader(headerName);

            //跳过content-length；如果当前提交为多部分请求，将content-type也跳过
            if (headerName.equalsIgnoreCase("content-length") || (ServletFileUpload.isMultipartContent(request)&&headerName.equalsIgnoreCase("content-type"))) {
                continue;
            }

            //如果是cookie,则要重新组装jsessionid
            if (headerName.equalsIgnoreCase("cookie")) {
                // TODO: 对此处cookie中jessionid的替换，放到过滤器里去做
            	headerValue=replaceJsessionid(request,headerValue);
            }

            try {
                headersResult.put(headerName,headerValue);
            } catch (JSONException e) {
                throw new AppException(e);
            }
        }
        return headersResult;
    }

    /**
     * Turns the parameter map into a flat JSON object of name to string, the form that
     * genNormalParametersFromJSONObject and genMultiPartParametersFromRequest later expect.
     */
    private static String getNormalRequestStr(HttpServletRequest request) throws AppException {
        JSONObject result=new JSONObject();
        try {
            Map<String,String[]> paraMap =request.getParameterMap();
            // The keys are copied into an array so they can be indexed by the same counter that
            // runs up to the map size.
            Object[] keyArray = paraMap.keySet().toArray();
            for (int i = 0; i <paraMap.size(); i++) {
                String paraName= (String) keyArray[i];
                String paraValue=request.getParameter(paraName);
                String[] paraValues = request.getParameterValues(paraName);//没有值，返回的是null
                if (paraValues==null || paraValues.length==0){//如果为null，或空数组，则直接放入该值
                    result.put(paraName, paraValues);
                }
                else {
                    if (paraValues.length==1){
                        //只有一个值
                        result.put(paraName,paraValue);
                    }else {//多于一个值,用逗号拼接
                        // Several values are joined with commas, e.g. ids=1, ids=2, ids=3 becomes
                        // "1,2,3", and the back end receives them as one parameter.
                        StringBuffer sb=new StringBuffer();
                        for(int index=0;index<paraValues.length;index++){
                            sb.append(paraValues[index]);
                            //最后一个，不加,逗号
                            if (index!=paraValues.length-1){
                                sb.append(",");
                            }
                        }
                        result.put(paraName,sb.toString());
                    }
                }
            }
        } catch (JSONException e) {
            throw new AppException(e);
        }
        return result.toString();
    }

    /**
     * Produces {fieldName: {originalName, fileByteStr}} with the file bytes Base64-encoded;
     * genMultiPartParametersFromRequest decodes exactly these two keys.
     */
    private static String getMultiRequestStr(HttpServletRequest request) throws AppException {
        JSONObject fileuploadRequestParameters= new JSONObject();
        try {
            MultiValueMap<String, MultipartFile> fileParts = ((MultipartHttpServletRequest)request).getMultiFileMap();
            if (fileParts != null) {
                Iterator<Map.Entry<String, List<MultipartFile>>> filePartIt = fileParts.entrySet().iterator();
                while (filePartIt.hasNext()) {
                    Map.Entry<String, List<MultipartFile>> entry = filePartIt.next();
                    String key = entry.getKey();
                    // getFile returns only the first file under a field name, so a field carrying
                    // several files forwards just one of them. The cast requires Commons-based
                    // multipart resolution.
                    CommonsMultipartFile file = (CommonsMultipartFile) ((MultipartHttpServletRequest)request).getFile(key);
                    ByteArrayPartSource bps=new ByteArrayPartSource(file.getOriginalFilename(), file.getBytes());

                    JSONObject object = new JSONObject();

                    object.put("originalName",file.getOriginalFilename());
                    //将byte数组转换成字符串：
                    String byteStr = SecUtil.base64Encode(file.getBytes());
                    object.put("fileByteStr",byteStr);

                    fileuploadRequestParameters.put(key,object);
                }
            }
        } catch (JSONException e) {
            throw new AppException(e);
        }
        return fileuploadRequestParameters.toString();
    }

    /*
    替换请求cookie中的jsessionid
     */
    private static String replaceJsessionid(HttpServletRequest request,String cookieValue) throws AppException {
    	// The saved back-end id comes from an earlier executeBeMethodViaLesb reply; until the
    	// first reply, the browser's cookie passes through unchanged.
    	String beJsessionidStr=(String)request.getSession().getAttribute("__bejsessionid_save_key");
    	if(beJsessionidStr==null){//如果之前没有保存过，直接返回,不替换
    		return cookieValue;
    	}
    	else{//如果之前保存过，则替换
    		//得到之前的JSESSIONID
    		String feJsessionidStr=getFeJsessionid(cookieValue);
    		if(feJsessionidStr!=null){//cookie里有JSESSIONID，替换后返回
    			// String.replace swaps every occurrence of the browser id text in the whole
    			// header, e.g. "a=1; JSESSIONID=abc" with saved id "xyz" becomes "a=1;
    			// JSESSIONID=xyz".
    			cookieValue=cookieValue.replace(feJsessionidStr,beJsessionidStr);
    		}
    		else{//cookie里没JSESSIONID，后加上一个
    			// Appended with the usual "; " cookie separator, so the header keeps its earlier
    			// cookies.
    			cookieValue=cookieValue+"; JSESSIONID="+beJsessionidStr;
    		}
    	}
		return cookieValue;
    }
    /*
    获取浏览器的JSESSIONID
     */
    private static String getFeJsessionid(String cookieValue) throws AppException {
    	String feJsessionidStr=null;
        // The first segment containing JSESSIONID wins, and its value is everything after the
        // first '=', e.g. " JSESSIONID=abc" yields "abc"; null means no segment named it.
        String[] cookies = cookieValue.split(";");
        for(int i=0;i<cookies.length;i++){
            if(  cookies[i].indexOf("JSESSIONID")>-1 ){
                int index=cookies[i].indexOf("=");
                feJsessionidStr=cookies[i].substring(index+1);
                break;
            }
        }
        return feJsessionidStr;
    }
    /*
    将BE端返回的header信息，写入responseheader中
     */
    private static void setResponseHeaders(HttpServletResponse response,JSONObject responseObj) throws AppException {
        try {
            // addHeader rather than setHeader keeps every value of a repeated header, such as
            // several Set-Cookie lines.
            Iterator headerIter = responseObj.keys();
            while (headerIter.hasNext()){
                String headerName=(String)headerIter.next();
                // A header the BE sent more than once (several Set-Cookie) comes as a JSONArray of its values.
                JSONArray headerValues=responseObj.optJSONArray(headerName);
                if(headerValues==null){
                    headerValues=new JSONArray().put(responseObj.getString(headerName));
                }
                for(int i=0;i<headerValues.length();i++){
                    String headerValue=headerValues.getString(i);
                    //如果是含JSESSIONID的cookie，则跳过
                    if(headerName.equals("Set-Cookie") && headerValue.indexOf("JSESSIONID")>-1){
                        continue;
                    }
                    else{
                        response.addHeader(headerName, headerValue);
                    }
                }
            }
        } catch (JSONException e) {
            throw new AppException(e);
        }
	}

    /**
     * description:执行路径方法，并返回，该方法供BE端调用
     * @param para 执行路径方法相关的参数
     * @return 配置返回结果
     * @throws AppException
     */
    public static DataObject executeBeMethodInBe(DataObject para) throws AppException{
        try {
            //**************得到参数**************
            String characterEncoding = para.getString("characterEncoding");
            String url = para.getString("url");
            // Missing keys fall back to empty strings, and an empty string leaves the matching
            // JSON object empty instead of being parsed.
            String requestHeaders =  para.getString("requestHeaders","");
            String params=para.getString("params","");
            String requestParameterStr=para.getString("requestParameters","");
            String fileUploadRequestParameterStr=para.getString("fileUploadRequestParameters","");

            //**************转换类型**********
            //headerObj
            JSONObject headerObj=new JSONObject();
            if(!requestHeaders.equals("")){
                headerObj=new JSONObject(requestHeaders);
            }

            //paramsObj
            DataObject paramsObj=DataObject.parseJSON(params);

            //requestParameterObj
            JSONObject requestParameterObj=new JSONObject();
            if(!requestParameterStr.equals("")){
                requestParameterObj=new JSONObject(requestParameterStr);
            }

            //fileUploadRequestParameterObj
            JSONObject fileUploadRequestParameterObj=new JSONObject();
            if(!fileUploadRequestParameterStr.equals("")){
                fileUploadRequestParameterObj=new JSONObject(fileUploadRequestParameterStr);
            }

            //**************用(携带header）请求返回结果**************
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            String serverAddress="http://"+request.getLocalAddr()+":"+request.getLocalPort();
			// The front-end url is relative to the web application root, e.g. order/list becomes
			// the local address and port, then WEB_APP, then /order/list.
			url = serverAddress + GlobalNames.WEB_APP + "/" + url;
            InputStream resultStream=null;
            HttpClient httpclient = null;
            PostMethod method = null;
            httpclient = new HttpClient();
            method = new PostMethod(url);
            // Uses the encoding the front-end request declared, so form values are encoded the way
            // the original browser sent them.
            method.getParams().setContentCharset(characterEncoding);
            //设置header
            method=setRequestHeaders(method,headerObj);
            //设置parameter
            method=setRequestParameters(method,paramsObj,requestParameterObj,fileUploadRequestParameterObj);
            try {
            //执行请求
            httpclient.executeMethod(method);
            //验证如果状态不是200，则出错！
            if( (method.getStatusCode()!=HttpStatus.SC_OK) ){
                String resBody=method.getResponseBodyAsString();//body推入异常日志中
                LogHandler.saveException("向BE端发请求【"+url+"】时出错，返回结果为："+resBody);
                throw new AppException("向BE端发请求时出错，返回结果为："+resBody);
            }
            else{
                //**************得到beJsessionid**************
                String beJsessionId=getBeJsessionidFromResponse(method);
                //**************得到responseheader**************
                JSONObject responseObj=getResponseHeadersObj(method);

                //**************执行结果**************
                //返回的二进制流
                resultStream = method.getResponseBodyAsStream();
                // The whole body is buffered into memory and Base64-encoded so that binary
                // responses survive transport as a string.
                byte[] resultByte = IOUtils.toByteArray(resultStream);
                //将byte数组转换成字符串：
                String resultStr = SecUtil.base64Encode(resultByte);

                //返回结果，有beJessionid,responseheader,resultstr三项
                DataObject result=new DataObject();
                result.put("resultStr",resultStr);
                result.put("beJsessionId",beJsessionId);
                result.put("responseHeader",responseObj.toString());
                return result;
            }
            } finally {
                // Runs on success and failure alike, after the body has been fully read on the
                // success path.
                method.releaseConnection();
            }
        } catch (JSONException e){
            throw new AppException(e);
        } catch (HttpException e){
            throw new AppException(e);
        } catch (IOException e){
            throw new AppException(e);
        }
    }
    /*
    设置请求的Header
     */
    private static PostMethod setRequestHeaders(PostMethod method,JSONObject headerObj) throws AppException {
        // setRequestHeader replaces any earlier value of the same name, matching the single value
        // per name that genRequestHeaders sent; the Cookie header here already carries the
        // back-end JSESSIONID.
        try {
            Iterator paramsIter = headerObj.keys();
            while (paramsIter.hasNext()){
                String headerName=(String)paramsIter.next();
                String headerValue=headerObj.getString(headerName);
                method.setRequestHeader(headerName,headerValue);
            }
            return method;
        } catch (JSONException e){
            throw new AppException(e);
        }
    }

    private static PostMethod setRequestParameters(final PostMethod method,final DataObject paramsObj,final JSONObject requestParameterObj,final JSONObject fileUploadRequestParameterObj) throws  AppException{
        try {
            //***************add to parts**********************
            if(requestParameterObj.length()==0 && fileUploadRequestParameterObj.length()==0){//普通表单请求，将paramsObj转换成NameValuePair[]

                NameValuePair[] dataObjectNameValuePairs=genNormalParametersFromDataObject(paramsObj);
                method.setRequestBody(dataObjectNameValuePairs);

            }
            else if (fileUploadRequestParameterObj.length()==0){//无文件域请求,将paramsObj和requestParameterObj里面的东西转换成NameValuePair[]
                NameValuePair[] dataObjectNameValuePairs=genNormalParametersFromDataObject(paramsObj);
                NameValuePair[] requestNameValuePairs=genNormalParametersFromJSONObject(requestParameterObj);
                // ArrayUtils.addAll keeps order with params first, e.g. two params and three
                // fields give five pairs, and a name present in both is sent twice.
                NameValuePair[] nameValuePairs=(NameValuePair[]) ArrayUtils.addAll(dataObjectNameValuePairs, requestNameValuePairs);
                method.setRequestBody(nameValuePairs);
            }
            else{//多部分文件请求,将paramsObj和request和fileUploadRequestParameterObj里面的东西转换成Part[]
                Part[] dataObjectParts=genMultiPartParametersFromDataObject(paramsObj);
                Part[] requestParts=genMultiPartParametersFromRequest(requestParameterObj,fileUploadRequestParameterObj);
                Part[] parts=(Part[]) ArrayUtils.addAll(dataObjectParts, requestParts);
                // MultipartRequestEntity generates its own boundary and Content-Type, which is why
                // genRequestHeaders dropped the browser's Content-Type for multipart input.
                MultipartRequestEntity mre = new MultipartRequestEntity(parts, method.getParams());
                method.setRequestEntity(mre);
            }

            return method;
        } catch (JSONException e){
            throw new AppException(e);
        }
    }

    private static NameValuePair[] genNormalParametersFromDataObject(DataObject params) throws AppException {
        if (params==null){
            throw new AppException("入参DataObject不能为空！");
        }
        // The array is sized from params.size() and filled in entry order; each value is read
        // through getString instead of the raw entry value.
        NameValuePair[] nameValuePairs=new NameValuePair[params.size()];

        int i=0;
        Iterator<Map.Entry<String, String>> paramsIter = params.entrySet().iterator();
        while (paramsIter.hasNext()) {
            Map.Entry<String, String> entry =paramsIter.next();
            String key = entry.getKey();
            String value =params.getString(key);

            nameValuePairs[i]=new NameValuePair(key,value);

            i++;
        }
        return nameValuePairs;
    }

    private static NameValuePair[] genNormalParametersFromJSONObject(JSONObject params) throws AppException, JSONException {
        if (params==null){
            throw new AppException("入参DataObject不能为空！");
        }
        // Same as the DataObject variant but over the JSON keys; a null argument is rejected with
        // the same message.
        NameValuePair[] nameValuePairs=new NameValuePair[params.length()];

        int i=0;
        Iterator paramsIter = params.keys();
        while (paramsIter.hasNext()) {
            String key = (String)paramsIter.next();
            String value =params.getString(key);

            nameValuePairs[i]=new NameValuePair(key,value);

            i++;
        }
        return nameValuePairs;
    }

    private static Part[] genMultiPartParametersFromDataObject(DataObject params) throws AppException {
        if (params==null){
            throw new AppException("入参DataObject不能为空！");
        }
        // Multipart counterpart of genNormalParametersFromDataObject: each params entry becomes a
        // StringPart, in entry order.
        Part[] parts=new Part[params.size()];

        int i=0;
        Iterator<Map.Entry<String, String>> paramsIter = params.entrySet().iterator();
        while (paramsIter.hasNext()) {
            Map.Entry<String, String> entry =paramsIter.next();
            String key = entry.getKey();
            String value =params.getString(key);

            parts[i]=new StringPart(key,value);

            i++;
        }
        return parts;
    }

    /*
    从请求调用方的request中生成Parts
     */
    private static Part[] genMultiPartParametersFromRequest(JSONObject requestParameterObj,JSONObject fileUploadRequestParameterObj) throws  AppException {
        // Sized for all text fields plus all files; count runs across both loops, so the files
        // land after the text fields.
        Part[] parts=new Part[requestParameterObj.length()+fileUploadRequestParameterObj.length()];
        try {
            //文本域
            int count=0;
            Iterator paramsIter = requestParameterObj.keys();
            while (paramsIter.hasNext()) {
                String key = (String)paramsIter.next();
                String value =requestParameterObj.getString(key);

                parts[count]=new StringPart(key,value);

                count++;
            }

            //文件域
            Iterator fileParamsIter= fileUploadRequestParameterObj.keys();
            while (fileParamsIter.hasNext()){
                String key = (String)fileParamsIter.next();
                JSONObject value =fileUploadRequestParameterObj.getJSONObject(key);

                //获得originalFilename
                String originalFilename=value.getString("originalName");
                //获得byteStr
                String byteStr=value.getString("fileByteStr");
                //将字符串转换成byte数组
                byte[] filebytes = SecUtil.base64Decode(byteStr);
                //生成文件域值
                ByteArrayPartSource bps=new ByteArrayPartSource(originalFilename, filebytes);
                CustomFilePart filePart=new CustomFilePart(key,bps);

                parts[count]=filePart;

                count++;
            }

            return parts;
        } catch (JSONException e) {
            throw new AppException(e);
        } catch (FileNotFoundException e) {
            throw new AppException(e);
        }
        catch (Exception e){
            throw new AppException(e);
        }
    }

    /**
     * 从BE端的响应头中获取jsessionid
     * @return
     * @throws AppException
     */
    private static String getBeJsessionidFromResponse(PostMethod method) throws AppException {
        //获取responseheaders中的JESSIONID信息
        Header[] responseheaders = method.getResponseHeaders();
        // Only the first Set-Cookie header naming JSESSIONID is read; within it the last segment
        // containing JSESSIONID wins, with its value after the first '=', e.g. "JSESSIONID=xyz;
        // Path=/app" yields "xyz". The result is null when the back end set no session cookie, and
        // the front end then keeps any id it saved earlier.
        String beJsessionidValue=null;
        for (Header h : responseheaders) {
            if(h.getName().equals("Set-Cookie") && h.getValue().indexOf("JSESSIONID")>-1){
                String[] sp = h.getValue().split(";");
                for(int i=0;i<sp.length;i++){
                    if(  sp[i].indexOf("JSESSIONID")>-1 ){
                        int index=sp[i].indexOf("=");
                        beJsessionidValue=sp[i].substring(index+1);
                    }
                }
                break;
            }
        }
        return beJsessionidValue;
    }

    /**
     * 将BE端的响应头（含JSESSIONID的Set-Cookie除外）转换成JSONObject
     * @return
     * @throws AppException
     */
    private static JSONObject getResponseHeadersObj(PostMethod method) throws AppException {
        // Values are strings, or arrays for repeated names, which is the shape setResponseHeaders
        // reads with optJSONArray.
        JSONObject result=new JSONObject();
        Header[] responseheaders = method.getResponseHeaders();
        for (Header h : responseheaders) {
            //除了含JSESSIONID的Set-Cookie头，其他的都塞进去！
            if(!(h.getName().equals("Set-Cookie") && h.getValue().indexOf("JSESSIONID")>-1)){
                try {
                    // accumulate keeps every value of a repeated header name (e.g. two ordinary
                    // Set-Cookie headers) as a JSONArray, in the order the BE sent them.
                    result.accumulate(h.getName(),h.getValue());
                } catch (JSONException e) {
                    throw new AppException(e);
                }
            }
        }
        return result;
    }

}
