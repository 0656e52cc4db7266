/*
 * Answers 403 to requests whose Referer header points outside this web application and lets every
 * other request continue down the chain. A missing Referer always passes. A Referer that is
 * present passes if its path lies under GlobalNames.WEB_APP, or failing that if it contains any
 * entry of the comma-separated extraReferer init parameter. init parses that list once and destroy
 * clears it.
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

public class HttpHeaderRefererFilter implements Filter
{
    protected Log log = LogFactory.getLog(HttpHeaderRefererFilter.class);
    
    /**
     * Raw comma-separated entries, not yet trimmed; null when the parameter is absent or blank,
     * which makes isIncludeExtraReferer always return false.
     */
    protected String[] extraReferers = null;    
    protected FilterConfig config = null;
    
    private static String EXTRAREFERER = "extraReferer"; 
  

    public void init(FilterConfig filterConfig) throws ServletException
    {   
        config = filterConfig;
        
        String extraReferer = config.getInitParameter(EXTRAREFERER);
        if((extraReferer != null) && (!"".equals(extraReferer.trim())))
            extraReferers = extraReferer.split(",");
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws ServletException,IOException
    {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        
        String referer = req.getHeader("Referer");        
        
        // Requests that send no Referer are not blocked; only a Referer that names a foreign page
        // is rejected.
        if(referer == null)
        {
            chain.doFilter(request, response);
        }
        else
        {
            if(isAppPageReferer(referer))        
                chain.doFilter(request, response);
            else
            {
                if(!isIncludeExtraReferer(referer))
                {
                    // 如果referer无效，则返回403错误。                
                    log.info("=======================HttpHeaderRefererFilter===================");
                    log.info("==========http请求头部Referer为【"+referer+"】，非法！==================");
                    log.info("=================================================================");
                    // The chain is not called and no body is written, so the client receives only
                    // the 403 status.
                    resp.setStatus(HttpServletResponse.SC_FORBIDDEN);       
                    return ;
                }
                else
                    chain.doFilter(request, response);
            }
        }       
    }
    
    /**
     * 判断referer是否合法。
     * 
     * @param referer httpHead中的referer
     * @return
     */
    public boolean isIncludeExtraReferer(String referer)
    {
        boolean flag = false;
        
        if(extraReferers == null) return flag;
        
        for(int i=0;i<extraReferers.length;i++)
        {
            // Blank entries, as produced by "a,,b", are skipped; otherwise indexOf("") would
            // return 0 and every referer would match.
            if(!"".equals(extraReferers[i].trim()))
            {
                // The entry may match anywhere in the full Referer string, including host, path
                // and query.
                if(referer.indexOf(extraReferers[i].trim()) != -1)
                {
                    flag = true;
                    break;
                }
            }
        }
                
        return flag;
    }

    /**
     * The referer's path (after scheme and host, before query and fragment) lies under WEB_APP.
     * The host is not compared: a front end, the RoadShow proxy and the upload relay pass the
     * browser's Referer on to a server of another name.
     */
    private boolean isAppPageReferer(String referer)
    {
        int start = referer.indexOf("://");
        start = start == -1 ? 0 : start + 3;
        int end = start;
        while(end < referer.length() && "/?#".indexOf(referer.charAt(end)) == -1)
            end++;
        if(end == referer.length() || referer.charAt(end) != '/')
            return false;
        String path = referer.substring(end);
        // The four tests accept "/app", "/app/...", "/app?..." and "/app#..." but reject a sibling
        // path such as "/application".
        return path.startsWith(GlobalNames.WEB_APP + "/") || path.equals(GlobalNames.WEB_APP)
                || path.startsWith(GlobalNames.WEB_APP + "?") || path.startsWith(GlobalNames.WEB_APP + "#");
    }

    public void destroy()
    {
        config = null;
        extraReferers = null;
    }
}
