package com.solvovex.framework.logon;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;

/**
 * 登录类接口
 *
 */
public interface LogonInterface 
{
	/**
	 * 获取用户信息
	 * @param empno
	 * @return CurrentUser 当前用户对象
	 * @throws AppException  应用错误类
	 * @throws BusinessException  业务异常
	 */
	CurrentUser getUser(String empno) throws AppException,BusinessException;
	
	
	/**
	 * 验证登录用户密码是否正确
	 * @param loginName 登录名
	 * @param pwd 密码
	 * @catch 密码错误或用户不存在，请联系管理员！<br>
	 * @return dEmpNo 用户编号 dEmpNo
	 * @throws AppException 
	 * @throws BusinessException 
	 */
	String dEmpAuth(String loginName, String pwd) throws AppException, BusinessException;
	
	/**
	 * 根据证件号码,返回用户表中的登录用户的登录必须
	 * @param sfzhm 证件号码
	 * @return 登录用户ID
	 * @throws AppException 
	 * @throws BusinessException 
	 */
	String foundLoginName(String sfzhm) throws AppException, BusinessException;
	
	/**
	 * 将用户的权限数据放入到当前用户实例中
	 * @param cu
	 * @throws AppException
	 * @throws BusinessException
	 */
	void loadPermissions(CurrentUser cu) throws AppException, BusinessException;
	
	/**
	 * 获得机构名称
	 * @param jbjgbh
	 * @return 机构名称
	 * @throws AppException
	 * @throws BusinessException
	 */
	String getJBJGName(String jbjgbh) throws AppException, BusinessException;

	/**
	 * Looks up a user by key id. LogonHandler calls every method here through one shared instance.
	 */
	CurrentUser getUserByNSCAKeyId(String keyid) throws AppException, BusinessException;

}
