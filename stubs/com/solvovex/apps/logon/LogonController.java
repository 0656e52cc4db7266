/*
 * Stand-in for the host application's log-on class (framePlugin.xml LOGON_CLASSPATH, DwssoNames.LOGON_CLASS),
 * which the application that embeds this framework provides. It checks the password with the sign-on
 * service (ODSSUService.dEmpAuth), keeps the CurrentUser in the session under a new __usersession_uuid,
 * and ends it again on log-off. After a CA log-on (HXAuthFilter) it takes the user the CA vouches for.
 */
package com.solvovex.apps.logon;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

public class LogonController extends BizDispatchControler
{
    /**
     * 登录校验：入参userid、passwd；返回JSON，带__usersession_uuid
     */
    public String doLogonCheck(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        String userid = para.getString("userid");
        String passwd = para.getString("passwd");
        DataObject paras = new DataObject();
        paras.put("userid", userid);
        paras.put("password", passwd);
        DataObject result = LocalServiceClient.invokeService("ODSSUService", "dEmpAuth", paras);
        if (!result.getBoolean("deal_result"))
        {
            throw new BusinessException(result.getString("deal_message"));
        }
        CurrentUser user = new CurrentUser();
        user.setUserid(result.getString("empno"));
        user.setUsername(userid);
        user.setPassword(passwd);
        user.setIp(request.getRemoteAddr());
        String uuid = UUID.randomUUID().toString();
        request.getSession(true).setAttribute(uuid, user);
        request.setAttribute("__usersession_uuid", uuid);
        LogHandler.logLogon(user);
        JSONObject ret = new JSONObject();
        ret.put("__usersession_uuid", uuid);
        ret.put("userid", user.getUserid());
        return ret.toString();
    }

    /**
     * 登录：写回doLogonCheck的JSON
     */
    public ModelAndView logon(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        ActionUtil.writeMessageToResponse(response, doLogonCheck(request, response, para));
        return null;
    }

    /**
     * 退出：从会话中去掉__usersession_uuid对应的用户
     */
    public ModelAndView logoff(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws AppException
    {
        CurrentUser user = getUser(request);
        if (user == null)
        {
            throw new AppException("当前会话中没有登录用户");
        }
        LogHandler.logLogoff(user);
        request.getSession().removeAttribute(para.getString("__usersession_uuid"));
        ActionUtil.writeMessageToResponse(response, "true");
        return null;
    }

    /**
     * 用token登录（WingSSOToken）：按token取登录名和密码后同doLogonCheck；token不存在时返回null
     */
    public String doLogonBySSOToken(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        DataObject logonInfo = com.solvovex.muif.token.WingTokenUtil.getLogonInfoByToken(para.getString("token"));
        if (logonInfo == null)
        {
            return null;
        }
        DataObject logonPara = new DataObject();
        logonPara.put("userid", logonInfo.getString("loginName"));
        logonPara.put("passwd", logonInfo.getString("passwd"));
        return doLogonCheck(request, response, logonPara);
    }

    /**
     * 汇信CA登录后（HXAuthFilter）：以CA返回的用户信息（userid、username）建立会话，返回__usersession_uuid
     */
    public String doHxLogon(HttpServletRequest request, HttpServletResponse response, DataObject userInfo)
            throws Exception
    {
        String userid = userInfo.getString("userid", "");
        if (userid.isEmpty())
        {
            throw new BusinessException("CA返回的用户信息中没有userid");
        }
        CurrentUser user = new CurrentUser();
        user.setUserid(userid);
        user.setUsername(userInfo.getString("username", userid));
        user.setIp(request.getRemoteAddr());
        String uuid = UUID.randomUUID().toString();
        request.getSession(true).setAttribute(uuid, user);
        LogHandler.logLogon(user);
        return uuid;
    }
}
