/*
 * Formats values as text: mask-driven formatting of dates, numbers and strings, plain decimal
 * output of doubles without trailing zeros, and conversion of a money amount to Chinese capital
 * words. formatValue picks the formatter from the value's runtime type, and for strings from
 * whether the mask looks numeric; a new formatter is built on each call. numberToChinese first
 * rounds to whole fen, then writes the integer part digit by digit with units inside each
 * four-digit section and a unit for each section, and finally the jiao and fen digits.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据格式化工具
 */
public class DataFormat
{
	/**
	 * Indexed by digit value, so charAt(3) is the capital for 3.
	 */
	private static final String CN_DIGITS = "零壹贰叁肆伍陆柒捌玖";

	/**
	 * Unit for a digit's position inside a four-digit section, chosen by pos % 4.
	 */
	private static final String[] CN_UNITS = { "", "拾", "佰", "仟" };

	/**
	 * Section unit chosen by (pos / 4) % 4, so the index wraps after the fourth section.
	 */
	private static final String[] CN_SECTION_UNITS = { "", "万", "亿", "万" };

	/**
	 * 按掩码格式化值：日期按日期掩码（如yyyy-MM-dd），数值按数值掩码（如#,##0.00）；
	 * 字符串能按掩码类型解析时先解析再格式化，否则原样返回；null返回空串
	 * @param value 值
	 * @param mask 掩码，为空时返回值的字符串形式
	 * @return 格式化后的字符串
	 * @throws AppException 掩码无效
	 */
	public static String formatValue(Object value, String mask) throws AppException
	{
		if (value == null)
			return "";
		if (mask == null || "".equals(mask))
			return DataObject.toStringValue(value, null);
		try
		{
			if (value instanceof Date)
			{
				return new SimpleDateFormat(mask).format((Date) value);
			}
			if (value instanceof Number)
			{
				return new DecimalFormat(mask).format(value);
			}
			if (value instanceof String)
			{
				String s = ((String) value).trim();
				// Strings are parsed by the kind of mask: a numeric-looking mask needs
				// MathUtil.isNumber to accept the text, any other mask tries the text as a date;
				// text that fits neither is returned untrimmed.
				if (isNumberMask(mask))
				{
					if (MathUtil.isNumber(s))
						return new DecimalFormat(mask).format(new BigDecimal(s));
				} else
				{
					Date d = DataObject.parseDate(s);
					if (d != null)
						return new SimpleDateFormat(mask).format(d);
				}
				return (String) value;
			}
		} catch (IllegalArgumentException e)
		{
			throw new AppException(-1, "格式化掩码【" + mask + "】无效：" + e.getMessage());
		}
		// Values of other types, e.g. Boolean, ignore the mask.
		return DataObject.toStringValue(value, null);
	}

	/**
	 * 掩码是否为数值掩码（只含0#.,%‰E-+等字符）
	 */
	private static boolean isNumberMask(String mask)
	{
		// Any character outside this set, such as y or d, makes the mask a date mask.
		return mask.matches("[0#.,%\u2030E\\-+;'()\u00A4 ]+");
	}

	/**
	 * 整数转字符串
	 */
	public static String formatInt(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * 四舍五入到指定小数位数，去掉末尾的0，不使用科学计数法
	 * @param value 值
	 * @param scale 小数位数
	 */
	public static String formatDouble(double value, int scale)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
			return String.valueOf(value);
		// Double.toString gives the shortest decimal form first, so 2.675 rounds to 2.68 at scale
		// 2 instead of using the binary value just below it.
		BigDecimal b = new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP);
		// Anything that rounds to zero, including -0.001 at scale 2, prints as 0 rather than 0.00
		// or -0.00.
		if (b.signum() == 0)
			return "0";
		b = b.stripTrailingZeros();
		// stripTrailingZeros can leave a negative scale, e.g. 1200 becomes 1.2E+3; setScale(0)
		// brings back 1200 for plain output.
		if (b.scale() < 0)
			b = b.setScale(0);
		return b.toPlainString();
	}

	/**
	 * 按数值掩码格式化，如0.00、#,##0.00；掩码为空时同formatDouble(value)
	 */
	public static String formatDouble(double value, String mask) throws AppException
	{
		if (mask == null || "".equals(mask))
			return formatDouble(value);
		try
		{
			// DecimalFormat rounds HALF_EVEN by default, unlike the HALF_UP used by the scale
			// overload.
			return new DecimalFormat(mask).format(value);
		} catch (IllegalArgumentException e)
		{
			throw new AppException(-1, "数值格式化掩码【" + mask + "】无效：" + e.getMessage());
		}
	}

	/**
	 * 去掉多余小数位的字符串形式（最多保留8位小数），如12.0得到12
	 */
	public static String formatDouble(double value)
	{
		return formatDouble(value, 8);
	}

	/**
	 * 布尔值转字符串：true/false
	 */
	public static String formatBoolean(boolean value)
	{
		return value ? "true" : "false";
	}

	/**
	 * 金额转为中文大写，精确到分，如123.45得到壹佰贰拾叁元肆角伍分
	 * @param value 金额
	 * @return 中文大写金额
	 */
	public static String numberToChinese(double value)
	{
		StringBuffer sb = new StringBuffer();
		if (value < 0)
		{
			sb.append("负");
			value = -value;
		}
		// The amount is rounded half up to cents and held as whole fen, e.g. 123.456 becomes 12346
		// fen: integer 123, jiao 4, fen 6.
		long fen = new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.movePointRight(2).longValue();
		long integer = fen / 100;
		int jiao = (int) ((fen / 10) % 10);
		int cent = (int) (fen % 10);

		// Anything that rounds to zero, such as 0.004, gives 零元整 with no sign.
		if (integer == 0 && jiao == 0 && cent == 0)
		{
			return "零元整";
		}

		if (integer > 0)
		{
			String s = Long.toString(integer);
			int len = s.length();
			boolean zero = false;
			// Digits are read from the left, and pos is the power of ten; a run of zeros sets a
			// flag that writes a single 零 before the next non-zero digit, so 1005 gives 壹仟零伍元.
			for (int i = 0; i < len; i++)
			{
				int d = s.charAt(i) - '0';
				int pos = len - 1 - i;
				if (d == 0)
				{
					zero = true;
				} else
				{
					if (zero)
					{
						sb.append('零');
						zero = false;
					}
					sb.append(CN_DIGITS.charAt(d)).append(CN_UNITS[pos % 4]);
				}
				// At each section boundary the section unit is added unless the four digits ending
				// there are all zero, e.g. 100000000 gets 亿 but no 万, giving 壹亿元.
				if (pos % 4 == 0 && pos > 0)
				{
					String section = s.substring(Math.max(0, i - 3), i + 1);
					if (Long.parseLong(section) != 0)
						sb.append(CN_SECTION_UNITS[(pos / 4) % CN_SECTION_UNITS.length]);
				}
			}
			sb.append("元");
		}

		if (jiao == 0 && cent == 0)
		{
			sb.append("整");
			return sb.toString();
		}
		// Zero jiao after a non-zero integer part writes 零 before the fen, e.g. 5.06 gives 伍元零陆分.
		if (jiao > 0)
		{
			sb.append(CN_DIGITS.charAt(jiao)).append("角");
		} else if (integer > 0)
		{
			sb.append("零");
		}
		if (cent > 0)
		{
			sb.append(CN_DIGITS.charAt(cent)).append("分");
		} else
		{
			// Jiao without fen ends with 整, e.g. 0.5 gives 伍角整.
			sb.append("整");
		}
		return sb.toString();
	}
}
