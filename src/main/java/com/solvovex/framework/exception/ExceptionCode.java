/*
 * Central table of negative int error codes, grouped by range: single-digit tens for data, IO,
 * service and XML, hundreds for database, thousands for reflection and ten-thousands for unhandled
 * or remote cases. Exception classes store these values as their state flag or error code.
 */
package com.solvovex.framework.exception;

/**
 * 这里对异常码进行统一规范和定义,分工于社保业务或系统错误码定义
 */
public abstract class ExceptionCode {


    // 定义默认的调用异常状态返回码
    public static int defaultCode = -1;

    /**
     * DataError (-10) stands alone, outside the grouped blocks below.
     */
    public static final int DataError = -10;

    /*------------------social service biz exception-----------------*/
    // 定义消息空指针还是状态错误码
    public static final int IsNull = -11;

    // 定义数据对象不存在码,就是去除空指针情形的检索
    public static final int NotExist = -12;

    //定义数据对象格式错误
    public static final int FormatError = -13;

    /**
     * ---------------异常分类---------------------------------
     */
    //0---0---0---0---0---0---0---编码解码错误清分------------------------------
    public static final int EncodeError = -21;                                    //编码解码错误
    /**
     * Encoding and card-reading errors share the -2x range.
     */
    public static final int CardError = -22;                                    //读卡错误
    //0---0---0---0---0---0---0---0------------------------------------------

    //0---0---0---0---0---0---0---IO输入清分------------------------------------
    public static final int IOError = -30;                                //IO流错误
    /**
     * IO errors share the -3x range. Alert.IOError and Alert.FileError throw with these two codes.
     */
    public static final int FileError = -31;                                //IO文件错误
    //0---0---0---0---0---0---0---0------------------------------------------

    //0---0---0---0---0---0---0---java parse XML or DOM4J-----------------------
    //只适用于javaParseXML or DOM4J 错误
    public static final int XMLError = -50;                //XML错误
    //0---0---0---0---0---0---0---0------------------------------------------

    //0---0---0---0---0---0---0---网络连接与远程服务或调用失败清分---------------------
    public static final int ServiceError = -40;                                  //远程调用错误
    //0---0---0---0---0---0---0---0-----------------------------------------

    //0---0---0---0---0---0---0---DB-------------------------------------
    /*DB异常,下面可以进行各种细分工作*/
    public static final int DBError = -100;                                  //数据库错误
    //0---0---0---0---0---0---0---0-----------------------------------------------

    //连接失败
    public static final int DB_CONN = -101;                              //连接失败
    //执行SQL语句错误
    public static final int SQLError = -102;                              //SQL
    //Hibernate错误
    public static final int HibernateError = -103;                              // Hibernate
    //事务错误
    public static final int TransError = -104;                                  //事务错误
    //连接丢失
    public static final int LOST_CONN = -105;
    //表、视图丢失
    public static final int LOST_TABVIEW = -106;
    //列丢失
    public static final int LOST_COL = -107;
    //服务不可用:如果连接数据库时没有启动服务
    public static final int LOST_TNSLISTNER = -108;
    //DQL Exception
    public static final int DQLEXCEPTION = -110;
    //PRINT EXCEPTION
    public static final int PRINTEXCEPTION = -120;
    //MAIL EXCETPION
    public static final int MAILEXCEPTION = -130;
    //AUTHENTICATIONCENTER EXCETPION
    public static final int AuthenticationCenter = -140;   	//中心服务端异常
    /**
     * Authentication failures are grouped in the -14x range, after the other database-section
     * codes.
     */
    public static final int AuthenticationCenterIO = -140;  	//客户端连接网络问题

    //0---0---0---0---0---0---0---0-----------------------------------------------

    /*------------------反射调用公共错误的错误码---------------*/
    public static final int InvokeMethodError = -1000;
    /**
     * Reflection failures use the -100x range, starting from InvokeMethodError.
     */
    public static final int NotFindError = -1001;                                  //未找到错误
    public static final int InstantiationError = -1002;                                  //未实例化类错误

    /**
     * 未处理错误的异常码
     */
    //应用层
    public static final int Application = -10001;
    /**
     * RemoteException's message-only and no-argument constructors use this code, which keeps
     * remote failures apart from defaultCode.
     */
    public static final int defaultRemoteCode = -10002;


}
