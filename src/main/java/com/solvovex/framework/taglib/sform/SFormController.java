/*
 * Serves two AJAX-style requests for sforms. fillSFormData looks up a stored query result in the
 * session and, through refreshSForm, writes its first row to the response as JSON.
 * showSelectInForm turns a code string into a DataStore and forwards it to the dropdown list page.
 */
package com.solvovex.framework.taglib.sform;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class SFormController extends BizDispatchControler
{
	/**
	 * Converts the first row into a flat JSON object; an empty or null store yields {}. It returns
	 * null because the JSON is written straight to the response and no view is rendered.
	 */
	private ModelAndView refreshSForm(HttpServletResponse response, DataStore vds, JSONObject dataToStringTagNames) throws AppException
	{
		//这里用JSONObject的原因是当form需要刷新时，这里传递回页面的对象是一个JSONObject格式数据，因此本工具也只提供了JSONObject的处理
		try
		{
			JSONObject jo = new JSONObject();
			DataObject row = new DataObject();
			if (vds != null && vds.size() != 0)
			{
				row = vds.getRow(0);
			}
			Iterator<?> varKeys = row.keySet().iterator();
			while (varKeys.hasNext())
			{
				String key = (String) varKeys.next();
				Object srcValue = row.get(key);
				// This conversion runs before the type dispatch, so a converted number is written
				// by the String branch. For example, a Double 0.1 whose key is listed is sent as
				// "0.1".
				if (srcValue instanceof Integer || srcValue instanceof Double ||srcValue instanceof Long || srcValue instanceof BigDecimal)
				{ //这里如果前台Tag名字在dataToStringTagNames里面存在，则认为对应字段可能会做*、/等操作，要将精度转换为String类型给JS使用，否则JS获取到的值会有浮点数问题。
					if (dataToStringTagNames.has(key))
					{
						srcValue = srcValue.toString();
					}
				}
				// Dates use the yyyyMMddHHmmss pattern, and BigDecimal is sent as a double. Any
				// other type stops the whole response with an AppException.
				if(srcValue instanceof Date)
				{
					jo.put(key, DateUtil.FormatDate((Date)srcValue, FormConstants.STANDARD_DATETIME_TRANSFORM_FORMAT));
				}
				else if (srcValue instanceof Integer)
				{
					jo.put(key, ((Integer) srcValue).intValue());
				}
				else if (srcValue instanceof Double)
				{
					jo.put(key, ((Double) srcValue).doubleValue());
				}
				else if (srcValue instanceof Boolean)
				{
					jo.put(key, ((Boolean) srcValue).booleanValue());
				}
				else if (srcValue instanceof String)
				{
					jo.put(key, (String) srcValue);
				}
				else if (srcValue instanceof Long)
				{
					jo.put(key, ((Long) srcValue).longValue());
				}
				else if (srcValue == null) //null，使用js为了避免报错,这里将数据传回一个空值
				{
					jo.put(key, "");
				}
				else if (srcValue instanceof BigDecimal)
				{
					jo.put(key, ((BigDecimal) srcValue).doubleValue());

				}
				else
				{
					throw new AppException("当前值【" + srcValue + "】数据类型为【" + srcValue.getClass().getName() + "】，合法类型为int、number、string、boolean");
				}
			}
			ActionUtil.writeMessageToResponse(response, jo.toString());
			return null;
		}
		catch (Exception e)
		{
			// Every failure, including the unsupported-type error, is rewrapped with an empty
			// message.
			throw new AppException("", e);
		}

	}
	
	/**
	 *把数据放入Sform对应的tag Map里去，采用AJAX的方式进行刷新 
	 * */
	public ModelAndView fillSFormData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String tagDsName = para.getString("tagdsname");
		String tagSessionId = para.getString("tagsessionid");
		// The parameter must be JSON object text, or the constructor throws before the session
		// lookup.
		JSONObject dataToStringTagNames = new JSONObject(para.getString("dataToStringTagNames"));
		
		// tagsessionid selects the stored DataObject, and tagdsname selects the DataStore inside
		// it.
		DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request, tagSessionId);
		if (vdo == null)
		{
			throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");
		}
		else
		{
			DataStore ds = vdo.getDataStore(tagDsName);
			return refreshSForm(response, ds,dataToStringTagNames);
		}
		
	}
	
	public ModelAndView showSelectInForm(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		
		String key = para.getString("tagName");	
		DataStore vds = new DataStore();	
		String [] keyArray = para.getString("codeString").split(";");// codeString格式为 代码:内容;代码:内容;...
		
		// With tagName "code" and codeString "01:A;02:B", row 0 holds code=01, content=A and row 1
		// holds code=02, content=B. Row indexes follow segment positions, so blank segments leave
		// gaps. A segment without a colon fails on [1], and any text after a second colon is
		// dropped.
		for(int i=0;i<keyArray.length;i++){
			if(!"".equals(keyArray[i])){
				vds.put(i, key, keyArray[i].split(":")[0]);
				vds.put(i, "content", keyArray[i].split(":")[1]);	
			}
		}	
		// The key column name is also passed to the page as the request attribute key.
		request.setAttribute("key" ,key);
		return new ModelAndView("/jsp/sform/dropDownLovInForm.jsp", "vds", vds);
	}
}
