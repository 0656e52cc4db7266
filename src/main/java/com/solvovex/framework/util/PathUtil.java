/*
 * Turns a relative path into a filesystem path under the web application root, or into a full
 * request URL. Both filesystem methods use the container's real path when
 * ServletContext.getRealPath("") returns one. When it returns null, they derive the root from the
 * class loader's classpath root by dropping its last segments.
 */
package com.solvovex.framework.util;

import java.io.File;
import java.net.URI;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class PathUtil {

    public static String WEBPATHSEPARATOR = "/";

    /**
     * 
     * 方法功能描述:获取web站点的物理路径
     *
     */
    public static String getRealPath(ServletContext servletContext, String path) {
        String root = "";
        if (servletContext.getRealPath("") != null) {
            root = servletContext.getRealPath("");
            root = root + path;
            // Backslashes become forward slashes, so on Windows the whole result uses "/".
            root = root.replaceAll("\\\\", WEBPATHSEPARATOR);
        } else {
            root = URI.create(PathUtil.class.getClassLoader().getResource("").toString()).getPath();
            // Each cut drops everything from the last "/": for "/app/WEB-INF/classes/" the three
            // cuts give "/app/WEB-INF/classes", then "/app/WEB-INF", then "/app".
            root = root.substring(0, root.lastIndexOf(WEBPATHSEPARATOR));
            root = root.substring(0, root.lastIndexOf(WEBPATHSEPARATOR));
            root = root.substring(0, root.lastIndexOf(WEBPATHSEPARATOR));
            root = root + path;
        }
        return root;
    }

    /**
     * 
     * 方法功能描述:获取本地路径
     *
     */
    public static String getLocationPath(ServletContext servletContext, String path) {
        String root = "";
        if (servletContext.getRealPath("") != null) {
            root = servletContext.getRealPath("");
            root = root + path;
        } else {
            root = URI.create(PathUtil.class.getClassLoader().getResource("").toString()).getPath();
            if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) {
                // A URI path on Windows looks like "/C:/app/...", so the leading slash is dropped
                // to leave a drive path.
                if (root.substring(0, 1).equalsIgnoreCase(WEBPATHSEPARATOR)) {
                    root = root.substring(1);
                }
            }
            // split drops trailing empty strings, and the loop keeps all but the last two
            // segments. "/app/WEB-INF/classes/" gives "", "app", "WEB-INF", "classes", which join
            // into "/app/" and then trim to "/app", using File.separator between parts.
            String[] rootPath = root.split(WEBPATHSEPARATOR);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < rootPath.length - 2; i++) {
                sb.append(rootPath[i] + File.separator);
            }
            // 生成文件的详细文件路径
            root = sb.substring(0, sb.lastIndexOf(File.separator));
            sb = null;
        }
        return root;

    }

    /**
     * 
     * 方法功能描述:获取系统访问地址
     *
     */
    public static String getRemotePath(HttpServletRequest request, String path) {
        String root = "";
        root = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath();
        root = root + path;
        return root;
    }
}
