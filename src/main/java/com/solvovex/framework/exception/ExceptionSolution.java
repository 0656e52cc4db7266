/*
 * Hint texts meant to be appended to an exception message. Each non-empty hint starts with a
 * newline, so it shows on its own line, and DEFAULT adds nothing.
 */
package com.solvovex.framework.exception;

/**
 * 该类主要负责在异常message上加上解决的方法来帮助解决异常：比如加的前缀后缀(后缀的如：/n请检查网络链接是否正常或者请联系信息中心解决)
 * 
 *
 */
 public abstract class ExceptionSolution
{
    public static String DEFAULT="";
    public static String CONNECTDW = "\n"+"请联系星河技术集团";
    public static String CONNECTINFOCENTER = "\n"+"请联系信息中心解决";
    public static String NET = "\n"+"请查看网络链接是否正常，如果还没有解决请联系信息中心查看数据库是否正常";
    
}
