/*
 * Stand-in for the service bus's own service LesbService (the bus's registry of deployed
 * applications). gDeployedAppURL answers the address of a deployed application from the plain list
 * /lesbDeployedApps.properties on the class path (application id = address); an application id that
 * is not in the list is refused with LESBException, as the bus refuses it.
 */
package com.solvovex.lesb;

import java.io.InputStream;
import java.util.Properties;

import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.exception.LESBException;
import com.solvovex.lesb.workFlow.SIO;

public class LesbService extends SIO
{
    /**
     * 查询已部署应用的访问地址：入参DeployedAppID；出参AppDeployedURL
     */
    public DataObject gDeployedAppURL(DataObject para) throws Exception
    {
        String appid = para.getString("DeployedAppID");
        Properties apps = new Properties();
        try (InputStream in = LesbService.class.getResourceAsStream("/lesbDeployedApps.properties"))
        {
            if (in != null)
            {
                apps.load(in);
            }
        }
        String url = appid == null ? null : apps.getProperty(appid);
        if (url == null || url.trim().isEmpty())
        {
            throw new LESBException(-1, "服务总线上没有部署应用【" + appid + "】");
        }
        DataObject result = new DataObject();
        result.put("AppDeployedURL", url.trim());
        return result;
    }
}
