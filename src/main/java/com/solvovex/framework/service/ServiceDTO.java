/*
 * Mutable bean with three string properties (name, path and qName), each null until set. The
 * setters store values unchecked, and nothing here validates or combines them.
 */
package com.solvovex.framework.service;

/**
 * 调用WEB服务时的服务描述：服务名称、服务地址和命名空间
 */
public class ServiceDTO {
    private String serviceName;
    private String path;
    private String qName;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getQName() {
        return qName;
    }

    public void setQName(String qName) {
        this.qName = qName;
    }
}
