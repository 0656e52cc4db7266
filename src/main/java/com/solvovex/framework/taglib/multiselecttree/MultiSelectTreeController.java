/*
 * Serves the JSON for a multi-select tree. It reads a data source name and a session key from the
 * request, takes the DataObject stored in the session under that key, and pulls the
 * MultiSelectTreeDS held in it under the data source name. That source's JSON is written straight
 * to the response.
 */
package com.solvovex.framework.taglib.multiselecttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 多选树Controller
 */
public class MultiSelectTreeController extends BizDispatchControler {

	/**
	 * 填充多选树数据
	 */
	public ModelAndView fillMTreeData(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		/* 1.0 取出请求参数 */
		String tagDsName = para.getString("tagdsname");// 前台树标签的数据源名称；
		String tagSessionId = para.getString("tagsessionid");// 前台树标签数据源保存到session里的key；

		/* 2.0 从session中取出保存的数据集合 */
		DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request, tagSessionId);
		// A missing session entry fails the request with an AppException that names the key.
		if (vdo == null) {
			throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");
		}

		/* 3.0 取出数据源 */
		MultiSelectTreeDS mds = (MultiSelectTreeDS) vdo.getObject(tagDsName);

		/* 4.0 返回多选树的json数据 */
		ActionUtil.writeMessageToResponse(response, mds.toJSON());
		// A null ModelAndView renders no view, so the JSON already written is the whole response.
		return null;
	}
}
