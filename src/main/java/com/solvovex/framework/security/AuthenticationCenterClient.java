/*
 * Asks a remote authentication centre over a plain TCP socket whether this machine's IP address is
 * accepted, but only when the caller's parameters carry a particular debug flag. Callers reach it
 * through the lazily created shared instance from getInstance, then call isValiable. isValiable
 * either answers true at once or delegates to the private socket exchange, which sends one line
 * and reads one line back. Network failures are not returned as false; they are raised as
 * AppException with code -140.
 */
package com.solvovex.framework.security;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 *  WEB服务器认证中心客户这段逻辑处理
 */
public class AuthenticationCenterClient
{

    /**
     * Holds the single shared instance; it stays null until the first getInstance call creates it.
     */
    static AuthenticationCenterClient authenticationCenter;

    private AuthenticationCenterClient()
    {

    }

    //返回一个AuthenticationCenterClient的实例对象
    synchronized public static AuthenticationCenterClient getInstance() throws
        AppException
    {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (authenticationCenter == null)
            authenticationCenter = new AuthenticationCenterClient();

        return authenticationCenter;
    }

    /**
     * 给XMLWrapper的客户端调用的，根据yy_debug_flag_wtih_00标志决定是否要链接WEB服务器认证中心
     * @param xmlPara DataObject
     * @throws AppException
     * @throws IOException
     * @return boolean
     */
    public boolean isValiable(DataObject xmlPara) throws AppException, IOException
    {
        // A missing flag gives null, which falls through to the else branch and returns true
        // without contacting the server.
        String yy_debug_flag_wtih_00 = xmlPara.getString("yy_debug_flag_wtih_00",
            null);
        // The match ignores case, so "DEBUG" or "Debug" also trigger the network check.
        if ("debug".equalsIgnoreCase(yy_debug_flag_wtih_00))
        {
            return sendRequest2AuthenticationServer();
        }
        else
        {
            return true;
        }
    }

    //向WEB服务器认证中心发送请求验证本机IP是否合法
    private boolean sendRequest2AuthenticationServer() throws AppException,
        IOException
    {
        // The socket is declared outside the try block so the finally block can close it on every
        // exit path.
        Socket socket = null;
        OutputStream socketOut;
        BufferedReader br;
        boolean isAuthentication = false;
        try
        {
            //链接验证中心
            socket = new Socket(GlobalNames.AuthenticationCenterAddress,
                                GlobalNames.AuthenticationCenterPort);
            socketOut = socket.getOutputStream();
            //请求验证本机IP是否合法
            String command = socket.getLocalAddress().getHostAddress() + "\r\n";
            // getBytes uses the platform default charset; the address text is plain ASCII, so the
            // bytes are the same on common platforms.
            socketOut.write(command.getBytes());
            //获得验证中心的执行结果
            br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String msg = null;
            // A null from readLine means the server closed the connection without sending a line,
            // which counts as a rejection.
            if ( (msg = br.readLine()) == null)
                isAuthentication = false;
            else
            if (msg.equals("true"))
                isAuthentication = true;
            else
                isAuthentication = false;
            return isAuthentication;
        }
        catch (UnknownHostException e)
        {
            // This catch must stay before the IOException catch, because UnknownHostException is a
            // subclass and would otherwise never be reached.
            throw new AppException( -140, "当前验证中心不可用!");
        }
        catch (IOException e)
        {
        	//若某个WEBSERVER连接不上认证中心，认为认证中心不可用。
            throw new AppException( -140, "访问验证中心时出现IO错误!当前验证中心服务不可用");
        }
        finally
        {
            if (socket != null)
                socket.close();
        }
    }

}
