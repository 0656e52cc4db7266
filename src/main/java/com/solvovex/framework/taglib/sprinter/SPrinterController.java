/*
 * Answers a browser request for printable content: it finds the intermediate query result stored
 * in the session under the tagsessionid key, takes the string held in it under tagdsname, converts
 * it through SPrinterUtil and writes the result straight to the response.
 */
package com.solvovex.framework.taglib.sprinter;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.smartPrinter.SPrinterUtil;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class SPrinterController extends BizDispatchControler{
	public ModelAndView fillPrinterData(HttpServletRequest request,HttpServletResponse response,DataObject para)throws Exception{
		String tagDsName = para.getString("tagdsname");
		String tagSessionId = para.getString("tagsessionid");
		DataObject vdo = (DataObject)SessionUtil.getObjectAlone(request, tagSessionId);
		if(vdo==null){
			throw new AppException("SESSION中不存在KEY为【"+tagSessionId+"】的业务查询中间结果!");
		}
		String htmlStr = vdo.getString(tagDsName);
		ActionUtil.writeMessageToResponse(response, 
				SPrinterUtil.convert_DataToBePrinted_To_DataToBeTransferredToBrowser(htmlStr));
		// Returning null tells Spring MVC that the response is already written, so no view is
		// rendered.
		return null;
	}
	
	
}
