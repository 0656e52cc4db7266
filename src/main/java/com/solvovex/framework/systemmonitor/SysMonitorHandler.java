/*
 * Forwards licensor checks and licensee option lists to a SysMonitorInterface implementation
 * chosen at run time by the class name in SysMonitorNames.SYSMONITOR_FULLNAME. The instance is
 * created by reflection on first use and cached in a static field. Configuration and reflection
 * failures all surface as AppException.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;

public class SysMonitorHandler {

    private static SysMonitorInterface sysmonI = null;

    private static SysMonitorInterface getLogonImpl() throws AppException {
        try {
            // A null or empty name fails here on every call, even after an instance is cached.
            // Once an instance is cached, later changes to the name are not picked up.
            if (SysMonitorNames.SYSMONITOR_FULLNAME == null || "".equals(SysMonitorNames.SYSMONITOR_FULLNAME))
                throw new AppException("没有在【SysMonitorNames.SYSMONITOR_FULLNAME】变量上配置【系统监控实现类的全路径】，请检查!");

            if (sysmonI == null)
                sysmonI = (SysMonitorInterface) Class.forName(SysMonitorNames.SYSMONITOR_FULLNAME).newInstance();

            return sysmonI;

        } catch (InstantiationException e) {
            throw new AppException(e);
        } catch (IllegalAccessException e) {
            throw new AppException(e);
        } catch (ClassNotFoundException e) {
            throw new AppException(e);
        }
    }

    public static boolean amILicensor(String empno) throws AppException, BusinessException {
        return getLogonImpl().amILicensor(empno);
    }

    public static DataStore getLicenseeOptionList(String uerid) throws AppException, BusinessException {
        return getLogonImpl().getLicenseeOptionList(uerid);
    }

}
