/*
 * Holds two settings that are public, static and non-final, so any code may reassign them. Both
 * start as empty strings, and the constructor does nothing.
 */
package com.solvovex.framework.common;

public class BusinessNames
{
    public static String DBID = ""; //应用系统当前的重要数据库ID，在通用用户表和业务表中有dbid字段，业务和用户一定在一个数据库中。
                                    //如果从安全认证中心登陆，会根据应用系统当前的appid找到这个数据库ID作为用户的dbid。

    public static String APPID = ""; //应用系统的id号，在通用用户表和安全认证中心中有appid字段，同时也是应用服务配置文件zone.xml中的applicationID。

    public BusinessNames()
    {
    }
}
