package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;

import com.evvitix.ixonosottlibrary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class TimeUtil {
	public static String TAG = "TimeUtil";
	/**
	 * Seconds per minute, minutes per hour and hours per day, used as divisors below.
	 */
	public static final long SECONDS = 60;
	public static final long MINUTES = 60;
	public static final long HOURS = 24;
	public static final long HOUR_IN_SECONDS = 3600;
	public static final long DAY_IN_SECONDS = 86400;

	/**
	 * @return the current unix time
	 */
	public static long getCurrentUnixTime() {
		return System.currentTimeMillis()/1000;
	}
	
	/**
	 * Gets the future unix time
	 * @param hours
	 * @return future unix time in seconds
	 */
	public static long getFutureUnixTime(int hours) {
		long currentUnixTime = System.currentTimeMillis()/1000;
		// The int hours value is widened to long before multiplying. For example, 2 hours adds
		// 7200 seconds.
		long futureUnixTime = currentUnixTime + (hours * HOUR_IN_SECONDS);
		return futureUnixTime;
	}
	
	/**
	 * Convert Unix time to Device time
	 * @param unixTime 
	 * in seconds
	 * 
	 */
	public static String convertUnixTimeToDeviceTime(Context context, long unixTime) {

		String timeFormat = TranslationUtils.getInstance(context).getTranslation(R.string.time_format);
		// The value is converted from seconds to milliseconds and formatted in Joda's default time
		// zone.
		DateTime dateTime = new DateTime(unixTime*1000);
		return dateTime.toString(DateTimeFormat.forPattern(timeFormat));
	
	}
	
	/**
	 * Convert Unix time to Device Date
	 * @param unixTime 
	 * in seconds
	 * 
	 */
	public static String convertUnixTimeToDeviceDate(long unixTime, String dateFormat){
		DateTime dateTime = new DateTime(unixTime*1000);
		return dateTime.toString(DateTimeFormat.forPattern(dateFormat));
	}
	
	/**
	 * Converts the current date to a string with the given format
	 * @param format
	 * @return formatted current date
	 */
	public static String getCurrentDateString(String format) {
		DateTime d = new DateTime(System.currentTimeMillis());
		return d.toString(DateTimeFormat.forPattern(format));
	}
	
	/**
	 * Convert date to unix time
	 * @param year full date eg 2014
	 * @param month month from 0 to 11. January is 0
	 * @param day day of the month starting from 1
	 * @param hour hour on the day 0-23
	 * @param minutes minutes
	 * @return unixtime
	 */
	public static int convertDateToUnixTime(int year, int month, int day, int hour, int minutes){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minutes);
		// Seconds and milliseconds are cleared so that the same minute always gives the same
		// value.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return (int) (calendar.getTimeInMillis() / 1000);
	}
	
	/**
	 * Convert duration time to Device time
	 * @param duration in seconds
	 */
	public static String convertDurationToDeviceTime(Context context, long duration) {
		String timeFormat = "";
		// Leftover seconds are dropped. For example, 5400 gives 1 h 30 min, 3600 gives hours only,
		// and anything under 60 gives "".
		int hour = (int) Math.floor(duration / HOUR_IN_SECONDS);
		int minute = Math.round((duration % HOUR_IN_SECONDS) / MINUTES);
		if (hour > 0 && minute> 0) {
			timeFormat = TranslationUtils.getInstance(context).getTranslation(R.string.duration_hours_minutes, hour, minute);
		} else if (minute == 0 && hour > 0) {
			timeFormat = TranslationUtils.getInstance(context).getTranslation(R.string.duration_hours, hour);
		} else if (hour == 0 && minute > 0) {
			timeFormat = TranslationUtils.getInstance(context).getTranslation(R.string.duration_minutes, minute);
		} else {
			timeFormat = "";
		}
		return timeFormat;
	}
	
	/**
	 * Convert duration to Device time with hours, minutes and seconds
	 * @param milliseconds
	 * @return duration
	 */
	public static String convertDurationToDeviceTime2(Context context, long milliseconds) {
		// Hours are not capped at 23. For example, 3 723 000 ms gives 1, 2, 3.
		long seconds = milliseconds / 1000;
		int hour = (int) Math.floor(seconds / HOUR_IN_SECONDS);
		int minute = Math.round((seconds % HOUR_IN_SECONDS) / MINUTES);
		int second = Math.round(seconds % SECONDS);
		
		String time = TranslationUtils.getInstance(context).getTranslation(R.string.duration_hours_minutes_seconds, hour, minute, second);
		
		return time;
	}
	
	/**
	 * Convert duration to a single unit of days, hours, minutes or seconds
	 * @param duration in seconds
	 * @return duration
	 */
	public static String convertDurationToDeviceTime3(Context context, long duration) {
		// Only the largest non-zero unit is shown. For example, 90061 gives 1 day, 3700 gives 1
		// hour, 125 gives 2 minutes, 45 gives 45 seconds, and 0 gives "".
		int days = (int)Math.floor(duration / DAY_IN_SECONDS);
		int hour = (int) Math.floor((duration % DAY_IN_SECONDS) / HOUR_IN_SECONDS);
		int minute = Math.round((duration % HOUR_IN_SECONDS) / MINUTES);
		int second = Math.round(duration % SECONDS);
		String timeFormat = "";
		
		if (days > 0) {
			timeFormat = TranslationUtils.getInstance(context).getTranslation(R.string.duration_days, days);
		} else if (days == 0 && hour > 0) {
			timeFormat = TranslationUtils.getInstance(context).getTranslation(R.string.duration_hours, hour);
		} else if (hour == 0 && minute > 0) {
			timeFormat = TranslationUtils.getInstance(context).getTranslation(R.string.duration_minutes, minute);
		} else if (minute == 0 && second > 0) {
			timeFormat = TranslationUtils.getInstance(context).getTranslation(R.string.duration_seconds, second);
		}else {
			timeFormat = "";
		}
		return timeFormat;
	}
	
	/**
	 * Convert duration to Device time
	 * @param hours duration in hours
	 */
	public static String convertDurationToDeviceTime(Context context,	float hours) {
		int duration_hour = (int) Math.floor(hours);
		// The fractional hour becomes minutes. For example, 1.75 gives 1 h 45 min.
		int duration_minute = (int) Math.round((hours - Math.floor(hours)) * 60);
		String timeFormat = TranslationUtils.getInstance(context).getTranslation(R.string.duration_hours_minutes, duration_hour, duration_minute);
		return timeFormat;
	}
	
	/**
	 * Convert duration to Device time in full hours
	 * @param hours duration in hours
	 */
	public static String convertDurationToDeviceHours(Context context, float hours) {
		int duration_hour = (int) Math.floor(hours);
		String timeFormat = TranslationUtils.getInstance(context).getTranslation(R.string.duration_hours, duration_hour);
		return timeFormat;
	}
	
	/**
	 * 
	 * @param dayOffsetFromToday
	 * @return unix time in seconds
	 */
	public static long getDayCurrentUnixTime(int dayOffsetFromToday) {
		
		Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    // Calendar is lenient, so a day past the end of the year rolls into the next year. The
	    // current time of day is kept.
	    calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + dayOffsetFromToday);
	    return calendar.getTimeInMillis()/1000;
	}
	
	/**
	 * 
	 * @param dayOffsetFromToday
	 * @return unix time in seconds
	 */
	public static long getDayStartUnixTime(int dayOffsetFromToday) {
		
		Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + dayOffsetFromToday);
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    // Milliseconds are not cleared, but the division by 1000 drops them.
	    calendar.set(Calendar.SECOND, 0);
	    return calendar.getTimeInMillis()/1000;
	}
	
	/**
	 * 
	 * @param dayOffsetFromToday
	 * @param dayEndTimeHour hour on the following day
	 * @return unix time in seconds
	 */
	public static long getDayEndUnixTime(int dayOffsetFromToday, int dayEndTimeHour) {
		
		Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    // This is the following day at dayEndTimeHour. For example, offset 0 and hour 3 give 03:00
	    // tomorrow.
	    calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + dayOffsetFromToday+1);
	    calendar.set(Calendar.HOUR_OF_DAY, dayEndTimeHour);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MINUTE, 0); 
	    return calendar.getTimeInMillis()/1000;
	}
	
	/**
	 * 
	 * @param dayOffsetFromToday offset to gets unix time
	 * @param dayEndTimeHour the hour of the day the time line ends
	 * @param offsetMinute minute interval of the timeline
	 * @return array of unix times in seconds
	 */
	public static List<long[]> getTimeLineUnixTimes(int dayOffsetFromToday, int dayEndTimeHour, int offsetMinute){
		List<long[]>timeLineUnixTimes = new ArrayList<long[]>();
		long dayStart  = getDayStartUnixTime(dayOffsetFromToday);
		// This is half an interval, used to widen the day on both sides. For example, 30 gives 900
		// and 15 gives 450.
		long offsetSecond = (int)((float)offsetMinute/2*60);
		long dayEnd = getDayEndUnixTime(dayOffsetFromToday, dayEndTimeHour)+ offsetSecond;
		dayStart = dayStart - offsetSecond;
		long[] timeLineUnixTime = getTimeLineUnixTime(dayStart, dayEnd, offsetMinute);
		timeLineUnixTimes.add(timeLineUnixTime);

		// Each slot is [start, middle, end] and the next slot starts where this one ends. The last
		// end is clamped to dayEnd, which ends the loop. offsetMinute must be positive, because
		// with 0 each slot ends where it starts and the loop never finishes.
		while (timeLineUnixTime[2] < dayEnd) {
			timeLineUnixTime = getTimeLineUnixTime(timeLineUnixTime[2], dayEnd, offsetMinute);
			timeLineUnixTimes.add(timeLineUnixTime);
		}

		return timeLineUnixTimes;
	}
	
	private static long[] getTimeLineUnixTime(long start, long end,
			int offsetMinute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(start * 1000);
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTimeInMillis(start * 1000);
		// The middle is start plus half the interval, with 30 seconds added for odd intervals. For
		// example, 15 gives start + 7 min 30 s. Lenient Calendar carries minute overflow into the
		// hour.
		calendarEnd.set(Calendar.MINUTE, calendarEnd.get(Calendar.MINUTE)+ (offsetMinute / 2));
		calendarEnd.set(Calendar.SECOND, calendarEnd.get(Calendar.SECOND)+ (((offsetMinute % 2) != 0) ? 30 : 0));

		Calendar calendarEndLastTimeline = Calendar.getInstance();
		calendarEndLastTimeline.setTimeInMillis(start * 1000);
		calendarEndLastTimeline.set(Calendar.MINUTE, calendarEndLastTimeline.get(Calendar.MINUTE) + offsetMinute);
		calendarEndLastTimeline.set(Calendar.SECOND, calendarEnd.get(Calendar.SECOND) + (((offsetMinute % 2) == 0) ? 0 : 30));

		long startTime = calendar.getTimeInMillis() / 1000;
		long endTime = calendarEnd.getTimeInMillis() / 1000;
		long endTimeLast = calendarEndLastTimeline.getTimeInMillis() / 1000;
		// This clamp makes the final slot shorter instead of passing the day end.
		if (endTimeLast >= end) {
			endTimeLast = end;
		}

		return new long[] { startTime, endTime, endTimeLast };
	}
	
	/**
	 * Gets the seconds until the beginning of the next minute
	 * @return seconds until next minute
	 */
	public static int getSecondsUntilOnTheMinute() {
		// The result is 1 to 60, and exactly on the minute it is 60.
		return 60-Calendar.getInstance().get(Calendar.SECOND);
	}
	
	/**
	 * 
	 * @param context
	 * @param unixTime
	 * @return week day
	 */
	public static String getDayOfWeek(Context context, long unixTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(unixTime*1000);
		String day = "";
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			day = TranslationUtils.getInstance(context).getTranslation(R.string.weekday_sunday);
			break;
		case Calendar.MONDAY:
			day = TranslationUtils.getInstance(context).getTranslation(R.string.weekday_monday);
			break;
		case Calendar.TUESDAY:
			day = TranslationUtils.getInstance(context).getTranslation(R.string.weekday_tuesday);
			break;
		case Calendar.WEDNESDAY:
			day = TranslationUtils.getInstance(context).getTranslation(R.string.weekday_wednesday);
			break;
		case Calendar.THURSDAY:
			day = TranslationUtils.getInstance(context).getTranslation(R.string.weekday_thursday);
			break;
		case Calendar.FRIDAY:
			day = TranslationUtils.getInstance(context).getTranslation(R.string.weekday_friday);
			break;
		case Calendar.SATURDAY:
			day = TranslationUtils.getInstance(context).getTranslation(R.string.weekday_saturday);
			break;
		default: day = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
			
			
		}
		return day;
	}
	
	/**
	 * Get difference of the input unix time from the current unix time in seconds.
	 * @param unixTime
	 * @return difference in unix time
	 */
	public static long getDiffUnixTime(long unixTime) {
		// The difference is absolute, so past and future times give the same value.
		return Math.abs(getCurrentUnixTime() - unixTime);
	}
	

	/**
	 * 
	 * @param unixTime1 in seconds
	 * @param unixTime2 in seconds
	 * @return true if they are the same day otherwise false
	 */
	public static boolean isSameDay(long unixTime1, long unixTime2){
		// Both times are compared by year and day of year in the default time zone.
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		calendar1.setTimeInMillis(unixTime1*1000);
		calendar2.setTimeInMillis(unixTime2*1000);
		
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
	}
	
	/**	
	 * @param unixTime
	 * @return true if its today otherwise false
	 */
	public static boolean isToday(long unixTime) {
		Calendar todayCalendar = Calendar.getInstance();
		Calendar dayCalendar = Calendar.getInstance();
		todayCalendar.setTimeInMillis(System.currentTimeMillis());
		dayCalendar.setTimeInMillis(unixTime);
		
		return todayCalendar.get(Calendar.YEAR) == dayCalendar.get(Calendar.YEAR)
				&& todayCalendar.get(Calendar.DAY_OF_YEAR) == dayCalendar.get(Calendar.DAY_OF_YEAR);
	}
}
