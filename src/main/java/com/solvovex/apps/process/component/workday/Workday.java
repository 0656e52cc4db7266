/*
 * Converts between timestamps and a numeric workday scale so that workday durations can be added
 * and measured. Integer coordinates number workdays outward from an origin, which is today or the
 * next workday. The fractional part is the share of that day's working hours already elapsed. All
 * tables and maps are static and shared. Both public methods lock on the class and call
 * refreshConfiguration first, which rebuilds the maps when the stored configuration stamp changes.
 * isWorkday, getCoordinateForDate and getDateForCoordinate all read that shared state, so they
 * depend on a refresh having run.
 */
package com.solvovex.apps.process.component.workday;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Workday {

	/**
	 * Stored truncated to the hour, so the database stamp is consulted at most once per clock
	 * hour.
	 */
	private static Date RefreshConfigurationTime; // 上次刷新系统参数的时间
	private static Date WDConfigurationTime; // 上次刷新workday配置表和worktime配置表的时间
	private static DataStore WorkdayConfiguration; // workday日期配置表
	private static DataStore WorktimeConfiguration; // worktime时间配置表
	private static Date OriginDate; // 坐标系原点的日期
	private static Date DateUpperBound; // 已知的最大日期
	private static Date DateLowerBound; // 已知的最小日期
	private static Integer WorkdayCoordinateUpperBound; // 已知最大日期的工作日坐标
	private static Integer WorkdayCoordinateLowerBound; // 已知最小日期的工作日坐标
	/**
	 * Non-workdays are keys too, mapped to the integer of the following workday. Keys are midnight
	 * dates, so a lookup must strip the time of day first.
	 */
	private static HashMap<Date, Integer> DateCoordinate;// 日期和坐标的对应关系
	/**
	 * Holds workdays only, covering coordinates -1000 to 1000.
	 */
	private static HashMap<Integer, Date> CoordinateDate;// 坐标和日期的对应关系

	public Workday() {
	}

	/**
	 * 计算日期加多少个工作日之后的日期
	 * 
	 * @param beginDate
	 *            开始日期
	 * @param dec
	 *            要加的工作日天数
	 * @return 几天之后的日期
	 * @throws AppException,ParseException
	 */
	public Date addWorkday(Date beginDate, float dec) throws AppException, ParseException {
		// Holding the class lock across the refresh and the lookups keeps another thread from
		// rebuilding the shared maps in the middle of a calculation.
		synchronized (Workday.class) {
			refreshConfiguration();
			Float coordinate = getCoordinateForDate(beginDate);
			// Example: a non-workday left of the origin whose following workday sits at -3, plus
			// 2, resolves to coordinate -2 instead of -1.
			if (coordinate < 0 && isWorkday(beginDate) == false && dec > 0) {
				return getDateForCoordinate(coordinate + dec - 1);
			} else {
				return getDateForCoordinate(coordinate + dec);
			}
		}
	}

	/**
	 * 计算两个日期之间差多少工作日
	 * 
	 * @param beginDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 * @return 间隔的天数
	 * @throws AppException
	 * @throws ParseException
	 */
	public Float workdayBetween(Date endDate, Date beginDate) throws AppException, ParseException {
		synchronized (Workday.class) {
			refreshConfiguration();
			float beginDateCoordinate = getCoordinateForDate(beginDate);
			float endDateCoordinate = getCoordinateForDate(endDate);
			// Coordinates are subtracted as they are. Only when both dates are non-workdays, begin
			// is at or left of the origin and end is at or right of it, is one workday added; for
			// example, begin at -2 and end at 3 gives 6 instead of 5.
			if (isWorkday(beginDate) || isWorkday(endDate) || beginDateCoordinate > 0 || endDateCoordinate < 0) {
				return endDateCoordinate - beginDateCoordinate;
			} else {
				return endDateCoordinate - beginDateCoordinate + 1;
			}
		}
	}

	/**
	 * 更新系统参数（建立坐标系系统）
	 * 
	 * @throws AppException
	 * @throws ParseException
	 */
	private void refreshConfiguration() throws AppException, ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
		// Skips all reloading while the database clock is still in the same hour as the last
		// refresh. The first call always proceeds because the stamp is null.
		if (RefreshConfigurationTime != null && dateFormat.format(RefreshConfigurationTime).equals(dateFormat.format(DateUtil.getDBTime()))) {
			return;
		}

		Sql sql = new Sql();
		StringBuffer sqlText = new StringBuffer();
		sqlText.append(" select config_value ");
		sqlText.append(" from bpzone.syspara ");
		sqlText.append(" where config_name = 'WDConTime' ");
		sql.setSql(sqlText.toString());
		DataStore configDataStore = sql.executeQuery();
		// Expects at least one WDConTime row in syspara. Its value is a timestamp string compared
		// in the yyyy-MM-dd HH-mm-ss form.
		String dbConfigurationTime = configDataStore.getString(0, "config_value");

		dateFormat.applyPattern("yyyy-MM-dd HH-mm-ss");
		// An unchanged stamp means the cached tables are current, so only the hourly refresh mark
		// moves forward and the coordinate maps are kept.
		if (WDConfigurationTime != null && dbConfigurationTime.equals(dateFormat.format(WDConfigurationTime))) {
			dateFormat.applyPattern("yyyy-MM-dd HH");
			RefreshConfigurationTime = dateFormat.parse(dateFormat.format(DateUtil.getDBTime()));
			return;
		} else {
			// A new or first stamp is remembered before the tables are reread, so later calls
			// compare against it.
			WDConfigurationTime = dateFormat.parse(dbConfigurationTime);
			dateFormat.applyPattern("yyyy-MM-dd HH");
			RefreshConfigurationTime = dateFormat.parse(dateFormat.format(DateUtil.getDBTime()));
		}

		sqlText.setLength(0);
		sqlText.append(" select wdt.commonday,wdt.workdayflag ");
		sqlText.append(" from bpzone.workday_type wdt ");
		sql.setSql(sqlText.toString());
		// Rows here override the weekday rule in isWorkday for single dates.
		WorkdayConfiguration = sql.executeQuery();

		sqlText.setLength(0);
		// Ordering by qsrq is what lets the loop below treat consecutive rows as adjacent date
		// ranges.
		sqlText.append(" select wdw.qsrq,wdw.morningbegintime,wdw.morningendtime,wdw.afternoonbegintime,wdw.afternoonendtime ");
		sqlText.append(" from bpzone.workday_worktime wdw order by wdw.qsrq ");
		sql.setSql(sqlText.toString());
		WorktimeConfiguration = sql.executeQuery();
		// 每条配置的终止日期取下一条配置的起始日期
		for (int i = 0; i < WorktimeConfiguration.size() - 1; i++) {
			// Calendar clear followed by setTime only copies the next row's start into a new Date
			// object.
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTime(WorktimeConfiguration.getDate(i + 1, "qsrq"));
			Date zzrq = calendar.getTime();
			WorktimeConfiguration.put(i, "zzrq", zzrq);

		}

		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (WorktimeConfiguration.size() > 0) {
			// The last range is closed with a fixed far-future end date. An empty table leaves the
			// built-in default hours in use everywhere.
			WorktimeConfiguration.put(WorktimeConfiguration.size() - 1, "zzrq", dateFormat.parse("2050-12-31"));
		}

		// 建立坐标系统
		OriginDate = dateFormat.parse(dateFormat.format(DateUtil.getDBTime()));
		// The origin is today's midnight moved forward to the first workday, so coordinate 0 is
		// always a workday.
		while (!isWorkday(OriginDate)) {
			OriginDate.setTime(OriginDate.getTime() + 24 * 3600 * 1000);
		}
		DateUpperBound = OriginDate;
		DateLowerBound = OriginDate;
		WorkdayCoordinateUpperBound = 0;
		WorkdayCoordinateLowerBound = 0;
		DateCoordinate = new HashMap<Date, Integer>();
		CoordinateDate = new HashMap<Integer, Date>();
		DateCoordinate.put(OriginDate, 0);
		CoordinateDate.put(0, OriginDate);

		// 在原点右边建立坐标
		Date walkDate = DateUtil.getDBTime();
		// walkDate is only a mutable cursor; its initial database time is overwritten with the
		// origin.
		walkDate.setTime(OriginDate.getTime());
		// Stops once 1000 workdays lie right of the origin, and DateUpperBound ends on that 1000th
		// workday.
		while (WorkdayCoordinateUpperBound < 1000) {
			walkDate.setTime(walkDate.getTime() + 24 * 3600 * 1000);
			Date date = new Date(walkDate.getTime());
			if (isWorkday(date)) {
				WorkdayCoordinateUpperBound++;
				DateCoordinate.put(date, WorkdayCoordinateUpperBound);
				CoordinateDate.put(WorkdayCoordinateUpperBound, date);
			} else {
				// A non-workday takes the coordinate its next workday will receive, which is the
				// start of that workday.
				DateCoordinate.put(date, WorkdayCoordinateUpperBound + 1);
			}
		}
		DateUpperBound = new Date(walkDate.getTime());

		// 在原点左边建立坐标
		walkDate.setTime(OriginDate.getTime());
		// Mirrors the right-hand walk down to -1000 workdays, and DateLowerBound ends on that
		// workday.
		while (WorkdayCoordinateLowerBound > -1000) {
			walkDate.setTime(walkDate.getTime() - 24 * 3600 * 1000);
			Date date = new Date(walkDate.getTime());
			if (isWorkday(date)) {
				WorkdayCoordinateLowerBound--;
				DateCoordinate.put(date, WorkdayCoordinateLowerBound);
				CoordinateDate.put(WorkdayCoordinateLowerBound, date);
			} else {
				// The current lower bound already belongs to the nearer workday after this date,
				// so the mapping again points to the following workday.
				DateCoordinate.put(date, WorkdayCoordinateLowerBound);
			}
		}
		DateLowerBound = new Date(walkDate.getTime());

	}

	/**
	 * 指定日期是否是工作日
	 * 
	 * @param date
	 *            指定日期
	 * @return true表示这一天是工作日，false表示这一天不是工作日
	 * @throws ParseException
	 * @throws AppException
	 */
	private Boolean isWorkday(Date date) throws ParseException, AppException {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dateWithoutTime = dateFormat.parse(dateFormat.format(date));

		String dateWithoutTimeString = dateFormat.format(date);
		// The date is matched against commonday as a yyyy-MM-dd string. A listed date's flag
		// decides outright: "1" means a workday and any other value means a day off.
		if (WorkdayConfiguration.find("commonday == " + dateWithoutTimeString) != -1) {
			String flag = WorkdayConfiguration.getString(WorkdayConfiguration.find("commonday == " + dateWithoutTimeString), "workdayflag");
			if (flag.equals("1")) {
				return true;
			} else {
				return false;
			}
		}

		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTime(dateWithoutTime);
		// Dates that are not listed fall back to Saturday and Sunday off and every other weekday
		// on.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * 根据一个日期获取在坐标系中的坐标，包含相应的时间钟坐标
	 * 
	 * @param date
	 *            待转换的日期
	 * @return 对应日期的坐标
	 * @throws ParseException
	 * @throws AppException
	 */
	private float getCoordinateForDate(Date date) throws ParseException, AppException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dateWithoutTime = dateFormat.parse(dateFormat.format(date));
		Float coordinateForDate = 0f;
		int dayCoordinateWithoutTime = 0;
		Integer dayCoordinateWithoutTime_Integer = 0;
		// Past the precomputed range, the whole-day count is estimated at 250 workdays per 365
		// calendar days using integer division. For example, 73 days beyond DateUpperBound adds
		// 73*250/365 = 50.
		if (dateWithoutTime.after(DateUpperBound)) {
			Long timeDeviation = date.getTime() - DateUpperBound.getTime();
			int deviationDay = (int) (timeDeviation / (24 * 3600 * 1000f));
			int deviationWorkday = deviationDay * 250 / 365;
			dayCoordinateWithoutTime = WorkdayCoordinateUpperBound + deviationWorkday;
		} else if (dateWithoutTime.before(DateLowerBound)) {
			Long timeDeviation = DateLowerBound.getTime() - date.getTime();
			int deviationDay = (int) (timeDeviation / (24 * 3600 * 1000f));
			int deviationWorkday = deviationDay * 250 / 365;
			dayCoordinateWithoutTime = WorkdayCoordinateLowerBound - deviationWorkday;
		} else {
			// Inside the range, every calendar day was stored at midnight, so the stripped date is
			// found directly.
			dayCoordinateWithoutTime_Integer = DateCoordinate.get(dateWithoutTime);
			dayCoordinateWithoutTime = new Integer(dayCoordinateWithoutTime_Integer).intValue();
		}

		// A day off gets no fractional part, whatever the clock time.
		if (!isWorkday(dateWithoutTime)) {
			return dayCoordinateWithoutTime;

		}

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Built-in hours of 8:30-12:00 and 13:00-17:30 apply unless a worktime row covers the
		// date. All times are placed on one reference day so that only the time of day is
		// compared.
		Date morningBeginTime = dateFormat.parse("1971-1-1 8:30");
		Date morningEndTime = dateFormat.parse("1971-1-1 12:00");
		Date afternoonBeginTime = dateFormat.parse("1971-1-1 13:00");
		Date afternoonEndTime = dateFormat.parse("1971-1-1 17:30");
		if (WorktimeConfiguration != null && WorktimeConfiguration.size() != 0) {
			int i = 0;
			while (i < WorktimeConfiguration.size()) {
				Date qsrq = WorktimeConfiguration.getDate(i, "qsrq");
				Date zzrq = WorktimeConfiguration.getDate(i, "zzrq");
				// A row covers the date when the date equals qsrq or lies strictly between qsrq
				// and zzrq. zzrq itself belongs to the next row, and the first covering row wins.
				if (qsrq.getTime() == dateWithoutTime.getTime() || (dateWithoutTime.after(qsrq) && dateWithoutTime.before(zzrq))) {
					morningBeginTime = dateFormat.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "morningbegintime"));
					morningEndTime = dateFormat.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "morningendtime"));
					afternoonBeginTime = dateFormat.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "afternoonbegintime"));
					afternoonEndTime = dateFormat.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "afternoonendtime"));
					break;
				} else {
					i++;
				}
			}
		}

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		// Only the hours and minutes of the input count; seconds are dropped.
		Date dateTime = dateFormat.parse("1971-1-1 " + timeFormat.format(date));
		Long morningWorktime;
		if (dateTime.before(morningBeginTime)) {
			morningWorktime = 0l;
		} else if (dateTime.after(morningEndTime)) {
			morningWorktime = morningEndTime.getTime() - morningBeginTime.getTime();
		} else {
			morningWorktime = dateTime.getTime() - morningBeginTime.getTime();
		}
		Long afternoonWorktime;
		if (dateTime.before(afternoonBeginTime)) {
			afternoonWorktime = 0l;
		} else if (dateTime.after(afternoonEndTime)) {
			afternoonWorktime = afternoonEndTime.getTime() - afternoonBeginTime.getTime();
		} else {
			afternoonWorktime = dateTime.getTime() - afternoonBeginTime.getTime();
		}

		// Example with the built-in hours: 10:15 gives 105 worked minutes out of 480, so a workday
		// at coordinate 3 yields 3.21875. Any time after 17:30 yields a full 1, which equals the
		// next integer.
		coordinateForDate = dayCoordinateWithoutTime + (morningWorktime + afternoonWorktime) * 1f / ((morningEndTime.getTime() - morningBeginTime.getTime()) + (afternoonEndTime.getTime() - afternoonBeginTime.getTime()));

		return coordinateForDate;

	}

	/**
	 * 根据坐标系中的坐标推算坐标所对应的日期、时间
	 * 
	 * @param coordinate
	 *            时间坐标
	 * @return 对应的日期、时间
	 * @throws ParseException
	 * @throws AppException
	 */
	private Date getDateForCoordinate(Float coordinate) throws ParseException, AppException {
		Date dateWithoutTime;
		int intCoordinate = coordinate.intValue();
		// intValue truncates toward zero, so a negative coordinate with a fraction is moved down
		// one to reach the floor. For example, -1.25 becomes -2 with a time share of 0.75.
		if (coordinate - intCoordinate < 0) {
			intCoordinate--;
		}
		if (intCoordinate > WorkdayCoordinateUpperBound) {

			// Beyond the stored range, days are estimated at 365 per 250 workdays and then pushed
			// forward to the next workday. For example, 250 past the upper bound lands 365 days
			// after DateUpperBound.
			dateWithoutTime = new Date(DateUpperBound.getTime() + (long) ((intCoordinate - WorkdayCoordinateUpperBound) * 365f / 250f) * (24 * 3600 * 1000));
			while (!isWorkday(dateWithoutTime)) {
				dateWithoutTime = new Date(dateWithoutTime.getTime() + 24 * 3600 * 1000);
			}
		} else if (intCoordinate < WorkdayCoordinateLowerBound) {
			// Here the product is cast before dividing by 250, and the estimate is pushed backward
			// to the previous workday.
			dateWithoutTime = new Date(DateLowerBound.getTime() - (long) ((WorkdayCoordinateLowerBound - intCoordinate) * 365f) / 250 * (24 * 3600 * 1000));
			while (!isWorkday(dateWithoutTime)) {
				dateWithoutTime = new Date(dateWithoutTime.getTime() - 24 * 3600 * 1000);
			}
		} else {
			// Inside the range, a new Date is built from the stored workday so the shared map
			// entry is never mutated.
			dateWithoutTime = new Date(CoordinateDate.get(intCoordinate).getTime());
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date morningBeginTime = dateFormat.parse("1971-1-1 8:30");
		Date morningEndTime = dateFormat.parse("1971-1-1 12:00");
		Date afternoonBeginTime = dateFormat.parse("1971-1-1 13:00");
		Date afternoonEndTime = dateFormat.parse("1971-1-1 17:30");
		if (WorktimeConfiguration != null && WorktimeConfiguration.size() != 0) {
			int i = 0;
			while (i < WorktimeConfiguration.size()) {
				Date qsrq = WorktimeConfiguration.getDate(i, "qsrq");
				Date zzrq = WorktimeConfiguration.getDate(i, "zzrq");
				if (qsrq.getTime() == dateWithoutTime.getTime() || (dateWithoutTime.after(qsrq) && dateWithoutTime.before(zzrq))) {
					morningBeginTime = dateFormat.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "morningbegintime"));
					morningEndTime = dateFormat.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "morningendtime"));
					afternoonBeginTime = dateFormat.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "afternoonbegintime"));
					afternoonEndTime = dateFormat.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "afternoonendtime"));
					break;
				} else {
					i++;
				}
			}
		}

		dateFormat.applyPattern("yyyy-MM-dd");
		// Midnight of the reference day; subtracting it from a reference-day time yields that time
		// of day in milliseconds.
		Date timeOrgn = dateFormat.parse("1971-1-1 ");
		// This seconds pattern is used below to truncate each result to whole seconds.
		dateFormat.applyPattern("yyyy-MM-dd HH-mm-ss");
		float coordinateForTime = 0;
		coordinateForTime = coordinate - intCoordinate;
		if (coordinateForTime < 0) {
			coordinateForTime = (-1) * coordinateForTime;

		}
		long workTime = (afternoonEndTime.getTime() - afternoonBeginTime.getTime()) + (morningEndTime.getTime() - morningBeginTime.getTime());
		// With the built-in hours the morning share is 210/480 = 0.4375. A share of 0 gives 8:30.
		// A share of 0.5 falls in the afternoon at 13:00 plus 0.0625*480 = 30 minutes, which is
		// 13:30.
		if (coordinateForTime == 0) {
			Date resultD = new Date(dateWithoutTime.getTime() + morningBeginTime.getTime() - timeOrgn.getTime());
			return dateFormat.parse(dateFormat.format(resultD));
		} else if (coordinateForTime < ((morningEndTime.getTime() - morningBeginTime.getTime()) * 1f / workTime)) {
			Float workTimeInMorning = coordinateForTime * workTime;
			long result = workTimeInMorning.longValue();
			Date resultD = new Date(dateWithoutTime.getTime() + morningBeginTime.getTime() - timeOrgn.getTime() + result);
			return dateFormat.parse(dateFormat.format(resultD));
		} else {
			Float workTimeInAfterNoon = (coordinateForTime - (morningEndTime.getTime() - morningBeginTime.getTime()) * 1f / workTime) * workTime;
			long resultL = workTimeInAfterNoon.longValue();
			Date resultD = new Date(dateWithoutTime.getTime() + afternoonBeginTime.getTime() - timeOrgn.getTime() + resultL);
			return dateFormat.parse(dateFormat.format(resultD));
		}

	}

}
