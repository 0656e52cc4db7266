/*
 * Runs an ASO class named in the request against an input parsed from XML, and returns its output
 * re-serialized as XML inside a PRBean marked ALLDONE. It refuses to run at all unless debug mode
 * is on.
 */
package com.solvovex.apps.asoDebug;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.ASO;
import com.solvovex.framework.workFlow.BKO;

public class ASODebugServiceBKO extends BKO
{
    public ASODebugServiceBKO()
    {

    }

    public PRBean dASOMethod(DataObject para) throws Exception
    {
        //调试服务只在调试模式下可用
        if(!DebugModeConfig.getDebugMode())
        {
            throw new AppException("调用ASODebugService.dASOMethod时出错：调试服务只在调试模式（framePlugin.xml中DEBUGMODE为true）下可用。");
        }
        //获取给aso的inpara
        String asofullname = para.getString("asofullname", "");
        String inparaDO = para.getString("inparado", "");
        DataObject inpara = XMLUtil.xmlStringToDataObject(inparaDO);
        // Replaces any _user entry parsed from the XML with a new CurrentUser.
        inpara.put("_user", new CurrentUser());
        //通过反射技术产生本工作单元的aso对象
        Class cla = Class.forName(asofullname, false, ASODebugServiceBKO.class.getClassLoader());
        if(!ASO.class.isAssignableFrom(cla))
        {
            throw new AppException("调用ASODebugService.dASOMethod时出错：类["+asofullname+"]不是ASO。");
        }
        ASO aso = this.newASO(cla);
        //将工作流数据对象交由本工作单元本身的aso来处理
        DataObject outpara = aso.doEntry(inpara);

        PRBean bean = new PRBean();
        bean.setWorkFlag(PRBean.ALLDONE);
        bean.setReportText(XMLUtil.DataObjectToXmlString(outpara));
        return bean;

    }
}
