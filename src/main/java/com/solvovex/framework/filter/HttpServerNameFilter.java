/*
 * Answers 403 to requests whose server name, as reported by getServerName, is missing from the
 * comma-separated GlobalNames.VALID_SERVER_NAMES list, and passes all other requests down the
 * chain. Each entry is trimmed and compared ignoring case. A null or empty list turns the check
 * off.
 */
package com.solvovex.framework.filter;

import com.solvovex.framework.common.GlobalNames;

import java.io.IOException;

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

public class HttpServerNameFilter implements Filter
{
    protected Log log = LogFactory.getLog(HttpServerNameFilter.class);

    public void destroy()
    {

    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException,ServletException
    {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        String serverName = request.getServerName();
        if(isValidServerName(serverName))
        {
            chain.doFilter(req, res);
            return;
        }

        // 如果serverName无效，则返回403错误。
        log.info("=======================HttpHeadHostFilter===================");
        log.info("==========http请求头部serverName为【" + serverName + "】，非法！==================");
        log.info("=================================================================");
        // The chain is skipped and no body is written; the response carries only the status.
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);

    }

    /**
     * 判断serverName是否合法。
     *
     * @param serverName <code>String</code>
     *            请求的serverName
     * @return <code>boolean</code>
     */
    public boolean isValidServerName(String serverName)
    {
        boolean flag = false;

        // The null test comes second, yet "".equalsIgnoreCase(null) is false, so a null list still
        // reaches it and allows every server name.
        if("".equalsIgnoreCase(GlobalNames.VALID_SERVER_NAMES) || GlobalNames.VALID_SERVER_NAMES == null)
        {
            flag = true;
            return flag;
        }
        else
        {
            // Example: "a.com,, B.com" splits into "a.com", "" and " B.com"; the empty entry is
            // skipped and the server name "b.com" matches the trimmed "B.com" ignoring case.
            String[] serverNames = GlobalNames.VALID_SERVER_NAMES.split(",");

            for(int i = 0;i < serverNames.length;i++)
            {
                if(!"".equals(serverNames[i].trim()))
                {
                    // A null serverName never matches, since equalsIgnoreCase(null) returns false.
                    if(serverNames[i].trim().equalsIgnoreCase(serverName))
                    {
                        flag = true;
                        return flag;
                    }
                }
            }
        }
        return flag;
    }
    public void init(FilterConfig filterConfig) throws ServletException
    {

    }
}
