/*
 * Converts between date strings and Unix timestamps for display, all in the device's default time
 * zone. FormatWeddingTime yields milliseconds, while the convert methods read and write timestamps
 * in seconds. fixTime turns a seconds timestamp into a relative label.
 */
package com.mireno.wedding.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * Null or empty input returns 0, and so does text that fails the "yyyy-MM-dd" parse; e.g.
	 * "2015-06-01" gives local midnight of that day in milliseconds.
	 */
	public static long FormatWeddingTime(String time) {
		long texttime = 0;
		if (time == null || time.equals("")) {
			return texttime;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = sdf.parse(time);
			texttime = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return texttime;
	}

	/**
	 * 转化成时间字符串 格式 xxxx年xx月xx日
	 * 
	 * @param time 时间戳
	 */
	public static String convertStringToTime(String time) {
		String s = "";
		if (time == null || time.equals("")) {
			return s;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// The input is in seconds, so it is multiplied by 1000; a non-numeric string throws
		// NumberFormatException here since nothing catches it.
		s = sdf.format(new Date(Long.valueOf(time) * 1000l));
		return s;
	}

	/**
	 * 转化成时间字符串 格式 xxxx-xx-xx
	 * 
	 * @param time 时间戳
	 */
	public static String convertStringToTime2(String time) {
		String s = "";
		if (time == null || time.equals("")) {
			return s;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		s = sdf.format(new Date(Long.valueOf(time) * 1000l));
		return s;
	}

	/**
	 * 时间字符串转时间戳 格式 xxxx年xx月xx日
	 * 
	 * @param time 格式xxxx年xx月xx日
	 */
	public static String convertTimeToString(String time) {
		String s = "";
		if (time == null || time.equals("")) {
			return s;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long texttime = 0;
		Date date;
		try {
			date = sdf.parse(time);
			// Milliseconds are divided by 1000 to give seconds; a parse failure leaves texttime at
			// 0, so the method returns "0" rather than "".
			texttime = date.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		s = String.valueOf(texttime);
		return s;
	}
	
	/**
	 * 时间字符串转时间戳 格式 xxxx-xx-xx
	 * 
	 * @param time 格式 xxxx-xx-xx
	 */
	public static String convertTimeToString2(String time) {
		String s = "";
		if (time == null || time.equals("")) {
			return s;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long texttime = 0;
		Date date;
		try {
			date = sdf.parse(time);
			texttime = date.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		s = String.valueOf(texttime);
		return s;
	}

	public static String fixTime(String timestamp) {
		String time = "";
		if (timestamp == null || "".equals(timestamp)) {
			return time;
		}

		try {
			// Parse errors here are caught below and give an empty result.
			long _timestamp = Long.parseLong(timestamp) * 1000l;
			// Elapsed time under one minute, including timestamps in the future, becomes "刚刚";
			// under 30 minutes it becomes whole minutes, e.g. 125 seconds gives "2分钟前".
			if (System.currentTimeMillis() - _timestamp < 60 * 1000l) {
				time = "刚刚";
			} else if (System.currentTimeMillis() - _timestamp < 30 * 60 * 1000l) {
				time = (System.currentTimeMillis() - _timestamp) / 1000 / 60 + "分钟前";
			} else {
				Calendar now = Calendar.getInstance();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(_timestamp);
				Calendar yesterday = Calendar.getInstance();
				yesterday.add(Calendar.DAY_OF_MONTH, -1);
				// The label follows the calendar day, not a 24-hour span: a time late yesterday
				// reads as yesterday even when less than a day has passed.
				if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)
				        && c.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
					// The pattern contains no ASCII letters, so SimpleDateFormat outputs it
					// literally whatever the date.
					SimpleDateFormat sdf = new SimpleDateFormat("今天");
					time = sdf.format(c.getTime());
				} else if (c.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && c.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)
				        && c.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH)) {
					SimpleDateFormat sdf = new SimpleDateFormat("昨天");
					time = sdf.format(c.getTime());
				} else if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
					time = sdf.format(c.getTime());
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
					time = sdf.format(c.getTime());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			time = "";
		}
		return time;
	}
}
