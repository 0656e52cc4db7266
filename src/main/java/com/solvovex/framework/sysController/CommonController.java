/*
 * Two handlers that reply directly with plain text instead of a view. One writes the database's
 * current time formatted as yyyy-MM-dd HH:mm:ss, and the other writes true or false from
 * DebugModeConfig's debug flag.
 */
package com.solvovex.framework.sysController;

import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class CommonController extends BizDispatchControler {
    /**
     * 获取数据库的时间
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView getDBDate(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        // The time comes from the database through DateUtil rather than from this server's clock.
        Date dbDate = DateUtil.getDBTime();
        String strDBDate = DateUtil.FormatDate(dbDate, "yyyy-MM-dd HH:mm:ss");
        ActionUtil.writeMessageToResponse(response, strDBDate);
        // The reply has already been written to the response, so no view is returned.
        return null;
    }
    
    /**
	 * 是否运行于调试模式
	 */
	public ModelAndView getDebugMode(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		if (DebugModeConfig.getDebugMode()) {
			ActionUtil.writeMessageToResponse(response, "true");
		} else {
			ActionUtil.writeMessageToResponse(response, "false");
		}
		return null;
	}
}
