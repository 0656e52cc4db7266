/*
 * Returns a dropdown grid's data file as a base64 string, with GET handled exactly like POST. On a
 * front-end deployment it forwards the request to the back end through HttpClientUtil, named by
 * the last path segment of the request URI, and copies the returned bytes to the response
 * unchanged. Otherwise it calls the DropdownGridBPO "getDataFile" method with the dataFileName and
 * patentId request parameters and writes the result's "base64" field. Each failure is logged and
 * turned into a 500 only while the response is not yet committed.
 */
package com.solvovex.framework.taglib.dropdownGridServlet;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.FE.HttpClientUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.sform.widgets.DropdownGridBPO;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DropdownGridServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(DropdownGridServlet.class);

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		DataObject para = new DataObject();
		try
		{
			log.info("===================获取ddgrid数据的base64：========================");
			log.info("===================dataFileName："
					+ req.getParameter("dataFileName") + "========================");
			log.info("===================patentId："
					+ req.getParameter("patentId") + "========================");
			if (DeployPluginNames.isDeployAsFe())
			{
				log.info("===================当前客户端为FE端，需要去BE端获取数据：========================");
				DeployPluginNames.checkConfigCorrect();
				OutputStream outputStream = null;
				try
				{
					String url = req.getRequestURI();
					// Keeps only the text after the last slash, e.g. "/app/ddgrid/getData" becomes
					// "getData". With no slash, lastIndexOf gives -1 and substring(0) keeps the
					// whole URI.
					int index=url.lastIndexOf("/");
					url=url.substring(index+1);
					log.info("===================FE端收到的请求url为： " + url
							+ "  ========================");
					byte[] resultByte = HttpClientUtil.executeBeMethod(req, resp,
							url, null);
					outputStream = resp.getOutputStream();
					outputStream.write(resultByte);
				} catch (AppException e)
				{
					log.error("获取ddgrid数据的base64失败", e);
					// sendError on a response that is already committed throws
					// IllegalStateException, so the error status is only attempted before any
					// bytes have gone out.
					if (!resp.isCommitted())
						resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} finally
				{
					// Flushing and closing in finally releases the stream even when the write
					// fails, and a close error is only logged so it does not replace an earlier
					// exception.
					if (outputStream != null)
					{
						try
						{
							outputStream.flush();
							outputStream.close();
						} catch (IOException e)
						{
							log.error("获取ddgrid数据的base64失败", e);
						}
					}
				}
			} else
			{
				log.info("===================当前客户端为BE端，直接获取数据：========================");
				// Missing request parameters are passed on as null values.
				para.put("dataFileName", req.getParameter("dataFileName"));
				para.put("patentId", req.getParameter("patentId"));
				DropdownGridBPO dropdownGridBPO = new DropdownGridBPO();
				DataObject vdo = dropdownGridBPO.doMethod(GlobalNames.DEFAULT_BIZ,
						"getDataFile", para, null);
				ActionUtil.writeMessageToResponse(resp,
						vdo.getString("base64"));
			}
			log.info("===================获取ddgrid数据的base64成功========================");
		} catch (AppException e)
		{
			log.error("获取ddgrid数据的base64失败", e);
			if (!resp.isCommitted())
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Exception e)
		{
			log.error("获取ddgrid数据的base64失败", e);
			if (!resp.isCommitted())
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
