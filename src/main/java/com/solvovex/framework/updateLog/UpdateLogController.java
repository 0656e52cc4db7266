package com.solvovex.framework.updateLog;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * 更新公告管理
 */
public class UpdateLogController extends BizDispatchControler
{

	public UpdateLogController()
	{
		super();
	}

	/**
	 * @DESC 导入更新资料
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView importUpdateLog(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{
		// The request must already be multipart; any other request fails at this cast before the
		// BPO is reached.
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) req;
		CommonsMultipartFile file = (CommonsMultipartFile) multipartRequest.getFile("importLogFile");
		// The uploaded file reaches the BPO inside para under the same key as the form field; a
		// missing field puts null here.
		para.put("importLogFile", file);
		BPO ibpo = newBPO(UpdateLogBPO.class);
		// Business methods are dispatched by name, so each string passed to doMethod must match a
		// method on UpdateLogBPO exactly.
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "importUpdateLog", para, getUser(req));

		// This success text is shown only if the BPO call returned without throwing.
		return showMessageForFileUploadWithAfterAction("上传成功！");
	}


	/**
	 * @DESC 查询机构的设置公戳
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView queryCustomUpdateLog(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryCustomUpdateLog", para, getUser(req));

		// Unlike the fillData handlers, this one renders a JSP with the result as its data.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/updateLog/customUpdateLog.jsp", result);
	}

	/**
	 * @DESC 取消机构设置公戳
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView cancelCustomLog(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "cancelCustomLog", para, getUser(req));

		// The BPO result goes back to the caller through fillData rather than a page.
		return fillData(req, res, result);
	}

	/**
	 * @DESC 关闭公告的面和并把该公告设置为已读状态
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView cancelLogAndRead(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "cancelLogAndRead", para, getUser(req));
		// The client gets the plain text "true" instead of a view. Returning null leaves the
		// already written response as the whole reply.
		ActionUtil.writeMessageToResponse(res, "true");
		return null;
	}

	/**
	 * @DESC 给机构整体设置公戳
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView customLog(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "customLog", para, getUser(req));

		return fillData(req, res, result);
	}

	/**
	 * @DESC 查询已读的公告
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView queryUpdatedLog(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryUpdatedLog", para, getUser(req));

		return fillData(req, res, result);
	}

	/**
	 * @DESC 显示更新公告
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView showUpdateLog(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "showUpdateLog", para, getUser(req));

		return fillData(req, res, result);
	}

	/**
	 * @DESC 显示更新公告详细内容
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView showDetailUpdateLog(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "showDetailUpdateLog", para, getUser(req));

		return forward(GlobalNames.DEFAULT_BIZ, "jsp/updateLog/showDetailUpdateLog.jsp", result);
	}

	/**
	 * @DESC 取消自定义公告
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView cancelCustomUpdateLog(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "cancelCustomUpdateLog", para, getUser(req));

		return fillData(req, res, result);
	}

	/**
	 * @DESC 取消选中的
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView cancelSelectedCustomLog(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{

		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "cancelSelectedCustomLog", para, getUser(req));

		return fillData(req, res, result);
	}

	/**
	 * @DESC 是否显示更新日志
	 * @DBINCLUDE
	 * @PARA
	 * @WEB
	 * @CATALOG 更新公告管理
	 * @ISREDIRECT false
	 * @throws Exception
	 */
	public ModelAndView isShowUpdataLog(HttpServletRequest req, HttpServletResponse res, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "isShowUpdataLog", para, getUser(req));

		// The BPO result must carry showUpdateLog. The comparison ignores case, and every other
		// value answers "false".
		if (result.getString("showUpdateLog").equalsIgnoreCase("true"))
		{
			ActionUtil.writeMessageToResponse(res, "true");

		}
		else
		{
			ActionUtil.writeMessageToResponse(res, "false");
		}
		return null;
	}
}
