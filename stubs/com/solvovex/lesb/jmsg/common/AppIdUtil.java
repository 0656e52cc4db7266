/*
 * Stand-in for the service-bus (LESB) client library, which no registry serves.
 */
package com.solvovex.lesb.jmsg.common;

import com.solvovex.framework.common.BusinessNames;

public class AppIdUtil
{
    /**
     * 本应用实例实际使用的库标识：即framePlugin.xml的APPID
     */
    public static String getActrualDBID()
    {
        return BusinessNames.APPID;
    }
}
