/*
 * The single lookup CfsHandler delegates to, mapping a bljgid string to a number string.
 */
package com.solvovex.framework.cfs;

import com.solvovex.framework.exception.AppException;

public interface CfsInterface
{
    public String getCfsNo(String bljgid) throws AppException;
}
