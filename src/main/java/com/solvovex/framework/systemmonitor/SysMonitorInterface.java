package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;

/**
 * SysMonitorHandler creates implementations by class name, so they need a public no-argument
 * constructor.
 */
public interface SysMonitorInterface {

    /**
     * 判断当前用户是否拥有管理员/license_employee的身份
     * 
     * @param empno
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    public boolean amILicensor(String empno) throws AppException, BusinessException;

    /**
     * 获得可被登录的用户信息
     * 
     * @param userId
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    public DataStore getLicenseeOptionList(String userId) throws AppException, BusinessException;

}
