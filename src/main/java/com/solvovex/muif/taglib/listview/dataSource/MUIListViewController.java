/*
 * Serves list-view operations over HTTP against an MUIListViewDataSource kept in the session under
 * the key given by the muiflistviewSessionId request parameter. Every public handler starts with
 * getListViewFromSession, which fails with an AppException when that key is absent, empty or not
 * bound in the session. Handlers that change the data source then call putListViewIntoSession to
 * store it back under the same key. Each handler writes a plain-text or JSON result straight to
 * the response and returns null, so no view is rendered.
 */
package com.solvovex.muif.taglib.listview.dataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class MUIListViewController extends BizDispatchControler
{
	/**
	 * Name of the request parameter whose value is the session key of the data source; both
	 * session helpers read it from para.
	 */
	public static final String LISTVIEW_SESSIONID_KEY_IN_PARA="muiflistviewSessionId";
		
	/**
	 * Checks the key in two steps: a missing parameter and a null or empty value give different
	 * messages. A key that is present but unbound in the session gives a third. It never returns
	 * null.
	 */
	private MUIListViewDataSource getListViewFromSession(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException
	{
		String listViewSessionID=null;
		MUIListViewDataSource listViewDataSource=null;
		
		if(!para.containsKey(LISTVIEW_SESSIONID_KEY_IN_PARA))
			throw new AppException("请求的URL中不包含关键字【"+LISTVIEW_SESSIONID_KEY_IN_PARA+"】，无法在Session中获取ListView实例!");
		
		listViewSessionID=para.getString(LISTVIEW_SESSIONID_KEY_IN_PARA);
		
		if(listViewSessionID==null||"".equals(listViewSessionID))
			throw new AppException("请求的URL中键字【"+LISTVIEW_SESSIONID_KEY_IN_PARA+"】的值为空，无法在Session中获取ListView实例!");			
		
		listViewDataSource=(MUIListViewDataSource)SessionUtil.getObjectAlone(request, listViewSessionID);
		
		if(listViewDataSource==null)
			throw new AppException("SESSION中不存在以【"+listViewSessionID+"】为Key的ListView实例!");
		else
			return listViewDataSource;
	}
	
	/**
	 * Runs the same key checks as getListViewFromSession, then binds the given instance under that
	 * key, replacing what was stored there.
	 */
	private void putListViewIntoSession(HttpServletRequest request, HttpServletResponse response, DataObject para,MUIListViewDataSource listViewDataSource) throws AppException
	{
		String listViewSessionID=null;
		
		if(!para.containsKey(LISTVIEW_SESSIONID_KEY_IN_PARA))
			throw new AppException("请求的URL中不包含关键字【"+LISTVIEW_SESSIONID_KEY_IN_PARA+"】，无法在Session中获取ListView实例!");
		
		listViewSessionID=para.getString(LISTVIEW_SESSIONID_KEY_IN_PARA);
		
		if(listViewSessionID==null||"".equals(listViewSessionID))
			throw new AppException("请求的URL中键字【"+LISTVIEW_SESSIONID_KEY_IN_PARA+"】的值为空，无法在Session中获取ListView实例!");
		
		SessionUtil.putObjectAlone(request,listViewSessionID,listViewDataSource);
	}

	/**
	 * Writes the data source's full row data, as returned by getAllRowData, without changing it,
	 * so there is no write-back.
	 */
	public ModelAndView getAllData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
    	MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
    	
    	String listViewAllData=listViewDataSource.getAllRowData();
    	ActionUtil.writeMessageToResponse(response,listViewAllData);
        return null;
	}
	
	public ModelAndView getRowCount(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception
	{
    	MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
    	
    	int listviewRowcount=listViewDataSource.getRowCount();
    	// Concatenating with the empty string sends the count as decimal text, for example "12".
    	ActionUtil.writeMessageToResponse(response,""+listviewRowcount);
        return null;
	}
	
	/**
	 * Loads rows from a query result kept elsewhere in the session: tagsessionid names a session
	 * DataObject, and tagdsname names a DataStore inside it.
	 */
	public ModelAndView fillListviewData(HttpServletRequest request,HttpServletResponse response,DataObject para)throws Exception
	{
	        try
	        {
                String tagDsName = para.getString("tagdsname");
                String tagSessionId = para.getString("tagsessionid");
                DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request,
                                tagSessionId);
                // Only a missing session object is an error; a missing DataStore is tolerated
                // below.
                if (vdo == null)
                {
                        throw new AppException("SESSION中不存在KEY为【" + tagSessionId
                                        + "】的业务查询中间结果!");
                }
                DataStore data = vdo.getDataStore(tagDsName, null);
                // When no store has that name, an empty DataStore is used, so fillData still runs
                // and the response is "0".
                if (data == null)
                {
                        data = new DataStore();
                }                
                
            	MUIListViewDataSource listViewDataSource = getListViewFromSession(request,
    					response, para);
                listViewDataSource.fillData(data);
				putListViewIntoSession(request, response, para,
						listViewDataSource);
                // Replies with the number of rows loaded, taken from the source store rather than
                // from the list view.
                ActionUtil.writeMessageToResponse(response,String.valueOf(data.size()));
                return null;
	        }
	        catch (Throwable t)
	        {
	            throw new AppException(t);
	        }
	}
	
	public ModelAndView setCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
    	String colName = para.getString("colName");
    	// rowNum is passed to setCellValue as received, with no offset applied.
    	int rowNum = para.getInt("rowNum");
    	String value = para.getString("value");
    	
    	MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
    	
    	listViewDataSource.setCellValue(rowNum, colName, value);
		putListViewIntoSession(request, response, para, listViewDataSource);
        ActionUtil.writeMessageToResponse(response,"success");
        
        return null;
	}
	
	public ModelAndView appendRow(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{      
      	MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
      	
      	// Adds a row through the data source; the reply is "success" whatever the row count
      	// becomes.
      	listViewDataSource.appenRow();
      	
		putListViewIntoSession(request, response, para, listViewDataSource);
        ActionUtil.writeMessageToResponse(response,"success");
        
        return null;
	}
	
	public ModelAndView deleteRow(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{ 
    	String strRowNum=para.getString("rowNum");
    	// parseInt throws NumberFormatException when rowNum is missing or not numeric, before the
    	// session is touched.
    	int rowNum=Integer.parseInt(strRowNum);
    	
    	MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
    	
		
		// The client sends a 1-based row number, so 3 deletes the entry at index 2.
		listViewDataSource.deleteRow(rowNum-1);
		
    	putListViewIntoSession(request, response, para, listViewDataSource);
        ActionUtil.writeMessageToResponse(response,"success");
        
        return null;
	}
	
	public ModelAndView getRowData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{  
    	int rowNum=para.getInt("rowNum");    	
     	
    	MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
    	
     	// Converts the 1-based row number to an index in the same way as deleteRow; the row comes
     	// back as the string getRow builds.
     	String rowData=listViewDataSource.getRow(rowNum-1);
        ActionUtil.writeMessageToResponse(response,rowData);
        
        return null;
	}

	public ModelAndView clear(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{ 
        
       	MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
      	
       	// Empties the data source, then stores it back so that later requests under the same key
       	// see it cleared.
       	listViewDataSource.clear();
      	
		putListViewIntoSession(request, response, para, listViewDataSource);
        ActionUtil.writeMessageToResponse(response,"success");
        
        return null;
	}
	
	public ModelAndView getCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		int rowNum=para.getInt("rowNum");
		String colName=para.getString("colName");
		MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
		// The row is converted to an index by subtracting one; the cell value is written as
		// returned, without JSON wrapping.
		String data = listViewDataSource.getCellValue(rowNum-1, colName);
        ActionUtil.writeMessageToResponse(response,data);
		return null;
	}
	
	/**
	 * Replaces the list-view rows with rows parsed from the jsonDataStr parameter and replies with
	 * how many rows were parsed.
	 */
	public ModelAndView loadData(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
		DataStore listViewDataStore = null;
		String jsonDataStr = para.getString("jsonDataStr");
		if(jsonDataStr ==null)
		{
			throw new AppException("传入的参数jsonDataStr不能为空！");
		}
		// An empty string is not an error: it loads an empty store and yields "0", whereas a
		// missing parameter is rejected just above.
		if("".equalsIgnoreCase(jsonDataStr))
		{
			listViewDataStore = new DataStore();
		}
		else
		{
			listViewDataStore = DataStoreUtil.parseJSON(jsonDataStr);
		}
     	MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
     	
     	listViewDataSource.fillData(listViewDataStore);
     	
		putListViewIntoSession(request, response, para, listViewDataSource);
		
		ActionUtil.writeMessageToResponse(response,String.valueOf(listViewDataStore.size()));
        return null;
	}
	
	public ModelAndView checkRepeatedKeys(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String colList = para.getString("colList");
		int startRowNum = para.getInt("startRowNum");
		
		MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
		// startRowNum is 1-based; the data source gets it as an index, so 1 becomes 0. Its message
		// is sent back unchanged.
		String msg =  listViewDataSource.checkRepeatedKeys(colList, startRowNum-1);
		
		ActionUtil.writeMessageToResponse(response,msg);
		
        return null;
	} 
	
	public ModelAndView checkRepeatedKeysIgnoreEmptyRows(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String colList = para.getString("colList");
		int startRowNum = para.getInt("startRowNum");
		
		MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
		// Same row conversion as checkRepeatedKeys, delegating to the variant that skips empty
		// rows.
		String msg =  listViewDataSource.checkRepeatedKeysIgnoreEmptyRows(colList, startRowNum-1);
		
		ActionUtil.writeMessageToResponse(response,msg);
		
        return null;
	} 
	
	public ModelAndView checkRequired(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
        // The whole parameter set goes to the data source, which decides which inputs to check;
        // the reply is "true" or "false".
        boolean isRequired = listViewDataSource.checkRequired(para);
		ActionUtil.writeMessageToResponse(response,isRequired+"");
        return null;
	}
	
	public ModelAndView getSum(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
		String columnName = para.getString("colName");
		double sumResult = listViewDataSource.calculateSum(columnName);
		
		// The sum is wrapped in a JSON object under the key sumresult, so a total of 15.5 is sent
		// as a one-entry object holding 15.5.
		DataObject vdo = new DataObject();
		vdo.put("sumresult", sumResult);
		
		ActionUtil.writeMessageToResponse(response,vdo.toJSON());
        return null;
	}
	
	/**
	 * Applies a batch of cell edits sent as the updaterows parameter in one request, then stores
	 * the data source back once.
	 */
	public ModelAndView synchViewData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		MUIListViewDataSource listViewDataSource=getListViewFromSession(request, response, para);
		
		String updateRowsStr = para.getString("updaterows");
		
		// keys are row numbers, values are JSON objects of column name to new value
		DataObject updateRowsResult = DataObject.parseJSON(updateRowsStr);
		
		DataObject vdo = new DataObject();
		
		Set<String> keySet = updateRowsResult.keySet();
		
		for(String key : keySet){
			// Each value is read as a string and parsed again as a JSON object of column name to
			// value.
			String rowObjStr = (String)updateRowsResult.getObject(key);
			JSONObject jO = new JSONObject(rowObjStr);
			Iterator iter = jO.keys();
			// The key must be numeric text, or Integer.valueOf throws. The row is used without an
			// offset: for an entry with key "2" and value {"name":"A"}, setCellValue(2, "name",
			// "A") is called.
			int row = Integer.valueOf(key);
			while(iter.hasNext()){
				String jsonKey = (String)iter.next();
				String value = jO.getString(jsonKey);
				listViewDataSource.setCellValue(row, jsonKey, value); 
			}
		}
		putListViewIntoSession(request, response, para, listViewDataSource);
		// "true" is written only after every edit and the write-back have finished.
		ActionUtil.writeMessageToResponse(response,"true");
        return null;
	}
	
}
