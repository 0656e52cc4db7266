/*
 * Stand-in for the service-bus (LESB) client library, which no registry serves: the base of the
 * service classes (SIO) that LocalServiceClient calls by reflection.
 */
package com.solvovex.lesb.workFlow;

import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;

/**
 * 服务接口对象：服务方法为 public DataObject x(DataObject)
 */
public abstract class SIO
{
    protected Sql sql = new Sql();

    /**
     * 服务调用没有登录用户，以匿名用户执行
     */
    protected CurrentUser getUser()
    {
        CurrentUser user = new CurrentUser();
        user.setUserid("anonymous");
        user.setUsername("匿名");
        return user;
    }

    protected <T extends BPO> T newBPO(Class<T> clazz) throws Exception
    {
        return clazz.newInstance();
    }
}
