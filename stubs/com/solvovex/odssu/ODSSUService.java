/*
 * Stand-in for the sign-on service ODSSUService, another system that this application calls over the
 * service bus (LocalServiceClient). It is not rebuilt: it checks user passwords against the plain list
 * /odssuUsers.properties (user id = password) and issues and checks one-time SSO tickets held in memory.
 */
package com.solvovex.odssu;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.workFlow.SIO;

public class ODSSUService extends SIO
{
    /** 票据 -> {用户, 密码}，用过一次即作废 */
    private static final Map<String, String[]> tickets = new ConcurrentHashMap<String, String[]>();

    /**
     * 校验用户密码：入参userid、password；出参deal_result、empno、deal_message
     */
    public DataObject dEmpAuth(DataObject para) throws Exception
    {
        String userid = para.getString("userid");
        DataObject result = new DataObject();
        boolean ok = checkPassword(userid, para.getString("password"));
        result.put("deal_result", ok);
        result.put("empno", ok ? userid : "");
        result.put("deal_message", ok ? "" : "密码错误或用户不存在，请联系管理员！");
        return result;
    }

    /**
     * 为已知用户签发一次性单点登录票据：入参userid、ssopassword、ssoappid
     */
    public DataObject getSSOTicket(DataObject para) throws Exception
    {
        String userid = para.getString("userid");
        String password = para.getString("ssopassword");
        DataObject result = new DataObject();
        if (!checkPassword(userid, password))
        {
            result.put("deal_result", false);
            result.put("deal_message", "密码错误或用户不存在，请联系管理员！");
            return result;
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, new String[] { userid, password });
        result.put("deal_result", true);
        result.put("ssoticket", ticket);
        return result;
    }

    /**
     * 校验票据：出参deal_result（"true"/"false"）、userid、ssopassword、deal_message
     */
    public DataObject checkSSOTicket(DataObject para) throws Exception
    {
        String ticket = para.getString("ssoticket");
        String[] user = ticket == null ? null : tickets.remove(ticket);
        DataObject result = new DataObject();
        result.put("deal_result", user == null ? "false" : "true");
        if (user == null)
        {
            result.put("deal_message", "单点登录票据无效或已使用");
        } else
        {
            result.put("userid", user[0]);
            result.put("ssopassword", user[1]);
        }
        return result;
    }

    private static boolean checkPassword(String userid, String password) throws Exception
    {
        Properties users = new Properties();
        InputStream in = ODSSUService.class.getResourceAsStream("/odssuUsers.properties");
        if (in != null)
        {
            try
            {
                users.load(in);
            } finally
            {
                in.close();
            }
        }
        return userid != null && password != null && password.equals(users.getProperty(userid));
    }
}
