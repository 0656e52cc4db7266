/*
 * Stand-in for the service-bus (LESB) client library, which no registry serves: a small working
 * replacement that routes calls to this application's own SIO classes (see LocalServiceClient).
 */
package com.solvovex.lesb.exception;

import com.solvovex.framework.exception.AppException;

/**
 * 服务总线调用异常，带错误码
 */
public class LESBException extends AppException
{
    private static final long serialVersionUID = 1L;

    private int exceptionCode;

    public LESBException(int exceptionCode, String message)
    {
        super(exceptionCode, message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode()
    {
        return exceptionCode;
    }
}
