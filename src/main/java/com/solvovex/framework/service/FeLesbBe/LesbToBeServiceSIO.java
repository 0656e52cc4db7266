package com.solvovex.framework.service.FeLesbBe;

import com.solvovex.framework.deployConfig.LESBFE.HttpClientUtilViaLesb;
import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.workFlow.SIO;

public class LesbToBeServiceSIO extends SIO{

    //@lesb bindingName="注册服务名"  bindingType="HTTPproxy"
    /**
     * 此方法是由lesb调用成功后前台返回的数据。
     * @return 方法的返回值。
     * @param para 输入参数。
     * @throws Exception 如果处理产生异常，方法抛出异常。
     */
    public DataObject executeBeMethodViaLesb(DataObject para) throws Exception {

        // Passes para unchanged to HttpClientUtilViaLesb and returns its result as is; any
        // exception from that call reaches the caller.
        return HttpClientUtilViaLesb.executeBeMethodInBe(para);
    }
}
