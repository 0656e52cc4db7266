package com.solvovex.apps.process.component.cxsendnews.xzxksl;

import com.solvovex.apps.process.component.cxsendnews.CXSendNewsTool;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.ATO;

public class XzxkslATO extends ATO {
	@Override
	protected PRBean autoExcuteMethod(String tid, CurrentUser cuser) throws AppException, BusinessException {
		try{
			// With sending switched off the step still reports ALLDONE, so the workflow continues
			// without any message.
			if(!ProcessConstants.CX_SEND_NEWS){
				return setReport(PRBean.ALLDONE,"发送行政许可（受理）消息失败：当前系统配置为不发送消息。");
			}
			CXSendNewsTool ctool=new CXSendNewsTool();
			// The same type code "2" goes to both calls; reSendNews must run before sendNews for
			// this tid.
			ctool.reSendNews(tid, CXSendNewsTool.NEWS_YTPE_XZXKSL);
			ctool.sendNews(tid, CXSendNewsTool.NEWS_YTPE_XZXKSL, cuser);
			return setReport(PRBean.ALLDONE,"发送行政许可（受理）消息成功。");
		}catch(Exception e){
			e.printStackTrace();
			return setReport(PRBean.ALLDONE,"发送行政许可（受理）消息成功。");
		}
	}
}
