package com.solvovex.framework.exception;

/**
 * 业务逻辑异常。
 * 为避免开发人员在业务逻辑层中使用定制较为复杂的异常信息处理方法,
 * (因为会消耗较多时间,并且异常对象将无法轻易重用)
 * 统一的BusinessException将会给开发人员带来一定的方便
 * 它具备定制、合并异常提示信息
 * 相对简单的异常结构定制机制
 * 基本的stackTrace输出
 * 异常分级及异常分类退出错误码信息
 */
public class BusinessException extends Exception {

    /**
     * 错误代码,为int类型
     * 用于区分同种类型的用户自定义的异常错误状态返回码
     * <p>
     * 主要用于服务端异常信息传递给客户端脚本的错误代码
     * </p>
     */
    private int stateFlag;


    /**
     * 构造函数
     */
    public BusinessException() {
        // No message. -1 is the code every constructor uses when none is given.
        this.stateFlag = -1;
    }

    /**
     * 构造一个带状态码的BusinessException对象
     *
     * @param stateFlag 客户端异常的标示
     * @param msg       服务端异常文本
     */
    public BusinessException(int stateFlag, String msg) {
        super(msg);
        this.stateFlag = stateFlag;
    }

    /**
     * 构造一个BusinessException对象
     * 但由于缺少errorCode信息,则会在对象中被赋予默认值-1
     *
     * @param msg 异常输出信息
     */
    public BusinessException(String msg) {
        super(msg);
        this.stateFlag = -1;
    }

    /**
     * 异常信息后附加解决方法
     */
    public BusinessException(String msg, String solution) {
        // The two strings are joined with no separator. ExceptionSolution suffixes begin with
        // "\n", so they end up on their own line.
        super(msg + solution);
        this.stateFlag = -1;
    }

    /**
     * 构建一个新的构造函数,允许使用二级消息进行构造操作
     * 定制二级异常消息的应用场合很多,比如在对象层对异常消息进行初级处理转发后
     * 再在控制层进行包装等
     *
     * @param parent  第一级异常消息
     * @param message 第二级异常信息
     */
    public BusinessException(String parent, Throwable message) {
        // The message is parent only. The cause is kept as the chained exception, not merged into
        // the text.
        super(parent, message);
        this.stateFlag = -1;
    }

    /**
     * 构建一个新的构造函数,允许使用Throwable作为参数进行构造操作
     *
     * @param message 第二级异常消息
     */
    public BusinessException(Throwable message) {
        // The message becomes cause.toString(), or null when cause is null.
        super(message);
        this.stateFlag = -1;
    }


    public int getStateFlag() {
        return stateFlag;
    }

}
