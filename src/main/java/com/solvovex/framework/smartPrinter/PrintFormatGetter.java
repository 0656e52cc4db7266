package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.exception.AppException;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 打印获取模板类<br>
 * 使用者可以根据自身需求继承此类定义相关打印模板
 * @see PrintFormatGetterFactory
 */
public abstract class PrintFormatGetter
{
	/**
	 * 通过打印类型和默认的模板名称获取模板名称
	 * @param dylx 打印类型
	 * @param defaultName 默认的模板名称
	 */
	public abstract String getMbmc(String dylx,String defaultName) throws AppException;

	/**
	 * 通过模板名称获取返回模板的二进制流
	 * @param mbmc 模板名称
	 * @return 模板对应的二进制流
	 */
	public abstract InputStream getFormat(String mbmc) throws AppException;

	/**
	 * 通过模板名称获取模板的格式
	 * @param mbmc 模板名称
	 * @return 模板的格式
	 */
	public abstract String getFormatType(String mbmc) throws AppException;

	/**
	 * 根据名称获取图片信息
	 */
	public abstract HashMap<String,Object> getPicture(String mbmc) throws AppException;
	
}
