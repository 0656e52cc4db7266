/*
 * Mutable pair of begin and end times in milliseconds. Both start at -1 until the setters store
 * other values.
 */
package com.solvovex.framework.systemmonitor;

/**
 * 登记跟踪线程SQL的客户端：跟踪的起止时间（毫秒）
 */
public class TraceClientRegistBean
{
    private long beginTime = -1;

    private long endTime = -1;

    public long getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(long beginTime)
    {
        this.beginTime = beginTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }
}
