/*
 * Gives requests that arrive without a character encoding a default one, passes them down the
 * filter chain, and turns failures from the chain into a logged error response. init reads the
 * default from the "encoding" init parameter and destroy clears it. An IOException is logged with
 * the server address and request URI and, if the response is still uncommitted, answered with
 * status 500. A ServletException is logged the same way, and its stack trace, or the session
 * attribute exception_context when present, is passed HTML-escaped to
 * ActionUtil.writeMessageToResponse.
 */
package com.solvovex.framework.filter;

import com.solvovex.framework.util.ActionUtil;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 1.设置request编码。
 * 2.全局异常处理。
 */
public class EncodingFilter implements Filter {

    /**
     * Value of the "encoding" init parameter; null when it is not configured, in which case
     * doFilter falls back to GBK.
     */
    protected String encoding = null;

    protected FilterConfig filterConfig = null;

    private static Log log = LogFactory.getLog(EncodingFilter.class);

    public void init(FilterConfig filterConfig) throws ServletException {

        this.filterConfig = filterConfig;

        /**
         * encoding取自web.xml中的初始化参数，未配置时使用GBK。
         */
        this.encoding = filterConfig.getInitParameter("encoding");

    }

    public void destroy() {
        this.encoding = null;
        this.filterConfig = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) {
        try {
            String currentEncoding = request.getCharacterEncoding();
            // Only requests without an encoding are changed, so one sent by the client or set by
            // an earlier filter is kept. setCharacterEncoding has to run before any parameter is
            // read to take effect.
            if (currentEncoding == null) {
                currentEncoding = this.encoding;
                if (currentEncoding == null) {
                    currentEncoding = "GBK";
                }
                request.setCharacterEncoding(currentEncoding);
            }
            chain.doFilter(request, response);
        } catch (IOException e) {
            HttpServletRequest req = (HttpServletRequest) request;
            StringBuilder sb = new StringBuilder();
            sb.append("EncodingFilterError-->IOException:\r\n");
            sb.append("serverAddress:[" + req.getLocalAddr() + ":" + req.getLocalPort() + "]\r\n");
            sb.append("ReqUrl:[" + req.getRequestURI() + ";" + req.getServletPath() + "]\r\n");

            log.error(sb.toString(), e);
            HttpServletResponse res = (HttpServletResponse) response;
            // Once the response is committed the headers are already sent and setStatus has no
            // effect, so the status is only set before that.
            if (!res.isCommitted()) {
                res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (ServletException e) {

            HttpServletRequest req = (HttpServletRequest) request;
            HttpServletResponse res = (HttpServletResponse) response;
            StringBuilder sb = new StringBuilder();
            sb.append("EncodingFilterError:\r\n");
            sb.append("serverAddress:[" + req.getLocalAddr() + ":" + req.getLocalPort() + "]\r\n");
            sb.append("ReqUrl:[" + req.getRequestURI() + ";" + req.getServletPath() + "]\r\n");

            log.error(sb.toString(), e);

            CharArrayWriter cw = new CharArrayWriter();
            PrintWriter pw = new PrintWriter(cw, true);
            e.printStackTrace(pw);

            // getSession() creates a session when none exists, so this error path can start one.
            Object exceptionDataObject = ((HttpServletRequest) request).getSession().getAttribute("exception_context");

            String exceptionData = cw.toString();

            // 优先使用session中保存的异常信息
            if (exceptionDataObject != null) {
                exceptionData = exceptionDataObject.toString();
            }

            // Escaping makes the exception text display as text in the page instead of being read
            // as markup.
            ActionUtil.writeMessageToResponse(res, StringEscapeUtils.escapeHtml(exceptionData));
        }
    }
}
