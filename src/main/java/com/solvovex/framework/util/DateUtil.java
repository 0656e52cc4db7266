/*
 * Date helpers that convert between Date values and strings, shift and compare calendar days, and
 * read the current time from either the application server or the database through Sql. All
 * formatting overloads and aliases go through dateToString, which first passes the mask through
 * javaMask so database-style masks also work. Parsing goes through stringToDate(str, mask), which
 * requires the whole trimmed string to be consumed; the one-argument stringToDate picks a mask
 * from the shape of the input and then calls it. truncDay zeroes the time of day in the default
 * time zone and backs both getDBDate and the day difference.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 * 默认日期格式为yyyy-MM-dd，日期时间的传输格式为yyyyMMddHHmmss
 */
public class DateUtil
{
	/** 默认日期格式 */
	public static final String DEFAULT_DATE_MASK = "yyyy-MM-dd";

	/** 日期时间的传输格式(XML等)，24小时制 */
	public static final String DATETIME_MASK = "yyyyMMddHHmmss";

	/**
	 * 取数据库的当前时间(Oracle:sysdate，PostgreSQL:localtimestamp)
	 * @return 数据库当前时间
	 * @throws AppException
	 */
	public static Date getDBTime() throws AppException
	{
		Sql sql = new Sql();
		// The query text depends on the database type; any type other than PostgreSQL uses the
		// sysdate form, and both alias the column as dbtime for the read below.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)
		{
			sql.setSql("select localtimestamp(0) dbtime from dual");
		}
		else
		{
			sql.setSql("select sysdate dbtime from dual");
		}
		DataStore ds = sql.executeQuery();
		// A null or empty result becomes an AppException, so this method never returns null.
		if (ds == null || ds.rowCount() == 0)
		{
			throw new AppException("获取数据库时间出错!");
		}
		return ds.getDate(0, "dbtime");
	}

	/**
	 * 取数据库的当前日期(不含时分秒)
	 * @return 数据库当前日期
	 * @throws AppException
	 */
	public static Date getDBDate() throws AppException
	{
		return truncDay(getDBTime());
	}

	/**
	 * 取应用服务器的当前时间
	 * @return 当前时间
	 * @throws AppException
	 */
	public static Date getCurrentDate() throws AppException
	{
		return new Date();
	}

	/**
	 * 按格式取应用服务器当前时间的字符串
	 * @param mask 格式，如yyyyMMdd
	 * @return 当前时间字符串
	 * @throws AppException
	 */
	public static String getCurrentDateToString(String mask) throws AppException
	{
		return dateToString(new Date(), mask);
	}

