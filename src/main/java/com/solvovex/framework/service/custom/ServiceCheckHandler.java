/*
 * Routes service safety checks and error formatting through one static ServiceCheckInterface. The
 * setter must run before either static method is called, and since the field is static, every
 * instance shares whichever implementation was set last.
 */
package com.solvovex.framework.service.custom;

import com.solvovex.framework.util.DataObject;

import java.util.Date;

public class ServiceCheckHandler {

  public static ServiceCheckInterface serviceCheckInterface;
  public ServiceCheckHandler()
  {

  }

  /**
   * 关于service调用安全性和可靠性的检查(幂等性，防重复提交，） 失败的话，直接反回给客后台应用程序自己拼字符串
   */
  public static DataObject  checkServiceSafty(DataObject vdo)throws Exception {

      return serviceCheckInterface.checkServiceSafty(vdo);

  }

  public static String errorHandler(String serviceMethod ,Date startTime,String errorMsg){

      return  serviceCheckInterface.errorHandler(serviceMethod,startTime,errorMsg);

  }

    public ServiceCheckInterface getServiceCheckInterface() {
        return serviceCheckInterface;
    }

    public void setServiceCheckInterface(ServiceCheckInterface serviceCheckInterface) {
        // An instance setter writes the static field, so one bean-style setter call configures the
        // handler for all callers.
        ServiceCheckHandler.serviceCheckInterface = serviceCheckInterface;
    }
}
