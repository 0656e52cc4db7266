package com.solvovex.framework.logon;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;

/**
 * 登陆用户的控制类
 *
 */
public class LogonHandler 
{
	/**
	 * Created on the first call to getLogonImpl and reused by every later call, so all callers
	 * share one implementation instance.
	 */
	private static LogonInterface logonI = null;
	
	/**
	 * 返回登陆类的实例
	 * @return
	 * @throws AppException
	 */
	private static LogonInterface getLogonImpl() throws AppException
	{
		try
		{
			// The class name is checked before the cache on every call, so clearing
			// LOGONCLASS_FULLNAME makes later calls fail even when an instance already exists.
			if(LogonNames.LOGONCLASS_FULLNAME == null || "".equals(LogonNames.LOGONCLASS_FULLNAME))
			{
				throw new AppException("没有在【LogonNames.LOGONCLASS_FULLNAME】变量上配置【登录类的全路径】，请检查!");
			}
			if(logonI ==null)
			{
				// Built through its no-argument constructor. The class must implement
				// LogonInterface, or the cast throws ClassCastException, which is not wrapped.
				// Once cached, later changes to the class name are ignored.
				logonI = (LogonInterface) Class.forName(LogonNames.LOGONCLASS_FULLNAME).newInstance();
			}
			return logonI;
		}
		catch(InstantiationException e)
		{
			// Reflection failures are wrapped so callers only deal with AppException.
			throw new AppException(e);
		}
		catch(IllegalAccessException e)
		{
			throw new AppException(e);
		}
		catch(ClassNotFoundException e)
		{
			throw new AppException(e);
		}
	}
	
	
	/**
	 * 获取用户信息
	 * @param empno
	 * @return CurrentUser 当前用户对象
	 * @throws AppException  应用错误类
	 * @throws BusinessException  业务异常
	 */

	public static CurrentUser getUser(String empno) throws AppException,BusinessException 
	{
		return getLogonImpl().getUser(empno);
	}
	
	/**
	 * 验证登录用户密码是否正确
	 * @param loginName 登录名
	 * @param pwd 密码
	 * @catch 密码错误或用户不存在，请联系管理员！<br>
	 * @return dEmpNo 用户编号 dEmpNo
	 * @throws AppException 
	 * @throws BusinessException 
	 */
	public static String dEmpAuth(String loginName, String pwd) throws AppException, BusinessException
	{
		return getLogonImpl().dEmpAuth(loginName,pwd);
	}
	
	/**
	 * 根据证件号码,返回用户表中的登录用户的登录必须
	 * @param sfzhm 证件号码
	 * @return 登录用户ID
	 * @throws AppException 
	 * @throws BusinessException 
	 */
	
	public static String foundLoginName(String sfzhm) throws AppException, BusinessException
	{
		return getLogonImpl().foundLoginName(sfzhm);
	}
	
	/**
	 * 将用户的权限数据放入到当前用户实例中
	 * @param cu
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static void loadPermissions(CurrentUser cu) throws AppException, BusinessException
	{
		getLogonImpl().loadPermissions(cu);
	}
	
	/**
	 * 获得机构名称
	 * @param jbjgbh
	 * @return 机构名称
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static String getJBJGName(String jbjgbh) throws AppException, BusinessException
	{
		return getLogonImpl().getJBJGName(jbjgbh);
	}

	public static CurrentUser getUserByNSCAKeyId(String keyid) throws AppException, BusinessException
	{
		return getLogonImpl().getUserByNSCAKeyId(keyid);
	}
	
}
