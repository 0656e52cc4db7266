/*
 * Checked exception that carries an int state flag besides its message. Constructors given no code
 * store -1, and the cause-only constructor delegates to the three-argument one with
 * ExceptionCode.defaultCode.
 */
package com.solvovex.framework.exception;

/**
 * 支持异常与状态码
 *
 */
public class ASOException extends Exception {
    private int stateFlag;

    public ASOException( String msg ) {
        super( msg );
        stateFlag = -1;
    }

    public ASOException( Throwable cause ) {
        this( ExceptionCode.defaultCode, ( cause == null ? "程序出现系统异常!" : cause.toString() ), cause );
    }

    public ASOException( int stateFlag, String msg ) {
        super( msg );
        this.stateFlag = stateFlag;
    }

    public ASOException( String msg, Throwable cause ) {
        super( msg, cause );
        this.stateFlag = -1;
    }

    public ASOException( int errcode, String errtext, Throwable cause ) {
        // The message prefixes the code to the text, so (-11, "x") yields "-11x".
        super( errcode + errtext, cause );
        stateFlag = errcode;
    }

    public int getStateFlag() {
        return stateFlag;
    }
}