	/**
	 * 取当前年份
	 * @return 年份，如2018
	 * @throws AppException
	 */
	public static int getCurrentYear() throws AppException
	{
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 取当前年月，格式yyyyMM
	 * @return 当前年月
	 * @throws AppException
	 */
	public static String getCurrentYearMonthToString() throws AppException
	{
		return getCurrentDateToString("yyyyMM");
	}

	/**
	 * 取某月的最后一天
	 * @param yearMonth 年月，格式yyyyMM
	 * @return 最后一天的日，两位，如"28"、"31"
	 * @throws AppException 年月格式不对
	 */
	public static String getLastDayOfMonth(String yearMonth) throws AppException
	{
		Date date = stringToDate(yearMonth, "yyyyMM");
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// getActualMaximum honours month length and leap years: "202402" parses to 1 February 2024
		// and yields 29, "202404" yields 30.
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		return lastDay < 10 ? "0" + lastDay : String.valueOf(lastDay);
	}

	/**
	 * 日期加减天数
	 * @param date 日期
	 * @param days 天数，负数为减
	 * @return 新日期，date为null时返回null
	 * @throws AppException
	 */
	public static Date addDay(Date date, int days) throws AppException
	{
		if (date == null)
		{
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/**
	 * 取日期是星期几
	 * @param date 日期
	 * @return 1为星期日，2为星期一，……，7为星期六
	 * @throws AppException
	 */
	public static int getWeek(Date date) throws AppException
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 两个日期相差的天数(按日历日计算，不计时分秒)，总是非负
	 * @param date1 日期1
	 * @param date2 日期2
	 * @return 相差天数
	 * @throws AppException
	 */
	public static long getDayDifferenceBetweenTwoDate(Date date1, Date date2) throws AppException
	{
		if (date1 == null || date2 == null)
		{
			throw new AppException("计算日期相差天数时日期不能为空!");
		}
		Calendar c1 = Calendar.getInstance();
		// Truncating first makes 23:59 on one day and 00:01 on the next count as one day apart,
		// not zero.
		c1.setTime(truncDay(date1));
		Calendar c2 = Calendar.getInstance();
		c2.setTime(truncDay(date2));
		// 加上时区偏移后按天整除，避免夏令时等造成的一小时误差
		long t1 = c1.getTimeInMillis() + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET);
		long t2 = c2.getTimeInMillis() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET);
		// Across a spring-forward night the raw gap between two local midnights is 23 hours, which
		// would divide to 0; with the later date's one-hour DST offset added it is exactly 24
		// hours and gives 1. Math.abs makes argument order irrelevant.
		return Math.abs(t1 - t2) / (24L * 60 * 60 * 1000);
	}

	/**
	 * 日期按格式转为字符串
	 * @param date 日期
	 * @param mask 格式，Java的写法；也可为数据库的写法，如yyyy-mm-dd hh24:mi:ss，min为分钟(两位)
	 * @return 字符串，date为null时返回""
	 * @throws AppException 格式不合法
	 */
	public static String dateToString(Date date, String mask) throws AppException
	{
		if (date == null)
		{
			return "";
		}
		try
		{
			return new SimpleDateFormat(javaMask(mask)).format(date);
		}
		catch (IllegalArgumentException e)
		{
			throw new AppException("日期格式【" + mask + "】不合法!", e);
		}
	}

	/**
	 * 日期按默认格式yyyy-MM-dd转为字符串
	 */
	public static String dateToString(Date date) throws AppException
	{
		return dateToString(date, DEFAULT_DATE_MASK);
	}

	/**
	 * 日期时间转为传输格式yyyyMMddHHmmss的字符串
	 */
	public static String dateTimeToString(Date date) throws AppException
	{
		return dateToString(date, DATETIME_MASK);
	}

	/**
	 * 同dateToString(date, mask)
	 */
	public static String FormatDate(Date date, String mask) throws AppException
	{
		return dateToString(date, mask);
	}

	/**
	 * 日期按默认格式yyyy-MM-dd转为字符串
	 */
	public static String FormatDate(Date date) throws AppException
	{
		return dateToString(date, DEFAULT_DATE_MASK);
	}

	/**
	 * 同dateToString(date, mask)，用于拼装SQL参数
	 */
	public static String getDate(Date date, String mask) throws AppException
	{
		return dateToString(date, mask);
	}

	/**
	 * 字符串按格式转为日期
	 * @param str 日期串
	 * @param mask 格式
	 * @return 日期，str为null或空串时返回null
	 * @throws AppException 不能按格式转换时
	 */
	public static Date stringToDate(String str, String mask) throws AppException
	{
		if (str == null || "".equals(str.trim()))
		{
			return null;
		}
		try
		{
			// 宽松解析(与SimpleDateFormat默认一致，如hh也可接受13~23)，但整个串都必须被解析
			SimpleDateFormat sdf = new SimpleDateFormat(mask);
			String s = str.trim();
			ParsePosition pos = new ParsePosition(0);
			// The position check rejects trailing text: "2024-01-05abc" with yyyy-MM-dd stops at
			// index 10 of 13 and throws. Leniency still rolls out-of-range fields, so "2024-13-01"
			// becomes 2025-01-01.
			Date date = sdf.parse(s, pos);
			if (date == null || pos.getIndex() != s.length())
			{
				throw new AppException("【" + str + "】不能按格式【" + mask + "】转换为日期!");
			}
			return date;
		}
		catch (IllegalArgumentException e)
		{
			throw new AppException("日期格式【" + mask + "】不合法!", e);
		}
	}

	/**
	 * 字符串转为日期，格式按内容自动识别：
	 * 纯数字的yyyyMMdd、yyyyMMddHHmm、yyyyMMddHHmmss、yyyyMM；
	 * 带分隔符(-或/)的yyyy-MM-dd、yyyy-MM-dd HH:mm、yyyy-MM-dd HH:mm:ss(可带.SSS)
	 * @param str 日期串
	 * @return 日期，str为null或空串时返回null
	 * @throws AppException 不能识别时
	 */
	public static Date stringToDate(String str) throws AppException
	{
		if (str == null || "".equals(str.trim()))
		{
			return null;
		}
		String s = str.trim();
		// All-digit input is classified purely by length: "202401" uses yyyyMM and "20240105" uses
		// yyyyMMdd; any other length, such as 10 digits, is rejected.
		if (s.matches("\\d+"))
		{
			switch (s.length())
			{
			case 6:
				return stringToDate(s, "yyyyMM");
			case 8:
				return stringToDate(s, "yyyyMMdd");
			case 12:
				return stringToDate(s, "yyyyMMddHHmm");
			case 14:
				return stringToDate(s, "yyyyMMddHHmmss");
			default:
				throw new AppException("【" + str + "】不能转换为日期!");
			}
		}
		// "2024/01/05T08:30:00.123" becomes "2024-01-05 08:30:00". The cut at the first dot
		// applies wherever the dot is, so "2024.01.05" shrinks to "2024" and then fails to parse.
		s = s.replace('/', '-').replace('T', ' ');
		int dot = s.indexOf('.');
		if (dot > 0)
		{
			s = s.substring(0, dot);
		}
		String[] parts = s.split("\\s+");
		String mask;
		if (parts.length == 1)
		{
			mask = "yyyy-MM-dd";
		}
		else if (parts.length == 2)
		{
			// Counting colons picks the time mask: "08:30" has one and uses HH:mm; any other count
			// chooses HH:mm:ss, which then fails for input such as "08".
			int colons = parts[1].length() - parts[1].replace(":", "").length();
			mask = colons == 1 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
		}
		else
		{
			throw new AppException("【" + str + "】不能转换为日期!");
		}
		// Parts are rejoined with one space because splitting on whitespace runs has already
		// collapsed the gap between date and time.
		return stringToDate(parts.length == 1 ? parts[0] : parts[0] + " " + parts[1], mask);
	}

	/**
	 * 数据库写法的格式(含hh24或mi，如yyyy-mm-dd hh24:mi:ss)转为Java的写法，min为分钟(两位)；其他格式原样返回
	 */
	private static String javaMask(String mask)
	{
		if ("min".equals(mask))
		{
			return "mm";
		}
		// Only masks containing hh24 or mi count as database style; a Java mask such as yyyy-MM-dd
		// HH:mm passes through, so its MM is not touched.
		if (mask.indexOf("hh24") < 0 && mask.indexOf("mi") < 0)
		{
			return mask;
		}
		// Order matters: mm must become MM before mi becomes mm, or the new minutes would be
		// turned into months. "yyyy-mm-dd hh24:mi:ss" becomes "yyyy-MM-dd HH:mm:ss".
		return mask.replace("mm", "MM").replace("hh24", "HH").replace("mi", "mm");
	}

	/**
	 * 去掉时分秒
	 */
	private static Date truncDay(Date date)
	{
		if (date == null)
		{
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
