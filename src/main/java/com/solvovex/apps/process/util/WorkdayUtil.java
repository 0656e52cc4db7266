package com.solvovex.apps.process.util;

import com.solvovex.apps.process.component.workday.Workday;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;

import java.text.ParseException;
import java.util.Date;

/**
 * 
 * 工作日工具类。
 * <ul>
 * <li>判断某一天是否节假日</li>
 * <li>在某一个日期基础上增加或减少若干个工作日，返回一个新的日期</li>
 * <li>计算两个日期之间的工作日</li>
 * </ul>
 * 
 * 
 *
 */
public class WorkdayUtil 
{
	private static WorkdayUtil wdutil = null;

	/**
	 * <ul>
	 * <li>获取工作日工具类的共享实例，首次调用时创建。</li>
	 * </ul>
	 * @return 工作日工具类实例
	 */
	public static WorkdayUtil getWorkdayUtil() 
	{
		// The instance has no fields, so sharing one across callers carries no state between
		// calls; every call still builds a fresh Workday.
		if (wdutil == null) {
			wdutil = new WorkdayUtil();
		}
		return wdutil;
	}
	
	/**
	 * <ul>
	 * 返回增加若干工作日后的新日期。
	 * 实际的使用方式为：<b>WorkdayUtil.addWorkday(beginDate, dec)</b>。
	 * </ul>
	 * 
	 * @param beginDate 起始日期
	 * @param dec 需要增加的工作日的天数
	 * @return 新的日期
	 * @throws AppException <b>AppException</b>
	 * @throws ParseException <b>ParseException</b>
	 */
	public static Date addWorkday(Date beginDate, float dec) 
			throws AppException,ParseException 
	{
		// dec is handed on unchanged, fractional values included; the date arithmetic itself
		// happens in Workday.
		return getWorkdayUtil().addWorkdayInternal(beginDate, dec);
	}
	
	/**
	 * <ul>
	 * 计算两个日期之间的工作日。
	 * 实际的使用方式为：<b>WorkdayUtil.workdayBetween(endDate, beginDate)</b>。
	 * </ul>
	 * 
	 * @param endDate 结束日期
	 * @param beginDate 开始日期
	 * @return 工作日天数
	 * @throws AppException <b>AppException</b>
	 * @throws ParseException <b>ParseException</b>
	 */
	public static float workdayBetween(Date endDate, Date beginDate) 
			throws AppException, ParseException 
	{
		return getWorkdayUtil().workdayBetweenInternal(endDate, beginDate);
	}
	
	/**
	 * <ul>
	 * 判断这一天是不是节假日。
	 * 注意，不一定是周六周日才是节假日，节假日可以调整。
	 * 实际的使用方式为：<b>WorkdayUtil.isDayHoliday(datem)</b>。
	 * </ul>
	 * 
	 * @param datem 当前日期
	 * @return 如果是节假日返回true
	 * @throws AppException <b>AppException</b>
	 * @throws ParseException <b>ParseException</b>
	 */
	public static boolean isDayHoliday(Date datem) 
			throws AppException,ParseException 
	{
		return getWorkdayUtil().isDayHolidayInternal(datem);
	}
	
	/**
	 * 增加若干个工作日
	 * 
	 * @param beginDate 起始日期
	 * @param dec 增加的工作日天数
	 * @return 增加之后的日期
	 * @throws AppException
	 * @throws ParseException
	 */
	private Date addWorkdayInternal(Date beginDate, float dec)
            throws AppException, ParseException 
    {
		Workday wd = new Workday();
		return wd.addWorkday(beginDate, dec);
    }

	/**
	 * 返回endDate与beginDate之间的工作日
	 * 
	 * @param endDate 结束日期
	 * @param beginDate 开始日期
	 * @return float型工作日天数
	 * @throws AppException
	 * @throws ParseException
	 */
	private float workdayBetweenInternal(Date endDate, Date beginDate)
			throws AppException, ParseException
	{
		Workday wd = new Workday();
		return wd.workdayBetween(endDate, beginDate);
	}
	
	
	/**
	 * 节假日调整的核心函数，判断是不是节假日。
	 * <ul>
	 * <li>首先查表bpzone.workday_type中当天workdayflag为'0'的记录，
	 * 如果能查到记录，表明该日期被调整为节假日。</li>
	 * <li>再查表bpzone.workday_type中当天workdayflag为'1'的记录，
	 * 如果能查到记录，表明该日期被调整为工作日，该日非节假日。</li>
	 * <li>如果都没有查到，再通过weekday判断是否为周六或周日，
	 * 如果是，则该日期是节假日，如果不是，则日期是工作日。</li>
	 * </ul>
	 * @param datem 当前日期
	 * @return 如果是节假日，则返回true
	 * @throws AppException	<b>AppException</b>
	 * @throws ParseException <b>ParseException</b>
	 */
	private boolean isDayHolidayInternal(Date datem) throws AppException,
			ParseException 
	{
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		
		// 先比较该日期是否为调整了的节假日
		sqlBF.setLength(0);
		sqlBF.append("select 1 ");
		sqlBF.append("  from bpzone.workday_type a ");
		// Both sides are reduced to a yyyy-MM-dd string, so any time-of-day part in commonday or
		// datem is ignored; 2pm on a day matches that day's row.
		sqlBF.append(" where to_char(a.commonday, 'yyyy-MM-dd') = ");
		sqlBF.append("       to_char(to_date(?, 'yyyy-MM-dd'), 'yyyy-MM-dd') ");
		sqlBF.append("   and a.workdayflag = '0' ");		
		sql.setSql(sqlBF.toString());
		sql.setString(1, DateUtil.getDate(datem, "yyyy-MM-dd"));
		vds = sql.executeQuery();
		// 有该日期，该日期为调整的是节假日,返回true
		if (vds != null && vds.rowCount() != 0) {
			return true;
		}
		
		// 再比较该日期是否为调整了的工作日
		sqlBF.setLength(0);
		sqlBF.append("select 1 ");
		sqlBF.append("  from bpzone.workday_type a ");
		sqlBF.append(" where to_char(a.commonday, 'yyyy-MM-dd') = ");
		sqlBF.append("       to_char(to_date(?, 'yyyy-MM-dd'), 'yyyy-MM-dd') ");
		sqlBF.append("   and a.workdayflag = '1' ");		
		sql.setSql(sqlBF.toString());
		sql.setString(1, DateUtil.getDate(datem, "yyyy-MM-dd"));
		vds = sql.executeQuery();
		// 有该日期，该日期为调整的是工作日,返回false
		if (vds != null && vds.rowCount() != 0) {
			return false;
		}
			
		// 没有调整节假日，直接用星期判断
		int weekday = DateUtil.getWeek(datem);
		if (weekday == 1 || weekday == 7) 
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
}
