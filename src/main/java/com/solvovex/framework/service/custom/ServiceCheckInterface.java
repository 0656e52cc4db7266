/*
 * Contract behind ServiceCheckHandler: one method checks an incoming DataObject before a service
 * runs, and the other turns a failed call into an error string.
 */
package com.solvovex.framework.service.custom;

import com.solvovex.framework.util.DataObject;

import java.util.Date;

public  interface ServiceCheckInterface {

  /**
   * 关于service调用安全性和可靠性的检查(幂等性，防重复提交，事务ID） 失败的话，直接反回给客后台应用程序
   */
  public DataObject  checkServiceSafty(DataObject vdo)throws Exception ;

  public String errorHandler(String serviceMethod , Date startTime,String errorMsg);


}
