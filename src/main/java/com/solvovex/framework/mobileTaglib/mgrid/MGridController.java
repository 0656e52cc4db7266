/*
 * Serves AJAX requests for a mobile grid whose data lives on the server. Each action looks up the
 * MGridDataSource stored in the session under the key sent as gridSessionid, reads or changes it,
 * and writes a plain-text or JSON answer straight to the response. Actions that change data store
 * the grid back under the same key. Row numbers arrive 1-based from the client and are shifted to
 * 0-based before reaching the data source. Returning null tells Spring MVC the response is already
 * written, so no view is rendered.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource.MGridDataSource;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MGridController extends BizDispatchControler
{
	//从输入参数para中获取MGrid的句柄在Session中的Key
	public static final String MGRID_SESSIONID_KEY_IN_PARA = "gridSessionid";

	/**
	 * Fails with AppException in three cases: the parameter is absent, it is null or empty, or
	 * nothing is stored under it. A caller therefore never gets a null grid.
	 */
	private MGridDataSource getGridFromSession(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException
	{
		String mgridSessionID = null;
		MGridDataSource gridSource = null;

		if (para.containsKey(MGridController.MGRID_SESSIONID_KEY_IN_PARA))
		{
			mgridSessionID = para.getString(MGridController.MGRID_SESSIONID_KEY_IN_PARA);
			if (mgridSessionID != null && !"".equals(mgridSessionID))
			{
				// The cast assumes that whatever sits under this key is an MGridDataSource.
				gridSource = (MGridDataSource) SessionUtil.getObjectAlone(request, mgridSessionID);
				if (gridSource == null)
				{
					throw new AppException("SESSION中不存在以【" + mgridSessionID + "】为Key的MGrid实例!");
				}
			}
			else
			{
				throw new AppException("请求的URL中键字【" + MGridController.MGRID_SESSIONID_KEY_IN_PARA + "】的值为空，无法在Session中获取MGrid实例!");
			}
		}
		else
		{
			throw new AppException("请求的URL中不包含关键字【" + MGridController.MGRID_SESSIONID_KEY_IN_PARA + "】，无法在Session中获取MGrid实例!");
		}
		return gridSource;
	}

	/**
	 * Applies the same key checks as getGridFromSession, so a write goes to the exact key the grid
	 * was read from.
	 */
	private void putGridIntoSession(HttpServletRequest request, HttpServletResponse response, DataObject para, MGridDataSource gridSource)
			throws AppException
	{
		String gridSessionID = null;

		if (para.containsKey(MGridController.MGRID_SESSIONID_KEY_IN_PARA))
		{
			gridSessionID = para.getString(MGridController.MGRID_SESSIONID_KEY_IN_PARA);
			if (gridSessionID != null && !"".equals(gridSessionID))
			{
				// Writes the changed grid back so the next request with this key reads it.
				SessionUtil.putObjectAlone(request, gridSessionID, gridSource);
			}
			else
			{
				throw new AppException("请求的URL中键字【" + MGridController.MGRID_SESSIONID_KEY_IN_PARA + "】的值为空，无法在Session中获取Grid实例!");
			}
		}
		else
		{
			throw new AppException("请求的URL中不包含关键字【" + MGridController.MGRID_SESSIONID_KEY_IN_PARA + "】，无法在Session中获取Grid实例!");
		}
	}

	//获取网格全部数据
	public ModelAndView getAllData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String gridAllData;
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		// Whatever string getAllRowData produces is sent unchanged.
		gridAllData = gridSource.getAllRowData();
		ActionUtil.writeMessageToResponse(response, gridAllData);
		return null;
	}

	//获取网格数据条数
	public ModelAndView getRowCount(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		int gridCount;
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		gridCount = gridSource.getRowCount();
		// Sent as decimal text; for example, 12 rows gives "12".
		ActionUtil.writeMessageToResponse(response, "" + gridCount);
		return null;
	}

	/**
	 * 为网格填充数据.
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fillMGridData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		try
		{
			// tagdsname names the DataStore inside the query result, tagsessionid is the session
			// key of that result, and columnname lists grid columns separated by commas.
			String tagDsName = para.getString("tagdsname");//业务中配置的标签datasource名称。
			String tagSessionId = para.getString("tagsessionid");//业务逻辑查询结果在session中的key
			String columnName = para.getString("columnname");//网格上对应的列名

			DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request, tagSessionId);
			if (vdo == null)
			{
				throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");
			}

			DataStore data = vdo.getDataStore(tagDsName, null);
			if (data == null)
			{
				// A missing DataStore becomes an empty one, so the grid is filled with no rows
				// instead of failing.
				data = new DataStore();
			}

			// The grid is fetched only after the query result is found, so a missing result is
			// reported first.
			MGridDataSource grid = getGridFromSession(request, response, para);

			String[] colNames = columnName.split(",");

			// Without type information every listed column is typed s: columnname "code,qty"
			// yields typelist "code:s,qty:s", with a comma only between entries.
			if (data.getTypeList() == null || "".equals(data.getTypeList()))
			{
				String typelist = "";
				String colName = "";
				String colType = "s";
				for (int h = 0; h < colNames.length; h++)
				{
					colName = colNames[h];
					typelist += colName + ":" + colType;
					if (h < colNames.length - 1)
					{
						typelist += ",";
					}
				}
				data.setTypeList(typelist);
			}

			grid.fillData(data);
			putGridIntoSession(request, response, para, grid);
			// Answers with the number of rows loaded, for example "0" for the empty fallback.
			ActionUtil.writeMessageToResponse(response, String.valueOf(data.size()));
			return null;
		}
		catch (Throwable t)
		{
			// Every failure in this action, including a null columnname or a runtime error,
			// reaches the caller as AppException.
			throw new AppException(t);
		}
	}

	public ModelAndView setCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String colName = para.getString("colName");
		int rowNum = para.getInt("rowNum");
		String value = para.getString("value");
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		// rowNum 3 from the client targets index 2.
		gridSource.setCellValue(rowNum - 1, colName, value);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	public ModelAndView getRowData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String gridRowData;
		int rowNum = para.getInt("rowNum");//该值为从1开始的Int值
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		// Row 1 on the client is index 0 here.
		gridRowData = gridSource.getRow(rowNum - 1);
		ActionUtil.writeMessageToResponse(response, gridRowData);
		return null;
	}

	/**
	 * 清除网格所有数据Clear
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView clear(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// Empties the grid but keeps it in the session, so later calls with the same key still
		// find it.
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.clear();
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	/**
	 * 获取网格单元格的值.
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		int rowNum = para.getInt("rowNum");
		String colName = para.getString("colName");
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		// Nothing is stored back, since reading a cell changes nothing.
		String data = gridSource.getCellValue(rowNum - 1, colName);
		ActionUtil.writeMessageToResponse(response, data);
		return null;
	}

	/**
	 * 追加一行
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView appendRow(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		// Adds the row at the end, so no row number is needed.
		gridSource.appendRow();
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	/**
	 * 插入一行
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView insertRow(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		int rowNum = para.getInt("rowNum");
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		// rowNum is where the new row goes, counted from 1; rowNum 1 becomes index 0.
		gridSource.insertRow(rowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	/**
	 * 删除一行.
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView deleteRow(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		int rowNum = para.getInt("rowNum");
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.deleteRow(rowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	/**
	 * 统计网格计算列（“备注”行）
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView synchTail(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		MGridDataSource gridSource = getGridFromSession(request, response, para);

		DataObject vdo = new DataObject();
		// Answers with one JSON object holding sumresult, the sums' own JSON text, and rowcount,
		// so the client can refresh its tail in one round trip.
		DataObject sumResult = gridSource.calculateAllSum();
		int rowCount = gridSource.getRowCount();
		vdo.put("sumresult", sumResult.toJSON());
		vdo.put("rowcount", rowCount);

		ActionUtil.writeMessageToResponse(response, vdo.toJSON());
		return null;
	}

	public ModelAndView checkRequired(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		// The whole request parameter set goes to checkRequired, and the answer is "true" or
		// "false".
		boolean isRequired = gridSource.checkRequired(para);
		ActionUtil.writeMessageToResponse(response, isRequired + "");
		return null;
	}

	public ModelAndView checkRepeatedKeys(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String colList = para.getString("colList");
		int startRowNum = para.getInt("startRowNum");
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		// startRowNum is 1-based like rowNum, and the check's message string is sent back as is.
		String msg = gridSource.checkRepeatedKeys(colList, startRowNum - 1);
		ActionUtil.writeMessageToResponse(response, msg);
		return null;
	}

	public ModelAndView checkRepeatedKeysIgnoreEmptyRows(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception
	{
		String colList = para.getString("colList");
		int startRowNum = para.getInt("startRowNum");
		MGridDataSource gridSource = getGridFromSession(request, response, para);
		// Same as checkRepeatedKeys, but calls the data source's variant that skips empty rows.
		String msg = gridSource.checkRepeatedKeysIgnoreEmptyRows(colList, startRowNum - 1);
		ActionUtil.writeMessageToResponse(response, msg);
		return null;
	}
}
