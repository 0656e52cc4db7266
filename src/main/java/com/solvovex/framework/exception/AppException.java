/*
 * Checked exception carrying an error code and a text; the constructors without a code use
 * ExceptionCode.defaultCode, and every constructor ends in the private one.
 */
package com.solvovex.framework.exception;

/**
 * 应用程序异常
 * 可以通过getClientDesc抽取调用方安全的异常信息
 */
public class AppException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 异常错误码
     */
    private int errcode;

    /**
     * 异常文本
     */
    private String errtext;

    public AppException() {
        this(ExceptionCode.defaultCode, "程序出现异常!");
    }

    public AppException(String errtext) {
        this(ExceptionCode.defaultCode, errtext);
    }

    public AppException(Throwable cause) {
        // The text becomes the cause's message, which may be null; a null cause gives null text
        // and no cause.
        this(ExceptionCode.defaultCode, cause == null ? null : cause.getMessage(), cause);
    }

    public AppException(String errtext, Throwable cause) {
        this(ExceptionCode.defaultCode, errtext, cause);
    }

    public AppException(int errcode, String errtext) {
        this(errcode, errtext, null);
    }

    private AppException(int errcode, String errtext, Throwable cause) {
        // getMessage is the code and text with no separator, as RemoteException gives it.
        super(errcode + errtext, cause);
        this.errcode = errcode;
        this.errtext = errtext;
    }

    /**
     * 获取对调用方安全的异常描述文本
     */
    public String getClientDesc() {
        // Returns only the text: code 500 with text "x" gives "x" here and "500x" from getMessage.
        return errtext;
    }

    /**
     * 获取异常错误码
     */
    public int getErrorCode() {
        return errcode;
    }
}
