/*
 * Answers whether the current user holds a given function: the functionId request parameter is
 * checked, looked up on the user returned by the inherited getUser, and the plain text true or
 * false is written straight to the response.
 */
package com.solvovex.framework.taglib.menubar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MenuBarController extends BizDispatchControler
{
    public ModelAndView hasFunction(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
    {
        String functionId = para.getString("functionId");
        // An absent or empty functionId raises AppException rather than answering false.
        if (functionId == null || "".equals(functionId))
            throw new AppException("functionId不能为空！请检查！");
        else
        {
            CurrentUser user = this.getUser(request);
            if (user.hasFunction(functionId))
                ActionUtil.writeMessageToResponse(response, "true");
            else
                ActionUtil.writeMessageToResponse(response, "false");
            // A null ModelAndView tells Spring MVC the response is already written, so no view is
            // rendered.
            return null;
        }
    }
}
