/*
 * Servlet filter that acts only on requests carrying fromsso=1 and passes every other request down
 * the chain. In FE or LesbFE deployment it relays the request to the backend, naming it by the
 * last path segment, and writes the returned bytes as the response. Otherwise it validates the
 * ssoticket parameter with a local service and logs on through a class loaded by name. It then
 * copies the remaining parameters onto the session user and forwards to mainFrame.jsp or
 * entrance.jsp. Logon failures are written straight into the response instead of continuing the
 * chain.
 */
package com.solvovex.framework.dwsso;

import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.FE.HttpClientUtil;
import com.solvovex.framework.deployConfig.LESBFE.HttpClientUtilViaLesb;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

/**
 * 单点登录的文件
 */
public class DwssoFilter implements Filter
{
    private static Log log = LogFactory.getLog(DwssoFilter.class);

    protected FilterConfig config = null;

    public void init(FilterConfig filterConfig) throws ServletException
    {
        this.config = filterConfig;
    }

    public void destroy()
    {
        this.config = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException
    {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;

        String fromsso = request.getParameter("fromsso");
        // Any value other than exactly "1", including a missing parameter, bypasses SSO entirely.
        if (!"1".equals(fromsso))
        {
        	chain.doFilter(request, response);
        	return;
        }

        if (DeployPluginNames.isDeployAsFe())//如果是fe模式
        {
            long t1 = System.currentTimeMillis();
            OutputStream outputStream = null;
            try
            {
                // Both relay branches validate the deployment config first. Any failure is logged
                // and rethrown as RuntimeException, so the container handles it rather than this
                // filter.
                DeployPluginNames.checkConfigCorrect();
                String url = req.getRequestURI();
                // Keeps only the text after the last slash as the backend method name, so
                // /app/sso/mainFrame.jsp becomes mainFrame.jsp. A URI with no slash gives index -1
                // and is kept whole.
                int index = url.lastIndexOf("/");
                url = url.substring(index + 1);
                byte[] resultByte = HttpClientUtil.executeBeMethod(req, res, url, null);
                outputStream = response.getOutputStream();
                outputStream.write(resultByte);
                long t2 = System.currentTimeMillis();
                log.info("SSO->FE-time:" + (t2 - t1) + ";");
            } catch (Exception e)
            {
                log.error("DWSSO->FE", e);
                throw new RuntimeException(e);
            } finally
            {
                // The stream is opened only after the backend call returns, so when the call fails
                // nothing is flushed or closed here.
                if (outputStream != null)
                {
                    outputStream.flush();
                    outputStream.close();
                }
            }
            // Returning skips the chain, so in relay mode no local page runs for SSO requests.
            return;

        } else if (DeployPluginNames.isDeployAsLesbFe())//如果是LesbFe模式
        {
            OutputStream outputStream = null;
            try
            {
                DeployPluginNames.checkConfigCorrect();
                String url = req.getRequestURI();
                int index = url.lastIndexOf("/");
                url = url.substring(index + 1);
                // This is the same relay as the FE branch, but it goes through the Lesb client and
                // logs no timing.
                byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(req, res, url, null);
                outputStream = response.getOutputStream();
                outputStream.write(resultByte);
            } catch (Exception e)
            {
                log.error("DWSSO->LESBFE", e);
                throw new RuntimeException(e);
            } finally
            {
                if (outputStream != null)
                {
                    outputStream.flush();
                    outputStream.close();
                }
            }
            return;
        } else
        {
            // Matching uses the servlet path. A name counts as present only at an index above 0.
            // Both forward targets are in this list, so a forwarded request for them passes
            // through instead of logging on again.
            String requestURL = ((HttpServletRequest) request).getServletPath();
            //请求的不是entrance.jsp、mainFrame.jsp、index.jsp时，才进行sso校验
            if (requestURL.indexOf("entrance.jsp") <= 0 && requestURL.indexOf("mainFrame.jsp") <= 0 && requestURL.indexOf("index.jsp") <= 0)
            {
                //使用SSO logon
                try
                {
                    // The logon result must be a JSON string holding __usersession_uuid. If that
                    // key is missing, getString throws and the request ends in the generic failure
                    // text below.
                    String logonRet = (String) LogonBySsoTicketInRequest(req, res);
                    JSONObject jRet = new JSONObject(logonRet);
                    request.setAttribute("__usersession_uuid", jRet.getString("__usersession_uuid"));
                    // Parameters are copied onto the session user only after both the ticket check
                    // and the logon have succeeded. An empty entryid then counts as missing.
                    putRequestParamsToUser(req);
                    String entryid = request.getParameter("entryid");

                    //sso登录校验通过后，没有entryid时加载mainFrame.jsp，否则加载entrance.jsp
                    if (entryid == null || "".equals(entryid))
                    {
                       request.getRequestDispatcher("mainFrame.jsp").forward(request, response);
                    }
                    else
                    {
                        request.getRequestDispatcher("jsp/appEntry/entrance.jsp").forward(request, response);
                    }
                    return;
                } catch (Exception e)
                {
                	log.error("DWSSO", e);
                
                    // doLogonCheck is called by reflection, which wraps its exceptions in
                    // InvocationTargetException. Checking the cause lets a BusinessException reach
                    // the user as an alert, while any other error gets the fixed failure text.
                    if (e.getCause() instanceof BusinessException)
                    {
                        dealBusinessExceptionWhenSsoLogon(res, (BusinessException) e.getCause());
                    } else
                    {
                        dealExceptionWhenSsoLogon(res, e);
                    }
                    return;
                }

            } else
            {
                chain.doFilter(req, res);
            }
        }
    }

    /**
     * Exchanges the ssoticket parameter for a userid and ssopassword through checkSSOTicket, then
     * logs on with them as userid and passwd. Only a deal_result of exactly "false" stops here;
     * any other value, including none, goes on to logon.
     */
    private Object LogonBySsoTicketInRequest(HttpServletRequest req,HttpServletResponse res) throws Exception
    {
        long t1 = System.currentTimeMillis();
        String ssoticket = req.getParameter("ssoticket");
        DataObject paras = new DataObject();
        paras.put("ssoticket", ssoticket);

        DataObject result = LocalServiceClient.invokeService("ODSSUService", "checkSSOTicket", paras);
        String deal_result = result.getString("deal_result");
        if ("false".equals(deal_result))
        {
            throw new AppException(result.getString("deal_message"));
        }
        String userid = result.getString("userid");
        String ssopassword = result.getString("ssopassword");
        long t2 = System.currentTimeMillis();
        log.info("SSO->checkSSOTicket:" + userid + ";" + (t2 - t1) + ";");

        DataObject para = new DataObject();
        para.put("userid", userid);
        para.put("passwd", ssopassword);

        Object ret = doLogon(req, res, para);
        long t3 = System.currentTimeMillis();
        log.info("SSO->LGIN:" + userid + ";" + (t3 - t2) + ";");
        return ret;
    }

    /**
     * Creates a fresh instance of DwssoNames.LOGON_CLASS on every call through its no-argument
     * constructor, then invokes its public doLogonCheck(HttpServletRequest, HttpServletResponse,
     * DataObject). A missing class or signature fails here and ends in the generic failure text.
     */
    private Object doLogon(HttpServletRequest req,HttpServletResponse res, DataObject para) throws Exception
    {
        //客户可以自定义LOGON类
        String logonClassName = DwssoNames.LOGON_CLASS;
        Class logonClass = Class.forName(logonClassName);

        Object newInstance = logonClass.newInstance();

        Class[] logonParaClasses = new Class[3];
        logonParaClasses[0] = HttpServletRequest.class;
        logonParaClasses[1] = HttpServletResponse.class;
        logonParaClasses[2] = DataObject.class;

        Method logonMethod = logonClass.getMethod("doLogonCheck", logonParaClasses);
        return logonMethod.invoke(newInstance, req, res, para);
    }

    /**
     * Writes a fixed failure message inside a pre block with GBK encoding. Errors while writing
     * are only logged, so the response may stay empty.
     */
    private void dealExceptionWhenSsoLogon(HttpServletResponse res, Exception e)
    {
        try
        {
            CharArrayWriter cw = new CharArrayWriter();
            PrintWriter pw = new PrintWriter(cw, true);
            e.printStackTrace(pw);

            String errorMsg = cw.toString();
            StringBuffer sb = new StringBuffer();
            sb.append("<pre>");
            sb.append("SSO logon failed.");
            sb.append("</pre>");
            res.setCharacterEncoding("GBK");
            res.getWriter().write(sb.toString());
        } catch (Exception e1)
        {
            log.error("dealException", e1);
        }
    }

    /**
     * Shows the business message as a browser alert. The text is escaped for a JavaScript string,
     * Base64-encoded from UTF-8 and decoded in the browser by base64.js.
     */
    private void dealBusinessExceptionWhenSsoLogon(HttpServletResponse res, BusinessException ex)
    {
        try
        {
            String message = ex.getMessage();
            // A null or empty message skips escaping and encoding and is inserted as is.
            if (message != null && !message.equalsIgnoreCase(""))
            {
                // Quoted runs become bracketed, so user 'bob' locked turns into user 【bob】 locked.
                // Any leftover unmatched quote becomes 【.
                message = message.replaceAll("\'([^\']*)\'", "【$1】");
                message = message.replaceAll("\'", "【");
                // Backslashes are doubled before the control-character escapes are added, so those
                // escapes are not doubled again. For example, a newline becomes a backslash
                // followed by n.
                message = message.replaceAll("\\\\", "\\\\\\\\");
                message = message.replaceAll("\n", "\\\\n");
                message = message.replaceAll("\r", "\\\\r");
                message = message.replaceAll("\t", "\\\\t");

                message = SecUtil.base64Encode(message.getBytes("UTF-8"));
            }
            StringBuffer sb = new StringBuffer();
            sb.append("<script type=\"text/javascript\" charset=\"UTF-8\" src=\"./widgets/util/base64.js\"></script>\n");
            sb.append("<script>");
            sb.append("alert(base64.decode(\"" + message + "\"));");
            sb.append("</script>");
            res.setCharacterEncoding("GBK");
            res.getWriter().write(sb.toString());
        } catch (Exception e)
        {
            log.error("dealBusinessException", e);
        }

    }

    /**
     * Copies every request parameter onto the session user except entryid, fromsso, userid, empno
     * and ssoticket, matched case-insensitively. A multi-valued parameter contributes only its
     * first value.
     */
    private void putRequestParamsToUser(HttpServletRequest request)
            throws Exception
    {
        CurrentUser user = SessionUtil.getUser(request);
        Enumeration enumeration = request.getParameterNames();
        //把request传入的参数存入user中
        while (enumeration.hasMoreElements())
        {
            String key = (String) enumeration.nextElement();
            if ("entryid".equalsIgnoreCase(key) || "fromsso".equalsIgnoreCase(key) || "userid".equalsIgnoreCase(key) || "empno".equalsIgnoreCase(key) || "ssoticket".equalsIgnoreCase(key))
            {
                continue;
            }
            String value = request.getParameter(key);
            user.setProperty(key, value);
        }
    }
}
