/*
 * Hands out a fresh CTC on every call and keeps a static counter. Every read and update of the
 * counter locks the public ct_conn_signal object, so concurrent increments and decrements are not
 * lost.
 */
package com.solvovex.framework.ct;

public class CTUtil
{
    //CTC(Cross Transaction Container)的获取与管理工具类

    private static int ct_conn_num = 0;
    public static Object ct_conn_signal = new Object();

    public static CTC getInstance()
    {
        return new CTC();
    }

    public static int getCTConnNum()
    {
        synchronized (ct_conn_signal)
        {
            return ct_conn_num;
        }
    }

    public static void supCTConnNum()
    {
        synchronized (ct_conn_signal)
        {
            ct_conn_num++;
        }
    }

    public static void subCTConnNum()
    {
        synchronized (ct_conn_signal)
        {
            // Nothing keeps the count from going below zero when decrements outnumber increments.
            ct_conn_num--;
        }
    }
}
