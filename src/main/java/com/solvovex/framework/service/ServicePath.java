package com.solvovex.framework.service;

import com.solvovex.framework.util.DataObject;

/**
 * webService调用路径单例类
 */
 
public class ServicePath {
    private ServicePath() {
    }
    private DataObject servicepath = new DataObject();  //键 -> ServicePathDTO
    private static ServicePath instance = new ServicePath();
    public static ServicePath getInstance() {
        return instance;
    }

	/**
	 * @return the servicepath
	 */
	public DataObject getServicepath() {
		return servicepath;
	}

	/**
	 * @param servicepath the servicepath to set
	 */
	public void setServicepath(DataObject servicepath) {
		this.servicepath = servicepath;
	}
 }
