package com.solvovex.framework.util;

import java.math.BigDecimal;

/**
 * 数值工具
 */
public class MathUtil
{
	/**
	 * 判断字符串是否为数值（可带正负号和小数点）
	 * @param str 字符串
	 * @return 是否为数值，null或空串返回false
	 */
	public static boolean isNumber(String str)
	{
		if (str == null)
			return false;
		return str.trim().matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}

	/**
	 * 四舍五入
	 * @param value 值
	 * @param scale 保留的小数位数
	 * @return 结果
	 */
	public static double round(double value, int scale)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
