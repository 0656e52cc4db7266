/*
 * Answers whether the current user holds a given function permission. It reads functionId from the
 * request parameters and writes the plain text true or false straight to the response, instead of
 * returning a view.
 */
package com.solvovex.framework.mobileTaglib.mmenuBar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * MenuBar控制器。
 *
 */
public class MMenuBarController extends BizDispatchControler {
    /**
     * 判断当前用户是否拥有某功能权限，向响应写出"true"或"false"。
     *
     * @param request
     * @param response
     * @param para     其中functionId为功能权限对应的权限id。
     * @return null
     * @throws Exception
     */
    public ModelAndView hasFunction(HttpServletRequest request,
                                    HttpServletResponse response,
                                    DataObject para) throws Exception {
        String functionId;
        functionId = para.getString("functionId");
        // A null or empty functionId is rejected with AppException before any user lookup, so no
        // true/false body is written in that case.
        if (functionId == null || "".equals(functionId)) {
            throw new AppException("functionId不能为空！请检查！");
        }
        // getUser is inherited from BizDispatchControler; the answer depends only on
        // CurrentUser.hasFunction for this id.
        CurrentUser user = this.getUser(request);
        if (user.hasFunction(functionId)) {
            ActionUtil.writeMessageToResponse(response, "true");
        } else {
            ActionUtil.writeMessageToResponse(response, "false");
        }
        // Returning null tells Spring MVC the response is already handled, so no view is rendered
        // after the text is written.
        return null;
    }


}
