package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 存储当前用户相关信息 Title: 此类存储当前用户对应的信息，这些信息包括但不限于：用户名，密码等，写入此类的信息应当注意是否会造成安全隐患
 * Description: 用户信息，此类用于存放用户信息，可以在web应用程序中通过此类来获取用户登陆的userid， username等资料
 */
public class CurrentUser implements Serializable, Cloneable
{
	/**
	 * Keeps the serialized form stable, which deepClone relies on.
	 */
	private static final long			serialVersionUID	= 1L;
	private String						userid;				// 用户号
	private String						username;			// 用户姓名
	private String						password;			// 用户密码
	private String						email;				// 用户email
	private String						ip;					// 客户端IP
	/**
	 * ConcurrentHashMap rejects null keys and values, which is why setProperty skips null values.
	 */
	private ConcurrentHashMap<String, Object> customPropertyMap	= new ConcurrentHashMap<String, Object>();	// 用户自定义参数表
	private String						appRuntimeInstitution; // 应用运行机构
	/**
	 * Used as an ordered set: only keys matter, and values are always "".
	 */
	private LinkedHashMap<String, String> functionIdMap	= new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> orgFunctionIdMap	= new LinkedHashMap<String, String>();

	/**
	 * Description: 根据传入的参数名称得到参数的值
	 * 
	 * @param propertyName
	 *            参数名称
	 * @return 参数的值：需要强制转换会具体的类才能使用
	 */
	public Object getValue(String propertyName)
	{
		// A null propertyName throws NullPointerException, since ConcurrentHashMap forbids null
		// keys.
		if (customPropertyMap.containsKey(propertyName))
		{
			return customPropertyMap.get(propertyName);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Description: 给当前用户设置一个新的属性
	 * 
	 * @param propertyName
	 *            接口名称
	 * @param property
	 *            接口对应的实现
	 * 注意： 如果输入为null则不设置
	 */
	public void setProperty(String propertyName, Object property)
	{
		// Null values are ignored rather than stored, so setting null never clears an earlier
		// value; removeProperty does that.
		if (property != null)
		{
			customPropertyMap.put(propertyName, property);
		}
	}

	/**
	 * Description: 删除指定属性
	 * 
	 * @param propertyName
	 *            接口名称
	 */
	public void removeProperty(String propertyName)
	{
		if (customPropertyMap.containsKey(propertyName))
		{
			customPropertyMap.remove(propertyName);
		}
	}

	/**
	 * Description: 判定指定接口是否存在<br>
	 * 在设置之前，必须先调用此函数来判定，设值的时候不能保证输入参数是正确
	 * 
	 * @param propertyName
	 *            接口名称
	 * @return 判定结果：true表示存在此参数，false表示不存在此参数
	 */
	public boolean containsProperty(String propertyName)
	{
		return customPropertyMap.containsKey(propertyName);
	}

	/**
	 * Description: 得到当前用户所有的参数
	 * 
	 * @return 当前用户所有的参数
	 */
	public HashMap<String, Object> getPropertyMap()
	{
		// Returns a copy, so changes to the returned map do not reach this user's properties.
		HashMap<String, Object> tmp = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : customPropertyMap.entrySet())
		{
			tmp.put(entry.getKey(), entry.getValue());
		}

		return tmp;
	}

	/**
	 * Description: 获取运行应用所在的机构号
	 * 
	 * @return 机构编号
	 */
	public String getAppRuntimeInstitution()
	{
		return appRuntimeInstitution;
	}

	/**
	 * Description: 设置运行应用所在的机构号
	 * 
	 * @param appRuntimeInstitution
	 *            运行应用所在的机构号
	 */
	public void setAppRuntimeInstition(String appRuntimeInstitution)
	{
		this.appRuntimeInstitution = appRuntimeInstitution;
	}

	/**
	 * 添加所拥有的全局权限
	 * @param functionId 功能点ID
	 * @throws BusinessException
	 *             注意：如果入参functionId为null或者为""， 则抛出异常
	 */
	public void addFunction(String functionId) throws BusinessException
	{

		if (functionId == null || "".equals(functionId))
		{
			throw new BusinessException("增加权限时，参数functionId不能为null或空，请检查!");
		}

		// Adding the same functionId again only overwrites the existing key.
		functionIdMap.put(functionId, "");
	}

	/**
	 * 判定当前用户是否有某个功能点的权限
	 * @param functionId 功能点ID
	 * @return true:拥有权限 false:不拥有权限
	 * @throws BusinessException
	 *             注意：如果入参functionId为null或者为""， 则抛出异常
	 */
	public boolean hasFunction(String functionId) throws BusinessException
	{
		if (functionId == null || "".equals(functionId))
		{
			throw new BusinessException("判定权限时，参数functionId不能为null或空，请检查!");
		}

		if (functionIdMap.containsKey(functionId))
		{
			return true;
		}

		else
		{
			return false;
		}

	}

	/**
	 * 清空全局权限
	 */
	public void clearFunction()
	{
		functionIdMap.clear();
	}

	/**
	 * 添加所拥有的机构下的权限
	 * @param functionId 功能点ID
	 * @throws BusinessException
	 * @注意：如果入参functionId为null或者为""， 则抛出异常；如果入参orgNo为null或者为""，则抛出异常
	 */
	public void addFunction(String functionId, String orgNo) throws BusinessException
	{

		if (functionId == null || "".equals(functionId))
		{
			throw new BusinessException("增加权限时，参数functionId不能为null或空，请检查!");
		}

		if (orgNo == null || "".equals(orgNo))
		{
			throw new BusinessException("增加权限时，参数orgNo不能为null或空，请检查!");
		}

		// The key is orgNo directly followed by functionId, e.g. org 3701 and function F01 give
		// 3701F01. hasFunction must build the same key.
		orgFunctionIdMap.put(orgNo + functionId, "");
	}

	/**
	 * 判定当前用户是否有某个机构下的功能点的权限
	 * @param functionId
	 *            功能点ID
	 * @param orgNo
	 *            机构编码
	 * @return true:拥有权限 false:不拥有权限
	 * @throws BusinessException
	 *             注意：如果入参functionId或orgNo为null或者为""，则抛出异常
	 * @throws AppException
	 */
	public boolean hasFunction(String functionId, String orgNo) throws BusinessException, AppException
	{

		if (functionId == null || "".equals(functionId))
		{
			throw new BusinessException("判定权限时，参数functionId不能为null或空，请检查!");
		}

		if (orgNo == null || "".equals(orgNo))
		{
			throw new BusinessException("判定权限时，参数orgNo不能为null或空，请检查!");
		}

		// Must match the key layout used by addFunction(functionId, orgNo).
		if (orgFunctionIdMap.containsKey(orgNo + functionId))
		{
			return true;
		}

		else
		{
			return false;
		}
	}

	/**
	 * 清空机构下权限
	 */
	public void clearOrgFunction()
	{
		orgFunctionIdMap.clear();
	}

	/**
	 * getUserid
	 * @return String
	 */
	public String getUserid()
	{
		return userid;
	}

	/**
	 * @param newUserid 用户号
	 */
	public void setUserid(String newUserid)
	{
		userid = newUserid;
	}

	/**
	 * getUsername
	 * @return String
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * @param newUsername
	 *            用户名
	 */
	public void setUsername(String newUsername)
	{
		username = newUsername;
	}

	/**
	 * getPassword
	 * @return String
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @param newPassword
	 *            用户密码
	 */
	public void setPassword(String newPassword)
	{
		password = newPassword;
	}

	/**
	 * getEmail
	 * @return String
	 */
	public String getEmail()
	{
		return email;
	}

	/**
	 * @param newEmail
	 *            用户Email
	 */
	public void setEmail(String newEmail)
	{
		email = newEmail;
	}

	/**
	 * Description: 获取客户端的IP地址
	 * @return 客户端IP
	 */
	public String getIp()
	{
		return ip;
	}

	/**
	 * Description: 设置客户端IP地址
	 * @param newIp
	 *            客户端IP地址
	 */
	public void setIp(String newIp)
	{
		this.ip = newIp;
	}

	/**
	 * @DESC 对象深度复制 对象必须可系列化
	 * @DBINCLUDE
	 * @WEB
	 * @CATALOG 对象深度复制
	 * @ISREDIRECT
	 */
	public CurrentUser deepClone() throws Exception
	{
		try
		{
			// The deep copy is a serialization round trip, so every value in customPropertyMap
			// must be Serializable. Otherwise the write fails and surfaces as AppException.
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(this);
			oo.flush();
			oo.close();

			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);
			// The copy has its own maps, so later changes to either user do not affect the other.
			CurrentUser user = (CurrentUser) oi.readObject();
			oi.close();
			return user;

		}
		catch (IOException e)
		{
			throw new AppException(e);
		}
		catch (ClassNotFoundException e)
		{
			throw new AppException(e);

		}
	}

}
