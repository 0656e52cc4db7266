/*
 * Automatic workflow step that calls the tool's reSendNews and then sendNews for the task, with
 * type NEWS_YTPE_XZJFSL and the step's user. It does so only while ProcessConstants.CX_SEND_NEWS
 * is true.
 */
package com.solvovex.apps.process.component.cxsendnews.xzjfsl;

import com.solvovex.apps.process.component.cxsendnews.CXSendNewsTool;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.ATO;

public class XzjfslATO extends ATO {

	@Override
	protected PRBean autoExcuteMethod(String tid, CurrentUser cuser) throws AppException, BusinessException {
		try{
			// If sending is disabled, the step returns ALLDONE at once without touching the tool.
			if (!ProcessConstants.CX_SEND_NEWS){
				return super.setReport(PRBean.ALLDONE, "发送行政给付（受理）消息失败：当前系统配置为不发送消息。");
			}
			CXSendNewsTool ctool = new CXSendNewsTool();
			ctool.reSendNews(tid, CXSendNewsTool.NEWS_YTPE_XZJFSL);
			ctool.sendNews(tid, CXSendNewsTool.NEWS_YTPE_XZJFSL, cuser);
			return super.setReport(PRBean.ALLDONE, "发送行政给付（受理）消息成功。");
		}
		catch(Exception e){
			//测试时请注释该段异常处理，发现问题。
			e.printStackTrace();
		}
		// After a caught and printed Exception, the same success report as the try block is
		// returned, so the workflow proceeds either way.
		return super.setReport(PRBean.ALLDONE, "发送行政给付（受理）消息成功。");
	}

}
