/*
 * Returns a stored data string to the browser script of an office viewer area. The tagsessionid
 * parameter names a session entry holding an intermediate query result, and the tagdsname
 * parameter picks one string out of it. That string is written raw to the response. Returning null
 * tells the dispatcher that no view follows, so the written text is the whole reply.
 */
package com.solvovex.framework.taglib.officeViewer;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class OfficeViewerController extends BizDispatchControler {

	/**
	 * 更新呈现区内容到页面
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fillFileData(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		String tagDsName = para.getString("tagdsname");
		String tagSessionId = para.getString("tagsessionid");

		DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request,
				tagSessionId);
		// A missing session entry stops the request with an AppException that names the key.
		if (vdo == null) {
			throw new AppException("SESSION中不存在KEY为【" + tagSessionId
					+ "】的业务查询中间结果!");
		}
		// 取出业务呈现区对应的数据集中间结果
		String data = vdo.getString(tagDsName);

		// 将数据字符串输出给前端js
		ActionUtil.writeMessageToResponse(response, data);

		return null;
	}
 
}
