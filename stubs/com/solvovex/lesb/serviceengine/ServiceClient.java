/*
 * Stand-in for the service-bus (LESB) client library, which no registry serves.
 */
package com.solvovex.lesb.serviceengine;

public class ServiceClient
{
    /** 服务调用超时（秒） */
    private static int SERVICE_INVOKE_TIMEOUT = 60;

    public static int getSERVICE_INVOKE_TIMEOUT()
    {
        return SERVICE_INVOKE_TIMEOUT;
    }
}
