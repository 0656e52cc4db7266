/*
 * Answers browser heartbeat and log-on helper calls for the MUI front end, in one of two modes
 * chosen by DeployPluginNames.isDeployAsFe(). As a separated front end, it forwards the request to
 * the back end through HttpClientUtil and copies the returned bytes to the response. Otherwise it
 * dispatches on the method parameter and writes a short text or JSON answer itself. GET is handled
 * exactly like POST, and any exception ends in one catch that logs it and sends 500 if the
 * response is not yet committed.
 */
package com.solvovex.muif.heartBeat;

import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.FE.HttpClientUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.muif.common.WingNames;
import com.solvovex.muif.token.WingTokenUtil;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MUI框架心跳处理
 *
 */
public class MUIHeartBeatServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private static Log log = LogFactory.getLog(MUIHeartBeatServlet.class);

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // GET is routed to doPost so both verbs share one dispatch path.
        doPost(req, resp);
    }

    /**
     * Servlet处理请求
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // 判断是否采用前后台分离模式启动
            if (DeployPluginNames.isDeployAsFe()) {
                // 前台方法执行
                OutputStream outputStream = null;
                try {
                    String url = request.getRequestURI();
                    int index = url.lastIndexOf("/");
                    // Keeps only the last path segment, e.g. /ctx/muifHeartBeat becomes
                    // muifHeartBeat, which is what gets passed on to executeBeMethod.
                    url = url.substring(index + 1);

                    byte[] resultByte = HttpClientUtil.executeBeMethod(request, response, url, null);

                    outputStream = response.getOutputStream();
                    outputStream.write(resultByte);
                } catch (AppException e) {
                    // Wrapping the AppException lets it reach the outer catch, which logs it and
                    // answers 500; the finally block still flushes and closes the stream if one
                    // was opened.
                    throw new RuntimeException(e);
                } finally {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                }
            } else {
                // 后台任务处理
                String method = request.getParameter("method");
                // A request without a method parameter throws here and ends in the outer catch; a
                // method that matches none of the branches below leaves the body empty.
                if (method.equalsIgnoreCase("heartBeat")) {
                    String ping = request.getParameter("ping");
                    // The pong value only appears in the log line and is never sent back.
                    String pong = "pong-" + Math.random();
                    if (log.isDebugEnabled()) {
                        log.info("heartBeat:心跳请求->ping:" + ping + ";" + pong);
                    }

                    // getSession(false) does not create a session, so the answer is true only when
                    // the caller already has one.
                    HttpSession session = request.getSession(false);
                    if (session != null) {
                        response.getWriter().write("true");
                    } else {
                        response.getWriter().write("false");
                    }
                } else if (method.equalsIgnoreCase("getReLogonPage")) {
                    String logonState = request.getParameter("logonState");
                    // Only logonState "0" selects the imitated log-on page; null or any other
                    // value gets the ordinary re-log-on page.
                    if (logonState != null && logonState.equals("0")) {
                        if (log.isDebugEnabled()) {
                            log.info("heartBeat:获取wing重新登录页面->" + WingNames.IMITATE_LOGONPAGE);
                        }
                        response.getWriter().write(WingNames.IMITATE_LOGONPAGE);
                    } else {
                        if (log.isDebugEnabled()) {
                            log.info("heartBeat:获取wing重新登录页面->" + WingNames.RELOGONPAGE);
                        }
                        response.getWriter().write(WingNames.RELOGONPAGE);
                    }
                } else if (method.equalsIgnoreCase("getLogonPage")) {
                    response.getWriter().write(WingNames.LOGONPAGE);
                } else if (method.equalsIgnoreCase("checkSession")) {
                    HttpSession session = request.getSession(false);
                    if (session != null) {
                        response.getWriter().write("true");
                    } else {
                        response.getWriter().write("false");
                    }
                } else if (method.equalsIgnoreCase("getLogonInfoByToken")) {
                    String token = request.getParameter("token");
                    DataObject result = new DataObject();
                    // A null or empty token gets a JSON object whose dealresult is "false",
                    // without touching the token store.
                    if (token == null || "".equalsIgnoreCase(token)) {
                        result.put("dealresult", "false");
                        response.getWriter().write(result.toJSON());
                        return;
                    }
                    result = WingTokenUtil.getLogonInfoByToken(token);
                    // the password stays on the server: only the token log-on (LOGON_CLASS.doLogonBySSOToken) reads it
                    result.remove("passwd");
                    response.getWriter().write(result.toJSON());
                } else if (method.equalsIgnoreCase("isTokenExist")) {
                    String token = request.getParameter("token");

                    // The token is passed on unchecked, so a null token is left to isTokenInDB;
                    // the boolean is written as the text true or false.
                    boolean isExist = WingTokenUtil.isTokenInDB(token);
                    response.getWriter().write(isExist + "");
                } else if (method.equalsIgnoreCase("isSingleUserMode")) {
                    if (log.isDebugEnabled()) {
                        log.info("heartBeat:获取单用户模式->" + WingNames.SINGLE_USER_MODE);
                    }
                    response.getWriter().write(WingNames.SINGLE_USER_MODE + "");
                } else if (method.equalsIgnoreCase("getResizeWebview")) {
                    if (log.isDebugEnabled()) {
                        log.info("heartBeat:获取resizeWebview模式->" + WingNames.RESIZE_WEBVIEW);
                    }
                    response.getWriter().write(WingNames.RESIZE_WEBVIEW+ "");
                }
            }
        } catch (Exception e) {
            log.error("error", e);
            // sendError is skipped once output has been committed, because the status can no
            // longer change then.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
}
