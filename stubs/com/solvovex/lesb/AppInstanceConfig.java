/*
 * Stand-in for the service-bus (LESB) client library, which no registry serves: holds whether this
 * application instance may reach the bus over the network; LocalServiceClient routes locally either way.
 */
package com.solvovex.lesb;

public class AppInstanceConfig
{
    private static final AppInstanceConfig instance = new AppInstanceConfig();

    private boolean netAble = true;

    public static AppInstanceConfig getInstance()
    {
        return instance;
    }

    public void setNetAble(boolean netAble)
    {
        this.netAble = netAble;
    }

    public boolean isNetAble()
    {
        return netAble;
    }
}
