package com.solvovex.framework.gzip;

/**
 * <code>GZIPFilterNames</code>
 * 
 * 定义GZIP过滤的配置参数。
 */
public class GZIPFilterNames
{
    /** 
     * 是否启用压缩。
     */
    public static boolean enableCompress = true;
    
    /** 
     * 是否在日志中打印压缩统计数字
     */
    public static boolean logStats = false;
}
