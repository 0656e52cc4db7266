/*
 * Turns a JSP-side exception into a logged stack trace plus a red HTML fragment. The fragment is
 * stored in the session under "exception_context" for later display.
 */
package com.solvovex.framework.exception;

import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.SessionUtil;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * 当系统抛出javax.servlet.jsp.JspException时,通过此类
 * 进行异常处理
 */
public class JspExceptionHandler {
    public static void HandleJspException(PageContext pageContext, JspException e) {
        // The trace is written into a buffer so the same text can be both logged and embedded in
        // the HTML.
        CharArrayWriter cw = new CharArrayWriter();
        PrintWriter pw = new PrintWriter(cw, true);
        e.printStackTrace(pw);
        LogHandler.saveException(cw.toString());

        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        // The request URI is put before the trace so the page shows where the failure happened.
        String data =
                "<table border=0 width=100><tr><td><font color=red><pre>" +
                        "当前抛出异常路径为：" + request.getRequestURI() + "\n" +
                        cw.toString() +
                        "</pre></font></td></tr></table>";


        // A failure to store the fragment is logged and printed but never passed on to the caller.
        try {
            SessionUtil.putObject((HttpServletRequest) pageContext.getRequest(), "exception_context", data);
        } catch (AppException e1) {
            LogHandler.saveException(e1);
            e1.printStackTrace();
        }

    }

    /**
     * Overload chosen when the static type is not JspException. It also prints the trace to stderr
     * first, and on a storage failure it only prints the trace without calling LogHandler.
     */
    public static void HandleJspException(PageContext pageContext, Exception e) {
        e.printStackTrace();
        CharArrayWriter cw = new CharArrayWriter();
        PrintWriter pw = new PrintWriter(cw, true);
        e.printStackTrace(pw);
        LogHandler.saveException(cw.toString());

        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        String data =
                "<table border=0 width=100><tr><td><font color=red><pre>" +
                        "当前抛出异常路径为：" + request.getRequestURI() + "\n" +
                        cw.toString() +
                        "</pre></font></td></tr></table>";

        try {
            SessionUtil.putObject((HttpServletRequest) pageContext.getRequest(), "exception_context", data);
        } catch (AppException e1) {
            e1.printStackTrace();
        }

    }


}
