package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import org.json.JSONObject;

/**
 * JSON工具
 */
public class JsonUtil
{
	/**
	 * DataObject转为JSON对象；DataStore转为数组，DataObject转为对象，日期按yyyy-MM-dd HH:mm:ss
	 * @param vdo 数据对象
	 * @return JSON对象，入参为null时返回空对象
	 * @throws AppException
	 */
	public static JSONObject doToJson(DataObject vdo) throws AppException
	{
		if (vdo == null)
			return new JSONObject();
		return vdo.toJSONObject();
	}
}
