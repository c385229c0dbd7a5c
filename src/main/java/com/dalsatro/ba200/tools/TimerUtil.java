/*
 * Formats dates for display using the device's default time zone and locale, so the am/pm marker
 * follows the locale. Each call builds its own SimpleDateFormat objects.
 */
package com.dalsatro.ba200.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimerUtil {
	/**
	 * 
	 * @param timer 时间格式要求yyyy/MM/dd HH:mm
	 * @return 
	 *	1.如果是当天的,时间格式为hh:mm am/pm，如08:30 am。
	 *	2.否则,时间格式为yyyy/MM/dd hh:mm am/pm，如2009/01/15 02:20 am
	 */
	public static String getTimeInTheSameDay(String timer){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		SimpleDateFormat newsdf = new SimpleDateFormat("hh:mm a");
		SimpleDateFormat newsdf2 = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
		Date date = null;
		// Stays empty when the input does not match yyyy/MM/dd HH:mm, since the parse error is
		// only printed.
		String time = "";
		try {
			date = sdf.parse(timer);
			Calendar now = Calendar.getInstance();
			Calendar recording = Calendar.getInstance();
			recording.setTime(date);
			// Same day means the same calendar year, month and day of month as now; a time from
			// yesterday at 23:59 gets the full date.
			if (now.get(Calendar.YEAR) == recording.get(Calendar.YEAR) && now.get(Calendar.MONTH) == recording.get(Calendar.MONTH) && 
					now.get(Calendar.DAY_OF_MONTH) == recording.get(Calendar.DAY_OF_MONTH)){
				time = newsdf.format(date);
			}else{
				time = newsdf2.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public static String getTimeString(long time, String dateFormat){
		SimpleDateFormat dateFormater = new SimpleDateFormat(dateFormat, Locale.getDefault());
		String timestr = dateFormater.format(new Date(time));
		return timestr;
	}
}
