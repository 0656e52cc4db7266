/*
 * Single entry point that keeps one DuidObject per duidName for the life of the class and hands
 * each generate call to it.
 */
package com.solvovex.framework.util.duid;

import com.solvovex.framework.exception.AppException;

import java.util.HashMap;

/**
 *该类为built up业务码生成工具类。
 */
public class DuidUtil
{
    public static HashMap<String,DuidObject> duidMap=new HashMap<String,DuidObject>();
    /**
     * 成员函数generate，入参为duidName，为所要生成built up业务码值的对象的唯一标识。
     * 本方法为built up业务码生成实体对应的方法。其中，每次调用本函数获取到的都是所对应built up业务码的新值。
     * @param duidName 数据库中所要引用的built up业务码所在行的duidName字段值
     * @return  返回built up业务码值。方法有抛出异常的情况，须在代码中处理。
     */
    public static String generate(String duidName) throws AppException
	{
    	//取built up业务码存储信息，并对之相关数据进行处理

      if((duidName==null)||("".equals(duidName)))
    		  throw new AppException("入参【duidName】不能为空！");
	  //获取DuidObject对象
      DuidObject duidObj=null;
      // Lookup and first-time init run under the class lock, so each name is loaded once; if init
      // throws, nothing is cached and a later call tries again.
      synchronized(DuidUtil.class)
      {
      if(!duidMap.containsKey(duidName))
      {
    	  duidObj=new DuidObject();
          duidObj.init(duidName);
          duidMap.put(duidName, duidObj);
      }
      duidObj=duidMap.get(duidName);
      }
      if(duidObj==null)
      {
    	  throw new AppException("duidName为【"+duidName+"】获取不到对应的DuidObject对象！");
      }
	  // Runs outside the class lock, so different names generate in parallel while calls for one
	  // name queue on that object's lock.
	  return duidObj.generate();
	}
}
