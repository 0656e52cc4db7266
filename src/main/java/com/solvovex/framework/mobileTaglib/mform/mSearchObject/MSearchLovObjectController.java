/*
 * Handles the server actions of an MSearchLovObjDataSource kept in the HTTP session.
 * formatDataIntoSession must run first. It builds the data source from a DataStore staged in the
 * session under a uuid, then stores it under the id passed in searchObjectSessionid. Each later
 * action looks the instance up by that id and reads or changes it for paging, selection or
 * filtering. It then writes any changed instance back and writes a plain text or JSON result to
 * the response, returning null.
 */
package com.solvovex.framework.mobileTaglib.mform.mSearchObject;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 简述：MSearchLovObjDataSource对象的服务器动作处理Controller类。
 */
public class MSearchLovObjectController extends BizDispatchControler
{
	/**
	 * Name of the request parameter whose value is the session key of the data source; both
	 * session helpers read it.
	 */
	public static final String MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA = "searchObjectSessionid";

	/**
	 * Resolves the data source for the request and fails with AppException when the parameter is
	 * absent or empty, or names no session entry, so callers never receive null.
	 */
	private MSearchLovObjDataSource getSearchLovObjFromSession(
			HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws AppException
	{
		String msearchObjSessionID = null;
		MSearchLovObjDataSource gridSource = null;
		if (!para.containsKey(MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA))
		{
			throw new AppException("请求的URL中不包含关键字【"
					+ MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA
					+ "】，无法在Session中获取MSearchLovObj实例!");
		}
		
		msearchObjSessionID = para.getString(MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA);
		if (msearchObjSessionID == null || "".equals(msearchObjSessionID))
		{
			throw new AppException("请求的URL中键字【"
					+ MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA
					+ "】的值为空，无法在Session中获取MSearchLovObj实例!");
		}
		
		// The cast assumes the entry under this key was stored by putMSearchLovObjIntoSession; any
		// other type here throws ClassCastException.
		gridSource = (MSearchLovObjDataSource) SessionUtil.getObjectAlone(request,msearchObjSessionID);
		if (gridSource == null)
		{
			throw new AppException("SESSION中不存在以【" + msearchObjSessionID + "】为Key的MSearchLovObjDataSource实例!");
		}
		
		return gridSource;
	}
	
	/**
	 * Stores the data source under the key from the request, with the same parameter checks as the
	 * lookup; actions call it after a change so the session entry holds the current selection and
	 * filter state.
	 */
	private void putMSearchLovObjIntoSession(HttpServletRequest request,HttpServletResponse response, DataObject para,
			        MSearchLovObjDataSource gridSource) throws AppException
	{
		String msearchObjSessionID = null;
		if (!para.containsKey(MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA))
		{
			throw new AppException("请求的URL中不包含关键字【"
					+ MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA
					+ "】，无法在Session中获取MSearchLovObj实例!");
		}
		
		msearchObjSessionID = para.getString(MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA);
		if (msearchObjSessionID == null || "".equals(msearchObjSessionID))
		{
			throw new AppException("请求的URL中键字【"
					+ MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA
					+ "】的值为空，无法在Session中获取MSearchLovObj实例!");
		}

		SessionUtil.putObjectAlone(request,msearchObjSessionID, gridSource);		
	}

	/**
	 * Turns a DataStore staged in the session into a new data source and replies with its row
	 * count; the staged DataObject must hold the store under __searchlovobjds__.
	 */
	public ModelAndView formatDataIntoSession(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		String uuid = para.getString("uuid");
		if (uuid != null && !"".equals(uuid))
		{
			DataObject dataObj = (DataObject)SessionUtil.getObjectAlone(request,uuid);
			if (dataObj == null)
			{
				throw new AppException("SESSION中不存在以【" + uuid + "】为Key的DataObject实例!");
			}
			DataStore vds = dataObj.getDataStore("__searchlovobjds__");
			
			MSearchLovObjDataSource dataSource = new MSearchLovObjDataSource();
			dataSource.fillData(vds);
			
			// The staged uuid entry is removed only after the data source is stored, so if storing
			// fails for a missing searchObjectSessionid the uuid entry stays in the session.
			this.putMSearchLovObjIntoSession(request,response,para,dataSource);
			SessionUtil.removeObjectAlone(request, uuid);
			
			// The reply is the row count as text, e.g. "25" for a 25-row store.
			ActionUtil.writeMessageToResponse(response,dataSource.getRowCount() + "");
			return null;
		}else
		{
			throw new AppException("请求的URL中不包含关键字uuid，无法在Session中获取DataStore实例!");
		}		
	}
	
	/**
	 * Replies with every row from getAllRowData; it only reads, so nothing is written back.
	 */
	public ModelAndView getAllData(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = this.getSearchLovObjFromSession(request,response,para);
		
		String searchAllData = dataSource.getAllRowData();
		
		ActionUtil.writeMessageToResponse(response, searchAllData);
		return null;		
	}
	
	public ModelAndView getRowsData(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = this.getSearchLovObjFromSession(request,response,para);
		
		int startRowNum = para.getInt("startRowNum");
		int endRowNum = para.getInt("endRowNum");
		
		// The request numbers rows from 1 and the data source from 0, so startRowNum=1 and
		// endRowNum=10 become 0 and 9.
		String rowsDataStr = dataSource.getRows(startRowNum - 1, endRowNum - 1);
		
		ActionUtil.writeMessageToResponse(response, rowsDataStr);
		return null;		
	}
	
	/**
	 * Replies with the selected rows from getSelectedRowDataWithOrgin without changing the session
	 * entry.
	 */
	public ModelAndView getSelectedDataWithOrgin(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = this.getSearchLovObjFromSession(request,response,para);
		
		String searchSelectedData = dataSource.getSelectedRowDataWithOrgin();
		
		ActionUtil.writeMessageToResponse(response, searchSelectedData);
		return null;		
	}
	
	/**
	 * Replaces the current filter with the filter parameter (empty string when absent) and replies
	 * with the resulting view as JSON.
	 */
	public ModelAndView removeAndSetFilter(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		String filter = para.getString("filter", "");
		MSearchLovObjDataSource dataSource = this.getSearchLovObjFromSession(request,response,para);
		
		// Clearing first makes the new filter apply to the full data, not on top of an earlier
		// filter.
		dataSource.removeFilter();
		MSearchLovObjDSView dsView = dataSource.setFilter(filter);
		
		this.putMSearchLovObjIntoSession(request,response,para,dataSource);		
		
		ActionUtil.writeMessageToResponse(response, dsView.toJSON());
		return null;		
	}
	
	public ModelAndView removeFilter(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = this.getSearchLovObjFromSession(request,response,para);
		
		dataSource.removeFilter();
		
		String allData = dataSource.getAllRowData();
				
		this.putMSearchLovObjIntoSession(request,response,para,dataSource);		
		
		ActionUtil.writeMessageToResponse(response,allData);
		return null;		
	}
	
	public ModelAndView unSelectRow(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = this.getSearchLovObjFromSession(request,response,para);
		int rowNum = para.getInt("rowNum");
		
		// rowNum is 1-based, so rowNum=3 unselects index 2.
		dataSource.unselectRow(rowNum - 1);
		this.putMSearchLovObjIntoSession(request,response,para,dataSource);
			
		ActionUtil.writeMessageToResponse(response, "true");
		return null;	
	}
	
	/**
	 * Selects one row by its 1-based rowNum and replies "true", with the same index conversion as
	 * unSelectRow.
	 */
	public ModelAndView selectRow(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = this.getSearchLovObjFromSession(request,response,para);
		int rowNum = para.getInt("rowNum");
		
		dataSource.selectRow(rowNum - 1);
		this.putMSearchLovObjIntoSession(request,response,para,dataSource);
			
		ActionUtil.writeMessageToResponse(response, "true");
		return null;	
	}

	public ModelAndView selectAll(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = this.getSearchLovObjFromSession(request,response,para);

		dataSource.selectAll();
		this.putMSearchLovObjIntoSession(request,response,para,dataSource);
			
		ActionUtil.writeMessageToResponse(response, "true");
		return null;	
	}
	
	/**
	 * Clears the selection through unselectAllWithorignDS, stores the changed instance and replies
	 * "true".
	 */
	public ModelAndView  unselectAllWithOrignDS(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = this.getSearchLovObjFromSession(request,response,para);

		dataSource.unselectAllWithorignDS();
		this.putMSearchLovObjIntoSession(request,response,para,dataSource);
			
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}
	
	/**
	 * Keeps only rows where any column listed in searchKeys contains conditionValue, and replies
	 * with the number of rows kept. Any failure, including a missing searchKeys, is rethrown as
	 * AppException.
	 */
	public ModelAndView getContentDataByValue(HttpServletRequest request,HttpServletResponse response, DataObject para)
		   throws Exception
	{
		 try
		 {
			 String conditionValue = para.getString("conditionValue", "");
			 
			 MSearchLovObjDataSource dataSource = this.getSearchLovObjFromSession(request,response,para);
			 dataSource.removeFilter();

			 // An empty condition leaves the filter removed, so the reply is the full row count.
			 if (conditionValue.equals(""))
		     {
                 dataSource.getAllRowData();
                 this.putMSearchLovObjIntoSession(request,response,para,dataSource);
                 
                 ActionUtil.writeMessageToResponse(response,dataSource.getRowCount() + "");
                 return null;
		     }
			 
			 String selectedKeys = para.getString("searchKeys");
			 // searchKeys is a comma-separated list of column names such as "xm,dm"; the names are
			 // not trimmed.
			 String[] keys = selectedKeys.split(",");
			 
		     MSearchLovObjDSView dataSourceDSView = dataSource.removeFilter();
		     // The view is copied before it is cleared, so the loop reads every row from the copy
		     // while the view is refilled. The view was just rebuilt from orignDS in the same order,
		     // so row i of orignDS is the row kept, and a selection made in the result reaches it.
		     DataStore tmpDs = dataSourceDSView.clone();
		     dataSourceDSView.clear();
		     
		     for (int i = 0; i < tmpDs.size(); i++)
		     {
		    	 for (int j = 0; j < keys.length; j++)
		    	 {
		    		 String value = tmpDs.getString(i, keys[j]);

		    		 // The test is a substring match, so conditionValue "zs1" matches both "zs1"
		    		 // and "zs12".
		    		 if (value.indexOf(conditionValue) > -1)
		    		 {
		    			 dataSourceDSView.add(dataSourceDSView.getOrignDS().get(i));
		    			 // Stopping at the first matching column adds a row that matches in two
		    			 // columns only once.
		    			 break;
		    		 }
		    	 }
		     }
		     
		     this.putMSearchLovObjIntoSession(request,response,para,dataSource);
		     ActionUtil.writeMessageToResponse(response,dataSourceDSView.size() + "");
			 return null;		 
		 }catch (Exception e)
		 {
			 throw new AppException(e);
		 }
	}

	/**
	 * Standalone run that fills a DataStore with ten rows of column xm (zs0 to zs9), applies a
	 * filter expression and prints the store as JSON.
	 */
	public static void main(String[] args) throws Exception
	{
		DataStore ds = new DataStore();
		
		for (int i = 0; i < 10; i++)
		 ds.put(i, "xm", "zs"+i);
			
		ds.filter(" xm != zs0 ");
		
		System.out.println(ds.toJSON());
	}
}
