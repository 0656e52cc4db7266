/*
 * Empty by default, so SysMonitorHandler throws until this is set.
 */
package com.solvovex.framework.systemmonitor;

public class SysMonitorNames {
    
    /**
     * 系统监控实现类的全路径
     */
    public static String SYSMONITOR_FULLNAME = "";

}
