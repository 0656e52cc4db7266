/*
 * Removes widget objects from the HTTP session when the client asks for it. The request parameter
 * "widgetsSessionIdJSONArrayStr" is parsed as a JSON object. Each key of that object is taken as a
 * session attribute id and handed to SessionUtil.removeObjectAlone; the values are ignored. No
 * view is returned on any path.
 */
package com.solvovex.framework.pageManagement;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.activiti.engine.impl.util.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * Title: 页面组件管理插件
 */

public class PageMngController extends BizDispatchControler {
    public ModelAndView deleteAllWidgetsInSession(HttpServletRequest request,
                HttpServletResponse response, DataObject para) throws Exception {
    	String widgetsSessionIdJSONArrayStr = para.getString("widgetsSessionIdJSONArrayStr");
        if (widgetsSessionIdJSONArrayStr == null || "".equals(widgetsSessionIdJSONArrayStr)) {
        	return null;
        }

        // Passing false means no session is created, so a request that arrives without one returns
        // here and no empty session is left behind.
        HttpSession ses = request.getSession(false);
        if (ses == null) {
            return null;
        }

        JSONObject jsesObj = new JSONObject(widgetsSessionIdJSONArrayStr);
    	Iterator<String> it = jsesObj.keys();
    	while (it.hasNext()) {
    		String sesid = it.next();
    		// Empty keys are skipped, so "{"":1,"w1":2}" removes only "w1".
    		if(sesid!=null && !"".equals(sesid)){
    			SessionUtil.removeObjectAlone(request, sesid);
    		}
    	}
        return null;

    }

}
