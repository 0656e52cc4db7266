/*
 * Forwards getCFSNo lookups to one static CfsInterface and returns null until one is set. The
 * instance getter and setter both touch that static field, so setting it through any instance
 * changes it for every caller.
 */
package com.solvovex.framework.cfs;

import com.solvovex.framework.exception.AppException;

public class CfsHandler
{
    public static CfsInterface cfsInterface;

    public CfsHandler()
    {
    }

    public static String getCFSNo(String bljgid) throws AppException
    {
        if (null != CfsHandler.cfsInterface)
        {
            return CfsHandler.cfsInterface.getCfsNo(bljgid);
        }
        return null;
    }

    public CfsInterface getCfsInterface()
    {
        return CfsHandler.cfsInterface;
    }

    public void setCfsInterface(CfsInterface cfsInterface)
    {
        CfsHandler.cfsInterface = cfsInterface;
    }
}
