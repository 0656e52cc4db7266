/*
 * Mutable bean tying a service name to a controller class name and a method name, held as three
 * strings that stay null until set. It only stores and returns them, with no lookup or validation.
 */
package com.solvovex.framework.service;

/**
 * 服务名称对应的控制器类名和方法名（ServicePath中的一项）
 */
public class ServicePathDTO {
    private String serviceName;
    private String controllerName;
    private String methodName;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getControllerName() {
        return controllerName;
    }

    public void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
