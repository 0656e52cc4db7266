/*
 * Checked exception for remote calls that keeps the code and the bare text separately.
 */
package com.solvovex.framework.exception;

/**
 * 远程调用的异常
 * 可以通过getClientDesc抽取调用方安全的异常信息
 */
public class RemoteException extends Exception {
    
	private static final long serialVersionUID = 1L;

    /**
     * 调用类异常错误码
     */
    private int errcode;

    /**
     * 异常文本
     */
    private String errtext;

    public RemoteException() {
        this(ExceptionCode.defaultRemoteCode, "程序出现远程调用异常!");
    }

    public RemoteException(String errtext) {
        this(ExceptionCode.defaultRemoteCode, errtext);
    }

    public RemoteException(int errcode, String errtext) {
        // The full message joins the code and the text, e.g. -10002 followed by the text.
        super(errcode + errtext);
        this.errcode = errcode;
        this.errtext = errtext;
    }

    /**
     * 获取对调用方安全的异常描述文本
     */
    public String getClientDesc() {
        // Returns only the text, without the numeric prefix that getMessage carries.
        return errtext;
    }

    /**
     * 获取异常错误码
     */
    public int getErrorCode() {
        return errcode;
    }
}
